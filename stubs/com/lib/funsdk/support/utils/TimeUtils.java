// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.utils): TimeUtils.
package com.lib.funsdk.support.utils;

public class TimeUtils {
}
