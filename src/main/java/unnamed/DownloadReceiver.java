/*
 * Reacts to the delete and open actions that DownloadIntents builds for this package, each
 * carrying a download row's URI as its data. Delete writes visibility 2 into that row; open looks
 * up the row's file and MIME type and launches a viewer for them.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Handles taps on download notifications: opening a finished file, or hiding a dismissed one.
 */
public class DownloadReceiver extends BroadcastReceiver {

    public static Class<?> getReceiverClass() {
        return DownloadReceiver.class;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Both actions need the row URI, so an intent lacking data or an action is ignored.
        if (intent.getData() == null || action == null) {
            return;
        }
        if (action.equals(DownloadIntents.getDeleteAction(context.getPackageName()))) {
            ContentValues values = new ContentValues();
            values.put("visibility", 2);
            context.getContentResolver().update(intent.getData(), values, null, null);
        } else if (action.equals(DownloadIntents.getOpenAction(context.getPackageName()))) {
            try (Cursor cursor = context.getContentResolver().query(intent.getData(), new String[]{"_data", "mimetype"}, null, null, null)) {
                // Column 0 is the file path and column 1 the MIME type. A missing row or a null
                // path launches nothing, and any exception here is caught, so the receiver returns
                // normally.
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                    Intent view = new Intent(Intent.ACTION_VIEW);
                    view.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".share.provider", new File(cursor.getString(0))), cursor.getString(1));
                    // NEW_TASK is needed to start an activity from a receiver's context, and the
                    // read grant lets the viewer open the FileProvider URI.
                    view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(view);
                }
            } catch (Exception e) {
            }
        }
    }
}
