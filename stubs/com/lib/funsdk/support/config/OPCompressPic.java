// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "OPCompressPic" command (a thumbnail
// of a picture on the card, of the given size).
package com.lib.funsdk.support.config;

public class OPCompressPic extends BaseConfig {

    public static final String CONFIG_NAME = "OPCompressPic";

    private int width;
    private int height;
    private int isGeo;
    private String picName;

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getPicName() {
        return picName;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIsGeo(int isGeo) {
        this.isGeo = isGeo;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }
}
