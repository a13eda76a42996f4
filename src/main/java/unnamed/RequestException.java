/*
 * Exception for a failed request. Its response field is final and initialised to null, so it is
 * always null.
 */
package unnamed;

import okhttp3.Response;

public class RequestException extends Exception {
    public final Response response = null;

    public RequestException() {
        super();
    }

    public RequestException(String message) {
        super(message);
    }

    public RequestException(Throwable cause) {
        super(cause);
    }
}
