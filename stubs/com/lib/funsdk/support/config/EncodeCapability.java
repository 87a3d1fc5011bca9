// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "EncodeCapability" config.
package com.lib.funsdk.support.config;

public class EncodeCapability extends BaseConfig {

    public static final String CONFIG_NAME = "EncodeCapability";

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }
}
