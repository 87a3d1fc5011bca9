package com.brilavel.smartknorns.activity.config.model;

import android.os.Handler;
import android.widget.ImageView;

import com.brilavel.smartknorns.activity.config.interfaces.IConfigIndicatorStrategy;

/**
 * Blinking indicator: the image switches between on and off every getDurationTime() ms until
 * the handler is cleared.
 */
public abstract class ConfigIndicatorStrategyA implements IConfigIndicatorStrategy {

    private Handler mHandler;
    private ImageView imageView;
    private int on;
    private int off;
    private boolean isOn;

    public ConfigIndicatorStrategyA() {
    }

    public ConfigIndicatorStrategyA(Handler mHandler, ImageView imageView, int on, int off) {
        this.mHandler = mHandler;
        this.imageView = imageView;
        this.on = on;
        this.off = off;
    }

    @Override
    public void startAnimation() {
        if (mHandler == null || imageView == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                isOn = !isOn;
                imageView.setImageResource(isOn ? on : off);
                mHandler.postDelayed(this, getDurationTime());
            }
        });
    }

    /** Length of one on or off phase, in ms */
    protected abstract long getDurationTime();

    /** Text telling the indicator is ready */
    public abstract int getPrepareReadyText();
}
