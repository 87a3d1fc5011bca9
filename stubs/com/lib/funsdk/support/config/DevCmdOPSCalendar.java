// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.config): the "OPSCalendar" command (which days
// of a month have files of a type), and the pictures per day it found.
package com.lib.funsdk.support.config;

import java.util.ArrayList;
import java.util.List;

public class DevCmdOPSCalendar extends BaseConfig {

    public static final String CONFIG_NAME = "OPSCalendar";

    private String event;
    private String fileType;
    private String rev;
    private int month;
    private int year;
    private final List<SameDayPicInfo> data = new ArrayList<SameDayPicInfo>();

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setRev(String rev) {
        this.rev = rev;
    }

    public String getFileType() {
        return fileType;
    }

    public int getYear() {
        return year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public List<SameDayPicInfo> getData() {
        return data;
    }
}
