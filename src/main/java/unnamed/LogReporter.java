package unnamed;

import android.content.Context;

import java.io.InputStream;

/**
 * Adds the last lines of the system log to a report, where the device lets the app read it.
 */
public class LogReporter {

    public final Context context;

    public LogReporter(Context context) {
        this.context = context;
    }

    public void collect(CrashSource source, Thread thread, Throwable throwable) {
        try {
            // -d dumps the log and exits, and -t 200 keeps the last 200 lines. Errors are merged
            // into the output, so they land in the report too.
            Process process = new ProcessBuilder("logcat", "-d", "-t", "200").redirectErrorStream(true).start();
            try (InputStream in = process.getInputStream()) {
                source.append(StreamUtils.readString(in, "UTF-8"));
            }
        } catch (Exception e) {
        }
    }
}
