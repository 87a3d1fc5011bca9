package com.elrovia.core.receive;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Receives the notifications of one task's answer, or the error that ends the task.
 */
public abstract class OnBLEResponse {

    private BLEResponseManager bleResponseManager;

    public BLEResponseManager getBleResponseManager() {
        return bleResponseManager;
    }

    public void setBleResponseManager(BLEResponseManager bleResponseManager) {
        this.bleResponseManager = bleResponseManager;
    }

    public abstract void receiveData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    public abstract void onError(String errorMsg, int loglevel);
}
