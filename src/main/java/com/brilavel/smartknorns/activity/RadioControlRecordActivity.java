package com.brilavel.smartknorns.activity;

import com.brilavel.smartplugcronus.R;

/**
 * 收音机遥控器 keys recorded for a scene.
 */
public class RadioControlRecordActivity extends ControlRecordActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.radio_control;
	}
}
