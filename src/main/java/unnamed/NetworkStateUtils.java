/*
 * Maps NetworkStatus's code to a label: 0 "wifi" (any connected non-mobile network), 1 "mobile",
 * otherwise "none".
 */
package unnamed;

import android.content.Context;

public class NetworkStateUtils {

    public static String getNetworkType(Context context) {
        switch (NetworkStatus.getNetworkType(context)) {
            case 0:
                return "wifi";
            case 1:
                return "mobile";
            default:
                return "none";
        }
    }
}
