/*
 * Receives NetworkTrace objects; listeners are added through RequestExecutor.addTraceListener.
 */
package unnamed;

public interface TraceListener {
     void onTrace(NetworkTrace trace);
}
