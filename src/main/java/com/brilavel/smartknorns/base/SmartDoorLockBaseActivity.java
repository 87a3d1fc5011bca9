package com.brilavel.smartknorns.base;

import android.content.Intent;
import android.os.Bundle;

import com.brilavel.smartknorns.event.LockBluetoothEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;

import de.greenrobot.event.EventBus;

/**
 * Base screen of the door-lock settings screens: receives LockBluetoothEvent, posted once the
 * Bluetooth guide has opened the lock's Bluetooth, from onCreate until RootActivity unregisters
 * in onDestroy. The other RootActivity callbacks default to doing nothing.
 */
public abstract class SmartDoorLockBaseActivity extends RootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this, "LockBluetoothEvent", LockBluetoothEvent.class);
    }

    public abstract void LockBluetoothEvent(LockBluetoothEvent event);

    @Override
    public void initHongMiHeader() {
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {
    }

    @Override
    public void doReceive(Intent intent) {
    }
}
