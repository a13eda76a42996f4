/*
 * Gives an address's textual IP form, passing null through as null.
 */
package unnamed;

import java.net.InetAddress;

public class InetAddressUtils {

    public static String toIpString(InetAddress address) {
        return address == null ? null : address.getHostAddress();
    }
}
