package unnamed;

import android.graphics.Bitmap;

public abstract class BitmapTransformation implements ResourceTransformation<Bitmap> {

    private BitmapPool bitmapPool;

    public BitmapTransformation(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public final Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        if (!BitmapUtil.isValidDimensions(outWidth, outHeight)) {
            throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth + " or height: " + outHeight
                    + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        }

        Bitmap toTranform = resource.get();
        int myOutWidth = outWidth;
        int myOutHeight = outHeight;

        if (outWidth == Integer.MIN_VALUE) {
            myOutWidth = toTranform.getWidth();
        }

        if (outHeight == Integer.MIN_VALUE) {
            myOutHeight = toTranform.getHeight();
        }

        Bitmap transformed = transformBitmap(bitmapPool, toTranform, myOutWidth, myOutHeight);
        final Resource<Bitmap> result;
        // If the subclass returns the same bitmap, the input resource is reused, so no second
        // resource ever wraps that bitmap.
        if (toTranform.equals(transformed)) {
            result = resource;
        } else {
            // This is null if transformBitmap returned null.
            result = BitmapResource.obtain(transformed, bitmapPool);
        }

        return result;
    }

    /**
     * Returns the transformed {@link Bitmap}. If nothing was changed, the same {@link Bitmap}
     * that was passed in is returned and the original resource is kept.
     *
     * @param pool        A {@link BitmapPool} that can be used to obtain and release intermediate
     *                    {@link Bitmap} objects used in this transformation.
     * @param toTransform The {@link Bitmap} to transform.
     * @param outWidth    The target width of the transformed bitmap.
     * @param outHeight   The target height of the transformed bitmap.
     */
    protected abstract Bitmap transformBitmap(BitmapPool pool, Bitmap toTransform, int outWidth,
                                              int outHeight);

}
