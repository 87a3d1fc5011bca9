/*
 * Holds one public string, set through the constructor or left null.
 */
package com.brilavel.smartknorns.event;

public class UserLoginValidateEvent {
    public String msg;

    public UserLoginValidateEvent() {
    }

    public UserLoginValidateEvent(String msg) {
        this.msg = msg;
    }
}
