/*
 * Provides file helpers for crash reports: trimming an extension, deleting a tree, and reading and
 * writing UTF-8 text.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

public class CrashFileUtils {

    public static String removeExtension(String name) {
        int dot = name.lastIndexOf('.');
        // A dot at index 0 is kept, so ".log" stays ".log" while "1700.log" becomes "1700"; only
        // the last extension is removed.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static void deleteRecursively(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are deleted first, because File.delete fails on a folder that is not
                // empty.
                deleteRecursively(child);
            }
        }
        // A file that is already gone is not an error.
        if (file.exists() && !file.delete()) {
            throw new IOException("Cannot delete " + file);
        }
    }

    public static void writeString(String text, File file) throws IOException {
        // Parent folders are made first, and the file is then overwritten whole.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(Charset.forName("UTF-8")));
    }

    /**
     * The file's text, or null when it cannot be read.
     */
    public static String readString(File file) {
        return CrashUtils.readFile(file);
    }
}
