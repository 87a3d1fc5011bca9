// Stand-in for the camera SDK's error texts (XM FunSDK, com.lib.funsdk.support).
package com.lib.funsdk.support;

/**
 * Maps each FunSupport error code to a short English text with the code in brackets; null gives an
 * empty string, and any other code gives "Error " and the number.
 */
public class FunError {

    public static String getErrorStr(Integer errCode) {
        if (errCode == null) {
            return "";
        }
        switch (errCode) {
            case FunSupport.EE_USER_EXISTS:
                return "Already exists (" + errCode + ")";
            case FunSupport.EE_DEVICE_EXISTS:
                return "Device already added (" + errCode + ")";
            case FunSupport.EE_PASSWORD_NOT_VALID:
                return "Wrong password (" + errCode + ")";
            case FunSupport.EE_USER_NOT_EXIST:
                return "No such user (" + errCode + ")";
            case FunSupport.EE_NOT_LOGGED_IN:
                return "Not logged in (" + errCode + ")";
            case FunSupport.EE_CONFIG_NOT_EXIST:
                return "No such config (" + errCode + ")";
            default:
                return "Error " + errCode;
        }
    }
}
