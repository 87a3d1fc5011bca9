/*
 * Prepare screen shown before configuration: it displays instructions and an animated indicator
 * supplied by ConfigPreparePresenter. The user must tick a checkbox confirming the indicator
 * before Next is enabled. next only delegates to the presenter, which holds this activity as its
 * IConfigPrepareView. The two skip methods are the view callbacks that open the no-WiFi help or
 * the WiFi chooser with the device.
 */
package com.brilavel.smartknorns.activity.config.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.activity.ConfigHelp2Activity;
import com.brilavel.smartknorns.activity.config.interfaces.IDeviceConfig;
import com.brilavel.smartknorns.activity.config.interfaces.view.IConfigPrepareView;
import com.brilavel.smartknorns.activity.config.presenter.ConfigPreparePresenter;
import com.brilavel.smartknorns.base.BaseApplication;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

public class ConfigPrepareActivity extends RootActivity implements IConfigPrepareView{



	TextView config_title;
	ImageView config_light;

	TextView light_issue;

	TextView config_intro;

	CheckBox checkbox;

	Button btn_next;

	private ConfigPreparePresenter presenter;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_prepare);
		// Adds itself to BaseApplication's list of activities.
		BaseApplication.getInstance().addActivity(this);
		ButterKnife.inject(this);
		initCommonHeader(-1);
		initTopBar();
		// The header's help listener reads presenter only when clicked, so creating the presenter
		// after initTopBar is fine.
		init();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void initTopBar() {
		commonheaderrightbtn
				.setBackgroundResource(R.drawable.ic_question_mark_selector);
		commonheaderrightbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DataUtil.openWeb(ConfigPrepareActivity.this,
						presenter.getConfigHelpUrl());
			}
		});

		commonheaderleftbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back closes only this screen.
				ConfigPrepareActivity.this.finish();
			}
		});
	}

	private void init() {
		// The "device" extra is cast to IDeviceConfig; a missing extra gives the presenter null.
		presenter = new ConfigPreparePresenter(this, this, (IDeviceConfig)getIntent().getSerializableExtra(
				"device"));
		initView();
	}

	private void initView() {
		config_title.setText(presenter.getConfigInstruction());
		config_intro.setText(presenter.getConfigInstruction2());
		light_issue.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		light_issue.getPaint().setAntiAlias(true);// 抗锯齿
		checkbox.setText(presenter.getIndicatorCheckText());
		// A new Handler is created on the UI thread here to drive the indicator animation.
		presenter.startIndicatorAnim(new Handler(), config_light);
		if (presenter.isShowIndicatorError()) {
			light_issue.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the link's space, so the layout does not shift.
			light_issue.setVisibility(View.INVISIBLE);
		}
		// Next starts disabled; onCheckChanged copies the checkbox state, so unticking disables it
		// again.
		btn_next.setEnabled(false);
	}

	public void onCheckChanged(boolean checked) {
		btn_next.setEnabled(checked);
	}

	public void skipToAPHelp() {
		Intent it = new Intent(this, APConfigHelpActivity.class);
		// Forwards the raw serializable extra without casting it.
		it.putExtra("device", getIntent().getSerializableExtra("device"));
		startActivity(it);
	}

	public void next() {
		presenter.setAPConfigMethod();
	}
	

	@Override
	public void skipToConfigNoWiFiActivity(IDeviceConfig device) {
		Intent it = new Intent(this, ConfigHelp2Activity.class);
		it.putExtra("device", device);
		startActivity(it);
	}

	@Override
	public void skipToConfigChooseWiFiActivity(IDeviceConfig device) {
		Intent it = new Intent(this, ConfigChooseWiFiActivity.class);
		it.putExtra("device", device);
		startActivity(it);
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {

	}

	@Override
	public void doReceive(Intent intent) {

	}

	@Override
	public void initHongMiHeader() {

	}
}
