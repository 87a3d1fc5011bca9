/*
 * Bridges the Nordic DFU library's progress callbacks to an OnDfuProgressListener: each override
 * logs the event through LogUtil and then calls the listener method of the same name with the same
 * device address. Two callbacks change the data on the way: completion passes a null file, and
 * errors drop the library's error and type codes in favour of a fixed code.
 */
package com.elrovia.dfu;

import com.base.util.log.LogUtil;

import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;

public class SimpleDfuProgressListenerAdapter extends DfuProgressListenerAdapter {
    /**
     * Log tag, the simple class name, used for every LogUtil line below.
     */
    private String TAG = SimpleDfuProgressListenerAdapter.class.getSimpleName();

    private OnDfuProgressListener onDfuProgressListener;

    /**
     * The listener is stored as given and dereferenced in every callback, so a null listener makes
     * the first event throw a NullPointerException.
     */
    public SimpleDfuProgressListenerAdapter(OnDfuProgressListener onDfuProgressListener) {
        this.onDfuProgressListener = onDfuProgressListener;
    }

    @Override
    public void onDeviceConnecting(String deviceAddress) {
        LogUtil.i(TAG, "onDeviceConnecting");
        onDfuProgressListener.onDeviceConnecting(deviceAddress);
    }

    @Override
    public void onDfuProcessStarting(String deviceAddress) {
        LogUtil.i(TAG, "onDfuProcessStarting");
        onDfuProgressListener.onDfuProcessStarting(deviceAddress);
    }

    @Override
    public void onEnablingDfuMode(String deviceAddress) {
        LogUtil.i(TAG, "onEnablingDfuMode");
        onDfuProgressListener.onEnablingDfuMode(deviceAddress);
    }

    @Override
    public void onFirmwareValidating(String deviceAddress) {
        LogUtil.i(TAG, "onFirmwareValidating");
        onDfuProgressListener.onFirmwareValidating(deviceAddress);
    }

    @Override
    public void onDeviceDisconnecting(String deviceAddress) {
        LogUtil.i(TAG, "onDeviceDisconnecting");
        onDfuProgressListener.onDeviceDisconnecting(deviceAddress);
    }

    @Override
    public void onDfuCompleted(String deviceAddress) {
        LogUtil.i(TAG, "onDfuCompleted");
        // The library's completion callback carries no file, so the listener's file argument is
        // always null here.
        onDfuProgressListener.onDfuCompleted(deviceAddress,null);
    }

    @Override
    public void onDfuAborted(String deviceAddress) {
        LogUtil.i(TAG, "onDfuAborted");
        onDfuProgressListener.onDfuAborted(deviceAddress);
    }

    @Override
    public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
        LogUtil.i(TAG, "onProgressChanged\n" +
                "deviceAddress=" + deviceAddress + "\n" +
                "percent=" + percent + "\n" +
                "speed=" + speed + "\n" +
                "avgSpeed=" + avgSpeed + "\n" +
                "currentPart=" + currentPart + "\n" +
                "partsTotal=" + partsTotal);
        onDfuProgressListener.onProgressChanged(deviceAddress, percent, speed, avgSpeed, currentPart, partsTotal);
    }

    @Override
    public void onError(String deviceAddress, int error, int errorType, String message) {
        LogUtil.i(TAG, "onError," +
                "deviceAddress=" + deviceAddress + "," +
                "error=" + error + "," +
                "errorType=" + errorType + "," +
                "message=" + message);
        // error and errorType reach only the log; the listener receives the constant 6 together
        // with the library's message text.
        onDfuProgressListener.onError(deviceAddress, 6, message);
    }
}
