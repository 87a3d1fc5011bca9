/*
 * Wraps one public string, set by the constructor or left null.
 */
package com.brilavel.smartknorns.event;

public class RefreshFoxconnEvent {
    public String msg;

    public RefreshFoxconnEvent() {
    }

    public RefreshFoxconnEvent(String msg) {
        this.msg = msg;
    }
}
