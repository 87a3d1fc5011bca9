// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support): the progress of a file download
// from a camera.
package com.lib.funsdk.support;

import com.lib.funsdk.support.models.FunDevice;

public interface OnFunDeviceFileListener {

    void onDeviceFileDownStart(boolean isStartSuccess, int position);

    void onDeviceFileDownProgress(int totalSize, int progress, int position);

    void onDeviceFileDownCompleted(FunDevice funDevice, String path, int position);
}
