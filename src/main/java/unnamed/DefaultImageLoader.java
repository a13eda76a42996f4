/*
 * Implements ImageLoader by downloading the URL into a cache file and decoding it twice. The first
 * decode happens in verify, to accept the file; the second happens in onDownloaded, to get the
 * bitmap that is then set on the view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Fetches the image with FileDownloader into the cache, and shows it once it decodes.
 */
public class DefaultImageLoader implements ImageLoader {

    @Override
    public void loadImage(Context context, String url, final ImageView view) {
        // A null or empty URL leaves the view untouched.
        if (url == null || url.isEmpty()) {
            return;
        }
        // The file name comes from the URL's hash in hex, so the same URL always maps to the same
        // cache file.
        File target = new File(context.getCacheDir(), "update_image_" + Integer.toHexString(url.hashCode()));
        FileDownloader.download(context, url, target, new FileDownloader.DownloadListener() {
            @Override
            public int getExpectedSize() {
                return 0;
            }

            @Override
            public boolean verify(String url, File file) {
                // A file that does not decode as an image is rejected.
                return BitmapFactory.decodeFile(file.getPath()) != null;
            }

            @Override
            public void onDownloaded(String url, File file) {
                final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                // Views may only be changed on the main thread, so the view update is handed to
                // MainThread.run.
                MainThread.run(new Callable<Object>() {
                    @Override
                    public Object call() {
                        view.setImageBitmap(bitmap);
                        return null;
                    }
                });
            }
        });
    }
}
