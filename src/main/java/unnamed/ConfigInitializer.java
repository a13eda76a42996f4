package unnamed;

import android.app.Application;

public class ConfigInitializer {

    /**
     * Creates the config source class and installs it in ConfigManager2.
     */
    public static void init(Application app, Class<? extends ConfigSource> configSource) {
        try {
            ConfigManager2.instance = new ConfigManager2(configSource.getDeclaredConstructor().newInstance());
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create " + configSource, e);
        }
    }
}
