package com.brilavel.smartknorns.activity;

import com.brilavel.smartplugcronus.R;

/**
 * 歌华机顶盒遥控器 (remote type 10): sends the cloud codes, as GhControlRecordActivity.
 */
public class GhControlActivity extends ControlPanelActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.gh_control_record;
	}

	@Override
	protected String getCloudPrefix() {
		return "gehua_tv_";
	}
}
