/*
 * Wraps one public message string, left null when built empty.
 */
package com.brilavel.smartknorns.event;

public class KCameraLinkagemodeEvent {
    public String msg;

    public KCameraLinkagemodeEvent() {
    }

    public KCameraLinkagemodeEvent(String msg) {
        this.msg = msg;
    }
}
