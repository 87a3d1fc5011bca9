// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support): FunLog.
package com.lib.funsdk.support;

public class FunLog {
}
