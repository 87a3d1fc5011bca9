/*
 * Lists the remote controls stored for one device and module, and opens a remote's control panel
 * when its row is tapped. The mac and flag come from the starting intent in onCreate, and loadData
 * queries RemoteControlDao with both on every onResume. loadData turns each remote into a map row
 * for RemoteControlAdapter. A tap maps the row's "type" through getPanel to an activity class and
 * starts it with the row's "id" as "controlId".
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brilavel.smartknorns.adapter.RemoteControlAdapter;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.RemoteControlDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 遥控器列表: the remote controls learned on one device ("mac") and module ("flag": ir_module or
 * rf_module); a tap opens the remote's panel, as RemoteControlFragment does for all remotes.
 */
public class RemoteControlListActivity extends SuperBaseActivity {

	/**
	 * Shared with the adapter by reference, so loadData clears and refills this same list instead
	 * of replacing it; a new list would leave the adapter showing the old rows.
	 */
	private List<Map<String, Object>> adapterList = new ArrayList<Map<String, Object>>();
	private RemoteControlAdapter adapter;
	private String mac;
	private String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remotecontrol_list);
		mac = getIntent().getStringExtra("mac");
		flag = getIntent().getStringExtra("flag");
		ListView devicelist = (ListView) findViewById(R.id.devicelist);
		adapter = new RemoteControlAdapter(this, adapterList);
		devicelist.setAdapter(adapter);
		devicelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// "type" is stored as an Integer by loadData, so it goes through toString and
				// parseInt back to an int; a tap on a type-2 row starts TvControlActivity.
				Class<?> panel = getPanel(Integer.parseInt(adapterList.get(position).get("type").toString()));
				// Types that getPanel does not know give null, and the tap is ignored.
				if (panel != null) {
					Intent intent = new Intent(RemoteControlListActivity.this, panel);
					intent.putExtra("controlId", adapterList.get(position).get("id").toString());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume makes the list show changes made on a panel once the user
		// comes back.
		loadData();
	}

	private void loadData() {
		adapterList.clear();
		DeviceModel deviceModel = DeviceDao.getDeviceByMac(this, mac);
		// Each row shows the device's stored name, or the generic smartPlug string when no device
		// row exists for this mac.
		String deviceName = deviceModel != null ? deviceModel.getName() : getResources().getString(R.string.smartPlug);
		List<RemoteControlModel> list = RemoteControlDao.getListByMacAndFlag(this, mac, flag);
		if (list != null) {
			for (RemoteControlModel item : list) {
				// Type 11 (a single RF key) has no panel, as in RemoteControlFragment
				if (item.getType() == 11) {
					continue;
				}
				Map<String, Object> listItem = new HashMap<String, Object>();
				listItem.put("id", item.getId());
				listItem.put("dname", item.getDname());
				listItem.put("deviceName", deviceName);
				listItem.put("mac", item.getMac());
				listItem.put("text", item.getName());
				listItem.put("image", item.getPhoto());
				listItem.put("type", item.getType());
				adapterList.add(listItem);
			}
		}
		// Called even when the query returns null, so the list is emptied rather than keeping
		// stale rows.
		adapter.notifyDataSetChanged();
	}

	/**
	 * The panel of a remote type, numbered as in RemoteControlFragment.
	 */
	static Class<?> getPanel(int type) {
		switch (type) {
			case 1:
				return AirControlActivity.class;
			case 2:
				return TvControlActivity.class;
			case 3:
				return CurtainControlActivity.class;
			case 4:
				return ShowMasterRCActivity.class;
			case 5:
				return TmallControlActivity.class;
			case 6:
				return RadioControlActivity.class;
			case 7:
				return MiControlActivity.class;
			case 8:
				return AppleTvControlActivity.class;
			case 9:
				return GarageControlActivity.class;
			case 10:
				return GhControlActivity.class;
			// Type 11 and any unlisted number land here; loadData already skips type 11.
			default:
				return null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Returns true for every menu item, so the selection counts as handled even when it is not
		// home.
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
