// Stand-in for the camera SDK (XM FunSDK, com.lib.sdk.struct): SDK_TitleDot.
package com.lib.sdk.struct;

public class SDK_TitleDot {
}
