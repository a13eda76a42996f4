package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Facebook Audience Network's settings: it keeps the test mode flag it is given.
 */
public class AdSettings {

    public static boolean testMode;

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    public static boolean isTestMode(Context context) {
        return testMode;
    }
}
