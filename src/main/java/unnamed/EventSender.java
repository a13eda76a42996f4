package unnamed;

import android.os.Bundle;

/**
 * Checks one event parameter. The key's suffix names the value's type: "_s" text, "_l" an integer,
 * "_d" a decimal. Text longer than the limit is cut in the bundle; the custom event may carry
 * longer text.
 */
public class EventSender {

    public static final int MAX_TEXT_LENGTH = 256;

    public static final int MAX_SPECIAL_TEXT_LENGTH = 2048;

    public static boolean checkEventParam(String eventName, int eventId, String key, Object value, Bundle parameters, boolean special) {
        boolean valid;
        if (key == null || value == null) {
            valid = false;
        } else if (key.endsWith("_s")) {
            valid = value instanceof CharSequence;
        } else if (key.endsWith("_l")) {
            // Only Integer and Long pass here, so a Short or a Byte is refused.
            valid = value instanceof Integer || value instanceof Long;
        } else if (key.endsWith("_d")) {
            valid = value instanceof Float || value instanceof Double;
        } else {
            valid = false;
        }
        if (!valid) {
            ErrorReporter.report(eventName, "undistributed", "illegal_param", key + "=" + value, "event");
            return false;
        }
        // Over-long text still counts as valid. Its bundle entry is replaced by the first
        // maxLength characters, so 300 characters become 256.
        int maxLength = special ? MAX_SPECIAL_TEXT_LENGTH : MAX_TEXT_LENGTH;
        if (value instanceof CharSequence && ((CharSequence) value).length() > maxLength) {
            parameters.putString(key, value.toString().substring(0, maxLength));
        }
        return true;
    }

    /**
     * Checked as an ordinary, non-special parameter with eventId -1.
     */
    public static boolean checkDebugParam(String eventName, String key, Object value, Bundle parameters, Bundle debugParams) {
        return checkEventParam(eventName, -1, key, value, parameters, false);
    }
}
