/*
 * Resolves the country code by falling through two telephony sources to the locale, and uppercases
 * whichever one is used.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class CountryCodeUtils {

    /**
     * The country of the SIM card, else of the mobile network, else of the locale.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a TelephonyManager, both telephony steps are skipped and the locale decides.
        String country = telephony == null ? null : telephony.getSimCountryIso();
        if (TextUtils.isEmpty(country) && telephony != null) {
            country = telephony.getNetworkCountryIso();
        }
        // An empty SIM answer and an empty network answer both fall through to the locale.
        if (TextUtils.isEmpty(country)) {
            country = LocaleCountryUtils.getCountryCode(context);
        }
        // Locale.US keeps the uppercasing independent of the device language, so "in" becomes "IN"
        // even under a Turkish locale.
        return country.toUpperCase(Locale.US);
    }
}
