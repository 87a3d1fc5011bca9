/*
 * Shows the trigger types a scene can be started by, and sends a tap on a row to the matching
 * setup flow. getData reads the launching intent's extras (the current trigger type, its title and
 * detail, and the scene id). It builds one map per row for LinkageAdapter, highlights the current
 * type's row and presets the environmental choice. The click handler works by row position, so its
 * switch cases must stay in step with the order in which getData adds rows. Manual start returns
 * straight to the caller; the other choices launch setup screens through SceneDetailNewActivity_2,
 * or offer a shop link when no matching device is stored.
 */
package com.brilavel.smartknorns.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.doorbell.SceneLinkageDoorbellActivity;
import com.brilavel.smartknorns.activity.smartdoorlock.SceneLinkageDoorLockActivity;
import com.brilavel.smartknorns.adapter.LinkageAdapter;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.ChoiceOnClickListener;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.HMTitleUtil;
import com.brilavel.smartknorns.commonutil.LinkageUtil;
import com.brilavel.smartknorns.database.dao.SceneDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.SceneModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SceneLinkageListActivity extends RootActivity {
	private ListView scene_linkage_list;
	/**
	 * Scene id taken from the intent extras in getData and copied into every bundle the click
	 * handler sends on; it is null if the extra is absent.
	 */
	private String sceneId;
	/**
	 * Holds the selected index of the environmental choice dialog. getData presets it from the
	 * current trigger type (temp 0, hum 1, lum 2), and the dialog's confirm handler reads it to
	 * pick the setup screen.
	 */
	private ChoiceOnClickListener chooseListener;
	private PopupWindow dialogPop;
	/**
	 * Static handle to the most recently created instance, assigned in onCreate so other classes
	 * can reach this screen.
	 */
	public static SceneLinkageListActivity sceneLinkageListActivity;

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking; any exception from the resume call is printed and swallowed so
		// the screen still resumes.
		try {
			MobclickAgent.onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the resume call so Umeng can close the page session; unlike onResume it is
		// not wrapped in a try block.
		MobclickAgent.onPause(this);
	}

	/**
	 * 接收广播
	 */
	@Override
	public void doReceive(Intent intent) {

	}

	/**
	 * 初始化HeadBar
	 */
	@Override
	public void initHongMiHeader() {
		// Sets the title through HMTitleUtil with no extra arguments; onCreate builds its header
		// through initCommonHeader instead.
		HMTitleUtil.setTitle(
				getResources().getString(R.string.linkage_title),
				null, null, this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Assigned before anything else so the static handle is set as soon as the screen exists.
		sceneLinkageListActivity = this;
		// Must exist before the adapter is built below, because getData calls setWhich on it.
		chooseListener = new ChoiceOnClickListener();

		setContentView(R.layout.scene_linkage_list);

		// Tints the status bar with the app's green, passing 77 as the StatusBarUtil alpha.
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green),77);
		// Sets up the shared header from RootActivity, whose title and buttons the next lines
		// configure.
		super.initCommonHeader();
		commonheadertitle.setText(getResources().getString(R.string.set_trigger_conditions_651)); // 添加触发条件
		// INVISIBLE rather than GONE, so the hidden right button keeps its layout space.
		commonheaderrightbtn.setVisibility(View.INVISIBLE);
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Finishing without setResult hands the caller RESULT_CANCELED, so no trigger type
            	// is chosen.
            	finish();
            }
        });
		
		scene_linkage_list = (ListView) findViewById(R.id.scene_linkage_list);
		// getData also sets sceneId and presets chooseListener, so both hold their values only
		// after this line.
		LinkageAdapter adapter = new LinkageAdapter(this, getData());
		scene_linkage_list.setAdapter(adapter);
		scene_linkage_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Shared by every branch; each target screen receives the scene id under "sceneId".
            final Bundle bundle = new Bundle();
            bundle.putString("sceneId", sceneId);

            // Position follows the order getData adds rows: 0 manually, 1 timer, 2 body, 3
            // environment, 4 magnetometer, 5 doorbell, 6 device state, 7 PLC, 8 gas, 9 door lock.
            // Reordering rows there changes which case a row reaches.
            switch (position) {
                case 0:
                    // Manual start needs no setup screen: the choice goes straight back to the
                    // caller as dotype "manually" with RESULT_OK, and this screen closes.
                    bundle.putString("dotype", "manually");
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case 1:
                    // Launched from SceneDetailNewActivity_2 rather than from this activity, so
                    // the request-code-111 result is delivered to that activity's
                    // onActivityResult; this list is not finished and stays underneath.
                    intent = new Intent(SceneDetailNewActivity.SceneDetailNewActivity_2,
                            SceneLinkageTimerActivity.class);
                    intent.putExtras(bundle);
                    SceneDetailNewActivity.SceneDetailNewActivity_2.startActivityForResult(intent, 111);
                    break;
                case 2:
                    intent = new Intent(SceneDetailNewActivity.SceneDetailNewActivity_2,
                            SceneLinkageSetActivity.class);
                    intent.putExtras(bundle);
                    SceneDetailNewActivity.SceneDetailNewActivity_2.startActivityForResult(intent, 111);
                    break;
                case 3:
                    // Environmental sensing is offered only when ShortcutDao returns at least one
                    // shortcut for linkage; a null or empty list shows the not-found prompt
                    // instead.
                    List<ShortCutModel> tempAll = ShortcutDao.getShortcutForLinkage(SceneLinkageListActivity.this);
                    if (tempAll == null || tempAll.size() <= 0) {
                        // Empty handler: the first button just closes the dialog.
                        DialogInterface.OnClickListener cancelListenter = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        };
                        DialogInterface.OnClickListener confirmListenter = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The second button opens the shop URL built for the "huanjing"
                                // key through DataUtil.openWeb.
                                DataUtil.openWeb(SceneLinkageListActivity.this, DataUtil.getShopURL(SceneLinkageListActivity.this, "huanjing"));
                            }
                        };
                        AlertUtil.showDialog(SceneLinkageListActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.device_not_found_1357), getResources().getString(R.string.auto_ok), getResources().getString(R.string.buy_it_now_785),
                                cancelListenter, confirmListenter);
                        // Each branch of case 3 ends with its own break, so control never falls
                        // into case 4.
                        break;
                    } else {
                        DialogInterface.OnClickListener  cliListener = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A fresh bundle is built when the dialog is confirmed, carrying
                                // the sceneId current at that moment.
                                Bundle bundle = new Bundle();;
                                bundle.putString("sceneId", sceneId);
                                // The index is read from chooseListener, which is passed to the
                                // dialog below as its choice listener. 0 opens temperature, 1
                                // humidity and 2 light, matching the order of the items array; any
                                // other value launches nothing.
                                if (chooseListener.getWhich() == 0) {
                                    Intent intent = new Intent(SceneDetailNewActivity.SceneDetailNewActivity_2,
                                            SceneLinkageTempSetActivity.class);
                                    intent.putExtras(bundle);
                                    SceneDetailNewActivity.SceneDetailNewActivity_2.startActivityForResult(intent, 111);
                                } else if (chooseListener.getWhich() == 1) {
                                    Intent intent = new Intent(SceneDetailNewActivity.SceneDetailNewActivity_2, SceneLinkageHumSetActivity.class);
                                    intent.putExtras(bundle);
                                    SceneDetailNewActivity.SceneDetailNewActivity_2.startActivityForResult(intent, 111);
                                } else if (chooseListener.getWhich() == 2) {
                                    Intent intent = new Intent(SceneDetailNewActivity.SceneDetailNewActivity_2,
                                            SceneLinkageLumSetActivity.class);
                                    intent.putExtras(bundle);
                                    SceneDetailNewActivity.SceneDetailNewActivity_2.startActivityForResult(intent, 111);
                                }
                            }
                        };
                        // Item order must match the getWhich checks in the confirm handler above.
                        String[] items = {getResources().getString(R.string.linkage_temp_title),
                                getResources().getString(R.string.linkage_hum_title),
                                getResources().getString(R.string.linkage_lum_title)};
                        // The preselected item is chooseListener.getWhich(). For example, a scene
                        // already triggered by "hum" opens with the humidity item selected,
                        // because getData set the index to 1.
                        LinkageUtil.getBuilder(SceneLinkageListActivity.this, getResources().getString(R.string.select_environmental_plugin_1363), items, cliListener , chooseListener, chooseListener.getWhich());
                        break;
                    }
                case 4:
                    intent = new Intent(SceneDetailNewActivity.SceneDetailNewActivity_2, SceneLinkageMagnetometerSetActivity.class);
                    intent.putExtras(bundle);
                    SceneDetailNewActivity.SceneDetailNewActivity_2.startActivityForResult(intent, 111);
                    break;
                case 5:
                    intent = new Intent(SceneDetailNewActivity.SceneDetailNewActivity_2, SceneLinkageDoorbellActivity.class);
                    intent.putExtras(bundle);
                    SceneDetailNewActivity.SceneDetailNewActivity_2.startActivityForResult(intent, 111);
                    break;
                case 6:
                    intent = new Intent(SceneDetailNewActivity.SceneDetailNewActivity_2, SceneLinkageDeviceActivity.class);
                    intent.putExtras(bundle);
                    SceneDetailNewActivity.SceneDetailNewActivity_2.startActivityForResult(intent, 111);
                    break;
                case 7:
                    // Collects the MACs of stored devices whose icon is the home_plc drawable; the
                    // icon is the only test of device type here.
                    List<ShortCutModel> deviceAll = ShortcutDao.getDeviceAll(SceneLinkageListActivity.this);
                    ArrayList<String> macs = new ArrayList<String>();
                    if (deviceAll != null && deviceAll.size() > 0) {
                        for (int i = 0; i < deviceAll.size(); i++) {
                            if (deviceAll.get(i).getIcon() == R.drawable.home_plc) {
                                macs.add(deviceAll.get(i).getDeviceMac());
                            }
                        }
                    }
                    // With at least one match, the MAC list is passed on as "plcMacs" and the
                    // break skips the not-found dialog. For example, two PLC devices and one door
                    // lock give a list of two MACs.
                    if (macs.size() > 0) {
                        bundle.putStringArrayList("plcMacs", macs);
                        intent = new Intent(SceneDetailNewActivity.SceneDetailNewActivity_2,
                                SceneLinkagePLCActivity.class);
                        intent.putExtras(bundle);
                        SceneDetailNewActivity.SceneDetailNewActivity_2.startActivityForResult(intent, 111);
                        break;
                    }

                    // Reached only when no PLC device was found; the shop button below uses the
                    // "plc" key.
                    DialogInterface.OnClickListener cancelListenter = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    };
                    DialogInterface.OnClickListener confirmListenter = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DataUtil.openWeb(SceneLinkageListActivity.this, DataUtil.getShopURL(SceneLinkageListActivity.this, "plc"));
                        }
                    };
                    AlertUtil.showDialog(SceneLinkageListActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.device_not_found_1357), getResources().getString(R.string.auto_ok), getResources().getString(R.string.buy_it_now_785),
                            cancelListenter, confirmListenter);
                    break;
                case 8:
                    intent = new Intent(SceneDetailNewActivity.SceneDetailNewActivity_2, SceneLinkageGasActivity.class);
                    intent.putExtras(bundle);
                    SceneDetailNewActivity.SceneDetailNewActivity_2.startActivityForResult(intent, 111);
                    break;
                case 9:
                    // Reuses the locals declared in case 7; here the home_door icon selects door
                    // locks.
                    deviceAll = ShortcutDao.getDeviceAll(SceneLinkageListActivity.this);
                    macs = new ArrayList<String>();
                    if (deviceAll != null && deviceAll.size() > 0) {
                        for (int i = 0; i < deviceAll.size(); i++) {
                            if (deviceAll.get(i).getIcon() == R.drawable.home_door) {
                                macs.add(deviceAll.get(i).getDeviceMac());
                            }
                        }
                    }
                    // Only whether any door lock exists matters: the MACs are not added to the
                    // bundle, so the next screen gets just sceneId.
                    if (macs.size() > 0) {
                        intent = new Intent(SceneDetailNewActivity.SceneDetailNewActivity_2, SceneLinkageDoorLockActivity.class);
                        intent.putExtras(bundle);
                        SceneDetailNewActivity.SceneDetailNewActivity_2.startActivityForResult(intent, 111);
                        break;
                    } else {
                        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        };

                        DialogInterface.OnClickListener shopOnclickListener = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same not-found prompt as the other cases, with the shop link
                                // built for the "smartdoor" key.
                                DataUtil.openWeb(SceneLinkageListActivity.this, DataUtil.getShopURL(SceneLinkageListActivity.this, "smartdoor"));
                            }
                        };

                        AlertUtil.showDialog(SceneLinkageListActivity.this,
                                getResources().getString(R.string.prompt),
                                getResources().getString(R.string.device_not_found_1357),
                                getResources().getString(R.string.auto_ok),
                                getResources().getString(R.string.buy_it_now_785),
                                cancelListener, shopOnclickListener);
                        break;
                    }
            }
		        
		}
		});
	}
	/**
	 * Builds the ten row maps for LinkageAdapter from the launching intent's extras, and as side
	 * effects sets sceneId and chooseListener's selection. Each map holds title, img (a drawable
	 * id), linkageDetail, dotype and index. The row matching the incoming dotype gets the pressed
	 * icon, and the timer, body and environmental rows also show the passed title. The intent must
	 * carry extras, or getString on the null bundle throws.
	 */
	private ArrayList<HashMap<String, Object>> getData() {
		Bundle bundle = new Bundle();
		Intent intent = getIntent();
		// The empty bundle made above is replaced by the intent's extras.
		bundle = intent.getExtras();
		String title = bundle.getString("linkage_title");
		String detail = bundle.getString("linkage_detail");
		String dotype = bundle.getString("dotype");
		sceneId=bundle.getString("sceneId");
		
		ArrayList<HashMap<String, Object>> sign = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> map = new HashMap<String, Object>();
		// The manual row's title is the same either way; only the icon shows whether manual start
		// is current.
		if("manually".equals(dotype)){
			map.put("title", getResources().getString(R.string.manual_start_652));
			map.put("img", R.drawable.linkage_list_manually_pressed);
		}else{
			map.put("title", getResources().getString(R.string.manual_start_652));
			map.put("img", R.drawable.linkage_list_manually);
		}
		map.put("linkageDetail", "");
		// The first row always stores "manually" as its dotype; every later row stores the
		// incoming dotype.
		map.put("dotype", "manually");
		map.put("index", "1");
		sign.add(map);

		map = new HashMap<String, Object>();
		// Only when timer is current does this row show the passed title; otherwise it shows the
		// generic schedule label.
		if("timer".equals(dotype)){
			map.put("title", title);
			map.put("img", R.drawable.linkage_list_clock_pressed);
		}else{
			map.put("title", getResources().getString(R.string.schedule_start_653));
			map.put("img", R.drawable.linkage_list_clock);
		}
		SceneModel sceneModel = null;
		// A non-empty sceneId must be numeric, or parseInt throws NumberFormatException.
		if(sceneId!=null&&!"".equals(sceneId)){
			 sceneModel = SceneDao.getSceneById(this,Integer.parseInt(sceneId));
		}
		// The timer detail is shown only when the scene is found and its status is not 5; a
		// missing scene or status 5 leaves it blank.
		if(sceneModel==null||sceneModel.getStatus()==5){
			map.put("linkageDetail", "");
			map.put("dotype", dotype);
		}else{
			map.put("linkageDetail", detail);
			map.put("dotype", dotype);
		}
		map.put("index", "2");
		sign.add(map);

        map = new HashMap<String, Object>();
        if("body".equals(dotype)){
            map.put("title",  title);
            map.put("img", R.drawable.linkage_list_body_pressed);
        }else{
            map.put("title", getResources().getString(R.string.rt_module));
            map.put("img", R.drawable.linkage_list_body);
        }
        map.put("linkageDetail", "");
        map.put("dotype", dotype);
        map.put("index", "3");
        sign.add(map);

        map = new HashMap<String, Object>();
        // Any of the three environmental types marks this single row as current and shows the
        // passed title.
        if("hum".equals(dotype)||"lum".equals(dotype)||"temp".equals(dotype)){
            map.put("title", title);
            map.put("img", R.drawable.linkage_list_humiture_pressed);
        }else{
            map.put("title", getResources().getString(R.string.environmental_sensing_377));
            map.put("img", R.drawable.linkage_list_humiture);
        }
        map.put("linkageDetail", "");
        map.put("dotype", dotype);
        map.put("index", "4");
        sign.add(map);
		
        // Presets the environmental dialog's selection to match the current type; for any other
        // type, chooseListener keeps the value it was created with.
        if ("temp".equals(dotype)) {
            chooseListener.setWhich(0);
        } else if ("hum".equals(dotype)) {
            chooseListener.setWhich(1);
        } else if ("lum".equals(dotype)) {
            chooseListener.setWhich(2);
        }
		
		map = new HashMap<String, Object>();
		if("magnetometer".equals(dotype)){
			// The magnetometer, doorbell, device state, PLC, gas and door lock rows keep a fixed
			// title; only the icon changes when they are current.
			map.put("title", getResources().getString(R.string.magnetometer));
			map.put("img", R.drawable.scene_linkage_list_door_pressed);
		}else{
			map.put("title", getResources().getString(R.string.magnetometer));
			map.put("img", R.drawable.scene_linkage_list_door);
		}
		map.put("linkageDetail", "");
		map.put("dotype", dotype);
		map.put("index", "5");
		sign.add(map);

        map = new HashMap<String, Object>();
        if("doorbell".equals(dotype)){
            map.put("title", getResources().getString(R.string.doorbell_name_scene));
            map.put("img", R.drawable.linkage_list_doorbell_pressed);
        }else{
            map.put("title", getResources().getString(R.string.doorbell_name_scene));
            map.put("img", R.drawable.linkage_list_doorbell);
        }
        map.put("linkageDetail", "");
        map.put("dotype", dotype);
        // The index values do not follow row order (doorbell is "9", device state "6", PLC "8");
        // the click handler ignores them and uses the position.
        map.put("index", "9");
        sign.add(map);

		map = new HashMap<String, Object>();
		if("deviceState".equals(dotype)){
			map.put("title", getResources().getString(R.string.linkage_plug));
			map.put("img", R.drawable.scene_linkage_list_device_pressed);
		}else{
			map.put("title", getResources().getString(R.string.linkage_plug));
			map.put("img", R.drawable.scene_linkage_list_device);
		}
		map.put("linkageDetail", "");
		map.put("dotype", dotype);
		map.put("index", "6");
		sign.add(map);

        map = new HashMap<String, Object>();
        if("plc".equals(dotype)){
            map.put("title", getResources().getString(R.string.homeplug_1334));
            map.put("img", R.drawable.linkage_list_plc_pressed);
        }else{
            map.put("title", getResources().getString(R.string.homeplug_1334));
            map.put("img", R.drawable.linkage_list_plc);
        }
        map.put("linkageDetail", "");
        map.put("dotype", dotype);
        map.put("index", "8");
        sign.add(map);

        map = new HashMap<String, Object>();
        if("gas".equals(dotype)){
            map.put("title", getResources().getString(R.string.linkage_gas_name));
            map.put("img", R.drawable.linkage_list_qigan_pressed);
        }else{
            map.put("title", getResources().getString(R.string.linkage_gas_name));
            map.put("img", R.drawable.linkage_list_qigan);
        }
        map.put("linkageDetail", "");
        map.put("dotype", dotype);
        map.put("index", "10");
        sign.add(map);

        map = new HashMap<String, Object>();
        if("doorlock".equals(dotype)){
            map.put("title", getResources().getString(R.string.linkage_door_lock_name));
            map.put("img", R.drawable.linkage_list_doorlock_pressed);
        }else{
            map.put("title", getResources().getString(R.string.linkage_door_lock_name));
            map.put("img", R.drawable.linkage_list_doorlock);
        }
        map.put("linkageDetail", "");
        map.put("dotype", dotype);
        map.put("index", "11");
        sign.add(map);

		// Ten rows, in the order the click switch expects.
		return sign;
	}
	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
		
	}
}
