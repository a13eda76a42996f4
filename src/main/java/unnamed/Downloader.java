/*
 * Gives update code one view of a download engine: enqueue returns the id that queryDownloadStatus
 * and cancel take, and status codes are compared through statusFailed, statusFinish and
 * isDownloading rather than fixed numbers.
 */
package unnamed;

import android.content.Context;

/**
 * A download engine as the update code uses it.
 */
public interface Downloader {

    long enqueue(Context context, String url, String fileName, String title, boolean silent, boolean wifiOnly);

    int queryDownloadStatus(Context context, long id);

    int statusFailed();

    int statusFinish();

    boolean isDownloading(int status);

    void cancel(Context context, long id);

    String getNeptuneDownloadDir(Context context);

    void notifyStartDownloadPrepared(long id, String url);

    void addReporter(DownloadReporter reporter);

    void removeReporter(DownloadReporter reporter);
}
