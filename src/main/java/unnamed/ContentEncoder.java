package unnamed;

import android.text.TextUtils;

public class ContentEncoder {

	public interface ContentCodec {
		byte[] encode(byte[] input);
		byte[] decode(byte[] input);
	}
	
	private String encoding;
	
	private ContentCodec codec;
	
	private static ContentEncoder instance;
	
	public ContentEncoder() {
		
	}
	
	/**
	 * The codec is picked by the trimmed name. For names other than deflate or gzip, encoding is
	 * set but codec stays null, so encode and decode throw.
	 */
	public ContentEncoder(String encoding) {
		if (TextUtils.isEmpty(encoding)) {
			return;
		}
		this.encoding = encoding.trim();
		if ("deflate".equalsIgnoreCase(this.encoding)) {
			codec = new DeflateCodec();
		} else if ("gzip".equalsIgnoreCase(this.encoding)) {
			codec = new GzipCodec();
		}
	}

	/**
	 * The encoder is kept while callers name its encoding; another encoding gets its own.
	 */
	public static final ContentEncoder getInstance(String encoding) {
		if (instance == null || !TextUtils.equals(instance.encoding, encoding == null ? null : encoding.trim())) {
	        instance = new ContentEncoder(encoding);
		}
        return instance;
    }
	
	public byte[] encode(byte[] input) {
		if (TextUtils.isEmpty(encoding)) {
			return null;
		}
		return codec.encode(input);
	}
	
	public byte[] decode(byte[] input) {
		if (TextUtils.isEmpty(encoding)) {
			return null;
		}
		return codec.decode(input);
	}
	
	public static String getAcceptEncoding() {
		return "gzip,deflate";
	}
}
