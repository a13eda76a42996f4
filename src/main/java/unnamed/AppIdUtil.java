/*
 * Turns the push SDK's configured app id string into an int.
 */
package unnamed;

import android.text.TextUtils;

import com.peltevio.sdk.push.PushSdk;

public class AppIdUtil {

	public static class AppIdReader {

		public static int readAppId() {
			String appId;
			appId = PushSdk.getConfig().getAppId();
			if (TextUtils.isEmpty(appId)) {
				appId = "0";
			}
			int aid = 0;
			// A value that is empty or not a number leaves aid at 0.
			try {
				aid = Integer.parseInt(appId);
			} catch (Exception e) {

			}
			return aid;
		}
	}
}
