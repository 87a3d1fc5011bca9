// Stand-in for camera SDK (XM FunSDK): FunSDK.
package com.lib;

public class FunSDK {
}
