package unnamed;

/**
 * The environment the cloud module runs in ("debug" or "release").
 */
public class CloudEnvironment {

    /**
     * Volatile so a value set on one thread is seen by others. Null until init() runs.
     */
    public static volatile String environment;

    public static void init(String env) {
        environment = env;
    }
}
