// Stand-in for the camera SDK (XM FunSDK, com.lib): what comes with a FunSDK answer (the request's
// name in str, its JSON reply in pData).
package com.lib;

public class MsgContent {

    public final String str;
    public final byte[] pData;
    public final int seq;

    public MsgContent(String str, byte[] pData, int seq) {
        this.str = str;
        this.pData = pData;
        this.seq = seq;
    }
}
