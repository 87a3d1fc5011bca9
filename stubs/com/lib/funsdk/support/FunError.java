// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support): FunError.
package com.lib.funsdk.support;

public class FunError {
}
