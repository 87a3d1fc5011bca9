// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "fVideo.OsdLogo" config.
package com.lib.funsdk.support.config;

public class FVideoOsdLogo extends BaseConfig {

    public static final String CONFIG_NAME = "fVideo.OsdLogo";

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }
}
