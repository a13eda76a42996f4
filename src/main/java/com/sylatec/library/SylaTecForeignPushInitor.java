/*
 * Connects push notifications to the Unity game, but only when the Firebase messaging class is on
 * the classpath and the manifest meta-data holds PUSH_APP_ID, PRODUCT_APP_ID and PUSH_TO_TYPE.
 * initPush configures PushSdk with the two ids, registers a message handler for the push type, and
 * installs an XappBridge that builds the notification resources and handles opened notifications.
 * The handler stores each message's content in the static pushMessageBodyMap, and the bridge
 * callbacks look a body up by the string they receive. A body reaches Unity through
 * UnitySendMessage when BaseSylaTecProvider.activityCount is 1; otherwise it travels in a
 * PUSH_BODY extra on the app's launch intent, which SylaTecForeignSDK.takeLatestPUSHMessageBody
 * reads and clears.
 */
package com.sylatec.library;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.peltevio.sdk.push.PushSdk;

import java.util.HashMap;

import unnamed.BridgeRegistry;
import unnamed.LoggerFactory;
import unnamed.NotificationContent;
import unnamed.NotificationInfo;
import unnamed.PushIdentity;
import unnamed.PushMessage;
import unnamed.PushMessageHandler;
import unnamed.XappBridge;
import unnamed.AppContext;

public class SylaTecForeignPushInitor extends BaseSylaTecPushInitor {
  public static final String TAG = "SylatecSDK";
  public static final boolean DEBUG = false;
  /**
   * The push handler writes to this map and sendPushBody reads it; nothing here removes entries,
   * and a missing key is read as an empty body.
   */
  public static HashMap<String, String> pushMessageBodyMap = new HashMap<String, String>();

  @Override
  public void initPush(Application context) {

    try {
      // This is only a probe: without Firebase messaging, ClassNotFoundException jumps to the
      // final catch and no part of push is set up.
      Class.forName("com.google.firebase.messaging.FirebaseMessagingService");

      String pushAppId;
      String productAppId;
      String pushType;

      {

        // Each missing piece returns before PushSdk is touched. bundle.get followed by toString
        // also accepts the numeric values that the manifest parser produces for digits-only ids.
        ApplicationInfo appInfo = null;
        try {
          appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
        }
        if (appInfo == null) return;
        Bundle bundle = appInfo.metaData;
        if (bundle == null) return;

        Object value = bundle.get("PUSH_APP_ID");
        Log.i(TAG, "PAK" + value);
        if (value == null) return;
        pushAppId = value.toString();

        value = bundle.get("PRODUCT_APP_ID");
        Log.i(TAG, "PAI" + value);
        if (value == null) return;
        productAppId = value.toString();

        value = bundle.get("PUSH_TO_TYPE");
        Log.i(TAG, "PTT" + value);
        if (value == null) return;
        pushType = value.toString();
      }

      // Any exception from the PushSdk setup is swallowed, so the callback and the bridge below
      // are still installed even if configuration failed.
      try {
        PushSdk.newBuilder(context).initConfiguration(new PushIdentity() {
          @Override
          public String getPid() {
            return productAppId;
          }

          @Override
          public String getAppId() {
            return pushAppId;
          }
        }).build();
      } catch (Exception e) {
      }

      PushSdk.registerCallback(pushType, new PushMessageHandler() {
        @Override
        public boolean intercept(Context context, PushMessage pushMessage, NotificationContent notificationContent) {
          // The body is cached before SylatecPUSHBridge decides, and it is keyed by the
          // notification's main action, so a later message with the same action overwrites the
          // earlier body.
          pushMessageBodyMap.put(notificationContent.getActionMain(), pushMessage.content);
          return SylatecPUSHBridge.intercept(pushMessage.content);
        }
      });


      XappBridge bridge = new XappBridge() {
        @Override
        public void loadUrlByLiteBrowser(String url, String from) {
          sendPushBody(from);
        }

        @Override
        public NotificationInfo getNotifyResources(int buildVerCode) {
          NotificationInfo notificationInfo = new NotificationInfo();
          Context context = AppContext.getContext();
          // Starts from the app icon, but on Lollipop and later it prefers a drawable named
          // ic_alpha_logo, falling back to the library's push_small_icon; getIdentifier returns 0
          // when the name is not found.
          int icon = context.getApplicationInfo().icon;
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon = context.getResources().getIdentifier("ic_alpha_logo", "drawable", context.getPackageName());
            if (icon == 0) icon = R.drawable.push_small_icon;
          }

          // A 0 here, meaning an app with no icon before Lollipop, also falls back to
          // push_small_icon.
          notificationInfo.notificationId = icon != 0 ? icon : R.drawable.push_small_icon;

          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android O and later require a channel; the tag "_push" doubles as the channel id, at
            // default importance.
            notificationInfo.tag = "_push";
            NotificationChannel channel = new NotificationChannel(notificationInfo.tag,
                    "Game PUSH", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Game Tips");
            notificationInfo.channel = channel;
          }
          return notificationInfo;
        }

        // Hands the stored push body to Unity if it is running, otherwise relaunches the app with it
        private void sendPushBody(String paramURL) {
          String body = pushMessageBodyMap.get(paramURL);
          if (body == null) body = "";

          // Any count other than 1, including 0, sends the body through a relaunch instead.
          if (BaseSylaTecProvider.activityCount == 1) {
            UnityPlayer.UnitySendMessage("SylaTecSDKObj", "ReceivePushMessage", body);
          } else {
            Context context = AppContext.getContext();
            // The launch intent from getLaunchIntentForPackage already carries
            // FLAG_ACTIVITY_NEW_TASK, which startActivity needs when called from a non-Activity
            // context.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            intent.putExtra("PUSH_BODY", body);
            context.startActivity(intent);
          }
        }

        @Override
        public void openXapplink(String paramURL) {
          // The body is delivered first, and then an open event is logged with the received string
          // as text_s.
          sendPushBody(paramURL);
          Bundle bundle = new Bundle();
          bundle.putString("from_source_s", "push-nofi");
          bundle.putString("text_s", paramURL);
          LoggerFactory.create("push").logEvent(67262581, bundle);
        }

      };

      // The bridge takes effect only through this call, so an early return above leaves no bridge
      // registered.
      BridgeRegistry.setBridge(bridge);


    } catch (ClassNotFoundException e) {
      Log.i(TAG, "not find firebase sdk，skip push init");
    }
  }
}
