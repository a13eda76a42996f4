/*
 * Supplies report metadata to CrashReporter from the wrapped ReportIterator. Version, client id
 * and channel come from the shared CrashBean. The timestamp comes from the name of the iterator's
 * currentFile, so it follows whichever file nextReport loaded last.
 */
package unnamed;

public class ReportInfoAdapter implements CrashReporter.ReportInfoProvider
{
    public final ReportIterator iterator;

    public ReportInfoAdapter(ReportIterator iterator)
    {
        this.iterator = iterator;
    }

    /**
     * <p>获取应用版本名称</p>
     *
     * @return 版本名称
     */
    @Override
    public String getAppVersionName()
    {
        //获取版本名称
        return iterator.crashBean.version;
    }

    /**
     * <p>获取客户端id</p>
     *
     * @return 客户端id
     */
    @Override
    public String getClientId()
    {
        //返回客户端id
        return iterator.crashBean.deviceId;
    }

    /**
     * <p>获取渠道id</p>
     *
     * @return 渠道id
     */
    @Override
    public String getChannelId()
    {
        //返回渠道id
        return iterator.crashBean.channel;
    }

    /**
     * <p>获取时间戳信息</p>
     *
     * @return 时间戳信息
     */
    @Override
    public String getTimestamp()
    {
        //获取文件名称
        String filename = iterator.currentFile.getName();
        //末尾.的索引
        int lastDotIndex = filename.lastIndexOf(".");
        // No dot, or a dot only at index 0, keeps the whole name: "12345.log" gives "12345", while
        // ".log" stays ".log".
        if (lastDotIndex > 0)
        {
            //时间戳为最后一个.之前的部分
            return filename.substring(0, lastDotIndex);
        }
        //时间戳为文件名称
        return filename;
    }
}
