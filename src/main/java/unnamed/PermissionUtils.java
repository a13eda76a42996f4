/*
 * Checks a permission for this process's pid and uid, returning PackageManager's granted or denied
 * code.
 */
package unnamed;

import android.content.Context;
import android.os.Process;

public class PermissionUtils {

    public static int checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
