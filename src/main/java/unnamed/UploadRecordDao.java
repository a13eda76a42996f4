/*
 * Reads pending upload records and writes back upload results. queryPending reads the rows
 * selected by has_up <= 0 from the lazily cached FantasyDatabase and turns each into an
 * UploadRecord. updateRecords sends one update per record, matched on both identifiers, as a
 * single ContentProvider batch. Both methods take their context from AppContextHolder.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class UploadRecordDao {

    /**
     * Cached on first use by getDatabase; it stays null while no app context is available, so a
     * later call can still create it.
     */
    public FantasyDatabase database;

    private FantasyDatabase getDatabase() {
        if (database == null) {
            Context context = AppContextHolder.getContext();
            if (context == null) {
                return null;
            }
            database = FantasyDatabase.getInstance(context);
        }
        return database;
    }

    /**
     * 查询未上报记录
     */
    public List<UploadRecord> queryPending() {
        // The result is never null: on a failure the rows read before it are returned, or an empty
        // list.
        List<UploadRecord> list = new ArrayList<UploadRecord>();
        Context context = AppContextHolder.getContext();
        Uri queryUri = Uri.parse(UriConfig.getUri(context, "query"));
        Cursor cursor = null;
        try {
            // 0 or less marks pending rows, covering both the unset value -1 and 0.
            String selection = "has_up <= 0 ";
            if (getDatabase() != null) {
                cursor = getDatabase().query(queryUri, null, selection, null, null);
            } else {
                cursor = context.getContentResolver().query(queryUri, null, selection, null, null);
            }
            // moveToFirst is false for an empty result, so the loop runs only when at least one
            // row exists.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(readRecord(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // NOTHING TO DO
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private UploadRecord readRecord(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        String fId = cursor.getString(cursor.getColumnIndex(""));
        String dId = cursor.getString(cursor.getColumnIndex(""));
        int status = cursor.getInt(cursor.getColumnIndex("status"));
        long createTime = cursor.getLong(cursor.getColumnIndex(""));
        long updateTime = cursor.getLong(cursor.getColumnIndex(""));
        int hasUp = cursor.getInt(cursor.getColumnIndex("has_up"));
        return new UploadRecord(fId, dId, status, createTime, updateTime, hasUp);
    }

    /**
     * 上报后更新db
     */
    public boolean updateRecords(List<UploadRecord> records) {
        Context context = AppContextHolder.getContext();
        ContentResolver resolver = context.getContentResolver();
        Uri insert = Uri.parse(UriConfig.getUri(context, "insert"));

        // One update per record, in list order; each matches on f_id and d_id and sets the update
        // time and has_up.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (int i = 0; i < records.size(); ++i) {
            UploadRecord record = records.get(i);
            ContentValues cv = new ContentValues();
            cv.put("", record.fId);
            cv.put("", record.dId);
            cv.put("", record.updateTime);
            cv.put("has_up", record.hasUp);
            operations.add(ContentProviderOperation.newUpdate(insert)
                    .withSelection("f_id = ? AND d_id = ?",
                            new String[] { record.fId, record.dId })
                    .withValues(cv).build());
        }
        try {
            ContentProviderResult[] results =
                    resolver.applyBatch(UriConfig.getAuthority(context),operations);
            // Any update that matched no rows makes the result false, e.g. one record of three
            // deleted in the meantime; the updates already applied stay in place.
            for (ContentProviderResult result : results) {
                if (result.count == 0) {
                    return false;
                }
            }
        } catch (Exception e) {
            // A provider or remote failure returns false instead of throwing.
            return false;
        }
        return true;
    }
}
