// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "SystemInfo" config (serial number and
// hardware of the camera).
package com.lib.funsdk.support.config;

public class SystemInfo extends BaseConfig {

    public static final String CONFIG_NAME = "SystemInfo";

    private String serialNo = "";
    private String hardware = "";

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getHardware() {
        return hardware;
    }
}
