/*
 * Connects to a smart key by name over BLE and reports the outcome once. walk checks the name
 * through businessResponse.start, then calls SmartKeyBleClient.connect with a write listener. The
 * listener's finish callback reports success, and its fail callback reports the error with its
 * source.
 */
package com.velvatec.xiaodi.biz.sdk.business.smartkey;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.elrovia.core.BLEGattCallback;
import com.elrovia.core.writeData.OnBLEWriteDataListener;
import com.velvatec.xiaodi.biz.sdk.blecore.smartkey.SmartKeyBleClient;
import com.velvatec.xiaodi.biz.sdk.business.BusinessResponse;
import com.velvatec.xiaodi.biz.sdk.servercore.ServerUnit;

/**
 * ConnSmartKey
 * 备注:
 * <br/>
 * 【业务】连接智能钥匙
 * <br/>
 *
 */

public class ConnSmartKey {

    private final static String tag = ConnSmartKey.class.getSimpleName();

    //智能钥匙的名称
    private String smartKeyName;

    private BusinessResponse businessResponse;

    /**
     * 连接智能钥匙
     * @param smartKeyName 智能钥匙的名称
     * @param businessResponse 当前业务结果回调入口
     */
    public ConnSmartKey(final String smartKeyName, final BusinessResponse businessResponse) {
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
        boolean checkParams = businessResponse.start(tag, ServerUnit.buildObjectData(keys, values));
        if (!checkParams) {
            return;
        }
        SmartKeyBleClient.connect(smartKeyName, new OnBLEWriteDataListener() {
            @Override
            public void onWriteDataFinish() {
                // Success is reported from the finish callback rather than for each write. The
                // caller therefore hears once after writing completes and receives no data.
                businessResponse.finish(tag, true, null, null, Log.INFO);
            }

            // Individual write acknowledgements are ignored, so they never trigger finish.
            @Override
            public void onWriteDataSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status, BLEGattCallback connectionCallBack) {

            }

            @Override
            public void onWriteDataFail(String errorMsg, int source) {
                businessResponse.finish(tag, false, null, errorMsg, source);
            }
        });
    }

}
