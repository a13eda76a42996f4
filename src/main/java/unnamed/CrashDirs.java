package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Where crash reports live: ZIPs in files/hera/crash, unsent reports as "SECONDS.log" in
 * files/hera/log (a sibling, because the crash folder keeps only ZIPs).
 */
public class CrashDirs {

    public static File getCrashDir(Context context) {
        // The slash in the child path nests two folders under files, giving files/hera/crash.
        return new File(context.getFilesDir(), "hera/crash");
    }

    public static File getLogDir(Context context) {
        return new File(context.getFilesDir(), "hera/log");
    }

    public static File getFile(Context context, String id) {
        // For example, id 1712 gives files/hera/log/1712.log.
        return new File(getLogDir(context), id + ".log");
    }

    /**
     * Where a report ZIP is written before it is moved into the crash folder.
     */
    public static File getExportFile(Context context, boolean mkdirs) {
        File file = new File(context.getCacheDir(), "hera_export.zip");
        // The parent is the cache folder itself, and mkdirs recreates it if it is missing.
        if (mkdirs) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    public static void prepare(Context context) {
        // Folders that already exist are left as they are. The results of mkdirs are not checked.
        getCrashDir(context).mkdirs();
        getLogDir(context).mkdirs();
    }
}
