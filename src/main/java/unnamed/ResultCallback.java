/*
 * Receives the parsed Result or an exception from RequestExecutor's asynchronous path.
 */
package unnamed;

public interface ResultCallback<T> {
    void onResult(Result<T> result);
    void onError(Exception exception);
}
