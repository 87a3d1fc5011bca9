/*
 * Carries one public message string, left null when built empty.
 */
package com.brilavel.smartknorns.event;

public class RefreshTimerEvent {
    public String msg;

    public RefreshTimerEvent() {
    }

    public RefreshTimerEvent(String msg) {
        this.msg = msg;
    }
}
