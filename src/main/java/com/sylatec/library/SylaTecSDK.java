/*
 * Each static method resolves the implementation through GetSDK, which caches it in SDK after
 * reading the class name from the manifest meta-data key SylatecSDK_Name and creating the class by
 * reflection. A failed lookup throws RuntimeException. The exception is a manifest with no
 * meta-data at all: SDK then stays null, GetSDK returns null, and the lookup runs again on the
 * next call.
 */
package com.sylatec.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;

import unnamed.AppContext;

/**
 * Static facade called from Unity. Every method forwards to the BaseSylaTecSDK implementation
 * named in the manifest.
 */
public class SylaTecSDK {
  /**
   * This field is public and non-final, so assigning it directly bypasses the manifest lookup.
   */
  public static BaseSylaTecSDK SDK;


  public static BaseSylaTecSDK GetSDK() {
    if (SDK == null) {
      // AppContext must already hold a context; SylaTecInitProvider.onCreate calls AppContext.init
      // at startup.
      String packageName = AppContext.getAppContext().getPackageName();
      ApplicationInfo appInfo = null;
      try {
        appInfo = AppContext.getAppContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
      } catch (PackageManager.NameNotFoundException e) {
        // Only the message is kept; the original exception is not chained as the cause.
        throw new RuntimeException(e.getMessage());
      }
      if (appInfo.metaData != null) {
        // The cast expects a string value, and a non-string meta-data value throws
        // ClassCastException here, outside the try below.
        String sdkName = (String) appInfo.metaData.get("SylatecSDK_Name");
        Log.i("SylatecSDK", "sdkName=" + sdkName);
        // A missing SylatecSDK_Name key fails hard with a RuntimeException instead of falling
        // back to a default.
        if (sdkName == null) throw new RuntimeException("SylatecSDK_Name没有在 AndroidManifest.xml中配置");
        try {
          // The named class needs a public no-argument constructor and must extend
          // BaseSylaTecSDK. A wrong class name, a failed instantiation or a failed cast all
          // surface as a RuntimeException.
          SDK = (BaseSylaTecSDK) Class.forName(sdkName).newInstance();
        } catch (Exception e) {
          throw new RuntimeException(e.getMessage());
        }
      }
    }
    return SDK;
  }


  /**
   * Returns the body that SylaTecForeignPushInitor put into the launch intent, and clears it.
   */
  public static String takeLatestPUSHMessageBody (Activity activity) {
    return GetSDK().takeLatestPUSHMessageBody(activity);
  }

  public static void setPersonalizedAdAgree(boolean agree) {
    // When the implementation is SylaTecForeignSDK, the choice also goes to
    // ChannelPrefs.updateOptIn after the base class handles it.
    GetSDK().setPersonalizedAdAgree(agree);
  }

  public static boolean isPersonalizedAdEnable() {
    return GetSDK().isPersonalizedAdEnable();
  }

  public static boolean isEurope() {
    return GetSDK().isEurope();
  }



  public static String getCID() {
    return GetSDK().getCID();
  }

  //设备上报
  public static void logMainPageShow() {
    GetSDK().logMainPageShow();
  }

  public static void logRegister(String accountId, String accountType, int age, int gender) {
    GetSDK().logRegister(accountId, accountType, age, gender);
  }

  public static void logLogin() {
    GetSDK().logLogin();
  }
  public static void logLogin(String accountId, String accountLevel) {
    GetSDK().logLogin(accountId, accountLevel);
  }

  /**
   * realCoinNum is a decimal amount in currencyType, while virtualCoinNum and iapNum are counts;
   * all are passed on unchanged.
   */
  public static void logPaySuccess(String transactionId, String paymentType, String currencyType, double realCoinNum, long virtualCoinNum, String iapName, long iapNum) {
    GetSDK().logPaySuccess(transactionId, paymentType, currencyType, realCoinNum, virtualCoinNum, iapName, iapNum);
  }
  public static void logSubscribe(String transactionId, String paymentType, String currencyType, double realCoinNum) {
    GetSDK().logSubscribe(transactionId, paymentType, currencyType, realCoinNum);
  }

  //游戏上报
  public static void logBuy(String itemName) {
    GetSDK().logBuy(itemName);
  }
  public static void logBuy(String itemName, long itemNum, double itemTotalPrice) {
    GetSDK().logBuy(itemName, itemNum, itemTotalPrice);
  }
  public static void logSell(String itemName, long itemNum, double itemTotalPrice) {
    GetSDK().logSell(itemName, itemNum, itemTotalPrice);
  }

  public static void logQuestBegin(int questIndex) {
    GetSDK().logQuestBegin(questIndex);
  }
  public static void logQuestCompleted(int questIndex) {
    GetSDK().logQuestCompleted(questIndex);
  }
  public static void logQuestCompleted(int questIndex,long completeTime) {
    GetSDK().logQuestCompleted(questIndex,completeTime);
  }
  public static void logQuestFailed(int questIndex) {
    GetSDK().logQuestFailed(questIndex);
  }
  public static void logQuestFailed(int questIndex, String questType,String questId,String questName,int progress,int times) {
    GetSDK().logQuestFailed(questIndex, questType, questId, questName, progress, times);
  }
  public static void logQuestBegin(int questIndex, String questType,String questId,String questName,int progress,int times) {
    GetSDK().logQuestBegin(questIndex, questType, questId, questName, progress, times);
  }
  public static void logQuestCompleted(int questIndex, String questType,String questId,String questName,int progress,int times) {
    GetSDK().logQuestCompleted(questIndex, questType, questId, questName, progress, times);
  }
  public static void logQuestCompleted(int questIndex, String questType,String questId,String questName,int progress,int times,long completeTime) {
    GetSDK().logQuestCompleted(questIndex, questType, questId, questName, progress, times, completeTime);
  }


  //广告上报
  public static void logAdvReady(String trigger, String adType, int isReady) {
    // isReady is an int rather than a boolean and is forwarded exactly as given.
    GetSDK().logAdvReady(trigger, adType, isReady);
  }
  public static void logAdvOpen(String trigger, String adType) {
    GetSDK().logAdvOpen(trigger, adType);
  }
  public static void logAdvContentShow(String trigger, String adType) {
    GetSDK().logAdvContentShow(trigger, adType);
  }
  public static void logAdvContentClick(String trigger, String adType) {
    GetSDK().logAdvContentClick(trigger, adType);
  }
  public static void logAdvRewarded(String trigger) {
    GetSDK().logAdvRewarded(trigger);
  }
  public static void logAdvClose(String trigger, String adType) {
    GetSDK().logAdvClose(trigger, adType);
  }

  //GDPR配置
  public static void logGdprPageShow() {
    GetSDK().logGdprPageShow();
  }
  public static void logGdprAgree() {
    GetSDK().logGdprAgree();
  }
  public static void logGdprDisagree() {
    GetSDK().logGdprDisagree();
  }



  //点击事件
  public static void logCoreClick(String name) {
    GetSDK().logCoreClick(name);
  }

  // 功能触发
  public static void logCoreOperation(String name, String status) {
    GetSDK().logCoreOperation(name, status);
  }

  /**
   *  上报功能弹出事件
   * @param name  功能名称，如商店，弹窗名称
   */
  public static void logCoreShow(String name){
    GetSDK().logCoreShow(name);
  }

  // 自定义事件
  public static void logCustomEvent(String name, String customParamsJson){
    // customParamsJson is handed on as a raw string; nothing here parses or checks it.
    GetSDK().logCustomEvent(name, customParamsJson);
  }

  // 页面停留时长
  public static void logPageDurationEvent(long duration){
    GetSDK().logPageDurationEvent(duration);
  }

  // 开发状态日志
  public static void logDebug(String name, String action, String text, String resultCode, String flag){
    GetSDK().logDebug(name, action, text, resultCode, flag);
  }

  /**
   *   获取配置文件值
   */
  public static String getCloudAttributeValue(String fileName, String attributeName) {
    return GetSDK().getCloudAttributeValue(fileName, attributeName);
  }


  // xruntime 获取云控配置
  public static String getCloudFileContent(String fileName) {
    return GetSDK().getCloudFileContent(fileName);
  }


  /**
   *  监听版本升级
   */
  public static void registerCloudUpdateListener(CloudFileUpdateListener listener, String fileName) {
    // The listener is registered through the resolved SDK, and this class keeps no reference to
    // it.
    GetSDK().registerCloudUpdateListener(listener, fileName);
  }

  // xruntime 获取版本文件路径
  public static String getCloudFilePath(String fileName) {
    return GetSDK().getCloudFilePath(fileName);
  }

  // 分享文字
  public static void shareText(final String shareDialogTitle, final String title, String content){
    GetSDK().shareText(shareDialogTitle, title, content);
  }

  // 分享图片
  public static void shareImage(byte[] imageData){
    // The array reference is forwarded, not a copy, so later changes by the caller are visible to
    // the receiver.
    GetSDK().shareImage(imageData);
  }



  public static void logByBranch(String eventName) {
    GetSDK().logByBranch(eventName);
  }


  public static void logByBranch(String eventName, Bundle params) {
    GetSDK().logByBranch(eventName, params);
  }

  public static void logByFlurry(String eventName) {
    // Under SylaTecForeignSDK the event reaches Flurry only if initFlurry found a key and set
    // FLURRY_ENABLE; both overloads behave this way.
    GetSDK().logByFlurry(eventName);
  }

  public static void logByFlurry(String eventName, HashMap<String, String> params) {
    GetSDK().logByFlurry(eventName, params);
  }

  public static void logEvent(int id, Bundle bundle) {
    GetSDK().logEvent(id, bundle);
  }

  public static void logClick(String eventName) {
    GetSDK().logClick(eventName);
  }
  public static void logClick(String eventName, Bundle params) {
    GetSDK().logClick(eventName, params);
  }


  public static void setStatusCollector(UnityStatusCollectorInterface collectorInterface) {
    GetSDK().setStatusCollector(collectorInterface);
  }

  public static void logByFacebook(String eventName, Bundle params) {
    // Under SylaTecForeignSDK the event is also sent through a Facebook AppEventsLogger after the
    // base class handles it.
    GetSDK().logByFacebook(eventName, params);
  }

  public static void logByAdjust(String eventToken) {
    GetSDK().logByAdjust(eventToken);
  }
  public static void logByAdjust(String eventToken, double revenue, String currency) {
    GetSDK().logByAdjust(eventToken, revenue, currency);
  }

  public static void initUMeng(Context context) {
    GetSDK().initUMeng(context);
  }

  public static void install(Application context, int logLevel, String delayConfig, boolean debuggable, String crittercismKey, int intervalMin, int pathHotMin) {
    // All seven arguments are forwarded unchanged, and none is checked here.
    GetSDK().install(context, logLevel, delayConfig, debuggable, crittercismKey, intervalMin, pathHotMin);
  }


  public static void openURL(String url) {
    GetSDK().openURL(url);
  }

  public static String getChannelID() {
    return GetSDK().getChannelID();
  }

  public static String getAppId() {
    return GetSDK().getAppId();
  }

  public static boolean isNewUser() {
    return GetSDK().isNewUser();
  }

  public static void manualCheckUpdate() {
    GetSDK().manualCheckUpdate();
  }

  public static boolean canUpdate() {
    return GetSDK().canUpdate();
  }

  public static void silentUploadThrowable(String logString, String stackTrace) {
    // Under SylaTecForeignSDK this also turns on Hera crash reporting and reports one
    // RuntimeException built from both strings.
    GetSDK().silentUploadThrowable(logString, stackTrace);
  }
}
