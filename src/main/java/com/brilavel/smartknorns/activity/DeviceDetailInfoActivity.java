/*
 * initView wires the header and hides the kit-only rows. initData copies the extras into fields
 * and fills the text views. onResume picks the update row's text and badge from isUpdate each time
 * the screen shows. Tapping the update row while an update is known opens
 * UpdateFirewareDetailActivity for a result. A completed update replaces softV, clears isUpdate
 * and passes the returned data on to this screen's caller, so the row shows as current on the next
 * resume.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

/**
 * 设备信息: name, MAC, hardware and firmware version of a device, and the way to its firmware
 * update when a newer one is known. The device screens pass mac, pwd, ddinfo_name, hardV, softV,
 * softNew, softInfo, isUpdate and isShow.
 */
public class DeviceDetailInfoActivity extends RootActivity implements View.OnClickListener {

	/**
	 * Request code that onActivityResult matches to recognise the firmware-update screen's answer.
	 */
	private static final int REQUEST_UPDATE = 2020;

	private TextView ddinfo_img;
	private TextView ddinfo_hardV;
	private TextView ddinfo_softV;
	private TextView ddinfo_mac;
	private LinearLayout update_yc;
	private ImageView soft_image;
	private TextView soft_version;

	private String mac;
	private String ddinfo_name;
	private String hardV;
	private String softV;
	private String softNew;
	private String softInfo;
	/**
	 * Set from the "isUpdate" extra and cleared after a completed update. It drives both
	 * onResume's display and whether a tap on the update row does anything.
	 */
	private boolean isUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_detail_info);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
		initView();
		initData();
	}

	private void initView() {
		initCommonHeader();
		commonheadertitle.setText(getResources().getString(R.string.ddinfo_name_title));
		commonheaderrightbtn.setVisibility(View.INVISIBLE);
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ddinfo_img = (TextView) findViewById(R.id.ddinfo_img);
		ddinfo_hardV = (TextView) findViewById(R.id.ddinfo_hardV);
		ddinfo_softV = (TextView) findViewById(R.id.ddinfo_softV);
		ddinfo_mac = (TextView) findViewById(R.id.ddinfo_mac);
		update_yc = (LinearLayout) findViewById(R.id.update_yc);
		soft_image = (ImageView) findViewById(R.id.soft_image);
		soft_version = (TextView) findViewById(R.id.soft_version);
		update_yc.setOnClickListener(this);
		// Restart, factory reset, node settings and deleting all nodes belong to the kit (DeviceDetailInfoFoxActivity)
		findViewById(R.id.ddinfo_set_layout).setVisibility(View.GONE);
		findViewById(R.id.ddinfo_restart_layout).setVisibility(View.GONE);
		findViewById(R.id.ddinfo_restore_layout).setVisibility(View.GONE);
		findViewById(R.id.ddinfo_delete_layout).setVisibility(View.GONE);
	}

	private void initData() {
		// Extras must be present. A missing string extra leaves its field null, and the matching
		// text view then shows nothing.
		Bundle bundle = getIntent().getExtras();
		mac = bundle.getString("mac");
		ddinfo_name = bundle.getString("ddinfo_name");
		hardV = bundle.getString("hardV");
		softV = bundle.getString("softV");
		softNew = bundle.getString("softNew");
		softInfo = bundle.getString("softInfo");
		isUpdate = bundle.getBoolean("isUpdate");
		ddinfo_img.setText(ddinfo_name);
		ddinfo_mac.setText(mac);
		ddinfo_hardV.setText(hardV);
		ddinfo_softV.setText(softV);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so coming back from the update screen with isUpdate cleared
		// switches the row to the newest-version text and hides the badge.
		if (isUpdate) {
			soft_version.setText(R.string.have_new_fireware_text);
			soft_image.setVisibility(View.VISIBLE);
		} else {
			soft_image.setVisibility(View.GONE);
			soft_version.setText(R.string.version_newest);
		}
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored when no update is known, even though the listener stays attached.
		if (v.getId() == R.id.update_yc && isUpdate) {
			Bundle bundle = new Bundle();
			bundle.putString("firewaretitle", ddinfo_name);
			bundle.putString("firewareold", softV);
			bundle.putString("firewarenew", softNew);
			bundle.putString("mac", mac);
			bundle.putString("sm", softInfo);
			bundle.putString("hardV", hardV);
			// The update screen uses its own key names: the release notes go under "sm", the new
			// version under "firewarenew", and the ignore option is shown.
			bundle.putBoolean("isShowIgnore", true);
			Intent intent = new Intent(this, UpdateFirewareDetailActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_UPDATE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// UpdateFirewareDetailActivity answers 10 with back=ok once a device's update is done (a
		// lock's RESULT_OK with the new softV)
		if (requestCode == REQUEST_UPDATE && data != null
				&& (resultCode == RESULT_OK || resultCode == 10 && "ok".equals(data.getStringExtra("back")))) {
			// Only RESULT_OK carries the new version, in "softV". With code 10 the announced
			// softNew is shown instead: for softV "1.0", softNew "1.2" and result 10, the row
			// reads "1.2".
			softV = resultCode == RESULT_OK ? data.getStringExtra("softV") : softNew;
			ddinfo_softV.setText(softV);
			isUpdate = false;
			// The caller gets the update screen's own data Intent as RESULT_OK, whichever of the
			// two success shapes arrived.
			setResult(RESULT_OK, data);
		}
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
