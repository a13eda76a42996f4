/*
 * Builds POST bodies as a binary frame: the payload is raw-deflated, XORed with a key byte and
 * checksummed with CRC32, then written after a type byte and its length. When shouldCache is true,
 * prepare writes the frame once into memory so contentLength can report its exact size and later
 * writes replay those bytes. Otherwise the frame is rebuilt on every write and the length stays
 * -1. Subclasses choose the payload, key, type byte and the optional padding, app info and extra
 * sections.
 */
package unnamed;

import okhttp3.*;
import okio.*;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public abstract class PackedRequest extends PostRequest {

    public final String requester;

    public final Context context;

    public long cachedLength;

    public ByteArrayOutputStream cacheBuffer;

    public boolean caching;

    public PackedRequest(Context context, String requester) {
        // -1 tells OkHttp the length is unknown until prepare caches a body.
        this.cachedLength = -1;
        this.context = context;
        this.requester = requester;
    }

    public Context getContext() {
        return this.context;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/octet-stream");
    }

    public abstract byte[] getPayload() throws IOException;

    public abstract byte getXorKey();

    public abstract byte getTypeByte();

    public boolean needsPadding() {
        return false;
    }

    public boolean shouldWriteAppInfo() {
        return false;
    }

    @Override
    public void prepare() throws IOException {
        if (this.shouldCache()) {
            // caching makes writeBody build a fresh frame into the cache sink instead of replaying
            // the still-empty buffer; the finally block clears it even when building fails.
            caching = true;
            this.cacheBuffer = new ByteArrayOutputStream();
            // writeBody flushes the sink at its end, which moves the frame into cacheBuffer before
            // its size is read below.
            BufferedSink sink = Okio.buffer(Okio.sink(cacheBuffer));
            // A body that cannot be built, like a cancel, goes to the caller, which sends nothing.
            try {
                this.writeBody(sink);
            } finally {
                caching = false;
            }
            this.cachedLength = cacheBuffer.size();
        }
    }

    @Override
    public long contentLength() {
        return this.cachedLength;
    }

    @Override
    public void writeBody(BufferedSink sink) throws IOException {
        ByteArrayOutputStream cache = null;
        // The cache is replayed only after prepare has finished; during prepare, or without
        // caching, the frame is built from scratch.
        if (this.caching || (cache = this.cacheBuffer) == null) {
            byte[] body = this.buildBody();
            int crcValue;
            if (body == null) {
                throw new BuildBodyException("buildBody is null");
            } else {
                CRC32 crc = new CRC32();
                crc.update(body);
                crcValue = (int) crc.getValue();
                // Frame: extra header, type byte, optional zero byte, body length, body CRC32, optional app info, extra data, body
                this.writeExtraHeader(sink);
                sink.writeByte(this.getTypeByte());
                if (this.needsPadding()) {
                    sink.writeByte(0);
                }
                // A 100-byte body with no padding, app info or extras gives 1 + 4 + 4 + 100 = 109
                // bytes, a 9-byte prefix before the body.
                sink.writeInt(body.length);
                sink.writeInt(crcValue);
                if (this.shouldWriteAppInfo()) {
                    this.writeAppInfo(sink);
                }
                this.writeExtra(sink);
                sink.write(body);
                // Passes the bytes still held in the sink's buffer before the flush to the
                // callback's retry listener, if both exist; getHttpUrl may build the URL here and
                // can throw.
                long frameSize = sink.buffer().size();
                RequestExecutor callback = this.getCallback();
                if (callback != null) {
                    RetryListener retryListener = callback.getRetryListener();
                    if (retryListener != null) {
                        retryListener.onEvent(this.getHttpUrl().toString(), frameSize);
                    }
                }

                sink.flush();
            }
        } else {
            // The cached frame already holds the header and CRC, so it is copied as is without
            // calling getPayload again.
            cache.writeTo(sink.outputStream());
        }
    }

    public void writeExtra(BufferedSink sink) {
    }

    public void writeExtraHeader(BufferedSink sink) throws IOException {
    }

    private void writeAppInfo(BufferedSink sink) throws IOException {
        CRC32 crc = new CRC32();
        // App info is 8 bytes: the CRC32 of the package name in the platform default charset, then
        // the version code.
        crc.update(this.getContext().getPackageName().getBytes());
        sink.writeInt((int) crc.getValue());
        sink.writeInt(PackageInfos.getVersionCode(this.getContext()));
    }

    // Deflates the payload and XORs the compressed bytes with the request key.
    private byte[] buildBody() throws IOException {
        byte[] bytes = this.getPayload();
        byte key = this.getXorKey();
        // nowrap true gives raw deflate with no zlib header or trailer, matching the
        // Inflater(true) used when reading.
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compressed bytes pass through XorOutputStream, so the key is applied after compression,
        // not to the plain payload.
        DeflaterOutputStream deflaterOut = new DeflaterOutputStream(new XorOutputStream(out,
                key), deflater);
        try {
            deflaterOut.write(bytes);
            deflaterOut.flush();
            // Any failure while compressing becomes null, which writeBody turns into
            // BuildBodyException; getPayload sits outside the try, so its IOException propagates
            // directly.
            deflaterOut.finish();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            StreamUtils.close(deflaterOut);
            // DeflaterOutputStream does not end a deflater it was given, so end is called here to
            // free its native memory.
            deflater.end();
        }
    }

    /**
     * Parsers use this value as their tag.
     */
    public String getKey() {
        return this.requester;
    }

    public boolean shouldCache() {
        return false;
    }

}
