package com.brilavel.smartknorns.activity.config.model;

import android.os.Handler;
import android.widget.ImageView;

import com.brilavel.smartknorns.activity.config.interfaces.IConfigIndicatorStrategy;

/**
 * 指示灯闪烁策略: 图片在亮/灭之间切换, 每个阶段 getDurationTime() 毫秒, 直到 handler 被清空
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

    /** 亮或灭一次的时长, 毫秒 */
    protected abstract long getDurationTime();

    /** 指示灯就绪时的提示文字 */
    public abstract int getPrepareReadyText();
}
