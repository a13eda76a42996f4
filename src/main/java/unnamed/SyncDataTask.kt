/*
 * Merges one sync broadcast into this process. For each key it copies the stored attributes,
 * overlays the broadcast values, pushes the stored set to ConfigCache and keeps the merged map if
 * it is non-empty. It then writes all broadcast values to ConfigCache's memory and fires one event
 * per kept key.
 */
package unnamed

import java.util.ArrayList
import java.util.Collections

class SyncDataTask(private val keys: Array<String>?, private val updateTime: Long, private val values: HashMap<String, ArrayList<Attribute.ParcelableAttribute>>?) : Runnable {

    override fun run() {
        val events = HashMap<String, HashMap<String, String>>()
        val freshEvents = HashMap<String, String>()
        // keys must be non-null, or the task throws.
        for (key in keys!!) {
            val dict = Collections.unmodifiableMap(AttributeStore.getAttributes(key, updateTime))
            val data = HashMap(dict)
            val item = values?.get(key)
            if (item != null) {
                for (val_ in item) {
                    // Broadcast values override stored ones with the same name. freshEvents pools
                    // values across all keys, so a later key wins on a name clash.
                    data[val_.key] = val_.value
                    freshEvents[val_.key] = val_.value
                }
            }
            if (!data.isEmpty()) {
                events[key] = data
            }
            // Only the stored attributes reach update; broadcast values reach the cache through
            // updateMemory.
            ConfigCache.update(dict)
        }
        // sync any memory data
        ConfigCache.updateMemory(freshEvents)
        val newEventsIterator: MutableIterator<Map.Entry<String, HashMap<String, String>>> = events.entries.iterator()
        while (newEventsIterator.hasNext()) {
            val (key, value) = newEventsIterator.next()
            CloudManager.dispatchEvent(key, value)
        }
    }
}
