// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support): the answers to requests made
// on one camera (login, configs, commands, file lists).
package com.lib.funsdk.support;

import com.lib.funsdk.support.models.FunDevice;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;

public interface OnFunDeviceOptListener {

    void onDeviceLoginSuccess(FunDevice funDevice);

    void onDeviceLoginFailed(FunDevice funDevice, Integer errCode);

    void onDeviceGetConfigSuccess(FunDevice funDevice, String configName, int nSeq);

    void onDeviceGetConfigFailed(FunDevice funDevice, Integer errCode);

    void onDeviceSetConfigSuccess(FunDevice funDevice, String configName);

    void onDeviceSetConfigFailed(FunDevice funDevice, String configName, Integer errCode);

    void onDeviceChangeInfoSuccess(FunDevice funDevice);

    void onDeviceChangeInfoFailed(FunDevice funDevice, Integer errCode);

    void onDeviceOptionSuccess(FunDevice funDevice, String option);

    void onDeviceOptionFailed(FunDevice funDevice, String option, Integer errCode);

    void onDeviceFileListChanged(FunDevice funDevice);

    void onDeviceFileListChanged(FunDevice funDevice, H264_DVR_FILE_DATA[] datas, byte[] data);
}
