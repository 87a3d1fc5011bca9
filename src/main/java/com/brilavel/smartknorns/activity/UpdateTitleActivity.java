/*
 * Lets the user rename one item picked by the "type" extra: a device, an outlet or USB port of a
 * multi-outlet device, a sensor node, a scene, a remote control, a doorbell node or sound, a
 * camera or a door lock. onCreate reads the extras, loads the device by its MAC and pre-fills the
 * edit box, and initTitle then adjusts that text for node and module types. A button press is
 * checked in onClick and then posted to this activity's own Handler, so the actual save runs in
 * handleMessage. There the new name is written to the local tables and, for some types, sent to a
 * server over Mina, after which the activity finishes and broadcasts the name. The "sceneInfo" and
 * "plc_updateDeviceTitle" types stay open until a server reply, an XMPP event or a dialog timeout
 * closes them.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartknorns.activity.home.ConfigSelectLabelActivity;
import com.brilavel.smartknorns.base.Root2Activity;
import com.brilavel.smartknorns.commonutil.Base64Util;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.MulDeviceUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaRequestTool;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.mina.MinaUtil;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.dao.DoorbellNodeDao;
import com.brilavel.smartknorns.database.dao.DoorbellSoundDao;
import com.brilavel.smartknorns.database.dao.KLightGroupDao;
import com.brilavel.smartknorns.database.dao.LinkageDao;
import com.brilavel.smartknorns.database.dao.SceneDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.database.model.DoorbellNodeModel;
import com.brilavel.smartknorns.database.model.DoorbellSoundModel;
import com.brilavel.smartknorns.database.model.KLightGroupModel;
import com.brilavel.smartknorns.database.model.LinkageModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.SceneModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.event.FinishConfigureEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.mina.core.session.IoSession;

public class UpdateTitleActivity extends Root2Activity implements View.OnClickListener,Handler.Callback,MinaListener,MinaResponseTimeOutListener{
	/**
	 * Holds the text being edited; several save branches read it again directly instead of using
	 * the text passed in the handler message.
	 */
	private EditText update_title_edit;
	private ImageButton update_title_close;
	private ImageButton update_title_ok;
	private FinalDb db;
	/**
	 * For device versions 7 and 8 this is a comma-joined list: index 0 is the whole device name
	 * and indexes 1 to 4 are the outlet names.
	 */
	private String name;
	private String type;
	private LinkageModel linkageModel;
	private Handler handler;
	/**
	 * Message code for the save step; onClick posts it with the new name as the message object.
	 */
	private static final int UPDATATITLEOK = 20202;
	private static final String TAG = "UpdateTitleActivity";
	/**
	 * Filled from the "title" extra and used as the key for every device and shortcut lookup.
	 */
	private String mac;
	private String deviceMac;
	private String nodeLongAddress;
	private String relayType;
	private SuperProgressDialog myDialog;
	/**
	 * Row id from the int "id" extra, used for scenes and remote controls; the light-group path
	 * reads a separate string "id" extra instead.
	 */
	private int id;
	/**
	 * Loaded once in onCreate and may be null; initTitle and several save branches read its
	 * version.
	 */
	private DeviceModel dm;
	private TextView updatetitle;
	/**
	 * Broadcast action sent after a successful save, carrying the new name in the "name" extra.
	 */
	public static final String action = "UpdateTitleActivity_action";
	private String doorbellNodeId;
	private String doorbellSoundId;
    /**
     * True when the screen is part of device setup; it selects default names and enables the label
     * step in selectLabel.
     */
    private boolean isConfig;
	 /**
	  * Replies to the requests sent through this handler arrive in receiveMsg and then doBack; its
	  * timeouts reach the empty doWhenTimeOut.
	  */
	 private MinaHandler minaHandler;
	/**
	 * Set only in onClick, so selectLabel can tell a button press from leaving the screen by the
	 * back key.
	 */
	private boolean isClick;
	
	@Override
	public void onResume() {
		super.onResume();

		try {
			
			// Starts the Umeng analytics page session that onPause closes; any failure is printed
			// and ignored.
			MobclickAgent.onResume(UpdateTitleActivity.this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Door lock renames never open the label selection screen.
		if (!"xddoorlock".equals(type)) {
			selectLabel();
		}
		MobclickAgent.onPause(UpdateTitleActivity.this);
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
		// Prefixing with "" turns a null message into the text "null", so the later checks never
		// see null.
		String getMsg = "" + event.msg;
		if (getMsg.startsWith("plcDeviceList:")) {
			if (getMsg != null && !"".equals(getMsg)) {
				// Splitting on "lcDeviceList:" leaves the leading "p" in element 0, so element 1
				// is the Base64 payload; for "plcDeviceList:XYZ" the parts are "p" and "XYZ".
				String[] msgs = getMsg.split("lcDeviceList:");

				getMsg = msgs[1];

				try {
					getMsg = new String(Base64Util.decode(getMsg), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// This reply closes the "plc_updateDeviceTitle" flow, which handleMessage leaves
				// open behind its progress dialog.
				if (getMsg.endsWith("%set_dev_name_rsp")) {
					if (myDialog != null) {
						myDialog.dismiss();
					}
					finish();
				}
			}
		}
	}

    @Override
    protected void onCreate(Bundle arg0) {
	// Portrait is requested on every API level except 26 (Android 8.0).
	if( Build.VERSION.SDK_INT != Build.VERSION_CODES.O ){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(arg0);

        setContentView(R.layout.update_title);
        minaHandler = new MinaHandler(this, this);
        handler = new Handler(this);
        isClick = false;
        db = FinalDb.create(this);
        this.update_title_edit = (EditText) this.findViewById(R.id.update_title_edit);
        this.update_title_close = (ImageButton) this.findViewById(R.id.update_title_close);
        this.update_title_ok = (ImageButton) this.findViewById(R.id.update_title_ok);

        // The new Bundle is replaced at once by the launch extras.
        Bundle bundle = new Bundle();
        bundle = this.getIntent().getExtras();
        name = bundle.getString("name");
        mac = bundle.getString("title");
        type = bundle.getString("type");
        deviceMac = bundle.getString("deviceMac");
        nodeLongAddress = bundle.getString("longAddress");
        relayType = bundle.getString("relayType");
        id = bundle.getInt("id");
        doorbellNodeId = bundle.getString("node_id");
        doorbellSoundId = bundle.getString("sound_id");
        isConfig = bundle.getBoolean("isConfig",false);
        this.update_title_close.setOnClickListener(this);
        this.update_title_ok.setOnClickListener(this);
        this.dm = DeviceDao.getDeviceByMac(this, mac);

        // 初始化multidevice 名称
        this.update_title_edit.setText(MulDeviceUtil.getMulDeviceTitle(dm, relayType));
        // This overwrites the multi-device title set just above; later steps may overwrite the
        // text again, so the last applicable setText decides what the user first sees.
        this.update_title_edit.setText(name);
        updatetitle = (TextView) findViewById(R.id.updatetitle);
        if (name != null && !isConfig) {
            // Versions 7 and 8 store outlet names inside the comma list; "relay2" picks index 2,
            // so a name "Desk,Lamp,Fan,TV" shows "Fan", while USB ports use their own stored
            // fields.
            if (dm != null && (dm.getVersion() == 7 || dm.getVersion() == 8)) {
                // 插座
                if (relayType != null && !"".equals(relayType)) {
                    if ("relay1".equals(relayType)) {
                        this.update_title_edit.setText(name.split(",")[1]);
                    } else if ("relay2".equals(relayType)) {
                        this.update_title_edit.setText(name.split(",")[2]);
                    } else if ("relay3".equals(relayType)) {
                        this.update_title_edit.setText(name.split(",")[3]);
                    } else if ("relay4".equals(relayType)) {
                        this.update_title_edit.setText(name.split(",")[4]);
                    }  else if ("usb1".equals(relayType)) {
                        this.update_title_edit.setText(dm.getUsbName1());
                    }  else if ("usb2".equals(relayType)) {
                        this.update_title_edit.setText(dm.getUsbName2());
                    }
                } else {
                    // With no relay type the whole-device part at index 0 is shown.
                    this.update_title_edit.setText(name.split(",")[0]);
                }
            }
        }

        // When an "updatetitle" header is passed, the edit text is reset from the stored device,
        // ignoring the choices made above.
        String title = bundle.getString("updatetitle");

        if (title != null) {
            DeviceModel devices = DeviceDao.getDeviceByMac(this, mac);
            if (devices != null) {
                if (isConfig) {
                    // In setup mode the device gets its default name, and versions 7, 8, 10 and 72
                    // show a fixed label in the box instead of the stored name.
                    devices.setDefaultName(this);
                    if(devices.getVersion() == 7){
                        this.update_title_edit.setText(getResources().getString(R.string.smart_extension_socket_181));
                    }else if(devices.getVersion() == 8){
                        this.update_title_edit.setText(getResources().getString(R.string.smart_micro_extension_socket_183));
                    }else if(devices.getVersion() == 10){
                        this.update_title_edit.setText("智能摄像机");
                    } else if (devices.getVersion() == 72) {
                        this.update_title_edit.setText(getResources().getString(R.string.doorlock_finger_name));
                    } else{
                        this.update_title_edit.setText(devices.getName());
                    }
                } else {
                    this.update_title_edit.setText(devices.getName());
                }

            } else {
                // Used when no device row exists for this MAC.
                this.update_title_edit.setText(getResources().getString(
                        R.string.update_title_smart));
            }

            updatetitle.setText(title);
        }
        initTitle(type);
        // Puts the cursor after the last character so typing appends to the prefilled name.
        update_title_edit.setSelection(update_title_edit.getText().length());
    }

    /**
     * 初始化浪气值+温湿度+红外+射频+有光灯标题
     */
    private void initTitle(String types) {
        // For each module type, an empty or default text is used when no shortcut exists yet, and
        // a stored node name found by long address replaces it where one exists.
        if ("remoteControl".equals(types)) {// 浪气值
            ShortCutModel shortCutModel = ShortcutDao.getShortCutModelByControlId(UpdateTitleActivity.this, id);
            if (shortCutModel == null) {
                this.update_title_edit.setText("");
            }
        } else if ("tp_plugs".equals(types)) {// 温湿度
            ShortCutModel shortCutModel = ShortcutDao.getShortcutModelByMacAndPluginType(UpdateTitleActivity.this, mac,
                    "tp_module");
            if (shortCutModel == null) {
                this.update_title_edit.setText(getResources().getString(R.string.humiture_titlebar));
            }
            // Version 9 devices keep per-node names, so the node name wins over the module label,
            // with a resource label when the node is unknown.
            if (dm.getVersion() == 9){
                DeviceNodeModel deviceNodeModel = DeviceNodeDao.findDeviceNodeByLongAddress(UpdateTitleActivity.this, mac,
                        nodeLongAddress);
                if (deviceNodeModel != null) {
                    update_title_edit.setText(deviceNodeModel.getNodeName());
                } else {
                    update_title_edit.setText(getResources().getString(R.string.huni_node_163));
                }
            }
        } else if ("rt_plugs".equals(types)) {// 人体感应
            ShortCutModel shortCutModel = ShortcutDao.getShortcutModelByMacAndPluginType(UpdateTitleActivity.this, mac,
                    "rt_module");
            if (shortCutModel == null) {
                this.update_title_edit.setText(getResources().getString(R.string.rt_module));
            }
            if (dm.getVersion() == 9){
                DeviceNodeModel deviceNodeModel = DeviceNodeDao.findDeviceNodeByLongAddress(UpdateTitleActivity.this, mac,nodeLongAddress);
                if (deviceNodeModel != null) {
                    update_title_edit.setText(deviceNodeModel.getNodeName());
                } else {
                    update_title_edit.setText(getResources().getString(R.string.body_sensing_88));
                }
            }
        } else if ("ir_module".equals(types)) {// 红外
            ShortCutModel shortCutModel = ShortcutDao.getShortcutModelByMacAndPluginType(UpdateTitleActivity.this, mac,
                    "ir_module");
            if (shortCutModel == null) {
                this.update_title_edit.setText("");
            }
            // Unlike the sensor types, this lookup does not depend on the device version.
            DeviceNodeModel deviceNodeModel = DeviceNodeDao.findDeviceNodeByLongAddress(UpdateTitleActivity.this, mac,
                    nodeLongAddress);
            if (deviceNodeModel != null) {
                update_title_edit.setText(deviceNodeModel.getNodeName());
            }
        } else if ("rf_module".equals(types)) {// 射频
            ShortCutModel shortCutModel = ShortcutDao.getShortcutModelByMacAndPluginType(
                    UpdateTitleActivity.this, mac, "rf_module");
            if (shortCutModel == null) {
                this.update_title_edit.setText("");
            }
            DeviceNodeModel deviceNodeModel = DeviceNodeDao.findDeviceNodeByLongAddress(UpdateTitleActivity.this, mac,
                    nodeLongAddress);
            if (deviceNodeModel != null) {
                update_title_edit.setText(deviceNodeModel.getNodeName());
            }
        } else if ("yg_module".equals(types)) {// 有光灯
            ShortCutModel shortCutModel = ShortcutDao.getShortcutModelByMacAndPluginType(UpdateTitleActivity.this, mac,
                    "yg_module");
            if (shortCutModel == null) {
                this.update_title_edit.setText("");
            }
        } else if ("fox_mc".equals(types)) {
            DeviceNodeModel deviceNodeModel = DeviceNodeDao.findDeviceNodeByLongAddress(this, mac, nodeLongAddress);
            if (deviceNodeModel != null) {
                update_title_edit.setText(deviceNodeModel.getNodeName());
            }
        } else if ("fox_zigbee_node".equals(types)) {
            DeviceNodeModel deviceNodeModel = DeviceNodeDao.findDeviceNodeByLongAddress(this, mac, nodeLongAddress);
            if (deviceNodeModel != null) {
                update_title_edit.setText(deviceNodeModel.getNodeName());
            }
        }
    }

    /**
	 * 字符是否为中文字符或中文标点
	 */
	private static boolean isChinese(char c) {
		// Characters in these blocks, which include full-width forms and general punctuation,
		// count double in the width check done by onClick.
		Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
		return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
				|| block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
				|| block == Character.UnicodeBlock.GENERAL_PUNCTUATION;
	}
    
	@Override
	public void onClick(View v) {
		// Recorded before any check so selectLabel sees a press even when validation rejects the
		// text.
		isClick = true;
		if(v.getId() == R.id.update_title_close){
			// Closing reports success to the caller.
			setResult(RESULT_OK);
			this.finish();
			return;
		}

		// Concatenating with "" gives a String from the Editable for the checks below.
		String strUpdate = ""+update_title_edit.getText();
		if(DataUtil.containsEmoji(strUpdate)){
			Toast.makeText(UpdateTitleActivity.this, getResources().getString(R.string.name_no_allow_expression_1433), Toast.LENGTH_LONG).show();
			return;
		}
		// Commas are refused because outlet names are joined and split on commas in onCreate and
		// handleMessage.
		if(strUpdate.contains(","))
		{
			Toast.makeText(UpdateTitleActivity.this, getResources().getString(R.string.name_no_allwo_cimma_1434), Toast.LENGTH_LONG).show();
			return;
		}

		if (v.getId() != R.id.update_title_close)
		{
			// Width counts 2 for each character isChinese accepts and 1 for any other; "Living
			// Room 1" has width 13 and is refused, and seven Chinese characters give 14 and are
			// refused too.
			int iLen = 0;
			for(int i = 0;i < strUpdate.length();i++){
				if(isChinese(strUpdate.charAt(i))){
					iLen += 2;
				}else{
					iLen += 1;
				}

			}
			if(iLen > 12){
				Toast.makeText(UpdateTitleActivity.this, getResources().getString(R.string.enter_less_than_six_words_1435), Toast.LENGTH_LONG).show();
				return;
			}
			// Emptiness is checked after the width test; an empty string has width 0 and passes
			// that test first.
			if(strUpdate == null || "".equals(strUpdate)){
				Toast.makeText(UpdateTitleActivity.this, getResources().getString(R.string.cannot_empty_name_202), Toast.LENGTH_LONG).show();
				return;
			}
			// "%" is the field separator in the packets sent to the server, where the name is one
			// field.
			if(strUpdate.contains("#")
					||strUpdate.contains("%")
					||strUpdate.contains("&")){
				Toast.makeText(UpdateTitleActivity.this, getResources().getString(R.string.update_title_error), Toast.LENGTH_LONG).show();
				return;
			}
		}
		
		int id = v.getId();
		switch (id) {
		case R.id.update_title_close:
			isClick = true;
			this.finish();
			break;

		case R.id.update_title_ok:
			isClick = true;
			// The save is posted instead of run inline so it executes later in handleMessage on
			// this activity's handler.
			Message unMsg = Message.obtain();
			unMsg.what = UPDATATITLEOK;
			unMsg.obj = strUpdate;
			handler.sendMessage(unMsg);
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * 通知服务器保存设备名称
	 */
	private void updateNameToServer(){
		// Nothing is sent when offline; only the local rename takes place.
		if(NetUtil.isNetConnect()){
			String userid = LocalInfoUtil.getValueFromSP(UpdateTitleActivity.this, "userinfo", "userid");
			String name = update_title_edit.getText().toString();
			// Fields are joined with "%", so the name must not contain "%", which onClick
			// enforces; the packet is then Base64-encoded behind the "saveDeviceName:" prefix.
			String pack = "wan_phone%"+nodeLongAddress+"%"+userid+"%"+name+"%saveDeviceName";
			String sendMsg = "saveDeviceName:"+Base64Util.encode(pack);

			try {
				// Errors while sending are printed and ignored, so a failed send never blocks the
				// local rename.
				MinaUtil.sendMsg(minaHandler, sendMsg, 3, 3000);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without saving or setting a result; every key is reported as
		// handled, so other keys get no default action.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	@Override
	public void receiveMsg(Object obj) {
		// Replies to requests sent through minaHandler arrive here and are handled as strings by
		// doBack.
		doBack(obj + "");
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case UPDATATITLEOK:
			// The name checked by onClick; it can differ from the edit box only if the box changed
			// after posting.
			String updateText = ""+msg.obj;
			if ("deviceInfo".equals(type)) {
				// Stores false under the "user_date_update" key before the device is renamed.
				LocalInfoUtil.saveValue(UpdateTitleActivity.this, "user_date_update", "user_date_update", false);

				// If the name is empty, a per-outlet default such as "USB1" or a socket label is
				// used instead.
				if(updateText  == null || "".equals(updateText)){
					String name1 = getResources().getString(R.string.update_title_smart);
					if("relay1".equals(relayType))
					{
						name1 = getResources().getString(R.string.socket_1_572);
					}
					else if("relay2".equals(relayType))
					{
						name1 = getResources().getString(R.string.socket_2_573);
					}
					else if("relay3".equals(relayType))
					{
						name1= getResources().getString(R.string.socket_3_571);
					}
					else if("relay4".equals(relayType))
					{
						name1= getResources().getString(R.string.socket_4_1436);
					}else if("usb1".equals(relayType))
					{
						name1= "USB1";
					}else if("usb2".equals(relayType))
					{
						name1= "USB2";
					}
					updateText = name1;
				}


				// A MAC containing a comma identifies a light group; the group id is parsed from
				// the string "id" extra and the group and its shortcut are renamed.
				if(mac.contains(",")){

					KLightGroupModel klight = KLightGroupDao.getDeviceById(UpdateTitleActivity.this,Integer.parseInt(getIntent().getStringExtra("id")));
					klight.setGroupTitle(update_title_edit.getText()+"");
					KLightGroupDao.updateGroup(UpdateTitleActivity.this, klight);
					ShortCutModel shortCutModel = null;
					// Version 406 groups keep their shortcut under a separate lookup.
					if(klight.getVersion() == 406){
						shortCutModel = ShortcutDao.getKBulbGroupShortcutByGroupid(this, klight.getId());
					}else{
						shortCutModel = ShortcutDao.getShortcutByGroupid(UpdateTitleActivity.this,klight.getId() );
					}
					if (shortCutModel != null) {
						shortCutModel.setTitle(update_title_edit.getText()+"");
						shortCutModel.setDeviceTitle(update_title_edit.getText()+"");
						ShortcutDao.updateShortcut(UpdateTitleActivity.this, shortCutModel);

					}
					finish();

				}else{

					DeviceModel device = DeviceDao.getDeviceByMac(UpdateTitleActivity.this, mac);
					if(device.getVersion() == 7){
						if (isConfig) {
							// In setup mode the new device name is followed by the default outlet
							// labels from resources.
							updateText = updateText+","+getResources().getString(R.string.socket_1_socket_2_socket_3_1437);
						} else {
							// The comma list is rebuilt with the new text in the edited slot; if
							// the current titles are Desk, A, B, C and "relay2" is renamed to Fan,
							// the stored name becomes Desk,A,Fan,C.
							String name1 = MulDeviceUtil.getMulDeviceTitle(device,"");
							String name2 = MulDeviceUtil.getMulDeviceTitle(device,"relay1");
							String name3 = MulDeviceUtil.getMulDeviceTitle(device,"relay2");
							String name4 = MulDeviceUtil.getMulDeviceTitle(device,"relay3");
							if("relay1".equals(relayType))
							{
								updateText = name1+","+updateText+","+name3+","+name4;
							}else if("relay2".equals(relayType))
							{
								updateText = name1+","+name2+","+updateText+","+name4;
							}else if("relay3".equals(relayType))
							{
								updateText = name1+","+name2+","+name3+","+updateText;
							}else{
								// With no relay type the new text replaces the whole-device slot
								// at index 0.
								updateText = updateText+","+name2+","+name3+","+name4;
							}
						}
					}else if(device.getVersion() == 8){
						if (isConfig) {
							updateText = updateText+","+getResources().getString(R.string.socket_1_socket_2_socket_3_socket_4_1438);
						} else {
							String name1 = MulDeviceUtil.getMulDeviceTitle(device,"");
							String name2 = MulDeviceUtil.getMulDeviceTitle(device,"relay1");
							String name3 = MulDeviceUtil.getMulDeviceTitle(device,"relay2");
							String name4 = MulDeviceUtil.getMulDeviceTitle(device,"relay3");
							String name5 = MulDeviceUtil.getMulDeviceTitle(device,"relay4");
							if("relay1".equals(relayType))
							{
								updateText = name1+","+updateText+","+name3+","+name4+","+name5;
							}else if("relay2".equals(relayType))
							{
								updateText = name1+","+name2+","+updateText+","+name4+","+name5;
							}else if("relay3".equals(relayType))
							{
								updateText = name1+","+name2+","+name3+","+updateText+","+name5;
							}else if("relay4".equals(relayType))
							{
								updateText = name1+","+name2+","+name3+","+name4+","+updateText;
							}else if("usb1".equals(relayType))
							{
								// For the USB types the text built here is not saved, because the
								// branches below return before setName.
								updateText = updateText+",USB2";
							}else if("usb2".equals(relayType))
							{
								updateText = "USB1,"+updateText;
							}
							else{
								updateText = updateText+","+name2+","+name3+","+name4+","+name5;
							}
						}
					}
					
					// USB ports are kept in their own device fields; these branches return early,
					// skipping the result, the shortcut updates and the broadcast.
					if ("usb1".equals(relayType))
					{
						device.setUsbName1(update_title_edit.getText()+"");
						DeviceDao.updateDevice(UpdateTitleActivity.this, device);
						finish();
						return false;
					}
					else if ("usb2".equals(relayType))
					{
						device.setUsbName2(update_title_edit.getText()+"");
						DeviceDao.updateDevice(UpdateTitleActivity.this, device);
						finish();
						return false;
					}
					device.setName(updateText);
					DeviceDao.updateDevice(UpdateTitleActivity.this, device);
					// Shortcuts of multi-outlet devices show only the whole-device part, index 0
					// of the comma list.
					if(device.getVersion() == 7 || device.getVersion() == 8){
						updateText = updateText.split(",")[0];
					}
					ShortCutModel tempShortCut =ShortcutDao.getShortcutByDeviceid(UpdateTitleActivity.this, device.getId());
					tempShortCut.setTitle(updateText);
					tempShortCut.setDeviceTitle(updateText);
					ShortcutDao.updateShortcut(UpdateTitleActivity.this, tempShortCut);
					// Scene entries for this MAC are refreshed after the device row changes.
					SceneDao.updateSceneDetail(UpdateTitleActivity.this, mac);

					// Every shortcut of this MAC, including remote-control shortcuts, gets the new
					// device title.
					List<ShortCutModel> listT = ShortcutDao.getDevicetitleByDevicemac(UpdateTitleActivity.this, mac);
					List<ShortCutModel> listT1 = ShortcutDao.getRemoteListByDevicemac(UpdateTitleActivity.this, mac);
					listT.addAll(listT1);
					for (ShortCutModel shortCutModel : listT) {

						shortCutModel.setDeviceTitle(updateText);
						ShortcutDao.updateShortcut(UpdateTitleActivity.this, shortCutModel);
					}
				}
			} else if("plc_updateDeviceTitle".equals(type)){
				// No local row is written here; the dialog stays up and the activity stays open
				// until XmppConnectionEvent sees the response, while a timeout only shows a toast.
				myDialog = ShowDialogUtil.showSuperProgressDiaglog(UpdateTitleActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.loading), 12000, new SuperProgressDialog.OnTimeOutListener() {

					@Override
					public void onTimeOut(SuperProgressDialog dialog) {
						Toast.makeText(UpdateTitleActivity.this, ""+getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
					}
				});
				DeviceModel devicePlc = DeviceDao.getDeviceByMac(UpdateTitleActivity.this, mac);
				if (devicePlc == null) {
					return false;
				}
			} else if("plc".equals(type)){
				if(updateText  == null || "".equals(updateText)){
					updateText = getResources().getString(R.string.homeplug_1334);
				}

				DeviceModel devicePlc = DeviceDao.getDeviceByMac(UpdateTitleActivity.this, mac);
				devicePlc.setName(updateText);
				DeviceDao.updateDevice(UpdateTitleActivity.this, devicePlc);
				ShortCutModel tempShortCut =ShortcutDao.getShortcutByDeviceid(UpdateTitleActivity.this, devicePlc.getId());
				tempShortCut.setTitle(updateText);
				tempShortCut.setDeviceTitle(updateText);
				ShortcutDao.updateShortcut(UpdateTitleActivity.this, tempShortCut);
			} else if ("sceneInfo".equals(type)) {
				// The scene is renamed locally first, so it keeps the new name even if the server
				// step below fails.
				SceneModel scene = db.findById(id, SceneModel.class);
				scene.setSceneName(update_title_edit.getText()+"");
				db.update(scene);
				// The id is an int, so the quoted literal holds only digits.
				String where = "sceneId='" + id + "'";
				linkageModel = LinkageDao.getLinkageBySearch(UpdateTitleActivity.this, where);
				// Only a linked task with push set to "y" is reported to the server; without one
				// the activity simply finishes.
				if (linkageModel != null && linkageModel.getNeedPush() != null && "y".equals(linkageModel.getNeedPush())) {
					myDialog = ShowDialogUtil.showSuperProgressDiaglog(UpdateTitleActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.loading), 12000, new SuperProgressDialog.OnTimeOutListener() {

						@Override
						public void onTimeOut(SuperProgressDialog dialog) {
							// On timeout the stored push state is posted with code 2122, which
							// closes the activity.
							String isLinkageNeedPush = linkageModel.getNeedPush();
							Message msg = new Message();
							msg.what = 2122;
							msg.obj = isLinkageNeedPush;
							handler.sendMessage(msg);
							Toast.makeText(UpdateTitleActivity.this, ""+getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
						}
					});
					if (linkageModel == null || linkageModel.getLinkageNum() == null || linkageModel.getLinkageNum().equals("")) {
						Toast.makeText(UpdateTitleActivity.this, getResources().getString(R.string.select_link_task_1439), Toast.LENGTH_LONG).show();
						if (myDialog != null) {
							myDialog.dismiss();
						}
						return false;
					}
					String xvalue = linkageModel.getLinkageNum();
					String needPush = linkageModel.getNeedPush();
					String macmac = NetUtil.getMacAddress(UpdateTitleActivity.this);
					// The phone MAC is sent lowercase with hyphens: "AA:BB:CC:DD:EE:FF" becomes
					// "aa-bb-cc-dd-ee-ff".
					macmac = macmac.replaceAll(":", "-");
					macmac = macmac.toLowerCase();
					String strToPhone = "wan"+"%"+xvalue+"%"+needPush+"%"+scene.getSceneName()+"%"+macmac+"%linkage_needPush";
					try {
						String strToServer = "saveIsLinkageNeedPush:"+Base64Util.encode(strToPhone);
						MinaHandler mina = new MinaHandler(new MinaListener() {

							@Override
							public void receiveMsg(Object object) {
								String msgBackRes = object+"";
								try {
									msgBackRes = new String(Base64Util.decode(msgBackRes), "UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								// A "fail" reply posts code 1111, which only shows a timeout toast
								// and leaves the screen open.
								if (msgBackRes.equals("fail")) {
									Message msg = new Message();
									msg.what = 1111;
									handler.sendMessage(msg);
									return;
								}
								if (msgBackRes.contains("linkage_push_ack")) {
									if (myDialog != null) {
										myDialog.dismiss();
									}
									// The third "%" field of the ack is the new push state; for
									// "a%b%y%linkage_push_ack" it stores "y" and then posts 2122
									// to finish.
									linkageModel.setNeedPush(msgBackRes.split("%")[2]);
									LinkageDao.updateLinkage(UpdateTitleActivity.this, linkageModel);
									String pushState = msgBackRes.split("%")[2];
									Message msg = new Message();
									msg.what = 2122;
									msg.obj = pushState;
									handler.sendMessage(msg);
								}
							}
						}, new MinaResponseTimeOutListener() {

							@Override
							public void doWhenTimeOut(IoSession session) {
								if (myDialog != null) {
									myDialog.dismiss();
								}
								Toast.makeText(UpdateTitleActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
								return;
							}
						}, false);
						MinaUtil.sendMsg(mina, strToServer);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} else {
					this.finish();
				}
			} else if("remoteControl".equals(type)){
				// The remote control and its shortcut are updated through FinalDb directly rather
				// than through a DAO.
				RemoteControlModel rcModel = db.findById(id, RemoteControlModel.class);
				rcModel.setName(update_title_edit.getText()+"");
				db.update(rcModel);
				ShortCutModel scModel = ShortcutDao.getShortCutModelByControlId(UpdateTitleActivity.this, id);
				if (scModel != null) {
					scModel.setTitle(update_title_edit.getText()+"");
					db.update(scModel);
				}
			} else if("tp_plugs".equals(type)){
				if(dm.getVersion() == 9){
					// MAC and long address are quoted by sqlLiteral so quotes inside them cannot
					// break the where clause; only the first matching shortcut is renamed.
					List<ShortCutModel>  listShortCutModels = ShortcutDao.getShortcutByWhere(UpdateTitleActivity.this, "deviceMac="+sqlLiteral(mac)+" and pluginMac="+sqlLiteral(nodeLongAddress));
					DeviceNodeModel deviceNodeModel = DeviceNodeDao.findDeviceNodeByLongAddress(UpdateTitleActivity.this, mac, nodeLongAddress);
					// The server is told before the local node row changes, and only when the
					// network is up.
					updateNameToServer();//通知服务器保存名称
					if(deviceNodeModel != null){
						deviceNodeModel.setNodeName(updateText);
						DeviceNodeDao.updateDeviceNode(UpdateTitleActivity.this, deviceNodeModel);
					}
					// With no shortcut the activity closes at once and skips the result and the
					// broadcast.
					if(listShortCutModels == null || listShortCutModels.size()<1){
						finish();
						return false;
					}
					ShortCutModel  shortCutModel = listShortCutModels.get(0);
					shortCutModel.setTitle(updateText);
					ShortcutDao.updateShortcut(UpdateTitleActivity.this, shortCutModel);
				}else{
					ShortCutModel shortCutModel = ShortcutDao.getShortcutModelByMacAndPluginType(UpdateTitleActivity.this, mac,
							"tp_module");
					if(shortCutModel == null){
						finish();
						return false;
					}
					shortCutModel.setTitle(updateText);
					ShortcutDao.updateShortcut(UpdateTitleActivity.this, shortCutModel);
				}
			}else if("fox_mc".equals(type)){
				List<ShortCutModel>  listShortCutModels = ShortcutDao.getShortcutByWhere(UpdateTitleActivity.this, "deviceMac="+sqlLiteral(mac)+" and pluginMac="+sqlLiteral(nodeLongAddress));
				DeviceNodeModel deviceNodeModel = DeviceNodeDao.findDeviceNodeByLongAddress(UpdateTitleActivity.this, mac, nodeLongAddress);
				updateNameToServer();//通知服务器保存名称
				if(deviceNodeModel != null){
					deviceNodeModel.setNodeName(updateText);
					DeviceNodeDao.updateDeviceNode(UpdateTitleActivity.this, deviceNodeModel);
				}
				if(listShortCutModels == null || listShortCutModels.size()<1){
					finish();
					return false;
				}
				ShortCutModel  shortCutModel = listShortCutModels.get(0);
				shortCutModel.setTitle(updateText);
				ShortcutDao.updateShortcut(UpdateTitleActivity.this, shortCutModel);
			}else if("fox_zigbee_node".equals(type)){
				List<ShortCutModel>  listShortCutModels = ShortcutDao.getShortcutByWhere(UpdateTitleActivity.this, "deviceMac="+sqlLiteral(mac)+" and pluginMac="+sqlLiteral(nodeLongAddress));
				DeviceNodeModel deviceNodeModel = DeviceNodeDao.findDeviceNodeByLongAddress(UpdateTitleActivity.this, mac, nodeLongAddress);
				if(deviceNodeModel != null){
					deviceNodeModel.setNodeName(updateText);
					DeviceNodeDao.updateDeviceNode(UpdateTitleActivity.this, deviceNodeModel);
					// Here the server is told only when the node row exists, and a missing
					// shortcut does not end the method early.
					updateNameToServer();//通知服务器保存名称
				}
				if(listShortCutModels != null && listShortCutModels.size()>=1){
					ShortCutModel  shortCutModel = listShortCutModels.get(0);
					shortCutModel.setTitle(updateText);
					ShortcutDao.updateShortcut(UpdateTitleActivity.this, shortCutModel);
				}
			} else if("rt_plugs".equals(type)){
				if(dm.getVersion() == 9){
					List<ShortCutModel>  listShortCutModels = ShortcutDao.getShortcutByWhere(UpdateTitleActivity.this, "deviceMac="+sqlLiteral(mac)+" and pluginMac="+sqlLiteral(nodeLongAddress));
					DeviceNodeModel deviceNodeModel = DeviceNodeDao.findDeviceNodeByLongAddress(UpdateTitleActivity.this, mac, nodeLongAddress);
					updateNameToServer();//通知服务器保存名称
					if(deviceNodeModel != null){
						deviceNodeModel.setNodeName(updateText);
						DeviceNodeDao.updateDeviceNode(UpdateTitleActivity.this, deviceNodeModel);
					}
					if(listShortCutModels == null || listShortCutModels.size()<1){
						finish();
						return false;
					}
					ShortCutModel  shortCutModel = listShortCutModels.get(0);
					shortCutModel.setTitle(updateText);
					ShortcutDao.updateShortcut(UpdateTitleActivity.this, shortCutModel);
				}else{
					ShortCutModel shortCutModel = ShortcutDao.getShortcutModelByMacAndPluginType(UpdateTitleActivity.this, mac,
							"rt_module");
					if(shortCutModel == null){
						finish();
						return false;
					}
					shortCutModel.setTitle(updateText);
					ShortcutDao.updateShortcut(UpdateTitleActivity.this, shortCutModel);
				}
			} else if("ir_module".equals(type)){
				// Version 9 devices also keep the node name; the module shortcut is renamed for
				// every version.
				if(dm.getVersion() == 9){
					DeviceNodeModel deviceNodeModel = DeviceNodeDao.findDeviceNodeByLongAddress(UpdateTitleActivity.this, mac, nodeLongAddress);
					if(deviceNodeModel != null){
						deviceNodeModel.setNodeName(updateText);
						DeviceNodeDao.updateDeviceNode(UpdateTitleActivity.this, deviceNodeModel);
					}
				}
				ShortCutModel shortCutModel = ShortcutDao.getShortcutModelByMacAndPluginType(UpdateTitleActivity.this, mac,
						"ir_module");
				if(shortCutModel == null){
					finish();
					return false;
				}
				shortCutModel.setTitle(updateText);
				ShortcutDao.updateShortcut(UpdateTitleActivity.this, shortCutModel);
			} else if("rf_module".equals(type)){
				if(dm.getVersion() == 9){
					DeviceNodeModel deviceNodeModel = DeviceNodeDao.findDeviceNodeByLongAddress(UpdateTitleActivity.this, mac, nodeLongAddress);
					if(deviceNodeModel != null){
						deviceNodeModel.setNodeName(updateText);
						DeviceNodeDao.updateDeviceNode(UpdateTitleActivity.this, deviceNodeModel);
					}
				}
				ShortCutModel shortCutModel = ShortcutDao.getShortcutModelByMacAndPluginType(UpdateTitleActivity.this, mac,
						"rf_module");
				if(shortCutModel == null){
					finish();
					return false;
				}
				shortCutModel.setTitle(updateText);
				ShortcutDao.updateShortcut(UpdateTitleActivity.this, shortCutModel);
			} else if("yg_module".equals(type)){
				ShortCutModel shortCutModel = ShortcutDao.getShortcutModelByMacAndPluginType(UpdateTitleActivity.this, mac,
						"yg_module");
				if(shortCutModel == null){
					finish();
					return false;
				}
				shortCutModel.setTitle(updateText);
				ShortcutDao.updateShortcut(UpdateTitleActivity.this, shortCutModel);
			} else if("doorbell_node".equals(type)){
				// Nodes are looked up by an id made of the MAC followed by the node id.
				DoorbellNodeModel deviceNodeModel = DoorbellNodeDao.findDeviceNodeByMacAndNodeId(UpdateTitleActivity.this, mac, mac+doorbellNodeId);
				if(deviceNodeModel != null){
					deviceNodeModel.setName(update_title_edit.getText().toString());
					DoorbellNodeDao.updateDeviceNode(UpdateTitleActivity.this, deviceNodeModel);
					//通知服务器保存名称
					String userid = LocalInfoUtil.getValueFromSP(UpdateTitleActivity.this, "userinfo", "userid");
					String name = update_title_edit.getText().toString();
					if(NetUtil.isNetConnect()){
						// substring(17) keeps the part of the stored id after its first 17
						// characters, which is joined to the MAC with "_".
						String pack = "wan_phone%"+mac+"_"+deviceNodeModel.getId().substring(17)+"%"+userid+"%"+name+"%saveDeviceName";
						String sendMsg = "saveDeviceName:"+Base64Util.encode(pack);

						try {
							MinaUtil.sendMsg(minaHandler, sendMsg, 3, 3000);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else if("sound".equals(type)){
				DoorbellSoundModel deviceNodeModel = DoorbellSoundDao.findDoorbellSoundByMacAndSoundId(UpdateTitleActivity.this, mac, doorbellSoundId);
				if(deviceNodeModel != null){
					deviceNodeModel.setName(update_title_edit.getText().toString());
					DoorbellSoundDao.updateDoorbellSound(UpdateTitleActivity.this, deviceNodeModel);
				}
			} else if("kcamera".equals(type)){
				String userid = LocalInfoUtil.getValueFromSP(UpdateTitleActivity.this, "userinfo", "userid");
				try {
					// The server reply is only logged; the local shortcut and device are renamed
					// without waiting for it.
					MinaRequestTool.getInstance(UpdateTitleActivity.this).saveDeviceName(new MinaListener() {

						@Override
						public void receiveMsg(Object object) {
							LogUtil.logMsg(UpdateTitleActivity.this, "~~~"+object);
						}
					}, mac, userid, update_title_edit.getText().toString());
					ShortCutModel scModel = ShortcutDao.getCameraShortcutByMac(UpdateTitleActivity.this, mac);
					scModel.setTitle(update_title_edit.getText().toString());
					scModel.setDeviceTitle(update_title_edit.getText().toString());
					ShortcutDao.updateShortcut(UpdateTitleActivity.this, scModel);
					//更新本地deviceModel
					DeviceModel deviceModel = DeviceDao.getDeviceByMac(UpdateTitleActivity.this, mac);
					if (deviceModel != null) {
						deviceModel.setName(update_title_edit.getText().toString());
						DeviceDao.updateDevice(UpdateTitleActivity.this, deviceModel);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if("xddoorlock".equals(type)){
				// Door locks fall back to a resource label when the name is empty.
				if(updateText  == null || "".equals(updateText)){
					updateText = getResources().getString(R.string.doorlock_name);
				}
				DeviceModel deviceModel = DeviceDao.getDeviceByMac(UpdateTitleActivity.this, mac);
				deviceModel.setName(updateText);
				DeviceDao.updateDevice(UpdateTitleActivity.this, deviceModel);
				ShortCutModel tempShortCut =ShortcutDao.getShortcutByDeviceid(UpdateTitleActivity.this, deviceModel.getId());
				tempShortCut.setTitle(updateText);
				tempShortCut.setDeviceTitle(updateText);
				ShortcutDao.updateShortcut(UpdateTitleActivity.this, tempShortCut);
			}
			// Branches that returned early never reach this result or the broadcast.
			setResult(RESULT_OK);
			// Scene and PLC title renames stay open until a reply or timeout finishes them.
			if (!"sceneInfo".equals(type) && !"plc_updateDeviceTitle".equals(type)) {
				finish();
			}
			Intent it = new Intent(action);
			// The broadcast carries the edit box text, not the fallback or comma-joined value that
			// may have been stored.
			it.putExtra("name", update_title_edit.getText().toString());
			sendBroadcast(it);
			break;
		// Posted by the scene push flow and doBack once the server acknowledges or the dialog
		// times out.
		case 2122:
			this.finish();
			break;
		// Posted when a server reply is "fail".
		case 1111:
			Toast.makeText(UpdateTitleActivity.this, ""+ getString(R.string.timeout), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		return false;
	}

	private static String sqlLiteral(String value) {
		// String.valueOf turns null into "null" before quoting, and embedded quotes are doubled,
		// so O'Hara becomes 'O''Hara'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	private void doBack(String msgBackRes) {
		try {
			// On a decoding failure the reply is checked in its raw form.
			msgBackRes = new String(Base64Util.decode(msgBackRes), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		if (msgBackRes.equals("fail")) {
			Message msg = new Message();
			msg.what = 1111;
			handler.sendMessage(msg);
			return;
		}
			// An ack closes the dialog and posts 2122, which finishes the activity.
			if (msgBackRes.contains("linkage_ack") || msgBackRes.contains("linkage_push_ack")) {
				if (myDialog != null) {
					myDialog.dismiss();
				}
				Message msg = new Message();
				msg.what = 2122;
				handler.sendMessage(msg);
			}
	}

    /**
     * Intents passed from the base class need no handling here.
     */
    @Override
    public void doReceive(Intent intent) {

    }

    @Override
    public void initHongMiHeader() {

    }

    /**
     * Timeouts of minaHandler requests are ignored, so a lost saveDeviceName reply goes
     * unreported.
     */
    @Override
	public void doWhenTimeOut(IoSession session) {

	}

	@Override
	protected void onDestroy() {
		// Posted on every destroy, whether or not the screen was part of setup.
		FinishConfigureEvent finishConfigureEvent = new FinishConfigureEvent();
		EventBus.getDefault().post(finishConfigureEvent);
		super.onDestroy();
	}

	public void selectLabel()
	{
		// Runs from onPause, so in setup mode leaving through a button press opens label selection
		// for this MAC, while the back key does not.
		if(isConfig && isClick){
			Intent intent=new Intent(UpdateTitleActivity.this,ConfigSelectLabelActivity.class);
			intent.putExtra("mac",mac);
			startActivity(intent);
		}

	}


}
