/*
 * Builds content URIs under an authority derived from the app's package.
 */
package unnamed;

import android.content.Context;

/**
 * The URIs of the consent record provider.
 */
public class UriConfig {

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".fantasy";
    }

    public static String getUri(Context context, String action) {
        return "content://" + getAuthority(context) + "/" + action;
    }
}
