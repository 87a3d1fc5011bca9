package com.elrovia.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Runs the Nordic DFU library as a service; the only customization is which activity its
 * notification opens.
 */
public class DfuService extends DfuBaseService {
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        /**
         * As a target activity the {@link NotificationActivity} is used. You may use your own implementation if you need.
         */
        return NotificationActivity.class;
    }
}
