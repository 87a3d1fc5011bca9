/*
 * Wraps one public message string, left null when built empty.
 */
package com.brilavel.smartknorns.event;

public class HomeProgressBarEvent {
    public String msg;

    public HomeProgressBarEvent() {
    }

    public HomeProgressBarEvent(String msg) {
        this.msg = msg;
    }
}
