package com.brilavel.smartknorns.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形数值进度
 * RoundProgressBar that shows the value itself in the middle (the current power on the
 * auto-blackout screen) instead of a percentage.
 */
public class RoundProgressView extends RoundProgressBar {

    public RoundProgressView(Context context) {
        super(context);
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String getText() {
        return String.valueOf((int) progress);
    }
}
