/*
 * Wraps one public message string, left null when built empty.
 */
package com.brilavel.smartknorns.event;

public class XmppConnectionEvent {
    public String msg;

    public XmppConnectionEvent() {
    }

    public XmppConnectionEvent(String msg) {
        this.msg = msg;
    }
}
