/*
 * Builds and posts a system notification. When the legacy layout flag is on, it also shows the
 * heads-up RemoteViews as an in-app HeadsUpView overlay that dismisses itself after five seconds.
 * Builder wraps a Notification.Builder: on API 26+ it creates a high-importance channel if the
 * requested or default id is missing, and it records the title, text and icon for a fallback
 * overlay layout. build() fills in priority and defaults on API 21–25 and attaches the custom
 * views. postNotification notifies the manager, then on the main thread replaces any existing
 * overlay and schedules dismissTask; each drag restarts that timer.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RemoteViews;

/**
 * 非系统悬浮窗样式的处理
 */
public class HeadsUpNotification {
    public Context context;
    public NotificationManager notificationManager;
    public Notification notification;
    public RemoteViews contentView;
    public HeadsUpView headsUpView;
    /**
     * Copied from Builder.legacyLayoutEnabled in build(). When false, postNotification only posts
     * the system notification.
     */
    public boolean legacyLayout = false;
    /**
     * The main-looper handler runs both overlay creation and the timeout on the UI thread.
     * removeCallbacks can cancel the timeout only because this same handler and dismissTask
     * instance are used for every post.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared Runnable, so removeCallbacks(dismissTask) cancels exactly the pending timeout. It
     * does nothing if the overlay is already gone.
     */
    public Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (headsUpView != null) {
                headsUpView.dismissAnimated();
            }
        }
    };

    /**
     * Only Builder.build() creates instances. contentView is the builder's heads-up view and can
     * be null.
     */
    private HeadsUpNotification(Context context, Notification notification, RemoteViews contentView) {
        this.context = context;
        this.notification = notification;
        this.contentView = contentView;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }


    /**
     * Only one overlay exists at a time. An earlier one loses its listener and its timeout first so
     * neither can clear or dismiss the new headsUpView.
     */
    private void buildHeadsUpView() {
        if (headsUpView != null) {
            headsUpView.setOnDismissListener(null);
            headsUpView.dismissImmediately();
            headsUpView = null;
            // The earlier overlay's timeout must not dismiss the new one.
            handler.removeCallbacks(dismissTask);
        }
        headsUpView = new HeadsUpView(context, contentView, notification);
        headsUpView.setOnDismissListener(new OverlayView.DismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the field and the timer here stops a later dismissTask or
                // buildHeadsUpView from acting on an overlay that is already removed.
                headsUpView.removeFromWindow();
                headsUpView = null;
                handler.removeCallbacks(dismissTask);
            }
        });
        headsUpView.setStateDraggingListener(new HeadsUpView.StateDraggingListener() {
            @Override
            public void onStateDragging() {
                handler.removeCallbacks(dismissTask);
                // Each time the dragging callback fires, the five-second timeout starts over, so
                // the overlay closes five seconds after the last drag.
                handler.postDelayed(dismissTask, 5000);
            }
        });
        headsUpView.show();
        // Same 5000 ms delay as the drag restart above.
        handler.postDelayed(dismissTask, 5000);
    }

    /**
     * The system notification is posted at once. The overlay is built through handler.post, so it
     * runs on the main thread even when this is called from a worker, and after any work already
     * queued there.
     */
    public void postNotification(int id) {
        this.notificationManager.notify(id, notification);
        if (legacyLayout) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    buildHeadsUpView();
                }
            });
        }
    }

    public static class Builder {
        public HeadsUpNotification result;
        public Context context;
        public RemoteViews customContentView, customBigContentView, customHeadsUpView;
        /**
         * Read only in build(): the custom content views replace the built notification's views
         * only when the matching use flag is true.
         */
        public boolean useCustomContent = false, useCustomBigContent = false, legacyLayoutEnabled = false;
        public Notification.Builder builder;
        public Notification builtNotification;
        public final NotificationManager manager;
        public CharSequence title, text;
        public int smallIcon;
        /**
         * -1 marks a value the caller never set. build() uses this to substitute platform defaults
         * on API 21–25.
         */
        public int defaults = -1, priority = -1;

        /**
         * Keeps the application context rather than the caller's. On API 26+ an empty channelId
         * maps to default_channel_id, and a missing channel is created with IMPORTANCE_HIGH, named
         * after its id. An existing channel is reused unchanged.
         */
        public Builder(Context context, String channelId) {
            this.context = context.getApplicationContext();
            this.manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                if (this.manager != null) {
                    if (TextUtils.isEmpty(channelId)) {
                        if (this.manager.getNotificationChannel("default_channel_id") == null) {
                            createChannel("default_channel_id", "default", NotificationManager.IMPORTANCE_HIGH);
                        }
                        this.builder = new Notification.Builder(this.context, "default_channel_id");
                    } else {
                        if (this.manager.getNotificationChannel(channelId) == null) {
                            createChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
                        }
                        this.builder = new Notification.Builder(this.context, channelId);
                    }
                 } else {
                        this.builder = new Notification.Builder(this.context);
                    }
            } else {
                this.builder = new Notification.Builder(this.context);
            }
        }

        @TargetApi(26)
        private void createChannel(String id, String name, int importance) {
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            manager.createNotificationChannel(channel);
        }

        /**
         * Acts only when no custom heads-up view was given and a small icon is set. It fills the
         * default layout with the icon, title and text recorded by the setters, so those must be
         * called before build(). build() calls this only below API 21, where
         * setCustomHeadsUpContentView merely stores the view.
         */
        private void buildLegacyHeadsUpView() {
            if (customHeadsUpView == null)
                if (smallIcon != 0) {
                    RemoteViews headsUpView = new RemoteViews(context.getPackageName(), ResIds.LayoutIds.notification_default_head_up);
                    headsUpView.setImageViewResource(ResIds.ViewIds.img_icon_hide, smallIcon);
                    headsUpView.setTextViewText(ResIds.ViewIds.tv_title_normal, title);
                    headsUpView.setTextViewText(ResIds.ViewIds.tv_content_normal, text);
                    setCustomHeadsUpContentView(headsUpView);
                } else {
                    return;
                }
        }

        /**
         * The icon is also kept because the legacy layout needs it; 0 means unset and suppresses
         * that layout.
         */
        public Builder setSmallIcon(int icon) {
            smallIcon = icon;
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setProgress(int max, int progress, boolean indeterminate) {
            if (Build.VERSION.SDK_INT >= 14) {
                builder.setProgress(max, progress, indeterminate);
            }
            return this;
        }

        public Builder setWhen(long when) {
            if (Build.VERSION.SDK_INT >= 24) {
                builder.setShowWhen(true);
            }
            builder.setWhen(when);

            return this;
        }

        public Builder setContentIntent(PendingIntent contentIntent) {
            builder.setContentIntent(contentIntent);
            return this;
        }

        /**
         * On API 26+ with a known channel id, the sound goes onto the channel object and the
         * builder is skipped; if the channel is not found, nothing is set. getChannelId is empty
         * until build() has run, so earlier calls go to the builder.
         */
        public Builder setSound(Uri uri) {
            if (Build.VERSION.SDK_INT >= 26) {
                if (!TextUtils.isEmpty(getChannelId())) {
                    NotificationChannel channel = manager.getNotificationChannel(getChannelId());
                    if (channel != null) {
                        channel.setSound(uri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                    }
                    return this;
                }
            }
            builder.setSound(uri);
            return this;
        }

        /**
         * Below API 26 the view is only stored. build() copies it to headsUpContentView on API
         * 21+, and it also becomes the overlay content.
         */
        public Builder setCustomHeadsUpContentView(RemoteViews remoteViews) {
            customHeadsUpView = remoteViews;
            if (Build.VERSION.SDK_INT >= 26) {
                builder.setCustomHeadsUpContentView(customHeadsUpView);
            }
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            this.title = title;
            builder.setContentTitle(title);
            return this;
        }

        public Builder setGroup(String groupKey) {
            if (Build.VERSION.SDK_INT >= 20) {
                builder.setGroup(groupKey);
            }
            return this;
        }

        public Builder setOngoing(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        /**
         * Same channel-or-builder choice as setSound, applied to the vibration pattern.
         */
        public Builder setVibrate(long[] pattern) {
            if (Build.VERSION.SDK_INT >= 26) {
                if (!TextUtils.isEmpty(getChannelId())) {
                    NotificationChannel channel = manager.getNotificationChannel(getChannelId());
                    if (channel != null) {
                        channel.setVibrationPattern(pattern);
                    }
                    return this;
                }
            }
            builder.setVibrate(pattern);
            return this;
        }

        /**
         * Reads the id from the built notification, so it is empty before build() and always empty
         * below API 26.
         */
        public String getChannelId() {
            if (Build.VERSION.SDK_INT >= 26) {
                return builtNotification != null ? builtNotification.getChannelId() : "";
            }
            return "";
        }

        public Notification getNotification() {
            return builtNotification;
        }

        /**
         * Storing the value stops build() from substituting DEFAULT_ALL on API 21–25, unless -1 is
         * passed, which still counts as unset.
         */
        public Builder setDefaults(int defaults) {
            this.defaults = defaults;
            builder.setDefaults(defaults);
            return this;
        }

        public Builder setDeleteIntent(PendingIntent deleteIntent) {
            builder.setDeleteIntent(deleteIntent);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            this.text = text;
            builder.setContentText(text);
            return this;
        }

        public Builder setOnlyAlertOnce(boolean onlyAlertOnce) {
            builder.setOnlyAlertOnce(onlyAlertOnce);
            return this;
        }

        /**
         * Storing the value stops build() from forcing PRIORITY_HIGH on API 21–25, unless -1 is
         * passed, which still counts as unset.
         */
        @Deprecated
        public Builder setPriority(int priority) {
            this.priority = priority;
            builder.setPriority(priority);
            return this;
        }

        /**
         * Below API 24 the sub text goes into the content-info slot instead.
         */
        public Builder setSubText(CharSequence subText) {
            if (Build.VERSION.SDK_INT >= 24) {
                builder.setSubText(subText);
            } else {
                builder.setContentInfo(subText);
            }
            return this;
        }

        /**
         * On API 21–25, where there are no channels, an unset priority becomes PRIORITY_HIGH and
         * unset defaults become DEFAULT_ALL.
         */
        public HeadsUpNotification build() {

            if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 26) {
                if (priority == -1) {
                    builder.setPriority(Notification.PRIORITY_HIGH);
                }
                if (defaults == -1) {
                    builder.setDefaults(Notification.DEFAULT_ALL);
                }
            }

            builtNotification = builder.build();

            // On API 21+ the heads-up view is attached to the notification directly. Below 21 only
            // the overlay can show it, and the default layout is generated when
            // legacyLayoutEnabled is set.
            if (Build.VERSION.SDK_INT >= 21) {
                builtNotification.headsUpContentView = customHeadsUpView;
            } else {
                if (legacyLayoutEnabled) {
                    buildLegacyHeadsUpView();
                }
            }

            if (useCustomContent)
                builtNotification.contentView = customContentView;

            if (useCustomBigContent && Build.VERSION.SDK_INT >= 16) {
                builtNotification.bigContentView = customBigContentView;
            }
            // customHeadsUpView is read after buildLegacyHeadsUpView may have filled it, but it
            // can still be null here.
            result = new HeadsUpNotification(this.context, this.builtNotification, customHeadsUpView);
            result.legacyLayout = legacyLayoutEnabled;
            return result;
        }

    }

}
