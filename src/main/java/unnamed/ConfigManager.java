package unnamed;

/**
 * Holds the config source other libraries read their limits from; null until it is initialized.
 */
public class ConfigManager {

    /**
     * Null until ConfigInitializer.init installs it. It is volatile so other threads see the new
     * value.
     */
    public static volatile ConfigManager instance;

    public final ConfigSource configSource;

    public ConfigManager(ConfigSource configSource) {
        this.configSource = configSource;
    }

    public static ConfigManager getInstance() {
        return instance;
    }

    public ConfigSource getConfigSource() {
        return configSource;
    }
}
