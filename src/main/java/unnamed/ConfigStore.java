package unnamed;

import android.os.Bundle;

public class ConfigStore {

    /**
     * A library's event, sent through the logger of that name.
     */
    public static void logEvent(String name, int eventId, Bundle bundle) {
        LoggerFactory.create(name).logEvent(eventId, bundle);
    }
}
