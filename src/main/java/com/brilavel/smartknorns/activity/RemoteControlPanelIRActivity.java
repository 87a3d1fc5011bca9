/*
 * Shows a panel of remote-control types for one infrared device, identified by the "mac" intent
 * extra. Tapping most tiles stores a remote-control record and a home shortcut, then opens that
 * remote's screen. The air-conditioner tile instead runs a learn exchange over XMPPUtil: a
 * background thread sends an operate request, then a check request, and each waits on a lock
 * condition that doReceive signals when the matching reply arrives. doReceive parses the
 * "%"-separated reply and either saves the single match, offers a dialog of several matches, or
 * shows a toast. A shared Handler carries UI work from those threads and, for version-9 devices,
 * the firmware version results behind the header's device-info button.
 */
package com.brilavel.smartknorns.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.biz.FirewareService;
import com.brilavel.smartknorns.biz.MinaService;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.ChoiceOnClickListener;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ScreenUtil;
import com.brilavel.smartknorns.commonutil.WifiAdminUtil;
import com.brilavel.smartknorns.commonutil.XMPPUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.tsz.afinal.FinalDb;

import org.apache.mina.core.session.IoSession;

public class RemoteControlPanelIRActivity extends RootActivity implements MinaListener,MinaResponseTimeOutListener{
 
	View mainLayout;
	/**
	 * Tiles of the panel, bound in onCreate to the views with ids image1 to image8.
	 */
	View tvControl;
	View airControl;
	View miControl;
	View universalControl;
	View radioControl;
	View curtainControl;
	View appleTvControl;
	View garageControl;
	View ghControl;
	View tmallControl;
	/**
	 * Both live in the wait popup view, not in the main layout.
	 */
	ImageButton cancelButton;
	TextView waitTextView;
	private TextView text6;
	private TextView text2;
	private TextView text4;
	/**
	 * Keeps a second match reply from stacking another choice dialog; the dialog's OK, Cancel and
	 * cancel paths reset it to false.
	 */
	private boolean isDialogShowing=false;
	/**
	 * True from an air-tile tap until cancel, a match reply or onDestroy; the learn and wait-text
	 * threads read it as their stop flag from other threads, so it is volatile.
	 */
	private volatile boolean isWait=false;
	/**
	 * The most recent learn thread; an older thread stops retrying once it sees it is no longer
	 * this one.
	 */
	private volatile Thread learnThread;
	private volatile Thread textThread;
	/**
	 * Built in doReceive on whatever thread delivers the reply, and shown only through handler
	 * message 100.
	 */
	AlertDialog.Builder builder;
	private FinalDb db;
	private PopupWindow popupWindow;
	private View popupWindowView;
	/**
	 * Guards both conditions: operateCondition wakes startLearn when the operate reply arrives,
	 * and checkCondition wakes checkLearn when a match reply arrives.
	 */
	private Lock lock;
	private Condition operateCondition;
	private Condition checkCondition;
	
	/**
	 * Created only for version-9 devices; when it is null, checkPlugVersion does nothing.
	 */
	private MinaService minaService;
	private DeviceModel deviceModel;
	private DeviceNodeModel deviceNodeModel;
	
	/**
	 * Version fields are filled by handler cases 106 and 10006 and then passed on by
	 * showDeviceInfo.
	 */
	private String hardV;
	private String softV;
	private String softVersionNew;
	private String softInfo;
	private boolean isUpdate;
	/**
	 * Set true only at the end of handler case 10006; until then, showDeviceInfo asks for the
	 * version again instead of opening details.
	 */
	private boolean isGetVersionOk;
	private boolean isShow;
	
	/**
	 * Passed into every XMPPUtil send made by this activity.
	 */
	private MinaHandler minaHandler=null;
	
	/**
	 * Read from the "node_type" extra; it serves as the node's type and addresses and as part of
	 * the update preference key.
	 */
	private String nodeType;
	View waitPressView;
	String mac = "";
	
	
	@Override
	public void onResume() {
		super.onResume();
		// The analytics call is wrapped so that an exception from it is only printed and does not
		// abort onResume.
		try{
			MobclickAgent.onResume(this);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
 
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void initCommonHeader(String texttitle) {
		super.initCommonHeader(texttitle);
		commonheaderleftbtn
		.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		commonheaderrightbtn.setVisibility(View.INVISIBLE);
		
		if(deviceModel.getVersion()==9){
			commonheaderrightbtn.setVisibility(View.VISIBLE);
			commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeviceInfo();
				}
			});
		}
	}
	
	/**
	 * The node record is re-read from the database on each tap. Without a finished version check,
	 * the method requests the version again and shows a wait alert; otherwise it opens
	 * DeviceDetailInfoFoxActivity with the versions gathered by the handler.
	 */
	private void showDeviceInfo(){
		deviceNodeModel=DeviceNodeDao.findDeviceNodeByLongAddress(this, mac, nodeType);
		if(!this.isGetVersionOk){
			checkPlugVersion();
			AlertUtil.nomalAlert(getResources().getString(R.string.title_alert), getResources().getString(R.string.ddinfo_get_wait), this);
		}else{
			Bundle bundle=new Bundle();
			bundle.putString("mac", mac);
			bundle.putString("pwd", this.deviceModel.getPassword());
			bundle.putString("ddinfo_name",this.deviceNodeModel.getNodeName() );
			bundle.putString("nodeLongAddress", this.deviceNodeModel.getNodeType());
			bundle.putString("nodeType",this.deviceNodeModel.getNodeType() );
			bundle.putString("softV", softV);
			bundle.putString("hardV", hardV);
			bundle.putString("softNew", softVersionNew);
			bundle.putString("softInfo", softInfo);
			bundle.putBoolean("isUpdate",isUpdate);
			bundle.putBoolean("isShow", isShow);
			bundle.putBoolean("hasBattery", false);
			bundle.putBoolean("isDirect", false);
			
			Intent intent=new Intent(this,DeviceDetailInfoFoxActivity.class);
			intent.putExtras(bundle);
			this.startActivity(intent);
		}
	}
	
	// 收到设备版本后检查新固件版本
	private void checkNewVersion() {
		// Asks only while no version result is held; firewareService stays null for devices other
		// than version 9.
		if (!this.isGetVersionOk) {
			if (this.firewareService != null) {
				firewareService.checkDeviceVersion();
			}
		}
	}
	
	/**
	 * Created in onCreate before minaService and firewareService, which receive it. It branches on
	 * arg1 and on what independently, so one message can match both tests.
	 */
	private Handler handler;
	FirewareService firewareService;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Animated wait text posted by waitTextThread.
				if (msg.arg1 == 1) {
					Bundle bundle = msg.getData();
					if (bundle != null) {
						String text = bundle.getString("text");
						waitTextView.setText(text);
					}
				}
				// A raw reply routed into doReceive on the main thread.
				if (msg.arg1 == 111) {
					String message = msg.obj.toString();
					doReceive(message);
				}
				switch (msg.what) {
				// Sent by doReceive after a match reply to close the wait popup.
				case 10:
					popupWindow.dismiss();
					break;
				case 100:
					builder.create().show();
					break;
				// Field 3 of the "%"-separated content holds "soft,hard". For example,
				// "a%b%c%1.2-x,3.0" gives softV "1.2-x" and hardV "3.0"; with no comma, both
				// become empty. The method then asks for the newest firmware.
				case 106:
					String content = (String) msg.obj;
					String versionContent = content.split("%")[3];
					String[] softVersionAndHardVersion=versionContent.split(",");
					if(softVersionAndHardVersion.length>1){
						softV=softVersionAndHardVersion[0];//软件版本号
						hardV=softVersionAndHardVersion[1];//硬件版本号
					}
					else{
						softV="";
						hardV="";
					}
					checkNewVersion();
					break;
				// The newest version is the first comma field of irNewVersion, and it is compared
				// with the part of softV before "-" ("1.2-x" gives "1.2"). This case needs softV
				// to have been set by case 106 first. isShow stays true only when the boolean
				// preference stored under "update_device_"+mac+newVersion+nodeType is true. The
				// header dots turn red only when isShow is true.
				case 10006:
					@SuppressWarnings("unchecked")
					Map<String, Object> vmap = (Map<String, Object>) msg.obj;
					softVersionNew = vmap.get("irNewVersion").toString().split(",")[0];
					softInfo = vmap.get("versioncontent").toString();
					if(DataUtil.hasNewVersion(softV.split("-")[0], softVersionNew, false)){
						isUpdate = true;
						isShow = true;
					}
					else 
					{
						isUpdate = false;
						isShow = false;
					}
					
					if(!LocalInfoUtil.getBooleanValueFromSP(RemoteControlPanelIRActivity.this,  "update_device_"
							+ deviceModel.getMac()+ softVersionNew+nodeType,  "update_device_"
									+ deviceModel.getMac()+ softVersionNew+nodeType)){
						isShow=false;
					}
					
						if(isShow==true)
						{
							commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_dotsred_drawable);
						}else{
							commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_dots_drawable);
						}
					isGetVersionOk=true;
					break;
				}
			}
		};
		// The activity acts as both the message listener and the timeout listener of this MINA
		// handler.
		minaHandler =new MinaHandler(this,this);
		
		// An SSID that starts with a space or "mini_", or having no network at all, selects the
		// direct layout; otherwise the normal layout is used. The layout must be set before any
		// findViewById call below.
		WifiAdminUtil wifiAdmin = new WifiAdminUtil(this);
		String ssid = wifiAdmin.getSSID();
		// 当连接路由器时显示正常界面
		//是否连接智能插座直接连接的wifi
		boolean isPlugWifi=false;
		if(ssid!=null&&!"".equals(ssid)){
			if(ssid.startsWith(" ")||ssid.startsWith("mini_")){
				isPlugWifi=true;
			}
		}
		if(isPlugWifi||!NetUtil.isNetConnect()){
			setContentView(R.layout.remotecontrol_panel_ir_direct);
		}else{
			setContentView(R.layout.remotecontrol_panel_ir);
		}
		
		//设置状态栏颜色
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
		
		// The database that holds every remote-control record and shortcut saved by this activity.
		db = FinalDb.create(this);
		mac = getIntent().getStringExtra("mac");
		deviceModel=DeviceDao.getDeviceByMac(this, mac);
		nodeType=getIntent().getStringExtra("node_type");
		// Only version-9 devices get a node record, a MINA service, a firmware service and a
		// version request. A missing node is created with nodeType as its type and as both
		// addresses, then saved.
		if(deviceModel!=null&&deviceModel.getVersion()==9){
			deviceNodeModel=DeviceNodeDao.findDeviceNodeByLongAddress(this, mac, nodeType);
			if(deviceNodeModel==null){
				deviceNodeModel=new DeviceNodeModel();
				deviceNodeModel.setMac(mac);
				deviceNodeModel.setNodeType(this.nodeType);
				deviceNodeModel.setNodeLongAdress(this.nodeType);
				deviceNodeModel.setNodeShortAdress(this.nodeType);
				deviceNodeModel.setIsShowInShortcut(false);
				deviceNodeModel.setNodeName(getResources().getString(R.string.ir_plug_158));
				deviceNodeModel.setUrl(getResources().getString(R.string.url_firmware_upgrade_plug_ir));
				DeviceNodeDao.saveDeviceNode(this, deviceNodeModel);
			}
			minaService=new MinaService(this, handler, deviceModel, deviceNodeModel);
			firewareService=new FirewareService(this, deviceModel, phoneMac, handler);
			//获取设备的版本号
			checkPlugVersion();
		}
		
		// Used only by the learn flow; the two conditions let the operate and check waits be woken
		// separately.
		lock = new ReentrantLock();
		operateCondition = lock.newCondition();
		checkCondition = lock.newCondition();
		
		mainLayout = findViewById(R.id.mainLayout);
		// Inflated once and reused by every learn; the cancel button and wait text below are bound
		// to it.
		LayoutInflater popupWindowInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupWindowView = popupWindowInflater.inflate(R.layout.wait_popwindow,null);
		
		//学习帮助
       	ImageView  ledhelp =(ImageView) popupWindowView.findViewById(R.id.learn_help);
       	ledhelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataUtil.openWeb(RemoteControlPanelIRActivity.this,getResources().getString(R.string.config_help));
			}
		});
		// An alpha of 230 out of 255 leaves the popup background about 90% opaque.
		Drawable drawBackground = popupWindowView.getBackground();
		drawBackground.setAlpha(230);
		popupWindowView.setBackgroundDrawable(drawBackground);// 设置透明度
		
		cancelButton = (ImageButton) popupWindowView.findViewById(R.id.cancelImage);
		waitTextView = (TextView) popupWindowView.findViewById(R.id.waitText);
		
		// Width and height are taken from the first and second entries of the ScreenUtil array.
		popupWindow = new PopupWindow(popupWindowView, ScreenUtil.getAccurateScreenDpi(this)[0], ScreenUtil.getAccurateScreenDpi(this)[1]);
		
		popupWindow.setAnimationStyle(R.style.popupAnimation);// 设置动画特效
		// With clipping off, the popup window is allowed to extend past the screen bounds.
		popupWindow.setClippingEnabled(false);

		tvControl = findViewById(R.id.image1);
		tvControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// dname is epoch seconds cast to int; for example, getTime() of 5000 ms gives 5,
				// so the record is named "tv_5".
				int dname = (int) (new Date().getTime() / 1000);
				RemoteControlModel controlModel = new RemoteControlModel();
				controlModel.setDname("tv_" + dname);
				controlModel.setName(getResources().getString(R.string.tv_control));
				controlModel.setPhoto(R.drawable.addscene_type4);
				controlModel.setMac(mac);
				controlModel.setType(2);
				controlModel.setStatus("open");
				db.save(controlModel);

				// The saved record's id is read back as the last row of findAll. This relies on
				// findAll returning rows in insertion order.
				List<RemoteControlModel> list = db.findAll(RemoteControlModel.class);
			
				controlModel = list.get(list.size() - 1);
				ShortCutModel shortcut = new ShortCutModel();
				shortcut.setIcon(R.drawable.home_tvrc_icon);
				shortcut.setIsOn("on");
				shortcut.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
				// The order number equals the current shortcut count, so the new shortcut sorts
				// after the existing ones.
				shortcut.setOrderNo(ShortcutDao.getShortcutCount(RemoteControlPanelIRActivity.this));
				shortcut.setRelatedid(controlModel.getId());
				shortcut.setShortcutType("tvRemoteControl");
				shortcut.setTitle(getResources().getString(R.string.tv_control));
				shortcut.setDeviceTitle(deviceModel.getName());
				shortcut.setPluginType("other");
				shortcut.setDeviceMac(mac);
				db.save(shortcut);

				// Stores false under the "user_date_update" key.
				LocalInfoUtil.saveValue(RemoteControlPanelIRActivity.this,
						"user_date_update", "user_date_update", false);
				String saveLabelTime = LocalInfoUtil.getValueFromSP(RemoteControlPanelIRActivity.this,"HomeDeviceLabelActivity", "save_labelTime");
				// A label is attached only when saveLabelTime is non-empty and not "0".
				if (saveLabelTime != null && !"".equals(saveLabelTime)&& !"0".equals(saveLabelTime)) {
					DataUtil.saveAddShortCutlabel(RemoteControlPanelIRActivity.this, saveLabelTime, shortcut);

				}
				Intent intent = new Intent(RemoteControlPanelIRActivity.this,TvControlActivity.class);
				// The id is passed as a string extra.
				intent.putExtra("controlId", controlModel.getId() + "");
				startActivity(intent);
			}
		});

		airControl = findViewById(R.id.image2);
		text2 = (TextView) findViewById(com.base.R.id.text2);
		airControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The air-conditioner button starts cloud learning: the full-screen wait popup
				// appears, and two threads start, one sending and retrying the learn request and
				// one animating the wait text. Both stop when isWait turns false or a newer learn
				// starts.
				popupWindow.showAtLocation(popupWindowView, Gravity.START| Gravity.TOP, 0, 0);
				isWait = true;
			
					learnThread = new sendMessageThread();
					learnThread.start();
					textThread = new waitTextThread();
					textThread.start();
			}
		});

		radioControl = findViewById(R.id.image3);
		// Same flow as the TV tile, with prefix "radio_", type 6 and RadioControlActivity.
		radioControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int dname = (int) (new Date().getTime() / 1000);
				RemoteControlModel controlModel = new RemoteControlModel();
				controlModel.setDname("radio_" + dname);
				controlModel.setName(getResources().getString(R.string.radio_control));
				controlModel.setPhoto(R.drawable.addscene_type7);
				controlModel.setMac(mac);
				controlModel.setType(6);
				controlModel.setStatus("open");
				db.save(controlModel);

				List<RemoteControlModel> list = db.findAll(RemoteControlModel.class);
			
				controlModel = list.get(list.size() - 1);
				
				ShortCutModel shortcut = new ShortCutModel();
				
				shortcut.setIcon(R.drawable.home_stereo_icon);
				shortcut.setIsOn("on");
				shortcut.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
				shortcut.setOrderNo(ShortcutDao.getShortcutCount(RemoteControlPanelIRActivity.this));
				shortcut.setRelatedid(controlModel.getId());
				shortcut.setShortcutType("radioRemoteControl");
				shortcut.setTitle(getResources().getString(R.string.radio_control));
				shortcut.setDeviceTitle(deviceModel.getName());
				shortcut.setPluginType("other");
				shortcut.setDeviceMac(mac);
				db.save(shortcut);

				LocalInfoUtil.saveValue(RemoteControlPanelIRActivity.this,
						"user_date_update", "user_date_update", false);
				String saveLabelTime = LocalInfoUtil.getValueFromSP(RemoteControlPanelIRActivity.this,
						"HomeDeviceLabelActivity", "save_labelTime");
				if (saveLabelTime != null && !"".equals(saveLabelTime)
						&& !"0".equals(saveLabelTime)) {
					DataUtil.saveAddShortCutlabel(RemoteControlPanelIRActivity.this, saveLabelTime,
							shortcut);

				}

				Intent intent = new Intent(RemoteControlPanelIRActivity.this,RadioControlActivity.class);
				intent.putExtra("controlId", controlModel.getId() + "");
				startActivity(intent);
			}
		});

		miControl = findViewById(R.id.image4);
		// Same flow as the TV tile, with prefix "mi_", type 7 and MiControlActivity.
		miControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int dname = (int) (new Date().getTime() / 1000);
				RemoteControlModel controlModel = new RemoteControlModel();
				controlModel.setDname("mi_" + dname);
				controlModel.setName(getResources().getString(R.string.mi_control));
				controlModel.setPhoto(R.drawable.addscene_type8);
				controlModel.setMac(mac);
				controlModel.setType(7);
				controlModel.setStatus("open");
				db.save(controlModel);

				List<RemoteControlModel> list = db.findAll(RemoteControlModel.class);
			
				controlModel = list.get(list.size() - 1);
				
				ShortCutModel shortcut = new ShortCutModel();
				
				shortcut.setIcon(R.drawable.home_mirc_icon);
				shortcut.setIsOn("on");
				shortcut.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
				shortcut.setOrderNo(ShortcutDao.getShortcutCount(RemoteControlPanelIRActivity.this));
				shortcut.setRelatedid(controlModel.getId());
				shortcut.setShortcutType("miRemoteControl");
				shortcut.setTitle(getResources().getString(R.string.mi_control));
				shortcut.setDeviceTitle(deviceModel.getName());
				shortcut.setPluginType("other");
				shortcut.setDeviceMac(mac);
				db.save(shortcut);

				LocalInfoUtil.saveValue(RemoteControlPanelIRActivity.this,
						"user_date_update", "user_date_update", false);
				String saveLabelTime = LocalInfoUtil.getValueFromSP(RemoteControlPanelIRActivity.this,
						"HomeDeviceLabelActivity", "save_labelTime");
				if (saveLabelTime != null && !"".equals(saveLabelTime)
						&& !"0".equals(saveLabelTime)) {
					DataUtil.saveAddShortCutlabel(RemoteControlPanelIRActivity.this, saveLabelTime,
							shortcut);

				}

				Intent intent = new Intent(RemoteControlPanelIRActivity.this,MiControlActivity.class);
				intent.putExtra("controlId", controlModel.getId() + "");
				startActivity(intent);
			}
		});

		universalControl = findViewById(R.id.image5);
		// Saves nothing here; it only hands the mac to MasterControlActivity.
		universalControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RemoteControlPanelIRActivity.this, MasterControlActivity.class);
				intent.putExtra("mac", mac);
				startActivity(intent);
			}
		});
		
		appleTvControl = findViewById(R.id.image6);
		text6 = (TextView) findViewById(R.id.text6);
		
		// Same flow as the TV tile, with prefix "apple_", type 8 and AppleTvControlActivity.
		appleTvControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int dname = (int) (new Date().getTime() / 1000);
				RemoteControlModel controlModel = new RemoteControlModel();
				controlModel.setDname("apple_" + dname);
				controlModel.setName(getResources().getString(R.string.apple_tv_control));
				controlModel.setPhoto(R.drawable.addscene_type9);
				controlModel.setMac(mac);
				controlModel.setType(8);
				controlModel.setStatus("open");
				db.save(controlModel);

				List<RemoteControlModel> list = db.findAll(RemoteControlModel.class);
			
				controlModel = list.get(list.size() - 1);
				
				ShortCutModel shortcut = new ShortCutModel();
				
				shortcut.setIcon(R.drawable.home_appletvrc_icon);
				shortcut.setIsOn("on");
				shortcut.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
				shortcut.setOrderNo(ShortcutDao.getShortcutCount(RemoteControlPanelIRActivity.this));
				shortcut.setRelatedid(controlModel.getId());
				shortcut.setShortcutType("appleRemoteControl");
				shortcut.setTitle(getResources().getString(R.string.apple_tv_control));
				shortcut.setDeviceTitle(deviceModel.getName());
				shortcut.setPluginType("other");
				shortcut.setDeviceMac(mac);
				db.save(shortcut);

				LocalInfoUtil.saveValue(RemoteControlPanelIRActivity.this,
						"user_date_update", "user_date_update", false);
				String saveLabelTime = LocalInfoUtil.getValueFromSP(RemoteControlPanelIRActivity.this,
						"HomeDeviceLabelActivity", "save_labelTime");
				if (saveLabelTime != null && !"".equals(saveLabelTime)
						&& !"0".equals(saveLabelTime)) {
					DataUtil.saveAddShortCutlabel(RemoteControlPanelIRActivity.this, saveLabelTime,
							shortcut);

				}

				Intent intent = new Intent(RemoteControlPanelIRActivity.this,AppleTvControlActivity.class);
				intent.putExtra("controlId", controlModel.getId() + "");
				startActivity(intent);
			}
		});
		
		//歌华控制界面，连接路由的才有
		if((ssid==null||"".equals(ssid)||!ssid.startsWith("0K_SP3_")&&!ssid.startsWith("mini_"))&&NetUtil.isNetConnect()){
			ghControl = findViewById(R.id.image8);
			ghControl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					int dname = (int) (new Date().getTime() / 1000);
					RemoteControlModel controlModel = new RemoteControlModel();
					controlModel.setDname("gehua_" + dname);
					controlModel.setName(getResources().getString(R.string.gh_control));
					controlModel.setPhoto(R.drawable.addscene_type13);
					// Port 3031 is stored only for this type-10 record.
					controlModel.setPort(3031);
					controlModel.setMac(mac);
					controlModel.setType(10);
					controlModel.setStatus("open");
					db.save(controlModel);
					
					List<RemoteControlModel> list = db.findAll(RemoteControlModel.class);
				
					controlModel = list.get(list.size() - 1);
					
					ShortCutModel shortcut = new ShortCutModel();
					
					shortcut.setIcon(R.drawable.home_gh);
					shortcut.setIsOn("on");
					shortcut.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
					shortcut.setOrderNo(ShortcutDao.getShortcutCount(RemoteControlPanelIRActivity.this));
					shortcut.setRelatedid(controlModel.getId());
					shortcut.setShortcutType("ghRemoteControl");
					shortcut.setTitle(getResources().getString(R.string.gh_control));
					shortcut.setDeviceTitle(deviceModel.getName());
					shortcut.setPluginType("other");
					shortcut.setDeviceMac(mac);
					db.save(shortcut);
					
					LocalInfoUtil.saveValue(RemoteControlPanelIRActivity.this,
							"user_date_update", "user_date_update", false);
					String saveLabelTime = LocalInfoUtil.getValueFromSP(RemoteControlPanelIRActivity.this,
							"HomeDeviceLabelActivity", "save_labelTime");
					if (saveLabelTime != null && !"".equals(saveLabelTime)
							&& !"0".equals(saveLabelTime)) {
						DataUtil.saveAddShortCutlabel(RemoteControlPanelIRActivity.this, saveLabelTime,
								shortcut);
						
					}
					
					Intent intent = new Intent(RemoteControlPanelIRActivity.this,GhControlActivity.class);
					intent.putExtra("controlId", controlModel.getId() + "");
					startActivity(intent);
				}
			});
		}

		// Clearing isWait stops both learn threads before quit sends the device the quit command.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				isWait = false;
				quit();
			}
		});
		
		initCommonHeader(getResources().getString(R.string.ir_plug_158));
		
		
	}
	
	
	/**
	 * Returns the top of the window's visible display frame, taken from the decor view.
	 */
	public  static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

	/*
	 * 获取插座固件版本信息
	 */
	private void checkPlugVersion(){
		if(minaService!=null){
			if(!this.isGetVersionOk){
				minaService.requestMina(6);
				
			}
		}
	}
	

	/**
	 * from is the phone MAC lowercased with dashes ("AA:BB" becomes "aa-bb"), and to is
	 * mac@server. The command sits in the fourth "%" field, which is the field doReceive reads as
	 * control[3]. A new Handler is created for the send, so the caller needs a Looper; onDestroy
	 * and the cancel button call it on the main thread.
	 */
	public void quit() {
		String from = NetUtil.getMacAddress(this).replaceAll(":", "-")
				.toLowerCase();
		String to = mac + "@" + CommonMap.XMPPSERVERADDRESS;
		String msgBody = "wan_phone%" + from + "%" + deviceModel.getPassword()+ "%operate#3031#quit%uart";
		XMPPUtil.getInstance(this).sendEncodeMessage(to,msgBody, this, new Handler(), from,deviceModel, "",minaHandler);
	}

	/**
	 * Runs on sendMessageThread, so its blocking waits stay off the UI thread. Once the operate
	 * reply arrives, a 3-second pause comes before checkLearn starts polling for the result.
	 */
	public void startLearn(String mac) {
		String from = NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase();
		String to = mac + "@" + CommonMap.XMPPSERVERADDRESS;
		String msgBody = "wan_phone%" + from + "%" + deviceModel.getPassword()+ "%operate#3031#learnyun%uart";
		XMPPUtil.getInstance(this).sendEncodeMessage(to, msgBody, this,handler, from, deviceModel, "",minaHandler);
		try {
			lock.lock();
			// Waits up to 3 seconds for doReceive to signal the "operate#3031#learnyun" reply; on
			// timeout the whole request is resent, recursively, while isWait stays true and no
			// newer learn has started.
			// The lock is released before any resend, so each retry reacquires it on a fresh stack
			// frame.
			boolean awaitResult = operateCondition.await(3, TimeUnit.SECONDS);
			lock.unlock();
			if (!awaitResult) {
				if (isWait && Thread.currentThread() == learnThread) {
					startLearn(mac);
				}
			} else {
				try {
					Thread.sleep(3 * 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				checkLearn(mac);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the check command and waits 3 seconds on checkCondition, resending while isWait is
	 * true and this thread is still learnThread. When it is signalled, it just returns, because
	 * doReceive has already handled the match.
	 */
	public void checkLearn(String mac) {
		String from = NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase();
		String to = mac + "@" + CommonMap.XMPPSERVERADDRESS;
		String msgBody = "wan_phone%" + from + "%" + deviceModel.getPassword()+ "%check#3031#learnyun%uart";
		XMPPUtil.getInstance(this).sendEncodeMessage(to, msgBody, this,handler, from, deviceModel, "",minaHandler);
		try {
			lock.lock();
			boolean awaitResult = checkCondition.await(3, TimeUnit.SECONDS);
			lock.unlock();
			if (!awaitResult) {
				if (isWait && Thread.currentThread() == learnThread) {
					checkLearn(mac);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void doReceive(Intent intent) {
		String message = intent.getStringExtra("msgBody");
		doReceive(message);
	}
	
	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
		String message = event.msg;
		doReceive(message);
	}

	/**
	 * For example, "p%x%y%check#3031#learnyun#match#A&1#B&2" has control[3] equal to
	 * "check#3031#learnyun#match#A&1#B&2". Split on "#", that gives six fields, so two entries (A
	 * with type 1, B with type 2) go to a dialog. Five fields save a single entry directly.
	 * Exactly four fields leave the arrays empty and show the unrecognized toast.
	 */
	public void doReceive(String message) {
		LogUtil.logMsg(this, "hwjt== doReceive= " + message);
		String[] control = message.split("%");
		String[] msgs;
		if (control.length < 4) {
			return;
		}
		// signalAll is called while holding the lock, as Condition requires; this wakes
		// startLearn.
		if (control[3].equals("operate#3031#learnyun")) {
			lock.lock();
			operateCondition.signalAll();
			lock.unlock();
		}
		// wasWaiting is captured before isWait is cleared, so the single-match path acts only for
		// a learn that was still pending. Clearing isWait stops both threads, and message 10
		// dismisses the popup on the main thread.
		if (control[3].startsWith("check#3031#learnyun#match")) {
			lock.lock();
			checkCondition.signalAll();
			lock.unlock();
			boolean wasWaiting = isWait;
			isWait = false;
			handler.sendEmptyMessage(10);
			msgs = control[3].split("#");
			final String[] brand = new String[msgs.length - 4];
			final String[] brandType = new String[msgs.length - 4];
			if (msgs.length > 5) {
				for (int i = 4; i < msgs.length; i++) {
					// Each entry has the form "brand&type"; index 1 needs the "&" to be present.
					String[] ss = msgs[i].split("&");
					brand[i - 4] = ss[0];
					brandType[i - 4] = ss[1];
				}

				// A later match reply that arrives while a dialog is open is dropped. By this
				// point the popup is already dismissed and isWait cleared.
				if (isDialogShowing) {
					return;
				}

				isDialogShowing = true;
				String[] items = new String[msgs.length - 4];
				for (int i = 0; i < msgs.length - 4; i++) {
					// Translates the brand code through MainActivity.airMap when known;
					// otherwise the raw code is shown.
					String tempBrand = MainActivity.airMap.get(brand[i]);
					if (tempBrand == null) {
						items[i] = brand[i] + " " + brandType[i];
					} else {
						items[i] = tempBrand + " " + brandType[i];
					}
				}

				builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.pleaseSelectControl));

				final ChoiceOnClickListener chooseListener = new ChoiceOnClickListener();
				// The first item starts selected; chooseListener tracks the current choice for the
				// OK button.
				builder.setSingleChoiceItems(items, 0,
						chooseListener);

				DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String chosenBrand = brand[chooseListener.getWhich()].toString();
						String chosenType = brandType[chooseListener.getWhich()].toString();
						int controlId = saveAirControl(chosenBrand, chosenType);
						dialog.dismiss();
						Intent intent = new Intent(
								RemoteControlPanelIRActivity.this,
								AirControlActivity.class);
						intent.putExtra("controlId", controlId + "");
						startActivity(intent);
						isDialogShowing = false;
					}
				};
				builder.setPositiveButton(
						getResources().getString(R.string.ok),
						positiveListener);
				builder.setNegativeButton(
						getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								isDialogShowing = false;
							}
						});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						isDialogShowing = false;
					}
				});
				// The dialog is shown through handler message 100 because this method may run on a
				// non-UI thread.
				handler.sendEmptyMessage(100);
			} else if (msgs.length == 5) {
				if (!wasWaiting) {
					return;
				}
				String lastField = msgs[4];
				// A single field without "&" cannot be split into brand and type, so it is
				// reported as a connection problem instead of being saved. The toast is shown by
				// the handler, because doReceive may run off the UI thread.
				if (lastField == "114"||!lastField.contains("&")) {
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(RemoteControlPanelIRActivity.this,getResources().getString(R.string.unable_connect_server_30),Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}
				// For example, "A&1" gives brand "A" and type "1".
				String[] brandAndType = msgs[msgs.length - 1].split("&");
				int controlId = saveAirControl(brandAndType[0], brandAndType[1]);
				Intent intent = new Intent(RemoteControlPanelIRActivity.this,AirControlActivity.class);
				intent.putExtra("controlId", controlId + "");
				startActivity(intent);
			} else {
				handler.post(new Runnable() {
					public void run() {
						Toast.makeText(RemoteControlPanelIRActivity.this, getResources().getString(R.string.unrecognized_remote_control_1314),Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

	/**
	 * Saves an air record of type 1 and its shortcut in the same way as the tile handlers, but
	 * with isOn set to "open". It returns the id of the last row from findAll, which is taken as
	 * the new record.
	 */
	public int saveAirControl(String brand, String brandType) {
		int dname = (int) (new Date().getTime() / 1000);
		RemoteControlModel model = new RemoteControlModel();
		model.setDname("air_" + dname);
		model.setBrand(brand);
		model.setBrandType(brandType);
		model.setName(getResources().getString(R.string.air_control));
		model.setPhoto(R.drawable.addscene_type6);
		model.setMac(mac);
		model.setStatus("open");
		model.setType(1);
		db.save(model);

		List<RemoteControlModel> list = db.findAll(RemoteControlModel.class);
	
		ShortCutModel shortcut = new ShortCutModel();
		
		shortcut.setIcon(R.drawable.home_aircondition_icon);
		shortcut.setIsOn("open");
		shortcut.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
		shortcut.setOrderNo(ShortcutDao.getShortcutCount(this));
		shortcut.setRelatedid(list.get(list.size() - 1).getId());
		shortcut.setShortcutType("airRemoteControl");
		shortcut.setTitle(getResources().getString(R.string.air_control));
		shortcut.setDeviceTitle(deviceModel.getName());
		shortcut.setPluginType("other");
		shortcut.setDeviceMac(mac);
		db.save(shortcut);

		LocalInfoUtil.saveValue(this, "user_date_update","user_date_update", false);
		String saveLabelTime = LocalInfoUtil.getValueFromSP(this,"HomeDeviceLabelActivity", "save_labelTime");
		if (saveLabelTime != null && !"".equals(saveLabelTime)&& !"0".equals(saveLabelTime)) {
			DataUtil.saveAddShortCutlabel(this, saveLabelTime, shortcut);

		}

		return list.get(list.size() - 1).getId();
	}

	// 停止等待学习结果
	@Override
	protected void onDestroy() {
		// quit is sent only when the popup is still up and a learn is still pending. isWait is
		// cleared afterwards so that any remaining threads exit their loops.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			if (isWait) {
				quit();
			}
		}
		super.onDestroy();
		isWait = false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item finishes the activity, and the result of the superclass call is still
		// returned.
		if(item.getItemId() == android.R.id.home){
	        this.finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void receiveMsg(Object body) {
		doReceive(body.toString());
	}
	
	private void isShow(){
		
	}
	
	/**
	 * Each air-tile tap creates a new one and stores it as learnThread before starting it.
	 */
	class sendMessageThread extends Thread{

		@Override
		public void run() {
			startLearn(mac);
		}
	}
	
	/**
	 * Pads dotCount dots with spaces to six characters so the text width stays fixed; for example,
	 * dotCount 2 gives ".." followed by four spaces. The dot count cycles from 1 to 6 every 300
	 * ms, which makes a full cycle about 1.8 seconds.
	 */
	class waitTextThread extends Thread {
		private int dotCount = 1;

		public void run() {
			// Exits once isWait is false or a newer wait-text thread has replaced this one.
			while (isWait && textThread == this) {
				String text = getResources().getString(R.string.waiting_1180);
				for (int i = 0; i < dotCount; i++) {
					text = text + ".";
				}
				for (int i = 0; i < (6 - dotCount); i++) {
					text = text + " ";
				}
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("text", text);
				msg.setData(bundle);
				msg.arg1 = 1;
				handler.sendMessage(msg);
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				dotCount++;
				if (dotCount > 6) {
					dotCount = 1;
				}
			}
		}
	}

	@Override
	public void initHongMiHeader() {
		
	}
	@Override
	public void doWhenTimeOut(IoSession ioSession) {
	}
	
	
}
