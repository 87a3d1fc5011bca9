package com.brilavel.smartknorns.activity;

import com.brilavel.smartplugcronus.R;

/**
 * 车库门遥控器 keys recorded for a scene.
 */
public class GarageControlRecordActivity extends ControlRecordActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.garage_control;
	}
}
