/*
 * Holds one public message string, which stays null unless passed in.
 */
package com.brilavel.smartknorns.event;

public class KCameraIgnoreUpdateEvent {
    public String msg;

    public KCameraIgnoreUpdateEvent() {
    }

    public KCameraIgnoreUpdateEvent(String msg) {
        this.msg = msg;
    }
}
