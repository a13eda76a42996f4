/*
 * Handles a push message by parsing its content and logging a receive event with the message id,
 * card style and main action. Unless intercept vetoes it, the handler then dispatches the
 * notification and marks the message read.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.peltevio.sdk.push.PushSdk;

public class PushMessageHandler extends MessageHandler {

    @Override
    public boolean handleMessage(PushMessage message, Context context) {
        // A null message or empty content is rejected before parsing and logging.
        if (message == null || TextUtils.isEmpty(message.content)) {
            return false;
        }

        NotificationContent notificationContent = NotificationParser.parse(message.content);
        Bundle logBundle = new Bundle();
        logBundle.putString("name_s", "_push");
        logBundle.putString("action_s", "push_receive_message");
        logBundle.putString("trigger_s", message.messageId);
        logBundle.putString("type_s", "" + notificationContent.getCardStyle());
        logBundle.putString("url_s", notificationContent.getActionMain());
        PushSdk.getAlexLogWatcher().onResult(67244405, logBundle);

        // Returns false for an intercepted message and true once it is dispatched. The base
        // intercept always returns false, so a subclass must override it to filter messages.
        if (intercept(context, message, notificationContent)) {
            return false;
        } else {
            PushNotifier.dispatchPushMessage(context, notificationContent, message.messageId);
            PushMessageStore.markRead(context, message);
            return true;
        }
    }

    /**
     * 判断消息是否应该被拦截
     */
    public boolean intercept(Context context, PushMessage message, NotificationContent notificationContent) {
        return false;
    }
}
