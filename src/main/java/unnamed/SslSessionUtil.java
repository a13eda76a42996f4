/*
 * Stores TLS session bytes as Base64 under "host:port" keys in a private preferences file, so load
 * and save use the same key. Both return early while the app context is not set.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import javax.net.ssl.SSLSession;

/**
 * Keeps TLS session bytes per "host:port" in shared preferences.
 */
public class SslSessionUtil {

    public static byte[] loadSessionData(String host, int port) {
        SharedPreferences prefs = getPrefs();
        if (host == null || prefs == null) {
            return null;
        }
        // Host a.b and port 443 give the key "a.b:443".
        String value = prefs.getString(host + ":" + port, null);
        // NO_WRAP matches saveSessionData's encoding, so the bytes come back unchanged.
        return value == null ? null : Base64.decode(value, Base64.NO_WRAP);
    }

    public static void saveSessionData(SSLSession session, byte[] data) {
        SharedPreferences prefs = getPrefs();
        // A session without a peer host cannot form a key and is skipped.
        if (session == null || session.getPeerHost() == null || data == null || prefs == null) {
            return;
        }
        // Overwrites any earlier session stored for the same host and port.
        prefs.edit().putString(session.getPeerHost() + ":" + session.getPeerPort(),
                Base64.encodeToString(data, Base64.NO_WRAP)).apply();
    }

    private static SharedPreferences getPrefs() {
        Context context = AppContext.getContext();
        return context == null ? null : context.getSharedPreferences("ssl_sessions", Context.MODE_PRIVATE);
    }
}
