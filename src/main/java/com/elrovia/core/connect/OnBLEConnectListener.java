/*
 * Callbacks through which BLEConnect reports a connection attempt's outcome; failures carry a
 * message, log level and possibly null gatt.
 */
package com.elrovia.core.connect;

import android.bluetooth.BluetoothGatt;

import com.elrovia.core.BLEGattCallback;

public interface OnBLEConnectListener {
    //连接到某个设备成功
    void onConnectSuccess(BluetoothGatt bluetoothGatt, int status, int newState, BLEGattCallback bleGattCallback);

    //连接到某个设备失败
    void onConnectFail(String errorMsg, int loglevel, BluetoothGatt gatt);
}
