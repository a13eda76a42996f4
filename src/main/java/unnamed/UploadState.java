/*
 * Stores the upload flags and the time of the last success in the "hera_upload" preference file,
 * under three keys.
 */
package unnamed;

import android.content.Context;

/**
 * Whether the user asked for an upload, and when one last succeeded.
 */
public class UploadState {

    public static void update(Context context, boolean requested) {
        // Overwrites the earlier request; it does not touch the success keys.
        PrefUtils.putBoolean(context, "hera_upload", "requested", requested);
    }

    public static void markSuccess(Context context) {
        PrefUtils.putBoolean(context, "hera_upload", "success", true);
        // Stored as epoch milliseconds.
        PrefUtils.putLong(context, "hera_upload", "success_time", System.currentTimeMillis());
    }

    /**
     * Removes all three keys, so the requested and success flags read back as absent.
     */
    public static void clear(Context context) {
        PrefUtils.remove(context, "hera_upload", "requested");
        PrefUtils.remove(context, "hera_upload", "success");
        PrefUtils.remove(context, "hera_upload", "success_time");
    }
}
