/*
 * Builds the Bundles for one download's start and result events. Both share the fields set in
 * build; keys end in _s for strings and _l for longs, and the put calls follow that suffix.
 */
package unnamed;

import android.os.Bundle;

/**
 * The parameters of the update download events.
 */
public class DownloadEvents {

    public static Bundle buildStart(long id, String mode, String requestType, String filePath, int localVersion, String packageName, String url) {
        Bundle bundle = build(id, mode, requestType, url);
        bundle.putString("action_s", "start");
        bundle.putString("path_s", filePath);
        // The int version is widened to long to match its _l key, as the int result is in
        // buildResult.
        bundle.putLong("local_version_l", localVersion);
        bundle.putString("package_s", packageName);
        return bundle;
    }

    public static Bundle buildResult(long id, String mode, String requestType, String url, int result, String reason) {
        Bundle bundle = build(id, mode, requestType, url);
        bundle.putString("action_s", "result");
        bundle.putLong("result_l", result);
        bundle.putString("reason_s", reason);
        return bundle;
    }

    /**
     * Sets the common fields: the event name "download", the id, the mode, the request type and
     * the URL. Each caller then adds action_s and its own fields.
     */
    private static Bundle build(long id, String mode, String requestType, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "download");
        bundle.putLong("id_l", id);
        bundle.putString("mode_s", mode);
        bundle.putString("type_s", requestType);
        bundle.putString("url_s", url);
        return bundle;
    }
}
