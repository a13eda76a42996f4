package unnamed;

/**
 * Parsed notification card; which fields are filled depends on cardStyle, see NotificationParser.
 */
public class NotificationContent {
    public int messageType;
    public int cardStyle;
    public int id;
    public String icon;
    public String title;
    public String subTitle;
    public String description;
    public String actionMain;
    public String actionButton;
    public String button;
    public String bigImage;
    public String tag;
    public String extra;
    public String arg1;
    public String arg2;
    /**
     * Defaults to true so content without replace_old still replaces the earlier card.
     */
    public boolean replaceOld = true;
    public int feedbackProb;

    public void setFeedbackProb(int feedbackProb) {
        this.feedbackProb = feedbackProb;
    }

    public int getFeedbackProb() {
        return this.feedbackProb;
    }

    public void setCardStyle(int i) {
        this.cardStyle = i;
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

    public void setIcon(String str) {
        this.icon = str;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public String getSubTitle() {
        return this.subTitle;
    }

    public void setSubTitle(String str) {
        this.subTitle = str;
    }



    public String getBigImage() {
        return this.bigImage;
    }

    public void setBigImage(String str) {
        this.bigImage = str;
    }



    public void setId(int i) {
        this.id = i;
    }

    public void setButton(String str) {
        this.button = str;
    }

    public void setTag(String str) {
        this.tag = str;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String str) {
        this.description = str;
    }

    public String getActionMain() {
        return this.actionMain;
    }

    public void setActionMain(String str) {
        this.actionMain = str;
    }

    public void setActionButton(String str) {
        this.actionButton = str;
    }

    public void setExtra(String str) {
        this.extra = str;
    }

    public void setArg1(String str) {
        this.arg1 = str;
    }

    public void setArg2(String str) {
        this.arg2 = str;
    }

    public void setReplaceOld(boolean z) {
        this.replaceOld = z;
    }
}
