/*
 * Plain data holder that the afinal annotations map to the norvoro_update_app table, keyed by the
 * integer id column. It holds update details such as a download URL, version name and code, a max
 * count and a click URL, all as strings. Every field except id has a plain getter and setter.
 */
package com.brilavel.smartknorns.database.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 更新APP实体
 * 
 */
@Table(name = "norvoro_update_app")
public class UpdateAppModel {

	@Id(column = "id")
	private int id;

	private String maxcount;

	private String clickurl;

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

	/**
	 * The accessor pair is spelled Downurl, while the field it reads and writes is named downUrl.
	 */
	public String getDownurl() {
		return downUrl;
	}

	public void setDownurl(String downUrl) {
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

	public String getMaxcount() {
		return maxcount;
	}

	public void setMaxcount(String maxcount) {
		this.maxcount = maxcount;
	}

	public String getClickurl() {
		return clickurl;
	}

	public void setClickurl(String clickurl) {
		this.clickurl = clickurl;
	}

}
