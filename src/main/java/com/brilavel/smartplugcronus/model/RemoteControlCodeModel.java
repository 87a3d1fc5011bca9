/*
 * Row bean for the norvoro_remotecontrolcode_model table, read and written through the afinal
 * annotations. It links one remote-control button, with a display name, an alternate name and a
 * button id, to a code number and an owning remote id. Only id carries a column annotation, and no
 * setter checks its value.
 */
package com.brilavel.smartplugcronus.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name="norvoro_remotecontrolcode_model")
public class RemoteControlCodeModel {

	@Id(column="id")
	private int id;
	private String buttonName;
	private int codeNo;
	private String buttonEName;
	/**
	 * Stored as a plain int with no check that it matches an existing record.
	 */
	private int remoteControlId;
	private int buttonId;

	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getButtonName() {
		return buttonName;
	}
	public void setButtonName(String buttonName) {
		this.buttonName = buttonName;
	}
	public int getCodeNo() {
		return codeNo;
	}
	public void setCodeNo(int codeNo) {
		this.codeNo = codeNo;
	}
	public String getButtonEName() {
		return buttonEName;
	}
	public void setButtonEName(String buttonEName) {
		this.buttonEName = buttonEName;
	}
	public int getRemoteControlId() {
		return remoteControlId;
	}
	public void setRemoteControlId(int remoteControlId) {
		this.remoteControlId = remoteControlId;
	}
	public int getButtonId() {
		return buttonId;
	}
	public void setButtonId(int buttonId) {
		this.buttonId = buttonId;
	}
}
