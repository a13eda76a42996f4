/*
 * Adapts request callbacks to two abstract methods. The result listener forwards a success with
 * the reply's JSON and extras, and the error listener forwards the failure. A subclass hands these
 * listeners to a request and receives both outcomes through onResult and onError.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

public abstract class ResponseHandler {
    public Context context = null;
    public ResultListener<JsonResponse> resultListener = new ResultListener<JsonResponse>() {
        @Override
        public void onResult(JsonResponse result, Bundle extra) {
            // result.json is read without a check, so a null result throws here.
            ResponseHandler.this.onResult(true, null, result.json, extra);
        }
    };
    public RequestCallbacks.ErrorListener errorListener = new RequestCallbacks.ErrorListener() {
        @Override
        public void onError(RequestException error) {
            ResponseHandler.this.onError(error);
        }
    };

    public ResponseHandler(Context context) {
        this.context = context;
    }

    public ResultListener<JsonResponse> getResultListener() {
        return resultListener;
    }

    public RequestCallbacks.ErrorListener getErrorListener() {
        return this.errorListener;
    }

    public abstract void onResult(boolean isSuccess, RequestException error, JSONObject json, Bundle extras);

    public abstract void onError(Exception error);
}
