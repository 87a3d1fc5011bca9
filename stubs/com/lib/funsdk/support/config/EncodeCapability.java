// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "EncodeCapability" config (which
// resolutions the camera can encode, as bit masks).
package com.lib.funsdk.support.config;

import org.json.JSONArray;

public class EncodeCapability extends BaseConfig {

    public static final String CONFIG_NAME = "EncodeCapability";

    public int ImageSizePerChannel;
    public long ResolutionMask;
    public long Comb_ResolutionMask;
    public JSONArray ExImageSizePerChannelEx = new JSONArray();
    public int MaxEncodePowerPerChannel;

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }
}
