// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "OPCompressPic" config.
package com.lib.funsdk.support.config;

public class OPCompressPic extends BaseConfig {

    public static final String CONFIG_NAME = "OPCompressPic";

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }
}
