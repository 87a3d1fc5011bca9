// Stand-in for the camera SDK (XM FunSDK, com.lib.sdk.struct): a search for files on a camera.
package com.lib.sdk.struct;

public class H264_DVR_FINDINFO {
    public int st_0_nChannelN0;
    public int st_1_nFileType;
    public H264_DVR_TIME st_2_startTime = new H264_DVR_TIME();
    public H264_DVR_TIME st_3_endTime = new H264_DVR_TIME();
}
