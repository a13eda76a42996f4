/*
 * Holds an id, tag, type and channel for one notification.
 */
package unnamed;

import android.app.NotificationChannel;

public class NotificationInfo {
    public int notificationId;
    public String tag;
    public int notificationType;
    public NotificationChannel channel;
}
