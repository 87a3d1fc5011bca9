// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "Camera.Param" config (picture
// flip, mirror, back-light compensation).
package com.lib.funsdk.support.config;

public class CameraParam extends BaseConfig {

    public static final String CONFIG_NAME = "Camera.Param";

    private boolean pictureFlip;
    private boolean pictureMirror;
    private boolean blcMode;

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }

    public boolean getPictureFlip() {
        return pictureFlip;
    }

    public void setPictureFlip(boolean flip) {
        pictureFlip = flip;
    }

    public boolean getPictureMirror() {
        return pictureMirror;
    }

    public void setPictureMirror(boolean mirror) {
        pictureMirror = mirror;
    }

    public boolean getBLCMode() {
        return blcMode;
    }

    public void setBLCMode(boolean on) {
        blcMode = on;
    }
}
