/*
 * Downloads a URL with a shared OkHttp client into a temporary file beside the target, then moves
 * it into place only if the listener accepts it. The listener supplies an expected size that
 * limits and checks the bytes written, verifies the file, and is told when the download is
 * finished. Network failures and unsuccessful responses end without any callback.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.*;
import okio.BufferedSink;
import okio.Okio;

public class FileDownloader implements Callback {

  public final String url;
  public final File targetFile;
  public final DownloadListener listener;

  public interface DownloadListener {

    int getExpectedSize();

    boolean verify(String url, File file);

    void onDownloaded(String url, File file);
  }

  public FileDownloader(String url, File targetFile, DownloadListener downloadListener) {
    this.url = url;
    this.targetFile = targetFile;
    this.listener = downloadListener;
  }

  public static void download(Context context, String url, File targetFile,
      DownloadListener downloadListener) {
    final okhttp3.Request request = new okhttp3.Request.Builder().url(url).build();
    getClient().newCall(request).enqueue(new FileDownloader(url, targetFile, downloadListener));
  }

  public static OkHttpClient client;

  /**
   * Lazily builds one client with a 10 s connect, 20 s read and 30 s write timeout, following both
   * plain and SSL redirects.
   */
  public static OkHttpClient getClient() {
    if (client == null) {
      client =
          new OkHttpClient.Builder()
              .connectTimeout(10L, TimeUnit.SECONDS)
              .readTimeout(20L, TimeUnit.SECONDS)
              .writeTimeout(30L, TimeUnit.SECONDS)
              .followRedirects(true)
              .followSslRedirects(true)
              .build();
    }
    return client;
  }

  @Override
  public void onFailure(Call call, IOException e) {

  }

  @Override
  public void onResponse(Call call, Response response) throws IOException {
    if (response.isSuccessful()) {
      // The temp file is created in the target's own directory, so renameTo moves it within that
      // directory.
      final File tmpFile =
          File.createTempFile(targetFile.getName(), ".tmp", targetFile.getParentFile());
      int size = 0;
      if (listener != null) {
        size = listener.getExpectedSize();
      }
      final ResponseBody body = response.body();
      BufferedSink sink = Okio.buffer(Okio.sink(tmpFile));
      try {
        // With a positive expected size, exactly that many bytes are read, and a shorter body
        // makes Okio throw EOFException; otherwise the whole body is copied.
        if (size > 0) {
          sink.write(body.source(), size);
        } else {
          sink.writeAll(body.source());
        }
      } catch (IOException e) {
        // A failed write leaves no temp file behind.
        tmpFile.delete();
        throw e;
      } finally {
        sink.close();
        response.close();
      }

      // Validate the expected size.
      if (size > 0 && size != tmpFile.length()) {
        // Invalid size, discard it.
        tmpFile.delete();
        return;
      }

      // With no listener, or when verify fails, the file is never moved and the temp file is
      // deleted below.
      if (listener != null && listener.verify(url, tmpFile)) {
        targetFile.delete();
        tmpFile.renameTo(targetFile);
        listener.onDownloaded(url, targetFile);
      }

      // After a successful rename nothing is left at the temp path; otherwise this discards the
      // rejected file.
      tmpFile.delete();
    } else {
      response.close();
    }
  }
}
