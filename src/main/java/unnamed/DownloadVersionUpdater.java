/*
 * Records or clears a blocked update for one package and version: with dismissDialog false the key
 * is added to DownloadBlacklist, with true it is removed.
 */
package unnamed;

import android.content.Context;

public class DownloadVersionUpdater {

  public static void updateVersion(Context context, String packageName,
      int version, boolean dismissDialog) {
    final DownloadBlacklist blacklist = DownloadBlacklist.getInstance(context);
    UpdateInfo pkgInfo =
        AppUpdateConfig.getUpdateInfo(context, packageName);

    // Rebuild the info with the given version if it differs.
    if (pkgInfo.versionCode != version) {
      pkgInfo = new UpdateInfo(packageName, pkgInfo.versionName,
          version, pkgInfo.downloadUrl, pkgInfo.flags, pkgInfo.md5, pkgInfo.title, pkgInfo.description,
          pkgInfo.iconUrl, pkgInfo.fileSize, pkgInfo.notifyTitle, pkgInfo.notifyContent,
          pkgInfo.dialogTitle, pkgInfo.dialogContent, pkgInfo.positiveText, pkgInfo.negativeText,
          pkgInfo.openType, pkgInfo.startTime, pkgInfo.endTime, pkgInfo.extras);
    }

    // The suffix is taken from the rebuilt info, which differs from the stored one only in its
    // version code, so the key matches what DownloadBlacklist.toKey would build for that version.
    final DownloadBlacklist.BlockKey blockKey = DownloadBlacklist.toKey(packageName,
        AppUpdateConfig.getSuffix(pkgInfo), version);
    if (dismissDialog) {
      blacklist.remove(blockKey);
    } else {
      blacklist.put(blockKey);
    }
  }
}
