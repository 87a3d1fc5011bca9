// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support): changes to the account's camera list.
package com.lib.funsdk.support;

import com.lib.funsdk.support.models.FunDevice;

public interface OnFunDeviceListener {

    void onDeviceListChanged();

    void onDeviceStatusChanged(FunDevice funDevice);

    void onDeviceAddedSuccess();

    void onDeviceAddedFailed(Integer errCode);

    void onDeviceRemovedSuccess();

    void onDeviceRemovedFailed(Integer errCode);

    void onAPDeviceListChanged();

    void onLanDeviceListChanged();
}
