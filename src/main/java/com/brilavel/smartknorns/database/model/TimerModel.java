/*
 * A value object for one device timer that is not tied to any table, with every time and day kept
 * as unparsed text and three boolean switches. It implements Serializable, so a whole timer can
 * travel in an Intent extra or a Bundle; it declares no serialVersionUID, so the JVM computes one
 * from the class shape.
 */
package com.brilavel.smartknorns.database.model;

import java.io.Serializable;

/**
 * A timer of a device as the device reports it (not stored): open and close times and switches,
 * the repeat days in week, and dataTime/time/state for the next run.
 */
public class TimerModel implements Serializable {
    private String msgId;
    /**
     * openTime and closeTime are stored exactly as set; no format is checked or parsed here.
     */
    private String openTime;
    private String closeTime;
    private String week;
    private String dataTime;
    private String time;
    private String state;
    /**
     * The boolean fields carry an is prefix, yet their accessors are isEnable()/setEnable(),
     * isOpenEnable()/setOpenEnable() and isCloseEnable()/setCloseEnable(), the JavaBean form for
     * properties named enable, openEnable and closeEnable.
     */
    private boolean isEnable;
    private boolean isOpenEnable;
    private boolean isCloseEnable;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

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

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getDataTime() {
        return dataTime;
    }

    public void setDataTime(String dataTime) {
        this.dataTime = dataTime;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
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
