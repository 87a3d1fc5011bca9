package com.brilavel.smartknorns.activity.config.interfaces;

import android.content.Context;

/**
 * 配网时设备指示灯的提示策略
 */
public interface IConfigIndicatorStrategy {

    void startAnimation();

    String getIndicatorDescription(Context context);
}
