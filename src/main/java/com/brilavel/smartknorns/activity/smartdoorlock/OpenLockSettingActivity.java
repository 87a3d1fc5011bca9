/*
 * Screen that reads one lock's identifiers and settings from the launching intent and serves as a
 * menu for three sub-screens: fingerprint management, open-lock password update and open-lock way.
 * onCreate copies the extras into fields before anything else. Each click listener reads those
 * fields when tapped and builds a new intent carrying only the subset its target screen takes. The
 * header is set up before the menu rows, and the back button just finishes the activity.
 */
package com.brilavel.smartknorns.activity.smartdoorlock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.LockInfo;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

public class OpenLockSettingActivity extends RootActivity {

	private RelativeLayout fingerprint_layout;
	private RelativeLayout openDoor_pwd_layout;
	private LinearLayout open_door_setting_layout;
	private RelativeLayout openDoor_way_layout;
	private String mac;
	private String oldpassword;
	private String sdkmac;
	private String mSoftwareVersion;
	private String mLockTemppassNum;
	private String manageUserMobile;
	private LockInfo mLockInfo;
	private String mMetertype = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.door_setting_layout);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
		// Assumes the launch intent carries extras; getExtras() returns null otherwise and this
		// first read would throw, while a missing single key just leaves its field null.
		mac = this.getIntent().getExtras().getString("mac");
		oldpassword = this.getIntent().getExtras().getString("oldpassword");
		mLockTemppassNum = this.getIntent().getExtras().getString("lockTemppassNum");
		sdkmac = this.getIntent().getExtras().getString("sdkmac");
		mSoftwareVersion = this.getIntent().getExtras().getString("softwareVersion");
		// This overwrites the empty-string default, so a missing "metertype" key leaves mMetertype
		// null rather than empty.
		mMetertype = this.getIntent().getExtras().getString("metertype");
		manageUserMobile = this.getIntent().getExtras().getString("manageUserMobile");
		// The LockInfo is not read on this screen; it is only forwarded to the fingerprint screen.
		mLockInfo = (LockInfo) getIntent().getExtras().getSerializable("lock_info");
		
		// initTop styles the header views, so it runs after initCommonHeader.
		initCommonHeader();
		initTop();
		initView();
	}

	private void initView() {
		open_door_setting_layout = (LinearLayout) findViewById(R.id.open_door_setting_layout);
		// The container is made visible explicitly rather than relying on its state in the layout.
		open_door_setting_layout.setVisibility(View.VISIBLE);

		fingerprint_layout = (RelativeLayout) findViewById(R.id.fingerprint_layout);

		fingerprint_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("softwareVersion", mSoftwareVersion);
				bundle.putString("metertype", mMetertype);
				// The fingerprint count comes from a static field of SmartLockMainActivity read at
				// tap time, so it reflects whatever that field holds then, not a value from this
				// screen's intent.
				bundle.putInt("fingeruserdnum", SmartLockMainActivity.mFingeruserdnum);
				bundle.putString("manageUserMobile", manageUserMobile);
				bundle.putString("sdkmac", sdkmac);
				bundle.putSerializable("lock_info", mLockInfo);
				Intent intent = new Intent(OpenLockSettingActivity.this, FingerprintManageActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		openDoor_pwd_layout = (RelativeLayout) findViewById(R.id.openDoor_pwd_layout);

		openDoor_pwd_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The password screen gets only sdkmac and the old password taken from this
				// screen's intent, passed on unchanged.
				Intent intent = new Intent(OpenLockSettingActivity.this, UpdateOpenLockPassword.class);
				intent.putExtra("sdkmac", sdkmac);
				intent.putExtra("oldpassword", oldpassword);
				startActivity(intent);
			}
		});

		openDoor_way_layout = (RelativeLayout) findViewById(R.id.openDoor_way_layout);

		openDoor_way_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OpenLockSettingActivity.this, OpenLockWayActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("sdkmac", sdkmac);
				bundle.putString("softwareVersion", mSoftwareVersion);
				// mLockTemppassNum is the value received in this screen's intent; nothing here
				// refreshes it.
				bundle.putString("lockTemppassNum", mLockTemppassNum);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	private void initTop() {
		commen_top_bar.setBackgroundResource(R.color.bamboo_green);
		commonheadertitle.setText(getResources().getString(R.string.door_lock_setting_open_door));
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commonheaderrightbtn.setVisibility(View.GONE);
	}

	/**
	 * Left empty, like the two overrides below, so these hooks cause no action on this screen.
	 */
	@Override
	public void initHongMiHeader() {

	}

	@Override
	public void doReceive(Intent intent) {

	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
	}
}
