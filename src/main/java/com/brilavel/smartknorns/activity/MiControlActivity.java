package com.brilavel.smartknorns.activity;

import com.brilavel.smartplugcronus.R;

/**
 * 小米盒子遥控器 (remote type 7): sends the cloud codes, as MiControlRecordActivity.
 */
public class MiControlActivity extends ControlPanelActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.mi_control_record;
	}

	@Override
	protected String getCloudPrefix() {
		return "xiaomi_tv_";
	}
}
