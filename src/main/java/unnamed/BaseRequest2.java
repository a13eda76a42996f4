package unnamed;

import java.io.IOException;

public abstract class BaseRequest2 extends BaseRequest {

    public final ProxyRequestBody bodyWrapper = new ProxyRequestBody(this);

    @Override
    public final String buildUrl() {
        return getUrl();
    }

    @Override
    public final void registerTo(HttpRequest.Builder client) {
        client.post(bodyWrapper);
    }

    public abstract MediaType contentType();

    public long contentLength() {
        return -1;
    }

    public abstract void writeBody(BufferedSink out) throws IOException;

    @Override
    public void prepare() throws IOException {
    }

}
