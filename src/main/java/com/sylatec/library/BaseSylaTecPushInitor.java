package com.sylatec.library;

import android.app.Application;

/**
 * Sets up push for one flavour of the SDK.
 */
public abstract class BaseSylaTecPushInitor {

    /**
     * Each flavour supplies its own push setup here.
     */
    public abstract void initPush(Application application);
}
