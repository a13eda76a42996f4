/*
 * Fills a CrashSource when collect is called for a crash: it appends the throwable's trace, then a
 * block of identity lines taken from the ReportInfoProvider.
 */
package unnamed;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Adds the Java stack trace and the app's identity to a report.
 */
public class CrashReporter {

    /**
     * Supplies the identity values that collect writes into the report text.
     */
    public interface ReportInfoProvider {
        String getAppVersionName();

        String getClientId();

        String getChannelId();

        String getTimestamp();
    }

    public final Context context;
    public final ReportInfoProvider infoProvider;

    public CrashReporter(Context context, ReportInfoProvider infoProvider) {
        this.context = context;
        this.infoProvider = infoProvider;
    }

    public void collect(CrashSource source, Thread thread, Throwable throwable) {
        StringWriter stack = new StringWriter();
        PrintWriter writer = new PrintWriter(stack);
        throwable.printStackTrace(writer);
        // Flushing ensures the whole trace has reached the StringWriter before it is read.
        writer.flush();
        source.append(stack.toString());
        // These are written as key=value lines in the report text, not in its user data; a null
        // thread leaves "thread=" empty.
        source.append("thread=" + (thread != null ? thread.getName() : "") + "\nversion=" + infoProvider.getAppVersionName()
                + "\nclient_id=" + infoProvider.getClientId() + "\nchannel=" + infoProvider.getChannelId()
                + "\ntimestamp=" + infoProvider.getTimestamp());
    }
}
