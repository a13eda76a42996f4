package unnamed;

import android.graphics.Bitmap;

/**
 * Crop the image from the center to match target dimensions.
 */
 public class CenterCropTransformation extends BitmapTransformation {

    public CenterCropTransformation(BitmapPool bitmapPool) {
        super(bitmapPool);
    }

    @Override
    protected Bitmap transformBitmap(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Falls back to ARGB_8888 when the source bitmap reports no config.
        Bitmap output = pool.get(outWidth, outHeight,
                toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888);
        Bitmap result = BitmapCropper.centerCrop(output, toTransform, outWidth, outHeight);
        // The pooled target is handed back only when the cropper returned a different bitmap.
        if (output != null && output != result && !pool.put(output)) {
            // The pool did not take the unused Bitmap back, so recycle it now.
            output.recycle();
        }
        return result;
    }

    @Override
    public String getId() {
        return "CenterCrop.com.bumptech.glide.load.resource.bitmap";
    }
}
