// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "Alarm.LocalAlarm" config.
package com.lib.funsdk.support.config;

public class LocalAlarm extends BaseConfig {

    public static final String CONFIG_NAME = "Alarm.LocalAlarm";

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }
}
