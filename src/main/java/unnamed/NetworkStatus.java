/*
 * Reads the active network from ConnectivityManager and reduces it to a connected flag or a type
 * code. getActiveNetworkInfo turns a null context or a failed lookup into null, which callers
 * treat as no network.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatus {

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 0 Wi-Fi or another unmetered network, 1 mobile, 2 no network.
     */
    public static byte getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return 2;
        }
        // Any connected type other than TYPE_MOBILE, Ethernet included, counts as 0.
        return (byte) (info.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 0);
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager == null ? null : manager.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }
}
