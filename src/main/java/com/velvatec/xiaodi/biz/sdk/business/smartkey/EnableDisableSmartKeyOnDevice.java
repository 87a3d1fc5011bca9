/*
 * Switches a smart key between disabled and enabled on a lock over BLE, then records the new state
 * on the server, and reports the outcome through the BusinessResponse. walk validates the
 * callback, announces the request, and then picks a branch. The disable branch sends one masked
 * command carrying the key password bytes. The enable branch first queries the lock's status, uses
 * the returned data area as a secret, and sends the password and that secret together in a
 * two-payload command. Both branches end in the same server update, and any BLE or server failure
 * finishes the response with that error text and code instead.
 */
package com.velvatec.xiaodi.biz.sdk.business.smartkey;

import android.util.Log;

import com.base.util.ByteUtil;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.XiaodiBLECommands;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.DataReceivedAnalyzer;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener.OnXIAODIBLEListener;
import com.velvatec.xiaodi.biz.sdk.business.BusinessResponse;
import com.velvatec.xiaodi.biz.sdk.servercore.ServerUnit;

import java.util.List;

/**
 * 使能/禁用智能钥匙
 */
public class EnableDisableSmartKeyOnDevice {
    /**
     * The tag labels every start and finish call, so the callback can tell which operation
     * reported.
     */
    private static final String tag = EnableDisableSmartKeyOnDevice.class.getSimpleName();
    private String macAddress;
    private String keyCode;
    private String keyPass;
    private String state;
    private BusinessResponse businessResponse;

    /**
     * 使能/禁用智能钥匙
     *
     * @param macAddress       锁的蓝牙地址
     * @param keyCode          钥匙编号
     * @param keyPass          钥匙密码
     * @param state            1：禁用，其他：启用
     * @param businessResponse 请求回调
     */
    public EnableDisableSmartKeyOnDevice(String macAddress, String keyCode, String keyPass, String state, BusinessResponse businessResponse) {
        this.macAddress = macAddress;
        this.keyCode = keyCode;
        this.keyPass = keyPass;
        this.state = state;
        this.businessResponse = businessResponse;
    }

    public void walk() {
        // A missing callback is rejected at once, because every outcome is delivered only through
        // it.
        if (businessResponse == null) throw new IllegalArgumentException("businessResponse == null");
        // If start returns false, nothing is sent to the lock and no finish call follows.
        if (!businessResponse.start(tag, ServerUnit.buildObjectData(new String[]{"macAddress", "keyCode", "keyPass"}, new Object[]{macAddress, keyCode, keyPass})))
            return;
        // Any state other than "1" (ignoring case), including null, takes the enable path.
        if ("1".equalsIgnoreCase(state)) {//禁用
            disableSmartKeyOnDevice();
        } else {//使能
            enableSmartKeyOnDevice();
        }
    }

    /**
     * 禁用智能钥匙
     * 1.在设备上禁用智能钥匙
     * 2.调服务器接口更新状态
     */
    private void disableSmartKeyOnDevice() {
        // keypass是钥匙密码，以十六进制字符串解析为字节
        XiaodiBLECommands.sendMaskedCommand(macAddress, ByteUtil.parseRadixStringToBytes(keyPass, 16),
                new OnXIAODIBLEListener() {
                    @Override
                    public void onSuccess(DataReceivedAnalyzer response) {
                        // The server update runs only after the lock acknowledged the command, so
                        // a failed device command leaves the server record unchanged.
                        enableDisableSmartKeyStateOnServer(false);
                    }

                    @Override
                    public void onFailure(String errorMsg, int errorCode) {
                        businessResponse.finish(tag, false, null, errorMsg, errorCode);
                    }
                });
    }

    /**
     * 使能智能钥匙
     * 1.获取设备连接秘钥3e,本次操作使用
     * 2.将智能钥匙添加到设备
     * 3.调服务器接口更新状态
     */
    private void enableSmartKeyOnDevice() {
        // Enabling needs the lock's current secret, so it goes through the status query rather
        // than sending the key directly.
        getConnSecretKey_0x3E();
    }

    /**
     * 获取当前连接秘钥
     */
    private void getConnSecretKey_0x3E() {
        XiaodiBLECommands.sendStatusQuery(macAddress, new OnXIAODIBLEListener() {
            @Override
            public void onSuccess(DataReceivedAnalyzer response) {
                // The whole data area of the status reply is passed on unchanged as the secret
                // bytes for the add command.
                addSmartKeyOnDevice(response.getDataArea());
            }

            @Override
            public void onFailure(String errorMsg, int errorCode) {
                businessResponse.finish(tag, false, null, errorMsg, errorCode);
            }
        });
    }

    /**
     * 将智能钥匙添加到设备
     *
     * @param secretkeybytes 设备连接秘钥
     */
    private void addSmartKeyOnDevice(final byte[] secretkeybytes) {
        // keypass是钥匙密码，以十六进制字符串解析为字节
        XiaodiBLECommands.sendTwoPayloadCommand(macAddress, ByteUtil.parseRadixStringToBytes(keyPass, 16), secretkeybytes,
                new OnXIAODIBLEListener() {
                    @Override
                    public void onSuccess(DataReceivedAnalyzer response) {
                        // As with disabling, the server is only told after the lock confirms the
                        // change.
                        enableDisableSmartKeyStateOnServer(true);
                    }

                    @Override
                    public void onFailure(String errorMsg, int errorCode) {
                        businessResponse.finish(tag, false, null, errorMsg, errorCode);
                    }
                });
    }

    /**
     * 在服务器上更新智能钥匙的启用/禁用状态
     */
    private void enableDisableSmartKeyStateOnServer(final boolean enable) {
        // Maps the flag to the server's state code: "1" after enabling and "0" after disabling,
        // the reverse of the constructor's state, where "1" means disable.
        final String productCode = enable ? "1" : "0";
        ServerUnit.getInstance().updateSmartkeyState(macAddress, keyCode, keyPass, productCode, new ServerUnit.OnServerUnitListener() {
            @Override
            public void success(List items, String serverDateTime) {
                // On success, the server's date-time string is passed in the message slot, with
                // Log.INFO as the code and no result data.
                businessResponse.finish(tag, true, null, serverDateTime
                        , Log.INFO);
            }

            @Override
            public void failure(String errorMsg, int errorCode) {
                businessResponse.finish(tag, false, null, errorMsg, errorCode);
            }
        });
    }

}
