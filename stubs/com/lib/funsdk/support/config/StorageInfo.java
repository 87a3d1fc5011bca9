// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "StorageInfo" config.
package com.lib.funsdk.support.config;

public class StorageInfo extends BaseConfig {

    public static final String CONFIG_NAME = "StorageInfo";

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }
}
