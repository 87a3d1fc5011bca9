/*
 * Bean for the norvoro_scenedevice_model table that holds a scene device's name, icon, password,
 * operation type and delay in whole seconds.
 */
package com.brilavel.smartplugcronus.model;

import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "norvoro_scenedevice_model")
public class SceneDeviceModel {

	private int id;
	private String icon;
	private int operateType;
	private String pwd;
	
	/**
	 * Delay in seconds as an int; no setter limits its range.
	 */
	private int delaySec;
	private String deviceName;
	public int getId() {
		return id;
	}
	/**
	 * The parameter is named dbId, but it is stored in id.
	 */
	public void setId(int dbId) {
		this.id = dbId;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public int getOperateType() {
		return operateType;
	}
	public void setOperateType(int operateType) {
		this.operateType = operateType;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getDelaySec() {
		return delaySec;
	}

	public void setDelaySec(int delaySec) {
		this.delaySec = delaySec;
	}

	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

}
