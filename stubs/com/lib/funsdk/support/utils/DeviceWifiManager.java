// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.utils): the phone's Wi-Fi as seen by the
// camera SDK.
package com.lib.funsdk.support.utils;

public class DeviceWifiManager {
}
