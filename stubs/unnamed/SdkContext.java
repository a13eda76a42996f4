package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for AppLovin's SDK core as the mediation debugger uses it: settings kept in memory, the
 * activity lifecycle registry, the test mode manager, and the test mode parts of the config.
 */
public class SdkContext {

    public final Map<String, Object> settings = new HashMap<>();
    public final ActivityLifecycle activityLifecycle;
    public final Config config = new Config();
    public TestModeManager testModeManager;

    public SdkContext(Application application) {
        activityLifecycle = new ActivityLifecycle();
        application.registerActivityLifecycleCallbacks(activityLifecycle);
    }

    public ActivityLifecycle getActivityLifecycle() {
        return activityLifecycle;
    }

    public synchronized TestModeManager getTestModeManager() {
        if (testModeManager == null) {
            testModeManager = new TestModeManager(this);
        }
        return testModeManager;
    }

    public <T> T get(SettingKeys.SettingKey<T> key) {
        return get(key, null);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(SettingKeys.SettingKey<T> key, T defaultValue) {
        Object value = settings.get(key.name);
        return value != null ? (T) value : defaultValue;
    }

    public synchronized <T> void put(SettingKeys.SettingKey<T> key, T value) {
        settings.put(key.name, value);
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {
        public final TestMode testMode = new TestMode();
        public final DebugSettings debugSettings = new DebugSettings();

        public TestMode getTestMode() {
            return testMode;
        }

        public DebugSettings getDebugSettings() {
            return debugSettings;
        }
    }

    public static class TestMode {
        /** The advertising ids of this device's test setup. */
        public final List<String> idfas = new ArrayList<>();
    }

    public static class DebugSettings {
        public boolean flag;
    }

    /**
     * Hands every activity lifecycle callback to the listeners added.
     */
    public static class ActivityLifecycle extends ActivityLifecycleListener {
        public final List<ActivityLifecycleListener> listeners = new CopyOnWriteArrayList<>();

        public void addListener(ActivityLifecycleListener listener) {
            listeners.add(listener);
        }

        public void removeListener(ActivityLifecycleListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            for (ActivityLifecycleListener listener : listeners) {
                listener.onActivityCreated(activity, savedInstanceState);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            for (ActivityLifecycleListener listener : listeners) {
                listener.onActivityStarted(activity);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            for (ActivityLifecycleListener listener : listeners) {
                listener.onActivityDestroyed(activity);
            }
        }
    }
}
