/*
 * Opens a GATT connection to one BLE device, given either as a BluetoothDevice or as an adapter
 * plus MAC address, and reports the outcome to an OnBLEConnectListener. Each instance builds its
 * own BLEGattCallback wired to the response manager and response listener. connect() checks its
 * inputs and refuses when six or more GATT devices are already connected. It then registers a
 * relay listener on that callback and posts the connectGatt call to the main looper. Success and
 * failure arrive later through the callback and are passed on to the caller's listener, while an
 * attempt counter runs until a success resets it.
 */
package com.elrovia.core.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.base.util.log.LogUtil;
import com.elrovia.R;
import com.elrovia.core.BLEGattCallback;
import com.elrovia.core.BLEInit;
import com.elrovia.core.BLEManage;
import com.elrovia.core.BLEService;
import com.elrovia.core.BLEUtil;
import com.elrovia.core.receive.BLEResponseManager;
import com.elrovia.core.receive.OnBLEResponse;

import java.util.List;

public class BLEConnect {
    private static final String TAG = BLEConnect.class.getSimpleName();

    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private String targetMacAddress;
    private BluetoothDevice bluetoothDevice;
    private OnBLEConnectListener onBLEConnectListener;
    private BLEGattCallback bleGattCallback;
    /**
     * Counts connect() calls since construction or the last success, so it reads 3 after three
     * attempts with no success in between.
     */
    private int currentConnectCount = 0;

    public BLEConnect(BluetoothAdapter bluetoothAdapter
            , String targetMacAddress, BLEResponseManager bleResponseManager, OnBLEResponse onBLEResponse, BLEManage bleManage, OnBLEConnectListener onBLEConnectListener) {
        this.bluetoothAdapter = bluetoothAdapter;
        this.targetMacAddress = targetMacAddress;
        this.onBLEConnectListener = onBLEConnectListener;
        // The context comes from a static field of BLEService rather than a parameter, so
        // connect() throws if that field is still null.
        context = BLEService.bleService;
        currentConnectCount = 0;
        // In a new instance the field is always null here, so every BLEConnect creates and wires
        // its own callback.
        if (bleGattCallback == null) {
            bleGattCallback = new BLEGattCallback();
            bleGattCallback.registerBleResponse(bleResponseManager);
            bleGattCallback.registerOnBLEResponseListener(onBLEResponse);
        }
    }

    /**
     * Leaves the adapter and address null, so if the given device is null, connect() reports a
     * validation failure.
     */
    public BLEConnect(BluetoothDevice bluetoothDevice, BLEResponseManager bleResponseManager, OnBLEResponse onBLEResponse, OnBLEConnectListener onBLEConnectListener) {
        this.bluetoothDevice = bluetoothDevice;
        this.onBLEConnectListener = onBLEConnectListener;
        context = BLEService.bleService;
        currentConnectCount = 0;
        if (bleGattCallback == null) {
            bleGattCallback = new BLEGattCallback();
            bleGattCallback.registerBleResponse(bleResponseManager);
            bleGattCallback.registerOnBLEResponseListener(onBLEResponse);
        }
    }

    public int getCurrentConnectCount() {
        return currentConnectCount;
    }

    public void connect() {
        if (context == null) throw new IllegalArgumentException("context == null");
        if (BLEInit.application == null) throw new IllegalArgumentException("BLEInit.application == null");
        if (onBLEConnectListener == null)
            throw new IllegalArgumentException("onBLEConnectListener == null");
        LogUtil.i(TAG, "bluetoothDevice=" + bluetoothDevice + "\nbluetoothAdapter=" + bluetoothAdapter + "\ntargetMacAddress=" + targetMacAddress);
        // The count rises before the device and address checks, so an attempt rejected below still
        // counts.
        currentConnectCount++;
        if (bluetoothDevice == null) {
            if (bluetoothAdapter == null) {
                onBLEConnectListener.onConnectFail(BLEInit.application.getString(R.string.on_bluetooth_device_or_adapter_or_mac_validate_failure), Log.ERROR, null);
                return;
            }
            // The address must be six colon-separated pairs of upper-case hex digits, as
            // getRemoteDevice requires, for example "AA:BB:CC:DD:EE:FF".
            if (!BluetoothAdapter.checkBluetoothAddress(targetMacAddress)) {
                onBLEConnectListener.onConnectFail(BLEInit.application.getString(R.string.on_bluetooth_device_or_adapter_or_mac_validate_failure), Log.ERROR, null);
                return;
            }
        }
        //先做好连接成功和失败的准备
        List<BluetoothDevice> connectedList = BLEInit.bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
        LogUtil.i(TAG, "已连接的设备列表=" + connectedList);
        if (connectedList != null) {
            // With six or more devices already connected the attempt is refused at INFO level, and
            // no relay listener is registered.
            if (connectedList.size() >= 6) {
                onBLEConnectListener.onConnectFail(BLEInit.application.getString(R.string.already_connect_max_count_device_can_not_connect_more), Log.INFO, null);
                return;
            }
        }
        // Registered before the connection is posted, so state changes produced by connectGatt
        // reach this relay.
        bleGattCallback.registerOnGattConnectListener(new OnGattBLEConnectListener() {
            @Override
            public void onConnectSuccss(BluetoothGatt gatt, int status, int newState, BLEGattCallback callback) {
                LogUtil.i(TAG, "已连接成功");
                // Only a success resets the counter; the failure relay leaves it unchanged.
                currentConnectCount = 0;
                onBLEConnectListener.onConnectSuccess(gatt, status, newState, callback);
            }

            @Override
            public void onConnectFail(String errorMsg, int loglevel, BluetoothGatt gatt) {
                LogUtil.i(TAG, "连接失败\nerrorMsg=" + errorMsg + "\nloglevel=" + BLEUtil.getLogTag(loglevel));
                //连接失败的逻辑
                onBLEConnectListener.onConnectFail(errorMsg, loglevel, gatt);
            }
        });
        LogUtil.i(TAG, "第" + (currentConnectCount) + "次开始连接");
        //然后去连接
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (bluetoothDevice != null) {
                    connectDevice(bluetoothDevice);
                } else {
                    connectAddress();
                }
            }
        });

    }

    private void connectDevice(BluetoothDevice bleDevice) {
        LogUtil.i(TAG, "连接线程=" + Thread.currentThread());
        if (bleDevice == null) {
            onBLEConnectListener.onConnectFail(BLEInit.application.getString(R.string.on_bluetooth_adapter_exception), Log.ERROR, null);
            return;
        }
        // With autoConnect false, Android makes a direct connection attempt instead of waiting in
        // the background for the device to appear; state changes go to bleGattCallback.
        bleDevice.connectGatt(context, false, bleGattCallback);
    }

    private void connectAddress() {
        // Reached only when connect() has found the adapter non-null and the address valid, which
        // getRemoteDevice needs.
        BluetoothDevice bleDevice = bluetoothAdapter.getRemoteDevice(targetMacAddress);
        connectDevice(bleDevice);
    }


    /**
     * Relay between BLEGattCallback and connect(); the success method also passes the callback, so
     * the caller's listener receives it along with the gatt.
     */
    public interface OnGattBLEConnectListener {
        void onConnectSuccss(BluetoothGatt gatt, int status, int newState, BLEGattCallback callback);

        void onConnectFail(String errorMsg, int loglevel, BluetoothGatt gatt);
    }
}
