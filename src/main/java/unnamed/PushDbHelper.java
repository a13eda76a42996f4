/*
 * Opens the push_db SQLite database through one shared helper, and the static accessors hand out
 * its readable or writable database. onCreate builds the message and key-value tables the first
 * time the file is created.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.peltevio.sdk.push.data.DbStructure;

public class PushDbHelper extends SQLiteOpenHelper {

    private static PushDbHelper instance;

    static final String DATABASE_NAME = "push_db";

    /**
     * At version 1 no upgrade path runs; a higher version would call onUpgrade, which does
     * nothing.
     */
    private static final int DATABASE_VERSION = 1;

	/**
	 * Synchronized, so concurrent first calls from pool threads share one helper.
	 */
	public static synchronized PushDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new PushDbHelper(context);
		}
		return instance;
	}

    public static SQLiteDatabase getReadableDb(Context context) {
        return getInstance(context).getReadableDatabase();
    }

    public static SQLiteDatabase getWritableDb(Context context) {
        return getInstance(context).getWritableDatabase();
    }

    public PushDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		// setTransactionSuccessful must come before endTransaction, or both table creations are
		// rolled back together.
		db.beginTransaction();
		DbStructure.PushMessageDb.createTable(db);
		DbStructure.KeyValueDb.createTable(db);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
