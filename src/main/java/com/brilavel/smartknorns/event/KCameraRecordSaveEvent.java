/*
 * Holds one public string, set through the constructor or left null.
 */
package com.brilavel.smartknorns.event;

public class KCameraRecordSaveEvent {
    public String msg;

    public KCameraRecordSaveEvent() {
    }

    public KCameraRecordSaveEvent(String msg) {
        this.msg = msg;
    }
}
