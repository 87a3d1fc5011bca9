package com.velvatec.xiaodi.biz.sdk.blecore.guard;

import com.elrovia.core.BLEManage;
import com.elrovia.core.writeData.OnBLEWriteDataListener;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.LockDataUtil;

/**
 * Opens a door guard: writes its open frame; the guard gives no answer, the write's end is the
 * result.
 */
public class BleDoorWriter {

    /** Command number of the guard's open */
    public static final byte CMD_OPEN = 0x01;

    public static void openDoor(String macAddress, OnBLEWriteDataListener listener) {
        BLEManage.writeData(macAddress, LockDataUtil.buildFrame(CMD_OPEN, null), null, listener);
    }
}
