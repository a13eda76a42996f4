/*
 * Writes a download's ThreadInfo ranges as JSON array text and reads them back field by field.
 * toJson and fromJson use the same eight key names and must keep them matching.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A download's byte ranges and their state, stored as JSON in the threads_msg column.
 */
public class ThreadInfos {

    /**
     * One range of a download with its counters; each public field maps to a JSON key of the same
     * name.
     */
    public static class ThreadInfo implements Serializable {
        public int index;
        public int status;
        public int responseCode;
        public int retryAfter;
        public int failCount;
        public long startPosition;
        public long endPosition;
        public long downloadedBytes;
    }

    public static String toJson(List<ThreadInfo> infos) {
        if (infos == null) {
            // Null gives empty text, which fromJson reads as keeping the list it is given.
            return "";
        }
        JSONArray array = new JSONArray();
        try {
            for (ThreadInfo info : infos) {
                // Each range becomes one object with eight keys, for example
                // {"index":0,"status":...,"downloadedBytes":...}.
                array.put(new JSONObject().put("index", info.index).put("status", info.status)
                        .put("responseCode", info.responseCode).put("retryAfter", info.retryAfter)
                        .put("failCount", info.failCount).put("startPosition", info.startPosition)
                        .put("endPosition", info.endPosition).put("downloadedBytes", info.downloadedBytes));
            }
        } catch (JSONException e) {
        }
        // Returns "[]" for an empty list.
        return array.toString();
    }

    /**
     * The ranges stored in json, or the given list when json is empty.
     */
    public static List<ThreadInfo> fromJson(List<ThreadInfo> infos, String json) throws JSONException {
        // Null or empty json returns the given list itself, not a copy.
        if (json == null || json.isEmpty()) {
            return infos;
        }
        List<ThreadInfo> result = new ArrayList<>();
        // Malformed text or an entry that is not an object throws JSONException to the caller.
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            ThreadInfo info = new ThreadInfo();
            // optInt and optLong give 0 for a missing key, so an entry lacking a field still
            // loads.
            info.index = object.optInt("index");
            info.status = object.optInt("status");
            info.responseCode = object.optInt("responseCode");
            info.retryAfter = object.optInt("retryAfter");
            info.failCount = object.optInt("failCount");
            info.startPosition = object.optLong("startPosition");
            info.endPosition = object.optLong("endPosition");
            info.downloadedBytes = object.optLong("downloadedBytes");
            result.add(info);
        }
        return result;
    }
}
