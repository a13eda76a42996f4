/*
 * Splits a finished request into failure and success. Failure goes to onError. On success the JSON
 * must carry an int error_code and a string error_msg before onApiResponse receives them; a
 * missing or mistyped field, or a null json, instead becomes an onError call with that exception.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

public abstract class ContextResponseHandler extends ResponseHandler {
    public ContextResponseHandler(Context context) {
        super(context);
    }

    public Context getContext() {
        return this.context;
    }

    @Override
    public void onResult(boolean isSuccess, RequestException error, JSONObject json, Bundle extras) {
        if (!isSuccess) {
            this.onError(error);
        } else {
            try {
                int errorCode = json.getInt("error_code");
                String errorMsg = json.getString("error_msg");
                this.onApiResponse(errorCode, errorMsg, json, extras);
            } catch (Exception e) {
                onError(e);
            }
        }
    }

    public abstract void onApiResponse(int errorCode, String errorMsg, JSONObject json, Bundle extras);
}
