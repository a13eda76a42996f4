/*
 * Turns an OkHttp response into a typed Result for the request it is bound to.
 */
package unnamed;

import okhttp3.*;

public interface Parser<T> {

    void setRequest(Request request);

    Result<T> parseResponse(Response response);

}
