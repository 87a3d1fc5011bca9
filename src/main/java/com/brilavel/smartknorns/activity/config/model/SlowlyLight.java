/*
 * Slow-blink strategy with the same duration of 1000 and the same prepare-ready text as
 * SlowlyIndicator. Only the description differs, naming a blue light that flashes slowly.
 */
package com.brilavel.smartknorns.activity.config.model;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import com.brilavel.smartplugcronus.R;

public class SlowlyLight extends ConfigIndicatorStrategyA {

	/**
	 * No-argument form for reading texts when there is no image view to animate.
	 */
	public SlowlyLight(){}

	public SlowlyLight(Handler mHandler, ImageView imageView,int on, int off) {
		super(mHandler, imageView, on, off);
	}

	@Override
	public String getIndicatorDescription(Context context) {
		return context.getResources().getString(R.string.config_light_blue_flashes_slowly);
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
