/*
 * Settings screen with a row that opens WornActivity, a switch stored in private preferences, and
 * an update row. At start the switch is restored from key "x" in preference file "x", and each
 * change is committed back, with a short vibration when it is turned on. The update row starts
 * UpdateAppService when the service's static isUpdate flag is set, and otherwise shows a toast.
 * canUpate fetches a version JSON over HTTP, parses it with Gson and compares its version code
 * with the installed one.
 */
package com.brilavel.smartplugcronus.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.customview.SwitchButton;
import com.brilavel.smartplugcronus.model.UpdateAppModel;
import com.brilavel.smartplugcronus.service.UpdateAppService;
import com.brilavel.smartplugcronus.util.ConfigUtil;
import com.brilavel.smartplugcronus.util.NetUtil;
import com.umeng.analytics.MobclickAgent;

public class SetinfoActivity extends ActionBarActivity {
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
		this.getSupportActionBar().setHomeButtonEnabled(true);
		setContentView(R.layout.setinfo);
		SharedPreferences use = getSharedPreferences("x", MODE_PRIVATE);
		// Defaults to false when the switch has never been saved, so the first launch shows it
		// off.
		boolean a = use.getBoolean("x", false);
		worn_layout = (RelativeLayout) findViewById(R.id.worn_layout);
		updateapp = (RelativeLayout) findViewById(R.id.updateapp);
		worn_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(SetinfoActivity.this, WornActivity.class);
				startActivity(intent);
			}
		});
		SwitchButton sb = (SwitchButton) findViewById(R.id.set_zd_sbt);
		// Only the checked state is applied; otherwise the switch keeps its layout default.
		if (a == true) {
			sb.setChecked(true);
		}
		sb.setOnChangedListener(new SwitchButton.OnChangedListener() {

			@Override
			public void OnChanged(SwitchButton wiperSwitch, boolean checkState) {
				if (checkState) {
					Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					// A 50 ms pulse, given only when the switch is turned on.
					vibrator.vibrate(50);
				}
				SharedPreferences preferences = getSharedPreferences("x",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("x", checkState);
				// commit writes synchronously, so the new state is on disk before the listener
				// returns.
				editor.commit();

			}
		});

		updateapp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The static flag is read at tap time, and this screen never sets it.
				if (UpdateAppService.isUpdate) {
					Intent intent = new Intent(SetinfoActivity.this,
							UpdateAppService.class);
					startService(intent);
				} else {
					Toast.makeText(SetinfoActivity.this, "当前已是最新版本",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Returns true only when the remote code is strictly greater than the installed one, e.g.
	 * remote 12 against installed 11 gives true, while 12 against 12 gives false. A network error,
	 * bad JSON or a non-numeric verCode is printed and leaves the result false.
	 */
	private boolean canUpate() {
		boolean result = false;
		try {
			String verjson = NetUtil.getContent("http://app.vendor.example/ver.json");

			Gson gson = new Gson();
			UpdateAppModel updateModel = gson.fromJson(verjson,
					UpdateAppModel.class);
			// A null parse result skips the comparison and leaves the result false.
			if (updateModel != null) {
				// 拿到远程版本号和本地版本号对比
				int newVerCode = Integer.parseInt(updateModel.getVerCode());
				int vercode = ConfigUtil.getVerCode(SetinfoActivity.this);
				if (newVerCode > vercode) {
					result = true;
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}
}
