/*
 * Edits one open/close timer for a device. The screen is filled either from launch extras or from
 * defaults of two and twelve minutes from now. The user picks the open and close times with one
 * shared TimePicker and toggles weekdays, and a save turns that state into an alarm command
 * string. doSave chooses a transport from relayType, DataUtil.checkMac, network state and
 * isDirect, then hands the command to UdpUtil, Smart1Thread or Smart2Thread. Replies from
 * doReceive, XmppConnectionEvent and receiveMsg all go through doReceviMsg to the main-thread
 * handler, where a confirmed save updates static state in DeviceDetailActivity (except for light
 * and plc) and closes the screen. finishCmd carries the last command built by getCmd to that reply
 * handling.
 */
package com.brilavel.smartknorns.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.BitmapUtil;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart1Thread;
import com.brilavel.smartknorns.commonutil.Smart2GetInfoUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.commonutil.UdpUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.RefreshTimerEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.mina.core.session.IoSession;

/**
 * Registers itself as handler callback and as click, switch, time-change and Mina listener, so
 * every UI event and every network reply lands in one of its own methods.
 */
public class TimerSetActivity extends RootActivity implements Handler.Callback,
		View.OnClickListener, SwitchButton.OnChangedListener, TimePicker.OnTimeChangedListener,
		MinaListener, MinaResponseTimeOutListener {
	/**
	 * Created in onCreate on the main thread; doReceviMsg posts through it so replies are handled
	 * by handleMessage on that thread.
	 */
	private Handler handler;
	/**
	 * Selected repeat days, indexed 0 for Sunday (button 7, repeat digit 0) and 1 to 6 for Monday
	 * to Saturday (buttons and digits 1 to 6).
	 */
	private boolean[] dayFlag = new boolean[7];
	private TextView timerset_open_time, timerset_close_time,
			timerset_set_title, timerset_set_ok, timerset_set_cancel;
	private RelativeLayout open_layout, close_layout, timepicker_main;
	private SwitchButton open_switchButton, close_switchButton;
	private ImageButton timer_repeat_date_1, timer_repeat_date_2,
			timer_repeat_date_3, timer_repeat_date_4, timer_repeat_date_5,
			timer_repeat_date_6, timer_repeat_date_7;
	private TimePicker timePicker;
	/**
	 * Which label the shared picker edits: true for the open time, false for the close time. Its
	 * default of false matches initView starting the picker at the close time.
	 */
	private boolean isOpenClick;
	/**
	 * Time a label held when the picker was opened, so cancel can put it back after onTimeChanged
	 * has overwritten the label.
	 */
	private int open_hour, open_minute, close_hour, close_minute;
	/**
	 * The values update, light and plc put the screen in edit mode: the title changes, the fields
	 * are prefilled and getCmd reuses timerid instead of a random id.
	 */
	private String flag;
	/**
	 * Id of the timer being edited; it is only read in edit mode, where Integer.parseInt requires
	 * it to be a decimal string.
	 */
	private String timerid;

	/**
	 * The value ok lets the HongMi header save at once; any other value is shown in a confirmation
	 * dialog first.
	 */
	private String fastFlag = "";
	private String mac = "";
	private String pwd = "";
	/**
	 * When true, doSave skips the Smart2Thread path even with the network up and sends through
	 * Smart1Thread; the flag is also passed on to Smart1Thread.
	 */
	private boolean isDirect = false;
	/**
	 * Loaded by mac in onCreate; its version picks the id band in getTimerId and its IP is used on
	 * the Smart1Thread fallback path.
	 */
	private DeviceModel model;
	private MinaHandler minaHandler;
	private SuperProgressDialog myDialog;
	/**
	 * Alarm command built by the most recent getCmd; handleMessage stores it in the shared timer
	 * list after the device confirms.
	 */
	private String finishCmd = "";

	/**
	 * When false, the light and plc edit modes fall back to the default times instead of the
	 * passed ones.
	 */
	private boolean hasTimer;
	/**
	 * Output the timer belongs to, such as relay1 to relay4, usb1, usb2, usb_timer or the light
	 * group types. It picks the id band and the command variant; when null, getTimerId keeps its
	 * default range.
	 */
	private String relayType;

	@Override
	public void onResume() {
		super.onResume();
		// Analytics failures here are printed and ignored so they cannot stop the screen from
		// resuming; onPause makes the matching call.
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
	 * Styles the common title bar: the left button leaves through doBack, and the right one saves
	 * at once, without the fastFlag confirmation that initHongMiHeader uses.
	 */
	@Override
	public void initCommonHeader(String text) {
		super.initCommonHeader(text);
		commen_top_bar.setBackgroundResource(R.color.bamboo_green);
		commonheaderleftbtn
				.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack();
			}
		});
		commonheaderrightbtn.setBackgroundColor(getResources().getColor(
				R.color.none_color));
		commonheaderrightbtn.setText(getResources()
				.getString(R.string.complete));
		commonheaderrightbtn.setTextColor(getResources().getColor(
				xm.com.xmuilibrary.R.color.white));
		commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSave();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timersetting);
		initCommonHeader(getResources()
				.getString(R.string.timer_title_back));
		StatusBarUtil.setColor(this, getResources().getColor(
				R.color.bamboo_green), 77);
		// Handler(this) binds to the looper of the calling thread, here the main thread, and
		// routes messages to handleMessage.
		handler = new Handler(this);
		// Passes this activity as both MinaListener and MinaResponseTimeOutListener, so replies
		// reach receiveMsg and timeouts reach doWhenTimeOut.
		minaHandler = new MinaHandler(this, this);
		Bundle args = new Bundle();
		// The activity must be started with extras, since args is dereferenced below without a
		// check.
		args = getIntent().getExtras();
		mac = args.getString("mac");
		pwd = args.getString("pwd");
		isDirect = args.getBoolean("isDirect");
		hasTimer = args.getBoolean("hasTimer");
		timerid = args.getString("timerid");
		fastFlag = args.getString("fastFlag");
		relayType = args.getString("relayType");
		model = DeviceDao.getDeviceByMac(this, mac);
		// initView must run before the listeners below are attached and before updateTimer, since
		// both use the views it looks up.
		initView();
		open_switchButton.setOnChangedListener(this);
		close_switchButton.setOnChangedListener(this);
		timerset_open_time.setOnClickListener(this);
		timerset_close_time.setOnClickListener(this);
		timerset_set_ok.setOnClickListener(this);
		timerset_set_cancel.setOnClickListener(this);
		open_layout.setOnClickListener(this);
		close_layout.setOnClickListener(this);
		timePicker.setOnTimeChangedListener(this);
		timer_repeat_date_7.setOnClickListener(this);
		timer_repeat_date_6.setOnClickListener(this);
		timer_repeat_date_5.setOnClickListener(this);
		timer_repeat_date_4.setOnClickListener(this);
		timer_repeat_date_3.setOnClickListener(this);
		timer_repeat_date_2.setOnClickListener(this);
		timer_repeat_date_1.setOnClickListener(this);

		// These extras only matter in edit mode, where repeatDate is dereferenced and so must be
		// non-null.
		String openTime = args.getString("openTime");
		String closeTime = args.getString("closetime");
		String repeatDate = args.getString("repartDate");
		String openEn = args.getString("openEn");
		String closeEn = args.getString("closeEn");
		flag = args.getString("flag");
		// The same three flags decide in getCmd whether the stored timerid is reused.
		if ("update".equals(flag) || "light".equals(flag) || "plc".equals(flag)) {
			commonheadertitle.setText(getResources().getString(
					R.string.modify_timer_57));
			updateTimer(openTime, closeTime, repeatDate, openEn, closeEn);
		}
	}

	@Override
	protected void onDestroy() {
		// Posted as sticky on every destroy, saved or not, so a screen that subscribes later still
		// receives the refresh request.
		EventBus.getDefault().postSticky(new RefreshTimerEvent());
		// Dismissing here keeps the loading dialog's window from outliving the activity.
		if (myDialog != null) {
			myDialog.dismiss();
		}
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	protected void initBg() {
		RelativeLayout timerset_mainbg = (RelativeLayout) findViewById(R.id.timerset_mainbg);
		// Only platforms at HONEYCOMB or earlier get the half-size background drawn into
		// timerset_mainbg.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			BitmapUtil.makeBitMap(getResources(), R.drawable.mainbg);
		} else {
			Bitmap bm = BitmapUtil.makeBitMap(getResources(),
					R.drawable.half_mainbg);
			BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
			timerset_mainbg.setBackgroundDrawable(bd);
		}
	}

	/**
	 * Looks up all views, turns both switches on, puts the picker in 24-hour mode and fills the
	 * two labels with default times.
	 */
	protected void initView() {
		open_layout = (RelativeLayout) findViewById(R.id.open_layout);
		close_layout = (RelativeLayout) findViewById(R.id.close_layout);
		timepicker_main = (RelativeLayout) findViewById(R.id.timepicker_main);
		open_switchButton = (SwitchButton) findViewById(R.id.open_timer_switch);
		open_switchButton.setChecked(true);
		close_switchButton = (SwitchButton) findViewById(R.id.close_timer_switch);
		close_switchButton.setChecked(true);
		timePicker = (TimePicker) findViewById(R.id.tpPicker);
		timePicker.setIs24HourView(true);
		timer_repeat_date_7 = (ImageButton) findViewById(R.id.timer_repeat_date_7);
		timer_repeat_date_6 = (ImageButton) findViewById(R.id.timer_repeat_date_6);
		timer_repeat_date_5 = (ImageButton) findViewById(R.id.timer_repeat_date_5);
		timer_repeat_date_4 = (ImageButton) findViewById(R.id.timer_repeat_date_4);
		timer_repeat_date_3 = (ImageButton) findViewById(R.id.timer_repeat_date_3);
		timer_repeat_date_2 = (ImageButton) findViewById(R.id.timer_repeat_date_2);
		timer_repeat_date_1 = (ImageButton) findViewById(R.id.timer_repeat_date_1);
		timerset_set_cancel = (TextView) findViewById(R.id.timerset_set_cancel);
		timerset_set_title = (TextView) findViewById(R.id.timerset_set_title);
		timerset_set_ok = (TextView) findViewById(R.id.timerset_set_ok);
		timerset_open_time = (TextView) findViewById(R.id.timerset_open_time);
		timerset_close_time = (TextView) findViewById(R.id.timerset_close_time);
		// Defaults are open two minutes from now and close ten minutes after that. Calendar rolls
		// over midnight, so at 23:55 open becomes 23:57 and close 00:07; values under 10 get a
		// leading zero.
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.add(Calendar.MINUTE, 2);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		timerset_open_time.setText((hour < 10 ? "0" + hour : hour) + ":"
				+ (minute < 10 ? "0" + minute : minute));

		calendar.add(Calendar.MINUTE, 10);
		int hour1 = calendar.get(Calendar.HOUR_OF_DAY);
		int minute1 = calendar.get(Calendar.MINUTE);
		timerset_close_time.setText((hour1 < 10 ? "0" + hour1 : hour1) + ":"
				+ (minute1 < 10 ? "0" + minute1 : minute1));

		// The picker starts at the close time because isOpenClick defaults to false, so a first
		// change edits the close label.
		timePicker.setCurrentHour(hour1);
		timePicker.setCurrentMinute(minute1);
	}

	private void updateTimer(String openTime, String closeTime,
			String repeatDate, String openEn, String closeEn) {
		iniUpdataData(openTime, closeTime, repeatDate, openEn, closeEn);
	}

	/**
	 * Prefills the screen for edit mode from the passed strings.
	 */
	private void iniUpdataData(String openTime, String closeTime,
			String repeatDate, String openEn, String closeEn) {
		timerset_open_time.setText(openTime);
		timerset_close_time.setText(closeTime);
		// Only reached with flag update, light or plc, so this block covers light and plc timers
		// when hasTimer is false: the passed times are replaced by the same defaults as in
		// initView.
		if (!hasTimer && !"update".equals(flag)) {
			Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
			calendar.add(Calendar.MINUTE, 2);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			timerset_open_time.setText((hour < 10 ? "0" + hour : hour) + ":"
					+ (minute < 10 ? "0" + minute : minute));

			calendar.add(Calendar.MINUTE, 10);
			int hour1 = calendar.get(Calendar.HOUR_OF_DAY);
			int minute1 = calendar.get(Calendar.MINUTE);
			timerset_close_time.setText((hour1 < 10 ? "0" + hour1 : hour1) + ":"
					+ (minute1 < 10 ? "0" + minute1 : minute1));

			timePicker.setCurrentHour(hour1);
			timePicker.setCurrentMinute(minute1);
		}
		// An enable string of exactly n turns the switch off; anything else, null included, leaves
		// it on.
		if ("n".equals(openEn)) {
			open_switchButton.setChecked(false);
		} else {
			open_switchButton.setChecked(true);
		}
		if ("n".equals(closeEn)) {
			close_switchButton.setChecked(false);
		} else {
			close_switchButton.setChecked(true);
		}

		// repeatDate holds day digits 0 (Sunday) to 6 (Saturday); 9 selects all seven days and 8
		// selects none, which is why 8 is tested before the contains check for Monday. For example
		// 135 selects Monday, Wednesday and Friday.
		if (repeatDate.equals("8")) {
			timer_repeat_date_1.setImageResource(R.drawable.timer_mon);
			dayFlag[1] = false;
		} else if (repeatDate.contains("1") || repeatDate.equals("9")) {
			timer_repeat_date_1.setImageResource(R.drawable.timer_mon_clicked);
			dayFlag[1] = true;
		} else {
			timer_repeat_date_1.setImageResource(R.drawable.timer_mon);
			dayFlag[1] = false;
		}
		if (repeatDate.contains("2") || "9".equals(repeatDate)) {
			timer_repeat_date_2.setImageResource(R.drawable.timer_tue_clicked);
			dayFlag[2] = true;
		} else {
			timer_repeat_date_2.setImageResource(R.drawable.timer_tue);
			dayFlag[2] = false;
		}
		if (repeatDate.contains("3") || "9".equals(repeatDate)) {
			timer_repeat_date_3.setImageResource(R.drawable.timer_wed_clicked);
			dayFlag[3] = true;
		} else {
			timer_repeat_date_3.setImageResource(R.drawable.timer_wed);
			dayFlag[3] = false;
		}
		if (repeatDate.contains("4") || "9".equals(repeatDate)) {
			timer_repeat_date_4.setImageResource(R.drawable.timer_thu_clicked);
			dayFlag[4] = true;
		} else {
			timer_repeat_date_4.setImageResource(R.drawable.timer_thu);
			dayFlag[4] = false;
		}
		if (repeatDate.contains("5") || "9".equals(repeatDate)) {
			timer_repeat_date_5.setImageResource(R.drawable.timer_fri_clicked);
			dayFlag[5] = true;
		} else {
			timer_repeat_date_5.setImageResource(R.drawable.timer_fri);
			dayFlag[5] = false;
		}
		if (repeatDate.contains("6") || "9".equals(repeatDate)) {
			timer_repeat_date_6.setImageResource(R.drawable.timer_sat_clicked);
			dayFlag[6] = true;
		} else {
			timer_repeat_date_6.setImageResource(R.drawable.timer_sat);
			dayFlag[6] = false;
		}
		if (repeatDate.contains("0") || "9".equals(repeatDate)) {
			timer_repeat_date_7.setImageResource(R.drawable.timer_sun_clicked);
			dayFlag[0] = true;
		} else {
			timer_repeat_date_7.setImageResource(R.drawable.timer_sun);
			dayFlag[0] = false;
		}
	}

	/**
	 * 计算定时器定时id的随机数
	 * 
	 * @return timer id
	 */
	private int getTimerId() {
		// The default id is Math.round over 0 to 1022. Each output gets its own band: on version
		// 7, relay1 1 to 333, relay2 334 to 666 and relay3 667 to 999; on version 8, relay1 1 to
		// 233, relay2 234 to 466, relay3 467 to 699 and relay4 700 to 932. usb1 gets 1334 to 1666
		// and usb2 1667 to 1999 on any version. Light groups always get 2000 and usb_timer 1022.
		double morendouble = Math.random() * 1022;
		int morenInt = (int) Math.round(morendouble);
		if (null != relayType) {
			if ("relay1".equals(relayType)) {
				if (model.getVersion() == 7) {
					double xianchildouble = Math.random() * 332;
					int xianchilInt = (int) Math.round(xianchildouble);
					morenInt = xianchilInt + 1;
				} else if (model.getVersion() == 8) {
					double yaomindouble = Math.random() * 232;
					int yaominInt = (int) Math.round(yaomindouble);
					morenInt = yaominInt + 1;
				}
			} else if ("relay2".equals(relayType)) {
				if (model.getVersion() == 7) {
					double xianchildouble = Math.random() * 332;
					int xianchilInt = (int) Math.round(xianchildouble);
					morenInt = xianchilInt + 333 + 1;
				} else if (model.getVersion() == 8) {
					double yaomindouble = Math.random() * 232;
					int yaominInt = (int) Math.round(yaomindouble);
					morenInt = yaominInt + 233 + 1;
				}
			} else if ("relay3".equals(relayType)) {
				if (model.getVersion() == 7) {
					double xianchildouble = Math.random() * 332;
					int xianchilInt = (int) Math.round(xianchildouble);
					morenInt = xianchilInt + 666 + 1;
				} else if (model.getVersion() == 8) {
					double yaomindouble = Math.random() * 232;
					int yaominInt = (int) Math.round(yaomindouble);
					morenInt = yaominInt + 466 + 1;
				}
			} else if ("relay4".equals(relayType)) {
				if (model.getVersion() == 8) {
					double yaomindouble = Math.random() * 232;
					int yaominInt = (int) Math.round(yaomindouble);
					morenInt = yaominInt + 699 + 1;
				}
			} else if ("usb1".equals(relayType)) {
				double xianchildouble = Math.random() * 332;
				int xianchilInt = (int) Math.round(xianchildouble);
				morenInt = xianchilInt + 1333 + 1;
			} else if ("usb2".equals(relayType)) {
				double xianchildouble = Math.random() * 332;
				int xianchilInt = (int) Math.round(xianchildouble);
				morenInt = xianchilInt + 1666 + 1;
			} else if ("klightgroup".equals(relayType)
					|| "kbulbgroup".equals(relayType)) {
				morenInt = 2000;
			} else if ("usb_timer".equals(relayType)) {
				morenInt = 1022;
			}
		}
		return morenInt;
	}

	// Hides the device password before a command is written to the log
	private String hidePwd(String cmd) {
		// With no password set, cmd is returned unchanged; checking for null first also keeps
		// replace from being called with a null target.
		if (pwd == null || pwd.length() == 0) {
			return cmd;
		}
		return cmd.replace(pwd, "***");
	}

	/**
	 * Builds the alarm command and sends it over one of four paths. Each path calls getCmd, which
	 * draws a fresh id and overwrites finishCmd, so finishCmd holds the command built last.
	 */
	private void doSave() {
		// The dialog is dismissed by handleMessage, doWhenTimeOut or onDestroy.
		myDialog = ShowDialogUtil.showLoadingDialog(this, 5000);

		// Light groups go out over UDP with a lan_phone prefix and the fixed id 2000 from
		// getTimerId.
		if ("klightgroup".equals(relayType) || "kbulbgroup".equals(relayType)) {
			String cmd3 = "lan_phone%" + mac + "%" + pwd + "%" + getCmd()
					+ "set#relay%timer";
			new UdpUtil(cmd3, this, "timer", handler, mac);
		} else {
			// A checkMac result of 1 selects the Smart1Thread path with a confirm# verify command,
			// and usb1 and usb2 switch the suffix to set%usb. The second getCmd call there
			// replaces finishCmd, so finishCmd matches the command actually sent.
			if (DataUtil.checkMac(mac) == 1) {
				String cmd = "wan_phone%" + mac + "%" + pwd + "%" + getCmd()
						+ "set%timer";

				if ("usb1".equals(relayType) || "usb2".equals(relayType)) {
					cmd = "wan_phone%" + mac + "%" + pwd + "%" + getCmd()
							+ "set%usb";
				}

				String verifyCmd = "wan_phone%" + mac + "%" + pwd
						+ "%confirm#";
				LogUtil.logMsg(TimerSetActivity.this, "ds== doSave = cmd1 = "
						+ hidePwd(cmd) + " isDirect = " + isDirect);
				new Smart1Thread(cmd, verifyCmd, "%timer", handler, 45398,
						isDirect, this).start();
			} else {
				// With the network up and isDirect false, Smart2Thread sends to
				// mac@XMPPSERVERADDRESS. This command carries the phone's own MAC, lower-cased
				// with dashes (AA:BB becomes aa-bb), where the other paths carry the device mac.
				if (NetUtil.isNetConnect() && !isDirect) {
					String tartget = mac + "@" + CommonMap.XMPPSERVERADDRESS;
					String phoneMac = NetUtil.getMacAddress(this).replaceAll(
							":", "-").toLowerCase();
					String timerRelayCmd = "wan_phone%" + phoneMac + "%" + pwd
							+ "%" + getCmd() + "set#relay%timer";
					LogUtil.logMsg(TimerSetActivity.this,
							" ds== doSave = cmd3 = " + hidePwd(timerRelayCmd)
									+ " relayType = " + relayType);
					// flag light wins over relayType; otherwise relayType picks the word that
					// replaces every occurrence of relay. For example, fox_usb turns
					// set#relay%timer into set#usb%timer, and the cmd3 log above still shows the
					// relay form.
					if ("light".equals(flag)) {
						timerRelayCmd = timerRelayCmd.replace("relay", "light");
					} else if ("fox_light".equals(relayType)) {
						timerRelayCmd = timerRelayCmd.replace("relay", "foxlight");
					} else if ("fox_usb".equals(relayType) || "usb_timer".equals(relayType)) {
						timerRelayCmd = timerRelayCmd.replace("relay", "usb");
					} else if ("plc".equals(relayType)) {
						timerRelayCmd = timerRelayCmd.replace("relay", "plc");
					}
					LogUtil.logMsg(TimerSetActivity.this,
							" ds== doSave = cmd2 = " + hidePwd(timerRelayCmd));
					new Smart2Thread(timerRelayCmd, tartget, this, phoneMac,
							handler, model, "", minaHandler).start();
				} else {
					// Fallback when offline or direct: the same wan_phone form with the device
					// mac, sent by Smart1Thread with the IP stored in model, and only the light
					// and usb_timer substitutions.
					String cmd5 = "wan_phone%" + mac + "%" + pwd + "%"
							+ getCmd() + "set#relay%timer";
					LogUtil.logMsg(TimerSetActivity.this,
							" ds== doSave = cmd5 = " + hidePwd(cmd5) + " flag = "
									+ flag + " relayType " + relayType);
					if ("light".equals(flag)) {
						cmd5 = cmd5.replace("relay", "light");
					} else if ("usb_timer".equals(relayType)) {
						cmd5 = cmd5.replace("relay", "usb");
					}
					LogUtil.logMsg(TimerSetActivity.this,
							" ds== doSave = cmd4 = " + hidePwd(cmd5) + " isDirect = "
									+ isDirect);
					new Smart1Thread(cmd5, "", "", handler, 45398, isDirect,
							this, model.getIp()).start();
				}
			}
		}
	}

	/**
	 * Builds alarm#id#y#open#y-or-n#close#y-or-n#days# and keeps it in finishCmd. Example: id 57,
	 * Monday and Wednesday set and the close switch off give alarm#57#y#<open>#y#<close>#n#2,4#,
	 * where both times come from TimerUtil.getDate.
	 */
	public String getCmd() {
		// draw again while the id is one of the excluded values
		int timerId = getTimerId();
		while (timerId == 1025 || timerId == 1125 || timerId == 1225
				|| timerId == 1325 || timerId == 1029 || timerId == 1129
				|| timerId == 1023 || timerId == 1123 || timerId == 1223
				|| timerId == 1323 || timerId == 1027 || timerId == 1127) {
			timerId = getTimerId();
		}
		// A drawn id that equals field 1 of any entry in DeviceDetailActivity.timeList is redrawn
		// and the scan restarts. The id that leaves the loop therefore matches no listed entry,
		// except for the types handled by the break.
		if (DeviceDetailActivity.timeLength != 0) {
			for (int i = 0; i < DeviceDetailActivity.timeLength; i++) {
				String[] str = DeviceDetailActivity.timeList[i].split("#");
				// Light groups and usb_timer get a constant id from getTimerId, so redrawing could
				// not change it and the scan stops at once.
				if ("klightgroup".equals(relayType)
						|| "kbulbgroup".equals(relayType)
						|| "usb_timer".equals(relayType)) {
					break;
				}
				if (Integer.toString(timerId).equals(str[1])) {
					timerId = getTimerId();
					while (timerId == 1025 || timerId == 1125
							|| timerId == 1225 || timerId == 1325
							|| timerId == 1029 || timerId == 1129
							|| timerId == 1023 || timerId == 1123
							|| timerId == 1223 || timerId == 1323
							|| timerId == 1027 || timerId == 1127) {
						timerId = getTimerId();
					}
					// restart the scan from the first entry
					i = -1;
				}
			}
		} else {
			// With an empty list there is nothing to compare against; the id is simply drawn again
			// with the same exclusions.
			timerId = getTimerId();
			while (timerId == 1025 || timerId == 1125 || timerId == 1225
					|| timerId == 1325 || timerId == 1029 || timerId == 1129
					|| timerId == 1023 || timerId == 1123 || timerId == 1223
					|| timerId == 1323 || timerId == 1027 || timerId == 1127) {
				timerId = getTimerId();
			}
		}

		// Edit modes discard the drawn id and reuse the stored timerid, so the command carries the
		// existing timer's id.
		if ("update".equals(flag) || "light".equals(flag) || "plc".equals(flag)) {
			timerId = Integer.parseInt(timerid);
		}
		// firstDay is the first selected day in index order, with Sunday checked first; Sunday
		// maps to 8 and every other day to index plus 1. timers lists each selected day as index
		// plus 1, so Sunday is 1 and Saturday 7. With Monday and Wednesday set, firstDay is 2 and
		// timers is ,2,4; with no day set, falg stays false, firstDay 0, and the days field
		// becomes 0.
		int firstDay = 0;
		boolean falg = false;
		String timers = "";
		for (int i = 0; i < 7; i++) {
			if (dayFlag[i] && falg == false) {
				firstDay = (i == 0 ? 8 : i + 1);
				falg = true;
			}
			if (dayFlag[i] == true) {
				timers = timers + "," + (i + 1);
			}
		}
		// getDate receives the label text as HH:mm, and for the close time it also receives the
		// computed open time.
		String openTime = TimerUtil.getDate(firstDay,
				timerset_open_time.getText() + "", falg);
		String closeTimer = TimerUtil.getDate(firstDay,
				timerset_close_time.getText() + "", falg, openTime);
		// The y right after the id is fixed; the y or n after each time comes from that time's
		// switch.
		String corn = "alarm#" + Integer.toString(timerId) + "#y#";
		if (open_switchButton.getChecked()) {
			corn = corn + openTime + "#y#";
		} else {
			corn = corn + openTime + "#n#";
		}
		if (close_switchButton.getChecked()) {
			corn = corn + closeTimer + "#y#";
		} else {
			corn = corn + closeTimer + "#n#";
		}

		if (!falg) {
			corn = corn + "0#";
		} else {
			// substring(1) drops the leading comma that each append adds.
			corn = corn + timers.substring(1) + "#";
		}
		finishCmd = corn;
		return corn;
	}

	/**
	 * 111 is a confirmed set reply posted by doReceviMsg; 112 only dismisses the dialog.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.arg1) {
		case 111:
			if (myDialog != null) {
				myDialog.dismiss();
			}
			LogUtil.logMsg(TimerSetActivity.this, "ds== handleMessage===== msg = " + msg.obj);
			// Light and plc edits leave the shared list untouched and just close.
			if ("light".equals(flag) || "plc".equals(flag)) {
				finish();
			} else {
				String timerMsg = msg.obj.toString();
				// A usb_timer reply containing #usb%tack stores its fourth %-separated field as
				// DeviceDetailActivity.usbTimerInfo instead of updating timeList. relayType must
				// be non-null whenever a reply contains that marker.
				if (timerMsg.contains("#usb%tack") && relayType.equals("usb_timer")) {
					DeviceDetailActivity.usbTimerInfo = timerMsg.split("%")[3];
					finish();
				} else {
					List<String> list = new ArrayList<String>();
				if (!"update".equals(flag)) {
					// A new timer is added to the shared list. Entries are copied until one with
					// the same id as finishCmd turns up. That match lowers allTimerLength to make
					// up for the increase that follows, and that entry is skipped. The new
					// command is then added at the end.
					for (int i = 0; i < DeviceDetailActivity.timeLength; i++) {
						if (Integer.parseInt(DeviceDetailActivity.timeList[i]
								.split("#")[1]) == Integer
								.parseInt(finishCmd.split("#")[1])) {
							Smart2GetInfoUtil.allTimerLength -= 1;
							continue;
						}
						list.add(DeviceDetailActivity.timeList[i]);
					}
					// The net change to allTimerLength is +1 for a new id and 0 when the id was
					// already listed, because the match subtracted one.
					Smart2GetInfoUtil.allTimerLength += 1;
					list.add(finishCmd);
					// list always holds at least finishCmd, so toArray with a one-slot array
					// returns an array of exactly list.size(), and timeLength matches it.
					DeviceDetailActivity.timeList = list.toArray(new String[1]);
					DeviceDetailActivity.timeLength = DeviceDetailActivity.timeList.length;
				} else {
					// Edit mode replaces, in place, each entry whose id equals timerid with the
					// new command, so the list length stays the same.
					for (int i = 0; i < DeviceDetailActivity.timeLength; i++) {
						if (timerid.equals(DeviceDetailActivity.timeList[i]
								.split("#")[1])) {
							DeviceDetailActivity.timeList[i] = finishCmd;
						}
					}
				}
				finish();
				}
			}
			break;
		case 112:
			if (myDialog != null) {
				myDialog.dismiss();
			}
			break;
		default:
		}
		// Returning false lets the Handler also call its own handleMessage, which does nothing by
		// default.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the label and its row open the picker for the open time. The label is parsed as
		// HH:mm into open_hour and open_minute for cancel to restore. isOpenClick is set before
		// the picker moves, so onTimeChanged writes to the open label.
		case R.id.timerset_open_time:
		case R.id.open_layout:
			isOpenClick = true;
			timePicker.setVisibility(View.VISIBLE);
			timepicker_main.setVisibility(View.VISIBLE);
			timerset_set_title.setText(getResources().getString(
					R.string.timerset_open));
			String openTime = "" + timerset_open_time.getText();
			open_hour = Integer.parseInt(openTime.split(":")[0]);
			open_minute = Integer.parseInt(openTime.split(":")[1]);
			timePicker.setCurrentHour(open_hour);
			timePicker.setCurrentMinute(open_minute);
			break;
		case R.id.timerset_close_time:
		case R.id.close_layout:
			isOpenClick = false;
			timePicker.setVisibility(View.VISIBLE);
			timepicker_main.setVisibility(View.VISIBLE);
			timerset_set_title.setText(getResources().getString(
					R.string.timerset_close));
			String closeTime = "" + timerset_close_time.getText();
			close_hour = Integer.parseInt(closeTime.split(":")[0]);
			close_minute = Integer.parseInt(closeTime.split(":")[1]);
			timePicker.setCurrentHour(close_hour);
			timePicker.setCurrentMinute(close_minute);
			break;
		// onTimeChanged has already written each picker change into the label, so cancel rewrites
		// it from the time saved when the picker opened; a saved 7 and 5 becomes 07:05.
		case R.id.timerset_set_cancel:
			if (isOpenClick) {
				timerset_open_time.setText((open_hour < 10 ? "0" + open_hour
						: open_hour)
						+ ":"
						+ (open_minute < 10 ? "0" + open_minute : open_minute));
			} else {
				timerset_close_time.setText((close_hour < 10 ? "0" + close_hour
						: close_hour)
						+ ":"
						+ (close_minute < 10 ? "0" + close_minute
								: close_minute) + "");
			}
			timepicker_main.setVisibility(View.GONE);
			timePicker.setVisibility(View.GONE);
			break;
		// Confirm only hides the picker, since the label already holds the chosen time.
		case R.id.timerset_set_ok:
			timepicker_main.setVisibility(View.GONE);
			timePicker.setVisibility(View.GONE);
			break;
		// Each day button toggles its dayFlag entry and swaps between the plain and the clicked
		// image; the Sunday button, date_7, uses index 0.
		case R.id.timer_repeat_date_1:
			if (dayFlag[1]) {
				timer_repeat_date_1.setImageResource(R.drawable.timer_mon);
				dayFlag[1] = false;
			} else {
				timer_repeat_date_1
						.setImageResource(R.drawable.timer_mon_clicked);
				dayFlag[1] = true;
			}
			break;
		case R.id.timer_repeat_date_2:
			if (dayFlag[2]) {
				timer_repeat_date_2.setImageResource(R.drawable.timer_tue);
				dayFlag[2] = false;
			} else {
				timer_repeat_date_2
						.setImageResource(R.drawable.timer_tue_clicked);
				dayFlag[2] = true;
			}
			break;
		case R.id.timer_repeat_date_3:
			if (dayFlag[3]) {
				timer_repeat_date_3.setImageResource(R.drawable.timer_wed);
				dayFlag[3] = false;
			} else {
				timer_repeat_date_3
						.setImageResource(R.drawable.timer_wed_clicked);
				dayFlag[3] = true;
			}
			break;
		case R.id.timer_repeat_date_4:
			if (dayFlag[4]) {
				timer_repeat_date_4.setImageResource(R.drawable.timer_thu);
				dayFlag[4] = false;
			} else {
				timer_repeat_date_4
						.setImageResource(R.drawable.timer_thu_clicked);
				dayFlag[4] = true;
			}
			break;
		case R.id.timer_repeat_date_5:
			if (dayFlag[5]) {
				timer_repeat_date_5.setImageResource(R.drawable.timer_fri);
				dayFlag[5] = false;
			} else {
				timer_repeat_date_5
						.setImageResource(R.drawable.timer_fri_clicked);
				dayFlag[5] = true;
			}
			break;
		case R.id.timer_repeat_date_6:
			if (dayFlag[6]) {
				timer_repeat_date_6.setImageResource(R.drawable.timer_sat);
				dayFlag[6] = false;
			} else {
				timer_repeat_date_6
						.setImageResource(R.drawable.timer_sat_clicked);
				dayFlag[6] = true;
			}
			break;
		case R.id.timer_repeat_date_7:
			if (dayFlag[0]) {
				timer_repeat_date_7.setImageResource(R.drawable.timer_sun);
				dayFlag[0] = false;
			} else {
				timer_repeat_date_7
						.setImageResource(R.drawable.timer_sun_clicked);
				dayFlag[0] = true;
			}
			break;
		default:
			break;
		}
	}

	private void doBack() {
		if ("light".equals(flag) || "plc".equals(flag)) {
			finish();
		} else {
			finish();
		}
	}

	/**
	 * Back runs doBack, and super.onKeyDown then handles the key as well.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			doBack();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		this.finish();
		super.onStop();
	}

	/**
	 * Turning a switch on opens the picker for that time and records the label's current value for
	 * cancel, like tapping the row; turning it off hides the picker. getCmd reads the switch state
	 * later.
	 */
	@Override
	public void OnChanged(SwitchButton clickView, boolean checkState) {
		switch (clickView.getId()) {
		case R.id.open_timer_switch:
			if (checkState) {
				isOpenClick = true;
				timePicker.setVisibility(View.VISIBLE);
				timepicker_main.setVisibility(View.VISIBLE);
				timerset_set_title.setText(getResources().getString(
						R.string.timerset_open));
				String openTime = "" + timerset_open_time.getText();
				open_hour = Integer.parseInt(openTime.split(":")[0]);
				open_minute = Integer.parseInt(openTime.split(":")[1]);
			} else {
				timepicker_main.setVisibility(View.GONE);
				timePicker.setVisibility(View.GONE);
			}
			break;
		case R.id.close_timer_switch:
			if (checkState) {
				isOpenClick = false;
				timePicker.setVisibility(View.VISIBLE);
				timepicker_main.setVisibility(View.VISIBLE);
				timerset_set_title.setText(getResources().getString(
						R.string.timerset_close));
				String closeTime = "" + timerset_close_time.getText();
				close_hour = Integer.parseInt(closeTime.split(":")[0]);
				close_minute = Integer.parseInt(closeTime.split(":")[1]);
			} else {
				timepicker_main.setVisibility(View.GONE);
				timePicker.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Runs on each picker change and writes the zero-padded HH:mm into whichever label isOpenClick
	 * selects; for example, 9 and 3 give 09:03.
	 */
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		if (isOpenClick) {
			timerset_open_time.setText((hourOfDay < 10 ? "0" + hourOfDay
					: hourOfDay)
					+ ":" + (minute < 10 ? "0" + minute : minute) + "");
		} else {
			timerset_close_time.setText((hourOfDay < 10 ? "0" + hourOfDay
					: hourOfDay)
					+ ":" + (minute < 10 ? "0" + minute : minute) + "");
		}
	}

	/**
	 * The intent, connection-event and Mina entry points all pass their text to doReceviMsg.
	 */
	@Override
	public void doReceive(Intent intent) {
		String bsgMsg = intent.getStringExtra("msgBody");
		doReceviMsg(bsgMsg);
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
		String bsgMsg = event.msg;
		doReceviMsg(bsgMsg);
	}

	/**
	 * On a Mina response timeout the loading dialog closes and a toast reports it, and the screen
	 * stays open for another try.
	 */
	@Override
	public void doWhenTimeOut(IoSession session) {
		if (myDialog != null) {
			myDialog.dismiss();
		}
		Toast.makeText(this,
				getResources().getString(R.string.timeout),
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void receiveMsg(Object object) {
		String bsgMsg = "" + object;
		doReceviMsg(bsgMsg);
	}

	/**
	 * Only text containing both tack and set counts as a save reply; anything else is logged and
	 * dropped. sendMessage hands the reply to the handler, so handleMessage runs on the main
	 * thread.
	 */
	private void doReceviMsg(String bsgMsg) {
		LogUtil.logMsg(TimerSetActivity.this, "ds== doReceviMsg = bsgMsg = " + bsgMsg);
		Message messg = Message.obtain();
		if (bsgMsg.contains("tack") && bsgMsg.contains("set")) {
			messg.arg1 = 111;
			messg.obj = bsgMsg;
			handler.sendMessage(messg);
		}
	}

	/**
	 * Alternate header: the title and the back button leave the screen, and the save button asks
	 * for confirmation unless fastFlag is ok.
	 */
	@Override
	public void initHongMiHeader() {
		TextView tv_title = (TextView) findViewById(R.id.hongmi_header_title);
		tv_title.setText(getResources().getString(R.string.timer_title_back));
		tv_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack();
			}
		});
		ImageButton iBtnBack = (ImageButton) findViewById(R.id.hongmi_header_back);
		// A touch listener that returns true runs doBack on the first touch event, ACTION_DOWN,
		// rather than waiting for a full click.
		iBtnBack.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				doBack();
				return true;
			}
		});
		ImageButton iBtnSave = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
		iBtnSave.setImageResource(R.drawable.complete_button);
		iBtnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any fastFlag other than ok is passed to AlertUtil.showDialog along with the
				// iscontinue text, and doSave then runs only from that dialog's click listener.
				if ("ok".equals(fastFlag)) {
					doSave();
				} else {
					DialogInterface.OnClickListener itemsOnClick1 = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							doSave();
						}
					};
					AlertUtil.showDialog(TimerSetActivity.this, getResources()
							.getString(R.string.iscontinue), fastFlag,
							itemsOnClick1);
				}
			}
		});

	}
}
