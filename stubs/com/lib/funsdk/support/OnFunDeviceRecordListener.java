// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support): the answer to a search for
// recordings.
package com.lib.funsdk.support;

import com.lib.funsdk.support.models.FunDevRecordFile;

import java.util.List;

public interface OnFunDeviceRecordListener {

    void onRequestRecordListSuccess(List<FunDevRecordFile> files);

    void onRequestRecordListFailed(Integer errCode);
}
