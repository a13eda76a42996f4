/*
 * Holds the callback interface that receives a failed request's exception.
 */
package unnamed;

public class RequestCallbacks<T> {
    public interface ErrorListener {
        void onError(RequestException error);
    }
}
