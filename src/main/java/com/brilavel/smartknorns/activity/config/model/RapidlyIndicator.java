/*
 * Fast-blink indicator strategy. It supplies the fail-tip text, the prepare-ready text for a
 * rapidly flashing light, and a duration of 333, a third of the 1000 used by the slow strategies.
 */
package com.brilavel.smartknorns.activity.config.model;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import com.brilavel.smartplugcronus.R;

public class RapidlyIndicator extends ConfigIndicatorStrategyA {

	/**
	 * No-argument form for callers that only read the texts, as ColorLightDevice does.
	 */
	public RapidlyIndicator(){}
	public RapidlyIndicator(Handler mHandler, ImageView imageView,int on, int off) {
		super(mHandler, imageView, on, off);
	}

	@Override
	public String getIndicatorDescription(Context context) {
		return context.getString(R.string.minius_config_fail_tips_1_2);
	}

	@Override
	protected long getDurationTime() {
		return 333;
	}

	// 指示灯快闪时的准备就绪提示文字
	@Override
	public int getPrepareReadyText() {
		return R.string.apconfig_help_light_already_flashes_rapidly;
	}
}
