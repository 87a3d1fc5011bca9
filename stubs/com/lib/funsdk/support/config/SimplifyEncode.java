// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "Simplify.Encode" config.
package com.lib.funsdk.support.config;

public class SimplifyEncode extends BaseConfig {

    public static final String CONFIG_NAME = "Simplify.Encode";

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }
}
