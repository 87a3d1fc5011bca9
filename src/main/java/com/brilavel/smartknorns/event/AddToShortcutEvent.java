/*
 * Groups three public strings that the three-argument constructor sets together, or leaves all
 * null when built empty.
 */
package com.brilavel.smartknorns.event;

public class AddToShortcutEvent {
    public String type;
    public String mac;
    public String pwd;

    public AddToShortcutEvent() {
    }

    public AddToShortcutEvent(String type,String mac,String pwd) {
        this.type = type;
        this.mac = mac;
        this.pwd = pwd;
    }
}
