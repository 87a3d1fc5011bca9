package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartknorns.service.UpdateAppService;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置: network repair (WornActivity), key vibration and the app update.
 */
public class SettingActivity extends SuperBaseActivity {
	private RelativeLayout worn_layout, updateapp;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setinfo);
		// The remote-control screens read the vibration switch from the "x" file under key "x".
		SharedPreferences use = getSharedPreferences("x", MODE_PRIVATE);
		boolean isVibrate = use.getBoolean("x", false);
		worn_layout = (RelativeLayout) findViewById(R.id.worn_layout);
		updateapp = (RelativeLayout) findViewById(R.id.updateapp);
		worn_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, WornActivity.class);
				startActivity(intent);
			}
		});
		SwitchButton sb = (SwitchButton) findViewById(R.id.set_zd_sbt);
		if (isVibrate == true) {
			sb.setChecked(true);
		}
		sb.setOnChangedListener(new SwitchButton.OnChangedListener() {

			@Override
			public void OnChanged(SwitchButton wiperSwitch, boolean checkState) {
				if (checkState) {
					Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					vibrator.vibrate(50);
				}
				SharedPreferences preferences = getSharedPreferences("x", MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("x", checkState);
				editor.commit();
			}
		});

		updateapp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// the service asks for the newest version and offers it, or tells this is the latest
				Intent intent = new Intent(SettingActivity.this, UpdateAppService.class);
				startService(intent);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	@Override
	public void initHongMiHeader() {
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
	}

	@Override
	public void doReceive(Intent intent) {
	}
}
