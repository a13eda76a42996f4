/*
 * Reads and updates the push_messages table and starts device registration. Pending messages have
 * status -1 and a local expiry, in seconds, that is still ahead; marking one read moves it from -1
 * to 1. register checks the id, stores the client id and queues a bind request for the HTTP
 * client.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PushMessageStore {

	public static void register(Context context, String clientId, String registrationId, ApiResponseHandler resultListener) {
		// Ids that are empty or 512 characters or longer are refused before any request, and the
		// refusal is reported only when a listener was given.
		if (TextUtils.isEmpty(registrationId) || registrationId.length() >= 512) {
			if (resultListener != null) {
				resultListener.onError(new RegistrationException("Registration id is invalid : " + registrationId));
			}
			return;
		}
		ResultListener listener = null;
		RequestCallbacks.ErrorListener errorListener = null;
		if (resultListener != null) {
			listener = resultListener.getResultListener();
			errorListener = resultListener.getErrorListener();
		}
		if (!TextUtils.isEmpty(clientId)) {
			KeyValueStore.putValue(context, "_client_id", clientId);
		}
		HttpClientHelper.enqueueRequest(new BindDeviceRequest(context, clientId, registrationId, listener, errorListener));		
	}
	
	public static boolean markRead(Context context, PushMessage message) {
		if (message == null) {
			return false;
		}
		List<PushMessage> messages = new ArrayList<PushMessage>(1);
		messages.add(message);
		return markMessagesRead(context, messages);
	}

	public static boolean markMessagesRead(Context context, List<PushMessage> messages) {
		if (messages == null) {
			return false;
		}
		PushMessage message;
		for (Iterator<PushMessage> iterator = messages.iterator(); iterator.hasNext();) {
			message = iterator.next();
			if (message.rowId < 0) {
				continue;
			}
			StringBuilder sql = new StringBuilder();
			sql.append("_id").append("=").append(message.rowId);
			sql.append(" and ");
			// The status condition keeps the update away from rows that are not pending, so
			// marking twice changes nothing. The result is true even when no row matched.
			sql.append("msg_status").append("=").append(-1);
			ContentValues values = new ContentValues();
			values.put("msg_status", 1);
			SQLiteDatabase db = PushDbHelper.getWritableDb(context);
			db.update("push_messages", values, sql.toString(), null);
		}
		return true;
	}
	
	public static List<PushMessage> loadPendingMessages(Context context) {
		// Seconds since the epoch, so msg_localexpire is compared in seconds; a message expiring
		// in the current second is already left out.
		String selection = "msg_status=-1 AND msg_localexpire > " + (System.currentTimeMillis() / 1000);
		SQLiteDatabase sqLiteDatabase = PushDbHelper.getReadableDb(context);
		Cursor cursor = sqLiteDatabase.query("push_messages",
				null, selection, null, null, null, "msg_servertime desc");
		List<PushMessage> messages = new ArrayList<PushMessage>();
		if (cursor != null) {
			for (boolean next = cursor.moveToFirst(); next; next = cursor.moveToNext()) {
				PushMessage message = PushMessage.fromCursor(cursor);
				if (message != null) {
					messages.add(message);
				}
			}
			cursor.close();
		}
		return messages;
	}
}
