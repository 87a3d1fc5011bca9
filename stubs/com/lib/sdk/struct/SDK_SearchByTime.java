// Stand-in for the camera SDK (XM FunSDK, com.lib.sdk.struct): SDK_SearchByTime.
package com.lib.sdk.struct;

public class SDK_SearchByTime {
}
