/*
 * Contract for a request that OkHttp can also run as an interceptor: it attaches to a request
 * builder, registers its body on it, supplies its URL and key, and tracks whether it is attached.
 */
package unnamed;

import okhttp3.*;

import android.content.Context;

import java.io.IOException;

public interface Request extends Interceptor {

    void attach(Context context, okhttp3.Request.Builder client);

    void setCallback(RequestExecutor executor);

    void registerTo(okhttp3.Request.Builder client);

    String getKey();

    String getUrl();

    void prepare() throws IOException;

    HttpUrl getHttpUrl() throws IOException;

    boolean isAttached();

    void reset();

    String getTag();

    default void onBuilt() {
    }

}
