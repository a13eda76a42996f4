package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the sync modules for message 1; the first sync is asked for as soon as it is built.
 */
public class CloudHandler extends Handler {

    public final List<AbstractSyncModule> modules = new ArrayList<>();

    public CloudHandler(Looper looper) {
        super(looper);
        modules.add(new CloudSyncModule(AppContext.getContext()));
        // Queued rather than run, so the first sync happens on the looper's thread.
        sendEmptyMessage(1);
    }

    @Override
    public void handleMessage(Message msg) {
        // Other messages, and message 1 while sync is off, are ignored.
        if (msg.what == 1 && CloudManager.isSyncEnabled()) {
            for (AbstractSyncModule module : modules) {
                module.sync();
            }
        }
    }
}
