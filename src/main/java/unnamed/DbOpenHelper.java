package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The consent record database, fantasy.db. Its table's name is hidden in FantasyDatabase, so no
 * table is created here.
 */
public class DbOpenHelper extends SQLiteOpenHelper {

    public DbOpenHelper(Context context) {
        // Database version 1. Corruption goes to DatabaseCorruptionHandler instead of the
        // platform's default handling.
        super(context, "fantasy.db", null, 1, new DatabaseCorruptionHandler());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * The version is fixed at 1, so no upgrade step ever runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
