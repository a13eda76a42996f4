/*
 * Keeps the download table and the in-memory task list in step, and drives each task. onCreate,
 * onStartCommand and the content observer all call requestPass, which leaves at most one pending
 * pass message on a private HandlerThread, so passes run one after another and never at the same
 * time. Each pass loads or refreshes one DownloadRequest per row in the TaskRegistry list, handles
 * deleted rows, then schedules and starts the rest. After the loop it updates notifications and
 * books the next pass at the soonest delay any task reported. listener reports task outcomes
 * outward through ApolloDownloader, and finisher handles tasks that have finished.
 */
package unnamed;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import org.neptune.ext.download.ApolloDownloader;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The download pass: on its own thread it reads every row of the DownloadProvider into a
 * DownloadRequest, schedules what may run, finishes what is done and updates the notifications. It
 * runs again when the rows change and when a retry is due.
 */
public class DownloadService extends Service {

    public HandlerThread thread;
    public Handler handler;
    public DeviceEnvironment environment;
    public DownloadNotifier notifier;
    public ContentObserver observer;
    /**
     * A cached pool creates threads as tasks need them and reuses idle ones, so schedule gets an
     * executor with no fixed thread count.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();

    public final DownloadListener listener = new DownloadListener() {
        @Override
        public void onComplete(DownloadInfo info) {
            ApolloDownloader.dispatchSuccess(info.taskId, info.fileName);
        }

        @Override
        public void onStatusChanged(DownloadInfo info) {
            // Only error statuses are reported as failures; other status changes pass silently.
            if (DownloadProvider.Downloads.isStatusError(info.status)) {
                ApolloDownloader.dispatchFailure(info.taskId, info.failMsg);
            }
        }

        @Override
        public void onError(String uri, DownloadInfo info) {
            ApolloDownloader.dispatchFailure(info.taskId, info.failMsg);
        }
    };

    /**
     * A finished download is marked scanned once; a finished playlist gets its local playlist.
     */
    public final StartCallback finisher = new StartCallback() {
        @Override
        public void onReady(DownloadRequest task) {
            ContentValues values = new ContentValues();
            values.put("scanned", 1);
            getContentResolver().update(task.getContentUri(), values, null, null);
            // Mirrors the column in memory so the task sees the new value before the next
            // readRuntimeFields.
            task.mediaScanned = 1;
            if (DrmUtils.checker.isConvertible(task.mimeType, task.filePath)) {
                // The pieces are written into the playlist file's own folder.
                new M3u8Loader().savePieces(new File(task.filePath).getParent(), task.pieces);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread("DownloadService");
        thread.start();
        // The handler runs on the background looper, so runPass never runs on the main thread.
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                runPass();
            }
        };
        environment = new DeviceEnvironment(this);
        notifier = new DownloadNotifier(this, environment, null);
        // The observer is given the same handler, so onChange is delivered on the pass thread.
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                requestPass(0);
            }
        };
        // With true, changes to descendant URIs of the table also wake the service.
        getContentResolver().registerContentObserver(DownloadProvider.Downloads.getContentUri(this), true, observer);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        requestPass(0);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);
        // quitSafely runs messages that are already due, then stops the looper.
        thread.quitSafely();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void requestPass(long delay) {
        // Removing first collapses a burst of requests into one pass. A requestPass(0) while a
        // 30000 ms retry is pending drops that retry, and the pass it triggers computes a new
        // delay.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, delay);
    }

    public void runPass() {
        TaskList<DownloadRequest> tasks = TaskRegistry.getInstance(this).tasks;
        long now = environment.currentTime();
        long nextDelay = Long.MAX_VALUE;
        try (Cursor cursor = getContentResolver().query(DownloadProvider.Downloads.getContentUri(this), null, null, null, null)) {
            DownloadRequest.TaskLoader loader = new DownloadRequest.TaskLoader(getContentResolver(), cursor);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                DownloadRequest task;
                // The list is shared through TaskRegistry, so lookup and insert happen under its
                // lock.
                synchronized (tasks) {
                    task = tasks.get(id);
                    if (task == null) {
                        task = loader.createTask(this, environment, listener);
                        tasks.put(id, task);
                    } else {
                        // A known row keeps its task object; only the runtime fields are read
                        // again.
                        loader.readRuntimeFields(task);
                    }
                }
                if (task.deleted) {
                    environment.dismiss(id);
                    // The file is deleted only when the dispatcher no longer holds the task.
                    if (!DownloadDispatcher.getInstance().hasTask(id) && task.filePath != null) {
                        new File(task.filePath).delete();
                    }
                    // Deleted rows are neither scheduled nor counted toward the next delay.
                    continue;
                }
                task.schedule(executor);
                task.startIfEligible(finisher);
                // Takes the minimum over all tasks: delays of 5000 and 12000 ms give a next pass
                // in 5000 ms.
                nextDelay = Math.min(nextDelay, task.getRemainingDelay(now));
            }
        } catch (Exception e) {
            // A failure ends the loop early, but notifications are still updated with the tasks
            // already in the list.
            DownloadReporter.reportError(String.valueOf(e));
        }
        notifier.updateNotifications(tasks);
        // Neither a delay of zero or less nor MAX_VALUE schedules another pass; MAX_VALUE remains
        // when no row reached getRemainingDelay, as in an empty table.
        if (nextDelay > 0 && nextDelay != Long.MAX_VALUE) {
            requestPass(nextDelay);
        }
    }
}
