/*
 * Handles a tapped push notification without showing a screen of its own. It reads the link and
 * related values from the intent extras, logs a push_notify_click event, opens the link and
 * finishes at once. The link's prefix picks the target: xapplink links go to the XappBridge, Play
 * Store links go to the store app, and web links go to the bridge's lite browser or, without a
 * bridge, to the system browser. Anything else goes to the system browser.
 */
package com.peltevio.sdk.push.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.peltevio.sdk.push.PushSdk;

import unnamed.BridgeRegistry;
import unnamed.XappBridge;

public class PushTransferActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Without extras nothing is logged or opened; the activity just finishes.
        if (extras != null) {
            String explainTxt = extras.getString("extra_arg1");
            // Bundle.getInt yields 0 when extra_arg2 is absent, so the logged type is then "0".
            int type = extras.getInt("extra_arg2");
            String uri = extras.getString("extra_uri");
            String trigger = extras.getString("extra_id");
            String clickId = "" + type;

            Bundle bundle = new Bundle();
            bundle.putString("name_s", "_push");
            bundle.putString("action_s", "push_notify_click");
            bundle.putString("trigger_s", trigger);
            bundle.putString("type_s", clickId);
            bundle.putString("url_s", uri);
            PushSdk.getAlexLogWatcher().onResult(67244405, bundle);

            XappBridge xappBridge = BridgeRegistry.getBridge();
            // Prefixes are tested in order. The Play Store check comes before the generic web
            // check, so a Play Store https link opens the store app and not a browser.
            if (uri.startsWith("xapplink:")) {
                // Without a registered bridge an xapplink cannot be opened, so only a
                // push_notify_click_bug event is logged.
                if (xappBridge == null) {
                    Bundle bugBundle = new Bundle();
                    bugBundle.putString("name_s", "_push");
                    bugBundle.putString("action_s", "push_notify_click_bug");
                    PushSdk.getAlexLogWatcher().onResult(67244405, bugBundle);
                } else {
                    xappBridge.openXapplink(uri);
                }

            } else if (uri.startsWith("market://details?id=") || uri.startsWith("https://play.google.com/store/apps/details?id=")) {
                openInPlayStore(uri);
            } else if (uri.startsWith("http://") || uri.startsWith("https://")) {

                if (xappBridge == null) {
                    openInBrowser(uri);
                } else {
                    xappBridge.loadUrlByLiteBrowser(explainTxt, uri);
                }
            } else {
                openInBrowser(uri);
            }
        }

        finish();
    }

    private void openInPlayStore(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Limiting the intent to the com.android.vending package sends it to the Play Store
            // app; if it cannot start, the exception is swallowed and nothing opens.
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Open in browser.
     */
    private void openInBrowser(String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            // ignore
        }
    }

}
