/*
 * Sends a Wi-Fi push test command to a lock over BLE and reports the result through the supplied
 * BusinessResponse. walk first registers the task with start, logging macAddress and
 * softwareVersion, and stops silently if start refuses. Firmware that passes the 20160811 check
 * gets a raw write; any other firmware is finished at once with the "device is too old" message
 * and nothing is sent.
 */
package com.velvatec.xiaodi.biz.sdk.business.deviceinfo;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.elrovia.core.BLEGattCallback;
import com.elrovia.core.writeData.OnBLEWriteDataListener;
import com.velvatec.xiaodi.biz.sdk.R;
import com.velvatec.xiaodi.biz.sdk.XiaodiSdkLibInit;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.XiaodiBLECommands;
import com.velvatec.xiaodi.biz.sdk.business.BusinessResponse;
import com.velvatec.xiaodi.biz.sdk.business.BusinessUtil;
import com.velvatec.xiaodi.biz.sdk.servercore.ServerUnit;

/**
 * 获取锁具Wifi推送测试
 */

public class WifiPushTest {

    private static final String tag = WifiPushTest.class.getSimpleName();

    private String macAddress;
    private String softwareVersion;

    private BusinessResponse businessResponse;

    public WifiPushTest(String macAddress, String softwareVersion, BusinessResponse businessResponse) {
        this.macAddress = macAddress;
        this.softwareVersion = softwareVersion;
        this.businessResponse = businessResponse;
    }

    /**
     * businessResponse must be non-null; otherwise walk throws IllegalArgumentException before
     * anything is logged or sent.
     */
    public void walk(){
        if(businessResponse == null)
            throw new IllegalArgumentException("businessResponse == null");

        // When start returns false, walk returns without calling finish, so the caller is not sent
        // a failure result for this case.
        if(!businessResponse.start(tag, ServerUnit.buildObjectData(new String[]{"macAddress", "softwareVersion"}, new Object[]{macAddress, softwareVersion}))){
            return;
        }

        if(BusinessUtil.supportNewFunctionAfter_20160811(softwareVersion)){
            XiaodiBLECommands.sendRawWrite(macAddress, new OnBLEWriteDataListener() {
                @Override
                public void onWriteDataFail(String data, int type) {
                    businessResponse.finish(tag, false, null, data, type);
                }

                // Per-write success is ignored here; success is reported only from
                // onWriteDataFinish.
                @Override
                public void onWriteDataSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status, BLEGattCallback bleGattCallback) {

                }

                @Override
                public void onWriteDataFinish() {
                    // Reports success with no result object, at Log.INFO level.
                    businessResponse.finish(tag, true, null, XiaodiSdkLibInit.application.getString(R.string.on_send_push_check_cmd_success), Log.INFO);
                }
            });
        }else{
            businessResponse.finish(tag, false, null, XiaodiSdkLibInit.application.getString(R.string.device_is_too_old), Log.INFO);
        }
    }
}
