/*
 * Builds a light-level trigger for a scene linkage. The user picks a light sensor, chooses
 * "greater than" or "less than" one of five levels, and can limit the trigger to a time window on
 * chosen weekdays. initData loads an existing linkage by sceneId into the activity's fields.
 * onClick, onTouch and handleMessage then edit those fields, using a popup for the level and a
 * TimePicker for the two window ends. doSave turns the fields into a command string on
 * SceneDetailNewActivity.linakgeCMD and returns a summary Bundle as the activity result.
 * isChanged, which any click sets, decides whether leaving the screen first asks to save.
 */
package com.brilavel.smartknorns.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.BitmapUtil;
import com.brilavel.smartknorns.commonutil.ChoiceOnClickListener;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LinkageUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.TimerUtil;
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

/**
 * The activity is its own listener, so one onClick switch on the view id serves both the main
 * layout and the popup, and one onTouch serves the four level step buttons.
 */
public class SceneLinkageLumSetActivity extends RootActivity implements View.OnClickListener,TimePicker.OnTimeChangedListener ,SwitchButton.OnChangedListener,View.OnTouchListener,Handler.Callback {
	private RelativeLayout timepicker_main;
	private RelativeLayout close_layout;
	private TimePicker timePicker;
	private TextView timerset_set_title;
	/**
	 * Holds the open or close label text captured when the picker is opened; timerset_set_cancel
	 * writes it back, undoing the live edits that onTimeChanged made to the label.
	 */
	private String timeBeforeEdit = "";
	private RelativeLayout open_layout;
	private LinearLayout timerset_mainbg;
	private TextView timerset_set_cancel,timerset_set_ok;
	private TextView linkage_timer_opentime,linkage_timer_closetime;
	private LinearLayout timer_bg_layout;
	private SwitchButton timer_sbt;
	private TextView linkage_title,linkage_condition;

	private TextView linkage_pop_title;
	private TextView linkage_val1_title,linkage_val2_title;
	private TextView linkage_delete_title;
	private TextView linkage_val1_text,linkage_val2_text;

	private TextView linkage_cancel,linkage_ok;
	private RelativeLayout linkage_cancel_layout,linkage_ok_layout;

	private CheckBox delete_cbo;
	private CheckBox val1_cbo;
	private CheckBox val2_cbo;

	private ImageButton val1_subbtn;
	private ImageButton val1_addbtn;
	private ImageButton val2_subbtn;
	private ImageButton val2_addbtn;

	private RelativeLayout linkage_body_layout;

	private Button timer_repeat_date_1,timer_repeat_date_2,timer_repeat_date_3,timer_repeat_date_4,timer_repeat_date_5
    ,timer_repeat_date_6,timer_repeat_date_7;

	private PopupWindow linkagePop;

	private LinearLayout scene_linkage_close;
	private LinearLayout scene_canadd_layout2;

	/**
	 * The five level labels. tempNum1 and tempNum2 index this array, so both must stay within
	 * 0..4.
	 */
	private String[] limStr;
	private int accelerationVal=1000;
	private boolean isTouchDown;
	/**
	 * Bumped on each ACTION_DOWN. A repeat thread stops once this differs from the value it
	 * captured, so a new press ends any older thread. It is volatile so the worker thread sees
	 * increments made on the main thread.
	 */
	private volatile int touchSeq;
	private Handler handler;
	private String sceneId;
	private String trigNum;
	/**
	 * True while the selected condition is the greater-than one; initData sets it from the stored
	 * trigger "4". The popup's OK compares it with the checked box to decide whether a new trigger
	 * number is needed.
	 */
	private boolean isMore;
	/**
	 * Set by every onClick, including the cancel buttons. The back key and both header back
	 * controls read it to choose between a save prompt and finishing at once.
	 */
	private boolean isChanged;
	/**
	 * Trigger number for the time-window condition. It is kept from the loaded linkage; otherwise
	 * doSave requests one, where "none" means no number is available.
	 */
	private String timerTrigNum;

	/**
	 * Weekday toggles. Index 0 belongs to timer_repeat_date_7 and indexes 1 to 6 belong to
	 * timer_repeat_date_1 to _6; doSave writes index i as day i+1.
	 */
	private boolean[] dayFlag = new boolean[7];
	/**
	 * Sensors offered in the device chooser. The array is compacted so the index the chooser
	 * reports maps straight to an entry.
	 */
	private ShortCutModel[] devices;

	/**
	 * Empty means no sensor is chosen, and doSave refuses to save in that case. initData also
	 * resets it to empty when the stored mac has no device record.
	 */
	private String linkageMac = "";
	private String linkagePwd = "";

	//用户选择的值
	private int tempNum1 = 0;
	/**
	 * Index into limStr for the less-than level. It starts at the top index 4, while tempNum1
	 * starts at 0.
	 */
	private int tempNum2 = 4;

	private SuperProgressDialog myDialog;


	@Override
	public void onResume() {
		super.onResume();  
		// A failure in the analytics call is caught and printed so that resuming goes on; onPause
		// makes its call without a guard.
		try{
			MobclickAgent.onResume(this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	protected void initBg(){
        LinearLayout linearLayoutMain = (LinearLayout) findViewById(R.id.timerset_mainbg);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            BitmapUtil.makeBitMap(getResources(), R.drawable.mainbg);
        } else {
            // On API levels up to Honeycomb, the half-size background bitmap is wrapped and set on
            // timerset_mainbg.
            Bitmap bitmap = BitmapUtil.makeBitMap(getResources(), R.drawable.half_mainbg);
            linearLayoutMain.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
        }
	}
	
	/**
	 * Binds the main-layout views and wires their listeners, then seeds the time window. The open
	 * label gets the current time plus two minutes and the close label ten minutes after that,
	 * both as HH:mm, and the picker starts at the open time.
	 */
	protected void initView(){
		this.initBg();
		timePicker=(TimePicker) findViewById(R.id.tpPicker);
		timePicker.setIs24HourView(true);
		timer_bg_layout =(LinearLayout) findViewById(R.id.timer_bg_layout);
		timerset_mainbg=(LinearLayout) findViewById(R.id.timerset_mainbg);
		timer_sbt =(SwitchButton) findViewById(R.id.timer_sbt);

		linkage_body_layout=(RelativeLayout) findViewById(R.id.linkage_body_layout);

		open_layout=(RelativeLayout) findViewById(R.id.open_layout);
		close_layout=(RelativeLayout) findViewById(R.id.close_layout);

		timepicker_main=(RelativeLayout) findViewById(R.id.timepicker_main);

        timer_repeat_date_7= (Button) findViewById(R.id.timer_repeat_date_7);
        timer_repeat_date_6= (Button) findViewById(R.id.timer_repeat_date_6);
        timer_repeat_date_5= (Button) findViewById(R.id.timer_repeat_date_5);
        timer_repeat_date_4= (Button) findViewById(R.id.timer_repeat_date_4);
        timer_repeat_date_3= (Button) findViewById(R.id.timer_repeat_date_3);
        timer_repeat_date_2= (Button) findViewById(R.id.timer_repeat_date_2);
        timer_repeat_date_1= (Button) findViewById(R.id.timer_repeat_date_1);

		timerset_set_cancel=(TextView)findViewById(R.id.timerset_set_cancel);
		timerset_set_title=(TextView)findViewById(R.id.timerset_set_title);
		timerset_set_ok=(TextView)findViewById(R.id.timerset_set_ok);
		linkage_timer_opentime=(TextView) findViewById(R.id.linkage_timer_opentime);
		linkage_timer_closetime=(TextView) findViewById(R.id.linkage_timer_closetime);
		linkage_title=(TextView) findViewById(R.id.linkage_title);
		linkage_title.setText(getResources().getString(R.string.linkage_lum_title));
		Drawable dreLeft= getResources().getDrawable(R.drawable.linkage_detail_lum);
		dreLeft.setBounds(0, 0, dreLeft.getMinimumWidth(), dreLeft
				.getMinimumHeight());
		linkage_title.setCompoundDrawables(dreLeft, null, null, null);
		linkage_condition=(TextView) findViewById(R.id.linkage_condition);

		timePicker.setOnTimeChangedListener(this);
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
		Calendar open_cal=Calendar.getInstance(TimeZone.getDefault());
		open_cal.add(Calendar.MINUTE, 2);
		int open_hour=open_cal.get(Calendar.HOUR_OF_DAY);
		int open_minute=open_cal.get(Calendar.MINUTE);
		// Pads one-digit parts with a zero, so hour 9 and minute 5 become "09:05". The HH:mm
		// parsing in onClick and the string comparisons in doSave depend on this form.
		linkage_timer_opentime.setText((open_hour<10?"0"+open_hour:open_hour)+":"+(open_minute<10?"0"+open_minute:open_minute));


		// Adds to the same Calendar, so 23:55 gives an open time of 23:57 and a close time of
		// 00:07 as the hour and day roll over.
		open_cal.add(Calendar.MINUTE, 10);
		int close_hour=open_cal.get(Calendar.HOUR_OF_DAY);
		int close_minute=open_cal.get(Calendar.MINUTE);
		linkage_timer_closetime.setText((close_hour<10?"0"+close_hour:close_hour)+":"+(close_minute<10?"0"+close_minute:close_minute));
		timePicker.setCurrentHour(open_hour);
		timePicker.setCurrentMinute(open_minute);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scene_linkage_set);
		// Colours the status bar with bamboo_green at alpha 77 before the header views are set up.
		StatusBarUtil.setColor(this,getResources().getColor(R.color.bamboo_green),77);

		limStr = new String[]{
				getResources().getString(R.string.lux1),
				getResources().getString(R.string.lux2),
				getResources().getString(R.string.lux3),
				getResources().getString(R.string.lux4),
				getResources().getString(R.string.lux5)
		};

		initCommonHeader();
		// Replaces the shared header's title and right button: the button becomes a text
		// "complete" button that saves.
		commonheadertitle.setText(getResources().getString(R.string.linkage_lum_title));
		commonheaderrightbtn.setBackgroundResource(0);
		commonheaderrightbtn.setText(getResources().getString(R.string.complete));
		commonheaderrightbtn.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
		commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doSave();
			}
		});
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same save-or-discard prompt is used by the back key and the alternate
				// header. The left button saves and the right button leaves without saving.
				if (isChanged) {
					DialogInterface.OnClickListener leftListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							doSave();
						}
					};
					DialogInterface.OnClickListener rightListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					};
					AlertUtil.showDialog(SceneLinkageLumSetActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.save_or_not_649), getResources().getString(R.string.save),getResources().getString(R.string.no_650),leftListener,rightListener);
				} else {
					finish();
				}
			}
		});
		isChanged = false;
		// A Handler bound to the main looper through this Callback. It must exist before any step
		// button can be pressed, because the repeat threads post to it.
		handler = new Handler(this);
		isMore = true;
		// initPop must run before the checkbox calls below and before initData, because val1_cbo,
		// val2_cbo and the popup texts live in the view that initPop inflates. The greater-than
		// box is the default until initData finds a stored condition.
		initPop();
		initView();
		val1_cbo.setChecked(true);
		val2_cbo.setChecked(false);
		initData();
	}
	/**
	 * Loads the linkage named by the "sceneId" extra. If the extra is null or empty, every field
	 * keeps its default, and doSave will then ask the user to pick a device.
	 */
	protected void initData(){
		Bundle bundle = new Bundle();
		bundle = getIntent().getExtras();

		sceneId = bundle.getString("sceneId");
		if (sceneId!= null && !"".equals(sceneId)) {
			// Matches the detail rows whose linkageId equals sceneId; the same list feeds both the
			// light condition and the time-window lookup below.
			List<LinkageDetailModel> linkages = LinkageDetailDao.getLinkageBySearch(SceneLinkageLumSetActivity.this,"linkageId='"+sceneId+"'");
			LinkageTempModel linkageTemp = LinkageUtil.getLinkageLumInfo(linkages);
			trigNum  = linkageTemp.getTrignum();
			if (trigNum != null && !"".equals(trigNum)) {
				// Trigger "4" is read as greater-than and any other value as less-than. The stored
				// level is 1-based: a result of "3" gives index 2, which is limStr[2], and doSave
				// writes tempNum+1 = "3" back.
				if ("4".equals(trigNum)) {
					isMore = true;
					String lum = linkageTemp.getResult();
					tempNum1 = Integer.parseInt(lum) - 1;
					linkage_condition.setText(LinkageUtil.getLumStr(trigNum, linkageTemp.getResult()));
					val1_cbo.setChecked(true);
					val2_cbo.setChecked(false);
				} else {
					isMore = false;
					String lum = linkageTemp.getResult();
					tempNum2 = Integer.parseInt(lum) - 1;
					linkage_condition.setText(LinkageUtil.getLumStr(trigNum, linkageTemp.getResult()));
					val2_cbo.setChecked(true);
					val1_cbo.setChecked(false);
				}
			}
			if (linkages != null && linkages.size() > 0) {
				LinkageDetailModel linkageDetail = linkages.get(0);
				// The sensor mac is derived from the first row's mac with the ":lum" marker, and
				// the device password is looked up for it.
				linkageMac = LinkageUtil.getMac(linkageDetail.getMac(), ":lum");
				linkagePwd = DataUtil.getDevicePWD(SceneLinkageLumSetActivity.this,linkageMac);
				DeviceModel device = DeviceDao.getDeviceByMac(SceneLinkageLumSetActivity.this, linkageMac);
				if (device != null) {
					String name= device.getName();
					name = getResources().getString(R.string.illumination_condition_1364) + name + "）";
					linkage_title.setText(name);
					LinkageTempModel linkageTemp2 = LinkageUtil.getLinkageTimer(linkages);
					if (linkageTemp2 != null) {
						timerTrigNum = linkageTemp2.getTrignum();
						String result = linkageTemp2.getResult();
						if (result != null && !"".equals(result)) {
							timer_sbt.setChecked(true);
							// The timer result holds the start and the end separated by a comma.
							// Each part is converted to display form by LinkageUtil.getTimer, and
							// the switch and time layout are turned on.
							String[] results = result.split(",");
							String startTime = LinkageUtil.getTimer(results[0]);
							String endTime = LinkageUtil.getTimer(results[1]);
							String repart = linkageTemp2.getRepart();
							timer_bg_layout.setVisibility(View.VISIBLE);
							linkage_timer_opentime.setText(startTime);
							linkage_timer_closetime.setText(endTime);
							// The stored repeat value is decoded by TimerUtil into a digit string,
							// which initRepeat turns into dayFlag values and button backgrounds.
							this.initRepeat(TimerUtil.getRepart(repart).getIndexStr());
						}
					}
				} else {
					// With no device record for the mac, it is cleared so that saving is refused
					// until a sensor is chosen again.
					linkageMac = "";
				}
			}
		}
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
            case 11:
                if (tempNum1 != 0) {
                    tempNum1--;
                }
                linkage_val1_text.setText(limStr[tempNum1]);
                break;
            case 22:
                if (tempNum1 != 4) {
                    tempNum1++;
                }
                linkage_val1_text.setText(limStr[tempNum1]);
                break;
            case 33:
                if (tempNum2 != 0) {
                    tempNum2--;
                }
                linkage_val2_text.setText(limStr[tempNum2]);
                break;
            case 44:
                if (tempNum2 != 4) {
                    tempNum2++;
                }
                linkage_val2_text.setText(limStr[tempNum2]);
                break;
		}
		return false;
	}
	/**
	 * Checks that a sensor and a light trigger exist, builds the repeat string, times and command,
	 * passes them on, sets the result and finishes. Each early return leaves the activity open.
	 */
	private void doSave() {
		if (linkageMac == null || "".equals(linkageMac)){
			Toast.makeText(SceneLinkageLumSetActivity.this, getResources().getString(R.string.select_device_first_1354), Toast.LENGTH_LONG).show();
			return;
		}
		if (trigNum == null || "".equals(trigNum)) {
			Toast.makeText(SceneLinkageLumSetActivity.this, getResources().getString(R.string.check_conditions_1353), Toast.LENGTH_LONG).show();
			return;
		}
		// The progress dialog has an 800 timeout that only shows a toast; each exit that completes
		// normally dismisses the dialog itself.
		myDialog = ShowDialogUtil.showSuperProgressDiaglog(SceneLinkageLumSetActivity.this,getResources().getString(R.string.title_alert),getResources().getString(R.string.loading), 800,new SuperProgressDialog.OnTimeOutListener() {
			@Override
			public void onTimeOut(SuperProgressDialog arg0) {
				Toast.makeText(SceneLinkageLumSetActivity.this,""+getResources().getString(R.string.timeout),Toast.LENGTH_LONG).show();
			}
		});
		String linkageRepeat = "";
		boolean is_run = false;
		int startDate = 0;
		// Joins the selected days as i+1 and takes startDate from the first selected index. For
		// example, dayFlag[2] and dayFlag[4] give "3,5" with startDate 3; if dayFlag[0] is set,
		// the list starts with "1" and startDate is 8.
		for (int i = 0; i < 7; i ++) {
			if (!is_run && dayFlag[i]) {
				startDate = i == 0 ? 8 : i + 1;
				is_run = true;
			}

			if(dayFlag[i]) {
				linkageRepeat += ","+(i+1);
			}
		}
		// When no day is selected, the repeat value is "0" and is_run stays false, which the
		// TimerUtil calls below also receive. Otherwise the leading comma is cut off.
		if (!is_run) {
			linkageRepeat = "0";
		} else {
			linkageRepeat = linkageRepeat.substring(1);
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		String date = df.format(new Date());
		// The format "yyyy-MM-dd-HH:mm:ss" splits on "-" into four parts, so part 3 is the current
		// time as HH:mm:ss.
		String sNow = date.split("-")[3];
		String linkageStartTime = linkage_timer_opentime.getText()+"";
		String linkageEndTime = linkage_timer_closetime.getText()+"";
		String startTime = TimerUtil.getDateForLinkage(startDate, linkageStartTime, is_run);
		String endTime = TimerUtil.getDateForLinkageAfter(startDate, linkageEndTime, is_run, startTime);
		// These are plain string comparisons of HH:mm against HH:mm:ss. For example, "08:30" is
		// less than "14:00:05", and "14:00" is also less than "14:00:05" because a prefix sorts
		// first. When both ends are already past and the start comes before the end, the
		// TimerUtil.getDate results replace the getDateForLinkage ones.
		if (linkageStartTime.compareTo(sNow) < 0 && linkageEndTime.compareTo(sNow) < 0 && linkageStartTime.compareTo(linkageEndTime) < 0){
			startTime = TimerUtil.getDate(startDate, linkageStartTime, is_run);
			endTime = TimerUtil.getDate(startDate, linkageEndTime, is_run, startTime);
		}
		LinkageTempModel linkageTemp = new LinkageTempModel();
		LinkageUtil linkageUtil = new LinkageUtil();
		Bundle b = new Bundle();
		String sb = "";
		String detail = "";
		// The time-window part is added only while the switch is on. linkageRepeat goes into the
		// result only in that case.
		if (timer_sbt.getChecked()) {
			if (timerTrigNum == null || "".equals(timerTrigNum)) {
				timerTrigNum = LinkageUtil.getTrigNum(this, 0, false, true,linkageMac);
			}
			if ("none".equals(timerTrigNum)) {
				Toast.makeText(this,getResources().getString(R.string.linkage_trigger_conditions_too_more_1341),Toast.LENGTH_LONG).show();
				if (myDialog != null) {
					myDialog.dismiss();
				}
				return;
			}
			// By this point myDialog has been shown. The early return below leaves it
			// open until its 800 timeout listener fires.
			linkageTemp = LinkageUtil.setLinkageTemp(linkageTemp, timerTrigNum, startTime, endTime, linkageRepeat, "set");
			sb = linkageUtil.getLinkageChange(linkageTemp, linkageMac, linkagePwd);
			// Each part is prefixed with "%", so at the end substring(1) drops only the first
			// sign. For example, "%T%L" becomes "T%L", and without a timer "%L" becomes "L".
			sb = "%" + sb;
			detail = getResources().getString(R.string.time_654) + linkageStartTime + "-" + linkageEndTime + "　";
			b.putString("linkageRepeat", linkageRepeat);
		}
		// The popup keeps exactly one box checked. The chosen level goes out 1-based under the
		// current trigNum, with "none" in the other two slots.
		if (val1_cbo.isChecked()) {
			LinkageTempModel linkageTempLum = new LinkageTempModel();
			linkageTempLum = LinkageUtil.setLinkageTemp(linkageTempLum, trigNum, tempNum1+1+"", "none", "none", "set");
			sb += "%" + linkageUtil.getLinkageChange(linkageTempLum, linkageMac, linkagePwd);
		} else {
			LinkageTempModel linkageTempLum = new LinkageTempModel();
			linkageTempLum = LinkageUtil.setLinkageTemp(linkageTempLum, trigNum, tempNum2+1+"", "none", "none", "set");
			sb += "%" + linkageUtil.getLinkageChange(linkageTempLum, linkageMac, linkagePwd);
		}
		if ("".equals(sb)) {
			return;
		}
		// The command is handed over through a static field on SceneDetailNewActivity, with the
		// joined parts between the fixed markers.
		SceneDetailNewActivity.linakgeCMD = "wan_phone%%%linkageNumForSave%%%"+sb.substring(1)+"%%%linkageSendMSGForSave%%%linkage";
		LogUtil.logMsg(this,"============="+ SceneDetailNewActivity.linakgeCMD);

		if (myDialog != null){
            myDialog.dismiss();
        }
		//linkageTitle
		DeviceModel device = DeviceDao.getDeviceByMac(SceneLinkageLumSetActivity.this, linkageMac);
		String name2 = device.getName();
		String linkageTitle = getResources().getString(R.string.illumination_condition_1364) + name2 + "）";
		if (val1_cbo.isChecked()) {
			detail += getResources().getString(R.string.light_greater_than_1365)+limStr[tempNum1];
		} else {
			detail += getResources().getString(R.string.light_less_than_1366)+ limStr[tempNum2];
		}
		// The caller receives the summary under linkageDetail, linkageTitle, deviceMac and dotype
		// "lum", and also linkageRepeat when the timer is on.
		b.putString("linkageDetail",detail);
		b.putString("linkageTitle",linkageTitle);
		b.putString("deviceMac", linkageMac);
		b.putString("dotype", "lum");
		Intent intent = new Intent();
		intent.putExtras(b);
		this.setResult(RESULT_OK, intent);
		// Also finishes the list activity through its static reference, so leaving this screen
		// skips it.
		SceneLinkageListActivity.sceneLinkageListActivity.finish();
		finish();
	}
	@Override  
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		if (this.getResources().getString(R.string.timerset_open).equals(timerset_set_title.getText())) {
			linkage_timer_opentime.setText((hourOfDay<10?"0"+hourOfDay:hourOfDay)+":"+(minute<10?"0"+minute:minute));
		} else {
			linkage_timer_closetime.setText((hourOfDay<10?"0"+hourOfDay:hourOfDay)+":"+(minute<10?"0"+minute:minute));
		}
	}
	
	@Override  
	public void onClick(View view) {
		// Set before the switch, so even opening and cancelling the popup counts as a change for
		// the back prompt.
		isChanged = true;
		switch (view.getId()) {
            case R.id.ok_layout:
            case R.id.ok:
                // One of the two boxes must be checked before the condition is accepted.
                if (!val1_cbo.isChecked() && !val2_cbo.isChecked()) {
                    Toast.makeText(this, getResources().getString(R.string.check_conditions_1353),Toast.LENGTH_LONG).show();
                    return;
                }
                String newTrigNum;
                // Without a trigger yet, one is requested for the direction of the checked box.
                if (trigNum == null || "".equals(trigNum)) {
                    newTrigNum = LinkageUtil.getTrigNum(this, 4, true, val1_cbo.isChecked(), linkageMac);
                } else {
                    // Switching direction requests a new number and flips isMore. Keeping the same
                    // direction leaves newTrigNum empty, which falls back to the current trigNum.
                    if (isMore && val2_cbo.isChecked()) {
                        isMore = false;
                        newTrigNum = LinkageUtil.getTrigNum(this, 4, true, false, linkageMac);
                    } else if (!isMore && val1_cbo.isChecked()) {
                        isMore = true;
                        newTrigNum = LinkageUtil.getTrigNum(this, 4, true, true, linkageMac);
                    } else {
                        newTrigNum = "";
                    }
                    if ("".equals(newTrigNum)) {
                        newTrigNum = trigNum;
                    }
                }
                // "none" from LinkageUtil means no trigger number is free; the popup stays open
                // and trigNum is unchanged.
                if ("none".equals(newTrigNum)) {
                    Toast.makeText(this,getResources().getString(R.string.conditions_too_more_1371), Toast.LENGTH_LONG).show();
                    return;
                }
                trigNum = newTrigNum;
                DeviceModel device = DeviceDao.getDeviceByMac(SceneLinkageLumSetActivity.this, linkageMac);
                String deviceName = device.getName();
                linkage_title.setText(getResources().getString(R.string.illumination_condition_1364)+deviceName+"）");
                // The condition label follows the direction encoded in trigNum, showing the level
                // that direction selects.
                if ("4".equals(trigNum)) {
                    linkage_condition.setText("大于"+limStr[tempNum1]);
                } else {
                    linkage_condition.setText("小于"+limStr[tempNum2]);
                }
                if (linkagePop.isShowing()) {
                    linkagePop.dismiss();
                }
                break;
            case R.id.cancel:
            case R.id.cancel_layout:
                if (linkagePop.isShowing()) {
                    linkagePop.dismiss();
                }
                break;
            case R.id.val1_cbo:
                // The two boxes are kept exclusive by forcing the pair on each click.
                val1_cbo.setChecked(true);
                val2_cbo.setChecked(false);
                break;
            case R.id.val2_cbo:
                val2_cbo.setChecked(true);
                val1_cbo.setChecked(false);
                break;
            case R.id.open_layout:
            case R.id.linkage_timer_opentime:
                // Opens the shared picker for the open time. The current label is saved for
                // cancel, and its HH:mm form is parsed into the picker.
                timePicker.setVisibility(View.VISIBLE);
                timepicker_main.setVisibility(View.VISIBLE);
                timerset_set_title.setText(getResources().getString(R.string.timerset_open));
                String open = linkage_timer_opentime.getText() + "";
                timeBeforeEdit = open;
                int openHour = Integer.parseInt(open.split(":")[0]);
                int openMinute = Integer.parseInt(open.split(":")[1]);
                timePicker.setCurrentHour(openHour);
                timePicker.setCurrentMinute(openMinute);
                break;
            case R.id.close_layout:
            case R.id.linkage_timer_closetime:
                // Same as the open case, but for the close label; the title tells onTimeChanged
                // which label to update.
                timePicker.setVisibility(View.VISIBLE);
                timepicker_main.setVisibility(View.VISIBLE);
                timerset_set_title.setText(getResources().getString(R.string.timerset_close));
                String close = linkage_timer_closetime.getText() + "";
                timeBeforeEdit = close;
                int closeHour = Integer.parseInt(close.split(":")[0]);
                int closeMinute = Integer.parseInt(close.split(":")[1]);
                timePicker.setCurrentHour(closeHour);
                timePicker.setCurrentMinute(closeMinute);
                break;
            case R.id.timerset_set_ok:
                // Only hides the picker, because onTimeChanged has already written each change
                // into the label.
                timepicker_main.setVisibility(View.GONE);
                timePicker.setVisibility(View.GONE);
                break;
            case R.id.timerset_set_cancel:
                // Restores the label the picker was editing to its text from before the edit.
                if (getResources().getString(R.string.timerset_open).equals(timerset_set_title.getText())) {
                    linkage_timer_opentime.setText(timeBeforeEdit);
                } else {
                    linkage_timer_closetime.setText(timeBeforeEdit);
                }
                timepicker_main.setVisibility(View.GONE);
                timePicker.setVisibility(View.GONE);
                break;
            case R.id.linkage_body_layout:
                // Offers shortcut devices of type 1 with the "tp_" filter. A device is kept only
                // if it has a device record, its isAuth value is not "n", and it has a shortcut;
                // other slots stay null and are dropped below.
                List<ShortCutModel> shortCutModels = ShortcutDao.getShortDeviceList(SceneLinkageLumSetActivity.this, 1, "tp_");
                if (shortCutModels != null && shortCutModels.size() > 0) {
                    String[] names = new String[shortCutModels.size()];
                    devices = new ShortCutModel[shortCutModels.size()];
                    for (int i = 0; i < shortCutModels.size(); i ++) {
                        String newMac = shortCutModels.get(i).getDeviceMac();
                        DeviceModel device1 = DeviceDao.getDeviceByMac(SceneLinkageLumSetActivity.this, newMac);
                        if (device1 != null && !"n".equals(device1.getIsAuth())) {
                            ShortCutModel sc = ShortcutDao.getDeviceShortcut(SceneLinkageLumSetActivity.this, newMac);
                            if (sc != null) {
                                devices[i] = sc;
                                names[i] = sc.getTitle();
                            }
                        }
                    }

					List<ShortCutModel> tempList = new ArrayList<>();
					for(int i=0;i<devices.length;i++){
						if(devices[i]!=null){
							tempList.add(devices[i]);
						}
					}

					ShortCutModel []tempDevices=(ShortCutModel[])tempList.toArray(new ShortCutModel[tempList.size()]);
					devices=tempDevices;
					// keep the shown names aligned with the compacted device list
					names = new String[devices.length];
					for(int i=0;i<devices.length;i++){
						names[i] = devices[i].getTitle();
					}

                    // If no device survives the filter, the same not-found dialog is shown as for
                    // an empty list, with a button that opens a web page.
                    if (devices == null || devices.length < 1) {
                        DialogInterface.OnClickListener leftListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        };
                        DialogInterface.OnClickListener rightListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DataUtil.openWeb(SceneLinkageLumSetActivity.this, "http://shop.example");
                            }
                        };
                        AlertUtil.showDialog(SceneLinkageLumSetActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.device_not_found_1357), getResources().getString(R.string.auto_ok), getResources().getString(R.string.buy_it_now_785), leftListener, rightListener);
                    } else {
                        // The chooser records the picked index in chooseListener. Confirming uses
                        // that index on the compacted devices array.
                        final ChoiceOnClickListener chooseListener = new ChoiceOnClickListener();
                        DialogInterface.OnClickListener leftListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The popup texts and both level labels are refreshed on each
                                // open, so they show the current tempNum1 and tempNum2.
                                linkage_pop_title.setText(getResources().getString(R.string.light_implementation_condition_1367));
                                linkage_val1_title.setText(getResources().getString(R.string.light_is_greater_than_1368));
                                linkage_val2_title.setText(getResources().getString(R.string.light_is_less_than_1369));
                                linkage_delete_title.setText(getResources().getString(R.string.delete_the_light_setting_1370));
                                linkage_val1_text.setText(limStr[tempNum1]);
                                linkage_val2_text.setText(limStr[tempNum2]);
                                // The chosen sensor replaces linkageMac and linkagePwd before the
                                // popup opens; trigNum is only updated when the popup's OK is
                                // pressed.
                                linkageMac = devices[chooseListener.getWhich()].getDeviceMac();
                                linkagePwd = DataUtil.getDevicePWD(SceneLinkageLumSetActivity.this, linkageMac);
                                linkagePop.showAtLocation(timerset_mainbg, Gravity.CENTER, 0, 0);

                            }
                        };
                        LinkageUtil.getBuilder(this, getResources().getString(R.string.select_device_1350), names, leftListener, chooseListener);
                    }
                } else {
                    DialogInterface.OnClickListener leftListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    };
                    DialogInterface.OnClickListener rightListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DataUtil.openWeb(SceneLinkageLumSetActivity.this, "http://shop.example");
                        }
                    };
                    AlertUtil.showDialog(SceneLinkageLumSetActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.device_not_found_1357),getResources().getString(R.string.auto_ok), getResources().getString(R.string.buy_it_now_785),leftListener,rightListener);
                }
                break;
            case R.id.timer_repeat_date_1:
                // Each day button toggles its flag and switches its background between the normal
                // and pressed drawables.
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
                // The seventh button uses index 0, which doSave writes as day "1" and uses to pick
                // startDate 8.
                if (dayFlag[0]) {
                    timer_repeat_date_7.setBackgroundResource(R.drawable.timer_repart_bg);
                    dayFlag[0] = false;
                } else {
                    timer_repeat_date_7.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
                    dayFlag[0] = true;
                }
                break;
		}
	}

	@Override
	public void initHongMiHeader(){
		TextView hongmi_header_title=(TextView)findViewById(R.id.hongmi_header_title);
		hongmi_header_title.setText(getResources().getString(R.string.linkage_lum_title));
		hongmi_header_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isChanged) {
					DialogInterface.OnClickListener leftListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							doSave();
						}
					};
					DialogInterface.OnClickListener rightListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					};
					AlertUtil.showDialog(SceneLinkageLumSetActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.save_or_not_649), getResources().getString(R.string.save),getResources().getString(R.string.no_650),leftListener,rightListener);
				} else {
					finish();
				}
			}
		});
		//返回
		ImageButton hongmi_header_back=(ImageButton)findViewById(R.id.hongmi_header_back);
		hongmi_header_back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The back button consumes every touch event but acts only on ACTION_UP, so one
				// tap triggers one prompt.
				if (event.getAction() != MotionEvent.ACTION_UP) {
					return true;
				}
				if (isChanged) {
					DialogInterface.OnClickListener leftListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							doSave();
						}
					};
					DialogInterface.OnClickListener rightListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					};
					AlertUtil.showDialog(SceneLinkageLumSetActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.save_or_not_649), getResources().getString(R.string.save),getResources().getString(R.string.no_650),leftListener,rightListener);
				} else {
					finish();
				} 
				return true;
			}
		});
		//右侧按钮
		ImageButton hongmi_header_rightbtn=(ImageButton)findViewById(R.id.hongmi_header_rightbtn);
		hongmi_header_rightbtn.setImageResource(R.drawable.complete_button);
		hongmi_header_rightbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doSave();
			}
		});
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {

	}

	@Override
	public void OnChanged(SwitchButton sb, boolean checkState) {
		// Only shows or hides the time-window views; doSave reads the switch itself to decide
		// whether to send the window.
		if (checkState) {
			timer_bg_layout.setVisibility(View.VISIBLE);
		} else {
			timer_bg_layout.setVisibility(View.GONE);
		}
	}
	/**
	 * Sets dayFlag and the button backgrounds from a digit string. "9" selects every day; "1" to
	 * "6" select buttons 1 to 6 and "0" selects button 7; "8" selects none. For example, "135"
	 * sets dayFlag[1], dayFlag[3] and dayFlag[5] and clears the rest.
	 */
	private void initRepeat(String remart) {
		if (remart.equals("8")) {
			timer_repeat_date_1.setBackgroundResource(R.drawable.timer_repart_bg);
			dayFlag[1] =false;
		}else if(remart.contains("1")||remart.equals("9")){
			timer_repeat_date_1.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
			dayFlag[1] =true;
		}else{
			timer_repeat_date_1.setBackgroundResource(R.drawable.timer_repart_bg);
			dayFlag[1] =false;
		}
		if (remart.contains("2")||"9".equals(remart)) {
			timer_repeat_date_2.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
			dayFlag[2] =true;
		}else{
			timer_repeat_date_2.setBackgroundResource(R.drawable.timer_repart_bg);
			dayFlag[2] =false;
		}
		if (remart.contains("3")||"9".equals(remart)) {
			timer_repeat_date_3.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
			dayFlag[3] =true;
		}else{
			timer_repeat_date_3.setBackgroundResource(R.drawable.timer_repart_bg);
			dayFlag[3] =false;
		}
		if (remart.contains("4")||"9".equals(remart)) {
			timer_repeat_date_4.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
			dayFlag[4] =true;
		}else{
			timer_repeat_date_4.setBackgroundResource(R.drawable.timer_repart_bg);
			dayFlag[4] =false;
		}
		if (remart.contains("5")||"9".equals(remart)) {
			timer_repeat_date_5.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
			dayFlag[5] =true;
		}else{
			timer_repeat_date_5.setBackgroundResource(R.drawable.timer_repart_bg);
			dayFlag[5] =false;
		}
		if (remart.contains("6")||"9".equals(remart)) {
			timer_repeat_date_6.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
			dayFlag[6] =true;
		}else{
			timer_repeat_date_6.setBackgroundResource(R.drawable.timer_repart_bg);
			dayFlag[6] =false;
		}
		if (remart.contains("0")||"9".equals(remart)) {
			timer_repeat_date_7.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
			dayFlag[0] =true;
		}else{
			timer_repeat_date_7.setBackgroundResource(R.drawable.timer_repart_bg);
			dayFlag[0] =false;
		}
	}
	/**
	 * Inflates the level popup once, full screen and focusable. The popup's buttons and checkboxes
	 * send their clicks to this activity's onClick.
	 */
	private void initPop() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.linkage_pop, null);
		linkagePop = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,false);
		// A background drawable is set so that touches outside the popup, which are enabled on the
		// next line, can dismiss it.
		linkagePop.setBackgroundDrawable(new BitmapDrawable());
		linkagePop.setOutsideTouchable(true);
		linkagePop.setFocusable(true);

		linkage_pop_title = (TextView) view.findViewById(com.base.R.id.title);
		linkage_val1_title = (TextView) view.findViewById(R.id.val1_title);
		linkage_val2_title = (TextView) view.findViewById(R.id.val2_title);
		linkage_delete_title = (TextView) view.findViewById(R.id.delete_title);
		linkage_val1_text = (TextView) view.findViewById(R.id.val1_text);
		linkage_val2_text = (TextView) view.findViewById(R.id.val2_text);

		linkage_cancel = (TextView) view.findViewById(R.id.cancel);
		linkage_cancel.setOnClickListener(this);
		linkage_ok = (TextView) view.findViewById(R.id.ok);
		linkage_ok.setOnClickListener(this);
		linkage_cancel_layout = (RelativeLayout) view.findViewById(R.id.cancel_layout);
		linkage_ok_layout = (RelativeLayout) view.findViewById(R.id.ok_layout);
		linkage_cancel_layout.setOnClickListener(this);
		linkage_ok_layout.setOnClickListener(this);

		val1_cbo = (CheckBox) view.findViewById(R.id.val1_cbo);
		val1_cbo.setOnClickListener(this);
		val2_cbo = (CheckBox) view.findViewById(R.id.val2_cbo);
		val2_cbo.setOnClickListener(this);

		delete_cbo = (CheckBox) view.findViewById(R.id.delete_cbo);
		delete_cbo.setOnClickListener(this);

		// The step buttons use touch rather than click listeners so that holding a button repeats
		// the step through onTouch.
		val1_subbtn = (ImageButton) view.findViewById(R.id.val1_subbtn);
		val1_subbtn.setOnTouchListener(this);
		val1_addbtn = (ImageButton) view.findViewById(R.id.val1_addbtn);
		val1_addbtn.setOnTouchListener(this);
		val2_subbtn = (ImageButton) view.findViewById(R.id.val2_subbtn);
		val2_subbtn.setOnTouchListener(this);
		val2_subbtn = (ImageButton) view.findViewById(R.id.val2_addbtn);
		val2_subbtn.setOnTouchListener(this);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int action = event.getAction();
		final int viewId=v.getId();
		if (action == MotionEvent.ACTION_DOWN) {
			isTouchDown = true;
			accelerationVal = 500;
			final int seq = ++touchSeq;
			// The thread changes nothing in the UI directly. It only posts codes 11/22/33/44 to
			// the handler, which runs handleMessage on the main thread. A new thread starts on
			// every press, so the loop ends when isTouchDown turns false, a newer press starts,
			// or after 99 steps.
			new Thread() {
				@Override
				public void run() {
					int item = 0;
					int delay = 500;
					// Sleeps between steps run 400, 300, 200, 100 and 0 ms, then 50 ms for each
					// later step, because any negative result is reset to 50. At most 99 steps are
					// sent.
					while (item < 99 && isTouchDown && seq == touchSeq) {
						delay = delay - 100;
						if (delay < 0) {
							delay = 50;
						}
						Message message = Message.obtain();
						switch (viewId) {
							case R.id.val1_subbtn:
								message.what = 11;
								handler.sendMessage(message);
								break;
							case R.id.val1_addbtn:
								message.what = 22;
								handler.sendMessage(message);
								break;
							case R.id.val2_subbtn:
								message.what = 33;
								handler.sendMessage(message);
								break;
							case R.id.val2_addbtn:
								message.what = 44;
								handler.sendMessage(message);
								break;
						}
						item++;
						try {
							sleep(delay);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
			return true;
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Clearing the flag ends the worker's loop after its current sleep.
			isTouchDown = false;
		} else {
			return false;
		}
		return false;
	}

	/**
	 * The back key shows the same save prompt as the header buttons when something changed. The
	 * back key is consumed here; other keys are passed on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (isChanged) {
				DialogInterface.OnClickListener leftListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doSave();
					}
				};
				DialogInterface.OnClickListener rightListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				};
				AlertUtil.showDialog(SceneLinkageLumSetActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.save_or_not_649), getResources().getString(R.string.save),getResources().getString(R.string.no_650),leftListener,rightListener);
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void doReceive(Intent intent) {
	}
}
