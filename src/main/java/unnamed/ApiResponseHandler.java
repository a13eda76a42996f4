/*
 * Forwards parsed API replies and errors to the abstract handleApiResponse and handleError. A
 * subclass implements only those two and inherits the success/failure split from
 * ContextResponseHandler.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

public abstract class ApiResponseHandler extends ContextResponseHandler {

    public ApiResponseHandler(Context context) {
        super(context);
    }

    @Override
    public void onApiResponse(int errorCode, String errorMsg, JSONObject json, Bundle extras) {
        this.handleApiResponse(errorCode, errorMsg, json, extras);
    }

    @Override
    public void onError(Exception error) {
        this.handleError(error);
    }

    public abstract void handleApiResponse(int errorCode, String errorMsg, JSONObject json, Bundle extras);

    public abstract void handleError(Exception error);
}
