package com.brilavel.smartplugcronus.model;

/**
 * 更新APP实体
 * 
 */
public class UpdateAppModel {

	private String hasNewFound;

	private String downUrl;

	private String isShow;

	private String verName;

	private String verCode;

	public String getHasNewFound() {
		return hasNewFound;
	}

	public void setHasNewFound(String hasNewFound) {
		this.hasNewFound = hasNewFound;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getIsShow() {
		return isShow;
	}

	public void setIsShow(String isShow) {
		this.isShow = isShow;
	}

	public String getVerName() {
		return verName;
	}

	public void setVerName(String verName) {
		this.verName = verName;
	}

	public String getVerCode() {
		return verCode;
	}

	public void setVerCode(String verCode) {
		this.verCode = verCode;
	}

}
