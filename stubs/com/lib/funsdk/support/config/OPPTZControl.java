// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "OPPTZControl" config.
package com.lib.funsdk.support.config;

public class OPPTZControl extends BaseConfig {

    public static final String CONFIG_NAME = "OPPTZControl";

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }
}
