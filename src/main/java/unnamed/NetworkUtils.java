/*
 * Thin connectivity checks over NetworkStatus; isConnected and isNetworkAvailable run the same
 * test.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isConnected(Context context) {
        return NetworkStatus.isConnected(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkStatus.isConnected(context);
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = NetworkStatus.getActiveNetworkInfo(context);
        // True only for a connected TYPE_WIFI network, so Ethernet gives false here although
        // NetworkStatus reports it as 0.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
