// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "Detect.MotionDetect" config.
package com.lib.funsdk.support.config;

public class DetectMotion extends BaseConfig {

    public static final String CONFIG_NAME = "Detect.MotionDetect";

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }
}
