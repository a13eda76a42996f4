package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sylatec.library.BaseSylaTecProvider;

/**
 * Crash reporting: a crash on a background thread is saved as a report ZIP and the upload dialog
 * asks the user on the game's resumed activity; reportException sends a report at once, without asking.
 * Reports that could not be sent go out with the next upload.
 */
public class HeraSdk {

    public static Application app;
    public static CrashBean baseBean;
    public static Thread.UncaughtExceptionHandler previousHandler;

    public static synchronized void init(Context context, HeraConfig config) {
        // Only the first call takes effect. Later calls, even with another config, are ignored.
        if (app != null) {
            return;
        }
        app = (Application) context.getApplicationContext();
        baseBean = new CrashBean();
        baseBean.url = config.getServerUrl();
        baseBean.description = String.valueOf(app.getApplicationInfo().loadLabel(app.getPackageManager()));
        baseBean.productId = app.getPackageName();
        baseBean.version = AppVersionInfo.getVersionName();
        baseBean.channel = "";
        // The folders are prepared before the handler goes in, because onCrash saves into them.
        CrashDirs.prepare(app);
        // Kept so every crash can still be passed on to the handler that was there before.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                onCrash(thread, throwable);
            }
        });
        // Reports left by earlier runs are sent in the background at start.
        if (!LogFileManager.listZipFiles(app).isEmpty() || !LogFileManager.listLogFiles(app).isEmpty()) {
            TaskExecutor.getInstance().getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    new CrashUploader(app, new CrashBean(baseBean, CrashUtils.CrashType.NORMAL)).upload();
                }
            });
        }
    }

    public static void setCrashReportingEnabled(Context context, boolean enabled) {
        PrefUtils.putBoolean(context, "hera", "enabled", enabled);
    }

    public static boolean isCrashReportingEnabled(Context context) {
        // Crash reporting is on until it is turned off.
        return PrefUtils.getBoolean(context, "hera", "enabled", true);
    }

    /**
     * Sends a report of the throwable in the background, with no dialog.
     */
    public static void reportException(final Throwable throwable) {
        // Nothing is sent before init or while reporting is off.
        if (app == null || !isCrashReportingEnabled(app)) {
            return;
        }
        // Taken before submitting, so the report names the calling thread and not the executor's
        // thread.
        final Thread thread = Thread.currentThread();
        TaskExecutor.getInstance().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                CrashSource source = collect(thread, throwable);
                source.put("type", "silent");
                CrashBean bean = new CrashBean(baseBean, CrashUtils.CrashType.SILENT);
                bean.source = source;
                new CrashUploader(app, bean).upload();
            }
        });
    }

    /**
     * Each reporter appends in turn, in this order. Running logcat starts a process and can take
     * time.
     */
    public static CrashSource collect(Thread thread, Throwable throwable) {
        final CrashSource source = new CrashSource(CrashDirs.getCrashDir(app), null);
        new CrashReporter(app, new CrashReporter.ReportInfoProvider() {
            public String getAppVersionName() {
                return baseBean.version;
            }

            public String getClientId() {
                return AppCredentialsProvider.getClientId();
            }

            public String getChannelId() {
                return baseBean.channel;
            }

            public String getTimestamp() {
                return source.getId();
            }
        }).collect(source, thread, throwable);
        new NativeCrashReporter().collect(source, thread, throwable);
        new LogReporter(app).collect(source, thread, throwable);
        new CustomReporter().collect(source, thread, throwable);
        return source;
    }

    /**
     * The report is saved first. A background crash then asks the user on the resumed activity,
     * whose dialog ends the process; without one, or on the main thread, the previous handler
     * takes over and the ZIP is sent at the next start.
     */
    public static void onCrash(Thread thread, Throwable throwable) {
        // While reporting is off, the crash goes straight to the previous handler.
        if (isCrashReportingEnabled(app)) {
            try {
                CrashSource source = collect(thread, throwable);
                // Saved before the dialog is asked for, so the report is kept even if the dialog
                // never shows.
                source.saveZip(app);
                final CrashBean bean = new CrashBean(baseBean, CrashUtils.CrashType.NORMAL);
                bean.source = source;
                final Activity activity = BaseSylaTecProvider.sForegroundActivity;
                // After a crash on the main thread its looper no longer runs, so a posted dialog
                // would never appear.
                if (activity != null && thread != Looper.getMainLooper().getThread()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            UploadDialogFragment.showUploadDialog(activity, bean);
                        }
                    });
                    // The previous handler is skipped, leaving the dialog to end the process.
                    return;
                }
            } catch (Exception e) {
            }
        }
        // Null when no default handler was set before init.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
