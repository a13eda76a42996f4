/*
 * Implements the content codec for gzip with the java.util.zip streams, working in memory on byte
 * arrays.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipCodec implements ContentEncoder.ContentCodec {

	@Override
	public byte[] encode(byte[] input) {
		// Empty input is returned as is, with no gzip header added.
		if (input.length == 0) {
	        return input;
	    }
	    ByteArrayOutputStream stream = new ByteArrayOutputStream();
	    GZIPOutputStream gos;
		try {
			gos = new GZIPOutputStream(stream);
			gos.write(input);
			// finish() writes the remaining compressed data and the gzip trailer, so the array
			// holds a complete stream.
			gos.finish();
			gos.close();
		} catch (IOException e) {
			
		}
	    return stream.toByteArray();
	}

	@Override
	public byte[] decode(byte[] input) {
		if (input.length == 0) {
	        return input;
	    }
	    // Truncated or non-gzip input gives null.
	    ByteArrayOutputStream stream = new ByteArrayOutputStream();
	    ByteArrayInputStream bais = new ByteArrayInputStream(input);
		try (GZIPInputStream gis = new GZIPInputStream(bais)) {
			byte[] buf = new byte[1024];
			int count = 0;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((count = gis.read(buf)) >= 0) {
				stream.write(buf, 0, count);
			}
		} catch (IOException e) {
			return null;
		}
	    return stream.toByteArray();
	}

}
