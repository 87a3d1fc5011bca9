// Stand-in for the camera SDK (XM FunSDK, com.lib.sdk.struct): a watermark bitmap for the video,
// one bit per dot, rows of width dots.
package com.lib.sdk.struct;

public class SDK_TitleDot {
    public short st_0_width;
    public short st_1_height;
    public byte[] st_3_pDotBuf;

    public SDK_TitleDot(int width, int height) {
        st_0_width = (short) width;
        st_1_height = (short) height;
        st_3_pDotBuf = new byte[(width * height + 7) / 8];
    }
}
