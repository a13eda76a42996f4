/*
 * Each call opens the named private preferences file and reads or writes one key. Writes use
 * apply, so the value is in memory at once and reaches disk in the background. Lists are stored
 * through putString as JSON array text and parsed back on read.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Values in named shared preferences files; a list is kept as a JSON array.
 */
public class PrefUtils {

    private static SharedPreferences prefs(Context context, String file) {
        // Android caches each named file, so repeated calls return the same instance instead of
        // rereading disk.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String file, String key, String defaultValue) {
        return prefs(context, file).getString(key, defaultValue);
    }

    public static void putString(Context context, String file, String key, String value) {
        // apply returns before the disk write, but a read right after still sees the new value.
        prefs(context, file).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String file, String key, int defaultValue) {
        // Reading a key that was stored as another type throws ClassCastException.
        return prefs(context, file).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String file, String key, int value) {
        prefs(context, file).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String file, String key, long defaultValue) {
        return prefs(context, file).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String file, String key, long value) {
        prefs(context, file).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defaultValue) {
        return prefs(context, file).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    public static void remove(Context context, String file, String key) {
        // Removing a key that is absent does nothing.
        prefs(context, file).edit().remove(key).apply();
    }

    /**
     * A new list of the stored values, or null when none are stored.
     */
    public static List<String> getStringList(Context context, String file, String key) {
        // A null default tells an absent key apart from a stored empty array, which gives an empty
        // list.
        String json = getString(context, file, key, null);
        if (json == null) {
            return null;
        }
        List<String> values = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // getString converts entries that are not strings, so a stored 5 comes back as
                // "5".
                values.add(array.getString(i));
            }
        } catch (JSONException e) {
            // Text that does not parse as a JSON array gives null, the same as having nothing
            // stored.
            return null;
        }
        return values;
    }

    public static void putStringList(Context context, String file, String key, List<String> values) {
        // Kept as array text, for example ["a","b"] for the list a, b.
        putString(context, file, key, new JSONArray(values).toString());
    }
}
