// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "ChannelTitle" config.
package com.lib.funsdk.support.config;

public class ChannelTitle extends BaseConfig {

    public static final String CONFIG_NAME = "ChannelTitle";

    /** The title the camera shows on its channel. */
    private String channelTitle = "";

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }
}
