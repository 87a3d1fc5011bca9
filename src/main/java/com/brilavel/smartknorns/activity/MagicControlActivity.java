package com.brilavel.smartknorns.activity;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;

/**
 * 魔法按键遥控器 (remote type 12, "magicRemoteControl", on the RF port 3035): one key,
 * "magicButton", that sends its learned code, or learns it on the first press. The panel is the
 * RF garage panel's layout with that key, and its word, in place of the garage keys.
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
		key.setBackgroundResource(R.drawable.remote_key_selector);
		key.setContentDescription("magicButton");
		TextView word = new TextView(this);
		word.setText(R.string.magic_button_1319);
		word.setTextSize(16);
		word.setClickable(false);
		FrameLayout frame = new FrameLayout(this);
		frame.addView(key, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		frame.addView(word, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		ViewGroup panel = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
		panel.removeAllViews();
		panel.addView(frame);
		super.bindKeys();
	}
}
