package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class FileDownloader implements HttpCallback {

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
    final HttpRequest request = new HttpRequest.Builder().url(url).build();
    getClient().newCall(request).enqueue(new FileDownloader(url, targetFile, downloadListener));
  }

  public static HttpClient client;

  public static HttpClient getClient() {
    if (client == null) {
      client =
          new HttpClient.Builder()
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
  public void onFailure(HttpCall call, IOException e) {

  }

  @Override
  public void onResponse(HttpCall call, HttpResponse response) throws IOException {
    if (response.isSuccessful()) {
      final File tmpFile =
          File.createTempFile(targetFile.getName(), ".tmp", targetFile.getParentFile());
      int size = 0;
      if (listener != null) {
        size = listener.getExpectedSize();
      }
      final HttpBody body = response.body();
      DataSink sink = IoStreams.buffer(IoStreams.sink(tmpFile));
      if (size > 0) {
        sink.write(body.source(), size);
      } else {
        sink.writeAll(body.source());
      }
      sink.close();
      response.close();

      // Validate the expected size.
      if (size > 0 && size != tmpFile.length()) {
        // Invalid size, discard it.
        tmpFile.delete();
        return;
      }

      if (listener != null && listener.verify(url, tmpFile)) {
        targetFile.delete();
        tmpFile.renameTo(targetFile);
        listener.onDownloaded(url, targetFile);
      }

      tmpFile.delete();
    }
  }
}
