package unnamed;

/**
 * Hears a download's status changes, and checks the space its data takes.
 */
public interface DownloadListener {

    default void onComplete(DownloadInfo info) {
    }

    default void onStatusChanged(DownloadInfo info) {
    }

    default void onError(String uri, DownloadInfo info) {
    }

    /**
     * The default reserves nothing and never throws. An override may throw DownloadException to
     * refuse the space.
     */
    default void reserve(int destination, String path, long bytes) throws DownloadException {
    }

    default void release(int destination, String path, long bytes) {
    }
}
