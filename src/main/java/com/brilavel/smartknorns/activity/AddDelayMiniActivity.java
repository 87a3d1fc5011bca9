/*
 * Lets the user edit a two-step countdown timer for one device channel: one delay that switches
 * the device on and one that switches it off, in either order, with a repeat setting. onCreate
 * builds the views, and initData then fills them from the launching Intent's extras. Clicks, the
 * time picker and the two switches edit the on-screen rows. doSave turns the rows into an alarm
 * command through getCmd and sends it over UDP, a WAN thread or a LAN thread. Replies from Mina,
 * broadcast intents or XMPP events all pass through doReceviMsg; a matching acknowledgement makes
 * handleMessage return the edited values to the caller and finish.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.CommandUtils;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.DateUtil;
import com.brilavel.smartknorns.commonutil.MiniUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart1Thread;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.commonutil.UdpUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import org.apache.mina.core.session.IoSession;

public class AddDelayMiniActivity extends RootActivity implements SwitchButton.OnChangedListener,
		TimePicker.OnTimeChangedListener, View.OnClickListener, Handler.Callback, MinaListener,
		MinaResponseTimeOutListener {
	/**
	 * The delay_open_time and delay_close_time views are the top and bottom delay rows, not fixed
	 * open/close rows: when isOpenUp is false the top row holds the close delay and the bottom row
	 * holds the open delay.
	 */
	private TextView timerset_set_title, timerset_set_ok, timerset_set_cancel,
			delay_mini_opentxt, delay_mini_closetxt, delay_mini_after_opentxt,
			delay_mini_after_closetxt, delay_open_time, delay_close_time,
			delay_mini_repeat;
	/**
	 * isOpenUp is true when the top row is the open delay, so the device turns on first.
	 * isOpenClick records which row the time picker is editing; onTimeChanged and the cancel
	 * button both read it.
	 */
	private boolean isOpenUp, isOpenClick;
	private ImageView mini_delay_change;
	private RelativeLayout mini_layout, delay_open_layout, delay_close_layout,
			timepicker_main;
	/**
	 * One flag per repeat option, passed to and from AddDelayMiniRepeatActivity; getCmd uses only
	 * the first set index.
	 */
	private boolean[] isCheck;
	private TimePicker timePicker;
	private SwitchButton open_timer_switch, close_timer_switch;
	/**
	 * The delay values from the extras are whole minutes held as strings, and Long.parseLong is
	 * applied to them in initData.
	 */
	private String mac, pwd, relayType, delay_open_time_value,
			delay_close_time_value,nodeShortAddress,nodeLongAddress;
	private MinaHandler minaHandler;
	/**
	 * Chosen by DataUtil.isDirect for this mac; when true, doSave uses the LAN thread even if a
	 * network is connected.
	 */
	private boolean  isDirect;
	/**
	 * A snapshot of the tapped row's hours and minutes, taken when the picker opens, so that the
	 * cancel button can restore the row's text.
	 */
	private int open_hour, open_minute, close_hour, close_minute;
	/**
	 * The last command built by getCmd; it is returned to the caller in the result bundle.
	 */
	private String miniDelayStr;
	/**
	 * Shared by the save dialog and the short switching dialog; handleMessage and doWhenTimeOut
	 * dismiss whichever one was shown last.
	 */
	private SuperProgressDialog myDialog;

	/**
	 * Looked up by the node's long address; doSave uses only its node type, and only for
	 * fox_zigbee_node commands.
	 */
	private DeviceNodeModel deviceNode;

	/**
	 * Created on the main thread with this activity as its Callback, so reply messages posted from
	 * network threads reach handleMessage on the UI thread.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_delay_mini);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
		// initView must run before initData, because initData writes the extras straight into the
		// views it finds.
		initView();
		initData();
		minaHandler = new MinaHandler(this, this);
		handler = new Handler(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics errors are caught here so that they cannot stop the activity from resuming.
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

	private void initView() {
		initCommonHeader();
		this.commonheadertitle.setText(getResources().getString(
				R.string.delay_add_name_title));
		commen_top_bar.setBackgroundResource(R.color.bamboo_green);
		this.commonheaderrightbtn.setBackgroundResource(0);
		this.commonheaderrightbtn.setText(getResources().getString(R.string.save));
		this.commonheaderrightbtn.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
		commonheaderrightbtn.setOnClickListener(this);
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(this);

		mini_delay_change = (ImageView) findViewById(R.id.mini_delay_change);
		delay_mini_opentxt = (TextView) findViewById(R.id.delay_mini_opentxt);
		delay_mini_closetxt = (TextView) findViewById(R.id.delay_mini_closetxt);
		delay_mini_after_opentxt = (TextView)findViewById(R.id.delay_mini_after_opentxt);
		delay_mini_after_closetxt = (TextView)findViewById(R.id.delay_mini_after_closetxt);

		mini_layout = (RelativeLayout) findViewById(R.id.mini_layout);
		delay_open_layout = (RelativeLayout) findViewById(R.id.delay_open_layout);
		delay_close_layout = (RelativeLayout) findViewById(R.id.delay_close_layout);
			timepicker_main = (RelativeLayout) findViewById(R.id.timepicker_main);
		timePicker = (TimePicker) findViewById(R.id.tpPicker);
		// 24-hour mode lets the picker's hour wheel act as a count of hours rather than a clock
		// time.
		timePicker.setIs24HourView(true);
		timerset_set_cancel = (TextView) findViewById(R.id.timerset_set_cancel);
		timerset_set_title = (TextView) findViewById(R.id.timerset_set_title);
		timerset_set_ok = (TextView) findViewById(R.id.timerset_set_ok);
		delay_open_time = (TextView) findViewById(R.id.delay_open_time);
		delay_close_time = (TextView) findViewById(R.id.delay_close_time);
		delay_mini_repeat = (TextView) findViewById(R.id.delay_repeat);
		open_timer_switch = (SwitchButton) findViewById(R.id.open_timer_switch);
		// Both switches start on; initData then sets them from the openState and closeState
		// extras.
		open_timer_switch.setChecked(true);
		open_timer_switch.setOnChangedListener(this);

		close_timer_switch = (SwitchButton) findViewById(R.id.close_timer_switch);
		close_timer_switch.setChecked(true);
		close_timer_switch.setOnChangedListener(this);

		mini_layout.setOnClickListener(this);
		delay_open_layout.setOnClickListener(this);
		delay_close_layout.setOnClickListener(this);
		timePicker.setOnTimeChangedListener(this);

		delay_open_time.setOnClickListener(this);
		delay_close_time.setOnClickListener(this);
		timerset_set_ok.setOnClickListener(this);
		timerset_set_cancel.setOnClickListener(this);
		mini_delay_change.setOnClickListener(this);
	}

	private void initData() {
		Bundle bundle = new Bundle();
		bundle = this.getIntent().getExtras();
// The extras must be present; getExtras returning null would fail here.
mac = bundle.getString("mac");

		isDirect = DataUtil.isDirect(this, mac);

		pwd = bundle.getString("pwd");
		relayType = bundle.getString("relayType");
		delay_open_time_value = bundle.getString("delay_open_time_value");
		delay_close_time_value = bundle.getString("delay_close_time_value");
		isOpenUp = bundle.getBoolean("isOpenUp");

		// The delay values, openState, closeState, update and the repeat array all come from the
		// caller; a missing repeat array is replaced below.
		isCheck = bundle.getBooleanArray("delay_repeat_value");
		nodeShortAddress=bundle.getString("nodeShortAddress");
		nodeLongAddress=bundle.getString("nodeLongAddress");
		deviceNode=DeviceNodeDao.findDeviceNodeByLongAddress(this,mac,nodeLongAddress);
		// When no repeat array is passed, 25 false flags are used, so getCmd sends repeat "0".
		if(null==isCheck){
			isCheck = new boolean[25];
			for(int i=0;i<isCheck.length;i++){
				isCheck[i]=false;
			}
		}
		boolean isChecked = bundle.getBoolean("openState");
		boolean close_timer_switch_checked = bundle.getBoolean("closeState");
		boolean update = bundle.getBoolean("update");
		// When both delays are on and an existing timer is being edited, the second delay arrives
		// as total minutes from the start, as getCmd sends it. Subtracting turns it back into a
		// gap; for example, open 10 and close 30 with isOpenUp true makes the close row 20.
		if (isChecked && close_timer_switch_checked && update) {
			if (isOpenUp) {
				isOpenClick = true;
				int up = Integer.parseInt(delay_open_time_value);
				int down = Integer.parseInt(delay_close_time_value);

				// Math.abs keeps the gap positive even if the second total is smaller than the
				// first.
				delay_close_time_value = Math.abs(down - up) + "";
			} else {
				int up = Integer.parseInt(delay_close_time_value);
				int down = Integer.parseInt(delay_open_time_value);
				delay_open_time_value = Math.abs(down - up) + "";
			}
		}
		// If either switch is off there is no ordering to keep, so isOpenUp is forced to true and
		// the rows use the open-then-close layout.
		if (isChecked) {
			open_timer_switch.setChecked(true);
		} else {
			isOpenUp = true;
			isOpenClick = true;
			open_timer_switch.setChecked(false);
		}
		if (close_timer_switch_checked) {
			close_timer_switch.setChecked(true);
		} else {
			isOpenUp = true;
			isOpenClick = true;
			close_timer_switch.setChecked(false);
		}

		// The minute values are turned into milliseconds for MiniUtil.getTimeStr. That display
		// text is later parsed back by gettime and the click handlers, so the formats must match.
		delay_open_time.setText(MiniUtil.getTimeStr(Long
				.parseLong(delay_open_time_value) * 60 * 1000,false));
		delay_close_time.setText(MiniUtil.getTimeStr(Long
				.parseLong(delay_close_time_value) * 60 * 1000,false));

		// The formatted texts and switch states are copied first, because the branch below may
		// write each one into the other row.
		String open_time_str = delay_open_time.getText() + "";
		String close_time_str = delay_close_time.getText() + "";
		boolean open_time_switch_checked = open_timer_switch.getChecked();
		boolean close_time_switch_checked = close_timer_switch.getChecked();
		// Close-first layout: the top row gets the close label and value, and the bottom row gets
		// the open ones, with the switches swapped to match.
		if(!isOpenUp){
			delay_mini_opentxt
				.setText(getResources().getString(R.string.timerlist_close_text));
			delay_mini_closetxt
				.setText(getResources().getString(R.string.timerlist_open_text));
			delay_mini_after_opentxt
				.setText(getResources().getString(R.string.close_later_742));
			delay_open_time
				.setText(close_time_str);
			open_timer_switch.setChecked(close_time_switch_checked);
			delay_mini_after_closetxt
				.setText(getResources().getString(R.string.open_later_740));
			delay_close_time
				.setText(open_time_str);
			close_timer_switch.setChecked(open_time_switch_checked);
			
		}else{
			// Open-first layout: the rows keep their own values.
			delay_mini_opentxt
				.setText(getResources().getString(R.string.timerlist_open_text));
				delay_mini_closetxt
				.setText(getResources().getString(R.string.timerlist_close_text));
			delay_mini_after_opentxt
				.setText(getResources().getString(R.string.open_later_740));
			delay_open_time
				.setText(open_time_str);
			open_timer_switch.setChecked(open_time_switch_checked);
			delay_mini_after_closetxt
				.setText(getResources().getString(R.string.close_later_742));
			delay_close_time
				.setText(close_time_str);
			close_timer_switch.setChecked(close_time_switch_checked);
		}
		setRepeatText(isCheck);
	}

	/**
	 * Rejects the case where both rows read zero minutes. It then builds the command, shows a
	 * 12-second progress dialog and picks a transport by relay type, network state and isDirect.
	 * Success is reported only later, through handleMessage.
	 */
	private void doSave() {
		// 定时开和定时关不能全为0
		if (getResources().getString(R.string.zero_minutes_1145).equals(
				delay_open_time.getText() + "")
				&& getResources().getString(R.string.zero_minutes_1145).equals(
				delay_close_time.getText() + "")) {
			Toast.makeText(this,
					getResources().getString(R.string.delay_null),
					Toast.LENGTH_LONG).show();
			return;
		}

		// The reply check relies on both the miniDelayStr field and the result bundle holding this
		// command.
		miniDelayStr = getCmd();
		if ("fail".equals(miniDelayStr)) {
			Toast.makeText(this, getResources().getString(R.string.delay_fail),
					Toast.LENGTH_LONG).show();
			return;
		}
		// When the 12-second limit expires, only a toast is shown; the activity stays open so the
		// user can try again.
		myDialog = ShowDialogUtil.showSuperProgressDiaglog(this,
				getResources().getString(R.string.waiting), getResources()
						.getString(R.string.saving), 12000,
				new SuperProgressDialog.OnTimeOutListener() {

					@Override
					public void onTimeOut(SuperProgressDialog myDialog) {
						Toast.makeText(AddDelayMiniActivity.this,
								getResources().getString(R.string.timeout),
								Toast.LENGTH_LONG).show();

					}
				});
		// Light and bulb groups always use UDP with the lan_phone prefix and the device mac,
		// whatever the network state.
		if ("klightgroup".equals(relayType) || "kbulbgroup".equals(relayType)) {
			String delayAlarmUdpCmd="lan_phone%"+mac+"%"+pwd+"%"+miniDelayStr+"set#relay%timer";
			new UdpUtil(delayAlarmUdpCmd, this,"delay", handler,mac);
		}else{
			DeviceModel deviceModel = DeviceDao.getDeviceByMac(this, mac);

			// The WAN path sends to the device's XMPP JID, and this phone's own MAC (lower case,
			// with '-' in place of ':') is placed in the command instead of the device mac.
			if (NetUtil.isNetConnect() && !(isDirect)) {
				String mXMPPJIDAddr = mac + "@" + CommonMap.XMPPSERVERADDRESS;
				String nowMacAddres = NetUtil.getMacAddress(this).replaceAll(
						":", "-").toLowerCase();
			String delayAlarmCmd = "wan_phone%" + nowMacAddres + "%" + pwd + "%"
						+ miniDelayStr + "set#relay%timer";
				// USB channels use a set#usb%timer suffix in place of set#relay%timer. Zigbee
				// nodes get their whole command from CommandUtils, using the node type and short
				// address.
				if ("usb1".equals(relayType) || "usb2".equals((relayType))) {
				delayAlarmCmd = "wan_phone%" + nowMacAddres + "%" + pwd + "%"
							+ miniDelayStr + "set#usb%timer";
				}else if("fox_zigbee_node".equals(relayType)){
					delayAlarmCmd =CommandUtils.buildDelaySetCmd(deviceNode.getNodeType(),nodeShortAddress,miniDelayStr,nowMacAddres,  pwd);
				}
				new Smart2Thread(delayAlarmCmd, mXMPPJIDAddr, this,
						nowMacAddres, handler,deviceModel,"",minaHandler).start();

			} else {
			// The LAN path is used when there is no network or the device is direct. It puts the
			// device mac in the command and targets the stored device IP on port 45398.
			String delayAlarmCmd = "lan_phone%" + mac + "%" + pwd + "%"
						+ miniDelayStr + "set#relay%timer";
				if ("usb1".equals(relayType) || "usb2".equals((relayType))) {
				delayAlarmCmd = "lan_phone%" + mac + "%" + pwd + "%"
							+ miniDelayStr + "set#usb%timer";
				}else if("fox_zigbee_node".equals(relayType)){
					delayAlarmCmd = CommandUtils.buildDelaySetCmd(deviceNode.getNodeType(),nodeShortAddress,miniDelayStr,mac, pwd);
				}
				new Smart1Thread(delayAlarmCmd, "", "", handler, 45398,
						isDirect,this,deviceModel.getIp()).start();
			}
		}
	}

	/**
	 * Builds "alarm#channel#y#openTime#openFlag#closeTime#closeFlag#repeat,timestamp#" with times
	 * in minutes from now. For example, relay1 with open-first delays of 10 and 20 minutes, both
	 * on and no repeat, gives alarm#1023#y#10#y#30#y#0, followed by the timestamp and '#'.
	 */
	private String getCmd() {
		// 定时开关instrument:alarm#channel#status#time#action#time#action#week,data_date#

		String repeat = "0";
		String data_date = DateUtil.getNowDate("yyyy-MM-dd-HH:mm:ss");

		// Only the first checked index is used. Index 1 is sent as 9999, any other index is sent
		// as its own number, and no check leaves "0".
		for (int i = 0; i < isCheck.length; i++) {
			if (isCheck[i]) {
				if (i == 1) {
					repeat = "9999";
				} else {
					repeat = i + "";
				}
				break;
			}
		}
		// Each flag is "y" only when its row's switch is on. The time fields are always filled,
		// even for a row that is switched off.
		String open_state = "n";
		String close_state = "n";
		String open_state_time;
		String close_state_time;
		// true 表示先开后关，false 表示先关后开
		if (isOpenUp) {
			// 时间1
			if (open_timer_switch.getChecked()) {
				open_state = "y";
			}
			// 时间2
			if (close_timer_switch.getChecked()) {
				close_state = "y";
			}
			// 时间1和时间2都开启了就把时间2加到时间1上
			if ("y".equals(open_state) && "y".equals(close_state)) {
				// The second delay is counted from when the first one fires, so the device gets a
				// cumulative time; top 10 and bottom 20 give close_state_time 30.
				open_state_time = gettime(delay_open_time.getText() + "");
				String open_state_time_temp = gettime(delay_close_time
						.getText() + "");
				long open_state_long = Long.parseLong(open_state_time);
				long open_state_time_temp_long = Long
						.parseLong(open_state_time_temp);
				long add = open_state_long + open_state_time_temp_long;
				close_state_time = add + "";

			}
			else {
				// With only one switch on, each row is sent as its own minutes, with no adding.
				open_state_time = gettime((delay_open_time).getText() + "");
				close_state_time = gettime(delay_close_time.getText() + "");
			}

		} else {
			// 时间1（界面上方为定时关）
			if (open_timer_switch.getChecked()) {
				close_state = "y";
			}
			// 时间2（界面下方为定时开）
			if (close_timer_switch.getChecked()) {
				open_state = "y";
			}
			// 时间1和时间2都开启了就把时间2加到时间1上
			if ("y".equals(open_state) && "y".equals(close_state)) {
				// The same addition as above with the roles swapped: the top row is the close
				// time, and the open time is top plus bottom.
				close_state_time = gettime(delay_open_time.getText() + "");
				String open_state_time_temp = gettime(delay_close_time
						.getText() + "");
				long open_state_long = Long.parseLong(close_state_time);
				long open_state_time_temp_long = Long
						.parseLong(open_state_time_temp);
				long add = open_state_long + open_state_time_temp_long;
				open_state_time = add + "";

			}
			else {
				close_state_time = gettime((delay_open_time).getText() + "");
				open_state_time = gettime(delay_close_time.getText() + "");
			}
		}
		// relay1, null and any type not listed below, including group and zigbee types, keep the
		// default 1023.
		String channel_code = "1023";
		if (null != relayType
				&& !("relay1").equals(relayType)) {
			if ("relay2".equals(relayType)) {
				channel_code = "1123";
			} else if ("relay3".equals(relayType)) {
				channel_code = "1223";
			} else if ("relay4".equals(relayType)) {
				channel_code = "1323";
			}else if("usb1".equals(relayType)){
				channel_code= "1027";
			}else if("usb2".equals(relayType)){
				channel_code= "1127";
			}
		}

		String returnCmd = "alarm#" + channel_code + "#" + "y" + "#"
				+ open_state_time + "#" + open_state + "#"
				+ close_state_time + "#" + close_state + "#" + repeat
				+ "," + data_date + "#";

		return returnCmd;
	}

	/**
	 * Turns the on-screen delay text back into a minutes string. For example, "1<hour>30<minute>"
	 * gives 60 + 30 = "90", and "45<minute>" gives "45". The hour and minute words come from
	 * resources, and split treats them as regular expressions.
	 */
	private String gettime(String close_state_time) {
		// The -1 limit keeps the trailing empty piece, so text that ends with the hour word still
		// splits into two parts.
		String[] times = close_state_time.split(getResources().getString(xm.com.xmuilibrary.R.string.hour), -1);
		String mytime;
		if (times.length == 1) {// 小于一小时
			times = times[0].split(getResources().getString(xm.com.xmuilibrary.R.string.minute));
			mytime = times[0];
		} else {// 大于一小时
			// Hours are turned into minutes before the remaining minutes are added.
			int hours = Integer.parseInt(times[0]) * 60;
			// a time that ends with the hour word ("1Hour") is whole hours
			int minute = times[1].isEmpty() ? 0 : Integer.parseInt(times[1].split(getResources().getString(xm.com.xmuilibrary.R.string.minute))[0]);
			// The sum is returned as a string because getCmd concatenates it or parses it again.
			mytime = (hours + minute) + "";

		}

		return mytime;
	}

	/**
	 * Called by MinaHandler when no response arrives in time; this closes the save dialog without
	 * finishing the activity.
	 */
	@Override
	public void doWhenTimeOut(IoSession session) {
		if (null != myDialog) {
			myDialog.dismiss();
		}
		Toast.makeText(this, getResources().getString(R.string.timeout),
				Toast.LENGTH_LONG).show();

	}

	/**
	 * Mina replies are turned into strings and go through the same acknowledgement check as XMPP
	 * and broadcast replies.
	 */
	@Override
	public void receiveMsg(Object msg) {
		String msgBody = msg + "";
		doReceviMsg(msgBody);

	}

	/**
	 * Only arg1 111, posted by doReceviMsg, is handled. It returns the current row texts, switch
	 * states, repeat flags and sent command with RESULT_OK, then closes. Returning false leaves
	 * the message to the Handler's default handling.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.arg1) {
		case 111:
			if(null!=myDialog){
				myDialog.dismiss();
			}
			Bundle bundle = new Bundle();
			bundle.putBooleanArray("isCheck", isCheck);
			// The row texts are returned as displayed, not as the cumulative minutes sent to the
			// device.
			bundle.putString("openTime", delay_open_time.getText() + "");
			bundle.putString("closeTime", delay_close_time.getText() + "");
			bundle.putString("miniDelayStr", miniDelayStr);
			bundle.putBoolean("openState", open_timer_switch.getChecked());
			bundle.putBoolean("closeState", close_timer_switch.getChecked());

			Intent mIntent = new Intent();
			mIntent.putExtras(bundle);
			// 设置结果，并进行传送
			this.setResult(RESULT_OK, mIntent);
			finish();
			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * Routes header, row, picker, swap and repeat clicks; the time rows share cases with their
	 * enclosing layouts.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle bundle;
		switch (v.getId()) {
		case R.id.commonheaderleftbtn:
			finish();
			break;
			case R.id.commonheaderrightbtn:
			// Saving with both switches off is refused here, before doSave.
			if (!(open_timer_switch.getChecked())&&!(close_timer_switch.getChecked())) {
				ToastUtils.showShort(this,getResources().getString(R.string.kit_delay));
				return;
			}
			doSave();
			break;
		// The 500 ms dialog only covers the swap visually; its timeout does nothing.
		case R.id.mini_delay_change:
			myDialog = ShowDialogUtil.showSuperProgressDiaglog(this,
					getResources().getString(R.string.waiting), getResources()
							.getString(R.string.it_is_switching_1146), 500,
					new SuperProgressDialog.OnTimeOutListener() {

						@Override
						public void onTimeOut(SuperProgressDialog myDialog) {

						}
					});
			// initUI reads the current isOpenUp to pick the new labels, so it must run before the
			// flag is flipped.
			initUI();
			isOpenUp=!isOpenUp;
			break;
		// Request code 1 is matched in onActivityResult to take back the edited repeat flags.
		case R.id.mini_layout:
			intent = new Intent();
			bundle = new Bundle();
			bundle.putBooleanArray("isCheck", isCheck);
			intent.setClass(AddDelayMiniActivity.this,
					AddDelayMiniRepeatActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			break;
		// Opens the picker for the top row. If the top label reads close-later, isOpenClick
		// becomes false, so onTimeChanged writes back into this row in either layout.
		case R.id.delay_open_layout:
		case R.id.delay_open_time:
			timePicker.setVisibility(View.VISIBLE);
			timepicker_main.setVisibility(View.VISIBLE);
			if(getResources().getString(R.string.close_later_742).equals((delay_mini_after_opentxt.getText()+""))){
				timerset_set_title.setText(getResources().getString(R.string.timerset_close));
				isOpenClick = false;
			}else{
				timerset_set_title.setText(getResources().getString(R.string.timerset_open));
				isOpenClick = true;
			}

			// Parses the row text the same way gettime does, keeping hour and minute apart so they
			// can preload the picker and later be restored by cancel.
			String[] open_time = (delay_open_time.getText() + "").split(getResources().getString(xm.com.xmuilibrary.R.string.hour), -1);
			if (open_time.length == 1) {// 小于一小时
				open_hour = 0;
				open_time = open_time[0].split(getResources().getString(xm.com.xmuilibrary.R.string.minute));
				open_minute = Integer.parseInt(open_time[0]);
			} else {// 大于一小时
				open_hour = Integer.parseInt(open_time[0]);
				open_time = open_time[1]
						.split(getResources().getString(xm.com.xmuilibrary.R
								.string.minute));
				open_minute = open_time[0].isEmpty() ? 0 : Integer.parseInt(open_time[0]);
			}

			// Setting the picker may fire onTimeChanged, which writes the same values back into
			// the tapped row.
			timePicker.setCurrentHour(open_hour);
			timePicker.setCurrentMinute(open_minute);

			break;
		// The bottom row mirrors the top-row case, with its own label test and its own snapshot
		// fields.
		case R.id.delay_close_layout:
		case R.id.delay_close_time:
			timePicker.setVisibility(View.VISIBLE);
			timepicker_main.setVisibility(View.VISIBLE);
			if(getResources().getString(R.string.close_later_742).equals((delay_mini_after_closetxt.getText()+""))){
				timerset_set_title.setText(getResources().getString(R.string.timerset_close));
				isOpenClick = false;
			}else{
				timerset_set_title.setText(getResources().getString(R.string.timerset_open));
				isOpenClick = true;
			}

			String[] close_time = (delay_close_time.getText() + "")
					.split(getResources().getString(xm.com.xmuilibrary.R.string.hour), -1);
			if (close_time.length == 1) {// 小于一小时
				close_hour = 0;
				close_time = close_time[0].split(getResources().getString(xm.com.xmuilibrary.R.string.minute));
				close_minute = Integer.parseInt(close_time[0]);
			} else {// 大于一小时
				close_hour = Integer.parseInt(close_time[0]);
				close_time = close_time[1].split(getResources().getString(xm.com.xmuilibrary.R.string.minute));
				close_minute = close_time[0].isEmpty() ? 0 : Integer.parseInt(close_time[0]);
			}

			timePicker.setCurrentHour(close_hour);
			timePicker.setCurrentMinute(close_minute);
			break;
		// OK only hides the picker, because onTimeChanged has already written each change into the
		// row.
		case R.id.timerset_set_ok:
			timepicker_main.setVisibility(View.GONE);
			timePicker.setVisibility(View.GONE);

			break;
		case R.id.timerset_set_cancel:
			timepicker_main.setVisibility(View.GONE);
			timePicker.setVisibility(View.GONE);
			// The condition is true exactly when the top row was the one tapped, in both layouts.
			// For example, in the open-first layout a top tap sets isOpenClick true and the bottom
			// label reads close-later, so the top row is restored.
			if (isOpenClick == getResources().getString(R.string.close_later_742).equals(
					delay_mini_after_closetxt.getText() + "")) {
				if (open_hour == 0) {
					delay_open_time.setText(open_minute
							+ getResources().getString(xm.com.xmuilibrary.R.string.minute));
				} else {
					delay_open_time.setText(open_hour
							+ getResources().getString(xm.com.xmuilibrary.R.string.hour)
							+ open_minute
							+ getResources().getString(xm.com.xmuilibrary.R.string.minute));
				}
			} else {
				if (close_hour == 0) {
					delay_close_time
							.setText(close_minute
									+ getResources().getString(xm.com.xmuilibrary.R.string.minute));
				} else {
					delay_close_time.setText(close_hour
							+ getResources().getString(xm.com.xmuilibrary.R.string.hour)
							+ close_minute
							+ getResources().getString(xm.com.xmuilibrary.R.string.minute));
				}
			}
			break;
		}
	}

	/**
	 * Swaps the two rows' values and switch states, then relabels them for the opposite order.
	 * Both branches swap; only the labels differ.
	 */
	private void initUI() {
		if (isOpenUp) {

			String open_time_str = delay_open_time.getText() + "";
			String close_time_str = delay_close_time.getText() + "";
			boolean open_time_switch_checked = open_timer_switch.getChecked();
			boolean close_time_switch_checked = close_timer_switch.getChecked();

			delay_mini_opentxt
				.setText(getResources().getString(
						R.string.timerlist_close_text));
			delay_mini_closetxt
				.setText(getResources().getString(R.string.timerlist_open_text));
			delay_mini_after_opentxt
				.setText(getResources().getString(R.string.close_later_742));
			delay_open_time
				.setText(close_time_str);
			open_timer_switch.setChecked(close_time_switch_checked);
			delay_mini_after_closetxt
				.setText(getResources().getString(R.string.open_later_740));
			delay_close_time.setText(open_time_str);
			close_timer_switch.setChecked(open_time_switch_checked);
		} else {
			// Here the local names are crossed: open_time_switch_checked holds the bottom switch,
			// so setting it on the top switch still swaps the states.
			String close_time_str = delay_close_time.getText() + "";
			String open_time_str = delay_open_time.getText() + "";
			boolean open_time_switch_checked = close_timer_switch.getChecked();
			boolean close_time_switch_checked = open_timer_switch.getChecked();

			delay_mini_opentxt
				.setText(getResources().getString(R.string.timerlist_open_text));
			delay_mini_closetxt
				.setText(getResources().getString(
						R.string.timerlist_close_text));
			delay_mini_after_opentxt
				.setText(getResources().getString(
						R.string.open_later_740));
			delay_open_time
				.setText(close_time_str);
			open_timer_switch.setChecked(open_time_switch_checked);
			delay_mini_after_closetxt.setText(getResources().getString(
					R.string.close_later_742));
			delay_close_time.setText(open_time_str);
			close_timer_switch.setChecked(close_time_switch_checked);

		}
	}

	/**
	 * A cancelled repeat screen leaves isCheck unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) { // 识别码
			if (resultCode == RESULT_OK) { // 结果码
				Bundle bundle = data.getExtras();
				isCheck = bundle.getBooleanArray("isCheck");
				setRepeatText(isCheck);
			}
		}
	}

	/**
	 * The label text comes entirely from MiniUtil.getMiniRepeat for the given flags.
	 */
	private void setRepeatText(boolean[] isCheck) {
		String str = MiniUtil.getMiniRepeat(isCheck);
		delay_mini_repeat.setText(str);
	}
	
	/**
	 * An alternate header in which tapping the title also closes the screen.
	 */
	@Override
	public void initHongMiHeader() {
		TextView hongmi_header_title = (TextView) findViewById(R.id.hongmi_header_title);
		hongmi_header_title.setText(getResources().getString(
				R.string.delay_add_name_title));
		hongmi_header_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final ImageButton hongmi_header_back = (ImageButton) findViewById(R.id.hongmi_header_back);
		// Any touch event on the back button finishes the activity, and returning true consumes
		// it.
		hongmi_header_back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				return true;
			}
		});
		ImageButton hongmi_header_rightbtn = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
		hongmi_header_rightbtn.setImageResource(R.drawable.complete_button);
		// This save button calls doSave directly, with no check on the two switches' states.
		hongmi_header_rightbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSave();
			}
		});
	}

	/**
	 * Broadcast replies carry the body in the msgBody extra.
	 */
	@Override
	public void doReceive(Intent intent) {
		// 接收Xmpp消息
		String msgBody = intent.getStringExtra("msgBody");
		doReceviMsg(msgBody);

	}

	/**
	 * Writes each picker change into the row that was last tapped, as recorded by isOpenClick. The
	 * outer test tells the layouts apart by whether the bottom label reads close-later.
	 */
	@Override
	public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
		// Open-first layout: isOpenClick true means the top row, which is the open delay.
		if (getResources().getString(R.string.close_later_742).equals(
				(delay_mini_after_closetxt.getText() + ""))) {// 定时关
			if (isOpenClick) {
				if (hour == 0) {
					delay_open_time.setText(minute
							+ getResources().getString(xm.com.xmuilibrary.R.string.minute));
				} else {
					delay_open_time.setText(hour
							+ getResources().getString(xm.com.xmuilibrary.R.string.hour)
							+ minute
							+ getResources().getString(xm.com.xmuilibrary.R.string.minute));
				}
				// Zero minutes is not allowed. The row is set to one minute, and the picker is
				// moved to minute 1 so that it matches.
				if (getResources().getString(R.string.zero_minutes_1145).equals(delay_open_time.getText() + "")) {
					delay_open_time.setText(getResources().getString(R.string.one_minutes_1147));
					this.timePicker.setCurrentMinute(1);
				}

			} else {

				if (hour == 0) {
					delay_close_time.setText(minute
							+ getResources().getString(xm.com.xmuilibrary.R.string.minute));
				} else {
					delay_close_time.setText(hour
							+ getResources().getString(xm.com.xmuilibrary.R.string.hour)
							+ minute
							+ getResources().getString(xm.com.xmuilibrary.R.string.minute));
				}
				if (getResources().getString(R.string.zero_minutes_1145).equals(
						delay_close_time.getText() + "")) {
					delay_close_time.setText(getResources().getString(
							R.string.one_minutes_1147));
					this.timePicker.setCurrentMinute(1);
				}
			}
		} else {
			// Close-first layout: isOpenClick true now means the bottom row, which holds the open
			// delay.
			if (isOpenClick) {
				if (hour == 0) {
					delay_close_time.setText(minute
							+ getResources().getString(xm.com.xmuilibrary.R.string.minute));
				} else {
					delay_close_time.setText(hour
							+ getResources().getString(xm.com.xmuilibrary.R.string.hour)
							+ minute
							+ getResources().getString(xm.com.xmuilibrary.R.string.minute));
				}
				if (getResources().getString(R.string.zero_minutes_1145).equals(
						delay_close_time.getText() + "")) {
					delay_close_time.setText(getResources().getString(
							R.string.one_minutes_1147));
					this.timePicker.setCurrentMinute(1);
				}
			} else {
				if (hour == 0) {
					delay_open_time.setText(minute
							+ getResources().getString(xm.com.xmuilibrary.R.string.minute));
				} else {
					delay_open_time.setText(hour
							+ getResources().getString(xm.com.xmuilibrary.R.string.hour)
							+ minute
							+ getResources().getString(xm.com.xmuilibrary.R.string.minute));
				}
				if (getResources().getString(R.string.zero_minutes_1145).equals(
						delay_open_time.getText() + "")) {
					delay_open_time.setText(getResources().getString(
							R.string.one_minutes_1147));
					this.timePicker.setCurrentMinute(1);
				}
			}

		}
	}

	/**
	 * Turning a switch on shows the picker with a title matching that row's label, and turning it
	 * off hides the picker. isOpenClick and the picker's values are left as they were.
	 */
	@Override
	public void OnChanged(SwitchButton v, boolean checkState) {
		switch (v.getId()) {
		case R.id.open_timer_switch:

			if (checkState) {
				timePicker.setVisibility(View.VISIBLE);

				timepicker_main.setVisibility(View.VISIBLE);
	       if(getResources().getString(R.string.close_later_742).equals((delay_mini_after_opentxt.getText()+""))){
				timerset_set_title.setText(getResources().getString(R.string.timerset_close));
	       }else{
				timerset_set_title.setText(getResources().getString(R.string.timerset_open));
	       }
			} else {
				timepicker_main.setVisibility(View.GONE);
				timePicker.setVisibility(View.GONE);
			}

			break;
		case R.id.close_timer_switch:
			if (checkState) {
				timePicker.setVisibility(View.VISIBLE);

				timepicker_main.setVisibility(View.VISIBLE);
				if(getResources().getString(R.string.close_later_742).equals((delay_mini_after_closetxt.getText()+""))){
					timerset_set_title.setText(getResources().getString(R.string.timerset_close));
				}else{
					timerset_set_title.setText(getResources().getString(R.string.timerset_open));
				}
			} else {
				timepicker_main.setVisibility(View.GONE);
				timePicker.setVisibility(View.GONE);
			}
			break;
		}

	}

	/**
	 * A reply counts as a set acknowledgement if it contains both "tack" and "set". Any other
	 * reply is ignored, so only the dialog timeout ends the wait.
	 */
	private void doReceviMsg(String msgBody) {
		Message msg;
		msg = Message.obtain();
		if (msgBody.contains("tack") && msgBody.contains("set")) {
			msg.arg1 = 111;
			msg.obj = msgBody;
			handler.sendMessage(msg);

		}else if(msgBody.endsWith("#set%zigbeeack")&&msgBody.contains("1023")){
			// Zigbee replies count only when they end with "#set%zigbeeack" and contain 1023.
			msg.arg1 = 111;
			msg.obj = msgBody;
			handler.sendMessage(msg);
		}

	}

	/**
	 * XMPP events carry the reply in their msg field and go through the same check.
	 */
	@Override
	public void XmppConnectionEvent(XmppConnectionEvent xmppEvent) {
		doReceviMsg(xmppEvent.msg);
	}

}
