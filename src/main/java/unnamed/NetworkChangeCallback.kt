/*
 * Requests a NETWORK_CHANGED sync whenever a default network becomes available. CloudManager
 * debounces repeated calls.
 */
package unnamed

import android.net.ConnectivityManager
import android.net.Network

class NetworkChangeCallback : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        CloudManager.sendSyncEvent(SyncEvent.NETWORK_CHANGED)
    }
}
