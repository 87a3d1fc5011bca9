// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "ChannelTitle" config.
package com.lib.funsdk.support.config;

public class ChannelTitle extends BaseConfig {

    public static final String CONFIG_NAME = "ChannelTitle";

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }
}
