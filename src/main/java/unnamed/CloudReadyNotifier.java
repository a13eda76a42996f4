package unnamed;

/**
 * Holds who is told that cloud configuration is ready.
 */
public class CloudReadyNotifier {

    public interface Callback {
    }

    /**
     * Volatile so a callback set on one thread is seen by others.
     */
    public static volatile Callback callback;

    public static void setCallback(Callback callback) {
        CloudReadyNotifier.callback = callback;
    }
}
