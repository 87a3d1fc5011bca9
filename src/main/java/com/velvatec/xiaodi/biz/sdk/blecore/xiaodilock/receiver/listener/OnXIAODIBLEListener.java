/*
 * Base callback that turns one status flag into a call to either onSuccess or onFailure, so result
 * producers report through finish instead of choosing the abstract method themselves.
 */
package com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener;

import com.base.util.log.LogUtil;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.DataReceivedAnalyzer;

public  abstract class OnXIAODIBLEListener {

    public abstract void onSuccess(DataReceivedAnalyzer analyzer);

    public abstract void onFailure(final String failTag, final int logLevel);

    public void finish(boolean status, Object obj, String failTag, int logLevel) {
        LogUtil.i("OnXIAODIBLEListener", "status="+status+"\ndata="+obj+"\nmsg="+failTag+"\nloglevel="+logLevel);
        if (status) {
            // On success obj is cast to DataReceivedAnalyzer, so any other non-null type throws
            // ClassCastException; failTag and logLevel are ignored on this path.
            onSuccess((DataReceivedAnalyzer) obj);
        } else {
            onFailure(failTag, logLevel);
        }
    }
}
