/*
 * Holds one public message string, which stays null unless passed in.
 */
package com.brilavel.smartknorns.event;

public class KCameraStoremodeEvent {
    public String msg;

    public KCameraStoremodeEvent() {
    }

    public KCameraStoremodeEvent(String msg) {
        this.msg = msg;
    }
}
