// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.utils): StringUtils.
package com.lib.funsdk.support.utils;

public class StringUtils {
}
