/*
 * A single shared download listener that checks free space before a download writes its data.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * The download storage: refuses data that does not fit on the download's volume.
 */
public class ClientFactory implements DownloadListener {

    public static final ClientFactory instance = new ClientFactory();

    public static ClientFactory getClient(Context context) {
        return instance;
    }

    @Override
    public void reserve(int destination, String path, long bytes) throws DownloadException {
        File dir = path == null ? null : new File(path).getAbsoluteFile().getParentFile();
        // Checks only when the parent directory exists, so a null path or a missing directory lets
        // the download go ahead; for example, 10 MB free against 12 MB asked throws code 198.
        if (dir != null && dir.exists() && dir.getUsableSpace() < bytes) {
            throw new DownloadException(198, "Not enough space for " + path);
        }
    }
}
