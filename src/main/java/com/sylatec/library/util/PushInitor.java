package com.sylatec.library.util;

import android.app.Application;

import com.sylatec.library.BaseSylaTecPushInitor;

public class PushInitor {

    public static BaseSylaTecPushInitor sylaTecPushInitor;

    public static void setSylaTecPushInitor(BaseSylaTecPushInitor sylaTecPushInitor) {
        PushInitor.sylaTecPushInitor = sylaTecPushInitor;
    }



    /**
     * Does nothing until setSylaTecPushInitor has been called; with no initor set, push setup is
     * skipped silently.
     */
    public static void initPush(Application application){
        if (sylaTecPushInitor != null){
            sylaTecPushInitor.initPush(application);
        }
    }


}
