// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.utils): FileDataUtils.
package com.lib.funsdk.support.utils;

public class FileDataUtils {
}
