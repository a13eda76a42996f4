/*
 * Parses responses framed as a type byte, an int length, an int CRC32 and a body, inflates and
 * un-XORs the body, and passes the bytes to parse. A non-2xx response gives code -2; a frame
 * mismatch, read error or parse failure gives -3. On the way it records the download speed for the
 * request URL.
 */
package unnamed;

import okhttp3.*;
import okio.*;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;

public abstract class FlatBufferParser<T> extends ResultParser<T> {

    public String tag;

    public Context context;

    public FlatBufferParser(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return this.context;
    }

    public void readHeader(BufferedSource source) throws IOException {
    }

    public abstract T parse(ByteBuffer content);

    public void setTag(String tag) {
        this.tag = "Zeus.FlatBufferParser." + tag;
    }

    public final Result<T> parseResponse(Response response) {
        return response.isSuccessful() ? this.parseResponseBody(response) : new Result<>(-2, response.code());
    }

    private Result<T> parseResponseBody(Response response) {
        // Starts as a -3 failure carrying the HTTP code, so every early return below reports a bad
        // frame.
        Result result = new Result<>(-3, response.code());
        BufferedSource source = response.body().source();
        try {
            this.readHeader(source);
            byte typeByte = source.readByte();
            PackedRequest request = (PackedRequest) this.getRequest();
            // The type byte must equal the one the request writes, or the frame is rejected.
            if (typeByte != request.getTypeByte()) {
                return result;
            }

            int length = source.readInt();
            long expectedCrc = (long) source.readInt();
            // A negative length is rejected before any buffer is sized from it.
            if (length < 0) {
                return result;
            }
            byte[] serialized = readBytes(source, length);
            // Duration is floored at 1 ms so the division below never divides by zero; for
            // example, 991 body bytes plus 9 over 10 ms gives a speed of 100.
            long duration = Math.max(System.currentTimeMillis() - response.sentRequestAtMillis(),
                    1L);
            // Bytes per millisecond, including the 9 bytes of type, length and CRC
            int speed = (int) ((long) (serialized.length + 9) * 1.0F / duration);
            // The body is fully read, so the response is closed before the speed is recorded; the
            // finally block closes it again on every path, and closeResponse ignores errors.
            this.closeResponse(response);
            SpeedRecorder.record(request.getContext(), request.getHttpUrl().toString(), speed);
            CRC32 crc = new CRC32();
            crc.update(serialized);
            // Both CRCs are sign-extended from int, so values with the top bit set still match:
            // readInt gives -1 for 0xFFFFFFFF, and so does the int cast of the computed value.
            long actualCrc = (long) ((int) crc.getValue());
            if (actualCrc != expectedCrc) {
                return result;
            }

            result = this.decompressAndParse(serialized);
        } catch (Exception e) {
            return result;
        } finally {
            this.closeResponse(response);
        }

        try {
            // Copies the HTTP code onto the parsed result, which was built without one; early
            // returns skip this and keep the code they were created with.
            result.httpStatus = response.code();
        } catch (Exception e) {
        }

        return result;
    }

    private static byte[] readBytes(BufferedSource source, int length) throws IOException {
        // Buffers are capped at 8192 bytes, so a large declared length grows memory only as data
        // arrives; a length of 0 returns an empty array. readFully throws if the source ends
        // early, which the caller turns into -3.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] chunk = new byte[Math.min(length, 8192)];
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            // readFully fills the whole array, so the last shorter chunk gets its own array; a
            // length of 10000 reads 8192, then 1808.
            if (n != chunk.length) {
                chunk = new byte[n];
            }
            source.readFully(chunk);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    private Result<T> decompressAndParse(byte[] before) {
        PackedRequest request = (PackedRequest) this.getRequest();
        byte key = request.getXorKey();
        // Undoes the XOR with the request's key and inflates raw deflate data.
        XorInflaterInputStream in = new XorInflaterInputStream(new ByteArrayInputStream(before), key);
        try {
            byte[] after = StreamUtils.readAll(in);
            ByteBuffer content = ByteBuffer.wrap(after);
            T parsed = parse(content);
            // A null from parse counts as failure; a thrown exception becomes -3 with status 200
            // and the cause.
            return parsed != null ? new Result(parsed) : new Result(-3);
        } catch (Exception e) {
            return new Result(-3, 200, e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }
}
