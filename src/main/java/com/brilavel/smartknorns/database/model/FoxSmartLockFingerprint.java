package com.brilavel.smartknorns.database.model;

import java.io.Serializable;

/**
 * A fingerprint stored on a smart lock as the lock reports it (not stored).
 */
public class FoxSmartLockFingerprint implements Serializable {
    private String value;
    private String time;
    private String username;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
