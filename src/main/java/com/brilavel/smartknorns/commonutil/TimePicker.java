/*
 * A horizontal row of three NumberPickers for hours 0–23, minutes 0–59 and seconds 0–59; setTime
 * fills them and the getters read them back.
 */
package com.brilavel.smartknorns.commonutil;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Picks hours, minutes and seconds (24-hour), for the delays of a scene.
 */
public class TimePicker extends LinearLayout {

	private NumberPicker mHour;
	private NumberPicker mMinute;
	private NumberPicker mSecond;

	public TimePicker(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		mHour = addPicker(context, 23);
		mMinute = addPicker(context, 59);
		mSecond = addPicker(context, 59);
	}

	/**
	 * Each picker starts its range at 0 and is added left to right, so the order of the calls
	 * fixes the hour, minute, second layout.
	 */
	private NumberPicker addPicker(Context context, int max) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(0);
		picker.setMaxValue(max);
		addView(picker);
		return picker;
	}

	public void setTime(int hour, int minute, int second) {
		mHour.setValue(hour);
		mMinute.setValue(minute);
		mSecond.setValue(second);
	}

	public int getCurrentHour() {
		return mHour.getValue();
	}

	public int getCurrentMinute() {
		return mMinute.getValue();
	}

	public int getCurrentSecond() {
		return mSecond.getValue();
	}
}
