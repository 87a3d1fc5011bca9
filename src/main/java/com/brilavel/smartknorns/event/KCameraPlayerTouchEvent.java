/*
 * Stores the given Android MotionEvent reference as is, without copying it, so its later state
 * shows through.
 */
package com.brilavel.smartknorns.event;

import android.view.MotionEvent;

public class KCameraPlayerTouchEvent {
    public MotionEvent motionEvent;

    public KCameraPlayerTouchEvent() {
    }

    public KCameraPlayerTouchEvent(MotionEvent motionEvent) {
        this.motionEvent = motionEvent;
    }
}
