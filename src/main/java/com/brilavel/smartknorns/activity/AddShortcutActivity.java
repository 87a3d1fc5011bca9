package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.adapter.ShortcutGridAdapter;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.MulDeviceUtil;
import com.brilavel.smartknorns.component.LineGridView;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.event.AddToShortcutEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索设备 (the "search" entry of the home grid's add menu and of AddNewDeviceActivity): shows
 * every device the LAN scan has stored (the scan is asked for on each resume by Root2Activity,
 * new ones carry the "new" badge) in ShortcutGridAdapter; a ticked device has a shortcut on the
 * home grid. A tap adds the device's shortcut, as MainActivity adds one for a shared device, or
 * removes it.
 */
public class AddShortcutActivity extends SuperBaseActivity {

	private LineGridView gridview;
	private ShortcutGridAdapter adapter;
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private List<DeviceModel> devices = new ArrayList<DeviceModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device_more);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
		initCommonHeader(getResources().getString(R.string.add_device_533));
		commen_top_bar.setBackgroundResource(R.color.bamboo_green);
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commonheaderrightbtn.setVisibility(View.GONE);

		gridview = (LineGridView) findViewById(R.id.gridview);
		adapter = new ShortcutGridAdapter(this, dataList);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggleShortcut(devices.get(position));
				loadDevices();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadDevices();
	}

	private void loadDevices() {
		devices = DeviceDao.getAllDevice(this);
		dataList.clear();
		for (DeviceModel device : devices) {
			ShortCutModel shortcut = ShortcutDao.getShortcutAllByMac(this, device.getMac());
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("deviceId", device.getId());
			map.put("deviceIcon", DataUtil.getIcon(device.getVersion()));
			map.put("deviceName", MulDeviceUtil.getMulDeviceTitle(device, ""));
			map.put("shortcutId", shortcut == null ? null : "" + shortcut.getId());
			map.put("flag", device.getFlag());
			dataList.add(map);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Puts the device's shortcut on the home grid, or takes it away when it is there.
	 */
	void toggleShortcut(DeviceModel device) {
		ShortCutModel shortcut = ShortcutDao.getShortcutAllByMac(this, device.getMac());
		if (shortcut != null) {
			ShortcutDao.deleteShortcutByDevicemac(this, device.getMac());
			device.setShortCutExists("off");
		} else {
			shortcut = new ShortCutModel();
			shortcut.setIcon(DataUtil.getIcon(device.getVersion()));
			shortcut.setIsOn(device.getStatus());
			shortcut.setIsOnline(device.getIsOnline());
			shortcut.setOrderNo(ShortcutDao.getShortcutCount(this));
			shortcut.setRelatedid(device.getId());
			shortcut.setShortcutType(device.getVersion() == 10 ? "kcamera" : "device");
			shortcut.setDeviceMac(device.getMac());
			shortcut.setTitle(MulDeviceUtil.getMulDeviceTitle(device, ""));
			ShortcutDao.saveShortcut(this, shortcut);
			device.setShortCutExists("on");
		}
		DeviceDao.updateDevice(this, device);
		// 标识数据有更新, and the home grid reloads its shortcuts
		LocalInfoUtil.saveValue(this, "user_date_update", "user_date_update", false);
		EventBus.getDefault().postSticky(new AddToShortcutEvent());
	}

	@Override
	public void doReceive(Intent intent) {
		// a device found or configured meanwhile
		if (intent.getStringExtra("mac") != null) {
			loadDevices();
		}
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
	}

	@Override
	public void initHongMiHeader() {
	}
}
