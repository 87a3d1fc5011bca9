// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "SystemInfo" config.
package com.lib.funsdk.support.config;

public class SystemInfo extends BaseConfig {

    public static final String CONFIG_NAME = "SystemInfo";

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }
}
