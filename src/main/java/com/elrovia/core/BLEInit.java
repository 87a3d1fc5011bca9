package com.elrovia.core;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

/**
 * Holds the application and the system Bluetooth manager for the BLE core, and starts its service.
 */
public class BLEInit {

    public static Application application;

    public static BluetoothManager bluetoothManager;

    public static void init(Context context) {
        application = (Application) context.getApplicationContext();
        bluetoothManager = (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);
        application.startService(new Intent(application, BLEService.class));
    }
}
