/*
 * Applies cross-process sync broadcasts in each process. A sync broadcast passes its keys, values
 * and time to SyncDataTask on the executor. A delete broadcast resets one file in ConfigCache and
 * then notifies that file's listeners.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class CloudSyncReceiver : BroadcastReceiver() {
    @SuppressLint("LongLogTag")
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if ("VxgKMArJveWkJv" == action) {
            // keys
            val keys = intent.getStringArrayExtra("ens")
            // evs
            val values = (intent.getSerializableExtra("evs")
                ?: return) as HashMap<String, ArrayList<Attribute.ParcelableAttribute>>
            // time
            val updateTime = intent.getLongExtra("eut", 0)
            CloudManager.executor.execute(SyncDataTask(keys, updateTime, values))
        } else if ("hbqTSAsOvJAbPfktJGfQxHIpGLBUuxGz" == action) {
            // key
            val key = intent.getStringExtra("ens")
            // drop the cached state of this file and reload it if it was loaded
            ConfigCache.fileStates.remove(key)
            // Only files already loaded are reloaded; any other file just has its state dropped.
            if (ConfigCache.loadedFiles.get(key) != null) {
                ConfigCache.loadedFiles.remove(key)
                ConfigCache.loadFile(key)
            }
            CloudManager.executor.execute(FileUpdateTask(key))
        }
    }
}
