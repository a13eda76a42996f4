package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in for Firebase's RemoteMessage: one data message as the host hands it to the messaging
 * service.
 */
public class RemoteMessage {

    public final String messageId;
    public final long sentTime;
    public final Map<String, String> data;
    public boolean released;

    public RemoteMessage(String messageId, long sentTime, Map<String, String> data) {
        this.messageId = messageId;
        this.sentTime = sentTime;
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getMessageId() {
        return messageId;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void release() {
        released = true;
    }
}
