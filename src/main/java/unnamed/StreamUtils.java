/*
 * Reads a stream fully into memory, and closes streams while swallowing IOException.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // read returns -1 only at end of stream; each partial count is copied as it comes.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        // The stream stays open; the caller closes it.
        return out.toByteArray();
    }

    public static String readString(InputStream in, String charset) throws IOException {
        // An unknown charset name throws UnsupportedEncodingException, which is an IOException.
        return new String(readAll(in), charset);
    }

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void closeQuietly(Closeable closeable) {
        // Null is accepted, so callers can close in finally without checking.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
        }
    }
}
