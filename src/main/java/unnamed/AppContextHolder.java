package unnamed;

import android.content.Context;

/**
 * The privacy module's view of the app: its context, its channel and its record store.
 */
public class AppContextHolder {

    /**
     * Created eagerly, and its one record store is shared by every caller.
     */
    public static final AppContextHolder instance = new AppContextHolder();

    public final UploadRecordDao recordStore = new UploadRecordDao();

    public static AppContextHolder getInstance() {
        return instance;
    }

    /**
     * Null until AppContext.init() runs.
     */
    public static Context getContext() {
        return AppContext.getContext();
    }

    public String getChannelId() {
        return AppCredentialsProvider.getChannelId();
    }

    public UploadRecordDao getRecordStore() {
        return recordStore;
    }
}
