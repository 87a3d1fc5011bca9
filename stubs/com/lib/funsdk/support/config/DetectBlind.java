// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "Detect.BlindDetect" config.
package com.lib.funsdk.support.config;

public class DetectBlind extends BaseConfig {

    public static final String CONFIG_NAME = "Detect.BlindDetect";

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }
}
