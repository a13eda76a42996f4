/*
 * Keeps one JSON object in memory that maps each file key to its version, its attribute map and
 * its arrival time, and writes the whole object to attributes.json after each put. init replaces
 * the in-memory copy from disk, so reads before it see an empty store. Every method is
 * synchronized on the class, so no reader sees a half-made record.
 */
package unnamed;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * What the cloud server last sent for each file: its version, its attributes and when they came,
 * kept in files/cloud/attributes.json.
 */
public class AttributeStore {

    /**
     * Shape: {key: {"version": "3", "time": serverTime, "attrs": {name: value}}}.
     */
    public static JSONObject records = new JSONObject();

    private static File file() {
        return new File(CloudFiles.getDir(AppContext.getContext(), ""), "attributes.json");
    }

    public static synchronized void init() {
        try {
            // A missing or unreadable file leaves an empty store instead of failing.
            records = new JSONObject(new String(Files.readAllBytes(file().toPath()), Charset.forName("UTF-8")));
        } catch (Exception e) {
            records = new JSONObject();
        }
    }

    public static synchronized Iterable<String> getKeys() {
        // Copies the keys, so callers can iterate them after the lock is released.
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = records.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        return keys;
    }

    public static synchronized String getVersion(String key) {
        JSONObject record = records.optJSONObject(key);
        return record == null ? null : record.optString("version");
    }

    /**
     * The file's attributes when they came at or after the given time, else none.
     */
    public static synchronized Map<String, String> getAttributes(String key, long time) {
        Map<String, String> result = new HashMap<>();
        JSONObject record = key == null ? null : records.optJSONObject(key);
        // A record without a time counts as 0; for example, a record stored at time 1000 returns
        // its attributes when asked with 0 or 1000, and none when asked with 2000.
        if (record != null && record.optLong("time") >= time) {
            JSONObject attrs = record.optJSONObject("attrs");
            for (Iterator<String> it = attrs.keys(); it.hasNext(); ) {
                String name = it.next();
                result.put(name, attrs.optString(name));
            }
        }
        return result;
    }

    public static synchronized void put(String key, String version, Map<String, String> attrs, long time) {
        try {
            records.put(key, new JSONObject().put("version", version).put("time", time).put("attrs", new JSONObject(attrs)));
            // The whole store is rewritten on each put; if the write fails, the record is still
            // kept in memory.
            Files.write(file().toPath(), records.toString().getBytes(Charset.forName("UTF-8")));
        } catch (Exception e) {
        }
    }
}
