package com.brilavel.smartknorns.database.model;

import java.io.Serializable;

/**
 * One open/close record of a smart lock as the lock reports it (not stored).
 */
public class FoxSmartLockRecordModel implements Serializable {
    private String time;
    private String action;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
