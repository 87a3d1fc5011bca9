/*
 * Carries one public message string, which is null when built empty.
 */
package com.brilavel.smartknorns.event;

public class FinishConfigureEvent {
    public String msg;

    public FinishConfigureEvent() {
    }

    public FinishConfigureEvent(String msg) {
        this.msg = msg;
    }
}
