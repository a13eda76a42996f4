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

public class NotificationHelper2 {

    /**
     * Builds and posts a notification; any failure while posting is swallowed, so a caller cannot
     * tell whether it was shown.
     */
    public static void showNotification(
            Context context,
            fi.e notificationStyle,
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
        fi.d builder = new fi.d(context, channelId);
        // Only a big picture with an image gets the expanded style and max priority
        boolean expandable = false;
        // For fi.b the style is attached only when a bitmap is given, so a missing image falls
        // back to the plain layout.
        if (notificationStyle instanceof fi.b) {
            if (imageBitmap != null) {
                ((fi.b) notificationStyle).a(imageBitmap);
                expandable = true;
            }
            if (!TextUtils.isEmpty(title)) {
                ((fi.b) notificationStyle).a(title);
            }
            if (!TextUtils.isEmpty(body)) {
                ((fi.b) notificationStyle).b(body);
            }
            if (expandable) {
                builder.a(notificationStyle);
            }
        }else if (notificationStyle instanceof fi.c) {
            if (!TextUtils.isEmpty(title)) {
                ((fi.c) notificationStyle).a(title);
            }
            if (!TextUtils.isEmpty(body)) {
                ((fi.c) notificationStyle).b(body);
            }
            builder.a(notificationStyle);
        }
        builder.a(contentIcon);
        if (largeIcon != null) {
            builder.a(largeIcon);
        }
        if (!TextUtils.isEmpty(content)) {
            builder.d(content);
        }
        if (!TextUtils.isEmpty(infoText)) {
            builder.c(infoText);
        }
        if (!TextUtils.isEmpty(ticker)) {
            builder.a((CharSequence) ticker);
        }
        if (!TextUtils.isEmpty(group)) {
            builder.b(group);
        }
        builder.a(autoCancel);
        if (actions != null) {
            for (NotificationAction action : actions) {
                if (action != null) {
                    builder.a(action.icon, action.title, action.intent);
                }
            }
        }
        if (contentIntent != null) {
            builder.a(contentIntent);
        }
        if (deleteIntent != null) {
            builder.b(deleteIntent);
        }
        // builder.c(-1) is applied to every notification before the flags and priority below.
        Notification notification = builder.c(-1).b();
        try {
            if (ongoing) {
                notification.flags |= Notification.FLAG_NO_CLEAR;
            }
            // Only a notification with an attached image is raised to max priority.
            if (expandable && Build.VERSION.SDK_INT >= 16) {
                notification.priority = Notification.PRIORITY_MAX;
            }
            // On API 26 and above channel must be non-null, otherwise the exception is caught and
            // nothing is posted.
            if (Build.VERSION.SDK_INT >= 26) {
                channel.setShowBadge(true);
                nm.createNotificationChannel(channel);
            }
            nm.notify(notificationId, notification);
        } catch (Exception e) {
        }
    }

    public static void showBigPictureNotification(Context context, int notificationId, Bitmap imageBitmap, String title, String message, int contentIcon, Bitmap largeIcon, String content, PendingIntent contentIntent, String channelId, NotificationChannel channel) {
        fi.b bigPictureStyle = new fi.b();
        String tickerTitle = title;
        // The message text is also used as the group key, so notifications with equal text are
        // grouped together.
        NotificationHelper2.showNotification(context, bigPictureStyle, notificationId, imageBitmap, title, message, contentIcon, largeIcon, content, null, tickerTitle, message, true, null, contentIntent, null, false, channelId, channel);
    }

    public static void showBigTextNotification(Context context, int notificationId, String title, String message, int contentIcon, Bitmap largeIcon, String content, PendingIntent contentIntent, String channelId, NotificationChannel channel) {
        fi.c bigTextStyle = new fi.c();
        String tickerTitle = title;
        NotificationHelper2.showNotification(context, bigTextStyle, notificationId, null, title, message, contentIcon, largeIcon, content, null, tickerTitle, message, true, null, contentIntent, null, false, channelId, channel);
    }

    public static boolean isNotificationEnabled(Context context) {
        return context.getSystemService(NotificationManager.class).areNotificationsEnabled();
    }
}
