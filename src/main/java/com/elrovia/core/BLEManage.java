package com.elrovia.core;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.base.util.log.LogUtil;
import com.elrovia.R;
import com.elrovia.core.connect.BLEConnect;
import com.elrovia.core.connect.OnBLEConnectListener;
import com.elrovia.core.findService.OnBLEFindServiceListener;
import com.elrovia.core.receive.BLEResponseManager;
import com.elrovia.core.receive.OnBLEResponse;
import com.elrovia.core.writeData.BLEWriteData;
import com.elrovia.core.writeData.OnBLEWriteDataListener;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The links by MAC address. A frame sent to a device connects it first when needed (connect, find
 * the service, enable notifications), then is written; the answer goes to the task's OnBLEResponse.
 */
public class BLEManage {

    private static final String TAG = BLEManage.class.getSimpleName();

    private static final Map<String, BLEManage> connects = new ConcurrentHashMap<>();

    private final String macAddress;
    private BluetoothGatt bluetoothGatt;
    private BLEGattCallback bleGattCallback;
    private BluetoothGattCharacteristic writeCharacteristic;
    private final BLEWriteData bleWriteData = new BLEWriteData();
    private final BLEResponseManager bleResponseManager = new BLEResponseManager(this);

    private BLEManage(String macAddress) {
        this.macAddress = macAddress;
    }

    public BLEWriteData getBleWriteData() {
        return bleWriteData;
    }

    /**
     * Writes a frame to the device; onBLEResponse gets its answer (null when none is awaited),
     * listener the write's outcome (may be null).
     */
    public static void writeData(String macAddress, byte[] frame, OnBLEResponse onBLEResponse, OnBLEWriteDataListener listener) {
        BLEManage bleManage = connects.get(macAddress);
        if (bleManage == null) {
            bleManage = new BLEManage(macAddress);
            connects.put(macAddress, bleManage);
        }
        bleManage.send(frame, onBLEResponse, listener);
    }

    private void send(final byte[] frame, final OnBLEResponse onBLEResponse, final OnBLEWriteDataListener listener) {
        bleResponseManager.startTask(onBLEResponse);
        if (writeCharacteristic != null) {
            bleGattCallback.registerOnBLEResponseListener(onBLEResponse);
            bleWriteData.write(bluetoothGatt, writeCharacteristic, frame, listener);
            return;
        }
        if (BLEInit.bluetoothManager == null || BLEInit.bluetoothManager.getAdapter() == null) {
            fail(onBLEResponse, listener, BLEInit.application.getString(R.string.error_onbluetooth), Log.ERROR);
            return;
        }
        new BLEConnect(BLEInit.bluetoothManager.getAdapter(), macAddress, bleResponseManager, onBLEResponse, this, new OnBLEConnectListener() {
            @Override
            public void onConnectSuccess(BluetoothGatt gatt, int status, int newState, final BLEGattCallback callback) {
                bluetoothGatt = gatt;
                bleGattCallback = callback;
                callback.registerWriteData(bleWriteData);
                callback.registerOnBLEFindServiceListener(new OnBLEFindServiceListener() {
                    @Override
                    public void onFindServiceSuccess(BluetoothGatt gatt, int status, List<BluetoothGattService> services, BLEGattCallback bleGattCallback) {
                        BluetoothGattService service = gatt.getService(BLEConfig.SERVICE_UUID);
                        BluetoothGattCharacteristic write = service == null ? null : service.getCharacteristic(BLEConfig.WRITE_UUID);
                        BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(BLEConfig.NOTIFY_UUID);
                        if (write == null || notify == null) {
                            onFindServiceFail(BLEInit.application.getString(R.string.system_error), Log.ERROR);
                            return;
                        }
                        gatt.setCharacteristicNotification(notify, true);
                        Runnable writeFrame = new Runnable() {
                            @Override
                            public void run() {
                                writeCharacteristic = write;
                                bleWriteData.write(gatt, write, frame, listener);
                            }
                        };
                        BluetoothGattDescriptor descriptor = notify.getDescriptor(BLEConfig.CLIENT_CHARACTERISTIC_CONFIG);
                        if (descriptor != null) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            // the stack refuses a write while the descriptor's is pending: the frame follows it
                            bleGattCallback.registerOnDescriptorWrite(writeFrame);
                            if (gatt.writeDescriptor(descriptor)) {
                                return;
                            }
                        }
                        writeFrame.run();
                    }

                    @Override
                    public void onFindServiceFail(String errorMsg, int loglevel) {
                        BLEManage.disconnectNoCareResponse(BLEManage.this.bluetoothGatt);
                        fail(onBLEResponse, listener, errorMsg, loglevel);
                    }
                });
                gatt.discoverServices();
            }

            @Override
            public void onConnectFail(String errorMsg, int loglevel, BluetoothGatt gatt) {
                fail(onBLEResponse, listener, errorMsg, loglevel);
            }
        }).connect();
    }

    private void fail(OnBLEResponse onBLEResponse, OnBLEWriteDataListener listener, String errorMsg, int loglevel) {
        LogUtil.e(TAG, macAddress + " " + errorMsg);
        bleResponseManager.setTaskFinishFlag(true);
        if (listener != null) {
            listener.onWriteDataFail(errorMsg, loglevel);
        }
        if (onBLEResponse != null) {
            onBLEResponse.onError(errorMsg, loglevel);
        }
    }

    public static boolean checkConnectStatus(String macAddress) {
        BLEManage bleManage = macAddress == null ? null : connects.get(macAddress);
        return bleManage != null && bleManage.writeCharacteristic != null;
    }

    public static BluetoothGatt getBluetoothGatt(String macAddress) {
        BLEManage bleManage = macAddress == null ? null : connects.get(macAddress);
        return bleManage == null ? null : bleManage.bluetoothGatt;
    }

    /** Disconnects without telling anyone how it ended */
    public static void disconnectNoCareResponse(BluetoothGatt bluetoothGatt) {
        BLEManage bleManage = bluetoothGatt == null ? null : connects.get(bluetoothGatt.getDevice().getAddress());
        if (bleManage == null) {
            return;
        }
        new DisconnectBLE(bleManage.bleGattCallback, bluetoothGatt) {
            @Override
            public void onDisconnectFinish(String message, BluetoothGatt bluetoothGatt) {
            }
        }.requestDisconnect();
    }

    /** Clears the system's cache of the device's services (hidden BluetoothGatt.refresh) */
    public static boolean refreshBluetoothGatt(BluetoothGatt bluetoothGatt) {
        try {
            Method refresh = BluetoothGatt.class.getMethod("refresh");
            return (Boolean) refresh.invoke(bluetoothGatt);
        } catch (Exception e) {
            LogUtil.e(TAG, "refresh " + e);
            return false;
        }
    }

    public static void removeConnect(String macAddress) {
        if (macAddress != null) {
            connects.remove(macAddress);
        }
    }
}
