package unnamed;

import android.content.Context;

/**
 * The download engine's options; this SDK uses the defaults: no renaming of files by their
 * served type and the engine's own notifications.
 */
public class AppConfig {

    public static class Settings {
        public int iconId = -1;
        public String channelName;
        public String receiverTarget;
        public int mode;
    }

    public static final AppConfig instance = new AppConfig();

    /**
     * False unless set, so downloaded files keep their names.
     */
    public boolean fileRenameEnabled;

    public NotificationBuilderFactory notificationFactory;

    /**
     * The context is ignored. Every caller gets the same instance.
     */
    public static AppConfig get(Context context) {
        return instance;
    }

    public NotificationBuilderFactory getNotificationFactory() {
        return notificationFactory;
    }
}
