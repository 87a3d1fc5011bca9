// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.models): a camera in a power socket.
package com.lib.funsdk.support.models;

public class FunDeviceSocket extends FunDevice {
}
