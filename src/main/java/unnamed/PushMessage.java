/*
 * One received push message that can cross process boundaries as a Parcelable, be read back from a
 * push_messages row, and be stored in that table. writeToParcel and fromParcel must keep the same
 * field order; receiveTime is neither parcelled nor read from a cursor. saveToDatabase first
 * prunes rows older than the keep window, measured from this message's server time, then inserts.
 * existsInDatabase checks by msg_id so callers can skip duplicates before saving.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.peltevio.sdk.push.PushSdkProp;

public class PushMessage implements Parcelable {
    /**
     * Stays -1 unless read from a cursor; saveToDatabase returns the new id but does not store it
     * here.
     */
    public long rowId = -1L;
    public String messageId = null;
    public long serverTime = 0;
    public String content = null;
    /**
     * Read from msg_status; saveToDatabase computes its own status value instead of using this
     * field.
     */
    public int status = -1;
    public long receiveTime = 0;
    public int msgType;
    public int module = 0;
    /**
     * Seconds added to the local save time to give msg_localexpire.
     */
    public long validTime;

    public PushMessage() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.rowId);
        parcel.writeString(this.messageId);
        parcel.writeLong(this.serverTime);
        parcel.writeString(this.content);
        parcel.writeInt(this.status);
        parcel.writeInt(this.module);
        parcel.writeInt(this.msgType);
        parcel.writeLong(this.validTime);
    }

    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel in) {
            return PushMessage.readFromParcel(in);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };

    public static PushMessage readFromParcel(Parcel parcel) {
        return fromParcel(parcel);
    }

    /**
     * Reads the fields in the order and widths writeToParcel writes them.
     */
    public static PushMessage fromParcel(Parcel parcel) {
        PushMessage message = new PushMessage();
        message.rowId = parcel.readLong();
        message.messageId = parcel.readString();
        message.serverTime = parcel.readLong();
        message.content = parcel.readString();
        message.status = parcel.readInt();
        message.module = parcel.readInt();
        message.msgType = parcel.readInt();
        message.validTime = parcel.readLong();
        return message;
    }

    /**
     * Expects a cursor already positioned on a row with all seven columns; validTime and
     * receiveTime are left at their defaults.
     */
    public static PushMessage fromCursor(Cursor cursor) {
        if (cursor != null) {
            PushMessage message = new PushMessage();
            message.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
            message.messageId = cursor.getString(cursor.getColumnIndex("msg_id"));
            message.serverTime = cursor.getLong(cursor.getColumnIndex("msg_servertime"));
            message.content = cursor.getString(cursor.getColumnIndex("msg_content"));
            message.status = cursor.getInt(cursor.getColumnIndex("msg_status"));
            message.module = cursor.getInt(cursor.getColumnIndex("msg_module"));
            message.msgType = cursor.getInt(cursor.getColumnIndex("msg_type"));
            return message;
        } else {
            return null;
        }
    }

    public long saveToDatabase(Context context) {
        Long maxId;
        ContentValues values = new ContentValues();
        values.put("msg_id", this.messageId);
        // Times are stored in seconds, from the millisecond clock divided by 1000.
        values.put("msg_localtime", System.currentTimeMillis() / 1000L);
        values.put("msg_servertime", this.serverTime);
        values.put("msg_content", this.content);
        values.put("msg_localexpire", System.currentTimeMillis() / 1000L + this.validTime);
        // Status is 1 when the receive time is earlier than the server time, else -1. With the
        // factory's default receive time equal to the server time, the status is -1.
        if (this.receiveTime < this.serverTime) {
            values.put("msg_status", 1);
        } else {
            values.put("msg_status", -1);
        }
        values.put("msg_module", this.module);
        // The servertime column stores receiveTime, not serverTime.
        values.put("servertime", this.receiveTime);
        values.put("msg_type", this.msgType);

        SQLiteDatabase database = PushDbHelper.getWritableDb(context);
        if (values.get("msg_servertime") == null) {
            long maxServerTime = 1L;
            Cursor cursor = database.rawQuery("select max(msg_servertime) from push_messages", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    maxServerTime = cursor.getLong(0);
                }
                cursor.close();
            }
            maxServerTime += 1L;
            values.put("msg_servertime", maxServerTime);
            maxId = maxServerTime;
        } else {
            // maxId is this message's server time, the reference point for pruning.
            maxId = values.getAsLong("msg_servertime");
        }

        // Remove messages older than the configured number of days
        int days = PushSdkProp.getInstance().getMessageKeepDays();
        if (maxId != null && maxId > 1 && days != 0) {
            // Subtracts the keep window in seconds. For example, 7 days and a server time of
            // 1,000,000 give 1,000,000 − 604,800 = 395,200, and rows with msg_servertime below
            // that are deleted before the insert; days of 0 skip pruning.
            long cleanThreshold = maxId - days * 24 * 60 * 60;
            database.delete("push_messages", "msg_servertime < ?", new String[]{String.valueOf(cleanThreshold)});
        }

        // Returns the new row id, or -1 when the insert fails, which PushMessageFactory treats as
        // failure.
        return database.insert("push_messages", null, values);
    }

    /**
     * Any row with the same msg_id counts; the cursor is closed on both paths.
     */
    public static boolean existsInDatabase(Context context, PushMessage message) {
        SQLiteDatabase database = PushDbHelper.getReadableDb(context);
        Cursor cursor = database.query("push_messages", null, "msg_id=? ", new String[]{message.messageId}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cursor.close();
                return true;
            } else {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Sends an intent with no extras, limited to this app's own package, to announce that a
     * message arrived.
     */
    public void sendReceivedBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.peltevio.push.onreceivemsg");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
