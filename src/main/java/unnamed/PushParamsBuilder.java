/*
 * Builds the device and app parameters for push requests as URL-encoded key=value pairs, each
 * ending in ';', then drops any character outside printable ASCII. The pairs come from a HashMap,
 * so their order is not fixed.
 */
package unnamed;

import android.os.Build;

import com.peltevio.sdk.push.PushSdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PushParamsBuilder {
	
	public static String buildParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_id", PushSdk.getConfig().getAppId());
		params.put("app_version", AppVersionInfo.getVersionName());
		params.put("client_type", String.valueOf(1));
		if (LocaleUtils.currentLocale() != null) {
			params.put("lang", LocaleUtils.currentLocale().toString());
		}
		params.put("manufacturer", Build.MANUFACTURER);
		params.put("model", Build.MODEL);
		params.put("os", String.valueOf(android.os.Build.VERSION.SDK_INT));
		params.put("sdk_version", String.valueOf(228));
		String content = encodeParams(params, "UTF-8");
		return content != null ? stripNonPrintable(content) : null;
	}

	public static String stripNonPrintable(String s) {
		StringBuilder sb = new StringBuilder();
		char c;
		for (int i = 0, count = s.length(); i < count; i++) {
			c = s.charAt(i);
			// Keeps 0x20 to 0x7e, so control characters and all non-ASCII characters are removed;
			// for "a\tb" the result is "ab".
			if (c < 0x20 || c > 0x7e) {
				continue;
			}
			sb.append(c);
		}
		return sb.toString();
	}

	public static String encodeParams(Map<String, String> params, String paramsEncoding) {
		StringBuilder encodedParams = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// A null value drops the whole pair, as with an app id that is not set.
				if (entry.getValue() == null) {
					continue;
				}
				encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
				encodedParams.append('=');
				encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
				encodedParams.append(';');
			}
			return encodedParams.toString();
		} catch (UnsupportedEncodingException uee) {
            // UTF-8 is a required charset in Java, so buildParams never reaches this.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
	}

}
