package unnamed;

import android.content.Context;

public class ClientIds {

    /**
     * The SDK's client id, or the fallback before there is a context to keep one in.
     */
    public static String getClientId(Context context, String fallback) {
        // The context argument is unused. The SDK's own context decides.
        return AppContext.getContext() == null ? fallback : AppCredentialsProvider.getClientId();
    }
}
