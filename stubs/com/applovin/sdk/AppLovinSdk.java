package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for AppLovin's SDK, which is not to be had here: it keeps the test ads flag it is given.
 */
public class AppLovinSdk {

    public static AppLovinSdk instance;

    public final Settings settings = new Settings();

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public Settings getSettings() {
        return settings;
    }

    public static class Settings {
        public boolean testAdsEnabled;

        public void setTestAdsEnabled(boolean enabled) {
            testAdsEnabled = enabled;
        }

        public boolean isTestAdsEnabled() {
            return testAdsEnabled;
        }
    }
}
