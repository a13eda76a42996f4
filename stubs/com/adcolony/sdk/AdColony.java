package com.adcolony.sdk;

/**
 * Stand-in for AdColony's SDK, which is not to be had here: it keeps the test mode flag it is given.
 */
public class AdColony {

    public static final AppOptions appOptions = new AppOptions();

    public static AppOptions getAppOptions() {
        return appOptions;
    }

    public static class AppOptions {
        public boolean testModeEnabled;

        public AppOptions setTestModeEnabled(boolean enabled) {
            testModeEnabled = enabled;
            return this;
        }

        public boolean getTestModeEnabled() {
            return testModeEnabled;
        }
    }
}
