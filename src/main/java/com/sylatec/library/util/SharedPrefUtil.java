/*
 * Records in shared preferences whether the main page has been entered yet, using a preferences
 * file named after the app's package.
 */
package com.sylatec.library.util;

import android.content.Context;
import android.text.TextUtils;

import unnamed.AppContext;
import unnamed.PrefUtils;

public class SharedPrefUtil {

    public static String sPreferencesName = "";

    public static final String SP_KEY_IS_FIRST_ENTER_MAIN_PAGE = "i_f_e_m_p";

    public static String getPreferencesName(Context context) {
        // Built once and then cached: package com.example.app gives the file name
        // com.example.app_xmachbird.
        if (TextUtils.isEmpty(sPreferencesName)) {
            sPreferencesName = context.getPackageName() + "_xmachbird";
        }

        return sPreferencesName;
    }

    public static boolean isFirstEnterMainPage(){
        Context context = AppContext.getContext();
        // Returns the default true while the key has never been written; once enterMainPage stores
        // false, this returns false.
        return PrefUtils.getBoolean(context,
                getPreferencesName(context),
                SP_KEY_IS_FIRST_ENTER_MAIN_PAGE,
                true);
    }

    public static void enterMainPage(){
        Context context = AppContext.getContext();
        PrefUtils.putBoolean(context,
                getPreferencesName(context),
                SP_KEY_IS_FIRST_ENTER_MAIN_PAGE,
                false);
    }




}
