// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "Status.NatInfo" config.
package com.lib.funsdk.support.config;

public class StatusNetInfo extends BaseConfig {

    public static final String CONFIG_NAME = "Status.NatInfo";

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }
}
