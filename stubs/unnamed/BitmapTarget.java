package unnamed;

import android.graphics.drawable.Drawable;

/**
 * Replacement for Glide's SimpleTarget: where Glide delivers a load, on the main thread.
 */
public abstract class BitmapTarget<Z> {

    public abstract void onResourceReady(Z resource, ImageTransition<? super Z> transition);

    public void onLoadFailed(Exception exception, Drawable errorDrawable) {
    }
}
