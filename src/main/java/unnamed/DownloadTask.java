/*
 * Resolves a download's URL and probes it over HTTP on its own thread, following redirects
 * manually, until a 200 response sets the file name, MIME type, size and range support on the
 * DownloadRequest. run drives the loop: each response code either finishes the probe, retries,
 * follows a redirect, or ends with a status passed to request.sendStatusMessage. On 200,
 * handleResponse reads the headers through processResponseHeaders, adjusts the file extension and
 * asks DownloadStorage for the file path, and then requestSegmentSetup is called. The request
 * object is changed throughout, so later steps see the values that earlier headers wrote.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadTask extends Thread
{
    public String mimeType;
    public Context context;
    public DownloadRequest request;
    public ClientFactory listener;
    /**
     * Incremented at the start of every pass through the loop in run, so it also counts the first
     * request and retries, not only redirects.
     */
    public int redirectCount;
    /**
     * The last HTTP code received, reported with every status message; it stays 0 if no response
     * arrived.
     */
    public int responseCode;

    public DownloadTask(Context context, DownloadRequest request, ClientFactory listener)
    {
        this.request = request;
        this.context = context;
        this.listener = listener;
    }

    private String getUserAgent()
    {
        // The request's own user agent wins; the fixed string is used only when it is null.
        String userAgent = this.request.userAgent;
        if (userAgent == null)
        {
            userAgent = "Mozilla/5.0 (Linux; Android 7.1.1; NX563J Build/NMF26X; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/56.0.2924.87 Mobile Safari/537.36";
        }
        return userAgent;
    }

    private void processResponseHeaders(HttpURLConnection connection)
    {
        this.mimeType = DownloadThread.normalizeMimeType(connection.getContentType());
        this.request.etag = connection.getHeaderField("ETag");
        long length = -1;
        // The length is read only when no Transfer-Encoding header is present; otherwise it stays
        // -1.
        if (connection.getHeaderField("Transfer-Encoding") == null)
        {
            length = DownloadThread.getHeaderLong(connection, "Content-Length", -1);
        }
        // A zero or missing length keeps the request's previous total.
        if (length > 0)
        {
            this.request.totalBytes = length;
        }
        String contentDisposition = connection.getHeaderField("Content-Disposition");
        // A name is generated only when no hint exists yet. The hint becomes a file URI under the
        // download directory, which is created if missing.
        if (TextUtils.isEmpty(this.request.hint))
        {
            String fileName = FileNameGenerator.generateFileName(this.request.uri, contentDisposition, this.mimeType);
            File dir = new File(StorageHelper.getDownloadDirectory(this.context));
            if (!dir.exists())
            {
                dir.mkdirs();
            }
            this.request.hint = Uri.withAppendedPath(Uri.fromFile(dir), fileName).toString();
        }
        boolean acceptRange = "bytes".equals(connection.getHeaderField("Accept-Ranges"));
        if (acceptRange)
        {
            this.request.supportRange = true;
        }
        else
        {
            // Without byte-range support, any progress is reset to 0, so the download starts again
            // from the beginning.
            this.request.supportRange = false;
            this.request.currentBytes = 0;
        }
        if (this.request.totalBytes == -1)
        {
            DownloadReporter.reportUnknownLength(this.context, this.request.id, this.request.uri, this.request.referer);
        }
    }

    private void handleResponse(HttpURLConnection connection) throws DownloadException
    {
        processResponseHeaders(connection);
        // For requests matching DrmUtils, the method returns before renaming and before any file
        // path is created.
        if (DrmUtils.Companion.matches(this.request.mimeType, this.request.filePath))
        {
            return;
        }

        if (AppConfig.get(this.context.getApplicationContext()).fileRenameEnabled)
        {
            boolean needChangeExt;
            // redirectCount is 1 on the first pass, so a value above 1 means a later pass; the
            // extension is then changed when the server's type differs from the request's.
            if (this.redirectCount > 1 && !TextUtils.equals(this.request.mimeType, this.mimeType))
            {
                needChangeExt = true;
            }
            else
            {
                // Otherwise only a hint ending in ".bin" is renamed.
                needChangeExt = this.request.hint != null && this.request.hint.endsWith(".bin");
            }

            if (needChangeExt && !TextUtils.isEmpty(this.mimeType))
            {
                String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(this.mimeType);
                // An empty extension, the literal "null" and "bin" all leave the name as it is.
                boolean canChangeExt = ext != null && ext.length() != 0 && !"null".equals(ext);
                if (canChangeExt && !"bin".equals(ext))
                {
                    // Only a dot in the file name starts the old extension; a name without one
                    // gets the extension appended, e.g. "file" becomes "file.pdf".
                    int extLastIndex = this.request.hint.lastIndexOf(".");
                    if (extLastIndex <= this.request.hint.lastIndexOf("/"))
                    {
                        extLastIndex = this.request.hint.length();
                    }
                    this.request.hint = this.request.hint.substring(0, extLastIndex) + "." + ext;
                    this.request.mimeType = this.mimeType;
                }
            }
        }

        // The server type fills in only an empty request type; a type already set is kept unless
        // it was renamed above.
        if (TextUtils.isEmpty(this.request.mimeType) && !TextUtils.isEmpty(this.mimeType))
        {
            this.request.mimeType = this.mimeType;
        }
        this.request.filePath = DownloadStorage.createFilePath(this.context, this.request.uri, this.request.hint, null, null, this.request.mimeType, this.request.destination, this.request.totalBytes, this.listener);
    }

    private void readRetryAfter(HttpURLConnection connection)
    {
        // A missing or unparsable header yields -1, and any negative value is stored as 0.
        this.request.retryAfter = connection.getHeaderFieldInt("Retry-After", -1);
        if (this.request.retryAfter < 0)
        {
            this.request.retryAfter = 0;
        }
    }

    private void addRequestHeaders(HttpURLConnection connection)
    {
        for (Pair<String, String> header : this.request.getRequestHeaders())
        {
            // Headers with an empty name or value are skipped.
            if (!TextUtils.isEmpty(header.second) && !TextUtils.isEmpty(header.first))
            {
                connection.addRequestProperty(header.first, header.second);
            }

        }
        // The default agent is added only if no supplied header set one.
        if (connection.getRequestProperty("User-Agent") == null)
        {
            connection.addRequestProperty("User-Agent", getUserAgent());
        }
        // Set rather than added, so it replaces any Accept header supplied by the request.
        connection.setRequestProperty("Accept", "*/*");
    }

    @Override
    public void run()
    {
        URL url;
        try
        {
            String blobUrl = "";
            // For DRM requests with a remark, the URL resolved from that remark replaces the
            // request's URL when the resolved URL is not empty.
            if (DrmUtils.Companion.matches(this.request.mimeType, this.request.filePath) && !TextUtils.isEmpty(this.request.remark))
            {
                String resolvedUrl = DrmUtils.Companion.resolveUrl(this.request.remark);
                if (!TextUtils.isEmpty(resolvedUrl))
                {
                    blobUrl = resolvedUrl;
                }
            }
            if (TextUtils.isEmpty(blobUrl))
            {
                blobUrl = this.request.uri;
            }
            // Spaces are escaped to %20, and the escaped form is written back to the request.
            this.request.uri = blobUrl.replace(" ", "%20");
            url = new URL(this.request.uri);
        }
        catch (MalformedURLException e)
        {
            // A malformed URL ends the task with status 400; any other failure here ends it with
            // 491.
            DownloadException downloadException = new DownloadException(400, e);
            int status = downloadException.getStatus();
            this.request.sendStatusMessage(status, this.responseCode, downloadException.getMessage());
            return;
        }
        catch (Throwable th)
        {
            this.request.sendStatusMessage(491, this.responseCode, th.getMessage());
            return;
        }

        Throwable error;
        while (true)
        {
            // Passes with redirectCount 0 to 6 proceed, so at most seven requests are made; the
            // eighth pass fails with status 497.
            if (this.redirectCount++ >= 7)
            {
                DownloadException downloadException = new DownloadException(497, "Too many redirects");
                int status = downloadException.getStatus();
                this.request.sendStatusMessage(status, this.responseCode, downloadException.getMessage());
                return;
            }
            HttpURLConnection connection = null;
            try
            {
                try
                {
                    connection = (HttpURLConnection) url.openConnection();
                    // Automatic redirects are disabled, so each hop goes through this loop, is
                    // counted, and has its Location recorded.
                    connection.setInstanceFollowRedirects(false);
                    connection.setConnectTimeout(DownloadIntents.getConnectTimeout(this.context));
                    connection.setReadTimeout(DownloadIntents.getReadTimeout(this.context));
                    addRequestHeaders(connection);
                    int responseCode = connection.getResponseCode();
                    this.responseCode = responseCode;
                    switch (responseCode)
                    {
                        case 200:
                            // The start is reported for any total of -1 or above.
                            if (this.request.totalBytes >= -1)
                            {
                                DownloadReporter.reportStart(this.context, this.request.id, this.request.uri, this.request.referer);
                            }
                            handleResponse(connection);
                            this.request.requestSegmentSetup();
                            connection.disconnect();
                            return;
                        case 403:
                            // A 403 on a request carrying a cookie or referer calls cancelTask and
                            // goes round the loop again, which counts toward the limit of seven.
                            if (!TextUtils.isEmpty(connection.getRequestProperty("Cookie")) || !TextUtils.isEmpty(connection.getRequestProperty("Referer")))
                            {
                                this.request.cancelTask();
                                connection.disconnect();
                                continue;
                            }
                            // without cookie or referer a 403 is handled like a 503
                        case 503:
                            readRetryAfter(connection);
                            throw new DownloadException(503, connection.getResponseMessage());
                        case 500:
                            throw new DownloadException(500, connection.getResponseMessage());
                        case 301:
                        case 302:
                        case 303:
                        case 307:
                            String location = connection.getHeaderField("Location");
                            // A relative Location is resolved against the current URL, and then
                            // spaces are escaped.
                            URL redirectUrl = new URL(url, location);
                            String target = redirectUrl.toString().replace(" ", "%20");
                            url = new URL(target);
                            this.request.uriLocation = target;
                            // Only a 301 rewrites the request's URI; 302, 303 and 307 record the
                            // target in uriLocation alone.
                            if (this.responseCode == 301)
                            {
                                this.request.uri = url.toString();
                            }
                            connection.disconnect();
                            continue;
                        default:
                            // Other codes go to DownloadException.handleHttpStatus; if it does not
                            // throw, the loop tries again.
                            DownloadException.handleHttpStatus(this.responseCode, connection.getResponseMessage());
                            connection.disconnect();
                            continue;
                    }
                }
                catch (IOException e)
                {
                    // Network errors become status 495.
                    DownloadReporter.reportError(e.getMessage());
                    e.printStackTrace();
                    throw new DownloadException(495, e);
                }
            }
            catch (DownloadException e)
            {
                // Any DownloadException, including those thrown above, disconnects and ends the
                // task with its own status.
                if (connection != null)
                {
                    connection.disconnect();
                }
                int status = e.getStatus();
                this.request.sendStatusMessage(status, this.responseCode, e.getMessage());
                return;
            }
            catch (Throwable th)
            {
                if (connection != null)
                {
                    connection.disconnect();
                }
                // Any other failure leaves the loop and is reported below as 491.
                error = th;
                break;
            }
        }
        this.request.sendStatusMessage(491, this.responseCode, error.getMessage());
    }
}
