package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the user asked for an upload, and when one last succeeded.
 */
public class UploadState {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("hera_upload", Context.MODE_PRIVATE);
    }

    public static void update(Context context, boolean requested) {
        prefs(context).edit().putBoolean("requested", requested).apply();
    }

    public static void markSuccess(Context context) {
        prefs(context).edit().putBoolean("success", true).putLong("success_time", System.currentTimeMillis()).apply();
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }
}
