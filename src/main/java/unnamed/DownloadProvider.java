/*
 * Stores download rows and their request headers in the SQLite database downloads.db, exposed
 * through a content provider whose authority is the package name plus ".downloads". Each call
 * matches its URI against three shapes (the whole table, one row by id, or one row's headers) and
 * runs the matching query, insert, update or delete. Writes notify observers of the URI, and query
 * cursors watch that URI, so open cursors learn of changes. Downloads holds the status ranges used
 * to judge a row's status column.
 */
package unnamed;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The downloads: one row per download in "downloads", its request headers in "request_headers".
 * content://PACKAGE.downloads/downloads[/ID[/headers]].
 */
public class DownloadProvider extends ContentProvider {

    /**
     * This is a shared instance of the status helper; isStatusError is static, but the other two
     * checks need an instance.
     */
    public static final Downloads helper = new Downloads();

    public static class Downloads {

        public static Uri getContentUri(Context context) {
            return Uri.parse("content://" + context.getPackageName() + ".downloads/downloads");
        }

        /**
         * Any 4xx or 5xx status counts as an error, such as 404 or 495.
         */
        public static boolean isStatusError(int status) {
            return status >= 400 && status < 600;
        }

        public boolean isReadyStatus(int status) {
            return status >= 200 && status < 300;
        }

        /**
         * Finished means either success (2xx) or error (4xx or 5xx); 1xx and 3xx values, and 0
         * (the column default), count as not finished.
         */
        public boolean isFinishedStatus(int status) {
            return isReadyStatus(status) || isStatusError(status);
        }
    }

    /**
     * These are the columns of the downloads table. Columns left unset take these defaults, so a
     * fresh row has status 0, current_bytes 0 and total_bytes -1.
     */
    public static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, no_integrity INTEGER DEFAULT 0, hint TEXT, _data TEXT, "
            + "mimetype TEXT, destination INTEGER DEFAULT 0, visibility INTEGER DEFAULT 0, control INTEGER DEFAULT 0, status INTEGER DEFAULT 0, "
            + "numfailed INTEGER DEFAULT 0, method INTEGER DEFAULT 0, lastmod INTEGER DEFAULT 0, notificationextras TEXT, cookiedata TEXT, "
            + "useragent TEXT, referer TEXT, total_bytes INTEGER DEFAULT -1, current_bytes INTEGER DEFAULT 0, etag TEXT, uid INTEGER DEFAULT 0, "
            + "scanned INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, mediaprovider_uri TEXT, is_public_api INTEGER DEFAULT 0, "
            + "allowed_network_types INTEGER DEFAULT -1, allow_roaming INTEGER DEFAULT 1, title TEXT, description TEXT, "
            + "bypass_recommended_size_limit INTEGER DEFAULT 0, threads_msg TEXT, download_thread_num INTEGER DEFAULT 0, "
            + "download_type INTEGER DEFAULT 0, origin_path TEXT, is_move_file INTEGER DEFAULT 0, remark TEXT, video_cover TEXT, "
            + "video_duration TEXT, m3u8_list TEXT, is_support_range INTEGER DEFAULT 0, uri_location TEXT, errorMsg TEXT";

    /**
     * These are the codes UriMatcher returns for the three URI shapes registered in onCreate; any
     * other URI gives NO_MATCH, which is -1.
     */
    private static final int DOWNLOADS = 1;
    private static final int DOWNLOAD = 2;
    private static final int HEADERS = 3;

    public UriMatcher matcher;
    public SQLiteOpenHelper openHelper;

    @Override
    public boolean onCreate() {
        // The authority must match the one in getContentUri, so both derive it from the package
        // name.
        String authority = getContext().getPackageName() + ".downloads";
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(authority, "downloads", DOWNLOADS);
        matcher.addURI(authority, "downloads/#", DOWNLOAD);
        matcher.addURI(authority, "downloads/#/headers", HEADERS);
        openHelper = new SQLiteOpenHelper(getContext(), "downloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The tables are created only when the database file is first made.
                db.execSQL("CREATE TABLE downloads (" + COLUMNS + ")");
                db.execSQL("CREATE TABLE request_headers (id INTEGER PRIMARY KEY AUTOINCREMENT, download_id INTEGER NOT NULL, header TEXT NOT NULL, value TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor;
        switch (matcher.match(uri)) {
            case DOWNLOADS:
                cursor = db.query("downloads", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case DOWNLOAD:
                // For a single row, the caller's selection is replaced by the id taken from the
                // last path segment.
                cursor = db.query("downloads", projection, "_id=?", new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
                break;
            case HEADERS:
                // For "downloads/7/headers" the path segments are downloads, 7 and headers, so
                // index 1 holds the download id 7.
                cursor = db.query("request_headers", projection, "download_id=?", new String[]{uri.getPathSegments().get(1)}, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // This lets the cursor be told whenever notifyChange is called for this URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        Uri result;
        switch (matcher.match(uri)) {
            case DOWNLOADS:
                // The new row id is appended to the URI, so .../downloads becomes
                // .../downloads/12. SQLiteDatabase.insert returns -1 when no row is inserted, and
                // that -1 is then the appended id.
                result = ContentUris.withAppendedId(uri, db.insert("downloads", null, values));
                break;
            case HEADERS:
                // The download id comes from the path and replaces any download_id in the values;
                // the header row's own id is not returned, only the given URI.
                values.put("download_id", Long.parseLong(uri.getPathSegments().get(1)));
                db.insert("request_headers", null, values);
                result = uri;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        // Only the whole table or one row can be updated; a headers URI is rejected.
        switch (matcher.match(uri)) {
            case DOWNLOADS:
                count = openHelper.getWritableDatabase().update("downloads", values, selection, selectionArgs);
                break;
            case DOWNLOAD:
                count = openHelper.getWritableDatabase().update("downloads", values, "_id=?", new String[]{uri.getLastPathSegment()});
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers are told only when at least one row changed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Downloads can only be deleted one at a time; the whole-table and headers URIs are
        // rejected.
        if (matcher.match(uri) != DOWNLOAD) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = openHelper.getWritableDatabase();
        String[] id = new String[]{uri.getLastPathSegment()};
        // The download's header rows are removed before the row itself, and the change is
        // announced even when nothing matched.
        db.delete("request_headers", "download_id=?", id);
        int count = db.delete("downloads", "_id=?", id);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Only a single-row URI gets the item type; all others, unmatched ones included, get the
        // directory type.
        return matcher.match(uri) == DOWNLOAD ? "vnd.android.cursor.item/download" : "vnd.android.cursor.dir/download";
    }
}
