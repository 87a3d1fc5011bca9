/*
 * Row bean for the norvoro_scene_record table, with one row per button press recording which
 * control and button, when, and the button's display names.
 */
package com.brilavel.smartplugcronus.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/*
 * 场景记录表，用来记录按键的按动
 */
@Table(name="norvoro_scene_record")
public class SceneRecordModel {
	
	@Id(column="id")
	private int id;
	private int controlId;//插座id
	private int buttonId;//按键对应的编号
	/**
	 * Stored as a long; the unit is whatever the caller that fills it uses.
	 */
	private long pressTime;//按动的时间
	private String buttonName;//遥控编辑界面，对应按键名称
	/**
	 * Starts as an empty string rather than null, unlike buttonName.
	 */
	private String buttonEname = "";//默认界面，对应按键名称

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getControlId() {
		return controlId;
	}
	public void setControlId(int controlId) {
		this.controlId = controlId;
	}
	public int getButtonId() {
		return buttonId;
	}
	public void setButtonId(int buttonId) {
		this.buttonId = buttonId;
	}
	public long getPressTime() {
		return pressTime;
	}
	public void setPressTime(long pressTime) {
		this.pressTime = pressTime;
	}
	public String getButtonName() {
		return buttonName;
	}
	public void setButtonName(String buttonName) {
		this.buttonName = buttonName;
	}
	public String getButtonEname() {
		return buttonEname;
	}
	public void setButtonEname(String buttonEname) {
		this.buttonEname = buttonEname;
	}
	

}
