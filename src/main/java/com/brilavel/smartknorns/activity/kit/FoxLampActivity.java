/*
 * Drives the control screen for one light device, picked by the MAC passed in the intent. User
 * actions build "wan_phone%...%usb" text commands and send them with Smart2Thread, addressed to
 * the device's XMPP jid and using a MinaHandler. Replies come back through receiveMsg or
 * XmppConnectionEvent into doBack, which posts them to handleMessage on the handler's thread. The
 * shared fields lightState and autoState start empty, are filled by the status poll, are flipped
 * on user taps and are confirmed by ack replies; handleMessage then saves them to DeviceModel and
 * redraws through initStateView. onResume starts a five-second status poll and a one-off
 * timer/delay query, and onPause stops the poll.
 */
package com.brilavel.smartknorns.activity.kit;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.AddDelayTaskActivity;
import com.brilavel.smartknorns.activity.DelaySettingActivity;
import com.brilavel.smartknorns.activity.DeviceDetailActivity;
import com.brilavel.smartknorns.activity.TimerActivity;
import com.brilavel.smartknorns.activity.view.ProtectChargeGuildDialog;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.CountDownTimerUtil;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.PhoneInfoUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart1GetInfoThread;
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
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceInfoModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.database.model.TimerModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.session.IoSession;

public class FoxLampActivity extends RootActivity implements Handler.Callback,View.OnClickListener,MinaResponseTimeOutListener,MinaListener{

	/**
	 * Delay and timer entry buttons; each *_detail view shows the summary text and also opens the
	 * same screen.
	 */
	private TextView fox_usb_delay, fox_usb_delay_detail;
	private TextView fox_usb_timer, fox_usb_timer_detail;
	private Handler handler;
	private ImageView fox_lamp_light_img;
	private View fox_lamp_light_bg;
	/** 设备Mac */
	private String mac;
	/** fw 过来的状态 */
	private String lightState;
	/**
	 * "open" or "close" once a status or ack reply arrives; between a toggle tap and its ack it
	 * briefly holds the command word "AutoOpen" or "AutoClose".
	 */
	private String autoState;
	/**
	 * Polls device status every 5000 ms while the activity is resumed; recreated in onResume and
	 * cancelled in onPause and onDestroy.
	 */
	private Timer checkStateTimer;
	/** 手机Mac */
	private String phoneMac;
	/** 设备密码 */
	private String pwd;
	/**
	 * Countdown for a pending delay task; only one is kept, because showTitle cancels the previous
	 * one before starting a new one.
	 */
	private DelayCount dc;
	/** 设备model */
	private DeviceModel model;
	/** 是否是直连模式 */
	private boolean isDirect = false;
	private SwitchButton fox_auto;
	private SeekBar fox_color_seekbar;
	private SeekBar fox_light_seekbar;
	/**
	 * Progress dialog for user commands (toggle, auto mode, colour, brightness); dismissed when
	 * the matching ack reaches handleMessage.
	 */
	private SuperProgressDialog doDialog;
	private RelativeLayout fox_color_layout;
	private RelativeLayout fox_light_layout;
	private LinearLayout fox_color_linelayout;
	/**
	 * Pixel width of the colour gradient bitmap; it maps seekbar progress to a pixel column and
	 * also sets the width of both seekbars.
	 */
	private int seekBarWidth;
	/**
	 * Luma and chroma values sent in the set command; color_y comes from the brightness bar, and
	 * color_u/color_v come from the picked RGB colour.
	 */
	private int color_y;
	private int color_u;
	private int color_v;
	/**
	 * Marker drawn over the colour bar at the picked position and filled with the picked colour.
	 */
	private DrawView view;
	/**
	 * Last colour bar progress; it is sent with every set command, including those from the
	 * brightness bar.
	 */
	private int colorBarProgress;
	/**
	 * Colour last confirmed by the device; initStateView paints the light background with it while
	 * the light is open.
	 */
	private int colorInt;
	/** 红绿蓝赋值显示 */
	private int red,green,blue;
	/** 声音 */
	private SoundPool sp;
	/** 弹奏音乐 */
	private int music;
	/** 是否有音乐，默认有 */
	private boolean hasMusic;
	private RelativeLayout btn_layout;
	private TextView opentxt;
	private ListView listview;
	/**
	 * Target state of the expand/collapse animation; true shrinks btn_layout towards maxLeft and
	 * hides the colour and brightness rows.
	 */
	private boolean isButtonSmall;
	private View currentView;
	/**
	 * Weight change per animation frame; the btn_layout weight moves between maxLeft and maxRight
	 * by this amount.
	 */
	private static final float STEP=0.05f;
	private float maxRight=0.6f;
	private float maxLeft=0.3f;
	/**标识是否已成功获取定时电量模式信息 */
	private boolean isGetInfoOk = false;
	/**存储延时状态*/
	private String delay;
	/**
	 * Delay text in the form "time----state", or "allen_close"/empty when there is no delay.
	 */
	private String delayText = "";
	/**延时剩余时间*/
	private String delayTime = "";
	/**
	 * Milliseconds left on the running delay countdown, updated on each tick and passed to the
	 * delay screen.
	 */
	private long delayLongTime = 0;
	private String delayState;
	private MinaHandler minaHandler;
	/**
	 * Progress dialog shown while the first full status arrives; dismissed only by a six-field
	 * "lack" reply.
	 */
	private SuperProgressDialog myDialog;

	/**
	 * Binds the views and routes their clicks to onClick; it must run before initData, which uses
	 * opentxt, listview, fox_auto and the layouts.
	 */
	private void initView() {
		fox_lamp_light_bg = findViewById(R.id.fox_lamp_light_bg);
		fox_lamp_light_img = (ImageView) findViewById(R.id.fox_lamp_light_img);
		fox_lamp_light_img.setOnClickListener(this);
		fox_usb_timer = (TextView) findViewById(R.id.fox_usb_timer);
		fox_usb_timer.setOnClickListener(this);
		fox_usb_timer_detail = (TextView) findViewById(R.id.fox_usb_timer_detail);
		fox_usb_timer_detail.setOnClickListener(this);
		fox_usb_delay = (TextView) findViewById(R.id.fox_usb_delay);
		fox_usb_delay.setOnClickListener(this);
		fox_usb_delay_detail = (TextView) findViewById(R.id.fox_usb_delay_detail);
		fox_usb_delay_detail.setOnClickListener(this);
		fox_color_layout = (RelativeLayout) findViewById(R.id.fox_color_layout);
		fox_light_layout = (RelativeLayout) findViewById(R.id.fox_light_layout);
		fox_color_linelayout = (LinearLayout) findViewById(R.id.fox_color_linelayout);
		btn_layout=(RelativeLayout) findViewById(R.id.btn_layout);
		opentxt=(TextView) findViewById(R.id.opentxt);
		listview=(ListView) findViewById(R.id.listview);
		fox_auto = (SwitchButton) findViewById(R.id.fox_auto);
	}

	/**
	 * 加载音乐
	 */
	private void initSound() {
		sp = SoundUtil.initSound();
		music = SoundUtil.loadSound(FoxLampActivity.this, sp, R.raw.switch_sound);
	}
	
	/**
	 * 初始化数据
	 * 
	 */
	private void initData() {
		initSound();
		// getExtras() must not be null here: the activity has to be started with a "mac" extra.
		mac = getIntent().getExtras().getString("mac");
		SharedPreferences Setting = getSharedPreferences("user_info",	Activity.MODE_PRIVATE);
		hasMusic = Setting.getBoolean("hasMusic",true);
		// initSeekBar must run before handleMessage can be reached, because the state reply uses
		// seekBarWidth, both seekbars and the draw view.
		initSeekBar();
		// 获取设备密码为后续操作确定格式使用
		model = DeviceDao.getDeviceByMac(this, mac);
		pwd = model.getPassword();
		//设定时信息都储存在timelist里
		DeviceDetailActivity.timeList = new String[] {};
		DeviceDetailActivity.timeLength = 0;
		List<HashMap<String, Object>> ls=new ArrayList<HashMap<String,Object>>();
		// Fills the side list with ten fixed rows numbered 0 to 9, each with the same small switch
		// icon.
		for (int i = 0; i < 10; i++) {
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("txt", "第 "+i+getResources().getString(R.string.record_1267));
			map.put("img", R.drawable.kit_switch_small);
			ls.add(map);
		}
		String[] from = new String[] { "txt","img" };
		int[] to = new int[] {R.id.fox_item_txt,R.id.fox_item_img };
		SimpleAdapter adapter = new SimpleAdapter(this, ls, R.layout.fox_list_item, from, to);
		opentxt.setOnClickListener(this);
		listview.setAdapter(adapter);
		initStateView();
		fox_auto.setOnChangedListener(new SwitchButton.OnChangedListener() {
			@Override
			public void OnChanged(SwitchButton switchButton, boolean checkState) {
				// On the first change ever, only a guide dialog is shown and the flag is cleared;
				// no command is sent for that change.
				if( LocalInfoUtil.getBooleanValueFromSP(FoxLampActivity.this, "first_flag", "fox_lamp")){
					Intent intent = new Intent();
					intent.putExtra("devicetype", "fox_lamp");
					ProtectChargeGuildDialog aa = new ProtectChargeGuildDialog(FoxLampActivity.this);
					aa.setIntent(intent);
					aa.show();
					LocalInfoUtil.saveValue(FoxLampActivity.this, "first_flag", "fox_lamp", false);
					return;
				}
				// The mode cannot be flipped before the first status reply has filled autoState.
				if(null==autoState||"".equals(autoState))
				{
					Toast.makeText(FoxLampActivity.this, getResources().getString(R.string.acquiring_innformation_1268), Toast.LENGTH_LONG).show();
					return;
				}
				doDialog = ShowDialogUtil.showSuperProgressDiaglog(FoxLampActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.loading), 12000, new SuperProgressDialog.OnTimeOutListener() {
					@Override
					public void onTimeOut(SuperProgressDialog dialog) {
						Toast.makeText(FoxLampActivity.this, "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
					}
				});
				// Flips the current mode into a command word; the ack "AutoOpen"/"AutoClose" is
				// mapped back to "open"/"close" in handleMessage.
				if("open".equals(autoState))
					autoState = "AutoClose";
				else autoState = "AutoOpen";
				String content = "wan_phone%"+phoneMac+"%"+pwd+"%operate#3039#"+autoState+"%usb";
				String to = mac+"@"+CommonMap.XMPPSERVERADDRESS;
				new Smart2Thread(content, to, FoxLampActivity.this, phoneMac, handler, model, "",minaHandler).start();
			}
		});
		
		// Shown at start-up until the first status reply arrives; if none comes, the timeout
		// callback shows a toast.
		myDialog = ShowDialogUtil.showSuperProgressDiaglog(FoxLampActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.loading), 12000, new SuperProgressDialog.OnTimeOutListener() {
			@Override
			public void onTimeOut(SuperProgressDialog dialog) {
				Toast.makeText(FoxLampActivity.this, "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fox_lamp);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77); 
		initCommonHeader();
		commonheadertitle.setText(getResources().getString(R.string.sensor_light_1264));
		commonheaderrightbtn.setVisibility(View.INVISIBLE);
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doFinish();
				finish();
			}
		});
		commen_top_bar.setBackgroundResource(R.color.bamboo_green);
		// The handler runs handleMessage on the main thread, so background timer and network
		// callbacks reach the views through it.
		handler = new Handler(this);
		minaHandler=new MinaHandler(this, this);
		phoneMac = PhoneInfoUtil.getPhoneMac(this);
		initView();
		// initView must come first, because initData wires listeners on the views it finds.
		initData();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		LogUtil.logMsg(this, "=====FoxLampActivityBackMsg==" + msg.obj + "");
		// 323 is posted by the poll timer, and 1 by the expand/collapse animation.
		if(msg.what==323){
			checkState();
		}else if(msg.what==1){
			setCurrentViewParams();
		}else if(msg.what==2||(msg.obj+"").endsWith("uack") || (msg.obj+"").endsWith("lack")){
			String[] stateInfo=(msg.obj+"").split("%");
			String[] info = stateInfo[3].split(",");
			// A full status reply carries six comma fields: light state, auto state, Y, U, V and
			// colour progress.
			if(info.length == 6 && (msg.obj+"").endsWith("lack")){
				if(myDialog != null) myDialog.dismiss();
				lightState = info[0];
				autoState = info[1];
				color_y = Integer.parseInt(info[2]);
				color_u = Integer.parseInt(info[3]);
				color_v = Integer.parseInt(info[4]);
				int progress = Integer.parseInt(info[5]);
				// Maps progress (0..100) to a gradient pixel column, for example width 300 and
				// progress 50 give column 150; progress 100 gives 300, which is clamped to 299 so
				// getPixel stays in range.
				int seekColorBarIndex=progress*seekBarWidth/100;
				if(seekColorBarIndex>=seekBarWidth)seekColorBarIndex=seekBarWidth-1;
				if(seekColorBarIndex<=0)seekColorBarIndex=0;
				LogUtil.logMsg(FoxLampActivity.this, "=====FoxLampActivityBackMsg==333progress="+progress);
				LogUtil.logMsg(FoxLampActivity.this, "=====FoxLampActivityBackMsg==333seekColorBarIndex="+seekColorBarIndex);
				Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.kit_adjust_color);
				int pixel = src.getPixel(seekColorBarIndex, 0);
				//获得红，绿，蓝三个颜色的值
				red = Color.red(pixel);
				green = Color.green(pixel);
				blue = Color.blue(pixel);
				fox_color_seekbar.setProgress(progress);
				
				// Places the marker over the same column, offset by the left edges of the row and
				// of the seekbar, and vertically centred in the row.
				view.setX(fox_color_linelayout.getLeft()+fox_color_seekbar.getLeft()+progress*seekBarWidth/100);
				view.setY(fox_color_linelayout.getTop()+(fox_color_linelayout.getBottom()-fox_color_linelayout.getTop())/2);
				colorInt=Color.rgb(red, green, blue);
				view.setColor(colorInt);
				view.invalidate();
				
				// Y与Progress的换算
				progress = (color_y - 20) * 100 / 140;
				fox_light_seekbar.setProgress(progress);
			}else {
				// Command acks are "#"-separated; three parts mean a switch ack whose last part is
				// the new state.
				String[] opInfo = stateInfo[3].split("#");
				if (opInfo.length == 3) {
					if(doDialog != null) doDialog.dismiss();
					if ("open".equals(opInfo[2])) {
						lightState = "open";
					} else if("close".equals(opInfo[2])){
						lightState = "close";
					}else if ("AutoOpen".equals(opInfo[2])) {
						autoState = "open";
					} else if("AutoClose".equals(opInfo[2])){
						autoState = "close";
					}
				}else if (opInfo.length == 7 && (msg.obj+"").endsWith("uack")) {
					if(doDialog != null) doDialog.dismiss();
					int progress = Integer.parseInt(opInfo[6]);
					int seekColorBarIndex=progress*seekBarWidth/100;
					if(seekColorBarIndex>=seekBarWidth)seekColorBarIndex=seekBarWidth-1;
					if(seekColorBarIndex<=0)seekColorBarIndex=0;
					LogUtil.logMsg(FoxLampActivity.this, "=====FoxLampActivityBackMsg==333progress="+progress);
					LogUtil.logMsg(FoxLampActivity.this, "=====FoxLampActivityBackMsg==333seekColorBarIndex="+seekColorBarIndex);
					Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.kit_adjust_color);
					int pixel = src.getPixel(seekColorBarIndex, 0);
					//获得红，绿，蓝三个颜色的值
					red = Color.red(pixel);
					green = Color.green(pixel);
					blue = Color.blue(pixel);
					fox_color_seekbar.setProgress(progress);
					view.setX(fox_color_linelayout.getLeft()+fox_color_seekbar.getLeft()+progress*seekBarWidth/100);
					view.setY(fox_color_linelayout.getTop()+(fox_color_linelayout.getBottom()-fox_color_linelayout.getTop())/2);
					colorInt=Color.rgb(red, green, blue);
					view.setColor(colorInt);
					view.setColor1(Color.WHITE);
					view.setColor2(Color.GRAY);
					view.invalidate();
				}
			}
			// Runs for every reply in this branch, so the stored device status and the shortcut
			// follow lightState even when no fields matched.
			model.setStatus(lightState);
			DeviceDao.updateDevice(FoxLampActivity.this, model);
			initStateView();
		} else if (msg.arg1 == 113) {
			// 修改查询完成标记
			isGetInfoOk = true;
			if(DataUtil.checkMac(mac)==1 || !NetUtil.isNetConnect()) 
				isGetInfoOk = true;
			DeviceInfoModel bean = (DeviceInfoModel) msg.obj;
			if (bean == null) return false;
			// 解析定时列表
			DeviceDetailActivity.timeLength = bean.getTimerListLength();
			DeviceDetailActivity.timeList = bean.getTimerList();
			//只保留foxlight的定时
		    List<String> list = new ArrayList<String>();
		    for (int i = 0; i < DeviceDetailActivity.timeList.length; i++) {
		    	if(DeviceDetailActivity.timeList[i] == null) continue;
		        String[] fs = DeviceDetailActivity.timeList[i].split("#");
		        if (fs.length == 9 && "foxlight".equals(fs[8])
		        		&& DeviceDetailActivity.timeList[i] != null &&
		        		!DeviceDetailActivity.timeList[i].contains("#1024#")
		        		&& !DeviceDetailActivity.timeList[i].contains("#1025#")
		        		&& !DeviceDetailActivity.timeList[i].contains("#1125#")
		        		&& !DeviceDetailActivity.timeList[i].contains("#1225#")
		        		&& !DeviceDetailActivity.timeList[i].contains("#1029#")
		        		&& !DeviceDetailActivity.timeList[i].contains("#1129#")
		        		) {
		            list.add(DeviceDetailActivity.timeList[i]);
		        }
		    }
		    DeviceDetailActivity.timeList = list.toArray(new String[list.size()]);
		    DeviceDetailActivity.timeLength = DeviceDetailActivity.timeList.length;
			//解析延时信息
			delay = bean.getDelayTime();
			// The delay is stored as "endTime----state"; showTitle gets the end time and the state
			// letter, or the raw value and the current light state when there is no delay.
			if(delay != null && !"".equals(delay) && !"allen_close".equals(delay)){
				delayTime = delay.split("----")[0];
				delayState = delay.split("----")[1];
			}
			if(delay!=null&&!"".equals(delay)&&!"allen_close".equals(delay)) showTitle(delayTime, delayState);
			else showTitle(delay, "open".equals(lightState) ? "y" : "n");
			// The timer button shows the entry chosen by TimerUtil.getMinTime, or a no-timer text
			// and the off icon when it returns null.
			TimerModel tm = TimerUtil.getMinTime(DeviceDetailActivity.timeList);
			if(tm != null){
				fox_usb_timer_detail.setText(tm.getWeek() + tm.getTime() + tm.getState());
				setImg(fox_usb_timer, R.drawable.kit_timing_icon);
			}else{
				fox_usb_timer_detail.setText(getResources().getString(R.string.no_timing_1269));
				setImg(fox_usb_timer, R.drawable.kit_timing_iconoff);
			}
			isGetInfoOk = true;
		} 
		return false;
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		// Toggles the target state and starts the animation; each frame posts message 1 again
		// until a weight limit is reached.
		case R.id.opentxt:
			currentView=v;
			currentView.setClickable(false);
			if(isButtonSmall){
				isButtonSmall=false;
			}else isButtonSmall=true;
			currentView.setClickable(true);
			handler.sendEmptyMessage(1);
			break;
		case R.id.fox_lamp_light_img:
			// "".endsWith(lightState) is true only for an empty string, so taps are rejected until
			// a status reply has set the state.
			if(null==lightState||"".endsWith(lightState))
			{
				Toast.makeText(FoxLampActivity.this, getResources().getString(R.string.acquiring_innformation_1268), Toast.LENGTH_LONG).show();
				return;
			}
			// 判断是否播放音乐
			if (hasMusic) {
				// 播放音乐
				SoundUtil.playSound(this, sp, music);
			}
			doDialog = ShowDialogUtil.showSuperProgressDiaglog(FoxLampActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.loading), 12000, new SuperProgressDialog.OnTimeOutListener() {
				@Override
				public void onTimeOut(SuperProgressDialog dialog) {
					Toast.makeText(FoxLampActivity.this, "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
				}
			});
			// Sets lightState to the requested state before the ack arrives; the ack in
			// handleMessage confirms it.
			if("open".equals(lightState)) lightState = "close";
			else lightState = "open";
			String content = "wan_phone%"+phoneMac+"%"+pwd+"%operate#3039#"+lightState+"%usb";
			String to = mac+"@"+CommonMap.XMPPSERVERADDRESS;
			new Smart2Thread(content, to, this, phoneMac, handler, model, "",minaHandler).start();
			break;
		case R.id.fox_usb_timer:
			// If the timer info has not arrived yet, the query is sent again and a wait alert is
			// shown instead of opening the screen.
			if(!isGetInfoOk){
				checkTimerData();
				AlertUtil.nomalAlert(getResources().getString(R.string.title_alert), getResources().getString(R.string.ddinfo_get_wait), FoxLampActivity.this);
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putString("fastFlag", "ok");
			bundle.putString("type", "timer");
			// Passes the filtered timer list as keys "0", "1", ... together with its count "num".
			bundle.putInt("num", DeviceDetailActivity.timeList.length);
			bundle.putString("mac", mac);
			bundle.putString("pwd", pwd);
			bundle.putBoolean("isDirect", false);
			bundle.putString("relayType", "fox_light");
			for (int i = 0; i < DeviceDetailActivity.timeList.length; i++)
				bundle.putString(Integer.toString(i), DeviceDetailActivity.timeList[i]);
			Intent timerIntent = new Intent(this, TimerActivity.class);
			timerIntent.putExtras(bundle);
			startActivity(timerIntent);
			break;
		case R.id.fox_usb_delay:
			if(!isGetInfoOk){
				checkTimerData();
				AlertUtil.nomalAlert(getResources().getString(R.string.title_alert), 
						getResources().getString(R.string.ddinfo_get_wait), FoxLampActivity.this);
				return;
			}
			bundle = new Bundle();
			bundle.putString("fastFlag", "ok");
			bundle.putLong("delayTime", delayLongTime);
			bundle.putBoolean("isOpen", "open".equals(lightState) ? true : false);
			bundle.putString("mac", mac);
			bundle.putString("pwd", pwd);
			bundle.putBoolean("isDirect", isDirect);
			bundle.putString("relayType", "fox_light");
			// A pending delay opens the settings screen for it; otherwise the add-delay screen
			// opens.
			if(delay != null && !"".equals(delay) && !"allen_close".equals(delay)){
				Intent intent = new Intent();
				intent.setClass(this, DelaySettingActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				Intent intent = new Intent();
				intent.setClass(this, AddDelayTaskActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		}
	}
	
	/**
	 * Routes raw replies: "uack"/"lack" go to the state branch as what 2, "tack" replies that
	 * contain "check#" are parsed into a DeviceInfoModel and sent with arg1 113, and anything else
	 * is dropped.
	 */
	private void doBack(String msg) {
		if(msg.endsWith("uack")||msg.endsWith("lack"))
		{
			Message msgBack=Message.obtain();
			msgBack.what=2;
			msgBack.obj=msg+"";
			handler.sendMessage(msgBack);
		}else if(msg.contains("tack")){
			if(!msg.contains("check#"))return;
			String keyStr = "wan_phone%"+phoneMac+"%"+pwd+"%";
			//以下函数用于解析Mina返回的命令并转化成页面需要的字段
			DeviceInfoModel bean = Smart2GetInfoUtil.getFoxTimerInfo(this, msg, mac, pwd, keyStr, isDirect, model,"fox_light");
			Message msgBack = Message.obtain();
			msgBack.arg1 = 113;
			msgBack.obj = bean;
			handler.sendMessage(msgBack);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(checkStateTimer != null){
			checkStateTimer.cancel();
			checkStateTimer = null;	
		} 
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the flag so the timer/delay query runs again after a return from the timer or
		// delay screens.
		isGetInfoOk = false;
		checkTimerData();
		if(checkStateTimer != null){
			checkStateTimer.cancel();
			checkStateTimer = null;	
		} 
		// The TimerTask runs on the Timer's own thread, so it only posts message 323 and the
		// status request is sent from handleMessage.
		checkStateTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = 323;
				handler.sendMessage(msg);
			}
		};
		// First run after 1 ms, then one every 5000 ms.
		checkStateTimer.schedule(task, 1, 5000);// 每五秒获取一次设备状态
		
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
		doBack(event.msg);
	}

	@Override
	public void receiveMsg(Object data) {
		doBack(data+"");
	}

	/**
	 * 逐步调整按钮区域与列表的权重，实现展开/收起动画
	 */
	 private void setCurrentViewParams(){
		 if(null==currentView)return;
		LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) btn_layout.getLayoutParams();
		if(null==layoutParams)return;
		float originalWeight = layoutParams.weight;
		float waitWidth;
		if(isButtonSmall){
			waitWidth = originalWeight - STEP;
		}else waitWidth = originalWeight + STEP;
		if(waitWidth>maxRight){
			waitWidth=maxRight;
		}else if(waitWidth<maxLeft){
			waitWidth=maxLeft;
		}
		// While expanding, the list gets the rest of maxRight; while collapsing, it keeps maxLeft
		// and the colour and brightness rows are hidden.
		if(!isButtonSmall){
			LogUtil.logMsg(FoxLampActivity.this, "=====FoxLampActivityBackMsg==nextWidth="+waitWidth);
			LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) btn_layout.getLayoutParams();	
			params.weight=waitWidth;
			btn_layout.setLayoutParams(params);
			LinearLayout.LayoutParams listParams=(android.widget.LinearLayout.LayoutParams)listview.getLayoutParams();
			listParams.weight=maxRight-waitWidth;
			listview.setLayoutParams(listParams);
			fox_color_layout.setVisibility(View.VISIBLE);
			fox_light_layout.setVisibility(View.VISIBLE);
		}else{
			LogUtil.logMsg(FoxLampActivity.this, "=====FoxLampActivityBackMsg==nextWidth="+waitWidth);
			LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) btn_layout.getLayoutParams();	
			params.weight=waitWidth;
			btn_layout.setLayoutParams(params);
			LinearLayout.LayoutParams listParams=(android.widget.LinearLayout.LayoutParams)listview.getLayoutParams();
			listParams.weight=maxLeft;
			listview.setLayoutParams(listParams);
			fox_color_layout.setVisibility(View.GONE);
			fox_light_layout.setVisibility(View.GONE);
		}
		// The equality test holds after a clamp, because the clamp assigns maxRight or maxLeft
		// exactly; until then the next frame follows 2 ms later.
		if(waitWidth==maxRight||waitWidth==maxLeft)return;
		handler.sendEmptyMessageDelayed(1, 2);
	}
	 

	private void initSeekBar(){
		// The gradient bitmap is read once here; its width sets seekBarWidth, and its top row of
		// pixels gives the colour for each progress value.
		Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.kit_adjust_color);
		seekBarWidth=src.getWidth();
		fox_color_seekbar = (SeekBar) findViewById(R.id.fox_color_seekbar);
		fox_color_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				doDialog = ShowDialogUtil.showSuperProgressDiaglog(FoxLampActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.loading), 12000, new SuperProgressDialog.OnTimeOutListener() {
					@Override
					public void onTimeOut(SuperProgressDialog dialog) {
						Toast.makeText(FoxLampActivity.this, "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
					}
				});
				// Converts the picked RGB to chroma with BT.601 coefficients, truncated to int;
				// for example pure red (255,0,0) gives V 239 and U 90.
				color_v = (int) (0.439 * red - 0.368 * green - 0.071 * blue + 128.0);
				color_u = (int) (-(0.148 * red) - 0.291 * green + 0.439 * blue + 128.0);
				// One set command carries brightness, chroma and colour progress, so the colour
				// bar and the brightness bar both resend the full state.
				String str = "wan_phone%"+phoneMac+"%"+pwd+"%operate#3039#set#"+color_y+"#"+color_u+"#"+color_v+"#"+colorBarProgress+"%usb";
				String to = mac+"@"+CommonMap.XMPPSERVERADDRESS;
				new Smart2Thread(str, to, FoxLampActivity.this, phoneMac, handler, model, "",minaHandler).start();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				colorBarProgress=progress;
				int seekBarIndex=progress*seekBarWidth/100;
				if(seekBarIndex>=seekBarWidth)seekBarIndex=seekBarWidth-1;
				// Progress is never negative, so only the upper bound of the column needs
				// clamping.
				int pixel = src.getPixel(seekBarIndex, 0);
				//获得红，绿，蓝三个颜色的值
				 red = Color.red(pixel);
				 green = Color.green(pixel);
				 blue = Color.blue(pixel);
				view.setVisibility(View.VISIBLE);
				view.setX(fox_color_linelayout.getLeft()+fox_color_seekbar.getLeft()+progress*seekBarWidth/100);
				view.setY(fox_color_linelayout.getTop()+(fox_color_linelayout.getBottom()-fox_color_linelayout.getTop())/2);
				view.setColor(Color.rgb(red, green, blue));
				view.setColor1(Color.WHITE);
				view.setColor2(Color.GRAY);
				view.invalidate();
			}
		});
		
		fox_light_seekbar = (SeekBar) findViewById(R.id.fox_light_seekbar);
		fox_light_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				doDialog = ShowDialogUtil.showSuperProgressDiaglog(FoxLampActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.loading), 12000, new SuperProgressDialog.OnTimeOutListener() {
					@Override
					public void onTimeOut(SuperProgressDialog dialog) {
						Toast.makeText(FoxLampActivity.this, "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
					}
				});
				// Sends the colour values stored from the last colour change or status reply,
				// together with the new color_y.
				String str = "wan_phone%"+phoneMac+"%"+pwd+"%operate#3039#set#"+color_y+"#"+color_u+"#"+color_v+"#"+colorBarProgress+"%usb";
				String to = mac+"@"+CommonMap.XMPPSERVERADDRESS;
				new Smart2Thread(str, to, FoxLampActivity.this, phoneMac, handler, model, "",minaHandler).start();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Y与Progress的换算
				progress = progress * 140 / 100 + 20;
				color_y = progress;
			}
		});
		// Both seekbars share one LayoutParams instance, whose width is set to the gradient width
		// so progress lines up with pixel columns.
		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) fox_light_seekbar.getLayoutParams();
		params.width=seekBarWidth;
		fox_color_seekbar.setLayoutParams(params);
		fox_light_seekbar.setLayoutParams(params);
		view = new DrawView(this);
		view.setX(fox_color_seekbar.getLeft());
		view.setY(fox_color_linelayout.getTop()+(fox_color_linelayout.getBottom()-fox_color_linelayout.getTop())/2);
		// Color.alpha(0) is 0, so the marker starts fully transparent until a colour is picked or
		// reported.
		view.setColor(Color.alpha(0));
		view.setColor1(Color.alpha(0));
		view.setColor2(Color.alpha(0));
		view.invalidate();
		fox_color_layout.addView(view);
	}
	
	/**
	 * 显示title
	 * 
	 * @param delay
	 */
	private void showTitle(String delay, String str) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		Date curtime = new Date(System.currentTimeMillis());
		try {
			long cur = curtime.getTime();
			Date endtime = curtime;
			// The delay end time is parsed as "yyyy-MM-dd-HH:mm:ss"; a text in another format ends
			// in the ParseException catch, and no countdown starts.
			if (delay != null && !delay.equals("") && !"allen_close".equals(delay)) {
				endtime = sdf.parse(delay);
			} else {
				fox_usb_delay_detail.setText(getResources().getString(R.string.no_delay_1270));
				setImg(fox_usb_delay, R.drawable.kit_delay_time_iconoff);
			}
			long end = endtime.getTime();
			// A countdown starts only if the end time is not in the past. With no delay, endtime
			// stays equal to now, so this branch still runs with left equal to 0.
			if (cur < end || cur == end) {
				long left = end - cur;
				if (dc != null) {
					dc.cancel();
					dc = null;
				}
				dc = new DelayCount(left, 1000 , str);
				dc.start();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取设备的状态
	 */
	private void checkState() {
		// Status poll addressed to the getDeviceStatus service; its "lack" reply is handled in
		// handleMessage.
		String string = "wan_phone%" + mac + "%" + pwd + "%" + "check%foxlight";
		String to = mac + "@getDeviceStatus." + CommonMap.XMPPSERVERADDRESS;
		new Smart2Thread(string, to, this, phoneMac, handler, model, "getDeviceStatus",minaHandler).start();
	}
	
	/**
	 * 查看定时
	 */
	private void checkTimerData() {
		// Online, the timer list is asked from the timetask service; offline, Smart1GetInfoThread
		// makes a total timer query plus a brmode query. Either request is skipped once
		// isGetInfoOk is true.
		if (NetUtil.isNetConnect()) {
			if(!isGetInfoOk){
				String string = "wan_phone%" + mac + "%" + pwd + "%" + "check#" + "light" + "%" + "timer" ;
				String to = mac + "@timetask." + CommonMap.XMPPSERVERADDRESS;
				new Smart2Thread(string, to, this, phoneMac, handler, model, "timetask",minaHandler).start();
			}
		} else {
			if(!isGetInfoOk){
				String string = "wan_phone%" + mac + "%" + pwd + "%" + "check#" + "total" + "%" + "timer";
				String uvlampStr = "wan_phone%" + mac + "%" + pwd + "%check%" + "brmode";
				String keyStr = "wan_phone%" + mac + "%" + pwd + "%";
				new Smart1GetInfoThread(string, handler, 45398, keyStr, uvlampStr, isDirect, this, model, "fox_light").start();
			}
		}
		
	}
	
	/**
	 * 刷新当前状态的显示
	 */
	private void initStateView() {
		// The coloured image and the confirmed colour are shown only for "open"; any other value,
		// including null, shows the off image.
		if ("open".equals(lightState)) {
			fox_lamp_light_img.setBackgroundResource(R.drawable.kit_light_color);
			fox_lamp_light_bg.setBackgroundColor(colorInt);
		} else {
			fox_lamp_light_img.setBackgroundResource(R.drawable.kit_light_off);
		}
		updateFoxLightShortcut();
		if("open".equals(autoState)){
			fox_auto.setChecked(true);
		}else{
			fox_auto.setChecked(false);
		}
	}

	private void updateFoxLightShortcut() {
		// Mirrors lightState into the shortcut record stored for this MAC with type
		// "fox_nl_module", if one exists.
		ShortCutModel shortCutModel = ShortcutDao.getShortcutModelByMacAndPluginType(this, mac, "fox_nl_module");
		if (shortCutModel != null) {
			shortCutModel.setIsOn(lightState);
			ShortcutDao.updateShortcut(this, shortCutModel);
		}
	}
	
	private void setImg(TextView tv, int drawable){
		Drawable top = getResources().getDrawable(drawable);
		// setCompoundDrawables draws nothing unless bounds are set, so the drawable gets its
		// minimum size here.
		top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
		tv.setCompoundDrawables(null, top, null, null);
	}
	
	/**
	 * 退出方法
	 */
	private void doFinish() {
		// When the last known state is "close", the close command is sent again before leaving;
		// the result code 1 gives the caller lightState under "backMsg".
		if ("close".equals(lightState)) {
			String str = "wan_phone%"+phoneMac+"%"+pwd+"%operate#3039#close%usb";
			String to = mac+"@"+CommonMap.XMPPSERVERADDRESS;
			new Smart2Thread(str, to, this, phoneMac, handler, model, "",minaHandler).start();
		}
		Bundle bundle = new Bundle();
		bundle.putString("backMsg", lightState);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(1, intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				// Leaving is handled on the key-down event, and the event is still passed on to
				// the superclass.
				doFinish();
				finish();
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the poll timer and the countdown, and releases the sound pool.
		if(checkStateTimer != null) checkStateTimer.cancel();
		if(dc != null) dc.cancel();
		if(sp != null) sp.release();
	}
	
	/**
	 * 延时开启或者关闭
	 * 
	 */
	private class DelayCount extends CountDownTimerUtil {
		/**
		 * "y" means the delay turns the light on and anything else turns it off; this shadows the
		 * outer delayState.
		 */
		private String delayState;

		public DelayCount(long millisInFuture, long countDownInterval, String str) {
			super(millisInFuture, countDownInterval);
			this.delayState = str;
		}

		@Override
		public void onFinish() {
			// When the delay ends, the delay display is cleared and lightState is set to its
			// result, because the device is expected to have switched by then.
			delay = null;
			delayText = null;
			fox_usb_delay_detail.setText(getResources().getString(R.string.no_delay_1270));
			setImg(fox_usb_delay, R.drawable.kit_delay_time_iconoff);
			if ("y".equals(delayState)) {
				// For model versions 7 and 8 the stored status is not changed, but the model is
				// still saved.
				if(model.getVersion()!=7 && model.getVersion()!=8)
					model.setStatus("open");
				DeviceDao.updateDevice(FoxLampActivity.this, model);
				lightState = "open";
				initStateView();
			} else {
				if(model.getVersion()!=7 && model.getVersion()!=8)
					model.setStatus("close");
				DeviceDao.updateDevice(FoxLampActivity.this, model);
				lightState = "close";
				initStateView();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			delayLongTime = millisUntilFinished;
			long rest = millisUntilFinished;
			// Strips whole days, hours and minutes from the remainder, leaving the seconds within
			// the current minute; for example 45000 ms gives 45.
			rest -= (rest / (24 * 60 * 60 * 1000)) * (24 * 60 * 60 * 1000);
			rest -= (rest / (60 * 60 * 1000)) * (60 * 60 * 1000);
			rest -= (rest / (60 * 1000)) * (60 * 1000);
			int seconds = (int) (rest / 1000);
			// From one minute upward only whole minutes are shown, for example 125000 ms shows 2;
			// below one minute the seconds are shown.
			if (millisUntilFinished / (60 * 1000) > 0) {
				delayText = (millisUntilFinished / 1000 / 60) + getResources().getString(R.string.minutes_slow_lead_to_deviation_1206) 
						+ ("n".equals(delayState) ? getResources().getString(R.string.source_detection_off) 
								: getResources().getString(R.string.source_detection_on));
			} else {
				delayText = seconds + getResources().getString(R.string._seconds_later_1207) 
						+ ("n".equals(delayState) ? getResources().getString(R.string.source_detection_off) 
								: getResources().getString(R.string.source_detection_on));
			}
			fox_usb_delay_detail.setText(delayText);
			setImg(fox_usb_delay, R.drawable.kit_delay_time_icon);
		}
	}

	@Override
	public void doWhenTimeOut(IoSession session) {
	}

	@Override
	public void doReceive(Intent data) {
	}

	@Override
	public void initHongMiHeader() {
		
	}
}
