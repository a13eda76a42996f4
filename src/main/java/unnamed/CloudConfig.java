package unnamed;

/**
 * Cloud configuration settings: the cloud server's base URL.
 */
public abstract class CloudConfig {

    /**
     * Subclasses decide the URL. Nothing here checks it.
     */
    public abstract String getServerUrl();
}
