/*
 * Adapts FlatBufferParser's ByteBuffer entry point to a byte-array one: parse takes the buffer's
 * backing array and hands it to the subclass's decompressAndParse.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;

import java.nio.ByteBuffer;

@SuppressLint("LongLogTag")
public abstract class ByteBufferParser<T> extends FlatBufferParser<T> {

	public ByteBufferParser(Context applicationContext) {
		super(applicationContext);
	}

	/**
	 * 将外部传递过来的ByteBuffer转化成byte[]
	 */
	@Override
	public final T parse(ByteBuffer byteBuffer) {
		// array() returns the whole backing array, ignoring position and limit.
		byte[] bytesData = byteBuffer.array();
		T result = decompressAndParse(bytesData);
		return result;
	}

	public abstract T decompressAndParse(byte[] bytesData);
}
