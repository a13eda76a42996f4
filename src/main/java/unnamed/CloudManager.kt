/*
 * Runs the process-wide cloud config layer. init wires the bridges and providers at once, then on
 * the executor loads cached config, builds the handler thread in the main process and registers
 * receivers, and only then sets ready. Most getters and senders return defaults or do nothing
 * until ready is true. The main process handles work through cloudHandler and in-memory maps.
 * Other processes reach it through package-scoped broadcasts and CloudService. Listener maps are
 * keyed by event or file name, with "_ANY" catching every name, and whitelist and blacklist
 * answers are memoized per key.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.HandlerThread
import android.text.TextUtils
import java.lang.reflect.InvocationTargetException
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.CRC32
import org.cloud.library.CloudService

@SuppressLint("StaticFieldLeak")
internal object CloudManager {
    /**
     * Only the first init call sets this; later calls leave it unchanged.
     */
    @JvmStatic
    var config: CloudConfig? = null
        private set
    /**
     * Created only in the main process, on the executor thread. It stays null before that and in
     * every other process.
     */
    @JvmStatic
    var cloudHandler: CloudHandler? = null
    /**
     * Maps an event name to its listeners; the "_ANY" entry hears every event. Access is guarded
     * by locking the map itself.
     */
    private val eventListeners = HashMap<String, HashSet<CloudFileManager.EventListener>>()
    private val dataListeners = HashMap<String, HashSet<CloudFileManager.CloudFileListener>>()
    /**
     * Lets only the first init call do any work.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * Turns true only at the end of init's background task. It gates sync events, several
     * broadcasts and the two-argument value reads.
     */
    @JvmStatic
    val ready = AtomicBoolean(false)
    /**
     * Memo of isWhitelisted results, guarded by the whitelist lock. It is never cleared, so an
     * answer holds for the life of the process.
     */
    private val rolloutCache: HashMap<String, Boolean>
    /**
     * Memo of isBlacklisted results, guarded by the blacklist lock and likewise never cleared.
     */
    private val blacklistCache = HashMap<String, Boolean>()
    @JvmStatic
    val whitelist = HashSet<String>()
    private val blacklist = HashSet<String>()
    @JvmStatic
    val executor: ThreadPoolExecutor
    private var syncEnabled: Boolean
    private var logEnabled: Boolean
    /**
     * Holds keys lower-cased with Locale.US. It is filled only in the main process and guarded by
     * its own lock.
     */
    private val forcedKeys = HashSet<String>()

    /**
     * Seeds the whitelist before any lookup, so these keys always pass isWhitelisted.
     */
    init {
        whitelist.addAll(listOf(
            "AUTO_DAY_COUNT",
            "CG7HEAM"
        ))
        whitelist.addAll(listOf(
            "WGOeg2A",
            "Wgu9nR",
            "ihqfO3",
            "LG2guWx",
            "CPBVvKl",
            "APjWHYj",
            "3cbKBw",
            "wPpvxIm",
            "XG9OKIh",
            "8aYUSZr",
            "XPNQejK",
            "caYPss0",
            "aw9XCf",
            "SHydqhN",
            "2anOAPB",
            "bHzmUqD",
            "2PKv7ru",
            "1Gg3wIJ",
            "AGVgzg7",
            "U1269J",
            "oaLy8aX"
        ))
        rolloutCache = HashMap()
        executor = ThreadPoolExecutor(3, 5, 1000, TimeUnit.SECONDS, LinkedBlockingQueue<Runnable>())
        syncEnabled = true
        logEnabled = true
    }

    @JvmStatic
    fun init(cloudConfig: CloudConfig?) {
        // Concurrent or repeated calls return at once, even while the first call's background work
        // is still running.
        if (!initialized.compareAndSet(false, true)) return
        config = cloudConfig
        val mainProcess = AppContext.isMainProcess()
        if (!mainProcess) CloudService.start()
        CloudReadyNotifier.setCallback(ReadyCallback)
        CacheDirectory.setProvider(CacheFileProvider)
        // Routes forced-key lists into addForcedKeys, ignoring null, and sends both string lookups
        // to CloudFileManager.
        ConfigBridge.setDelegate(object : ConfigBridge.Delegate {
            override fun onForcedKeys(keys: Array<String>?) {
                if (keys != null) {
                    addForcedKeys(*keys)
                }
            }

            override fun getString(event: String, catalog: String, keyList: String): String {
                return CloudFileManager.getString(event, catalog, keyList)
            }

            override fun getString(event: String, catalog: String): String {
                return CloudFileManager.getString(event, catalog)
            }
        })
        CloudEnvironment.init(AppContext.getEnvironment())
        AttributeStore.init()

        // Everything below runs off the caller's thread. Readers get defaults until ready is set
        // on the last line.
        executor.execute {
            // The cache and every stored attribute file are loaded before any receiver is
            // registered, so broadcasts arrive after the data is in memory.
            ConfigCache.load()
            for (key in AttributeStore.getKeys()) {
                ConfigCache.loadFile(key)
            }
            val context = AppContext.getContext()
            ContextInitializer.init(context)
            if (mainProcess) {
                MainProcessTasks.start()
                // A dedicated looper thread backs cloudHandler, so its messages are handled one at
                // a time and off the main thread.
                val handlerThread = HandlerThread("CH")
                handlerThread.start()
                val looper = handlerThread.looper
                cloudHandler = CloudHandler(looper)
                // addForcedKeys stores these lower-cased.
                addForcedKeys("x_neptune", "core", "g_xal_cc", "main", "ads")
                ConfigStore.register(ConfigStoreCallback())
                registerNetworkListener()
                // These actions match the broadcasts sent by sendRequestCounts, sendUploadCounts,
                // sendSyncEvent (from other processes), sendWakeup and sendNotifyBroadcast, plus
                // JobHelper.CACHE_KEY. All of them go to cloudHandler.
                val dataFilter = IntentFilter("QBJKJbTq")
                dataFilter.addAction("hDajxDqJxULD")
                dataFilter.addAction("GLtjDDoFvuM.DGoFPqxDlwJqELLHcoWfY")
                dataFilter.addAction("HUoQSLtPKJZ")
                dataFilter.addAction("lIkKXSIIndvTE")
                dataFilter.addAction(JobHelper.CACHE_KEY)
                // A registration failure is swallowed, and this process then never receives these
                // broadcasts.
                try {
                    registerAppReceiver(context, CloudHandlerReceiver(cloudHandler!!), dataFilter)
                } catch (ignored: Exception) {
                }
            }
            // Every process listens for the broadcasts from sendSyncBroadcast and
            // sendDeleteBroadcast.
            val syncFilter = IntentFilter("VxgKMArJveWkJv")
            syncFilter.addAction("hbqTSAsOvJAbPfktJGfQxHIpGLBUuxGz")
            try {
                registerAppReceiver(context, CloudSyncReceiver(), syncFilter)
            } catch (ignored: Exception) {
            }

            ready.set(true)
        }
    }

    /**
     * From API 33 the receiver is registered as not exported, so only broadcasts from inside the
     * app reach it. Older versions use the plain overload.
     */
    private fun registerAppReceiver(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
    }

    /**
     * In the main process this drops any pending message and posts the new one 5 s later, so a
     * burst collapses to one sync carrying the latest type. For example, three calls within 5 s
     * yield one message. Other processes broadcast the event to the main process instead. Calls
     * are ignored before ready.
     */
    @JvmStatic
    fun sendSyncEvent(type: SyncEvent) {
        if (!ready.get()) return
        if (AppContext.isMainProcess()) {
            // Non-null here, because in the main process ready is set only after cloudHandler is
            // created.
            val handler = cloudHandler
            handler!!.removeMessages(1)
            handler.sendMessageDelayed(handler.obtainMessage(1, type), 5000)
            return
        }
        val entry = Intent("GLtjDDoFvuM.DGoFPqxDlwJqELLHcoWfY")
        entry.putExtra("ef", type)
        val context = AppContext.getContext()
        entry.setPackage(context.packageName)
        context.sendBroadcast(entry)
    }

    /**
     * Calls the exact-name listeners first, then the "_ANY" listeners, so a listener in both sets
     * runs twice. The lock is held during every callback, so a slow listener delays other
     * dispatches.
     */
    @JvmStatic
    fun dispatchEvent(event: String, values: Map<String, String>) {
        synchronized(eventListeners) {
            var listeners: HashSet<CloudFileManager.EventListener>? = eventListeners[event]
            if (listeners != null) {
                for (listener in listeners) {
                    listener.onEvent(event, values)
                }
            }
            listeners = eventListeners["_ANY"]
            if (listeners != null) {
                for (listener in listeners) {
                    listener.onEvent(event, values)
                }
            }
        }
    }

    /**
     * Same order and locking as dispatchEvent, but for file listeners.
     */
    @JvmStatic
    fun dispatchFileUpdate(event: String?) {
        synchronized(dataListeners) {
            var listeners: HashSet<CloudFileManager.CloudFileListener>? = dataListeners[event]
            if (listeners != null) {
                for (listener in listeners) {
                    listener.onCloudFileUpdated(event)
                }
            }
            listeners = dataListeners["_ANY"]
            if (listeners != null) {
                for (listener in listeners) {
                    listener.onCloudFileUpdated(event)
                }
            }
        }
    }

    /**
     * Null or empty names are skipped. A set ignores duplicates, so a listener is added at most
     * once per name.
     */
    @JvmStatic
    fun addFileListener(listener: CloudFileManager.CloudFileListener, vararg events: String) {
        var events = arrayOf(*events)
        // No keys means the listener hears every file
        if (events.size == 0) events = arrayOf("_ANY")
        synchronized(dataListeners) {
            for (event in events) {
                if (event == null || TextUtils.isEmpty(event)) continue
                var listeners: HashSet<CloudFileManager.CloudFileListener>? = dataListeners[event]
                if (listeners == null) {
                    listeners = HashSet()
                    dataListeners[event] = listeners
                }
                listeners.add(listener)
            }
        }
    }

    @JvmStatic
    val isSyncEnabled: Boolean
        get() = syncEnabled
    @JvmStatic
    val isLogEnabled: Boolean
        get() = logEnabled

    /**
     * Each pattern is computed once and then cached. Seeded keys are always true; any other key
     * depends on isInRollout.
     */
    @JvmStatic
    fun isWhitelisted(pattern: String): Boolean {
        val check: Boolean
        synchronized(whitelist) {
            // Returning inside synchronized still releases the lock.
            if (rolloutCache.containsKey(pattern)) return rolloutCache[pattern]!!
            check = if (whitelist.contains(pattern)) true else isInRollout(pattern)
            rolloutCache[pattern] = check
        }
        return check
    }

    /**
     * Memoizes the same way as isWhitelisted, under the blacklist lock and with its own cache.
     */
    @JvmStatic
    fun isBlacklisted(pattern: String): Boolean {
        val check: Boolean
        synchronized(blacklist) {
            if (blacklistCache.containsKey(pattern)) return blacklistCache[pattern]!!
            check = if (blacklist.contains(pattern)) true else isInRollout(pattern)
            blacklistCache[pattern] = check
        }
        return check
    }

    /**
     * The extras "ens", "evs" and "eut" are the ones CloudSyncReceiver reads back. setPackage
     * keeps the broadcast within this app.
     */
    @JvmStatic
    fun sendSyncBroadcast(context: Context, keys: Set<String>, updateTime: Long, newValues: HashMap<String, ArrayList<Attribute.ParcelableAttribute>>) {
        val innerIntent = Intent("VxgKMArJveWkJv")
        innerIntent.setPackage(context.packageName)
        innerIntent.putExtra("ens", keys.toTypedArray())
        innerIntent.putExtra("evs", newValues)
        innerIntent.putExtra("eut", updateTime)
        context.sendBroadcast(innerIntent)
    }

    /**
     * CloudSyncReceiver handles this by dropping the file's cached state and reloading it if it
     * was loaded.
     */
    @JvmStatic
    fun sendDeleteBroadcast(key: String?) {
        val innerIntent = Intent("hbqTSAsOvJAbPfktJGfQxHIpGLBUuxGz")
        val context = AppContext.getContext()
        innerIntent.setPackage(context.packageName)
        innerIntent.putExtra("ens", key)
        context.sendBroadcast(innerIntent)
    }

    /**
     * Handled by the main process's cloudHandler receiver, which is registered for this action in
     * init.
     */
    @JvmStatic
    fun sendRequestCounts(values: HashMap<String, Int>) {
        val innerIntent = Intent("QBJKJbTq")
        val context = AppContext.getContext()
        innerIntent.setPackage(context.packageName)
        innerIntent.putExtra("evs", values)
        context.sendBroadcast(innerIntent)
    }

    /**
     * Handled by the main process's cloudHandler receiver, which is registered for this action in
     * init.
     */
    @JvmStatic
    fun sendUploadCounts(values: HashMap<String, Int>) {
        val innerIntent = Intent("hDajxDqJxULD")
        val context = AppContext.getContext()
        innerIntent.setPackage(context.packageName)
        innerIntent.putExtra("evs", values)
        context.sendBroadcast(innerIntent)
    }

    /**
     * Returns defaultValue until ready.
     */
    @JvmStatic
    fun getStringValue(key: String?, defaultValue: String): String {
        if (!ready.get()) return defaultValue
        return ConfigCache.getString(key, defaultValue)
    }

    @JvmStatic
    fun getIntValue(key: String?, defaultValue: Int): Int {
        if (!ready.get()) return defaultValue
        return ConfigCache.getInt(key, defaultValue)
    }

    /**
     * Unlike the two-argument getters, this one does not wait for ready.
     */
    @JvmStatic
    fun getStringValue(namespace: String?, configId: String, defaultValue: String): String {
        return ConfigCache.getString(namespace, configId, defaultValue)
    }

    @JvmStatic
    fun sendWakeup(context: Context) {
        if (!ready.get()) return
        val innerIntent = Intent("HUoQSLtPKJZ")
        innerIntent.setPackage(context.packageName)
        context.sendBroadcast(innerIntent)
    }

    @JvmStatic
    fun sendNotifyBroadcast(context: Context, value: String?) {
        if (!ready.get()) return
        val innerIntent = Intent("lIkKXSIIndvTE")
        innerIntent.putExtra("ens", value)
        innerIntent.setPackage(context.packageName)
        context.sendBroadcast(innerIntent)
    }

    // A key is in the rollout when its CRC32 bucket (tens digit of value % 100) matches the client's bucket
    @JvmStatic
    fun isInRollout(pattern: String): Boolean {
        val clientId = AppCredentialsProvider.getClientId()
        val crc32 = CRC32()
        crc32.update(clientId.toByteArray(Charsets.UTF_8))
        // Example: a client CRC of 4,294,967,295 gives 95 % 100 = 95, and 95 / 10 = 9. A key CRC
        // of 1,234,567,890 gives 90 and then 9, so the key is in. With ten buckets, roughly one
        // key in ten passes for a given client.
        val clientHash = (crc32.value % 100).toInt() / 10
        crc32.reset()
        crc32.update(pattern.toByteArray(Charsets.UTF_8))
        return clientHash == (crc32.value % 100).toInt() / 10
    }

    /**
     * Outside the main process the keys go to CloudService as they are, without lower-casing here.
     */
    @JvmStatic
    fun addForcedKeys(vararg keys: String) {
        if (AppContext.isMainProcess()) {
            synchronized(forcedKeys) {
                for (key in keys) {
                    forcedKeys.add(key.lowercase(Locale.US))
                }
            }
        } else CloudService.addForcedKeys(keys)
    }

    /**
     * Returns a copy, so callers can iterate it without holding the lock.
     */
    @JvmStatic
    fun copyForcedKeys(): HashSet<String> {
        return synchronized(forcedKeys) { HashSet(forcedKeys) }
    }

    /**
     * Matches the exact class only, so subclasses do not count. Once a handler exists, a miss
     * returns null. Without a handler it can create a new instance through a public Context
     * constructor, and reflection errors propagate.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun getModule(clazz: Class<out AbstractSyncModule>, instantiate: Boolean): AbstractSyncModule? {
        val cloudHandler = cloudHandler
        if (cloudHandler != null) {
            for (module in cloudHandler.modules) {
                if (module.javaClass == clazz) return module
            }
        } else if (instantiate) return clazz.getConstructor(Context::class.java).newInstance(AppContext.getContext())
        return null
    }

    /**
     * On API 26 and above with ACCESS_NETWORK_STATE granted, it uses a default-network callback;
     * otherwise it uses the connectivity broadcast. Both lead to sendSyncEvent(NETWORK_CHANGED).
     */
    @JvmStatic
    fun registerNetworkListener() {
        val context = AppContext.getContext()
        if (Build.VERSION.SDK_INT >= 26 && PermissionUtils.checkPermission(context, "android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED) {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            manager.registerDefaultNetworkCallback(NetworkChangeCallback())
        } else {
            val networkFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            context.registerReceiver(ConnectivityReceiver(), networkFilter)
        }
    }
}
