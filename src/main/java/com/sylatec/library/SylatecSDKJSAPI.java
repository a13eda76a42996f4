/*
 * Static bridge that a script layer calls with plain strings, numbers and JSON text, each method
 * forwarding its arguments to the matching SylaTecSDK call. Most methods first write their
 * arguments to the debug log, but only while BaseSylaTecProvider.appDebuggable is true; getCID,
 * getChannelID, the logCore methods and logDebug forward without logging. Methods that take JSON
 * expect an array of objects with "key" and "value": logByFlurry flattens it into a string map
 * itself, while logEvent, logClick and logByFacebook pass it through convertJson2Bundle to get a
 * typed Bundle. No state is kept between calls.
 */
package com.sylatec.library;

import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SylatecSDKJSAPI {

    /**
     * Tag shared by the debug lines and by the JSON parse errors logged below.
     */
    public static final String TAG = "SylatecSDKJSAPI";

    public static void setPersonalizedAdAgree(boolean agree) {
        // The flag is read on every call, so changing it at runtime switches this logging on or
        // off at once; the SDK call runs either way.
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "setPersonalizedAdAgree() called with: agree = [" + agree + "]");
        }
        SylaTecSDK.setPersonalizedAdAgree(agree);
    }

    public static boolean isPersonalizedAdEnable() {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "isPersonalizedAdEnable() called");
        }
        return SylaTecSDK.isPersonalizedAdEnable();
    }

    public static boolean isEurope() {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "isEurope() called");
        }
        return SylaTecSDK.isEurope();
    }

    /**
     * Returns the SDK value directly, with no debug log line, unlike the other getters here.
     */
    public static String getCID() {
        return SylaTecSDK.getCID();
    }

    public static void logMainPageShow() {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "logMainPageShow() called");
        }
        SylaTecSDK.logMainPageShow();
    }

    public static void logRegister(String accountId, String accountType, int age, int gender) {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "logRegister() called with: accountId = [" + accountId + "], accountType = [" + accountType + "], age = [" + age + "], gender = [" + gender + "]");
        }
        SylaTecSDK.logRegister(accountId, accountType, age, gender);
    }

    public static void logLoginNoParam() {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "logLoginNoParam() called");
        }
        // Uses the parameterless SDK logLogin; logLogin below is the variant that also passes
        // account id and level.
        SylaTecSDK.logLogin();
    }

    public static void logLogin(String accountId, String accountLevel) {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "logLogin() called with: accountId = [" + accountId + "], accountLevel = [" + accountLevel + "]");
        }
        SylaTecSDK.logLogin(accountId, accountLevel);
    }

    public static void logPaySuccess(String transactionId, String pType, String currencyType, float realCoinNum, int virtualCoinNum, String iapName, int iapNum) {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "logPaySuccess() called with: transactionId = [" + transactionId + "], pType = [" + pType + "], currencyType = [" + currencyType + "], realCoinNum = [" + realCoinNum + "], virtualCoinNum = [" + virtualCoinNum + "], iapName = [" + iapName + "], iapNum = [" + iapNum + "]");
        }
        SylaTecSDK.logPaySuccess(transactionId, pType, currencyType, realCoinNum, virtualCoinNum, iapName, iapNum);
    }

    public static void logSubscribe(String transactionId, String pType, String currencyType, float realCoinNum) {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "logSubscribe() called with: transactionId = [" + transactionId + "], pType = [" + pType + "], currencyType = [" + currencyType + "], realCoinNum = [" + realCoinNum + "]");
        }
        SylaTecSDK.logSubscribe(transactionId, pType, currencyType, realCoinNum);
    }

    public static void logBuyWithItemName(String itemName) {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "logBuyWithItemName() called with: itemName = [" + itemName + "]");
        }
        // Sends only the item name, through the single-argument SDK logBuy; logBuy below adds
        // count and total price.
        SylaTecSDK.logBuy(itemName);
    }

    public static void logBuy(String itemName, int itemNum, float itemTotalPrice) {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "logBuy() called with: itemName = [" + itemName + "], itemNum = [" + itemNum + "], itemTotalPrice = [" + itemTotalPrice + "]");
        }
        SylaTecSDK.logBuy(itemName, itemNum, itemTotalPrice);
    }

    public static void logSell(String itemName, int itemNum, float itemTotalPrice) {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "logSell() called with: itemName = [" + itemName + "], itemNum = [" + itemNum + "], itemTotalPrice = [" + itemTotalPrice + "]");
        }
        SylaTecSDK.logSell(itemName, itemNum, itemTotalPrice);
    }

    public static void logQuestBeginWithIndex(int questIndex) {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "logQuestBeginWithIndex() called with: questIndex = [" + questIndex + "]");
        }
        // The WithIndex variants carry only the quest index and map onto the single-argument SDK
        // overloads.
        SylaTecSDK.logQuestBegin(questIndex);
    }

    public static void logQuestCompletedWithIndex(int questIndex) {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "logQuestCompletedWithIndex() called with: questIndex = [" + questIndex + "]");
        }
        SylaTecSDK.logQuestCompleted(questIndex);
    }

    public static void logQuestCompleted(int questIndex, int completeTime) {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "logQuestCompleted() called with: questIndex = [" + questIndex + "], completeTime = [" + completeTime + "]");
        }
        // Two-argument form: index plus completion time, forwarded unchanged.
        SylaTecSDK.logQuestCompleted(questIndex, completeTime);
    }

    public static void logQuestFailedWithIndex(int questIndex) {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "logQuestFailedWithIndex() called with: questIndex = [" + questIndex + "]");
        }
        SylaTecSDK.logQuestFailed(questIndex);
    }

    public static void logQuestFailed(int questIndex, String questType, String questId, String questName, int progress, int times) {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "logQuestFailed() called with: questIndex = [" + questIndex + "], questType = [" + questType + "], " +
                    "questId = [" + questId + "], questName = [" + questName + "], progress = [" + progress + "], times = [" + times + "]");
        }
        SylaTecSDK.logQuestFailed(questIndex, questType, questId, questName, progress, times);
    }

    public static void logQuestBegin(int questIndex, String questType, String questId, String questName, int progress, int times) {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "logQuestBegin() called with: questIndex = [" + questIndex + "], questType = [" + questType + "], " +
                    "questId = [" + questId + "], questName = [" + questName + "], progress = [" + progress + "], times = [" + times + "]");
        }
        SylaTecSDK.logQuestBegin(questIndex, questType, questId, questName, progress, times);
    }

    public static void logQuestCompleted(int questIndex, String questType, String questId, String questName, int progress, int times) {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "logQuestCompleted() called with: questIndex = [" + questIndex + "], questType = [" + questType + "], " +
                    "questId = [" + questId + "], questName = [" + questName + "], progress = [" + progress + "], times = [" + times + "]");
        }
        SylaTecSDK.logQuestCompleted(questIndex, questType, questId, questName, progress, times);
    }

    public static void logQuestCompleted(int questIndex, String questType, String questId, String questName, int progress, int times, int completeDuration) {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "logQuestCompleted() called with: questIndex = [" + questIndex + "], questType = [" + questType + "], " +
                    "questId = [" + questId + "], questName = [" + questName + "], progress = [" + progress + "], times = [" + times + "], completeDuration = [" + completeDuration + "]");
        }
        // Same as the six-argument logQuestCompleted plus completeDuration, forwarded as the
        // seventh SDK argument.
        SylaTecSDK.logQuestCompleted(questIndex, questType, questId, questName, progress, times, completeDuration);
    }

    /**
     * 上报广告事件, isReady:0/1 表示广告是否准备好播放
     */
    public static void logAdvReady(String trigger, String advType, int isReady) {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "logAdvReady() called with: trigger = [" + trigger + "], advType = [" + advType + "], isReady = [" + isReady + "]");
        }
        // isReady is passed through as given; nothing here checks that it is 0 or 1.
        SylaTecSDK.logAdvReady(trigger, advType, isReady);
    }

    public static void logAdvOpen(String trigger, String advType) {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "logAdvOpen() called with: trigger = [" + trigger + "], advType = [" + advType + "]");
        }
        SylaTecSDK.logAdvOpen(trigger, advType);
    }

    /**
     * 打点-广告内容展示时候调用
     */
    public static void logAdvContentShow(String trigger, String advType) {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "logAdvContentShow() called with: trigger = [" + trigger + "], advType = [" + advType + "]");
        }
        SylaTecSDK.logAdvContentShow(trigger, advType);
    }

    public static void logAdvContentClick(String trigger, String advType) {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "logAdvContentClick() called with: trigger = [" + trigger + "], advType = [" + advType + "]");
        }
        SylaTecSDK.logAdvContentClick(trigger, advType);
    }

    public static void logAdvRewarded(String trigger) {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "logAdvRewarded() called with: trigger = [" + trigger + "]");
        }
        // Unlike the other ad events, only the trigger is reported, with no ad type.
        SylaTecSDK.logAdvRewarded(trigger);
    }

    public static void logAdvClose(String trigger, String advType) {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "logAdvClose() called with: trigger = [" + trigger + "], advType = [" + advType + "]");
        }
        SylaTecSDK.logAdvClose(trigger, advType);
    }

    /**
     * 上报GDPR窗口展示
     */
    public static void logGdprPageShow() {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "logGdprPageShow() called");
        }
        SylaTecSDK.logGdprPageShow();
    }

    public static void logGdprAgree() {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "logGdprAgree() called");
        }
        SylaTecSDK.logGdprAgree();
    }

    public static void logGdprDisagree() {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "logGdprDisagree() called");
        }
        SylaTecSDK.logGdprDisagree();
    }

    public static void logCustomEvent(String name, String customParamsJson) {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "logCustomEvent() called with: name = [" + name + "], customParamsJson = [" + customParamsJson + "]");
        }
        // customParamsJson is forwarded as raw text; unlike logByFlurry, nothing here parses or
        // checks it.
        SylaTecSDK.logCustomEvent(name, customParamsJson);
    }

    public static String getCloudAttributeValue(String fileName, String attributeName) {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "getCloudAttributeValue() called with: fileName = [" + fileName + "], attributeName = [" + attributeName + "]");
        }
        // Returns whatever the SDK returns for the file and attribute; there is no fallback value
        // here.
        return SylaTecSDK.getCloudAttributeValue(fileName, attributeName);
    }

    public static String getCloudFileContent(String fileName) {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "getCloudFileContent() called with: fileName = [" + fileName + "]");
        }
        return SylaTecSDK.getCloudFileContent(fileName);
    }

    public static void shareText(String shareDialogTitle, String title, String content) {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "shareText() called with: shareDialogTitle = [" + shareDialogTitle + "], title = [" + title + "], content = [" + content + "]");
        }
        SylaTecSDK.shareText(shareDialogTitle, title, content);
    }

    public static void logByFlurryNoParams(String eventName) {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "logByFlurryNoParams() called with: eventName = [" + eventName + "]");
        }
        SylaTecSDK.logByFlurry(eventName);
    }

    public static void logByFlurry(String eventName, String paramsAsJson) {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "logByFlurry() called with: eventName = [" + eventName + "], paramsAsJson = [" + paramsAsJson + "]");
        }
        // A new map per call; if the array repeats a key, the later entry wins because put
        // overwrites.
        HashMap<String, String> params = new HashMap<>();
        try {
            // Expected input looks like
            // [{"key":"level","value":"3"},{"key":"mode","value":"hard"}], which yields the map
            // {level=3, mode=hard}.
            JSONArray kv = new JSONArray(paramsAsJson);
            int length = kv.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = kv.getJSONObject(i);
                String key = object.getString("key");
                String value = object.getString("value");
                params.put(key, value);
            }
        } catch (JSONException e) {
            // A malformed array, or an element without key or value, ends the loop here; pairs
            // already put stay in params, and the event is still sent below with that partial map,
            // or an empty one.
            Log.e(TAG, "logByFlurry: ", e);
        }

        SylaTecSDK.logByFlurry(eventName, params);
    }

    /**
     * Turns the same key/value array into a Bundle, picking the put method from the Java class
     * that org.json produced for each parsed value.
     */
    public static Bundle convertJson2Bundle(String paramsAsJson) {
        Bundle bundle = new Bundle();
        try {
            JSONArray kv = new JSONArray(paramsAsJson);
            int length = kv.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = kv.getJSONObject(i);
                String key = object.getString("key");
                // get keeps the parsed type, so the JSON literal decides it: "3" in quotes is a
                // String, 3 an Integer, 3.0 a Double.
                Object value = object.get("value");
                // Classes are compared exactly, so each value must be one of the boxed types
                // listed below to be stored.
                Class<?> vCls = value.getClass();
                if (vCls == String.class) {
                    bundle.putString(key, (String) value);
                } else if (vCls == Integer.class) {
                    bundle.putInt(key, (Integer) value);
                } else if (vCls == Long.class) {
                    // Long comes from whole numbers too large for int, for example 5000000000.
                    bundle.putLong(key, (Long) value);
                } else if (vCls == Float.class || vCls == Double.class) {
                    // JSON parsing yields Double for decimal numbers
                    bundle.putFloat(key, ((Number) value).floatValue());
                } else if (vCls == Boolean.class) {
                    // Booleans come from the bare literals true and false; the quoted "true" is
                    // stored as a String above.
                    bundle.putBoolean(key, (Boolean) value);
                } else {
                    // Nested objects, arrays and JSON null end up here; IllegalArgumentException
                    // is not a JSONException, so it passes the catch below and leaves
                    // convertJson2Bundle and its caller before the SDK call.
                    throw new IllegalArgumentException("Not support value type, " + key + ", " + value);
                }
            }
        } catch (JSONException e) {
            // On a parse error the returned bundle holds the entries put before it, possibly none,
            // and the caller still sends its event.
            Log.e(TAG, "convertJson2Bundle: ", e);
        }
        return bundle;
    }

    public static void logEvent(int eventId, String paramsAsJson) {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "logEvent() called with: eventId = [" + eventId + "], paramsAsJson = [" + paramsAsJson + "]");
        }
        // The Bundle is built before the SDK call, so an unsupported value type stops the event
        // from being sent.
        SylaTecSDK.logEvent(eventId, convertJson2Bundle(paramsAsJson));
    }

    public static void logClickNoParams(String name) {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "logClick() called with: name = [" + name + "]");
        }
        SylaTecSDK.logClick(name);
    }

    public static void logClick(String eventName, String params) {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "logClick() called with: name = [" + eventName + "], paramsAsJson = [" + params + "]");
        }
        // Same conversion as logEvent; the two-argument form goes to the SDK logClick overload
        // that takes a Bundle, while logClickNoParams uses the one that takes only the name.
        SylaTecSDK.logClick(eventName, convertJson2Bundle(params));
    }

    public static void logByFacebook(String eventName, String paramsAsJson) {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "logByFacebook() called with: eventName = [" + eventName + "], paramsAsJson = [" + paramsAsJson + "]");
        }
        // Values keep their JSON types in the Bundle, unlike logByFlurry, which reads every value
        // as a String.
        SylaTecSDK.logByFacebook(eventName, convertJson2Bundle(paramsAsJson));
    }

    public static void logByAdjust(String eventToken) {
        if (BaseSylaTecProvider.appDebuggable) {
            Log.d(TAG, "logByAdjust() called with: eventToken = [" + eventToken + "]");
        }
        // The token is forwarded as given, with no extra parameters.
        SylaTecSDK.logByAdjust(eventToken);
    }

    public static String getChannelID() {
        return SylaTecSDK.getChannelID();
    }


    public static void logCoreClick(String name) {
        // The logCore methods and logDebug skip the appDebuggable log and go straight to the SDK.
        SylaTecSDK.logCoreClick(name);
    }

    public static void logCoreOperation(String name, String status) {
        SylaTecSDK.logCoreOperation(name, status);
    }

    public static void logCoreShow(String name) {
        SylaTecSDK.logCoreShow(name);
    }

    public static void logDebug(String name, String action, String text, String resultCode, String flag) {
        // All five strings are passed in the same order they are received.
        SylaTecSDK.logDebug(name, action, text, resultCode, flag);
    }
}
