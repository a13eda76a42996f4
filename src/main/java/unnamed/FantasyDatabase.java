/*
 * Wraps one writable SQLite database in a lazily created, process-wide instance, with query,
 * insert, bulk insert, update and delete calls shaped like a ContentProvider's. Each write sends a
 * change notification on getChangeUri, which ExposureManager observes to schedule uploads. If
 * opening fails, the file is deleted and opened once more. If that also fails, database stays null
 * and each data method returns null or 0 without touching storage.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.fantasy.core.dao.FantasyProvider;

public class FantasyDatabase {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile FantasyDatabase instance;

    public static final byte[] LOCK = new byte[0];

    public final String tag = "FantasyDB";

    public SQLiteDatabase database;
    public Context context;

    /**
     * The context of the first call is kept for the life of the process; contexts passed later are
     * ignored.
     */
    public static FantasyDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new FantasyDatabase(context);
                }
            }
        }
        return instance;
    }

    public FantasyDatabase(Context context) {
        SQLiteOpenHelper helper = new DbOpenHelper(context);
        this.context = context;
        try {
            database = helper.getWritableDatabase();
        } catch (Exception exp) {
            DatabaseCorruptionHandler corruptionHandler = new DatabaseCorruptionHandler();
            // Deletes the file at the app's database path for fantasy.db before the single retry.
            corruptionHandler.deleteDatabaseAt(context.getDatabasePath("fantasy.db").getPath());
            // The deleted file is opened anew, empty.
            try {
                database = helper.getWritableDatabase();
            } catch (Exception again) {
            }
        }
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (null == database)
            return null;
        Cursor cursor = database.query("", projection, selection, selectionArgs, null, null,
                sortOrder);
        return cursor;
    }

    public int bulkInsert(Uri uri, ContentValues[] values) {
        if (database == null) {
            return 0;
        }

        int count = 0;
        try {
            // All rows go in one transaction, committed together in endTransaction.
            database.beginTransaction();
            for (ContentValues value : values) {
                // replace inserts or overwrites a row with a conflicting key and returns -1 on
                // failure, so count is the number of rows written; e.g. 3 values with one failing
                // give 2.
                long result = database.replace("", null, value);
                if (result != -1) {
                    count++;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // The transaction is rolled back: nothing was stored and nothing changed.
            return 0;
        } finally {
            database.endTransaction();
        }
        // Reached only after the transaction ends without an exception, so the catch path sends no
        // notification.
        context.getContentResolver().notifyChange(getChangeUri(context), null);
        return count;
    }

    public Uri insert(Uri uri, ContentValues values) {
        if (null == database)
            return null;
        long rowId = database.replace("", null, values);
        context.getContentResolver().notifyChange(getChangeUri(context), null);//添加通知,数据变动的时候需要通知,告诉app当前数据已变化
        return Uri.parse("content://insert/" + rowId);

    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (database == null) {
            return 0;
        }
        // Returns the number of rows changed; the notification is sent even when that number is 0.
        int effectRows = database.update("", values, selection, selectionArgs);
        context.getContentResolver().notifyChange(getChangeUri(context), null);
        return effectRows;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (database == null) {
            return 0;
        }
        int effectRows = database.delete("", selection, selectionArgs);
        context.getContentResolver().notifyChange(getChangeUri(context), null);
        return effectRows;
    }

    /**
     * 数据库更新通知uri
     */
    public static Uri getChangeUri(Context context) {
        // Writers notify and ExposureManager listens on this same value, so both sides must build
        // it through this method.
        String authority = FantasyProvider.buildUri(context, "fantasy_db_changed");
        return Uri.parse(authority);
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}
