/*
 * Checks that the keys stored on the phone match the lock, by a challenge-response over BLE. walk
 * asks the lock for an 8-byte challenge and pads it to 16 bytes. BusinessUtil.calculateOpenLockMac
 * then computes a MAC from the padded challenge and the key and cipher fields. The MAC is sent
 * back, and the lock's reply becomes onCheckSucces or onCheckFailure; each shown path ends in one
 * listener call.
 */
package com.velvatec.xiaodi.biz.sdk.business.deviceinfo;

import android.text.TextUtils;
import android.util.Log;

import com.base.util.ByteUtil;
import com.base.util.log.LogUtil;
import com.velvatec.xiaodi.biz.sdk.R;
import com.velvatec.xiaodi.biz.sdk.XiaodiSdkLibInit;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.XiaodiBLECommands;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.DataReceivedAnalyzer;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener.OnXIAODIBLEListener;
import com.velvatec.xiaodi.biz.sdk.business.BusinessUtil;

/**
 * 验证手机与设备密钥的匹配性
 */
public class CheckDeviceCipher {

    /**
     * deviceAttr is the BLE target for both commands; the key and its cipher feed only the MAC
     * calculation.
     */
    private String deviceAttr, deviceSekey, deviceSekeyCipher;
    private OnCheckCipherListener onCheckCipherListener;
    private final static String TAG = "CheckDeviceCipher";

    /**
     * Callbacks for the two outcomes; failures carry a message and an android.util.Log level.
     */
    public interface OnCheckCipherListener {

        void onCheckSucces();

        void onCheckFailure(String msg, int logLevel);
    }

    public CheckDeviceCipher(String deviceAttr, String deviceSekey, String deviceSekeyCipher, OnCheckCipherListener onCheckCipherListener) {

        this.deviceAttr = deviceAttr;
        this.deviceSekey = deviceSekey;
        this.deviceSekeyCipher = deviceSekeyCipher;
        this.onCheckCipherListener = onCheckCipherListener;
    }

    public void walk() {
        getLockChallenge(deviceAttr, onCheckCipherListener);
    }

    /**
     * 获取挑战码
     */
    private void getLockChallenge(final String deviceAttr, final OnCheckCipherListener onCheckCipherListener) {

        XiaodiBLECommands.sendLockCommand(deviceAttr, new OnXIAODIBLEListener() {
            @Override
            public void onSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {

                byte[] challengeData = dataReceivedAnalyzer.getDataArea();

                //获取有效的挑战码：先取8位有效值，然后进行PKCS7填充
                if (challengeData == null || challengeData.length != 8) {
                    LogUtil.e(TAG, "challengeData == null || challengeData.length != 8");
                    onCheckCipherListener.onCheckFailure(XiaodiSdkLibInit.application.getString(R.string.cipher_data_check_error), Log.ERROR);
                    return;
                }

                // Doubles the length to 16: the challenge fills indices 0-7 and the loop sets
                // indices 8-15 to 0x08, so 01..08 becomes 01..08 followed by eight 08 bytes.
                byte[] challengeKey = new byte[challengeData.length * 2];

                System.arraycopy(challengeData, 0, challengeKey, 0, challengeData.length);

                for (int i = 0; i < challengeKey.length; i++) {
                    if (i > challengeData.length - 1) {
                        challengeKey[i] = (byte) 0x08;
                    }
                }

                String challengeString = ByteUtil.bytesToHexString(challengeKey);
                // An empty hex string is treated like a bad challenge.
                if (TextUtils.isEmpty(challengeString)) {
                    LogUtil.e(TAG, "challengeString is empty");
                    onCheckCipherListener.onCheckFailure(XiaodiSdkLibInit.application.getString(R.string.cipher_data_check_error), Log.ERROR);
                    return;
                }

                // Any spaces are removed from the hex text before the MAC is computed; a null MAC
                // is reported as a check failure.
                byte[] lockOpenMac = BusinessUtil.calculateOpenLockMac(deviceSekeyCipher, deviceSekey, challengeString.replace(" ", ""));
                LogUtil.i(TAG, "lockOpenMac=" + ByteUtil.bytesToHexString(lockOpenMac));
                if (lockOpenMac == null) {
                    onCheckCipherListener.onCheckFailure(XiaodiSdkLibInit.application.getString(R.string.cipher_data_check_error), Log.ERROR);
                    return;
                }

                verifyLockOpenMac(deviceAttr, lockOpenMac, onCheckCipherListener);
            }

            @Override
            public void onFailure(String errorMsg, int logLevel) {
                onCheckCipherListener.onCheckFailure(errorMsg, logLevel);
            }
        });
    }

    /**
     * 验证Mac密钥的匹配性
     */
    private static void verifyLockOpenMac(String deviceAttr, byte[] lockOpenMac, final OnCheckCipherListener onCheckCipherListener) {

        // The lock's acceptance of the MAC is the match test: any reply that reaches onSuccess
        // counts as a match, and its data is not inspected.
        XiaodiBLECommands.sendNestedCommand(deviceAttr, lockOpenMac, new OnXIAODIBLEListener() {
            @Override
            public void onSuccess(DataReceivedAnalyzer dataReceivedAnalyzer) {
                onCheckCipherListener.onCheckSucces();
            }

            @Override
            public void onFailure(String errorMsg, int logLevel) {
                onCheckCipherListener.onCheckFailure(errorMsg, logLevel);
            }
        });
    }
}
