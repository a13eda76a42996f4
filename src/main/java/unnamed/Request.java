package unnamed;

import android.content.Context;

import java.io.IOException;

public interface Request extends Interceptor {

    void attach(Context context, HttpRequest.Builder client);

    void setCallback(RequestExecutor executor);

    void registerTo(HttpRequest.Builder client);

    String getKey();

    String getUrl();

    void prepare() throws IOException;

    HttpUrl getHttpUrl() throws IOException;

    boolean isAttached();

    void reset();

    String getTag();

}
