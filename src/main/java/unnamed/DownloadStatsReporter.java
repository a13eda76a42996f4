/*
 * Writes each download's outcome to the log under the "Downloads" tag. Success goes to info with
 * byte count, time, speed and failure count; failure goes to warning with status, time and failure
 * count; pause and waiting status are info lines.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Logs each download's outcome and speed.
 */
public class DownloadStatsReporter {

    public static void reportSuccess(Context context, long id, String mimeType, long totalBytes, long usedMillis, long kibPerSecond,
                                     int numFailed, int downloadType, String uri, String referer) {
        // kibPerSecond is logged exactly as the caller passes it; nothing here derives it from
        // totalBytes and usedMillis.
        Log.i("Downloads", "download " + id + " done: " + totalBytes + " bytes of " + mimeType + " in " + usedMillis + " ms ("
                + kibPerSecond + " KiB/s, " + numFailed + " failures) from " + uri);
    }

    public static void reportStatus(Context context, long id, int status, String uri, String referer) {
        Log.i("Downloads", "download " + id + " waits with status " + status + ": " + uri);
    }

    public static void reportPause(Context context, long id, String uri, String referer, long totalBytes, int downloadType) {
        Log.i("Downloads", "download " + id + " paused: " + uri);
    }

    public static void reportFailure(Context context, long id, String mimeType, long totalBytes, long usedMillis, long kibPerSecond,
                                     int numFailed, int status, String uri, String referer, int downloadType) {
        Log.w("Downloads", "download " + id + " failed with status " + status + " after " + usedMillis + " ms and "
                + numFailed + " failures: " + uri);
    }
}
