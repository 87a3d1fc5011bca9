/*
 * Builds one doorbell-triggered linkage for a scene: the user picks an authorized doorbell, one of
 * its button nodes and a short or long press, and may add a timer window with repeat days. Picking
 * a doorbell sends a node query. Saving sends a request for the rules already on the doorbell.
 * Both replies come back through receiveMsg and doBack to the Handler, which runs handleMessage.
 * The save reply picks a free trignum, builds the command into SceneDetailNewActivity.linakgeCMD
 * and returns a summary as result extras. linkageMac, linkagePwd, selectedDoorbell, selectedNode,
 * doorbellNodeVal1, trigNum and dayFlag carry state between these steps.
 */
package com.brilavel.smartknorns.activity.doorbell;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.SceneDetailNewActivity;
import com.brilavel.smartknorns.activity.SceneLinkageListActivity;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.BitmapUtil;
import com.brilavel.smartknorns.commonutil.ChoiceOnClickListener;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LinkageUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.PhoneInfoUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DoorbellNodeDao;
import com.brilavel.smartknorns.database.dao.LinkageDetailDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DoorbellNodeModel;
import com.brilavel.smartknorns.database.model.LinkageDetailModel;
import com.brilavel.smartknorns.database.model.LinkageTempModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.mina.core.session.IoSession;

/**
 * 联动选择门铃动作
 */
public class SceneLinkageDoorbellActivity extends RootActivity implements
		Handler.Callback, TimePicker.OnTimeChangedListener, View.OnClickListener,
		SwitchButton.OnChangedListener, MinaListener, MinaResponseTimeOutListener {

	/** 定时器界面相关 */
	private TextView linkage_timer_opentime, linkage_timer_closetime;
	private TextView timerset_set_ok, timerset_set_cancel, timerset_set_title;
	/**
	 * Holds the open or close time as it was when the picker opened, so the cancel button can
	 * restore it after onTimeChanged has already rewritten the field live.
	 */
	private String timeBeforeEdit = "";
	private TimePicker timePicker;
	private Button timer_repeat_date_1, timer_repeat_date_2,
			timer_repeat_date_3, timer_repeat_date_4, timer_repeat_date_5,
			timer_repeat_date_6, timer_repeat_date_7;

	/**
	 * Repeat-day flags. Index 0 belongs to timer_repeat_date_7 and indices 1 to 6 belong to
	 * timer_repeat_date_1 to 6. On save, index i becomes day number i + 1, so button 7 is sent as
	 * day 1.
	 */
	private boolean[] dayFlag = new boolean[7];
	private RelativeLayout close_layout, open_layout, timepicker_main,
			linkage_body_layout;
	/** 定时器按钮 */
	private SwitchButton timer_sbt;
	private LinearLayout timer_bg_layout;

	/**
	 * Doorbell currently chosen. It is set from the stored linkage in initData or from the device
	 * dialog in onClick, and compared with orgDoorbell on save.
	 */
	private DeviceModel selectedDoorbell;
	/**
	 * Doorbell of the stored linkage when editing. It stays null for a new linkage, which makes
	 * the save path always request a fresh trignum.
	 */
	private DeviceModel orgDoorbell;
	/**
	 * Doorbell MAC that the command is built for. An empty value means no doorbell is chosen, and
	 * the save stops in handleMessage.
	 */
	private String linkageMac = "";
	private TextView linkage_title;
	private TextView linkage_condition;

	// 定时联动和门铃联动的trignum
	private String timerTrigNum, trigNum;

	// 保存和查询节点时的进度框
	private SuperProgressDialog myDialog, pDialog;

	/**
	 * Linkage id passed by the caller. A non-empty value means an existing linkage is being
	 * edited, and initData loads its stored details.
	 */
	private String sceneId;

	/**
	 * Choices shown in the action dialog. The chosen text, minus its first two characters, becomes
	 * action.
	 */
	private String[] actions;
	private String action;
	/**
	 * Press type of the stored linkage, derived from its trignum: "0" for short, "1" for long.
	 */
	private String actionCode;
	/**
	 * Press type chosen in the action dialog, in the same encoding. If it differs from actionCode,
	 * a version 61 doorbell gets a new trignum on save.
	 */
	private String actionCode2;
	/**
	 * Position of the chosen node in the node reply, which getTrigNum maps to one of four
	 * trignums.
	 */
	private int selectId;
	private DoorbellNodeModel selectedNode;
	/**
	 * Press and node value sent with the doorbell trigger, as "short-" or "long-" plus the node
	 * part. doSave refuses to run while it is null or empty.
	 */
	private String doorbellNodeVal1;
	private Handler mHandler;

	/**
	 * Handler message codes for the rule-list reply and the node reply.
	 */
	private static final int MSG_GET_LIST = 123;
	private static final int DOORBELL_NODE_CHECK = 124;
	
	private String phoneMac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_linkage_set);
		//沉浸
		StatusBarUtil.setColor(this,getResources().getColor(R.color.bamboo_green),77);
		// Created on the main thread, so the replies that doBack posts are handled on that thread.
		mHandler = new Handler(this);
		initCommonHeader();
		initTopBar();
		// initView must run before initData, because initData writes stored values into the views
		// that initView looks up.
		initView();
		initData();
		setListener();
	}
	
	@Override
	public void initHongMiHeader() {
		
	}
	@Override
	public void initCommonHeader() {
		commonheadertitle=((TextView) this.findViewById(R.id.commonheadertitle));
	    commonheaderrightbtn=((Button) this.findViewById(R.id.commonheaderrightbtn));
	    commonheaderleftbtn=((Button) this.findViewById(R.id.commonheaderleftbtn));
		commen_top_bar=((RelativeLayout)this.findViewById(R.id.commen_top_bar));
	}

	/**
	 * Set by every click routed to onClick. When true, the back button asks whether to save before
	 * leaving.
	 */
	private boolean isChanged;

	/**
	 * Styles the header. The left button leaves, asking first whether to save when isChanged is
	 * set. The right button saves at once.
	 */
	private void initTopBar() {
		commen_top_bar.setBackgroundResource(R.color.bamboo_green);
		commonheadertitle.setText(getResources().getString(
				R.string.doorbell_linkage_trigger));
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isChanged) {
					DialogInterface.OnClickListener onSaveClick = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Saving does not close the screen here; the screen finishes only once
							// the rule-list reply is handled in handleMessage.
							doSave();
						}
					};
					DialogInterface.OnClickListener nosave = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					};
					AlertUtil.showDialog(SceneLinkageDoorbellActivity.this,
							getResources().getString(R.string.prompt),
							getResources()
									.getString(R.string.save_or_not_649),
							getResources().getString(R.string.save),
							getResources().getString(R.string.no_650),
							onSaveClick, nosave);
				} else
					finish();
			}
		});

		isChanged = false;
		commonheaderrightbtn.setBackgroundResource(0);
		commonheaderrightbtn.setText(getResources().getString(
				R.string.complete));
		commonheaderrightbtn.setTextColor(getResources().getColor(
				xm.com.xmuilibrary.R.color.white));
		commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSave();
			}
		});
	}

	/**
	 * Looks up the views and fills the timer fields with default open and close times.
	 */
	private void initView() {
		initBg();
		timePicker = (TimePicker) findViewById(R.id.tpPicker);
		timePicker.setIs24HourView(true);
		timer_bg_layout = (LinearLayout) findViewById(R.id.timer_bg_layout);
		timer_sbt = (SwitchButton) findViewById(R.id.timer_sbt);
		linkage_body_layout = (RelativeLayout) findViewById(R.id.linkage_body_layout);
		open_layout = (RelativeLayout) findViewById(R.id.open_layout);
		close_layout = (RelativeLayout) findViewById(R.id.close_layout);
		timepicker_main = (RelativeLayout) findViewById(R.id.timepicker_main);
		timer_repeat_date_7 = (Button) this
				.findViewById(R.id.timer_repeat_date_7);
		timer_repeat_date_6 = (Button) this
				.findViewById(R.id.timer_repeat_date_6);
		timer_repeat_date_5 = (Button) this
				.findViewById(R.id.timer_repeat_date_5);
		timer_repeat_date_4 = (Button) this
				.findViewById(R.id.timer_repeat_date_4);
		timer_repeat_date_3 = (Button) this
				.findViewById(R.id.timer_repeat_date_3);
		timer_repeat_date_2 = (Button) this
				.findViewById(R.id.timer_repeat_date_2);
		timer_repeat_date_1 = (Button) this
				.findViewById(R.id.timer_repeat_date_1);

		timerset_set_cancel = (TextView) findViewById(R.id.timerset_set_cancel);
		timerset_set_title = (TextView) findViewById(R.id.timerset_set_title);
		timerset_set_ok = (TextView) findViewById(R.id.timerset_set_ok);
		linkage_timer_opentime = (TextView) findViewById(R.id.linkage_timer_opentime);
		linkage_timer_closetime = (TextView) findViewById(R.id.linkage_timer_closetime);
		linkage_title = (TextView) findViewById(R.id.linkage_title);
		linkage_title.setText(getResources().getString(
				R.string.doorbell_linkage_trigger));

		Resources res = getResources();
		Drawable drawable01 = res.getDrawable(R.drawable.linkage_detail_doorbell);
		drawable01.setBounds(0, 0, drawable01.getMinimumWidth(),
				drawable01.getMinimumHeight());
		linkage_title.setCompoundDrawables(drawable01, null, null, null);

		linkage_condition = (TextView) findViewById(R.id.linkage_condition);
		Drawable drawable02 = res.getDrawable(R.drawable.devicelist_detail);
		drawable02.setBounds(0, 0, drawable02.getMinimumWidth(),
				drawable02.getMinimumHeight());
		linkage_condition.setCompoundDrawables(null, null, drawable02, null);

		// 设置定时器默认演示时间
		// 定时开
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		// The default open time is two minutes from now, zero-padded to "HH:mm".
		calendar.add(Calendar.MINUTE, 2);
		int initOpenHour = calendar.get(Calendar.HOUR_OF_DAY);
		int initOpenMinute = calendar.get(Calendar.MINUTE);
		linkage_timer_opentime
				.setText(new StringBuilder()
						.append(initOpenHour < 10 ? "0" + initOpenHour
								: initOpenHour)
						.append(":")
						.append(initOpenMinute < 10 ? "0" + initOpenMinute
								: initOpenMinute).toString());

		// 定时关
		calendar.add(Calendar.MINUTE, 10);
		// The close time is ten minutes after the open time. Calendar carries any overflow, so an
		// open time of 23:57 gives a close time of 00:07.
		int initCloseHour = calendar.get(Calendar.HOUR_OF_DAY);
		int initCloseMinute = calendar.get(Calendar.MINUTE);
		linkage_timer_closetime.setText(new StringBuilder()
				.append(initCloseHour < 10 ? "0" + initCloseHour : initCloseHour)
				.append(":")
				.append(initCloseMinute < 10 ? "0" + initCloseMinute
						: initCloseMinute).toString());
		// The picker starts on the open time.
		timePicker.setCurrentHour(initOpenHour);
		timePicker.setCurrentMinute(initOpenMinute);
	}

	/**
	 * When sceneId is set, loads the existing linkage: finds the doorbell and its password,
	 * derives the press type from the trignum, shows the doorbell and node in the title, and
	 * restores any timer.
	 */
	protected void initData() {

		phoneMac = PhoneInfoUtil.getPhoneMac(this);
		// The intent must carry extras; getExtras() returns null otherwise, and this call throws.
		sceneId = getIntent().getExtras().getString("sceneId");

		if (sceneId != null && !"".equals(sceneId)) {
			List<LinkageDetailModel> fevList = LinkageDetailDao
					.getLinkageBySearch(SceneLinkageDoorbellActivity.this,
							"linkageId='" + sceneId + "'");

			// trigNum and doorbellNodeVal1 come from the stored doorbell entry. They are reused on
			// save if the user changes nothing.
			LinkageTempModel io_mane = LinkageUtil.getPlcInfo(fevList);
			trigNum = io_mane.getTrignum();
			doorbellNodeVal1 = io_mane.getResult();

			if (fevList != null && fevList.size() > 0) {

				LinkageDetailModel model = fevList.get(0);
				String mac = model.getMac();
				// Normalizes the suffix case so that LinkageUtil.getMac, which is given
				// ":doorbell", finds it.
				if (mac.contains(":doorBell")) {
					mac = mac.replaceAll(":doorBell", ":doorbell");
				}
				linkageMac = LinkageUtil.getMac(mac, ":doorbell");
				linkagePwd = DataUtil.getDevicePWD(SceneLinkageDoorbellActivity.this, linkageMac);
				orgDoorbell = DeviceDao.getDeviceByMac(SceneLinkageDoorbellActivity.this, linkageMac);
				selectedDoorbell = orgDoorbell;

				if (orgDoorbell != null) {

					// Trignums 82 to 85 are the short-press codes that getTrigNum hands out. Any
					// other stored value is treated as a long press.
					if ("82".equals(trigNum) || "83".equals(trigNum)
							|("84".equals(trigNum)|"85".equals(trigNum))) {
						// substring(2) drops the first two characters of the action label, the
						// same trim applied when an action is picked in handleMessage.
						action = getResources().getString(
								R.string.doorbell_linkage_short_click)
								.substring(2);
						actionCode = "0";
					} else {
						action = getResources().getString(
								R.string.doorbell_linkage_long_click)
								.substring(2);
						actionCode = "1";
					}

					String nodeVal = model.getVal1();
					// The stored value has the form "<press>-<node>". The part after the first
					// dash is appended to the doorbell MAC to build the node id.
					String nodeStr = nodeVal.split("-")[1];
					String doorbellNodeId = orgDoorbell.getMac() + nodeStr;
					DoorbellNodeModel dbNode = DoorbellNodeDao
							.findDeviceNodeByMacAndNodeId(SceneLinkageDoorbellActivity.this,
									orgDoorbell.getMac(), doorbellNodeId);
					// Falls back to a fixed button name when the node is unknown locally or has no
					// name.
					if (dbNode == null || dbNode.getName() == null)
						linkage_title.setText(orgDoorbell.getName()
								+ "(无线按钮)\b\b\b\b"
								+ action);
					else
						linkage_title.setText(orgDoorbell.getName() + "("
								+ dbNode.getName() + ")\b\b\b\b" + action);

					LinkageTempModel timerModel = LinkageUtil
							.getLinkageTimer(fevList);
					if (timerModel != null) {
						timerTrigNum = timerModel.getTrignum();
						String timerVal = timerModel.getResult();
						
						// The timer value holds "open,close". A non-empty value turns the timer
						// switch on and fills the time fields and repeat buttons.
						if (timerVal != null && !"".equals(timerVal)) {
							timer_sbt.setChecked(true);
							String open = LinkageUtil.getTimer(timerVal
									.split(",")[0]);
							String close = LinkageUtil.getTimer(timerVal
									.split(",")[1]);
							String reParInt = timerModel.getRepart();
							String reParStr = TimerUtil.getRepart(reParInt)
									.getIndexStr();
							timer_bg_layout.setVisibility(View.VISIBLE);
							linkage_timer_opentime.setText(open);
							linkage_timer_closetime.setText(close);
							initRepeat(reParStr);
						}
					}

				} else {
					// The stored doorbell is no longer in the device table, so the linkage has no
					// doorbell until the user picks one.
					linkageMac = "";
				}
			}
		}
	}

	/**
	 * Routes the picker, time fields, repeat buttons, doorbell row and timer switch to this
	 * activity's handlers.
	 */
	private void setListener() {
		timePicker.setOnTimeChangedListener(this);
		// 完成
		timerset_set_ok.setOnClickListener(this);
		// 取消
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
	}

	/**
	 * Sets the seven repeat buttons and dayFlag from a repeat string. "9" selects every day and
	 * "8" selects none. Otherwise each digit 1 to 6 selects that button and 0 selects button 7.
	 * For example, "1350" selects buttons 1, 3, 5 and 7.
	 */
	private void initRepeat(String repart) {

		if (repart.equals("8")) {
			timer_repeat_date_1.setBackgroundResource(R.drawable.timer_repart_bg);
			dayFlag[1] = false;
		} else if (repart.contains("1") || repart.equals("9")) {
			timer_repeat_date_1
					.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
			dayFlag[1] = true;
		} else {
			timer_repeat_date_1.setBackgroundResource(R.drawable.timer_repart_bg);
			dayFlag[1] = false;
		}

		if (repart.contains("2") || "9".equals(repart)) {
			timer_repeat_date_2
					.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
			dayFlag[2] = true;
		} else {
			timer_repeat_date_2.setBackgroundResource(R.drawable.timer_repart_bg);
			dayFlag[2] = false;
		}

		if (repart.contains("3") || "9".equals(repart)) {
			timer_repeat_date_3
					.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
			dayFlag[3] = true;
		} else {
			timer_repeat_date_3.setBackgroundResource(R.drawable.timer_repart_bg);
			dayFlag[3] = false;
		}

		if (repart.contains("4") || "9".equals(repart)) {
			timer_repeat_date_4
					.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
			dayFlag[4] = true;
		} else {
			timer_repeat_date_4.setBackgroundResource(R.drawable.timer_repart_bg);
			dayFlag[4] = false;
		}

		if (repart.contains("5") || "9".equals(repart)) {
			timer_repeat_date_5
					.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
			dayFlag[5] = true;
		} else {
			timer_repeat_date_5.setBackgroundResource(R.drawable.timer_repart_bg);
			dayFlag[5] = false;
		}

		if (repart.contains("6") || "9".equals(repart)) {
			timer_repeat_date_6
					.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
			dayFlag[6] = true;
		} else {
			timer_repeat_date_6.setBackgroundResource(R.drawable.timer_repart_bg);
			dayFlag[6] = false;
		}

		if (repart.contains("0") || "9".equals(repart)) {
			timer_repeat_date_7
					.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
			dayFlag[0] = true;
		} else {
			timer_repeat_date_7.setBackgroundResource(R.drawable.timer_repart_bg);
			dayFlag[0] = false;
		}
	}

	/**
	 * 初始化背景
	 */
	protected void initBg() {
		LinearLayout bgLayout = (LinearLayout) findViewById(R.id.timerset_mainbg);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			BitmapUtil.makeBitMap(getResources(), R.drawable.mainbg);
		} else {
			Bitmap bgBitmap = BitmapUtil.makeBitMap(getResources(),
					R.drawable.half_mainbg);
			bgLayout.setBackgroundDrawable(new BitmapDrawable(getResources(),
					bgBitmap));
		}
	}

	/**
	 * Starts a save by asking the doorbell for its current linkage rules. The reply reaches
	 * handleMessage as MSG_GET_LIST, which finishes the save. The 12-second progress dialog stays
	 * up until that handler dismisses it or it times out.
	 */
	private void doSave() {
		myDialog = ShowDialogUtil.showSuperProgressDiaglog(this, getResources()
				.getString(R.string.title_alert), getResources().getString(
				R.string.loading), 12000,
				new SuperProgressDialog.OnTimeOutListener() {

					@Override
					public void onTimeOut(SuperProgressDialog dialog) {
						Toast.makeText(SceneLinkageDoorbellActivity.this,
								getResources().getString(R.string.timeout) + "",
								Toast.LENGTH_LONG).show();
					}
				});

		// A press and node must already be set, either loaded in initData or picked in the
		// dialogs, before anything is sent.
		if (doorbellNodeVal1 != null && !"".equals(doorbellNodeVal1)) {
			selectedDoorbell = DeviceDao.getDeviceByMac(SceneLinkageDoorbellActivity.this, linkageMac);
			linkagePwd = DataUtil.getDevicePWD(SceneLinkageDoorbellActivity.this, linkageMac);
			// Command fields are joined with '%': source, doorbell MAC, password, "check" and the
			// request name.
			String toContacterId = linkageMac + "@getPlcLinklist."
					+ CommonMap.XMPPSERVERADDRESS;
			String getPlcCmd = "wan_phone%"
					+ linkageMac 
					+ "%"
					+ DataUtil.getDevicePWD(SceneLinkageDoorbellActivity.this, linkageMac)
					+ "%" + "check" + "%" + "getPlcLinklist";
			Smart2Thread getListThread = new Smart2Thread(getPlcCmd,
					toContacterId, SceneLinkageDoorbellActivity.this,
					phoneMac, null, selectedDoorbell, "getPlcLinklist",new MinaHandler(SceneLinkageDoorbellActivity.this,this));
			getListThread.start();

		} else {

			if (myDialog != null)
				myDialog.dismiss();

			ToastUtils.showShort(
					SceneLinkageDoorbellActivity.this,
					getResources().getString(
							R.string.select_device_first_1385));
			return;
		}

	}

	/**
	 * Copies each picker change straight into the field named by the picker title, zero-padded, so
	 * 9:05 shows as "09:05".
	 */
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

		if (getResources().getString(R.string.timerset_open).equals(
				timerset_set_title.getText())) {
			linkage_timer_opentime.setText(new StringBuilder()
					.append(hourOfDay < 10 ? "0" + hourOfDay : hourOfDay)
					.append(":")
					.append(minute < 10 ? "0" + minute : minute).toString());
		} else {
			linkage_timer_closetime.setText(new StringBuilder()
					.append(hourOfDay < 10 ? "0" + hourOfDay : hourOfDay)
					.append(":")
					.append(minute < 10 ? "0" + minute : minute).toString());
		}
	}

	/**
	 * Shows or hides the timer block. handleMessage reads the switch state to decide whether to
	 * add a timer segment.
	 */
	@Override
	public void OnChanged(SwitchButton sb, boolean tvChange) {
		if (tvChange) {
			timer_bg_layout.setVisibility(View.VISIBLE);
		} else {
			timer_bg_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void doReceive(Intent intent) {

	}

	@Override
	public void receiveMsg(Object obj) {
	    // String concatenation turns a null reply into "null", which doBack ignores because it
	    // matches neither suffix.
	    doBack(obj + "");
	}

	/**
	 * Passes only the two reply types this screen expects to the Handler, matched by suffix. Any
	 * other message is dropped.
	 */
	private void doBack(String msg) {
		if (msg == null) {
			return;
		}
		if (msg.endsWith("getPlcLinklist_ack")) {
			Message m = Message.obtain();
			m.what = MSG_GET_LIST;
			m.obj = msg + "";
			mHandler.sendMessage(m);
		} else if (msg.endsWith("getDoorbellNode_resp")) {
			Message m = Message.obtain();
			m.what = DOORBELL_NODE_CHECK;
			m.obj = msg + "";
			mHandler.sendMessage(m);
		}
	}

	/**
	 * 处理门铃节点查询结果；获取规则后根据已有规则得到trignum，组合联动指令并返回场景页面
	 */
	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {

		// Node reply fields are split by '%'. Field 1 is the doorbell MAC, and field 3 is either
		// the node ids joined by '#' or "no_node".
		case DOORBELL_NODE_CHECK:
			String nodeReply = (String) msg.obj;
			if (nodeReply.endsWith("getDoorbellNode_resp")) {

				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();

				String xmppmac = nodeReply.split("%")[1];
				DeviceModel deviceDoorbell = DeviceDao.getDeviceByMac(
						SceneLinkageDoorbellActivity.this, xmppmac);
				String nodeIds = nodeReply.split("%")[3];
				List<DoorbellNodeModel> nodeList = new ArrayList<DoorbellNodeModel>();

				// "no_node" means no buttons are paired, so a dialog offering the shop page is
				// shown instead of the chooser.
				if ("no_node".equals(nodeIds)) {
					showNoDeviceDialog(getResources().getString(
							R.string.doorbell_linkage_node_no));
					return false;
				} else {
					// Slots holding "ffffffff" are skipped, but each kept node's position is its
					// slot index j. So "a#ffffffff#b" gives nodes at positions 0 and 2, and that
					// position later selects the trignum.
					for (int j = 0; j < nodeIds.split("#").length; j++) {

						if (!"ffffffff".equals(nodeIds.split("#")[j])) {

							String nodeid = xmppmac + nodeIds.split("#")[j];
							DoorbellNodeModel node = DoorbellNodeDao
									.findDeviceNodeByMacAndNodeId(
											SceneLinkageDoorbellActivity.this,
											xmppmac, nodeid);
							// Nodes not yet stored locally get a new model with the id built from
							// the MAC and slot value.
							if (node == null)
								nodeList.add(new DoorbellNodeModel(xmppmac
										+ nodeIds.split("#")[j], j, false));
							else {
								node.setPosition(j);
								nodeList.add(node);
							}
						}
					}
				}

				String[] doorbellNodeNames = getDoorbellNodeNames(nodeList);
				final ChoiceOnClickListener nodeChooser = new ChoiceOnClickListener();
				// Picking a node opens a second dialog for the press type. Both choices are only
				// stored here and take effect on save.
				DialogInterface.OnClickListener nodeOnSureClickListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						final ChoiceOnClickListener actionChooser = new ChoiceOnClickListener();
						actions = new String[] {
								getResources()
										.getString(
												R.string.doorbell_linkage_short_click),
								getResources()
										.getString(
												R.string.doorbell_linkage_long_click) };
						// With a single action left, index 0 in actionChooser always means short
						// press.
						if (deviceDoorbell.getVersion() == 62)// version=62 的门铃只支持短按
							actions = new String[] { getResources()
									.getString(
											R.string.doorbell_linkage_short_click) };
						DialogInterface.OnClickListener actionOnSureClickListener = new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Uses the doorbell chosen in onClick for the MAC and password.
								String yourChoiceMac = selectedDoorbell
										.getMac();

								// Index 0 means short press and 1 long press. The result is
								// "short-" or "long-" plus the node id with its first 17
								// characters removed, and actionCode2 is set to "0" or "1".
								if (actionChooser.getWhich() == 0) {
									doorbellNodeVal1 = "short-"
											+ selectedNode.getId().substring(
													17);
									actionCode2 = "0";
								} else {
									doorbellNodeVal1 = "long-"
											+ selectedNode.getId().substring(
													17);
									actionCode2 = "1";
								}

								linkageMac = yourChoiceMac;
								linkagePwd = DataUtil.getDevicePWD(SceneLinkageDoorbellActivity.this, yourChoiceMac);
								// Applies the same two-character trim as initData.
								action = actions[actionChooser.getWhich()]
										.substring(2);
								if (selectedNode.getName() == null
										|| "".equals(selectedNode.getName()))
									linkage_title.setText(selectedDoorbell
											.getName()
											+ "("
											+ getResources()
													.getString(
															R.string.doorbell_button_name)
											+ ")\b\b\b\b" + action);
								else
									linkage_title.setText(selectedDoorbell
											.getName()
											+ "("
											+ selectedNode.getName()
											+ ")\b\b\b\b" + action);
							}
						};
						dialog.dismiss();
						// selectedNode and selectId are set before the action dialog appears, so
						// the action listener can read them.
						selectedNode = nodeList.get(nodeChooser.getWhich());
						selectId = selectedNode.getPosition();
						LinkageUtil
								.getBuilder(
										SceneLinkageDoorbellActivity.this,
										getResources()
												.getString(
														R.string.select_an_action_626),
										actions, actionOnSureClickListener,
										actionChooser);

					}
				};

				LinkageUtil.getBuilder(SceneLinkageDoorbellActivity.this,
						getResources().getString(
								R.string.doorbell_linkage_select_node),
						doorbellNodeNames, nodeOnSureClickListener, nodeChooser);
			}
			break;

		// Handles the rule-list reply: decides the trignum, builds the timer and doorbell command
		// segments, hands the command to SceneDetailNewActivity and returns the summary to the
		// caller.
		case MSG_GET_LIST:

			String ruleReply = (String) msg.obj;
			String[] ruleFields = ruleReply.split("%");
			String existingRules = null;
			// Field 3 holds the rules already on the doorbell. If it is absent, existingRules stays null
			// and getTrigNum returns "none".
			if (ruleFields.length >= 4) {
				existingRules = ruleFields[3];
			}

			// When editing with the same doorbell, the stored trignum can be kept unless the press
			// type changed.
			if ((orgDoorbell != null)
					&& (sceneId != null)
					&& (selectedDoorbell != null && selectedDoorbell.getMac()
							.equals(orgDoorbell.getMac()))) {

				// 原有门铃：动作改变时重新获取trignum，否则沿用原有trignum
				if (selectedDoorbell.getVersion() == 61) {

					// Reloads the stored trignum when the action is unchanged or either code is
					// unknown. Otherwise a new code is needed, because short and long presses use
					// different code ranges.
					if (actionCode == null || actionCode2 == null
							|| actionCode.equals(actionCode2)) {

						List<LinkageDetailModel> fevList = LinkageDetailDao
								.getLinkageBySearch(
										SceneLinkageDoorbellActivity.this,
										"linkageId='" + sceneId + "'");
						LinkageTempModel io_mane_one = LinkageUtil
								.getPlcInfo(fevList);
						trigNum = io_mane_one.getTrignum();
					} else {
						trigNum = getTrigNum(existingRules);
						if ("none".equals(trigNum)) {
							if (myDialog != null)
								myDialog.dismiss();
							Toast.makeText(
									SceneLinkageDoorbellActivity.this,
									getResources().getString(
											R.string.doorbell_linkage_too_more),
									Toast.LENGTH_LONG).show();
							return false;
						}
					}
				} else if (selectedDoorbell.getVersion() == 62) {

					// Version 62 supports only short presses, so the stored trignum is always
					// reused.
					List<LinkageDetailModel> fevList = LinkageDetailDao
							.getLinkageBySearch(SceneLinkageDoorbellActivity.this,
									"linkageId='" + sceneId + "'");
					LinkageTempModel io_mane_one = LinkageUtil
							.getPlcInfo(fevList);
					trigNum = io_mane_one.getTrignum();
				}

			} else {
				// For a new linkage or a different doorbell, picks a free code from the rules
				// already on the doorbell. "none" means no code is free for this node and press.
				trigNum = getTrigNum(existingRules);
				if ("none".equals(trigNum)) {
					if (myDialog != null)
						myDialog.dismiss();
					Toast.makeText(
							SceneLinkageDoorbellActivity.this,
							getResources().getString(
									R.string.doorbell_linkage_too_more),
							Toast.LENGTH_LONG).show();
					return false;
				}
			}

			// Builds the repeat list from dayFlag. Each set index i adds day i + 1. period comes
			// from the first set index: 8 for index 0, otherwise i + 1. With flags 0 and 3 set,
			// repeat is "1,4" and period is 8. With no flags set, repeat is "0" and period is 0.
			boolean isRepeat = false;
			int period = 0;
			StringBuffer date = new StringBuffer();
			for (int i = 0; i < 7; i++) {
				if (dayFlag[i] && !isRepeat) {
					isRepeat = true;
					if (i == 0)
						period = 8;
					else
						period = i + 1;
				}

				if (dayFlag[i]) {

					date.append("," + (i + 1));
				}
			}
			String repeat;
			if (!isRepeat)
				repeat = "0";
			else
				repeat = date.toString().substring(1);

			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd-HH:mm:ss");
			String tv_Date = formatter.format(new Date());
			String now_date[] = tv_Date.split("-");
			// nowtime is the current time as "HH:mm:ss".
			String nowtime = now_date[3];

			String openTimeStr = "" + linkage_timer_opentime.getText();
			String closeTimeStr = "" + linkage_timer_closetime.getText();

			String open = TimerUtil.getDateForLinkage(period, openTimeStr,
					isRepeat);
			String close = TimerUtil.getDateForLinkageAfter(period,
					closeTimeStr, isRepeat, open);

			// Zero-padded times compare correctly as strings. When open and close have both passed
			// today and open comes before close, TimerUtil.getDate is used instead of the linkage
			// variants. For example, open "08:00" and close "09:00" at "10:15:00" take this
			// branch.
			if (openTimeStr.compareTo(nowtime) < 0
					&& closeTimeStr.compareTo(nowtime) < 0
					&& openTimeStr.compareTo(closeTimeStr) < 0) {
				open = TimerUtil.getDate(period, openTimeStr, isRepeat);
				close = TimerUtil.getDate(period, closeTimeStr, isRepeat,
						open);
			}

			// A doorbell MAC is required before the command can be addressed.
			if (linkageMac == null || "".equals(linkageMac)) {
				if (myDialog != null) {
					myDialog.dismiss();
				}
				String noticeText = getResources()
						.getString(R.string.select_device_first_1385);
				Toast.makeText(SceneLinkageDoorbellActivity.this, noticeText,
						Toast.LENGTH_LONG).show();
				return false;
			}

			LinkageTempModel tSensor = new LinkageTempModel();

			String finalPLC = "";
			String finalString = "";
			LinkageTempModel gifmodel = null;
			LinkageUtil util = new LinkageUtil();
			Bundle extras = new Bundle();
			// When the switch is on, the timer segment comes first in the command.
			if (timer_sbt.getChecked()) {
				// An existing timer trignum is reused. Otherwise one is requested from LinkageUtil
				// for this doorbell.
				if (timerTrigNum == null || "".equals(timerTrigNum)) {
					timerTrigNum = LinkageUtil.getTrigNum(
								SceneLinkageDoorbellActivity.this, 0, false,
								true, linkageMac);
				}
				if ("none".equals(timerTrigNum)) {
					if (myDialog != null)
						myDialog.dismiss();
					Toast.makeText(
							SceneLinkageDoorbellActivity.this,
							getResources()
									.getString(
											R.string.linkage_trigger_conditions_too_more_1341),
							Toast.LENGTH_LONG).show();
					return false;
				}
				gifmodel = LinkageUtil.setLinkageTemp(tSensor, timerTrigNum,
						open, close, repeat, "set");
				finalPLC = util.getLinkageChange(gifmodel, linkageMac, linkagePwd);
				// Each segment is prefixed with '%', and the leading one is removed when the full
				// command is built. A timer plus doorbell gives "T%D"; a doorbell alone gives "D".
				finalPLC = "%" + finalPLC;
				String contentMsg = getResources()
						.getString(R.string.time_654)
						+ openTimeStr
						+ "-"
						+ closeTimeStr + "\b\b\b\b";
				finalString += contentMsg;
				extras.putString("linkageRepeat", repeat);
			}

			// The doorbell trigger segment is always present, with "none" as its second and third
			// values.
			gifmodel = LinkageUtil.setLinkageTemp(new LinkageTempModel(),
					trigNum, doorbellNodeVal1, "none", "none", "set");
			finalPLC += "%"
					+ util.getLinkageChange(gifmodel, linkageMac, linkagePwd);

			String contentMsg = getResources().getString(
					R.string.doorbell_linkage_action)
					+ action;
			// The node name falls back to the default button name.
			String nodeName = getResources().getString(
					R.string.doorbell_button_name);
			if (selectedNode != null && selectedNode.getName() != null) {
				nodeName = selectedNode.getName();
			}

			String doorbell_string = getResources().getString(
					R.string.doorbell_linkage_subtitle)
					+ "（" + nodeName + "）";
			if ("".equals(finalPLC)) {
				return false;
			}

			// The command is left in a static field of SceneDetailNewActivity for that screen to
			// send; this screen does not send it.
			SceneDetailNewActivity.linakgeCMD = "wan_phone%%%linkageNumForSave%%%"
					+ finalPLC.substring(1)
					+ "%%%linkageSendMSGForSave%%%linkage";
			LogUtil.logMsg(this, "=============" + SceneDetailNewActivity.linakgeCMD);
			if (myDialog != null) {
				myDialog.dismiss();
			}

			contentMsg = finalString + contentMsg;

			// The result extras carry the summary, title, MAC and type "doorbell", plus
			// linkageRepeat when the timer is on.
			extras.putString("linkageDetail", contentMsg);
			extras.putString("linkageTitle", doorbell_string);
			extras.putString("deviceMac", linkageMac);
			extras.putString("dotype", "doorbell");
			Intent intent = new Intent();
			intent.putExtras(extras);
			this.setResult(RESULT_OK, intent);
			// The list screen is finished through its static reference, so the user returns
			// straight to the scene screen.
			SceneLinkageListActivity.sceneLinkageListActivity.finish();
			this.finish();
			break;
		}
		return false;
	}

	/**
	 * 当已经有其他规则，再添加规则时要比较是否已存在trignum
	 * 
	 * @param existingRules 门铃上已有的规则
	 * @return 可用的trignum，没有可用时返回"none"
	 */
	private String getTrigNum(String existingRules) {

		// Short presses use codes 82 to 85 and long presses 86 to 89, one code per node position 0
		// to 3. The result is "none" for null existingRules, a position above 3, or a code already
		// in existingRules. For example, a short press at position 1 with rules containing 82 but
		// not 83 returns "83". doorbellNodeVal1 is non-null here because doSave checks it.
		if (existingRules != null
				&& ("short".equals(doorbellNodeVal1.split("-")[0]))) {

			if (selectId == 0 && !existingRules.contains("82")) {
				return "82";
			} else if (selectId == 1 && !existingRules.contains("83")) {
				return "83";
			} else if (selectId == 2 && !existingRules.contains("84")) {
				return "84";
			} else if (selectId == 3 && !existingRules.contains("85")) {
				return "85";
			} else {
				return "none";
			}

		} else if (existingRules != null) {

			if (selectId == 0 && !existingRules.contains("86")) {
				return "86";
			} else if (selectId == 1 && !existingRules.contains("87")) {
				return "87";
			} else if (selectId == 2 && !existingRules.contains("88")) {
				return "88";
			} else if (selectId == 3 && !existingRules.contains("89")) {
				return "89";
			} else {
				return "none";
			}

		} else {

			return "none";
		}

	}

	@Override
	public void onClick(View v) {
		// Any click, including opening or cancelling the picker, marks the screen as changed.
		isChanged = true;
		switch (v.getId()) {

		// The picker has already written the time live, so OK only hides it.
		case R.id.timerset_set_ok:
			timepicker_main.setVisibility(View.GONE);
			timePicker.setVisibility(View.GONE);
			break;

		case R.id.timerset_set_cancel:
			// Cancel puts back the value that was saved in timeBeforeEdit when the picker opened.
			if (getResources().getString(R.string.timerset_open).equals(
					timerset_set_title.getText())) {
				linkage_timer_opentime.setText(timeBeforeEdit);
			} else {
				linkage_timer_closetime.setText(timeBeforeEdit);
			}
			timepicker_main.setVisibility(View.GONE);
			timePicker.setVisibility(View.GONE);
			break;

		// Each repeat button toggles its flag and background. Button 7 uses dayFlag[0].
		case R.id.timer_repeat_date_1:
			if (dayFlag[1]) {
				timer_repeat_date_1
						.setBackgroundResource(R.drawable.timer_repart_bg);
				dayFlag[1] = false;
			} else {
				timer_repeat_date_1
						.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
				dayFlag[1] = true;
			}
			break;

		case R.id.timer_repeat_date_2:
			if (dayFlag[2]) {
				timer_repeat_date_2
						.setBackgroundResource(R.drawable.timer_repart_bg);
				dayFlag[2] = false;
			} else {
				timer_repeat_date_2
						.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
				dayFlag[2] = true;
			}

			break;
		case R.id.timer_repeat_date_3:
			if (dayFlag[3]) {
				timer_repeat_date_3
						.setBackgroundResource(R.drawable.timer_repart_bg);
				dayFlag[3] = false;
			} else {
				timer_repeat_date_3
						.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
				dayFlag[3] = true;
			}
			break;
		case R.id.timer_repeat_date_4:
			if (dayFlag[4]) {
				timer_repeat_date_4
						.setBackgroundResource(R.drawable.timer_repart_bg);
				dayFlag[4] = false;
			} else {
				timer_repeat_date_4
						.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
				dayFlag[4] = true;
			}
			break;
		case R.id.timer_repeat_date_5:
			if (dayFlag[5]) {
				timer_repeat_date_5
						.setBackgroundResource(R.drawable.timer_repart_bg);
				dayFlag[5] = false;
			} else {
				timer_repeat_date_5
						.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
				dayFlag[5] = true;
			}
			break;
		case R.id.timer_repeat_date_6:
			if (dayFlag[6]) {
				timer_repeat_date_6
						.setBackgroundResource(R.drawable.timer_repart_bg);
				dayFlag[6] = false;
			} else {
				timer_repeat_date_6
						.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
				dayFlag[6] = true;
			}
			break;
		case R.id.timer_repeat_date_7:
			if (dayFlag[0]) {
				timer_repeat_date_7
						.setBackgroundResource(R.drawable.timer_repart_bg);
				dayFlag[0] = false;
			} else {
				timer_repeat_date_7
						.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
				dayFlag[0] = true;
			}
			break;

		// Opens the picker for the close time and remembers the current text for cancel. The field
		// must hold "HH:mm", or parseInt throws.
		case R.id.linkage_timer_closetime:
		case R.id.close_layout:
			timePicker.setVisibility(View.VISIBLE);
			timepicker_main.setVisibility(View.VISIBLE);
			timerset_set_title.setText(getResources().getString(
					R.string.timerset_close));
			String closeStr = linkage_timer_closetime.getText() + "";
			timeBeforeEdit = closeStr;
			int closeHour = Integer.parseInt(closeStr.split(":")[0]);
			int closeMinute = Integer.parseInt(closeStr.split(":")[1]);
			timePicker.setCurrentHour(closeHour);
			timePicker.setCurrentMinute(closeMinute);
			break;
		// Opens the picker for the open time in the same way.
		case R.id.linkage_timer_opentime:
		case R.id.open_layout:
			timePicker.setVisibility(View.VISIBLE);
			timepicker_main.setVisibility(View.VISIBLE);
			timerset_set_title.setText(getResources().getString(
					R.string.timerset_open));
			String openStr = linkage_timer_opentime.getText() + "";
			timeBeforeEdit = openStr;
			int openHour = Integer.parseInt(openStr.split(":")[0]);
			int openMinute = Integer.parseInt(openStr.split(":")[1]);
			timePicker.setCurrentHour(openHour);
			timePicker.setCurrentMinute(openMinute);
			break;

		// Lists doorbells from the shortcut devices, offering only versions 61 and 62 that are
		// authorized with "y". If none qualify, the no-device dialog is shown instead.
		case R.id.linkage_body_layout:

			List<ShortCutModel> shortDeviceList = ShortcutDao
					.getShortDeviceList(SceneLinkageDoorbellActivity.this);
			List<DeviceModel> doorbellList = new ArrayList<DeviceModel>();
			if (shortDeviceList != null && shortDeviceList.size() > 0) {
				for (int i = 0; i < shortDeviceList.size(); i++) {
					String deviceMac = shortDeviceList.get(i).getDeviceMac();
					DeviceModel device = DeviceDao.getDeviceByMac(SceneLinkageDoorbellActivity.this,
							deviceMac);
					if (device.getVersion() == 61 || device.getVersion() == 62)
						doorbellList.add(device);
				}
			}

			List<DeviceModel> authorizedDoorbellList = new ArrayList<DeviceModel>();
			for (int i = 0; i < doorbellList.size(); i++) {
				if ("y".equals(doorbellList.get(i).getIsAuth())) {
					authorizedDoorbellList.add(doorbellList.get(i));
				}
			}

			if (authorizedDoorbellList.size() == 0) {
				showNoDeviceDialog(getResources().getString(
						R.string.device_not_found_1357));
				return;
			}

			List<DeviceModel> deviceList = authorizedDoorbellList;
			String[] deviceNames = getDoorbellNames(deviceList);
			final ChoiceOnClickListener chooser = new ChoiceOnClickListener();

			// Choosing a doorbell sends the node query and records it as selectedDoorbell. The
			// node dialog opens when the reply arrives.
			DialogInterface.OnClickListener onSureClickListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					String tempMac = authorizedDoorbellList.get(
							chooser.getWhich()).getMac();
					sendCheckNodeMsg(tempMac);
					selectedDoorbell = authorizedDoorbellList.get(chooser
							.getWhich());
				}
			};

			LinkageUtil
					.getBuilder(
							SceneLinkageDoorbellActivity.this,
							getResources().getString(
									R.string.doorbell_linkage_select_device),
							deviceNames, onSureClickListener, chooser);
			break;

		default:
			break;
		}

	}

	/**
	 * Sends the node query only when the network is up; with no network, nothing happens and no
	 * dialog is shown. The 5-second dialog is dismissed by the reply in handleMessage or by its
	 * own timeout.
	 */
	private void sendCheckNodeMsg(String tempMac) {

		if (NetUtil.isNetConnect()) {
			pDialog = ShowDialogUtil.showSuperProgressDiaglog(this,
					getResources().getString(R.string.waiting), getResources()
							.getString(R.string.loading), 5000,
					new SuperProgressDialog.OnTimeOutListener() {

						@Override
						public void onTimeOut(SuperProgressDialog dialog) {
							pDialog.dismiss();
							ToastUtils.showShort(
									SceneLinkageDoorbellActivity.this,
									getResources().getString(
											R.string.timeout));
						}
					});
			DeviceModel tempDevice = DeviceDao.getDeviceByMac(SceneLinkageDoorbellActivity.this,
					tempMac);
			// Uses the same '%'-separated layout as the save request, with the password taken from
			// the device record.
			String getNodeCmd = "wan_phone" + "%" + tempMac + "%"
					+ tempDevice.getPassword() + "%" + "getNode" + "%"
					+ "getDoorbellNode_req";

			String toContacterId = tempDevice.getMac() + "@getDoorbellNode"
					+ CommonMap.XMPPSERVERADDRESS;
			Smart2Thread getListThread = new Smart2Thread(getNodeCmd,
					toContacterId, SceneLinkageDoorbellActivity.this,
					phoneMac, null, tempDevice, "getDoorbellNode",new MinaHandler(SceneLinkageDoorbellActivity.this,this));
			getListThread.start();
		}

	}

	/**
	 * 获取门铃按钮名称列表，未命名的按钮使用默认名称
	 * 
	 * @param nodeList
	 * @return
	 */
	private String[] getDoorbellNodeNames(List<DoorbellNodeModel> nodeList) {

		int i;
		int length = nodeList.size();
		String[] deviceNames = new String[length];
		for (i = 0; i < length; i++) {
			// Null nodes and null names get the default button name. Names stay aligned with
			// nodeList indexes, so the chooser index selects the right node.
			if (nodeList.get(i) == null || nodeList.get(i).getName() == null)
				deviceNames[i] = getResources().getString(
						R.string.doorbell_button_name);
			else
				deviceNames[i] = nodeList.get(i).getName();
		}
		return deviceNames;

	}

	/**
	 * 获取门铃名称列表
	 * 
	 * @param deviceList
	 * @return
	 */
	private String[] getDoorbellNames(List<DeviceModel> deviceList) {

		int i;
		int length = deviceList.size();
		String[] deviceNames = new String[length];
		for (i = 0; i < length; i++) {
			// Names stay in list order, so the chooser index maps back to authorizedDoorbellList.
			deviceNames[i] = deviceList.get(i).getName();
		}
		return deviceNames;

	}

	/**
	 * 展示没有设备dialog
	 * 
	 * @param msg
	 */
	private void showNoDeviceDialog(String msg) {

		// OK only closes the dialog. The second button opens the doorbell shop page.
		DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		};
		DialogInterface.OnClickListener buy = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				DataUtil.openWeb(SceneLinkageDoorbellActivity.this, DataUtil.getShopURL(
						SceneLinkageDoorbellActivity.this, "doorbell"));

			}
		};
		AlertUtil.showDialog(SceneLinkageDoorbellActivity.this,
				getResources().getString(R.string.prompt), msg,
				getResources().getString(R.string.auto_ok),
				getResources().getString(R.string.buy_it_now_785), cancel, buy);
	
	}

	/**
	 * Password of the doorbell at linkageMac. It is loaded together with the MAC and passed to
	 * each command segment.
	 */
	private String linkagePwd = "";
	/**
	 * Connection events are not used on this screen.
	 */
	@Override
	public void XmppConnectionEvent(XmppConnectionEvent onEvent) {
		
	}

	/**
	 * Session timeouts are not acted on here; the progress dialogs' own timers report a timeout to
	 * the user.
	 */
	@Override
	public void doWhenTimeOut(IoSession session) {
		
	}
}
