// Stand-in for the camera SDK (XM FunSDK, com.lib): receives the answers to the raw FunSDK calls
// made with the id from FunSDK.GetId.
package com.lib;

import android.os.Message;

public interface IFunSDKResult {

    int OnFunSDKResult(Message msg, MsgContent msgContent);
}
