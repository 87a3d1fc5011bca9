// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "ModifyPassword" command (the
// camera's old and new password).
package com.lib.funsdk.support.config;

public class ModifyPassword extends BaseConfig {

    public static final String CONFIG_NAME = "ModifyPassword";

    public String PassWord = "";
    public String NewPassWord = "";

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }
}
