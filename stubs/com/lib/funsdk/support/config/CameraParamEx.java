// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "Camera.ParamEx" config (wide
// dynamic range).
package com.lib.funsdk.support.config;

public class CameraParamEx extends BaseConfig {

    public static final String CONFIG_NAME = "Camera.ParamEx";

    private boolean wideDynamic;

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }

    public boolean getWideDynamic() {
        return wideDynamic;
    }

    public void setWideDynamic(boolean on) {
        wideDynamic = on;
    }
}
