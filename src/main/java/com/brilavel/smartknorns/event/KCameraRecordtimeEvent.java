/*
 * Carries one public string, set by the constructor or left null.
 */
package com.brilavel.smartknorns.event;

public class KCameraRecordtimeEvent {
    public String msg;

    public KCameraRecordtimeEvent() {
    }

    public KCameraRecordtimeEvent(String msg) {
        this.msg = msg;
    }
}
