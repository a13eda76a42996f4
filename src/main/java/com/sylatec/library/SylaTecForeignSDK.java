/*
 * Overrides BaseSylaTecSDK so that most calls first run the base behaviour and then also reach the
 * Flurry, Facebook, Hera and ad-consent services that SylaTecForeignProvider starts. Push bodies
 * are read back from the launch intent's PUSH_BODY extra. Flurry calls are gated on
 * BaseSylaTecProvider.FLURRY_ENABLE; the Facebook and Hera calls are not.
 */
package com.sylatec.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

import unnamed.AdConsentHelper;
import unnamed.AppContext;
import unnamed.ChannelPrefs;
import unnamed.HeraSdk;

public class SylaTecForeignSDK extends BaseSylaTecSDK {

  @Override
  public String takeLatestPUSHMessageBody (Activity activity) {
    Intent intent = activity.getIntent();
    if (intent == null) return "";
    String body = intent.getStringExtra("PUSH_BODY");
    // Overwriting the extra makes each body one-shot: a second call on the same intent returns "".
    intent.putExtra("PUSH_BODY", "");
    return body == null ? "" : body;
  }

  @Override
  public void setPersonalizedAdAgree(boolean agree) {
    // The base class handles the choice first, then the channel preference records the opt-in.
    super.setPersonalizedAdAgree(agree);
    ChannelPrefs.updateOptIn(AppContext.getContext(), agree);
  }

  @Override
  public boolean isPersonalizedAdEnable() {
    // The answer comes from AdConsentHelper alone; the base class is not asked.
    return AdConsentHelper.isAdEnabled(AppContext.getContext());
  }


  @Override
  public void logByFlurry(String eventName) {
    super.logByFlurry(eventName);
    if (BaseSylaTecProvider.FLURRY_ENABLE) {
      FlurryAgent.logEvent(eventName);
    }
  }

  @Override
  public void logByFlurry(String eventName, HashMap<String, String> params) {
    super.logByFlurry(eventName, params);
    if (BaseSylaTecProvider.FLURRY_ENABLE) {
      FlurryAgent.logEvent(eventName, params);
    }
  }

  @Override
  public void logByFacebook(String eventName, Bundle params) {
    super.logByFacebook(eventName, params);
    // A new AppEventsLogger is created on every call.
    AppEventsLogger logger = AppEventsLogger.newLogger(AppContext.getContext());
    logger.logEvent(eventName, params);
  }

  @Override
  public void silentUploadThrowable(String logString, String stackTrace) {
    super.silentUploadThrowable(logString, stackTrace);
    // Crash reporting is switched on before each report, and the two strings are joined by the
    // platform line separator into one exception message.
    HeraSdk.setCrashReportingEnabled(AppContext.getContext(), true);
    HeraSdk.reportException(new RuntimeException("logString=" + logString + System.getProperty("line.separator") + "Unity stackTrace=" + stackTrace));
  }



}
