/*
 * A started service that carries string keys from callers into CloudManager.addForcedKeys. start
 * only launches it, addForcedKeys sends the keys in the keys extra, and onStartCommand unpacks
 * them.
 */
package org.cloud.library;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import unnamed.AppContext;
import unnamed.CloudManager;

/**
 * Runs in the app's main process; other processes start it and hand it forced keys.
 */
public class CloudService extends Service {

    public static void start() {
        // Both starters need AppContext to hold a context already.
        Context context = AppContext.getContext();
        context.startService(new Intent(context, CloudService.class));
    }

    public static void addForcedKeys(String[] keys) {
        Context context = AppContext.getContext();
        context.startService(new Intent(context, CloudService.class).putExtra("keys", keys));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String[] keys = intent == null ? null : intent.getStringArrayExtra("keys");
        if (keys != null) {
            CloudManager.addForcedKeys(keys);
        }
        // The service is not recreated after the system kills it unless a new start request
        // arrives.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
