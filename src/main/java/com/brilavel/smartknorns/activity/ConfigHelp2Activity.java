/*
 * A setup-help screen offers back and confirm buttons. Confirming needs an active Wi-Fi
 * connection; otherwise a toast is shown. When connected, it either just closes (opened with the
 * "tips" flag) or moves to the next configuration screen, chosen by whether a device type was
 * passed in.
 */
package com.brilavel.smartknorns.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.config.ui.activity.ConfigChooseWiFiActivity;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartplugcronus.R;

public class ConfigHelp2Activity extends Activity implements View.OnClickListener {
	private ImageButton back;
	private ImageButton alreadyConnection;
	private String deviceType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returns null when the "devicetype" extra is absent, overwriting the empty-string
		// default; that null later selects the Wi-Fi chooser branch.
		deviceType = getIntent().getStringExtra("devicetype");
		setContentView(R.layout.config_secondpage);
		StatusBarUtil.setColor(this, getResources().getColor(xm.com.xmuilibrary.R.color.white), 77);
		back = (ImageButton) findViewById(R.id.back);
		alreadyConnection = (ImageButton) findViewById(R.id.alreadyConenction);
		back.setOnClickListener(this);
		alreadyConnection.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.alreadyConenction:
			if (NetUtil.isWifiConnected(this)) {
				if (getIntent().getBooleanExtra("tips", false)) {
					finish();
				} else {
					if(deviceType == null) {
						Intent intent = new Intent(this, ConfigChooseWiFiActivity.class);
						// Passes the incoming "device" extra through unchanged to the Wi-Fi
						// chooser.
						intent.putExtra("device", getIntent().getSerializableExtra("device"));
						startActivity(intent);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("devicetype", deviceType);
						Intent intent = new Intent(ConfigHelp2Activity.this, DeviceConfigureNewActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
					// Runs for both branches, so this help page leaves the back stack once the
					// next screen starts.
					finish();
				}
			} else {
				Toast.makeText(this, getResources().getString(R.string.not_connected_to_wlan_1186),
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
}
