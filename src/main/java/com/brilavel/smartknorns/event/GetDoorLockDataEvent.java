/*
 * Carries one public int, which stays zero when built with the empty constructor.
 */
package com.brilavel.smartknorns.event;

public class GetDoorLockDataEvent {
    public int msg;

    public GetDoorLockDataEvent() {
    }

    public GetDoorLockDataEvent(int msg) {
        this.msg = msg;
    }
}
