package com.elrovia.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the process alive while BLE links are used; its instance is the context the GATT
 * connections are made with.
 */
public class BLEService extends Service {

    public static BLEService bleService;

    @Override
    public void onCreate() {
        super.onCreate();
        bleService = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        bleService = null;
        super.onDestroy();
    }
}
