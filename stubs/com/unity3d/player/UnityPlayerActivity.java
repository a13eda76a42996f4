package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for Unity's game activity, the host's launcher: like Unity's, it takes each new intent
 * as its own.
 */
public class UnityPlayerActivity extends Activity {

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
