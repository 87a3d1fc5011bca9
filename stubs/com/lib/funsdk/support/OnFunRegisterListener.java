// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support): the camera-cloud registration.
package com.lib.funsdk.support;

public interface OnFunRegisterListener {

    void onRequestSendCodeSuccess();

    void onRequestSendCodeFailed(Integer errCode);

    void onRegisterNewUserSuccess();

    void onRegisterNewUserFailed(Integer errCode);
}
