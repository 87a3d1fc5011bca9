// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.utils): MyUtils.
package com.lib.funsdk.support.utils;

public class MyUtils {
}
