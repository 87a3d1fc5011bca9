/*
 * Carries one public string, set through the constructor or left null.
 */
package com.brilavel.smartknorns.event;

public class KCameraReloginEvent {
    public String msg;

    public KCameraReloginEvent() {
    }

    public KCameraReloginEvent(String msg) {
        this.msg = msg;
    }
}
