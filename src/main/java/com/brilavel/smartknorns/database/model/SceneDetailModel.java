/*
 * Every field is private with a plain getter and setter, and no method checks, converts or links
 * values, so what type, action and the time fields may hold is decided by the code that fills
 * them. The afinal @Table annotation maps the class to its table and @Id marks id as the key
 * column. A new object holds 0 in each int field and null in each String field except recordIdx.
 */
package com.brilavel.smartknorns.database.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * One step of a scene, one row of norvoro_scene_detail. sceneId ties it to the scene, type picks
 * the kind of step (a delay, a device, a remote control ...), action what the step does.
 */
@Table(name = "norvoro_scene_detail")
public class SceneDetailModel {
    @Id(column = "id")
    private int id;
    private int sceneId;
    private int type;
    private int action;
    private int controlId;
    private int detailStatus;
    /**
     * hour, minute and second are three unbounded ints rather than one duration; a value such as
     * 90 in minute is stored as given, and nothing here carries it into hour.
     */
    private int hour;
    private int minute;
    private int second;
    private String title;
    private String mac;
    private String deviceName;
    private String groupString;
    /**
     * recordIdx starts as an empty string rather than null, so a step that never calls
     * setRecordIdx still returns a non-null value; setRecordIdx(null) can still make it null.
     */
    private String recordIdx = "";
    /**
     * isNew is text rather than a boolean, and status (text) is a separate field from detailStatus
     * (int); neither setter updates the other.
     */
    private String isNew;
    private String status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getControlId() {
        return controlId;
    }

    public void setControlId(int controlId) {
        this.controlId = controlId;
    }

    public int getDetailStatus() {
        return detailStatus;
    }

    public void setDetailStatus(int detailStatus) {
        this.detailStatus = detailStatus;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getGroupString() {
        return groupString;
    }

    public void setGroupString(String groupString) {
        this.groupString = groupString;
    }

    public String getRecordIdx() {
        return recordIdx;
    }

    public void setRecordIdx(String recordIdx) {
        this.recordIdx = recordIdx;
    }

    public String getIsNew() {
        return isNew;
    }

    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
