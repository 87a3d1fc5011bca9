// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "General.General" config.
package com.lib.funsdk.support.config;

public class GeneralGeneral extends BaseConfig {

    public static final String CONFIG_NAME = "General.General";

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }
}
