package com.brilavel.smartknorns.activity;

import com.brilavel.smartplugcronus.R;

/**
 * 收音机遥控器 (remote type 6): sends the learned codes.
 */
public class RadioControlActivity extends ControlPanelActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.radio_control;
	}
}
