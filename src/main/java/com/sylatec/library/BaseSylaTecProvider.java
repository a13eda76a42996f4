/*
 * init records whether the app is debuggable and registers lifecycle callbacks that keep a
 * started-activity count and the resumed activity in static fields. It then calls the init hooks,
 * push setup, the cloud manager with the CLOUD_URL setting, and the SDK initializer, in that
 * order. The hooks are empty here. SylatecPUSHBridge reads both static fields to decide whether a
 * push body can go straight to the game.
 */
package com.sylatec.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.sylatec.library.util.Configurations;
import com.sylatec.library.util.PushInitor;

import unnamed.CloudConfig;
import unnamed.CloudManager;
import unnamed.SdkInitializer;

/**
 * Starts the SDK's services at process start and tracks the game's activities. A flavour overrides
 * the init steps of the services it ships.
 */
public class BaseSylaTecProvider {

    /**
     * Set by init from FLAG_DEBUGGABLE in the application info, and false until init runs.
     */
    public static boolean appDebuggable;

    public static boolean FLURRY_ENABLE;

    /** The resumed activity, null while none is. */
    public static Activity sForegroundActivity;

    /** Started activities; 1 while the game is on screen. */
    public static int activityCount;

    public void init(Context context) {
        Application app = (Application) context.getApplicationContext();
        appDebuggable = (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // The count rises on start and falls on stop. With only the game running, resuming it
        // gives count 1 and sets the foreground activity, while pausing and stopping it leave null
        // and 0.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityStarted(Activity activity) {
                activityCount++;
            }

            public void onActivityStopped(Activity activity) {
                activityCount--;
            }

            public void onActivityResumed(Activity activity) {
                sForegroundActivity = activity;
            }

            public void onActivityPaused(Activity activity) {
                // Only the recorded activity is cleared, so a pause of any other activity leaves
                // it in place.
                if (sForegroundActivity == activity) {
                    sForegroundActivity = null;
                }
            }

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
        initPersonalAdHelper();
        initFacebook(app);
        initHera(app);
        initFlurry(app);
        PushInitor.initPush(app);
        CloudManager.init(new CloudConfig() {
            @Override
            public String getServerUrl() {
                // Read on each call, so the cloud manager sees the current meta-data value, or
                // null when there is none.
                return Configurations.get("CLOUD_URL");
            }
        });
        SdkInitializer.initialize(app, OCB.class);
    }

    public void initPersonalAdHelper() {
    }

    public void initFacebook(Application context) {
    }

    public void initHera(Application context) {
    }

    public void initFlurry(Application context) {
    }

    public void flurryLogEvent(String eventName) {
    }
}
