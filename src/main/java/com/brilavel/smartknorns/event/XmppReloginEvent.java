/*
 * Holds one public string, set by the constructor or left null.
 */
package com.brilavel.smartknorns.event;

public class XmppReloginEvent {
    public String msg;
    public XmppReloginEvent() {
    }

    public XmppReloginEvent(String msg) {
        this.msg = msg;
    }
}
