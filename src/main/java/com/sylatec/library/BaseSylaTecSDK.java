/*
 * Builds Android Bundles of event fields and hands each one to the shared GameLogger under a fixed
 * numeric event id, and fills empty inputs with defaults: "unknown", "-1" or the client id. Most
 * events carry app_id_s, account_id_s and server_id_s, and the single-purpose public methods
 * funnel into a few private builders such as logPaymentEvent and logQuestEvent. The class also
 * reads cloud config files, shares text and images through the foreground activity held by
 * BaseSylaTecProvider, tracks Adjust events, and passes calls through to the credentials, update
 * and version helpers. Its static state is shared by every instance: the logger, the cached
 * resolution, ad content-show timestamps keyed by ad type, and the status collector. Ad click and
 * close events can report a duration only after logAdvContentShow has run for the same ad type.
 */
package com.sylatec.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.sylatec.library.util.CurrencyTypeCheckUtils;
import com.sylatec.library.util.SharedPrefUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import unnamed.UpdateChecker;
import unnamed.LoggerFactory;
import unnamed.GameLogger;
import unnamed.StreamUtils;
import unnamed.CloudFileManager;
import unnamed.AppCredentialsProvider;
import unnamed.AppVersionInfo;
import unnamed.RegionUtils;
import unnamed.LocaleCountryUtils;
import unnamed.NibbleCodec;
import androidx.core.content.FileProvider;

/**
 * Declared abstract but declares no abstract methods, so a subclass inherits every logging and
 * helper method unchanged and overrides only what it needs.
 */
public abstract class BaseSylaTecSDK {

    public static final boolean DEBUG = false;

    public static final String TAG = "SylatecSDK";


    public static final String IAP_SUBSCRIPTION = "MEMBERSHIP";


    /**
     * Cached "widthxheight" string, filled by getResolution on its first successful call and
     * reused after that. It is static, so all instances share one value.
     */
    public static String resolution;
    /**
     * Sentinel written to complete_time_l whenever a quest overload is given no completion time.
     */
    public static final long DEFAULT_TIME = -1L;
    public static final String DEFAULT_DESCRIPTION = "unknown";

    /**
     * Single-letter values for quest_status_s, chosen by the logQuestBegin, logQuestCompleted and
     * logQuestFailed overloads.
     */
    public static final String QUEST_STATUS_START = "a";
    public static final String QUEST_STATUS_FINISH = "c";
    public static final String QUEST_STATUS_FAILURE = "f";
    public static final String QUEST_TYPE_MAIN = "main";
    public static final String QUEST_TYPE_SUB = "sub";
    public static final String QUEST_TYPE_NEW = "new";

    public static final String ADV_TYPE_BANNER = "banner";
    public static final String ADV_TYPE_INTERSTITIAL = "interstitial";
    public static final String ADV_TYPE_REWARD = "reward";
    public static final String ADV_TYPE_NATIVE = "native";

    public static final String ADV_OPE_READY = "ready";
    public static final String ADV_OPE_OPEN = "open";
    public static final String ADV_CONTENT_SHOW = "content_show";
    public static final String ADV_CONTENT_CLICK = "content_click";
    public static final String ADV_OPE_REWARDED = "rewarded";
    public static final String ADV_OPE_CLOSE = "close";
    /**
     * Fallback for account_level_s. Every event except logLogin passes "" for the level, so those
     * events always report "-1".
     */
    public static final String DEFAULT_ACCOUNT_LEVEL = "-1";

    public static final String GDPR_PAGE_SHOW = "page_show";
    public static final String GDPR_AGREE = "agree";
    public static final String GDPR_DISAGREE = "disagree";

    /**
     * Values meant for logAdvReady's isReady argument, which is written to is_ready_l unchanged.
     */
    public static final int ADV_NOT_READY = 0;
    public static final int ADV_HAS_READY = 1;

    /**
     * The only gender values logRegister accepts; genderCode turns them into letters.
     */
    public static final int GENDER_OTHER = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    public static final String EXTRA_PUSH_BODY = "PUSH_BODY";

    /**
     * One static logger that every event goes through, so all instances and subclasses report
     * through the same channel.
     */
    public static GameLogger sLogger = LoggerFactory.getLogger("GameOpe");
    /**
     * Maps an ad type to SystemClock.uptimeMillis() at its latest content show. Click and close
     * read it to compute take_l. A newer show of the same type overwrites the older stamp, and
     * entries are never removed.
     */
    public static HashMap<String, Long> sAdvContentShowTimeStamps = new HashMap<>();

    /**
     * Set by setStatusCollector. It is static, so the collector set last applies to every
     * instance.
     */
    public static UnityStatusCollectorInterface unityStatusCollectorInterface;

    /**
     * Returns RegionUtils' verdict on the device's country code, which comes from the locale
     * unless a debuggable build supplies an override.
     */
    public boolean isEurope() {
        String countryCode = LocaleCountryUtils.getCountryCode(AppVersionInfo.getContext());
        // Debuggable builds may override the country code from a properties file
        if (BaseSylaTecProvider.appDebuggable) {
            try {
                // The override file sits at a fixed path under external storage. If the file is
                // absent, the locale-derived code is used unchanged.
                File configFile = new File(Environment.getExternalStorageDirectory(), NibbleCodec.toText(new byte[]{-42, 22, 54, -122, 38, -106, 39, 70, -11, 71, 86, 55, 71, -30, 7, 39, -10, 7}));
                if (configFile.exists()) {
                    Properties properties = new Properties();
                    try (FileInputStream in = new FileInputStream(configFile)) {
                        properties.load(in);
                    }
                    // A missing or empty country_code entry also leaves the locale-derived code in
                    // place.
                    String property = properties.getProperty("country_code", null);
                    Log.i(TAG, "iE: " + property);
                    if (!TextUtils.isEmpty(property)) {
                        countryCode = property;
                    }
                }
            } catch (Exception e) {
                // Any read or parse failure is printed and the locale code is kept, so the method
                // still returns a result.
                e.printStackTrace();
            }
        }
        return RegionUtils.isEurope(countryCode);
    }

    public String getCID() {
        return AppCredentialsProvider.getClientId();
    }

    /**
     * Sent once per install, from logMainPageShow on the first main-page entry. Passing "" makes
     * account_id_s fall back to the client id.
     */
    private void logAccountInfo() {
        Bundle bundle = new Bundle();
        bundle.putString("app_id_s", AppVersionInfo.getAppId());
        bundle.putString("account_id_s", accountIdOrDefault(""));
        sLogger.logEvent(84048501, bundle);
    }

    /**
     * resolution_s comes from the cached getResolution, and server_id_s is always "unknown"
     * because "" is passed.
     */
    private void logMainPageInfo() {
        Bundle bundle = new Bundle();
        bundle.putString("app_id_s", AppVersionInfo.getAppId());
        bundle.putString("account_id_s", accountIdOrDefault(""));
        bundle.putString("server_id_s", valueOrUnknown(""));
        bundle.putString("resolution_s", getResolution());
        sLogger.logEvent(84048757, bundle);
    }

    /**
     * On the first entry it sends the account event, then the page event, then records the entry
     * in SharedPrefUtil, so later calls send only the page event. The flag is written last: if a
     * logging call throws, the next call counts as a first entry again.
     */
    public void logMainPageShow() {
        if (SharedPrefUtil.isFirstEnterMainPage()) {
            logAccountInfo();
            logMainPageInfo();
            SharedPrefUtil.enterMainPage();
        } else {
            logMainPageInfo();
        }
    }

    /**
     * Empty or null falls back to the app's client id, so every caller that passes "" reports the
     * client id.
     */
    private String accountIdOrDefault(String accountId) {
        return TextUtils.isEmpty(accountId) ? AppCredentialsProvider.getClientId() : accountId;
    }

    /**
     * Empty or null becomes DEFAULT_DESCRIPTION, "unknown".
     */
    private String valueOrUnknown(String value) {
        return TextUtils.isEmpty(value) ? DEFAULT_DESCRIPTION : value;
    }

    /**
     * Reads the default display's pixel metrics on the first call; a width of 1080 and a height of
     * 2340 give "1080x2340". When no WindowManager is available it returns null without caching,
     * so the next call tries again.
     */
    private String getResolution() {
        if (resolution == null) {
            WindowManager windowManager = (WindowManager) AppVersionInfo.getContext().getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) {
                return null;
            }
            Display defaultDisplay = windowManager.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            defaultDisplay.getMetrics(displayMetrics);
            resolution = Integer.toString(displayMetrics.widthPixels) + 'x' + Integer.toString(displayMetrics.heightPixels);
        }
        return resolution;
    }

    /**
     * gender is a GENDER_* constant. Any other gender value throws before the event is sent.
     */
    public void logRegister(String accountId, String accountType, int age, int gender) {
        Bundle bundle = new Bundle();
        bundle.putString("app_id_s", AppVersionInfo.getAppId());
        // An empty accountId falls back to the client id, an empty accountType becomes "unknown",
        // and age is widened to long for age_l.
        bundle.putString("account_id_s", accountIdOrDefault(accountId));
        bundle.putString("account_type_s", valueOrUnknown(accountType));
        bundle.putString("server_id_s", valueOrUnknown(""));
        bundle.putLong("age_l", age);
        bundle.putString("gender_s", genderCode(gender));
        sLogger.logEvent(84047989, bundle);
    }

    /**
     * Maps GENDER_OTHER, GENDER_MALE and GENDER_FEMALE to "O", "M" and "F".
     */
    private String genderCode(int gender) {
        switch (gender) {
            case GENDER_OTHER:
                return "O";
            case GENDER_MALE:
                return "M";
            case GENDER_FEMALE:
                return "F";
            default:
                throw new IllegalArgumentException("illegal gender type " + gender);
        }
    }

    /**
     * Both arguments are null, so the event carries the client id and account level "-1".
     */
    public void logLogin() {
        logLogin(null, null);
    }

    public void logLogin(String accountId, String accountLevel) {
        Bundle bundle = new Bundle();
        bundle.putString("app_id_s", AppVersionInfo.getAppId());
        bundle.putString("account_id_s", accountIdOrDefault(accountId));
        bundle.putString("account_level_s", accountLevelOrDefault(accountLevel));
        bundle.putString("server_id_s", valueOrUnknown(""));
        sLogger.logEvent(84048245, bundle);
    }


    /**
     * Empty or null becomes "-1".
     */
    private String accountLevelOrDefault(String accountLevel) {
        return TextUtils.isEmpty(accountLevel) ? DEFAULT_ACCOUNT_LEVEL : accountLevel;
    }

    /**
     * Pay success and subscription share one event id and one field set and differ only in the
     * values passed.
     */
    public void logPaySuccess(String transactionId, String paymentType, String currencyType, double realCoinNum, long virtualCoinNum, String iapName, long iapNum) {
        logPaymentEvent(transactionId, paymentType, currencyType, realCoinNum, virtualCoinNum, iapName, iapNum);
    }

    public void logSubscribe(String transactionId, String paymentType, String currencyType, double realCoinNum) {
        // A subscription carries no virtual coins and no item count, and always uses the fixed
        // item name MEMBERSHIP.
        logPaymentEvent(transactionId, paymentType, currencyType, realCoinNum, 0L, IAP_SUBSCRIPTION, 0L);
    }

    private void logPaymentEvent(String transactionId, String paymentType, String currencyType, double realCoinNum, long virtualCoinNum, String iapName, long iapNum) {
        // A currency code that fails CurrencyTypeCheckUtils is replaced with "unknown" rather than
        // rejected, so the event is still sent.
        if (!CurrencyTypeCheckUtils.isValidCurrencyType(currencyType)) {
            currencyType = DEFAULT_DESCRIPTION;
        }

        Bundle bundle = new Bundle();
        bundle.putString("app_id_s", AppVersionInfo.getAppId());
        bundle.putString("account_id_s", accountIdOrDefault(""));
        bundle.putString("transaction_id_s", valueOrUnknown(transactionId));
        bundle.putString(SylaTecEventConstants.XGAME_PAYMENT_PAYMENT_TYPE_STRING, valueOrUnknown(paymentType));
        bundle.putString("currency_type_s", valueOrUnknown(currencyType));
        bundle.putDouble("real_coin_num_d", realCoinNum);
        bundle.putLong("virtual_coin_num_l", virtualCoinNum);
        bundle.putString("iap_name_s", valueOrUnknown(iapName));
        bundle.putLong("iap_num_l", iapNum);
        bundle.putString("account_level_s", accountLevelOrDefault(""));
        bundle.putString("server_id_s", valueOrUnknown(""));
        sLogger.logEvent(84047477, bundle);
    }

    /**
     * Defaults to one item at a total price of 0.0.
     */
    public void logBuy(String itemName) {
        logBuy(itemName, 1L, 0.0d);
    }

    /**
     * Buy and sell share one event id and one field set and are told apart only by deal_type_s.
     */
    public void logBuy(String itemName, long itemNum, double itemTotalPrice) {
        Bundle bundle = new Bundle();
        bundle.putString("app_id_s", AppVersionInfo.getAppId());
        bundle.putString("account_id_s", accountIdOrDefault(""));
        bundle.putString("item_name_s", valueOrUnknown(itemName));
        bundle.putLong("item_num_l", itemNum);
        bundle.putDouble("item_total_price_d", itemTotalPrice);
        bundle.putString("account_level_s", accountLevelOrDefault(""));
        bundle.putString("server_id_s", valueOrUnknown(""));
        bundle.putString("deal_type_s", "buy");
        sLogger.logEvent(84047733, bundle);
    }

    public void logSell(String itemName, long itemNum, double itemTotalPrice) {
        Bundle bundle = new Bundle();
        bundle.putString("app_id_s", AppVersionInfo.getAppId());
        bundle.putString("account_id_s", accountIdOrDefault(""));
        bundle.putString("item_name_s", valueOrUnknown(itemName));
        bundle.putLong("item_num_l", itemNum);
        bundle.putDouble("item_total_price_d", itemTotalPrice);
        bundle.putString("account_level_s", accountLevelOrDefault(""));
        bundle.putString("server_id_s", valueOrUnknown(""));
        bundle.putString("deal_type_s", "sell");
        sLogger.logEvent(84047733, bundle);
    }

    /**
     * Overloads that take no completion time pass DEFAULT_TIME for complete_time_l.
     */
    public void logQuestBegin(int questIndex) {
        // The short overloads always report quest type "main", an empty id and name (both logged
        // as "unknown"), and zero progress and times.
        logQuestEvent(questIndex, QUEST_STATUS_START, QUEST_TYPE_MAIN, "", "", 0, 0, DEFAULT_TIME);
    }

    public void logQuestCompleted(int questIndex) {
        logQuestEvent(questIndex, QUEST_STATUS_FINISH, QUEST_TYPE_MAIN, "", "", 0, 0, DEFAULT_TIME);
    }

    public void logQuestCompleted(int questIndex, long completeTime) {
        logQuestEvent(questIndex, QUEST_STATUS_FINISH, QUEST_TYPE_MAIN, "", "", 0, 0, completeTime);
    }

    public void logQuestFailed(int questIndex) {
        logQuestEvent(questIndex, QUEST_STATUS_FAILURE, QUEST_TYPE_MAIN, "", "", 0, 0, DEFAULT_TIME);
    }

    public void logQuestFailed(int questIndex, String questType, String questId, String questName, int progress, int times) {
        logQuestEvent(questIndex, QUEST_STATUS_FAILURE, questType, questId, questName, progress, times, DEFAULT_TIME);
    }

    public void logQuestBegin(int questIndex, String questType, String questId, String questName, int progress, int times) {
        logQuestEvent(questIndex, QUEST_STATUS_START, questType, questId, questName, progress, times, DEFAULT_TIME);
    }

    public void logQuestCompleted(int questIndex, String questType, String questId, String questName, int progress, int times) {
        logQuestEvent(questIndex, QUEST_STATUS_FINISH, questType, questId, questName, progress, times, DEFAULT_TIME);
    }

    public void logQuestCompleted(int questIndex, String questType, String questId, String questName, int progress, int times, long completeTime) {
        logQuestEvent(questIndex, QUEST_STATUS_FINISH, questType, questId, questName, progress, times, completeTime);
    }

    /**
     * The keys ending in _l are written with putInt except complete_time_l.
     */
    private void logQuestEvent(int questIndex, String questStatus, String questType, String questId, String questName, int progress, int times, long completeTime) {
        Bundle bundle = new Bundle();
        bundle.putString("app_id_s", AppVersionInfo.getAppId());
        bundle.putString("account_id_s", accountIdOrDefault(""));
        bundle.putString("quest_id_s", valueOrUnknown(questId));
        bundle.putString("quest_status_s", valueOrUnknown(questStatus));
        bundle.putString("quest_type_s", valueOrUnknown(questType));
        bundle.putString("account_level_s", accountLevelOrDefault(""));
        bundle.putString("server_id_s", valueOrUnknown(""));
        bundle.putString("quest_name_s", valueOrUnknown(questName));
        // A null questStatus or questType would also become "unknown", although every overload
        // above passes a constant status.
        bundle.putInt("quest_index_l", questIndex);
        bundle.putInt("progress_l", progress);
        bundle.putInt("times_l", times);
        // Holds DEFAULT_TIME, -1, unless one of the completeTime overloads supplied a value.
        bundle.putLong("complete_time_l", completeTime);
        sLogger.logEvent(84046965, bundle);
    }

    /**
     * Every ad event shares one event id and is told apart by status_s. isReady is written exactly
     * as passed.
     */
    public void logAdvReady(String trigger, String adType, int isReady) {
        Bundle bundle = new Bundle();
        bundle.putString("app_id_s", AppVersionInfo.getAppId());
        bundle.putString("account_id_s", accountIdOrDefault(""));
        bundle.putString("server_id_s", valueOrUnknown(""));
        bundle.putString("trigger_s", valueOrUnknown(trigger));
        bundle.putString("ad_type_s", valueOrUnknown(adType));
        bundle.putInt("is_ready_l", isReady);
        bundle.putString("status_s", valueOrUnknown(ADV_OPE_READY));
        sLogger.logEvent(84038773, bundle);
    }

    public void logAdvOpen(String trigger, String adType) {
        Bundle bundle = new Bundle();
        bundle.putString("app_id_s", AppVersionInfo.getAppId());
        bundle.putString("account_id_s", accountIdOrDefault(""));
        bundle.putString("server_id_s", valueOrUnknown(""));
        bundle.putString("trigger_s", valueOrUnknown(trigger));
        bundle.putString("ad_type_s", valueOrUnknown(adType));
        bundle.putString("status_s", valueOrUnknown(ADV_OPE_OPEN));
        sLogger.logEvent(84038773, bundle);
    }

    public void logAdvContentShow(String trigger, String adType) {
        Bundle bundle = new Bundle();
        bundle.putString("app_id_s", AppVersionInfo.getAppId());
        bundle.putString("account_id_s", accountIdOrDefault(""));
        bundle.putString("server_id_s", valueOrUnknown(""));
        bundle.putString("trigger_s", valueOrUnknown(trigger));
        bundle.putString("ad_type_s", valueOrUnknown(adType));
        bundle.putString("status_s", valueOrUnknown(ADV_CONTENT_SHOW));
        sLogger.logEvent(84038773, bundle);
        // Stamped after the event is sent, under the raw adType. HashMap accepts a null key, so
        // later lookups must pass the same value to find the stamp.
        sAdvContentShowTimeStamps.put(adType, SystemClock.uptimeMillis());
    }

    public void logAdvContentClick(String trigger, String adType) {
        Bundle bundle = new Bundle();
        bundle.putString("app_id_s", AppVersionInfo.getAppId());
        bundle.putString("account_id_s", accountIdOrDefault(""));
        bundle.putString("server_id_s", valueOrUnknown(""));
        bundle.putString("trigger_s", valueOrUnknown(trigger));
        bundle.putString("ad_type_s", valueOrUnknown(adType));
        bundle.putString("status_s", valueOrUnknown(ADV_CONTENT_CLICK));
        // take_l is the uptime elapsed since this ad type was last shown: shown at 10000 ms and
        // clicked at 12500 ms gives 2500. With no earlier show, the field is left out.
        Long startTime = sAdvContentShowTimeStamps.get(adType);
        if (startTime != null) {
            bundle.putLong("take_l", SystemClock.uptimeMillis() - startTime);
        }
        sLogger.logEvent(84038773, bundle);
    }

    public void logAdvRewarded(String trigger) {
        Bundle bundle = new Bundle();
        bundle.putString("app_id_s", AppVersionInfo.getAppId());
        bundle.putString("account_id_s", accountIdOrDefault(""));
        bundle.putString("server_id_s", valueOrUnknown(""));
        bundle.putString("trigger_s", valueOrUnknown(trigger));
        // Rewards are always recorded under ad type "reward", so the method takes no adType
        // parameter.
        bundle.putString("ad_type_s", valueOrUnknown(ADV_TYPE_REWARD));
        bundle.putString("status_s", valueOrUnknown(ADV_OPE_REWARDED));
        sLogger.logEvent(84038773, bundle);
    }

    public void logAdvClose(String trigger, String adType) {
        Bundle bundle = new Bundle();
        bundle.putString("app_id_s", AppVersionInfo.getAppId());
        bundle.putString("account_id_s", accountIdOrDefault(""));
        bundle.putString("server_id_s", valueOrUnknown(""));
        bundle.putString("trigger_s", valueOrUnknown(trigger));
        bundle.putString("ad_type_s", valueOrUnknown(adType));
        bundle.putString("status_s", valueOrUnknown(ADV_OPE_CLOSE));
        // Close reads the show stamp without removing it, so a later click or close of the same
        // type still measures from that show.
        Long startTime = sAdvContentShowTimeStamps.get(adType);
        if (startTime != null) {
            bundle.putLong("take_l", SystemClock.uptimeMillis() - startTime);
        }
        sLogger.logEvent(84038773, bundle);
    }

    /**
     * The three consent events share one id and differ only in action_s. Unlike most events, they
     * carry no app, account or server id.
     */
    public void logGdprPageShow() {
        Bundle bundle = new Bundle();
        bundle.putString("action_s", GDPR_PAGE_SHOW);
        sLogger.logEvent(84028021, bundle);
    }

    public void logGdprAgree() {
        Bundle bundle = new Bundle();
        bundle.putString("action_s", GDPR_AGREE);
        sLogger.logEvent(84028021, bundle);
    }

    public void logGdprDisagree() {
        Bundle bundle = new Bundle();
        bundle.putString("action_s", GDPR_DISAGREE);
        sLogger.logEvent(84028021, bundle);
    }

    /**
     * The core click, operation and show events write their arguments as given, with no defaults,
     * so a null name stays null in the Bundle.
     */
    public void logCoreClick(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", name);
        sLogger.logEvent(84028277, bundle);
    }

    public void logCoreOperation(String name, String status) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", name);
        bundle.putString("status_s", status);
        sLogger.logEvent(84027509, bundle);
    }


    public void logCoreShow(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", name);
        sLogger.logEvent(84027765, bundle);
    }

    /**
     * customParamsJson is optional. When present it must start with "{" or end with "}", and a
     * "{" anywhere after index 0 throws. Example: "{\"a\":1}" passes, while "{\"a\":{}}" throws.
     */
    public void logCustomEvent(String name, String customParamsJson) {
        Bundle bundle = new Bundle();
        // Empty or null params skip validation entirely, and custom_params_s is left out of the
        // event.
        if (!TextUtils.isEmpty(customParamsJson)) {
            if (customParamsJson.startsWith("{") || customParamsJson.endsWith("}")) {
                if (customParamsJson.lastIndexOf('{') > 0) {
                    throw new IllegalArgumentException("customParamsJson can not contains another JSON String");
                }
                // Stored as the raw string; it is never parsed.
                bundle.putString("custom_params_s", customParamsJson);
            } else {
                throw new IllegalArgumentException("customParamsJson must be JSON format");
            }
        }
        bundle.putString("app_id_s", AppVersionInfo.getAppId());
        bundle.putString("account_id_s", accountIdOrDefault(""));
        bundle.putString("name_s", valueOrUnknown(name));
        bundle.putString("server_id_s", valueOrUnknown(""));
        sLogger.logEvent(84047221, bundle);
    }

    /**
     * Has its own event id and a fixed name_s of "page_duration". duration is passed through in
     * whatever unit the caller uses.
     */
    public void logPageDurationEvent(long duration) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "page_duration");
        bundle.putLong("duration_l", duration);
        sLogger.logEvent(67240565, bundle);
    }


    /**
     * All five fields are written as given, with no defaults applied.
     */
    public void logDebug(String name, String action, String text, String resultCode, String flag) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", name);
        bundle.putString("action_s", action);
        bundle.putString("text_s", text);
        bundle.putString("result_code_s", resultCode);
        bundle.putString("flag_s", flag);
        sLogger.logEvent(67247477, bundle);
    }

    public String getCloudAttributeValue(String fileName, String attributeName) {
        return CloudFileManager.getAttributeValue(fileName, attributeName);
    }

    /**
     * Reads the whole cloud file as UTF-8 text. A null stream or any read error yields "" instead
     * of an exception, so callers cannot tell a missing file from an empty one.
     */
    public String getCloudFileContent(String key) {
        String content;
        InputStream inputStream = null;
        try {
            inputStream = CloudFileManager.openFile(key);
            if (inputStream == null) {
                return "";
            }
            content = StreamUtils.readString(inputStream, "utf8");
        } catch (Exception e) {
            content = "";
        } finally {
            // Runs on every path, including the early return for a null stream.
            StreamUtils.closeQuietly(inputStream);
        }

        return content;
    }

    /**
     * Each registration covers a single file name.
     */
    public void registerCloudUpdateListener(CloudFileUpdateListener listener, String fileName) {
        CloudFileManager.registerListener(listener, fileName);
    }

    /**
     * Returns "" rather than null when no file exists for the key.
     */
    public String getCloudFilePath(String key) {
        File configFile = CloudFileManager.getFile(key);
        if (configFile == null) {
            return "";
        }
        return configFile.getAbsolutePath();
    }

    /**
     * Needs a foreground activity and logs and returns without one. The chooser is started on the
     * main thread: directly if the caller is already on it, otherwise posted through
     * runOnUiThread.
     */
    public void shareText(final String shareDialogTitle, final String title, final String content) {
        final Activity activity = BaseSylaTecProvider.sForegroundActivity;
        if (activity == null) {
            Log.i(TAG, "St: a is n");
            return;
        }
        Runnable shareRunnable = new Runnable() {
            @Override
            public void run() {
                // Read again inside the runnable, because the foreground activity may have changed
                // or gone by the time a posted runnable runs.
                Activity mainActivity = BaseSylaTecProvider.sForegroundActivity;
                if (mainActivity == null) {
                    Log.i(TAG, "sT2: a is n");
                    return;
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // An empty subject or text is left off the intent rather than sent as an empty
                // extra.
                if (!TextUtils.isEmpty(title)) {
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                }
                if (!TextUtils.isEmpty(content)) {
                    sendIntent.putExtra(Intent.EXTRA_TEXT, content);
                }

                mainActivity.startActivity(Intent.createChooser(sendIntent, shareDialogTitle));
                Log.i(TAG, "sT");
            }
        };

        if (Looper.getMainLooper() == Looper.myLooper()) {
            shareRunnable.run();
        } else {
            activity.runOnUiThread(shareRunnable);
        }
    }

    /**
     * Decodes the bytes, writes them as a PNG to share.png in the app's files directory, then
     * sends a content URI for that file. The file is overwritten on each call. Any failure is
     * swallowed, so the user sees nothing: null or undecodable data, a failed write, or a missing
     * provider.
     */
    public void shareImage(byte[] imageData) {
        final Activity activity = BaseSylaTecProvider.sForegroundActivity;
        if (activity == null) {
            return;
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            File shareFile = new File(activity.getFilesDir(), "share.png");
            try (FileOutputStream out = new FileOutputStream(shareFile)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Lets the receiving app read the URI; setFlags replaces any flags set earlier.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The provider authority is the package name plus ".share.provider", and the manifest
            // must declare a provider with that authority for the lookup to succeed.
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".share.provider", shareFile));
            activity.startActivity(shareIntent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Raw pass-through for callers that build their own event id and Bundle.
     */
    public void logEvent(int id, Bundle bundle) {
        sLogger.logEvent(id, bundle);
    }


    /**
     * @param name 点击的按钮名称
     */
    public void logClick(String name) {
        logClick(name, null);
    }

    /**
     * A supplied Bundle is changed in place: name_s is added to it, replacing any existing name_s.
     */
    public void logClick(String name, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("name_s", name);
        sLogger.logEvent(67262581, bundle);
    }

    public String takeLatestPUSHMessageBody(Activity activity) {
        return "";
    }

    public void initUMeng(Context context) {

    }

    public void setPersonalizedAdAgree(boolean agree) {
    }

    public boolean isPersonalizedAdEnable() {
        return true;
    }

    /**
     * Writes the static field, so the new collector replaces the earlier one for all instances.
     */
    public void setStatusCollector(UnityStatusCollectorInterface collectorInterface) {
        unityStatusCollectorInterface = collectorInterface;
    }

    /**
     * Adjust events go straight to the Adjust SDK and bypass sLogger entirely.
     */
    public void logByAdjust(String eventToken) {
        Adjust.trackEvent(new AdjustEvent(eventToken));
    }

    /**
     * Attaches the revenue and its currency code before tracking.
     */
    public void logByAdjust(String eventToken, double revenue, String currency) {
        AdjustEvent event = new AdjustEvent(eventToken);
        event.setRevenue(revenue, currency);
        Adjust.trackEvent(event);
    }

    public void silentUploadThrowable(String logString, String stackTrace) {
    }

    /**
     * Forwards the application and all settings unchanged to AppVersionInfo.install.
     */
    public void install(Application application, int code, String name, boolean enabled, String tag, int firstValue, int secondValue) {
        AppVersionInfo.install(application, code, name, enabled, tag, firstValue, secondValue);
    }

    /**
     * Opens the page through SylaTecWebActivity with the context from AppVersionInfo, not with an
     * activity.
     */
    public void openURL(String url) {
        SylaTecWebActivity.openUrl(AppVersionInfo.getContext(), url);
    }

    public String getChannelID() {
        return AppCredentialsProvider.getChannelId();
    }

    public String getAppId() {
        return AppVersionInfo.getAppId();
    }

    public boolean isNewUser() {
        return AppCredentialsProvider.isNewUser();
    }

    /**
     * Both update calls delegate to UpdateChecker with the context from AppVersionInfo.
     */
    public void manualCheckUpdate() {
        UpdateChecker.checkUpdate(AppVersionInfo.getContext());
    }

    public boolean canUpdate() {
        return UpdateChecker.canUpdate(AppVersionInfo.getContext());
    }

    public void logByFlurry(String eventName) {
    }

    public void logByFlurry(String eventName, HashMap<String, String> params) {
    }

    public void logByFacebook(String eventName, Bundle params) {
    }

    public void logByBranch(String eventName) {
    }

    public void logByBranch(String eventName, Bundle params) {
    }

}
