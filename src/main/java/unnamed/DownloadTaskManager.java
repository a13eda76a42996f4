/*
 * Decides whether an app update should be downloaded, starts it through the SDK config's
 * Downloader, and checks the resulting file against a stored MD5. Per-package state lives in
 * preferences named by AppUpdateConfig.getPrefName: server version, URL, title, flags, download
 * task id, a retry counter, a verified marker and the expected MD5. A pending list and an all-apps
 * list are kept under a separate preferences name. downloadIfNeeded and downloadPending both call
 * shouldDownload and then startDownload, and verifyDownloadedFile takes a package off the pending
 * list once its file is accepted.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The methods that edit the pending lists, verify files or start downloads are synchronized on the
 * instance, so those steps from different threads run one at a time.
 */
@SuppressLint("LongLogTag")
public class DownloadTaskManager {

  public final Context context;

  public static volatile DownloadTaskManager instance;

  /**
   * Double-checked lazy singleton; the first caller's Context is kept for the life of the instance
   * and later contexts are ignored.
   */
  public static DownloadTaskManager getInstance(Context context) {
    if (instance == null) {
      synchronized (DownloadTaskManager.class) {
        if (instance == null) {
          instance = new DownloadTaskManager(context);
        }
      }
    }
    return instance;
  }

  public DownloadTaskManager(Context context) {
    this.context = context;
  }

  /**
   * Runs downloadIfNeeded for each entry with that entry's own version and flags, passing cardId
   * as the request type.
   */
  public synchronized void downloadAll(List<UpdateInfo> packages, String cardId) {
    for (UpdateInfo pkgInfo: packages) {
      downloadIfNeeded(pkgInfo.packageName, pkgInfo.versionCode, pkgInfo.flags, cardId);
    }
  }

  /**
   * Download the specific app when necessary.
   *
   * @param packageName packageName
   * @param version package version
   */
  public synchronized void downloadIfNeeded(String packageName, int version, int flags, String requestType) {
    // Flag bit 0x40 ends the call here, before any other check.
    if (isSilent(flags)) {
      return;
    }
    // Proceeds only when bit 1 is set. shouldDownload is then called with onlyWifi false, so the
    // Wi-Fi-required bit is not checked on this path.
    if (isMobileAllowed(flags)) {
      if (shouldDownload(packageName, version, false, false)) {
        try {
          // A SecurityException from starting the download is swallowed, so the loop in
          // downloadAll goes on to the next package.
          startDownload(packageName, requestType);
        } catch (SecurityException e) {
          // Ignored.
        }
      }
    }
  }

  /**
   * Starts downloads for the pending apps.
   *
   * @return true if at least one download was started
   */
  public synchronized boolean downloadPending(boolean wifi, String requestType) {
    // A null or empty pending list returns false without touching the downloader.
    List<String> pendingList =
        PrefUtils.getStringList(
            context, "bv", "p_a");
    boolean started = false;
    if (pendingList == null || pendingList.isEmpty()) {
      return false;
    }
    for (String packageName : pendingList) {
      int version = AppUpdateConfig.getVersionCode(context, packageName);
      // A package with the 0x40 bit is skipped unless wifi is true. Because && binds tighter than
      // ||, a package is also skipped whenever shouldDownload refuses it. wifi is passed on to
      // shouldDownload, where it lifts the retry limit for failed tasks.
      if (isSilent(AppUpdateConfig.getFlags(context, packageName)) && !wifi
          || !shouldDownload(packageName, version, wifi)) {
        continue;
      }
      // Unlike downloadIfNeeded, this call has no catch, so a SecurityException here leaves the
      // loop and the method.
      startDownload(packageName, requestType);
      started = true;
    }
    return started;
  }

  /**
   * Does nothing when there is no config, no downloader or no stored task id, or when that task
   * already reports the failed status; otherwise it cancels the stored id. Preferences are read
   * through the context parameter, not the field.
   */
  public void cancelDownload(Context context, String packageName) {
    if (NeptuneSdk.getInstance().getConfig() == null) {
      return;
    }
    final Downloader downloader = NeptuneSdk.getInstance().getConfig().getDownloader();
    if (downloader == null) {
      return;
    }
    long downloadId =
        PrefUtils.getLong(
      context, AppUpdateConfig.getPrefName(packageName), "id", -1L);
    if (downloadId < 0) {
      return;
    }
    if (downloader.queryDownloadStatus(context, downloadId)
        == downloader.statusFailed()) {
      return;
    }
    downloader.cancel(context, downloadId);
  }

  /**
   * Builds "<package>_<server version><extension>", with the extension taken from the last dot of
   * the URL's last path segment; e.g. package com.x, version 2.1 and a URL ending in app.apk give
   * "com.x_2.1.apk". Returns null when the version or URL is missing, or when the segment has no
   * dot or starts with one (postfixPos <= 0).
   */
  private String buildFileName(String packageName) {
    final String serverVersion =
        PrefUtils.getString(
            context,
            AppUpdateConfig.getPrefName(packageName),
            "vn",
            null);
    if (TextUtils.isEmpty(serverVersion)) {
      return null;
    }
    final String url =
        PrefUtils.getString(
            context,
            AppUpdateConfig.getPrefName(packageName),
            "url",
            null);
    if (TextUtils.isEmpty(url)) {
      return null;
    }
    // The extension comes from the last segment of the URL's path, not its host or query.
    final String name = Uri.parse(url).getLastPathSegment();
    final int postfixPos = name == null ? -1 : name.lastIndexOf(".");
    if (postfixPos <= 0) {
      return null;
    }

    return packageName + "_" + serverVersion + name.substring(postfixPos);
  }

  /**
   * Returns the expected file in the downloader's directory only when it exists as a regular file.
   * Returns null when there is no downloader or no file name can be built.
   */
  public File getExistingFile(String packageName) {
    File targetFile = null;

    final Downloader downloader = NeptuneSdk.getInstance().getConfig().getDownloader();
    if (downloader != null) {
      final File fileDir = new File(downloader.getNeptuneDownloadDir(context));
      if (!TextUtils.isEmpty(buildFileName(packageName))) {
        File existingFile = new File(fileDir, buildFileName(packageName));
        if (existingFile.isFile()) {
          targetFile = existingFile;
        }
      }
    }

    return targetFile;
  }

  /**
   * Builds the same path as getExistingFile but returns it whether or not the file exists.
   */
  public File getTargetFile(String packageName) {
    final Downloader downloader = NeptuneSdk.getInstance().getConfig().getDownloader();
    if (downloader != null) {
      final File fileDir = new File(downloader.getNeptuneDownloadDir(context));
      if (!TextUtils.isEmpty(buildFileName(packageName))) {
        return new File(fileDir, buildFileName(packageName));
      }
    }
    return null;
  }

  /**
   * Short form that also enforces the Wi-Fi-required flag.
   */
  public boolean shouldDownload(String packageName, int version, boolean wifi) {
    return shouldDownload(packageName, version, wifi, true);
  }

  /**
   * Runs the checks in order and returns at the first one that decides: blacklist, installed and
   * already downloaded versions, downloader presence, connectivity, the Wi-Fi requirement, and
   * then the state of any earlier task.
   */
  public boolean shouldDownload(String packageName, int version, boolean wifi,
      boolean onlyWifi) {
    final UpdateInfo pkgInfo =
        AppUpdateConfig.getUpdateInfo(context, packageName);
    // The key is built from the stored UpdateInfo, so a blocked entry is matched against that
    // info's version, not the version argument.
    final DownloadBlacklist.BlockKey blockKey = DownloadBlacklist.toKey(pkgInfo);
    final DownloadBlacklist blacklist = DownloadBlacklist.getInstance(context);
    if (!blacklist.isAllowed(blockKey)) {
      return false;
    }

    // The host app itself: the version must be newer than the installed one and the downloaded APK.
    if (context.getPackageName().equals(packageName)) {
      // For the host package, the offered version must be higher than the running one.
      if (version <= PackageInfos.getVersionCode(context, packageName)) {
        return false;
      }

      final File existingFile = getExistingFile(packageName);
      if (existingFile != null && existingFile.exists()) {
        PackageManager pm = context.getPackageManager();
        // Reads the version code from the APK already on disk. An unreadable archive gives -1, so
        // any offered version above -1 passes this check.
        PackageInfo archiveInfo =
                pm.getPackageArchiveInfo(existingFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        int localVersion = archiveInfo != null ? archiveInfo.versionCode : -1;
        if (version <= localVersion) {
          return false;
        }
      }
    }

    // Other installed apps: the version must be newer than the installed one.
    if (!context.getPackageName().equals(packageName)
        && PackageInfos.isInstalled(context, packageName)
        && version <= PackageInfos.getVersionCode(context, packageName)) {
      return false;
    }

    final Downloader downloader = NeptuneSdk.getInstance().getConfig().getDownloader();
    if (downloader == null) {
      return false;
    }

    if (!NetworkUtils.isConnected(context)) {
      return false;
    }

    // When onlyWifi is true and bit 2 of the stored info's flags is set, an active Wi-Fi
    // connection is required.
    if (onlyWifi) {
      if (isWifiRequired(pkgInfo.flags)) {
        if (!NetworkUtils.isWifi(context)) {
          return false;
        }
      }
    }

    final String idKey = AppUpdateConfig.getPrefName(packageName);
    long id =
        PrefUtils.getLong(
            context,
            idKey,
            "id",
            -1L);
    // No recorded task id means nothing was downloaded before, so a download is wanted.
    if (id < 0) {
      return true;
    }
    final int downloadStatus = downloader.queryDownloadStatus(context, id);
    // A task that is still in progress is not started again.
    if (downloader.isDownloading(downloadStatus)) {
      return false;
    }
    // A file already accepted by verifyDownloadedFile (verified marker set, MD5 matching, or no
    // MD5 stored) means there is nothing more to fetch.
    if (verifyDownloadedFile(
        packageName, getExistingFile(packageName), false)) {
      return false;
    } else {
      // A failed task is retried without limit when wifi is true, otherwise only while the counter
      // under "rt" is below 3. startDownload raises that counter before each retry, so stored
      // values 0, 1 and 2 allow retries and 3 stops them.
      if (downloadStatus == downloader.statusFailed()) {
        if (wifi) {
          return true;
        }

        int retryTime =
            PrefUtils.getInt(
                context,
                AppUpdateConfig.getPrefName(packageName),
                "rt",
                0);
        if (retryTime < 3) {
          return true;
        }
      } else if (downloadStatus == downloader.statusFinish()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Reads the stored URL, flags and title, enqueues the download, stores its id and attaches a
   * reporter that logs the result. Returns the new id, or -1 when there is no downloader, storage
   * permission is denied, or the URL or file name is missing.
   */
  public synchronized long startDownload(final String packageName,
      String requestType) {
    final Downloader downloader = NeptuneSdk.getInstance().getConfig().getDownloader();
    if (downloader == null) {
      return -1;
    }
    final String idKey = AppUpdateConfig.getPrefName(packageName);
    int flags =
            PrefUtils.getInt(
            context, idKey,
                            "flags", 0);
    // Here bit 4 of the stored flags, not the 0x40 bit read by isSilent, sets the silent value
    // used for enqueue and for logging.
    final boolean silent = (flags & 4) == 4;
    final String url =
        PrefUtils.getString(
            context, idKey, "url",
                            null);

    // From API 23 the storage permission is checked at run time. When it is denied, a failure
    // event is logged and a toast is posted on the main thread before returning -1.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")
          == PackageManager.PERMISSION_DENIED) {
        AlexLogger.log(
            67305077,
            DownloadEvents.buildResult(-1L, (silent ? "stealth" : "unstealth"),
                    requestType, url, 0, "NO WRITE_EXTERNAL_STORAGE"),
            false);
        MainThread.run(
            new Callable<Object>() {
              @Override
              public Object call() throws Exception {
                Toast.makeText(context, R.string.no_write_external_storage_permission,
                    Toast.LENGTH_LONG).show();
                return null;
              }
            });
        return -1;
      }
    }

    if (TextUtils.isEmpty(url)) {
      return -1;
    }
    String fileName =
        buildFileName(packageName);
    if (TextUtils.isEmpty(fileName)) {
      return -1;
    }

    String folder = downloader.getNeptuneDownloadDir(context);

    // An empty directory still yields a path under a placeholder folder name for the start event;
    // enqueue itself receives only the file name.
    if (TextUtils.isEmpty(folder)) {
      folder = "unknown-folder";
    }

    final String filePath = new File(folder, fileName).getAbsolutePath();

    final long oldTaskId =
        PrefUtils.getLong(
            context, idKey,
                            "id", -1L);
    // When the previous task ended in the failed status, the retry counter is raised before the
    // new task replaces it; e.g. a stored 2 becomes 3, after which shouldDownload refuses retries
    // unless called with wifi true.
    if (oldTaskId >= 0) {
      final int downloadStatus = downloader.queryDownloadStatus(context, oldTaskId);
      if (downloadStatus == downloader.statusFailed()) {
        int retryTime =
            PrefUtils.getInt(
                    context, idKey,
                    "rt", 0)
                + 1;
        PrefUtils.putInt(context, idKey,
                        "rt",
                        retryTime
        );
      }
    }

    // Bit 2 is passed to enqueue as the Wi-Fi-only request.
    final boolean wifiOnly = (flags & 2) == 2;
    final String title =
        PrefUtils.getString(context, idKey, "title", null);
    final long downloadId = downloader.enqueue(context, url, fileName, title, silent, wifiOnly);
    // The new id overwrites the old one, so cancelDownload and shouldDownload follow only the
    // latest task.
    PrefUtils.putLong(
        context, idKey,
                    "id",
                    downloadId
    );
    downloader.notifyStartDownloadPrepared(downloadId, url);
    // The anonymous reporter keeps its own task id and reacts only to callbacks for that id. It
    // removes itself on the first success or failure, so each outcome is logged once.
    downloader.addReporter(
        new DownloadReporter.Adapter() {

          public long trackedId = downloadId;
          public String downloadUrl = url;
          public boolean downloadSilent = silent;

          @Override
          public synchronized void onSuccess(long id, String path) {
            super.onSuccess(id, path);
            if (trackedId == id) {
              downloader.removeReporter(this);
              reportResult(id, true);
            }
          }

          @Override
          public synchronized void onFailed(long id, String reason) {
            super.onFailed(id, reason);
            if (trackedId == id) {
              downloader.removeReporter(this);
              reportResult(id, false);
            }
          }

          private void reportResult(long id, boolean success) {
            AlexLogger.log(
                67305077,
                DownloadEvents.buildResult(id,
                                (downloadSilent ? "stealth" : "unstealth"),
                    requestType, downloadUrl, success ? 1 : 0, "NULL"),
                false);
          }
        });
    // The start event records the version code stored by AppUpdateConfig along with the full file
    // path.
    int localVersion = AppUpdateConfig.getVersionCode(context, packageName);
    AlexLogger.log(
        67305077,
        DownloadEvents.buildStart(downloadId, (silent
                        ? "stealth"
                        : "unstealth"),
            requestType, filePath, localVersion, packageName, url),
        true);
    return downloadId;
  }

  /**
   * Verify the downloaded file against the stored MD5.
   *
   * @param packageName package name
   * @return true: file is valid or no MD5 is known; false: missing or invalid file
   */
  public synchronized boolean verifyDownloadedFile(String packageName, File file, boolean wifi) {
    // A null file fails. A path that is not a regular file is deleted, with errors ignored, and
    // also fails.
    if (file == null) {
      return false;
    }
    if (!file.isFile()) {
      try {
        FileUtils.delete(file);
      } catch (IOException e) {
        // Ignored.
      }
      return false;
    }

    final String idKey = AppUpdateConfig.getPrefName(packageName);

    // Unless wifi is true, an earlier successful check recorded under "vf" is accepted without
    // hashing again.
    if (!wifi && PrefUtils.getBoolean(context, idKey, "vf", false)) {
      removePending(packageName);
      return true;
    }
    String md5;
    md5 =
        PrefUtils.getString(context, idKey, "m", null);
    // The expected MD5 is read from "m" first and falls back to "md5". With neither, the file is
    // accepted but not marked verified, and the package stays pending.
    if (TextUtils.isEmpty(md5)) {
      md5 =
          PrefUtils.getString(context, idKey,  "md5",
                                  null);
    }
    if (TextUtils.isEmpty(md5)) {
      return true;
    }
    // Compares against the hex-encoded MD5 of the file. String.equals is case-sensitive, so the
    // stored value must use the same letter case as HexUtils.
    String localMd5 = HexUtils.encode(HashUtils.digest("MD5", file));
    if (md5.equals(localMd5)) {
      // On a match, the verified marker is set, the retry counter is cleared and the package is
      // taken off the pending list.
      PrefUtils.putBoolean(context, idKey,
                          "vf", true);
      PrefUtils.remove(context, idKey, "rt");
      removePending(packageName);
      return true;
    } else {
      // A mismatching file is deleted, so the next shouldDownload check finds no file and may
      // start over.
      try {
        FileUtils.delete(file);
      } catch (IOException e) {
        // Ignored.
      }
      return false;
    }
  }

  /**
   * Rewrites the pending list only when it actually contained the package; remove drops the first
   * occurrence.
   */
  private synchronized void removePending(String packageName) {
    List<String> pendingList =
        PrefUtils.getStringList(
            context, "bv", "p_a");
    if (pendingList != null) {
      if (pendingList.contains(packageName)) {
        pendingList.remove(packageName);
        PrefUtils.putStringList(
            context, "bv", "p_a",
                            pendingList
        );
      }
    }
  }

  /**
   * Sends the broadcast only to this app's own package, carrying the package name and request
   * type; an empty name sends nothing.
   */
  public void sendRequestBroadcast(String packageName, String requestType) {
    if (TextUtils.isEmpty(packageName) ) {
      return;
    }
    Intent intent = new Intent("org.neptune.act.APUP");
    intent.putExtra("pkg", packageName);
    intent.putExtra("REQUEST_TYPE", requestType);
    intent.setPackage(context.getPackageName());
    context.sendBroadcast(intent);
  }

  /**
   * Adds the package to the pending list and to the all-apps list, each without duplicates; an
   * empty name is ignored.
   */
  public synchronized void addPendingPackage(String packageName) {
    if (TextUtils.isEmpty(packageName) ) {
      return;
    }

    List<String> pendingList =
        PrefUtils.getStringList(
            context, "bv", "p_a");
    if (pendingList == null) {
      pendingList = new ArrayList<>();
    }
    if (!pendingList.contains(packageName)) {
      pendingList.add(packageName);
    }
    PrefUtils.putStringList(
        context, "bv", "p_a",
                    pendingList
    );

    List<String> allDownloadList =
        PrefUtils.getStringList(
            context, "bv", "a_a");
    if (allDownloadList == null) {
      allDownloadList = new ArrayList<>();
    } else {
      // The stored list is copied before editing, and the copy is what gets written back.
      allDownloadList = new ArrayList<>(allDownloadList);
    }
    if (!allDownloadList.contains(packageName)) {
      allDownloadList.add(packageName);
    }

    PrefUtils.putStringList(
        context, "bv", "a_a",
                    allDownloadList);
  }


  /**
   * Appends each info's package to the pending list, then copies every pending entry, old or new,
   * into the all-apps list.
   */
  public synchronized void addPendingList(List<UpdateInfo> pkgInfos) {
    if (pkgInfos == null || pkgInfos.isEmpty()) {
      return;
    }

    // Mark previous pending download.
    List<String> pendingList =
        PrefUtils.getStringList(
            context, "bv", "p_a");
    if (pendingList == null) {
      pendingList = new ArrayList<>();
    }

    for (UpdateInfo info: pkgInfos) {
      if (!pendingList.contains(info.packageName)) {
        pendingList.add(info.packageName);
      }
    }

    PrefUtils.putStringList(
        context, "bv", "p_a",
                    pendingList
    );

    // Update all download apps list
    List<String> allList =
        PrefUtils.getStringList(
            context, "bv", "a_a");
    if (allList == null) {
      allList = new ArrayList<>();
    } else {
      allList = new ArrayList<>(allList);
    }

    for (String pkg : pendingList) {
      if (!allList.contains(pkg)) {
        allList.add(pkg);
      }
    }

    PrefUtils.putStringList(
        context, "bv", "a_a",
                    allList
    );

  }


  /**
   * Flag bits as read in this class: 2 requires Wi-Fi, 1 lets downloadIfNeeded proceed, and 0x40
   * makes it stop.
   */
  public boolean isWifiRequired(int flags) {
    return (flags & 2) == 2;
  }

  public boolean isMobileAllowed(int flags) {
    return (flags & 1) == 1;
  }

  public boolean isSilent(int flags) {
    return (flags & 0x40) == 0x40;
  }

}
