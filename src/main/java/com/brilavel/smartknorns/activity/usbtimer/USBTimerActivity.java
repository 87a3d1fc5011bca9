/*
 * Shows a device's USB output state and its one USB timer, and lets the user toggle either. The
 * USB on/off flag comes from the launching intent and from replies. The timer string is held in
 * DeviceDetailActivity.usbTimerInfo, and loadData parses it into the itemInfo and specific fields.
 * Commands go out as %-separated strings: through Smart2Thread over XMPP when the network is up
 * and the device is not direct, otherwise through Smart1Thread to the device IP. Replies from
 * broadcasts, XMPP events and Mina all pass through doReceviMsg and become Handler messages, so
 * handleMessage does all the view updates. While the activity is resumed, a repeating task polls
 * the device for status.
 */
package com.brilavel.smartknorns.activity.usbtimer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.DeviceDetailActivity;
import com.brilavel.smartknorns.activity.TimerSetActivity;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.biz.LanService;
import com.brilavel.smartknorns.biz.MinaService;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart1Thread;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.TimerModel;
import com.brilavel.smartknorns.event.RefreshTimerEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import org.apache.mina.core.session.IoSession;

/**
 * Acts as its own Handler.Callback, click listener and Mina listener, so every reply path ends in
 * handleMessage on this activity's Handler.
 */
public class USBTimerActivity extends RootActivity implements Handler.Callback, View.OnClickListener, MinaListener, MinaResponseTimeOutListener {
	/**
	 * Static, so its value outlives this activity and other classes can see it. loadData sets it
	 * from the stored enabled flag, and a %tack reply sets it from the device's answer.
	 */
	public static boolean isTimerEnabled=false;

	private ImageView usb_state,usb_icon_v;
	private TextView usb_state_txt;
	private TextView usb_timerset_info;
	private SwitchButton usb_timer_en;
	private RelativeLayout setting_layout;
	private SuperProgressDialog myDialog;

	/**
	 * isOpenTimer mirrors the enabled flag found by loadData and is copied into hasTimer when the
	 * editor opens in update mode.
	 */
	private boolean isOpenTimer = false;
	private boolean isOpenUSB = false;
	private boolean hasTimer = false;
	/**
	 * Timer id taken from field 1 of the stored string. It is kept even when loadData stops
	 * because the id is not 1022, and it is passed to the editor in both add and update mode.
	 */
	private String timerid = "";
	/**
	 * These match the message codes that handleMessage handles (997 reload, 998 toggle reply, 999
	 * redraw), though the code posts the literal numbers.
	 */
	public static final int REFRESH_REQUEST_CODE  = 997;
	public static final int STATE_REQUEST_CODE = 998;
	public static final int RESULT_REQUEST_CODE = 999;
	/**
	 * Filled by loadData from the #-split timer string. getCmd joins them back in the same field
	 * order, using the repeat field as converted by TimerUtil.getMiniRepeat.
	 */
	private String timeridUSB = "";
	private String itemInfo_en = "";
	private String itemInfo_opentime = "";
	private String itemInfo_opentime_en = "";
	private String itemInfo_closetime = "";
	private String itemInfo_closetime_en = "";
	private String itemInfo_repart = "";
	private String mac = "";
	private String pwd = "";
	private String specific_opentime = "";
	private String specific_closetime = "";
	private boolean isDirect;
	private String usbState = "";
	private String usbTimerInfo = "";
	private TimerModel tm;
	private Handler handler;
	private MinaHandler minaHandler;
	private Handler timerHandler;
	/**
	 * Milliseconds between status polls, and also the delay before the first poll after onResume.
	 */
	private static final long CHECK_TIME_INTERVAL =5000;
	private MinaService minaService;
	private LanService mLanService;
	private DeviceModel model;
	private Context mContext;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usb_timer_layout);
		StatusBarUtil.setColor(USBTimerActivity.this, getResources().getColor(R.color.bamboo_green), 77);
		// Set before initData, which uses mContext for the DeviceDao lookup.
		mContext = this;
		// Must exist before initData, which hands it to both services and posts the first redraw.
		handler = new Handler(this);
		timerHandler = new Handler();
		// initData runs before initView, yet its queued 999 redraw works: the message is handled
		// only after onCreate returns, by which time initView has bound the views.
		initData();
		//注册需要刷新时间段界面的监听
		EventBus.getDefault().register(this,"RefreshTimerEvent",RefreshTimerEvent.class);
		//初始化标题栏
		initTopBar();
		initView();
		loadData();
	}

	
	private void initView() {
		usb_state = (ImageView) findViewById(R.id.usb_state);
		usb_state_txt = (TextView) findViewById(R.id.usb_state_txt);
		usb_icon_v = (ImageView) findViewById(R.id.usb_icon_v);
		usb_timerset_info = (TextView) findViewById(R.id.usb_timerset_info);
		usb_timer_en = (SwitchButton) findViewById(R.id.usb_timer_en);
		setting_layout = (RelativeLayout) findViewById(R.id.setting_layout);
		
		// Starts unchecked. loadData then sets the stored state, or leaves the switch off when no
		// valid timer is found.
		usb_timer_en.setChecked(false);
		
		usb_state.setOnClickListener(this);
		setting_layout.setOnClickListener(this);
		usb_timer_en.setOnChangedListener(new SwitchButton.OnChangedListener() {
			@Override
			public void OnChanged(SwitchButton checkState, boolean state) {
				if(myDialog !=null){
					myDialog.dismiss();
					myDialog = null;
				}
				// Visible timer text means loadData found a valid timer, so the switch sends a
				// toggle. Otherwise there is nothing to toggle and the editor opens in add mode.
				if(usb_timerset_info.getVisibility()== View.VISIBLE){
					// The 5-second dialog ends either by its own timeout or through the %tack
					// reply handled in case 111.
					myDialog =ShowDialogUtil.showSuperProgressDiaglog(USBTimerActivity.this.mContext,USBTimerActivity.this.getResources().getString(R.string.title_alert),
							USBTimerActivity.this.getResources().getString(R.string.loading),
							5000, new SuperProgressDialog.OnTimeOutListener() {
								@Override
								public void onTimeOut(SuperProgressDialog superProgressDialog) {
									superProgressDialog.dismiss();
									Toast.makeText(USBTimerActivity.this.mContext,
											USBTimerActivity.this.getResources().getString(R.string.timeout) + "", Toast.LENGTH_LONG).show();
								}
							});
					usbTimerSwitch();
				}else{
					Bundle b = new Bundle();
					b.putString("relayType", "usb_timer");
					b.putString("mac", mac);
					b.putString("pwd", pwd);
					b.putString("flag", "add");
					b.putBoolean("isDirect", isDirect);
					b.putBoolean("hasTimer", false);
					LogUtil.logMsg(mContext,"setting_layout== timerid = " + timerid);
					b.putString("timerid", timerid);
					Intent intent = new Intent();
					intent.setClass(USBTimerActivity.this, TimerSetActivity.class);
					intent.putExtras(b);
					USBTimerActivity.this.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Expects the launching Intent to carry the extras mac, pwd, isDirect and isOpenUSB. The
	 * DeviceModel looked up by mac supplies the IP and version used when sending.
	 */
	private void initData() {
		Bundle b = new Bundle();
		
		b = this.getIntent().getExtras();
		mac = b.getString("mac");
		pwd = b.getString("pwd");
		isDirect = b.getBoolean("isDirect");
		isOpenUSB = b.getBoolean("isOpenUSB");
		usbTimerInfo = b.getString("usbTimerInfo");

		model = DeviceDao.getDeviceByMac(mContext, mac);
		minaService = new MinaService(this,handler,model);
		mLanService = new LanService(this,handler,model);

		Message message = Message.obtain();
		message.what = 999;
		handler.sendMessage(message);

		LogUtil.logMsg(mContext,"setting_layout== mac = " + mac);

	}

	//初始化界面标题栏
	private void initTopBar() {
		//初始化顶部标题
		initCommonHeader();
		commen_top_bar.setBackgroundResource(R.color.bamboo_green);
		commonheadertitle.setText(getResources().getString(R.string.usb_title));
		commonheaderrightbtn.setVisibility(View.GONE);
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/*
 	启动定时任务
 	 */
	private void startCheckStatus(long timeDelay){
		// Removing pending callbacks first keeps a single polling chain, even when onResume runs
		// again before the task fires.
		timerHandler.removeCallbacks(checkStatusTask);
		timerHandler.postDelayed(checkStatusTask, timeDelay);
	}
	/*
 	停止定时任务
 	 */
	private void stopCheckStatus(){
		timerHandler.removeCallbacks(checkStatusTask);
	}
	/*
	状态检测定时器
	 */
	private Runnable checkStatusTask = new Runnable() {
		@Override
		public void run() {
			// Uses the same route choice as the commands: Mina request 12 when online and not
			// direct, otherwise LAN request 104.
			if(NetUtil.isNetConnect()&& !isDirect) {
				if (minaService != null) {
					minaService.requestMina(12);
				}
			}else{
				if (mLanService != null) {
					mLanService.requestLan(104, null);
				}
			}
			// Reschedules itself, so polling repeats every CHECK_TIME_INTERVAL until onPause or
			// onDestroy calls stopCheckStatus.
			startCheckStatus(CHECK_TIME_INTERVAL);
		}
	};
	/**
	 * Parses a #-separated record: [1] id, [2] enabled y/n, [3] open time, [4] open enable, [5]
	 * close time, [6] close enable, [7] repeat. For alart#1022#y#T1#y#T2#n#R, the switch is
	 * checked and the text shows the open label with TimerUtil.getTime(T1) and the close label
	 * with --:--. A null or empty string leaves the views unchanged.
	 */
	private void loadData() {
		if(DeviceDetailActivity.usbTimerInfo != null && !"".equals(DeviceDetailActivity.usbTimerInfo)){
			LogUtil.logMsg(this,"setting_layout== Info = " + DeviceDetailActivity.usbTimerInfo + "~~~!!");
			String infoStr = DeviceDetailActivity.usbTimerInfo;

			String []infoStrs = infoStr.split("#");
			timerid = infoStrs[1];
			// Only id 1022 goes on to be shown. Any other id returns and leaves the views as they
			// are.
			if(!"1022".equals(timerid)){
				return;
			}
			// The copy given to TimerUtil.getMinTime has y in the enabled slot whatever the stored
			// flag is. The stored flag is still read from infoStrs[2] below.
			String info = infoStr.replace("alart#" + "1022" + "#n#","alart#" + "1022" + "#y#");
			tm = TimerUtil.getMinTime(new String[] { info });
			// No model or no week days counts as no timer. The switch goes off and the text is
			// hidden, which sends later taps to add mode.
			if(tm == null || tm.getWeek() == null || "".equals(tm.getWeek())){
				usb_timer_en.setChecked(false);
				usb_timerset_info.setVisibility(View.GONE);
				return;
			}
			timeridUSB = timerid;
			itemInfo_en = infoStrs[2];
			itemInfo_opentime_en = infoStrs[4];
			itemInfo_closetime_en = infoStrs[6];
			itemInfo_repart = infoStrs[7];
			itemInfo_repart = TimerUtil.getMiniRepeat(itemInfo_repart);
			specific_opentime = infoStrs[3];
			specific_closetime = infoStrs[5];
			
			// A disabled open or close time is shown as --:--, while its raw value stays in the
			// specific fields for the editor and for getCmd.
			if("n".equals(itemInfo_opentime_en)){
				itemInfo_opentime = "--:--";
			}else{
				itemInfo_opentime = TimerUtil.getTime(specific_opentime);
			}
			if("n".equals(itemInfo_closetime_en)){
				itemInfo_closetime = "--:--";
			}else{
				itemInfo_closetime = TimerUtil.getTime(specific_closetime);
			}
			if("y".equals(itemInfo_en)){
				isTimerEnabled = true;
				isOpenTimer = true;
			}else{
			   isOpenTimer = false;
			   isTimerEnabled = false;
			}
			usb_timerset_info.setVisibility(View.VISIBLE);
			usb_timer_en.setChecked(isTimerEnabled);
			usb_timerset_info.setText(getResources().getString(R.string.usb_open) + itemInfo_opentime + "\t" + getResources().getString(R.string.usb_close) + itemInfo_closetime);
		}
	}		

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.usb_state:
			// Only device versions 2 and 5 act on the USB tap; other versions ignore it.
			if(model.getVersion() == 2 || model.getVersion() == 5){
				if(myDialog !=null){
					myDialog.dismiss();
					myDialog = null;
				}
				myDialog =ShowDialogUtil.showSuperProgressDiaglog(USBTimerActivity.this.mContext,getResources().getString(R.string.title_alert),
						getResources().getString(R.string.loading),
						12000, new SuperProgressDialog.OnTimeOutListener() {
						@Override
						public void onTimeOut(SuperProgressDialog superProgressDialog) {
								Toast.makeText(USBTimerActivity.this.mContext,
									getResources().getString(R.string.timeout) + "", Toast.LENGTH_LONG).show();
					}
				});
				// Requests the opposite of the current state: with isOpenUSB true it sends close.
				// isOpenUSB itself changes only when the uack reply is handled.
				usbState = isOpenUSB ? "close":"open";
				if(NetUtil.isNetConnect() && !isDirect){
					//联网发送Xmpp消息
					String cmdStr = "wan_phone" + "%" + phoneMac + "%" + pwd + "%"
							+ usbState + "%" + "usb";
					String jid = mac + "@" + CommonMap.XMPPSERVERADDRESS;
					Smart2Thread smartServerThread = new Smart2Thread(cmdStr, jid, mContext,phoneMac,handler,model,"",minaHandler);
					smartServerThread.start();
				}else {
					//局域网直接发送消息
					String cmdUDPStr = "wan_phone" + "%" + mac + "%" + pwd + "%" + usbState + "%" + "usb";
					// The LAN command carries the device mac where the XMPP one carries the phone
					// mac, and is sent to model.getIp().
					new Smart1Thread(cmdUDPStr, "","",handler, 45398,isDirect,mContext,model.getIp()).start();
				}
			}
			break;
		case R.id.setting_layout:
			// A visible timer text opens the editor in update mode with the stored times, enable
			// flags and repeat days. Otherwise the editor opens in add mode.
			if(usb_timerset_info.getVisibility()==View.VISIBLE){
				Bundle b1 = new Bundle();
				b1.putString("relayType", "usb_timer");
				b1.putString("mac", mac);
				b1.putString("pwd", pwd);
				b1.putString("flag", "update");
				b1.putBoolean("isDirect", isDirect);
				b1.putString("timerid", timeridUSB);
				b1.putString("openTime", TimerUtil.getTime(specific_opentime));
				b1.putString("closetime", TimerUtil.getTime(specific_closetime));
				b1.putString("openEn", itemInfo_opentime_en);
				b1.putString("closeEn", itemInfo_closetime_en);
				b1.putString("repartDate", TimerUtil.getRepart(itemInfo_repart).getIndexStr());
				// hasTimer follows the enabled flag, not merely whether a timer exists.
				hasTimer = isOpenTimer;
				b1.putBoolean("hasTimer", hasTimer);
				LogUtil.logMsg(mContext,"ubsds== setting_layout== itemInfo_opentime = " + TimerUtil.getTime(specific_opentime));
				LogUtil.logMsg(mContext,"ubsds== setting_layout== itemInfo_closetime = " + TimerUtil.getTime(specific_closetime));
				b1.putString("timerid", timerid);
				
				Intent intent1 = new Intent();
				intent1.setClass(USBTimerActivity.this, TimerSetActivity.class);
				intent1.putExtras(b1);
				USBTimerActivity.this.startActivity(intent1);
			}else{
				Bundle b = new Bundle();
				b.putString("relayType", "usb_timer");
				b.putString("mac", mac);
				b.putString("pwd", pwd);
				b.putString("flag", "add");
				b.putBoolean("isDirect", isDirect);
				b.putBoolean("hasTimer", false);
				LogUtil.logMsg(mContext,"setting_layout== timerid = " + timerid);
				b.putString("timerid", timerid);
				
				Intent intent = new Intent();
				intent.setClass(this, TimerSetActivity.class);
				intent.putExtras(b);
				this.startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Asks the device to flip the timer's enabled flag. The local isTimerEnabled and the switch
	 * change only when the %tack reply is handled.
	 */
	private void usbTimerSwitch() {
		//飞机模式下直连或者没有网络的情况下走路由
		if (NetUtil.isNetConnect() && !isDirect) {
			String jid = mac + "@" + CommonMap.XMPPSERVERADDRESS;
			// Turns AA:BB:CC:DD:EE:FF into aa-bb-cc-dd-ee-ff.
			String phoneMac = NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase();
			// With timeridUSB 1022 and the timer enabled, the command ends in
			// %alarm#1022#n#T1#y#T2#n#R#set#usb%timer.
			String cmdStr = "wan_phone" + "%" + phoneMac + "%" + pwd + "%" + getCmd(isTimerEnabled) + "set#" + "usb" + "%timer";
			// The logged copy shows *** in place of the password.
			LogUtil.logMsg(this,"usbds== " + "doSave = cmd3 = " + "wan_phone" + "%" + phoneMac + "%***%" + getCmd(isTimerEnabled) + "set#" + "usb" + "%timer");
			Smart2Thread smartServerThread = new Smart2Thread(cmdStr, jid,this,phoneMac,handler,model,"",minaHandler);
			smartServerThread.start();
		} else {
			String cmdUDPStr = "wan_phone" + "%" + mac + "%" + pwd + "%" + getCmd(isTimerEnabled) + "set#" + "usb" + "%timer";
			LogUtil.logMsg(this,"usbds== " + "doSave = cmd4 = " + "wan_phone" + "%" + mac + "%***%" + getCmd(isTimerEnabled) + "set#" + "usb" + "%timer" + " isDirect = " + isDirect);
			new Smart1Thread(cmdUDPStr, "","",handler, 45398,isDirect,this,model.getIp()).start();
		}
	}
	
	/**
	 * Builds the timer record with the enabled flag inverted: true gives #n#, false gives #y#. The
	 * result always ends in #, so set#usb can be appended directly.
	 */
	private String getCmd(boolean switchState){
		String resultStr = "";
		//更改定时器开关
		resultStr = switchState?"#n#":"#y#";
		//拼接字符串
		String enStr = "alarm#" + timeridUSB + resultStr 
	            		  + specific_opentime 
	            		  + "#" + itemInfo_opentime_en
	            		  + "#" + specific_closetime 
	            		  + "#" + itemInfo_closetime_en
	            		  + "#" + itemInfo_repart
	            		  + "#"; 
		return enStr;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Concatenation turns a null obj into the text null, so the contains and split calls below
		// always get a string.
		String resposeMsg = msg.obj + "";
		LogUtil.logMsg(mContext,"usb== " + "handleMessage2321321 ======" + msg.toString());
		// A fresh Message is needed for each post, since a Message already sent cannot be queued
		// again.
		Message message = Message.obtain();
		switch(msg.what){
			case 112:
				// Poll reply: field 3 split on # holds the state in slot 1; for
				// a%b%c%usb#open%multStatus_resp that is open. The redraw is posted 5 seconds
				// later rather than at once.
				if (resposeMsg.contains("%multStatus_resp")) {// 定时查询返回
					String state = resposeMsg.split("%")[3].split("#")[1];
					LogUtil.logMsg(mContext,"usb== " + "usbstate2 = " + state);
					// A state other than open or close leaves isOpenUSB unchanged.
					if ("open".equals(state)) {
						isOpenUSB = true;
					} else if ("close".equals(state)) {
						isOpenUSB = false;
					}
					message.what = 999;
					handler.sendMessageDelayed(message, 5000);
				}
				break;
				
			case 999:
				if(isOpenUSB){
					usb_state.setImageResource(R.drawable.usb_on);
					usb_state_txt.setText(getResources().getString(R.string.usb_open));
				}else{
					usb_state.setImageResource(R.drawable.usb_off);
					usb_state_txt.setText(getResources().getString(R.string.usb_close));
				}
				break;
				
			// Toggle reply: field 3 holds the state, so a%b%c%open%uack gives open, and a 999
			// redraw follows at once.
			case 998:
				if (myDialog != null) {
					myDialog.dismiss();
					myDialog = null;
				}
				//APP点击操作后返回（控制转发回APP）
				String state = resposeMsg.split("%")[3];
				LogUtil.logMsg(mContext,"usb== " + "usbstate1 = " + state);
				if ("open".equals(state)) {
					isOpenUSB = true;
				} else if ("close".equals(state)) {
					isOpenUSB = false;
				}
				message.what = 999;
				handler.sendMessage(message);
				LogUtil.logMsg(mContext,"usb== " + "isOpenUSB1 = " + isOpenUSB);
				break;
			case 997:
				loadData();
				break;
			case 111:
				if (myDialog != null) {
					myDialog.dismiss();
					myDialog = null;
				}

				// Field 3 is the new timer record. It is stored in
				// DeviceDetailActivity.usbTimerInfo so the next loadData shows it, and its slot 2
				// sets the enabled flag.
				if (resposeMsg.contains("%tack")) {
					DeviceDetailActivity.usbTimerInfo = resposeMsg.split("%")[3];
					isTimerEnabled = "y".equals(resposeMsg.split("%")[3].split("#")[2]);
					usb_timer_en.setChecked(isTimerEnabled);
				}
				break;
		}
		// Returning false lets the Handler go on to its own handleMessage, which does nothing for
		// a plain Handler.
		return false;
	}

	/**
	 * Routes a reply by its ending: uack goes to 998 and %tack goes to 111; anything else is
	 * dropped. Only messages are posted here, so all view work happens in handleMessage.
	 */
	private void doReceviMsg(String rs){
		LogUtil.logMsg(this,"usb== " + "doReceviMsg ======" + rs);
		Message message = Message.obtain();
		if(rs.endsWith("uack")){
			message.what = 998;
			message.obj = rs;
			handler.sendMessage(message);
		}else if(rs.endsWith("%tack")){
			message.what = 111;
			message.obj = rs;
			handler.sendMessage(message);
		}
	}

	/**
	 * 广播消息接收
	 */
	@Override
	public void doReceive(Intent intent) {
		// Broadcast replies carry their text in the msgBody extra.
		String receiver = intent.getStringExtra("msgBody");
		doReceviMsg(receiver);
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
		doReceviMsg(event.msg);
	}
	//界面调转接收刷新界面监听
	public void RefreshTimerEvent(RefreshTimerEvent event){
		// Posting 997 reloads the timer text through handleMessage after TimerSetActivity signals
		// a change.
		handler.sendEmptyMessage(997);
	}


	@Override
	protected void onResume() {
		// Polling restarts on every resume, and loadData reparses the shared timer string to pick
		// up edits made in the editor.
		startCheckStatus(CHECK_TIME_INTERVAL);
		loadData();
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onPause() {
		// Stops polling while the activity is not in the foreground.
		stopCheckStatus();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		stopCheckStatus();
		super.onDestroy();
	}
	//mina消息接收
	@Override
	public void receiveMsg(Object b) {
		doReceviMsg(b.toString());
	}
	//mina超时监听
	@Override
	public void doWhenTimeOut(IoSession session) {

	}

	/**
	 * Left empty; the header is set up in initTopBar.
	 */
	@Override
	public void initHongMiHeader() {

	}
}
