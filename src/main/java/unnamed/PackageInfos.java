/*
 * Wraps PackageManager lookups with flags 0. Every accessor goes through getPackageInfo, which
 * turns a missing package or any lookup error into null, and each accessor then maps null to its
 * own fallback value.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.json.JSONObject;

public class PackageInfos {

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            // An absent package's NameNotFoundException lands here, so null means not installed or
            // unreadable.
            return null;
        }
    }

    /**
     * The app's own version code, 0 when it cannot be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The installed version of the package, -1 when it is not installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        // -1 lets callers tell a missing package apart from the own-app fallback of 0 above.
        return info == null ? -1 : info.versionCode;
    }

    public static boolean isInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    public static long getFirstInstallTime(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        // Epoch milliseconds, or 0 when the package is absent.
        return info == null ? 0 : info.firstInstallTime;
    }

    public static long getInstallTime(Context context, String packageName) {
        // First install time, not the time of the latest update.
        return getFirstInstallTime(context, packageName);
    }

    public static long getLastUpdateTime(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? 0 : info.lastUpdateTime;
    }

    /**
     * The result always has package_name; the version fields are added only when the info could be
     * read.
     */
    public static Object getAppInfo(Context context) {
        JSONObject json = new JSONObject();
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        try {
            json.put("package_name", context.getPackageName());
            if (info != null) {
                json.put("version_code", info.versionCode);
                // A null versionName makes JSONObject.put drop the key, so it can be missing even
                // when info was read.
                json.put("version_name", info.versionName);
            }
        } catch (Exception e) {
        }
        return json;
    }
}
