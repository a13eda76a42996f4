package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.Random;

public class DownloadStorage {

    public static final Random random = new Random();

    /**
     * The path of the file a download writes: the one its file:// hint names, else a generated
     * name in the download folder. A DRM message is stored under its converted (".fl") name.
     */
    public static String createFilePath(Context context, String uri, String hint, String contentDisposition, String contentLocation,
                                        String mimeType, int destination, long contentLength, ClientFactory client) {
        String path;
        if (hint != null && hint.startsWith("file:")) {
            path = Uri.parse(hint).getPath();
        } else {
            path = new File(StorageHelper.getDownloadDirectory(context), FileNameGenerator.generateFileName(uri, contentDisposition, mimeType)).getPath();
        }
        // This runs after either choice, so a path from a hint is renamed too.
        if (MimeUtils.isDrmMessageType(mimeType)) {
            path = MimeUtils.toFlPath(path);
        }
        // getAbsoluteFile makes sure a bare file name still has a parent folder. mkdirs does
        // nothing if the folder already exists.
        new File(path).getAbsoluteFile().getParentFile().mkdirs();
        return path;
    }
}
