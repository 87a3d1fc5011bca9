/*
 * Lets the user choose between access-point and smart configuration for the IDeviceConfig passed
 * in the "device" extra. A ConfigSelectPresenter holds that config and supplies the title, the
 * help URL and the indicator animations. When the user chooses, it calls back
 * skipToConfigChooseWiFiActivity or skipToConfigNoWiFiActivity. The generated injector wires the
 * click handlers.
 */
package com.brilavel.smartknorns.activity.config.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.activity.ConfigHelp2Activity;
import com.brilavel.smartknorns.activity.config.interfaces.IDeviceConfig;
import com.brilavel.smartknorns.activity.config.interfaces.view.IConfigSelectView;
import com.brilavel.smartknorns.activity.config.presenter.ConfigSelectPresenter;
import com.brilavel.smartknorns.base.BaseApplication;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

public class ConfigSelectActivity extends RootActivity implements
		IConfigSelectView {

	private ConfigSelectPresenter presenter;

	TextView config_title;
	TextView config_help_ap;
	TextView config_help_smart;
	TextView btn_cancel;
	
	ImageView img_indicator_smart;
	ImageView img_indicator_ap;

	public void doBuy() {
		// The shop URL is the resource string with "userId=<userid>&productId=mini" appended
		// exactly as written, so the resource must already end where a query parameter can follow.
		DataUtil.openWeb(this, this.getResources().getString(R.string.url_buy_mall) + "userId=" + userid + "&productId=mini");
	}

	public void helpAP() {
		// Both help links open the same URL built by the presenter.
		DataUtil.openWeb(this, presenter.getConfigHelpUrl(this));
	}

	public void helpSmart() {
		DataUtil.openWeb(this, presenter.getConfigHelpUrl(this));	
	}

	public void cancel() {
		this.finish();
	}

	public void goAPConfig() {
		// The presenter decides which screen comes next and calls one of the skipTo methods below.
		presenter.setAPConfigMethod(this);
	}

	public void goSmartConfig() {
		presenter.setSmartConfigMethod(this);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_select);
		// Must run before init, because initView reads the injected views.
		ButterKnife.inject(this);
		BaseApplication.getInstance().addActivity(this);
		initCommonHeader(-1);
		
		initTppBar();
		init();
	}
	
	private void initTppBar() {
		commonheadertitle.setText("");
		commonheaderleftbtn.setVisibility(View.INVISIBLE);
		commonheaderrightbtn.setBackgroundResource(R.drawable.ic_question_mark_selector);
		commonheaderrightbtn.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View view) {
				DataUtil.openWeb(ConfigSelectActivity.this,getResources().getString(R.string.config_help));
			}

		});
	}

	private void init() {
		IDeviceConfig config = (IDeviceConfig)this.getIntent().getSerializableExtra("device");
		presenter = new ConfigSelectPresenter(this, config);
		initView();
	}

	private void initView() {
		// setFlags replaces the paint's whole flag set with the underline flag alone.
		config_help_ap.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		config_help_smart.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		config_title.setText(presenter.getDeviceConfigTitle());
		// Each indicator gets its own Handler, created here on the UI thread.
		presenter.startAPIndicatorAnim(new Handler(), img_indicator_ap);
		presenter.startSmartIndicatorAnim(new Handler(), img_indicator_smart);
	}

	@Override
	public void skipToConfigChooseWiFiActivity(IDeviceConfig config) {
		// This screen is not finished, so back returns to the choice of method.
		Intent intent = new Intent(ConfigSelectActivity.this, ConfigChooseWiFiActivity.class);
		intent.putExtra("device", config);
		startActivity(intent);
	}

	@Override
	public void skipToConfigNoWiFiActivity(IDeviceConfig config) {
		Intent intent = new Intent(ConfigSelectActivity.this, ConfigHelp2Activity.class);
		intent.putExtra("device", config);
		startActivity(intent);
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
