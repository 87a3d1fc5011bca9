/*
 * Carries one public string, set by the constructor or left null.
 */
package com.brilavel.smartknorns.event;

public class APConfigReceiveMacEvent {
    public String mac;

    public APConfigReceiveMacEvent() {
    }

    public APConfigReceiveMacEvent(String mac) {
        this.mac = mac;
    }
}
