// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "Uart.PTZPreset" config.
package com.lib.funsdk.support.config;

public class OPPTZPreset extends BaseConfig {

    public static final String CONFIG_NAME = "Uart.PTZPreset";

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }
}
