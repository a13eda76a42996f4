package unnamed;

/**
 * Lets the host build download notifications itself.
 */
public interface NotificationBuilderFactory {
    /**
     * Receives the download's info so the builder can match that download.
     */
    HeadsUpNotification.Builder createBuilder(DownloadInfo info);
}
