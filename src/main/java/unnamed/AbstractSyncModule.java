package unnamed;

import android.content.Context;

/**
 * One unit of cloud sync, run on the cloud handler's thread.
 */
public abstract class AbstractSyncModule {

    public interface Callback {
    }

    public final Context context;

    public AbstractSyncModule(Context context) {
        this.context = context;
    }

    /**
     * The server path this module's request goes to, such as "/cloud/sync".
     */
    public abstract String getUrlPath();

    public abstract void sync();
}
