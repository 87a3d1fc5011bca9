/*
 * Holds device details for a plug: hardware and software version strings, device time, a timer
 * list with a separately stored length, and the delay values shown to the user. Every getter and
 * setter copies values or references directly.
 */
package com.brilavel.smartplugcronus.model;

public class DeviceInfoModel {

	private String showMiniDelay;
	public String getShowMiniDelay() {
		return showMiniDelay;
	}

	public void setShowMiniDelay(String showMiniDelay) {
		this.showMiniDelay = showMiniDelay;
	}

	private String miniDelayStr;
	public String getMiniDelayStr() {
		return miniDelayStr;
	}

	public void setMiniDelayStr(String miniDelayStr) {
		this.miniDelayStr = miniDelayStr;
	}

	private String delayTime;
	public String getDelayTime() {
		return delayTime;
	}

	public void setDelayTime(String delayTime) {
		this.delayTime = delayTime;
	}

	private String brState;
	public String getBrState() {
		return brState;
	}

	public void setBrState(String brState) {
		this.brState = brState;
	}

	private int timerListLength;
	public int getTimerListLength() {
		return timerListLength;
	}

	/**
	 * Stored apart from timerList and never derived from it, so callers must keep the two in step.
	 */
	public void setTimerListLength(int timerListLength) {
		this.timerListLength = timerListLength;
	}

	private String[] timerList;

	public String[] getTimerList() {
		return timerList;
	}

	/**
	 * Keeps the array reference itself, so later changes to the caller's array show through
	 * getTimerList.
	 */
	public void setTimerList(String[] timerList) {
		this.timerList = timerList;
	}

	private String deviceTime;

	public String getDeviceTime() {
		return deviceTime;
	}

	public void setDeviceTime(String deviceTime) {
		this.deviceTime = deviceTime;
	}

	private String hardV;

	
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

	private String softV;
}
