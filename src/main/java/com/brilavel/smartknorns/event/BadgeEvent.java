/*
 * Wraps a single public string, which stays null unless passed in.
 */
package com.brilavel.smartknorns.event;

public class BadgeEvent {
    public String msg;
    public BadgeEvent() {
    }

    public BadgeEvent(String msg) {
        this.msg = msg;
    }
}
