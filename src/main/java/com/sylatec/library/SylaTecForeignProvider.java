/*
 * Starts the Facebook, Hera and Flurry services that SylaTecForeignSDK reports through, by
 * overriding the init hooks of BaseSylaTecProvider. Facebook and Flurry start only when the app
 * manifest's meta-data holds their id or key; otherwise those two hooks return without starting
 * anything. Hera takes its server address from Configurations. initFlurry also sets the shared
 * FLURRY_ENABLE flag that SylaTecForeignSDK's logByFlurry methods read, and it registers a
 * receiver that logs each screen-on broadcast to Flurry.
 */
package com.sylatec.library;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.sylatec.library.util.Configurations;

import unnamed.ChannelPrefs;
import unnamed.HeraConfig;
import unnamed.HeraSdk;

public class SylaTecForeignProvider extends BaseSylaTecProvider {


  @Override
  public void initPersonalAdHelper() {
    // ChannelPrefs keeps the consent server's address under this name: updateOptIn sends the
    // choice there. Record uploads name the app's own channel (CHANNEL_ID).
    ChannelPrefs.setChannelId(Configurations.get("GDPR_REPORT_URL"));
  }

  @Override
  public void initFacebook(Application context) {
    ApplicationInfo applicationInfo = null;
    try {
      // GET_META_DATA is needed for metaData to be filled in; a failed lookup leaves
      // applicationInfo null, and the early return below ends the method.
      applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    if (applicationInfo == null) return;
    Bundle metaData = applicationInfo.metaData;
    if (metaData == null) return;
    // The id comes from the manifest key that the Facebook SDK itself uses, so an absent or empty
    // value leaves the SDK uninitialized.
    String facebookAppId = metaData.getString("com.facebook.sdk.ApplicationId");
    Log.i("SylatecSDK", "FBID: " + facebookAppId);

    if (TextUtils.isEmpty(facebookAppId)) return;

    FacebookSdk.sdkInitialize(context);
  }


  @Override
  public void initHera(Application context) {
    HeraSdk.init(context, new HeraConfig() {
      @Override
      public String getServerUrl() {
        // Configurations is read on every getServerUrl call, not once when init runs.
        return Configurations.get("HERA_URL");
      }
    });
  }


  @Override
  public void initFlurry(Application context) {
    ApplicationInfo applicationInfo = null;
    try {
      applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    if (applicationInfo == null || applicationInfo.metaData == null) return;
    // getString returns the null default when the meta-data value is not a String, for example a
    // digits-only key that the manifest parser stores as a number, and Flurry is then skipped.
    String flurryKey = applicationInfo.metaData.getString("FLURRY_API_KEY", null);
    Log.i("SylatecSDK", "FK" + flurryKey);
    if (TextUtils.isEmpty(flurryKey)) return;
    // This is set only after a non-empty key is found. SylaTecForeignSDK checks the flag before
    // every Flurry event, so without a key the logByFlurry calls send nothing to Flurry.
    FLURRY_ENABLE = true;

    FlurryAgent.Builder builder = new FlurryAgent.Builder();
    if (appDebuggable) {
      builder.withLogEnabled(true).withLogLevel(Log.VERBOSE);
    } else {
      builder.withLogEnabled(false);
    }

    // A session resumes if the app comes back within 10,000 ms, and each new session logs an
    // onSessionStarted event.
    builder.withContinueSessionMillis(10 * 1000L).withListener(new FlurryAgentListener() {
      @Override
      public void onSessionStarted() {
        FlurryAgent.logEvent("onSessionStarted");
      }
    }).build(context, flurryKey);
    // Turns Flurry's own logging off once the agent is built, whatever the builder set above.
    FlurryAgent.setLogEnabled(false);

    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    // The receiver is registered on the Application context and is not unregistered here, and each
    // screen-on broadcast is logged under its action name.
    context.registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) return;
        FlurryAgent.logEvent(action);
      }
    }, filter);


    FlurryAgent.logEvent("init");
  }


  @Override
  public void flurryLogEvent(String eventName) {
    // Calls Flurry directly, without the FLURRY_ENABLE check that SylaTecForeignSDK.logByFlurry
    // makes.
    FlurryAgent.logEvent(eventName);
  }

}
