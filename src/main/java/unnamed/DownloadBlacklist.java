/*
 * Persistent set of blocked update keys, kept in a private SharedPreferences file where each
 * entry's key and value are the same formatted string. Callers build a BlockKey from an UpdateInfo
 * or from an explicit package, suffix and version, then add, remove or test it through the shared
 * instance. A stored string means that update is blocked.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public final class DownloadBlacklist {

  /**
   * Identifies one blocked update by package name, config suffix and version code; two keys match
   * only when all three render to the same string.
   */
  public static class BlockKey {

    public String packageName;

    public String suffix;

    public int version;

    public static String toKeyString(BlockKey key) {
      return key.format();
    }

    private BlockKey(UpdateInfo pkgInfo) {
      this.packageName = pkgInfo.packageName;
      this.suffix = AppUpdateConfig.getSuffix(pkgInfo);
      this.version = pkgInfo.versionCode;
    }

    private BlockKey(String packageName, String suffix, int version) {
      this.packageName = packageName;
      this.suffix = suffix;
      this.version = version;
    }

    /**
     * Joins the fields with underscores, e.g. package a.b, suffix x and version 7 give "a.b_x_7";
     * a null field renders as "null".
     */
    private String format() {
      return packageName + "_" + suffix + "_" + version;
    }
  }

  private static final String DO_NOT_DOWNLOAD_PREFERENCE_NAME = "do_not_download_pref";

  public static DownloadBlacklist instance;

  public final SharedPreferences prefs;

  public DownloadBlacklist(Context context) {
    prefs = context.getSharedPreferences(DO_NOT_DOWNLOAD_PREFERENCE_NAME, Context.MODE_PRIVATE);
  }

  public static DownloadBlacklist getInstance(Context context) {
    if (instance == null) {
      synchronized (DownloadBlacklist.class) {
        if (instance == null) {
          instance = new DownloadBlacklist(context);
        }
      }
    }
    return instance;
  }

  public boolean contains(String key) {
    return prefs.contains(key);
  }

  /**
   * Skips the write when the key is already stored; apply() persists asynchronously.
   */
  public synchronized void put(BlockKey key) {
    String tag = BlockKey.toKeyString(key);
    if (contains(tag)) {
      return;
    }
    prefs.edit().putString(tag, tag).apply();
  }

  public static BlockKey toKey(UpdateInfo pkgInfo) {
    return new BlockKey(pkgInfo);
  }

  public static BlockKey toKey(String packageName, String suffix, int version) {
    return new BlockKey(packageName, suffix, version);
  }

  /**
   * A null key is reported as not allowed, the same as a stored key.
   */
  public synchronized boolean isAllowed(BlockKey key) {
    if (key == null) {
      return false;
    }
    return !contains(BlockKey.toKeyString(key));
  }

  public synchronized void remove(BlockKey key) {
    prefs.edit().remove(BlockKey.toKeyString(key)).apply();
  }
}
