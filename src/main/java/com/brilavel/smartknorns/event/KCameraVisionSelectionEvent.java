/*
 * Carries one public message string, which is null when the empty constructor is used.
 */
package com.brilavel.smartknorns.event;

public class KCameraVisionSelectionEvent  {
    public String msg;

    public KCameraVisionSelectionEvent() {
    }

    public KCameraVisionSelectionEvent(String msg) {
        this.msg = msg;
    }
}
