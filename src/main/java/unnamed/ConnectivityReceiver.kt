/*
 * On the broadcast path, turns each connectivity change into a debounced NETWORK_CHANGED sync
 * event. Other actions and null intents are ignored.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.text.TextUtils

class ConnectivityReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        if (TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, intent?.action)) {
            CloudManager.sendSyncEvent(SyncEvent.NETWORK_CHANGED)
        }
    }
}
