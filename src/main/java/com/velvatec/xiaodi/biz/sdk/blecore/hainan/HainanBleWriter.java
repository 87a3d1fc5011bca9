package com.velvatec.xiaodi.biz.sdk.blecore.hainan;

import com.elrovia.core.BLEManage;
import com.elrovia.core.writeData.OnBLEWriteDataListener;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.LockDataUtil;

/**
 * Opens a Hainan door guard: writes its open frame carrying the user's mobile; the guard gives no
 * answer, the write's end is the result.
 */
public class HainanBleWriter {

    /** Command number of the guard's open */
    public static final byte CMD_OPEN = 0x02;

    public static void openDoor(String macAddress, byte[] mobile, OnBLEWriteDataListener listener) {
        BLEManage.writeData(macAddress, LockDataUtil.buildFrame(CMD_OPEN, mobile), null, listener);
    }
}
