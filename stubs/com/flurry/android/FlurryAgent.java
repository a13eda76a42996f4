/*
 * Events only go into the events list here; nothing is sent anywhere.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Flurry Analytics, which is not to be had here: it records the key it was started
 * with and each event, and starts a session at once.
 */
public class FlurryAgent {

    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public static String apiKey;
    public static boolean logEnabled;

    public static void logEvent(String eventName) {
        events.add(eventName);
    }

    public static void logEvent(String eventName, Map<String, String> params) {
        events.add(eventName + " " + params);
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static class Builder {
        public boolean logEnabled;
        public int logLevel;
        public long continueSessionMillis;
        public FlurryAgentListener listener;

        public Builder withLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        public Builder withLogLevel(int level) {
            logLevel = level;
            return this;
        }

        public Builder withContinueSessionMillis(long millis) {
            continueSessionMillis = millis;
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            this.listener = listener;
            return this;
        }

        public void build(Context context, String key) {
            apiKey = key;
            FlurryAgent.logEnabled = logEnabled;
            if (listener != null) {
                // Unlike Flurry, which starts its session in the background and reports it later,
                // this stub calls the listener at once on the caller's thread, before build
                // returns.
                listener.onSessionStarted();
            }
        }
    }
}
