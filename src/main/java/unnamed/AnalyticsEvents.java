/*
 * Validates analytics events before they are sent, and decides from the current network type
 * whether an accepted event should be reported. logEvent checks the id, then the parameter count,
 * then each parameter through EventSender, stopping at the first rejection, and only after that
 * asks shouldReportEvent. validateUrls and isUrlMissing separately check the two server URLs of an
 * AnalyticsConfig. None of the methods here read or write the public eventNames map.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.HashSet;
import java.util.Set;

public class AnalyticsEvents {
    public static SparseArray<String> eventNames = new SparseArray<>();

    public static boolean logEvent(int eventId, Bundle parameters) {
        // Only positive odd ids are accepted: 3 passes, while 0, 4 or -1 fall to the error branch
        // and report "undefined_event".
        if (eventId > 0 && eventId % 2 != 0) {
            if (parameters != null) {
                // The keys are copied into a new set, so the loop iterates over a snapshot rather
                // than the bundle's live key set.
                Set<String> paramCopy = new HashSet<>(parameters.keySet());
                // More than 60 keys rejects the whole event before any key is checked; exactly 60
                // is still allowed.
                if (paramCopy.size() > 60) {
                    ErrorReporter.report(eventIdToString(eventId), "undistributed", "count_key", "Greater than 60.", "event");
                    return false;
                }

                // Computed once, outside the loop, and passed unchanged to every parameter check.
                boolean special = isSpecialEvent(eventId);
                for (String key: paramCopy) {
                    if (!logEventParam(eventId, key, parameters.get(key), parameters, special)) {
                        return false;
                    }
                }
            }
            // Also reached with a null bundle, which skips only the per-key checks.
            return shouldReportEvent(eventId);
        } else {
            ErrorReporter.report(eventIdToString(eventId), "undistributed", "undefined_event", "Event ID must >0 and odd", "event");
            return false;
        }
    }

    public static boolean logEventParam(int eventId, String key, Object value, Bundle parameters, boolean special) {
        return EventSender.checkEventParam(eventIdToString(eventId), eventId, key, value, parameters, special);
    }

    public static boolean logDebugEvent(String key, Object value, Bundle parameters, Bundle debugParams) {
        return EventSender.checkDebugParam(eventIdToString(-1), key, value, parameters, debugParams);
    }

    /**
     * Returns true when either URL is empty. Returns false when both are set but differ, or when
     * one reads "null" in any letter case. Throws when both are set, neither is "null", and they
     * are equal.
     */
    public static boolean validateUrls(AnalyticsConfig config) {
        if (isUrlMissing(config)) {
            return true;
        }

        String productUrl = config.getServerUrl();
        String advUrl = config.getAdvertisementServerUrl();
        boolean productUrlEmpty = TextUtils.isEmpty(productUrl) || productUrl.equalsIgnoreCase("null");
        boolean advUrlEmpty = TextUtils.isEmpty(advUrl) || advUrl.equalsIgnoreCase("null");
        if (productUrlEmpty || advUrlEmpty || !productUrl.equals(advUrl)) {
            return false;
        } else {
            throw new IllegalArgumentException("ProductUrl cannot be equal AdvUrl");
        }
    }

    public static boolean isUrlMissing(AnalyticsConfig config) {
        String url = config.getServerUrl();
        String advUrl = config.getAdvertisementServerUrl();
        if (TextUtils.isEmpty(url)) {
            return true;
        } else if (TextUtils.isEmpty(advUrl)) {
            return true;
        } else {
            return false;
        }
    }

    public static String eventIdToString(int value) {
        return String.valueOf(value);
    }

    /**
     * Network type 0 always reports and type 2 never does. Type 1 reports only the listed ids, and
     * any other value reports everything. For example, type 1 with id 67240565 returns true, and
     * with id 3 returns false.
     */
    public static boolean shouldReportEvent(int eventId) {
        int networkState = NetworkStatus.getNetworkType(AppContext.get());
        if (networkState == 0) {
            return true;
        } else if (networkState != 1) {
            return networkState != 2;
        } else {
            return eventId == 67240565 ||
                    eventId == 67247733 ||
                    eventId == 67262581 ||
                    eventId == 67252085 ||
                    eventId == 84017781 ||
                    eventId == 67301493 ||
                    eventId == 67293045 ||
                    eventId == 67279221 ||
                    eventId == 67292789 ||
                    eventId == 67289461 ||
                    eventId == 67276405 ||
                    eventId == 67297397 ||
                    eventId == 67285621 ||
                    eventId == 67288693 ||
                    eventId == 84040821 ||
                    eventId == 84019829;
        }
    }

    /**
     * Only this single id is special; the flag is handed unchanged to EventSender.checkEventParam.
     */
    public static boolean isSpecialEvent(int eventId) {
        return eventId == 84047221;
    }
}
