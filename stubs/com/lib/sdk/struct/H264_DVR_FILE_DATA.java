// Stand-in for the camera SDK (XM FunSDK, com.lib.sdk.struct): one file found on a camera.
package com.lib.sdk.struct;

import com.basic.G;

public class H264_DVR_FILE_DATA {
    public int st_0_ch;
    public int st_1_size;
    public byte[] st_2_fileName = new byte[108];
    public SDK_SYSTEM_TIME st_3_beginTime = new SDK_SYSTEM_TIME();
    public SDK_SYSTEM_TIME st_4_endTime = new SDK_SYSTEM_TIME();

    public String getFileName() {
        return G.ToString(st_2_fileName);
    }
}
