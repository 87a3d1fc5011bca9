/*
 * Wraps one public message string, left null when built empty.
 */
package com.brilavel.smartknorns.event;

public class LockWifiConfigEvent {
    public String msg;

    public LockWifiConfigEvent() {
    }

    public LockWifiConfigEvent(String msg) {
        this.msg = msg;
    }
}
