/*
 * Shows a list of devices whose MAC addresses arrive in the "plcMacs" intent extra, and lets the
 * user pick one to link to a scene. onCreate reads the extras, then builds the rows through
 * getData, which looks up each MAC with DeviceDao. Tapping any row opens SceneLinkageRFActivity
 * with the same "sceneId". The event and receive hooks inherited from RootActivity are left empty.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.adapter.LinkageAdapter;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SceneLinkagePLCListActivity extends RootActivity{
	
	private ListView scene_linkage_list;
	private String sceneId;
	/**
	 * Must be set before getData runs, since getData loops over it.
	 */
	private ArrayList<String> plcMacs;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.scene_linkage_list);
		super.initCommonHeader();

		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green),77);
		// The intent must carry extras, or the getString calls below fail on a null bundle.
		Bundle bundle = this.getIntent().getExtras(); 
		sceneId = bundle.getString("sceneId");
		plcMacs = bundle.getStringArrayList("plcMacs");
		commonheadertitle.setText(this.getResources().getString(R.string.select_homeplug_1387));
		commonheaderrightbtn.setVisibility(View.INVISIBLE);
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        });
		
		scene_linkage_list = (ListView) findViewById(R.id.scene_linkage_list);
		// Runs after plcMacs is assigned above; building the adapter earlier would loop over null.
		LinkageAdapter adapter = new LinkageAdapter(this,getData());
		scene_linkage_list.setAdapter(adapter);
		scene_linkage_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				//跳转到射频钥匙设置界面
				Bundle bundle = new Bundle();
				bundle.putString("sceneId", sceneId);
				// The activity is launched from the static SceneDetailNewActivity_2 instance, so
				// that activity receives the result for request code 1. The clicked position is
				// never read, so every row opens the same screen.
				Intent intent = new Intent(SceneDetailNewActivity.SceneDetailNewActivity_2, SceneLinkageRFActivity.class);
				intent.putExtras(bundle);
				SceneDetailNewActivity.SceneDetailNewActivity_2.startActivityForResult(intent, 1);
			}
		});
	}
	private ArrayList<HashMap<String, Object>> getData() {
		Bundle bundle = new Bundle();
		Intent intent = getIntent();
		bundle = intent.getExtras();
		// The same "dotype" value is copied into every row.
		String dotype = bundle.getString("dotype");
		sceneId = bundle.getString("sceneId");
		ArrayList<HashMap<String, Object>> sign = new ArrayList<HashMap<String, Object>>();

        HashMap<String, Object> map = new HashMap<String, Object>();

		for (int i = 0; i < plcMacs.size(); i++) {
			// Each MAC must match a stored device, or getName is called on a null model.
			DeviceModel deviceModel = DeviceDao.getDeviceByMac(this, plcMacs.get(i));
			// A new map on each pass keeps rows from sharing one map.
			map = new HashMap<String, Object>();
			map.put("title", deviceModel.getName());
			map.put("img", R.drawable.home_plc);
			map.put("linkageDetail", "");
			map.put("dotype", dotype);
			map.put("index", deviceModel.getMac());
			sign.add(map);
		}
		
		return sign;
	}
	/**
	 * These RootActivity hooks are left empty on this screen.
	 */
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
