package com.elrovia.core.writeData;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.elrovia.R;
import com.elrovia.core.BLEConfig;
import com.elrovia.core.BLEGattCallback;
import com.elrovia.core.BLEInit;

/**
 * Writes one frame to a characteristic in packets of BLEConfig.PACKET_SIZE bytes, the next packet
 * after the previous one's write callback, and keeps the state the receivers check.
 */
public class BLEWriteData {

    private boolean dataWrittenFinish = false;
    private boolean dataWrittenState = true;
    private byte[] frame;
    private int offset;
    private OnBLEWriteDataListener listener;

    /** true once every packet of the current frame was written */
    public boolean isDataWrittenFinish() {
        return dataWrittenFinish;
    }

    /** false once a write of the current frame failed */
    public boolean isDataWrittenState() {
        return dataWrittenState;
    }

    public void write(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] frame, OnBLEWriteDataListener listener) {
        this.frame = frame;
        this.listener = listener;
        offset = 0;
        dataWrittenFinish = false;
        dataWrittenState = true;
        writeNext(gatt, characteristic);
    }

    private void writeNext(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        int size = Math.min(BLEConfig.PACKET_SIZE, frame.length - offset);
        byte[] packet = new byte[size];
        System.arraycopy(frame, offset, packet, 0, size);
        offset += size;
        characteristic.setValue(packet);
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if (!gatt.writeCharacteristic(characteristic)) {
            onWriteFail(BLEInit.application.getString(R.string.system_error), Log.ERROR);
        }
    }

    /** Called from the GATT callback after each packet */
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status, BLEGattCallback callback) {
        if (frame == null) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            onWriteFail(BLEInit.application.getString(R.string.system_error), Log.ERROR);
            return;
        }
        if (listener != null) {
            listener.onWriteDataSuccess(gatt, characteristic, status, callback);
        }
        if (offset < frame.length) {
            writeNext(gatt, characteristic);
            return;
        }
        frame = null;
        dataWrittenFinish = true;
        if (listener != null) {
            listener.onWriteDataFinish();
        }
    }

    public void onWriteFail(String errorMsg, int loglevel) {
        frame = null;
        dataWrittenState = false;
        if (listener != null) {
            listener.onWriteDataFail(errorMsg, loglevel);
        }
    }
}
