package com.facebook;

import android.content.Context;

/**
 * Stand-in for Facebook's SDK, which is not to be had here: it records that it was initialized.
 */
public class FacebookSdk {

    public static boolean initialized;

    public static void sdkInitialize(Context context) {
        initialized = true;
    }
}
