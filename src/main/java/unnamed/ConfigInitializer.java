package unnamed;

import android.app.Application;

public class ConfigInitializer {

    /**
     * Creates the config source class and installs it in ConfigManager.
     */
    public static void init(Application app, Class<? extends ConfigSource> configSource) {
        // The class needs a no-argument constructor. Any failure surfaces as
        // IllegalArgumentException and leaves instance as it was.
        try {
            ConfigManager.instance = new ConfigManager(configSource.getDeclaredConstructor().newInstance());
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create " + configSource, e);
        }
    }
}
