/*
 * Carries one public direction string, set through the constructor or left null when built empty.
 */
package com.brilavel.smartknorns.event;

public class KCameraShowDirectionEvent {
    public String direction;

    public KCameraShowDirectionEvent() {
    }

    public KCameraShowDirectionEvent(String direction) {
        this.direction = direction;
    }
}
