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
  public static BaseSylaTecSDK SDK;


  /**
   * The implementation is created lazily on the first call and reused after that.
   */
  public static BaseSylaTecSDK GetSDK() {
    if (SDK == null) {
      String packageName = AppContext.getAppContext().getPackageName();
      ApplicationInfo appInfo = null;
      try {
        appInfo = AppContext.getAppContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
      } catch (PackageManager.NameNotFoundException e) {
        // If the own package cannot be found, a RuntimeException is thrown that carries only the
        // message, not the cause.
        throw new RuntimeException(e.getMessage());
      }
      // With no meta-data block at all, SDK stays null and null is returned.
      if (appInfo.metaData != null) {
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

  public static void setPersonalizedAdAgree(boolean flag) {
    GetSDK().setPersonalizedAdAgree(flag);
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

  public static void logRegister(String method, String account, int game, int val) {
    GetSDK().logRegister(method, account, game, val);
  }

  public static void logLogin() {
    GetSDK().logLogin();
  }
  public static void logLogin(String userId, String method) {
    GetSDK().logLogin(userId, method);
  }

  public static void logPaySuccess(String item, String order, String currency, double currency_amount, long virtual_currency_amount, String method, long is_firstpay) {
    GetSDK().logPaySuccess(item, order, currency, currency_amount, virtual_currency_amount, method, is_firstpay);
  }
  public static void logSubscribe(String order, String item, String currency, double value) {
    GetSDK().logSubscribe(order, item, currency, value);
  }

  //游戏上报
  public static void logBuy(String item) {
    GetSDK().logBuy(item);
  }
  public static void logBuy(String item, long value, double revenue) {
    GetSDK().logBuy(item, value, revenue);
  }
  public static void logSell(String item, long value, double revenue) {
    GetSDK().logSell(item, value, revenue);
  }

  public static void logQuestBegin(int quest_id) {
    GetSDK().logQuestBegin(quest_id);
  }
  public static void logQuestCompleted(int quest_id) {
    GetSDK().logQuestCompleted(quest_id);
  }
  public static void logQuestCompleted(int quest_id,long level) {
    GetSDK().logQuestCompleted(quest_id,level);
  }
  public static void logQuestFailed(int quest_id) {
    GetSDK().logQuestFailed(quest_id);
  }
  public static void logQuestFailed(int quest_id, String quest_level,String difficulty_type,String time_str,int level,int score) {
    GetSDK().logQuestFailed(quest_id, quest_level, difficulty_type, time_str, level, score);
  }
  public static void logQuestBegin(int quest_id, String quest_level,String difficulty_type,String time_str,int level,int score) {
    GetSDK().logQuestBegin(quest_id, quest_level, difficulty_type, time_str, level, score);
  }
  public static void logQuestCompleted(int quest_id, String quest_level,String difficulty_type,String time_str,int level,int score) {
    GetSDK().logQuestCompleted(quest_id, quest_level, difficulty_type, time_str, level, score);
  }
  public static void logQuestCompleted(int quest_id, String quest_level,String difficulty_type,String time_str,int level,int score,long totalTime) {
    GetSDK().logQuestCompleted(quest_id, quest_level, difficulty_type, time_str, level, score, totalTime);
  }


  //广告上报
  public static void logAdvReady(String advType, String advId, int success) {
    GetSDK().logAdvReady(advType, advId, success);
  }
  public static void logAdvOpen(String advType, String advId) {
    GetSDK().logAdvOpen(advType, advId);
  }
  public static void logAdvContentShow(String advType, String advId) {
    GetSDK().logAdvContentShow(advType, advId);
  }
  public static void logAdvContentClick(String advType, String advId) {
    GetSDK().logAdvContentClick(advType, advId);
  }
  public static void logAdvRewarded(String advType) {
    GetSDK().logAdvRewarded(advType);
  }
  public static void logAdvClose(String advType, String advId) {
    GetSDK().logAdvClose(advType, advId);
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
  public static void logCoreClick(String label) {
    GetSDK().logCoreClick(label);
  }

  // 功能触发
  public static void logCoreOperation(String label, String targetId) {
    GetSDK().logCoreOperation(label, targetId);
  }

  /**
   *  上报功能弹出事件
   * @param label  功能名称，如商店，弹窗名称
   */
  public static void logCoreShow(String label){
    GetSDK().logCoreShow(label);
  }

  // 自定义事件
  public static void logCustomEvent(String label, String targetId){
    GetSDK().logCustomEvent(label, targetId);
  }

  // 页面停留时长
  public static void logPageDurationEvent(long time){
    GetSDK().logPageDurationEvent(time);
  }

  // 开发状态日志
  public static void logDebug(String level, String label, String type, String stackTrace, String message){
    GetSDK().logDebug(level, label, type, stackTrace, message);
  }

  /**
   *   获取配置文件值
   */
  public static String getCloudAttributeValue(String fileName, String arrtibuteName) {
    return GetSDK().getCloudAttributeValue(fileName, arrtibuteName);
  }


  // xruntime 获取云控配置
  public static String getCloudFileContent(String fileName) {
    return GetSDK().getCloudFileContent(fileName);
  }


  /**
   *  监听版本升级
   */
  public static void registerCloudUpdateListener(CloudFileUpdateListener listener, String version) {
    GetSDK().registerCloudUpdateListener(listener, version);
  }

  // xruntime 获取版本文件路径
  public static String getCloudFilePath(String fileName) {
    return GetSDK().getCloudFilePath(fileName);
  }

  // 分享文字
  public static void shareText(final String shareTo, final String content, String description){
    GetSDK().shareText(shareTo, content, description);
  }

  // 分享图片
  public static void shareImage(byte[] bytes){
    GetSDK().shareImage(bytes);
  }



  public static void logByBranch(String eventName) {
    GetSDK().logByBranch(eventName);
  }


  public static void logByBranch(String eventName, Bundle params) {
    GetSDK().logByBranch(eventName, params);
  }

  public static void logByFlurry(String eventName) {
    GetSDK().logByFlurry(eventName);
  }

  public static void logByFlurry(String eventName, HashMap<String, String> params) {
    GetSDK().logByFlurry(eventName, params);
  }

  public static void logEvent(int event_id, Bundle eventParams) {
    GetSDK().logEvent(event_id, eventParams);
  }

  public static void logClick(String eventName) {
    GetSDK().logClick(eventName);
  }
  public static void logClick(String eventName, Bundle params) {
    GetSDK().logClick(eventName, params);
  }


  public static void setStatusCollector(UnityStatusCollectorInterface usci) {
    GetSDK().setStatusCollector(usci);
  }

  public static void logByFacebook(String eventName, Bundle params) {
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

  /**
   * Delegates unchanged. Every argument is passed through to the selected implementation.
   */
  public static void install(Application context, int logLevel, String delayConfig, boolean debuggable, String crittercismKey, int intervalMin, int pathHotMin) {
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

  /**
   * In the foreign build, this forces crash reporting on and sends both strings as one exception.
   */
  public static void silentUploadThrowable(String logString, String stackTrace) {
    GetSDK().silentUploadThrowable(logString, stackTrace);
  }
}
