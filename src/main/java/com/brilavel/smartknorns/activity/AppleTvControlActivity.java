package com.brilavel.smartknorns.activity;

import com.brilavel.smartplugcronus.R;

/**
 * Apple TV 遥控器 (remote type 8): sends the cloud codes, as AppleTvControlRecordActivity.
 */
public class AppleTvControlActivity extends ControlPanelActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.apple_control_record;
	}

	@Override
	protected String getCloudPrefix() {
		return "apple_tv_";
	}
}
