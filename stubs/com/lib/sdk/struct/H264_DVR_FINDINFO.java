// Stand-in for the camera SDK (XM FunSDK, com.lib.sdk.struct): H264_DVR_FINDINFO.
package com.lib.sdk.struct;

public class H264_DVR_FINDINFO {
}
