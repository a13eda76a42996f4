/*
 * Holds the push SDK's process-wide state in static fields: one shared Builder, the application
 * context, a fallback identity and a log callback. Setup runs as newBuilder(context), then
 * initConfiguration(identity), then build(). build fails unless an identity was set; otherwise it
 * initialises PushRegistrar and then starts PushMessageDispatcher. FCMService and
 * PushTransferActivity report their events through getAlexLogWatcher.
 */
package com.peltevio.sdk.push;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Keep;

import unnamed.BundleCallback;
import unnamed.ConfigStore;
import unnamed.MessageHandler;
import unnamed.PushIdentity;
import unnamed.PushMessageDispatcher;
import unnamed.PushRegistrar;

/**
 * 推送sdk初始化
 */
public class PushSdk {
    /**
     * Captured when the class loads; FCMService measures time from this value to decide whether a
     * message arrived soon after start.
     */
    public static long startTimeMillis = System.currentTimeMillis();
    public static Builder sBuilder = null;
    public static Context appContext = null;
    /**
     * getConfig returns this when no identity was set, so callers get app id "0" and a null pid
     * instead of a null object.
     */
    public static PushIdentity emptyConfig = new PushIdentity() {
        @Override
        public String getAppId() {
            return String.valueOf(0);
        }

        @Override
        public String getPid() {
            return null;
        }

        @Override
        public String toString() {
            return "sEmptyConfig";
        }
    };
    public static BundleCallback alexLogWatcher = new BundleCallback() {

        @Override
        public void onResult(int event, Bundle properties) {
            ConfigStore.logEvent("push", event, properties);
        }
    };

    @Keep
    public static Builder newBuilder(Context context) {
        // The second check inside the lock makes sure only one Builder is created when threads
        // race past the first check.
        if (sBuilder == null) {
            synchronized (PushSdk.class) {
                if (sBuilder == null) {
                    sBuilder = new Builder();
                }
            }
        }
        // Runs on every call, so the latest context replaces the stored one; the context must not
        // be null.
        setAppContext(context);
        return sBuilder;
    }

    public static void checkConfig() throws Exception {
        if (PushSdk.sBuilder == null || PushSdk.sBuilder.config == null) {
            throw new Exception("config must not be null");
        }

        PushRegistrar.getInstance().init();
        PushMessageDispatcher.getInstance().start();
    }



    /**
     * Never returns null: getBuilder creates a Builder if there is none, and a missing identity
     * falls back to emptyConfig.
     */
    @Keep
    public static PushIdentity getConfig() {
        Builder builder = getBuilder();
        PushIdentity config = builder.config;
        if (config == null){
            config = emptyConfig;
        }
        return config;
    }

    public static synchronized Builder getBuilder() {
        if (PushSdk.sBuilder == null) {
            PushSdk.sBuilder = new Builder();
        }

        return PushSdk.sBuilder;
    }


    @Keep
    public static BundleCallback getAlexLogWatcher() {
        return alexLogWatcher;
    }

    /**
     * 注册消息接受者
     */
    public static void registerCallback(String clazz, MessageHandler consumer) {
        PushMessageDispatcher.getInstance().registerHandler(clazz, consumer);
    }

    public static class Builder {

        public PushIdentity config;

        @Keep
        public Builder initConfiguration(PushIdentity config) {
            this.config = config;
            return this;
        }


        @Keep
        public void build() throws Exception {
            checkConfig();
        }
    }

    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

}
