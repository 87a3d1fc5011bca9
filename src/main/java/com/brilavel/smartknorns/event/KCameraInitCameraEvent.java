/*
 * Holds a string and an int position. The two-argument constructor takes a boxed Integer and
 * unboxes it, so passing null there throws a NullPointerException.
 */
package com.brilavel.smartknorns.event;

public class KCameraInitCameraEvent {
    public String cameraid;
    public int position;

    public KCameraInitCameraEvent() {
    }

    public KCameraInitCameraEvent(String cameraid) {
        this.cameraid = cameraid;
    }

    public KCameraInitCameraEvent(String cameraid, Integer position) {
        this.cameraid = cameraid;
        this.position = position;
    }
}
