/*
 * Picks the bare file name a download is saved under; DownloadStorage joins it to the download
 * folder.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileNameGenerator {

    /**
     * Takes the text after filename=, quoted or not, up to a quote or semicolon: attachment;
     * filename="a b.pdf" gives "a b.pdf".
     */
    public static final Pattern CONTENT_DISPOSITION = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

    /**
     * The name the server gives, else the URL's last segment, else "downloadfile"; without an
     * extension it gets the MIME type's, or ".bin".
     */
    public static String generateFileName(String uri, String contentDisposition, String mimeType) {
        String name = null;
        if (contentDisposition != null) {
            Matcher matcher = CONTENT_DISPOSITION.matcher(contentDisposition);
            if (matcher.find()) {
                name = matcher.group(1);
            }
        }
        if (TextUtils.isEmpty(name) && uri != null) {
            name = Uri.parse(uri).getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            name = "downloadfile";
        }
        // Drops any directory part: "dir/x.txt" becomes "x.txt".
        name = name.substring(name.lastIndexOf('/') + 1);
        // A position of 0 or less also catches a leading dot, so ".profile" gets an extension too;
        // "report" with application/pdf becomes "report.pdf".
        if (name.lastIndexOf('.') <= 0) {
            String extension = mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            name = name + "." + (TextUtils.isEmpty(extension) ? "bin" : extension);
        }
        return name;
    }
}
