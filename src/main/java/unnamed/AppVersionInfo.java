/*
 * Reads the app id from the settings and the version code and name from the installed package,
 * using AppContext's stored context; install stores that context, so it must run before the
 * version getters.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The app's id and version. The version comes from the package.
 */
public class AppVersionInfo {

    public static Context getContext() {
        return AppContext.getContext();
    }

    public static String getAppId() {
        return AppCredentialsProvider.getAppId();
    }

    public static int getVersionCode() {
        return PackageInfos.getVersionCode(getContext());
    }

    public static String getVersionName() {
        PackageInfo info = PackageInfos.getPackageInfo(getContext(), getContext().getPackageName());
        // A missing package info gives a null version name instead of an exception.
        return info == null ? null : info.versionName;
    }

    public static void install(Application application, int code, String name, boolean enabled, String tag, int firstValue, int secondValue) {
        AppContext.init(application);
    }
}
