/*
 * Walks a list of log files and turns each one into a CrashPayload on demand. nextReport stores
 * the file as currentFile, which ReportInfoAdapter reads for the timestamp. loadReport then wraps
 * the file text in a Throwable and passes it through the Java, native, log and custom reporters
 * into a CrashSource before building the payload. remove deletes currentFile from disk, so it
 * needs a prior call to next.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

/**
 * <p>报告内容迭代器</p>
 *
 */
public final class ReportIterator implements Iterator
{
    //Java报告
    public CrashReporter javaCrashReporter;
    //Native报告
    public NativeCrashReporter nativeCrashReporter;
    //日志报告
    public LogReporter logReporter;
    //自定义报告
    public CustomReporter customReporter;
    //日志文件迭代器
    public Iterator<File> fileIterator;
    public final Context context;
    public final CrashBean crashBean;
    public File currentFile;
    public final List files;

    /**
     * <p>构造函数</p>
     *
     * @param list                 日志文件列表
     * @param context              上下文信息
     * @param crashBean 崩溃基础bean对象
     */
    public ReportIterator(List list, Context context, CrashBean crashBean)
    {
    	//保存基础数据
        this.files = list;
        this.context = context;
        this.crashBean = crashBean;

        //初始化上报对象
        this.fileIterator = files.iterator();
        // The adapter keeps this iterator and reads its crashBean and currentFile at call time.
        this.javaCrashReporter = new CrashReporter(context, new ReportInfoAdapter(this));
        this.nativeCrashReporter = new NativeCrashReporter();
        this.logReporter = new LogReporter(context);
        this.customReporter = new CustomReporter();
    }

    /**
     * <p>获取下一个</p>
     *
     * @return 下一个日志文件
     */
    @Override
    public Object next()
    {
        return nextReport();
    }

    /**
     * <p>根据文件创建上报实体</p>
     *
     * @param file 日志文件
     * @return 上报实体
     */
    private CrashPayload loadReport(File file)
    {
        //获取文件内容为字符串
        String logcatText = CrashFileUtils.readString(file);
        //为空返回null
        if (logcatText == null || logcatText.length() == 0)
        {
            // An unreadable or empty file yields null, so next can return null.
            return null;
        }

        //创建报告提供者
        CrashSource reportProvider = new CrashSource(CrashDirs.getLogDir(context), null);
        // Overriding printStackTrace(PrintWriter) makes any reporter that prints this throwable
        // write the file text and a marker line instead of a real stack trace.
        Throwable t = new Throwable() {
            @Override
            public void printStackTrace(PrintWriter pw) {
                //打印文件内容
                pw.write(logcatText);
                pw.write("\n**fallback native report**\n");
            }
        };

        //设置崩溃报告提供者
        //Java层
        try { javaCrashReporter.collect(reportProvider, null, t); } catch (Throwable t2) {}
        //Native层
        try { nativeCrashReporter.collect(reportProvider, null, t); } catch (Throwable t2) {}
        //日志报告提供者
        try { logReporter.collect(reportProvider, null, t); } catch (Throwable t2) {}
        //自定义报告提供者
        try { customReporter.collect(reportProvider, null, t); } catch (Throwable t2) {}

        // A failure in any one reporter above is ignored so the others still run; a failure while
        // building returns null.
        try
        {
            //返回报告参数提供者
            return reportProvider.build(context);
        } 
        catch (Throwable t3) { return null; }
    }

    /**
     * <p>判断是否有下一个</p>
     *
     * @return 是否有下一个 true 有 false 无
     */
    @Override
    public boolean hasNext()
    {
        return fileIterator.hasNext();
    }

    /**
     * <p>获取下一个上报</p>
     *
     * @return 下一个
     */
    public CrashPayload nextReport()
    {
        // currentFile is set before loadReport, so anything reading it during the load sees this
        // file; an exhausted iterator throws NoSuchElementException here.
        currentFile = fileIterator.next();
        return loadReport(currentFile);
    }

    /**
     * <p>删除当前</p>
     */
    @Override
    public void remove()
    {
        // Deletes only the file on disk; the list and fileIterator are left unchanged.
        currentFile.delete();
    }
}
