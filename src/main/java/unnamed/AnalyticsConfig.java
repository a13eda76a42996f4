package unnamed;

import com.sylatec.library.util.Configurations;

/**
 * The event collector's URLs: ANALYTICS_URL for product events and ANALYTICS_ADV_URL for ad
 * events.
 */
public class AnalyticsConfig {

    /**
     * Either value may be empty or the text "null". AnalyticsEvents checks both.
     */
    public String getServerUrl() {
        return Configurations.get("ANALYTICS_URL");
    }

    public String getAdvertisementServerUrl() {
        return Configurations.get("ANALYTICS_ADV_URL");
    }
}
