/*
 * Glide target for the big notification image. When that image loads, it shows the notification at
 * once if there is no icon URL. Otherwise it starts a second Glide load of the icon into a
 * PushLargeIconTarget that carries the big bitmap along. If the big image fails, the notification
 * is still shown, with neither bitmap.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;

public final class PushIconTarget extends BitmapTarget<Bitmap>
{
	public final String iconUrl;
	public final Context context;
	public final NotificationContent content;
	public final String id;
	
	public PushIconTarget(String iconUrl, Context context, NotificationContent content, String id)
	{
		this.iconUrl = iconUrl;
		this.context = context;
		this.content = content;
		this.id = id;
	}

	@Override
	public void onResourceReady(final Bitmap bigPhoto, ImageTransition<? super Bitmap> transition)
	{
		if(TextUtils.isEmpty(iconUrl))
		{

                PushNotifier.onBitmapsLoaded(context, content, id, bigPhoto, null);
		}	
		else
		{
			Glide.with(context).load(iconUrl).asBitmap().into(new PushLargeIconTarget(this, bigPhoto));
		}
	}

	@Override
	public void onLoadFailed(Exception exception, Drawable errorDrawable)
	{
		super.onLoadFailed(exception, errorDrawable);
		
        PushNotifier.onBitmapsLoaded(context, content, id, null, null);
		
	}
}
