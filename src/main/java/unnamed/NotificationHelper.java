/*
 * Builds and posts a system notification from many optional parts: a big-picture or big-text
 * style, icons, texts, actions and intents. showNotification applies each part only when it is
 * present, builds with default sound, vibration and lights, then adjusts flags and priority. It
 * then registers the channel on API 26 and later and posts under the given id. The two short
 * helpers create the style, reuse title as ticker and message as group, and always set auto-cancel
 * with no actions. isNotificationEnabled reports whether notifications are allowed for this app.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;

public class NotificationHelper {

    public static void showNotification(
            Context context,
            Notification.Style notificationStyle,
            int notificationId,
            Bitmap imageBitmap,
            String title,
            String body,
            int contentIcon,
            Bitmap largeIcon,
            String content,
            String infoText,
            String ticker,
            String group,
            boolean autoCancel,
            ArrayList<NotificationAction> actions,
            PendingIntent contentIntent,
            PendingIntent deleteIntent,
            boolean ongoing,
            String channelId,
            NotificationChannel channel
    ) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The builder is tied to channelId; the channel object itself is registered only later,
        // just before posting.
        Notification.Builder builder = new Notification.Builder(context, channelId);
        // Only a big picture with an image gets the expanded style and max priority
        boolean expandable = false;
        // For a big picture the style is attached only when a bitmap is given, so a missing image
        // falls back to the plain layout.
        if (notificationStyle instanceof Notification.BigPictureStyle) {
            if (imageBitmap != null) {
                ((Notification.BigPictureStyle) notificationStyle).bigPicture(imageBitmap);
                expandable = true;
            }
            if (!TextUtils.isEmpty(title)) {
                ((Notification.BigPictureStyle) notificationStyle).setBigContentTitle(title);
            }
            if (!TextUtils.isEmpty(body)) {
                ((Notification.BigPictureStyle) notificationStyle).setSummaryText(body);
            }
            if (expandable) {
                builder.setStyle(notificationStyle);
            }
        }else if (notificationStyle instanceof Notification.BigTextStyle) {
            if (!TextUtils.isEmpty(title)) {
                ((Notification.BigTextStyle) notificationStyle).setBigContentTitle(title);
            }
            if (!TextUtils.isEmpty(body)) {
                ((Notification.BigTextStyle) notificationStyle).bigText(body);
            }
            builder.setStyle(notificationStyle);
        }
        // The small icon is set unconditionally, since Android needs one for a notification to be
        // shown.
        builder.setSmallIcon(contentIcon);
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        // The content argument, not title, becomes the collapsed title. For example,
        // showBigTextNotification with title "Sale", message "50% off" and content "Shop" shows
        // "Shop" collapsed and "Sale" when expanded.
        if (!TextUtils.isEmpty(content)) {
            builder.setContentTitle(content);
        }
        if (!TextUtils.isEmpty(infoText)) {
            builder.setContentInfo(infoText);
        }
        if (!TextUtils.isEmpty(ticker)) {
            builder.setTicker(ticker);
        }
        // Through the short helpers, group is the message text, so notifications with identical
        // messages share a group.
        if (!TextUtils.isEmpty(group)) {
            builder.setGroup(group);
        }
        builder.setAutoCancel(autoCancel);
        // Null entries in the list are skipped rather than failing.
        if (actions != null) {
            for (NotificationAction action : actions) {
                if (action != null) {
                    builder.addAction(action.icon, action.title, action.intent);
                }
            }
        }
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        if (deleteIntent != null) {
            builder.setDeleteIntent(deleteIntent);
        }
        // The default sound, vibration and lights apply to every notification before the flags
        // and priority below.
        Notification notification = builder.setDefaults(Notification.DEFAULT_ALL).build();
        // Any exception from flag changes, channel creation or notify is caught and dropped, so
        // the call returns normally whether or not anything was shown.
        try {
            if (ongoing) {
                // FLAG_NO_CLEAR keeps the notification when the user clears all notifications.
                notification.flags |= Notification.FLAG_NO_CLEAR;
            }
            if (expandable && Build.VERSION.SDK_INT >= 16) {
                notification.priority = Notification.PRIORITY_MAX;
            }
            // channel is dereferenced here, so on these versions a null channel ends in the catch
            // and nothing is posted.
            if (Build.VERSION.SDK_INT >= 26) {
                channel.setShowBadge(true);
                nm.createNotificationChannel(channel);
            }
            // Posting again with the same id replaces the earlier notification.
            nm.notify(notificationId, notification);
        } catch (Exception e) {
        }
    }

    public static void showBigPictureNotification(Context context, int notificationId, Bitmap imageBitmap, String title, String message, int contentIcon, Bitmap largeIcon, String content, PendingIntent contentIntent, String channelId, NotificationChannel channel) {
        Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
        NotificationHelper.showNotification(context, bigPictureStyle, notificationId, imageBitmap, title, message, contentIcon, largeIcon, content, null, title, message, true, null, contentIntent, null, false, channelId, channel);
    }

    public static void showBigTextNotification(Context context, int notificationId, String title, String message, int contentIcon, Bitmap largeIcon, String content, PendingIntent contentIntent, String channelId, NotificationChannel channel) {
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
        NotificationHelper.showNotification(context, bigTextStyle, notificationId, null, title, message, contentIcon, largeIcon, content, null, title, message, true, null, contentIntent, null, false, channelId, channel);
    }

    /**
     * Uses the class-based getSystemService, which needs API 23.
     */
    public static boolean isNotificationEnabled(Context context) {
        return context.getSystemService(NotificationManager.class).areNotificationsEnabled();
    }
}
