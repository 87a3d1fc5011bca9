/*
 * Callbacks for a manage-password check: success and clear receive the analyzer, and failure
 * receives a tag and a log level.
 */
package com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener;

import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.DataReceivedAnalyzer;

public interface OnXIAODIBLECheckManagePasswordListener {

    void onCheckSuccess(DataReceivedAnalyzer analyzer);

    void onCheckFailure(final String failTag, final int logLevel);

    void onClear(DataReceivedAnalyzer analyzer);
}
