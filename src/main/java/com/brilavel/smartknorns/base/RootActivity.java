package com.brilavel.smartknorns.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

/**
 * Base screen of the app: the common header, wait dialog, toasts, permissions and login events of
 * Root2Activity, and a receiver that hands each "norvoro.basebroadcast" intent to doReceive while
 * the activity is between onStart and onStop.
 */
public abstract class RootActivity extends Root2Activity {
    private BaseReceiver baseReceiver;

    @Override
    protected void onStart() {
        // A new receiver is made on each start and unregistered in onStop, so registration stays
        // paired with the visible lifetime.
        baseReceiver = new BaseReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("norvoro.basebroadcast");
        ContextCompat.registerReceiver(this, baseReceiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        super.onStart();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(baseReceiver);
        super.onStop();
    }

    private class BaseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            doReceive(intent);
        }
    }
}
