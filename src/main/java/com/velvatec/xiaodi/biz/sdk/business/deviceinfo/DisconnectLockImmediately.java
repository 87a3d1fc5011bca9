/*
 * Drops the BLE connection to a lock by racing a forced raw write against a one-second timer. walk
 * first checks the address, which is the only case reported with status false. It reports success
 * at once when no connection exists, and otherwise starts the timer and then the write. Whichever
 * write callback or timer run first sets finish under the tag lock sends the single report, and
 * the other finds the flag set and does nothing.
 */
package com.velvatec.xiaodi.biz.sdk.business.deviceinfo;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elrovia.R;
import com.elrovia.core.BLEGattCallback;
import com.elrovia.core.BLEInit;
import com.elrovia.core.BLEManage;
import com.elrovia.core.BLEUtil;
import com.elrovia.core.writeData.OnBLEWriteDataListener;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.XiaodiBLECommands;
import com.velvatec.xiaodi.biz.sdk.business.BusinessResponse;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 断开锁
 */
public class DisconnectLockImmediately {

    private static final String tag = DisconnectLockImmediately.class.getSimpleName();
    private BusinessResponse businessResponse;
    private String deviceMac;
    /**
     * Ensures only one report is sent; it is read and written only inside synchronized (tag).
     * Because tag is a static string, that lock is shared by every instance.
     */
    private boolean finish = false;

    public DisconnectLockImmediately(final String deviceMac, BusinessResponse businessResponse) {
        this.deviceMac = deviceMac;
        this.businessResponse = businessResponse;
    }

    public void walk() {

        if (businessResponse == null)
            throw new IllegalArgumentException("businessResponse ==  null");

        if (!BLEUtil.checkAddress(deviceMac)) {
            this.businessResponse.finish(tag, false, null, BLEInit.application.getString(R.string.device_mac_address_validate_failure), Log.INFO);
            return;
        }

        // Having no connection counts as already disconnected and is reported as success.
        if (!BLEManage.checkConnectStatus(deviceMac)) {
            this.businessResponse.finish(tag, true, null, BLEInit.application.getString(R.string.connection_not_exist), Log.INFO);
            return;
        }

        // If the write has not completed within 1000 ms, the timer drops the connection without
        // waiting for a reply and reports a timeout, still as success. The timer is not
        // cancelled when the write completes first; it only finds finish already set, and then
        // cancels itself so its thread ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside the one-shot task lets the Timer's thread end, whether or not
                // this run reports.
                timer.cancel();
                synchronized (tag) {
                    if (!finish) {
                        finish = true;
                        // The disconnect does not wait for a lock reply; the report is posted to
                        // the main looper, so it is delivered after this thread has left the
                        // synchronized block.
                        BLEManage.disconnectNoCareResponse(BLEManage.getBluetoothGatt(deviceMac));

                        // Report the timeout on the main thread
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                businessResponse.finish(tag, true, null, BLEInit.application.getString(R.string.disconnect_on_timeout), Log.INFO);
                            }
                        });
                    }
                }
            }
        }, 1000);

        disconnectLockImmediately();
    }

    private void disconnectLockImmediately() {

        // Completion of the write, not an answer from the lock, ends the operation;
        // onWriteDataSuccess stays empty because onWriteDataFinish does the reporting.
        XiaodiBLECommands.sendRawWriteForced(deviceMac, new OnBLEWriteDataListener() {
            @Override
            public void onWriteDataSuccess(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status, BLEGattCallback rawOperate) {
            }

            @Override
            public void onWriteDataFinish() {
                synchronized (tag) {
                    if (!finish) {
                        // finish is called before the flag is set, but both happen under the lock,
                        // so the timer cannot report in between.
                        businessResponse.finish(tag, true, null, null, Log.INFO);
                        finish = true;
                    }
                }
            }

            @Override
            public void onWriteDataFail(String errorMsg, int level) {
                synchronized (tag) {
                    if (!finish) {
                        // A failed write is still reported with status true, carrying the write's
                        // error message and level.
                        businessResponse.finish(tag, true, null, errorMsg, level);
                        finish = true;
                    }
                }
            }
        });
    }
}
