// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "Camera.Param" config.
package com.lib.funsdk.support.config;

public class CameraParam extends BaseConfig {

    public static final String CONFIG_NAME = "Camera.Param";

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }
}
