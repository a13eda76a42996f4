/*
 * Base parser that keeps the request it parses for and takes its tag from that request's key.
 */
package unnamed;

import okhttp3.*;

public abstract class ResultParser<T> implements Parser<T> {

    public Request request;

    public final Request getRequest() {
        return this.request;
    }

    public final void setRequest(Request request) {
        // request must be non-null, since its key is read right after it is stored.
        this.request = request;
        this.setTag(this.request.getKey());
    }

    public void setTag(String tag) {
    }

    public void closeResponse(Response response) {
        // Close errors are ignored so cleanup never replaces the parse result.
        try {
            response.close();
        } catch (Exception e) {
        }
    }
}
