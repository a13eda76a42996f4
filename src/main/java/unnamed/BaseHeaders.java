/*
 * Builds three request headers from the context: the package name, the installed version code, and
 * the current locale's language tag with non-printable characters stripped so that it is a valid
 * header value.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's identity as plain ASCII headers.
 */
public class BaseHeaders {

    public static Map<String, String> get(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Package", context.getPackageName());
        headers.put("X-Version-Code", String.valueOf(PackageInfos.getVersionCode(context)));
        headers.put("Accept-Language", UserAgentBuilder.stripNonPrintable(LocaleUtils.currentLocale().toLanguageTag()));
        return headers;
    }
}
