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
	 * The codec is picked by name. For names other than deflate or gzip, encoding is set but codec
	 * stays null, so encode and decode throw.
	 */
	public ContentEncoder(String encoding) {
		if (TextUtils.isEmpty(encoding)) {
			return;
		}
		this.encoding = encoding.trim();
		// The untrimmed argument is compared, so " gzip" sets encoding but no codec.
		if ("deflate".equalsIgnoreCase(encoding)) {
			codec = new DeflateCodec();
		} else if ("gzip".equalsIgnoreCase(encoding)) {
			codec = new GzipCodec();
		}
	}

	/**
	 * The first caller's encoding wins; later arguments are ignored.
	 */
	public static final ContentEncoder getInstance(String encoding) {
		if (instance == null) {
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
