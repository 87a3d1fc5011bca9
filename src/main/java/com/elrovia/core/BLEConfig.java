package com.elrovia.core;

import java.util.UUID;

/**
 * Timing and GATT settings of the BLE core. The task timeout is changed by callers for long
 * operations (wifi config) and put back afterwards.
 */
public class BLEConfig {

    /** Default time one task (write and answer) may take, in ms */
    public static final long DEFAULT_WHOLE_TASK_TIMEOUT_INTERVAL = 12000;

    /** Time one task (write and answer) may take before it fails, in ms */
    public static long WHOLE_TASK_TIMEOUT_INTERVAL = DEFAULT_WHOLE_TASK_TIMEOUT_INTERVAL;

    /** Time to wait for the disconnect callback before the link is closed anyway, in ms */
    public static long WAIT_DISCONNECT_INTERVAL = 3000;

    /** Largest packet written in one characteristic write */
    public static int PACKET_SIZE = 20;

    /** Service, write and notify characteristics of the device */
    public static UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static UUID WRITE_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static UUID NOTIFY_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static void configWholeTaskTimeoutInterval(long interval) {
        WHOLE_TASK_TIMEOUT_INTERVAL = interval;
    }

    public static void resumeWholeTaskTimeoutInterval() {
        WHOLE_TASK_TIMEOUT_INTERVAL = DEFAULT_WHOLE_TASK_TIMEOUT_INTERVAL;
    }
}
