/*
 * Presents the control panel for the RF hub whose MAC arrives as the "mac" extra. The curtain and
 * garage tiles each save a control record and a home shortcut, then open that control's screen,
 * while the universal tile opens a screen for the same MAC and port 3035. The remaining tile,
 * hidden for version 9 devices, starts a learn session: a popup is shown, sendMessageThread sends
 * learn and check requests over XMPP, and waitTextThread animates the waiting text. Replies reach
 * doReceive, which signals conditions on the shared lock to wake the learn thread and, on a final
 * result, posts message 10 or 11 to the main-thread handler and saves the learned sensor. For
 * version 9 devices the firmware version is requested through MinaService, and handler messages
 * 106 and 10006 turn the replies into the data shown on the device-info screen.
 */
package com.brilavel.smartknorns.activity;

import android.app.Activity;
import android.content.Context;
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
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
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
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.EncryptUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ScreenUtil;
import com.brilavel.smartknorns.commonutil.WifiAdminUtil;
import com.brilavel.smartknorns.commonutil.XMPPUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.mina.MinaUtil;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.dao.RemoteControlDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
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

public class RemoteControlPanelRFActivity extends RootActivity implements MinaListener, MinaResponseTimeOutListener {
	/**
	 * Anchor view over which the learn popup is centred.
	 */
	View mainLayout;
	/**
	 * Shared by the learn thread, which waits on operateCondition and checkCondition, and by
	 * doReceive, which signals them; all three conditions are created from it in onCreate.
	 */
	private Lock lock;
	private Condition condition;
	/**
	 * Signalled by doReceive when the device acknowledges the learn request; startLearn waits on
	 * it.
	 */
	private Condition operateCondition;
	/**
	 * Signalled by doReceive once a check reply contains "ok" or "fail"; checkLearn waits on it.
	 */
	private Condition checkCondition;
	/**
	 * Learn session code, in seconds since the epoch, taken when learning starts; it is sent in
	 * each learn and check message and saved as the learned control's dname.
	 */
	public int code;
	private DeviceModel deviceModel;
	View curtainControl;
	View garageControl;
	View universalControl;
	View tvControl;
	View tmallControl;
	View miControl;
	View radioControl;
	View appleTvControl;
	private FinalDb db;
	View waitPressView;
	/**
	 * True while a learn session runs. Volatile because the background threads poll it while the
	 * main thread and doReceive clear it.
	 */
	private volatile boolean isWait = false;
	/**
	 * The current learn thread. A retrying thread keeps going only while it is still this thread,
	 * so starting a new session ends the retries of the old one.
	 */
	private volatile Thread learnThread;
	/**
	 * The current text animation thread; it follows the same rule as learnThread.
	 */
	private volatile Thread textThread;
	/**
	 * MAC from the intent; it selects the device record and forms the XMPP account the device is
	 * addressed at.
	 */
	private String mac = "";
	private Handler handler;
	private View popupWindowView;
	TextView waitTextView;
	private PopupWindow popupWindow;
	private ImageView leftImageView;
	ImageButton cancelButton;
	/**
	 * Tile that starts a learn session; it is hidden together with text5 for version 9 devices.
	 */
	View meici;
	TextView text5;
	/**
	 * Value of the "node_type" extra; for version 9 it also serves as the node's long and short
	 * address.
	 */
	private String nodeType;
	private DeviceNodeModel deviceNodeModel;
	private MinaService minaService;
	FirewareService firewareService;
	/**
	 * Set by message 10006 when the server version is newer than the device's.
	 */
	private boolean isUpdate;
	/**
	 * Becomes true only after message 10006 is handled; until then checkPlugVersion and
	 * checkNewVersion keep requesting and showDeviceInfo shows a wait alert.
	 */
	private boolean isGetVersionOk;
	/**
	 * Software and hardware versions parsed from message 106; both are empty strings when the
	 * reply has no comma.
	 */
	private String softV;
	private String hardV;
	/**
	 * Whether the header shows the red dot; cleared when the stored per-version flag for this
	 * device is false.
	 */
	private boolean isShow;
	private String softVersionNew;
	private String softInfo;

	/**
	 * Starts the analytics session; an exception is swallowed so it cannot stop the activity from
	 * resuming.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			MobclickAgent.onResume(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Back button finishes the activity; the right button stays invisible unless the device is
	 * version 9, where it opens device info. deviceModel must already be loaded when this runs.
	 */
	@Override
	public void initCommonHeader(String title) {
		super.initCommonHeader(title);
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RemoteControlPanelRFActivity.this.finish();
			}
		});

		commonheaderrightbtn.setVisibility(View.INVISIBLE);
		if (deviceModel.getVersion() == 9) {
			commonheaderrightbtn.setVisibility(View.VISIBLE);
			commonheaderrightbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeviceInfo();
				}
			});
		}
	}

	/**
	 * 进入设备详细的信息
	 */
	private void showDeviceInfo() {
		// Re-reads the node record. If the version is not yet known, the request is sent again and
		// an alert asks the user to wait, so the info screen opens only on a later tap.
		deviceNodeModel = DeviceNodeDao.findDeviceNodeByLongAddress(this,mac,nodeType);
		if (!isGetVersionOk) {
			checkPlugVersion();
			AlertUtil.nomalAlert(getResources().getString(R.string.title_alert), getResources().getString(R.string.ddinfo_get_wait), RemoteControlPanelRFActivity.this);
		}else{
			Bundle b = new Bundle();
			b.putString("mac", mac);
			b.putString("pwd", deviceModel.getPassword());
			b.putString("ddinfo_name", deviceNodeModel.getNodeName());
			b.putString("nodeLongAddress", deviceNodeModel.getNodeType());
			b.putString("nodeType", deviceNodeModel.getNodeType());
			b.putString("softV", softV);
			b.putString("hardV", hardV);
			b.putString("softNew", softVersionNew);
			b.putString("softInfo", softInfo);
			b.putBoolean("isUpdate", isUpdate);
			b.putBoolean("isShow", isShow);
			b.putBoolean("hasBattery", false);
			b.putBoolean("isDirect", false);
			// The bundle carries the parsed and server versions and the update flags, with
			// hasBattery and isDirect fixed to false.
			Intent intent = new Intent(RemoteControlPanelRFActivity.this, DeviceDetailInfoFoxActivity.class);
			intent.putExtras(b);
			startActivity(intent);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Picks the layout from the current Wi-Fi SSID: a name starting with "0K_SP3_" or "mini_"
		// selects the direct layout; any other name, or no SSID, selects the normal one.
		WifiAdminUtil wifiAdminUtil = new WifiAdminUtil(this);
		String ssid = wifiAdminUtil.getSSID();
		if(ssid != null && !"".equals(ssid)){
			if(ssid.startsWith("0K_SP3_") || ssid.startsWith("mini_")){
				setContentView(R.layout.remotecontrol_panel_rf_direct);
			}else{
				setContentView(R.layout.remotecontrol_panel_rf);
			}
		}else{
			setContentView(R.layout.remotecontrol_panel_rf);
		}
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green),77);

		// Main-thread handler. It checks arg1 and what independently, so one message can match an
		// arg1 branch and a what case.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// arg1 1 carries the dotted waiting text from waitTextThread, since views may only
				// be changed on the main thread.
				if (msg.arg1 == 1) {
					// 搜索状态
					Bundle bundle = msg.getData();
					if (bundle != null) {
						String text = bundle.getString("text");
						waitTextView.setText(text);
					}
				}
				// arg1 111 carries a received message body, which is parsed on the main thread by
				// doReceive.
				if (msg.arg1 == 111){
					String text = msg.obj.toString();
					doReceive(text);
				}
				switch (msg.what) {
					// Cases 10 and 11 are posted by doReceive when the check reply reports success
					// or failure; both close the popup.
					case 10:
						Toast.makeText(RemoteControlPanelRFActivity.this, getResources().getString(R.string.learning_succeed_1179), Toast.LENGTH_SHORT).show();
						popupWindow.dismiss();
						break;
					case 11:
						Toast.makeText(RemoteControlPanelRFActivity.this, getResources().getString(R.string.learning_error_1179), Toast.LENGTH_SHORT).show();
						popupWindow.dismiss();
						break;
					// Example: a reply "a%b%c%1.2.3-x,2.0" gives split[3] = "1.2.3-x,2.0", so
					// softV = "1.2.3-x" and hardV = "2.0". The reply must have at least four "%"
					// fields.
					case 106:
						String checkVersionResult = (String) msg.obj;
						String[] split = checkVersionResult.split("%");
						int i = split[3].split(",").length;
						if(i>1) {
							softV = split[3].split(",")[0];
							hardV = split[3].split(",")[1];
						}else{
							softV = "";
							hardV = "";
						}
						checkNewVersion();
						break;
					// Does the same as a tap on the learn tile. It is posted 200 ms after onCreate
					// when the "flag" extra is "mc", so the popup is shown once the anchor layout
					// is in place.
					case 110:
						try {
							popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
							TranslateAnimation translateAnimation1 = new TranslateAnimation(0, dip2px(RemoteControlPanelRFActivity.this, 20), 0, 0);
							translateAnimation1.setDuration(1000);
							translateAnimation1.setFillAfter(true);
							translateAnimation1.setRepeatCount(20);
							translateAnimation1.setRepeatMode(Animation.REVERSE);
							leftImageView.setAnimation(translateAnimation1);
							translateAnimation1.startNow();
							code = getCode();
							isWait = true;
							learnThread = new sendMessageThread();
							learnThread.start();
							textThread = new waitTextThread();
							textThread.start();
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
				// Only the part of irNewVersion before the first comma is kept as the server
				// version.
				case 10006:
					Map<String,String> dataMap = (Map<String, String>) msg.obj;
					//提取服务器上版本号
					softVersionNew = dataMap.get("irNewVersion").toString().split(",")[0];
					softInfo = dataMap.get("versioncontent").toString();

					// softV must already be set by message 106. Example: softV "1.2.3-x" is
					// compared as "1.2.3".
					String version  = softV.split("-")[0];
					if (DataUtil.hasNewVersion(version, softVersionNew,false)) {
						isUpdate = true;
						isShow = true;
					}else{
						isUpdate = false;
						isShow = false;
					}
					// The preference key joins the device MAC, the new version and the node type,
					// so the flag is kept separately for each version and node.
					boolean canUpdate = LocalInfoUtil.getBooleanValueFromSP(RemoteControlPanelRFActivity.this,"update_device_"+deviceModel.getMac()+softVersionNew+nodeType,"update_device_"+deviceModel.getMac()+softVersionNew+nodeType);
					if (!canUpdate) {
						isShow = false;
					}
					if (isShow) {
						commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_dotsred_drawable);
					}else{
						commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_dots_drawable);
					}
					// Marks the version data complete, which stops further version requests and
					// lets showDeviceInfo open the info screen.
					isGetVersionOk = true;
					break;
				}
			}
		};

        db = FinalDb.create(this);
		Intent mIintent = getIntent();
		mac = mIintent.getStringExtra("mac");
		deviceModel = DeviceDao.getDeviceByMac(RemoteControlPanelRFActivity.this,mac);
			nodeType = getIntent().getStringExtra("node_type");
        // For version 9 a node record is required: a missing one is created with default name and
        // firmware URL and saved before the services are built and the version is requested.
        if (deviceModel != null&&deviceModel.getVersion() == 9) {
            deviceNodeModel = DeviceNodeDao.findDeviceNodeByLongAddress(this,mac,nodeType);
            if (deviceNodeModel == null) {
                deviceNodeModel = new DeviceNodeModel();
                deviceNodeModel.setMac(mac);
                deviceNodeModel.setNodeType(nodeType);
                deviceNodeModel.setNodeLongAdress(nodeType);
                deviceNodeModel.setNodeShortAdress(nodeType);
                deviceNodeModel.setIsShowInShortcut(false);
                deviceNodeModel.setNodeName(getResources().getString(R.string.rf_remote_control_159));
                deviceNodeModel.setUrl(getResources().getString(R.string.url_firmware_upgrade_plug_rf));
                //保存到数据库中
                DeviceNodeDao.saveDeviceNode(this,deviceNodeModel);

            }
            minaService = new MinaService(this, handler, deviceModel, deviceNodeModel);
            firewareService = new FirewareService(this, deviceModel, phoneMac, handler);
            //获取版本新
            checkPlugVersion();
        }
		// The lock and its conditions must exist before any learn thread starts; the earliest
		// start is the 110 message, which is posted after this point.
		lock = new ReentrantLock();
		condition = lock.newCondition();
		operateCondition = lock.newCondition();
		checkCondition = lock.newCondition();
		mainLayout = findViewById(R.id.mainLayout);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupWindowView = layoutInflater.inflate(R.layout.wait_mc_popwindow, null);
		// Makes the popup background slightly transparent (alpha 230 of 255).
		Drawable drawable = popupWindowView.getBackground();
		drawable.setAlpha(230);
		popupWindowView.setBackgroundDrawable(drawable);
		waitTextView = (TextView) popupWindowView.findViewById(R.id.waitText);
		leftImageView = (ImageView) popupWindowView.findViewById(R.id.leftImage);
		cancelButton = (ImageButton) popupWindowView.findViewById(R.id.cancelImage);
		// The popup covers the whole screen, sized from ScreenUtil.
		popupWindow = new PopupWindow(popupWindowView, ScreenUtil.getAccurateScreenDpi(this)[0], ScreenUtil.getAccurateScreenDpi(this)[1]);
		popupWindow.setAnimationStyle(R.style.popupAnimation);
		popupWindow.setClippingEnabled(false);
		// Cancel clears isWait, so both threads stop at their next check, and tells the device to
		// quit learning.
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				isWait = false;
				quit();
			}
		});

		try {
			String flag = getIntent().getStringExtra("flag");
			if (flag != null && flag.equals("mc")) {
				handler.sendEmptyMessageDelayed(110, 200);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		meici = findViewById(R.id.image5);
		text5 = (TextView) findViewById(R.id.text5);
		meici.setVisibility(View.VISIBLE);
		text5.setVisibility(View.VISIBLE);

		// Version 9 devices do not offer the learn tile.
		if (deviceModel.getVersion() == 9){
			text5.setVisibility(View.GONE);
			meici.setVisibility(View.GONE);
		}
		// Each tap takes a new code and starts new threads; threads from an earlier session stop
		// because they are no longer learnThread or textThread.
		meici.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
				TranslateAnimation translateAnimation1 = new TranslateAnimation(0, dip2px(RemoteControlPanelRFActivity.this, 20), 0, 0);
				translateAnimation1.setDuration(1000);
				translateAnimation1.setFillAfter(true);
				translateAnimation1.setRepeatCount(20);
				translateAnimation1.setRepeatMode(Animation.REVERSE);
				leftImageView.setAnimation(translateAnimation1);
				translateAnimation1.startNow();
				code = getCode();
				isWait = true;
				learnThread = new sendMessageThread();
				learnThread.start();
				textThread = new waitTextThread();
				textThread.start();
			}
		});

		curtainControl = findViewById(R.id.image2);

		curtainControl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The seconds timestamp makes the dname unique per second, for example
				// "curtain_1700000000".
				int currentSeconds = (int) ((new Date().getTime()) / 1000);

				RemoteControlModel rc = new RemoteControlModel();
				rc.setDname("curtain_" + currentSeconds);
				rc.setName(getResources().getString(R.string.curtain_control));
				rc.setPhoto(R.drawable.addscene_type11);
				rc.setMac(mac);
				rc.setPort(3035);
				rc.setType(3);
				rc.setStatus("open");

				db.save(rc);

				// The saved record is taken as the last row of findAll in order to read its
				// generated id for the shortcut.
				List<RemoteControlModel> listRc = db.findAll(RemoteControlModel.class);
				RemoteControlModel newRc = listRc.get(listRc.size() - 1);

				ShortCutModel shortCutModel = new ShortCutModel();
				shortCutModel.setIcon(R.drawable.home_curtain);
				shortCutModel.setIsOn("on");
				shortCutModel.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
				// The order number equals the current shortcut count, which puts the new shortcut
				// after the existing ones.
				shortCutModel.setOrderNo(ShortcutDao.getShortcutCount(RemoteControlPanelRFActivity.this));
				shortCutModel.setRelatedid(newRc.getId());
				shortCutModel.setShortcutType("curtainRemoteControl");
				shortCutModel.setTitle(getResources().getString(R.string.curtain_control));
				shortCutModel.setDeviceTitle(deviceModel.getName());
				shortCutModel.setPluginType("other");
				shortCutModel.setDeviceMac(mac);
				db.save(shortCutModel);
				// Marks user data as changed; when a label time is stored and is not empty or "0",
				// the shortcut is also added to that label.
				LocalInfoUtil.saveValue(RemoteControlPanelRFActivity.this, "user_date_update", "user_date_update", false);
				String labelTime = LocalInfoUtil.getValueFromSP(RemoteControlPanelRFActivity.this, "HomeDeviceLabelActivity", "save_labelTime");
				if (!(labelTime == null || "".equals(labelTime) || "0".equals(labelTime))) {
					DataUtil.saveAddShortCutlabel(RemoteControlPanelRFActivity.this, labelTime, shortCutModel);
				}

				Intent intent = new Intent(RemoteControlPanelRFActivity.this, CurtainControlActivity.class);
				intent.putExtra("controlId", "" + newRc.getId());
				startActivity(intent);
			}
		});

		garageControl = findViewById(R.id.image3);

		garageControl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				int currentSeconds = (int) ((new Date().getTime()) / 1000);

				RemoteControlModel rc = new RemoteControlModel();
				rc.setDname("garage_" + currentSeconds);
				rc.setName(getResources().getString(R.string.garage_control));
				rc.setPhoto(R.drawable.addscene_type12);
				rc.setMac(mac);
				rc.setPort(3035);
				// Same flow as the curtain tile, but with type 9 and the garage icons and screen.
				rc.setType(9);
				rc.setStatus("open");

				db.save(rc);

				List<RemoteControlModel> listRc = db.findAll(RemoteControlModel.class);
				RemoteControlModel newRc = listRc.get(listRc.size() - 1);

				ShortCutModel shortCutModel = new ShortCutModel();
				shortCutModel.setIcon(R.drawable.home_garage);
				shortCutModel.setIsOn("on");
				shortCutModel.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
				shortCutModel.setOrderNo(ShortcutDao.getShortcutCount(RemoteControlPanelRFActivity.this));
				shortCutModel.setRelatedid(newRc.getId());
				shortCutModel.setShortcutType("garageRemoteControl");
				shortCutModel.setTitle(getResources().getString(R.string.garage_control));
				shortCutModel.setDeviceTitle(deviceModel.getName());
				shortCutModel.setPluginType("other");
				shortCutModel.setDeviceMac(mac);
				db.save(shortCutModel);
				LocalInfoUtil.saveValue(RemoteControlPanelRFActivity.this, "user_date_update", "user_date_update", false);
				String labelTime = LocalInfoUtil.getValueFromSP(RemoteControlPanelRFActivity.this, "HomeDeviceLabelActivity", "save_labelTime");
				if (!(labelTime == null || "".equals(labelTime) || "0".equals(labelTime))) {
					DataUtil.saveAddShortCutlabel(RemoteControlPanelRFActivity.this, labelTime, shortCutModel);
				}

				Intent intent = new Intent(RemoteControlPanelRFActivity.this, GarageControlActivity.class);
				intent.putExtra("controlId", "" + newRc.getId());
				startActivity(intent);
			}
		});

		universalControl = findViewById(R.id.image4);

		// Opens the universal control screen without saving a record.
		universalControl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(RemoteControlPanelRFActivity.this, MasterControlActivity.class);
				intent.putExtra("mac", mac);
				intent.putExtra("port", 3035);
				startActivity(intent);
			}
		});

		initCommonHeader(getResources().getString(R.string.remote_control_panel_1315));
	}

	/**
	 * Adding 0.5 before the cast rounds to the nearest pixel. Example: 20 dp at density 2.0 gives
	 * 40.5, which becomes 40.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 获取固件版本新
	 */
	private void checkPlugVersion() {
		// Does nothing when minaService is null, which is the case for any device other than
		// version 9, or when the version is already known.
		if (minaService != null&&!isGetVersionOk) {
			minaService.requestMina(6);
		}
	}

	/**
	 * Requests the server version only while it is still unknown; reached from message 106.
	 */
	private void checkNewVersion() {
		if (!isGetVersionOk) {
			if (firewareService != null) {
				firewareService.checkDeviceVersion();
			}
		}
	}

	/**
	 * Runs startLearn off the main thread because it blocks on awaits and sleeps.
	 */
	class sendMessageThread extends Thread {
		@Override
		public void run() {
			startLearn(mac);
		}
	}

	/**
	 * Seconds since the epoch, narrowed to int.
	 */
	public int getCode() {
		return (int) ((new Date().getTime()) / 1000);
	}

	public void startLearn(String mac) {
		// Example: "AA:BB:CC" becomes "aa-bb-cc".
		String phoneMac = NetUtil.getMacAddress(RemoteControlPanelRFActivity.this).replaceAll(":", "-").toLowerCase();
		String sendBody = "";
		// Fields are separated by "%". The fourth field is the command
		// "operate#3035#learn#dsens#<code>", whose prefix doReceive matches in the reply.
		sendBody = "wan_phone%" + phoneMac + "%" + deviceModel.getPassword() + "%operate#3035#learn#dsens#" + code + "%uart";
		String toAccount = mac + "@" + CommonMap.XMPPSERVERADDRESS;
		XMPPUtil.getInstance(this).sendEncodeMessage(toAccount, sendBody, this, handler, phoneMac, deviceModel, "", null);
		try {
			lock.lock();
			// Waits at most 3 seconds for doReceive to signal operateCondition. On timeout the
			// whole learn request is re-sent by recursion for as long as isWait stays true, so a
			// device that never answers keeps this thread sending every 3 seconds until cancel or
			// onDestroy clears isWait, or a newer learn thread takes over.
			boolean isRec = operateCondition.await(3, TimeUnit.SECONDS);
			lock.unlock();
			if (!isRec) {
				if (isWait && Thread.currentThread() == learnThread) {
					startLearn(mac);
				}
			} else {
				// After the acknowledgement, waits three seconds before the first check so the
				// device can capture the signal.
				try {
					Thread.sleep(3000);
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
	 * Same shape as startLearn, with a "check" command and a wait on checkCondition. On timeout it
	 * re-sends while isWait holds and this is still the learn thread. On a signal it simply
	 * returns, because doReceive handles the result.
	 */
	public void checkLearn(String mac) {
		String phoneMac = NetUtil.getMacAddress(RemoteControlPanelRFActivity.this).replaceAll(":", "-").toLowerCase();
		String sendBody = "";
		sendBody = "wan_phone%" + phoneMac + "%" + deviceModel.getPassword() + "%check#3035#learn#dsens#" + code + "%uart";
		String toAccount = mac + "@" + CommonMap.XMPPSERVERADDRESS;
		XMPPUtil.getInstance(this).sendEncodeMessage(toAccount, sendBody, this, handler, phoneMac, deviceModel, "", null);
		try {
			lock.lock();
			boolean isRec = checkCondition.await(3, TimeUnit.SECONDS);
			lock.unlock();
			if (!isRec) {
				if (isWait && Thread.currentThread() == learnThread) {
					checkLearn(mac);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds "waiting" followed by i dots padded with spaces to six characters. Example: i = 2
	 * gives ".." plus four spaces. i cycles from 1 to 6 every 300 ms.
	 */
	class waitTextThread extends Thread {
		private int i = 1;

		@Override
		public void run() {
			// Ends once isWait is cleared or a newer text thread has replaced this one.
			while (isWait && textThread == this) {
				String text = getResources().getString(R.string.waiting_1180);
				for (int j = 0; j < i; j++) {
					text += ".";
				}
				for (int j = 0; j < 6 - i; j++) {
					text += " ";
				}
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("text", text);
				message.setData(bundle);
				message.arg1 = 1;
				handler.sendMessage(message);
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				i++;
				if (i > 6) {
					i = 1;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			if (isWait) {
				quit();
			}
		}
		super.onDestroy();
		this.isWait = false;
	}

	/**
	 * Home and title items both finish the activity, and the item is still passed to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
		}
		switch (item.getItemId()) {
			case android.R.id.title:
				finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void doReceive(Intent intent) {
		String body = intent.getStringExtra("msgBody");
		doReceive(body);
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
		String body = event.msg;
		doReceive(body);
	}

	/**
	 * The body is split on "%" and needs at least four fields; the fourth holds the command reply.
	 * An operate acknowledgement only wakes startLearn.
	 */
	public void doReceive(String body) {
		String[] args = body.split("%");
		LogUtil.logMsg(RemoteControlPanelRFActivity.this, "sp== receive body!~~~~" + body);
		if (args.length >= 4) {
			if (args[3].startsWith("operate#3035#learn#")) {
				lock.lock();
				operateCondition.signalAll();
				lock.unlock();
			}
			// A check reply containing "ok" or "fail" ends the session: checkLearn is woken,
			// isWait is cleared, and the reply is split on "#". Example:
			// "check#3035#learn#dsens#<code>#<h>#ok" gives args[6] = "ok" and history args[5] =
			// "<h>".
			if (args[3].startsWith("check#3035#learn#")) {
				if (args[3].contains("ok") || args[3].contains("fail")) {
					lock.lock();
					checkCondition.signalAll();
					lock.unlock();
					isWait = false;
					args = args[3].split("#");
					if (body.contains("dsens")) {
						if (args.length > 6) {
							// Any result other than "ok" in the seventh "#" field posts the
							// failure message 11.
							if (!"ok".equals(args[6])) {
								Message msg = new Message();
								msg.what = 11;
								handler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 10;
								handler.sendMessage(msg);
								String history = args[args.length - 2];
								// A sensor of type 11 already saved with the same history is
								// replaced. Its push status is closed over Mina, then its shortcut
								// and control rows are deleted before the new control is saved.
								List<RemoteControlModel> mcList = RemoteControlDao.getControlByHistoryAndType(RemoteControlPanelRFActivity.this, history, 11);
								if (mcList != null && mcList.size() > 0) {
									try {
										DeviceModel dm = DeviceDao.getDeviceByMac(RemoteControlPanelRFActivity.this, mcList.get(0).getMac());
										String content = "wan_phone%" + dm.getMac() + "%" + dm.getPassword() + "%close%mc%push_request";
										MinaHandler mHandler=new MinaHandler(this,this);
										MinaUtil.sendMsgWithNoResponse(mHandler,"updateBaiduPushStatus:"+ EncryptUtil.minaEncode(content));
									} catch (Exception e) {
										e.printStackTrace();
									}
									try {
										ShortCutModel shortCutModel = ShortcutDao.getShortCutModelByControlId(RemoteControlPanelRFActivity.this, mcList.get(0).getId());
										// If no shortcut is found for the old control, only the
										// control row is deleted.
										if (shortCutModel != null) {
											db.deleteById(ShortCutModel.class, shortCutModel.getId());
										}
										RemoteControlDao.deleteById(RemoteControlPanelRFActivity.this, mcList.get(0).getId());
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// The new control stores the session code as its dname and the
								// history from the reply, with type 11.
								RemoteControlModel rc = new RemoteControlModel();
								rc.setDname("" + code);
								rc.setHistory(history);
								rc.setName(getResources().getString(R.string.magnetometer));
								rc.setPhoto(R.drawable.addscene_type15);
								rc.setMac(mac);
								rc.setPort(3035);
								rc.setType(11);
								rc.setStatus("open");

								db.save(rc);

								List<RemoteControlModel> listRc = db.findAll(RemoteControlModel.class);
								RemoteControlModel newRc = listRc.get(listRc.size() - 1);

								ShortCutModel shortCutModel = new ShortCutModel();
								shortCutModel.setIcon(R.drawable.home_menci);
								shortCutModel.setIsOn("on");
								shortCutModel.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
								// Same shortcut and label flow as the curtain tile.
								shortCutModel.setOrderNo(ShortcutDao.getShortcutCount(RemoteControlPanelRFActivity.this));
								shortCutModel.setRelatedid(newRc.getId());
								shortCutModel.setShortcutType("mcRemoteControl");
								shortCutModel.setTitle(getResources().getString(R.string.magnetometer));
								shortCutModel.setDeviceTitle(deviceModel.getName());
								shortCutModel.setPluginType("other");
								shortCutModel.setDeviceMac(mac);
								db.save(shortCutModel);
								LocalInfoUtil.saveValue(RemoteControlPanelRFActivity.this, "user_date_update", "user_date_update", false);
								String labelTime = LocalInfoUtil.getValueFromSP(RemoteControlPanelRFActivity.this, "HomeDeviceLabelActivity", "save_labelTime");
								if (!(labelTime == null || "".equals(labelTime) || "0".equals(labelTime))) {
									DataUtil.saveAddShortCutlabel(RemoteControlPanelRFActivity.this, labelTime, shortCutModel);
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void receiveMsg(Object msg) {

	}

	/**
	 * Tells the device to leave learn mode. It is sent with a fresh Handler rather than the
	 * activity's handler.
	 */
	public void quit() {
		String phoneMac = NetUtil.getMacAddress(RemoteControlPanelRFActivity.this).replaceAll(":", "-").toLowerCase();
		String sendBody = "";
		sendBody = "wan_phone%" + phoneMac + "%" + deviceModel.getPassword() + "%operate#3035#quit%uart";
		String toAccount = mac + "@" + CommonMap.XMPPSERVERADDRESS;
		XMPPUtil.getInstance(this).sendEncodeMessage(toAccount, sendBody, this, new Handler(), phoneMac, deviceModel, "", null);
	}

	/**
	 * Returns the top of the window's visible display frame, which lies below the status bar.
	 */
	public static int getStatusBarHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}

	@Override
	public void doWhenTimeOut(IoSession session) {

	}

	@Override
	public void initHongMiHeader() {

	}
}
