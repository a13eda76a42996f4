package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the trace listeners and hands each finished NetworkTrace to all of them.
 */
public class TraceRegistry {

    /**
     * Copy-on-write, so dispatch can iterate while other threads add listeners.
     */
    public static final CopyOnWriteArrayList<TraceListener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(TraceListener listener) {
        if (listener != null) {
            // The same listener added twice is kept only once.
            listeners.addIfAbsent(listener);
        }
    }

    public static void dispatch(NetworkTrace trace) {
        for (TraceListener listener : listeners) {
            // A listener that throws stops delivery to the listeners after it.
            listener.onTrace(trace);
        }
    }
}
