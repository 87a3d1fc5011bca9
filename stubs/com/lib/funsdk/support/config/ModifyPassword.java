// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "ModifyPassword" config.
package com.lib.funsdk.support.config;

public class ModifyPassword extends BaseConfig {

    public static final String CONFIG_NAME = "ModifyPassword";

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }
}
