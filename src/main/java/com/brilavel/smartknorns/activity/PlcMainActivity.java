/*
 * Drives the control screen of one PLC device, chosen by the "mac" intent extra. Requests are
 * strings shaped "wan_phone%<phone mac>%<device password>%<command>%<target>" and are sent off the
 * UI thread by Smart2Thread, Smart1Thread or XMPPUtil. Replies come back through receiveMsg,
 * doReceive(Intent), XmppConnectionEvent or the EventBus ConfigEvent callback. doBack sorts each
 * reply by its ending and posts it to handler, so handleMessage updates the views on the main
 * thread. The version reply sets softV and hardV, which unlock the device list, timer and reboot
 * actions, and the device list then starts an SSL maker lookup whose answer fills the ListView and
 * PlcDevicesDao.
 */
package com.brilavel.smartknorns.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.view.ProtectChargeGuildDialog;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.adapter.PlcDevicesAdapter;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.biz.FirewareService;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.Base64Util;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.DialogUtil;
import com.brilavel.smartknorns.commonutil.EncryptUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.MiniConfigUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart1Thread;
import com.brilavel.smartknorns.commonutil.Smart2GetInfoUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.commonutil.WifiAdmin;
import com.brilavel.smartknorns.commonutil.XMPPUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLReceiveListener;
import com.brilavel.smartknorns.commonutil.mina.MinaSSLUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaUtil;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.SuperProgressDialog.OnTimeOutListener;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.PlcDevicesDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.BindFailRecordModel;
import com.brilavel.smartknorns.database.model.DeviceInfoModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.PlcDevicesModel;
import com.brilavel.smartknorns.database.model.TimerModel;
import com.brilavel.smartknorns.event.ConfigEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartknorns.fragment.WirelessConfigureNewFragment;
import com.brilavel.smartknorns.service.BaseUdpBroadcastService;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.apache.mina.core.session.IoSession;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so handleMessage receives everything posted to handler. The listener
 * interfaces let this instance be passed to MinaHandler and MinaSSLUtil as the receiver of
 * replies.
 */
public class PlcMainActivity extends RootActivity implements
		android.os.Handler.Callback, MinaListener, MinaSSLReceiveListener,
		MinaResponseTimeOutListener, OnClickListener {

	// 存储设备列表
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	// list列表装饰适配器
	private PlcDevicesAdapter plcDevicesAdapter;

	/**
	 * Progress dialog of the request in flight. Each new request replaces it, and the reply cases
	 * in handleMessage dismiss whichever one is current at that moment.
	 */
	private SuperProgressDialog myDialog;

	// 数据库工具
	private FinalDb db;
	// 底层TCP SSL连接
	private MinaSSLUtil minaSSLUtil;

	// mac地址
	private String mac;
	// 设备密码
	private String devicePwd;
	// 是否已获取到plc详细信息
	private boolean isGetInfoOK;
	// 是否已获取到定时信息
	private boolean isGetInfoOk = false;
	// 是否直连
	private boolean isDirect = false;
	// plc设备列表
	private ListView plc_device_list;
	// 更多
	private RelativeLayout plc_set;
	// 右上角按钮
	private ImageView scene_control_menu;
	// 定时开关状态
	private SwitchButton plc_timer_en;
	// 指示状态
	private SwitchButton plc_wifi_en;
	// 配置按钮
	private Button plc_config_btn;
	// 定时按钮
	private RelativeLayout plc_timer_layout;
	// 修改名字
	private TextView scene_control_menu_edit;
	// 设备信息
	private TextView scene_control_menu_info;
	// pop
	private PopupWindow pop;
	// dialogpop
	private PopupWindow dialogPop;
	// 设备详细信息界面名字
	private TextView hongmi_header_title;
	// 模块状态
	private String plcState;
	// plc定时信息
	private String lightTimerInfo;
	// plc定时信息
	private String timerData;
	// 获取到的本定时器
	private TimerModel currentTimer;
	// 最新的检查时间
	private String closeTime;
	/**
	 * Like closeTime, it is set to the current HH:mm on every timer reply, then replaced by
	 * TimerUtil.getTime of the record's field 3 when a timer record is found. addLightTimer
	 * forwards it.
	 */
	private String openTime;
	// 定时任务开
	private String openEn;
	// 定时是否启用
	private String openCloseEn;
	// 周期开
	private String allOpenTime;
	// 周期关
	private String allCloseTime;
	// 定时任务关
	private String closeEn;
	// 重复日期
	private String repart = "0";
	// 重复日期数字
	private String repartNum = "0";
	// 是否已有定时器
	private boolean hasTimer = false;

	// 消息处理handler
	private Handler handler;

	// 无线网名
	private String plc_ssid;
	// 密码
	private String plc_pwd;

	// 设备信息
	private DeviceModel model;
	// 设备硬件版本
	private String hardV;
	// 设备软件版本（当前）
	private String softV;

	// 升级用
	FirewareService firewareService;

	/**
	 * These four come from the GET_SOFTWARE map and are only forwarded to
	 * DeviceDetailInfoActivity. isShow also picks the red or plain menu icons.
	 */
	private boolean isUpdate;
	private String mDeviceSoftVersionNew;
	private String mDeviceSoftInfo;
	private boolean isShow;

	/**
	 * Phone MAC lower-cased with ':' replaced by '-', so 'AA:BB:CC:DD:EE:FF' becomes
	 * 'aa-bb-cc-dd-ee-ff'. Several methods recompute the same value into a local that shadows this
	 * field.
	 */
	private String phoneMac;

	// 收到版本应答后获取设备列表
	private static final int GET_DEVICE_DATA = 12580;
	/**
	 * Log tag for every Log call in this activity.
	 */
	private static final String TAG = "PlcMainActivity";

	/**
	 * Turns true when GET_SOFTWARE arrives. After that checkVersion does nothing, and the info
	 * menu item opens the detail screen instead of asking again.
	 */
	private boolean isGetVersionOk;
	/**
	 * Shared reply handler for most Smart2Thread requests, created in onCreate with this activity
	 * as listener. initData and onResume pass fresh MinaHandler instances instead.
	 */
	private MinaHandler minaHandler;
	// 当前activity是否可见
	private boolean isActivityOpen;
	// 连接新设备成功，绑定云端
	private MinaHandler minaBindHandler = new MinaHandler(new MinaListener() {

		// The bind reply is split on '%' and msgArr[1] is taken as the device mac. The
		// BindFailRecordModel row saved in CONFIG_FINISH with the matching flag is then deleted.
		// 'sub' is tested first, so a reply containing both words deletes only the sub row. A
		// reply with neither word changes nothing, and any exception, such as a reply without '%',
		// is only logged.
		@Override
		public void receiveMsg(Object msg) {
			String msgBody = msg.toString();
			String[] msgArr = msgBody.split("%");
			try {
				if (msgBody.contains("sub")) {
					db.deleteByWhere(BindFailRecordModel.class, "mac='"
							+ escapeSqlLiteral(msgArr[1]) + "' and flag='sub'");
				} else if (msgBody.contains("main")) {
					db.deleteByWhere(BindFailRecordModel.class, "mac='"
							+ escapeSqlLiteral(msgArr[1]) + "' and flag='main'");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}, null);

	// 转义SQL字符串字面量中的单引号
	private static String escapeSqlLiteral(String value) {
		// Doubles each single quote so the value can sit between quotes in a where clause: ab'c
		// becomes ab''c. Null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 'what' codes for messages posted to handler. doBack maps reply endings to most of them.
	 * Timer replies carry 113 in arg1 instead, and handleMessage tests that before the switch.
	 */
	private static final int DATA_BACK = 1;
	private static final int DEVICE_LIST_BACK = 2;
	private static final int DEVICE_NOT_FOUND = 5;
	private static final int WIFI_INFO_BACK = 3;
	private static final int SHOW_DEVICE_INFO = 4;
	private static final int GET_SOFTWARE = 10006;
	private static final int CONFIG_FINISH = 54;
	private static final int REBOOT_BACK = 213;

	/**
	 * Posted by the timer branch of handleMessage itself, either to show the next timer text or to
	 * show '--:--'.
	 */
	private static final int upLoadMsg = 11;
	private static final int notFoundMsg = 22;

	/**
	 * Posted by doReceive(String) with the maker list as a JSONArray in obj.
	 */
	private static final int PLC_GUID_RESPON = 32323;
	/**
	 * Parallel arrays filled by DEVICE_LIST_BACK, one slot per reply entry, with 'none' in empty
	 * slots. PLC_GUID_RESPON reads them, so a list reply has to arrive before the maker answer can
	 * be handled.
	 */
	private String[] macs;
	private String[] deviceNames;

	// 初始化视图
	private void initView() {
		// Created before initData starts any request, because DEVICE_LIST_BACK sends the maker
		// lookup through it.
		minaSSLUtil = new MinaSSLUtil(PlcMainActivity.this);
		initCommonHeader();
		commonheaderrightbtn
				.setBackgroundResource(R.drawable.titlebar_updatetitle_drawable);
		commonheaderrightbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The header button toggles the popup: tapping it again while the menu is open
				// dismisses it.
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					// Only the submenu width is halved, by operator precedence, so xPos =
					// widthPixels - width/2. With 1080 px and a 400 px width, xPos is 880.
					int xPos = (dm.widthPixels - (int) getResources()
							.getDimension(R.dimen.scene_control_submenu_width) / 2);

					// The offsets are measured from scene_control_menu, the anchor view, not from
					// the button that was tapped.
					pop.showAsDropDown(
							scene_control_menu,
							xPos,
							(int) getResources().getDimension(
									R.dimen.scene_control_submenu_y));
				}
			}
		});
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left header button closes the screen with no confirmation.
				PlcMainActivity.this.finish();
			}
		});

		plc_device_list = (ListView) findViewById(R.id.plc_device_list);
		scene_control_menu = (ImageView) findViewById(R.id.scene_control_menu);

		plc_timer_en = (SwitchButton) findViewById(R.id.plc_timer_en);
		plc_wifi_en = (SwitchButton) findViewById(R.id.plc_wifi_en);

		plc_config_btn = (Button) findViewById(R.id.plc_config_btn);
		// The config button, the timer row and the plc_set row all route to this activity's
		// onClick, which switches on the view id.
		plc_config_btn.setOnClickListener(this);

		plc_timer_layout = (RelativeLayout) findViewById(R.id.plc_timer_layout);
		plc_timer_layout.setOnClickListener(this);

		plc_set = (RelativeLayout) findViewById(R.id.plc_set);
		plc_set.setOnClickListener(this);

		// The plc_timer_txt field is declared further down, next to handleMessage.
		plc_timer_txt = (TextView) findViewById(R.id.plc_timer_txt);
	}

	/**
	 * Asks the PLC for the devices behind it. It returns at once until a version reply has set
	 * hardV, so the call from onResume is dropped before that, and GET_SOFTWARE and
	 * GET_DEVICE_DATA call it again. softV compared to 'PLC_SW_V2.0' in DataUtil.compareVersion
	 * mode 1 picks the form: an XMPP get_all_dev_name_req command, or '%all%device' through
	 * Smart2Thread. doBack routes either reply to DEVICE_LIST_BACK, through the 'plcDeviceList:'
	 * prefix or the 'dack' ending.
	 */
	private void getDeivcesData() {
		if (hardV == null || "".equals(hardV)) {
			return;
		}
		// The device's XMPP address is its mac at the server address from CommonMap.
		String toJid = mac + "@" + CommonMap.XMPPSERVERADDRESS;
		String phoneMac = NetUtil.getMacAddress(this).replaceAll(":", "-")
				.toLowerCase();
		// The same compareVersion test is repeated in DEVICE_LIST_BACK and PLC_GUID_RESPON, so the
		// request form, the reply parsing and the adapter mode always agree.
		if (DataUtil.compareVersion(softV, "PLC_SW_V2.0", 1)) {
			getPlcDeviceList(toJid, "wan_phone%" + phoneMac + "%" + devicePwd
					+ "%get_all_dev_name_req%get_all_dev_name_req");
		} else {
			// 发送指令
			String local = "wan_phone%" + phoneMac + "%" + devicePwd
					+ "%all%device";
			Smart2Thread smartThread = new Smart2Thread(local, toJid, this,
					phoneMac, handler, model, "", minaHandler);
			smartThread.start();
		}
	}

	/**
	 * Sends cmd to userJID through XMPPUtil on a new thread and passes 'plcDeviceList:', the
	 * prefix doBack looks for on the reply. With no network it sleeps one second and calls itself,
	 * which starts another thread, so retries go on until the network returns. An interrupt during
	 * the sleep ends the retry chain.
	 */
	private void getPlcDeviceList(final String userJID, final String cmd) {
		new Thread() {
			public void run() {
				if (NetUtil.isNetConnect()) {
					XMPPUtil.getInstance(PlcMainActivity.this)
							.sendEncodeMessage(userJID, cmd,
									PlcMainActivity.this, handler, phoneMac,
									model, "plcDeviceList:", null);
				} else {
					// 无网络时每秒重试
					try {
						Thread.sleep(1000);
						getPlcDeviceList(userJID, cmd);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Reads the 'mac' extra, loads its model and starts the first queries: '%check%wifi', whose
	 * 'wack' reply sets the Wi-Fi switch, then checkVersion. The model must exist, because
	 * getIsDirect is read at once. onCreate has to create handler before this runs, because
	 * FirewareService and the thread receive it.
	 */
	private void initData() {
		mac = getIntent().getStringExtra("mac");
		devicePwd = DataUtil.getDevicePWD(this, mac);
		model = DeviceDao.getDeviceByMac(this, mac);

		isDirect = model.getIsDirect() == CommonMap.DEVICEISDIRECT_YES ? true : false;
		// 获取本机MAC地址
		phoneMac = NetUtil.getMacAddress(this);
		phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();

		// Receives handler and the formatted phone MAC; checkVersion triggers its version query.
		firewareService = new FirewareService(this, model, phoneMac, handler);

		// 8 s loading dialog. On timeout only a toast appears and the request is not sent again.
		myDialog = ShowDialogUtil.showSuperProgressDiaglog(this, this
				.getResources().getString(R.string.title_alert), "loading...",
				8000, new OnTimeOutListener() {
					@Override
					public void onTimeOut(SuperProgressDialog myDialog) {
						Toast.makeText(
								PlcMainActivity.this,
								getResources().getString(R.string.timeout),
								Toast.LENGTH_LONG).show();
					}
				});

		String toJid = mac + "@" + CommonMap.XMPPSERVERADDRESS;
		String phoneMac = NetUtil.getMacAddress(this).replaceAll(":", "-")
				.toLowerCase();
		String local = "wan_phone%" + phoneMac + "%" + devicePwd
				+ "%check%wifi";
		// A fresh MinaHandler is used for this first query instead of the shared minaHandler.
		Smart2Thread smartThread = new Smart2Thread(local, toJid, this,
				phoneMac, handler, model, "", new MinaHandler(this, this));
		smartThread.start();
		checkVersion();

	}

	// pop初始化
	@SuppressLint("InflateParams")
	private void initPop() {
		final View view = getLayoutInflater().inflate(
				R.layout.scene_control_menu, null);
		view.findViewById(R.id.restart_line).setVisibility(View.GONE);
		scene_control_menu_edit = (TextView) view
				.findViewById(R.id.scene_control_menu_edit);
		scene_control_menu_edit.setText(getResources().getString(
				R.string.modify_name_1291));
		scene_control_menu_edit.setClickable(true);
		scene_control_menu_edit.setFocusable(true);
		scene_control_menu_info = (TextView) view
				.findViewById(R.id.scene_control_menu_update);
		scene_control_menu_info.setText(getResources().getString(
				R.string.ddinfo_name_title));
		scene_control_menu_info.setClickable(true);
		scene_control_menu_info.setFocusable(true);

		TextView device_share = (TextView) view
				.findViewById(R.id.device_share);
		device_share.setVisibility(View.VISIBLE);
		device_share.setText(getResources().getString(R.string.instructions_786));
		device_share.setClickable(true);
		device_share.setFocusable(true);

		TextView device_auto = (TextView) view.findViewById(R.id.device_auto);
		view.findViewById(R.id.after_share).setVisibility(View.VISIBLE);
		device_auto.setVisibility(View.VISIBLE);
		device_auto.setText(getResources().getString(R.string.plc_restart));
		device_auto.setClickable(true);
		device_auto.setFocusable(true);

		Resources resource = getResources();
		// setCompoundDrawables draws nothing without bounds, so each icon first gets its minimum
		// width and height as bounds.
		Drawable login_username_drawable = resource.getDrawable(R.drawable.abutton);
		login_username_drawable.setBounds(0, 0,
				login_username_drawable.getMinimumWidth(),
				login_username_drawable.getMinimumHeight());
		device_share.setCompoundDrawables(login_username_drawable, null, null,
				null);

		Drawable edit_drawable = resource
				.getDrawable(R.drawable.modification_name_icon);
		edit_drawable.setBounds(0, 0, edit_drawable.getMinimumWidth(),
				edit_drawable.getMinimumHeight());
		scene_control_menu_edit.setCompoundDrawables(edit_drawable, null, null,
				null);

		Drawable edit_drawable2 = resource
				.getDrawable(R.drawable.zigbee_node_info);
		edit_drawable2.setBounds(0, 0, edit_drawable2.getMinimumWidth(),
				edit_drawable2.getMinimumHeight());
		scene_control_menu_info.setCompoundDrawables(edit_drawable2, null,
				null, null);

		Drawable edit_drawable3 = resource
				.getDrawable(R.drawable.ddinfo_restart);
		edit_drawable3.setBounds(0, 0, edit_drawable3.getMinimumWidth(),
				edit_drawable3.getMinimumHeight());
		device_auto.setCompoundDrawables(edit_drawable3, null, null, null);

		pop = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that touches outside the popup can dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);

		scene_control_menu_edit.setOnClickListener(scene_control_menu_editClick);
		scene_control_menu_info.setOnClickListener(scene_control_menu_infoClick);
		device_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pop != null) {
					pop.dismiss();
				}
				// The menu closes first, then DataUtil.openWeb opens the page.
				DataUtil.openWeb(PlcMainActivity.this, "http://manual.example");
			}
		});

		device_auto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pop != null) {
					pop.dismiss();
				}
				// Reboot needs hardV, and softV must pass the 'PLC_SW_V2.3' mode-2 test used by
				// the timer controls. When compareVersion returns true, the user is told the
				// firmware lacks support.
				if (hardV == null || "".equals(hardV)) {
					Toast.makeText(
							PlcMainActivity.this,
							getResources().getString(
									R.string.acquiring_device_information_1201),
							Toast.LENGTH_LONG).show();
					return;
				}
				if (DataUtil.compareVersion(softV, "PLC_SW_V2.3", 2)) {
					Toast.makeText(PlcMainActivity.this, getResources()
							.getString(R.string.plc_support), Toast.LENGTH_LONG)
							.show();
				} else {
					AlertUtil.showDialog(
							PlcMainActivity.this,
							getResources().getString(R.string.prompt),
							getResources().getString(
									R.string.plc_restart_confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// A 38 s dialog covers the reboot. REBOOT_BACK only changes
									// its text, so the dialog normally runs to its timeout, whose
									// toast reports that the restart is complete.
									myDialog = ShowDialogUtil
											.showSuperProgressDiaglog(
													PlcMainActivity.this,
													getResources()
															.getString(
																	R.string.title_alert),
													"loading...",
													38000,
													new OnTimeOutListener() {
														@Override
														public void onTimeOut(
																SuperProgressDialog myDialog) {
															Toast.makeText(
																	PlcMainActivity.this,
																	getResources()
																			.getString(
																					R.string.plc_restart_complete),
																	Toast.LENGTH_LONG)
																	.show();
														}
													});
									// Reloaded from the database here; it shadows the model field
									// for this request only.
									DeviceModel model = DeviceDao
											.getDeviceByMac(
													PlcMainActivity.this, mac);
									String toJid = mac
											+ "@"
											+ CommonMap.XMPPSERVERADDRESS;
									String phoneMac = NetUtil
											.getMacAddress(PlcMainActivity.this)
											.replaceAll(":", "-").toLowerCase();
									String local = "wan_phone%" + phoneMac
											+ "%" + devicePwd + "%reboot%reboot_req";
									Smart2Thread smartThread = new Smart2Thread(
											local, toJid,
											PlcMainActivity.this, phoneMac,
											handler, model, "", minaHandler);
									smartThread.start();
								}
							});
				}
			}
		});
	}

	/**
	 * 添加 LISTENER
	 */
	private OnClickListener scene_control_menu_editClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (pop != null) {
				pop.dismiss();
			}
			Bundle data = new Bundle();
			data.putString("name", model.getName());
			data.putString("title", mac);
			data.putString("type", "plc");
			RenameDialog rd = new RenameDialog(PlcMainActivity.this);
			rd.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					PlcMainActivity.this.onResume();
				}
			});
			rd.setBundle(data);
			rd.show();
		}
	};

	/**
	 * Until the version reply arrives, it asks for the version again and shows a wait alert. After
	 * that it shows a 12 s dialog and posts SHOW_DEVICE_INFO.
	 */
	private OnClickListener scene_control_menu_infoClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (pop != null) {
				pop.dismiss();
			}
			if (!isGetVersionOk) {
				checkVersion();
				AlertUtil.nomalAlert(
						getResources().getString(R.string.title_alert),
						getResources().getString(R.string.ddinfo_get_wait),
						PlcMainActivity.this);
				return;
			}
			myDialog = ShowDialogUtil.showSuperProgressDiaglog(
					PlcMainActivity.this,
					PlcMainActivity.this.getResources().getString(
							R.string.title_alert), "loading...", 12000,
					new OnTimeOutListener() {
						@Override
						public void onTimeOut(SuperProgressDialog myDialog) {
							Toast.makeText(
									PlcMainActivity.this,
									PlcMainActivity.this.getResources()
											.getString(R.string.timeout),
									Toast.LENGTH_LONG).show();
						}
					});
			// 此方法发送消息
			Message msg = Message.obtain();
			// SHOW_DEVICE_INFO opens the detail screen through the handler.
			msg.what = SHOW_DEVICE_INFO;
			handler.sendMessage(msg);
		}
	};

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// handler, db and minaHandler are created before initData starts any request. Replies are
		// posted to handler, and the bind path writes to db. initView must run before initData
		// because handleMessage uses minaSSLUtil and the views.
		super.onCreate(savedInstanceState);
		handler = new Handler(this);
		db = FinalDb.create(this);
		minaHandler = new MinaHandler(this, this);
		// 设置内容视图
		setContentView(R.layout.plc_main);
		// The status bar is tinted to the screen's green, with 77 passed as the alpha argument of
		// StatusBarUtil.setColor.
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
		// 初始化view视图
		initView();
		// 初始化pop视图
		initPop();
		// 初始化数据
		initData();
		// 注册配网结果事件
		EventBus.getDefault().register(this, "ConfigEvent", ConfigEvent.class);
		// WiFi开关改变
		plc_wifi_en.setOnChangedListener(new SwitchButton.OnChangedListener() {
			@Override
			public void OnChanged(SwitchButton view, boolean checkState) {
				if (plcState == null || "".equals(plcState)) {
					Toast.makeText(
							PlcMainActivity.this,
							PlcMainActivity.this.getResources().getString(
									R.string.state_is_acquired_1292),
							Toast.LENGTH_LONG).show();
					return;
				}
				String state = "";
				String requestCmd = "";
				if ("open".equals(plcState)) {
					state = PlcMainActivity.this.getResources().getString(
							R.string.shutting_down_wifi_790);
					requestCmd = "close";
				} else {
					state = PlcMainActivity.this.getResources().getString(
							R.string.opening_wifi_791);
					requestCmd = "open";
				}
				myDialog = ShowDialogUtil.showSuperProgressDiaglog(
						PlcMainActivity.this,
						PlcMainActivity.this.getResources().getString(
								R.string.title_alert), state, 12000,
						new OnTimeOutListener() {
							@Override
							public void onTimeOut(SuperProgressDialog myDialog) {
								Toast.makeText(
										PlcMainActivity.this,
										PlcMainActivity.this.getResources()
												.getString(R.string.timeout),
										Toast.LENGTH_LONG).show();
								// On timeout the switch is set back to match plcState, since no
								// reply has changed it.
								plc_wifi_en.setChecked("open".equals(plcState));
							}
						});
				DeviceModel model = DeviceDao.getDeviceByMac(
						PlcMainActivity.this, mac);
				String toJid = mac + "@" + CommonMap.XMPPSERVERADDRESS;
				String phoneMac = NetUtil.getMacAddress(PlcMainActivity.this)
						.replaceAll(":", "-").toLowerCase();
				String local = "wan_phone%" + phoneMac + "%" + devicePwd + "%"
						+ requestCmd + "%wifi";
				Smart2Thread smartThread = new Smart2Thread(local, toJid,
						PlcMainActivity.this, phoneMac, handler, model, "",
						minaHandler);
				smartThread.start();
			}
		});
		// 定时开关
		plc_timer_en.setOnChangedListener(new SwitchButton.OnChangedListener() {
			@Override
			public void OnChanged(SwitchButton view, boolean checkState) {
				if (!isGetInfoOk) {
					Toast.makeText(
							PlcMainActivity.this,
							PlcMainActivity.this.getResources().getString(
									R.string.ddinfo_get), Toast.LENGTH_LONG)
							.show();
					plc_timer_en
							.setChecked("y".equals(openCloseEn) ? true : false);
					return;
				}
				if (hardV == null || "".equals(hardV)) {
					Toast.makeText(
							PlcMainActivity.this,
							getResources().getString(
									R.string.acquiring_device_information_1201),
							Toast.LENGTH_LONG).show();
					return;
				}

				if (DataUtil.compareVersion(softV, "PLC_SW_V2.3", 2)) {
					Toast.makeText(PlcMainActivity.this, getResources()
							.getString(R.string.plc_support), Toast.LENGTH_LONG)
							.show();
				} else {
					if (hasTimer && !plc_timer_en.getChecked()) {
						// Online, the command goes through Smart2Thread with the phone MAC.
						// Offline, it carries the device mac instead and Smart1Thread sends it
						// toward model.getIp(), with isDirect passed along.
						if (NetUtil.isNetConnect()) {
							myDialog = ShowDialogUtil
									.showSuperProgressDiaglog(
											PlcMainActivity.this,
											PlcMainActivity.this
													.getResources()
													.getString(
															R.string.title_alert),
											PlcMainActivity.this
													.getResources()
													.getString(
															R.string.saving),
											20000, new OnTimeOutListener() {
												@Override
												public void onTimeOut(
														SuperProgressDialog myDialog) {
													Toast.makeText(
															PlcMainActivity.this,
															PlcMainActivity.this
																	.getResources()
																	.getString(
																			R.string.timeout),
															Toast.LENGTH_LONG)
															.show();
												}
											});
							String status = !plc_timer_en.getChecked() ? "n"
									: "y";
							// The command is
							// '...%alarm#1022#n#<allOpenTime>#<openEn>#<allCloseTime>#<closeEn>#<repartNum>#set#plc%timer'.
							// The fields after 1022 follow the indexes 2 to 7 that handleMessage
							// reads from a timer record. status is always 'n' in this branch,
							// because the switch was checked to be off.
							String local = "wan_phone%"
									+ phoneMac
									+ "%"
									+ devicePwd
									+ "%alarm#1022#"
									+ status
									+ "#"
									+ allOpenTime
									+ "#"
									+ openEn
									+ "#"
									+ allCloseTime
									+ "#"
									+ closeEn
									+ "#"
									+ repartNum
									+ "#set#plc%timer";
							String toJid = mac + "@"
									+ CommonMap.XMPPSERVERADDRESS;
							Smart2Thread smartThread = new Smart2Thread(local,
									toJid, PlcMainActivity.this, phoneMac,
									handler, model, "", minaHandler);
							smartThread.start();
						} else {
							myDialog = ShowDialogUtil
									.showSuperProgressDiaglog(
											PlcMainActivity.this,
											PlcMainActivity.this
													.getResources()
													.getString(
															R.string.title_alert),
											PlcMainActivity.this
													.getResources()
													.getString(
															R.string.saving),
											20000, new OnTimeOutListener() {
												@Override
												public void onTimeOut(
														SuperProgressDialog myDialog) {
													Toast.makeText(
															PlcMainActivity.this,
															PlcMainActivity.this
																	.getResources()
																	.getString(
																			R.string.timeout),
															Toast.LENGTH_LONG)
															.show();
												}
											});
							String status = !plc_timer_en.getChecked() ? "n"
									: "y";
							String local = "wan_phone%"
									+ mac
									+ "%"
									+ devicePwd
									+ "%alarm#1022#"
									+ status
									+ "#"
									+ allOpenTime
									+ "#"
									+ openEn
									+ "#"
									+ allCloseTime
									+ "#"
									+ closeEn
									+ "#"
									+ repartNum
									+ "#set#plc%timer";
							Smart1Thread smartThread = new Smart1Thread(local,
									"", "", handler, 45398, isDirect,
									PlcMainActivity.this, model.getIp());
							smartThread.start();
						}
					} else {
						addLightTimer();
					}
				}
			}
		});

	}

	// 检查设备版本
	private void checkVersion() {
		if (!isGetVersionOk && NetUtil.isNetConnect()) {
			if (firewareService != null) {
				firewareService.checkDeviceVersion();
			}
		}
	}

	@Override
	public void initHongMiHeader() {
		// 初始化头部
		hongmi_header_title = (TextView) findViewById(R.id.hongmi_header_title);
		hongmi_header_title.setText(model.getName());
		hongmi_header_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton hongmi_header_back = (ImageButton) findViewById(R.id.hongmi_header_back);
		hongmi_header_back.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				return true;
			}
		});
		ImageButton hongmi_header_rightbtn = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
		hongmi_header_rightbtn.setVisibility(View.VISIBLE);
		hongmi_header_rightbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					int xPos = (dm.widthPixels - (int) getResources()
							.getDimension(R.dimen.scene_control_submenu_width) / 2);
					pop.showAsDropDown(
							scene_control_menu,
							xPos,
							(int) getResources().getDimension(
									R.dimen.scene_control_submenu_y));
				}
			}
		});
	}

	// 定时显示
	private TextView plc_timer_txt;

	@Override
	public boolean handleMessage(Message msg) {
		// Concatenating with "" turns a null obj into the text 'null' instead of throwing.
		String body = msg.obj + "";
		Log.i(TAG, "handleMessage====" + msg.toString());
		if (!isActivityOpen) {// 当此activity关闭时，停止更新view
			return false;
		}
		// Takes the first entry in the timer list that contains both '#1022#' and '#plc'. If none
		// matches, lightTimerInfo keeps the value from an earlier reply.
		if (msg.arg1 == 113) {
			DeviceInfoModel deviceInfoModel = Smart2GetInfoUtil.getSmart2Info(
					this, body, mac, devicePwd, "", isDirect, model);
			if (deviceInfoModel != null) {
				String[] timers = deviceInfoModel.getTimerList();
				for (int i = 0; i < timers.length; i++) {
					if (timers[i] != null && timers[i].contains("#1022#")
							&& timers[i].contains("#plc")) {
						lightTimerInfo = timers[i];
						break;
					}
				}
			}
			// 取最近的定时
			TimerModel timerModel = TimerUtil.getMinTime(new String[] { lightTimerInfo });
			currentTimer = timerModel;
			if (currentTimer != null) {
				timerData = currentTimer.getDataTime();
			}
			// This local shadows the timerData field set just above. Only the local feeds the
			// on-screen text.
			String timerData = "";
			if (currentTimer != null) {
				timerData = currentTimer.getWeek() + currentTimer.getTime()
						+ " " + currentTimer.getState();
				// The text is posted as upLoadMsg rather than set directly, so it is shown after
				// this message returns.
				Message msg2 = Message.obtain();
				msg2.what = upLoadMsg;
				msg2.obj = timerData;
				handler.sendMessage(msg2);
			} else {
				// 未找到定时器
				Message msg2 = Message.obtain();
				msg2.what = notFoundMsg;
				handler.sendMessage(msg2);
			}
			// The '=' separators let split('=')[1] pick the HH:mm part. A formatted value
			// 'Y-M-D=08:30=15' yields '08:30', so both times default to the current hour and
			// minute.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd=HH:mm=ss");
			Date curDate = new Date(System.currentTimeMillis());
			closeTime = formatter.format(curDate).split("=")[1];
			openTime = formatter.format(curDate).split("=")[1];
			// For a reply to a 'check' query the stored record is split on '#'. For
			// 'alarm#1022#y#A#o#B#c#R' this gives openCloseEn 'y', allOpenTime 'A', openEn 'o',
			// allCloseTime 'B', closeEn 'c' and repartNum 'R'. openTime and closeTime are
			// TimerUtil.getTime of 'A' and 'B'.
			if (body.contains("check") && lightTimerInfo != null
					&& lightTimerInfo.contains("#1022#")) {
				hasTimer = true;
				allOpenTime = lightTimerInfo.split("#")[3];
				allCloseTime = lightTimerInfo.split("#")[5];
				openCloseEn = lightTimerInfo.split("#")[2];
				openTime = TimerUtil.getTime(lightTimerInfo.split("#")[3]);
				openEn = lightTimerInfo.split("#")[4];
				closeTime = TimerUtil.getTime(lightTimerInfo.split("#")[5]);
				closeEn = lightTimerInfo.split("#")[6];
				repart = TimerUtil.getRepart(lightTimerInfo.split("#")[7])
						.getIndexStr();
				repartNum = lightTimerInfo.split("#")[7];
			} else if (lightTimerInfo != null
					&& lightTimerInfo.contains("alarm")
					&& lightTimerInfo.contains("#set#plc")) {
				if (myDialog != null) {
					myDialog.dismiss();
				}
				String[] arg = body.split("%");
				String allTimer = arg[3];
				String[] timers = allTimer.split("\\|");
				hasTimer = true;
				allOpenTime = timers[0].split("#")[3];
				openCloseEn = timers[0].split("#")[2];
				openTime = TimerUtil.getTime(timers[0].split("#")[3]);
				openEn = timers[0].split("#")[4];
				closeTime = TimerUtil.getTime(timers[0].split("#")[5]);
				closeEn = timers[0].split("#")[6];
				repart = TimerUtil.getRepart(timers[0].split("#")[7])
						.getIndexStr();
				repartNum = timers[0].split("#")[7];
			}
			// The switch shows on only when the record is enabled ('y') and getMinTime produced a
			// timer.
			if ("y".equals(openCloseEn) && currentTimer != null) {
				plc_timer_en.setChecked(true);
			} else {
				plc_timer_en.setChecked(false);
			}
			// Unlocks the timer switch and row. Returning true ends handling, so the switch below
			// never sees arg1 messages.
			isGetInfoOk = true;
			return true;
		}
		switch (msg.what) {
			// 'wack' reply: field 3 of the '%' split is the Wi-Fi state. Any value other than
			// 'open' shows as off.
			case DATA_BACK:
				// 更新WiFi开关当前状态
				if (myDialog != null) {
					myDialog.dismiss();
				}
				plcState = body.split("%")[3];
				plc_wifi_en.setChecked("open".equals(plcState) ? true : false);
				break;
			// obj is a Map with six keys. Each must be present, since toString and the Boolean
			// unboxing throw on a missing value. Storing the version unlocks the timer, reboot and
			// device-list paths, and the list request is sent right away.
			case GET_SOFTWARE:
				Map map = (Map) msg.obj;
				softV = map.get("softwareolde").toString();
				hardV = map.get("hardware").toString();
				mDeviceSoftVersionNew = map.get("softwarenew").toString();
				mDeviceSoftInfo = map.get("versioncontent").toString();
				isUpdate = (Boolean) map.get("isUpdate");
				isShow = (Boolean) map.get("isShow");
				// isShow picks the red info icon and red header dots. Otherwise the plain icons
				// are restored, so a later reply can clear the mark.
				if (isShow) {//有新固件版本
					Drawable edit_drawable2 = getResources().getDrawable(
							R.drawable.zigbee_node_info_red);
					edit_drawable2.setBounds(0, 0,
							edit_drawable2.getMinimumWidth(),
							edit_drawable2.getMinimumHeight());
					scene_control_menu_info.setCompoundDrawables(edit_drawable2,
							null, null, null);
					commonheaderrightbtn
							.setBackgroundResource(R.drawable.titlebar_dotsred_drawable);
				} else {//无新固件版本
					Drawable edit_drawable2 = getResources().getDrawable(
							R.drawable.zigbee_node_info);
					edit_drawable2.setBounds(0, 0,
							edit_drawable2.getMinimumWidth(),
							edit_drawable2.getMinimumHeight());
					scene_control_menu_info.setCompoundDrawables(edit_drawable2,
							null, null, null);
					commonheaderrightbtn
					.setBackgroundResource(R.drawable.titlebar_dots_drawable);
				}

				isGetVersionOk = true;

				getDeivcesData();
				break;
			// 'skack' reply: field 3 is '<password>#<ssid>'. 'pw#Home' yields ssid 'Home' and
			// password 'pw'.
			case WIFI_INFO_BACK:
				isGetInfoOK = true;
				if (myDialog != null) {
					myDialog.dismiss();
				}
				String[] arg = body.split("%");
				String wifi = arg[3];
				String[] states = wifi.split("#");
				plc_ssid = states[1];
				plc_pwd = states[0];
				break;
			case SHOW_DEVICE_INFO: {
				if (myDialog != null) {
					myDialog.dismiss();
				}
				// Everything the detail screen needs comes from the version reply and the model;
				// the password is taken from the model, not from devicePwd.
				Bundle data = new Bundle();
				data.putString("hardV", hardV);
				data.putString("softV", softV);
				data.putString("mac", mac);
				data.putString("softNew", mDeviceSoftVersionNew);
				data.putString("softInfo", mDeviceSoftInfo);
				data.putBoolean("isUpdate", isUpdate);
				data.putBoolean("isShow", isShow);
				data.putString("pwd", model.getPassword());
				data.putString("ddinfo_name", model.getName());
				Intent intent = new Intent();
				intent.setClass(this, DeviceDetailInfoActivity.class);
				intent.putExtras(data);
				// isActivityOpen is checked again right before startActivity, after the bundle has
				// been built.
				if (!isActivityOpen) {
					return false;
				}
				startActivity(intent);
				break;
			}
			case DEVICE_NOT_FOUND:
				if (myDialog != null) {
					myDialog.dismiss();
				}
				Toast.makeText(
						this,
						getResources().getString(
								R.string.divice_information_not_found_1202),
						Toast.LENGTH_LONG).show();
				break;
			// Posted by ConfigEvent. Configuration mode ends: isConfigFinish goes back to true and
			// the broadcast sleep to 5000 ms, the same values onDestroy sets. A body containing
			// '_finish' counts as success; any other body shows the failure popup.
			case CONFIG_FINISH:
				if (myDialog != null) {
					myDialog.dismiss();
				}
				WirelessConfigureNewFragment.isConfigFinish = true;
				BaseUdpBroadcastService.configSleepTime = 5000;
				if (body.contains("_finish")) {

					// The text before '_finish' is the new device's mac: 'aa:bb_finish' gives
					// 'aa:bb'.
					String mac2 = body.split("_finish")[0];
					ShortcutDao.addShortcutByDeviceMac(PlcMainActivity.this, mac2);
					Toast.makeText(
							PlcMainActivity.this,
							PlcMainActivity.this.getResources().getString(R.string.configuration_successful_1295),
							Toast.LENGTH_SHORT).show();
					// Models whose version is 6 skip the cloud bind. For the others, a
					// main_bind_req carrying the user id from shared preferences is encoded and
					// sent through minaBindHandler.
					if (model != null && model.getVersion() != 6) {
						String uid = LocalInfoUtil.getValueFromSP(PlcMainActivity.this, "userinfo", "userid");
						String toBeSend = "wan_phone%" + mac2 + "%"
								+ uid + "%"
								+ NetUtil.getMacAddress(PlcMainActivity.this)
								+ "%main_bind_req";
						try {
							MinaUtil.sendMsg(minaBindHandler, "mainBind:"
									+ EncryptUtil.minaEncode(toBeSend));
							// The record stays until a reply containing 'main' for this mac
							// reaches minaBindHandler, which deletes it. Send or save errors are
							// only logged.
							BindFailRecordModel record = new BindFailRecordModel();
							record.setMac(mac2);
							record.setFlag("main");
							db.save(record);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					Bundle bd = new Bundle();
					bd.putString("title", mac2);
					bd.putString("type", "deviceInfo");
					bd.putBoolean("isConfig", true);
					bd.putString(
							"updatetitle",
							PlcMainActivity.this.getResources().getString(
									R.string.change_configured_device_name_273));
					RenameDialog rd = new RenameDialog(PlcMainActivity.this);
					rd.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							// Closing the rename dialog after a successful configuration closes
							// this screen as well.
							finish();
						}
					});
					rd.setBundle(bd);
					rd.show();
				} else {
					// Failure popup. Item 0 opens the configuration help page and item 1 closes
					// the popup.
					String[] stringItems = {
							getResources()
									.getString(R.string.reset_description_270),
							getResources().getString(R.string.auto_ok) };
					final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							this, R.layout.dialog_list_item, R.id.name,
							stringItems);
					OnItemClickListener l = new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
												int position, long id) {
							if (position == 0) {
								DataUtil.openWeb(PlcMainActivity.this,
										getString(R.string.config_help));
							} else {
								if (dialogPop != null) {
									dialogPop.dismiss();
								}
							}
						}
					};
					// The popup is created and shown only while dialogPop is null; otherwise this
					// case shows nothing new.
					if (dialogPop == null) {
						dialogPop = DialogUtil.initPop(
								this,
								getResources().getString(
										R.string.configuration_failed_268),
								getResources().getString(
										R.string.please_reset_1296), l, adapter);
						dialogPop.showAtLocation(scene_control_menu,
								Gravity.CENTER, 0, 0);
					}
				}
				break;
			// obj is the timer text built in the arg1 113 branch: week, time and state.
			case upLoadMsg:
				plc_timer_txt.setVisibility(View.VISIBLE);
				plc_timer_txt.setText("" + msg.obj);
				break;
			case notFoundMsg:
				plc_timer_txt.setVisibility(View.VISIBLE);
				plc_timer_txt.setText("--:--");
				break;
			case REBOOT_BACK:
				if (myDialog != null) {
					myDialog.setMessage(getResources().getString(
							R.string.plc_restarting));
				}
				break;
			// softV selects the reply layout, so without it the list reply is dropped. Field 3 of
			// the '%' split holds the entries, separated by '&' when compareVersion mode 1 with
			// 'PLC_SW_V2.0' is true and by '#' otherwise.
			case DEVICE_LIST_BACK:
				if (softV == null) {
					return false;
				}
				// Cleared now; rows are added back only when PLC_GUID_RESPON arrives.
				if (list != null) {
					list.clear();
				}
				String temp = body.split("%")[3];

				String[] arr;

				if (DataUtil.compareVersion(softV, "PLC_SW_V2.0", 1)) {
					arr = temp.split("&");
				} else {
					arr = temp.split("#");
				}
				macs = new String[arr.length];
				deviceNames = new String[arr.length];
				String params = "";
				for (int i = 0; i < arr.length; i++) {
					// Empty slots keep their index as 'none', so macs and deviceNames stay aligned
					// with the reply. PLC_GUID_RESPON skips them.
					if (arr[i].equals("none") || arr[i].equals("none#")
							|| arr[i].equals("A_none")
							|| arr[i].equals("A_none#") || "#".equals(arr[i])) {
						macs[i] = "none";
						deviceNames[i] = "none";
					} else {
						// In the '&' form each entry is '<two-character prefix><mac with
						// _>#<name>'. 'A_aa_bb_cc_dd_ee_ff#Lamp' gives mac 'aa:bb:cc:dd:ee:ff' and
						// name 'Lamp'. In the '#' form each entry is just a mac, so every name is
						// '#'.
						String[] devices = arr[i].split("#");
						String finalMac = "";
						if (DataUtil.compareVersion(softV, "PLC_SW_V2.0", 1)) {
							// Entries of two characters or fewer leave finalMac empty.
							if (devices.length > 0 && devices[0].length() > 2) {
								try {
									finalMac = devices[0].substring(2).replace(
											"_", ":");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							finalMac = devices[0].replace("_", ":");
						}
						macs[i] = finalMac;
						// '#' marks a missing name; getDeviceName then falls back to a default.
						if (devices.length == 1) {
							deviceNames[i] = "#";
						} else {
							deviceNames[i] = devices[1];
						}
						// Only the first six hex digits of each mac, with separators removed, are
						// sent to the server. For "28:d9:8a:01:02:03" this appends ",'28d98a'". A
						// mac shorter than six digits sends nothing, so no maker is matched for it.
						String hex = finalMac.replace("-", "").replace(":", "");
						if (hex.length() >= 6) {
							params += ",'" + hex.substring(0, 6) + "'";
						}
					}
				}
				try {
					JSONObject jsonObject = new JSONObject();
					try {
						// With no usable macs, params becomes ',' so substring(1) sends an empty
						// data string. ",'28d98a','aabbcc'" is sent as "'28d98a','aabbcc'".
						if (params == null || "".equals(params)) {
							params = ",";
						}
						jsonObject.put("method", "getMakeByMac");
						jsonObject.put("data", params.substring(1));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The answer returns through doReceive(String) with this activity as receiver.
					// Any exception while sending is ignored, and the list then stays empty.
					minaSSLUtil.sendSSLMsg(jsonObject.toString(), this);
				} catch (Exception e) {
				}
				break;
			// Rebuilds both the rows and the stored copy. Every PlcDevicesDao row for this PLC is
			// deleted, then one row is saved per non-'none' slot. Macs beginning 28-d9-8a- get a
			// fixed name and icon without lookup. Other macs take the makeName of each server
			// entry whose 'mac' is a prefix of their hex digits, the last match winning. Unmatched
			// ones get 'unknow', and a device's own name overrides all three.
			case PLC_GUID_RESPON:
				try {
					JSONArray array = (JSONArray) msg.obj;
					PlcDevicesDao.deleteDevices(PlcMainActivity.this, " mac = '"
							+ escapeSqlLiteral(mac) + "'");
					for (int i = 0; i < macs.length; i++) {
						PlcDevicesModel pdm = new PlcDevicesModel();
						pdm.setMac(mac);
						pdm.setDeviceMac(macs[i]);

						if (!"none".equals(macs[i])) {
							HashMap<String, Object> map2 = new HashMap<String, Object>();

							boolean matched = false;
							// Compared after turning ':' into '-' and lower-casing, so both
							// separator styles match.
							boolean mini285 = macs[i].replace(":", "-").toLowerCase().startsWith("28-d9-8a-");
							if (mini285) {

								map2.put("title", getDeviceName(macs[i], deviceNames[i], getResources().getString(R.string.plug_mini_k_801)));
								map2.put("img", R.drawable.plc_plug_icon_plt);
								pdm.setDeviceName(getDeviceName(macs[i], deviceNames[i], getResources().getString(R.string.plug_mini_k_801)));
								matched = true;
							} else {
								for (int i2 = 0; i2 < array.length(); i2++) {
									JSONObject obj = (JSONObject) array.get(i2);
									String guid = "" + obj.getString("mac");
									String name = "" + obj.getString("makeName");

									// 'aa:bb:cc:01:02:03' becomes 'aabbcc010203', which matches a
									// server mac 'AABBCC' once both are lower-cased.
									if (macs[i].replace(":", "").replace("-", "").toLowerCase().startsWith(guid.toLowerCase())) {
										matched = true;
										map2.put("title", getDeviceName(macs[i], deviceNames[i], name));
										map2.put("img", R.drawable.plc_unknown_icon_plt);
										pdm.setDeviceName(getDeviceName(macs[i], deviceNames[i], name));
									}
								}
							}


							if (!matched) {
								// 没有匹配上
								map2.put("title", getDeviceName(macs[i], deviceNames[i], "unknow"));
								map2.put("img", R.drawable.plc_unknown_icon_plt);
								pdm.setDeviceName(getDeviceName(macs[i], deviceNames[i], "unknow"));
							}

							// plcMac is this PLC's mac and deviceMac the attached device's, for
							// the adapter's rows.
							map2.put("plcMac", mac);
							map2.put("deviceMac", macs[i]);
							list.add(map2);
							PlcDevicesDao.saveDevices(this, pdm);
						}
					}
					// True under the same compareVersion test that picks the '&' format and the
					// XMPP request. It reaches the adapter only when the adapter is first created.
					boolean useOldVersion = false;
					if (softV != null
							&& DataUtil.compareVersion(softV, "PLC_SW_V2.0", 1)) {
						useOldVersion = true;
					}
					// 把数据显示到列表中
					if (plcDevicesAdapter != null) {
						plcDevicesAdapter.notifyDataSetChanged();
					} else {
						plcDevicesAdapter = new PlcDevicesAdapter(this, list,
								useOldVersion);
						plc_device_list.setAdapter(plcDevicesAdapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Posted by doBack on a version ack.
			case GET_DEVICE_DATA:
				getDeivcesData();
				break;
		}
		return false;
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent xe) {
		doBack(xe.msg);
	}

	/**
	 * EventBus callback registered by name in onCreate. It only posts CONFIG_FINISH with the text,
	 * so the UI work runs in handleMessage on the main thread. A null message is ignored.
	 */
	public void ConfigEvent(ConfigEvent ce) {
		if (ce.msg != null) {
			Message msg = Message.obtain();
			msg.what = CONFIG_FINISH;
			msg.obj = ce.msg + "";
			handler.sendMessage(msg);
		}
	}

	@Override
	public void doReceive(String msg) {
		if (msg.contains("getMakeByMac")) {
			try {
				JSONObject res = new JSONObject(msg);
				String obj = res.get("res").toString();
				if (obj == null || "".equals(obj)) {
					return;
				}
				JSONObject objs = new JSONObject(obj);
				if ("getMakeByMac".equals("" + objs.get("method"))) {
					// 发送消息
					Log.e(TAG, msg);
					Message message = Message.obtain();
					message.what = PLC_GUID_RESPON;
					message.obj = new JSONArray(res.get("datalist").toString());
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void doReceive(Intent intent) {
		if (intent != null && intent.getStringExtra("isFinishedConfig") != null) {
			if (myDialog != null) {
				myDialog.dismiss();
			}
			WirelessConfigureNewFragment.isConfigFinish = true;
			BaseUdpBroadcastService.configSleepTime = 5000;
			if (intent.getStringExtra("isFinishedConfig").equals("true")) {
				String mac = intent.getStringExtra("mac");
				ShortcutDao.addShortcutByDeviceMac(PlcMainActivity.this, mac);
				Toast.makeText(
						PlcMainActivity.this,
						PlcMainActivity.this.getResources().getString(R.string.configuration_successful_1295),
						Toast.LENGTH_SHORT).show();
				Bundle bd = new Bundle();
				bd.putString("title", mac);
				bd.putString("type", "deviceInfo");
				bd.putBoolean("isConfig", true);
				bd.putString(
						"updatetitle",
						PlcMainActivity.this.getResources().getString(
								R.string.change_configured_device_name_273));
				RenameDialog rd = new RenameDialog(PlcMainActivity.this);
				rd.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						PlcMainActivity.this.onResume();
					}
				});
				rd.setBundle(bd);
				rd.show();
			} else {
				String[] stringItems = {
						getResources()
								.getString(R.string.reset_description_270),
						getResources().getString(R.string.auto_ok) };
				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						this, R.layout.dialog_list_item, R.id.name, stringItems);
				OnItemClickListener l = new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						if (position == 0) {
							DataUtil.openWeb(PlcMainActivity.this,
									getString(R.string.config_help));
						} else {
							if (dialogPop != null) {
								dialogPop.dismiss();
							}
						}
					}
				};
				if (dialogPop == null) {
					dialogPop = DialogUtil.initPop(this,
							getResources().getString(R.string.configuration_failed_268),
							getResources().getString(R.string.please_reset_1296),
							l, adapter);
					dialogPop.showAtLocation(scene_control_menu, Gravity.CENTER, 0, 0);
				}
			}
		} else {
			doBack(intent.getStringExtra("msgBody"));
		}
	}

	@Override
	public void receiveMsg(Object msg) {
		doBack(msg + "");
	}

	/**
	 * Sorts a reply by its ending or prefix and posts it to handler, so views are touched only on
	 * the main thread. The tests run in order and the first match wins. Replies that match none
	 * are only logged.
	 */
	private void doBack(String msg) {
		Log.i(TAG, msg);
		if (msg.endsWith("wack")) {
			Message m = Message.obtain();
			m.obj = msg;
			m.what = DATA_BACK;
			handler.sendMessage(m);
		} else if (msg.endsWith("dack")) {
			Message m = Message.obtain();
			m.obj = msg;
			m.what = DEVICE_LIST_BACK;
			handler.sendMessage(m);
		} else if (msg.startsWith("plcDeviceList:")) {
			// startsWith has already matched the leading 'p', so splitting on 'lcDeviceList:'
			// leaves the base64 text at index 1: 'plcDeviceList:XYZ' gives 'XYZ'.
			String mm = msg.split("lcDeviceList:")[1];
			try {
				// base64解码
				mm = new String(Base64Util.decode(mm), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Only decoded text ending in 'get_all_dev_name_rsp' is passed on; DEVICE_LIST_BACK
			// then parses its '%' field 3.
			if (mm.endsWith("get_all_dev_name_rsp")) {
				Log.e(TAG, mm);
				Message m = Message.obtain();
				m.obj = mm;
				m.what = DEVICE_LIST_BACK;
				handler.sendMessage(m);
			}
		} else if (msg.endsWith("skack")) {
			Message m = Message.obtain();
			m.obj = msg;
			m.what = WIFI_INFO_BACK;
			handler.sendMessage(m);
		} else if (msg.endsWith("vack") || msg.endsWith("version_ack")) {
			String[] vs = msg.split("%");
			Message m = Message.obtain();
			m.obj = msg;
			m.what = GET_DEVICE_DATA;
			handler.sendMessage(m);
		} else if (msg.endsWith("tack") && msg.contains(mac)) {
			Message m = Message.obtain();
			m.obj = msg;
			m.arg1 = 113;
			handler.sendMessage(m);
		} else if (msg.endsWith("reboot_rsp")) {
			Message m = Message.obtain();
			m.obj = msg;
			m.what = REBOOT_BACK;
			handler.sendMessage(m);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The first use shows the guide dialog once and stores false under
			// 'first_flag'/'plc_config'. Later taps start configuration after three gates. The
			// PLC's Wi-Fi info must have arrived, or '%check%sk' is sent and the user is asked to
			// wait. The phone must be on Wi-Fi, and on Android 8 and later location must be
			// enabled.
			case R.id.plc_config_btn: {
				boolean isfirstConfig = LocalInfoUtil.getBooleanValueFromSP(PlcMainActivity.this, "first_flag", "plc_config");
				if (isfirstConfig) {
					Intent intent = new Intent();
					intent.putExtra("devicetype", "plc_config");
					ProtectChargeGuildDialog guildDialog = new ProtectChargeGuildDialog(PlcMainActivity.this);
					guildDialog.setIntent(intent);
					guildDialog.show();
					LocalInfoUtil.saveValue(PlcMainActivity.this, "first_flag", "plc_config", false);
				} else {
					if (plc_ssid == null || "".equals(plc_ssid) || !isGetInfoOK) {
						String toJid = mac + "@" + CommonMap.XMPPSERVERADDRESS;
						String phoneMac = NetUtil.getMacAddress(this)
								.replaceAll(":", "-").toLowerCase();
						String local = "wan_phone%" + phoneMac + "%" + devicePwd
								+ "%check%sk";
						new Smart2Thread(local, toJid, this, phoneMac, handler,
								model, "", minaHandler).start();
						Toast.makeText(
								this,
								getResources().getString(
										R.string.acquiring_plc_information_1297),
								Toast.LENGTH_LONG).show();
						return;
					}
					// Off Wi-Fi, ConfigHelp2Activity opens with the 'tips' extra instead.
					if (!NetUtil.isWifiConnected(this)) {
						Intent it = new Intent(this, ConfigHelp2Activity.class);
						it.putExtra("tips", true);
						startActivity(it);
						return;
					}

					if (isGetWiFiSSIDSuccess()) {
						if (VERSION.SDK_INT >= VERSION_CODES.O) {
							// On Android 8 and later the fine location permission is requested
							// before the current SSID is read.
							requestPermissionOnlyOne(Manifest.permission.ACCESS_FINE_LOCATION
									, new RootActivity.PermissionListener() {
								@Override
								public void onPermissionResult(String deniedList
										, String neverAskAgainList) {
									// Both lists null means granted. A never-ask-again denial
									// shows the permission dialog, and a plain denial does
									// nothing.
									if (deniedList == null && neverAskAgainList == null) {
										WifiAdmin wa = new WifiAdmin(PlcMainActivity.this);
										String curSSID = wa.getSSID();
										// The phone must already be on the network whose SSID the
										// PLC reported; otherwise a toast asks the user to switch.
										if (!curSSID.equals(plc_ssid)) {
											Toast.makeText(
													PlcMainActivity.this,
													PlcMainActivity.this
															.getResources()
															.getString(
																	R.string.switch_to_plc_wifi_1298),
													Toast.LENGTH_LONG).show();
											return;
										}
										myDialog = ShowDialogUtil
												.showSuperProgressDiaglog(
														PlcMainActivity.this,
														PlcMainActivity.this
																.getResources()
																.getString(
																		R.string.title_alert),
														PlcMainActivity.this
																.getResources()
																.getString(
																		R.string.configuring_smart_plug_799),
														30000,
														new OnTimeOutListener() {
															// When the 30 s dialog runs out, the
															// configuration-failed popup with help and OK items
															// is shown, if none exists yet.
															@Override
															public void onTimeOut(
																	SuperProgressDialog myDialog) {
																String[] stringItems = {
																		PlcMainActivity.this
																				.getResources()
																				.getString(
																						R.string.reset_description_270),
																		PlcMainActivity.this
																				.getResources()
																				.getString(
																						R.string.auto_ok) };
																ArrayAdapter<String> adapter = new ArrayAdapter<String>(
																		PlcMainActivity.this,
																		R.layout.dialog_list_item,
																		R.id.name,
																		stringItems);
																// 设置列表监听
																OnItemClickListener all_works_onclick = new OnItemClickListener() {
																	@Override
																	public void onItemClick(
																			AdapterView<?> parent,
																			View view,
																			int position,
																			long id) {
																		if (position == 0) {
																			DataUtil.openWeb(
																					PlcMainActivity.this,
																					getString(R.string.config_help));
																		} else {
																			if (dialogPop != null) {
																				dialogPop.dismiss();
																			}
																		}
																	}
																};
																if (dialogPop == null) {
																	dialogPop = DialogUtil
																			.initPop(
																					PlcMainActivity.this,
																					getResources()
																							.getString(R.string.configuration_failed_268),
																					getResources()
																							.getString(R.string.please_reset_1296),
																					all_works_onclick,
																					adapter);
																	dialogPop
																			.showAtLocation(
																					scene_control_menu,
																					Gravity.CENTER,
																					0,
																					0);

																}
															}
														});
										// 发送一个联网设备的广播
										Intent scanintent = new Intent();
										scanintent
												.putExtra("msgBody",
														"startScan");
										scanintent
												.setAction("norvoro.udpbroadcast");
										PlcMainActivity.this
												.sendBroadcast(scanintent);
										WirelessConfigureNewFragment.isConfigFinish = false;
										BaseUdpBroadcastService.configSleepTime = 1000;
										BaseUdpBroadcastService.tempMac = "";
										// 调用路由配置业务
										String wifiPwd = plc_pwd.equals("") ? "none"
												: plc_pwd;
										new MiniConfigUtil(PlcMainActivity.this,
												handler, wifiPwd, "");
									} else if (neverAskAgainList != null) {
										showPermissionDeniedDialog(neverAskAgainList, null);
									}
								}
							});
						} else {
							// Below Android 8 the same flow runs with no permission request.
							WifiAdmin wa = new WifiAdmin(PlcMainActivity.this);
							String curSSID = wa.getSSID();
							if (!curSSID.equals(plc_ssid)) {
								Toast.makeText(
										PlcMainActivity.this,
										PlcMainActivity.this
												.getResources()
												.getString(
														R.string.switch_to_plc_wifi_1298),
										Toast.LENGTH_LONG).show();
								return;
							}
							myDialog = ShowDialogUtil
									.showSuperProgressDiaglog(
											PlcMainActivity.this,
											PlcMainActivity.this
													.getResources()
													.getString(
															R.string.title_alert),
											PlcMainActivity.this
													.getResources()
													.getString(
															R.string.configuring_smart_plug_799),
											30000,
											new OnTimeOutListener() {
												@Override
												public void onTimeOut(
														SuperProgressDialog myDialog) {
													String[] stringItems = {
															PlcMainActivity.this
																	.getResources()
																	.getString(
																			R.string.reset_description_270),
															PlcMainActivity.this
																	.getResources()
																	.getString(
																			R.string.auto_ok) };
													ArrayAdapter<String> adapter = new ArrayAdapter<String>(
															PlcMainActivity.this,
															R.layout.dialog_list_item,
															R.id.name,
															stringItems);
													// 设置列表监听
													OnItemClickListener all_works_onclick = new OnItemClickListener() {
														@Override
														public void onItemClick(
																AdapterView<?> parent,
																View view,
																int position,
																long id) {
															if (position == 0) {
																DataUtil.openWeb(
																		PlcMainActivity.this,
																		getString(R.string.config_help));
															} else {
																if (dialogPop != null) {
																	dialogPop
																			.dismiss();
																}
															}
														}
													};
													if (dialogPop == null) {
														dialogPop = DialogUtil
																.initPop(
																		PlcMainActivity.this,
																		getResources()
																				.getString(R.string.configuration_failed_268),
																		getResources()
																				.getString(R.string.please_reset_1296),
																		all_works_onclick,
																		adapter);
														dialogPop
																.showAtLocation(
																		scene_control_menu,
																		Gravity.CENTER,
																		0, 0);

													}
												}
											});
							// 发送一个联网设备的广播
							Intent scanintent = new Intent();
							scanintent.putExtra("msgBody", "startScan");
							scanintent.setAction("norvoro.udpbroadcast");
							sendBroadcast(scanintent);
							WirelessConfigureNewFragment.isConfigFinish = false;
							BaseUdpBroadcastService.configSleepTime = 1000;
							BaseUdpBroadcastService.tempMac = "";
							// 调用路由配置业务
							String wifiPwd = plc_pwd.equals("") ? "none" : plc_pwd;
							new MiniConfigUtil(PlcMainActivity.this, handler,
									wifiPwd, "");
						}
					}

				}
			}
			break;
			// Same gates as the timer switch, checked in a different order: hardV known, firmware
			// not rejected by the 'PLC_SW_V2.3' test, then the timer reply received.
			case R.id.plc_timer_layout: {
				if (hardV == null || "".equals(hardV)) {
					Toast.makeText(
							PlcMainActivity.this,
							getResources().getString(
									R.string.acquiring_device_information_1201),
							Toast.LENGTH_LONG).show();
					return;
				}

				if (DataUtil.compareVersion(softV, "PLC_SW_V2.3", 2)) {
					Toast.makeText(PlcMainActivity.this, getResources()
							.getString(R.string.plc_support), Toast.LENGTH_LONG)
							.show();
				} else {
					if (!isGetInfoOk) {
						Toast.makeText(
								PlcMainActivity.this,
								PlcMainActivity.this.getResources().getString(
										R.string.ddinfo_get), Toast.LENGTH_LONG)
								.show();
						return;
					}
					addLightTimer();
				}
				break;
			}

			// Opens PlcSsidPwdActivity with the PLC's Wi-Fi name, password, mac and device
			// password. Until these are known, it sends '%check%sk' and asks the user to wait.
			case R.id.plc_set: {
				if (!isGetInfoOK) {
					String toJid = mac + "@" + CommonMap.XMPPSERVERADDRESS;
					String phoneMac = NetUtil.getMacAddress(this).replaceAll(
							":", "-").toLowerCase();
					String local = "wan_phone%" + phoneMac + "%" + devicePwd
							+ "%check%sk";
					Smart2Thread smartThread = new Smart2Thread(local, toJid,
							this, phoneMac, handler, model, "", minaHandler);
					smartThread.start();
					Toast.makeText(
							PlcMainActivity.this,
							PlcMainActivity.this.getResources().getString(
									R.string.acquiring_information_1299),
							Toast.LENGTH_LONG).show();
					return;
				}
				Bundle data = new Bundle();
				data.putString("plc_ssid", plc_ssid);
				data.putString("plc_pwd", plc_pwd);
				data.putString("plc_mac", mac);
				data.putString("plc_device_pwd", devicePwd);
				Intent intent = new Intent();
				intent.setClass(this, PlcSsidPwdActivity.class);
				intent.putExtras(data);
				startActivity(intent);
				break;
			}
			default :
				break;
		}
	}

	/**
	 * Checks only the GPS provider, so having network location alone counts as disabled.
	 */
	public boolean checkGPSEnable(Activity context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	private AlertDialog gpsDialog;

	/**
	 * On Android 8 and later with GPS off, it shows a dialog whose positive button opens the
	 * location settings, and returns false so the config tap stops there. Otherwise it returns
	 * true.
	 */
	private boolean isGetWiFiSSIDSuccess() {
		if (VERSION.SDK_INT >= VERSION_CODES.O && !checkGPSEnable(this)) {
			gpsDialog = AlertUtil.showDialog(this,
					getResources().getString(R.string.config_access_to_location_title), getResources().getString(R.string.config_access_to_location_content),
					getResources().getString(R.string.config_access_to_location_positive),
					getResources().getString(R.string.config_access_to_location_negative),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
							startActivityForResult(intent, 0);
						}
					}, null);
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		WirelessConfigureNewFragment.isConfigFinish = true;
		BaseUdpBroadcastService.configSleepTime = 5000;
		super.onDestroy();

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (list != null && plcDevicesAdapter != null) {
			list.clear();
			plcDevicesAdapter.notifyDataSetInvalidated();
		}
		isGetInfoOk = false;
		// 重新读取设备信息
		model = DeviceDao.getDeviceByMac(this, mac);
		// The name goes to the alternate header if initHongMiHeader has run, otherwise to the
		// common header.
		if (hongmi_header_title != null) {
			hongmi_header_title.setText(model.getName()+"");
		} else {
			commonheadertitle.setText(model.getName()+"");
		}
		String toJid = mac + "@" + CommonMap.XMPPSERVERADDRESS;
		String phoneMac = NetUtil.getMacAddress(this).replaceAll(":", "-")
				.toLowerCase();
		String local = "wan_phone%" + phoneMac + "%" + devicePwd
				+ "%check%sk";
		Smart2Thread smartThread = new Smart2Thread(local, toJid, this,
				phoneMac, handler, model, "", new MinaHandler(this, this));
		smartThread.start();
		// A failure in the analytics resume call is only logged, so the timer and list queries
		// below still run.
		try
		{
			MobclickAgent.onResume(this);
		}catch (Exception e){
			e.printStackTrace();
		}
		// 获取定时
		if(NetUtil.isNetConnect()) {
			// isGetInfoOk was cleared a few lines up, so this test comes down to !isDirect.
			if (!isDirect && !isGetInfoOk) {
				local = "wan_phone%" + mac + "%" + devicePwd + "%check#plc%timer";
				// Timer queries go to the 'timetask.' subdomain of the server and carry the device
				// mac in place of the phone MAC.
				toJid = mac + "@timetask." + CommonMap.XMPPSERVERADDRESS;
				smartThread = new Smart2Thread(local, toJid, this, phoneMac,
						handler, model, "timetask", new MinaHandler(this, this));
				smartThread.start();
			}
		}
		getDeivcesData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Lets handleMessage act on messages again; onStop clears it.
		isActivityOpen = true;
	}

	/**
	 * Returns realName unless it is null, empty or '#', in which case preName is returned. ('x',
	 * '#', 'Plug') gives 'Plug', and ('x', 'Lamp', 'Plug') gives 'Lamp'.
	 */
	private String getDeviceName(String mac, String realName, String preName) {
		String finalName = "";
		if (realName == null || "".equals(realName) || "#".equals(realName)) {
			finalName = preName;
		} else {
			finalName = realName;
		}
		return finalName;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// From here on, handleMessage drops every message until onStart runs again.
		isActivityOpen = false;
	}

	// 添加定时器
	private void addLightTimer() {
		Bundle data = new Bundle();
		data.putBoolean("hasTimer", hasTimer);
		data.putString("pwd", devicePwd);
		data.putString("flag", "plc");
		data.putString("mac", mac);
		data.putString("fastFlag", "ok");
		data.putString("timerid", "1022");
		data.putString("openTime", openTime);
		data.putString("openEn", openEn);
		data.putString("closeEn", closeEn);
		data.putString("closetime", closeTime);
		data.putString("repartDate", repart);
		data.putBoolean("isDirect", isDirect);
		data.putString("relayType", "plc");
		data.putInt("num", 0);
		Intent intent = new Intent();
		intent.setClass(this, TimerSetActivity.class);
		intent.putExtras(data);
		startActivity(intent);
	}

	@Override
	public void doWhenTimeOut(IoSession session) {

	}

}
