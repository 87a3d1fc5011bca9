/*
 * Bean that afinal maps to one device step of a linkage, with many rows able to share one
 * linkageId. Every field but id is a String column named after the field, so every value, numeric
 * or not, is stored and returned as text and starts as null until set. By name the fields fall
 * into identity (linkageId, mac, shortAddress, pwd), trigger data (trigNum, val1, val2, repart,
 * isPoint), timers, and numbered slots for each condition kind (body, deviceState, doorBell, hum,
 * lum, magnetometer, temp). The class only stores what it is given; nothing parses or checks the
 * values.
 */
package com.brilavel.smartknorns.database.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * One device step of a linkage (intelligent scene), one row of norvoro_linkage_detail. linkageId
 * ties it to the linkage, trigNum counts its triggers, and the numbered fields hold the sensor
 * conditions and timers as the device sends them.
 */
@Table(name = "norvoro_linkage_detail")
public class LinkageDetailModel {
    /**
     * Integer key of the row, a separate field from linkageId; rows of one linkage share linkageId
     * but each has its own id.
     */
    @Id(column = "id")
    private int id;
    /**
     * Groups the rows of one linkage: a linkage's steps are all rows whose linkageId holds the
     * same string.
     */
    private String linkageId;
    private String mac;
    /**
     * Kept beside mac as a second address of the device; both are plain text and neither is
     * checked against the other.
     */
    private String shortAddress;
    private String pwd;
    /**
     * A count kept as text, for example "2"; turning it into a number is left to the reader, which
     * must cope with null on rows where it was never set.
     */
    private String trigNum;
    /**
     * The two values of the trigger; like every field here they start null, so their getters
     * return null until a setter has run.
     */
    private String val1;
    private String val2;
    /**
     * getRepart and setRepart follow this field's exact spelling, and with afinal the column takes
     * the field's name, so a rename has to change the field and both accessors together or stored
     * rows stop lining up.
     */
    private String repart;
    /**
     * A String despite the is prefix, so its accessors are getIsPoint and setIsPoint and its value
     * is whatever text was stored, not a boolean.
     */
    private String isPoint;
    /**
     * Timer slots are numbered 1, 2 and 4 to 7; each is its own column, so code that reaches them
     * by number must use these exact names.
     */
    private String timer1;
    private String timer2;
    private String timer4;
    private String timer5;
    private String timer6;
    private String timer7;
    /**
     * Three numbered slots for the body condition; each number is a separate column with its own
     * text value.
     */
    private String body1;
    private String body2;
    private String body3;
    /**
     * Two numbered slots for the device state condition, stored as separate text columns like the
     * other groups.
     */
    private String deviceState1;
    private String deviceState2;
    /**
     * Three numbered slots for the doorbell condition, each a separate text column.
     */
    private String doorBell1;
    private String doorBell2;
    private String doorBell3;
    /**
     * Humidity uses two slots and lum, below, three; a group's slot count fixes how many values of
     * that kind a row can carry.
     */
    private String hum1;
    private String hum2;
    private String lum1;
    private String lum2;
    private String lum3;
    /**
     * Ten numbered slots, the largest group; each is its own text column, so every row carries all
     * ten, null where unused.
     */
    private String magnetometer1;
    private String magnetometer2;
    private String magnetometer3;
    private String magnetometer4;
    private String magnetometer5;
    private String magnetometer6;
    private String magnetometer7;
    private String magnetometer8;
    private String magnetometer9;
    private String magnetometer10;
    /**
     * Four numbered temperature slots, each a separate text column.
     */
    private String temp1;
    private String temp2;
    private String temp3;
    private String temp4;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLinkageId() {
        return linkageId;
    }

    public void setLinkageId(String linkageId) {
        this.linkageId = linkageId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getShortAddress() {
        return shortAddress;
    }

    public void setShortAddress(String shortAddress) {
        this.shortAddress = shortAddress;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getTrigNum() {
        return trigNum;
    }

    public void setTrigNum(String trigNum) {
        this.trigNum = trigNum;
    }

    /**
     * Like every getter here it returns the stored string or null, never a parsed number.
     */
    public String getVal1() {
        return val1;
    }

    public void setVal1(String val1) {
        this.val1 = val1;
    }

    public String getVal2() {
        return val2;
    }

    public void setVal2(String val2) {
        this.val2 = val2;
    }

    public String getRepart() {
        return repart;
    }

    public void setRepart(String repart) {
        this.repart = repart;
    }

    public String getIsPoint() {
        return isPoint;
    }

    public void setIsPoint(String isPoint) {
        this.isPoint = isPoint;
    }

    public String getTimer1() {
        return timer1;
    }

    public void setTimer1(String timer1) {
        this.timer1 = timer1;
    }

    public String getTimer2() {
        return timer2;
    }

    public void setTimer2(String timer2) {
        this.timer2 = timer2;
    }

    public String getTimer4() {
        return timer4;
    }

    public void setTimer4(String timer4) {
        this.timer4 = timer4;
    }

    public String getTimer5() {
        return timer5;
    }

    public void setTimer5(String timer5) {
        this.timer5 = timer5;
    }

    public String getTimer6() {
        return timer6;
    }

    public void setTimer6(String timer6) {
        this.timer6 = timer6;
    }

    public String getTimer7() {
        return timer7;
    }

    public void setTimer7(String timer7) {
        this.timer7 = timer7;
    }

    public String getBody1() {
        return body1;
    }

    public void setBody1(String body1) {
        this.body1 = body1;
    }

    public String getBody2() {
        return body2;
    }

    public void setBody2(String body2) {
        this.body2 = body2;
    }

    public String getBody3() {
        return body3;
    }

    public void setBody3(String body3) {
        this.body3 = body3;
    }

    public String getDeviceState1() {
        return deviceState1;
    }

    public void setDeviceState1(String deviceState1) {
        this.deviceState1 = deviceState1;
    }

    public String getDeviceState2() {
        return deviceState2;
    }

    public void setDeviceState2(String deviceState2) {
        this.deviceState2 = deviceState2;
    }

    public String getDoorBell1() {
        return doorBell1;
    }

    public void setDoorBell1(String doorBell1) {
        this.doorBell1 = doorBell1;
    }

    public String getDoorBell2() {
        return doorBell2;
    }

    public void setDoorBell2(String doorBell2) {
        this.doorBell2 = doorBell2;
    }

    public String getDoorBell3() {
        return doorBell3;
    }

    public void setDoorBell3(String doorBell3) {
        this.doorBell3 = doorBell3;
    }

    public String getHum1() {
        return hum1;
    }

    public void setHum1(String hum1) {
        this.hum1 = hum1;
    }

    public String getHum2() {
        return hum2;
    }

    public void setHum2(String hum2) {
        this.hum2 = hum2;
    }

    public String getLum1() {
        return lum1;
    }

    public void setLum1(String lum1) {
        this.lum1 = lum1;
    }

    public String getLum2() {
        return lum2;
    }

    public void setLum2(String lum2) {
        this.lum2 = lum2;
    }

    public String getLum3() {
        return lum3;
    }

    public void setLum3(String lum3) {
        this.lum3 = lum3;
    }

    public String getMagnetometer1() {
        return magnetometer1;
    }

    public void setMagnetometer1(String magnetometer1) {
        this.magnetometer1 = magnetometer1;
    }

    public String getMagnetometer2() {
        return magnetometer2;
    }

    public void setMagnetometer2(String magnetometer2) {
        this.magnetometer2 = magnetometer2;
    }

    public String getMagnetometer3() {
        return magnetometer3;
    }

    public void setMagnetometer3(String magnetometer3) {
        this.magnetometer3 = magnetometer3;
    }

    public String getMagnetometer4() {
        return magnetometer4;
    }

    public void setMagnetometer4(String magnetometer4) {
        this.magnetometer4 = magnetometer4;
    }

    public String getMagnetometer5() {
        return magnetometer5;
    }

    public void setMagnetometer5(String magnetometer5) {
        this.magnetometer5 = magnetometer5;
    }

    public String getMagnetometer6() {
        return magnetometer6;
    }

    public void setMagnetometer6(String magnetometer6) {
        this.magnetometer6 = magnetometer6;
    }

    public String getMagnetometer7() {
        return magnetometer7;
    }

    public void setMagnetometer7(String magnetometer7) {
        this.magnetometer7 = magnetometer7;
    }

    public String getMagnetometer8() {
        return magnetometer8;
    }

    public void setMagnetometer8(String magnetometer8) {
        this.magnetometer8 = magnetometer8;
    }

    public String getMagnetometer9() {
        return magnetometer9;
    }

    public void setMagnetometer9(String magnetometer9) {
        this.magnetometer9 = magnetometer9;
    }

    public String getMagnetometer10() {
        return magnetometer10;
    }

    public void setMagnetometer10(String magnetometer10) {
        this.magnetometer10 = magnetometer10;
    }

    public String getTemp1() {
        return temp1;
    }

    public void setTemp1(String temp1) {
        this.temp1 = temp1;
    }

    public String getTemp2() {
        return temp2;
    }

    public void setTemp2(String temp2) {
        this.temp2 = temp2;
    }

    public String getTemp3() {
        return temp3;
    }

    public void setTemp3(String temp3) {
        this.temp3 = temp3;
    }

    public String getTemp4() {
        return temp4;
    }

    /**
     * Like every setter here it stores the string as given, null included, with no trimming or
     * checks.
     */
    public void setTemp4(String temp4) {
        this.temp4 = temp4;
    }
}
