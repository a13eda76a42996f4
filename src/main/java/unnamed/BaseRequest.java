/*
 * Holds the common state of an HTTP request (URL, listeners, extras) and turns it into an okhttp
 * Headers set and a body byte array. getRequestBody asks the subclass for the raw body and may
 * pass it through ContentEncoder. buildHeaders copies the map from getDefaultHeaders into Headers.
 * Subclasses shape both through getContentEncoding and getExtraHeaders.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;

public abstract class BaseRequest<T> {
    public Context context = null;
    public String url = null;
    public ResultListener<T> listener = null;
    public int requestCode = -1;
    public boolean gzipEnabled = true;

    public RequestCallbacks.ErrorListener errorListener = null;

    /**
     * Static and shared by every request; BaseJsonRequest returns it as its encoding, so while it
     * is null or empty such requests send raw bodies and no encoding headers.
     */
    public static String defaultContentEncoding;

    public Bundle extras = new Bundle();

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public RequestCallbacks.ErrorListener getErrorListener() {
        return errorListener;
    }

    public void setErrorListener(RequestCallbacks.ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public ResultListener<T> getListener() {
        return listener;
    }

    public void setListener(ResultListener<T> listener) {
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url){
        this.url = url;
    }

    /**
     * Both gzipEnabled true and a non-empty encoding are needed. For example, a BindDeviceRequest
     * returns "gzip", so its JSON bytes go through the encoder ContentEncoder gives for that name.
     * A request with gzipEnabled false sends getRawBody as is.
     */
    public byte[] getRequestBody() {
        if (gzipEnabled && !TextUtils.isEmpty(getContentEncoding())) {
            ContentEncoder encoder = ContentEncoder.getInstance(getContentEncoding());
            return encoder.encode(getRawBody());
        }
        return getRawBody();
    }

    public boolean isGzipEnabled() {
        return gzipEnabled;
    }

    public String getCharset() {
        return "UTF-8";
    }

    /**
     * The requestCode argument is ignored and the code is always set to -1; the application
     * context is kept so no activity is held.
     */
    public BaseRequest(Context context, int requestCode, String url, ResultListener<T> listener, RequestCallbacks.ErrorListener errorListener) {
        setUrl(url);
        this.context = context.getApplicationContext();
        setListener(listener);
        setErrorListener(errorListener);
        setRequestCode(-1);
    }

    /**
     * Returns null rather than an empty Headers when the map is null or empty. Null or empty keys
     * are skipped, and set replaces any earlier value for the same name.
     */
    public Headers buildHeaders() {
        Map<String, String> headersMap = getDefaultHeaders();
        if (headersMap == null || headersMap.size() <= 0) {
            return null;
        }

        Set<String> keys = headersMap.keySet();
        if (keys != null && keys.size() > 0) {
            Headers.Builder builder = new Headers.Builder();
            for (String key : keys) {
                if (!TextUtils.isEmpty(key)) {
                    builder.set(key, headersMap.get(key));
                }
            }
            return builder.build();
        } else {
            return null;
        }
    }

    public Map<String, String> getDefaultHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", UserAgentBuilder.getUserAgent());
        headers.put("X-version", PushParamsBuilder.buildParams());

        // These two headers depend only on getContentEncoding, not on gzipEnabled;
        // Content-Encoding is the fixed "gzip" for any non-empty encoding.
        if (!TextUtils.isEmpty(getContentEncoding())) {
            headers.put("Accept-Encoding", ContentEncoder.getAcceptEncoding());
            headers.put("Content-Encoding", "gzip");
        }

        // Extra headers go in last, so an entry with the same key, such as User-Agent, overrides
        // the default.
        if (getExtraHeaders() != null) {
            headers.putAll(getExtraHeaders());
        }

        return headers;
    }

    public Bundle getExtras() {
        return extras;
    }

    public abstract byte[] getRawBody();

    public abstract String getContentEncoding();

    public abstract Map<String, String> getExtraHeaders();
}
