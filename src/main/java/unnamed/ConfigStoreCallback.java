package unnamed;

/**
 * Answers ConfigStore's reads from the cloud values.
 */
public class ConfigStoreCallback {

    /**
     * Every read goes to CloudManager, with the default passed through unchanged.
     */
    public String getString(String key, String defaultValue) {
        return CloudManager.getStringValue(key, defaultValue);
    }
}
