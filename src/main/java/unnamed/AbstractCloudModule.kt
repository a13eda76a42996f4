/*
 * Builds the shared pieces of a FlatBuffers request that a sync module sends to the cloud. Each
 * create method writes one locale, credential, app or device value into the caller's builder and
 * returns its offset (or an array of offsets) for the subclass to place in its table. FlatBuffers
 * requires these offsets to be created before the table that refers to them is started. The
 * overrides set how the parent PackedRequest frames the call: the URL comes from baseModule's
 * path, one extra header int is written, and the type byte, XOR key, padding and caching are fixed
 * for every subclass.
 */
package unnamed

import android.content.Context
import com.google.flatbuffers.FlatBufferBuilder
import okio.BufferedSink
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * baseModule and moduleCallback are JVM fields, so subclasses and Java callers read them directly
 * without getters.
 */
internal abstract class AbstractCloudModule(context: Context?, requester: String?, @JvmField val baseModule: AbstractSyncModule, @JvmField val moduleCallback: AbstractSyncModule.Callback) : PackedRequest(context, requester) {

    fun createLocale(builder: FlatBufferBuilder): Int {
        return builder.createString(Locale.getDefault().toString())
    }

    fun createClientId(builder: FlatBufferBuilder): Int {
        return builder.createString(AppCredentialsProvider.getClientId())
    }

    fun createAppId(builder: FlatBufferBuilder): Int {
        return builder.createString(AppCredentialsProvider.getAppId())
    }

    fun createAppKey(builder: FlatBufferBuilder): Int {
        return builder.createString(AppCredentialsProvider.getAppKey())
    }

    /**
     * Builds no body, despite its name: it returns the offset that TimeZoneUtils reports in
     * minutes, narrowed to a Short.
     */
    fun buildBody(): Short {
        return TimeZoneUtils.getTimeZoneOffset(TimeUnit.MINUTES).toShort()
    }

    fun createVersionName(builder: FlatBufferBuilder): Int {
        return builder.createString(AppContext.getVersionName())
    }

    /**
     * Returns null rather than an empty array when no config ids are set, so callers must handle
     * null.
     */
    fun createConfigIds(builder: FlatBufferBuilder): IntArray? {
        val configIds = AppCredentialsProvider.getConfigIds()
        if (configIds != null) {
            return OffsetUtils.createStrings(builder, configIds)
        }
        return null
    }

    /**
     * Each preference becomes one KeyValueEntry, with its key and value strings written before the
     * entry. For example, three prefs give an array of three offsets in the map's key order. A
     * null or empty map returns null.
     */
    fun createPrefs(builder: FlatBufferBuilder): IntArray? {
        val data = JobHelper.getAllPrefs()
        val size = data?.size ?: 0
        if (size > 0) {
            val array = IntArray(size)
            var i = 0
            // i advances once per key, and size is the key count, so the array is filled exactly.
            for (key in data.keys) {
                array[i++] = KeyValueEntry.create(builder, builder.createString(key), builder.createString(data[key] as CharSequence))
            }
            return array
        }
        return null
    }

    fun createChannelId(builder: FlatBufferBuilder): Int {
        return builder.createString(AppContext.getChannelId())
    }

    fun createPackageName(builder: FlatBufferBuilder): Int {
        return builder.createString(context.packageName)
    }

    fun createSavedValue(builder: FlatBufferBuilder): Int {
        return builder.createString(LocalPrefs.getString(context, "t"))
    }

    fun createDeviceId(builder: FlatBufferBuilder): Int {
        return builder.createString(DeviceUtils.getDeviceId(context))
    }

    fun createDeviceModel(builder: FlatBufferBuilder): Int {
        return builder.createString(DeviceUtils.getModel(context))
    }

    /**
     * Writes the constant as a 4-byte int after the parent's header. A null sink throws here.
     */
    @Throws(IOException::class)
    override fun writeExtraHeader(sink: BufferedSink?) {
        sink!!.writeInt(8216)
    }

    /**
     * Throws if baseModule has no URL path.
     */
    override fun getUrl(): String {
        return UrlBuilder.build(context, baseModule.getUrlPath()!!)
    }

    fun createNetworkType(builder: FlatBufferBuilder): Int {
        return builder.createString(NetworkStateUtils.getNetworkType(context))
    }

    override fun shouldCache(): Boolean {
        return true
    }

    /**
     * METHOD and XOR_KEY are the same for every subclass and reach the parent only through these
     * getters.
     */
    override fun getTypeByte(): Byte {
        return METHOD
    }

    override fun getXorKey(): Byte {
        return XOR_KEY
    }

    override fun needsPadding(): Boolean {
        return true
    }

    companion object {
        private const val METHOD: Byte = 6
        private const val XOR_KEY: Byte = 101
    }
}
