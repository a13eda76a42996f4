package unnamed;

import android.content.Context;

/**
 * Stand-in for the platform's DRM conversion service, which apps cannot reach here: there is no
 * converter for any MIME type, so a DRM message download ends with status 406.
 */
public class DrmConverter {

    public static DrmConverter create(Context context, String mimeType) {
        return null;
    }

    public byte[] convert(byte[] data, int length) {
        return null;
    }
}
