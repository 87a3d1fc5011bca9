/*
 * Holds a boolean flag and a string. Each one-argument constructor sets just one of them, leaving
 * the flag false or the string null.
 */
package com.brilavel.smartknorns.event;

public class IsUpdateEvent {
    public boolean isupdate;
    public String type;

    public IsUpdateEvent() {
    }

    public IsUpdateEvent(boolean isupdate) {
        this.isupdate = isupdate;
    }
    public IsUpdateEvent(String type) {
        this.type = type;
    }
}
