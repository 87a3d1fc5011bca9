/*
 * Drives one GATT disconnect request to a single finish callback by racing the normal disconnect
 * event against a timeout. requestDisconnect registers the instance with the BLEGattCallback and
 * calls disconnect on the main thread, then starts a timer, while onDisconnect handles the normal
 * event. Whichever path first finds disconnectFinish unset runs handleDisconnect, which closes the
 * gatt, passes it to BLEManage for refresh and removal, and reports through the abstract
 * onDisconnectFinish on the main thread.
 */
package com.elrovia.core;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;

import com.base.util.log.LogUtil;
import com.elrovia.R;

import java.util.Timer;
import java.util.TimerTask;

abstract class DisconnectBLE {
    
    DisconnectBLE(BLEGattCallback bleGattCallback,BluetoothGatt bluetoothGatt) {
        this.bleGattCallback = bleGattCallback;
        this.bluetoothGatt = bluetoothGatt;
    }
    
    /**
     * Set only in handleDisconnect under the TAG lock, so whichever of the timeout and the
     * disconnect event comes second sees it and stops.
     */
    private boolean disconnectFinish = false;
    private BluetoothGatt bluetoothGatt;
    private BLEGattCallback bleGattCallback;
    /**
     * TAG is also the lock object, and because it is static it is shared by every DisconnectBLE
     * instance.
     */
    private final static String TAG = DisconnectBLE.class.getSimpleName();
    void requestDisconnect() {
        if (bluetoothGatt == null) {
            LogUtil.e(TAG, "requestDisconnect, bluetoothGatt == null");
            // With no gatt, no timer is started and the subclass is told at once, with a null
            // gatt.
            onDisconnectFinish(BLEInit.application.getString(R.string.system_error), null);
            return;
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    bleGattCallback.registerDisconnectBLE(DisconnectBLE.this);
                    LogUtil.i(TAG, "disconnect线程=" + Thread.currentThread());
                    bluetoothGatt.disconnect();
                }
            });
        }
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Cancelling stops the timer's thread once its single task has run.
                timer.cancel();
                synchronized (TAG) {
                    if (disconnectFinish) {
                        LogUtil.i(TAG, "已正常接收到断开，取消超时断开消息");
                    } else {
                        handleDisconnect(bluetoothGatt, BLEInit.application.getString(R.string.disconnect_on_timeout));
                    }
                }
            }
        };
        timer.schedule(timerTask, BLEConfig.WAIT_DISCONNECT_INTERVAL);
    }
    
    void onDisconnect(BluetoothGatt bluetoothGatt) {
        synchronized (TAG) {
            if (disconnectFinish) {
                LogUtil.i(TAG, "已超时断开，取消正常接收到的断开消息");
                return;
            }
            bleGattCallback.unRegisterDisconnectBLE();
            handleDisconnect(bluetoothGatt, BLEInit.application.getString(R.string.disconnect_normal));
        }
    }
    
    
    private void handleDisconnect(final BluetoothGatt bluetoothGatt,final String message){
        // Set before the null check, so even the error path blocks the other path.
        disconnectFinish = true;
        if (bluetoothGatt == null) {
            LogUtil.e(TAG, "handleDisconnect, bluetoothGatt == null");
            onDisconnectFinish(BLEInit.application.getString(R.string.system_error), null);
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.i(TAG, "close线程=" + Thread.currentThread());
                // Close comes first, then the refresh, and the connection is removed by device
                // address before the subclass is notified.
                bluetoothGatt.close();
                BLEManage.refreshBluetoothGatt(bluetoothGatt);
                BLEManage.removeConnect(bluetoothGatt.getDevice().getAddress());
                LogUtil.i(TAG, message);
                onDisconnectFinish(message, bluetoothGatt);
            }
        });
    }
    
    /**
     * 当断开一个设备时调用
     *
     * @param message          提示信息
     * @param bluetoothGatt 断开设备对应的gatt， error时为null
     */
    public abstract void onDisconnectFinish(String message, BluetoothGatt bluetoothGatt);
    
}
