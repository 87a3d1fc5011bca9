package com.lib.decoder;

/**
 * Parameters of the frame a decoder is fed, as the player hands them over: [1] frame type, [2]
 * sub type, [9] width, [10] height, [11] frame rate, [15] codec type (3 = HEVC).
 */
public class SFrameInfo {

    public int[] params = new int[16];
}
