// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "PowerSocket.Image" config (picture
// flip).
package com.lib.funsdk.support.config;

public class PowerSocketImage extends BaseConfig {

    public static final String CONFIG_NAME = "PowerSocket.Image";

    private int flip;

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }

    public int getFlip() {
        return flip;
    }

    public void setFlip(int flip) {
        this.flip = flip;
    }
}
