/*
 * Wraps one public string, set by the constructor or left null.
 */
package com.brilavel.smartknorns.event;

public class KCameraUpdateNameEvent {
    public String msg;

    public KCameraUpdateNameEvent() {
    }

    public KCameraUpdateNameEvent(String msg) {
        this.msg = msg;
    }
}
