package unnamed;

import android.graphics.Bitmap;

/**
 * Replacement for Glide's BitmapPool. NONE keeps nothing: it makes a new bitmap on each get and
 * refuses every put.
 */
public interface BitmapPool {
    Bitmap get(int width, int height, Bitmap.Config config);

    boolean put(Bitmap bitmap);

    BitmapPool NONE = new BitmapPool() {
        @Override
        public Bitmap get(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public boolean put(Bitmap bitmap) {
            return false;
        }
    };
}
