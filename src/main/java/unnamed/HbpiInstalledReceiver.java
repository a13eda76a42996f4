/*
 * Receives the app-local installed broadcast. Each non-empty key in its bundle extra is taken as a
 * package name and its int value as a version, and that update is blocked through
 * DownloadVersionUpdater.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Set;

public class HbpiInstalledReceiver extends BroadcastReceiver {

  public static void register(Context context) {
    IntentFilter filter = new IntentFilter("org.itkn.action.HBPI_INSTALLED");
    // Other apps cannot reach the receiver where the platform lets it be kept to this app.
    if (Build.VERSION.SDK_INT >= 33) {
      context.registerReceiver(new HbpiInstalledReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      context.registerReceiver(new HbpiInstalledReceiver(), filter);
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    if ("org.itkn.action.HBPI_INSTALLED".equals(action)) {
      // A missing bundle or an empty key set ends handling. getInt gives 0 for a key whose value
      // is not an int.
      Bundle bundle = intent.getBundleExtra("org.itkn.extra.BUNDLE");
      if (bundle == null) {
        return;
      }

      Set<String> keySets = bundle.keySet();
      if (keySets.isEmpty()) {
        return;
      }
      for (String key : keySets) {
        if (!TextUtils.isEmpty(key)) {
          int version = bundle.getInt(key);
          // With dismissDialog false, each reported package and version is added to the download
          // blacklist.
          DownloadVersionUpdater.updateVersion(context, key, version, false);
        }
      }
    }
  }
}
