package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;


/**
 * Stand-in for Firebase Cloud Messaging's service, which is not to be had here: a plain Service
 * whose two callbacks the host (a test or the example) calls in Firebase's place.
 */
public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
