/*
 * Row object for the norvoro_speech table, mapped with the afinal Id and Table annotations,
 * holding a speech name, a speech type and a related id, each with a plain getter and setter.
 */
package com.brilavel.smartplugcronus.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 语音
 * 
 */
@Table(name = "norvoro_speech")
public class SpeechModel {

	@Id(column = "id")
	private int id;

	private String speechName; // 语音

	private String speechType; // 语音类型

	/**
	 * Stored as a String, unlike the int relatedid in ShortCutModel.
	 */
	private String relationId; // 关联的id

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSpeechName() {
		return speechName;
	}

	public void setSpeechName(String speechName) {
		this.speechName = speechName;
	}

	public String getSpeechType() {
		return speechType;
	}

	public void setSpeechType(String speechType) {
		this.speechType = speechType;
	}

	public String getRelationId() {
		return relationId;
	}

	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}

}
