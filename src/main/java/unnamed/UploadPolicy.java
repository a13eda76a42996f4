package unnamed;

import android.content.Context;

/**
 * Consent records are uploaded only while a network is connected.
 */
public class UploadPolicy {

    /**
     * No condition other than a connected network is checked here.
     */
    public static boolean isUploadAllowed(Context context) {
        return NetworkStatus.isConnected(context);
    }
}
