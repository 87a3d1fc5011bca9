/*
 * Callbacks for a Wi-Fi configuration result: success and low battery receive the analyzer, and
 * failure receives a tag and log level.
 */
package com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener;

import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.DataReceivedAnalyzer;

public interface OnXIAODIBLEConfigWifiListener {

    void onConfigSuccess(DataReceivedAnalyzer analyzer);

    void onLowBattery(DataReceivedAnalyzer analyzer);

    void onConfigFailure(final String failTag, final int logLevel);
}
