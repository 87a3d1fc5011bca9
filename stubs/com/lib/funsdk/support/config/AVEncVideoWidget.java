// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "AVEnc.VideoWidget" config (the
// channel title shown on the video).
package com.lib.funsdk.support.config;

public class AVEncVideoWidget extends BaseConfig {

    public static final String CONFIG_NAME = "AVEnc.VideoWidget";

    private String channelTitle = "";

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }

    public String getChannelTitle() {
        return channelTitle;
    }
}
