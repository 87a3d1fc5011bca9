/*
 * Lets the user pick a door-magnet device and whether its open or closed state triggers a scene
 * linkage, optionally limited to a daily time window with weekday repeats, and returns the choice
 * to the calling screen. onCreate wires the header buttons and then calls initView and initData:
 * initView sets default times and listeners, and initData restores any condition already stored
 * for the scene id. doSave takes one of two paths. For a device whose version is 9 it starts a
 * Smart2Thread with a getPlcLinklist command; the acknowledgement reaches receiveMsg and is posted
 * to handleMessage, which may pick a free kit trignum and then calls save. Other devices go
 * straight to save. save builds the command into SceneDetailNewActivity.linakgeCMD, sets the
 * result bundle and closes this screen and the list screen. Fields such as trigNum, checkMac,
 * linkageMac, isMagnetometerOpen and dayFlag are shared state: the dialogs write them and save
 * reads them.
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
import com.brilavel.smartknorns.commonutil.LogUtil;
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
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.dao.LinkageDetailDao;
import com.brilavel.smartknorns.database.dao.RemoteControlDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.database.model.LinkageDetailModel;
import com.brilavel.smartknorns.database.model.LinkageTempModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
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
 * Implementing Handler.Callback lets the Handler built in onCreate deliver messages to
 * handleMessage. The Mina listener interfaces supply receiveMsg, which forwards list-query replies
 * to that handler.
 */
public class SceneLinkageMagnetometerSetActivity extends RootActivity implements
		View.OnClickListener, TimePicker.OnTimeChangedListener,
		SwitchButton.OnChangedListener, Handler.Callback, MinaResponseTimeOutListener,
		MinaListener {
	private TimePicker timePicker;
	private LinearLayout timer_bg_layout;
	private LinearLayout timerset_mainbg;
	private SwitchButton timer_sbt;

	private TextView linkage_title ;           //标题栏
	private TextView linkage_condition ;   //联动条件
	private RelativeLayout open_layout ;
	private RelativeLayout close_layout ;
	private RelativeLayout timepicker_main ;

	private RelativeLayout linkage_body_layout ;
	private Button timer_repeat_date_7;
	private Button timer_repeat_date_6;
	private Button timer_repeat_date_5;
	private Button timer_repeat_date_4;
	private Button timer_repeat_date_3;
	private Button timer_repeat_date_2;
	private Button timer_repeat_date_1;
	private TextView timerset_set_cancel;
	private TextView timerset_set_title;
	/**
	 * Holds the label text from the moment the picker was opened. onTimeChanged writes every
	 * picker change into a label at once, so Cancel needs this value to restore the label.
	 */
	private String timeBeforeEdit = "";
	private TextView timerset_set_ok;
	/**
	 * Index 0 is toggled by timer_repeat_date_7, and indexes 1 to 6 by timer_repeat_date_1 to _6.
	 * save turns each set index i into the repeat digit i + 1.
	 */
	private boolean[] dayFlag = new boolean[7]; // 星期天周一...周六

	private TextView linkage_timer_opentime;  //开启时间
	private TextView linkage_timer_closetime; //关闭时间
	/**
	 * Read from the intent extra "sceneId" and used as the linkageId value when querying stored
	 * linkage rows.
	 */
	private String sceneId ;                  //情景id
	/**
	 * Holds the trigger result value for the chosen magnet. It is restored from the stored linkage
	 * or taken from the chosen history entry. For version-9 devices it is replaced by the node
	 * short address when a node is found. doSave refuses to query while it is empty.
	 */
	private String magnetometerMac ;       // 门磁的MAC
	private boolean isMagnetometerOpen ;      //  是常开还是常闭  true 常开门  false 常闭
	/**
	 * Holds the MAC of the device bound in the stored linkage, with the ":mc" suffix handled by
	 * LinkageUtil.getMac. handleMessage compares it with checkMac to detect that another device
	 * was chosen, so the version-9 dialog path leaves it untouched.
	 */
	private String linkageMac = "" ;           //已经设置过的绑定的门磁的WiFiMAC
	private String linkagePwd = "" ;           //已经设置过的绑定的门磁的配置密码
	private String trigNum ;          //trignum 24 26 28 30 32 -- 门大开 关
	/**
	 * Reused from the stored timer entry when there is one. Otherwise save allocates it with
	 * LinkageUtil.getTrigNum, and the value "none" stops the save.
	 */
	private String timerTrigNum ;      // 门磁定时trignum
	private Handler handler;
	private MinaHandler minaHandler;
	private SuperProgressDialog myDialog ;
	/**
	 * Holds the MAC whose device version decides the path in doSave. It is also the target passed
	 * to save after the list reply. It is empty while a non-version-9 device is chosen but its
	 * state is not yet picked.
	 */
	private String checkMac ;
	private String phoneMac ;			
	/**
	 * Set by every click routed through onClick. Toggling the switch goes through OnChanged
	 * instead and does not set it. All back paths prompt to save only when this is true.
	 */
	private boolean isChanged ;
	
	/**
	 * Set to "open" or "close" only when the stored trignum is found in a kit list. It stays null
	 * for the fixed codes. handleMessage compares it with isMagnetometerOpen to detect a changed
	 * state.
	 */
	private String localState ;		//已绑定门磁状态
	
	@Override
	public void onResume() { 
        super.onResume();
		// The analytics resume call is wrapped so that an exception from it is only printed and
		// does not stop the activity resuming.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_linkage_set);
		// Tints the status bar with the bamboo green colour at alpha 77.
		StatusBarUtil.setColor(this, this.getResources().getColor(R.color.bamboo_green), 77);
		initCommonHeader();
		commonheadertitle.setText(this.getResources().getString(R.string.linkage_mc_title));
		commonheaderrightbtn.setBackgroundResource(0);
		commonheaderrightbtn.setText(this.getResources().getString(R.string.complete));
		commonheaderrightbtn.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
	    // The header's right button is relabelled "complete" and saves directly, without a
	    // confirmation prompt.
	    commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSave();
			}
		});
	    commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With unsaved clicks, a two-button dialog offers save (doSave) or leave (finish).
				// Without them the screen closes at once.
				if(isChanged){
					DialogInterface.OnClickListener leftListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							doSave();
						}
					};
					DialogInterface.OnClickListener rightListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish() ;
						}
					};
					AlertUtil.showDialog(
							SceneLinkageMagnetometerSetActivity.this, getResources().getString(R.string.prompt),
							getResources().getString(R.string.save_or_not_649), getResources()
							.getString(R.string.save), getResources().getString(R.string.no_650),
							leftListener, rightListener);
				}else{
					finish() ;
				}
			}
		});
	    
		// A Handler created here on the UI thread with this as its callback, so messages sent from
		// other threads are handled in handleMessage on the main looper.
		handler = new Handler(this);
		minaHandler = new MinaHandler(this,
				SceneLinkageMagnetometerSetActivity.this);
		// The phone's MAC is passed to every Smart2Thread started by doSave.
		phoneMac = NetUtil.getMacAddress(this);
		isChanged = false ;
		// initView must run first, because initData writes into the views that initView looks up.
		initView();
		initData();
	}
	
	@SuppressWarnings("deprecation")
	protected void initBg() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.timerset_mainbg);
		// Above Honeycomb the full background bitmap is decoded, but only the branch below that
		// level sets a bitmap, the half-size one, as the layout background.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) { // 用于判断手机的API版本号
			Bitmap bg = BitmapUtil.makeBitMap(getResources(), R.drawable.mainbg);
		} else {
			Bitmap bg = BitmapUtil.makeBitMap(getResources(),
					R.drawable.half_mainbg);
			Drawable main_bg_new = new BitmapDrawable(getResources(), bg);
			layout.setBackgroundDrawable(main_bg_new);
		}
	}

	protected void initView() {
		initBg();
		timePicker = (TimePicker) findViewById(R.id.tpPicker);
		// The 24-hour mode keeps the picker values in the same 0–23 range as the HH:mm labels.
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
		linkage_title = (TextView)  findViewById(R.id.linkage_title) ;
		linkage_title.setText(this.getResources().getString(R.string.linkage_mc_title));
		Drawable drawable = this.getResources().getDrawable(R.drawable.linkage_detail_mc);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		linkage_title.setCompoundDrawables(drawable, null, null, null);
		linkage_condition = (TextView) findViewById(R.id.linkage_condition) ;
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
		// The condition text stays hidden, although initData still fills it in.
		linkage_condition.setVisibility(View.GONE);
		// Defaults: the open time is now plus 2 minutes and the close time is 10 minutes after
		// that. Calendar rolls over midnight, so at 23:55 the labels become 23:57 and 00:07.
		// Values below 10 are zero-padded by hand to keep the HH:mm shape that onClick parses.
		Calendar currentTime = Calendar.getInstance(TimeZone.getDefault());
		currentTime.add(Calendar.MINUTE, 2); // 提前2分钟
		int hour = currentTime.get(Calendar.HOUR_OF_DAY);
		int min = currentTime.get(Calendar.MINUTE);
		linkage_timer_opentime.setText((hour < 10 ? ("0" + hour) : hour) + ":"
				+ (min < 10 ? ("0" + min) : min));
		currentTime.add(Calendar.MINUTE, 10); //增加10分钟
		int hour1 = currentTime.get(Calendar.HOUR_OF_DAY);
		int min1 = currentTime.get(Calendar.MINUTE);
		linkage_timer_closetime.setText((hour1 < 10 ? ("0" + hour1) : hour1)
				+ ":" + (min1 < 10 ? ("0" + min1) : min1));
		// The picker starts at the default open time.
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(min);
	}

	protected void initData() {
		String remarkStr = "";
		Bundle bundle = new Bundle() ;
		// getExtras is read directly, so the caller must start this screen with extras that carry
		// "sceneId"; without extras the next line fails.
		bundle = getIntent().getExtras();
		sceneId = bundle.getString("sceneId") ;
		
		if(sceneId != null && !"".equals(sceneId)){
			// The scene id is placed inside quotes in a raw where clause for
			// LinkageDetailDao.getLinkageBySearch.
			String imtelligentSceneWhere = "linkageId='" + sceneId +"'"; 
			List<LinkageDetailModel> linkageList = null ;
			linkageList = LinkageDetailDao.getLinkageBySearch(this, imtelligentSceneWhere);
			LinkageTempModel linkagemodel = new LinkageTempModel();
			// LinkageUtil.getMagnetometer1Info picks the door-magnet entry out of the stored rows.
			// Its trignum and result fill trigNum and magnetometerMac.
			linkagemodel = LinkageUtil.getMagnetometer1Info(linkageList);
			trigNum = linkagemodel.getTrignum();
			// With no stored trignum the condition fields keep their defaults, and the screen
			// behaves as a new condition.
			if(trigNum != null && !"".equals(trigNum)){
				magnetometerMac = linkagemodel.getResult();
				// The fixed codes 24, 26, 28, 30 and 32 mark the open state and 25, 27, 29, 31 and
				// 33 mark the closed state. Each one shows the text from getMagnetometerStr and
				// leaves localState null.
				if("24".equals(trigNum)){
					isMagnetometerOpen = true ;
					linkage_condition.setText(LinkageUtil.getMagnetometerStr(trigNum));
					
				}else if("26".equals(trigNum)){
					isMagnetometerOpen = true ;
					linkage_condition.setText(LinkageUtil.getMagnetometerStr(trigNum));
					
				}else if("28".equals(trigNum)){
					isMagnetometerOpen = true ;
					linkage_condition.setText(LinkageUtil.getMagnetometerStr(trigNum));
					
				}else if("30".equals(trigNum)){
					isMagnetometerOpen = true ;
					linkage_condition.setText(LinkageUtil.getMagnetometerStr(trigNum));
					
				}else if("32".equals(trigNum)){
					isMagnetometerOpen = true ;
					linkage_condition.setText(LinkageUtil.getMagnetometerStr(trigNum));
					
				}else if("25".equals(trigNum)){

					isMagnetometerOpen = false ;
					linkage_condition.setText(LinkageUtil.getMagnetometerStr(trigNum));
			
				}else if("27".equals(trigNum)){
					isMagnetometerOpen = false ;
					linkage_condition.setText(LinkageUtil.getMagnetometerStr(trigNum));
					
				}else if("29".equals(trigNum)){
					isMagnetometerOpen = false ;
					linkage_condition.setText(LinkageUtil.getMagnetometerStr(trigNum));
				
				}else if("31".equals(trigNum)){
					isMagnetometerOpen = false ;
					linkage_condition.setText(LinkageUtil.getMagnetometerStr(trigNum));
				
				}else if("33".equals(trigNum)){
					isMagnetometerOpen = false ;
					linkage_condition.setText(LinkageUtil.getMagnetometerStr(trigNum));
					
				}else if(LinkageUtil.isKitMCTrigNum(trigNum)){		//套件门磁trignum
					for(int i=0;i<LinkAgeTrigNumUtil.KIT_MC_OPEN.length;i++){
						if(trigNum.equals(LinkAgeTrigNumUtil.KIT_MC_OPEN[i])){
							isMagnetometerOpen = true ;
							localState = "open" ;
							linkage_condition.setText(LinkageUtil.getMagnetometerStr(trigNum));
							break ;
						}
					}
					
					for(int i=0;i<LinkAgeTrigNumUtil.KIT_MC_CLOSE.length;i++){
						if(trigNum.equals(LinkAgeTrigNumUtil.KIT_MC_CLOSE[i])){
							isMagnetometerOpen = false ;
							localState = "close" ;
							linkage_condition.setText(LinkageUtil.getMagnetometerStr(trigNum));
							break ;
						}
					}
				}
			}
			
			// The device is taken from the first stored row only. Its MAC becomes both linkageMac
			// and checkMac, so an unchanged save targets the same device.
			if(linkageList != null && linkageList.size() > 0){
				linkageMac = LinkageUtil.getMac(linkageList.get(0).getMac(),":mc") ;
				checkMac = linkageMac ;
				linkagePwd = DataUtil.getDevicePWD(SceneLinkageMagnetometerSetActivity.this, linkageMac);
				DeviceModel device = DeviceDao.getDeviceByMac(this, linkageMac);
				// The title and the timer settings are restored only when the device still exists
				// locally.
				if(device != null){
					remarkStr = getResources().getString(R.string.door_magnet_condition_1372)
							+ device.getName() + "）"; 
					linkage_title.setText(remarkStr);
					LinkageTempModel timerInfo = LinkageUtil.getLinkageTimer(linkageList);
					if(timerInfo != null){
						timerTrigNum = timerInfo.getTrignum() ;
						String result = timerInfo.getResult() ;
						// A stored timer result must hold "start,end" separated by a comma,
						// because element 1 of the split is read. A non-empty result turns the
						// switch on and shows the timer layout.
						if( result != null && !"".equals(result)){
							timer_sbt.setChecked(true);
							String startTime = LinkageUtil.getTimer(result
									.split(",")[0]);
							String endTime = LinkageUtil.getTimer(result.split(",")[1]);
							String repart = timerInfo.getRepart();
							timer_bg_layout.setVisibility(View.VISIBLE);
							linkage_timer_opentime.setText(startTime);
							linkage_timer_closetime.setText(endTime);
							// The stored repeat value is converted by TimerUtil.getRepart into the
							// index string that initRepeat understands.
							initRepeat(TimerUtil.getRepart(repart).getIndexStr());
						}
					}
				}else{					//绑定的设备已经不存在  不用关联判断
					// Both MACs are cleared, so a later save needs a newly chosen device.
					linkageMac = "" ;
					checkMac = "" ;
				}
			}
		}
	}
	
	/**
	 * 
	 *   version 为 9 的设备保存前先查询其联动列表，其余设备直接保存
	 */
	private void doSave(){
		// The device looked up by checkMac decides the path. Version 9 queries the device's
		// linkage list first, and every other case saves from local state.
		DeviceModel device = DeviceDao.getDeviceByMac(this, checkMac);
		
		if(device != null && device.getVersion() == 9){
			// A 12-second progress dialog covers the round trip and shows a timeout toast if no
			// reply dismisses it.
			myDialog = ShowDialogUtil.showSuperProgressDiaglog(
					SceneLinkageMagnetometerSetActivity.this, this
							.getResources().getString(R.string.title_alert),
					this.getResources().getString(R.string.loading),
					12000, new SuperProgressDialog.OnTimeOutListener() {
						@Override
						public void onTimeOut(SuperProgressDialog dialog) {
							Toast.makeText(
									SceneLinkageMagnetometerSetActivity.this,
									"" + getResources().getString(R.string.timeout),
									Toast.LENGTH_LONG).show();
						}
					});
			
			// The query is skipped until a magnet has been chosen, and the dialog just shown is
			// closed again.
			if(magnetometerMac == null || "".equals(magnetometerMac)){
				if(myDialog != null){
					myDialog.dismiss();
				}
				Toast.makeText(this,getResources().getString(R.string.select_door_magnet_device_first_1373), Toast.LENGTH_LONG).show() ;
				return ;
			}
			// The topic has the form "<mac>@getPlcLinklist.<server>", and the command holds
			// percent-separated fields: prefix, MAC, device password, "check" and
			// "getPlcLinklist".
			String sendTopic = checkMac + "@getPlcLinklist." + CommonMap.XMPPSERVERADDRESS ;  	
			String msgCMD = "wan_phone%" + checkMac + "%" + DataUtil.getDevicePWD(SceneLinkageMagnetometerSetActivity.this, checkMac) + "%check%getPlcLinklist";
			// The log line repeats the command with the password masked as ***.
			LogUtil.logMsg(this, "addcj== doSave usbCMD = wan_phone%" + checkMac + "%***%check%getPlcLinklist");
			Smart2Thread smart2Thread = new Smart2Thread(msgCMD, sendTopic, SceneLinkageMagnetometerSetActivity.this, phoneMac, handler, 
					device,"getPlcLinklist",minaHandler);
			// The thread is given the handler and minaHandler. The reply comes back through
			// receiveMsg, then handleMessage, then save(checkMac).
			smart2Thread.start() ;
		}else{
			// On the direct path only linkageMac is used as the save target, so a device must have
			// been bound or chosen.
			if(linkageMac != null && !"".equals(linkageMac)){
				save(linkageMac);
			}else{
				Toast.makeText(this,getResources().getString(R.string.select_door_magnet_device_first_1373), Toast.LENGTH_LONG).show() ;
			}
		}
	}
	
	/**
	 * An alternate header layout with the same save-or-leave prompt as the common header. Its
	 * title tap, back button and right button all lead to the same actions.
	 */
	@Override
	public void initHongMiHeader() {
		// 标题栏
		TextView titleTV = (TextView) this.findViewById(R.id.hongmi_header_title);
		titleTV.setText(this.getResources().getString(R.string.linkage_mc_title));
		// Tapping the title acts as a back action.
		titleTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isChanged){
					DialogInterface.OnClickListener leftListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							doSave();
						}
					};
					DialogInterface.OnClickListener rightListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish() ;
						}
					};
					AlertUtil.showDialog(
							SceneLinkageMagnetometerSetActivity.this, getResources().getString(R.string.prompt),
							getResources().getString(R.string.save_or_not_649), getResources()
							.getString(R.string.save), getResources().getString(R.string.no_650),
							leftListener, rightListener);
				}else{
					finish() ;
				}
			}
		});
		ImageButton backBtn = (ImageButton) this
				.findViewById(R.id.hongmi_header_back);
		// The touch listener returns true, which consumes every touch event on the back button;
		// the prompt is reached only when the touch is released.
		backBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() != MotionEvent.ACTION_UP){
					return true;
				}
				if(isChanged){
					DialogInterface.OnClickListener leftListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							doSave();
						}
					};
					DialogInterface.OnClickListener rightListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish() ;
						}
					};
					AlertUtil.showDialog(
							SceneLinkageMagnetometerSetActivity.this, getResources().getString(R.string.prompt),
							getResources().getString(R.string.save_or_not_649), getResources()
							.getString(R.string.save), getResources().getString(R.string.no_650),
							leftListener, rightListener);
				}else{
					finish() ;
				}
				return true;
			}
		});

		ImageButton saveImageBtn = (ImageButton) this
				.findViewById(R.id.hongmi_header_rightbtn);
		// The right button saves without a prompt, like the common header's "complete" button.
		saveImageBtn.setImageResource(R.drawable.complete_button);
		saveImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSave();
			}
		});
	}

	private void save(String macTemp) {
		// The progress dialog here is given an 800 ms timeout, and the method dismisses it itself
		// before returning on each path.
		myDialog = ShowDialogUtil.showSuperProgressDiaglog(
				SceneLinkageMagnetometerSetActivity.this, this
						.getResources().getString(R.string.title_alert),
				this.getResources().getString(R.string.loading),
				800, new SuperProgressDialog.OnTimeOutListener() {
					@Override
					public void onTimeOut(SuperProgressDialog dialog) {
						Toast.makeText(SceneLinkageMagnetometerSetActivity.this,
								"" + getResources().getString(R.string.timeout),
								Toast.LENGTH_LONG).show();
					}
				});
		// The repeat string is built from dayFlag. The first set index fixes startDayTemp, with
		// Sunday (index 0) mapped to 8, and every set index i adds the digit i + 1. For example,
		// Monday and Wednesday (indexes 1 and 3) give startDayTemp 2 and ",2,4", which becomes
		// "2,4". Sunday alone gives 8 and "1".
		int startDayTemp = 0 ;
		boolean isRepeat = false ;
		String repartRedis = "";
		for (int i = 0; i < 7; i++) {
			if (dayFlag[i] && !isRepeat) {
				if (i == 0) {
					startDayTemp = 8 ;
				} else {
					startDayTemp = i + 1;
				}
				isRepeat = true;
			}
			if (dayFlag[i]) {
				repartRedis = repartRedis + "," + (i + 1);

			}
		}
		// With no day selected, the repeat string is "0", isRepeat is false and startDayTemp stays
		// 0. Otherwise the leading comma is dropped.
		if (!isRepeat) {
			repartRedis = "0";
		} else {
			repartRedis = repartRedis.substring(1);
		}
		
		// Formatting as "yyyy-MM-dd-HH:mm:ss" and taking the fourth "-" field leaves the current
		// time as "HH:mm:ss".
		String nowFormatTimer1 = (new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss")).format(new Date()).split("-")[3];
		String strFormatTimer1 = linkage_timer_opentime.getText() + "" ;
		String tmpAfterTimeRedis = linkage_timer_closetime.getText() + "" ;
		String realStartTime = TimerUtil.getDateForLinkage(startDayTemp, strFormatTimer1, isRepeat);
		String realEndTime = TimerUtil.getDateForLinkageAfter(startDayTemp, tmpAfterTimeRedis, isRepeat, realStartTime);
		
		
		// Plain string comparison works here because all the times are zero-padded. An "HH:mm"
		// label that is a prefix of the current time counts as earlier. For example, at 14:05:30
		// with open 09:00 and close 10:00, all three tests hold, and both times are recomputed
		// with TimerUtil.getDate.
		if (strFormatTimer1.compareTo(nowFormatTimer1) < 0 && tmpAfterTimeRedis.compareTo(nowFormatTimer1) < 0 && strFormatTimer1.compareTo(tmpAfterTimeRedis) < 0) {
			realStartTime = TimerUtil.getDate(startDayTemp, strFormatTimer1, isRepeat);
			realEndTime = TimerUtil.getDate(startDayTemp, tmpAfterTimeRedis, isRepeat, realStartTime);
		}
		
		LinkageTempModel magnetometerModel = new LinkageTempModel();
		LinkageUtil linkageUtil = new LinkageUtil() ;
		Bundle setTimerBundle = new Bundle() ;
		String detailTime = "" ;
		String timerCMD = "" ;
		// The timer segment is built only while the switch is on. Otherwise timerCMD stays empty
		// and the bundle gets no repeat value.
		if (timer_sbt.getChecked()) {  //定时按钮开启
			if(timerTrigNum == null || "".equals(timerTrigNum)){
				timerTrigNum = LinkageUtil.getTrigNum(SceneLinkageMagnetometerSetActivity.this, 0, false, true, macTemp);  //获取一个空闲的trignum
			}
			   
			// "none" from getTrigNum means no free timer trignum. The save stops with a toast and
			// no result is set.
			if("none".equals(timerTrigNum)){
				if (myDialog != null) {
					myDialog.dismiss();
				}
				Toast.makeText(this,getResources().getString(R.string.linkage_trigger_conditions_too_more_1341), Toast.LENGTH_LONG).show() ;
				return ;
			}
			
			LinkageTempModel timerSub = LinkageUtil.setLinkageTemp(magnetometerModel, timerTrigNum, 
					realStartTime, realEndTime,repartRedis,"set") ;
			// The timer segment is prefixed with "%" so that it can be joined ahead of the magnet
			// segment.
			timerCMD = linkageUtil.getLinkageChange(timerSub, macTemp,linkagePwd) ;
			timerCMD = "%" + timerCMD ;
			// The detail text shows the open and close labels joined by "-" and ends with a
			// full-width space before the state text.
			detailTime = getResources().getString(R.string.time_654) + strFormatTimer1 + "-" + tmpAfterTimeRedis + "　";
			setTimerBundle.putString("linkageRepeat", repartRedis);
		}
		
		magnetometerModel = new LinkageTempModel();
		LinkageTempModel mcSub = LinkageUtil.setLinkageTemp(magnetometerModel, trigNum, 
				magnetometerMac, "none","none","set") ;
		// The magnet segment always follows a "%", with the timer segment first when present, so
		// the string starts with "%" and substring(1) below removes it.
		String magnetometerCMD = timerCMD + "%" + linkageUtil.getLinkageChange(mcSub, macTemp,linkagePwd) ;

		
		if("".equals(magnetometerCMD)){
			return ;
		}
		// The finished command is wrapped in fixed marker strings and stored in a static field of
		// SceneDetailNewActivity, not in the result bundle.
		SceneDetailNewActivity.linakgeCMD = "wan_phone%%%linkageNumForSave%%%"
				+ magnetometerCMD.substring(1) + "%%%linkageSendMSGForSave%%%" + "linkage";
		LogUtil.logMsg(this, "addcj== save===========" + SceneDetailNewActivity.linakgeCMD);
		
		if (myDialog != null) {
			myDialog.dismiss();
		}
		// The title uses the device's local name, or nothing between the markers when the MAC is
		// not in the device table.
		DeviceModel deviceInfo = DeviceDao.getDeviceByMac(this, macTemp);
		String title = getResources().getString(R.string.door_magnet_condition_1372)
				+ (deviceInfo != null ? deviceInfo.getName() : "") + "）"; 
		// The state text for the detail line follows isMagnetometerOpen, which was set by initData
		// or by the state dialog.
		if (isMagnetometerOpen) {
			setTimerBundle.putString("linkageDetail", detailTime
					+ getResources().getString(R.string.door_magnet_open_1374));
		} else {
			setTimerBundle.putString("linkageDetail", detailTime+getResources().getString(R.string.door_magnet_close_1375));
		}
		
		setTimerBundle.putString("linkageTitle", title);
		setTimerBundle.putString("deviceMac", macTemp);
		setTimerBundle.putString("dotype", "magnetometer") ;
		Intent it = new Intent();
		it.putExtras(setTimerBundle);
		// The list screen is closed as well, so the result goes back past it.
		setResult(RESULT_OK, it);
		// This requires the static SceneLinkageListActivity.sceneLinkageListActivity reference to
		// be set; the call fails if that screen's reference is null.
		SceneLinkageListActivity.sceneLinkageListActivity.finish();      
		this.finish() ;
	}

	@Override
	public boolean handleMessage(Message msg) {
		String msgStr = msg.obj + "";
		LogUtil.logMsg(this, "addcj== handleMessage =================" + msgStr);
		// Code 123 is the only value that receiveMsg sends, and it marks a getPlcLinklist
		// acknowledgement.
		if (msg.what == 123) {
			if (myDialog != null) {
				myDialog.dismiss();
			}
			// The reply must have at least four "%" fields. The fourth is split on "&" into
			// entries whose text before "#" is an occupied trignum. For example,
			// "a%b%c%A#x&B#y%..." gives entries "A#x" and "B#y".
			String[] cardInfo = msgStr.split("%")[3].split("&");
	        
			// Any empty "%" field in the reply selects the fixed code 54 for the open state or 59
			// for the closed state, without scanning the entries.
			if(msgStr.contains("%%")){
				if(isMagnetometerOpen){  // 常开
					trigNum = "54" ;
				}else{	                      // 常闭
					trigNum = "59" ; 
				}
			}else if(!checkMac.equals(linkageMac) || "open".equals(localState) && !isMagnetometerOpen || "close".equals(localState) && isMagnetometerOpen){  // 换了门磁或改了开关状态，需要找新的trignum
				boolean isOcupy = true ;
				
				if(isMagnetometerOpen){  // 常开
					// Candidates are tried in list order. isOcupy stays true for a candidate whose
					// value starts none of the entries, and that candidate is taken. For example,
					// with the list [P, Q] and an entry "P#…", P is skipped and Q is chosen.
					for (int j = 0; j < LinkAgeTrigNumUtil.KIT_MC_OPEN.length; j++) {
						isOcupy = true ;
						for (int i = 0; i < cardInfo.length; i++) {
							String trignum = cardInfo[i].split("#")[0];  // 联动表卡位某门磁的套接 trignum
							if (LinkAgeTrigNumUtil.KIT_MC_OPEN[j].equals(trignum)) {
								isOcupy = false ;
								break;
							}
						}
						
						if(isOcupy){
							trigNum = LinkAgeTrigNumUtil.KIT_MC_OPEN[j];  //  常开门磁trignum未被占用
							break;
						}
					}
					
					// If every candidate appears among the entries, the user is told that there
					// are too many conditions and nothing is saved.
					if(!isOcupy){  //未得到空闲的trignum
						if (myDialog != null) {
							myDialog.dismiss();
						}
						Toast.makeText(this,getResources().getString(R.string.conditions_too_more_1376), Toast.LENGTH_LONG).show() ;
						return false ;
					}
				}else{	                      // 常闭
					
					for (int j = 0; j < LinkAgeTrigNumUtil.KIT_MC_CLOSE.length; j++) {
						isOcupy = true ;
						for (int i = 0; i < cardInfo.length; i++) {
							String trignum = cardInfo[i].split("#")[0];
							if (LinkAgeTrigNumUtil.KIT_MC_CLOSE[j].equals(trignum)) {
								isOcupy = false ;
								break;
							}
						}
						
						if(isOcupy){
							trigNum = LinkAgeTrigNumUtil.KIT_MC_CLOSE[j];  //  常闭门磁trignum未被占用
							break;
						}
					}
					
					// The closed-state list ends the same way when every candidate is taken: a
					// toast, and no save.
					if(!isOcupy){  //未得到空闲的trignum
						Toast.makeText(this,getResources().getString(R.string.conditions_too_more_1376), Toast.LENGTH_LONG).show() ;
						return false ;
					}
				}
			}
			if (myDialog != null) {
				myDialog.dismiss();
			}
			
			// The save target is checkMac, the device that was queried, and trigNum is now
			// settled.
			SceneLinkageMagnetometerSetActivity.this.save(checkMac);
		}

		return false;
	}

	/**
	 * This only shows or hides the timer area. save reads timer_sbt directly, so hidden times
	 * still apply whenever the switch is on.
	 */
	@Override
	public void OnChanged(SwitchButton sbtbtn, boolean checked) {
		if (checked) {
			timer_bg_layout.setVisibility(View.VISIBLE);
		} else {
			timer_bg_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Any click, even one that opens the picker and is then cancelled, counts as a change for
		// the back prompt.
		isChanged = true ;
		switch (v.getId()) {
		// Both the open row and its label open the picker in "open" mode. The title text set here
		// is what onTimeChanged and Cancel compare against to decide which label to write.
		case R.id.open_layout:       // 开启
		case R.id.linkage_timer_opentime:
			timePicker.setVisibility(View.VISIBLE);
			timepicker_main.setVisibility(View.VISIBLE);
			timerset_set_title.setText(getResources().getString(R.string.timerset_open));
			String timerOn = linkage_timer_opentime.getText() + "";
			timeBeforeEdit = timerOn;
			// The label must be in "HH:mm" form, because both parts are parsed as integers to seed
			// the picker.
			int onHour = Integer.parseInt(timerOn.split(":")[0]);
			int onMin = Integer.parseInt(timerOn.split(":")[1]);
			timePicker.setCurrentHour(onHour);
			timePicker.setCurrentMinute(onMin);
			break;
		case R.id.close_layout:    // 关闭
		case R.id.linkage_timer_closetime:
			timePicker.setVisibility(View.VISIBLE);
			timepicker_main.setVisibility(View.VISIBLE);
			timerset_set_title.setText(getResources().getString(R.string.timerset_close));
			String timerOff = linkage_timer_closetime.getText() + "";
			timeBeforeEdit = timerOff;
			int offHour = Integer.parseInt(timerOff.split(":")[0]);
			int offMin = Integer.parseInt(timerOff.split(":")[1]);
			timePicker.setCurrentHour(offHour);
			timePicker.setCurrentMinute(offMin);
			break;
		case R.id.linkage_body_layout:
			// Candidate magnets come from RemoteControlDao.getHistoryForLinkage called with 11. An
			// empty result shows the not-found dialog with a shop link.
			final List<RemoteControlModel> mcList = RemoteControlDao.getHistoryForLinkage(SceneLinkageMagnetometerSetActivity.this, 11);
			if( mcList != null && mcList.size() > 0){
				// At most 100 names are copied into a fixed array. Non-empty names are then
				// compacted into mcDeviceNameList, and mcIndexList records each name's original
				// position. For example, names "A", "" and "B" give the list [A, B] and the
				// indexes [0, 2], so choosing B picks mcList entry 2.
				String[] mcDeviceNameListFinal = new String[100];
				if (mcList != null && mcList.size() > 0) {
					for (int i = 0; i < mcList.size() && i < 100; i++) {
						mcDeviceNameListFinal[i] = ((RemoteControlModel) mcList
								.get(i)).getName();
					}
				}
				
				List<String> mcDeviceNameList = new ArrayList<String>();
				final List<Integer> mcIndexList = new ArrayList<Integer>();
				for (int i = 0; i < 100; i++) {
					if (mcDeviceNameListFinal[i] != null
							&& !"".equals(mcDeviceNameListFinal[i])) {
						mcDeviceNameList.add(mcDeviceNameListFinal[i]);
						mcIndexList.add(i);
					}
				}

				String mcDeviceNameListStr[] = (String[]) mcDeviceNameList
						.toArray(new String[mcDeviceNameList.size()]);

				// When every history entry has an empty name, the same not-found dialog is shown
				// and nothing is selected.
				if (mcDeviceNameListStr == null
						|| mcDeviceNameListStr.length < 1) {
					DialogInterface.OnClickListener leftListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					};
					DialogInterface.OnClickListener rightListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DataUtil.openWeb(SceneLinkageMagnetometerSetActivity.this,
									DataUtil.getShopURL(SceneLinkageMagnetometerSetActivity.this, "menci"));
						}
					};
					AlertUtil.showDialog(SceneLinkageMagnetometerSetActivity.this,
							getResources().getString(R.string.prompt), getResources()
									.getString(R.string.device_not_found_1357), getResources()
									.getString(R.string.auto_ok), getResources().getString(R.string.buy_it_now_785),
							leftListener, rightListener);
					return ;
				}
				
				final ChoiceOnClickListener chooseListener = new ChoiceOnClickListener();
				DialogInterface.OnClickListener conditionListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// getWhich is mapped back to its mcList position through mcIndexList.
						final RemoteControlModel history = (RemoteControlModel)mcList.get(mcIndexList.get(chooseListener.getWhich()));
						// This local variable hides the linkageMac field. The field is written
						// explicitly only on the non-version-9 path, at the end of its state
						// dialog.
						final String linkageMac = history.getMac();
						// magnetometerMac takes the history value as soon as a device is picked,
						// before any state is chosen.
						magnetometerMac = history.getHistory() ;
						final DeviceModel device = DeviceDao.getDeviceByMac(SceneLinkageMagnetometerSetActivity.this, linkageMac);
						// For version-9 devices the state dialog sets only the flag, checkMac and
						// the password, and leaves trigNum alone. The trignum is settled later in
						// handleMessage, after the device's list query.
						if (device != null && device.getVersion() == 9) {
							final ChoiceOnClickListener chooseStatusListener = new ChoiceOnClickListener();
							DialogInterface.OnClickListener conditionListener1 = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if(chooseStatusListener.getWhich() == 0){
										linkage_title.setText(getResources().getString(R.string.door_magnet_is_on_1377)
												+ history.getName() + "）");
										isMagnetometerOpen = true ;
									}else{
										linkage_title.setText(getResources().getString(R.string.door_magnet_is_off_1378)
												+ history.getName() + "）");
										isMagnetometerOpen = false ;
									}
									checkMac = linkageMac ;
									linkagePwd = DataUtil.getDevicePWD(SceneLinkageMagnetometerSetActivity.this, linkageMac);
									String longMyAddress = history.getHistory();
									DeviceNodeModel deviceNode = DeviceNodeDao.findDeviceNodeByLongAddress(SceneLinkageMagnetometerSetActivity.this, 
											checkMac, longMyAddress);
									if(deviceNode != null){
										// When a node with this long address is recorded under the
										// device, its short address replaces the history value as
										// the trigger result.
										magnetometerMac = deviceNode.getNodeShortAdress() ;
									}
								}
							};
							String[] mcCondition = new String[] {
									getResources().getString(R.string.door_magnet_open_1374), 
									getResources().getString(R.string.door_magnet_close_1375) };
							LinkageUtil.getBuilder(SceneLinkageMagnetometerSetActivity.this,
									getResources().getString(R.string.select_condition_1349), mcCondition,
									conditionListener1, chooseStatusListener);

						} else {
							// checkMac is cleared at once and is set back only when a state is
							// accepted below.
							checkMac = "";   
							final ChoiceOnClickListener chooseStatusListener = new ChoiceOnClickListener();
							DialogInterface.OnClickListener conditionListener1 = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if(chooseStatusListener.getWhich() == 0){
										String trignumTemp = trigNum ;
										// When the same device stays bound and is already in the
										// requested state, the existing trigNum is kept. Otherwise
										// a new one is requested from LinkageUtil.getTrigNum with
										// the open flag true.
										if(linkageMac.equals(SceneLinkageMagnetometerSetActivity.this.linkageMac)){
											if(isMagnetometerOpen){
												trignumTemp = trigNum ; 
											}else{
												trignumTemp = LinkageUtil.getTrigNum(SceneLinkageMagnetometerSetActivity.this, 5, true, true,linkageMac);  
											}
										}else{
											trignumTemp = LinkageUtil.getTrigNum(SceneLinkageMagnetometerSetActivity.this, 5, true, true,linkageMac);  
										}
										
										// "none" means no trignum is free. The toast ends the
										// handler before trigNum, linkageMac, checkMac or the
										// password are updated.
										if("none".equals(trignumTemp)){
											Toast.makeText(
													SceneLinkageMagnetometerSetActivity.this,getResources().getString(R.string.door_magnet_conditionstoo_more_1379),Toast.LENGTH_LONG).show();
											return ;
										}else{
											trigNum = trignumTemp ;
											linkage_title.setText(getResources().getString(R.string.door_magnet_is_on_1377)
													+ history.getName() + "）");
											isMagnetometerOpen = true ;
										}
										
										
									}else{
										String trignumTemp = trigNum ;
										// This mirrors the open case. The existing trigNum is kept
										// only when the same device is already in the closed
										// state, and otherwise getTrigNum is called with the open
										// flag false.
										if(linkageMac.equals(SceneLinkageMagnetometerSetActivity.this.linkageMac)){
											if(isMagnetometerOpen){
												trignumTemp = LinkageUtil.getTrigNum(SceneLinkageMagnetometerSetActivity.this, 5, true, false,linkageMac);  
											}else{
												trignumTemp = trigNum ;
											}
										}else{
											trignumTemp = LinkageUtil.getTrigNum(SceneLinkageMagnetometerSetActivity.this, 5, true, false,linkageMac);  
										}
										
										if("none".equals(trignumTemp)){
											Toast.makeText(
													SceneLinkageMagnetometerSetActivity.this,getResources().getString(R.string.door_magnet_closing_conditions_too_more_1380),Toast.LENGTH_LONG).show();
											return ;
										}else{
											trigNum = trignumTemp ;
											linkage_title.setText(getResources().getString(R.string.door_magnet_is_off_1378)
													+ history.getName() + "）");
											isMagnetometerOpen = false ;
										}
									}
									// Only here does a non-version-9 choice become the bound
									// device used by doSave's direct path.
									SceneLinkageMagnetometerSetActivity.this.linkageMac = linkageMac ;
									checkMac = linkageMac ;
									linkagePwd = DataUtil.getDevicePWD(
											SceneLinkageMagnetometerSetActivity.this, linkageMac);
								}
							};
							String[] mcCondition = new String[] {
									getResources().getString(R.string.door_magnet_open_1374), 
									getResources().getString(R.string.door_magnet_close_1375) };
							LinkageUtil.getBuilder(SceneLinkageMagnetometerSetActivity.this,
									getResources().getString(R.string.select_condition_1349), mcCondition,
									conditionListener1, chooseStatusListener);

						}
					}
				};
				LinkageUtil.getBuilder(this, getResources().getString(R.string.select_device_1350),
						mcDeviceNameListStr, conditionListener, chooseListener);
			}else{
				DialogInterface.OnClickListener leftListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				};	
				DialogInterface.OnClickListener rightListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DataUtil.openWeb(SceneLinkageMagnetometerSetActivity.this,
								DataUtil.getShopURL(SceneLinkageMagnetometerSetActivity.this, "menci"));
					}
				};
				AlertUtil.showDialog(SceneLinkageMagnetometerSetActivity.this,
						getResources().getString(R.string.prompt), getResources()
						.getString(R.string.device_not_found_1357), getResources()
						.getString(R.string.auto_ok), getResources().getString(R.string.buy_it_now_785),
						leftListener, rightListener);
			}
			break;
		// Each weekday button toggles the flag with its own index and shows the state through its
		// background. timer_repeat_date_7 toggles index 0.
		case R.id.timer_repeat_date_1:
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
				timer_repeat_date_2
						.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
				dayFlag[2] = true;
			}
			break;
		case R.id.timer_repeat_date_3:
			if (dayFlag[3]) {
				timer_repeat_date_3.setBackgroundResource(R.drawable.timer_repart_bg);
				dayFlag[3] = false;
			} else {
				timer_repeat_date_3
						.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
				dayFlag[3] = true;
			}
			break;
		case R.id.timer_repeat_date_4:
			if (dayFlag[4]) {
				timer_repeat_date_4.setBackgroundResource(R.drawable.timer_repart_bg);
				dayFlag[4] = false;
			} else {
				timer_repeat_date_4
						.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
				dayFlag[4] = true;
			}
			break;
		case R.id.timer_repeat_date_5:
			if (dayFlag[5]) {
				timer_repeat_date_5.setBackgroundResource(R.drawable.timer_repart_bg);
				dayFlag[5] = false;
			} else {
				timer_repeat_date_5
						.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
				dayFlag[5] = true;
			}
			break;
		case R.id.timer_repeat_date_6:
			if (dayFlag[6]) {
				timer_repeat_date_6.setBackgroundResource(R.drawable.timer_repart_bg);
				dayFlag[6] = false;
			} else {
				timer_repeat_date_6
						.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
				dayFlag[6] = true;
			}
			break;
		case R.id.timer_repeat_date_7:
			if (dayFlag[0]) {
				timer_repeat_date_7.setBackgroundResource(R.drawable.timer_repart_bg);
				dayFlag[0] = false;
			} else {
				timer_repeat_date_7
						.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
				dayFlag[0] = true;
			}
			break;

		// OK only hides the picker, because the label already holds the value written live by
		// onTimeChanged.
		case R.id.timerset_set_ok:
			timepicker_main.setVisibility(View.GONE);
			timePicker.setVisibility(View.GONE);
			break;

		// Cancel restores the saved text into whichever label the title names, which undoes the
		// live edits.
		case R.id.timerset_set_cancel:
			if (getResources().getString(R.string.timerset_open).equals(timerset_set_title.getText())) {
				linkage_timer_opentime.setText(timeBeforeEdit);
			} else {
				linkage_timer_closetime.setText(timeBeforeEdit);
			}
			timepicker_main.setVisibility(View.GONE);
			timePicker.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

		// The title decides the target. Any title other than the "open" string writes the close
		// label. Values are zero-padded, so 9 and 5 become "09:05".
		String timerSetTitle = timerset_set_title.getText() + "";
		if (getResources().getString(R.string.timerset_open).equals(timerSetTitle)) {
			linkage_timer_opentime.setText((hourOfDay < 10 ? ("0" + hourOfDay) : hourOfDay) + ":"
					+ (minute < 10 ? ("0" + minute) : minute));
		} else {
			linkage_timer_closetime.setText((hourOfDay < 10 ? ("0" + hourOfDay) : hourOfDay) + ":"
					+ (minute < 10 ? ("0" + minute) : minute));
		}
	}

	/**
	 * Each digit in the index string sets the flag and button with that index, and "0" stands for
	 * timer_repeat_date_7. "9" sets every day, and "8" clears every day. For example, "135"
	 * selects indexes 1, 3 and 5 and clears the rest.
	 */
	private void initRepeat(String repeat) {
		if (repeat.equals("8")) {
			timer_repeat_date_1.setBackgroundResource(R.drawable.timer_repart_bg);
			dayFlag[1] = false;

		} else {
			if (repeat.contains("1") || repeat.equals("9")) {
				timer_repeat_date_1.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
				dayFlag[1] = true;
			} else {
				timer_repeat_date_1.setBackgroundResource(R.drawable.timer_repart_bg);
				dayFlag[1] = false;
			}
		}

		if (repeat.contains("2") || "9".equals(repeat)) {
			timer_repeat_date_2.setBackgroundResource(R.drawable.timer_repart_bg_pressed);

			dayFlag[2] = true;
		} else {
			timer_repeat_date_2.setBackgroundResource(R.drawable.timer_repart_bg);
			dayFlag[2] = false;

		}
		if (repeat.contains("3") || "9".equals(repeat)) {
			timer_repeat_date_3.setBackgroundResource(R.drawable.timer_repart_bg_pressed);

			dayFlag[3] = true;
		} else {
			timer_repeat_date_3.setBackgroundResource(R.drawable.timer_repart_bg);
			dayFlag[3] = false;

		}
		if (repeat.contains("4") || "9".equals(repeat)) {
			timer_repeat_date_4.setBackgroundResource(R.drawable.timer_repart_bg_pressed);

			dayFlag[4] = true;
		} else {
			timer_repeat_date_4.setBackgroundResource(R.drawable.timer_repart_bg);
			dayFlag[4] = false;

		}
		if (repeat.contains("5") || "9".equals(repeat)) {
			timer_repeat_date_5.setBackgroundResource(R.drawable.timer_repart_bg_pressed);

			dayFlag[5] = true;
		} else {
			timer_repeat_date_5.setBackgroundResource(R.drawable.timer_repart_bg);
			dayFlag[5] = false;

		}
		if (repeat.contains("6") || "9".equals(repeat)) {
			timer_repeat_date_6.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
			dayFlag[6] = true;
		} else {
			timer_repeat_date_6.setBackgroundResource(R.drawable.timer_repart_bg);
			dayFlag[6] = false;

		}
		if (repeat.contains("0") || "9".equals(repeat)) {
			timer_repeat_date_7.setBackgroundResource(R.drawable.timer_repart_bg_pressed);

			dayFlag[0] = true;
		} else {
			timer_repeat_date_7.setBackgroundResource(R.drawable.timer_repart_bg);
			dayFlag[0] = false;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key behaves like the header back button: it prompts when there are unsaved
		// clicks and otherwise finishes. Returning true stops the default back handling, and other
		// keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if(isChanged){
				DialogInterface.OnClickListener leftListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doSave();
					}
				};
				DialogInterface.OnClickListener rightListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish() ;
					}
				};
				AlertUtil.showDialog(
						SceneLinkageMagnetometerSetActivity.this, getResources().getString(R.string.prompt),
						getResources().getString(R.string.save_or_not_649), getResources()
						.getString(R.string.save), getResources().getString(R.string.no_650),
						leftListener, rightListener);
			}else{
				finish() ;
			}
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void receiveMsg(Object info) {

		String mesObj = info + "";
		// Only messages ending in "getPlcLinklist_ack" are forwarded, as code 123 with the whole
		// text. Going through handler makes handleMessage run on the thread that created it, the
		// UI thread, where it can dismiss dialogs and show toasts.
		if (mesObj.endsWith("getPlcLinklist_ack")) {  //收到联动列表查询的回复
			
			Message msg2Handler = Message.obtain();
			msg2Handler.what = 123;
			msg2Handler.obj = "" + mesObj;
			handler.sendMessage(msg2Handler);
		}
	}

	/**
	 * These callbacks are required by the implemented interfaces and take no action here:
	 * connection events, received intents and session timeouts are ignored.
	 */
	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {

	}
	@Override
	public void doReceive(Intent data) {
		
	}
	@Override
	public void doWhenTimeOut(IoSession session) {
		
	}
}
