/*
 * Wall-clock epoch milliseconds, which can jump when the device clock changes.
 */
package unnamed;

public class TimeUtils {

    public static long now() {
        return System.currentTimeMillis();
    }
}
