// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support): FunDevicePassword.
package com.lib.funsdk.support;

public class FunDevicePassword {
}
