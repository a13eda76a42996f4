/*
 * Request sent as a POST whose body comes from the subclass through one ProxyRequestBody kept per
 * instance; the URL is taken from getUrl.
 */
package unnamed;

import okhttp3.*;
import okio.BufferedSink;

import java.io.IOException;

public abstract class PostRequest extends AbstractRequest {

    public final ProxyRequestBody bodyWrapper = new ProxyRequestBody(this);

    @Override
    public final String buildUrl() {
        return getUrl();
    }

    @Override
    public final void registerTo(okhttp3.Request.Builder client) {
        client.post(bodyWrapper);
    }

    public abstract MediaType contentType();

    public long contentLength() {
        // -1 tells OkHttp the body length is unknown.
        return -1;
    }

    public abstract void writeBody(BufferedSink out) throws IOException;

    @Override
    public void prepare() throws IOException {
    }

}
