/*
 * Parses a server reply into upload records: the bytes are read as a JSON object and handed to
 * RecordJsonParser, and malformed JSON yields null, which callers treat as a failed upload.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordParser extends ByteBufferParser<List<UploadRecord>> {

	public RecordParser(Context applicationContext) {
		super(applicationContext);
	}

	@Override
	public List<UploadRecord> decompressAndParse(byte[] bytesData) {
		return parseRecords(bytesData);
	}

	public List<UploadRecord> parseRecords(byte[] bytesData) {
		JSONObject json = null;
		try {
			// new String uses the platform default charset, UTF-8 on Android.
			json = new JSONObject(new String(bytesData));
			return RecordJsonParser.parse(json);
		} catch (JSONException e) {
			return null;
		}
	}
}
