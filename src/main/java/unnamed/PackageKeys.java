/*
 * Builds a key from the app's package name, an underscore and the decoded prefix constant.
 */
package unnamed;

import android.content.Context;

public class PackageKeys {
    /**
     * Both constants are decoded through NibbleCodec once, when the class is loaded.
     */
    public static final String prefix = NibbleCodec.toText(new byte[]{});

    public static final String suffix = NibbleCodec.toText(new byte[]{});

    public static String buildPackageKey(Context context) {

        String packageName = context.getPackageName();
        return packageName + "_" + prefix;
    }
}
