/*
 * Lets the user choose which bulbs belong to a light group, either creating a new group or editing
 * an existing one, and saves the group with a matching shortcut. The caller passes groupMac, bssid
 * and either id or pwd as intent extras; a groupMac equal to the literal string "null" means
 * create mode. loadListData builds one map per eligible bulb holding mac, title and a select flag
 * of "istrue" or "isfalse". Taps toggle that flag, and the finish button runs doSave, which joins
 * the selected macs and writes them through KLightGroupDao and ShortcutDao.
 */
package com.brilavel.smartknorns.activity.k2light;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.adapter.CreateKlGrouoAdapter;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.KLightGroupDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.KLightGroupModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

public class K2LightCreateGroupActivity extends RootActivity {
	private ListView klightlist;
	/**
	 * Id of the group being edited, read from the id extra; set only in edit mode.
	 */
	private String groupId;
	// 待添加列表
	private List<Map<String, Object>> list = new ArrayList<>();
	/**
	 * Group password from the pwd extra; read only in create mode and stored on a new group.
	 */
	private String pwd;

	/**
	 * Comma-joined macs of the group being edited, or the string "null" when creating; also used
	 * to preselect rows.
	 */
	private String groupMac;

	private CreateKlGrouoAdapter createKlGrouoAdapter;
	private List<Map<String, Object>> selectList = new ArrayList<>();
	private FinalDb db;



	/**
	 * Wi-Fi BSSID a bulb must have been configured on to be listed.
	 */
	private String bssid;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_k2_light_create_group);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green),77);
		initCommonHeader();
		// initTopBar runs before initData so that edit mode can overwrite the create_group title
		// set there.
		initTopBar();
		initData();
		initView();
		loadListData();
	}


	private void initView() {
		klightlist = (ListView) findViewById(R.id.klightlist);
		klightlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Toggles the row's flag; a value other than the two flags is left unchanged.
				if ("isfalse".equals(list.get(position).get("select"))) {
					list.get(position).put("select", "istrue");
				} else if ("istrue".equals(list.get(position).get("select"))) {
					list.get(position).put("select", "isfalse");
				}
				createKlGrouoAdapter.notifyDataSetChanged();
			}
		});
	}

	private void initData(){
		Intent intent = getIntent();
		groupMac = intent.getStringExtra("groupMac");
		bssid = intent.getStringExtra("bssid");
		
		// Compares with the string "null", not a null reference, so the caller must send that
		// literal for create mode.
		if(!"null".equals(groupMac)){
			groupId = getIntent().getStringExtra("id");
			commonheadertitle.setText(R.string.edit_group);
		}else{
			pwd = getIntent().getStringExtra("pwd");
		}
		
		
		db = FinalDb.create(getApplicationContext());
	}
	private void initTopBar() {
		commonheadertitle.setText(R.string.create_group);
		commen_top_bar.setBackgroundResource(R.color.bamboo_green);
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				K2LightCreateGroupActivity.this.finish();
			}
		});
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderrightbtn.setText(R.string.finish);
		commonheaderrightbtn.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
		commonheaderrightbtn.setTextSize(18);
		commonheaderrightbtn.setBackgroundColor(getResources().getColor(R.color.none_color));
		commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSave();
			}
		});
	}

	private void loadListData() {
		List<Map<String, Object>> dataList;
		dataList = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		String mac;


		List<DeviceModel> allDevice = DeviceDao.getAllDevice(K2LightCreateGroupActivity.this);
		for(DeviceModel deviceModel: allDevice){
			mac = deviceModel.getMac();
			// Only devices whose version is 0x41 are offered.
			if(deviceModel.getVersion() !=0x41){
				continue;
			}
			// A bulb also needs an existing shortcut for its mac to be listed.
			ShortCutModel shortCutByMac = ShortcutDao.getShortcutByMac(K2LightCreateGroupActivity.this, mac);
			if(shortCutByMac == null){
				continue;
			}

			String bssid2 = deviceModel.getConfigWiFiBssid();
			// bssid must be non-null here, since equals is called on it; bulbs configured on a
			// different BSSID are skipped.
			if(!bssid.equals(bssid2)){
				continue;
			}else{
				map = new HashMap<String, Object>();
				map.put("mac", deviceModel.getMac());
				map.put("title", deviceModel.getName());
				// Preselection is a substring test on the joined mac string, so a mac that appears
				// anywhere in groupMac is marked selected.
				if(groupMac.contains(mac)){
					map.put("select", "istrue");
				}else{
					map.put("select", "isfalse");
				}
				dataList.add(map);
			}

		}
		list = dataList;
		// The adapter is created only when at least one bulb qualifies; with no rows the list gets
		// no adapter and shows no items to tap.
		if(list.size()>0){
			Log.e("list.name","======="+list.get(0).get("title"));
			createKlGrouoAdapter = new CreateKlGrouoAdapter(
					getApplicationContext(), list);
			klightlist.setAdapter(createKlGrouoAdapter);
		}
	}
	
	/** 完成  */
	@SuppressWarnings("unchecked")
	public void doSave() {
		KLightGroupModel klGroup = new KLightGroupModel();
		int size = 0;
		// Collects the selected macs in list order, each followed by a comma, e.g. macs A and B
		// give "A,B,"; trim does not remove the trailing comma.
		StringBuffer buffer = new StringBuffer();
		selectList.clear();
		for (int i = 0; i < list.size(); i++) {
			if ("istrue".equals(list.get(i).get("select"))) {
				// selectList is a field that is cleared at the start of each save; the limit
				// check uses size, not selectList.
				selectList.add(list.get(i));
				size++;
				buffer.append(list.get(i).get("mac")+",");
			}
		}
		Log.d("", "K2LightCreateGroup=== size = "+ size);
		// More than eight selected bulbs only shows the limit dialog and saves nothing; exactly
		// eight is allowed.
		if (size > 8) {
			AlertUtil.showDialog(this, "", getResources().getString(R.string.lightgroup_limit_msg), getResources().getString(R.string.auto_ok), "", null, null);
		} else {
			if (selectList.size() > 0) {
				// Looks up any bulb-group shortcut already stored for this same mac string, so a
				// duplicate group can be refused.
				ShortCutModel shortcut = ShortcutDao.getShortcutByKBulbGroupMac(K2LightCreateGroupActivity.this, buffer.toString().trim());
				if(!"null".equals(groupMac)){//修改分组
					//更新分组到数据库
					KLightGroupModel group = KLightGroupDao.getDeviceById(K2LightCreateGroupActivity.this, Integer.parseInt(groupId));
					
					if( shortcut !=null){
						// In edit mode a matching shortcut is only a conflict when it belongs to
						// another group; a group keeping its own macs passes.
						if(shortcut.getRelatedid()!=group.getId() ){
							Toast.makeText(getApplicationContext(), R.string.klight_group_ishave, Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// The group's macs and then its shortcut's device mac are both rewritten, so
					// the two records carry the same mac string.
					group.setLightmacs(buffer.toString().trim());
					KLightGroupDao.updateGroup(K2LightCreateGroupActivity.this,group);
					
					ShortCutModel kBulbGroupShortcutByGroupid = ShortcutDao.getKBulbGroupShortcutByGroupid(K2LightCreateGroupActivity.this, group.getId());
					if(kBulbGroupShortcutByGroupid!=null){
						kBulbGroupShortcutByGroupid.setDeviceMac(buffer.toString().trim());
						ShortcutDao.updateShortcut(K2LightCreateGroupActivity.this, kBulbGroupShortcutByGroupid);
					}
				}else{
					// In create mode any existing shortcut with these macs blocks the save.
					if( shortcut !=null){
						Toast.makeText(getApplicationContext(), R.string.klight_group_ishave, Toast.LENGTH_SHORT).show();
						return;
					}
					//添加分组到数据库
					klGroup.setStatus("open");
					// A new group gets status open, the joined macs, the pwd from the intent, the
					// default group title and version 0x196 before it is added.
					klGroup.setLightmacs(buffer.toString().trim());
					klGroup.setPwd(pwd);
					klGroup.setGroupTitle(getString(R.string.k2_light_group_title));
					klGroup.setVersion(0x196);
					KLightGroupModel inputObject = KLightGroupDao.addKLightGroup(getApplicationContext(), klGroup);
					// The shortcut is built from the object returned by addKLightGroup rather than
					// from klGroup.
					ShortcutDao.addShortcutByBulbGroup(getApplicationContext(), inputObject);
					
				}

				// Reached only after a save in either mode; conflicts return earlier and keep the
				// screen open.
				finish();
			}else{
				Toast.makeText(getApplicationContext(), R.string.toast_select_klight, Toast.LENGTH_SHORT).show();
			}
		}
	}


	@Override
	public void XmppConnectionEvent(com.brilavel.smartknorns.event.XmppConnectionEvent event) {

	}

	@Override
	public void doReceive(Intent intent) {

	}



	@Override
	public void initHongMiHeader() {
	}
}
