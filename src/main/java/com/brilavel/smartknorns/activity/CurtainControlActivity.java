package com.brilavel.smartknorns.activity;

import com.brilavel.smartplugcronus.R;

/**
 * 窗帘遥控器 (remote type 3): sends the learned codes (on the RF port 3035 it was created with).
 */
public class CurtainControlActivity extends ControlPanelActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.curtain_control;
	}
}
