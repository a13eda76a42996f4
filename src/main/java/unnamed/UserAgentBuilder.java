/*
 * Builds a browser-style user agent once from the Android release, locale, model and build id,
 * then caches it. The method is synchronized, so concurrent first calls build it only once.
 */
package unnamed;

import android.os.Build;

public class UserAgentBuilder {
		
	private static String userAgent;
	
	public synchronized static String getUserAgent() {
		if (userAgent != null) {
			return userAgent;
		}
		StringBuilder ua = new StringBuilder();
		ua.append("Mozilla/5.0 (Linux; Android ");
		String androidVersion = Build.VERSION.RELEASE;
		// An empty release falls back to 1.0; an empty model adds nothing before the build part.
		if (androidVersion.length() > 0) {
			ua.append(androidVersion);
		} else {
			ua.append("1.0");
		}
		ua.append("; ");
		ua.append(LocaleUtils.currentLocale().toString());
		ua.append("; ");
		String buildModel = Build.MODEL;
		if (buildModel.length() > 0) {
			ua.append(buildModel);
		}
		String buildId = Build.ID;
		ua.append(" Build/").append(buildId);
		ua.append(") AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36");
		// Non-printable and non-ASCII characters from the model, locale or build id are removed
		// before caching.
		userAgent = stripNonPrintable(ua.toString());
		return userAgent;
	}
	
	/**
	 * 去掉不是可见字符的string
	 */
	public static String stripNonPrintable(String s) {
		StringBuilder sb = new StringBuilder();
		char c;
		for (int i = 0, count = s.length(); i < count; i++) {
			c = s.charAt(i);
			if (c < 0x20 || c > 0x7e) {
				continue;
			}
			sb.append(c);
		}
		return sb.toString();
	}

}
