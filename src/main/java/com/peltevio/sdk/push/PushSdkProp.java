package com.peltevio.sdk.push;

import com.sylatec.library.util.Configurations;

/**
 * Push settings: the push server from the PUSH_SERVER_URL setting, how long messages are kept and
 * how often the token is bound again.
 */
public class PushSdkProp {

    public static final PushSdkProp instance = new PushSdkProp();

    public static PushSdkProp getInstance() {
        return instance;
    }

    /**
     * Always ends with "/", so paths can be appended.
     */
    public String getServerUrl() {
        String url = Configurations.get("PUSH_SERVER_URL");
        if (url == null) {
            url = "";
        }
        return url.endsWith("/") ? url : url + "/";
    }

    public int getMessageKeepDays() {
        return 7;
    }

    public int getBindIntervalHours() {
        return 24;
    }
}
