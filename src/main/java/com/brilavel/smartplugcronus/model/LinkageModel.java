/*
 * Row bean for a linkage rule that is read and written through the afinal SQLite annotations. It
 * ties a linkage number to a sampling id and records when the rule was added. It also holds text
 * flags for which body, temperature, humidity, brightness or timer conditions apply, whether the
 * rule is active, and whether its alerts go out by server push.
 */
package com.brilavel.smartplugcronus.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * Stored in the norvoro_linkage table; id is the key column.
 */
@Table(name = "norvoro_linkage")
public class LinkageModel {
	//本地数据
	@Id(column = "id")
	private int id;
	//联动的联动序号
	private String linkageNum;
	//联动的采样序号
	private String sceneId;
	//添加联动的日期
	private String addtime;
	//采样序号中有体感的状态
	private String hasBody;
	//采样序号中有温度的状态
	private String hasTemp;
	//采样序号中有湿度的状态
	private String hasHum;
	//采样序号中有亮度的状态
	private String hasLum;
	//采样序号中有定时的状态
	private String hasTimer;
	//采样序号下的此联动的状态
	private String isDo;
    /*
     * 标记是否将此联动对应的手机通知栏转为服务器推送
     * 1:转为服务器推送 其他：手机通知栏给予提示
     */
    private String needPush;
    /**
     * Any value other than "1", including null, keeps the alert as a notification on the phone.
     */
    public String getNeedPush() {
        return needPush;
    }

    public void setNeedPush(String needPush) {
        this.needPush = needPush;
    }
	public String getIsDo() {
		return isDo;
	}
	public void setIsDo(String isDo) {
		this.isDo = isDo;
	}
	/**
	 * The has* flags and isDo are plain strings; nothing in this class parses or checks their
	 * values.
	 */
	public String getHasTimer() {
		return hasTimer;
	}
	public void setHasTimer(String hasTimer) {
		this.hasTimer = hasTimer;
	}
	public String getHasBody() {
		return hasBody;
	}
	public void setHasBody(String hasBody) {
		this.hasBody = hasBody;
	}
	public String getHasTemp() {
		return hasTemp;
	}
	public void setHasTemp(String hasTemp) {
		this.hasTemp = hasTemp;
	}
	public String getHasHum() {
		return hasHum;
	}
	public void setHasHum(String hasHum) {
		this.hasHum = hasHum;
	}
	public String getHasLum() {
		return hasLum;
	}
	public void setHasLum(String hasLum) {
		this.hasLum = hasLum;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getLinkageNum() {
		return linkageNum;
	}
	public void setLinkageNum(String linkageNum) {
		this.linkageNum = linkageNum;
	}
	public String getSceneId() {
		return sceneId;
	}
	public void setSceneId(String sceneId) {
		this.sceneId = sceneId;
	}
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
}
