/*
 * Receives how each download ends through onSuccess or onFailed, and Adapter lets a listener
 * override just one of them; the static helpers write start, unknown-length and error lines to the
 * log under the "Downloads" tag.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Hears how downloads end.
 */
public interface DownloadReporter {

    void onSuccess(long id, String path);

    void onFailed(long id, String reason);

    /**
     * Both methods are empty, so a subclass overrides only the outcome it needs.
     */
    class Adapter implements DownloadReporter {
        @Override
        public void onSuccess(long id, String path) {
        }

        @Override
        public void onFailed(long id, String reason) {
        }
    }

    static void reportStart(Context context, long id, String uri, String referer) {
        Log.i("Downloads", "download " + id + " starts: " + uri);
    }

    static void reportUnknownLength(Context context, long id, String uri, String referer) {
        Log.i("Downloads", "download " + id + " has no length: " + uri);
    }

    static void reportError(String message) {
        Log.w("Downloads", "download error: " + message);
    }
}
