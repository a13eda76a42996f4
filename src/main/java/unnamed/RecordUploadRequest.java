/*
 * Builds the encrypted upload of the pending records found by ExposureManager. It copies the given
 * records and fills a JSON body with device and app identifiers plus one entry per record. Unlike
 * CustomUploadRequest, it takes the channel id from AppContextHolder and the URL from
 * UrlBuilder.build with the upload path.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("LongLogTag")
public class RecordUploadRequest extends BaseEncryptedRequest {

	public List<UploadRecord> records = new ArrayList<UploadRecord>();
	public RecordUploadRequest(Context applicationContext, List<UploadRecord> records) {
		super(applicationContext, new String(new byte[]{}));
		// A null list leaves records empty; getRequestBody then throws BuildBodyException.
		if (records != null) {
			this.records.addAll(records);
		}

	}

	@Override
	public String getUrl() {
		// The full URL comes from UrlBuilder.build given the upload path, so no base URL is stored
		// here.
		return UrlBuilder.build(getContext(), UrlBuilder.getUploadPath(getContext()));
	}

	@Override
	public long getFlags() {
		return 1;
	}

	@Override
	public byte[] getRequestBody() throws BuildBodyException {

		// An empty list fails before any JSON is built, so no request goes out without results.
		if (records.isEmpty()) {
			throw new BuildBodyException("Empty");
		}

		JSONObject json = new JSONObject();
		// A JSONException stops filling at that point; the body built so far is still returned and
		// sent.
		try {
			String androidId = DeviceInfo.getAndroidId(getContext());
			json.put("android_id", TextUtils.isEmpty(androidId) ? "" : androidId);
			String clientId = ClientIds.getClientId(getContext(), null);
			if (!TextUtils.isEmpty(clientId)) {
				json.put("client_id", clientId);
			}
			json.put("channel_id", AppContextHolder.getInstance().getChannelId());
			String packageName = getContext().getPackageName();
			if (!TextUtils.isEmpty(packageName)) {
				json.put("package_name", packageName);
				json.put("install_time", PackageInfos.getInstallTime(getContext(), packageName));
			}

			JSONArray array = buildBody();
			json.put("results", array);
		} catch (JSONException ignored) {
		}

		return json.toString().getBytes();
	}

	private JSONArray buildBody() {
		JSONArray array = new JSONArray();
		// Each record becomes one JSON object in list order; a failed put still adds the partly
		// filled object.
		for (UploadRecord record : records) {
			JSONObject object = new JSONObject();
			try {
				object.put("", record.fId);
				object.put("", record.dId);
				object.put("status", record.status);
				object.put("", record.createTime);
			} catch (JSONException ignored) {
			}
			array.put(object);
		}
		return array;
	}
}
