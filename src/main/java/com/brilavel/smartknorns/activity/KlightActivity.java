/*
 * Runs the control screen for one light device, found by the MAC address passed in the intent. It
 * shows whether the light is on, lets the user pick a light mode, and opens side screens for
 * sliders, timers, delays, renaming, sharing, groups and firmware info. Requests go out on worker
 * threads that are handed handler, using a LAN thread when the saved SSID for this device matches
 * the current Wi-Fi and an XMPP thread otherwise. Replies from the MINA listener or the XMPP
 * EventBus event pass through doReceviMsg, which posts tagged Messages to handleMessage on the
 * main thread. The mathod field records which reply is pending, and a 5-second timer polls the
 * device's auth state while the screen is in front. The mode number and the per-mode strings live
 * in static fields and are cached per device in local storage, so a closed device or a timed-out
 * request can still be drawn from the cache.
 */
package com.brilavel.smartknorns.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.klight.KLightModeActivity;
import com.brilavel.smartknorns.activity.klight.KLightSliderControlActivity;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.biz.FirewareService;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.CountDownTimerUtil;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.DialogUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.MulDeviceUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart1GetInfoThread;
import com.brilavel.smartknorns.commonutil.Smart1Thread;
import com.brilavel.smartknorns.commonutil.Smart2GetInfoUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.commonutil.WifiAdmin;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceInfoModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.database.model.TimerModel;
import com.brilavel.smartknorns.event.UserLoginValidateEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartknorns.fragment.KLightColorFragment;
import com.brilavel.smartknorns.fragment.KLightStreamFragment;
import com.brilavel.smartknorns.fragment.KLightSunFragment;
import com.brilavel.smartknorns.fragment.KlightSleepFragment;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.session.IoSession;

/**
 * Handles its own Handler messages, view clicks, MINA timeouts and MINA messages, so all of those
 * callbacks meet on this one instance.
 */
public class KlightActivity extends FragmentActivity implements
		Handler.Callback, View.OnClickListener, MinaResponseTimeOutListener,MinaListener {

    public static TextView klight_tv;
	private TextView klight_sun, klight_color, klight_sleep, klight_music,klight_streame;
	private Button klightheaderleftbtn, klightheaderrightbtn;
	public static Button klightchage;
	private TextView klightheadertitle,black_title;
	private RelativeLayout klight_top_bar;
	private static final int MODE_DAY_LIGHT = 1;
	private static final int MODE_COLOR_LIGHT = 2;
	private static final int MODE_NIGHT_LIGHT = 3;
	private Fragment klightSleepFragment, kLightSunFragment, kLightColorFragment,kLightStreamFragment;
	private static final int MODE_STREAM_LIGHT = 5;
	/**
	 * The current mode: 1 day, 2 color, 3 night, 4 the music screen, 5 stream. It is static, so it
	 * outlives this instance and is shared by every instance. It also picks the fragment at index
	 * Kmodel - 1 and is saved under "k_model" + mac in onPause.
	 */
	private static int Kmodel = MODE_DAY_LIGHT;
	/**
	 * The per-mode strings for modes 1, 2, 3 and 5. onPause joins them with '&' into the "k_msg" +
	 * mac cache, and parsingData or a device reply splits them back out.
	 */
	public static String Mode1Info,Mode2Info,Mode3Info,Mode5Info;
	private Handler handler;
	private MinaHandler minaHandler;
	private WifiAdmin wifiAdmin;
	private DeviceModel model;
	public static RelativeLayout klight_view;
	private static final int REQUEST_CODE = 1000;
	private static final int REQUEST_CODE1 = 1001;
	private static final int REQUEST_CODE2 = 1002;
	private static final int REQUEST_CODE3 = 1003;
	private static final int REQUEST_CODE4 = 1004;
	private static final int EDIT_GROUP=2020;

	private Button klight_close_back, klight_colse_right;
	private String mac, phoneMac, isOpen;
	private boolean isPause;

	private ImageButton open_close, scene_control_menu_close, scene_control_menu;
	private TextView scene_control_menu_update, delety_time_text,delety_time_text_close;
	private TextView scene_control_menu_info;
	String name;

	/**
	 * Tells handleMessage which reply it is waiting for: 1 after download asked for the mode data,
	 * 2 after the open/close toggle was sent, and 0 when neither is pending.
	 */
	private int mathod = 0;

	/**
	 * Stays null while no poll is running, and startCheckStateTimer relies on that.
	 * stopCheckStateTimer must null it again or the poll can never restart.
	 */
	private Timer checkStateTimer;
	private MotionEvent ev;
	private boolean flag = true;

	/**
	 * Set in onDestroy, so doWhenTimeOut shows no toast on a screen that is already gone.
	 */
	private boolean isDestroyed = false, isSliderControl;

	private TextView device_qrcode,device_share,create_group;

	int width;
	int height;

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public boolean isSliderControl() {
		return isSliderControl;
	}

	public void setSliderControl(boolean isSliderControl) {
		this.isSliderControl = isSliderControl;
	}

	FirewareService firewareService;


	/**
	 * Reads mac, isOpen and pwd from the intent and loads the device row by mac. It builds the
	 * handler, the MINA handler and the firmware service that later requests report back through.
	 * The flags it resets are the ones onResume reads to decide what to fetch on first show.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_klight);
		// EventBus is given method names as strings, so the public methods XmppConnectionEvent and
		// UserLoginValidateEvent must keep those exact names to keep receiving events.
		EventBus.getDefault().register(this,"XmppConnectionEvent",XmppConnectionEvent.class);
		EventBus.getDefault().register(this,"UserLoginValidateEvent",UserLoginValidateEvent.class);
		phoneMac = NetUtil.getMacAddress(getApplicationContext());
		// The phone's MAC is turned into lower case with dashes, so "AA:BB" becomes "aa-bb". It is
		// passed to the XMPP threads and used in the open/close payload.
		phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();
		mac = getIntent().getStringExtra("mac");
		isOpen = getIntent().getStringExtra("isOpen");
		pwd = getIntent().getStringExtra("pwd");
		// This Handler is built on the main thread with this activity as its callback. Every
		// Message from the worker threads, the poll timer and doReceviMsg therefore runs
		// handleMessage on the UI thread.
		handler = new Handler(this);
		minaHandler = new MinaHandler(this, this);
		wifiAdmin = new WifiAdmin(getApplicationContext());
		model = DeviceDao.getDeviceByMac(this, mac);
		isGetInfoOk = false;
		isGetTimeOk = false;
		isDialogShow = false;
		isResultBack = true;
		// The firmware service gets the handler. The version map that handleMessage reads under
		// what 10006 comes back through it.
		firewareService = new FirewareService(this, model, phoneMac, handler);

		initView();
		initPop();

		isSliderControl=false;
	}

	/**
	 * Starts the auth-state poll unless one is already running, so onResume and the toggle reply
	 * can both call it without stacking timers. The first tick comes 5000 ms after the call and
	 * then every 5000 ms.
	 */
	private void startCheckStateTimer() {
		if(checkStateTimer!=null){
			return;
		}
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				// The TimerTask runs on the Timer's own thread, so it only posts what 323.
				// handleMessage then sends the auth request from the main thread.
				msg.what=323;
				handler.sendMessage(msg);
			}
		};
		checkStateTimer = new Timer();
		checkStateTimer.schedule(task, 5000, 5000);
	}

	/**
	 * Inflates the overflow menu once and wraps it in a focusable PopupWindow. Every menu entry
	 * routes its click to onClick, where the case is chosen by view id.
	 */
	private void initPop() {
		View childView = getLayoutInflater().inflate(R.layout.scene_control_menu,
				null);

		// The view with id scene_control_menu_edit is kept in scene_control_menu_update and given
		// the rename label. The next one is crossed the other way, so onClick's
		// scene_control_menu_edit case renames and its scene_control_menu_update case opens device
		// info.
		scene_control_menu_update = (TextView) childView
				.findViewById(R.id.scene_control_menu_edit);
		scene_control_menu_update.setText(getResources().getString(R.string.ddinfo_menu_update));
		scene_control_menu_update.setClickable(true);
		scene_control_menu_update.setFocusable(true);

		scene_control_menu_info = (TextView) childView
				.findViewById(R.id.scene_control_menu_update);
		scene_control_menu_info.setText(getResources().getString(R.string.ddinfo_name_title));
		scene_control_menu_info.setClickable(true);
		scene_control_menu_info.setFocusable(true);

		restart_line = childView.findViewById(R.id.restart_line);

		klight_time = (TextView) childView.findViewById(R.id.klight_time);
		klight_time.setClickable(true);
		klight_time.setFocusable(true);
		klight_time.setVisibility(View.VISIBLE);
		klight_time_title = childView.findViewById(R.id.klight_time_title);
		klight_time_title.setVisibility(View.VISIBLE);
		
		klight_delay = (TextView) childView.findViewById(R.id.klight_delay);
		klight_delay.setClickable(true);
		klight_delay.setFocusable(true);
		klight_delay.setVisibility(View.VISIBLE);
		klight_delay_title = childView.findViewById(R.id.klight_delay_title);
		klight_delay_title.setVisibility(View.VISIBLE);

		create_group = (TextView) childView.findViewById(R.id.create_group);
		create_group.setClickable(true);
		create_group.setFocusable(true);
		create_group.setVisibility(View.VISIBLE);
		create_group_title = childView.findViewById(R.id.create_group_title);
		create_group_title.setVisibility(View.VISIBLE);
		device_qrcode = (TextView) childView.findViewById(R.id.device_qrcode);
		device_qrcode.setVisibility(View.VISIBLE);

		device_share= (TextView)childView.findViewById(R.id.device_share);
		device_share.setClickable(true);
		device_share.setFocusable(true);
		device_share.setVisibility(View.VISIBLE);
		childView.findViewById(R.id.after_share).setVisibility(View.VISIBLE);

		// 分享
		Drawable drawable = this.getResources().getDrawable(R.drawable.menu_share);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		device_share.setCompoundDrawables(drawable, null, null, null);

		// 设置名称
		Drawable drawablebar = this.getResources().getDrawable(
				R.drawable.modification_name_icon);
		drawablebar.setBounds(0, 0, drawablebar.getMinimumWidth(),
				drawablebar.getMinimumHeight());
		scene_control_menu_update.setCompoundDrawables(drawablebar, null, null,
				null);

		// 基础信息
		Drawable drawableinfo = this.getResources().getDrawable(
				R.drawable.zigbee_node_info);
		drawableinfo.setBounds(0, 0, drawableinfo.getMinimumWidth(),
				drawableinfo.getMinimumHeight());
		scene_control_menu_info.setCompoundDrawables(drawableinfo, null, null,
				null);


		pop = new PopupWindow(childView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The popup gets a non-null background, so together with setOutsideTouchable a touch
		// outside the menu dismisses it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);

		scene_control_menu_update.setOnClickListener(this);
		scene_control_menu_info.setOnClickListener(this);
		device_share.setOnClickListener(this);
		klight_time.setOnClickListener(this);
		klight_delay.setOnClickListener(this);
		create_group.setOnClickListener(this);
		device_qrcode.setOnClickListener(this);


	}

	/**
	 * Runs on first show, after returning from another screen and, through the rename dialog,
	 * directly from onDismiss. The name is read again from the database because the rename dialog
	 * may have changed it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isPause = false;
		isFail=false;
		DeviceModel newModel = DeviceDao.getDeviceByMac(this, mac);
		name = newModel.getName();
		isGetVersionOk = false;
		klightheadertitle.setText(name);
		black_title.setText(name);

		// onPause clears isGetInfoOk and onActivityResult sets it again before onResume. So
		// returning from a screen opened for a result skips chageView and the device request,
		// while other returns fetch the on/off state path again.
		if (!isGetInfoOk) {
			chageView(isOpen, true);
		}
		// onPause and onStop both clear isGetTimeOk, so the timer and delay data are asked for
		// again on each return to the screen.
		if (!isGetTimeOk) {
			checkTimerData();
		}
		// isResultBack is false only when onActivityResult ran just before. In that case the
		// fragment for the mode that screen chose is shown instead of waiting for a device reply.
		if (isResultBack == false) {
			switchContent(fragments.get(Kmodel - 1));
		}
		startCheckStateTimer();
		checkDevcieVerison();
	}

	/**
	 * Dismisses the menu, stops the poll and redraws the selected mode button. It then writes the
	 * name back and clears the fetch flags so the next onResume starts fresh.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isPause = true;
		if (pop.isShowing()) {
			pop.dismiss();
		}
		stopCheckStateTimer();

		if (Kmodel == MODE_DAY_LIGHT) {
			setDeviceBtnBG(klight_sun, R.drawable.klight_sun_open,
					getResources().getColor(R.color.klight_title_color));
			sliderType = "day";
		} else if (Kmodel == MODE_COLOR_LIGHT) {
			sliderType = "color";
			setDeviceBtnBG(klight_color, R.drawable.klight_color_open,
					getResources().getColor(R.color.klight_title_color));
		} else if (Kmodel == MODE_NIGHT_LIGHT) {
			sliderType = "day";
			setDeviceBtnBG(klight_sleep, R.drawable.klight_sleep_open,
					getResources().getColor(R.color.klight_title_color));
		} else if (Kmodel == MODE_STREAM_LIGHT) {
			klightchage.setVisibility(View.GONE);
			klight_tv.setVisibility(View.GONE);
			setDeviceBtnBG(klight_streame, R.drawable.klight_streame_open,
					getResources().getColor(R.color.klight_title_color));
		}

		model.setName(name);
		DeviceDao.updateDevice(this, model);
		isGetInfoOk = false;
		isGetTimeOk = false;
		isDialogShow = false;
		isResultBack = true;
		// While the music screen is opening, isMusic is true and the cache is left alone. The
		// klight_music click has just written a single mode string under "k_msg" + mac for that
		// screen, and the joined string would overwrite it.
		if (!isMusic) {

			LocalInfoUtil.saveValue(this, "k_model" + mac, "k_model" + mac,
					Kmodel + "");
			// The cache is the four mode strings joined with '&', for example "a&b&c&d". A mode
			// string that is still null is written as the text "null".
			LocalInfoUtil.saveValue(this, "k_msg" + mac, "k_msg" + mac,
					Mode1Info + "&" + Mode2Info + "&" + Mode3Info + "&"
							+ Mode5Info);
		}
		isSliderControl = false;
	}

	private void stopCheckStateTimer() {
		if(checkStateTimer!=null) {
			checkStateTimer.cancel();
			checkStateTimer=null;
		}
	}

	/**
	 * Asks the device for its timer list and delay data. The LAN reply and the XMPP "tack" reply
	 * both end up in handleMessage with arg1 113.
	 */
	private void checkTimerData() {
		/**
		 * 获取时间的类型， 发送时间请求
		 */
		String yunwan_data = null;
		String yunwan_key = null;
		String yunwan_prefix = null;
		String lan_mac = LocalInfoUtil.getValueFromSP(this, "klight_lan#"
				+ mac, "klight_lan#" + mac);
		// The LAN route is taken only when this device has a saved SSID, it equals the current
		// Wi-Fi SSID, and the stored IP is not empty. Every other case goes through the XMPP
		// server.
		if(lan_mac!=null&&lan_mac.equals(wifiAdmin.getSSID())&&!model.getIp().isEmpty()){
			yunwan_data = "lan_phone" + "%" + mac + "%" + pwd
					+ "%check#total%timer";
			yunwan_key = "lan_phone" + "%" + mac + "%" + pwd
					+ "%check%brmode";
			yunwan_prefix = "lan_phone" + "%" + mac + "%" + pwd
					+ "%";
			new Smart1GetInfoThread(yunwan_data, handler, 45398,
					yunwan_prefix, yunwan_key, false, KlightActivity.this,model.getIp(),model,true).start();
		}else{
			yunwan_data = "wan_phone" + "%" + mac + "%" + pwd
					+ "%check#relay%timer";
			// The XMPP endpoint is the device MAC at the "timetask" subdomain of the XMPP server
			// address.
			String endpoint = mac + "@timetask." + CommonMap.XMPPSERVERADDRESS;
			new Smart2Thread(yunwan_data, endpoint, this, phoneMac, handler,model,"timetask",minaHandler)
					.start();
		}
	}

	/**
	 * isGetInfoOk is set once the mode data has been handled or a side screen is opened, and
	 * isGetTimeOk once the timer data has arrived. isDialogShow stops download from stacking a
	 * second loading dialog. isResultBack is false just after onActivityResult.
	 */
	private boolean isGetInfoOk, isGetTimeOk;
	public boolean isDialogShow;
	private boolean isResultBack = true;
	private String dataTime = "";
	/**
	 * Reads the light's mode and per-mode strings from the device. It does nothing unless the last
	 * known state is "open". It shows a loading dialog, loads the cached Kmodel first so a missing
	 * reply still has a mode, sets mathod to 1, and sends the "check%klight" request by LAN or
	 * XMPP.
	 */
	private void download() {
		if(!"open".equals(isOpen)){
			return;
		}
		try {
			if (!isDialogShow) {
				myDialog = ShowDialogUtil.showSuperProgressDiaglog(this,
						getResources().getString(R.string.waiting),
						getResources().getString(R.string.loading), 3000,
						new SuperProgressDialog.OnTimeOutListener() {

							@Override
							public void onTimeOut(SuperProgressDialog sd) {

								Toast.makeText(
										KlightActivity.this,
										getResources().getString(
												R.string.klight_timeout) + "", Toast.LENGTH_LONG)
										.show();
								// When the 3000 passed to the loading dialog runs out without a
								// reply, the cached "k_msg" string is parsed. An empty value,
								// null, or the literal text "null" leaves the mode strings as they
								// are.
								String value=LocalInfoUtil
										.getValueFromSP(
												KlightActivity.this,
												"k_msg" + mac, "k_msg"
														+ mac);

								if (value != null && !"".equals(value) && !"null".equals(value) ) {
									MG = value;
									parsingData(MG);
								}
								// what 0 with mathod still 1 carries no "klack", so handleMessage
								// skips parsing and redraws from the cached Kmodel. For example, a
								// cached Kmodel of 2 shows the color fragment.
								Message msg = new Message();
								msg.what = 0;
								handler.sendMessage(msg);

							}
						});
			}
			String value = LocalInfoUtil.getValueFromSP(this, "k_model" + mac,
					"k_model" + mac);
			if (value != null && !"".equals(value) && !"null".equals(value)) {
				Kmodel = Integer.parseInt(value);
			}
			isDialogShow = true;
			// Must be set before the reply can arrive, because handleMessage only parses mode data
			// while mathod is 1.
			mathod = 1;
			String yunwan_data = null;
			String lan_mac = LocalInfoUtil.getValueFromSP(this, "klight_lan#"
					+ mac, "klight_lan#" + mac);
			if(lan_mac!=null&&lan_mac.equals(wifiAdmin.getSSID())&&!model.getIp().isEmpty()){
				yunwan_data = "lan_phone" + "%" + mac + "%" + pwd
						+ "%check%klight";
				new Smart1Thread(yunwan_data, "", "", handler,
						45398, false, getApplicationContext(),model.getIp(),true)
						.start();
			}else{
				yunwan_data = "wan_phone" + "%" + mac + "%" + pwd
						+ "%check%klight";
				Log.e("KlightActivity",yunwan_data+"======1322");
				String endpoint = mac + "@getDeviceStatus."
						+ CommonMap.XMPPSERVERADDRESS;
				new Smart2Thread(yunwan_data, endpoint, this, phoneMac, handler,model,"getDeviceStatus",minaHandler)
						.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String isDirect;
	public static String MG="";

	/**
	 * Splits a cached '&' string into the mode strings in order 1, 2, 3, 5. Fields that are absent
	 * keep their old values, so "a&b" only replaces Mode1Info and Mode2Info.
	 */
	private void parsingData(String MG) {
		try {
			String[] MG_arr=MG.split("&");
			if(MG_arr.length>0) Mode1Info=MG_arr[0];
			if(MG_arr.length>1) Mode2Info=MG_arr[1];
			if(MG_arr.length>2) Mode3Info=MG_arr[2];
			if(MG_arr.length>3) Mode5Info=MG_arr[3];
		}catch (Exception e){

		}
	}

	/**
	 * Binds the views and click listeners, then builds the fragment list that switchContent picks
	 * from by mode number.
	 */
	private void initView() {
		klight_sun = (TextView) findViewById(R.id.klight_sun);
		klight_color = (TextView) findViewById(R.id.klight_color);
		klight_sleep = (TextView) findViewById(R.id.klight_sleep);
		klight_music = (TextView) findViewById(R.id.klight_music);
		klight_streame = (TextView) findViewById(R.id.klight_streame);
		klightheaderleftbtn = (Button) findViewById(R.id.klightheaderleftbtn);
		klightchage = (Button) findViewById(R.id.klightchage);

		klight_tv= (TextView) findViewById(R.id.klight_tv);

		klightheadertitle = (TextView) findViewById(R.id.klightheadertitle);
		black_title = (TextView) findViewById(R.id.black_title);
		klightheaderrightbtn = (Button) findViewById(R.id.klightheaderrightbtn);
		klight_top_bar = (RelativeLayout) findViewById(R.id.klight_top_bar);
		klight_rl = (RelativeLayout) findViewById(R.id.klight_rl);
		klight_rl2 = (RelativeLayout) findViewById(R.id.klight_rl2);
		klight_close_back = (Button) findViewById(R.id.klight_close_back);
		klight_colse_right = (Button) findViewById(R.id.klight_colse_right);

		open_close = (ImageButton) findViewById(R.id.open_close);
		scene_control_menu_close = (ImageButton) findViewById(R.id.scene_control_menu_close);
		scene_control_menu = (ImageButton) findViewById(R.id.scene_control_menu);
		delety_time_text = (TextView) findViewById(R.id.delety_time_text);
		time_text = (TextView) findViewById(R.id.time_text);
		delety_time_text_close = (TextView) findViewById(R.id.delety_time_text_close);
		time_text_close = (TextView) findViewById(R.id.time_text_close);
		
		klight_view = (RelativeLayout) findViewById(R.id.klight_view);
		klight_sun.setOnClickListener(this);
		klight_color.setOnClickListener(this);
		klight_sleep.setOnClickListener(this);
		klight_music.setOnClickListener(this);
		klight_streame.setOnClickListener(this);
		klightheaderleftbtn.setOnClickListener(this);
		klightchage.setOnClickListener(this);

		klight_close_back.setOnClickListener(this);
		klight_colse_right.setOnClickListener(this);

		open_close.setOnClickListener(this);

		klightheaderrightbtn.setOnClickListener(this);

		// 下标为 Kmodel - 1，音乐模式(4)占位复用日光
		kLightSunFragment = new KLightSunFragment();
		// The list order makes fragments.get(Kmodel - 1) work for 1 to 5. Index 3 holds the same
		// sun fragment instance as index 0, so switchContent sees no change between modes 1 and 4.
		fragments.add(kLightSunFragment);
		kLightColorFragment = new KLightColorFragment();
		fragments.add(kLightColorFragment);
		klightSleepFragment = new KlightSleepFragment();
		fragments.add(klightSleepFragment);
		fragments.add(kLightSunFragment);
		kLightStreamFragment = new KLightStreamFragment();
		fragments.add(kLightStreamFragment);
	}

	/**
	 * EventBus calls this by name. The incoming text goes through the same doReceviMsg path as
	 * MINA messages, and a null msg is dropped.
	 */
	public void XmppConnectionEvent(final XmppConnectionEvent event){
		if(event.msg!=null) {
			doReceviMsg(event.msg);
		}
    }
	/**
	 * Every click first resets the header styling, shows the slider button and label, and turns
	 * all five mode buttons to their unselected look. Each case then redraws only what it needs,
	 * so a case that adds nothing leaves no mode highlighted.
	 */
	@Override
	public void onClick(View v) {
		setFlag(flag);
		klightheaderleftbtn
				.setBackgroundResource(R.drawable.titlebar_return_drawable);
		klightheadertitle.setText(name);
		black_title.setText(name);
		klightheadertitle.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
		klightheaderrightbtn
				.setBackgroundResource(R.drawable.titlebar_dots_drawable);
		klight_tv.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
		klight_top_bar.setBackgroundColor(getResources().getColor(
				R.color.klight_title_color));

		klightchage.setVisibility(View.VISIBLE);
		klight_tv.setVisibility(View.VISIBLE);

		setDeviceBtnBG(klight_sun, R.drawable.klight_sun_close,
				getResources().getColor(R.color.klight_close));
		setDeviceBtnBG(klight_color, R.drawable.klight_color_close,
				getResources().getColor(R.color.klight_close));
		setDeviceBtnBG(klight_sleep, R.drawable.klight_sleep_close,
				getResources().getColor(R.color.klight_close));
		setDeviceBtnBG(klight_music, R.drawable.klight_music_close,
				getResources().getColor(R.color.klight_close));
		setDeviceBtnBG(klight_streame, R.drawable.klight_streame_close,
				getResources().getColor(R.color.klight_close));

		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.create_group:
			if (pop.isShowing()) {
				pop.dismiss();
			}
			// In stream mode the slider button and label are hidden before leaving, so they don't
			// show while the next screen opens.
			if (Kmodel == MODE_STREAM_LIGHT) {
				klightchage.setVisibility(View.INVISIBLE);
				klight_tv.setVisibility(View.INVISIBLE);
			}
			Intent intent2 = new Intent();
			intent2.putExtra("groupMac", "null");
			intent2.putExtra("pwd", pwd);
			intent2.setClass(this,CreateKlightGroupActivity.class);
			startActivityForResult(intent2, EDIT_GROUP);
			break;
		case R.id.device_qrcode:
			pop.dismiss();
			DataUtil.openWeb(this, "http://" + CommonMap.address("device.example") + "/Credit/index.php/Home/QrCode/index?devicemac=" + mac);
			break;
		case R.id.device_share:
			if (pop.isShowing()) {
				pop.dismiss();
			}
			if (Kmodel == MODE_STREAM_LIGHT) {
				klightchage.setVisibility(View.INVISIBLE);
				klight_tv.setVisibility(View.INVISIBLE);
			}
			// Setting this before startActivity is cleared again by onPause, which runs as the new
			// screen opens.
			isGetInfoOk = true;
			Bundle bundle = new Bundle();
			bundle.putString("devicemac",model.getMac());
			bundle.putString("flag",model.getVersion()+"");
			intent.setClass(KlightActivity.this, AuthDeviceListActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		case R.id.klight_close_back:
			if (pop.isShowing()) {
				pop.dismiss();
			}
			if (Kmodel == MODE_STREAM_LIGHT) {
				klightchage.setVisibility(View.INVISIBLE);
				klight_tv.setVisibility(View.INVISIBLE);
			}
			mathod = 0;
			isGetInfoOk = false;
			finish();
			break;
		case R.id.klight_colse_right:
			if (Kmodel == MODE_STREAM_LIGHT) {
				klightchage.setVisibility(View.GONE);
				klight_tv.setVisibility(View.GONE);
			}
			// The same button opens or closes the menu. Its x offset is the screen width minus
			// half the submenu width. The int cast comes before the division, so a 1080 px wide
			// screen and a 400 px submenu give 1080 - 200 = 880.
			if (pop.isShowing()) {
				pop.dismiss();
			} else {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;
				int xoffset = width
						- (int) getResources().getDimension(
								R.dimen.scene_control_submenu_width) / 2;
				pop.showAsDropDown(scene_control_menu, xoffset,
						(int) getResources().getDimension(
								R.dimen.scene_control_submenu_y));

			}

			break;
		case R.id.klight_sun:
			Kmodel = MODE_DAY_LIGHT;
			sliderType = "day";
			// The slider type is "day" for modes 1 and 3 and "color" for mode 2. The slider screen
			// reads it to pick its controls.
			switchContent(fragments.get(Kmodel - 1));

			setDeviceBtnBG(klight_sun, R.drawable.klight_sun_open,
					getResources().getColor(R.color.klight_title_color));
			break;
		case R.id.klight_color:
			Kmodel = MODE_COLOR_LIGHT;
			switchContent(fragments.get(Kmodel - 1));
			sliderType = "color";
			setDeviceBtnBG(klight_color, R.drawable.klight_color_open,
					getResources().getColor(R.color.klight_title_color));
			break;
		case R.id.klight_sleep:
			Kmodel = MODE_NIGHT_LIGHT;
			sliderType = "day";
			switchContent(fragments.get(Kmodel - 1));
			setDeviceBtnBG(klight_sleep, R.drawable.klight_sleep_open,
					getResources().getColor(R.color.klight_title_color));
			break;
		case R.id.klight_streame:
			Kmodel = MODE_STREAM_LIGHT;
			// Stream mode has no slider, so the button and label are hidden, and the case styles
			// the header the same way the reset above did.
			switchContent(fragments.get(Kmodel - 1));
			klightchage.setVisibility(View.GONE);
			klightheadertitle
					.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
			klightheaderrightbtn
					.setBackgroundResource(R.drawable.titlebar_dots_drawable);
			klight_tv.setVisibility(View.GONE);
			klight_top_bar.setBackgroundColor(getResources().getColor(
					R.color.klight_title_color));
			setDeviceBtnBG(klight_streame, R.drawable.klight_streame_open,
					getResources().getColor(R.color.klight_title_color));
			break;

		case R.id.klightchage:
			Intent intent1 = new Intent(this, KLightSliderControlActivity.class);
			intent1.putExtra("deviceMac", mac);
			intent1.putExtra("devicePwd", pwd);
			intent1.putExtra("sliderType", sliderType);
			intent1.putExtra("Kmodel", Kmodel + "");
			intent1.putExtra("angle", getAngle());
			// The request code is the current mode number. onActivityResult's MODE_DAY_LIGHT,
			// MODE_COLOR_LIGHT and MODE_NIGHT_LIGHT cases catch the result of this slider screen.
			startActivityForResult(intent1, Kmodel);
			break;

		case R.id.klightheaderleftbtn:
			if (pop.isShowing()) {
				pop.dismiss();
			}

			if (Kmodel == MODE_STREAM_LIGHT) {
				klightchage.setVisibility(View.INVISIBLE);
				klight_tv.setVisibility(View.INVISIBLE);
			}

			finish();

			isGetInfoOk = false;
			mathod = 0;

			break;

		case R.id.klightheaderrightbtn:
			if (Kmodel == MODE_STREAM_LIGHT) {
				klightchage.setVisibility(View.GONE);
				klight_tv.setVisibility(View.GONE);
			}
			if (pop.isShowing()) {
				pop.dismiss();
			} else {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;
				int xoffset = width
						- (int) getResources().getDimension(
								R.dimen.scene_control_submenu_width) / 2;
				pop.showAsDropDown(scene_control_menu, xoffset,
						(int) getResources().getDimension(
								R.dimen.scene_control_submenu_y));

			}

			if (Kmodel == MODE_DAY_LIGHT) {
				setDeviceBtnBG(klight_sun, R.drawable.klight_sun_open,
						getResources().getColor(R.color.klight_title_color));
			} else if (Kmodel == MODE_COLOR_LIGHT) {
				setDeviceBtnBG(klight_color, R.drawable.klight_color_open,
						getResources().getColor(R.color.klight_title_color));
			} else if (Kmodel == MODE_NIGHT_LIGHT) {
				setDeviceBtnBG(klight_sleep, R.drawable.klight_sleep_open,
						getResources().getColor(R.color.klight_title_color));
			} else if (Kmodel == MODE_STREAM_LIGHT) {
				klightchage.setVisibility(View.GONE);
				klight_tv.setVisibility(View.GONE);
				setDeviceBtnBG(klight_streame, R.drawable.klight_streame_open,
						getResources().getColor(R.color.klight_title_color));
			}
			break;

		 case R.id.open_close:
			mathod = 2;
			// The state poll stops while the toggle is in flight. handleMessage's mathod 2 branch
			// restarts it once a reply comes, as long as the screen is not paused.
			stopCheckStateTimer();
			String yunwan_data = null;
			String lan_mac = LocalInfoUtil.getValueFromSP(this, "klight_lan#"
					+ mac, "klight_lan#" + mac);
			if(lan_mac!=null&&lan_mac.equals(wifiAdmin.getSSID())&&!model.getIp().isEmpty()){
				yunwan_data = "lan_phone" + "%" + mac + "%" + pwd + "%open%klight";
				new Smart1Thread(yunwan_data, "", "", handler,
						45398, false, getApplicationContext(),model.getIp(),true).start();
			}else{
				// On the XMPP route this payload carries phoneMac, not the device mac, and the
				// endpoint is the bare device address with no service subdomain.
				yunwan_data = "wan_phone" + "%" + phoneMac + "%" + pwd
						+ "%open%klight";
				String endpoint = mac + "@"
						+ CommonMap.XMPPSERVERADDRESS;
				new Smart2Thread(yunwan_data, endpoint, getApplicationContext(), phoneMac, handler,model,"",minaHandler)
						.start();
			}

		 break;

		case R.id.scene_control_menu_edit:
			// Timer data must have arrived first. Until then a new request is sent and the user
			// gets a wait alert, and the rename dialog does not open.
			if(!isGetTimeOk){
				checkTimerData();
				AlertUtil.nomalAlert(getResources().getString(R.string.title_alert), getResources().getString(R.string.ddinfo_get_wait), this);
				return ;
			}
			if (Kmodel == MODE_STREAM_LIGHT) {
				klightchage.setVisibility(View.INVISIBLE);
				klight_tv.setVisibility(View.INVISIBLE);
			}
			if (pop.isShowing()) {
				pop.dismiss();
			}

			isGetInfoOk=true;
			Bundle bundle2 = new Bundle();
			bundle2.putString("name", name);
			bundle2.putString("title", mac);
			bundle2.putString("type", "deviceInfo");
			RenameDialog r = new RenameDialog(KlightActivity.this);
			r.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					// Calling onResume directly on dismiss redraws the new name without a pause.
					// isGetInfoOk is true at that point, so no device request is sent.
					onResume();
				}
			});
			r.setBundle(bundle2);
			r.show();
			break;
		case R.id.scene_control_menu_update:
			// Device info needs the firmware versions from what 10006. Until isGetVersionOk is
			// set, the check is sent again and a wait alert is shown.
			if(!isGetVersionOk){
				checkDevcieVerison();
				AlertUtil.nomalAlert(getResources().getString(R.string.title_alert), getResources().getString(R.string.ddinfo_get_wait), this);
				return ;
			}
			if (pop.isShowing()) {
				pop.dismiss();
			}
			if (Kmodel == MODE_STREAM_LIGHT) {
				klightchage.setVisibility(View.INVISIBLE);
				klight_tv.setVisibility(View.INVISIBLE);
			}
			isGetInfoOk=true;
			Bundle bundle1 = new Bundle();
			bundle1.putString("hardV", hardV);
			bundle1.putString("softV", softV);
			bundle1.putString("mac", mac);
			bundle1.putString("pwd", pwd);
			bundle1.putString("softNew", mDeviceSoftVersionNew);
			bundle1.putString("softInfo", mDeviceSoftInfo);
			bundle1.putBoolean("isUpdate", isUpdate);
			bundle1.putBoolean("isShow", isShow);
			bundle1.putString("ddinfo_name", MulDeviceUtil.getMulDeviceTitle(
					model, ""));
			Intent intent5 = new Intent();
			intent5.setClass(KlightActivity.this, DeviceDetailInfoActivity.class);
			intent5.putExtras(bundle1);
			startActivity(intent5);
			if (myDialog != null) {
				myDialog.dismiss();
				myDialog = null;
			}
			break;
		case R.id.klight_time:
			if (pop.isShowing()) {
				pop.dismiss();
			}
			if(!isGetTimeOk){
				checkTimerData();
				AlertUtil.nomalAlert(getResources().getString(R.string.title_alert), getResources().getString(R.string.ddinfo_get_wait), this);
				return ;
			}

			if (Kmodel == MODE_STREAM_LIGHT) {
				klightchage.setVisibility(View.INVISIBLE);
				klight_tv.setVisibility(View.INVISIBLE);
			}
			isGetInfoOk = true;
			Bundle bundle3 = new Bundle();
			bundle3.putString("fastFlag", "ok");

			bundle3.putString("type", "timer");
			// The timer screen gets the filtered list from handleMessage, one string per key "0",
			// "1" and so on, plus the count under "num".
			bundle3.putInt("num", DeviceDetailActivity.timeList.length);
			bundle3.putString("mac", mac);
			bundle3.putString("pwd", pwd);
			bundle3.putBoolean("isDirect", false);
			bundle3.putString("relayType", "");

			for (int i = 0; i < DeviceDetailActivity.timeList.length; i++) {
				bundle3.putString(Integer.toString(i),
						DeviceDetailActivity.timeList[i]);
			}
			Intent intent3 = new Intent(this, TimerActivity.class);
			intent3.putExtras(bundle3);
			startActivity(intent3);
			break;
		case R.id.klight_delay:
			if (pop.isShowing()) {
				pop.dismiss();
			}
			if (Kmodel == MODE_STREAM_LIGHT) {
				klightchage.setVisibility(View.INVISIBLE);
				klight_tv.setVisibility(View.INVISIBLE);
			}
			if(!isGetTimeOk){
				checkTimerData();
				AlertUtil.nomalAlert(getResources().getString(R.string.title_alert), getResources().getString(R.string.ddinfo_get_wait), this);
				return ;
			}
			isGetInfoOk = true;
			Bundle bundle4 = new Bundle();
			bundle4.putString("relayType", "");
			bundle4.putString("mac", mac);
			bundle4.putString("pwd", pwd);
			bundle4.putString("miniDelayStr", miniDelayStr);
			// A delay that is still pending opens the detail screen. Otherwise the add screen
			// opens with preset values: 10 for open, 30 for close, both states on.
			if (delay != null && !"".equals(delay) ) {
				// 进入详情页	

				Intent intent4 = new Intent();
				intent4.setClass(KlightActivity.this,DelayMiniActivity.class);
				intent4.putExtras(bundle4);
				startActivity(intent4);
			} else {
				// 进入添加页
				bundle4.putString("delay_open_time_value", "10");
				bundle4.putString("delay_close_time_value", "30");
				bundle4.putBoolean("openState", true);
				bundle4.putBoolean("closeState", true);
				bundle4.putBoolean("isOpenUp", true);
				bundle4.putString("delay_repeat_value","永不");

				Intent intent4 = new Intent();
				intent4.setClass(KlightActivity.this,AddDelayMiniActivity.class);
				intent4.putExtras(bundle4);
				startActivity(intent4);
			}
			break;
		case R.id.klight_music:
			// isMusic keeps onPause from overwriting the single mode string saved just below. Each
			// mode gets its own request code, so onActivityResult knows which mode string to read
			// back.
			isMusic = true;
			intent.putExtra("deviceMac", mac);
			intent.putExtra("devicePwd", pwd);
			intent.putExtra("Kmodel", Kmodel + "");
			intent.setClass(this, KLightModeActivity.class);
			if (Kmodel == MODE_DAY_LIGHT) {
				LocalInfoUtil.saveValue(this, "k_msg" + mac, "k_msg" + mac,
						Mode1Info);
				startActivityForResult(intent, REQUEST_CODE1);
			}
			if (Kmodel == MODE_COLOR_LIGHT) {
				LocalInfoUtil.saveValue(this, "k_msg" + mac, "k_msg" + mac,
						Mode2Info);
				startActivityForResult(intent, REQUEST_CODE2);
			}
			if (Kmodel == MODE_NIGHT_LIGHT) {
				LocalInfoUtil.saveValue(this, "k_msg" + mac, "k_msg" + mac,
						Mode3Info);
				startActivityForResult(intent, REQUEST_CODE3);
			}
			if (Kmodel == MODE_STREAM_LIGHT) {
				LocalInfoUtil.saveValue(this, "k_msg" + mac, "k_msg" + mac,
						Mode5Info);
				startActivityForResult(intent, REQUEST_CODE4);
			}

			isGetInfoOk = true;
			break;
		default:
			break;
		}
	}


	private SuperProgressDialog myDialog;

	/**
	 * Sets the top drawable and the text color of one mode button. The bounds must be set by hand
	 * because setCompoundDrawables does not size the drawable itself.
	 */
	private void setDeviceBtnBG(TextView tv, int id, int color) {
		Drawable drawable;
		drawable = this.getResources().getDrawable(id);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tv.setCompoundDrawables(null, drawable, null, null);
		tv.setTextColor(color);
	}

	/**
	 * Handles every posted Message on the main thread. Several blocks can run for one message,
	 * chosen by arg1, what, the pending mathod and text found in obj. A string that is not a
	 * reply, such as a DeviceInfoModel's text, only reaches the blocks keyed on numbers.
	 */
	@Override
	public boolean handleMessage(Message message) {
		String msg = message.obj + "";
		// Any incoming message ends the loading dialog, a poll tick included, and marks it as
		// already shown so download won't open another.
		isDialogShow = true;
		if (myDialog != null) {
			myDialog.dismiss();
			myDialog = null;
		}
		// A reply containing "retry" shows the reset dialog and stops, so no other block runs for
		// it.
		if (msg.contains("retry")) {

			showDialog();

			return false;
		}
		// arg1 113 is the timer and delay result built by doReceviMsg's "tack" branch or by the
		// LAN info thread. Its obj is a DeviceInfoModel, and a null model stops here.
		if (message.arg1 == 113) {
			isGetTimeOk = true;

			if((DataUtil.checkMac(mac)==1)||!NetUtil.isNetConnect()){
				isGetTimeOk=true;
			}
			DeviceInfoModel model = (DeviceInfoModel) message.obj;
			if (model == null) {
				return false;
			}
			DeviceDetailActivity.timeLength = model.getTimerListLength();
			DeviceDetailActivity.timeList = model.getTimerList();

			// 过滤特殊类型的定时项
			List<String> timeList = new ArrayList<>();
			// Null entries and entries tagged with any of the seven listed codes are removed. What
			// is left is shared with the timer screen through DeviceDetailActivity's static
			// fields.
			for (int i = 0; i < DeviceDetailActivity.timeList.length; i++) {
				if(DeviceDetailActivity.timeList[i]!=null
						&&!DeviceDetailActivity.timeList[i].contains("#1024#")
						&&!DeviceDetailActivity.timeList[i].contains("#1025#")
						&&!DeviceDetailActivity.timeList[i].contains("#1125#")
						&&!DeviceDetailActivity.timeList[i].contains("#1225#")
						&&!DeviceDetailActivity.timeList[i].contains("#1029#")
						&&!DeviceDetailActivity.timeList[i].contains("#1129#")
						&&!DeviceDetailActivity.timeList[i].contains("#2000#")){
					timeList.add(DeviceDetailActivity.timeList[i]);
				}
			}
			DeviceDetailActivity.timeList = timeList.toArray(new String[timeList.size()]);
			DeviceDetailActivity.timeLength = DeviceDetailActivity.timeList.length;

			delay=model.getDelayTime();
			miniDelayStr = model.getMiniDelayStr();
			// An active delay is "<end time>----<state>". The first part feeds the countdown and
			// the second is kept in isClose. Empty, null and "allen_close" are treated as no
			// delay.
			if(delay!=null&&(!"".equals(delay))&&!"allen_close".equals(delay)){
				delayTime=delay.split("----")[0];
				isClose=delay.split("----")[1];
			}

			if (delay != null && !"".equals(delay) && !"allen_close".equals(delay)) {
				showTitle(delayTime, isClose);
				delety_time_text.setVisibility(View.VISIBLE);
				delety_time_text_close.setVisibility(View.VISIBLE);
				delety_time_text.setText(getResources().getString(
							R.string.setting_time_delay));
				delety_time_text_close.setText(getResources().getString(
						R.string.setting_time_delay));
			} else {
				// When no delay is active, showTitle receives delay itself, which may be null, empty
				// or "allen_close". That path hides the delay labels instead of starting a countdown.
				showTitle(delay, "open".equals(isClose)?"y":"n");
				delety_time_text.setVisibility(View.INVISIBLE);
				delety_time_text_close.setVisibility(View.INVISIBLE);
				DELATTEXT="";
			}

			// TIMETEXT is the week, time and state of the entry TimerUtil.getMinTime picks, joined
			// with no separator. With no entry left the timer labels are hidden.
			TimerModel timerModel = TimerUtil.getMinTime(DeviceDetailActivity.timeList);
			if(timerModel!=null){
				TIMETEXT=timerModel.getWeek()+timerModel.getTime()+timerModel.getState();
				dataTime = timerModel.getDataTime();
			}else{
				TIMETEXT="";
			}

			if(TIMETEXT!=null&&(!"".equals(TIMETEXT))){
				time_text.setText(TIMETEXT);
				time_text_close.setText(TIMETEXT);
				time_text.setVisibility(View.VISIBLE);
				time_text_close.setVisibility(View.VISIBLE);
			}else{
				time_text.setVisibility(View.INVISIBLE);
				time_text_close.setVisibility(View.INVISIBLE);
			}
			isGetTimeOk = true;
		}
		// 获取数据
		if (mathod == 1) {
			isGetInfoOk = true;
			// what==1 is posted by doReceviMsg for "klightack" replies, and its payload is taken
			// as-is. "klack" payloads go through the '#' strip below. Another message (the timer
			// list, the firmware info) leaves mathod set for the mode reply still to come.
			if(msg.contains("klack")||message.what==1){
				mathod = 0;
				msg=message.obj+"";
				// The reply needs at least four '%' fields. For "a%b%c%x#p&q&r&s2" the mode data
				// is "x#p&q&r&s2". A klack reply keeps "p" after the first '#' as Mode1Info,
				// Mode2Info is "q", Mode3Info is "r" and Mode5Info is "s2". A what 1 reply keeps
				// "x#p" whole.
				MG=msg.split("%")[3];
				if(MG.startsWith("set")) return false;
				String[] MG_arr=MG.split("&");
				if(MG_arr.length>0) {
					if(message.what==1){
						Mode1Info=MG_arr[0];
					}else {
						Mode1Info = MG_arr[0].substring(MG_arr[0].indexOf("#")+1, MG_arr[0].length());
					}
				}
				if(MG_arr.length>1) Mode2Info=MG_arr[1];
				if(MG_arr.length>2) Mode3Info=MG_arr[2];
				if(MG_arr.length>3) Mode5Info=MG_arr[3];

				// 最后一位为当前模式
				String modeDigit = MG.substring(MG.length()-1).trim();
				if(modeDigit!=null){
					try {
						Kmodel = Integer.parseInt(modeDigit);
					}catch (NumberFormatException e){
						e.printStackTrace();
					}
				}
			}

			setDeviceBtnBG(klight_sun, R.drawable.klight_sun_close,
					getResources().getColor(R.color.klight_close));
			setDeviceBtnBG(klight_color, R.drawable.klight_color_close,
					getResources().getColor(R.color.klight_close));
			setDeviceBtnBG(klight_sleep, R.drawable.klight_sleep_close,
					getResources().getColor(R.color.klight_close));
			setDeviceBtnBG(klight_music, R.drawable.klight_music_close,
					getResources().getColor(R.color.klight_close));
			setDeviceBtnBG(klight_streame, R.drawable.klight_streame_close,
					getResources().getColor(R.color.klight_close));

			// fragments has five entries, so only modes 1 to 5 map to a fragment. Mode 4 opens the
			// music screen instead, and zero or less falls back to day light.
			if (Kmodel > 0 && Kmodel != 4) {
				switchContent(fragments.get(Kmodel - 1));
			} else if (Kmodel == 4) {
				isMusic = true;
				stopCheckStateTimer();
				Intent intent = new Intent();
				intent.putExtra("deviceMac", mac);
				intent.putExtra("devicePwd", pwd);
				intent.putExtra("Kmodel", Kmodel + "");
				intent.setClass(this, KLightModeActivity.class);
				// REQUEST_CODE brings the music screen's choice back through onActivityResult,
				// which reads the saved "k_model" and mode string again. The early return skips
				// the button highlighting below.
				startActivityForResult(intent, REQUEST_CODE);
				isGetInfoOk = true;
				return false;
			} else {
				Kmodel = MODE_DAY_LIGHT;
				switchContent(fragments.get(0));
			}

			if (Kmodel == MODE_DAY_LIGHT) {
				sliderType = "day";
				setDeviceBtnBG(klight_sun, R.drawable.klight_sun_open,
						getResources().getColor(R.color.klight_title_color));
			} else if (Kmodel == MODE_COLOR_LIGHT) {
				sliderType = "color";
				setDeviceBtnBG(klight_color, R.drawable.klight_color_open,
						getResources().getColor(R.color.klight_title_color));
			} else if (Kmodel == MODE_NIGHT_LIGHT) {
				sliderType = "day";
				setDeviceBtnBG(klight_sleep, R.drawable.klight_sleep_open,
						getResources().getColor(R.color.klight_title_color));
			} else if (Kmodel == MODE_STREAM_LIGHT) {
				klightchage.setVisibility(View.GONE);
				klight_tv.setVisibility(View.GONE);
				setDeviceBtnBG(klight_streame, R.drawable.klight_streame_open,
						getResources().getColor(R.color.klight_title_color));
			}

		} else if (mathod == 2) {
			// With mathod 2, a toggle reply whose fourth '%' field is "open" switches the screen
			// to the open layout and shows the current mode's fragment. Any other value leaves the
			// view unchanged.
			if(msg.contains("klack")||message.what==123){
				msg=message.obj+"";
				String[] serviceName=msg.split("%");
				if(serviceName.length>3){
					String open=msg.split("%")[3];
					if ("open".equals(open)) {

						chageView(open, false);

						switchContent(fragments.get(Kmodel - 1));

						if (Kmodel == MODE_DAY_LIGHT) {
							sliderType = "day";
							setDeviceBtnBG(klight_sun, R.drawable.klight_sun_open,
									getResources().getColor(R.color.klight_title_color));
						} else if (Kmodel == MODE_COLOR_LIGHT) {
							sliderType = "color";
							setDeviceBtnBG(klight_color, R.drawable.klight_color_open,
									getResources().getColor(R.color.klight_title_color));
						} else if (Kmodel == MODE_NIGHT_LIGHT) {
							sliderType = "day";
							setDeviceBtnBG(klight_sleep, R.drawable.klight_sleep_open,
									getResources().getColor(R.color.klight_title_color));
						} else if (Kmodel == MODE_STREAM_LIGHT) {
							klightchage.setVisibility(View.GONE);
							klight_tv.setVisibility(View.GONE);
							setDeviceBtnBG(klight_streame, R.drawable.klight_streame_open,
									getResources().getColor(R.color.klight_title_color));
						} else if (Kmodel == 4) {
							sliderType = "day";
							setDeviceBtnBG(klight_sun, R.drawable.klight_sun_open,
									getResources().getColor(R.color.klight_title_color));
						}

					}
				}
			}
			// The state poll was stopped when the toggle command was sent. It restarts here
			// while the screen is in front, whether or not the reply carried a usable state.
			if (!isPause) {
				startCheckStateTimer();
			}
		}

		// Each poll tick asks the server for the device's relay auth state, sending the stored
		// user id. The answer comes back as "relay_auth_rsp", which the block below handles.
		if(message.what==323){
			String lan_mac = LocalInfoUtil.getValueFromSP(this, "klight_lan#"
					+ mac, "klight_lan#" + mac);
				String userId = LocalInfoUtil.getValueFromSP(this,"userinfo", "userid");
				String yunwan_data = "wan_phone" + "%" + mac + "%" + userId
						+ "%relay_auth_req";
				String endpoint = mac + "@getAuthState." + CommonMap.XMPPSERVERADDRESS;
				new Smart2Thread(yunwan_data, endpoint, this, phoneMac, handler,model,"getAuthState",minaHandler)
						.start();

		}


		if( msg.contains("relay_auth_rsp")||message.what==22){
			String[] serviceName=msg.split("%");
			if(serviceName.length>2){
				// In the auth reply the state is the third '%' field. "open" or "close" redraws
				// the layout and the mode. "offline" shows the offline dialog, and any other value
				// is ignored.
				String open=msg.split("%")[2];
				if ("open".equals(open) || "close".equals(open)) {

					chageView(open, false);

					switchContent(fragments.get(Kmodel - 1));

					if (Kmodel == MODE_DAY_LIGHT) {
						sliderType = "day";
						setDeviceBtnBG(klight_sun, R.drawable.klight_sun_open,
								getResources().getColor(R.color.klight_title_color));
					} else if (Kmodel == MODE_COLOR_LIGHT) {
						sliderType = "color";
						setDeviceBtnBG(klight_color, R.drawable.klight_color_open,
								getResources().getColor(R.color.klight_title_color));
					} else if (Kmodel == MODE_NIGHT_LIGHT) {
						sliderType = "day";
						setDeviceBtnBG(klight_sleep, R.drawable.klight_sleep_open,
								getResources().getColor(R.color.klight_title_color));
					} else if (Kmodel == MODE_STREAM_LIGHT) {
						klightchage.setVisibility(View.GONE);
						klight_tv.setVisibility(View.GONE);
						setDeviceBtnBG(klight_streame, R.drawable.klight_streame_open,
								getResources().getColor(R.color.klight_title_color));
					} else if (Kmodel == 4) {
						sliderType = "day";
						setDeviceBtnBG(klight_sun, R.drawable.klight_sun_open,
								getResources().getColor(R.color.klight_title_color));
					}

				}else if("offline".equals(open)){
					showOffLineDialog();
				}

			}
		}

		// what 2000 comes from UserLoginValidateEvent after a failed login check. Confirming
		// clears the saved login, opens the login screen and posts a sticky "finsh" event, which
		// also finishes this screen through UserLoginValidateEvent.
		if(message.what==2000){
			new AlertDialog.Builder(new ContextThemeWrapper(KlightActivity.this, R.style.MaterialDesign))
					.setTitle(R.string.user_login_pwd_erre_title)
					.setMessage(R.string.user_login_pwd_erre_info)
					.setNegativeButton(getResources().getString(R.string.timerset_set_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							LocalInfoUtil.clearValues(KlightActivity.this, "KSmartLoginInfo");
							Intent intent = new Intent(KlightActivity.this, LoginActivity.class);
							startActivity(intent);
							EventBus.getDefault().postSticky(new UserLoginValidateEvent("finsh"));

						}
					})
					.setCancelable(false)
					.show();
		}

		// what 10006 carries the firmware map from the firmware service. All six keys must be
		// present, or the toString and Boolean casts throw. isShow turns the info icon and the
		// menu button to their red versions.
		if(message.what==10006){
			Map<String,Object> map=(Map<String, Object>) message.obj;
			softV=map.get("softwareolde").toString();
			hardV=map.get("hardware").toString();
			mDeviceSoftVersionNew=map.get("softwarenew").toString();
			mDeviceSoftInfo=map.get("versioncontent").toString();
			isUpdate=(Boolean) map.get("isUpdate");
			isShow=(Boolean) map.get("isShow");
			if(isShow){
				Drawable drawable = this.getResources().getDrawable(R.drawable.zigbee_node_info_red);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				scene_control_menu_info.setCompoundDrawables(drawable, null, null, null);
				klight_colse_right.setBackgroundResource(R.drawable.titlebar_dotsred_drawable);
			}else{
				Drawable drawable = this.getResources().getDrawable(R.drawable.zigbee_node_info);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				scene_control_menu_info.setCompoundDrawables(drawable, null, null, null);
				klight_colse_right.setBackgroundResource(R.drawable.titlebar_dots_drawable);
			}
			isGetVersionOk=true;
		}

		return false;
	}

	private PopupWindow dialogPop,dialogPop2;

	/**
	 * Builds the offline dialog at most once while dialogPop is set. The first two entries open
	 * help pages. The third dismisses the dialog and closes the screen, clearing dialogPop for the
	 * next time.
	 */
	private void showOffLineDialog() {
	    	String[] types = {"重置说明","离线说明","知道了"};

			ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, R.layout.dialog_list_item, R.id.name, types);
			AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if(position==0){
						DataUtil.openWeb(KlightActivity.this,"http://reset-guide.example");
					}else if(position==1) {
						DataUtil.openWeb(KlightActivity.this,"http://support.example/deviceoffline/");
					}else {
						if(dialogPop!=null) {
							dialogPop.dismiss();
							dialogPop=null;
						}
						finish();
					}
				}

			};
			if(dialogPop==null) {
				dialogPop = DialogUtil.initPop(this, "设备已离线", "请检查：1.手机是否稳定在线 2.wifi是否正常 3. 尝试刷新，插拔插座或重置设备", clickListener,arrayAdapter);

				dialogPop.showAtLocation(klight_view, Gravity.CENTER, 0, 0);
			}
	}


	/**
	 * Shown for a "retry" reply. Its single entry dismisses the dialog and finishes the screen,
	 * and dialogPop2 keeps a second copy from stacking.
	 */
	private void showDialog() {
		String[] str = {getResources().getString(R.string.got_it_102)};
		ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, R.layout.dialog_list_item, R.id.name, str);
		AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position==0){
					if(dialogPop2!=null) {
						dialogPop2.dismiss();
						dialogPop2=null;
					}
					finish();
				}
			}

		};
		if(dialogPop2==null) {
			dialogPop2 = DialogUtil.initPop(this, getResources().getString(R.string.klight_device_reset), "", clickListener,arrayAdapter);

			dialogPop2.showAtLocation(klight_view, Gravity.CENTER, 0, 0);
		}

	}
	/**
	 * The MINA listener's entry point. The object is turned into text and sent through the same
	 * path as the XMPP events.
	 */
	@Override
	public void receiveMsg(Object o) {
		doReceviMsg(o + "");
	}

	/**
	 * delay is the raw delay string from the last timer result. It is cleared when the countdown
	 * ends, and the klight_delay click uses it to choose between the detail and add screens.
	 */
	private String backmsg;
	private String delay;
	private String delayText = null;
	private String delayTime = "";
	/**
	 * TIMETEXT and DELATTEXT are public static, so they outlive this instance and are shared by
	 * every instance.
	 */
	public static String TIMETEXT = "";
	private long delayLongTime = 0;
	private DelayCount dc;
	public static  String DELATTEXT  = "";
	private TextView time_text,time_text_close;

	private String isClose;
	/**
	 * This can be called off the UI thread through the MINA and EventBus listeners, so every
	 * result is posted to handler instead of touching views directly. Both can call it at once,
	 * and backmsg is shared, so one call runs at a time.
	 */
	private synchronized void doReceviMsg(String info) {
		backmsg = info;
		// "klightack" ends in "tack", so it must be tested before the "tack" branch or it would be
		// read as timer data. A reply containing "%%", meaning an empty field, skips the first
		// three branches.
		if (backmsg.contains("klightack")&&!backmsg.contains("%%")) {

			Message msga = Message.obtain();
			msga.what=1;
			msga.obj = backmsg;
			handler.sendMessage(msga);
			Log.e("KlightActivity","klightack:"+backmsg);
		}else if (backmsg.contains("klack")&&!backmsg.contains("%%")) {
			Message msga = Message.obtain();
			msga.what=123;
			msga.obj = backmsg;
			handler.sendMessage(msga);
		}else if (backmsg.contains("relay_auth_rsp")&&!backmsg.contains("%%")) {
			Message msga = Message.obtain();
			msga.what=22;
			msga.obj = backmsg;
			handler.sendMessage(msga);
		} else if ( backmsg.contains("tack")) {
			if(!backmsg.contains("check#")){
				return;
			}
			Message msga = Message.obtain();
			String yunwan_data = "wan_phone" + "%" + phoneMac + "%" + pwd
					+ "%";

			DeviceInfoModel model = Smart2GetInfoUtil.getSmart2Info(this,
					backmsg, mac, pwd, yunwan_data,false,this.model);
			msga.arg1 = 113;
			msga.obj = model;
			handler.sendMessage(msga);
		}




	}

	private boolean isActivityOpen;
	private boolean isFail;



	// 设备当前版本号
	private String hardV = "";
	private String softV = "";
	// 设备对应的最新版本号
	private String mDeviceSoftVersionNew;
	private String mDeviceSoftInfo;
	private boolean isUpdate;
	private TextView time_view, klight_delay, klight_time;

	private View create_group_title, klight_time_title, klight_delay_title, restart_line;

	/**
	 * Asks the firmware service once per resume, since onResume clears isGetVersionOk, and only
	 * while the network is up. The answer comes back as what 10006.
	 */
	private void checkDevcieVerison() {
		
		if(!isGetVersionOk){
			if (NetUtil.isNetConnect()) {
				if(firewareService!=null) firewareService.checkDeviceVersion();
			}
		}
	}

	/**
	 * Only a toast is shown on timeout. No pending flag or mathod is cleared here.
	 */
	@Override
	public void doWhenTimeOut(IoSession session) {
		if (!isDestroyed) {
			Toast.makeText(this, "timeout", Toast.LENGTH_LONG).show();
		}
	}

	private boolean isGetVersionOk;

	/**
	 * Records the on/off state in isOpen, mirrors it to the shortcut row as "open" or "closed" and
	 * to the device row, and swaps the status bar color and layout. With isdownload set, an open
	 * light is read from the device and a closed one from the local cache.
	 */
	public void chageView(String open, boolean isdownload) {
		isOpen = open;

		ShortCutModel dbModel = ShortcutDao.getShortcutByDeviceid(this,
				model.getId());
		if (dbModel != null) {
			if ("open".equals(open)) {
				dbModel.setIsOn("open");
				ShortcutDao.updateShortcut(this, dbModel);
			} else {
				dbModel.setIsOn("closed");
				ShortcutDao.updateShortcut(this, dbModel);
			}
		}

		model.setStatus(open);
		DeviceDao.updateDevice(this, model);
		if ("open".equals(open)) {
			StatusBarUtil.setColor(KlightActivity.this,
					getResources().getColor(R.color.bamboo_green),77);
			klight_rl.setVisibility(View.VISIBLE);
			klight_rl2.setVisibility(View.GONE);
			if(isdownload) download();
		} else {

			StatusBarUtil.setColor(KlightActivity.this,
					getResources().getColor(R.color.k2lightc),77);
			klight_rl.setVisibility(View.GONE);
			klight_rl2.setVisibility(View.VISIBLE);
			if(isdownload){
				MG=LocalInfoUtil.getValueFromSP(KlightActivity.this,"k_msg"+mac, "k_msg"+mac);
				String value = LocalInfoUtil.getValueFromSP(this, "k_model" + mac,
						"k_model" + mac);
				if (value != null && !"".equals(value) && !"null".equals(value)) {
					Kmodel = Integer.parseInt(value);
				}else{
					Kmodel=1;
				}
				// A missing cache or a stored 0 becomes mode 1, so fragments.get(Kmodel - 1) later
				// has a valid index.
				if(Kmodel==0){
					Kmodel=1;
				}
				if(MG!=null&&!"".equals(MG)){
					parsingData(MG);
				}

			}

		}
	}
	/**
	 * Counts down to the end of a pending delay and builds delayText on each tick. delayState
	 * chooses between the open and close wording.
	 */
	private  class DelayCount extends CountDownTimerUtil {
		private String delayState;

		public DelayCount(long millisInFuture, long countDownInterval,
                          String state) {
			super(millisInFuture, countDownInterval);
			this.delayState = state;

		}

		@Override
		public void onFinish() {
			// Clearing delay makes the next klight_delay click open the add screen instead of the
			// detail screen.
			delay = null;

			if ("y".equals(delayState)) {
				// open
				delayText = null;

				DeviceDao.updateDevice(KlightActivity.this, model);
				isClose="open";
			} else {
				delayText = null;

				DeviceDao.updateDevice(KlightActivity.this, model);
				isClose="close";
			}

			// delayText is always null by this point, so the delay labels are hidden when the
			// countdown ends.
			if (delayText == null || "".equals(delayText)) {
				delety_time_text.setVisibility(View.INVISIBLE);
				delety_time_text_close.setVisibility(View.INVISIBLE);
			}

		}

		@Override
		public void onTick(long millisUntilFinished) {
			delayLongTime = millisUntilFinished;

			long HOUR = 60 * 60 * 1000;
			long DAY = 24 * HOUR;
			long DAYHOUR = DAY;
			long MIN = 60 * 1000;
			long SEC = 1000;

			long day = millisUntilFinished / DAY;

			long dayHour = (millisUntilFinished - day * DAYHOUR) / HOUR;

			long minute = (millisUntilFinished - day * DAYHOUR - dayHour * HOUR)
					/ MIN;

			long sencond = (millisUntilFinished - day * DAYHOUR - dayHour * HOUR
					- minute * MIN)
					/ SEC;
			if ( (millisUntilFinished / 1000 / 60) > 0) {

				delayText = millisUntilFinished / 1000 / 60
						+ getResources().getString(
								R.string.minutes_slow_lead_to_deviation_1206) + ("n".equals(delayState)?"关闭":"打开");


			}  else {
				delayText = sencond
						+ getResources().getString(
								R.string._seconds_later_1207) + ("n".equals(delayState)?"关闭":"打开");
			}


		}

	}

	/**
	 * Parses the end time as "yyyy-MM-dd-HH:mm:ss" and, if it is not in the past, replaces any
	 * running countdown with one for the remaining milliseconds, ticking every 1000 ms. A parse
	 * failure only logs, and no countdown starts.
	 */
	private void showTitle(String endTime, String state) {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd-HH:mm:ss");
		Date dt = new Date(System.currentTimeMillis());
		try {

			long time1 = dt.getTime();

			// With no end time, dt stays the current time, so time2 equals time1 and a countdown
			// of 0 ms starts, which goes straight to onFinish. An end time in the past starts
			// nothing.
			if (endTime != null && !endTime.equals("") && !"allen_close".equals(endTime)) {
				dt = formatter
						.parse(endTime);

			} else {
				DELATTEXT = "";
				delety_time_text.setVisibility(View.INVISIBLE);
				delety_time_text_close.setVisibility(View.INVISIBLE);
			}

			long time2 = dt.getTime();
			if (time1 < time2 || time1 == time2) {
				long costtime = time2 - time1;
				if (dc != null) {
					dc.cancel();
					dc = null;
				}
				dc = new DelayCount(costtime, 1000, state);
				dc.start();

			}

		} catch (ParseException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Once stopped, switchContent ignores fragment changes, and timer data is marked stale so it
	 * is fetched on the next resume.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (Kmodel == MODE_STREAM_LIGHT) {
			klightchage.setVisibility(View.GONE);
			klight_tv.setVisibility(View.GONE);
		}
		isActivityOpen = false;
		isGetTimeOk = false;
	}
	@Override
	protected void onStart() {
		super.onStart();
		isActivityOpen = true;
	}
	@Override
	protected void onDestroy() {
		if(pop.isShowing()){
			pop.dismiss();
		}

		isGetInfoOk = false;
		isGetTimeOk = false;
		model.setName(name);
		DeviceDao.updateDevice(this, model);
		super.onDestroy();
		isDestroyed = true;
		// The class is compared exactly, so only plain ImageView and ImageButton views are
		// released, not their subclasses.
		for (View v : getAllChildViews()) {
			if (v.getClass() == ImageView.class) {
				releaseImageView((ImageView) v);
			} else if (v.getClass() == ImageButton.class) {
				releaseImageView((ImageButton) v);
			}
		}
		if (dc != null) {
			dc.cancel();
		}
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Collects every view below the window's decor view.
	 */
	public List<View> getAllChildViews() {
		View view = this.getWindow().getDecorView();
		return getAllChildViews(view);
	}

	/**
	 * Walks the tree depth-first, adding each child before its own children. The starting view
	 * itself is not in the list.
	 */
	private List<View> getAllChildViews(View view) {
		List<View> allchildren = new ArrayList<View>();
		if (view instanceof ViewGroup) {
			ViewGroup vp = (ViewGroup) view;
			for (int i = 0; i < vp.getChildCount(); i++) {
				View viewchild = vp.getChildAt(i);
				allchildren.add(viewchild);
				allchildren.addAll(getAllChildViews(viewchild));
			}
		}
		return allchildren;
	}

	/**
	 * 释放Imageview资源
	 *
	 * @param imageView
	 */
	private void releaseImageView(ImageView imageView) {
		Drawable d = imageView.getDrawable();
		if (null != d) {
			// Detaching the callback stops the drawable from keeping a link to its view. The image
			// and both backgrounds are then cleared.
			d.setCallback(null);
		}
		imageView.setImageDrawable(null);
		imageView.setBackgroundDrawable(null);
		imageView.setBackgroundResource(0);
	}

	private boolean isMusic = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		isGetInfoOk = true;
		isResultBack = false;
		isMusic = false;
		String value;
		switch (requestCode) {
			// Comes from the music screen opened by handleMessage in mode 4. The mode it chose is
			// read from "k_model" + mac and the matching mode string from "k_msg" + mac. A missing
			// value makes parseInt throw.
			case REQUEST_CODE:
			isMusic = false;
				value = LocalInfoUtil.getValueFromSP(this,
						"k_model" + mac, "k_model" + mac);
				Kmodel = Integer.parseInt(value);
				if (Kmodel == MODE_DAY_LIGHT) {
					sliderType = "day";
					Mode1Info = LocalInfoUtil.getValueFromSP(this, "k_msg" + mac,
							"k_msg" + mac);
					setDeviceBtnBG(klight_sun, R.drawable.klight_sun_open,
							getResources().getColor(R.color.klight_title_color));
				} else if (Kmodel == MODE_COLOR_LIGHT) {
					sliderType = "color";
					Mode2Info = LocalInfoUtil.getValueFromSP(this, "k_msg" + mac,
							"k_msg" + mac);
					setDeviceBtnBG(klight_color, R.drawable.klight_color_open,
							getResources().getColor(R.color.klight_title_color));
				} else if (Kmodel == MODE_NIGHT_LIGHT) {
					sliderType = "day";
					Mode3Info = LocalInfoUtil.getValueFromSP(this, "k_msg" + mac,
							"k_msg" + mac);
					setDeviceBtnBG(klight_sleep, R.drawable.klight_sleep_open,
							getResources().getColor(R.color.klight_title_color));
				} else if (Kmodel == MODE_STREAM_LIGHT) {
					klightchage.setVisibility(View.GONE);
					klight_tv.setVisibility(View.GONE);
					Mode5Info = LocalInfoUtil.getValueFromSP(this, "k_msg" + mac,
							"k_msg" + mac);
					setDeviceBtnBG(klight_streame, R.drawable.klight_streame_open,
							getResources().getColor(R.color.klight_title_color));
				}
			break;
			case REQUEST_CODE1:
			sliderType = "day";
			Mode1Info = LocalInfoUtil.getValueFromSP(this, "k_msg" + mac,
					"k_msg" + mac);
			Kmodel = MODE_DAY_LIGHT;
			setDeviceBtnBG(klight_sun, R.drawable.klight_sun_open,
					getResources().getColor(R.color.klight_title_color));
				break;
			case REQUEST_CODE2:
				sliderType = "color";
				Mode2Info = LocalInfoUtil.getValueFromSP(this, "k_msg" + mac,
						"k_msg" + mac);
				Kmodel = MODE_COLOR_LIGHT;
				setDeviceBtnBG(klight_color, R.drawable.klight_color_open,
						getResources().getColor(R.color.klight_title_color));
				break;
			case REQUEST_CODE3:
				sliderType = "day";
				Mode3Info = LocalInfoUtil.getValueFromSP(this, "k_msg" + mac,
						"k_msg" + mac);
				Kmodel = MODE_NIGHT_LIGHT;
				setDeviceBtnBG(klight_sleep, R.drawable.klight_sleep_open,
						getResources().getColor(R.color.klight_title_color));
				break;
			case REQUEST_CODE4:
				klightchage.setVisibility(View.GONE);
				klight_tv.setVisibility(View.GONE);
				Mode5Info = LocalInfoUtil.getValueFromSP(this, "k_msg" + mac,
						"k_msg" + mac);
				Kmodel = MODE_STREAM_LIGHT;
				setDeviceBtnBG(klight_streame, R.drawable.klight_streame_open,
						getResources().getColor(R.color.klight_title_color));
				break;
			// The MODE_DAY_LIGHT, MODE_COLOR_LIGHT and MODE_NIGHT_LIGHT cases come from the slider
			// screen, which used the mode number as request code, and they set isSliderControl.
			// Stream mode (5) has no case and falls to default.
			case MODE_DAY_LIGHT:
				sliderType = "day";
				isSliderControl = true;
				Kmodel = MODE_DAY_LIGHT;
				setDeviceBtnBG(klight_sun, R.drawable.klight_sun_open,
						getResources().getColor(R.color.klight_title_color));
				break;
			case MODE_COLOR_LIGHT:
				sliderType = "color";
				isSliderControl = true;
				Kmodel = MODE_COLOR_LIGHT;
				setDeviceBtnBG(klight_color, R.drawable.klight_color_open,
						getResources().getColor(R.color.klight_title_color));
				break;
			case MODE_NIGHT_LIGHT:
				sliderType = "day";
				isSliderControl = true;
				Kmodel = MODE_NIGHT_LIGHT;
				setDeviceBtnBG(klight_sleep, R.drawable.klight_sleep_open,
						getResources().getColor(R.color.klight_title_color));
				break;
			// The group screen closes this one only when it returns result code 10 with "back" set
			// to "ok".
			case EDIT_GROUP:
			int back=resultCode;
			if(back==10&&"ok".equals(data.getStringExtra("back"))){
				finish();
			}
			break;
			default:
			break;
		}

	}


	private boolean isShow;

	private RelativeLayout klight_rl, klight_rl2;
	/**
	 * Indexed by mode number minus one, so every fragments.get below relies on Kmodel being
	 * between 1 and 5.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * The fragment shown now. switchContent compares against it to skip replacing a fragment with
	 * itself.
	 */
	private Fragment checkedFragment = null;
	private String pwd;
	private String sliderType;
	private float angle = 0.0F;
	private String miniDelayStr;
	private PopupWindow pop;

	/**
	 * Shows a mode fragment in fragment_Klight through the framework fragment manager. The first
	 * call adds it and later calls replace only when it changes. Nothing happens while the
	 * activity is stopped, which keeps transactions from being committed after its state was
	 * saved.
	 */
	public void switchContent(Fragment to) {
		if (to == null)
			return;
		if(!isActivityOpen) return;
		if (checkedFragment == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.fragment_Klight, to).commit();
		} else {
			if (checkedFragment != to)
				getFragmentManager().beginTransaction()
						.replace(R.id.fragment_Klight, to).commit();
		}
		checkedFragment = to;
	}

	/**
	 * EventBus calls this by name. A "fail" result posts what 2000 once: isFail, cleared in
	 * onResume, blocks repeats, and nothing is posted while paused. "finsh", posted by the login
	 * dialog, closes this screen.
	 */
	public void UserLoginValidateEvent(final UserLoginValidateEvent event){
			if("fail".equals(event.msg)){
				if(isPause||isFail){
					return;
				}
				Message msga = Message.obtain();
				msga.what=2000;
				msga.obj = event.msg;
				handler.sendMessage(msga);
				isFail=true;
			}else if("finsh".equals(event.msg)){
				finish();
			}
	}



}
