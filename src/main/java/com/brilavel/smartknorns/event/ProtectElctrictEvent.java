/*
 * Holds one public message string, which stays null unless passed in.
 */
package com.brilavel.smartknorns.event;

public class ProtectElctrictEvent {
    public String msg;

    public ProtectElctrictEvent() {
    }

    public ProtectElctrictEvent(String msg) {
        this.msg = msg;
    }
}
