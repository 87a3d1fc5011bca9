// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "OPFileQuery" config.
package com.lib.funsdk.support.config;

public class DevCmdOPFileQueryJP extends BaseConfig {

    public static final String CONFIG_NAME = "OPFileQuery";

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }
}
