/*
 * Returns files/cloud/<subDir> in the app's storage, creating the directories when needed.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public class CloudFiles {

    public static File getDir(Context context, String subDir) {
        File dir = new File(context.getFilesDir(), "cloud/" + subDir);
        dir.mkdirs();
        return dir;
    }
}
