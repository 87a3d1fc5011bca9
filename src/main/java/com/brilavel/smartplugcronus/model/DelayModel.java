/*
 * Plain data holder for one smart schedule entry. It keeps on, off and overall states, repeat and
 * date text, the real-time strings for opening and closing, and the seconds left until each. Every
 * field is read and written through its own getter and setter with no checks or conversion, so
 * values keep whatever format the caller uses.
 */
package com.brilavel.smartplugcronus.model;

/**
 * 名称：DelayModel
 * 功能描述 设置智能排程 的bean实体
 */
public class DelayModel {
	/*
     * 假设打开时间已到
	 */
	private String delayHasOpenTimeState;
	/*
	 * 假设关闭时间已到
	 */
	private String delayHasCloseTimeState;
    /*
     * 关闭智能排程的实时时间
     */
    private String delayCloseRealTime;
    /*
     * 打开智能排程的实时时间
     */
    private String delayOpenRealTime;
	/*
	 * 打开智能排程的距离秒
	 */
	private long delayOpenLongTime;
    public String getDelayHasOpenTimeState() {
        return delayHasOpenTimeState;
    }

    public void setDelayHasOpenTimeState(String delayHasOpenTimeState) {
        this.delayHasOpenTimeState = delayHasOpenTimeState;
    }

    public String getDelayHasCloseTimeState() {
        return delayHasCloseTimeState;
    }

    public void setDelayHasCloseTimeState(String delayHasCloseTimeState) {
        this.delayHasCloseTimeState = delayHasCloseTimeState;
    }

	public String getDelayCloseRealTime() {
		return delayCloseRealTime;
	}

	/**
	 * The parameter is named delayRealTime, but it sets delayCloseRealTime.
	 */
	public void setDelayCloseRealTime(String delayRealTime) {
		this.delayCloseRealTime = delayRealTime;
	}

    public String getDelayOpenRealTime() {
        return delayOpenRealTime;
    }

    public void setDelayOpenRealTime(String delayOpenRealTime) {
        this.delayOpenRealTime = delayOpenRealTime;
    }

	/**
	 * The seconds until opening, kept as a long next to the open real-time string.
	 */
	public long getDelayOpenLongTime() {
		return delayOpenLongTime;
	}

	/**
	 * The parameter is named delayLongTime, but it sets delayOpenLongTime.
	 */
	public void setDelayOpenLongTime(long delayLongTime) {
		this.delayOpenLongTime = delayLongTime;
	}

	/**
	 * The open, close and overall states, the repeat value and the date are kept as plain strings;
	 * no method here parses or checks them.
	 */
	private String delayOpenState;
	private String delayCloseState;
	private String delayRepeat;
	private String delayDate;
	private String delayState;
	/*
	 * 关闭智能排程的距离秒
	 */
	private long delayCloseLongTime;

	public String getDelayOpenState() {
		return delayOpenState;
	}
	/**
	 * The close counterpart of getDelayOpenLongTime, also in seconds.
	 */
	public long getDelayCloseLongTime() {
		return delayCloseLongTime;
	}

	public void setDelayCloseLongTime(long delayCloseLongTime) {
		this.delayCloseLongTime = delayCloseLongTime;
	}
	public void setDelayOpenState(String delayOpenState) {
		this.delayOpenState = delayOpenState;
	}
	public String getDelayCloseState() {
		return delayCloseState;
	}
	public void setDelayCloseState(String delayCloseState) {
		this.delayCloseState = delayCloseState;
	}
	public String getDelayRepeat() {
		return delayRepeat;
	}
	public void setDelayRepeat(String delayRepeat) {
		this.delayRepeat = delayRepeat;
	}
	public String getDelayDate() {
		return delayDate;
	}
	public void setDelayDate(String delayDate) {
		this.delayDate = delayDate;
	}
	public String getDelayState() {
		return delayState;
	}
	public void setDelayState(String delayState) {
		this.delayState = delayState;
	}
}
