package unnamed;

/**
 * HeraSdk.init reads this once, so later changes to the URL are not seen.
 */
public abstract class HeraConfig {

    /**
     * The crash collector's URL.
     */
    public abstract String getServerUrl();
}
