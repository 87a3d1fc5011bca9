/*
 * Supplies only the description text for a white light that stays on; other behavior is inherited
 * from ConfigIndicatorStrategyB.
 */
package com.brilavel.smartknorns.activity.config.model;

import android.content.Context;

import com.brilavel.smartplugcronus.R;

/**
 * 智能配模式--》白灯开 策略
 */
public class WhiteLightOnStrategy extends ConfigIndicatorStrategyB {
    @Override
    public String getIndicatorDescription(Context context) {
        return context.getResources().getString(R.string.config_intro_white_light_on);
    }
}
