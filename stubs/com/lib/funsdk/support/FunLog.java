// Stand-in for the camera SDK's log (XM FunSDK, com.lib.funsdk.support).
package com.lib.funsdk.support;

import android.util.Log;

public class FunLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
