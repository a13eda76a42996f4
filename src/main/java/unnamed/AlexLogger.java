package unnamed;

import android.os.Bundle;

/**
 * Sends the update and download events through the "update" logger.
 */
public class AlexLogger {

    /**
     * realtime is not used. Every event goes through the same logger.
     */
    public static void log(int eventId, Bundle bundle, boolean realtime) {
        LoggerFactory.create("update").logEvent(eventId, bundle);
    }
}
