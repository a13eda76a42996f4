package unnamed;

import android.os.Bundle;

public class ConfigStore {

    /**
     * Null until register is called. While it is null, reads return their defaults.
     */
    public static volatile ConfigStoreCallback callback;

    public static void register(ConfigStoreCallback configStoreCallback) {
        callback = configStoreCallback;
    }

    /**
     * A cloud value, or the default before cloud configuration is registered.
     */
    public static String getString(String key, String defaultValue) {
        // The callback is read into a local once, so a concurrent register cannot change it
        // between the null check and the call.
        ConfigStoreCallback current = callback;
        return current == null ? defaultValue : current.getString(key, defaultValue);
    }

    /**
     * A library's event, sent through the logger of that name.
     */
    public static void logEvent(String name, int eventId, Bundle bundle) {
        LoggerFactory.create(name).logEvent(eventId, bundle);
    }
}
