// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "PowerSocket.Arm" config.
package com.lib.funsdk.support.config;

public class PowerSocketArm extends BaseConfig {

    public static final String CONFIG_NAME = "PowerSocket.Arm";

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }
}
