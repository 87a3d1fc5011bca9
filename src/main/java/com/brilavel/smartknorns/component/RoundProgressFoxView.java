package com.brilavel.smartknorns.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 湿度圆环
 * Round progress for the humiture screen: takes the humidity as a float, fills the ring to that
 * percentage and shows it in the middle.
 */
public class RoundProgressFoxView extends RoundProgressBar {

    public RoundProgressFoxView(Context context) {
        super(context);
    }

    public RoundProgressFoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundProgressFoxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public synchronized void setProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }
}
