package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The update offered for a package, kept in its own preferences file: the whole offer under "info"
 * and the values the download reads on their own ("vc", "vn", "url", "flags", "title", "md5").
 */
public class AppUpdateConfig {

    public static String getPrefName(String packageName) {
        return "update_" + packageName;
    }

    /**
     * Keeps the offer; a new version forgets the earlier download ("id"), its verification ("vf")
     * and its retries ("rt").
     */
    public static void save(Context context, UpdateInfo info) throws JSONException {
        String file = getPrefName(info.packageName);
        // Compared with the stored code, which defaults to 0, before the new code is written.
        if (PrefUtils.getInt(context, file, "vc", 0) != info.versionCode) {
            PrefUtils.remove(context, file, "id");
            PrefUtils.remove(context, file, "vf");
            PrefUtils.remove(context, file, "rt");
        }
        // The separate keys repeat fields of "info" so readers can get one value without parsing
        // the JSON.
        PrefUtils.putString(context, file, "info", info.toJson().toString());
        PrefUtils.putInt(context, file, "vc", info.versionCode);
        PrefUtils.putString(context, file, "vn", info.versionName);
        PrefUtils.putString(context, file, "url", info.downloadUrl);
        PrefUtils.putInt(context, file, "flags", info.flags);
        PrefUtils.putString(context, file, "title", info.title);
        PrefUtils.putString(context, file, "md5", info.md5);
    }

    /**
     * The kept offer; with none, an empty one (version 0) for the package.
     */
    public static UpdateInfo getUpdateInfo(Context context, String packageName) {
        String json = PrefUtils.getString(context, getPrefName(packageName), "info", null);
        try {
            // Unparsable JSON falls back to the same empty offer as no JSON at all.
            return UpdateInfo.fromJson(packageName, json == null ? new JSONObject() : new JSONObject(json));
        } catch (JSONException e) {
            return UpdateInfo.fromJson(packageName, new JSONObject());
        }
    }

    public static int getVersionCode(Context context, String packageName) {
        return PrefUtils.getInt(context, getPrefName(packageName), "vc", 0);
    }

    public static int getFlags(Context context, String packageName) {
        return PrefUtils.getInt(context, getPrefName(packageName), "flags", 0);
    }

    /**
     * What kind of file the offer is: the extension of its download URL.
     */
    public static String getSuffix(UpdateInfo info) {
        // Example: a path ending in "/dl/app.apk" gives "apk". A URL with no path, or a name
        // without a dot or ending in one, gives "".
        String name = info.downloadUrl == null ? null : Uri.parse(info.downloadUrl).getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 || TextUtils.isEmpty(name.substring(dot + 1)) ? "" : name.substring(dot + 1);
    }
}
