/*
 * Implements the content codec for deflate with java.util.zip's Deflater and Inflater, each pass
 * draining output 1024 bytes at a time into a byte array stream.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class DeflateCodec implements ContentEncoder.ContentCodec {

	@Override
	public byte[] encode(byte[] input) {
		// Best compression trades speed for size; finish() is called before the loop to mark all
		// input as given, so deflate keeps producing output until finished() turns true.
		int compressionLevel = Deflater.BEST_COMPRESSION;
	    Deflater deflater = new Deflater();
	    deflater.setLevel(compressionLevel);
	    deflater.setInput(input);
	    deflater.finish();
	    // The input length is only the starting capacity; the stream grows as needed.
	    ByteArrayOutputStream stream = new ByteArrayOutputStream(input.length);
	    byte[] buf = new byte[1024];
	    while (!deflater.finished()) {
	        int count = deflater.deflate(buf);
	        stream.write(buf, 0, count);
	    }
	    // end() frees the native zlib memory, so the deflater is not used after this.
	    deflater.end();
	    try {
	    	stream.close();
	    } catch (IOException e) {
	    	
	    }
	    return stream.toByteArray();
	}

	@Override
	public byte[] decode(byte[] input) {
		Inflater inflater = new Inflater();
        inflater.setInput(input);
        ByteArrayOutputStream stream = new ByteArrayOutputStream(input.length);
        byte[] buf = new byte[1024];
        while (!inflater.finished()) {
            try {
                int count = inflater.inflate(buf);
                // truncated input can make no further progress
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                stream.write(buf, 0, count);
            } catch (DataFormatException e) {
            	// A DataFormatException on bad data also stops the loop, which leaves finished()
            	// false.
            	break;
            }
        }
        // Corrupt or truncated input never reaches the end of the stream and gives null.
        boolean complete = inflater.finished();
        inflater.end();
        try {
        	stream.close();
		} catch (IOException e) {
			
		}
        return complete ? stream.toByteArray() : null;
	}

}
