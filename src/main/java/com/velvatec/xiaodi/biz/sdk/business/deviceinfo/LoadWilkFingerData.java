/*
 * Sends one control command to a lock over Bluetooth; walk() throws on a missing listener, and
 * replies or failures reach that listener through XiaodiBLECommands.
 */
package com.velvatec.xiaodi.biz.sdk.business.deviceinfo;

import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.XiaodiBLECommands;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.receiver.listener.OnXIAODIBLEListener;

public class LoadWilkFingerData {
    private String deviceMac;
    private OnXIAODIBLEListener onXIAODIBLEListener;

    public LoadWilkFingerData(String deviceMac, OnXIAODIBLEListener onXIAODIBLEListener) {
        this.deviceMac = deviceMac;
        this.onXIAODIBLEListener = onXIAODIBLEListener;
    }

    /**
     * The check comes first because the listener is the only way the command's result gets back to
     * the caller.
     */
    public void walk() {
        if (onXIAODIBLEListener == null) {
            throw new IllegalArgumentException("onXIAODIBLEListener == null");
        } else {
            loadWilkFingerData();
        }
    }

    private void loadWilkFingerData() {
        XiaodiBLECommands.sendControlCommand(deviceMac, onXIAODIBLEListener);
    }
}
