/*
 * Exception passed to ResultCallback.onError when a response status is 400 or above.
 */
package unnamed;

public class ResponseCodeException extends Exception {
    public ResponseCodeException(String message) {
        super(message);
    }
}
