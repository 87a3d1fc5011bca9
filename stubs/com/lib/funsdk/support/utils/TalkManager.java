// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.utils): TalkManager.
package com.lib.funsdk.support.utils;

public class TalkManager {
}
