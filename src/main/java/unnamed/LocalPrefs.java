package unnamed;

import android.content.Context;

public class LocalPrefs {

    /**
     * A value kept for the cloud server, "" when there is none.
     */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences("cloud_local", Context.MODE_PRIVATE).getString(key, "");
    }
}
