package unnamed

import android.content.Context
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit

internal abstract class AbstractCloudModule(context: Context?, requester: String?, @JvmField val baseModule: AbstractSyncModule, @JvmField val moduleCallback: AbstractSyncModule.Callback) : PackedRequest(context, requester) {

    fun createLocale(bh: BufferBuilder): Int {
        return bh.createString(Locale.getDefault().toString())
    }

    fun createClientId(bh: BufferBuilder): Int {
        return bh.createString(AppCredentialsProvider.getClientId())
    }

    fun createAppId(bh: BufferBuilder): Int {
        return bh.createString(AppCredentialsProvider.getAppId())
    }

    fun createAppKey(bh: BufferBuilder): Int {
        return bh.createString(AppCredentialsProvider.getAppKey())
    }

    fun buildBody(): Short {
        return TimeZoneUtils.getTimeZoneOffset(TimeUnit.MINUTES).toShort()
    }

    fun createVersionName(bh: BufferBuilder): Int {
        return bh.createString(AppContext.getVersionName())
    }

    fun createConfigIds(bh: BufferBuilder): IntArray? {
        val configIds = AppCredentialsProvider.getConfigIds()
        if (configIds != null) {
            return OffsetUtils.createStrings(bh, configIds)
        }
        return null
    }

    fun createPrefs(bh: BufferBuilder): IntArray? {
        val data = JobHelper.getAllPrefs()
        val size = data?.size ?: 0
        if (size > 0) {
            val array = IntArray(size)
            var i = 0
            for (key in data.keys) {
                array[i++] = KeyValueEntry.create(bh, bh.createString(key), bh.createString(data[key] as CharSequence))
            }
            return array
        }
        return null
    }

    fun createChannelId(bh: BufferBuilder): Int {
        return bh.createString(AppContext.getChannelId())
    }

    fun createPackageName(bh: BufferBuilder): Int {
        return bh.createString(context.packageName)
    }

    fun createSavedValue(bh: BufferBuilder): Int {
        return bh.createString(LocalPrefs.getString(context, "t"))
    }

    fun createDeviceId(bh: BufferBuilder): Int {
        return bh.createString(DeviceUtils.getDeviceId(context))
    }

    fun createDeviceModel(bh: BufferBuilder): Int {
        return bh.createString(DeviceUtils.getModel(context))
    }

    @Throws(IOException::class)
    override fun writeExtraHeader(txtBld: PacketWriter?) {
        txtBld!!.writeInt(8216)
    }

    override fun getUrl(): String {
        return UrlBuilder.build(context, baseModule.getUrlPath()!!)
    }

    fun createNetworkType(bh: BufferBuilder): Int {
        return bh.createString(NetworkStateUtils.getNetworkType(context))
    }

    override fun shouldCache(): Boolean {
        return true
    }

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
