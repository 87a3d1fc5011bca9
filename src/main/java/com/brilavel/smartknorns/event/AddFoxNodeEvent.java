/*
 * Holds three public strings, and each constructor fills a different subset: one sets only the
 * message, another sets the device and type pair, and the empty one leaves all three null.
 */
package com.brilavel.smartknorns.event;

public class AddFoxNodeEvent {
    public String msg;
    public String deviceMac;
    public String type;

    public AddFoxNodeEvent() {
    }

    public AddFoxNodeEvent(String msg) {
        this.msg = msg;
    }

    public AddFoxNodeEvent(String deviceMac, String type) {
        this.deviceMac = deviceMac;
        this.type = type;
    }
}
