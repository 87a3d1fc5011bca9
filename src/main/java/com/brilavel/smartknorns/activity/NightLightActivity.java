/*
 * Drives a screen that switches a device's night light on and off and shows and edits the device
 * timer with id 1024. Commands are %-separated strings sent either over the wide-area link
 * (Smart2Thread to the device's XMPP address, with a MinaHandler) when NetUtil reports a
 * connection, or straight to the device IP on port 45398 (Smart1Thread, Smart1GetInfoThread).
 * Replies arrive through the Handler, broadcast intents, XMPP events and Mina callbacks, and most
 * are routed into doReceviMsg. doReceviMsg drops replies for other devices, treats those ending in
 * lack as on/off acks and those ending in tack as device info carrying the timer list. The parsed
 * timer fields are kept in instance fields that the enable switch reuses to rebuild a set command
 * or hands to TimerSetActivity, and onResume re-queries so they refresh after editing.
 */
package com.brilavel.smartknorns.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.HMTitleUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart1GetInfoThread;
import com.brilavel.smartknorns.commonutil.Smart1Thread;
import com.brilavel.smartknorns.commonutil.Smart2GetInfoUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.SoundUtil;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceInfoModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.TimerModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.session.IoSession;

/**
 * 夜灯功能界面
 * 
 */
public class NightLightActivity extends RootActivity implements Handler.Callback,
		MinaListener, MinaResponseTimeOutListener {
	private RelativeLayout night_light_layout;
	private SwitchButton night_light_en;
	private ImageButton night_light_btn;
	private boolean light_state_isOpen = false; // 夜灯开关状态标志
	private TextView night_light_state_info, night_open_loading;
	private Handler handler;
	/**
	 * Timer fields parsed from the 1024 entry: openEn and closeEn are #-fields 4 and 6, repartNum
	 * is the raw repeat code from field 7 and repart its display text from TimerUtil.getRepart.
	 */
	private String openEn, closeEn, repart = "", repartNum = "0";
	/**
	 * allOpenTime and allCloseTime keep raw #-fields 3 and 5 for resending in a set command;
	 * openTime and closeTime hold the TimerUtil.getTime form for the editor and default to the
	 * current HH:mm; openCloseEn is field 2, the y/n enable flag.
	 */
	private String openCloseEn, closeTime, openTime, allOpenTime, allCloseTime;
	/**
	 * hasTimer turns true only when a 1024 timer has been parsed and decides whether switching off
	 * sends a disable command or opens the editor; isDirect is passed to every LAN thread and to
	 * TimerSetActivity.
	 */
	private boolean hasTimer = false, isDirect;
	/**
	 * Entry picked by TimerUtil.getMinTime from lightTimerInfo; while null the summary is hidden
	 * and the switch is set off.
	 */
	private TimerModel tm;
	private DeviceModel model;
	/**
	 * timerData is tm's data-time string; reply case 411 reads the light state from whether it
	 * contains y.
	 */
	private String mac, pwd, timerData;
	private MinaHandler minaHandler;
	private ProgressDialog myDialog;
	/**
	 * phoneMac is this phone's MAC in lower-case dash form, used as the sender field of WAN
	 * commands; lightTimerInfo starts from the intent extra and is replaced by any timer entry
	 * containing #1024#.
	 */
	private String phoneMac, fastFlag, lightTimerInfo;
	/**
	 * Pending 12-second guard for an on/off command; an ack or the timeout message cancels it and
	 * sets it to null.
	 */
	private Timer timeroutTimer;
	/**
	 * Set by the first tack reply; until then the switch and the timer row refuse input.
	 */
	private boolean isGetInfoOk = false;
	private SoundPool sp;// 声明一个SoundPool
	private int music;// 定义一个整型用load（）；来设置suondID
	private boolean hasMusic = true;
	private boolean isActivityOpen;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is reported as consumed; only the home item closes the screen.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.night_light);

		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);

		initCommonHeader();
		commen_top_bar.setBackgroundResource(R.color.bamboo_green);
		commonheadertitle.setText(this.getResources().getString(
				R.string.device_slight));
		commonheaderrightbtn.setVisibility(View.INVISIBLE);
		commonheaderleftbtn
				.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NightLightActivity.this.finish();
			}
		});
		// 初始化声音
		sp = SoundUtil.initSound();
		music = SoundUtil.loadSound(this, sp, R.raw.switch_sound);

		handler = new Handler(this);
		minaHandler = new MinaHandler(this, this);
		Bundle bundle = new Bundle();
		// The launch intent must carry extras: the new Bundle is replaced at once, so a missing
		// extras bundle fails on the first getString.
		bundle = getIntent().getExtras();
		mac = bundle.getString("mac");
		pwd = bundle.getString("pwd");
		lightTimerInfo = bundle.getString("lightTimerInfo");
		fastFlag = bundle.getString("fastFlag");
		isDirect = bundle.getBoolean("isDirect");
		light_state_isOpen = bundle.getBoolean("light_state_isOpen");
		// model supplies the device IP for LAN commands and is handed to the WAN threads.
		model = DeviceDao.getDeviceByMac(this, mac);
		phoneMac = NetUtil.getMacAddress(this);// 获取Mac地址

		// E.g. AA:BB:CC:DD:EE:FF becomes aa-bb-cc-dd-ee-ff.
		phoneMac = (phoneMac.replaceAll(":", "-")).toLowerCase();
		night_light_state_info = (TextView) findViewById(R.id.night_light_state_info);
		night_open_loading = (TextView) findViewById(R.id.night_open_loading);
		night_light_en = (SwitchButton) findViewById(R.id.night_light_en);
		night_light_layout = (RelativeLayout) findViewById(R.id.night_light_layout);
		night_light_btn = (ImageButton) findViewById(R.id.night_light_btn);

		SharedPreferences preferences = getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		// The click sound plays only when the user preference hasMusic is on; it counts as on when
		// unset.
		hasMusic = preferences.getBoolean("hasMusic", true);

		// The initial icon comes from the caller's light_state_isOpen extra until a device reply
		// updates it.
		if (light_state_isOpen) {
			night_light_btn
					.setBackgroundResource(R.drawable.night_light_on);
		} else {
			night_light_btn
					.setBackgroundResource(R.drawable.night_light_off);
		}

		night_light_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hasMusic) {
					SoundUtil.playSound(NightLightActivity.this, sp, music);
				}
				night_open_loading.setText(getResources().getString(
						R.string.loading));
				// The button stays disabled until an ack, a thread failure (reply case 112, which
				// posts 212) or the 12-second guard re-enables it, so a second on/off command
				// cannot be sent from it while one is pending.
				night_light_btn.setClickable(false);
				String op;
				// The command asks for the opposite of the current state.
				if (light_state_isOpen) {
					op = "close";
				} else {
					op = "open";
				}
				// Over WAN the command goes as XMPP to mac@server with phoneMac in the sender
				// field; over LAN it goes to the device IP on port 45398 with the device mac in
				// that field instead, e.g. wan_phone, mac, password, close, light joined by %.
				if (NetUtil.isNetConnect()) {// 广域网
					// 操作夜灯命令
					String cmdAll = "wan_phone%" + phoneMac + "%" + pwd + "%"
							+ op + "%light";

					new Smart2Thread(cmdAll, mac + "@" + CommonMap.XMPPSERVERADDRESS,
							NightLightActivity.this, phoneMac, handler, model, "",
                            minaHandler).start();

				} else {// 局域网
					String cmdAll = "wan_phone%" + mac + "%" + pwd + "%" + op
							+ "%light";
					new Smart1Thread(cmdAll, "", "", handler, 45398,
							isDirect, NightLightActivity.this, model.getIp())
							.start();
				}

				// 设置超时
				timeroutTimer = new Timer();
				TimerTask task = new TimerTask() {

					@Override
					public void run() {
						Message msg11 = handler.obtainMessage();
						msg11.what = 12;
						handler.sendMessage(msg11);
					}
				};
				timeroutTimer.schedule(task, 12000);
			}
		});

		night_light_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The timer row opens the editor only after device info is parsed, so the editor
				// receives the device's values.
				if (!isGetInfoOk) {
					Toast.makeText(
							NightLightActivity.this,
							NightLightActivity.this.getResources().getString(
									R.string.ddinfo_get), Toast.LENGTH_LONG).show();
				}else{
					addLightTimer();
				}
			}
		});
		night_light_en.setOnChangedListener(new SwitchButton.OnChangedListener() {

			@Override
			public void OnChanged(SwitchButton v, boolean checkState) {

				if (!isGetInfoOk) {
					Toast.makeText(
							NightLightActivity.this,
							NightLightActivity.this.getResources().getString(
									R.string.ddinfo_get), Toast.LENGTH_LONG).show();
					// Before timer info arrives, the switch is reset. It is set back to the state
					// it had before the toggle.
					night_light_en.setChecked(!checkState);
				} else {
					// Only switching off an existing timer is handled here, by resending the
					// stored timer with its enable field set to n; switching on, or having no
					// timer, opens TimerSetActivity instead. hasTimer being true means the stored
					// fields were parsed.
					if (hasTimer && !night_light_en.getChecked()) {
						boolean netConnect = NetUtil.isNetConnect();// 在广域网

						String en;

						if (netConnect) {// 网络连接
							// 20-second progress dialog; the next reply reaching doReceviMsg or
							// handleMessage cases 111 and 112 dismisses it, otherwise its timeout
							// listener toasts.
							myDialog = ShowDialogUtil
									.showSuperProgressDiaglog(
											NightLightActivity.this,
											NightLightActivity.this
													.getResources().getString(
															R.string.title_alert),
											getResources().getString(
													R.string.saving),
											20000,
											new SuperProgressDialog.OnTimeOutListener() {

												@Override
												public void onTimeOut(
														SuperProgressDialog dia) {
													Toast.makeText(
															NightLightActivity.this,
															getResources()
																	.getString(
																			R.string.timeout),
															Toast.LENGTH_LONG).show();
												}
											});

							// This branch runs only when the switch is unchecked, so en comes out
							// as n.
							if (!night_light_en.getChecked()) {
								en = "n";

							} else {
								en = "y";

							}

							// After alarm the #-fields follow the order the parser reads back: 1
							// timer id 1024, 2 enable, 3 open time, 4 open enable, 5 close time, 6
							// close enable, 7 repeat code, then set#light.
							String cmd = "wan_phone%" + phoneMac + "%" + pwd
									+ "%alarm#" + 1024 + "#" + en + "#"
									+ allOpenTime + "#" + openEn + "#"
									+ allCloseTime + "#" + closeEn + "#"
									+ repartNum + "#set#light%timer";

							new Smart2Thread(cmd, mac + "@"
									+ CommonMap.XMPPSERVERADDRESS,
									NightLightActivity.this, phoneMac, handler,
									model, "", minaHandler).start();
						} else {

							myDialog = ShowDialogUtil
									.showSuperProgressDiaglog(
											NightLightActivity.this,
											NightLightActivity.this
													.getResources().getString(
															R.string.title_alert),
											getResources().getString(
													R.string.saving),
											20000,
											new SuperProgressDialog.OnTimeOutListener() {

												@Override
												public void onTimeOut(
														SuperProgressDialog dia) {
													Toast.makeText(
															NightLightActivity.this,
															getResources()
																	.getString(
																			R.string.timeout),
															Toast.LENGTH_LONG).show();
												}
											});

							if (!night_light_en.getChecked()) {
								en = "n";

							} else {
								en = "y";
							}

							// Same set command over LAN, with the device mac in place of phoneMac.
							String cmd = "wan_phone%" + mac + "%" + pwd
									+ "%alarm#" + 1024 + "#" + en + "#"
									+ allOpenTime + "#" + openEn + "#"
									+ allCloseTime + "#" + closeEn + "#"
									+ repartNum + "#set#light%timer";

							new Smart1Thread(cmd, "", "", handler,
									45398, isDirect,
									NightLightActivity.this, model.getIp())
									.start();
						}
					} else {
						addLightTimer();
					}
				}
			}
		});
	}

	@Override
	public void doReceive(Intent intent) {
		// Broadcast replies carry their text in the msgBody extra and share the doReceviMsg parser
		// with XMPP and Mina replies.
		String msg = intent.getStringExtra("msgBody");

		// 统一的接收方法
		doReceviMsg(msg);
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
		// 统一的接收方法
		doReceviMsg(event.msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume shows the loading text and re-queries the timers, so changes made in
		// TimerSetActivity appear on return.
		night_light_state_info.setText(this.getResources().getString(
				R.string.timing_information_obtained_1289));
		initData();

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
	 * Hands the current parsed timer to the editor under the fixed id 1024 with flag light; before
	 * any timer is parsed, openTime and closeTime are the current HH:mm set by initData and repart
	 * is empty.
	 */
	private void addLightTimer() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("hasTimer", hasTimer);
		bundle.putString("pwd", pwd);
		bundle.putString("flag", "light");
		bundle.putString("mac", mac);
		bundle.putString("fastFlag", fastFlag);

		bundle.putString("timerid", "1024");
		bundle.putString("openTime", openTime);
		bundle.putString("openEn", openEn);
		bundle.putString("closeEn", closeEn);
		bundle.putString("closetime", closeTime);
		bundle.putString("repartDate", repart);
		bundle.putBoolean("isDirect", isDirect);
		bundle.putInt("num", 0);
		// 打开定时设置界面
		Intent intent = new Intent();
		intent.setClass(this, TimerSetActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the screen and still passes the key on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			NightLightActivity.this.finish();

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean handleMessage(Message msg) {

		// Messages with what 212, 213, 11 and 22 are UI updates posted by this class and return
		// early; the rest go on to the arg1 switch, which handles replies and failures reported by
		// the worker threads.
		if (msg.what == 212) {
			String htmlTxt = msg.obj + "";
			night_open_loading.setText(htmlTxt);
			night_light_btn.setClickable(true);
			return false;

		} else if (msg.what == 213) {

			String htmlTxt = msg.obj + "";
			// Field 3 of an ack holds the state: a reply such as wan_phone%mac%pwd%close%lack
			// splits to close at index 3, and any other value counts as open.
			String devState = htmlTxt.split("%")[3];

			if ("close".equals(devState)) {
				light_state_isOpen = false;
			} else {
				light_state_isOpen = true;
			}

			if (light_state_isOpen) {

				night_light_btn
						.setBackgroundResource(R.drawable.night_light_on);
			} else {

				night_light_btn
						.setBackgroundResource(R.drawable.night_light_off);
			}

			return false;
		}

		// Carries the ready-made timer summary built in doReceviMsg.
		if (msg.what == 11) {
			night_light_state_info.setVisibility(View.VISIBLE);
			String repart = msg.obj + "";
			night_light_state_info.setText(repart);
			return false;
		}
		if (msg.what == 22) {

			night_light_state_info.setVisibility(View.GONE);
			return false;
		}

		// Timeout from the 12-second guard; it does not return, so it also passes through the arg1
		// switch below.
		if (msg.what == 12) {
			night_light_btn.setClickable(true);
			night_open_loading.setText("");
			if(timeroutTimer != null){
				timeroutTimer.cancel();
				timeroutTimer = null;
			}
			Toast.makeText(NightLightActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
		}

		// obj is turned into a string before the switch; for case 113 that is the
		// DeviceInfoModel's string form.
		String msgTemp = (String) (msg.obj + "");
		String[] strTemp = msgTemp.split("%");
		switch (msg.arg1) {
		// LAN device info: the 1024 entry is taken from the model's timer list, then the built
		// reply wan_server%mac%check%tack is fed to doReceviMsg. It splits to wan_server, mac,
		// check, tack, passes the mac filter, ends with tack and contains check, so the stored
		// lightTimerInfo is parsed by the same path as WAN replies.
		case 113:// 局域网获得到的SMART1设备信息
			doReceviMsg(msg + "");
			
			DeviceInfoModel device = (DeviceInfoModel) msg.obj;
			String[] timerList = device.getTimerList();
			for (int i = 0; i < timerList.length; i++) {
				if (timerList[i] != null && timerList[i].contains("#1024#")) {
					this.lightTimerInfo = timerList[i];
					break;
				}
			}
			
			String cmdStatus = "wan_server%" + mac + "%check%tack";// 设备状态
			doReceviMsg(cmdStatus);
			break;
		// Thread reply: the dialog is dismissed and the reply dropped unless %-field 1 is this
		// device's mac; an lack ack also writes the new light state to the stored device record,
		// and a tack reply goes to doReceviMsg.
		case 111:

			if (myDialog != null) {
				myDialog.dismiss();
			}
			if(strTemp == null || strTemp.length < 2 || !mac.equals(strTemp[1])){
				return false;
			}
			if (msgTemp.endsWith("lack") && msgTemp.contains(this.mac)) {
				if(timeroutTimer != null){
					timeroutTimer.cancel();
					timeroutTimer = null;
				}
				night_light_btn.setClickable(true);
				Message msgNet = Message.obtain();
				msgNet.what = 212;
				msgNet.obj = "";
				handler.sendMessage(msgNet);

				String op = msgTemp.split("%")[3];
				
				if ("close".equals(op)) {
					light_state_isOpen = false;
				} else {
					light_state_isOpen = true;
				}

				// The record is reloaded by mac so the light status is written onto the stored
				// row.
				DeviceModel lightDevice = DeviceDao.getDeviceByMac(this,mac);
				if (light_state_isOpen) {

					lightDevice.setLightStatus("open");
					DeviceDao.updateDevice(this,lightDevice);
					night_light_btn
							.setBackgroundResource(R.drawable.night_light_on);
				} else {
					lightDevice.setLightStatus("close");
					DeviceDao.updateDevice(this,lightDevice);
					night_light_btn
							.setBackgroundResource(R.drawable.night_light_off);
				}

			}

			if (msgTemp.endsWith("tack") && msgTemp.contains(this.mac)) {
				
				doReceviMsg(msgTemp);
			}
			break;

		// Send failure or timeout from a thread; posting 212 clears the loading text and
		// re-enables the button.
		case 112:

			if (myDialog != null) {
				myDialog.dismiss();
			}
			Message msgNet = Message.obtain();
			msgNet.what = 212;
			msgNet.obj = "";
			handler.sendMessage(msgNet);
			Toast.makeText(
					NightLightActivity.this,
					NightLightActivity.this.getResources().getString(
							R.string.timeout), Toast.LENGTH_LONG).show();
			break;

		// The light state is taken from whether timerData contains y, then the timers are queried
		// again.
		case 411:

			if (timerData.contains("y")) {

				light_state_isOpen = true;
				night_light_btn.setBackgroundResource(R.drawable.night_light_on);
			} else {

				light_state_isOpen = false;
				night_light_btn.setBackgroundResource(R.drawable.night_light_off);
			}

			initData();

			break;
		default:
			break;
		}

		return false;
	}

	private void initData() {
		// The pattern puts = around HH:mm so split("=")[1] yields only hour and minute: at
		// 21:05:30 both times default to 21:05.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd=HH:mm=ss");
		closeTime = openTime = df.format(new Date(System.currentTimeMillis())).split("=")[1];
		// WAN asks the timetask service for the light timer; LAN asks the device directly for all
		// timers and for brmode.
		if (NetUtil.isNetConnect()) {

			String cmdStr2 = "wan_phone%" + mac + "%" + pwd + "%check#light%timer";
			new Smart2Thread(cmdStr2,mac + "@timetask."	+ CommonMap.XMPPSERVERADDRESS,
					NightLightActivity.this,phoneMac, handler,model, "timetask", minaHandler).start();
		} else {

			String cmdStr3 = "wan_phone%" + mac + "%" + pwd + "%check#total%timer";
			String cmdStr4 = "wan_phone%" + mac + "%" + pwd + "%check%brmode";
			String cmdAll = "wan_phone%" + mac + "%" + pwd + "%";
			new Smart1GetInfoThread(cmdStr3, handler, 45398, cmdAll,
					cmdStr4, isDirect, this, model.getIp(),model).start();

		}
	}

	@Override
	public void doWhenTimeOut(IoSession session) {
		// A Mina response timeout only toasts; the button is re-enabled by the 12-second guard.
		Toast.makeText(
				NightLightActivity.this,
				NightLightActivity.this.getResources().getString(
						R.string.timeout), Toast.LENGTH_LONG).show();
	}

	@Override
	public void receiveMsg(Object msg) {

		doReceviMsg(msg + "");
	}

	/**
	 * Central reply parser: acks and the timer summary reach the UI through handler messages 212,
	 * 213, 11 and 22, while the enable switch is set directly.
	 */
	private void doReceviMsg(String msg) {
		String msgTemp = msg;

		String[] strTemp = msgTemp.split("%");

		// Any reply, even one for another device, closes the saving dialog.
		if (myDialog != null) {
			myDialog.dismiss();
		}
		// With fewer than two %-fields, or a field 1 other than this device's mac, the reply is
		// ignored.
		if(strTemp == null || strTemp.length < 2 || !mac.equals(strTemp[1])){
			return;
		}
		
		String timerTemp;

		// lack marks an on/off ack: the 12-second guard stops, then 212 resets the loading text
		// and 213 updates the icon from field 3.
		if (msgTemp.endsWith("lack") && msgTemp.contains(this.mac)) {
			if(timeroutTimer != null){
				timeroutTimer.cancel();
				timeroutTimer = null;
			}
			night_light_btn.setClickable(true);
			Message msgNet = Message.obtain();
			msgNet.what = 212;
			msgNet.obj = "";
			handler.sendMessage(msgNet);

			Message msgNet2 = Message.obtain();
			msgNet2.what = 213;
			msgNet2.obj = msgTemp;
			handler.sendMessage(msgNet2);
		}

		// tack marks device info, which yields the timer list, the summary line and the parsed
		// 1024 timer.
		if (msgTemp.endsWith("tack") && msgTemp.contains(this.mac)) {
			DeviceInfoModel device = null;
			device = Smart2GetInfoUtil.getSmart2Info(this, msgTemp,
					mac, pwd, "", isDirect,model);

			// ////////////////////设置定时
			String[] timerList = null;

			if (device != null) {
				timerList = device.getTimerList();
				for (int i = 0; i < timerList.length; i++) {
					if (timerList[i] != null
							&& timerList[i].contains("#1024#")) {
						timerTemp = timerList[i];
						this.lightTimerInfo = timerTemp;

						break;
					}
				}
			}

			// getMinTime sees only the single light timer string; when tm is null the summary is
			// hidden and the switch set off.
			this.tm = TimerUtil.getMinTime(new String[] { lightTimerInfo });

			if (tm != null) {
				timerData = tm.getDataTime();
			}

			// The summary appears only when the chosen timer has weekday text; it reads clock
			// label, colon, week, time, space, state.
			if (tm != null && tm.getWeek() != null && !"".equals(tm.getWeek())) {
				String title = getResources().getString(
						R.string.scene_control_clock)
						+ ":"
						+ tm.getWeek()
						+ tm.getTime()
						+ " "
						+ tm.getState();
				Message msgNet = Message.obtain();
				msgNet.what = 11;
				msgNet.obj = title;
				handler.sendMessage(msgNet);
			} else {
				Message msgNet = Message.obtain();
				msgNet.what = 22;
				handler.sendMessage(msgNet);
			}

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd=HH:mm=ss");
			// The times fall back to the current HH:mm before a parsed timer overrides them.
			closeTime = openTime = df.format(new Date(System.currentTimeMillis())).split("=")[1];

			// Replies containing check read the 1024 entry split by #: field 2 enable, 3 open
			// time, 4 open enable, 5 close time, 6 close enable, 7 repeat code; raw fields 3 and 5
			// are kept for resending and getTime converts them for the editor.
			if (msgTemp.contains("check") && lightTimerInfo != null&& lightTimerInfo.contains("#1024#")) {
					hasTimer = true;
					allOpenTime = lightTimerInfo.split("#")[3];
					allCloseTime = lightTimerInfo.split("#")[5];
					openCloseEn = lightTimerInfo.split("#")[2];
					openTime = TimerUtil.getTime(lightTimerInfo.split("#")[3]);
					openEn = lightTimerInfo.split("#")[4];
					closeTime = TimerUtil.getTime(lightTimerInfo.split("#")[5]);
					closeEn = lightTimerInfo.split("#")[6];
					repart = TimerUtil.getRepart(lightTimerInfo.split("#")[7]).getIndexStr();
					repartNum = lightTimerInfo.split("#")[7];

			} else {
				// Other replies take the timer from %-field 3 of the message; it may hold several
				// |-separated entries, and only the first is read, with the same # positions.
				if (lightTimerInfo != null && lightTimerInfo.contains("alarm")
						&& lightTimerInfo.contains("#set#light")) {
					String timerTemp2 = strTemp[3];
					String[] tempGroup = timerTemp2.split("\\|");
					hasTimer = true;

					allOpenTime = tempGroup[0].split("#")[3];
					openCloseEn = tempGroup[0].split("#")[2];
					openTime = TimerUtil
							.getTime(tempGroup[0].split("#")[3]);
					openEn = tempGroup[0].split("#")[4];
					closeTime = TimerUtil.getTime(tempGroup[0].split("#")[5]);
					closeEn = tempGroup[0].split("#")[6];
					repart = TimerUtil.getRepart(tempGroup[0].split("#")[7])
							.getIndexStr();
					repartNum = tempGroup[0].split("#")[7];

				}
			}

			// The switch shows on only when the enable field is y and a timer was chosen.
			if ("y".equals(openCloseEn) && tm != null) {

				night_light_en = (SwitchButton) findViewById(R.id.night_light_en);
				night_light_en.setChecked(true);
			} else {

				night_light_en = (SwitchButton) findViewById(R.id.night_light_en);
				night_light_en.setChecked(false);
			}
			// From here the switch and the timer row accept input.
			isGetInfoOk = true;
		}
			 
	}
	
	@Override
	protected void onStart(){
		isActivityOpen = true;
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		isActivityOpen = false;
		super.onStop();
	}	

	@Override
	public void initHongMiHeader() {

		// The alternate header uses the same night light title as the common header.
		HMTitleUtil.setTitle(getResources().getString(R.string.device_slight),null, null, this);
	}

}
