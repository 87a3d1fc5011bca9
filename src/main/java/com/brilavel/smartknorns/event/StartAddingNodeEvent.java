/*
 * Holds one public message string, which stays null unless passed in.
 */
package com.brilavel.smartknorns.event;

public class StartAddingNodeEvent {
    public String msg;

    public StartAddingNodeEvent() {
    }

    public StartAddingNodeEvent(String msg) {
        this.msg = msg;
    }
}
