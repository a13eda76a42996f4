/*
 * Keeps one process-wide context and answers questions about the running app from it: whether this
 * is the app's own process, the debug or release environment, the channel and the version name.
 * init must run first, because isMainProcess and getEnvironment dereference the stored context and
 * the getters return null before it is set.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Process;

/**
 * The application context, kept once the SDK starts.
 */
public class AppContext {

    public static Context context;

    public static void init(Context context) {
        // Prefers the application context, so that this static field does not keep a passed
        // Activity or Service alive; it falls back to the given context when there is none.
        AppContext.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }

    public static Context get() {
        return context;
    }

    /**
     * True in the app's own process, whose name is the package name.
     */
    public static boolean isMainProcess() {
        String processName = null;
        // API 28 and later report the process name directly; older versions scan the running
        // processes for this pid.
        if (Build.VERSION.SDK_INT >= 28) {
            processName = Application.getProcessName();
        } else {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == Process.myPid()) {
                    processName = process.processName;
                }
            }
        }
        // With no matching process the name stays null, and equals then returns false rather than
        // throwing.
        return context.getPackageName().equals(processName);
    }

    /**
     * "debug" for a debuggable app, else "release".
     */
    public static String getEnvironment() {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? "debug" : "release";
    }

    /**
     * The channel id, "" when the app has none.
     */
    public static String getChannelId() {
        String channelId = AppCredentialsProvider.getChannelId();
        return channelId == null ? "" : channelId;
    }

    public static String getVersionName() {
        return AppVersionInfo.getVersionName();
    }
}
