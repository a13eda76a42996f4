/*
 * Wraps the context so the download engine can read the clock, the active network and the roaming
 * state, and can cancel a download's notification.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * What the download engine asks of the device: time, network and notifications.
 */
public class DeviceEnvironment {

    public final Context context;

    public DeviceEnvironment(Context context) {
        this.context = context;
    }

    public long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * The uid is ignored; every caller gets the device's active network.
     */
    public NetworkInfo getNetworkInfo(int uid) {
        return NetworkStatus.getActiveNetworkInfo(context);
    }

    public boolean isRoaming() {
        NetworkInfo info = getNetworkInfo(0);
        // Roaming counts only on a mobile network, so no network or Wi-Fi gives false.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.isRoaming();
    }

    /**
     * No limit for downloads over mobile data.
     */
    public Long getMaxBytesOverMobile() {
        return null;
    }

    /**
     * The notification id is the download id cast to int, so only its low 32 bits are used.
     */
    public void dismiss(long id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel((int) id);
    }
}
