/*
 * Supplies the three service URLs that DefaultConfigSource asks for, each read from Configurations
 * under its own ODIN_ key on every call instead of the inherited value.
 */
package com.sylatec.library;

import com.sylatec.library.util.Configurations;

import unnamed.DefaultConfigSource;

public class OCB extends DefaultConfigSource {

    @Override
    public String getUserInfoUrl() {
        return Configurations.get("ODIN_USER_URL");
    }

    @Override
    public String getDeviceDynamicUrl() {
        return Configurations.get("ODIN_DEVICE_DYNAMIC_URL");
    }

    @Override
    public String getDeviceStableUrl() {
        return Configurations.get("ODIN_DEVICE_STABLE_URL");
    }
}
