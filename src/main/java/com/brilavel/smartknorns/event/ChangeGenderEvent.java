/*
 * Holds one public string, set through the constructor or left null.
 */
package com.brilavel.smartknorns.event;

public class ChangeGenderEvent {
    public String gender;

    public ChangeGenderEvent() {
    }

    public ChangeGenderEvent(String gender) {
        this.gender = gender;
    }
}
