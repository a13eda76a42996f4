package unnamed;

import android.content.Context;
import android.net.Uri;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the last download speed (bytes per millisecond) measured for each host.
 */
public class SpeedRecorder {

    public static final ConcurrentHashMap<String, Integer> speeds = new ConcurrentHashMap<>();

    public static void record(Context context, String url, int bytesPerMs) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host != null) {
            // Overwrites the earlier speed for the host. A URL without a host is ignored, and
            // context is never read.
            speeds.put(host, bytesPerMs);
        }
    }
}
