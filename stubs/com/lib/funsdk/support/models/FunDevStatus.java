// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.models): whether a camera is online.
package com.lib.funsdk.support.models;

public enum FunDevStatus {
    STATUS_UNKNOWN, STATUS_ONLINE, STATUS_OFFLINE
}
