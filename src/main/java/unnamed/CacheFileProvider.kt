/*
 * Makes CacheDirectory resolve each subDir to the folder CloudFiles returns. CloudManager.init
 * registers it.
 */
package unnamed

import android.content.Context
import java.io.File

object CacheFileProvider : CacheDirectory.Provider {

    override fun getDirectory(context: Context, subDir: String): File {
        return CloudFiles.getDir(context, subDir)
    }
}
