/*
 * Pairs an int position with an optional string. The one-argument constructor leaves the string
 * null, and the empty one also leaves the position at zero.
 */
package com.brilavel.smartknorns.event;

public class KCameraIconClickEvent {
    public int position;
    public String cameraid;

    public KCameraIconClickEvent() {
    }

    public KCameraIconClickEvent(int position) {
        this.position = position;
    }

    public KCameraIconClickEvent(int position, String cameraid) {
        this.position = position;
        this.cameraid = cameraid;
    }

}
