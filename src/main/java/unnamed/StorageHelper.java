/*
 * Picks the app-specific external downloads folder, or a downloads folder in internal storage when
 * external storage is unavailable.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageHelper {

    /**
     * The app's own download folder, created when missing.
     */
    public static String getDownloadDirectory(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "downloads");
        }
        // The mkdirs result is ignored, so the path is returned even if the folder already exists
        // or could not be made.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
