/*
 * Hands directory lookups to one pluggable provider; setProvider must run first, because
 * getDirectory calls the provider without a null check, while CloudFileManager treats a null
 * provider as having no files.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Where cloud files are kept, as the installed provider decides.
 */
public class CacheDirectory {

    public interface Provider {
        File getDirectory(Context context, String subDir);
    }

    public static volatile Provider provider;

    public static void setProvider(Provider provider) {
        CacheDirectory.provider = provider;
    }

    public static File getDirectory(Context context, String subDir) {
        return provider.getDirectory(context, subDir);
    }
}
