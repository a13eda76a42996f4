/*
 * Input stream that reverses XorOutputStream plus raw deflate: each chunk read from the wrapped
 * stream is XORed with the key and fed to a nowrap Inflater, and read returns the inflated bytes.
 * If the wrapped data ends before the inflater finishes, EOFException is raised; corrupt data
 * raises ZipException. close ends the inflater and the wrapped stream once.
 */
package unnamed;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

public class XorInflaterInputStream extends FilterInputStream {

    public final byte key;

    public final Inflater inflater;

    public final byte[] inputBuffer;

    public boolean closed;

    public boolean endOfStream;

    public byte[] oneByte;

    public int bytesRead;

    public XorInflaterInputStream(InputStream in, byte key) {
        super(in);
        // nowrap mode expects raw deflate data with no zlib header.
        this.inflater = new Inflater(true);
        this.inputBuffer = new byte[512];
        this.closed = false;
        this.endOfStream = false;
        this.oneByte = new byte[1];
        this.skipBuffer = new byte[512];
        this.key = key;
    }

    private void ensureOpen() throws IOException {
        if (this.closed) {
            throw new IOException("Stream closed");
        }
    }

    public int read() throws IOException {
        this.ensureOpen();
        // Masking with 255 keeps a 0xFF byte as 255 so it is not mistaken for -1 at end of stream.
        return this.read(this.oneByte, 0, 1) != -1 ? this.oneByte[0] & 255 : -1;
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        this.ensureOpen();
        if (buffer == null) {
            throw new NullPointerException();
        } else if (offset >= 0 && length >= 0 && length <= buffer.length - offset) {
            if (length == 0) {
                return 0;
            } else {
                try {
                    do {
                        int inflated;
                        // Returns as soon as any bytes are inflated, which may be fewer than
                        // requested.
                        if ((inflated = this.inflater.inflate(buffer, offset, length)) != 0) {
                            return inflated;
                        }

                        // A finished stream, or one needing a preset dictionary, is treated as end
                        // of data.
                        if (this.inflater.finished() || this.inflater.needsDictionary()) {
                            this.endOfStream = true;
                            return -1;
                        }

                        // New input is pulled only after the inflater has used all it was given;
                        // fill throws EOFException if the wrapped stream runs out first.
                        if (this.inflater.needsInput()) {
                            this.fill();
                        }
                    } while (true);
                } catch (DataFormatException e) {
                    String message = e.getMessage();
                    throw new ZipException(message != null ? message : "Invalid data format");
                }
            }
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public int available() throws IOException {
        this.ensureOpen();
        // Not a byte count: 1 means more may follow, 0 means end of stream has been seen.
        return this.endOfStream ? 0 : 1;
    }

    public final byte[] skipBuffer;

    public long skip(long length) throws IOException {
        if (length < 0L) {
            throw new IllegalArgumentException("skip " + length);
        } else {
            this.ensureOpen();

            int readLength;
            int read = 0;
            // Skips by reading into skipBuffer in chunks of at most 512; skip(1300) reads 512,
            // 512, then 276 and returns 1300, or less if the data ends first. Requests above
            // Integer.MAX_VALUE are cut to that value.
            for (int count = (int) Math.min(length, Integer.MAX_VALUE); read < count; read += readLength) {
                readLength = count - read;
                if (readLength > this.skipBuffer.length) {
                    readLength = this.skipBuffer.length;
                }
                if ((readLength = this.read(this.skipBuffer, 0, readLength)) == -1) {
                    this.endOfStream = true;
                    break;
                }
            }
            return read;
        }
    }

    public void close() throws IOException {
        // The closed flag makes a second close do nothing; after closing, every read method
        // throws.
        if (!this.closed) {
            this.inflater.end();
            super.in.close();
            this.closed = true;
        }

    }

    // Reads the next chunk from the underlying stream, removes the XOR key and hands it to the inflater.
    public void fill() throws IOException {
        this.ensureOpen();

        this.bytesRead = in.read(this.inputBuffer, 0, this.inputBuffer.length);
        if (this.bytesRead == -1) {
            throw new EOFException("Unexpected end of input stream");
        }

        // Only the bytesRead bytes just read are XORed; the rest of the buffer holds stale data.
        for (int i = 0; i < bytesRead; ++i) {
            this.inputBuffer[i] = (byte) (this.inputBuffer[i] ^ key);
        }

        // setInput uses inputBuffer directly, so it is refilled only once needsInput reports all
        // of it consumed.
        this.inflater.setInput(this.inputBuffer, 0, this.bytesRead);
    }

    public boolean markSupported() {
        return false;
    }

}
