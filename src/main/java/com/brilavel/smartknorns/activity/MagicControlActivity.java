package com.brilavel.smartknorns.activity;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilavel.smartplugcronus.R;

/**
 * 魔法按键遥控器 (remote type 12, "magicRemoteControl", on the RF port 3035): one key,
 * "magicButton", that sends its learned code, or learns it on the first press. The panel is the
 * RF garage panel's layout with that key added.
 */
public class MagicControlActivity extends ControlPanelActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.garage_control;
	}

	@Override
	protected void bindKeys() {
		ImageView key = new ImageView(this);
		key.setImageResource(R.drawable.home_magic_control);
		key.setContentDescription("magicButton");
		ViewGroup panel = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		panel.addView(key);
		super.bindKeys();
	}
}
