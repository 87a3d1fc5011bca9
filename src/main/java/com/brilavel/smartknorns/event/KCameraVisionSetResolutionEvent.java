/*
 * Carries one public message string, which is set by the constructor or left null otherwise.
 */
package com.brilavel.smartknorns.event;

public class KCameraVisionSetResolutionEvent {
    public String msg;

    public KCameraVisionSetResolutionEvent() {
    }

    public KCameraVisionSetResolutionEvent(String msg) {
        this.msg = msg;
    }
}
