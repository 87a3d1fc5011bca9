package com.brilavel.smartknorns.activity.snj.view;

import android.content.Context;
import android.util.AttributeSet;

import com.brilavel.smartknorns.activity.healthpot.view.HealthPotCircleSeekBar;

/**
 * The foot bath's circular countdown. It is the health pot's circle seek bar (same
 * R.styleable.CircleSeekBar attributes): while a mode runs it shows the remaining minutes as H:MM
 * with the ring for the time left, otherwise the start picture.
 */
public class CircleSeekBar extends HealthPotCircleSeekBar {

    public CircleSeekBar(Context context) {
        super(context);
    }

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * true shows the remaining time, false the start picture.
     */
    public void setIsShowProgressText(boolean isShow) {
        setmIsShowProgressText(isShow ? SEEKBAR_ORDER_TIME : SEEKBAR_BEGIN);
        invalidate();
    }

    /**
     * Takes the minutes left; they are also the time shown.
     */
    @Override
    public void setProgress(int progress) {
        setHh(progress);
        super.setProgress(progress);
    }
}
