/*
 * Holds one public message string, which stays null when built empty.
 */
package com.brilavel.smartknorns.event;

public class KCameraVisionSetWatermarkEvent {
    public String msg;

    public KCameraVisionSetWatermarkEvent() {
    }

    public KCameraVisionSetWatermarkEvent(String msg) {
        this.msg = msg;
    }
}
