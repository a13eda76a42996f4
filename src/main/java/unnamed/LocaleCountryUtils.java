package unnamed;

import android.content.Context;

public class LocaleCountryUtils {

    /**
     * The country of the app's current locale.
     */
    public static String getCountryCode(Context context) {
        // The country is "" when the locale has none. getLocales needs API 24.
        return context.getResources().getConfiguration().getLocales().get(0).getCountry();
    }
}
