/*
 * Removes all lock associations from a smart key using two BLE steps run back to back. walk checks
 * the key name. getSmartKeySecret then connects and requests a clearing secret, stores its data
 * area in secretkeybytes, and calls cleanSmartKey, which sends that secret with the clean command.
 * A failure ends the business with finish(false), and only a successful clean ends it with
 * finish(true). No server call is made.
 */
package com.velvatec.xiaodi.biz.sdk.business.smartkey;

import android.util.Log;

import com.velvatec.xiaodi.biz.sdk.blecore.smartkey.SmartKeyBleClient;
import com.velvatec.xiaodi.biz.sdk.blecore.smartkey.receiver.ResponsePacket;
import com.velvatec.xiaodi.biz.sdk.blecore.smartkey.receiver.listener.OnSmartKeyBLEListener;
import com.velvatec.xiaodi.biz.sdk.business.BusinessResponse;
import com.velvatec.xiaodi.biz.sdk.servercore.ServerUnit;

/**
 * CleanSmartKey
 * 备注:
 * <br/>
 * 【业务】解除设备锁与智能钥匙的关联-根据钥匙名称解除设备锁与智能钥匙的关联
 * <br/>
 *
 */

public class CleanSmartKey {

    private final static String tag = CleanSmartKey.class.getSimpleName();

    //智能钥匙的名称
    private String smartKeyName;
    //②业务过程中所需的秘钥
    private byte[] secretkeybytes;

    private BusinessResponse businessResponse;

    /**
     * 解除设备锁与智能钥匙的关联
     * @param smartKeyName 智能钥匙的名称
     * @param businessResponse 当前业务结果回调入口
     */
    public CleanSmartKey(final String smartKeyName, final BusinessResponse businessResponse) {
        this.smartKeyName = smartKeyName;
        this.businessResponse = businessResponse;
    }

    /** 业务处理开始 */
    public void walk() {
        if (businessResponse == null) {
            throw new IllegalArgumentException("businessResponse == null");
        }
        String[] keys = {"smartKeyName"};
        Object[] values = {smartKeyName};
        // When start rejects the key name, walk returns without any BLE call.
        boolean checkParams = businessResponse.start(tag, ServerUnit.buildObjectData(keys, values));
        if (!checkParams) {
            return;
        }
        //①根据智能钥匙名称连接后，获取认证所需的秘钥
        getSmartKeySecret();
    }

    /**************************************************** Private Flow *****************************************************/

    /** ①根据智能钥匙名称连接后，获取认证所需的秘钥 */
    private void getSmartKeySecret() {
        SmartKeyBleClient.getCleanSecret(smartKeyName, new OnSmartKeyBLEListener() {

            @Override
            public void onSuccess(ResponsePacket respond) {
                secretkeybytes = respond.getDataArea();
                cleanSmartKey();
            }

            @Override
            public void onFailure(String errorMsg, int source) {
                businessResponse.finish(tag, false, null, errorMsg, source);
            }
        });
    }

    /** ②解除其与其关联的所有的设备，通过了智能钥匙将其相关联的设备进行解除 */
    private void cleanSmartKey() {
        SmartKeyBleClient.clean(smartKeyName, secretkeybytes, new OnSmartKeyBLEListener() {
            @Override
            public void onSuccess(ResponsePacket respond) {
                // The raw clean response packet is returned as the result data.
                businessResponse.finish(tag, true, respond, null, Log.INFO);
            }

            @Override
            public void onFailure(String errorMsg, int source) {
                businessResponse.finish(tag, false, null, errorMsg, source);
            }
        });
    }

}
