/*
 * Keeps string pairs in the keyvalue table behind an in-memory map that is filled from the whole
 * table while empty. Reads load the map and answer from it. Writes update the map before replacing
 * the row, and clear the map on any failure.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KeyValueStore {

    /**
     * Shared by all threads. An empty map means not yet loaded, so a table with no rows is queried
     * again on every read.
     */
    static Map<String, String> cache = new ConcurrentHashMap<String, String>();

    public static String getValue(Context context, String key) {
    	SQLiteDatabase db = PushDbHelper.getReadableDb(context);
        loadCache(db);
    	return cache.get(key);
    }
    
    public static boolean putValue(Context context, String key, String value) {
    	try {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            SQLiteDatabase db = PushDbHelper.getWritableDb(context);
            // Loading before the put keeps the map from holding this one key alone, which would
            // mark it as loaded and hide the other rows.
            if (cache.isEmpty()) {
            	loadCache(db);
            }
            cache.put(key, value);
            // replaceOrThrow throws on failure, so the catch runs and the method returns false.
            db.replaceOrThrow("keyvalue", null, values);
            return true;
    	} catch (Throwable e) {
            // The cache is read again from the table at the next use, so it holds nothing unstored.
            cache.clear();
    	}
        return false;
    }

    public static void loadCache(SQLiteDatabase db) {
    	if (cache.isEmpty()) {
			Cursor cursor = db.query("keyvalue", null, null, null, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						do {
							String key = cursor.getString(cursor.getColumnIndex("key"));
							String value = cursor.getString(cursor.getColumnIndex("value"));
							cache.put(key, value);
						} while (cursor.moveToNext());
					}
				} catch (Exception e) {
					// A partial load is dropped, so the next use loads again.
					cache.clear();
				} finally {
					cursor.close();
				}
			}
        }
	}

}
