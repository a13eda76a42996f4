/*
 * Builds a PushMessage from string params, skips it when its messageId is already stored, and
 * otherwise saves it. The message is returned only if the insert gave a positive row id. A missing
 * or non-numeric time, module, validtime or messageType makes parsing throw, and null is returned.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

public class PushMessageFactory {
    public static PushMessage create(Context context, Map<String, String> params, long receiveTimeOverride) {
        PushMessage message;
        long rowId;
        try {
            long messageTime = Long.parseLong(params.get("time"));
            // An override of 0 means the message's own time is used as the receive time.
            long receiveTime = (receiveTimeOverride == 0) ? messageTime : receiveTimeOverride;
            message = new PushMessage();
            message.messageId = params.get("messageId");
            message.module = Integer.parseInt(params.get("module"));
            message.content = params.get("body");
            message.serverTime = messageTime;
            message.validTime = Long.parseLong(params.get("validtime"));
            message.msgType = Integer.parseInt(params.get("messageType"));
            message.receiveTime = receiveTime;
            // Checked before saving so a repeated delivery is not inserted twice.
            if (PushMessage.existsInDatabase(context, message)) {
                return null;
            }
            rowId = message.saveToDatabase(context);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return rowId > 0 ? message : null;
    }
}
