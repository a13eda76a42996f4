package unnamed;

import android.os.Build;

/**
 * Adds the device's ABI and build to a report. Native crashes are not caught in this SDK.
 */
public class NativeCrashReporter {

    public void collect(CrashSource source, Thread thread, Throwable throwable) {
        // SUPPORTED_ABIS[0] is the device's preferred ABI.
        source.append("abi=" + Build.SUPPORTED_ABIS[0] + "\nfingerprint=" + Build.FINGERPRINT);
    }
}
