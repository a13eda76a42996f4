package com.unity3d.services.core.properties;

/**
 * Stand-in for Unity Ads' SDK properties: it keeps the test mode flag it is given.
 */
public class SdkProperties {

    public static boolean testMode;

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    public static boolean isTestMode() {
        return testMode;
    }
}
