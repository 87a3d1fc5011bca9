package com.elrovia.core.findService;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import com.elrovia.core.BLEGattCallback;

import java.util.List;

/**
 * Reports the outcome of GATT service discovery: success delivers gatt, status, discovered
 * services and callback, while failure delivers only a message and log level.
 */
public interface OnBLEFindServiceListener {

    void onFindServiceSuccess(BluetoothGatt bluetoothGatt, int status, List<BluetoothGattService> bluetoothGattServices, BLEGattCallback bleGattCallback);

    void onFindServiceFail(
            String errorMsg,
            int loglevel
    );
}
