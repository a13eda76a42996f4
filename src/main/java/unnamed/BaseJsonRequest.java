/*
 * Base for requests whose result is a JsonResponse. It adds a lazily fixed timestamp, the shared
 * default content encoding and no extra headers, and passes each result on to the listener given
 * at construction.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

public abstract class BaseJsonRequest extends BaseRequest<JsonResponse> implements ResultListener<JsonResponse> {
    /**
     * -1 means not yet taken; getTimestamp fills it on its first call.
     */
    public long timestamp = -1;

    public BaseJsonRequest(Context context, int requestCode, String url, ResultListener<JsonResponse> listener, RequestCallbacks.ErrorListener errorListener) {
        super(context, requestCode, url, listener, errorListener);
    }

    /**
     * Once set, the same millisecond value comes back on every call, so a body built twice carries
     * one timestamp.
     */
    public long getTimestamp() {
        if (this.timestamp < 0) {
            this.timestamp = System.currentTimeMillis();
        }
        return this.timestamp;
    }

    @Override
    public String getContentEncoding() {
        return defaultContentEncoding;
    }

    @Override
    public Map<String, String> getExtraHeaders() {
        return null;
    }

    @Override
    public void onResult(JsonResponse result, Bundle extra) {
        if (this.listener != null) {
            this.listener.onResult(result, extra);
        }
    }
}
