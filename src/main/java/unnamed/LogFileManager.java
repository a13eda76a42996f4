/*
 * Manages crash and log files on disk. It lists zip files in the crash directory and .log files in
 * the log directory, each sorted by the timestamp in the file name, and deletes files by age and
 * count. It also writes report text to a file and wraps the log files in a ReportIterator.
 * parseTimestamp drives the shared comparator and the zip age check, whereas trimLogFiles reads a
 * log's whole base name as seconds. maxFileCount and maxAgeMillis are static limits shared by both
 * trims.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * <p>日志文件管理工具类</p>
 *
 */
public class LogFileManager {
    /**
     * Ascending by the timestamp in the file name.
     */
    public static Comparator<File> byTimestampComparator = new Comparator<File>() {

        // A name that does not parse counts as 0, so it sorts before every file with a positive
        // timestamp.
        @Override
        public int compare(File lhs, File rhs) {

            //获取文件的时间戳
            long lhsTimestamp = parseTimestamp(CrashFileUtils.removeExtension(lhs.getName()));
            long rhsTimestamp = parseTimestamp(CrashFileUtils.removeExtension(rhs.getName()));

            //按时间戳升序排序
            return Long.compare(lhsTimestamp, rhsTimestamp);
        }
    };

    /**
     * 保留文件的最大数量
     */
    public static int maxFileCount = 10;

    /**
     * 最大文件保留时间，单位毫秒
     */
    public static long maxAgeMillis = 432000000L;

    /**
     * <p>清空遗留文件</p>
     *
     * @param context 上下文信息
     */
    public static void clearStaleFiles(Context context)
    {
        //获取目录下的所有非zip文件
        List<File> fileList = listNonZipEntries(context);

        //删除无用文件
        for (File file : fileList)
        {
            try
            {
                // listNonZipEntries includes directories, hence the recursive delete; an
                // IOException skips only that entry and the loop continues.
                CrashFileUtils.deleteRecursively(file);
            } 
            catch (IOException e)
            {
                //DO NOTHING
            }
        }

        //删除导出文件
        File exportFile = CrashDirs.getExportFile(context, false);
        // The export file is deleted only if it exists; IOException and IllegalArgumentException
        // from the delete are ignored.
        if (exportFile.exists())
        {
            try
            {
                CrashFileUtils.deleteRecursively(exportFile);
            } 
            catch (IOException | IllegalArgumentException e)
            {
                //DO NOTHING
            }
        }
    }

    /**
     * <p>解析日志文件的时间戳</p>
     *
     * @param logFileName 日志文件名
     * @return 时间戳
     */
    public static long parseTimestamp(String logFileName)
    {
        //文件名为空或长度小于5，时间戳置0
        if (logFileName == null || logFileName.length() < 5)
        {
            // A name shorter than 5 characters is treated as having no timestamp.
            return 0;
        }

        long timestamp = 0;
        // Parses the text after the last underscore; with no underscore, lastIndexOf gives -1, so
        // index 0 and the whole name is used. Example: "log_12345" gives 12345, "12345" gives
        // 12345, and "log_ab" gives 0.
        try
        {
            //截取最后一个"_"之后的部分，用于时间戳解析
            int underlineIndex = logFileName.lastIndexOf("_") + 1;
            //是zip包，需要去掉.zip后缀
            String timeStampSubString;
            if (logFileName.endsWith("." + "zip"))
            {
                // Drops the four characters of ".zip" before parsing, so "log_12345.zip" also
                // gives 12345.
                timeStampSubString = logFileName.substring(underlineIndex, logFileName.length() - "zip".length() - 1);
            }
            else
            {
                timeStampSubString = logFileName.substring(underlineIndex);
            }
            // Text that is not a number leaves timestamp at 0.
            timestamp = Long.parseLong(timeStampSubString);
        } 
        catch (NumberFormatException | IndexOutOfBoundsException e)
        {
            //DO NOTHING
        }
        return timestamp;
    }

    /**
     * <p>裁剪压缩日志</p>
     * <p>剔除超过最大时间的文件</p>
     * <p>保留最新的文件</p>
     *
     * @param context
     */
    public static void trimZipFiles(Context context)
    {
        //从zip目录里按时间戳的升序获取一个zip文件的列表
        List<File> zipFiles = listZipFiles(context);
        // With maxAgeMillis at 432000000 ms, which is five days, a zip stamped more than five days
        // before now is deleted.
        long oldestRetainedTimestamp = System.currentTimeMillis() - maxAgeMillis;
        for (File f : zipFiles)
        {
            if (parseTimestamp(CrashFileUtils.removeExtension(f.getName())) < oldestRetainedTimestamp)
            {
                f.delete();
            }
        }

        // The list is read again so the files deleted above are not counted.
        zipFiles = listZipFiles(context);
        // Example: with maxFileCount 10 and 12 zips, countToBeTrimmed is 3, and the three oldest,
        // which come first in ascending order, are deleted. With 9 it is 0, and any smaller count
        // goes negative, so the loop does not run.
        int countToBeTrimmed = 1 + zipFiles.size() - maxFileCount;
        for (int i = 0; i < countToBeTrimmed; ++i)
        {
            zipFiles.get(i).delete();
        }
    }

    /**
     * <p>写入报告信息</p>
     *
     * @param context        上下文信息
     * @param reportProvider 报告资源内容提供者
     * @param file           导出文件
     */
    public static void writeReport(Context context, CrashSource reportProvider, File file)
    {
        //提供者为空，不执行写入
        if (reportProvider == null)
        {
            return;
        }

        //文件存在，先删除文件
        if (file.exists())
        {
            // Any earlier file is removed before the provider's content is written; an IOException
            // from the write is ignored.
            file.delete();
        }

        //写入报告
        try
        {
            CrashFileUtils.writeString(reportProvider.build(context).content, file);
        } 
        catch (IOException e)
        {
            //DO NOTHING
        }
    }

    /**
     * <p>列出所有的zip日志文件</p>
     *
     * @param context 上下文信息
     * @return 所有的日志文件列表
     */
    public static List<File> listZipFiles(Context context)
    {
        //创建结果列表
        List<File> result = new ArrayList<File>();

        //获取所有的file
        File[] files = CrashDirs.getCrashDir(context).listFiles();
        // listFiles returns null when the directory is missing or cannot be read, which gives an
        // empty list.
        if (files != null)
        {
            //循环添加到result中
            for (File file : files)
            {
                //文件有效 且 后缀为zip，添加到结果中
                if (file.isFile() && file.getName().endsWith("." + "zip"))
                {
                    result.add(file);
                }
            }
        }

        //按照时间戳对列表进行排序
        Collections.sort(result, byTimestampComparator);

        //返回zip文件列表
        return result;
    }

    /**
     * <p>列出非压缩日志入口</p>
     *
     * @param context 上下文信息
     * @return 所有的非zip入口
     */
    public static List<File> listNonZipEntries(Context context) {
        //创建结果列表
        List<File> result = new ArrayList<File>();

        //获取对应的文件
        File[] files = CrashDirs.getCrashDir(context).listFiles();
        if (files != null) {
            //循环判断，去掉.zip文件，其余添加到结果列表中
            for (File file : files)
            {
                // Keeps directories and every entry not ending in .zip, the exact complement of
                // listZipFiles over the same directory.
                if (!file.isFile() || !file.getName().endsWith("." + "zip"))
                {
                    result.add(file);
                }
            }
        }

        //返回结果列表
        return result;
    }

    /**
     * <p>裁剪日志文件</p>
     *
     * @param context 上下文信息
     */
    public static void trimLogFiles(Context context)
    {
        // 获得日志文件的列表（时间戳升序）
        List<File> logcatIndexFiles = listLogFiles(context);

        //获取保留的最早的时间
        long oldestRetainedTimestamp = System.currentTimeMillis() - maxAgeMillis;

        //整理日志文件内容
        for (File f : logcatIndexFiles)
        {
            // The whole base name is read as seconds and multiplied by 1000 to compare with
            // milliseconds; for example "1000.log" becomes 1000000 ms. A name that is not a plain
            // number is deleted outright.
            try
            {
                //文件的时间（秒）早于最早保留时间时，删除文件
                if (1000 * Long.parseLong(CrashFileUtils.removeExtension(f.getName())) < oldestRetainedTimestamp)
                {
                    f.delete();
                }
            } 
            catch (NumberFormatException e)
            {
            	//删除无用的文件
                f.delete();
            }
        }

        //获取日志文件的数据
        logcatIndexFiles = listLogFiles(context);
        // Uses the same count as trimZipFiles on the re-read list, deleting from the oldest end.
        int countToBeTrimmed = 1 + logcatIndexFiles.size() - maxFileCount;
        //要删除的日志文件数量
        for (int i = 0; i < countToBeTrimmed; ++i)
        {
            //删除日志文件
            logcatIndexFiles.get(i).delete();
        }
    }

    /**
     * <p>列出日志文件列表</p>
     *
     * @param context 上下文信息
     * @return 日志文件列表信息
     */
    public static List<File> listLogFiles(Context context)
    {
        //创建日志文件列表
        List<File> result = new ArrayList<File>();

        //日志文件为以.log结尾的文件
        File filesDir = CrashDirs.getLogDir(context);
        // A missing log directory gives an empty list rather than an error.
        if (filesDir.exists() && filesDir.isDirectory())
        {
            File[] files = filesDir.listFiles();
            if (files != null)
            {
                //列出所有以.log结尾的文件
                for (File file : files)
                {
                    if (file.isFile() && file.getName().endsWith("." + "log"))
                    {
                        result.add(file);
                    }
                }
            }
        }

        //排序
        Collections.sort(result, byTimestampComparator);
        // "12345.log" sorts by 12345, because parseTimestamp uses the whole name when there is no
        // underscore.
        return result;
    }

    /**
     * <p>迭代上报</p>
     *
     * @param context   上下文信息
     * @param crashBean 崩溃日志上报的基础数据
     * @return 迭代器
     */
    public static Iterator<CrashPayload> iterateReports(Context context, CrashBean crashBean)
    {
        //获取日志文件列表
        List<File> logFileList = listLogFiles(context);

        //迭代上报
        return new ReportIterator(logFileList, context, crashBean);
    }
}
