// Stand-in for the camera SDK (XM FunSDK, com.lib.sdk.struct): H264_DVR_FILE_DATA.
package com.lib.sdk.struct;

public class H264_DVR_FILE_DATA {
}
