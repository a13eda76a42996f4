/*
 * Sends one analytics event per logEvent call as a JSON POST body. The event must pass
 * AnalyticsEvents.logEvent and a collector URL must be available; toJson then builds the body and
 * HttpClientHelper queues the request. Missing URLs, server refusals and send errors are recorded
 * through ErrorReporter and are not retried here.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the events that pass AnalyticsEvents's rules to the event collector, one request each.
 * Ad events go to the ad collector.
 */
public class GameLogger {

    public final String name;

    public GameLogger(String name) {
        this.name = name;
    }

    public void logEvent(final int eventId, Bundle bundle) {
        // Events the rules refuse stop here, and no request is made.
        if (!AnalyticsEvents.logEvent(eventId, bundle)) {
            return;
        }
        final Context context = AppContext.getContext();
        AnalyticsConfig config = new AnalyticsConfig();
        // A true result from validateUrls is treated like a missing collector: the event is
        // reported as no_server and dropped.
        if (context == null || AnalyticsEvents.validateUrls(config)) {
            ErrorReporter.report(AnalyticsEvents.eventIdToString(eventId), name, "no_server", "No collector URL", "event");
            return;
        }
        String url = eventId == 84038773 ? config.getAdvertisementServerUrl() : config.getServerUrl();
        // The body is built now, so its time field is the call time, not the send time.
        final JSONObject event = toJson(eventId, bundle);
        ApiResponseHandler handler = new ApiResponseHandler(context) {
            @Override
            public void handleApiResponse(int errorCode, String errorMsg, JSONObject json, Bundle extras) {
                // Any nonzero errorCode counts as a refusal and is recorded with the server's
                // message.
                if (errorCode != 0) {
                    ErrorReporter.report(AnalyticsEvents.eventIdToString(eventId), name, "refused", errorMsg, "event");
                }
            }

            @Override
            public void handleError(Exception error) {
                ErrorReporter.report(AnalyticsEvents.eventIdToString(eventId), name, "not_sent", String.valueOf(error), "event");
            }
        };
        HttpClientHelper.enqueueRequest(new BaseJsonRequest(context, 0, url, handler.getResultListener(), handler.getErrorListener()) {
            @Override
            public byte[] getRawBody() {
                // The body is the JSON text encoded in the platform default charset.
                return event.toString().getBytes();
            }
        });
    }

    private JSONObject toJson(int eventId, Bundle bundle) {
        JSONObject json = new JSONObject();
        try {
            json.put("logger", name);
            json.put("event_id", eventId);
            json.put("time", System.currentTimeMillis());
            json.put("client_id", AppCredentialsProvider.getClientId());
            // putOpt skips null values, so absent ids leave their keys out.
            json.putOpt("app_id", AppCredentialsProvider.getAppId());
            json.putOpt("channel_id", AppCredentialsProvider.getChannelId());
            JSONObject params = new JSONObject();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    params.put(key, bundle.get(key));
                }
            }
            json.put("params", params);
        } catch (JSONException e) {
        }
        // After a JSONException, the fields put so far are still returned.
        return json;
    }
}
