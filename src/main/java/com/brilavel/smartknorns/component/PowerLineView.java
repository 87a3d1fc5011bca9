package com.brilavel.smartknorns.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 功率曲线
 * The day's power curve on the electricity screen: a SuperLineChartView fed with power_ack
 * replies, with the current power written at the top.
 */
public class PowerLineView extends SuperLineChartView {

    public PowerLineView(Context context) {
        super(context);
    }

    public PowerLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PowerLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns false without drawing when the surface is not ready yet; the callers retry.
     */
    public boolean mDraw(Context context, String mData, String typeAttr, String nowPower) {
        return mDraw(mData, typeAttr, nowPower);
    }
}
