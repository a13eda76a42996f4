package unnamed;

import org.json.JSONArray;

import java.util.List;

/**
 * Replacement for AppLovin's JSON helpers.
 */
public class JsonUtils {

    public static JSONArray getJsonArray(org.json.JSONObject json, String key, JSONArray defaultValue, SdkContext sdk) {
        JSONArray array = json == null ? null : json.optJSONArray(key);
        return array != null ? array : defaultValue;
    }

    /**
     * True when any of the values is in the array, ignoring case.
     */
    public static boolean contains(List<String> values, JSONArray array) {
        for (int i = 0; array != null && i < array.length(); i++) {
            for (String value : values) {
                if (value.equalsIgnoreCase(array.optString(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
