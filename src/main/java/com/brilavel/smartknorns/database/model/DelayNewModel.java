/*
 * Holds one device count-down in memory as the device reports it, with no table mapping; fields
 * are only set and read through accessors, and Serializable lets a whole instance pass through
 * Java serialization as one object.
 */
package com.brilavel.smartknorns.database.model;

import java.io.Serializable;

/**
 * A delay (count-down) of a device as the device reports it (not stored). openTime and closeTime
 * are minutes after startTime.
 */
public class DelayNewModel implements Serializable {
    /**
     * Kept as text and never parsed here; by the class comment it counts minutes after startTime,
     * so "30" means thirty minutes after the start.
     */
    private String openTime;
    private String closeTime;
    private String repeat;
    private String startTime;
    /**
     * Three separate switches that all start false; the accessors drop the is prefix, so setEnable
     * writes isEnable, setOpenEnable writes isOpenEnable and setCloseEnable writes isCloseEnable.
     */
    private boolean isEnable;
    private boolean isOpenEnable;
    private boolean isCloseEnable;

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        this.isEnable = enable;
    }

    public boolean isOpenEnable() {
        return isOpenEnable;
    }

    public void setOpenEnable(boolean openEnable) {
        this.isOpenEnable = openEnable;
    }

    public boolean isCloseEnable() {
        return isCloseEnable;
    }

    public void setCloseEnable(boolean closeEnable) {
        this.isCloseEnable = closeEnable;
    }
}
