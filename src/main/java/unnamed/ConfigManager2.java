package unnamed;

/**
 * Holds the config source other libraries read their limits from; null until it is initialized.
 */
public class ConfigManager2 {

    public static volatile ConfigManager2 instance;

    public final ConfigSource configSource;

    public ConfigManager2(ConfigSource configSource) {
        this.configSource = configSource;
    }

    public static ConfigManager2 getInstance() {
        return instance;
    }

    public ConfigSource getConfigSource() {
        return configSource;
    }
}
