package unnamed;

import com.android.org.conscrypt.ClientSessionContext;

import org.SslSessionDataCacheImpl;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSessionContext;

import okhttp3.ConnectionPool;

/**
 * The first client attached installs the persistent TLS session cache, so that sessions can be
 * resumed in later processes. Only the platform's TLS provider supports it; elsewhere nothing
 * changes.
 */
public class NetworkAccelerator {

    /**
     * Set before the install is attempted, so a failing install is never retried; only the first
     * non-null pool gets here.
     */
    public static volatile boolean sessionCacheInstalled;

    public static void attach(ConnectionPool pool) {
        if (pool == null || sessionCacheInstalled) {
            return;
        }
        sessionCacheInstalled = true;
        try {
            SSLSessionContext sessionContext = SSLContext.getDefault().getClientSessionContext();
            // The context of any other TLS provider is left unchanged.
            if (sessionContext instanceof ClientSessionContext) {
                ((ClientSessionContext) sessionContext).setPersistentCache(new SslSessionDataCacheImpl());
            }
        } catch (Exception e) {
        }
    }
}
