/*
 * Wraps one public message string, which stays null unless passed in.
 */
package com.brilavel.smartknorns.event;

public class KCameraVisionSetResNoiseEvent {
    public String msg;

    public KCameraVisionSetResNoiseEvent() {
    }

    public KCameraVisionSetResNoiseEvent(String msg) {
        this.msg = msg;
    }
}
