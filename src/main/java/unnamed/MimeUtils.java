/*
 * Helpers for DRM files: one recognises the DRM message MIME type, and one derives a ".fl" path
 * from a file path.
 */
package unnamed;

public class MimeUtils {

    public static boolean isDrmMessageType(String mimeType) {
        return MimeUtils.DRM_MESSAGE_TYPE.equals(mimeType);
    }

    private static final String DRM_MESSAGE_TYPE = "application/vnd.oma.drm.message";

    /**
     * Replaces the text after the last dot with "fl", so "a/song.dm" becomes "a/song.fl". With no
     * dot, ".fl" is appended, and null is returned unchanged.
     */
    public static String toFlPath(String filePath) {
        if (filePath != null) {
            int idx = filePath.lastIndexOf(".");
            if (idx != -1) {
                filePath = filePath.substring(0, idx);
            }
            filePath = filePath.concat(".fl");
        }
        return filePath;
    }
}
