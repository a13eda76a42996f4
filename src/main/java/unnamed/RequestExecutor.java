/*
 * Runs one Request either synchronously through execute or asynchronously through enqueue and
 * RetryingCall. Both use an OkHttpClient derived from a static shared client that is built lazily.
 * The constructor binds parser and request to this executor and builds a per-executor client. Each
 * run prepares the request and converts it into an okhttp3 request with a User-Agent and
 * FORCE_NETWORK cache control, checking the canceled flag between steps. Statuses of 400 and above
 * give Result code -2, exceptions give -1, and other responses go to the parser.
 */
package unnamed;

import okhttp3.*;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class RequestExecutor<T> {
    /**
     * Built by the first constructor and then reused as the base of each executor's client through
     * newBuilder, which shares its connection pool and dispatcher.
     */
    public static OkHttpClient sharedClient;
    public final Context context;
    /**
     * Checked only at checkCanceled points: setting it does not stop a call in flight, it makes
     * the next check throw CanceledException.
     */
    public boolean canceled;
    public Request request;
    public boolean retryEnabled;
    public OkHttpClient client;
    public Parser<T> parser;
    public RetryListener retryListener;
    public RetryingCall currentCall;

    public RequestExecutor(Context context, Request request, Parser<T> parser) {
        this(context, request, parser, false, null);
    }

    public RequestExecutor(Context context, Request request, Parser<T> parser, boolean retryEnabled, ClientBuilderCustomizer clientBuilderCustomizer) {
        this.context = context;
        this.retryEnabled = retryEnabled;
        this.parser = parser;
        this.request = request;
        // Parser and request both get references here, so neither may be null; the request keeps
        // this executor as its callback.
        this.parser.setRequest(this.request);
        this.request.setCallback(this);
        if (sharedClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .followRedirects(true)
                    .hostnameVerifier((hostname, session) -> HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session))
                    .retryOnConnectionFailure(true);
            // If building throws AssertionError, the client is rebuilt with COMPATIBLE_TLS as its
            // only connection spec.
            try {
                sharedClient = builder.build();
            } catch (AssertionError e) {
                builder.connectionSpecs(Collections.unmodifiableList(Collections.singletonList(ConnectionSpec.COMPATIBLE_TLS)));
                sharedClient = builder.build();
            }
        }
        this.client = createClient(this.request, clientBuilderCustomizer);
        NetworkAccelerator.attach(client.connectionPool());
    }

    public static void addTraceListener(TraceListener listener) {
        TraceRegistry.addListener(listener);
    }

    public static OkHttpClient createClient(Request request, ClientBuilderCustomizer clientBuilderCustomizer) {
        // The request runs as a network interceptor, so it sees every network request, redirects
        // included, after the TracingInterceptor application interceptor. The customizer runs
        // after these defaults, so it can replace the Dns or add interceptors.
        OkHttpClient.Builder clientBuilder = sharedClient.newBuilder().addNetworkInterceptor(request).addInterceptor(new TracingInterceptor(true)).dns(new HostResolver());
        if (clientBuilderCustomizer != null) {
            clientBuilderCustomizer.customize(clientBuilder);
        }
        return clientBuilder.build();
    }

    public Context getContext() {
        return context;
    }

    private HttpUrl rewriteUrlScheme(HttpUrl httpUrl) {
        return httpUrl;
    }

    /**
     * Appends the tag to the User-Agent; for example, agent UA with tag list gives UA_list.
     * removeHeader before addHeader leaves one User-Agent header, and the request's registerTo,
     * reset, attach and onBuilt then run in that order.
     */
    private okhttp3.Request buildRequest(Request request) throws Exception {
        HttpUrl httpUrl = rewriteUrlScheme(request.getHttpUrl());
        String ua = UserAgentBuilder.getUserAgent();
        String tag = request.getTag();
        if (tag != null) {
            ua += "_" + tag;
        }
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                .url(httpUrl)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", ua);
        request.registerTo(builder);
        request.reset();
        request.attach(getContext(), builder);
        request.onBuilt();
        return builder.build();
    }

    /**
     * Never throws: any exception, CanceledException included, becomes code -1 with the response
     * status if one arrived, else 0. The response is closed in finally in all cases.
     */
    public Result<T> execute() {
        Result<T> result = null;
        Response response = null;
        boolean isRetry;

        try {
            checkCanceled();
            request.prepare();
            okhttp3.Request httpRequest = buildRequest(request);
            checkCanceled();
            response = client.newCall(httpRequest).execute();
            // Statuses of 400 and above give code -2 without calling the parser.
            if (response != null && RequestExecutor.isClientError(response.code())) {
                result = new Result<T>(-2, response.code());
            } else {
                checkCanceled();
                result = handleResponse(null, response);
            }
        } catch (Exception e) {
            result = new Result<T>(-1, (response != null ? response.code() : 0), e);
        } finally {
            StreamUtils.closeQuietly(response);
        }
        isRetry = retryEnabled && result != null && (result.code == -1);
        return result;
    }


    /**
     * Each call replaces currentCall. retryListener is read now, so a listener set later does not
     * reach this call.
     */
    public void enqueue(ResultCallback<T> callback) {
        currentCall = new RetryingCall(this.context, this.request, this.retryListener, this.client, callback, this.retryEnabled);
        currentCall.enqueueCall();
    }

    public RetryListener getRetryListener() {
        return retryListener;
    }

    public Result<T> handleResponse(ResultCallback<T> callback, Response response) throws IOException {
        checkCanceled();
        Result<T> result = null;
        ResponseBody body = response.body();
        if (body != null) {
            body.contentLength();
        }
        checkCanceled();
        final int code = response.code();
        // From 400 upward the callback gets ResponseCodeException and the parser is skipped.
        // Otherwise the parsed Result, which may be null, gets httpStatus and goes to onResult.
        if (RequestExecutor.isClientError(code)) {
            result = new Result<T>(-2, code);
            if (callback != null) {
                callback.onError(new ResponseCodeException("Response code is " + code));
            }
        } else {
            checkCanceled();
            result = parser.parseResponse(response);
            if (result != null) {
                result.httpStatus = code;
            }
            if (callback != null) {
                callback.onResult(result);
            }
        }

        // A failure while closing is ignored, so it cannot replace a result already computed.
        try {
            response.close();
        } catch (Exception e) {
            // ignore close failures
        }

        return result;
    }

    private void checkCanceled() throws CanceledException {
        if (canceled) {
            throw new CanceledException();
        }
    }

    private void releaseResponse(Response response) {
    }

    /**
     * Server errors count too: 404 and 503 both give true, 399 gives false.
     */
    public static boolean isClientError(int code) {
        return code >= 400;
    }

    /**
     * Resolves through the system DNS and passes the result to DnsCache.resolve. If either throws
     * UnknownHostException, cached addresses are returned, and the original exception is rethrown
     * when there are none.
     */
    public static class HostResolver implements Dns {
        @Override
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            try {
                return DnsCache.resolve(hostname, hostname,
                        Dns.SYSTEM.lookup(hostname));
            } catch (UnknownHostException e) {
                // fall back to cached addresses
                List<InetAddress> addresses = DnsCache.getCached(hostname);
                if (addresses == null || addresses.isEmpty()) {
                    throw e;
                }
                return addresses;
            }
        }
    }

    public class RetryingCall implements Callback {
        public OkHttpClient client;
        public Call call;
        public ResultCallback<T> callback;
        public int retryCount;
        public boolean retryOnFailure;
        public Request request;
        public Context context;
        public RetryListener listener;

        public RetryingCall(Context context, Request request, RetryListener listener, OkHttpClient client, ResultCallback<T> callback, boolean retryOnFailure) {
            this.callback = callback;
            this.client = client;
            this.retryOnFailure = retryOnFailure;
            this.context = context;
            this.request = request;
            this.listener = listener;
        }

        /**
         * A CanceledException from handleResponse is sent to onFailure, so the callback gets
         * onError; other IOExceptions propagate to OkHttp. The response is closed in finally.
         */
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            releaseResponse(response);
            try {
                handleResponse(callback, response);
            } catch (IOException e) {
                if (e instanceof CanceledException) {
                    onFailure(call, e);
                } else {
                    throw e;
                }
            } finally {
                StreamUtils.closeQuietly(response);
            }
        }

        /**
         * A retry requires all of the following: retryOnFailure set, retryCount below zero, a
         * connected network and an error that is not a CanceledException. Otherwise the callback
         * receives the error.
         */
        @Override
        public void onFailure(Call call, IOException e) {
            if (retryOnFailure && retryCount < 0 && NetworkStatus.isConnected(this.context) && !(e instanceof CanceledException)) {
                retryCount++;
                if (listener != null) {
                    listener.onRetry();
                }
                enqueueCall();
            } else {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        }

        public void enqueueCall() {
            try {
                checkCanceled();
                RequestExecutor.this.request.prepare();
                okhttp3.Request httpRequest = buildRequest(this.request);
                RequestBody requestBody = httpRequest.body();
                if (requestBody != null) {
                    requestBody.contentLength();
                }
                checkCanceled();
                this.call = this.client.newCall(httpRequest);
                this.call.enqueue(this);
            } catch (Exception e) {
                // Failures while building the request are wrapped in IOException and go through
                // onFailure with a null Call, the same path as network errors.
                onFailure(null, new IOException(e));
            }
        }
    }
}
