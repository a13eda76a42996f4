/*
 * OkHttp body that forwards its content type, length and writing to its PostRequest, so the bytes
 * are produced only when OkHttp writes the body, and again on each write.
 */
package unnamed;

import okhttp3.*;
import okio.*;

import android.annotation.SuppressLint;

import java.io.IOException;

@SuppressLint("LongLogTag")
public class ProxyRequestBody extends RequestBody {

    public final PostRequest delegate;

    public ProxyRequestBody(PostRequest delegate) {
        this.delegate = delegate;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink out) throws IOException {
        delegate.writeBody(out);
    }

}
