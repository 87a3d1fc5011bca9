/*
 * Mutable holder for the values of one lock command, filled by chained setters that each return
 * this. Setter names differ from the fields they fill; the parameter name of each setter tells
 * which field it stores. Nothing is checked or converted here, and unset fields stay null, or
 * false for the photo flag.
 */
package com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.command;

/**
 * The values one LockCommand is built from; the setters are named as XiaodiBLECommands fills
 * them, the getters as LockCommand reads them.
 */
public class LockParams {

    /**
     * Channel and mobile stay as text; LockDataUtil.channelToBytes and mobileToBytes turn such
     * text into 4 and 6 bytes.
     */
    private String channel;
    private String mobile;
    private byte[] verifyData;
    private byte[] checkCode;
    private byte[] clientId;
    private byte[] idBytes;
    /**
     * LockDataUtil.checkLoveAlarm and checkTimeSet accept these two only when they are exactly one
     * byte long.
     */
    private byte[] loveAlarm;
    private byte[] timeSet;
    /**
     * GlobalVariables gives a time range 13 bytes and an open password 8 bytes.
     */
    private byte[] timeRange;
    private byte[] openPassword;
    private byte[] timeStep;
    private byte[] mask;
    private byte[] managePassword;
    private byte[] alarmPassword;
    private boolean normalPhoto;
    private byte[] passwordId;
    private byte[] wifiName;
    private byte[] wifiPassword;
    private byte[] recordId;

    /**
     * Getters return the stored arrays themselves, so a caller changing one changes this object
     * too.
     */
    public String getChannel() { return channel; }
    public String getMobile() { return mobile; }
    public byte[] getVerifyData() { return verifyData; }
    public byte[] getCheckCode() { return checkCode; }
    public byte[] getClientId() { return clientId; }
    public byte[] getIdBytes() { return idBytes; }
    public byte[] getLoveAlarm() { return loveAlarm; }
    public byte[] getTimeSet() { return timeSet; }
    public byte[] getTimeRange() { return timeRange; }
    public byte[] getOpenPassword() { return openPassword; }
    public byte[] getTimeStep() { return timeStep; }
    public byte[] getMask() { return mask; }
    public byte[] getManagePassword() { return managePassword; }
    public byte[] getAlarmPassword() { return alarmPassword; }
    public boolean isNormalPhoto() { return normalPhoto; }
    public byte[] getPasswordId() { return passwordId; }
    public byte[] getWifiName() { return wifiName; }
    public byte[] getWifiPassword() { return wifiPassword; }
    public byte[] getRecordId() { return recordId; }

    /** channel password */
    public LockParams setExtraText(String channel) { this.channel = channel; return this; }
    /** mobile number */
    public LockParams setText(String mobile) { this.mobile = mobile; return this; }
    /** time sync data */
    public LockParams setPayload(byte[] verifyData) { this.verifyData = verifyData; return this; }
    /** check code / secret key sent in clear */
    public LockParams setClearText(byte[] checkCode) { this.checkCode = checkCode; return this; }
    /** session key the payload is encrypted with */
    public LockParams setEncryptedText(byte[] clientId) { this.clientId = clientId; return this; }
    /** finger or user id */
    public LockParams setRandomKey(byte[] idBytes) { this.idBytes = idBytes; return this; }
    /**
     * Stores the love-alarm byte.
     */
    public LockParams setFirstParam(byte[] loveAlarm) { this.loveAlarm = loveAlarm; return this; }
    public LockParams setSecondParam(byte[] timeSet) { this.timeSet = timeSet; return this; }
    /**
     * Stores the time range.
     */
    public LockParams setEncryptedData(byte[] timeRange) { this.timeRange = timeRange; return this; }
    /**
     * Stores the open password.
     */
    public LockParams setBlockPayload(byte[] openPassword) { this.openPassword = openPassword; return this; }
    public LockParams setManagePassword(byte[] managePassword) { this.managePassword = managePassword; return this; }
    /**
     * Stores the alarm password, 8 bytes by GlobalVariables.
     */
    public LockParams setIndices(byte[] alarmPassword) { this.alarmPassword = alarmPassword; return this; }
    public LockParams setFlag(boolean normalPhoto) { this.normalPhoto = normalPhoto; return this; }
    /**
     * Stores the password id.
     */
    public LockParams setNestedPayload(byte[] passwordId) { this.passwordId = passwordId; return this; }
    public LockParams setSsid(byte[] wifiName) { this.wifiName = wifiName; return this; }
    public LockParams setWifiPassword(byte[] wifiPassword) { this.wifiPassword = wifiPassword; return this; }
    /**
     * Stores the record id, one byte by GlobalVariables.
     */
    public LockParams setKeyedPayload(byte[] recordId) { this.recordId = recordId; return this; }
}
