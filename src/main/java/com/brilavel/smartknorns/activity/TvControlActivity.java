package com.brilavel.smartknorns.activity;

import com.brilavel.smartplugcronus.R;

/**
 * 电视遥控器 (remote type 2): sends the learned codes.
 */
public class TvControlActivity extends ControlPanelActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.tv_control;
	}
}
