/*
 * A Button that carries extra caller values, a string, an object, an int, a flag and an id, so a
 * click handler can read them from the button itself. The fields are public and also have getters
 * and setters; the button adds no behaviour of its own.
 */
package com.brilavel.smartknorns.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ParamButton extends Button {
    public String paramStr;
    public Object objParam;
    public int paramInt;
    /**
     * The flag starts false and the id starts at 0 until a caller sets them.
     */
    public boolean paramBool = false;
    public int btnId = 0;
    public ParamButton(Context context) {
        super(context);
    }

    public ParamButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParamButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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
