// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "OPStorageManager" command (e.g.
// "Clear" a partition of the card).
package com.lib.funsdk.support.config;

public class OPStorageManager extends BaseConfig {

    public static final String CONFIG_NAME = "OPStorageManager";

    private String action;
    private String type;
    private int serialNo;
    private int partNo;

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }

    public int getPartNo() {
        return partNo;
    }

    public void setPartNo(int partNo) {
        this.partNo = partNo;
    }
}
