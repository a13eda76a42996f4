/*
 * Hook that edits the OkHttp builder before RequestExecutor.createClient builds the client.
 */
package unnamed;

/**
 * 回调函数, 用于定制和修改{@code HttpClient}的实例.
 *
 */
public interface ClientBuilderCustomizer {
    void customize(okhttp3.OkHttpClient.Builder clientBuilder);
}
