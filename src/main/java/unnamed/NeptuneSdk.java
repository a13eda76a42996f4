/*
 * Process-wide holder of one UpdateConfig, null until setConfig; volatile makes a config set on
 * one thread visible to readers on others.
 */
package unnamed;

/**
 * Holds the update configuration the update code uses.
 */
public class NeptuneSdk {

    public static final NeptuneSdk instance = new NeptuneSdk();

    public volatile UpdateConfig config;

    public static NeptuneSdk getInstance() {
        return instance;
    }

    public UpdateConfig getConfig() {
        return config;
    }

    public void setConfig(UpdateConfig config) {
        this.config = config;
    }
}
