package unnamed;

import android.content.Context;

/**
 * The download engine's limits and the actions of its notification intents.
 */
public class DownloadIntents {

    public static int getConnectTimeout(Context context) {
        return 20000;
    }

    public static int getReadTimeout(Context context) {
        return 20000;
    }

    public static int getMaxRetries(Context context) {
        return 5;
    }

    public static int getThreadCount(Context context) {
        return 3;
    }

    public static int getDefaultSegmentCount(Context context) {
        // One segment per download thread, which is 3 here.
        return getThreadCount(context);
    }

    /**
     * Seconds; a retry waits this times 1 to 2 seconds per failure.
     */
    public static int getBackoffBase() {
        return 30;
    }

    public static String getListAction(String packageName) {
        // Prefixed with the package name so each app's actions stay separate, for example
        // "com.example.download.LIST".
        return packageName + ".download.LIST";
    }

    public static String getOpenAction(String packageName) {
        return packageName + ".download.OPEN";
    }

    public static String getDeleteAction(String packageName) {
        return packageName + ".download.DELETE";
    }
}
