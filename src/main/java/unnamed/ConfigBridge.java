package unnamed;

/**
 * Lets other libraries read cloud values and add forced keys through the installed delegate.
 */
public class ConfigBridge {

    public interface Delegate {
        void onForcedKeys(String[] keys);

        String getString(String event, String catalog, String keyList);

        String getString(String event, String catalog);
    }

    /**
     * Null until setDelegate is called. It is volatile so a delegate set on one thread is seen by
     * readers on other threads.
     */
    public static volatile Delegate delegate;

    public static void setDelegate(Delegate delegate) {
        ConfigBridge.delegate = delegate;
    }
}
