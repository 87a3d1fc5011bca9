/*
 * Holds one alarm record as plain String fields, each with a getter and setter pair, and has no
 * logic of its own. It implements Serializable, so instances can be written and read with Java
 * serialization, and all of its fields are written along with the object.
 */
package com.brilavel.smartknorns.activity.smartdoorlock.utils;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class's shape. Adding, removing or
 * retyping a field changes it and makes previously serialized instances fail to deserialize with
 * InvalidClassException.
 */
public class AlarmFringerInfo implements Serializable{
	 //itemId
	private String alarmId;
	 //手机号
	private String alarmAccount;
	 //告警内容
	private String alarmAlarmrelation;
	//告警内容备注
	private String alarmAlarmrelationname;
	//被动知会人
	private String alarmPassiverelation;
	//被动知会人名称
	private String alarmPassiverelationname;
	//告警内容备注
	private String alarmRemark;
	//告警时间
	private String alarmTime;
	//告警处理状态
	private String alarmState;
	//住户名称
	private String alarmAccountname;
	//锁编号
	private String alarmLockseq;
	//告警类型（1.普通告警 2.区域告警） 为1未处理、为2已处理
    private String alarmType;
    //经度
    private String alarmItem1;
    //纬度
    private String alarmItem2;
    //锁id
    private String alarmItem3;

	
	
	/**
	 * Every accessor here reads or writes its field directly, with no validation, trimming or
	 * conversion. Null is stored as given and each field stays null until set, so callers must
	 * handle null and parse numeric values such as the coordinates themselves.
	 */
	public String getAlarmItem2() {
		return alarmItem2;
	}

	public void setAlarmItem2(String alarmItem2) {
		this.alarmItem2 = alarmItem2;
	}

	public String getAlarmItem3() {
		return alarmItem3;
	}

	public void setAlarmItem3(String alarmItem3) {
		this.alarmItem3 = alarmItem3;
	}

	public String getAlarmAccount() {
		return alarmAccount;
	}

	public void setAlarmAccount(String alarmAccount) {
		this.alarmAccount = alarmAccount;
	}
	
	
	public String getAlarmItem1() {
		return alarmItem1;
	}

	public void setAlarmItem1(String alarmItem1) {
		this.alarmItem1 = alarmItem1;
	}

	public String getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(String alarmId) {
		this.alarmId = alarmId;
	}

	public String getAlarmAlarmrelation() {
		return alarmAlarmrelation;
	}

	public void setAlarmAlarmrelation(String alarmAlarmrelation) {
		this.alarmAlarmrelation = alarmAlarmrelation;
	}

	public String getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}

	public String getAlarmRemark() {
		return alarmRemark;
	}
	public void setAlarmRemark(String alarmRemark) {
		this.alarmRemark = alarmRemark;
	}
	
	public String getAlarmPassiverelation() {
		return alarmPassiverelation;
	}

	public void setAlarmPassiverelation(String alarmPassiverelation) {
		this.alarmPassiverelation = alarmPassiverelation;
	}

	public String getAlarmAlarmrelationname() {
		return alarmAlarmrelationname;
	}

	public void setAlarmAlarmrelationname(String alarmAlarmrelationname) {
		this.alarmAlarmrelationname = alarmAlarmrelationname;
	}

	public String getAlarmState() {
		return alarmState;
	}

	public void setAlarmState(String alarmState) {
		this.alarmState = alarmState;
	}

	public String getAlarmAccountname() {
		return alarmAccountname;
	}

	public void setAlarmAccountname(String alarmAccountname) {
		this.alarmAccountname = alarmAccountname;
	}

	public String getAlarmLockseq() {
		return alarmLockseq;
	}

	public void setAlarmLockseq(String alarmLockseq) {
		this.alarmLockseq = alarmLockseq;
	}

	public String getAlarmPassiverelationname() {
		return alarmPassiverelationname;
	}

	public void setAlarmPassiverelationname(String alarmPassiverelationname) {
		this.alarmPassiverelationname = alarmPassiverelationname;
	}

	public String getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(String alarmType) {
		this.alarmType = alarmType;
	}

	
}
