/*
 * Turns a push message's JSON text into a NotificationContent, reading keys according to the card
 * style. Returns null when parsing throws.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

public class NotificationParser {
    public static NotificationContent parse(String jsonString) {
        NotificationContent result = new NotificationContent();
        try {
            JSONObject json = new JSONObject(jsonString);
            // The opt getters return 0, "" or the given default for missing keys instead of
            // throwing, so in practice only the JSONObject constructor reaches the catch.
            result.setMessageType(json.optInt("message_type"));
            int cardStyle = json.optInt("card_style");
            result.setCardStyle(cardStyle);
            result.setFeedbackProb(json.optInt("feedback_prob"));
            result.setReplaceOld(json.optBoolean("replace_old", true));
            // Style 3 returns early with only id and the two args; icon, title and actions stay
            // null.
            if (cardStyle == 3) {
                result.setId(json.optInt("id"));
                result.setArg1(json.optString("arg1"));
                result.setArg2(json.optString("arg2"));
                return result;
            }
            result.setIcon(json.optString("icon"));
            result.setTitle(json.optString("title"));
            // An absent button yields "", so button and action_button are stored only when it is
            // non-empty.
            String button = json.optString("button");
            if (!TextUtils.isEmpty(button)) {
                result.setButton(button);
                result.setActionButton(json.optString("action_button"));
            }
            result.setActionMain(json.optString("action_main"));
            result.setExtra(json.optString("extra"));
            if (cardStyle == 1) {
                result.setSubTitle(json.optString("sub_title"));
                result.setBigImage(json.optString("big_image"));
                // A tag is kept only without a button. For example, JSON with button "Open" and
                // tag "t1" leaves tag null.
                if (TextUtils.isEmpty(button)) {
                    result.setTag(json.optString("tag"));
                }
                result.setDescription(json.optString("description"));
            } else if (cardStyle == 2) {
                result.setDescription(json.optString("description"));
            }
            // Other card styles, such as 0 from a missing card_style, keep just the common fields.
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
