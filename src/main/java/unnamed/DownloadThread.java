/*
 * Downloads one byte range of a task over HTTP on a background thread, writes it into the target
 * file at this thread's offset, and reports progress and a final status to the task. run calls
 * doDownload, which resolves the start URL. It then either makes one ranged fetch through
 * requestPiece or, for convertible tasks, makes a first fetch, loads the task's pieces and fetches
 * each piece into its own numbered file. requestPiece loops over connections and follows redirects
 * by hand. downloadBody seeks the file, and transferData reads, writes and counts chunks.
 * DownloadState carries progress shared by these steps, and any DownloadException becomes the
 * status sent by reportStatus.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import org.json.JSONException;

public class DownloadThread extends Thread {
    /**
     * Range record for this thread: startPosition and endPosition bound the request, and
     * downloadedBytes is kept in step with DownloadState so a restarted thread resumes from it.
     * reportStatus fills in its status fields.
     */
    public ThreadInfos.ThreadInfo downloadInfo;
    public final Context context;
    /**
     * HTTP status of the most recent response in requestPiece, copied into
     * downloadInfo.responseCode when the final status is reported.
     */
    public int lastResponseCode;
    public final DeviceEnvironment networkHelper;
    public final DownloadListener storage;
    public final DownloadRequest task;
    /**
     * Read after every chunk: when true, checkPausedOrCanceled also runs checkTaskStatus, which
     * clears it again. Volatile so a write from another thread is seen by the transfer loop.
     */
    public volatile boolean needsStatusCheck;
    /**
     * Created in transferData only for DRM message mime types; writeChunk then passes every chunk
     * through it before writing.
     */
    public DrmConverter drmConverter;


    public DownloadThread(Context context, DeviceEnvironment deviceEnv, DownloadRequest task, DownloadListener storage, ThreadInfos.ThreadInfo downloadInfo) {
        this.context = context;
        this.networkHelper = deviceEnv;
        this.task = task;
        this.storage = storage;
        this.downloadInfo=downloadInfo;
    }



    /**
     * A missing header makes parseLong receive null, which also throws NumberFormatException, so
     * both absent and non-numeric values return defaultValue. For example, Content-Length "1024"
     * gives 1024, and no header gives the default.
     */
    public static long getHeaderLong(URLConnection urlConnection, String headerName, long defaultValue) {
        try {
            return Long.parseLong(urlConnection.getHeaderField(headerName));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The task's own user agent wins; otherwise a fixed default string is sent. setRequestHeaders
     * only calls this when the task's headers did not already set User-Agent.
     */
    private String userAgent() {
        String userAgent = this.task.userAgent;
        if (userAgent != null) {
            return userAgent;
        }
        return "Mozilla/5.0 (Linux; Android 7.1.1; NX563J Build/NMF26X; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/56.0.2924.87 Mobile Safari/537.36";
    }


    /**
     * Trims, lowercases with the root locale and drops parameters, so " Text/HTML; charset=UTF-8"
     * becomes "text/html"; null stays null. Used for DownloadState.mimeType and to detect HTML
     * replies to a 200.
     */
    public static String normalizeMimeType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        String lowerCase = mimeType.trim().toLowerCase(Locale.ROOT);
        int semicolon = lowerCase.indexOf(';');
        return semicolon != -1 ? lowerCase.substring(0, semicolon) : lowerCase;
    }

    /**
     * Copies the body in 16 KiB chunks until read returns -1, updating counters and checking for
     * pause, cancel and network changes after every chunk. For DRM message types the converter
     * must exist before the first write, or the download fails with 406.
     */
    private void transferData(RandomAccessFile randomAccessFile, DownloadState state, InputStream inputStream) throws DownloadException {
        if (MimeUtils.isDrmMessageType(state.mimeType)) {
            this.drmConverter = DrmConverter.create(this.context, state.mimeType);
            if (this.drmConverter == null) {
                throw new DownloadException(406, "Mimetype " + state.mimeType + " can not be converted.");
            }
        }
        byte[] buffer = new byte[16384];
        while (true) {
            int count = readChunk(state, buffer, inputStream);
            if (count != -1) {
                // Marks that at least one chunk arrived; doDownload then sets failCount to 1
                // instead of incrementing it.
                state.started = true;
                writeChunk(randomAccessFile, state, buffer, count);
                state.downloadedBytes += count;
                // Mirrored into downloadInfo so progress reports and a later requestPiece resume
                // from the same count.
                downloadInfo.downloadedBytes=state.downloadedBytes;
                updateProgress(state);
                // Stops take effect between chunks, so a pause or cancel lands at most one chunk
                // late and every byte already written stays counted.
                checkPausedOrCanceled(state);
            } else {
                // End of stream: a final progress update is sent here because updateProgress
                // throttles and may have skipped the last chunks.
                saveProgress(state);
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * On a read failure, stores the byte count in the task's content row under current_bytes, then
     * runs the network check. That check throws its own 195 if the network is not OK; otherwise
     * the error becomes 489 or 495, depending on canResume.
     */
    private int readChunk(DownloadState state, byte[] data, InputStream inputStream) throws DownloadException {
        try {
            return inputStream.read(data);
        } catch (IOException e) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("current_bytes", state.downloadedBytes);
            this.context.getContentResolver().update(this.task.getContentUri(), contentValues, null, null);
            checkTaskStatus();
            if (canResume(state)) {
                throw new DownloadException(489, "Failed reading response: " + e + "; unable to resume", e);
            }
            throw new DownloadException(495, "Failed reading response: " + e, e);
        }
    }

    /**
     * Chooses between the two failure codes in readChunk, based only on whether the state's mime
     * type is a DRM message type.
     */
    private boolean canResume(DownloadState state) {
        return MimeUtils.isDrmMessageType(state.mimeType);
    }


    /**
     * Reserves byteCount bytes of storage for the destination, then writes the chunk at the file's
     * current position. On the first failure it releases the reservation and tries once more. On a
     * second failure it throws 492, unless the task status is 490 (the value the cancel check
     * uses), in which case it returns without writing.
     */
    private void writeChunk(RandomAccessFile randomAccessFile, DownloadState state, byte[] data, int byteCount) throws DownloadException {
        this.storage.reserve(task.destination, state.filePath, byteCount);
        boolean retried = false;
        while (true) {
            byte[] output = data;
            int length = byteCount;
            try {
                if (MimeUtils.isDrmMessageType(task.mimeType)) {
                    // Conversion may change the length, so the converted length is written; each
                    // attempt converts the chunk as it was read.
                    byte[] converted = this.drmConverter.convert(data, byteCount);
                    if (converted != null) {
                        length = converted.length;
                        output = converted;
                    } else {
                        output = null;
                        throw new DownloadException(492, "Error converting drm data.");
                    }
                }
                randomAccessFile.length();
                // downloadBody's seek placed the file pointer, and every write advances it, so
                // chunks land back to back inside this thread's range.
                randomAccessFile.write(output, 0, length);
                return;
            } catch (Exception e) {
                if (!retried) {
                    this.storage.release(task.destination, state.filePath, byteCount);
                    retried = true;
                } else if (task.status != 490) {
                    throw new DownloadException(492, "Failed to write data: " + e);
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Applies only to convertible tasks. Content-Length is used when no Transfer-Encoding header
     * is present, and -1 otherwise. A known length that differs from task.totalBytes replaces it
     * and resets the task's progress. For example, totalBytes 0 and Content-Length 5000 sets 5000;
     * -1 changes nothing.
     */
    private void updateContentLength(HttpURLConnection httpURLConnection) {
        long contentLength = 0;
        if (DrmUtils.checker.isConvertible(task.mimeType, task.filePath)) {
            if (httpURLConnection.getHeaderField("Transfer-Encoding") == null) {
                contentLength = getHeaderLong(httpURLConnection, "Content-Length", -1);
            } else {
                contentLength = -1;
            }
            if (this.task.totalBytes != contentLength && contentLength != -1) {
                this.task.totalBytes = contentLength;
                this.task.resetProgress();
            }
        }
    }

    /**
     * Copies the outcome, fail count, Retry-After value and last HTTP code into downloadInfo and
     * hands it to the task with the message. doDownload calls this once, from its finally block.
     */
    private void reportStatus(DownloadState downloadState, int status, String statusMsg, int failCount) {
        this.downloadInfo.status = status;
        this.downloadInfo.failCount = failCount;
        this.downloadInfo.retryAfter = downloadState.retryAfter;
        this.downloadInfo.responseCode = this.lastResponseCode;
        this.task.sendStatusChange(this.downloadInfo, statusMsg);
    }

    /**
     * A failure to open the response stream is 495. The file is opened read/write and positioned
     * at startPosition plus the bytes already done, so startPosition 1000 with 200 bytes done
     * writes from 1200. Stream and file are always closed quietly, and file errors become 492.
     */
    private void downloadBody(DownloadState downloadState, HttpURLConnection httpURLConnection) throws DownloadException {
        InputStream inputStream;
        RandomAccessFile randomAccessFile = null;
        try {
            inputStream = httpURLConnection.getInputStream();
        } catch (IOException e) {
            throw new DownloadException(495, e);
        }
        try {
            try {
                randomAccessFile = new RandomAccessFile(new File(downloadState.filePath), "rw");
                randomAccessFile.seek(this.downloadInfo.startPosition + downloadState.downloadedBytes);
                transferData(randomAccessFile, downloadState, inputStream);
            } finally {
                StreamUtils.closeQuietly(inputStream);
                StreamUtils.closeQuietly(randomAccessFile);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new DownloadException(492, e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new DownloadException(492, e);
        }
    }


    /**
     * Adds the task's headers, skipping pairs whose name or value is empty, then the default
     * User-Agent only if none was given, and a fixed Accept for any type.
     */
    private void setRequestHeaders(DownloadState downloadState, HttpURLConnection httpURLConnection) {
        for (Pair<String, String> header : this.task.getRequestHeaders()) {
            if (!TextUtils.isEmpty(header.second) && !TextUtils.isEmpty(header.first)) {
                httpURLConnection.addRequestProperty(header.first, header.second);
            }
        }
        if (httpURLConnection.getRequestProperty("User-Agent") == null) {
            httpURLConnection.addRequestProperty("User-Agent", userAgent());
        }
        httpURLConnection.setRequestProperty("Accept", "*/*");
        // Without range support the transfer restarts from zero: the count is reset and an
        // existing file is deleted so old bytes are not mixed in. Convertible tasks with a remark
        // delete the current piece file; others delete the task's file.
        if (!this.task.supportRange) {
            downloadState.downloadedBytes = 0;
            File file;
            if (DrmUtils.checker.isConvertible(task.mimeType, task.filePath)
                    && !TextUtils.isEmpty(task.remark)) {
                String path=downloadState.filePath;
                if (!TextUtils.isEmpty(path)){
                    file = new File(path);
                    if (file.exists()){
                        file.delete();
                    }
                }

            } else {
                if (!TextUtils.isEmpty(task.filePath)){
                    file = new File(task.filePath);
                    if (file.exists()){
                        file.delete();
                    }
                }

            }

        } else {
            // The start is absolute in the file: startPosition 1000 with 200 bytes done gives
            // "bytes=1200-".
            String rangeValue = "bytes=" + (downloadState.downloadedBytes+this.downloadInfo.startPosition) + "-";
            // The task's thread list, when present, decides the segment count; otherwise the
            // default setting does.
            int segmentCount = DownloadIntents.getDefaultSegmentCount(this.context);
            if (this.task.threadInfos != null) {
                segmentCount = this.task.threadInfos.size();
            }

            // only the last piece is requested open-ended
            if (this.downloadInfo.index < segmentCount - 1) {
                // For example, index 0 of 3 with endPosition 4999 sends "bytes=1200-4999".
                rangeValue = rangeValue + this.downloadInfo.endPosition;
            }
            httpURLConnection.addRequestProperty("Range", rangeValue);
        }
        // Checked after the non-range branch may have zeroed the count, so a restart from scratch
        // is never marked resumed.
        if (downloadState.downloadedBytes > 0) {
            downloadState.resumed = true;
        }
        String etag = downloadState.etag;
        // If-Match makes the server refuse the request when the resource no longer matches the
        // stored ETag, rather than sending different bytes to append.
        if (etag != null) {
            httpURLConnection.addRequestProperty("If-Match", etag);
        }
    }

    /**
     * Builds the local path for a piece: the task file's folder plus the index, so
     * "/sdcard/video/list.m3u8" with index 3 gives "/sdcard/video/3". It returns an empty string
     * when the only slash is at the start, there is no slash, or the path ends in one. These
     * numeric names match the numeric sort in M3u8Loader.savePieces.
     */
    private String buildPieceUrl(int index) {
        int lastSlash = task.filePath.lastIndexOf("/");
        return (lastSlash <= 0 || lastSlash >= task.filePath.length() - 1) ? "" : task.filePath.substring(0, lastSlash) + "/" + index;
    }

    private void saveProgress(DownloadState downloadState) {
        // Sends an unthrottled progress update for downloadInfo.
        this.task.sendProgressUpdate(this.downloadInfo);
    }

    private void completeTask() throws JSONException {
        // Fills task.pieces; doDownload calls this after the first requestPiece and before looping
        // over the pieces.
        this.task.loadM3u8Pieces();
    }

    private void deletePiece(int idx) throws JSONException {
        // Passes the finished piece's index to task.switchToPiece; doDownload calls it after each
        // piece's requestPiece returns.
        task.switchToPiece(idx);
    }

    /**
     * Holds the task's lock so control, status and deleted are read together: control 1 throws 193
     * and a 490 status or deleted flag throws 490. The network check runs outside the lock and
     * only when flagged.
     */
    private void checkPausedOrCanceled(DownloadState downloadState) throws DownloadException {
        synchronized (this.task) {
            if (this.task.control == 1) {
                throw new DownloadException(193, "download paused by owner");
            }
            if (this.task.status == 490 || this.task.deleted) {
                throw new DownloadException(490, "download canceled");
            }
        }
        if (this.needsStatusCheck) {
            checkTaskStatus();
        }
    }

    private void checkTaskStatus() throws DownloadException {
        // Cleared first so the check is not repeated on every following chunk; requestPiece also
        // calls this before each connection.
        this.needsStatusCheck = false;
        DownloadRequest.NetworkCheckResult checkNetworkState = this.task.checkNetworkState();
        if (checkNetworkState != DownloadRequest.NetworkCheckResult.OK) {
            throw new DownloadException(195, checkNetworkState.name());
        }
    }

    /**
     * Sends a report only when more than 4096 bytes arrived since the last one and more than 1000
     * ms passed on the boot-time clock, which wall-clock changes do not move. For example, 10000
     * new bytes after 500 ms send nothing, and the same after 1200 ms send one report.
     */
    private void updateProgress(DownloadState downloadState) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        if (downloadState.downloadedBytes - downloadState.lastNotifiedBytes > 4096 && elapsedRealtime - downloadState.lastUpdateTime > 1000) {
            this.task.sendProgressUpdate(downloadInfo);
            downloadState.lastNotifiedBytes = downloadState.downloadedBytes;
            downloadState.lastUpdateTime = elapsedRealtime;
        }
    }

    /**
     * getHeaderFieldInt gives -1 for a missing or non-numeric header, and any negative value is
     * stored as 0. The 503 branch reads this before throwing, so reportStatus passes it on.
     */
    private void readRetryAfter(DownloadState downloadState, HttpURLConnection httpURLConnection) {
        downloadState.retryAfter = httpURLConnection.getHeaderFieldInt("Retry-After", -1);
        if (downloadState.retryAfter < 0) {
            downloadState.retryAfter = 0;
        }
    }

    /**
     * Mutable progress for one doDownload run, passed through every helper; currentUrl and
     * filePath change for each piece in the playlist loops.
     */
    public static class DownloadState {
        /**
         * Set from the network seen at start and compared after a retryable failure to choose
         * between 194 and 195.
         */
        public int networkType = 1;
        public URL currentUrl;
        public long contentLength = -1;
        public String etag;
        public String filePath;
        public boolean started = false;
        public long downloadedBytes = 0;
        public String mimeType;
        public String originalUrl;
        public boolean resumed = false;
        public long lastNotifiedBytes = 0;
        public long lastUpdateTime = 0;
        /**
         * Advanced by requestPiece's loop test and zeroed by reset for each piece.
         */
        public int redirectCount;
        public int retryAfter = 0;

        /**
         * Starts from the thread's saved downloadedBytes, so a restarted thread resumes, and
         * stores the normalized mime type.
         */
        public DownloadState(DownloadRequest task, ThreadInfos.ThreadInfo threadInfo) {
            this.mimeType = DownloadThread.normalizeMimeType(task.mimeType);
            this.originalUrl = task.uri;
            this.filePath = task.filePath;
            this.downloadedBytes=threadInfo.downloadedBytes;
        }

        /**
         * Called at the start of every requestPiece, so each piece gets its own seven attempts.
         */
        public void reset() {
            this.redirectCount = 0;
            this.contentLength = -1;
        }
    }

    @Override
    public void run() {
        // Background priority keeps the transfer from competing with foreground work.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        doDownload();
    }

    /**
     * doDownload treats these as retryable: 495 (I/O errors), 503, 499 (an HTML reply to a 200)
     * and 500.
     */
    public static boolean isRetryableStatus(int statusCode) {
        return statusCode == 495 || statusCode == 503 || statusCode == 499 || statusCode == 500;
    }

    /**
     * finalStatus starts at 491, so a Throwable that is not a DownloadException reports 491 with a
     * short stack trace. The finally block reports exactly one status for every outcome.
     */
    private void doDownload() {
        DownloadState downloadState = new DownloadState(this.task, downloadInfo);
        int failCount = this.downloadInfo.failCount;
        int finalStatus = 491;
        String errorMsg = null;
        try {
            NetworkInfo networkInfo = this.networkHelper.getNetworkInfo(this.task.uid);
            if (networkInfo != null) {
                downloadState.networkType = networkInfo.getType();
            }

            try {
                // A stored uriLocation takes precedence over the original URI; a malformed URL
                // fails with 400.
                if (TextUtils.isEmpty(this.task.uriLocation)) {
                    downloadState.currentUrl = new URL(this.task.uri);
                } else {
                    downloadState.currentUrl = new URL(this.task.uriLocation);
                }
            } catch (MalformedURLException e) {
                throw new DownloadException(400, e);
            }

            if (!DrmUtils.checker.isConvertible(task.mimeType, task.filePath)) {
                requestPiece(downloadState);
                finalStatus = 200;
            } else {
                // First run: task.uri is fetched into task.filePath, completeTask loads the
                // pieces, then each piece is fetched from its own URL into a numbered file beside
                // the task file. downloadedBytes goes back to 0 between pieces because
                // requestPiece resumes from it.
                if (task.pieces == null || task.pieces.size() == 0) {
                    requestPiece(downloadState);
                    completeTask();
                    downloadInfo.downloadedBytes = 0;
                    for (int pieceIndex = 0; pieceIndex < task.pieces.size(); pieceIndex++) {
                        downloadState.currentUrl = new URL(task.pieces.get(pieceIndex).getUrl());
                        downloadState.filePath = buildPieceUrl(pieceIndex);
                        downloadState.lastNotifiedBytes = 0;
                        requestPiece(downloadState);
                        deletePiece(pieceIndex);
                        downloadInfo.downloadedBytes = 0;
                    }
                } else {
                    // Later run: the remark string gives the index to continue from, and earlier
                    // pieces are not fetched again. With no remark loaded, nothing is fetched and
                    // the completeness check alone decides the status.
                    M3u8Remark remark = DrmUtils.checker.loadRemark(task.remark);
                    int startIndex = DrmUtils.checker.getPieceIndex(task.remark);
                    if (remark != null) {
                        for (int i = startIndex; i < task.pieces.size(); i++) {
                            downloadState.currentUrl = new URL(task.pieces.get(i).getUrl());
                            downloadState.filePath = buildPieceUrl(i);
                            downloadState.lastNotifiedBytes = 0;
                            requestPiece(downloadState);
                            deletePiece(i);
                            downloadInfo.downloadedBytes = 0;
                        }
                    }
                }
                // Success requires the checker to find every piece in place; otherwise the run
                // ends with 492.
                boolean complete = DrmUtils.checker.isComplete(task.filePath, task.pieces);
                if (!complete) {
                    finalStatus = 492;
                } else {
                    finalStatus = 200;
                }
            }
        } catch (DownloadException e) {
            errorMsg = e.getMessage();
            finalStatus = e.getCode();
            // A failure after bytes arrived resets failCount to 1; a failure before any bytes adds
            // one, so 2 becomes 3.
            if (isRetryableStatus(finalStatus)) {
                if (downloadState.started) {
                    failCount = 1;
                } else {
                    failCount++;
                }
                this.downloadInfo.failCount = failCount;
                // Under the retry limit, and except for the HTML case 499, the status becomes 195
                // if the network is gone, changed type or is disconnected, and 194 otherwise. Past
                // the limit the original code is kept.
                if (task.numFailed < DownloadIntents.getMaxRetries(context) && finalStatus != 499) {
                    NetworkInfo netInfo = this.networkHelper.getNetworkInfo(this.task.uid);
                    if (netInfo == null || netInfo.getType() != downloadState.networkType || !netInfo.isConnected()) {
                        finalStatus = 195;
                    } else {
                        finalStatus = 194;
                    }
                }
            }
        } catch (Throwable throwable) {
            // Keeps at most seven stack frames as the message, or the exception's message when no
            // trace array is returned.
            StackTraceElement[] stackTraceElements = throwable.getStackTrace();
            if (stackTraceElements != null) {
                StringBuilder stringBuilder = new StringBuilder();
                int stackDepth = 0;
                for (StackTraceElement stackTraceElement : stackTraceElements) {
                    if (stackDepth >= 7) {
                        break;
                    }
                    stringBuilder.append(stackTraceElement.toString());
                    stackDepth++;
                }
                errorMsg = stringBuilder.toString();
            } else {
                errorMsg = throwable.getMessage();
            }
        } finally {
            if (finalStatus == 200) {
                // Counts one network operation in traffic statistics, only on success.
                TrafficStats.incrementOperationCount(1);
            }
            reportStatus(downloadState, finalStatus, errorMsg, failCount);
        }
    }

    /**
     * Fetches currentUrl into filePath, resuming from downloadInfo.downloadedBytes. Each pass
     * checks the network, connects with redirects off and the configured timeouts, sets headers
     * and branches on the status. A 200 or 206 writes the body and returns, redirects replace
     * currentUrl and loop, and error codes throw.
     */
    public void requestPiece(DownloadState downloadState) throws DownloadException {
        downloadState.reset();
        // resume from the bytes this thread already downloaded
        downloadState.downloadedBytes = downloadInfo.downloadedBytes;
        // Post-increment: passes run with redirectCount 0 through 6, so at most seven connections
        // are made before 497.
        while (downloadState.redirectCount++ < 7) {
            HttpURLConnection httpURLConnection = null;
            try {
                try {
                    URL url;
                    checkTaskStatus();
                    httpURLConnection = (HttpURLConnection) downloadState.currentUrl.openConnection();
                    // Redirects are followed by hand so each hop counts toward the limit and the
                    // Range header is rebuilt for the new URL.
                    httpURLConnection.setInstanceFollowRedirects(false);
                    httpURLConnection.setConnectTimeout(DownloadIntents.getConnectTimeout(this.context));
                    httpURLConnection.setReadTimeout(DownloadIntents.getReadTimeout(this.context));
                    setRequestHeaders(downloadState, httpURLConnection);
                    int responseCode = httpURLConnection.getResponseCode();
                    this.lastResponseCode = responseCode;
                    boolean downloadForText;
                    switch (responseCode) {
                        case 200:
                            // An HTML body is not saved; it fails as 499 below.
                            downloadForText = "text/html".equals(normalizeMimeType(httpURLConnection.getContentType()));
                            // A 200 to a request for bytes past the start carries the whole file,
                            // which cannot be written at this piece's offset.
                            if (this.task.supportRange && this.downloadInfo.startPosition + downloadState.downloadedBytes > 0) {
                                throw new DownloadException(489, "Expected partial, but received OK");
                            }
                            if (!downloadForText) {
                                updateContentLength(httpURLConnection);
                                downloadBody(downloadState, httpURLConnection);
                                return;
                            }
                            throw new DownloadException(499, "network is not available");
                        case 206:
                            updateContentLength(httpURLConnection);
                            downloadBody(downloadState, httpURLConnection);
                            return;
                        case 301:
                        case 302:
                        case 303:
                        case 307:
                            // Location may be relative, so it is resolved against the current URL;
                            // spaces are then replaced with %20 because URL does not escape them.
                            String location = httpURLConnection.getHeaderField("Location");
                            downloadState.currentUrl = new URL(downloadState.currentUrl, location);
                            url = downloadState.currentUrl;
                            url = new URL(url.toString().replace(" ", "%20"));
                            downloadState.currentUrl = url;
                            // Only a 301 updates originalUrl; 302, 303 and 307 leave it unchanged.
                            if (responseCode == 301) {
                                downloadState.originalUrl = downloadState.currentUrl.toString();
                                break;
                            }
                            break;
                        case 403:
                            // A 403 on a request that sent a Cookie or Referer calls cancelTask
                            // and continues the loop; without either it fails with 489.
                            boolean sentCredentials = !TextUtils.isEmpty(httpURLConnection.getRequestProperty("Cookie"))
                                    || !TextUtils.isEmpty(httpURLConnection.getRequestProperty("Referer"));
                            if (sentCredentials) {
                                this.task.cancelTask();
                                break;
                            }
                            throw new DownloadException(489, "Requested range not satisfiable");
                        case 416:
                            throw new DownloadException(489, "Requested range not satisfiable");
                        case 500:
                            throw new DownloadException(500, httpURLConnection.getResponseMessage());
                        case 503:
                            readRetryAfter(downloadState, httpURLConnection);
                            throw new DownloadException(503, httpURLConnection.getResponseMessage());
                        default:
                            // Any other code is only logged and the loop tries again, using up one
                            // of the seven passes.
                            DownloadException.logStatus(responseCode, httpURLConnection.getResponseMessage());
                            break;
                    }
                    continue; // 重定向或重试，继续循环
                } catch (IOException e) {
                    // I/O errors while connecting or reading headers become 495, which doDownload
                    // treats as retryable.
                    throw new DownloadException(495, e);
                }
            } finally {
                if (httpURLConnection != null) {
                    // Runs after every pass, whether the body was written, a redirect followed or
                    // an exception thrown.
                    httpURLConnection.disconnect();
                }
            }


        }
        throw new DownloadException(497, "Too many redirects");
    }

}
