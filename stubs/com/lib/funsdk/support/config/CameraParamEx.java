// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "Camera.ParamEx" config.
package com.lib.funsdk.support.config;

public class CameraParamEx extends BaseConfig {

    public static final String CONFIG_NAME = "Camera.ParamEx";

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }
}
