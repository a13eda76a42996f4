/*
 * Builds the JSON body that sends a device's registration id, app id, sp, platform, optional
 * client id and device info to the server, gzip-encoded per getContentEncoding. The short
 * constructor fills in the app id, the "fcm" sp and "android" platform, and the server URL plus
 * "broadcast/binddevice". Both paths copy the registration id and sp into the extras bundle so
 * they travel with the request.
 */
package unnamed;

import android.content.Context;

import com.peltevio.sdk.push.PushSdkProp;

import org.json.JSONException;
import org.json.JSONObject;

public class BindDeviceRequest extends BaseJsonRequest {
    public String registrationId = null;
    public int appId = 0;
    public String statusSp = null;
    public String clientId = null;
    public String platform = null;

    public BindDeviceRequest(Context context, String clientId, String registrationId, int appId, String sp, String platform, String url, ResultListener<JsonResponse> listener, RequestCallbacks.ErrorListener errorListener) {
        super(context, 1, url, listener, errorListener);
        this.registrationId = registrationId;
        this.appId = appId;
        this.statusSp = sp;
        this.platform = platform;
        this.clientId = clientId;
        this.getExtras().putString("status_key_conn", this.registrationId);
        this.getExtras().putString("status_key_sp", this.statusSp);
    }

    public BindDeviceRequest(Context context, String clientId, String registrationId, ResultListener<JsonResponse> listener, RequestCallbacks.ErrorListener errorListener) {
        this(context, clientId, registrationId, AppIdUtil.AppIdReader.readAppId(), "fcm", "android", PushSdkProp.getInstance().getServerUrl() + "broadcast/binddevice", listener, errorListener);
    }

    @Override
    public byte[] getRawBody() {
        // Starts null so the fallback below can tell that byte conversion failed.
        byte[] body = null;
        JSONObject json = new JSONObject();
        // A JSONException stops filling at the failing key, but the fields already put stay in the
        // body.
        try {
            json.put("registrationId", this.registrationId);
            json.put("appId", String.valueOf(this.appId));
            json.put("sp", this.statusSp);
            json.put("platform", this.platform);
            // putOpt leaves clientId out of the body when it is null.
            json.putOpt("clientId", this.clientId);
            // getTimestamp keeps its first value, so rebuilding the body does not change it.
            json.put("timestamp", this.getTimestamp());
            json.put("ext", DeviceInfoParams.buildInfoQuery(this.context));
        } catch (JSONException ignored) {}

        try {
            body = json.toString().getBytes(this.getCharset());
        } catch (Exception ignored) {}

        // Falls back to an empty JSON object, in the platform default charset, when conversion to
        // bytes failed.
        if (body == null) {
            body = "{}".getBytes();
        }

        return body;
    }

    @Override
    public String getContentEncoding() {
        return "gzip";
    }
}
