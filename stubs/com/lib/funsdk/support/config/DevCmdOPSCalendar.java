// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "OPSCalendar" config.
package com.lib.funsdk.support.config;

public class DevCmdOPSCalendar extends BaseConfig {

    public static final String CONFIG_NAME = "OPSCalendar";

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }
}
