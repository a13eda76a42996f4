/*
 * Packed request that, on each interception, records the local IP of the connection's socket and a
 * network code derived from that address, then hands on to the parent pipeline. Subclasses supply
 * the hosts, path, keys and identity values.
 */
package unnamed;

import okhttp3.*;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;

public abstract class ApiRequest extends PackedRequest {

    public int networkCode = 0;

    public String localIp;

    public Context appContext;

    @Deprecated
    public ApiRequest(Context context) {
        // The empty string becomes the requester, so getKey returns "" unless a subclass overrides
        // it.
        super(context, "");
        this.appContext = context;
    }

    @Override
    public final Context getContext() {
        return this.appContext;
    }

    public abstract List<String> getHosts(Context context);

    public final String getLocalIp() {
        return this.localIp;
    }

    public abstract String getPath(Context context);

    public abstract byte[] getSecretKey();

    public abstract String getSignature();

    public abstract String getMethodName();

    public abstract String getAppKey(Context context);

    public abstract String getDeviceId(Context context);

    public abstract String getChannel();

    public abstract String getVersion();

    public final int getNetworkCode() {
        return this.networkCode;
    }

    public final Response intercept(Interceptor.Chain chain) throws IOException {
        String localIp = null;
        byte networkCode = 0;

        // Remembers the local address of the connection used for this request.
        try {
            Connection connection = chain.connection();
            if (connection != null) {
                Socket socket = connection.socket();
                if (socket != null) {
                    InetAddress addr = socket.getLocalAddress();
                    if (addr != null) {
                        localIp = InetAddressUtils.toIpString(addr);
                        networkCode = NetworkClassifier.classify(appContext, addr);
                    }
                }
            }
        } catch (Exception e) {
        }
        // Both fields are overwritten on every call, so a missing connection or any lookup error
        // leaves null and 0 rather than values from an earlier call.
        this.localIp = localIp;
        this.networkCode = networkCode;
        return super.intercept(chain);
    }

}
