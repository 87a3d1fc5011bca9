/*
 * Callbacks for fingerprint collection: each step reports a template count, final success reports
 * the fingerprint and template ids, and failure reports a tag and log level.
 */
package com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener;

import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.DataReceivedAnalyzer;

public interface OnXIAODIBLECollectFingerListener {

    void onCollectSuccess(final String fingerprintId, final long templateId, DataReceivedAnalyzer analyzer);

    //采集指纹过程中步骤成功
    void onTemplateCollectSuccess(final long templateCount, DataReceivedAnalyzer analyzer);

    void onCollectFailure(final String failTag, final int logLevel);
}
