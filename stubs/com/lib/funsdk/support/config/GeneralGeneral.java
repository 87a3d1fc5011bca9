// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "General.General" config (what the
// camera does when its card is full).
package com.lib.funsdk.support.config;

public class GeneralGeneral extends BaseConfig {

    public static final String CONFIG_NAME = "General.General";

    public enum OverWriteType {
        OverWrite, StopRecord
    }

    private OverWriteType overWrite = OverWriteType.OverWrite;

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }

    public OverWriteType getOverWrite() {
        return overWrite;
    }

    public void setOverWrite(OverWriteType overWrite) {
        this.overWrite = overWrite;
    }
}
