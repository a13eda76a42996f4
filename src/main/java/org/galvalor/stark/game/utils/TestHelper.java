/*
 * Sets the test-ads mode of up to four ad SDKs (AdColony, AppLovin, Facebook ads and Unity) to the
 * given value and logs the resulting state. Each SDK is touched only if its class can be loaded.
 * Each one also sits in its own try block, so an exception from one SDK does not stop the others.
 */
package org.galvalor.stark.game.utils;

import android.content.Context;
import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.AdSettings;
import com.unity3d.services.core.properties.SdkProperties;

public class TestHelper {
    private static final String TAG = "Stark.TestHelper";

    public static void setTestMode(Context context, boolean isTest) {

        //Adcolony Test Mode
        try {
            // The presence check comes first, so an app built without this SDK skips the block
            // instead of touching the missing class.
            if(isClassPresent("com.adcolony.sdk.AdColony")) {
                Log.d(TAG, "AdColony set test mode ");
                AdColony.getAppOptions().setTestModeEnabled(isTest);
                // Reads the value back, so the log shows what the SDK actually holds after the
                // call.
                Log.d(TAG, "AdColony  Test Mode = " + AdColony.getAppOptions().getTestModeEnabled());
            }
        } catch (Exception e) {
            Log.d(TAG, "AdColony set test mode error" + e.getMessage());
        }

        //Applovin Test Mode
        try {
            if(isClassPresent("com.applovin.sdk.AppLovinSdk")) {
                Log.d(TAG, "Applovin set test mode ");
                // Unlike the other three, AppLovin's setting is reached through the instance
                // obtained for the given context.
                AppLovinSdk sdk = AppLovinSdk.getInstance(context);
                sdk.getSettings().setTestAdsEnabled(isTest);

                Log.d(TAG, "Applovin  Test Mode = " + sdk.getSettings().isTestAdsEnabled());
            }
        } catch (Exception e) {
            Log.d(TAG, "Applovin set test mode error" + e.getMessage());
        }

        //Facebook Test Mode
        try {
            if(isClassPresent("com.facebook.ads.AdSettings")) {
                Log.d(TAG, "Facebook set test mode ");
                AdSettings.setTestMode(isTest);
                Log.d(TAG, "Facebook  Test Mode = " + com.facebook.ads.AdSettings.isTestMode(context));
            }
        } catch (Exception e) {
            Log.d(TAG, "Facebook set test mode error" + e.getMessage());
        }

        //Unity Test Mode
        try {
            if(isClassPresent("com.unity3d.services.core.properties.SdkProperties")) {
                Log.d(TAG, "Unity set test mode ");
                SdkProperties.setTestMode(isTest);
                Log.d(TAG, "Unity  Test Mode =" + SdkProperties.isTestMode());

            }
        } catch (Exception e) {
            Log.d(TAG, "Unity set test mode error" + e.getMessage());
        }
    }



    /**
     * Class.forName either returns a class or throws, so this is true when the class loads and
     * false only on ClassNotFoundException.
     */
    public static boolean isClassPresent(String className) {
        try {
            return Class.forName(className) != null;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
