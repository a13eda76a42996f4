/*
 * Wraps each OkHttp call in a trace: it is started with the call and a nanoTime stamp before the
 * request goes on, then closed with either the response status and finish time or the IOException
 * and failure time.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Times each call into a NetworkTrace and hands it to the TraceRegistry listeners.
 */
public class TracingInterceptor implements Interceptor {

    public final boolean enabled;

    public TracingInterceptor(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // A trace is built on every call, even when disabled, so the timing code takes one path
        // either way.
        NetworkTrace trace = new NetworkTrace(enabled);
        trace.markStarted(chain.call(), System.nanoTime());
        try {
            Response response = chain.proceed(chain.request());
            trace.recordStatusCode(response);
            trace.markFinished(System.nanoTime());
            return response;
        } catch (IOException e) {
            trace.markFailed(e, System.nanoTime());
            // Rethrown after being recorded so the caller still gets the failure.
            throw e;
        } finally {
            // Runs on success and on failure alike, so a failed call is dispatched as well; a
            // disabled interceptor never dispatches.
            if (enabled) {
                TraceRegistry.dispatch(trace);
            }
        }
    }
}
