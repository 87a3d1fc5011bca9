/*
 * Holds an int and an optional string. The one-argument constructor leaves the string null, and
 * the empty one also leaves the int at zero.
 */
package com.brilavel.smartknorns.event;

public class KCameraMainFloatEvent {
    public int devid;
    public String mac;

    public KCameraMainFloatEvent() {
    }

    public KCameraMainFloatEvent(int devid) {
        this.devid = devid;
    }
    public KCameraMainFloatEvent(int devid,String mac) {
        this.devid = devid;
        this.mac = mac;
    }
}
