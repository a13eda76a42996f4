/*
 * Turns a NotificationContent into a system notification. dispatchPushMessage logs a bundle when
 * notifications are enabled, then routes on card style. Style 1 loads the big image and icon
 * through Glide targets that call back into onBitmapsLoaded, style 2 shows a text notification
 * with a resource icon, and other styles show nothing. Both display paths take the icon source,
 * notification id and channel from the bridge's NotificationInfo, falling back to
 * defaultNotifyResources. Both attach a PendingIntent that opens PushTransferActivity with the
 * message's id, title, style and action URI.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.peltevio.sdk.push.PushSdk;
import com.peltevio.sdk.push.ui.PushTransferActivity;

public class PushNotifier {
	
	public static void onBitmapsLoaded(final Context context, NotificationContent content, String id, Bitmap bigBitmap, Bitmap logoBitmap)
	{
		showNotificationWithBitmaps(context,content,id,bigBitmap,logoBitmap);
	}
	
	
	public static boolean dispatchPushMessage(final Context context, NotificationContent content, String id)
	{
		// The bundle goes to the SDK's log listener only when the app's notifications are enabled;
		// the display step below runs either way.
		if(NotificationHelper.isNotificationEnabled(context))
		{
			Bundle bundle=new Bundle();
			bundle.putString("name_s", "_push");
			bundle.putString("action_s", "are_notifications_enabled");
			bundle.putString("trigger_s", id);
			
			bundle.putString("type_s", "" + content.getCardStyle());
			
			bundle.putString("url_s", content.getActionMain());
			PushSdk.getAlexLogWatcher().onResult(67244405, bundle);
		}
		
		
		
		// The card style picks the display path: 1 loads images first, 2 uses bundled
		// resources, 3 and any other value show nothing.
		int cardType= content.getCardStyle();
		
 		switch(cardType)
		{
				case 1:
				{
					loadImageThenNotify(context,content,id);
					
					
 					break;
				}
				
				case 2:
				{
					showResourceNotification(context,content,id);
					
					break;
				}
				
				case 3:
				{
					noOp();
					
					break;
				}
				
				default:
				{
					break;
				}
		}
		
		
		// Returns true for every card style, whether or not anything was shown.
		return true;
		
		
	}
	
	public static void noOp()
	{
	
	}
	
 
	public static void loadImageThenNotify(final Context context, final NotificationContent content, final String id)
	{
		// This load fetches the big image; the icon URL travels inside PushIconTarget for the
		// second load.
		String bitmapUrl= content.getBigImage();
		String logoUrl=content.getIcon();
        Glide.with(context).load(bitmapUrl).asBitmap().into(new PushIconTarget(logoUrl,context,content,id));
	}
	 
	
	public static void showNotificationWithBitmaps(final Context context, final NotificationContent content, final String id, final Bitmap bigBitmap, final Bitmap logoBitmap) {
		final String title = content.getTitle();
		final String adTitle = content.getSubTitle();
		String description = content.getDescription();
		// An empty description falls back to the subtitle.
		if (TextUtils.isEmpty(description)) {
			description = adTitle;
		}
		final int cardStyle = content.getCardStyle();
		 
			
		
		NotificationInfo notifyResources=null;	
		XappBridge xappBridge=BridgeRegistry.getBridge();
		if(xappBridge!=null)
		{
			notifyResources=xappBridge.getNotifyResources(cardStyle);	
		}
		
		if(notifyResources==null)
		{
			notifyResources=defaultNotifyResources();	
		}
		
		String channelId=null;
		NotificationChannel channel=null;
		// Channels exist only from API 26, so on older levels channelId and channel stay null.
		if ((Build.VERSION.SDK_INT >= 26)) {
			channelId=notifyResources.tag;
			channel=notifyResources.channel;
		}
		
		int notifyId=notifyResources.notificationId;
		
	   
		// Without a big image a big-text notification is shown. Its icon is the loaded logo or, if
		// there is none, comes from notificationType: 0 means the app icon, and any other value is
		// decoded as a drawable resource id.
		if(bigBitmap==null)		
		{
			Bitmap drawableLogo=null;
			if(logoBitmap==null)
			{
					// 0表示使用应用图标
					if(notifyResources.notificationType==0)
					{
						try
						{
							final PackageManager packageManager = context.getPackageManager();
							final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
							final Drawable drawable = applicationInfo.loadIcon(packageManager);
							// A drawable that is not a BitmapDrawable throws ClassCastException,
							// which is caught below, leaving drawableLogo null.
							drawableLogo = ((BitmapDrawable)drawable).getBitmap();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						drawableLogo = BitmapFactory.decodeResource(context.getResources(), notifyResources.notificationType);
					}
	 
			}
			else
			{
				drawableLogo=logoBitmap;
			}
			final PendingIntent contentIntent = createContentIntent(context, content, id);
			NotificationHelper.showBigTextNotification(context, cardStyle, title, description,notifyId, drawableLogo,title, contentIntent, channelId, channel);
		}
		else
		{
			final PendingIntent contentIntent = createContentIntent(context, content, id);
			// With a big image, logoBitmap is passed as loaded, possibly null; the
			// notificationType fallback is not used on this path.
			NotificationHelper.showBigPictureNotification(context, cardStyle, bigBitmap, title,description, notifyId, logoBitmap,title, contentIntent,
                channelId, channel);
		}
	}
	
	public static void showResourceNotification(Context context,NotificationContent content,String id)
	{
		final int cardStyle = content.getCardStyle();
		NotificationInfo notifyResources=null;	
		XappBridge xappBridge=BridgeRegistry.getBridge();
		if(xappBridge!=null)
		{
			notifyResources=xappBridge.getNotifyResources(cardStyle);	
		}
		
		if(notifyResources==null)
		{
			notifyResources=defaultNotifyResources();	
		}
		
		int notifyId=notifyResources.notificationId;
		
		// Style 2 always decodes notificationType as a drawable resource id and has no app-icon
		// case for 0.
		final Bitmap logoBitmap= BitmapFactory.decodeResource(context.getResources(), notifyResources.notificationType);
		
		String channelId=null;
		NotificationChannel channel=null;
		if ((Build.VERSION.SDK_INT >= 26)) {
			channelId=notifyResources.tag;
			channel=notifyResources.channel;
		}
		
		final String title=content.getTitle();
		final PendingIntent contentIntent = createContentIntent(context, content, id);
		// Passes the description as given, without the subtitle fallback used for style 1.
		NotificationHelper.showBigTextNotification(context, cardStyle, title,content.getDescription(),notifyId, logoBitmap,title, contentIntent, channelId, channel);
	 
	}
	public static PendingIntent createContentIntent(Context context, NotificationContent content, String id) {
		Intent intent = new Intent(context, PushTransferActivity.class);
		Bundle bundle=new Bundle();
		       bundle.putString("extra_id", id);
		       bundle.putString("extra_arg1", content.getTitle());
		       bundle.putInt("extra_arg2", content.getCardStyle());
			   bundle.putString("extra_uri", content.getActionMain());
		       intent.putExtras(bundle);
		       
		       int flag=0;
		       // Request code 0 and the same target Intent make every call refer to one
		       // PendingIntent. On API 19 the flag cancels and recreates it; on other levels it
		       // updates the existing one with the new extras.
		       if ((Build.VERSION.SDK_INT == 19)) {
							flag=  PendingIntent.FLAG_CANCEL_CURRENT;
						} else {
							flag = PendingIntent.FLAG_UPDATE_CURRENT;
						}
			return PendingIntent.getActivity(context, 0, intent, flag);
	}
	 
	
 	/**
 	 * Sets notificationId to a drawable resource id and leaves notificationType at its default. On
 	 * API 26 and above it also creates a default-importance channel tagged "_push".
 	 */
 	public static NotificationInfo defaultNotifyResources() {
	 
		NotificationInfo info = new NotificationInfo();
        info.notificationId = R.drawable.push_small_icon;
        if ((Build.VERSION.SDK_INT >= 26)) {
			info.tag ="_push";
			String name="PUSH reminder";
			info.channel = new NotificationChannel(info.tag, name, NotificationManager.IMPORTANCE_DEFAULT);
			info.channel.setDescription("Prompt for updated");
		}
   
		return info;
	}
	 
 
}
