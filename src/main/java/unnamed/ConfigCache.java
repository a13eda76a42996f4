/*
 * Holds cloud values in memory for quick lookup. load copies every file's attributes from
 * AttributeStore into one flat map, and per-file lookups copy that file's attributes once, on
 * first use. Every lookup falls back to the given default.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cloud values in memory: every attribute by name, each loaded file's attributes, and the files
 * already looked up.
 */
public class ConfigCache {

    public static final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();

    public static final ConcurrentHashMap<String, File> fileStates = new ConcurrentHashMap<>();

    public static final ConcurrentHashMap<String, Map<String, String>> loadedFiles = new ConcurrentHashMap<>();

    public static void load() {
        for (String key : AttributeStore.getKeys()) {
            // Time 0 takes every record; a name set by several files ends up with the value from
            // whichever file the key order reaches last.
            values.putAll(AttributeStore.getAttributes(key, 0));
        }
    }

    public static void loadFile(String key) {
        if (key != null) {
            loadedFiles.put(key, AttributeStore.getAttributes(key, 0));
        }
    }

    public static String getString(String key, String defaultValue) {
        String value = TextUtils.isEmpty(key) ? null : values.get(key);
        return value != null ? value : defaultValue;
    }

    public static int getInt(String key, int defaultValue) {
        try {
            // The default is passed as text so that a missing value parses back to it; for
            // example, "12" gives 12 and "abc" gives the default.
            return Integer.parseInt(getString(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * An attribute of one file, loading the file's attributes on first use.
     */
    public static String getString(String file, String key, String defaultValue) {
        if (TextUtils.isEmpty(file)) {
            return getString(key, defaultValue);
        }
        // Once loaded, a file's attributes stay cached, even when empty, so later changes in
        // AttributeStore are not seen through this lookup.
        if (!loadedFiles.containsKey(file)) {
            loadFile(file);
        }
        String value = key == null ? null : loadedFiles.get(file).get(key);
        return value != null ? value : defaultValue;
    }

    public static void update(Map<String, String> attributes) {
        values.putAll(attributes);
    }

    public static void updateMemory(Map<String, String> attributes) {
        values.putAll(attributes);
    }
}
