package unnamed;

import android.graphics.Bitmap;

/**
 * Replacement for Glide's Util bitmap helpers.
 */
public class BitmapUtil {

    public static int getBitmapByteSize(Bitmap bitmap) {
        return bitmap.getAllocationByteCount();
    }

    /** Each side positive, or Integer.MIN_VALUE for the original size. */
    public static boolean isValidDimensions(int width, int height) {
        return (width > 0 || width == Integer.MIN_VALUE) && (height > 0 || height == Integer.MIN_VALUE);
    }
}
