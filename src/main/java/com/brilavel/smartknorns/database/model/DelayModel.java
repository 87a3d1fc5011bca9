/*
 * Holds one device's open/close delay schedule as a Serializable value object; unlike the table
 * classes beside it, it carries no afinal table annotation. State codes are Strings such as "0",
 * "1" and "2", remaining times are longs, and three booleans act as enable switches. Every
 * accessor is a plain read or write, so keeping the string states, the long times and the flags
 * consistent is up to the code that fills them.
 */
package com.brilavel.smartknorns.database.model;

import java.io.Serializable;

/**
 * Implementing Serializable lets a DeviceInfoModel, which holds one of these in a field, be
 * serialized along with it.
 */
public class DelayModel implements Serializable {
    private String delayState; //0 表示未开启，1代表开启，2代表等待下一天继续开启
    private String delayDate; //开启日期
    private String delayRepeat; //重复天数标识
    //开启状态  0 未开启 1开启
    private String delayOpenState;
    //关闭状态  0 未开启 1开启
    private String delayCloseState;
    //开启真实时间
    private String delayOpenRealTime;
    //关闭真实时间
    private String delayCloseRealTime;

    //当天开启剩余时间
    private long delayOpenLongTime;
    //当天关闭剩余时间
    private long delayCloseLongTime;

    //今天是否开启过开启状态
    private String delayHasOpenTimeState;
    //今天是否开启过关闭状态
    private String delayHasCloseTimeState;

    /**
     * openEnable, closeEnble and enable all start false and stay false until their setters run,
     * while the String states start null.
     */
    private boolean openEnable;

    private boolean closeEnble;

    private boolean enable;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isOpenEnable() {
        return openEnable;
    }

    public void setOpenEnable(boolean openEnable) {
        this.openEnable = openEnable;
    }

    public boolean isCloseEnble() {
        return closeEnble;
    }

    public void setCloseEnble(boolean closeEnble) {
        this.closeEnble = closeEnble;
    }

    public String getDelayHasOpenTimeState() {
        return delayHasOpenTimeState;
    }

    public void setDelayHasOpenTimeState(String delayHasOpenTimeState) {
        this.delayHasOpenTimeState = delayHasOpenTimeState;
    }

    public String getDelayHasCloseTimeState() {
        return delayHasCloseTimeState;
    }

    public void setDelayHasCloseTimeState(String delayHasCloseTimeState) {
        this.delayHasCloseTimeState = delayHasCloseTimeState;
    }

    public String getDelayCloseRealTime() {
        return delayCloseRealTime;
    }

    public void setDelayCloseRealTime(String delayCloseRealTime) {
        this.delayCloseRealTime = delayCloseRealTime;
    }

    public String getDelayOpenRealTime() {
        return delayOpenRealTime;
    }

    public void setDelayOpenRealTime(String delayOpenRealTime) {
        this.delayOpenRealTime = delayOpenRealTime;
    }

    /**
     * The remaining times start at 0; this class fixes no unit for them, and nothing here
     * recomputes them from the real-time strings.
     */
    public long getDelayOpenLongTime() {
        return delayOpenLongTime;
    }

    public void setDelayOpenLongTime(long delayOpenLongTime) {
        this.delayOpenLongTime = delayOpenLongTime;
    }

    public String getDelayOpenState() {
        return delayOpenState;
    }

    public long getDelayCloseLongTime() {
        return delayCloseLongTime;
    }

    public void setDelayCloseLongTime(long delayCloseLongTime) {
        this.delayCloseLongTime = delayCloseLongTime;
    }

    public void setDelayOpenState(String delayOpenState) {
        this.delayOpenState = delayOpenState;
    }

    public String getDelayCloseState() {
        return delayCloseState;
    }

    public void setDelayCloseState(String delayCloseState) {
        this.delayCloseState = delayCloseState;
    }

    public String getDelayRepeat() {
        return delayRepeat;
    }

    public void setDelayRepeat(String delayRepeat) {
        this.delayRepeat = delayRepeat;
    }

    public String getDelayDate() {
        return delayDate;
    }

    public void setDelayDate(String delayDate) {
        this.delayDate = delayDate;
    }

    /**
     * delayState is the overall switch with three codes, while delayOpenState and delayCloseState
     * use only 0 and 1; setDelayState accepts any string.
     */
    public String getDelayState() {
        return delayState;
    }

    public void setDelayState(String delayState) {
        this.delayState = delayState;
    }
}
