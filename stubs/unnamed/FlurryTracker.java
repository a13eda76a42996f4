package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Flurry Analytics, which is not to be had here: it records the key it was started
 * with and each event, and starts a session at once.
 */
public class FlurryTracker {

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
        public long sessionTimeout;
        public FlurrySessionListener listener;

        public Builder setLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        public Builder setLogLevel(int level) {
            logLevel = level;
            return this;
        }

        public Builder setSessionTimeout(long millis) {
            sessionTimeout = millis;
            return this;
        }

        public Builder setListener(FlurrySessionListener listener) {
            this.listener = listener;
            return this;
        }

        public void start(Context context, String key) {
            apiKey = key;
            FlurryTracker.logEnabled = logEnabled;
            if (listener != null) {
                listener.onSessionStarted();
            }
        }
    }
}
