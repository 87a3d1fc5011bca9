/*
 * Slow-blink indicator strategy with a duration of 1000, three times the 333 of RapidlyIndicator,
 * plus slow-flash fail-tip and prepare-ready texts.
 */
package com.brilavel.smartknorns.activity.config.model;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import com.brilavel.smartplugcronus.R;

public class SlowlyIndicator extends ConfigIndicatorStrategyA {

	/**
	 * No-argument form for callers that only read texts, as ColorLightDevice does for its WiFi
	 * description.
	 */
	public SlowlyIndicator(){}

	public SlowlyIndicator(Handler mHandler, ImageView imageView,int on, int off) {
		super(mHandler, imageView, on, off);
	}

	@Override
	public String getIndicatorDescription(Context context) {
		return context.getResources().getString(R.string.minius_config_fail_tips_1_1);
	}

	@Override
	protected long getDurationTime() {
		return 1000;
	}
	// 指示灯慢闪时的准备就绪提示文字
	@Override
	public int getPrepareReadyText() {
		return R.string.apconfig_help_light_already_flashes_slowly;
	}
}
