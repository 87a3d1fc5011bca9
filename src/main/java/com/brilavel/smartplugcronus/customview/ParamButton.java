/*
 * A Button that carries extra values set by the caller: a string, any object, an int, an id and a
 * flag. A click handler can read them back from the clicked view. The fields are public and also
 * have getters and setters, so both routes use the same storage.
 */
package com.brilavel.smartplugcronus.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * custom button,add param（paramStr,objParam,paramInt,boolean）
 */
public class ParamButton extends Button{
	
	public String paramStr; 
	
	public Object objParam;
	
	public int paramInt;
	
	/**
	 * btnId starts at 0 and paramBool at false, while paramStr and objParam start as null.
	 */
	public int btnId = 0;
	
	public boolean paramBool = false;

	public ParamButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ParamButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ParamButton(Context context) {
		super(context);
	}

	public String getParamStr() {
		return paramStr;
	}

	public void setParamStr(String paramStr) {
		this.paramStr = paramStr;
	}

	public Object getObjParam() {
		return objParam;
	}

	public void setObjParam(Object objParam) {
		this.objParam = objParam;
	}

	public int getParamInt() {
		return paramInt;
	}

	public void setParamInt(int paramInt) {
		this.paramInt = paramInt;
	}

	public boolean isParamBool() {
		return paramBool;
	}

	public void setParamBool(boolean paramBool) {
		this.paramBool = paramBool;
	}

	public int getBtnId() {
		return btnId;
	}

	public void setBtnId(int btnId) {
		this.btnId = btnId;
	}
	
}
