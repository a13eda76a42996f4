/*
 * Base request that builds its URL and strategy on first use and keeps them in fields, tracks
 * whether it has been attached to an OkHttp request builder, and passes interception straight down
 * the chain. reset clears only the attached flag, so the cached URL, strategy and callback survive
 * a later reattach.
 */
package unnamed;

import okhttp3.*;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

public abstract class AbstractRequest implements Request {

    public String url;

    public RequestExecutor callback;

    public BitFlags strategy;

    public boolean attached;

    public abstract String buildUrl() throws IOException;

    public long getFlags() {
        return 0;
    }

    public BitFlags createStrategy() {
        return BitFlags.EMPTY;
    }

    public final BitFlags getStrategy() {
        // A null from createStrategy falls back to EMPTY, so callers never see null and the
        // factory runs at most once.
        if (this.strategy == null) {
            this.strategy = this.createStrategy();
            if (this.strategy == null) {
                this.strategy = BitFlags.EMPTY;
            }
        }

        return this.strategy;
    }

    public final HttpUrl getHttpUrl() throws IOException {
        // buildUrl runs only while url is null or empty; a non-empty result stays in the field for
        // later calls.
        if (TextUtils.isEmpty(this.url)) {
            this.url = this.buildUrl();
        }

        if (TextUtils.isEmpty(this.url)) {
            throw new IllegalStateException("Url is empty");
        } else {
            HttpUrl httpUrl = HttpUrl.parse(this.url);
            if (httpUrl == null) {
                throw new IOException("Illegal url:" + this.url);
            } else {
                return httpUrl;
            }
        }
    }

    public void prepare() throws IOException {
    }

    public void attach(Context context, okhttp3.Request.Builder client) {
        this.attached = true;
        // Bit 0 of getFlags turns on header injection; the base flags are 0, so only subclasses
        // that set the bit get the headers.
        if ((this.getFlags() & 1L) == 1L) {
            HeaderInjector.addHeaders(context, client);
        }

        this.attachListener(client);
    }

    @Deprecated
    public void attachListener(okhttp3.Request.Builder client) {
    }

    public Response intercept(Interceptor.Chain chain) throws IOException {
        // Any exception from the chain, an IOException included, comes out wrapped in a new
        // IOException.
        try {
            Response response = chain.proceed(chain.request());
            return response;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public RequestExecutor getCallback() {
        return this.callback;
    }

    public void setCallback(RequestExecutor executor) {
        this.callback = executor;
    }

    public String getTag() {
        return null;
    }

    public final void reset() {
        // Only the attached flag is cleared; url, strategy and callback keep their values.
        this.attached = false;
    }

    public final boolean isAttached() {
        return this.attached;
    }
}
