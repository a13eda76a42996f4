/*
 * Turns a list of download tasks into system notifications for a Service. updateNotifications
 * first posts an ongoing progress notification for every active task. It then posts a completion
 * notification for finished visible tasks and dismisses failed ones through DeviceEnvironment. On
 * API 26 and above, when the settings lack an icon id or a channel name, one active task's
 * notification keeps the service in the foreground; foregroundTaskId records which task that is,
 * and cancelForeground or the completion path clear it. Builders come from the configured factory
 * when it returns one; otherwise a default layout is built here.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

public class DownloadNotifier {
    public Context context;

    public NotificationBuilderFactory builderFactory;
    public Service service;
    public AppConfig.Settings settings;
    public NotificationManager notificationManager;
    /**
     * -1 means no task currently holds the foreground notification.
     */
    public long foregroundTaskId = -1L;
    public DeviceEnvironment environment;
    public NotificationChannel channel;

    public DownloadNotifier(Service service, DeviceEnvironment environment, AppConfig.Settings config) {
        this.builderFactory = AppConfig.get(service).getNotificationFactory();
        this.context = service;
        this.service = service;
        this.environment = environment;
        this.settings = config;
        notificationManager = (NotificationManager) this.service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // The channel is only constructed here; it is registered with the notification manager
            // each time a notification is built.
            this.channel = new NotificationChannel("apollo_downloader_id", "Apollo Downloader", NotificationManager.IMPORTANCE_LOW);
        }
    }

    /**
     * Returns null when the total is unknown or zero, otherwise the whole-number percentage; for
     * example, 250 of 1000 bytes gives 25.
     */
    public static String buildProgressText(Context context, long totalBytes, long currentBytes) {
        if (totalBytes <= 0) {
            return null;
        }
        return context.getString(R.string.download_percent, (int) ((currentBytes * 100) / totalBytes));
    }

    /**
     * True only when the notifier's settings are present with an icon id other than -1 and a
     * non-null channel name.
     */
    private boolean isSettingsValid(AppConfig.Settings settings) {
        if (this.settings != null) {
            return this.settings.iconId != -1 && this.settings.channelName != null;
        } else {
            return false;
        }
    }

    private void showActiveNotifications(TaskList<DownloadRequest> tasks) {
        for (int i = 0; i < tasks.size(); ++i) {
            DownloadRequest task = tasks.valueAt(i);
            if (isActive(task)) {
                HeadsUpNotification.Builder builder = null;
                if (builderFactory != null) {
                    DownloadInfo downloadInfo = new DownloadInfo(task);
                    // If the factory returns null, the code falls back to the default layout
                    // below.
                    builder = builderFactory.createBuilder(downloadInfo);
                }
                long id = task.id;
                if (builder == null) {
                    builder = new HeadsUpNotification.Builder(context, "apollo_downloader_id");
                    long totalBytes = task.totalBytes;
                    long currentBytes = task.currentBytes;
                    String title = task.title;
                    if (title == null || title.length() == 0) {
                        title = context.getResources().getString(R.string.download_unknown_title);
                    }
                    try {
                        // Grouping is guarded by the API level, and any exception from it is
                        // ignored, so the rest of the notification still builds.
                        if (Build.VERSION.SDK_INT >= 20) {
                            builder.setGroup("download");
                        }
                    } catch (Exception e) {
                    }
                    String content = "";
                    int icon = R.drawable.stat_sys_download_anim;
                    // For status 196 the notification shows a warning icon and text instead of a
                    // progress bar.
                    if (task.status == 196) {
                        icon = R.drawable.stat_sys_warning;
                        content = context.getResources().getString(R.string.notification_need_wifi_for_size);
                    } else {
                        // A total of -1 makes the progress bar indeterminate.
                        builder.setProgress((int) totalBytes, (int) currentBytes, totalBytes == -1);
                        // The percentage subtext is set only when the task has a description, and
                        // buildProgressText may still return null for an unknown total.
                        if (!TextUtils.isEmpty(task.description)) {
                            builder.setSubText(DownloadNotifier.buildProgressText(context, totalBytes, currentBytes));
                        }
                    }
                    builder.setContentText(content);
                    builder.setSmallIcon(icon);
                    builder.setOngoing(true);
                    builder.setContentTitle(title);
                    builder.setWhen(task.lastMod);
                    builder.setSound(null);
                    builder.setVibrate(null);
                    builder.setOnlyAlertOnce(true);
                    builder.setDefaults(Notification.DEFAULT_LIGHTS);
                    builder.setPriority(Notification.PRIORITY_LOW);
                    // A tap action is added only when a receiver target is configured; it
                    // broadcasts the list action to this package's receiver with the task's
                    // content URI.
                    if (settings != null && settings.receiverTarget != null) {
                        Intent intent = new Intent(DownloadIntents.getListAction(context.getPackageName()));
                        intent.setClassName(context.getPackageName(), DownloadReceiver.getReceiverClass().getName());
                        intent.setPackage(context.getPackageName());
                        intent.setData(ContentUris.withAppendedId(DownloadProvider.Downloads.getContentUri(context), id));
                        builder.setContentIntent(PendingIntent.getBroadcast(context, 0, intent, 0));
                    }
                }
                if (Build.VERSION.SDK_INT >= 26 && channel != null) {
                    notificationManager.createNotificationChannel(channel);
                }
                HeadsUpNotification notification = builder.build();
                // Only the first active task to claim the slot, or the one already holding it,
                // becomes the foreground notification; every other task is posted normally under
                // its own id.
                if (Build.VERSION.SDK_INT >= 26 && !isSettingsValid(settings) && (foregroundTaskId == -1 || foregroundTaskId == task.id)) {
                    foregroundTaskId = task.id;
                    service.startForeground((int) id, builder.getNotification());
                } else {
                    notification.postNotification((int) id);
                }
            }
        }
    }

    /**
     * Statuses 100 to 199 count as in progress, unless visibility is 2, which excludes the task.
     */
    private boolean isActive(DownloadRequest task) {
        int status = task.status;
        return 100 <= status && status < 200 && task.visibility != 2;
    }

    /**
     * Tasks that are neither completed nor failed by these rules, including running ones, are left
     * untouched here.
     */
    private void updateFinished(TaskList<DownloadRequest> tasks) {
        for (int i = 0; i < tasks.size(); ++i) {
            DownloadRequest task = tasks.valueAt(i);
            if (isCompleted(task)) {
                showTaskNotification(task);
            } else if (isFailed(task)) {
                environment.dismiss(task.id);
            }
        }
    }

    private boolean isCompleted(DownloadRequest task) {
        return task.status >= 200 && task.visibility == 1;
    }

    private boolean isFailed(DownloadRequest task) {
        return task.status >= 200 && task.visibility == 3;
    }

    /**
     * Does nothing unless the given id is the one holding the foreground; stopForeground(true)
     * also removes that notification.
     */
    public void cancelForeground(long taskId) {
        if (foregroundTaskId == taskId) {
            foregroundTaskId = -1L;
            service.stopForeground(true);
        }
    }

    public void setService(Service service) {
        this.service = service;
    }

    /**
     * Any exception from either pass is swallowed, so a failure in the first pass also skips the
     * finished-task pass for this call.
     */
    public void updateNotifications(TaskList<DownloadRequest> tasks) {
        try {
            showActiveNotifications(tasks);
            updateFinished(tasks);
        } catch (Exception ignored) {
        }
    }

    public void showTaskNotification(DownloadRequest task) {
        HeadsUpNotification.Builder builder = null;
        if (builderFactory != null) {
            DownloadInfo info = new DownloadInfo(task);
            builder = builderFactory.createBuilder(info);
        }
        long id = task.id;
        Uri uri = ContentUris.withAppendedId(DownloadProvider.Downloads.getContentUri(context), id);
        if (builder == null) {
            builder = new HeadsUpNotification.Builder(context, "apollo_downloader_id");
            try {
                if (Build.VERSION.SDK_INT >= 20) {
                    builder.setGroup("download");
                }
            } catch (Exception e) {
            }
            builder.setSmallIcon(R.drawable.stat_sys_download_anim);
            String title = task.title;
            if (title == null || title.length() == 0) {
                // A missing title is replaced on the task itself, so later notifications for that
                // task reuse the fallback.
                task.title = context.getResources().getString(R.string.download_unknown_title);
            }
            // The text depends on whether DownloadProvider classes the status as an error.
            builder.setContentText(DownloadProvider.Downloads.isStatusError(task.status) ? context.getResources().getString(R.string.notification_download_failed) : context.getResources().getString(R.string.notification_download_complete));
            builder.setWhen(task.lastMod);
            builder.setContentTitle(task.title);
            builder.setOnlyAlertOnce(true);
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
            builder.setPriority(Notification.PRIORITY_LOW);
            // Tapping opens the file by default. Mode 2, or an error status when a receiver target
            // is set, switches to the list action.
            Intent tapIntent = new Intent(DownloadIntents.getOpenAction(context.getPackageName()));
            if (settings != null && settings.mode == 2) {
                tapIntent = new Intent(DownloadIntents.getListAction(context.getPackageName()));
            } else if (DownloadProvider.Downloads.isStatusError(task.status) && settings != null && settings.receiverTarget != null) {
                tapIntent = new Intent(DownloadIntents.getListAction(context.getPackageName()));
            }
            tapIntent.setClassName(context.getPackageName(), DownloadReceiver.getReceiverClass().getName());
            tapIntent.setPackage(context.getPackageName());
            tapIntent.setData(uri);
            builder.setContentIntent(PendingIntent.getBroadcast(context, 0, tapIntent, 0));
            // The delete intent broadcasts the delete action to the same receiver with the same
            // URI.
            Intent deleteIntent = new Intent(DownloadIntents.getDeleteAction(context.getPackageName()));
            deleteIntent.setClassName(context.getPackageName(), DownloadReceiver.getReceiverClass().getName());
            deleteIntent.setData(uri);
            deleteIntent.setPackage(context.getPackageName());
            builder.setDeleteIntent(PendingIntent.getBroadcast(context, 0, deleteIntent, 0));
            if (Build.VERSION.SDK_INT >= 26 && channel != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        // The task is no longer active, so it gives up the foreground here; otherwise the service
        // would stay in the foreground with this id after completion.
        if (foregroundTaskId == task.id && !isSettingsValid(settings)) {
            foregroundTaskId = -1L;
            service.stopForeground(true);
        }
        builder.build().postNotification((int) id);
        // After status 200 the record's visibility is set to 2, so isCompleted, which needs
        // visibility 1, stops matching it once the tasks are reread.
        if (task.status == 200) {
            ContentValues values = new ContentValues();
            values.put("visibility", 2);
            context.getContentResolver().update(uri, values, null, null);
        }
    }
}
