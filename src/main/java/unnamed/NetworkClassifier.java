package unnamed;

import android.content.Context;

import java.net.InetAddress;

/**
 * The context is never read; the result depends only on the address.
 */
public class NetworkClassifier {

    /**
     * 1 loopback, 2 site-local or link-local (a private network), 3 any other address; 0 without
     * an address.
     */
    public static byte classify(Context context, InetAddress address) {
        if (address == null) {
            return 0;
        }
        if (address.isLoopbackAddress()) {
            return 1;
        }
        if (address.isSiteLocalAddress() || address.isLinkLocalAddress()) {
            return 2;
        }
        return 3;
    }
}
