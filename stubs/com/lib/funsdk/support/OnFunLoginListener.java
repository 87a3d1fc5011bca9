// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support): the camera-cloud login.
package com.lib.funsdk.support;

public interface OnFunLoginListener {

    void onLoginSuccess();

    void onLoginFailed(Integer errCode);

    void onLogout();
}
