// Stand-in for camera SDK (XM FunSDK): MsgContent.
package com.lib;

public class MsgContent {
}
