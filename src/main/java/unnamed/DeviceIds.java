/*
 * Synchronized static pass-through that returns the DeviceUtils device ID for the given Context.
 */
package unnamed;

import android.content.Context;

public class DeviceIds {

  public synchronized static String getDeviceId(Context context) {
	return DeviceUtils.getDeviceId(context);
  }

}
