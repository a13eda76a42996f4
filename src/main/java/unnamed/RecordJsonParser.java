/*
 * Turns each object of the required "results" array into an UploadRecord, keeping array order.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The records a privacy answer names in its "results" array.
 */
public class RecordJsonParser {

    public static List<UploadRecord> parse(JSONObject json) throws JSONException {
        // Throws JSONException when "results" is absent or not an array.
        JSONArray results = json.getJSONArray("results");
        List<UploadRecord> records = new ArrayList<>();
        for (int i = 0; i < results.length(); i++) {
            JSONObject item = results.getJSONObject(i);
            // Missing ids become empty strings and a missing status becomes -1; an item that is
            // not an object throws.
            records.add(new UploadRecord(item.optString("f_id"), item.optString("d_id"), item.optInt("status", -1)));
        }
        return records;
    }
}
