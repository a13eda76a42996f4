/*
 * Saves and loads the refresh token under one key of the cached key-value store.
 */
package unnamed;

import android.content.Context;

public class FcmTokenStore {
	
	public static void saveRefreshToken(Context context, String regId) {
		KeyValueStore.putValue(context, "_fcm_refresh_token", regId);
	}
	
	public static String loadRefreshToken(Context context) {
		return KeyValueStore.getValue(context, "_fcm_refresh_token");
	}
}
