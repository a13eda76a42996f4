/*
 * Holds helpers shared by crash reporting: report types and their product-id suffixes, the network
 * class, log-type detection from user data or file names, and file reading, hashing and stream
 * copying. A report's type travels as a suffix on its product id, so adjustProductId writes the
 * suffix and getCrashType reads it back.
 */
package unnamed;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;

public class CrashUtils {

    /**
     * A report's type; the product id carries it as a suffix ("_native", "_silent").
     */
    public enum CrashType {
        /**
         * NORMAL has an empty suffix, so it is never matched by suffix and serves as the fallback.
         */
        NORMAL(""), NATIVE("_native"), SILENT("_silent");

        public final String suffix;

        CrashType(String suffix) {
            this.suffix = suffix;
        }
    }

    public enum NetworkType {
        NONE, MOBILE, WIFI
    }

    /**
     * Removes any known suffix, then adds the wanted one: "app_native" with SILENT gives
     * "app_silent", and with NORMAL gives "app". Each suffix is stripped at most once, in enum
     * order.
     */
    public static String adjustProductId(String productId, CrashType type) {
        if (productId == null) {
            return null;
        }
        for (CrashType known : CrashType.values()) {
            if (!known.suffix.isEmpty() && productId.endsWith(known.suffix)) {
                productId = productId.substring(0, productId.length() - known.suffix.length());
            }
        }
        return productId + type.suffix;
    }

    /**
     * The first type in enum order whose suffix ends the product id wins; a null product id gives
     * NORMAL.
     */
    public static CrashType getCrashType(CrashBean bean) {
        for (CrashType type : CrashType.values()) {
            if (!type.suffix.isEmpty() && bean.productId != null && bean.productId.endsWith(type.suffix)) {
                return type;
            }
        }
        return CrashType.NORMAL;
    }

    public static NetworkType getNetworkType(Context context) {
        // Code 0 maps to WIFI and 1 to MOBILE; any other code maps to NONE.
        switch (NetworkStatus.getNetworkType(context)) {
            case 0:
                return NetworkType.WIFI;
            case 1:
                return NetworkType.MOBILE;
            default:
                return NetworkType.NONE;
        }
    }

    /**
     * The "type" line of a report's user data ("key=value" lines), "java" when it has none.
     */
    public static String getDataLogType(byte[] userData) {
        // The data is decoded as UTF-8 and split on newlines, and the first "type=" line wins, so
        // "id=5\ntype=native" gives "native".
        if (userData != null) {
            for (String line : new String(userData, Charset.forName("UTF-8")).split("\n")) {
                if (line.startsWith("type=")) {
                    return line.substring("type=".length());
                }
            }
        }
        return "java";
    }

    public static String getFileLogType(File file) {
        // The type is decided by the file name's prefix, and the check is case-sensitive.
        if (file.getName().startsWith("Native_")) {
            return "native";
        } else if (file.getName().startsWith("Ext_")) {
            return "silent";
        }
        return "java";
    }

    /**
     * The file's bytes as text, or null when it cannot be read.
     */
    public static String readFile(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), Charset.forName("UTF-8"));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Lowercase MD5 hex of the text.
     */
    public static String hash(String text) {
        try {
            // On any failure, such as an unavailable digest, an empty string is returned.
            return HexUtils.encode(MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8"))));
        } catch (Exception e) {
            return "";
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until the end of the stream; neither stream is closed or flushed
        // here.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        StreamUtils.closeQuietly(closeable);
    }
}
