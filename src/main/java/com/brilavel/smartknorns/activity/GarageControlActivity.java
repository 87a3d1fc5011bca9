package com.brilavel.smartknorns.activity;

import com.brilavel.smartplugcronus.R;

/**
 * 车库门遥控器 (remote type 9): sends the learned codes.
 */
public class GarageControlActivity extends ControlPanelActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.garage_control;
	}
}
