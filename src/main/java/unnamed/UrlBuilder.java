package unnamed;

import android.content.Context;
import android.text.TextUtils;

/**
 * URLs on the SDK's server, whose base the cloud configuration gives.
 */
public class UrlBuilder {

    /**
     * Where consent records are posted, below a server's base URL.
     */
    public static String getUploadPath(Context context) {
        // Starts with a slash and is appended as is.
        return "/privacy/records";
    }

    /**
     * The server's base URL followed by the path, or "" without a server.
     */
    public static String build(Context context, String path) {
        CloudConfig config = CloudManager.getConfig();
        String base = config == null ? null : config.getServerUrl();
        return TextUtils.isEmpty(base) ? "" : base + path;
    }
}
