/*
 * Uploads pending records on a dedicated worker thread whenever the record database signals a
 * change. A process-wide singleton registers a ContentObserver on FantasyDatabase's change URI.
 * Each change cancels any queued sync message and queues a new one five seconds later, so a burst
 * of writes leads to one sync. The sync checks UploadPolicy, reads pending records through
 * UploadRecordDao and sends them with RecordUploadRequest. It then writes back the records the
 * server returns as uploaded.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.List;

public class ExposureManager {

    /**
     * INSTANCE is created when the holder class is first loaded, on the first getInstance call,
     * which also starts the worker thread.
     */
    public static class InstanceHolder {
        public static ExposureManager INSTANCE = new ExposureManager();
    }

    public static ExposureManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public ContentObserver observer;

    public HandlerThread workerThread = new HandlerThread("fantasy_s");
    public Handler handler;

    private ExposureManager() {
        workerThread.start();
        // The handler is bound to the worker looper, so handleMessage and the whole network sync
        // run off the main thread.
        handler = new SyncHandler(workerThread.getLooper());

        // With a null handler onChange runs on a binder thread; it only posts to the sync handler,
        // so the work still happens on the worker thread.
        observer = new ContentObserver(null) {
            @Override public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                Handler syncHandler = ExposureManager.getHandler(ExposureManager.this);
                // Debounce: changes at 0 s, 2 s and 4 s leave one message, handled at 9 s.
                syncHandler.removeMessages(1001);
                syncHandler.sendEmptyMessageDelayed(1001, 5000L);
            }
        };
    }

    public void registerObserver(Context applicationContext) {
        if (applicationContext == null) {
            return;
        }
        Context context = applicationContext.getApplicationContext();
        ContentResolver resolver = context.getContentResolver();
		Uri changeUri = FantasyDatabase.getChangeUri(applicationContext);
        // notifyForDescendants is false, so only notifications on this exact URI trigger a sync.
        resolver.registerContentObserver(changeUri, false, observer);
    }

	public static Handler getHandler(ExposureManager exposureManager) {
		return exposureManager.handler;
	}

	public static class SyncHandler extends Handler {

        public SyncHandler(Looper looper) {
            super(looper);
        }

        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001) {
                checkAndSync(AppContextHolder.getContext());
            }
        }
    }

    public static boolean checkAndSync(Context applicationContext) {
        return syncRecords(applicationContext);
    }

    public static boolean syncRecords(Context applicationContext) {

        // A policy refusal returns false, while having nothing pending counts as success.
        if (!UploadPolicy.isUploadAllowed(applicationContext)) {
            return false;
        }

        UploadRecordDao recordStore = AppContextHolder.getInstance().getRecordStore();
        List<UploadRecord> records = recordStore.queryPending();
        if (records == null || records.isEmpty()) {
            return true;
        }

        RecordUploadRequest uploadRequest = new RecordUploadRequest(applicationContext, records);
        RecordParser responseParser = new RecordParser(applicationContext);
        RequestExecutor<List<UploadRecord>> executor =
                new RequestExecutor<List<UploadRecord>>(applicationContext, uploadRequest, responseParser);

        List<UploadRecord> updateRecords;
        // execute runs the request synchronously on the worker thread; a null result, from a
        // failed request or an unparseable reply, leaves the stored records unchanged and returns
        // false.
        if (null != (updateRecords = executor.execute().data)) {
            for (UploadRecord record : updateRecords) {
                record.updateTime = TimeUtils.now();
                record.hasUp = 1;
            }
	        // Writing has_up = 1 and the update time back marks these rows as sent, so the next
	        // has_up <= 0 query skips them.
	        recordStore.updateRecords(updateRecords);
            return true;
        }
        return false;
    }
}
