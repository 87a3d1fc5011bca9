/*
 * Carries one public message string, left null when built empty.
 */
package com.brilavel.smartknorns.event;

public class StopRecordEvent {
    public String msg;
    public StopRecordEvent() {
    }

    public StopRecordEvent(String msg) {
        this.msg = msg;
    }
}
