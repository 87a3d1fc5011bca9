/*
 * Wraps one public message string, which is null when the empty constructor is used.
 */
package com.brilavel.smartknorns.event;

public class KCameraRefreshTimerEvent {
    public String msg;

    public KCameraRefreshTimerEvent() {
    }

    public KCameraRefreshTimerEvent(String msg) {
        this.msg = msg;
    }
}
