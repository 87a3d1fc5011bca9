package com.brilavel.smartknorns.activity.config.model;

import android.content.Context;

import com.brilavel.smartplugcronus.R;

/**
 * WiFi配网模式--》黄灯 闪烁策略
 */
public class YellowLightFlickerStrategy extends ConfigIndicatorStrategyB {
	/**
	 * Only the description differs; everything else comes from ConfigIndicatorStrategyB.
	 */
	@Override
	public String getIndicatorDescription(Context context) {
		return context.getResources().getString(R.string.config_intro_yellow_light_blinking);
	}
}
