// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "fVideo.OsdLogo" config (whether the
// logo is drawn on the video).
package com.lib.funsdk.support.config;

public class FVideoOsdLogo extends BaseConfig {

    public static final String CONFIG_NAME = "fVideo.OsdLogo";

    private boolean enable;

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean on) {
        enable = on;
    }
}
