// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.models): the main (HD) or secondary (SD)
// video stream.
package com.lib.funsdk.support.models;

public enum FunStreamType {
    STREAM_MAIN, STREAM_SECONDARY
}
