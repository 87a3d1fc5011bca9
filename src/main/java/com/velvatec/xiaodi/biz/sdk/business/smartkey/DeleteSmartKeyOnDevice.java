/*
 * Deletes a smart key from a lock, first on the lock over BLE and then on the server. walk checks
 * the three inputs. deleteSmartKeyOnDevice parses keyPass as hex into bytes and sends them in a
 * masked command. On success, deleteSmartKeyOnServer asks the server to remove the lockmac and
 * keyCode pair. A lock failure ends the business before the server is contacted, while a server
 * failure is reported after the lock has already accepted the delete.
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
 * DeleteSmartKeyOnDevice  <br/>
 * 备注:
 * <br/>
 * 【业务】在设备上删除一把智能钥匙
 *
 */

public class DeleteSmartKeyOnDevice {

    private final static String tag = DeleteSmartKeyOnDevice.class.getSimpleName();
    //设备锁的mac地址
    private String lockmac;
    //智能钥匙的键码
    private String keyCode;
    //删除智能钥匙的密码
    private String keyPass;

    private BusinessResponse businessResponse;

    /**
     * 在设备上删除一把智能钥匙
     * @param lockmac 设备锁的mac地址
     * @param keyCode 智能钥匙键码
     * @param keyPass 删除智能钥匙的密码
     * @param businessResponse 当前业务结果回调入口
     */
    public DeleteSmartKeyOnDevice(final String lockmac, final String keyCode, final String keyPass, final BusinessResponse businessResponse) {
        this.lockmac = lockmac;
        this.keyCode = keyCode;
        this.keyPass = keyPass;
        this.businessResponse = businessResponse;
    }

    /** 业务处理开始 */
    public void walk() {
        if (businessResponse == null) {
            throw new IllegalArgumentException("businessResponse == null");
        }
        String[] keys = {"lockmac", "keyCode", "keyPass"};
        Object[] values = {lockmac, keyCode, keyPass};
        boolean checkParams = businessResponse.start(tag, ServerUnit.buildObjectData(keys, values));
        if (!checkParams) {
            return;
        }
        deleteSmartKeyOnDevice();
    }

    /**************************************************** Private Flow *****************************************************/

    /** ①在设备上删除智能钥匙 */
    private void deleteSmartKeyOnDevice() {
        // keyPass is read as base-16 text, so "0A1B" becomes the bytes 0x0A and 0x1B. This matches
        // the spaceless hex format that AddSmartKeyOnDevice stores on the server.
        byte[] keyPassBytes = ByteUtil.parseRadixStringToBytes(keyPass, 16);
        XiaodiBLECommands.sendMaskedCommand(lockmac, keyPassBytes, new OnXIAODIBLEListener() {
            @Override
            public void onSuccess(DataReceivedAnalyzer r) {
                deleteSmartKeyOnServer();
            }

            @Override
            public void onFailure(String errorMsg, int source) {
                businessResponse.finish(tag, false, null, errorMsg, source);
            }
        });
    }

    /**② 通知服务器端移除指定设备上的智能钥匙 */
    private void deleteSmartKeyOnServer() {
        // keyPass is sent to the server as the original hex text, not as the parsed bytes.
        ServerUnit.getInstance().delLockSmartkey(lockmac, keyCode, keyPass, new ServerUnit.OnServerUnitListener() {

            @Override
            public void success(List results, String message) {
                // The server message is passed through, and no result data is returned.
                businessResponse.finish(tag, true, null, message, Log.INFO);
            }

            @Override
            public void failure(String errorMsg, int source) {
                businessResponse.finish(tag, false, null, errorMsg, source);
            }
        });
    }
}
