/*
 * Lets the user pick a device and the on or off state that should trigger a scene, with an
 * optional open/close time window and repeat days, and returns that choice to the calling screen.
 * onCreate sets up the header, then initView builds the widgets and initData fills them from
 * stored linkage rows when a sceneId is passed in. Clicks update shared fields (linkageMac,
 * checkMac, trigNum, magnetometerMac, isMagnetometerOpen, dayFlag) and set isChanged, which makes
 * every back path ask whether to save. doSave either calls save at once or, for version-7 devices,
 * first asks the device for its link list; the reply goes from receiveMsg through handler to
 * handleMessage, which picks a trigger number and then calls save. save builds the command string,
 * stores it in SceneDetailNewActivity.linakgeCMD, sets the result bundle and closes this screen
 * and the list screen.
 */
package com.brilavel.smartknorns.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.BitmapUtil;
import com.brilavel.smartknorns.commonutil.ChoiceOnClickListener;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LinkAgeTrigNumUtil;
import com.brilavel.smartknorns.commonutil.LinkageUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.MulDeviceUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.LinkageDetailDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.LinkageDetailModel;
import com.brilavel.smartknorns.database.model.LinkageTempModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.mina.core.session.IoSession;

/**
 * Implements the click, time-picker, switch and Handler callbacks itself, plus the two Mina
 * listener interfaces, so every widget event and network reply is routed into methods of this one
 * object.
 */
public class SceneLinkageDeviceActivity extends RootActivity implements
		View.OnClickListener, TimePicker.OnTimeChangedListener,
		SwitchButton.OnChangedListener, Handler.Callback,
		MinaResponseTimeOutListener,MinaListener {
	
	private LinearLayout timer_bg_layout, timerset_mainbg;
	private SwitchButton timer_sbt;
	private RelativeLayout linkage_body_layout, open_layout, close_layout,
			timepicker_main;
	private Button timer_repeat_date_7, timer_repeat_date_6,
			timer_repeat_date_5, timer_repeat_date_4, timer_repeat_date_3,
			timer_repeat_date_2, timer_repeat_date_1;
	private TextView timerset_set_ok, timerset_set_title, timerset_set_cancel;
	/**
	 * Text of the field being edited at the moment the picker opened; Cancel writes it back,
	 * because onTimeChanged updates the field live while the picker turns.
	 */
	private String timeBeforeEdit = "";
	private TimePicker timePicker;
	private TextView linkage_timer_opentime,linkage_timer_closetime,linkage_title,linkage_condition;
	/**
	 * Repeat days chosen by the user: index 0 belongs to button timer_repeat_date_7, and indices 1
	 * to 6 belong to buttons timer_repeat_date_1 to timer_repeat_date_6. save turns the set flags
	 * into the repeat list and start day.
	 */
	private boolean[] dayFlag = new boolean[7];
	
	/**
	 * Linkage id passed in by the caller; when it is null or empty, initData loads nothing and the
	 * screen keeps its defaults.
	 */
	private String sceneId;
	/**
	 * Trigger number of the timer row, loaded in initData or requested in save when the timer
	 * switch is on and none is set yet.
	 */
	private String timerTrigNum;
	/**
	 * Trigger number of the device-state condition; loaded from storage, replaced by doclick for
	 * version 2/5 devices, or set by save or handleMessage from magnetometerMac for version-7
	 * devices.
	 */
	private String trigNum;
	
	/**
	 * Whether the chosen condition is the device turning on; it decides the detail text in save
	 * for non-version-7 devices and whether doclick may keep the existing trigNum.
	 */
	private boolean isMagnetometerOpen;
	/**
	 * Holds the condition label rather than an address: "open" or "close", "open1" to "close3" for
	 * version-7 devices, or the stored result read in initData.
	 */
	private String magnetometerMac;
	
	/**
	 * linkageMac is the device of the loaded linkage, or the one picked for a version 2/5 device;
	 * checkMac is the device doSave works on. Picking a version-7 device changes only checkMac, so
	 * handleMessage and save tell a newly picked device from the loaded one by comparing the two.
	 */
	private String linkageMac = "", checkMac,phoneMac,linkagePwd = "";
	/**
	 * Set by every click in onClick; while true, the header back button, the alternative header
	 * and the back key ask whether to save before leaving.
	 */
	private boolean isChanged;
	
	/**
	 * Created on the main thread in onCreate with this activity as its callback, so messages
	 * posted from receiveMsg run handleMessage on the UI thread.
	 */
	private Handler handler;
	private MinaHandler minaHandler;
	
	/**
	 * Records which row of the condition list shown by doclick was chosen; btnStatusListener reads
	 * it back when the dialog button is pressed.
	 */
	private ChoiceOnClickListener chooseStatusListener;
	/**
	 * Progress dialog of the current save; dismissed by save and by handleMessage.
	 */
	private SuperProgressDialog myDialog;
	private DialogInterface.OnClickListener btnStatusListener;
	
	@Override
	public void onResume() {
		super.onResume();
		// The analytics call is wrapped so that an exception there cannot stop the screen from
		// resuming.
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
	 * Sets up the header, its two buttons and the message handlers before initView and initData
	 * run, because initData writes into views that initView looks up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_linkage_set);
		// The isFirst_device flag is set back to true each time this screen is created, so the
		// version notice in onClick shows at most once per visit.
		LocalInfoUtil.saveValue(SceneLinkageDeviceActivity.this, "linkage", "isFirst_device", true);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 0x4D);
		initCommonHeader();
		commonheadertitle.setText(getResources().getString(R.string.linkage_device_title));
		// Clears the right button's image so that it can show the plain "complete" text instead.
		commonheaderrightbtn.setBackgroundResource(0);
		commonheaderrightbtn.setText(getResources().getString(R.string.complete));
		commonheaderrightbtn.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
		commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doSave();
			}
		});
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// With unsaved changes the user chooses between saving through doSave and leaving
				// without saving.
				if(isChanged){
	    			DialogInterface.OnClickListener saveListener =new DialogInterface.OnClickListener(){
	    				@Override
	    				public void onClick(DialogInterface dialog,int which){
	    					doSave();
	    				}
	    			};
	    			DialogInterface.OnClickListener noSaveListener =new DialogInterface.OnClickListener(){
	    				@Override
	    				public void onClick(DialogInterface dialog, int which) {
	    					finish();
	    				}
	    			};
	    			AlertUtil.showDialog(SceneLinkageDeviceActivity.this, getResources().getString(R.string.prompt),
							getResources().getString(R.string.save_or_not_649),
							getResources().getString(R.string.save),
							getResources().getString(R.string.no_650), saveListener, noSaveListener);
				}else{
					finish();
				}
			}
		});
		
		minaHandler = new MinaHandler(this, this);
		handler = new Handler(this);
		// Phone MAC address, handed to Smart2Thread in doSave together with the link-list query.
		phoneMac = NetUtil.getMacAddress(SceneLinkageDeviceActivity.this);
		
		isChanged = false;
		
		initView();
		initData();
	}
	
	/**
	 * On versions up to Honeycomb the half-size background bitmap is decoded and set on
	 * timerset_mainbg; newer versions keep the background given by the layout.
	 */
	protected void initBg() {
		timerset_mainbg = (LinearLayout) findViewById(R.id.timerset_mainbg);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			BitmapUtil.makeBitMap(getResources(), R.drawable.mainbg);
		} else {
			Bitmap bitmap = BitmapUtil.makeBitMap(getResources(), R.drawable.half_mainbg);
			Drawable dr = new BitmapDrawable(getResources(), bitmap);
			timerset_mainbg.setBackgroundDrawable(dr);
		}
	}
	
	/**
	 * Looks up the widgets, sends their clicks to this activity and fills in default open and
	 * close times.
	 */
	protected void initView() {
		initBg();
		
		timePicker = (TimePicker) findViewById(R.id.tpPicker);
		timePicker.setIs24HourView(true);
		timer_bg_layout = (LinearLayout) findViewById(R.id.timer_bg_layout);
		timerset_mainbg = (LinearLayout) findViewById(R.id.timerset_mainbg);
		timer_sbt = (SwitchButton) findViewById(R.id.timer_sbt);
		linkage_body_layout = (RelativeLayout) findViewById(R.id.linkage_body_layout);
		
		open_layout = (RelativeLayout) findViewById(R.id.open_layout);
		close_layout = (RelativeLayout) findViewById(R.id.close_layout);
		timepicker_main = (RelativeLayout) findViewById(R.id.timepicker_main);
		
		timer_repeat_date_7 = (Button) findViewById(R.id.timer_repeat_date_7);
		timer_repeat_date_6 = (Button) findViewById(R.id.timer_repeat_date_6);
		timer_repeat_date_5 = (Button) findViewById(R.id.timer_repeat_date_5);
		timer_repeat_date_4 = (Button) findViewById(R.id.timer_repeat_date_4);
		timer_repeat_date_3 = (Button) findViewById(R.id.timer_repeat_date_3);
		timer_repeat_date_2 = (Button) findViewById(R.id.timer_repeat_date_2);
		
		timer_repeat_date_1 = (Button) findViewById(R.id.timer_repeat_date_1);
		timerset_set_cancel = (TextView) findViewById(R.id.timerset_set_cancel);
		timerset_set_title = (TextView) findViewById(R.id.timerset_set_title);
		timerset_set_ok = (TextView) findViewById(R.id.timerset_set_ok);
		linkage_timer_opentime = (TextView) findViewById(R.id.linkage_timer_opentime);
		linkage_timer_closetime = (TextView) findViewById(R.id.linkage_timer_closetime);
		
		linkage_title = (TextView) findViewById(R.id.linkage_title);
		linkage_title.setText(getResources().getString(R.string.linkage_device_title));
		
		// setCompoundDrawables needs explicit bounds, so the icon is sized to its own minimum
		// width and height before it is placed left of the title.
		Drawable drawable= getResources().getDrawable(R.drawable.linkage_detail_device);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		linkage_title.setCompoundDrawables(drawable,null,null,null);
		
		linkage_condition = (TextView) findViewById(R.id.linkage_condition);
		
		timePicker.setOnTimeChangedListener((TimePicker.OnTimeChangedListener) this);
		timerset_set_ok.setOnClickListener(this);
		timerset_set_cancel.setOnClickListener(this);
		timePicker.setOnTimeChangedListener(this);
		linkage_timer_opentime.setOnClickListener(this);
		linkage_timer_closetime.setOnClickListener(this);
		timer_repeat_date_7.setOnClickListener(this);
		timer_repeat_date_6.setOnClickListener(this);
		timer_repeat_date_5.setOnClickListener(this);
		timer_repeat_date_4.setOnClickListener(this);
		timer_repeat_date_3.setOnClickListener(this);
		timer_repeat_date_2.setOnClickListener(this);
		timer_repeat_date_1.setOnClickListener(this);
		linkage_body_layout.setOnClickListener(this);
		open_layout.setOnClickListener(this);
		close_layout.setOnClickListener(this);
		timer_sbt.setOnChangedListener(this);
		
		// The condition text starts hidden; initData may still fill it with a text from
		// LinkageUtil.
		linkage_condition.setVisibility(View.GONE);
		
		// Default open time is two minutes from now and close time ten minutes after that; at
		// 23:55 the fields show 23:57 and 00:07, because Calendar rolls over the hour and the day.
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.add(Calendar.MINUTE, 2);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// Hours and minutes are zero-padded to "HH:mm", the form that onClick parses and save
		// compares.
		linkage_timer_opentime.setText(new StringBuilder()
				.append((hour < 10) ? "0" + hour : hour).append(":")
				.append((minute < 10) ? "0" + minute : minute));
		
		calendar.add(Calendar.MINUTE, 10);
		int closeHour = calendar.get(Calendar.HOUR_OF_DAY);
		int closeMinute = calendar.get(Calendar.MINUTE);
		linkage_timer_closetime.setText(new StringBuilder()
				.append((closeHour < 10) ? "0" + closeHour : closeHour).append(":")
				.append((closeMinute < 10) ? "0" + closeMinute : closeMinute));
		
		// The title text marks which field the picker edits; onTimeChanged and Cancel compare it
		// against the open label to choose the field.
		timerset_set_title.setText(getResources().getString(R.string.timerset_open));
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
	}
	
	/**
	 * Fills the screen from stored linkage rows when the caller passed a sceneId; it has to run
	 * after initView because it writes into the views.
	 */
	protected void initData() {
		new Bundle();
		// The extras must carry the sceneId key; a missing key gives null and the loading below is
		// skipped.
		Bundle bundle = getIntent().getExtras();
		sceneId = bundle.getString("sceneId");
		
		if (sceneId != null && !"".equals(sceneId)) {
			// Loads every detail row of this linkage through a raw where-clause on linkageId.
			List<LinkageDetailModel> linkageDetails = LinkageDetailDao.getLinkageBySearch(SceneLinkageDeviceActivity.this, "linkageId='" + sceneId + "'");
			
			// Takes the device-state condition out of the rows; its trigger number fills trigNum
			// and its result later fills magnetometerMac.
			LinkageTempModel model = LinkageUtil.getDeviceStateInfo(linkageDetails);
			trigNum = model.getTrignum();
			if (trigNum != null && !"".equals(trigNum)) {
				// Trigger numbers 37 and 38 map to a plain open or close condition; other device
				// trigger numbers are matched against the first entry of each PC_DEVICE array to
				// get one of the labels open1 to close3.
				if("37".equals(trigNum)){
					isMagnetometerOpen = true;
					magnetometerMac = "open";
					linkage_condition.setText(LinkageUtil.getDeviceStateStr(this,trigNum));
				}else if("38".equals(trigNum)){
					isMagnetometerOpen = false;
					magnetometerMac = "close";
					linkage_condition.setText(LinkageUtil.getDeviceStateStr(this,trigNum));
				}else if(LinkageUtil.isPCDeviceTrigNum(trigNum)){
					// The same six comparisons repeat on every pass of this loop, and only the
					// first entry of each array is tested.
					for(int i = 0 ; i < LinkAgeTrigNumUtil.PC_DEVICE_TRIGNUM.length ; i++){
						if (trigNum.equals(LinkAgeTrigNumUtil.PC_DEVICE_OPEN1[0])) {
							isMagnetometerOpen = true;
							magnetometerMac = "open1";
							linkage_condition.setText(LinkageUtil.getDeviceStateStr(this,trigNum));
						}
						if (trigNum.equals(LinkAgeTrigNumUtil.PC_DEVICE_OPEN2[0])) {
							isMagnetometerOpen = true;
							magnetometerMac = "open2";
							linkage_condition.setText(LinkageUtil.getDeviceStateStr(this,trigNum));
						}
						if (trigNum.equals(LinkAgeTrigNumUtil.PC_DEVICE_OPEN3[0])) {
							isMagnetometerOpen = true;
							magnetometerMac = "open3";
							linkage_condition.setText(LinkageUtil.getDeviceStateStr(this,trigNum));
						}
						if (trigNum.equals(LinkAgeTrigNumUtil.PC_DEVICE_CLOSE1[0])) {
							isMagnetometerOpen = false;
							magnetometerMac = "close1";
							linkage_condition.setText(LinkageUtil.getDeviceStateStr(this,trigNum));
						}
						if (trigNum.equals(LinkAgeTrigNumUtil.PC_DEVICE_CLOSE2[0])) {
							isMagnetometerOpen = false;
							magnetometerMac = "close2";
							linkage_condition.setText(LinkageUtil.getDeviceStateStr(this,trigNum));
						}
						if (trigNum.equals(LinkAgeTrigNumUtil.PC_DEVICE_CLOSE3[0])) {
							isMagnetometerOpen = false;
							magnetometerMac = "close3";
							linkage_condition.setText(LinkageUtil.getDeviceStateStr(this,trigNum));
						}
					}
				}
				
				// Whichever branch ran, magnetometerMac ends up as the stored result of the
				// device-state row; the branches above still set isMagnetometerOpen and the
				// condition text.
				magnetometerMac = model.getResult();
			}
			
			if (linkageDetails != null && linkageDetails.size() > 0) {
				// The device address comes from the first row's mac together with the
				// ":deviceState" marker; linkageMac and checkMac both start from it, and the
				// device password is looked up for it.
				linkageMac = LinkageUtil.getMac(linkageDetails.get(0).getMac(), ":deviceState");
				checkMac = linkageMac;
				linkagePwd = DataUtil.getDevicePWD(SceneLinkageDeviceActivity.this, linkageMac);
				
				DeviceModel deviceModel = DeviceDao.getDeviceByMac(SceneLinkageDeviceActivity.this,linkageMac);
				// If the device is no longer stored locally, both addresses are cleared, so doSave
				// asks the user to pick a device first.
				if (deviceModel != null) {
					String title = getResources().getString(R.string.plug_conditions_1339) 
									+ MulDeviceUtil.getMulDeviceTitle(deviceModel,"") + "）";
					linkage_title.setText(title);
					
					// A timer row with a non-empty result turns the switch on and fills the
					// window: the result holds "open,close", each half is converted by
					// LinkageUtil.getTimer, and the repeat value becomes the digit string that
					// initRepeat reads.
					LinkageTempModel timer = LinkageUtil.getLinkageTimer(linkageDetails);
					if (timer != null) {
						timerTrigNum = timer.getTrignum();
						String result = timer.getResult();

						if (result != null && !"".equals(result)) {
							timer_sbt.setChecked(true);
							String openTime = LinkageUtil.getTimer(result.split(",")[0]);
							String closeTime = LinkageUtil.getTimer(result.split(",")[1]);
							String repart = timer.getRepart();
							timer_bg_layout.setVisibility(View.VISIBLE);
							linkage_timer_opentime.setText(openTime);
							linkage_timer_closetime.setText(closeTime);
							initRepeat(TimerUtil.getRepart(repart).getIndexStr());
						}
					}
				} else {
					linkageMac = "";
					checkMac = "";
				}
			}
		}
	}
	
	/**
	 * Builds the command and the result for the given device and closes this screen. doSave calls
	 * it for non-version-7 devices and handleMessage calls it after the link-list reply.
	 */
	private void save(String mac) {
		// Short-timeout progress dialog (800, against 12000 in doSave); on a normal run it is
		// dismissed again further down before the screen closes.
		myDialog = ShowDialogUtil.showSuperProgressDiaglog(
        		SceneLinkageDeviceActivity.this,
        		getResources().getString(R.string.title_alert),
        		getResources().getString(R.string.loading), 800,
        		new SuperProgressDialog.OnTimeOutListener() {

					@Override
					public void onTimeOut(SuperProgressDialog mDialog) {
						Toast.makeText(SceneLinkageDeviceActivity.this,
								"" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
					}
        		});
		
		// Walks dayFlag in index order: start is the first chosen day, where index 0 becomes 8 and
		// index i becomes i + 1, and repart collects ",i+1" for each chosen day. With flags 0 and
		// 3 set, start is 8 and repart is ",1,4"; with flags 2 and 5, start is 3 and repart is
		// ",3,6".
		boolean isRepeat = false;
		int start = 0;
		String repart = "";
		for (int i = 0; i < 7; i++) {
			if (dayFlag[i] && !isRepeat) {
				
				if (i == 0) {
					start = 8;
				} else {
					start = i + 1;
				}
				isRepeat = true;
			}
			if (dayFlag[i]) {
				repart += "," + (i + 1);
			}
		}
		
		String linkageRepeat,nowHours,openTime,closeTime,linkage_on,linkage_off,linkage_on_temp;
		// No chosen day gives "0"; otherwise the leading comma is dropped, so ",1,4" becomes
		// "1,4".
		if (!isRepeat) {
			linkageRepeat = "0";
		} else {
			linkageRepeat = repart.substring(1);
		}

		// The pattern splits on "-" into four parts, so part 3 is the "HH:mm:ss" clock time, for
		// example "09:15:42".
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd-HH:mm:ss");
		String time = simpleDateFormat.format(new Date());
		nowHours = time.split("-")[3];
		openTime = "" + linkage_timer_opentime.getText();
		closeTime = "" + linkage_timer_closetime.getText();
		// linkage_on and linkage_on_temp are the open and close dates worked out from start, the
		// "HH:mm" field text and isRepeat; the close date is also given the open date.
		linkage_on = TimerUtil.getDateForLinkage(start, openTime, isRepeat);

		linkage_on_temp = TimerUtil.getDateForLinkageAfter(
				start, closeTime, isRepeat, linkage_on);
		
		// The "HH:mm" times are compared as strings against "HH:mm:ss": "08:30" sorts before
		// "09:15:42". A time equal to the current minute also counts as earlier, since "09:15" is
		// a prefix of "09:15:42". Only when both times are past and open is before close are the
		// dates worked out again with TimerUtil.getDate.
		if (openTime.compareTo(nowHours) < 0) {
			if (closeTime.compareTo(nowHours) < 0) {
				if (openTime.compareTo(closeTime) < 0) {

					linkage_on = TimerUtil.getDate(start, openTime, isRepeat);
					linkage_on_temp = TimerUtil.getDate(start, closeTime, isRepeat, linkage_on);
				}
			}

		}
		
		LinkageTempModel onTemp = new LinkageTempModel();
		LinkageUtil util = new LinkageUtil();
		String send = "";
		String linkageTimer = "";
		String linkageDetail = "";
		
		Bundle bundle = new Bundle();
		// The timer segment is added only when the switch is on; it reuses the stored timer
		// trigger number or asks LinkageUtil for a new one.
		if (timer_sbt.getChecked()) {
			if (timerTrigNum == null || "".equals(timerTrigNum)) {
				timerTrigNum = LinkageUtil.getTrigNum(this, 0,false,true,mac);
			}

			// "none" means no trigger number is free, so saving stops with a message and no result
			// is returned to the caller.
			if ("none".equals(timerTrigNum)) {
				if(myDialog != null){
					myDialog.dismiss();
				}
				Toast.makeText(SceneLinkageDeviceActivity.this,
						getResources().getString(R.string.linkage_trigger_conditions_too_more_1341), Toast.LENGTH_LONG).show();
				return;
			}

			// Each segment starts with "%"; the leading one is stripped when the full command is
			// built below.
			send = "%"
					+ util.getLinkageChange(LinkageUtil.setLinkageTemp(onTemp,
							timerTrigNum, linkage_on, linkage_on_temp, linkageRepeat,
							"set"),mac,linkagePwd);
			
			// The detail starts with the time window, the time label followed by "08:30-08:40" and
			// a full-width space, for example.
			linkageTimer = getResources().getString(R.string.time_654) +openTime + "-" + closeTime + "　";
			
			bundle.putString("linkageRepeat", linkageRepeat);
		}
		
		// For version-7 devices that are the loaded device, the open/close choice stored in
		// magnetometerMac is turned into a fixed trigger number. The same mapping appears in
		// handleMessage for a device with no existing links.
		DeviceModel model=DeviceDao.getDeviceByMac(this, mac);
		// Only the loaded device is mapped here; for a newly picked version-7 device handleMessage
		// has already chosen a free trigNum before calling save.
		if(model.getVersion()==7 && mac.equals(linkageMac)){
			if("open1".equals(magnetometerMac)){
				trigNum="76";
			}else if("open2".equals(magnetometerMac)){
				trigNum="78";
			}else if("open3".equals(magnetometerMac)){
				trigNum="80";
			}else if("close1".equals(magnetometerMac)){
				trigNum="77";
			}else if("close2".equals(magnetometerMac)){
				trigNum="79";
			}else if("close3".equals(magnetometerMac)){
				trigNum="81";
			}	
		}
		
		// The device-state segment is always appended: trigNum with magnetometerMac as its result
		// and "none" for the two remaining fields.
		send += "%"
				+ util.getLinkageChange(LinkageUtil.setLinkageTemp(
				new LinkageTempModel(), trigNum, magnetometerMac, "none",
				"none", "set"),mac,linkagePwd);
		
		if("".equals(send)){
			return;
		}
		// The finished command is stored in SceneDetailNewActivity's static linakgeCMD for that
		// screen to use; this method sends nothing itself. Segments "%A%B" become
		// "wan_phone%%%linkageNumForSave%%%A%B%%%linkageSendMSGForSave%%%linkage".
		SceneDetailNewActivity.linakgeCMD="wan_phone%%%linkageNumForSave%%%"+send.substring(1)+"%%%linkageSendMSGForSave%%%"+"linkage";
		
		if(myDialog != null){
			myDialog.dismiss();
		}
		
		String title = "";
		DeviceModel deviceModel = DeviceDao.getDeviceByMac(SceneLinkageDeviceActivity.this,mac);
		title = getResources().getString(R.string.plug_conditions_1339) 
						+ MulDeviceUtil.getMulDeviceTitle(deviceModel,"") + "）";
		
		// Version-7 devices reuse the title text set by doclick or initData as the detail; other
		// devices describe the condition as plug open or plug close from isMagnetometerOpen.
		if(deviceModel.getVersion()==7){
			linkageDetail = linkageTimer + linkage_title.getText();
		}else{
			if (isMagnetometerOpen) {
				linkageDetail = linkageTimer + getResources().getString(R.string.plug_open_1342);
			} else {
				linkageDetail = linkageTimer + getResources().getString(R.string.plug_close_1343);
			}
		}
		
		// The caller reads linkageDetail, linkageTitle, deviceMac, dotype and, when the timer is
		// on, linkageRepeat from this result.
		bundle.putString("linkageDetail", linkageDetail);
		bundle.putString("linkageTitle", title);
		bundle.putString("deviceMac",mac);
		bundle.putString("dotype","deviceState");
		
		Intent intent = new Intent();
		intent.putExtras(bundle);
		SceneLinkageDeviceActivity.this.setResult(RESULT_OK, intent);
		// The list screen is closed through its static instance as well, so both screens close
		// together after a save.
		SceneLinkageListActivity.sceneLinkageListActivity.finish();
		SceneLinkageDeviceActivity.this.finish();
	}
	
	/**
	 * Starts a save for the selected device: a version-7 device first needs its current link list,
	 * so the save goes on in handleMessage; other devices are saved at once.
	 */
	private void doSave(){
		DeviceModel deviceModel = DeviceDao.getDeviceByMac(SceneLinkageDeviceActivity.this,checkMac);
		if(deviceModel != null && deviceModel.getVersion() == 7){
			// Longer progress dialog that covers the network round trip; its timeout only shows a
			// message.
			myDialog = ShowDialogUtil.showSuperProgressDiaglog(
					SceneLinkageDeviceActivity.this,
					getResources().getString(R.string.title_alert),
					getResources().getString(R.string.loading), 12000,
					new SuperProgressDialog.OnTimeOutListener() {

						@Override
						public void onTimeOut(SuperProgressDialog mDialog) {
							Toast.makeText(SceneLinkageDeviceActivity.this,
									"" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
						}
					});
			
			if(checkMac != null && !"".equals(checkMac)){
				// The query goes to checkMac's getPlcLinklist address on the configured XMPP
				// server, with a "%"-separated body of device, password, "check" and the command
				// name.
				String to = checkMac +"@"+"getPlcLinklist."+CommonMap.XMPPSERVERADDRESS;
				String message = "wan_phone%" + checkMac + "%" + DataUtil.getDevicePWD(SceneLinkageDeviceActivity.this,checkMac) + "%" 
						+ "check"+ "%"+ "getPlcLinklist";
				// Smart2Thread runs on its own thread; the reply this screen acts on is the one
				// receiveMsg forwards as message 1231.
				Smart2Thread connThread = new Smart2Thread(message, to,SceneLinkageDeviceActivity.this, phoneMac, handler,deviceModel,"getPlcLinklist",minaHandler);
				connThread.start();
			}else{
				Toast.makeText(SceneLinkageDeviceActivity.this,
						getResources().getString(R.string.select_plug_device_first_1340), Toast.LENGTH_LONG).show();
			}
		}else{
			// The non-version-7 path uses linkageMac, which initData or doclick sets for version
			// 2/5 devices.
			if(linkageMac != null && !"".equals(linkageMac)){
				save(linkageMac);
			}else{
				Toast.makeText(SceneLinkageDeviceActivity.this,
						getResources().getString(R.string.select_plug_device_first_1340), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Alternative header with the same behaviour as the common header set up in onCreate: the
	 * title and the back button ask to save when isChanged, and the right button saves.
	 */
	@Override
	public void initHongMiHeader() {
		TextView linkage_finish_ok = (TextView) findViewById(R.id.hongmi_header_title);
		linkage_finish_ok.setText(getResources().getString(R.string.linkage_mc_title));
		linkage_finish_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isChanged){
	    			DialogInterface.OnClickListener saveListener =new DialogInterface.OnClickListener(){
	    				@Override
	    				public void onClick(DialogInterface dialog,int which){
	    					doSave();
	    				}
	    			};
	    			DialogInterface.OnClickListener noSaveListener =new DialogInterface.OnClickListener(){
	    				@Override
	    				public void onClick(DialogInterface dialog, int which) {
	    					finish();
	    				}
	    			};
	    			AlertUtil.showDialog(SceneLinkageDeviceActivity.this, getResources().getString(R.string.prompt),
							getResources().getString(R.string.save_or_not_649),
							getResources().getString(R.string.save),
							getResources().getString(R.string.no_650), saveListener, noSaveListener);
				}else{
					finish();
				}
			}
		});
		ImageButton linkage_finish_back = (ImageButton) findViewById(R.id.hongmi_header_back);
		linkage_finish_back.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the finger lifting acts, so one tap opens at most one dialog; all other
				// touch events are consumed.
				if(event.getAction() != MotionEvent.ACTION_UP) return true;
				if(isChanged){
	    			DialogInterface.OnClickListener saveListener =new DialogInterface.OnClickListener(){
	    				@Override
	    				public void onClick(DialogInterface dialog,int which){
	    					doSave();
	    				}
	    			};
	    			DialogInterface.OnClickListener noSaveListener =new DialogInterface.OnClickListener(){
	    				@Override
	    				public void onClick(DialogInterface dialog, int which) {
	    					finish();
	    				}
	    			};
	    			AlertUtil.showDialog(SceneLinkageDeviceActivity.this, getResources().getString(R.string.prompt),
							getResources().getString(R.string.save_or_not_649),
							getResources().getString(R.string.save),
							getResources().getString(R.string.no_650), saveListener, noSaveListener);
				}else{
					finish();
				}
				return true;
			}
		});

		ImageButton linkage_finish_ok_btn = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
		linkage_finish_ok_btn.setImageResource(R.drawable.complete_button);
		linkage_finish_ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSave();
			}
		});
	}
	
	/**
	 * Handles the link-list reply: chooses the trigger number for the version-7 condition, then
	 * calls save(checkMac). It returns false on every path.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		String result = "" + msg.obj;
		// reply to the getPlcLinklist query sent by doSave()
		if (msg.what == 1231) {
			if(myDialog != null){
				myDialog.dismiss();
			}
			// The reply is "%"-separated; field 3 lists the device's existing links separated by
			// "&", each starting with its trigger number before "#". A field "A#x&B#y" gives links
			// with numbers A and B.
			String items[] = result.split("%")[3].split("&");

			// A reply containing "%%" is taken as having no existing links, so the first fixed
			// number for the label is used.
			if(result.contains("%%")){
				if("open1".equals(magnetometerMac)){
					trigNum="76";
				}else if("open2".equals(magnetometerMac)){
					trigNum="78";
				}else if("open3".equals(magnetometerMac)){
					trigNum="80";
				}else if("close1".equals(magnetometerMac)){
					trigNum="77";
				}else if("close2".equals(magnetometerMac)){
					trigNum="79";
				}else if("close3".equals(magnetometerMac)){
					trigNum="81";
				}
			}else{
				// For a device other than the loaded one, the first number in the label's
				// PC_DEVICE array that no existing link uses is chosen; if the array lists A then
				// C and the links use A and B, C is chosen. Picking the loaded device again keeps
				// the current trigNum.
				if(!checkMac.equals(linkageMac)){
					boolean find=true;
					
					if("open1".equals(magnetometerMac)){
						// find is reset on each pass of the outer loop, so it ends true only if
						// the last tested number was free.
						for(int i = 0 ; i < LinkAgeTrigNumUtil.PC_DEVICE_OPEN1.length ; i ++){
							find=true;	
							for(int j = 0 ; j < items.length ; j++){
								String num = items[j].split("#")[0];
								if(LinkAgeTrigNumUtil.PC_DEVICE_OPEN1[i].equals(num)){
									find=false;
									break;
								}
							}
							
							if(find){
								trigNum = LinkAgeTrigNumUtil.PC_DEVICE_OPEN1[i];
								break;
							}
						}
						
						// Every number of the array is already in use: stop with a message and do
						// not save. The five branches below follow the same pattern.
						if(!find){
							if(myDialog != null){
								myDialog.dismiss();
							}
							Toast.makeText(SceneLinkageDeviceActivity.this,getResources().getString(R.string.socket_one_point_linkage_638), Toast.LENGTH_LONG).show();
							return false;
						}	
					}else if("open2".equals(magnetometerMac)){
						for(int i = 0 ; i < LinkAgeTrigNumUtil.PC_DEVICE_OPEN2.length ; i ++){
							find=true;	
							for(int j = 0 ; j < items.length ; j++){
								String num = items[j].split("#")[0];
								if(LinkAgeTrigNumUtil.PC_DEVICE_OPEN2[i].equals(num)){
									find=false;
									break;
								}
							}
							
							if(find){
								trigNum = LinkAgeTrigNumUtil.PC_DEVICE_OPEN2[i];
								break;
							}
						}
						
						if(!find){
							if(myDialog != null){
								myDialog.dismiss();
							}
							Toast.makeText(SceneLinkageDeviceActivity.this,getResources().getString(R.string.socket_two_point_linkage_638), Toast.LENGTH_LONG).show();
							return false;
						}
					}else if("open3".equals(magnetometerMac)){
						for(int i = 0 ; i < LinkAgeTrigNumUtil.PC_DEVICE_OPEN3.length ; i ++){
							find=true;	
							for(int j = 0 ; j < items.length ; j++){
								String num = items[j].split("#")[0];
								if(LinkAgeTrigNumUtil.PC_DEVICE_OPEN3[i].equals(num)){
									find=false;
									break;
								}
							}
							
							if(find){
								trigNum = LinkAgeTrigNumUtil.PC_DEVICE_OPEN3[i];
								break;
							}
						}
						
						if(!find){
							if(myDialog != null){
								myDialog.dismiss();
							}
							Toast.makeText(SceneLinkageDeviceActivity.this,getResources().getString(R.string.socket_three_point_linkage_638), Toast.LENGTH_LONG).show();
							return false;
						}
					}else if("close1".equals(magnetometerMac)){
						for(int i = 0 ; i < LinkAgeTrigNumUtil.PC_DEVICE_CLOSE1.length ; i ++){
							find=true;	
							for(int j = 0 ; j < items.length ; j++){
								String num = items[j].split("#")[0];
								if(LinkAgeTrigNumUtil.PC_DEVICE_CLOSE1[i].equals(num)){
									find=false;
									break;
								}
							}
							
							if(find){
								trigNum = LinkAgeTrigNumUtil.PC_DEVICE_CLOSE1[i];
								break;
							}
						}
						
						if(!find){
							if(myDialog != null){
								myDialog.dismiss();
							}
							Toast.makeText(SceneLinkageDeviceActivity.this,getResources().getString(R.string.socket_one_point_off_linkage_638), Toast.LENGTH_LONG).show();
							return false;
						}
					}else if("close2".equals(magnetometerMac)){
						for(int i = 0 ; i < LinkAgeTrigNumUtil.PC_DEVICE_CLOSE2.length ; i ++){
							find=true;	
							for(int j = 0 ; j < items.length ; j++){
								String num = items[j].split("#")[0];
								if(LinkAgeTrigNumUtil.PC_DEVICE_CLOSE2[i].equals(num)){
									find=false;
									break;
								}
							}
							
							if(find){
								trigNum = LinkAgeTrigNumUtil.PC_DEVICE_CLOSE2[i];
								break;
							}
						}
						
						if(!find){
							if(myDialog != null){
								myDialog.dismiss();
							}
							Toast.makeText(SceneLinkageDeviceActivity.this,getResources().getString(R.string.socket_two_point_off_linkage_638), Toast.LENGTH_LONG).show();
							return false;
						}
					}else if("close3".equals(magnetometerMac)){
						for(int i = 0 ; i < LinkAgeTrigNumUtil.PC_DEVICE_CLOSE3.length ; i ++){
							find=true;	
							for(int j = 0 ; j < items.length ; j++){
								String num = items[j].split("#")[0];
								if(LinkAgeTrigNumUtil.PC_DEVICE_CLOSE3[i].equals(num)){
									find=false;
									break;
								}
							}
							
							if(find){
								trigNum = LinkAgeTrigNumUtil.PC_DEVICE_CLOSE3[i];
								break;
							}
						}
						
						if(!find){
							if(myDialog != null){
								myDialog.dismiss();
							}
							Toast.makeText(SceneLinkageDeviceActivity.this,getResources().getString(R.string.socket_three_point_off_linkage_638), Toast.LENGTH_LONG).show();
							return false;
						}
					}
				}
			}
			
			// Reached for every message 1231 unless all numbers of the label were taken.
			save(checkMac);
		}
		return false;
	}
	
	/**
	 * The switch only shows or hides the timer panel and does not set isChanged; save reads the
	 * switch state itself.
	 */
	@Override
	public void OnChanged(SwitchButton sbtnOFFON, boolean checkState) {
		if (checkState) {
			timer_bg_layout.setVisibility(View.VISIBLE);

		} else {
			timer_bg_layout.setVisibility(View.GONE);

		}
	}

	
	@Override
	public void onClick(View v) {
		// Every click counts as a change, including opening the picker and pressing Cancel.
		isChanged = true;
		switch(v.getId()){
		case R.id.open_layout:
		case R.id.linkage_timer_opentime:
			timePicker.setVisibility(View.VISIBLE);
			timepicker_main.setVisibility(View.VISIBLE);
			// The title is set before the picker values because setting the picker can fire
			// onTimeChanged, which writes into the field the title names.
			timerset_set_title.setText(getResources().getString(R.string.timerset_open));
			// The field text is "HH:mm"; it is kept for Cancel and split at ":" to load the
			// picker.
			String temp_opentime = linkage_timer_opentime.getText() + "";
			timeBeforeEdit = temp_opentime;
			int hours = Integer.parseInt(temp_opentime.split(":")[0]);
			int minute = Integer.parseInt(temp_opentime.split(":")[1]);
			timePicker.setCurrentHour(hours);
			timePicker.setCurrentMinute(minute);
			break;
		case R.id.close_layout:
		case R.id.linkage_timer_closetime:
			timePicker.setVisibility(View.VISIBLE);
			timepicker_main.setVisibility(View.VISIBLE);
			timerset_set_title.setText(getResources().getString(R.string.timerset_close));
			String temp_closetime = linkage_timer_closetime.getText() + "";
			timeBeforeEdit = temp_closetime;
			int hours_2 = Integer.parseInt(temp_closetime.split(":")[0]);
			int minute_2 = Integer.parseInt(temp_closetime.split(":")[1]);
			timePicker.setCurrentHour(hours_2);
			timePicker.setCurrentMinute(minute_2);
			break;
		case R.id.timerset_set_ok:
			// OK keeps the value already written by onTimeChanged and only hides the picker.
			timepicker_main.setVisibility(View.GONE);
			timePicker.setVisibility(View.GONE);
			break;
		case R.id.timerset_set_cancel:
			// The title tells which field was being edited, so the saved text goes back into that
			// one.
			if (getResources().getString(R.string.timerset_open).equals(timerset_set_title.getText())) {
				linkage_timer_opentime.setText(timeBeforeEdit);
			} else {
				linkage_timer_closetime.setText(timeBeforeEdit);
			}
			timepicker_main.setVisibility(View.GONE);
			timePicker.setVisibility(View.GONE);
			break;
		case R.id.timer_repeat_date_1:
			// Buttons 1 to 6 toggle dayFlag[1] to dayFlag[6] and swap between the normal and
			// pressed backgrounds.
			if (dayFlag[1]) {
				timer_repeat_date_1.setBackgroundResource(R.drawable.timer_repart_bg);
				dayFlag[1] = false;
			} else {
				timer_repeat_date_1.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
				dayFlag[1] = true;
			}
			break;
		case R.id.timer_repeat_date_2:
			if (dayFlag[2]) {
				timer_repeat_date_2.setBackgroundResource(R.drawable.timer_repart_bg);
				dayFlag[2] = false;
			} else {
				timer_repeat_date_2.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
				dayFlag[2] = true;
			}
			break;
		case R.id.timer_repeat_date_3:
			if (dayFlag[3]) {
				timer_repeat_date_3.setBackgroundResource(R.drawable.timer_repart_bg);
				dayFlag[3] = false;
			} else {
				timer_repeat_date_3.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
				dayFlag[3] = true;
			}
			break;
		case R.id.timer_repeat_date_4:
			if (dayFlag[4]) {
				timer_repeat_date_4.setBackgroundResource(R.drawable.timer_repart_bg);
				dayFlag[4] = false;
			} else {
				timer_repeat_date_4.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
				dayFlag[4] = true;
			}
			break;
		case R.id.timer_repeat_date_5:
			if (dayFlag[5]) {
				timer_repeat_date_5.setBackgroundResource(R.drawable.timer_repart_bg);
				dayFlag[5] = false;
			} else {
				timer_repeat_date_5.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
				dayFlag[5] = true;
			}
			break;
		case R.id.timer_repeat_date_6:
			if (dayFlag[6]) {
				timer_repeat_date_6.setBackgroundResource(R.drawable.timer_repart_bg);
				dayFlag[6] = false;
			} else {
				timer_repeat_date_6.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
				dayFlag[6] = true;
			}
			break;
		case R.id.timer_repeat_date_7:
			// Button 7 uses index 0, which save turns into start value 8 and day 1 of the repeat
			// list.
			if (dayFlag[0]) {
				timer_repeat_date_7.setBackgroundResource(R.drawable.timer_repart_bg);
				dayFlag[0] = false;
			} else {
				timer_repeat_date_7.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
				dayFlag[0] = true;
			}
			break;
		case R.id.linkage_body_layout:
			// Offers only shortcut devices of version 2, 5 or 7; with none, the user sees a notice
			// with a shop link instead.
			List<ShortCutModel> shortCutModels = ShortcutDao.getShortDeviceList(SceneLinkageDeviceActivity.this);
			if(shortCutModels != null && shortCutModels.size() > 0){
				final List<DeviceModel> devices = new ArrayList<DeviceModel>();
				for(int i = 0 ; i < shortCutModels.size();i++){
					
					DeviceModel deviceModel = DeviceDao.getDeviceByMac(SceneLinkageDeviceActivity.this,shortCutModels.get(i).getDeviceMac());
					
					if(deviceModel.getVersion()==2||deviceModel.getVersion()==5||deviceModel.getVersion()==7){
						devices.add(deviceModel);
					}
				}
				
				final String [] lists = new String [devices.size()];
				for(int i = 0 ; i < devices.size() ;i++){
					lists[i] = MulDeviceUtil.getMulDeviceTitle(devices.get(i),"");
				}
				
				// Shortcuts exist but none is version 2, 5 or 7: the same notice as when there are
				// no shortcuts at all.
				if(lists.length == 0){
					DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					};
					DialogInterface.OnClickListener buyNowListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DataUtil.openWeb(SceneLinkageDeviceActivity.this,DataUtil.getShopURL(SceneLinkageDeviceActivity.this,"k2pro"));
						}
					};
					AlertUtil.showDialog(SceneLinkageDeviceActivity.this,getResources().getString(
									R.string.prompt),
							getResources().getString(
									R.string.function_applies_only_k2_k2pro_1344),
							getResources().getString(
									R.string.auto_ok),
							getResources().getString(
									R.string.buy_it_now_785), okListener,
							buyNowListener);
					return;
				}
				
				// chooseListener records the row picked in the device list; clickListener reads it
				// when the dialog button is pressed.
				final ChoiceOnClickListener chooseListener = new ChoiceOnClickListener();
				final String title = getResources().getString(R.string.select_device_1350);
				
				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						final DeviceModel choosedeviceModel = devices.get(chooseListener.getWhich());
						// This local linkageMac hides the field; the field itself only changes
						// later, in doclick.
						final String linkageMac = choosedeviceModel.getMac();
						
						DeviceModel deviceModel = DeviceDao.getDeviceByMac(SceneLinkageDeviceActivity.this,linkageMac);
						if(deviceModel!=null && (deviceModel.getVersion()==2||deviceModel.getVersion()==5)){
							// Version 2/5 devices show the version notice once per visit: onCreate
							// set the flag to true and this clears it.
							if(LocalInfoUtil.getBooleanValueFromSP(SceneLinkageDeviceActivity.this,"linkage","isFirst_device")){
								LocalInfoUtil.saveValue(SceneLinkageDeviceActivity.this, "linkage", "isFirst_device", false);
								new AlertDialog.Builder(new ContextThemeWrapper(SceneLinkageDeviceActivity.this,R.style.MaterialDesign))
										.setTitle(getResources().getString(R.string.prompt))
								        .setMessage(getResources().getString(R.string.only_support_version_661))
								        .setNegativeButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
								          @Override
								          public void onClick(DialogInterface dialog, int which) {
								        	  doclick(linkageMac,choosedeviceModel);
								          }
								        }).create().show();
							}else{
								doclick(linkageMac,choosedeviceModel);
							}
						}else if(deviceModel!=null && choosedeviceModel.getVersion()==7){
							doclick(linkageMac,choosedeviceModel);
						}
					}
				};
				
				LinkageUtil.getBuilder(SceneLinkageDeviceActivity.this, title, lists, clickListener, chooseListener);
			}else{
				DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				};
				DialogInterface.OnClickListener buyNowListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DataUtil.openWeb(SceneLinkageDeviceActivity.this,DataUtil.getShopURL(SceneLinkageDeviceActivity.this,"k2pro"));
					}
				};
				AlertUtil.showDialog(SceneLinkageDeviceActivity.this,getResources().getString(
								R.string.prompt),
						getResources().getString(
								R.string.function_applies_only_k2_k2pro_1344),
						getResources().getString(
								R.string.auto_ok),
						getResources().getString(
								R.string.buy_it_now_785), okListener,
						buyNowListener);
				return;
			}
			break;
		}
	}
	
	/**
	 * Shows the condition list for the picked device and stores the choice in the shared fields.
	 * Version-7 devices offer six labelled conditions; other devices offer open or close and need
	 * a trigger number at once.
	 */
	private void doclick(final String linkageMac, final DeviceModel choosedeviceModel){
		chooseStatusListener = new ChoiceOnClickListener();
		btnStatusListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				DeviceModel deviceModle = DeviceDao.getDeviceByMac(SceneLinkageDeviceActivity.this,linkageMac);
				if(deviceModle != null && deviceModle.getVersion()==7){
					// Rows 0 to 5 map in order to open1, close1, open2, close2, open3 and close3.
					if(chooseStatusListener.getWhich() == 0){
						magnetometerMac = "open1";
						linkage_title.setText(getResources().getString(R.string.plugOpen1)+"("+MulDeviceUtil.getMulDeviceTitle(choosedeviceModel,"")+"）");
						isMagnetometerOpen = true;
					}else if(chooseStatusListener.getWhich() == 1){
						magnetometerMac = "close1";
						linkage_title.setText(getResources().getString(R.string.plugClose1)+"("+MulDeviceUtil.getMulDeviceTitle(choosedeviceModel,"")+"）");
						isMagnetometerOpen = false;
					}else if(chooseStatusListener.getWhich() == 2){
						checkMac = linkageMac;
						magnetometerMac = "open2";
						linkage_title.setText(getResources().getString(R.string.plugOpen2)+"("+MulDeviceUtil.getMulDeviceTitle(choosedeviceModel,"")+"）");
						isMagnetometerOpen = true;
					}else if(chooseStatusListener.getWhich() == 3){
						magnetometerMac = "close2";
						linkage_title.setText(getResources().getString(R.string.plugClose2)+"("+MulDeviceUtil.getMulDeviceTitle(choosedeviceModel,"")+"）");
						isMagnetometerOpen = false;
					}else if(chooseStatusListener.getWhich() == 4){
						magnetometerMac = "open3";
						linkage_title.setText(getResources().getString(R.string.plugOpen3)+"("+MulDeviceUtil.getMulDeviceTitle(choosedeviceModel,"")+"）");
						isMagnetometerOpen = true;
					}else if(chooseStatusListener.getWhich() == 5){
						magnetometerMac = "close3";
						linkage_title.setText(getResources().getString(R.string.plugClose3)+"("+MulDeviceUtil.getMulDeviceTitle(choosedeviceModel,"")+"）");
						isMagnetometerOpen = false;
					}
					
					// Only checkMac and the password change, not linkageMac, so handleMessage and
					// save can tell whether this is the loaded device; the trigger number is
					// chosen later.
					checkMac = linkageMac;
					linkagePwd = DataUtil.getDevicePWD(SceneLinkageDeviceActivity.this, checkMac);
					return ;
				}
				
				if(chooseStatusListener.getWhich() == 0){
					String linkage_trigNum = "";

					// With no trigger number yet, a new one is requested; "none" means none is
					// free and the choice is dropped without changing any field.
					if(trigNum == null || "".equals(trigNum)){
						linkage_trigNum = LinkageUtil.getTrigNum(
								SceneLinkageDeviceActivity.this, 6,true, true,linkageMac);

						if ("none".equals(linkage_trigNum)) {
							Toast.makeText(SceneLinkageDeviceActivity.this,
									getResources().getString(R.string.linkage_trigger_conditions_too_more_1345),
									Toast.LENGTH_LONG).show();
							return;
						}
					}else{

						linkage_trigNum = "";
						// Choosing open again on the loaded device that was already open keeps the
						// current trigNum; any other case requests a new number.
						if(linkageMac.equals(SceneLinkageDeviceActivity.this.linkageMac) 
								&& isMagnetometerOpen){
							linkage_trigNum =  "";
						}else{
							linkage_trigNum = LinkageUtil.getTrigNum(
									SceneLinkageDeviceActivity.this, 6,true, true,linkageMac);
						}

						if ("none".equals(linkage_trigNum)) {
							Toast.makeText(SceneLinkageDeviceActivity.this,
									getResources().getString(R.string.linkage_trigger_conditions_too_more_1345),
									Toast.LENGTH_LONG).show();
							return;
						}

						if("".equals(linkage_trigNum)){
							linkage_trigNum = trigNum;
						}
					}
					
					magnetometerMac = "open";
					trigNum = linkage_trigNum;
					linkage_title.setText(getResources().getString(R.string.plug_open_1346)+MulDeviceUtil.getMulDeviceTitle(choosedeviceModel,"")+"）");
					
					isMagnetometerOpen = true;
				}else{
					// Close mirrors open, passing false to getTrigNum and keeping trigNum only
					// when the loaded device was already set to close.
					String linkage_trigNum = "";
					if(trigNum == null || "".equals(trigNum)){
						linkage_trigNum = LinkageUtil.getTrigNum(
								SceneLinkageDeviceActivity.this, 6,true, false,linkageMac);
						if ("none".equals(linkage_trigNum)) {
							Toast.makeText(SceneLinkageDeviceActivity.this,
									getResources().getString(R.string.conditions_too_more_1347),
									Toast.LENGTH_LONG).show();
							return;
						}
					}else{
						linkage_trigNum = "";
						if(linkageMac.equals(SceneLinkageDeviceActivity.this.linkageMac) 
								&& !isMagnetometerOpen){
							linkage_trigNum = "";
						}else{
							linkage_trigNum = LinkageUtil.getTrigNum(
									SceneLinkageDeviceActivity.this, 6,true, false,linkageMac);
						}
						
						if ("none".equals(linkage_trigNum)) {
							Toast.makeText(SceneLinkageDeviceActivity.this,
									getResources().getString(R.string.conditions_too_more_1347),
									Toast.LENGTH_LONG).show();
							return;
						}
						
						if("".equals(linkage_trigNum)){
							linkage_trigNum = SceneLinkageDeviceActivity.this.trigNum;
						}
					}
					
					trigNum = linkage_trigNum;
					magnetometerMac = "close";
					linkage_title.setText(getResources().getString(R.string.plug_close_1348)+MulDeviceUtil.getMulDeviceTitle(choosedeviceModel,"")+"）");
					isMagnetometerOpen = false;
				}
				
				// The picked device becomes both linkageMac and checkMac, so doSave saves it
				// directly through save.
				SceneLinkageDeviceActivity.this.linkageMac = linkageMac;
				checkMac = linkageMac;
				linkagePwd = DataUtil.getDevicePWD(SceneLinkageDeviceActivity.this, SceneLinkageDeviceActivity.this.linkageMac);
			}
		};
		
		String title = "";
		
		// Both lists share btnStatusListener, whose version check matches the rows offered here.
		if(choosedeviceModel.getVersion()==7){
			String [] dialogList = new String [] {
					getResources().getString(R.string.plugOpen1),
					getResources().getString(R.string.plugClose1),
					getResources().getString(R.string.plugOpen2),
					getResources().getString(R.string.plugClose2),
					getResources().getString(R.string.plugOpen3),
					getResources().getString(R.string.plugClose3)
			};
			
			title = getResources().getString(R.string.select_condition_1349);
			
			LinkageUtil.getBuilder(SceneLinkageDeviceActivity.this, title, dialogList, btnStatusListener, chooseStatusListener);
		}else{
			String [] dialogList = new String [] {
					getResources().getString(R.string.plug_open_1342),
					getResources().getString(R.string.plug_close_1343)
			};
			
			title = getResources().getString(R.string.select_condition_1349);
			
			LinkageUtil.getBuilder(SceneLinkageDeviceActivity.this, title, dialogList, btnStatusListener, chooseStatusListener);
		}
	}
	
	/**
	 * Writes each picker change straight into the field named by the picker title, so the text
	 * always follows the picker.
	 */
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

		if (getResources().getString(R.string.timerset_open).equals(
				timerset_set_title.getText())) {
			linkage_timer_opentime.setText(new StringBuilder()
					.append((hourOfDay < 10) ? "0" + hourOfDay : hourOfDay)
					.append(":")
					.append((minute < 10) ? "0" + minute : minute));
		} else {
			// 显示关闭按钮上的时间。
			linkage_timer_closetime.setText(new StringBuilder()
					.append((hourOfDay < 10) ? "0" + hourOfDay : hourOfDay)
					.append(":")
					.append((minute < 10) ? "0" + minute : minute));

		}
	}
	
	/**
	 * Sets dayFlag and the button backgrounds from a digit string: digit d from 1 to 6 turns on
	 * button d, 0 turns on button 7, "9" turns all on and "8" turns all off. "135" turns on
	 * buttons 1, 3 and 5 and clears the rest.
	 */
	private void initRepeat(final String value) {
		if (value.equals("8")) {
			timer_repeat_date_1.setBackgroundResource(R.drawable.timer_repart_bg);
			dayFlag[1] = false;
		} else if (value.contains("1") || value.equals("9")) {
			timer_repeat_date_1.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
			dayFlag[1] = true;
		} else {
			timer_repeat_date_1.setBackgroundResource(R.drawable.timer_repart_bg);
			dayFlag[1] = false;
		}
		if (value.contains("2") || "9".equals(value)) {
			timer_repeat_date_2.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
			dayFlag[2] = true;
		} else {
			timer_repeat_date_2.setBackgroundResource(R.drawable.timer_repart_bg);
			dayFlag[2] = false;
		}
		if (value.contains("3") || "9".equals(value)) {
			timer_repeat_date_3.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
			dayFlag[3] = true;
		} else {
			timer_repeat_date_3.setBackgroundResource(R.drawable.timer_repart_bg);
			dayFlag[3] = false;
		}
		if (value.contains("4") || "9".equals(value)) {
			timer_repeat_date_4.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
			dayFlag[4] = true;
		} else {
			timer_repeat_date_4.setBackgroundResource(R.drawable.timer_repart_bg);
			dayFlag[4] = false;
		}
		if (value.contains("5") || "9".equals(value)) {
			timer_repeat_date_5.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
			dayFlag[5] = true;
		} else {
			timer_repeat_date_5.setBackgroundResource(R.drawable.timer_repart_bg);
			dayFlag[5] = false;
		}
		if (value.contains("6") || "9".equals(value)) {
			timer_repeat_date_6.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
			dayFlag[6] = true;
		} else {
			timer_repeat_date_6.setBackgroundResource(R.drawable.timer_repart_bg);
			dayFlag[6] = false;
		}
		if (value.contains("0") || "9".equals(value)) {
			timer_repeat_date_7.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
			dayFlag[0] = true;
		} else {
			timer_repeat_date_7.setBackgroundResource(R.drawable.timer_repart_bg);
			dayFlag[0] = false;
		}
	}
	
	/**
	 * The back key behaves like the header's back button: it asks to save when isChanged, and
	 * otherwise closes.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys are still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(isChanged){
    			DialogInterface.OnClickListener saveListener =new DialogInterface.OnClickListener(){
    				@Override
    				public void onClick(DialogInterface dialog,int which){
    					doSave();
    				}
    			};
    			DialogInterface.OnClickListener noSaveListener =new DialogInterface.OnClickListener(){
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					finish();
    				}
    			};
    			AlertUtil.showDialog(SceneLinkageDeviceActivity.this, getResources().getString(R.string.prompt),
						getResources().getString(R.string.save_or_not_649),
						getResources().getString(R.string.save),
						getResources().getString(R.string.no_650), saveListener, noSaveListener);
			}else{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Left empty: a change of the XMPP connection changes nothing on this screen.
	 */
	@Override
	public void XmppConnectionEvent(XmppConnectionEvent xmppConnectionEvent) {

	}

	@Override
	public void doReceive(Intent intent) {

	}

	/**
	 * Left empty: the save dialogs handle timeouts with their own timer and message.
	 */
	@Override
	public void doWhenTimeOut(IoSession session) {
		
	}

	@Override
	public void receiveMsg(Object data) {
		// Only link-list acknowledgements are forwarded, as message 1231, so handleMessage does
		// its view work on the main thread.
		if(("" + data).endsWith("getPlcLinklist_ack")) {
			Message msg = Message.obtain();
			msg.what = 1231;
			msg.obj = "" + data;
			handler.sendMessage(msg);
		}
	}
}
