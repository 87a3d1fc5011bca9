package com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.command;

public class LockConstants {

    /** Shortest time between two opens of the lock, in ms */
    public static final long OPEN_FREQUENCY_LIMIT = 3000;
}
