/*
 * Second step of the two-image load: holds the big image already loaded and, when the icon load
 * ends, passes both to PushNotifier.onBitmapsLoaded with the originating target's context, content
 * and id. If the icon fails, the big image is shown with a null icon.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class PushLargeIconTarget extends BitmapTarget<Bitmap>
{
	public final PushIconTarget iconTarget;
	public final Bitmap bigImage;
	
	public PushLargeIconTarget(PushIconTarget iconTarget, Bitmap bigImage)
	{
		this.iconTarget = iconTarget;
		this.bigImage = bigImage;
	}

	@Override
	public void onResourceReady(Bitmap resource, ImageTransition<? super Bitmap> transition)
	{
        PushNotifier.onBitmapsLoaded(iconTarget.context, iconTarget.content, iconTarget.id, bigImage, resource);
	}

	@Override
	public void onLoadFailed(Exception exception, Drawable errorDrawable)
	{
		super.onLoadFailed(exception, errorDrawable);
        PushNotifier.onBitmapsLoaded(iconTarget.context, iconTarget.content, iconTarget.id, bigImage, null);
	}
}
