package unnamed;

/**
 * Gets either a parsed Result or the exception that ended the request.
 */
public interface ResultCallback2<T>{
    void onResult(Result<T> tResult);
    void onError(Exception exception);
}
