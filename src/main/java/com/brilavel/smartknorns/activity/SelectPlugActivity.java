/*
 * Shows a grid of the stored plugin modules that have a shortcut with a matching MAC and whose
 * device record exists, and opens the matching remote-control panel when one is tapped. onCreate
 * filters the modules into map rows keyed "text", "mac", "pluginName" and "image", hands that same
 * list to the grid adapter, and the click listener reads rows back by position. The "flag" intent
 * extra changes which modules qualify and is passed on to the RF panel. The header and action bar
 * give three ways back, and each one finishes the activity.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartknorns.adapter.SelectPlugGridAdapter;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DevicePluginModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

/**
 * 面板列表A
 */
public class SelectPlugActivity extends SuperBaseActivity {
	/** 空调控制 */
	View airControl;

	private FinalDb db;
	/**
	 * Row data shared by the adapter and the click listener, so a grid position is also an index
	 * into this list.
	 */
	private List<Map<String, Object>> list;

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking is paired here with the onPause call so each visible period is
		// counted once.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		db = FinalDb.create(this);
		setContentView(R.layout.selectplug);

		getActionBar().setHomeButtonEnabled(true);

		GridView gridView = (GridView) findViewById(R.id.plugGrid);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		list = new ArrayList<Map<String, Object>>();
		// A null shortcut list leaves isShow false for every module, so the grid ends up empty.
		List<ShortCutModel> shortCutList = ShortcutDao.getDeviceAll(this);

		// This local list hides the field of the same name, so the grid rows are reached through
		// this.list below.
		List<DevicePluginModel> list = db.findAll(DevicePluginModel.class);
		// Read once and captured by the click listener; only the RF panel receives it.
		final String flag = getIntent().getStringExtra("flag");

		for (DevicePluginModel devicePluginModel : list) {

			boolean isShow = false;
			if (shortCutList != null) {
				for (ShortCutModel shortCutModel : shortCutList) {

					// Shortcuts without a MAC are skipped; the first shortcut with a matching MAC
					// is enough to show the module.
					if (shortCutModel.getDeviceMac() != null
							&& shortCutModel.getDeviceMac().equals(
									devicePluginModel.getMac())) {
						isShow = true;
						break;
					} 
				}
			}

			if (!isShow) {
				continue;
			}
			// 只显示有快捷方式的模块
			String moduleMac = devicePluginModel.getMac();
			String pluginName = devicePluginModel.getPluginName();
			// 取得模块对应的设备
			DeviceModel deviceModel = DeviceDao
					.getDeviceByMac(this, moduleMac);
			// Only the modules the caller counted are shown: ir_module and rf_module, or for the
			// door sensor ("mc" flag) rf_module off version 9. Modules whose device is missing from
			// the device table are skipped. A null pluginName would throw here.
			if (deviceModel != null && ("mc".equals(flag) ? pluginName.equals("rf_module") && deviceModel.getVersion() != 9
					: pluginName.equals("ir_module") || pluginName.equals("rf_module"))) {

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("text", deviceModel.getName());
				map.put("mac", moduleMac);
				map.put("pluginName", pluginName);
				// Any module other than ir_module gets the RFID icon. For example, an rf_module on
				// version 9 is listed with that icon when no flag is given, but is dropped when
				// the flag is "mc".
				if (pluginName.equals("ir_module")) {
					map.put("image", R.drawable.home_remotecontrol_icon);
				} else {
					map.put("image", R.drawable.home_rfid_icon);
				}
				this.list.add(map);
			}

		}
		SelectPlugGridAdapter adapter = new SelectPlugGridAdapter(
				SelectPlugActivity.this, this.list);

		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				Map<String, Object> map = SelectPlugActivity.this.list
						.get(position);
				// Both values were stored as strings in onCreate, so toString returns them
				// unchanged.
				String mac = map.get("mac").toString();
				String pluginName = map.get("pluginName").toString();

				// The IR panel gets only the MAC, while the RF panel also gets the flag.
				if (pluginName.equals("ir_module")) {
					Intent intent = new Intent(SelectPlugActivity.this,
							RemoteControlPanelIRActivity.class);
					intent.putExtra("mac", mac);
					startActivity(intent);

				} else {
					Intent intent = new Intent(SelectPlugActivity.this,
							RemoteControlPanelRFActivity.class);
					intent.putExtra("flag", flag);
					intent.putExtra("mac", mac);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only the home item finishes the activity, but true is returned for every item, so other
		// items are reported as handled.
		if (item.getItemId() == android.R.id.home)
			finish();

		return true;
	}

	@Override
	public void doReceive(Intent intent) {

	}

	@Override
	public void initHongMiHeader() {
		TextView titleTextView = (TextView) findViewById(R.id.hongmi_header_title);
		titleTextView.setText(getResources().getString(
				R.string.selectPlug));
		titleTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		ImageButton backBtn = (ImageButton) findViewById(R.id.hongmi_header_back);
		backBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// This runs on any touch event, including the initial press, so the activity
				// closes before the finger is lifted.
				finish();
				return true;
			}
		});
		ImageButton menuBtn = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
		// The right header button is hidden because this screen has no menu action.
		menuBtn.setVisibility(View.GONE);
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
	}
}
