/*
 * Carries one public message string, which stays null unless passed in.
 */
package com.brilavel.smartknorns.event;

public class KCameraPrerecordtimeEvent {
    public String msg;

    public KCameraPrerecordtimeEvent() {
    }

    public KCameraPrerecordtimeEvent(String msg) {
        this.msg = msg;
    }
}
