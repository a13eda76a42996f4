/*
 * Wraps a non-null Bitmap together with the BitmapPool it should go back to, reports the bitmap's
 * byte size, and returns it to the pool on recycle.
 */
package unnamed;

import android.graphics.Bitmap;

public class BitmapResource implements Resource {

    private final Bitmap bitmap;
    private final BitmapPool bitmapPool;

    @Override
    public Object get() {
        return getBitmap();
    }

    /**
     * Returns null for a null bitmap, where the constructor would throw.
     */
    public static BitmapResource obtain(Bitmap bitmap, BitmapPool bitmapPool) {
        if (bitmap == null) {
            return null;
        } else {
            return new BitmapResource(bitmap, bitmapPool);
        }
    }

    public BitmapResource(Bitmap bitmap, BitmapPool bitmapPool) {
        if (bitmap == null) {
            throw new NullPointerException("Bitmap must not be null");
        }
        if (bitmapPool == null) {
            throw new NullPointerException("BitmapPool must not be null");
        }
        this.bitmap = bitmap;
        this.bitmapPool = bitmapPool;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public int getSize() {
        return BitmapUtil.getBitmapByteSize(this.bitmap);
    }

    @Override
    public void recycle() {
        // If the pool refuses the bitmap, it is recycled directly; either way the bitmap must not
        // be used afterwards.
        if (!bitmapPool.put(this.bitmap)) {
            this.bitmap.recycle();
        }
    }
}
