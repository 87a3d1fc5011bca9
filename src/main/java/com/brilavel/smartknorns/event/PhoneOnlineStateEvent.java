/*
 * Carries one public string, set through the constructor or left null.
 */
package com.brilavel.smartknorns.event;

public class PhoneOnlineStateEvent {
    public String msg;

    public PhoneOnlineStateEvent() {
    }

    public PhoneOnlineStateEvent(String msg) {
        this.msg = msg;
    }
}
