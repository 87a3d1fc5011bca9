package com.elrovia.core.writeData;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.elrovia.core.BLEGattCallback;

/**
 * Receives the outcome of writing one frame: each packet written, the whole frame written, or a
 * failure.
 */
public interface OnBLEWriteDataListener {

    void onWriteDataSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status, BLEGattCallback bleGattCallback);

    void onWriteDataFinish();

    void onWriteDataFail(String errorMsg, int loglevel);
}
