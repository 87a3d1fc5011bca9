/*
 * Row object for the norvoro_shortcut table, mapped through the afinal Id and Table annotations,
 * with a plain getter and setter for every field. In this document, LoremActivity looks a shortcut
 * up by device MAC and overwrites its isOn string from a relay reply. FirstWidgetProvider takes
 * the device MAC of the first entry in a shortcut list when the widget is enabled.
 */
package com.brilavel.smartplugcronus.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 快捷方式
 * 
 */
@Table(name = "norvoro_shortcut")
public class ShortCutModel {
	@Id(column = "id")
	private int id;

	private String shortcutType; // 快捷方式的分类

	/**
	 * Kept as a string; LoremActivity fills it with the fourth %-separated field of a reply ending
	 * in "rack", for example "open".
	 */
	private String isOn; // 插座的开关状态

	private int relatedid; // 关联的id

	private int icon; // 图标

	private int orderNo;

	private String title; // 名称

	/**
	 * pluginMac, pluginType and deviceTitle start as empty strings, so a new instance returns ""
	 * for them. shortcutType, isOn, title and deviceMac stay null until they are set.
	 */
	private String pluginMac = ""; // 插件的mac地址

	private String pluginType = ""; // 插件的设备类型

	private String deviceMac; // 设备mac地址

	/**
	 * Online state is an int, unlike the string isOn switch state above.
	 */
	private int isOnline;  // 设备是否在线

	private String deviceTitle = ""; // 设备名称

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getShortcutType() {
		return shortcutType;
	}

	public void setShortcutType(String shortcutType) {
		this.shortcutType = shortcutType;
	}

	public String getIsOn() {
		return isOn;
	}

	public void setIsOn(String isOn) {
		this.isOn = isOn;
	}

	public int getRelatedid() {
		return relatedid;
	}

	public void setRelatedid(int relatedid) {
		this.relatedid = relatedid;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPluginMac() {
		return pluginMac;
	}

	public void setPluginMac(String pluginMac) {
		this.pluginMac = pluginMac;
	}

	public String getDeviceMac() {
		return deviceMac;
	}

	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}

	public int getIsOnline() {
		return isOnline;
	}

	public void setIsOnline(int isOnline) {
		this.isOnline = isOnline;
	}

	public String getPluginType() {
		return pluginType;
	}

	public void setPluginType(String pluginType) {
		this.pluginType = pluginType;
	}

	public String getDeviceTitle() {
		return deviceTitle;
	}

	public void setDeviceTitle(String deviceTitle) {
		this.deviceTitle = deviceTitle;
	}

}
