// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "PowerSocket.Image" config.
package com.lib.funsdk.support.config;

public class PowerSocketImage extends BaseConfig {

    public static final String CONFIG_NAME = "PowerSocket.Image";

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }
}
