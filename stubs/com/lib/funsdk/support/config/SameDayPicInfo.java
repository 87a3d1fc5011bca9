// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "SameDayPicInfo" config.
package com.lib.funsdk.support.config;

public class SameDayPicInfo extends BaseConfig {

    public static final String CONFIG_NAME = "SameDayPicInfo";

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }
}
