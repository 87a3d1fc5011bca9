// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support): told when a camera has joined
// the Wi-Fi through quick config.
package com.lib.funsdk.support;

import com.lib.funsdk.support.models.FunDevice;

public interface OnFunDeviceWiFiConfigListener {

    void onDeviceWiFiConfigSetted(FunDevice funDevice, int code);
}
