// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support): remembers camera passwords by
// serial number, as the password FunSupport logs in to that camera with.
package com.lib.funsdk.support;

public class FunDevicePassword {

    private static final FunDevicePassword INSTANCE = new FunDevicePassword();

    public static FunDevicePassword getInstance() {
        return INSTANCE;
    }

    public void saveDevicePassword(String devSn, String password) {
        FunSupport.getInstance().setDevicePwd(devSn, password);
    }
}
