/*
 * Carries a message string and an optional second string. The one-argument constructor leaves the
 * second string null, and the empty one leaves both null.
 */
package com.brilavel.smartknorns.event;

public class ConfigEvent {
    public String msg;
    public String mac;

    public ConfigEvent() {
    }

    public ConfigEvent(String msg) {
        this.msg = msg;
    }

    public ConfigEvent(String msg, String mac) {
        this.msg = msg;
        this.mac = mac;
    }
}
