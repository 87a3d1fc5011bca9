/*
 * Holds one public message string, set by the constructor or left null when built empty.
 */
package com.brilavel.smartknorns.event;

public class KCameraVisionSetLightTestingModeEvent {
    public String msg;

    public KCameraVisionSetLightTestingModeEvent() {
    }

    public KCameraVisionSetLightTestingModeEvent(String msg) {
        this.msg = msg;
    }
}
