package unnamed;

import android.content.Context;

public class LocalPrefs {

    /**
     * A value kept for the cloud server, "" when there is none.
     */
    public static String getString(Context context, String key) {
        // Kept in "cloud_local", a separate file from JobHelper's "cloud_job".
        return PrefUtils.getString(context, "cloud_local", key, "");
    }
}
