package com.brilavel.smartknorns.activity;

import com.brilavel.smartplugcronus.R;

/**
 * 天猫魔盒遥控器 (remote type 5): sends the learned codes.
 */
public class TmallControlActivity extends ControlPanelActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.tmall_control;
	}
}
