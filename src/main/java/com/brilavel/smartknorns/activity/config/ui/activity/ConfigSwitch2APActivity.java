/*
 * Guides the user to join the device's own Wi-Fi access point, then hands over to
 * ConfigProcessingActivity. The presenter is built in init from the "device" extra. It supplies
 * the current SSID, the configured SSID and the access-point name prefix, and through initView the
 * instruction image and model name. Each onResume, including the return from the system Wi-Fi
 * picker, checks again whether the phone is on the access point.
 */
package com.brilavel.smartknorns.activity.config.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.activity.config.interfaces.IDeviceConfig;
import com.brilavel.smartknorns.activity.config.interfaces.view.IConfigSwitch2APView;
import com.brilavel.smartknorns.activity.config.presenter.ConfigSwitch2APPresenter;
import com.brilavel.smartknorns.base.BaseApplication;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

public class ConfigSwitch2APActivity extends RootActivity implements
		IConfigSwitch2APView {

	TextView text_instr;
	ImageView img_instr;
	TextView text_current_wifi;
    TextView text_notice;
	
	private ConfigSwitch2APPresenter presenter;

	/**
	 * Opens the system Wi-Fi picker. The extras ask the settings screen for a button bar with
	 * "done" and "back" labels.
	 */
	public void setWiFi() {
		Intent intent = new Intent();
		intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
		intent.putExtra("extra_prefs_show_button_bar", true);
		intent.putExtra("extra_prefs_set_next_text", getResources().getString(R.string.account_done));
		intent.putExtra("extra_prefs_set_back_text", getResources().getString(R.string.common_back));
		this.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_switch2_ap);
		BaseApplication.getInstance().addActivity(this);
		ButterKnife.inject(this);
		initCommonHeader(-1);
		initTopBar();
		init();
	}

	private void initTopBar() {
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		this.commonheaderrightbtn.setVisibility(View.INVISIBLE);
		commonheadertitle.setText(R.string.ap_configuration_257);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String cur = presenter.getCurrentSSID();
		String conf = presenter.getConfigSSID();
		String str = getResources().getString(R.string.current_wifi_1);
		// The current_wifi_1 format string is filled with the configured network's SSID.
		text_current_wifi.setText(String.format(str, conf));

		// Once the phone has joined the device's access point, continue with the configuration
		if (cur.startsWith(presenter.getAP())) {
			Intent intent = new Intent(ConfigSwitch2APActivity.this, ConfigProcessingActivity.class);
			intent.putExtra("device", this.getIntent().getSerializableExtra("device"));
			intent.putExtra("ap_ssid", cur);
			// This activity is not finished, so coming back to it while still on the access point
			// starts processing again.
			this.startActivity(intent);
		}
	}

	private void init() {
		IDeviceConfig config = (IDeviceConfig)this.getIntent().getSerializableExtra("device");
		presenter = new ConfigSwitch2APPresenter(this, this, config);
	}

	@Override
	public void initView(String model, int bgId) {
		this.img_instr.setImageResource(bgId);

		String str = getResources().getString(R.string.connct_ok_sp3_1);
		// connct_ok_sp3_1 is filled with the model name and with the app name from the base
		// module's resources.
		text_instr.setText(String.format(str, model, getResources().getString(com.base.R.string.app_name)));

        str = getResources().getString(R.string.config_ap_notice);
        text_notice.setText(String.format(str, model));
	}

	@Override
	public void doReceive(Intent intent) {
		
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
		
	}

	@Override
	public void initHongMiHeader() {
	}

}
