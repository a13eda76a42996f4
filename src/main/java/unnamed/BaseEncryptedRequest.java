/*
 * Turns a subclass's raw request body into an encrypted JSON envelope. getPayload asks the
 * subclass for bytes through getRequestBody and encrypts them with Encryptor. It then packs key,
 * IV, cipher type, ciphertext and app info into one JSON object, sent as bytes. It also fixes the
 * packed request's type byte and XOR key, and asks for app info to be written.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;

import org.json.JSONObject;

@SuppressLint("LongLogTag")
public abstract class BaseEncryptedRequest extends PackedRequest {

	public BaseEncryptedRequest(Context context, String baseUrl) {
		super(context, baseUrl);
	}

	@Override
	public boolean shouldWriteAppInfo() {
		return true;
	}

	@Override
	public byte getTypeByte() {
		return 0x05;
	}

	@Override
	public byte getXorKey() {
		return 0x05;
	}

	@Override
	public final byte[] getPayload() throws BuildBodyException {
		byte[] bytes = getRequestBody();
		byte[] payload = buildPayload(bytes);
		return payload;
	}

	private byte[] buildPayload(byte[] bytes) {
		JSONObject jsonObject = new JSONObject();
		Encryptor encryptor = new Encryptor();
		Encryptor.EncryptedBody encryptedBody = encryptor.encrypt(bytes);
		// Any exception while filling the object is swallowed and the JSON built up to that point
		// is still sent; if encrypt returned null, the first field read throws and the object
		// stays empty.
		try {
			jsonObject.put("key", encryptedBody.key);
			jsonObject.put("", encryptedBody.iv);
			jsonObject.put("", encryptedBody.type);
			jsonObject.put("encryptBody", encryptedBody.body);
			jsonObject.put("type", 1);
			jsonObject.put("", PackageInfos.getAppInfo(getContext()));
		} catch (Exception ingnore) {
		}

		byte[] data = jsonObject.toString().getBytes();
		return data;
	}

	public abstract byte[] getRequestBody() throws BuildBodyException;
}
