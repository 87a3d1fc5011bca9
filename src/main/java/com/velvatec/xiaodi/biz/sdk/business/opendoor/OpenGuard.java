/*
 * Opens an access-control door over BLE for one device MAC address. walk checks that a listener
 * exists and validates the address through BusinessValidation. A non-empty error message is
 * reported with code 5, and Bluetooth is not touched. Otherwise BleDoorWriter.openDoor writes to
 * the device, and its callbacks are relayed to the OnOpenListener.
 */
package com.velvatec.xiaodi.biz.sdk.business.opendoor;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.text.TextUtils;

import com.elrovia.core.BLEGattCallback;
import com.elrovia.core.writeData.OnBLEWriteDataListener;
import com.velvatec.xiaodi.biz.sdk.blecore.guard.BleDoorWriter;
import com.velvatec.xiaodi.biz.sdk.business.BusinessValidation;
import com.velvatec.xiaodi.biz.sdk.servercore.ServerUnit;

import java.util.Map;

public class OpenGuard {


    private String macAddress;
    private OnOpenListener onOpenListener;


    /**
     * 设备开禁
     * @param macAddress 设备mac地址
     * @param onOpenListener 开锁回调
     */
    public OpenGuard(String macAddress, OnOpenListener onOpenListener) {
        this.macAddress = macAddress;
        this.onOpenListener = onOpenListener;
    }


    /**
     * 开锁
     */
    public void walk(){
        // A missing listener is thrown rather than reported, because there would be nowhere to
        // send a failure.
        if(null == onOpenListener){
            throw new IllegalArgumentException("onOpenListener == null");
        }
        Map<String,Object> saveInputMap = ServerUnit.buildObjectData(
                new String[]{"macAddress"}
                , new Object[]{macAddress});
        String errorMsg = BusinessValidation.validateOpenGuard(saveInputMap);
        if(!TextUtils.isEmpty(errorMsg)){
            onOpenListener.openFail(errorMsg, 5);
            return;
        }
        // Only the finish and fail callbacks reach the caller; success of an individual
        // characteristic write is ignored, and openSuccess carries null.
        BleDoorWriter.openDoor(macAddress, new OnBLEWriteDataListener() {
            @Override
            public void onWriteDataFinish() {
                onOpenListener.openSuccess(null);
            }

            @Override
            public void onWriteDataFail(String failMessage, int failCode) {
                onOpenListener.openFail(failMessage,failCode);
            }

            @Override
            public void onWriteDataSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status, BLEGattCallback bleGattCallback) {

            }
        });
    }





}
