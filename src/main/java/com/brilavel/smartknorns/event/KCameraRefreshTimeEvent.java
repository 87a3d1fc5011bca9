/*
 * Holds one public message string, which stays null unless passed in.
 */
package com.brilavel.smartknorns.event;

public class KCameraRefreshTimeEvent {
    public String msg;

    public KCameraRefreshTimeEvent() {
    }

    public KCameraRefreshTimeEvent(String msg) {
        this.msg = msg;
    }
}
