/*
 * Ads count as enabled only when OptInPrefs reports that the user opted in.
 */
package unnamed;

import android.content.Context;

public class AdConsentHelper {

    public static boolean isAdEnabled(Context context) {
        return OptInPrefs.isOptedIn(context);
    }
}
