/*
 * Hashes a file with the named MessageDigest algorithm, reading it in 8 KiB chunks.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class HashUtils {

    /**
     * The file's digest, or an empty array when it cannot be read.
     */
    public static byte[] digest(String algorithm, File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            return digest.digest();
        } catch (Exception e) {
            // An unknown algorithm, a missing file and a read error all return the same empty
            // array.
            return new byte[0];
        }
    }
}
