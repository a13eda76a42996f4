/*
 * An immutable record of one offered version, read from the server's JSON and written back to JSON
 * for storage. fromJson and toJson use the same key for every field, so a record written by toJson
 * and read by fromJson keeps its values.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A version the update server offers. flags: 1 mobile data allowed, 2 Wi-Fi only, 4 silent.
 * startTime and endTime (milliseconds, 0 for none) bound when it may be offered.
 */
public class UpdateInfo {

    public final String packageName;
    public final String versionName;
    public final int versionCode;
    public final String downloadUrl;
    /**
     * A bit set, for example 3 sets both bit 1 and bit 2.
     */
    public final int flags;
    public final String md5;
    public final String title;
    public final String description;
    public final String iconUrl;
    /**
     * Read with optLong, so it is 0 when the server leaves it out.
     */
    public final long fileSize;
    public final String notifyTitle;
    public final String notifyContent;
    public final String dialogTitle;
    public final String dialogContent;
    public final String positiveText;
    public final String negativeText;
    public final int openType;
    /**
     * Stored as epoch milliseconds, compared with System.currentTimeMillis in
     * UpdateChecker.canUpdate.
     */
    public final long startTime;
    public final long endTime;
    public final String extras;

    /**
     * The argument order matches the field order and the order fromJson passes values in; swapping
     * two string parameters would not be caught by the compiler.
     */
    public UpdateInfo(String packageName, String versionName, int versionCode, String downloadUrl, int flags, String md5, String title,
                      String description, String iconUrl, long fileSize, String notifyTitle, String notifyContent, String dialogTitle,
                      String dialogContent, String positiveText, String negativeText, int openType, long startTime, long endTime, String extras) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.downloadUrl = downloadUrl;
        this.flags = flags;
        this.md5 = md5;
        this.title = title;
        this.description = description;
        this.iconUrl = iconUrl;
        this.fileSize = fileSize;
        this.notifyTitle = notifyTitle;
        this.notifyContent = notifyContent;
        this.dialogTitle = dialogTitle;
        this.dialogContent = dialogContent;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.openType = openType;
        this.startTime = startTime;
        this.endTime = endTime;
        this.extras = extras;
    }

    /**
     * From the JSON the update server answers, whose names are the fields'.
     */
    public static UpdateInfo fromJson(String packageName, JSONObject json) {
        // A missing packageName falls back to the given one. Missing strings become null, and
        // missing numbers become 0. So an answer with no startTime or endTime is offered at any
        // time, and one with no versionCode has versionCode 0.
        return new UpdateInfo(json.optString("packageName", packageName), json.optString("versionName", null), json.optInt("versionCode"),
                json.optString("downloadUrl", null), json.optInt("flags"), json.optString("md5", null), json.optString("title", null),
                json.optString("description", null), json.optString("iconUrl", null), json.optLong("fileSize"), json.optString("notifyTitle", null),
                json.optString("notifyContent", null), json.optString("dialogTitle", null), json.optString("dialogContent", null),
                json.optString("positiveText", null), json.optString("negativeText", null), json.optInt("openType"), json.optLong("startTime"),
                json.optLong("endTime"), json.optString("extras", null));
    }

    /**
     * Android's JSONObject.put with a null value removes the key, so null strings are left out and
     * fromJson reads them back as null.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("packageName", packageName).put("versionName", versionName).put("versionCode", versionCode)
                .put("downloadUrl", downloadUrl).put("flags", flags).put("md5", md5).put("title", title).put("description", description)
                .put("iconUrl", iconUrl).put("fileSize", fileSize).put("notifyTitle", notifyTitle).put("notifyContent", notifyContent)
                .put("dialogTitle", dialogTitle).put("dialogContent", dialogContent).put("positiveText", positiveText)
                .put("negativeText", negativeText).put("openType", openType).put("startTime", startTime).put("endTime", endTime)
                .put("extras", extras);
    }
}
