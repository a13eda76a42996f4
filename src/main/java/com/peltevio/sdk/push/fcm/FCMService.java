/*
 * Receives Firebase Cloud Messaging callbacks, logs each one as a push event through PushSdk's log
 * callback, and passes data payloads and new tokens on to the rest of the push code. Data messages
 * become PushMessage objects that broadcast their arrival. Usable tokens are stored and bound to
 * the server through PushRegistrar.
 */
package com.peltevio.sdk.push.fcm;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.peltevio.sdk.push.PushSdk;

import unnamed.FcmTokenStore;
import unnamed.KeyValueStore;
import unnamed.PushMessage;
import unnamed.PushMessageFactory;
import unnamed.PushRegistrar;

public class FCMService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {

        long elapsedTime = System.currentTimeMillis() - PushSdk.startTimeMillis;
        // Only messages that arrive within 15 s of PushSdk loading report app_active, with the
        // elapsed milliseconds as text: at 4200 ms the value is "4200", and at 16000 ms nothing is
        // logged.
        if (elapsedTime <= 15 * 1000) {
            Bundle bundle = new Bundle();
            bundle.putString("name_s", "_push");
            bundle.putString("action_s", "app_active");
            bundle.putString("to_destination_s", String.valueOf(elapsedTime));
            PushSdk.getAlexLogWatcher().onResult(67244405, bundle);
        }

        // A message with an empty data map skips the logging, storage and broadcast below.
        if (message.getData().size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putString("name_s", "_push");
            bundle.putString("action_s", "sdk_receive_msg");
            bundle.putString("trigger_s", message.getMessageId());
            PushSdk.getAlexLogWatcher().onResult(67244405, bundle);

            long serverTime = message.getSentTime();
            KeyValueStore.putValue(this, "_server_time", String.valueOf(serverTime));

            PushMessage pushMessage = PushMessageFactory.create(this, message.getData(), serverTime);
            // The factory may return null, and then no broadcast is sent.
            if (pushMessage != null) {
                pushMessage.sendReceivedBroadcast(this);
            }
        }

        message.release();
    }

    @Override
    public void onNewToken(String token) {
        if (TextUtils.isEmpty(token)) return;

        // A token containing BLACKLISTED is only logged; it is neither saved nor sent to the
        // server.
        if (token.contains("BLACKLISTED")) {
            Bundle bundle  = new Bundle();
            bundle.putString("name_s", "_push");
            bundle.putString("action_s", "token_blacklisted");
            PushSdk.getAlexLogWatcher().onResult(67244405, bundle);
        } else {
            Bundle bundle  = new Bundle();
            bundle.putString("name_s", "_push");
            bundle.putString("action_s", "token");
            PushSdk.getAlexLogWatcher().onResult(67244405, bundle);

            FcmTokenStore.saveRefreshToken(this, token);
            KeyValueStore.putValue(this, "_fcm_token", "");
            registerToken(token);
        }
    }


    /**
     * 上传给推送对应值
     */
    private void registerToken(String token) {
        PushRegistrar.getInstance().bindToServer(token);
    }

}
