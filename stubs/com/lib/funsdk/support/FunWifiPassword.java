// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support): FunWifiPassword.
package com.lib.funsdk.support;

public class FunWifiPassword {
}
