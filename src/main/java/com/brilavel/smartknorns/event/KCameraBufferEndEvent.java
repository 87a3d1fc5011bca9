/*
 * Carries one public string, set by the constructor or left null.
 */
package com.brilavel.smartknorns.event;

public class KCameraBufferEndEvent {
    public String msg;

    public KCameraBufferEndEvent() {
    }

    public KCameraBufferEndEvent(String msg) {
        this.msg = msg;
    }
}
