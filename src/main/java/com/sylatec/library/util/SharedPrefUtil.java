package com.sylatec.library.util;

import android.content.Context;
import android.text.TextUtils;

import unnamed.AppContext;
import unnamed.PrefUtils;

public class SharedPrefUtil {

    public static String sPREFERENCES_NAME = "";

    public static final String SP_KEY_IS_FIRST_ENTER_MAIN_PAGE = "i_f_e_m_p";

    /**
     * Builds the name once from the package name and caches it in the static field, e.g.
     * "com.example" gives "com.example_xmachbird".
     */
    public static String PREFERENCES_NAME(Context context) {
        if (TextUtils.isEmpty(sPREFERENCES_NAME)) {
            sPREFERENCES_NAME = context.getPackageName() + "_xmachbird";
        }

        return sPREFERENCES_NAME;
    }

    /**
     * Defaults to true, so this reports a first visit until enterMainPage has stored false.
     */
    public static boolean isFirstEnterMainPage(){
        Context context = AppContext.getContext();
        return PrefUtils.getBoolean(context,
                PREFERENCES_NAME(context),
                SP_KEY_IS_FIRST_ENTER_MAIN_PAGE,
                true);
    }

    public static void enterMainPage(){
        Context context = AppContext.getContext();
        PrefUtils.putBoolean(context,
                PREFERENCES_NAME(context),
                SP_KEY_IS_FIRST_ENTER_MAIN_PAGE,
                false);
    }




}
