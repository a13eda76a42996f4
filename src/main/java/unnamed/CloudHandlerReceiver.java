package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Asks the cloud handler for a sync: at once for a wakeup or the periodic job, five seconds later
 * (merging bursts) for a sync event from another process.
 */
public class CloudHandlerReceiver extends BroadcastReceiver {

    public final CloudHandler handler;

    public CloudHandlerReceiver(CloudHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("GLtjDDoFvuM.DGoFPqxDlwJqELLHcoWfY".equals(action)) {
            // Dropping the pending message restarts the five-second wait, so a burst of events
            // gives one sync.
            handler.removeMessages(1);
            handler.sendMessageDelayed(handler.obtainMessage(1, intent.getSerializableExtra("ef")), 5000);
        } else if ("HUoQSLtPKJZ".equals(action) || JobHelper.CACHE_KEY.equals(action)) {
            // A pending delayed message is not cancelled, so a second sync may follow this one.
            handler.sendEmptyMessage(1);
        }
    }
}
