// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.utils): FileUtils.
package com.lib.funsdk.support.utils;

public class FileUtils {
}
