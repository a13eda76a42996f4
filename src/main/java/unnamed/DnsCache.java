package unnamed;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the last addresses resolved for each host, for use when a later lookup fails.
 */
public class DnsCache {

    public static final ConcurrentHashMap<String, List<InetAddress>> cache = new ConcurrentHashMap<>();

    public static List<InetAddress> resolve(String host, String key, List<InetAddress> addresses) {
        // Null or empty results never replace the saved addresses. The list is copied, so later
        // changes by the caller do not reach the cache.
        if (key != null && addresses != null && !addresses.isEmpty()) {
            cache.put(key, new ArrayList<>(addresses));
        }
        return addresses;
    }

    public static List<InetAddress> getCached(String key) {
        // A null key is treated as "nothing cached", because ConcurrentHashMap rejects null
        // lookups.
        return key == null ? null : cache.get(key);
    }
}
