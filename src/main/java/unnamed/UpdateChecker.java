/*
 * Checks for, offers and installs a newer build of the running app. checkUpdate first makes sure
 * the shared update configuration exists, then runs fetch on a background executor, which saves
 * the server's answer through AppUpdateConfig. It then posts offer to the main thread, which reads
 * that saved answer back. A download started from the dialog ends in onDownloaded through the
 * reporter that getConfig registers once. onDownloaded either opens the installer or downloads
 * again.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.sylatec.library.BaseSylaTecProvider;
import com.sylatec.library.util.Configurations;

import org.json.JSONObject;

import java.io.File;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;
import okhttp3.Response;

/**
 * The game's update check: asks the update server (the UPDATE_URL setting) for a newer version of
 * the app, offers it in a dialog, downloads it and opens the installer once its MD5 matches.
 */
public class UpdateChecker {

    /**
     * Passed as the request type for every download this class starts, both the first one and each
     * retry.
     */
    public static final String REQUEST_TYPE = "manual";

    /**
     * The SDK's update configuration: the built-in download engine and dialog.
     */
    public static class SdkUpdateConfig extends UpdateConfig {
        @Override
        public Downloader createDownloader() {
            return null;
        }

        @Override
        public int getNotificationIconRes() {
            return R.drawable.stat_sys_download_anim;
        }

        @Override
        public String getOfficialUrl() {
            // A Play Store details link for this app, built from its package name, for example
            // "...?id=com.example.game".
            return "https://play.google.com/store/apps/details?id=" + AppContext.getContext().getPackageName();
        }
    }

    /**
     * Synchronized so that two first calls cannot both install a configuration, register the
     * receiver or add the reporter. Later calls only return the existing configuration. The
     * application context is captured so the reporter holds no Activity.
     */
    public static synchronized UpdateConfig getConfig(Context context) {
        if (NeptuneSdk.getInstance().getConfig() == null) {
            final Context appContext = context.getApplicationContext();
            NeptuneSdk.getInstance().setConfig(new SdkUpdateConfig());
            HbpiInstalledReceiver.register(appContext);
            // Every finished download is reported here, and onDownloaded then drops any whose id
            // is not the saved update id.
            NeptuneSdk.getInstance().getConfig().getDownloader().addReporter(new DownloadReporter.Adapter() {
                @Override
                public void onSuccess(long id, String path) {
                    onDownloaded(appContext, id);
                }
            });
        }
        return NeptuneSdk.getInstance().getConfig();
    }

    /**
     * The configuration is resolved on the calling thread before the background work. Since offer
     * runs after fetch, it sees a fresh answer or, if the fetch failed, the one saved earlier.
     */
    public static void checkUpdate(final Context context) {
        final UpdateConfig config = getConfig(context);
        TaskExecutor.getInstance().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                fetch(context);
                MainThread.run(new Callable<Object>() {
                    @Override
                    public Object call() {
                        offer(context, config);
                        return null;
                    }
                });
            }
        });
    }

    /**
     * Keeps what the server offers for this app; keeps the earlier offer when it cannot be asked.
     */
    public static void fetch(Context context) {
        // With no UPDATE_URL, or one HttpUrl cannot parse, nothing is requested and the saved
        // offer stays as it was.
        String url = Configurations.get("UPDATE_URL");
        HttpUrl base = url == null ? null : HttpUrl.parse(url);
        if (base == null) {
            return;
        }
        HttpUrl query = base.newBuilder().addQueryParameter("pkg", context.getPackageName())
                .addQueryParameter("vc", String.valueOf(PackageInfos.getVersionCode(context)))
                .addQueryParameter("vn", AppVersionInfo.getVersionName())
                .addQueryParameter("channel", AppContext.getChannelId())
                .addQueryParameter("cid", AppCredentialsProvider.getClientId()).build();
        // try-with-resources closes the response. The body is parsed before the status is checked,
        // so a body that is not JSON throws and is caught below.
        try (Response response = HttpClientHelper.getOrCreateClient().newCall(new okhttp3.Request.Builder().url(query).build()).execute()) {
            JSONObject json = new JSONObject(response.body().string());
            // Saves only on a successful status whose JSON has versionCode; any other answer
            // leaves the stored offer untouched.
            if (response.isSuccessful() && json.has("versionCode")) {
                AppUpdateConfig.save(context, UpdateInfo.fromJson(context.getPackageName(), json));
            }
        } catch (Exception e) {
            // Every failure is only logged, so checkUpdate still goes on to offer.
            android.util.Log.w("UpdateChecker", "update check failed", e);
        }
    }

    /**
     * Reads the saved offer, not the network. The configuration's own dialog comes first. Failing
     * that, a plain UpdateDialog is used when some Activity is in the foreground; with neither,
     * nothing appears. When no update can be made, the toast is shown unless the configuration
     * returns true to take it over.
     */
    public static void offer(Context context, UpdateConfig config) {
        UpdateInfo info = AppUpdateConfig.getUpdateInfo(context, context.getPackageName());
        if (canUpdate(context)) {
            UpdateDialog dialog = config.createManualUpdateDialog(context, info);
            Activity activity = BaseSylaTecProvider.sForegroundActivity;
            if (dialog == null && activity != null) {
                dialog = new UpdateDialog(activity, info);
            }
            if (dialog != null) {
                dialog.show();
            }
        } else if (!config.onInterceptAlreadyLatestVersionToast(context, info)) {
            Toast.makeText(context, R.string.update_latest, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True when a newer version is known, not blacklisted, and offered now.
     */
    public static boolean canUpdate(Context context) {
        UpdateInfo info = AppUpdateConfig.getUpdateInfo(context, context.getPackageName());
        long now = System.currentTimeMillis();
        // All four must hold. Example: installed 10 and offered 12, startTime 0 and endTime 0,
        // with the blacklist allowing it, gives true. With startTime 5000 and now 4000, the result
        // is false. A bound of 0 never restricts.
        return info.versionCode > PackageInfos.getVersionCode(context)
                && DownloadBlacklist.getInstance(context).isAllowed(DownloadBlacklist.toKey(info))
                && (info.startTime == 0 || now >= info.startTime) && (info.endTime == 0 || now <= info.endTime);
    }

    public static void startUpdate(Context context, UpdateInfo info) {
        // The package is marked pending before its download starts, using the application context,
        // so the manager keeps no Activity.
        DownloadTaskManager manager = DownloadTaskManager.getInstance(context.getApplicationContext());
        manager.addPendingPackage(info.packageName);
        manager.startDownload(info.packageName, REQUEST_TYPE);
    }

    /**
     * A verified update opens the installer; a file whose MD5 is wrong is deleted and downloaded
     * again, three times at most.
     */
    public static void onDownloaded(Context context, long id) {
        String packageName = context.getPackageName();
        String prefName = AppUpdateConfig.getPrefName(packageName);
        // Only the download whose id is stored under "id" counts. The default of -1 makes every
        // download be ignored until an id has been saved.
        if (PrefUtils.getLong(context, prefName, "id", -1L) != id) {
            return;
        }
        DownloadTaskManager manager = DownloadTaskManager.getInstance(context);
        File apk = manager.getExistingFile(packageName);
        // An installer is opened only once the downloaded file passes the manager's check.
        if (manager.verifyDownloadedFile(packageName, apk, true)) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            // The FileProvider authority must match a provider declared for this package, or
            // getUriForFile throws.
            install.setDataAndType(FileProvider.getUriForFile(context, packageName + ".share.provider", apk), "application/vnd.android.package-archive");
            // NEW_TASK is needed because context may be the application context.
            // READ_URI_PERMISSION lets the installer read the content URI.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(install);
            return;
        }
        // The counter under "rt" starts at 0. Failures seen at 0, 1 and 2 each start one more
        // download, and a failure at 3 stops.
        int retries = PrefUtils.getInt(context, prefName, "rt", 0);
        if (retries < 3) {
            PrefUtils.putInt(context, prefName, "rt", retries + 1);
            manager.startDownload(packageName, REQUEST_TYPE);
        }
    }
}
