// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "OPStorageManager" config.
package com.lib.funsdk.support.config;

public class OPStorageManager extends BaseConfig {

    public static final String CONFIG_NAME = "OPStorageManager";

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }
}
