/*
 * Keeps a process-wide channel id and records privacy opt-in changes. updateOptIn stores a changed
 * opt-in value through OptInPrefs. When UploadPolicy allows, it then sends a single opt-in record
 * on a new background thread, using CustomUploadRequest with the channel id as base URL and
 * RecordParser for the reply.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ChannelPrefs {

    public static String channelId;

    public static String getChannelId() {
        return channelId;
    }

    public static void setChannelId(String channelId) {
        ChannelPrefs.channelId = channelId;
    }

    /**
     * 更新隐私授权信息,并上报
     * @return true:new opt in not equals to last.
     * 	false:new opt in equals to last, or it's a failure opt it
     */
    public static boolean updateOptIn(Context context, boolean newOptIn) {
        // Returns false early when the value is unchanged, so repeated calls with the same value
        // neither store nor upload anything.
        boolean lastOptIn = OptInPrefs.isOptedIn(context);
        if (lastOptIn == newOptIn) {
            return false;
        }

        OptInPrefs.setOptedIn(context, newOptIn);

        // The new value is already saved at this point, so a false return here still means the
        // preference changed; only the upload is skipped.
        if (!UploadPolicy.isUploadAllowed(context)) {
            return false;
        }

		final List<UploadRecord> records = new ArrayList<UploadRecord>();
		UploadRecord optInRecord =
				new UploadRecord("", "", newOptIn ? 1 : 0);
		records.add(optInRecord);

		if (!records.isEmpty()) {
			// The request runs on this new thread, so updateOptIn returns true before the upload
			// has finished or even started.
			new Thread() {
				@Override public void run() {
					CustomUploadRequest customUploadRequest = new CustomUploadRequest(context, records, getChannelId());
					RecordParser parser = new RecordParser(context);
					RequestExecutor<List<UploadRecord>> executor = new RequestExecutor<List<UploadRecord>>(context, customUploadRequest, parser);
					List<UploadRecord> updateRecords;
					if (null != (updateRecords = executor.execute().data)) {
						for (UploadRecord record : updateRecords) {
							record.updateTime = TimeUtils.now();
							record.hasUp = 1;
						}
					}
				}
			}.start();
		}
        return true;
    }
}
