/*
 * Sends crash reports over HTTP with OkHttp. upload() first sends the live CrashSource data and
 * writes it to a file when that send fails; then it sends the cached zip packages and cached log
 * reports that LogFileManager lists, dropping those the server accepts. Each body is two URL-safe
 * Base64 parts joined by "@" and posted as text/plain. buildRequest derives the p query value and
 * a tag string from the bean, the device id and the current time. The two sending methods are
 * synchronized on the uploader instance.
 */
package unnamed;

import okhttp3.*;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * @title uploader
 */
public class CrashUploader {

    public final Context context;
    public final CrashBean bean;

    public CrashUploader(Context context, CrashBean bean) {
        this.context = context;
        this.bean = bean;
    }

    /**
     * 发送请求
     *
     * @param body    post内容
     * @param request 请求参数
     * @return 请求是否成功
     */
    public static boolean sendRequest(RequestBody body, UploadRequest request) {
        // response stays null when building or executing the call throws; every Throwable is
        // swallowed, so any failure is reported only as false.
        Response response = null;
        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();

            // The p value is appended without escaping; buildRequest supplies it as URL-safe
            // Base64 with no padding or wrapping, so it holds only letters, digits, '-' and '_'.
            String url = request.url + "?p=" + request.query;
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                    .removeHeader("User-Agent")
                    .header("User-Agent", UserAgentBuilder.getUserAgent())
                    .url(url)
                    .post(body);
            response = client.newCall(builder.build()).execute();
        } catch (Throwable ex) {
            // ignore
        }
        // isSuccessful means a 2xx status; the response is closed in every case to release its
        // connection.
        boolean success = response != null && response.isSuccessful();
        if (null != response) {
            response.close();
        }
        return success;
    }

    /**
     * base64去除 =，斜杠转换成_，加号转换成-
     */
    public static String encodeBase64(String content) {
        // For example "hi" (bytes 0x68 0x69) encodes to "aGk" rather than "aGk=".
        return Base64.encodeToString(content.getBytes(Charset.forName("UTF-8")), Base64.NO_PADDING | Base64.NO_WRAP
                | Base64.URL_SAFE);
    }

    public static String encodeBase64(byte[] content) {
        return Base64.encodeToString(content, Base64.NO_PADDING | Base64.NO_WRAP
                | Base64.URL_SAFE);
    }

    /**
     * 根据日志类型获取上传文件
     */
    private File resolveFile(CrashBean bean, File file) {
        CrashUtils.CrashType type = CrashUtils.getCrashType(bean);

        // NATIVE and SILENT get a prefixed name, e.g. a.log becomes Native_a.log or Ext_a.log;
        // every other type keeps the given file.
        File result = file;
        switch (type) {
            case SILENT:
                result = new File(file.getParentFile(), "Ext_" + file.getName());
                break;
            case NATIVE:
                result = new File(file.getParentFile(), "Native_" + file.getName());
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * 获取文件类型
     */
    private CrashUtils.CrashType getFileType(File file) {
        // Reverses the prefixes added in resolveFile: Native_a.log gives NATIVE, Ext_a.log gives
        // SILENT, and a.log gives NORMAL.
        CrashUtils.CrashType result;
        if (file.getName().startsWith("Native_")) {
            result = CrashUtils.CrashType.NATIVE;
        } else if (file.getName().startsWith("Ext_")) {
            result = CrashUtils.CrashType.SILENT;
        } else {
            result = CrashUtils.CrashType.NORMAL;
        }
        return result;
    }

    /**
     * 执行上传
     *
     * @return 是否成功
     */
    public boolean upload() {
        if (null == bean) {
            return false;
        }

        // total counts the cached zips; success counts zips sent and failed counts unreadable
        // ones, and the result is true only when every zip fell into one of the two.
        boolean result = false;
        int total = 0;
        int success = 0;
        int failed = 0;

        // 上传前先清理本地多余文件
        LogFileManager.trimZipFiles(context);

        // 收集当前crash数据并上传
        CrashSource source = bean.source;
        if (null != source) {
            CrashPayload data = collectData(source);
            // A missing payload or empty logData skips the live send and goes straight to the
            // cached files.
            if (null != data && data.logData != null && data.logData.length > 0) {
                UploadResult res = sendPayload(data.userData, data.logData, bean);
                // The report id is the tag string that buildRequest assembled, handed to
                // onUploaded when the send succeeds.
                String reportId = res.request.tag;

                boolean sendSuccess = reportId != null && res.success;
                // On failure the data is written to a file named after the source id, with the
                // type prefix from resolveFile, and the method returns false without touching any
                // cached zip or log.
                if (!sendSuccess) {
                    //写到文件等下次发送
                    File earliestFile = CrashDirs.getFile(context,
                            source.getId());
                    File fileToUpload = resolveFile(bean, earliestFile);
                    LogFileManager.writeReport(context, source, fileToUpload);
                    source.clear();
                    LogFileManager.clearStaleFiles(context);
                    return false;
                } else {
                    source.onUploaded(context, data.userData, reportId);
                    source.clear();
                }
            }
        }

        CrashDirs.prepare(context);
        // 发送所有缓存的ZIP包
        final List<File> listZipFiles = LogFileManager.listZipFiles(context);
        total = listZipFiles.size();
        for (File file : listZipFiles) {
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(file);
                InputStream is;
                // Only the entry crash/crash.log is read; a zip without it throws, so the catch
                // below counts it as failed and deletes it.
                final ZipEntry entry = zipFile.getEntry("crash/crash.log");
                if (null != entry) {
                    is = zipFile.getInputStream(entry);
                } else {
                    throw new IOException("this zip\u00a0not contains crash.log.");
                }
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                CrashUtils.copy(is, os);

                byte[] bytes = os.toByteArray();
                // The type comes from the file name prefix, so the copied bean carries the
                // productId adjusted for that type.
                CrashBean newBean = new CrashBean(bean, getFileType(file));
                // A zip whose send fails stays on disk and counts as neither success nor failed,
                // which makes the result false.
                if (sendFile(file, bytes, newBean)) {
                    success++;
                    file.delete();
                }
            } catch (IOException ex) {
                failed++;
                // An unreadable zip is deleted so later uploads do not read it again.
                file.delete();
            } finally {
                CrashUtils.closeQuietly(zipFile);
            }
        }

        // 删除过期的缓存日志文件
        LogFileManager.trimLogFiles(context);

        // 发送所有缓存的LOG文件
        for (Iterator<CrashPayload> reports = LogFileManager.iterateReports(context, bean); reports.hasNext(); ) {
            CrashPayload data = reports.next();
            if (null != data && data.logData != null && data.logData.length > 0) {
                // Every cached log report is sent as NATIVE, whatever the file it came from.
                CrashBean newBean = new CrashBean(bean, CrashUtils.CrashType.NATIVE);

                // A report the server did not take stays for the next upload.
                boolean sendSuccess = sendPayload(data.userData, data.logData, newBean).success;

                if (sendSuccess) {
                    reports.remove();
                    clearData(data.userData);
                }
            } else {
                reports.remove();
            }
        }

        // 上传完成后，删除本地多余的缓存文件
        LogFileManager.clearStaleFiles(context);
        // Example: 3 zips, 2 sent and 1 unreadable gives 3 == 2 + 1, true; if one send fails
        // instead, 3 != 1 + 1 gives false. Log report outcomes do not change this result.
        result = total == (success + failed);

        return result;
    }

    private void clearData(byte[] userdata) {
    }

    /**
     * 收集上传数据
     *
     * @param source 日志源
     * @return crash日志
     */
    private CrashPayload collectData(CrashSource source) {
        if (null == source) {
            return null;
        }

        CrashPayload result = null;
        // The flag passed to collect is true only when CrashUtils reports a WIFI connection.
        boolean onlyRawData = CrashUtils.getNetworkType(context) == CrashUtils.NetworkType.WIFI;
        try {
            // An IOException leaves result null, which upload() treats as nothing to send.
            result = source.collect(context, onlyRawData);
            clearData(result.userData);
        } catch (IOException e) {
            //ignore
        }

        return result;
    }

    /**
     * 发送网络请求
     *
     * @param userdata 用户数据
     * @param data     日志数据
     * @return 上传结果
     */
    private synchronized UploadResult sendPayload(byte[] userdata,
                                                  byte[] data, CrashBean bean) {
        // The log type is read from the user data and only feeds the tag hash in buildRequest.
        String rawType = CrashUtils.getDataLogType(userdata);
        UploadRequest uploadRequest = buildRequest(rawType, bean, data);

        // '@' is outside the URL-safe Base64 alphabet, so the receiver can split the body at it
        // unambiguously.
        String body = encodeBase64(data) + "@" + encodeBase64(userdata);

        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"),
                body.getBytes(Charset.forName("UTF-8")));
        boolean success = sendRequest(requestBody, uploadRequest);
        return new UploadResult(uploadRequest, success);
    }

    private synchronized boolean sendFile(File file, byte[] data,
                                          CrashBean bean) {
        // The second body part is the file's text from CrashUtils.readFile; when that is null
        // nothing is sent and false keeps the zip for a later try.
        String type = CrashUtils.getFileLogType(file);

        UploadRequest uploadRequest = buildRequest(type, bean, data);
        String content = CrashUtils.readFile(file);
        if (content == null) {
            return false;
        }
        String body = encodeBase64(data) + "@" + encodeBase64(content);

        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"),
                body.getBytes(Charset.forName("UTF-8")));

        return sendRequest(requestBody, uploadRequest);
    }

    /**
     * 构造上传请求
     *
     * @param type 日志类型
     * @param data 日志数据
     * @return 请求参数
     */
    public UploadRequest buildRequest(String type, CrashBean bean,
                                      byte[] data) {
        // The tag hashes "productId_type_mobile", e.g. product "abc" and type "java" give the hash
        // of "abc_java_mobile".
        String tag = CrashUtils.hash(bean.productId + "_" + type + "_mobile");

        // Whole seconds since the epoch as an int, e.g. 1700000000123 ms gives 1700000000.
        int timestamp = (int) (System.currentTimeMillis() / 1000L);

        String deviceId = bean.deviceId;
        // A null or empty bean device id falls back to DeviceIds.getDeviceId.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DeviceIds.getDeviceId(context);
        }
        String content = new String(data, Charset.forName("utf-8"));
        Base64.encodeToString(content.getBytes(Charset.forName("utf-8")), Base64.NO_PADDING | Base64.NO_WRAP
                | Base64.URL_SAFE);

        // Locale.US keeps the %d timestamp in ASCII digits whatever the device locale.
        String query = String.format(Locale.US,
                "sp=%s&o=%s&i=%s&v=%s&c=%s&t=%d&n=%s",
                bean.productId, "android", deviceId, bean.version, bean.channel, timestamp,
                tag);
        // The same values joined by underscores; this string becomes UploadRequest.tag and
        // therefore the report id used by upload().
        String origin = bean.version
                + "_android_" + bean.productId + "_" + deviceId + "_"
                + bean.channel + "_" + tag + "_" + timestamp;
        // This Base64 form of the parameter string is what sendRequest appends as the p value.
        String auth = Base64.encodeToString(query.getBytes(),
                Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);

        // Note the argument order: the encoded parameters go into UploadRequest.query and the
        // underscore-joined string into tag.
        return new UploadRequest(bean.url, auth, origin);
    }

    /**
     * Pairs the request with its outcome so upload() can read the tag after a send.
     */
    public static class UploadResult {
        public final UploadRequest request;
        public final boolean success;

        private UploadResult(UploadRequest request, boolean success) {
            this.request = request;
            this.success = success;
        }
    }

    public static class UploadRequest {
        public final String url;
        public final String query;
        public final String tag;

        private UploadRequest(String url, String query, String tag) {
            this.url = url;
            this.query = query;
            this.tag = tag;
        }
    }

}
