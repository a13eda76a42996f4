package com.sylatec.library.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import unnamed.AppContext;

/**
 * Server URLs and keys from the host app's manifest meta-data.
 */
public class Configurations {

    /**
     * The meta-data value under key as text, or null when the app has none.
     */
    public static String get(String key) {
        Context context = AppContext.getContext();
        // Every key reads as null until AppContext has a context.
        if (context == null) {
            return null;
        }
        try {
            // Without GET_META_DATA, metaData is not filled in.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            // Non-text values come back through toString, e.g. an integer 7 becomes "7".
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
