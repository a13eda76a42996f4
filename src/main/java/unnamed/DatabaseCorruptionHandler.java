/*
 * Handles SQLite corruption reports by deleting database files. onCorruption closes the damaged
 * database. It then deletes each attached database, or only the main file when the attached list
 * can't be read or the database was already closed. deleteDatabaseAt skips in-memory and blank
 * paths and picks a deletion method by Android version.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.util.Pair;

import java.io.File;
import java.util.List;

public final class DatabaseCorruptionHandler implements DatabaseErrorHandler {

    @Override
    public void onCorruption(SQLiteDatabase database) {
        if (!database.isOpen()) {
            deleteDatabaseAt(database.getPath());
            return;
        }

        // The list is read before the close; a failed query leaves it null, which falls back to
        // deleting only the main file, and the close in finally runs either way.
        List<Pair<String, String>> attachedDbs = null;
        try {
            attachedDbs = database.getAttachedDbs();
        } catch (SQLiteException ignored) {
        } finally {
            try {
                database.close();
            } catch (SQLiteException ignored) {
            }
        }

        if (attachedDbs == null) {
            deleteDatabaseAt(database.getPath());
            return;
        }

        // getAttachedDbs includes the main database as well, so this loop deletes it too.
        for (Pair<String, String> pair : attachedDbs) {
            deleteDatabaseAt(pair.second);
        }
    }

    public void deleteDatabaseAt(String databasePath) {
        // The in-memory name and blank paths have no file behind them, so there is nothing to
        // delete.
        if (databasePath.equalsIgnoreCase(":memory:") || databasePath.trim().length() == 0) {
            return;
        }

        try {
            File wrapper = new File(databasePath);
            // SQLiteDatabase.deleteDatabase exists from API 16 and also removes journal and
            // companion files; older versions delete by file name through the app context, which
            // resolves the name in the app's own database directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                deleteDatabase(wrapper);
            } else {
                deleteDatabaseFile(AppContextHolder.getContext(), wrapper);
            }
        } catch (Exception ignored) {

        }
    }

    @TargetApi(16)
    public void deleteDatabase(File databasePath) {
        SQLiteDatabase.deleteDatabase(databasePath);
    }

    public void deleteDatabaseFile(Context context, File databasePath) {
        context.deleteDatabase(databasePath.getName());
    }
}
