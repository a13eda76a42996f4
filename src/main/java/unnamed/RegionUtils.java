package unnamed;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class RegionUtils {

    /**
     * The countries whose privacy rules the SDK follows: the European Union, the rest of the
     * European Economic Area, the United Kingdom and Switzerland.
     */
    public static final Set<String> EUROPE = new HashSet<>(Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR",
            "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB",
            "CH"));

    public static boolean isEurope(String countryCode) {
        // Null gives false. Matching ignores case, so "de" matches; Locale.US keeps the
        // upper-casing independent of the device language.
        return countryCode != null && EUROPE.contains(countryCode.toUpperCase(Locale.US));
    }
}
