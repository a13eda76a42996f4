package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The app's id and version. The version comes from the package unless the host installed its own.
 */
public class AppVersionInfo {

    public static int versionCode = -1;

    public static String versionName;

    public static Context getContext() {
        return AppContext.getContext();
    }

    public static String getAppId() {
        return AppCredentialsProvider.getAppId();
    }

    public static int getVersionCode() {
        return versionCode >= 0 ? versionCode : PackageInfos.getVersionCode(getContext());
    }

    public static String getVersionName() {
        if (versionName != null) {
            return versionName;
        }
        PackageInfo info = PackageInfos.getPackageInfo(getContext(), getContext().getPackageName());
        return info == null ? null : info.versionName;
    }

    /**
     * The host's own version replaces the package's; the other values are not used here.
     */
    public static void install(Application application, int code, String name, boolean enabled, String tag, int firstValue, int secondValue) {
        AppContext.init(application);
        AppVersionInfo.versionCode = code;
        AppVersionInfo.versionName = name;
    }
}
