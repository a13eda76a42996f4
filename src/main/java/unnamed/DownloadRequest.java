/*
 * Holds one download's row state in memory, decides when the download may start, splits it into
 * byte-range segments for worker threads, and folds their reports into one status that is written
 * to the content provider and broadcast. TaskLoader fills a request from a cursor row and its
 * headers sub-URI. schedule and enqueuePending hand a startable request to DownloadDispatcher, and
 * startDownload then either starts a DownloadTask while fetchingInfo is set or submits segment
 * workers directly. Reports arrive through sendStatusChange, sendProgressUpdate,
 * requestSegmentSetup and sendStatusMessage, which post messages 1, 2, 3 and 4 to handler, so
 * status merging runs one message at a time on the handler's thread. M3U8 downloads also step
 * through pieces with loadM3u8Pieces and switchToPiece, keeping cumulative progress in remark.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public fields mirror columns of one download row plus runtime state. The save methods write
 * chosen subsets back through ContentResolver.update on getContentUri(), so a field changed in
 * memory reaches the row only when a later save or update includes its column.
 */
public class DownloadRequest {

    public long    id;
    public String  uri;
    public boolean noIntegrity;
    public String  hint;
    public String  filePath;
    public String  mimeType;
    public int     destination;
    public int     visibility;
    /**
     * A value of 1 makes canStart refuse to start. readRuntimeFields refreshes it from the row.
     */
    public int     control;
    /**
     * Numeric status shared by scheduling, handler merging and handleStatusTransition.
     * enqueuePending sets 190, startDownload sets 192, and 200 leads to onComplete.
     */
    public int     status;
    /**
     * Incremented by messages 1 and 4 on failures or retries. It scales the backoff in
     * computeRetryTime and is compared with DownloadIntents.getMaxRetries.
     */
    public int     numFailed;
    /**
     * Stored in the method column and read back with only its low 28 bits. When positive it
     * replaces the computed backoff in computeRetryTime.
     */
    public long    retryAfter;
    /**
     * Base time for retries. readAllFields sets it from lastmod only while it is still 0, and
     * saving a 194 status sets it to environment.currentTime().
     */
    public long    lastMod;
    public String  extras;
    public String  cookies;
    public String  userAgent;
    public String  referer;
    public String  threadsMsg;
    public int     threadNum;
    public long    totalBytes;
    public long    currentBytes;
    public String  etag;
    public int     uid;
    public int     mediaScanned;
    public boolean deleted;
    public String  mediaProviderUri;
    public boolean isPublicApi;
    /**
     * Bit set of DownloadManager.Request NETWORK_ flags, or -1 for any type. It is consulted only
     * when isPublicApi is true.
     */
    public int     allowedNetworkTypes;
    public boolean allowRoaming;
    public String  title;
    public String  description;
    public int     bypassRecommendedSizeLimit;
    public int     fuzz; // random part of the retry delay

    public String uriLocation;//资源位置
    public int downloadType;
    public String originPath;//源文件路径
    public boolean moveFile;//是否移动文件

    public String remark;//切片信息
    public String videoCover;//封面图
    public String videoDuration;//视频时长
    public List<M3u8Piece> pieces = new ArrayList<>();

    /**
     * One entry per byte-range segment. Message 3 rebuilds it, workers report against its entries,
     * and it is stored as JSON in threads_msg.
     */
    public List<ThreadInfos.ThreadInfo> threadInfos;
    public DownloadListener callback;

    public DeviceEnvironment environment;
    /**
     * Filled by TaskLoader.loadHeaders, which clears it first. getRequestHeaders exposes it
     * read-only and cancelTask empties it.
     */
    public List<Pair<String, String>> requestHeaders = new ArrayList<>();
    public DownloadInfo taskInfo;
    /**
     * Set from lastmod when the row is first read. handleStatusTransition subtracts it from the
     * current time to get the elapsed milliseconds it reports.
     */
    public long startTime;
    public boolean supportRange = false;
    public Context context;
    /**
     * Set by startDownload before the DownloadTask starts and cleared by messages 3 and 4. While
     * it is true, schedule returns true without enqueueing again.
     */
    public boolean fetchingInfo = false;
    /**
     * Bytes counted as done before the current segments. Message 2 adds the segments'
     * downloadedBytes to it to get currentBytes.
     */
    public long baseBytes = 0;
    /**
     * Together with lastSavedBytes this throttles message 2. A write happens only after more than
     * 1000 ms and more than 4096 new bytes since the last write.
     */
    public long lastUpdateTime;
    public long lastSavedBytes;
    /**
     * Only the first executor passed to schedule is kept. startSegmentWorkers submits every
     * unfinished segment to it, so it must be set before workers start.
     */
    public ExecutorService executor;
    public List<Object> extraObjects = null;

    /**
     * Reached only through TaskLoader.createTask. nextInt(1001) gives fuzz a value from 0 to 1000
     * inclusive, which spreads retry times.
     */
    private DownloadRequest(Context context, DeviceEnvironment env, DownloadListener listener) {
        this.context = context;
        environment = env;
        this.callback = listener;
        fuzz = DownloadStorage.random.nextInt(1001);
    }

    /**
     * Any network type other than mobile or Wi-Fi maps to 0. A 0 flag passes the mask test in
     * checkNetworkAllowed only when the mask is -1.
     */
    private int mapNetworkTypeToFlag(int networkType) {
        switch (networkType) {
            case ConnectivityManager.TYPE_MOBILE:
                return DownloadManager.Request.NETWORK_MOBILE;
            case ConnectivityManager.TYPE_WIFI:
                return DownloadManager.Request.NETWORK_WIFI;
            default:
                return 0;
        }
    }

    /**
     * Only public-API requests are filtered by type; others skip straight to the size check.
     * Example: a mask of NETWORK_WIFI on a mobile network gives flag & mask == 0, which is
     * disallowed.
     */
    private NetworkCheckResult checkNetworkAllowed(int networkType) {
        if (isPublicApi) {
            int flag = mapNetworkTypeToFlag(networkType);
            // -1 allows any network type
            if (allowedNetworkTypes != -1 && (flag & allowedNetworkTypes) == 0) {
                return NetworkCheckResult.TYPE_DISALLOWED_BY_REQUESTOR;
            }
        }

        return checkSizeAllowed(networkType);
    }

    /**
     * An unknown size (0 or less) and any Wi-Fi network always pass. On other networks a null
     * limit means no cap, while totalBytes above the limit gives UNUSABLE_DUE_TO_SIZE.
     */
    private NetworkCheckResult checkSizeAllowed(int networkType) {
        if (totalBytes <= 0) {
            return NetworkCheckResult.OK;
        }
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            return NetworkCheckResult.OK;
        }
        Long maxBytes = environment.getMaxBytesOverMobile();
        if (maxBytes != null && totalBytes > maxBytes) {
            return NetworkCheckResult.UNUSABLE_DUE_TO_SIZE;
        }
        return NetworkCheckResult.OK;
    }

    /**
     * Replaces the file name with the piece index. Example: "/a/b/video.mp4" with index 3 gives
     * "/a/b/3.mp4". No slash, a slash only at position 0, or a trailing slash returns "".
     */
    private String buildSegmentPath(int index) {
        int slash = filePath.lastIndexOf("/");
        if (slash <= 0 || slash >= filePath.length() - 1) {
            return "";
        }

        String base = filePath.substring(0, slash);
        return base + "/" + index + ".mp4";
    }

    /**
     * Returns true for every code outside the nine listed. For example 196, 199, 495 and 496 count
     * as failures, while 194 and 490 do not.
     */
    private boolean isFailureStatus(int status) {
        return status != 192
                && status != 200
                && status != 194
                && status != 193
                && status != 195
                && status != 490
                && status != 499
                && status != 198
                && status != 190;
    }

    /**
     * Synchronizes on this request and returns the worker unchanged before startSegmentWorkers
     * submits it.
     */
    private synchronized DownloadThread registerWorker(DownloadThread worker) {
        return worker;
    }

    /**
     * Copies status and errorMsg into taskInfo before the switch, so the listener and the
     * broadcast extra both carry the new values.
     */
    private void handleStatusTransition(String errorMsg) {
        DownloadInfo info = taskInfo;
        if (info != null) {
            info.status = status;
            info.failMsg = errorMsg;
        }

        switch (status) {
            case 200: {
                if (callback != null) {
                    callback.onComplete(taskInfo);
                }
                // The rate passed on is bytes per ms * 1000 / 1024, which is KiB per second.
                // Example: 2_048_000 bytes in 1000 ms gives 2000. A usedMillis of 0 would throw an
                // ArithmeticException here.
                long usedMillis = System.currentTimeMillis() - startTime; //毫秒
                DownloadStatsReporter.reportSuccess(context, id, mimeType, totalBytes, usedMillis, 1000 * totalBytes / (1024 * usedMillis),
                        numFailed, downloadType, uri, referer);
                if (taskInfo != null) {
                    taskInfo.lastModified = environment.currentTime();
                }
                broadcastAction("download_completed");
                break;
            }
            // 194, 195 and 198 all call onStatusChanged and broadcast download_waiting. They
            // differ only in the code passed to reportStatus.
            case 194:
                if (callback != null) {
                    callback.onStatusChanged(taskInfo);
                }
                DownloadStatsReporter.reportStatus(context, id, 194, uri, referer);
                broadcastAction("download_waiting");
                break;
            case 195:
                if (callback != null) {
                    callback.onStatusChanged(taskInfo);
                }
                broadcastAction("download_waiting");
                DownloadStatsReporter.reportStatus(context, id, 195, uri, referer);
                break;
            // A 193 status broadcasts and reports a pause but does not call the listener.
            case 193:
                broadcastAction("paused_by_user");
                DownloadStatsReporter.reportPause(context, id, uri, referer, totalBytes, downloadType);
                break;
            case 198:
                if (callback != null) {
                    callback.onStatusChanged(taskInfo);
                }
                DownloadStatsReporter.reportStatus(context, id, 198, uri, referer);
                broadcastAction("download_waiting");
                break;
            // A 499 status notifies through onStatusChanged rather than onError. It skips the
            // failure report when no time has elapsed, which also keeps the rate division away
            // from zero.
            case 499: {
                if (callback != null) {
                    callback.onStatusChanged(taskInfo);
                }

                broadcastAction("download_failed");

                long usedMillis = System.currentTimeMillis() - startTime;
                if (usedMillis == 0) break;
                DownloadStatsReporter.reportFailure(context, id, mimeType, totalBytes, usedMillis, 1000 * totalBytes / (1024 * usedMillis),
                        numFailed, status, uri, referer, downloadType);
                break;
            }
            // A 490 status stops here, with no listener call, broadcast or report.
            case 490:
                break;
            default:
                // Non-failure codes such as 190 or 192 reach default and do nothing. A code like
                // 496 broadcasts download_failed, reports when time has elapsed, and then calls
                // onError.
                if (isFailureStatus(status)) {
                    broadcastAction("download_failed");

                    long usedMillis = System.currentTimeMillis() - startTime;
                    if (usedMillis != 0) {
                        DownloadStatsReporter.reportFailure(context, id, mimeType, totalBytes, usedMillis, 1000 * totalBytes / (1024 * usedMillis),
                                numFailed, status, uri, referer, downloadType);
                    }
                    if (callback != null) {
                        callback.onError(uri, taskInfo);
                    }
                }
        }
    }

    /**
     * A false result means the request stayed where it was; a true result means it went to the
     * dispatcher with status 190.
     */
    private boolean enqueuePending(ExecutorService executor) {
        if (this.executor == null) {
            this.executor = executor;
        }

        boolean ready = canStart();
        if (ready) {
            // The provider is updated only when the status actually changes, but taskInfo is
            // synced and the pending broadcast is sent every time.
            if (status != 190) {
                status = 190;
                ContentValues values = new ContentValues();
                values.put("status", status);
                context.getContentResolver().update(getContentUri(), values, null, null);
            }
            if (taskInfo != null) {
                taskInfo.status = status;
            }
            broadcastAction("download_pending");
            DownloadDispatcher.getInstance().enqueue(this);
        }
        return ready;
    }

    /**
     * A control value of 1 blocks every status. Codes without a case, including 193, 200 and
     * failures, cannot start.
     */
    private boolean canStart() {
        if (control == 1) return false;
        switch (status) {
            case 0:
            case 190:
            case 192:
                return true;
            // A 194 request may start once its computed retry time is at or before now. With
            // numFailed 0 that is immediate.
            case 194:
                long now = environment.currentTime();
                long nextRetry = computeRetryTime(now);
                return nextRetry <= now;
            case 195:
            case 196:
                return checkNetworkState() == NetworkCheckResult.OK;
            case 198:
                return false;
            case 199:
                return NetworkUtils.isNetworkAvailable(context);
            default:
                return false;
        }
    }

    /**
     * Non-public-API requests may always roam.
     */
    private boolean isRoamingAllowed() {
        if (isPublicApi) {
            return allowRoaming;
        } else {
            return true;
        }
    }

    /**
     * Checks run in this order: no connection, then a blocked state, then roaming, then network
     * type and size. The first problem found is returned.
     */
    public NetworkCheckResult checkNetworkState() {
        NetworkInfo info = environment.getNetworkInfo(uid);

        if (info == null || !info.isConnected()) {
            return NetworkCheckResult.NO_CONNECTION;
        }

        if (NetworkInfo.DetailedState.BLOCKED.equals(info.getDetailedState())) {
            return NetworkCheckResult.BLOCKED;
        }

        if (environment.isRoaming() && !isRoamingAllowed()) {
            return NetworkCheckResult.CANNOT_USE_ROAMING;
        }
        return checkNetworkAllowed(info.getType());
    }

    /**
     * With no failures the retry time is now. Otherwise an explicit retryAfter wins; failing that,
     * the delay grows linearly. Example: a backoff base of 30, fuzz 500 and 2 failures adds 30 *
     * 1500 * 2 = 90000 to lastMod.
     */
    public long computeRetryTime(long now) {
        if (numFailed == 0) return now;
        if (retryAfter > 0) {
            // retry after
            return lastMod + retryAfter;
        } else {
            return lastMod + DownloadIntents.getBackoffBase() * (fuzz + 1000) * numFailed;
        }
    }

    /**
     * The view reads the live list, so later loadHeaders or cancelTask changes show through it.
     */
    public Collection<Pair<String, String>> getRequestHeaders() {
        return Collections.unmodifiableList(requestHeaders);
    }

    /**
     * Every provider write in this class targets this per-id URI.
     */
    public Uri getContentUri() {
        return ContentUris.withAppendedId( DownloadProvider.helper.getContentUri(context), id);
    }

    /**
     * Posts message 3, which builds the segments on the handler's thread.
     */
    public void requestSegmentSetup() {
        handler.sendEmptyMessage(3);
    }

    /**
     * Holding the lock makes the dispatcher check and the enqueue one step. A request the
     * dispatcher already has, or one that is still fetching info, reports true without being
     * enqueued again.
     */
    public boolean schedule(ExecutorService executor) {
        synchronized (this) {
            if (!DownloadDispatcher.getInstance().hasTask(id) && !fetchingInfo) {
                return enqueuePending(executor);
            } else {
                return true;
            }
        }
    }

    /**
     * A request is ready only when it is not yet media-scanned, its destination is 4, and the
     * helper accepts its status.
     */
    public boolean isReadyToRun() {
        return mediaScanned == 0 && destination == 4
                && DownloadProvider.helper.isReadyStatus(status);
    }

    /**
     * The callback runs while the request's lock is held, so it cannot overlap schedule.
     */
    public boolean startIfEligible(StartCallback callback) {
        synchronized (this) {
            boolean ready = isReadyToRun();
            if (ready) {
                callback.onReady(this);
            }
            return ready;
        }
    }

    /**
     * 获取延迟时间
     *
     * @param now 当前时间
     */
    public long getRemainingDelay(long now) {
        // Example: a 194 request whose retry time is 5000 after now returns 5000, and 0 once that
        // time has passed. Other unfinished statuses return 0.
        if (DownloadProvider.helper.isFinishedStatus(status)) {
            // 已完结
            return Long.MAX_VALUE;
        }
        if (status != 194) {
            // 正常情况
            return 0;
        }

        long retryTime = computeRetryTime(now);
        if (retryTime <= now) {
            return 0;
        } else {
            return retryTime - now;
        }
    }

    /**
     * Clears headers in memory and unregisters the id. It leaves the row and status as they are.
     */
    public void cancelTask() {
        requestHeaders.clear();
        TaskRegistry.getInstance(context).unregister(id);
    }

    public enum NetworkCheckResult {
        OK,
        NO_CONNECTION,
        UNUSABLE_DUE_TO_SIZE,
        RECOMMENDED_UNUSABLE_DUE_TO_SIZE,
        CANNOT_USE_ROAMING,
        TYPE_DISALLOWED_BY_REQUESTOR,
        BLOCKED
    }

    /**
     * Packs status and responseCode into arg1 and arg2 of message 4 so they are applied on the
     * handler's thread.
     */
    public void sendStatusMessage(int status, int responseCode, String errorMsg) {
        Message message = handler.obtainMessage(4, status, responseCode, errorMsg);
        handler.sendMessage(message);
    }

    public void broadcastAction(String action) {
        DownloadInfo download = taskInfo;
        // When remark holds JSON with a pieceList, the list is stripped from taskInfo.remark for
        // good, not just for this broadcast. Parse errors leave remark unchanged.
        if(download != null && !TextUtils.isEmpty(download.remark)) {
            try {
                JSONObject json = new JSONObject(taskInfo.remark);
                if(json.has("pieceList")) {
                    taskInfo.remark = DrmUtils.INSTANCE.stripPieceList(taskInfo.remark);
                }
            } catch (Exception e) {
            }
        }
        Intent intent = new Intent(action);
        intent.putExtra("extra_download_task_wrapper", taskInfo);
        // Limits delivery to receivers in this app's own package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the request, so
     * that thread needs a Looper and runs every case below.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1 is one segment's status change. The row's httpCode follows the last
                // reporting segment.
                case 1: {
                    ThreadInfos.ThreadInfo info = (ThreadInfos.ThreadInfo) msg.getData().getSerializable("status_change_bean");
                    if (info == null) {
                        return;
                    }

                    if (getTaskInfo(DownloadRequest.this) != null) {
                        getTaskInfo(DownloadRequest.this).httpCode = info.responseCode;
                    }

                    int threadIndex = info.index;
                    int threadStatus = info.status;
                    String errorMsg = (String) msg.obj;

                    // These segment statuses become the request's status directly. Saving happens
                    // only on a change, and the break then removes the task from the dispatcher.
                    if (threadStatus == 193 || threadStatus == 490 || threadStatus == 195
                            || threadStatus == 499 || threadStatus == 198 || threadStatus == 199) {
                        if (status != threadStatus) {
                            status = threadStatus;
                            saveAllFieldsOf(DownloadRequest.this, errorMsg);
                        }
                        getHandler(DownloadRequest.this).removeMessages(1);
                        break;
                    }

                    // A failing or 194 segment counts one failure and may carry a new retryAfter.
                    // Reaching the retry limit forces 496 and ends the task.
                    boolean isError = checkFailureStatusOf(DownloadRequest.this, threadStatus);
                    if (isError || threadStatus == 194) {
                        numFailed++;
                        if (info.retryAfter > 0) {
                            retryAfter = info.retryAfter;
                        }

                        if (numFailed >= DownloadIntents.getMaxRetries(getContext(DownloadRequest.this))) {
                            if (status != 496) {
                                status = 496;
                                saveAllFieldsOf(DownloadRequest.this, errorMsg);
                            }

                            getHandler(DownloadRequest.this).removeMessages(1);
                            break;
                        }
                    }

                    // Scans every segment. successCount becomes -1 as soon as any segment is not
                    // 200, isFailed marks failing or 194 segments, and isDownloading marks 192
                    // segments.
                    List<ThreadInfos.ThreadInfo> threads = threadInfos;
                    if (threads == null) return;
                    int retryCount = 0;
                    int successCount = 0;
                    boolean allFailed = false;
                    boolean isDownloading = false;
                    boolean isFailed = false;
                    for (ThreadInfos.ThreadInfo item : threads) {
                        if (item.status != 200) {
                            successCount = -1;
                        }
                        if (checkFailureStatusOf(DownloadRequest.this, item.status)) {
                            retryCount++;
                            isFailed = true;
                        }
                        // retryCount can equal the list size only when every segment failed. In
                        // that case the last segment's status becomes the request's status.
                        if (retryCount == threadInfos.size()) {
                            status = item.status;
                            allFailed = true;
                            break;
                        }
                        if (item.status == 194) {
                            isFailed = true;
                        }
                        if (item.status == 192) {
                            isDownloading = true;
                        }
                    }

                    // Precedence: any 192 segment gives 192, else any failed or 194 segment gives
                    // 194, else all-200 gives 200, else the status is unchanged. An empty list
                    // leaves successCount at 0 and sets 200.
                    if (!allFailed) {
                        if (successCount != -1) {
                            status = 200;
                        }
                        if(isDownloading){
                            status = 192;
                        }else if(isFailed){
                            status = 194;
                        }
                    }

                    saveAllFieldsOf(DownloadRequest.this, errorMsg);
                    // While segments are still running, return keeps the task registered with the
                    // dispatcher.
                    if (status == 192) {
                        return;
                    }
                    getHandler(DownloadRequest.this).removeMessages(1);
                    break;
                }
                // Message 2 recomputes progress from all segments rather than from the sender, so
                // a dropped update loses nothing.
                case 2: {
                    List<ThreadInfos.ThreadInfo> infos = threadInfos;
                    if (infos == null) return;
                    long len = 0L;
                    for (ThreadInfos.ThreadInfo thread : infos) {
                        len += thread.downloadedBytes;
                    }

                    currentBytes = getBaseBytes(DownloadRequest.this) + len;
                    // Both limits must be passed. Example: 2 s after the last write but only 3000
                    // new bytes leads to no write and no broadcast.
                    if (System.currentTimeMillis() - getLastUpdateTime(DownloadRequest.this) > 1000L
                            && currentBytes - getLastSavedBytes(DownloadRequest.this) > 4096L) {
                        ContentValues values = new ContentValues();
                        values.put("threads_msg", ThreadInfos.toJson(threadInfos));
                        values.put("current_bytes", currentBytes);
                        getContext(DownloadRequest.this).getContentResolver().update(getContentUri(), values, null, null);

                        if (getTaskInfo(DownloadRequest.this) != null) {
                            DownloadInfo downloadInfo = getTaskInfo(DownloadRequest.this);
                            downloadInfo.totalBytes = totalBytes;
                            downloadInfo.currentBytes = currentBytes;
                            downloadInfo.fileName = filePath;
                            // taskInfo.url is given the segments' JSON, not the download URI.
                            downloadInfo.url = ThreadInfos.toJson(threadInfos);
                        }
                        broadcastAction("download_progress_changed");
                        setLastUpdateTime(DownloadRequest.this, System.currentTimeMillis());
                        setLastSavedBytes(DownloadRequest.this, currentBytes);
                    }
                    return;
                }
                // Message 3 builds fresh segments from the current size information. Bytes already
                // counted in currentBytes become baseBytes.
                case 3: {
                    setBaseBytes(DownloadRequest.this, currentBytes);
                    setFetchingInfo(DownloadRequest.this, false);
                    List<ThreadInfos.ThreadInfo> segments = threadInfos = new ArrayList<ThreadInfos.ThreadInfo>();
                    // Integer division; any remainder goes to the last segment.
                    long segmentSize = ((totalBytes - currentBytes) / DownloadIntents.getThreadCount(getContext(DownloadRequest.this)));
                    int segmentIndex = 0;
                    // Splitting needs range support, at least one byte per thread, more than
                    // 1048576 total bytes, and a file DrmUtils does not report as DRM-protected.
                    if (supportRange && segmentSize > 0 && totalBytes > 1024 * 1024 && !DrmUtils.INSTANCE.isDrmProtected(mimeType, filePath)) {
                        for (; segmentIndex < DownloadIntents.getThreadCount(getContext(DownloadRequest.this)); segmentIndex++) {
                            ThreadInfos.ThreadInfo threadInfo = new ThreadInfos.ThreadInfo();
                            // Segment i starts at currentBytes + i*segmentSize. Example: currentBytes
                            // 0, totalBytes 10_000_000, 4 threads gives segmentSize 2_500_000 and
                            // segments 0..2_499_999, 2_500_000..4_999_999, and so on.
                            long segmentStart = currentBytes + (segmentIndex * segmentSize);
                            // The last segment ends at totalBytes. Example: 10_000_003 bytes over
                            // 4 threads gives a last segment of 7_500_000..10_000_003.
                            long segmentEnd = (segmentIndex == DownloadIntents.getThreadCount(getContext(DownloadRequest.this)) - 1 ? totalBytes : currentBytes + (segmentIndex + 1) * segmentSize - 1);

                            threadInfo.startPosition = segmentStart;
                            threadInfo.endPosition = segmentEnd;
                            threadInfo.index = segmentIndex;
                            threadInfo.status = 192;
                            segments.add(threadInfo);
                        }
                    } else {
                        // The single segment downloads the whole file again, so no earlier bytes
                        // count as base.
                        setBaseBytes(DownloadRequest.this, 0);
                        ThreadInfos.ThreadInfo threadInfo = new ThreadInfos.ThreadInfo();
                        long segmentStart = 0;
                        long segmentEnd = totalBytes;

                        threadInfo.startPosition = segmentStart;
                        threadInfo.endPosition = segmentEnd;
                        threadInfo.index = 0;
                        threadInfo.status = 192;
                        segments.add(threadInfo);
                    }

                    saveInitialInfoOf(DownloadRequest.this);
                    setLastSavedBytes(DownloadRequest.this, 0);
                    // A 490 status or a deleted row skips the workers, and the break removes the
                    // task.
                    if (status != 490 && !deleted) {
                        startSegmentWorkersOf(DownloadRequest.this);
                        return;
                    }
                    break;
                }
                // Message 4 is a whole-request result. fetchingInfo is cleared first so schedule
                // can enqueue again.
                case 4: {
                    int newStatus = msg.arg1;
                    int responseCode = msg.arg2;
                    String message = (String) msg.obj;

                    if (getTaskInfo(DownloadRequest.this) != null) {
                        getTaskInfo(DownloadRequest.this).httpCode = responseCode;
                        getTaskInfo(DownloadRequest.this).failMsg = message;
                    }
                    boolean retry = false;
                    setFetchingInfo(DownloadRequest.this, false);
                    // For a retryable code, a bad network gives 195. Otherwise a failure is
                    // counted and 194 is set while under the retry limit; at the limit the
                    // reported code is used.
                    if (DownloadThread.isRetryableStatus(newStatus)) {
                        NetworkCheckResult networkState = checkNetworkState();
                        if (networkState != NetworkCheckResult.OK) {
                            status = 195;
                        } else {
                            numFailed++;
                            if (numFailed < DownloadIntents.getMaxRetries(getContext(DownloadRequest.this))) {
                                status = 194;
                                retry = true;
                            }
                        }
                    }
                    // A status that is already 195, set just above or earlier, is kept instead of
                    // the reported code.
                    if (!retry) {
                        if (status != 195) {
                            status = newStatus;
                        }
                    }

                    saveStatusOf(DownloadRequest.this, message);
                    finishStatusUpdateOf(DownloadRequest.this, message);
                    break;
                }
                default:
                    return;
            }
            // Every case that breaks ends the task in the dispatcher; the return paths above skip
            // this.
            DownloadDispatcher.getInstance().removeTask(id);
        }
    };

    /**
     * These static helpers give the anonymous handler and TaskLoader access to members through
     * DownloadRequest.this. The setters return the value they store.
     */
    public static boolean checkFailureStatusOf(DownloadRequest request, int status) {
        return request.isFailureStatus(status);
    }

    public static Handler getHandler(DownloadRequest request) {
        return request.handler;
    }

    public static void saveStatusOf(DownloadRequest request, String message) {
        request.saveStatus(message);
    }

    public static void finishStatusUpdateOf(DownloadRequest request, String message) {
        request.handleStatusTransition(message);
    }

    public static Context getContext(DownloadRequest request) {
        return request.context;
    }

    /**
     * taskInfo must be non-null. Every segment is reset to cover 0..totalBytes with nothing
     * downloaded, but only total_bytes is written to the row here.
     */
    public void resetProgress() {
        taskInfo.totalBytes = totalBytes;
        ContentValues values = new ContentValues();
        values.put("total_bytes", totalBytes);
        context.getContentResolver().update(getContentUri(), values, null, null);
        List<ThreadInfos.ThreadInfo> infos = threadInfos;
        if (infos != null) {
            for (ThreadInfos.ThreadInfo info : infos) {
                info.downloadedBytes = 0;
                info.startPosition = 0;
                info.endPosition = totalBytes;
            }
        }
    }

    public static List getHeaders(DownloadRequest request) {
        return request.requestHeaders;
    }

    public static long getLastUpdateTime(DownloadRequest request) {
        return request.lastUpdateTime;
    }

    public static long getLastSavedBytes(DownloadRequest request) {
        return request.lastSavedBytes;
    }

    public static long getBaseBytes(DownloadRequest request) {
        return request.baseBytes;
    }

    public static long setLastUpdateTime(DownloadRequest request, long time) {
        request.lastUpdateTime = time;
        return time;
    }

    public static long setLastSavedBytes(DownloadRequest request, long bytes) {
        request.lastSavedBytes = bytes;
        return bytes;
    }

    public static long setBaseBytes(DownloadRequest request, long bytes) {
        request.baseBytes = bytes;
        return bytes;
    }

    public static boolean setFetchingInfo(DownloadRequest request, boolean fetching) {
        request.fetchingInfo = fetching;
        return fetching;
    }

    public static void saveInitialInfoOf(DownloadRequest request) {
        request.saveInitialInfo();
    }

    public static void startSegmentWorkersOf(DownloadRequest request) {
        request.startSegmentWorkers();
    }

    public static void saveAllFieldsOf(DownloadRequest request, String errorMsg) {
        request.saveAllFields(errorMsg);
    }

    public static DownloadInfo getTaskInfo(DownloadRequest request) {
        return request.taskInfo;
    }

    public static DownloadInfo setTaskInfo(DownloadRequest request, DownloadInfo downloadInfo) {
        request.taskInfo = downloadInfo;
        return downloadInfo;
    }

    public static long setStartTime(DownloadRequest request, long time) {
        request.startTime = time;
        return time;
    }

    public static class TaskLoader {
        public Cursor cursor;
        public ContentResolver resolver;

        public TaskLoader(ContentResolver resolver, Cursor cursor) {
            this.resolver = resolver;
            this.cursor = cursor;
        }

        /**
         * Empty strings are returned as null, so callers test a single case.
         */
        private String readColumn(String column) {
            int columnIndex = cursor.getColumnIndexOrThrow(column);
            String value = cursor.getString(columnIndex);
            return TextUtils.isEmpty(value) ? null : value;
        }

        private Integer readInteger(String column) {
            return cursor.getInt(cursor.getColumnIndexOrThrow(column));
        }

        private Long readLong(String column) {
            return cursor.getLong(cursor.getColumnIndexOrThrow(column));
        }

        /**
         * Reads the cursor's current row into task; every named column must exist, or
         * getColumnIndexOrThrow throws.
         */
        public void readAllFields(DownloadRequest task) throws JSONException {
            task.id = readLong("_id");
            task.uri = readColumn("uri");
            task.noIntegrity = readInteger("no_integrity") == 1;
            task.hint = readColumn("hint");
            task.filePath = readColumn("_data");
            task.mimeType = readColumn("mimetype");
            task.destination = readInteger("destination");
            task.visibility = readInteger("visibility");
            task.status = readInteger("status");
            task.numFailed = readInteger("numfailed");
            // Keeps the low 28 bits of the stored value.
            task.retryAfter = readLong("method") & 0x0FFFFFFF;
            // lastMod and startTime are taken from the row only while lastMod is still 0, which is
            // the case for a newly built request.
            if (task.lastMod == 0) {
                task.lastMod = readLong("lastmod");
                setStartTime(task, task.lastMod);
            }
            task.extras = readColumn("notificationextras");
            task.cookies = readColumn("cookiedata");
            task.userAgent = readColumn("useragent");
            task.referer = readColumn("referer");
            task.totalBytes = readLong("total_bytes");
            task.currentBytes = readLong("current_bytes");
            task.etag = readColumn("etag");
            task.uid = readInteger("uid");
            task.mediaScanned = readInteger("scanned");
            task.deleted = readInteger("deleted") == 1;
            task.mediaProviderUri = readColumn("mediaprovider_uri");
            task.isPublicApi = readInteger("is_public_api") != 0;
            task.allowedNetworkTypes = readInteger("allowed_network_types");
            task.allowRoaming = readInteger("allow_roaming") != 0;
            task.title = readColumn("title");
            task.description = readColumn("description");
            task.bypassRecommendedSizeLimit = readInteger("bypass_recommended_size_limit");
            // The raw threads_msg string is also kept in threadsMsg after the parsed list is
            // built.
            task.threadInfos = ThreadInfos.fromJson(task.threadInfos, readColumn("threads_msg"));
            task.threadsMsg = readColumn("threads_msg");
            task.threadNum = readInteger("download_thread_num");
            task.downloadType = readInteger("download_type");
            task.originPath = readColumn("origin_path");
            task.moveFile = readInteger("is_move_file") == 1;
            task.remark = readColumn("remark");
            task.videoCover = readColumn("video_cover");
            task.videoDuration = readColumn("video_duration");
            task.pieces = DrmUtils.INSTANCE.decodePieces(readColumn("m3u8_list")).getPieceList();
            task.supportRange = readInteger("is_support_range") == 1;
            // The lock is the loader itself, not the task.
            synchronized (this) {
                task.control = readInteger("control");
            }
            // DownloadInfo is built last so it sees every field read above.
            setTaskInfo(task, new DownloadInfo(task));
        }

        /**
         * Refreshes the columns another component may change while the request lives in memory.
         * Size, progress and thread fields stay as they are.
         */
        public void readRuntimeFields(DownloadRequest task) throws JSONException {
            task.control = readInteger("control");
            task.deleted = readInteger("deleted") == 1;
            task.allowedNetworkTypes = readInteger("allowed_network_types");
            task.mediaScanned = readInteger("scanned");
            task.visibility = readInteger("visibility");
            task.title = readColumn("title");
            task.hint = readColumn("hint");
            task.numFailed = readInteger("numfailed");
            task.threadsMsg = readColumn("threads_msg");
            task.referer = readColumn("referer");
            task.threadNum = readInteger("download_thread_num");
            task.downloadType = readInteger("download_type");
            task.originPath = readColumn("origin_path");
            task.remark = readColumn("remark");
            task.videoCover = readColumn("video_cover");
            task.videoDuration = readColumn("video_duration");
            task.pieces = DrmUtils.INSTANCE.decodePieces(readColumn("m3u8_list")).getPieceList();
            task.moveFile = readInteger("is_move_file") == 1;

            // The file path is not replaced while the request is 192, and an empty column never
            // replaces it.
            if (task.status != 192) {
                String fileName = readColumn("_data");
                if (!TextUtils.isEmpty(fileName)) {
                    task.filePath = fileName;
                }
            }

            // In-memory statuses 190, 192 and 200 win over the row; every other status is
            // reloaded.
            if (!(task.status == 190 || task.status == 192 || task.status == 200)) {
                task.status = readInteger("status");
            }

            if(task.taskInfo != null){
                task.taskInfo.updateFrom(task);
            }
        }

        /**
         * The fields must be read before loadHeaders, because the headers URI is built from the
         * id.
         */
        public DownloadRequest createTask(Context context, DeviceEnvironment env, DownloadListener listener) throws JSONException {
            DownloadRequest task = new DownloadRequest(context, env, listener);
            readAllFields(task);
            loadHeaders(task);
            return task;
        }

        /**
         * Queries <row URI>/headers. Any exception ends reading, and only the headers read so far
         * are kept; the cursor is always closed.
         */
        private void loadHeaders(DownloadRequest task) {
            getHeaders(task).clear();
            Uri uri = Uri.withAppendedPath(task.getContentUri(), "headers");
            Cursor cursor = resolver.query(uri, null, null, null, null);
            try {
                int headerColumn = cursor.getColumnIndexOrThrow("header");
                int valueColumn = cursor.getColumnIndexOrThrow("value");
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    addHeader(task, cursor.getString(headerColumn), cursor.getString(valueColumn));
                    cursor.moveToNext();
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        private void addHeader(DownloadRequest task, String header, String value) {
            getHeaders(task).add(Pair.create(header, value));
        }
    }

    /**
     * A null piece list returns without changes. Otherwise progress is reset and remark is pointed
     * at the first piece, both in the row and in memory.
     */
    public void loadM3u8Pieces() throws JSONException {
        ContentValues values = new ContentValues();

        M3u8Loader loader = new M3u8Loader();
        List<M3u8Piece> pieceList = loader.loadPieces(uri, filePath);
        if (pieceList == null) {
            return;
        }

        float duration = 0F;
        for (M3u8Piece piece : pieceList) {
            duration += piece.getDuration();
        }
        // The cast applies before the multiply, so fractional seconds are dropped. Example: 12.7 s
        // becomes 12 * 1000 = 12000 ms.
        String durationString = DrmUtils.INSTANCE.formatDuration((long) duration * 1000L);

        int count = pieceList.size();

        // pieceList.get(0) needs a non-empty list.
        String nextUrl = pieceList.get(0).getUrl();
        String nextSaveFile = buildSegmentPath(0);
        String nextRemark = DrmUtils.INSTANCE.buildRemark(nextUrl, nextSaveFile, 0, 0, count);

        values.put("remark", nextRemark);
        values.put("m3u8_list", DrmUtils.INSTANCE.encodePieces(pieceList));
        values.put("threads_msg", "");
        values.put("current_bytes", 0);
        values.put("video_duration", durationString);
        context.getContentResolver().update(getContentUri(), values, null, null);
        remark = nextRemark;
        pieces = pieceList;
        taskInfo.remark = nextRemark;
        currentBytes = 0;
        taskInfo.currentBytes = currentBytes;
        baseBytes = 0;
    }

    /**
     * Moves to piece index + 1, carrying the bytes done so far in the new remark. Nothing happens
     * when remark does not parse, there are no pieces, or index is already the last piece.
     */
    public void switchToPiece(int index) throws JSONException {
        M3u8Remark m3u8Remark = DrmUtils.INSTANCE.parseRemark(remark);
        if (m3u8Remark == null || pieces.size() == 0) return;

        if (index >= pieces.size() - 1) return;

        int newIndex = index + 1;

        long originSize = totalBytes;
        // 没有总长度时以已下载长度计算
        if (originSize <= 0) {
            originSize = currentBytes;
        }

        // Example: a remark recording 5_000_000 bytes and a finished piece of 2_000_000 bytes
        // gives 7_000_000 in the next remark.
        long totalLen = originSize + m3u8Remark.getDownloadedByte();

        String nextUrl = pieces.get(newIndex).getUrl();
        String nextSaveFile = buildSegmentPath(newIndex);
        int count = pieces.size();

        String nextRemark = DrmUtils.INSTANCE.buildRemark(nextUrl, nextSaveFile, totalLen, newIndex, count);

        ContentValues values = new ContentValues();
        values.put("remark", nextRemark);
        values.put("threads_msg", "");
        values.put("current_bytes", 0);
        context.getContentResolver().update(getContentUri(), values, null, null);
        remark = nextRemark;
        taskInfo.remark = nextRemark;
        currentBytes = 0;
        taskInfo.currentBytes = currentBytes;
        baseBytes = 0;
        broadcastAction("download_progress_changed");
    }

    /**
     * Segments already complete are marked 200 and skipped. Every other segment is set to 192 and
     * gets its own worker on executor.
     */
    private void startSegmentWorkers() {
        for (ThreadInfos.ThreadInfo item : threadInfos) {
            long downloadedSize = item.downloadedBytes;
            long end = item.endPosition;
            long start = item.startPosition;
            long segmentLength = end - start;
            // Example: start 0, end 1000 and 1000 downloaded bytes counts as complete. A segment
            // with 0 downloaded bytes or end 0 always gets a worker.
            if (downloadedSize >= segmentLength
                    && downloadedSize > 0
                    && end > 0) {
                item.status = 200;
                continue;
            }
            item.status = 192;
            DownloadThread worker = registerWorker(WorkerFactory.create(context, environment, this, ClientFactory.getClient(context), item));
            executor.submit(worker);
        }
    }

    /**
     * With no segments the size information must be fetched first; message 3 later builds segments
     * from it. Otherwise the existing segments resume.
     */
    public void startDownload() {
        if (threadInfos == null || threadInfos.size() == 0) {
            // 495 goes through message 4, so retry and network rules still apply.
            if (checkNetworkState() != NetworkCheckResult.OK) {
                sendStatusMessage(495, -1, "network unavailable");
                return;
            }
            fetchingInfo = true;
            new DownloadTask(context, this, ClientFactory.getClient(context)).start();
        } else {
            startSegmentWorkers();
        }

        // Status 192 and the current segments are written on both paths, including while info is
        // still being fetched.
        ContentValues values = new ContentValues();
        values.put("threads_msg", ThreadInfos.toJson(threadInfos));
        status = 192;
        values.put("status", status);
        context.getContentResolver().update(getContentUri(), values, null, null);
        if (taskInfo != null) {
            taskInfo.status = status;
        }
        broadcastAction("download_start");
    }

    /**
     * The info argument is not used, since message 2 sums every segment.
     */
    public void sendProgressUpdate(ThreadInfos.ThreadInfo info) {
        handler.sendEmptyMessage(2);
    }

    /**
     * The segment travels in the message's Bundle and the error text in msg.obj, which is where
     * message 1 reads them.
     */
    public void sendStatusChange(ThreadInfos.ThreadInfo info, String msg) {
        Message message = handler.obtainMessage(1, msg);
        Bundle bundle = new Bundle();
        bundle.putSerializable("status_change_bean", info);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    //保存到数据库
    private void saveStatus(String errorMsg) {
        // Writes status, file data and retry fields. It does not call handleStatusTransition;
        // message 4 calls that next.
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("_data", filePath);
        values.put("mimetype", mimeType);
        if (status == 200) {
            values.put("lastmod", environment.currentTime());
        }
        // For 194 only the in-memory lastMod changes; it becomes the base for computeRetryTime.
        if (status == 194) {
            lastMod = environment.currentTime();
        }
        values.put("numfailed", numFailed);
        values.put("method", retryAfter);
        values.put("hint", hint);
        values.put("uri", uri);
        if (!TextUtils.isEmpty(errorMsg)) {
            values.put("errorMsg", errorMsg);
        }

        context.getContentResolver().update(getContentUri(), values, null, null);
    }

    /**
     * Writes progress and segments, then runs handleStatusTransition, so the listener and
     * broadcasts follow each save.
     */
    private void saveAllFields(String errorMsg) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        if (status == 200) {
            values.put("lastmod", environment.currentTime());
        }
        if (status == 194) {
            lastMod = environment.currentTime();
        }
        values.put("current_bytes", currentBytes);
        // When the size was unknown, a completed download records the bytes received as its total.
        if (totalBytes <= 0 && status == 200) {
            values.put("total_bytes", currentBytes);
        }
        values.put("numfailed", numFailed);
        values.put("method", retryAfter);
        // Without range support, any status but 192 drops the segments both in the row and in
        // memory, so the next start fetches info again.
        if (!supportRange && status != 192) {
            values.put("threads_msg", "");
            List<ThreadInfos.ThreadInfo> infos = threadInfos;
            if (infos != null) {
                infos.clear();
            }
        } else {
            values.put("threads_msg", ThreadInfos.toJson(threadInfos));
        }

        if(!TextUtils.isEmpty(errorMsg)) {
            values.put("errorMsg", errorMsg);
        }

        context.getContentResolver().update(getContentUri(), values, null, null);
        handleStatusTransition(errorMsg);
    }

    /**
     * Stores what was learned before segmenting. etag and mimetype are written only when known, so
     * earlier values stay.
     */
    private void saveInitialInfo() {
        ContentValues values = new ContentValues();
        values.put("_data", filePath);
        values.put("hint", hint);
        if(etag != null) {
            values.put("etag", etag);
        }
        if(mimeType != null) {
            values.put("mimetype", mimeType);
        }
        values.put("is_support_range", supportRange);
        values.put("total_bytes", totalBytes);
        values.put("uri_location", uriLocation);
        values.put("threads_msg", ThreadInfos.toJson(threadInfos));
        context.getContentResolver().update(getContentUri(), values, null, null);
    }

}
