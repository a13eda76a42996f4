package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Replacement for AndroidX's NotificationCompat (served only as an .aar), under the obfuscated
 * names the code calls, handing on to the platform's Notification.Builder.
 */
public class fi {

    /** Style. */
    public abstract static class e {
        abstract Notification.Style style();
    }

    /** BigPictureStyle. */
    public static class b extends e {
        final Notification.BigPictureStyle style = new Notification.BigPictureStyle();

        public b a(Bitmap picture) {
            style.bigPicture(picture);
            return this;
        }

        public b a(CharSequence title) {
            style.setBigContentTitle(title);
            return this;
        }

        public b b(CharSequence summary) {
            style.setSummaryText(summary);
            return this;
        }

        @Override
        Notification.Style style() {
            return style;
        }
    }

    /** BigTextStyle. */
    public static class c extends e {
        final Notification.BigTextStyle style = new Notification.BigTextStyle();

        public c a(CharSequence title) {
            style.setBigContentTitle(title);
            return this;
        }

        public c b(CharSequence text) {
            style.bigText(text);
            return this;
        }

        @Override
        Notification.Style style() {
            return style;
        }
    }

    /** Builder. */
    public static class d {
        final Notification.Builder builder;

        public d(Context context, String channelId) {
            builder = channelId == null ? new Notification.Builder(context) : new Notification.Builder(context, channelId);
        }

        /** setStyle */
        public d a(e style) {
            builder.setStyle(style.style());
            return this;
        }

        /** setSmallIcon */
        public d a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** setLargeIcon */
        public d a(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        /** setContentTitle */
        public d d(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** setContentInfo */
        public d c(CharSequence info) {
            builder.setContentInfo(info);
            return this;
        }

        /** setTicker */
        public d a(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        /** setGroup */
        public d b(String group) {
            builder.setGroup(group);
            return this;
        }

        /** setAutoCancel */
        public d a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** addAction */
        public d a(int icon, CharSequence title, PendingIntent intent) {
            builder.addAction(icon, title, intent);
            return this;
        }

        /** setContentIntent */
        public d a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** setDeleteIntent */
        public d b(PendingIntent intent) {
            builder.setDeleteIntent(intent);
            return this;
        }

        /** setDefaults */
        public d c(int defaults) {
            builder.setDefaults(defaults);
            return this;
        }

        /** build */
        public Notification b() {
            return builder.build();
        }
    }
}
