/*
 * Holds one row of the norvoro_autoblackout table for the power-off delay described below, keyed
 * by an int id. Apart from the key, every field is a String, and the accessors only copy values in
 * and out, with no conversion or checks.
 */
package com.brilavel.smartknorns.database.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 断电延时对象 （对应一个数据表）
 */
@Table(name = "norvoro_autoblackout")
public class AutoBlackoutModel {
    /**
     * The int key is 0 on a newly built object until setId assigns a value.
     */
    @Id(column = "id")
    private int id;
    private String linkageNum; //联动次数
    private String lowPower; //低功耗
    /**
     * These four fields carry no unit or format rules here; delayTime, for one, is plain text and
     * is never parsed in this class.
     */
    private String delayId;
    private String delayTime;
    private String isAuto;
    private String deviceMac;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLinkageNum() {
        return linkageNum;
    }

    public void setLinkageNum(String linkageNum) {
        this.linkageNum = linkageNum;
    }

    public String getLowPower() {
        return lowPower;
    }

    public void setLowPower(String lowPower) {
        this.lowPower = lowPower;
    }

    public String getDelayId() {
        return delayId;
    }

    public void setDelayId(String delayId) {
        this.delayId = delayId;
    }

    public String getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(String delayTime) {
        this.delayTime = delayTime;
    }

    public String getIsAuto() {
        return isAuto;
    }

    public void setIsAuto(String isAuto) {
        this.isAuto = isAuto;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }
}
