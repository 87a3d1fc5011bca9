/*
 * Wraps one public message string, which stays null when built empty.
 */
package com.brilavel.smartknorns.event;

public class KCameraRecordSetSensitiveEvent {
    public String msg;

    public KCameraRecordSetSensitiveEvent() {
    }

    public KCameraRecordSetSensitiveEvent(String msg) {
        this.msg = msg;
    }
}
