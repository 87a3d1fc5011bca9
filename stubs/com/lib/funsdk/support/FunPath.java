// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support): FunPath.
package com.lib.funsdk.support;

public class FunPath {
}
