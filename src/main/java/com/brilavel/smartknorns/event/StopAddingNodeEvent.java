/*
 * Wraps one public string, set by the constructor or left null.
 */
package com.brilavel.smartknorns.event;

public class StopAddingNodeEvent {
    public String msg;

    public StopAddingNodeEvent() {
    }

    public StopAddingNodeEvent(String msg) {
        this.msg = msg;
    }
}
