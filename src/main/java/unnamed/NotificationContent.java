/*
 * Holder for the fields NotificationParser reads from a push message's JSON, with setters for each
 * and getters for some. Which fields are filled depends on cardStyle: style 3 carries only id and
 * the two args, while the other styles carry icon, title and actions, plus text fields for styles
 * 1 and 2.
 */
package unnamed;

public class NotificationContent {
    /**
     * Read with optInt, so 0 when the key is absent.
     */
    public int messageType;
    /**
     * Chooses what the parser fills: 1 adds subtitle, big image, tag and description; 2 adds
     * description only; 3 keeps only id, arg1 and arg2.
     */
    public int cardStyle;
    public int id;
    public String icon;
    public String title;
    public String subTitle;
    public String description;
    public String actionMain;
    public String actionButton;
    /**
     * Set only when the JSON has a non-empty button, together with actionButton; otherwise both
     * stay null.
     */
    public String button;
    public String bigImage;
    /**
     * Filled only for card style 1 when no button is present.
     */
    public String tag;
    public String extra;
    public String arg1;
    public String arg2;
    /**
     * Starts true, matching the parser's fallback when replace_old is absent.
     */
    public boolean replaceOld = true;
    /**
     * Read with optInt from feedback_prob, so 0 when absent.
     */
    public int feedbackProb;

    public void setFeedbackProb(int feedbackProb) {
        this.feedbackProb = feedbackProb;
    }

    public int getFeedbackProb() {
        return this.feedbackProb;
    }

    public void setCardStyle(int cardStyle) {
        this.cardStyle = cardStyle;
    }

    public int getCardStyle() {
        return this.cardStyle;
    }

    public int getMessageType() {
        return this.messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }



    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return this.subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }



    public String getBigImage() {
        return this.bigImage;
    }

    public void setBigImage(String bigImage) {
        this.bigImage = bigImage;
    }



    public void setId(int id) {
        this.id = id;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getActionMain() {
        return this.actionMain;
    }

    public void setActionMain(String actionMain) {
        this.actionMain = actionMain;
    }

    public void setActionButton(String actionButton) {
        this.actionButton = actionButton;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setArg1(String arg1) {
        this.arg1 = arg1;
    }

    public void setArg2(String arg2) {
        this.arg2 = arg2;
    }

    public void setReplaceOld(boolean replaceOld) {
        this.replaceOld = replaceOld;
    }
}
