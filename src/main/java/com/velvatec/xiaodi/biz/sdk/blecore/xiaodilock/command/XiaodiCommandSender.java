package com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.command;

import android.util.Log;

import com.base.util.log.LogUtil;
import com.elrovia.core.BLEManage;
import com.elrovia.core.receive.OnBLEResponse;
import com.elrovia.core.writeData.OnBLEWriteDataListener;
import com.velvatec.xiaodi.biz.sdk.R;
import com.velvatec.xiaodi.biz.sdk.XiaodiSdkLibInit;

/**
 * Builds a lock command's frame and writes it to the lock. The listener is the receiver of the
 * lock's answer (an OnBLEResponse) or, where no answer is awaited, an OnBLEWriteDataListener.
 */
public class XiaodiCommandSender {

    private static final String TAG = XiaodiCommandSender.class.getSimpleName();

    public static void sendCommand(String mac, String type, LockParams params, boolean cipher, Object listener) {
        sendCommandWithExtras(mac, type, params, cipher, null, null, listener);
    }

    /**
     * deviceSekey and deviceSekeyCipher are the lock's keys for locks that check a cipher; they
     * are not part of the frame LockCommand builds.
     */
    public static void sendCommandWithExtras(String mac, String type, LockParams params, boolean cipher,
                                             String deviceSekey, String deviceSekeyCipher, Object listener) {
        OnBLEResponse response = listener instanceof OnBLEResponse ? (OnBLEResponse) listener : null;
        OnBLEWriteDataListener writeListener = listener instanceof OnBLEWriteDataListener ? (OnBLEWriteDataListener) listener : null;
        LockCommand command = new LockCommand(type, params);
        if (!command.build()) {
            String msg = XiaodiSdkLibInit.application.getString(R.string.cmd_param_error, type);
            LogUtil.e(TAG, msg);
            if (response != null) {
                response.onError(msg, Log.ERROR);
            }
            if (writeListener != null) {
                writeListener.onWriteDataFail(msg, Log.ERROR);
            }
            return;
        }
        BLEManage.writeData(mac, command.getFrame(), response, writeListener);
    }
}
