package com.elrovia.core;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.base.util.log.LogUtil;
import com.elrovia.R;
import com.elrovia.core.connect.BLEConnect;
import com.elrovia.core.findService.OnBLEFindServiceListener;
import com.elrovia.core.receive.BLEResponseManager;
import com.elrovia.core.receive.OnBLEResponse;
import com.elrovia.core.writeData.BLEWriteData;

/**
 * The GATT callback of one link: hands each event to whoever registered for it (connect, service
 * discovery, descriptor written, packet written, answer received, disconnect).
 */
public class BLEGattCallback extends BluetoothGattCallback {

    private static final String TAG = BLEGattCallback.class.getSimpleName();

    private BLEResponseManager bleResponseManager;
    private OnBLEResponse onBLEResponse;
    private BLEConnect.OnGattBLEConnectListener onGattConnectListener;
    private OnBLEFindServiceListener onBLEFindServiceListener;
    private BLEWriteData bleWriteData;
    private DisconnectBLE disconnectBLE;
    private Runnable onDescriptorWrite;

    public void registerBleResponse(BLEResponseManager bleResponseManager) {
        this.bleResponseManager = bleResponseManager;
    }

    public void registerOnBLEResponseListener(OnBLEResponse onBLEResponse) {
        this.onBLEResponse = onBLEResponse;
    }

    public void registerOnGattConnectListener(BLEConnect.OnGattBLEConnectListener listener) {
        this.onGattConnectListener = listener;
    }

    public void registerOnBLEFindServiceListener(OnBLEFindServiceListener listener) {
        this.onBLEFindServiceListener = listener;
    }

    public void registerWriteData(BLEWriteData bleWriteData) {
        this.bleWriteData = bleWriteData;
    }

    /** Runs once a descriptor write is done: the stack takes one operation at a time */
    public void registerOnDescriptorWrite(Runnable onDescriptorWrite) {
        this.onDescriptorWrite = onDescriptorWrite;
    }

    void registerDisconnectBLE(DisconnectBLE disconnectBLE) {
        this.disconnectBLE = disconnectBLE;
    }

    void unRegisterDisconnectBLE() {
        this.disconnectBLE = null;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        LogUtil.i(TAG, "onConnectionStateChange status=" + status + ",newState=" + newState);
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            if (onGattConnectListener != null) {
                onGattConnectListener.onConnectSuccss(gatt, status, newState, this);
            }
        } else if (disconnectBLE != null) {
            disconnectBLE.onDisconnect(gatt);
        } else {
            BLEManage.removeConnect(gatt.getDevice().getAddress());
            gatt.close();
            if (onGattConnectListener != null) {
                onGattConnectListener.onConnectFail(BLEInit.application.getString(R.string.no_connection), Log.ERROR, gatt);
            }
            if (bleResponseManager != null && !bleResponseManager.isTaskFinish() && onBLEResponse != null) {
                bleResponseManager.setTaskFinishFlag(true);
                onBLEResponse.onError(BLEInit.application.getString(R.string.no_connection), Log.ERROR);
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (onBLEFindServiceListener == null) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            onBLEFindServiceListener.onFindServiceSuccess(gatt, status, gatt.getServices(), this);
        } else {
            onBLEFindServiceListener.onFindServiceFail(BLEInit.application.getString(R.string.system_error), Log.ERROR);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (onDescriptorWrite != null) {
            onDescriptorWrite.run();
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (bleWriteData != null) {
            bleWriteData.onCharacteristicWrite(gatt, characteristic, status, this);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (onBLEResponse != null) {
            onBLEResponse.receiveData(gatt, characteristic);
        }
    }
}
