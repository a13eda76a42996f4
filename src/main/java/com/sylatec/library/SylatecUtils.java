/*
 * Helpers for optional dependencies and region: isClassExist tells whether a class can be loaded
 * and remembers the answer, and getMccCountryCode asks CountryCodeUtils for a country code using
 * the app context.
 */
package com.sylatec.library;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import unnamed.AppVersionInfo;
import unnamed.CountryCodeUtils;

public class SylatecUtils {
    public static final String TAG = "SylatecSDK";

    /**
     * Created on first use; holds one true or false result per class name.
     */
    public static HashMap<String, Boolean> classReferences;

    public static Boolean isClassExist(String clsName) {
        if (classReferences == null) {
            classReferences = new HashMap<>();
        }

        // A cached answer, false included, is returned without trying to load the class again.
        if (classReferences.containsKey(clsName)) {
            return classReferences.get(clsName);
        }

        try {
            Class.forName(clsName);
            classReferences.put(clsName, true);
            return true;
        } catch (ClassNotFoundException e) {
            classReferences.put(clsName, false);
            Log.d(TAG, clsName + "not load, skip this method");
        }

        return false;
    }

    public static String getMccCountryCode() {
        Context context = AppVersionInfo.getContext();
        return CountryCodeUtils.getCountryCode(context);
    }
}
