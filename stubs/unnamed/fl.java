package unnamed;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Replacement for AndroidX's NotificationManagerCompat under its obfuscated name, on the platform's
 * NotificationManager.
 */
public class fl {

    final NotificationManager manager;

    fl(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** from */
    public static fl a(Context context) {
        return new fl(context);
    }

    /** areNotificationsEnabled */
    public boolean a() {
        return manager.areNotificationsEnabled();
    }
}
