/*
 * Gathers what is known about one device in a single Serializable object: hardware and software
 * versions, device time, timers, node addresses, delay settings and the isChargePro flag. Timers
 * are kept twice, as a raw String array with a separate length and as a list of TimerModel
 * objects. Delay settings are likewise kept as both a DelayModel and a DelayNewModel. Accessors
 * only store and return references, so nothing here keeps those paired forms in step.
 */
package com.brilavel.smartknorns.database.model;

import java.io.Serializable;
import java.util.List;

public class DeviceInfoModel implements Serializable {
    private String hardV; // 硬件版本
    private String softV; // 软件版本

    private String deviceTime; // 设备时间
    private String[] timerList; // 定时器列表
    /**
     * The length is its own field and is not read from timerList, so setTimerList leaves it
     * unchanged; both must be set for the two to agree.
     */
    private int timerListLength; // 定时器列表长度

    private String brState; // 自增（递增）验证码

    private String delayTime; // 闪屏延时

    private String miniDelayStr; //微博后台下发的延时字符串

    private String showMiniDelay; //是否开启微博延时  y  n

    private String nodeLongAddress; // 节点长地址

    private String nodeShortAddress; // 节点短地址

    /**
     * timingList is independent of timerList; filling one does not fill the other.
     */
    private List<TimerModel> timingList; //定时列表

    private DelayModel delayModel; // 小微打开关闭延时

    /**
     * The accessors follow the bean pattern for this boolean: isChargePro() reads it and
     * setChargePro(boolean) writes it.
     */
    private boolean isChargePro; //是否是充电宝

    /**
     * delayNewModel sits beside delayModel; both can be set at once, and each is null until set.
     */
    private DelayNewModel delayNewModel;

    public DelayNewModel getDelayNewModel() {
        return delayNewModel;
    }

    public void setDelayNewModel(DelayNewModel delayNewModel) {
        this.delayNewModel = delayNewModel;
    }

    public boolean isChargePro() {
        return isChargePro;
    }

    public void setChargePro(boolean isChargePro) {
        this.isChargePro = isChargePro;
    }

    public DelayModel getDelayModel() {
        return delayModel;
    }

    public void setDelayModel(DelayModel delayModel) {
        this.delayModel = delayModel;
    }

    public List<TimerModel> getTimingList() {
        return timingList;
    }

    public void setTimingList(List<TimerModel> timingList) {
        this.timingList = timingList;
    }

    public String getNodeShortAddress() {
        return nodeShortAddress;
    }

    public void setNodeShortAddress(String nodeShortAddress) {
        this.nodeShortAddress = nodeShortAddress;
    }

    public String getNodeLongAddress() {
        return nodeLongAddress;
    }

    public void setNodeLongAddress(String nodeLongAddress) {
        this.nodeLongAddress = nodeLongAddress;
    }

    public String getShowMiniDelay() {
        return showMiniDelay;
    }

    public void setShowMiniDelay(String showMiniDelay) {
        this.showMiniDelay = showMiniDelay;
    }

    public String getMiniDelayStr() {
        return miniDelayStr;
    }

    public void setMiniDelayStr(String miniDelayStr) {
        this.miniDelayStr = miniDelayStr;
    }

    public String getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(String delayTime) {
        this.delayTime = delayTime;
    }

    public String getBrState() {
        return brState;
    }

    public void setBrState(String brState) {
        this.brState = brState;
    }

    public int getTimerListLength() {
        return timerListLength;
    }

    public void setTimerListLength(int timerListLength) {
        this.timerListLength = timerListLength;
    }

    /**
     * The stored array itself is returned, so writes to its slots show through this object.
     */
    public String[] getTimerList() {
        return timerList;
    }

    public void setTimerList(String[] timerList) {
        this.timerList = timerList;
    }

    public String getDeviceTime() {
        return deviceTime;
    }

    public void setDeviceTime(String deviceTime) {
        this.deviceTime = deviceTime;
    }

    public String getHardV() {
        return hardV;
    }

    public void setHardV(String hardV) {
        this.hardV = hardV;
    }

    public String getSoftV() {
        return softV;
    }

    public void setSoftV(String softV) {
        this.softV = softV;
    }
}
