package unnamed;

/**
 * Told of a finished download that is ready for its last step.
 */
public interface StartCallback {
    /**
     * Receives the finished task itself.
     */
    void onReady(DownloadRequest task);
}
