package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtils {

    /**
     * The model from the build properties, else the one the platform reports.
     */
    public static String getModel(Context context) {
        return BuildPropReader.getInstance().getPropertyWithDefault("ro.product.model", Build.MODEL);
    }

    /**
     * ANDROID_ID, or a random id kept for this install when there is none.
     */
    public static String getDeviceId(Context context) {
        String id = DeviceInfo.getAndroidId(context);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = PrefUtils.getString(context, "device", "device_id", null);
        if (id == null) {
            // 32 hex characters with no dashes. It is stored under "device" so later calls return
            // the same id.
            id = UUID.randomUUID().toString().replace("-", "");
            PrefUtils.putString(context, "device", "device_id", id);
        }
        return id;
    }
}
