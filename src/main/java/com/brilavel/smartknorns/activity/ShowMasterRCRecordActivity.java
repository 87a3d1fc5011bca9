/*
 * Shows the saved buttons of one remote-control panel, records a timed sequence of button presses,
 * replays it, and returns the sequence to the caller as saved scene records. Pressing a panel
 * button while recording sends that button's learned infrared code to the plug over XMPP and
 * appends the press to recordList. The list starts with a "begin" entry and ends with an "end"
 * entry. PlayThread walks recordList and sleeps the recorded gaps between entries, and the
 * main-thread handler resends each button's code. A separate learn/check exchange waits on a lock
 * condition that doReceive signals when the plug replies.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import androidx.core.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartknorns.component.ParamButton;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.MasterRemoteControlPannelDao;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.MasterRemoteControlPannelModel;
import com.brilavel.smartknorns.database.model.RemoteControlCodeModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.SceneRecordModel;
import com.brilavel.smartknorns.commonutil.DensityUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.XMPPUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.tsz.afinal.FinalDb;

import org.apache.mina.core.session.IoSession;

public class ShowMasterRCRecordActivity extends SuperBaseActivity implements OnClickListener, MinaListener,MinaResponseTimeOutListener{
	/**
	 * While true, startOperate and check keep resending after each 3-second timeout; the cancel
	 * image, onDestroy and a final check reply set it back to false.
	 */
	boolean isWait = false;
	private FrameLayout mainView;
	private Handler handler;
	private PlayThread playThread;
	/**
	 * Each entry holds "buttonName" (a String), "buttonId" (an Integer) and "time" (epoch
	 * milliseconds as a Long); PlayThread and getRecordIdx cast to exactly these types.
	 */
	private List<Map<String, Object>> recordList = new ArrayList<Map<String,Object>>();
	boolean isRecord = false;
	boolean isPlay = false;
	String mac = "";
	private RemoteControlModel controlModel;
	private DeviceModel deviceModel;
	private int port = 3031;
	private FinalDb db;
	ImageButton recordButton,playButton;
	/**
	 * Shared by the waiting methods startOperate and check and by doReceive, which signals the
	 * condition when a reply arrives.
	 */
	private Lock lock;
	private Condition condition;
	/**
	 * Sent in learn and check packets and stored as codeNo when learning succeeds.
	 */
	private int code;
	Button cancelButton;
	ImageButton cancelImage;
	private int controlId;
	List<ParamButton> paramButtons = new ArrayList<ParamButton>();
	RelativeLayout waitPressLayout;
	
	private MinaHandler minaHandler;
	
	/**
	 * Needs db to be created first; it loads the remote control and its device by MAC, then adds
	 * one ParamButton per saved panel entry at that entry's position.
	 */
	private void initView(){
		LogUtil.logMsg(this, DensityUtil.px2dip(this, 472)+"------ddddd");
		
		waitPressLayout = (RelativeLayout) findViewById(R.id.wait_press_bg);
		cancelImage = (ImageButton) findViewById(R.id.cancelImage);
		cancelImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				waitPressLayout.setVisibility(View.GONE);
				isWait = false;
				quit();
			}
		});
		mainView = (FrameLayout) findViewById(R.id.mainview);
		// Throws if the "controlId" extra is missing or not numeric.
		controlId = Integer.parseInt(getIntent().getStringExtra("controlId"));
		controlModel = db.findById(controlId, RemoteControlModel.class);
		port = controlModel.getPort();
		mac = controlModel.getMac();
		deviceModel = DeviceDao.getDeviceByMac(this, mac);
		List<MasterRemoteControlPannelModel> mrcpmList = MasterRemoteControlPannelDao.getMasterRemoteControlPannelByCpid(this, controlId);
		for (int i = 0; i < mrcpmList.size(); i++) {
			MasterRemoteControlPannelModel mrcpm = mrcpmList.get(i);
			LogUtil.logMsg(this, "-"+mrcpm.getCpid()+"-"+mrcpm.getTag()+"-"+mrcpm.getTitle()+"-"+mrcpm.getX()+"-"+mrcpm.getY());
			// The panel row's id becomes the button's btnId, which is the key used to look up
			// learned codes and to match playback messages.
			ParamButton pb = createIcon(mrcpm.getX(), mrcpm.getY(), mrcpm.getTag(), mrcpm.getIcon(),mrcpm.getTitle(), mrcpm.getId(), mrcpm.isAuto());
			pb.setOnClickListener(this);
			mainView.addView(pb);
			paramButtons.add(pb);
		}
	}
	
	/**
	 * Reads the control's name from the database on every resume, so a rename made elsewhere shows
	 * up when returning to this screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		RemoteControlModel model = db.findById(controlId, RemoteControlModel.class);
	  	getActionBar().setTitle(model.getName());
	  	// On devices whose Build.DEVICE starts with "HM", the layout's own header text view is
	  	// also set, besides the action bar.
	  	if (Build.DEVICE.startsWith("HM")) {  //初始化头部
	  		TextView hongmi_header_title = (TextView)findViewById(R.id.hongmi_header_title);
			hongmi_header_title.setText(model.getName());
		}
	  	MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// This activity is both the context and the listener, so replies reach doReceive.
		minaHandler=new MinaHandler(this,this);
		setContentView(R.layout.showmasterrc_pannel_record);
		
		db = FinalDb.create(this);
 		getActionBar().setHomeButtonEnabled(true);
		
		// Runs on the main thread and receives the messages PlayThread posts, so all view changes
		// during playback happen here.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				ParamButton iv = null;
				// The "begin" and "end" entries carry recordButton's view id, not a panel btnId;
				// they are handled by name and never reach the button search.
				String buttonName = msg.getData().get("buttonName").toString();
				int buttonId = msg.getData().getInt("buttonId");
				if (buttonName.equals("begin")) {
					// 空
				}else if (buttonName.equals("end")) {
					recordButton.setBackgroundResource(R.drawable.air_record_on);//播放完成
					playButton.setBackgroundResource(R.drawable.air_record_play_on);
					recordButton.setEnabled(true);
					playButton.setEnabled(true);
					isPlay = false;
					Toast.makeText(ShowMasterRCRecordActivity.this, "播放结束", Toast.LENGTH_SHORT).show();
				}else {
					// If no panel button has the id (for example, the panel has changed since the
					// sequence was saved), iv stays null and the step is skipped silently.
					for (ParamButton pb : paramButtons) {
						if (pb.getBtnId()==buttonId) {
							iv = pb;
							break;
						}
					}
				}
				if (iv!=null) {
					// The learned code is sent here directly, because onClick sends it only
					// while isRecord is true.
					emitLearnedCode(iv.getBtnId());
					// Shows the button as pressed for 100 ms as visible feedback for each replayed
					// step.
					iv.setPressed(true);
					final View v = iv;
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							v.setPressed(false);
						}
					}, 100);
				}
				super.handleMessage(msg);
			}
		};
		
	    // Created before any learn or check wait can run, because the await calls need a non-null
	    // condition.
	    lock = new ReentrantLock();
		condition = lock.newCondition();
		controlId = Integer.parseInt(getIntent().getStringExtra("controlId"));
		controlModel = db.findById(controlId, RemoteControlModel.class);
		recordButton = (ImageButton) findViewById(R.id.recordButton);
		playButton = (ImageButton) findViewById(R.id.playButton);
		playButton.setEnabled(false);
		// The first tap starts a recording and the second tap ends it; both add a marker entry so
		// playback has a time origin and a finish signal.
		recordButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				buttonName = "begin";
				buttonEName = "begin";
				if (!isRecord) {
					isRecord = true;
					recordList.clear();	//删除以前录制的。
					addRecordButton(recordButton);
					recordButton.setBackgroundResource(R.drawable.air_record_stop);
					playButton.setBackgroundResource(R.drawable.air_record_play_off);
					playButton.setEnabled(false);
					Toast.makeText(ShowMasterRCRecordActivity.this, "已开始录制 \n请逐一点击您想要操作的按键", Toast.LENGTH_SHORT).show();
				}else {
					// The "end" entry's time is when recording stopped, so playback waits that
					// long after the last button before restoring the controls.
					buttonName = "end";
					buttonEName = "end";
					addRecordButton(recordButton);
					isRecord = false;
					// 更换图标
					recordButton.setBackgroundResource(R.drawable.air_record_on);
					playButton.setBackgroundResource(R.drawable.air_record_play_on);
					playButton.setEnabled(true);
					Toast.makeText(ShowMasterRCRecordActivity.this, "录制结束", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Both buttons stay disabled until the handler gets the "end" message, so a second
		// playback cannot start while one is still running.
		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isPlay = true;
				playThread = new PlayThread();
				playThread.start();
				recordButton.setBackgroundResource(R.drawable.air_record_off);
				playButton.setBackgroundResource(R.drawable.air_record_play_off);
				recordButton.setEnabled(false);
				playButton.setEnabled(false);
				Toast.makeText(ShowMasterRCRecordActivity.this, "开始播放", Toast.LENGTH_SHORT).show();
			}
		});
		
		
		// Restores an earlier sequence from a comma-separated list of SceneRecordModel ids, such
		// as "12,13,14", so it can be replayed at once.
		if(getIntent().getStringExtra("recordIdx")!=null){
			String[] idx = getIntent().getStringExtra("recordIdx").split(",");
			for (String id : idx) {
				SceneRecordModel recordModel = db.findById(id, SceneRecordModel.class);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("buttonName", recordModel.getButtonName());
				map.put("buttonId", recordModel.getButtonId());
				map.put("time", recordModel.getPressTime());
				recordList.add(map);
			}
			playButton.setBackgroundResource(R.drawable.air_record_play_on);
			playButton.setEnabled(true);
		}
		
		initView();
	}

	/**
	 * x and y are used directly as pixel margins inside the FrameLayout, and the icon is a square
	 * sized by the tv_control_iconsize dimension.
	 */
	private ParamButton createIcon(int x,int y,String tag,int resId,String title,int id,boolean isAuto) {	
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(this.getResources().getDimensionPixelOffset(R.dimen.tv_control_iconsize), this.getResources().getDimensionPixelOffset(R.dimen.tv_control_iconsize));
		LogUtil.logMsg(this, "ax is----"+x);
		LogUtil.logMsg(this, "ay is----"+y);
		fl.leftMargin = x;
		fl.topMargin = y;
		
		ParamButton iv = new ParamButton(this);
		iv.setTag(tag);
		iv.setParamBool(isAuto);
		// Only auto buttons show their title as text; the others rely on the background image.
		if(isAuto){
			iv.setText(title);
			iv.setTextColor(getResources().getColor(R.color.scene_light_gray));
		}
		 
		// The title is also stored as content description, and onClick later reads it back as the
		// recorded button name.
		iv.setBackgroundResource(getResource(resId));
		iv.setContentDescription(title);
		iv.setLayoutParams(fl);
		iv.setBtnId(id);
		
		return iv ;
	}
	/**
	 * Records the current buttonEName together with a timestamp taken now; the caller must set
	 * buttonEName first.
	 */
	public void addRecordButton(View view){
		if (view==recordButton) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("buttonName", buttonEName);
			// For the record button this stores the Android view id, which playback never matches
			// against a panel button.
			map.put("buttonId", view.getId());
			map.put("time", new Date().getTime());
			recordList.add(map);
		}else {
			ParamButton iv = (ParamButton)view;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("buttonName", buttonEName);
			map.put("buttonId", iv.getBtnId());
			map.put("time", new Date().getTime());
			recordList.add(map);
		}
	}
	/**
	 * Adds the complete item, shown in the action bar when there is room.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);  
		getMenuInflater().inflate(R.menu.complete_button, menu);  
		MenuItemCompat.setShowAsAction(menu.findItem(R.id.completeButton), androidx.core.view.MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		return true; 
	}
	@Override  
	 public boolean onOptionsItemSelected(MenuItem item) {  
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}else {
			// An empty title means no real button press was recorded, so nothing is saved and the
			// screen stays open.
			if (getShowTitle().equals("")) {
				Toast.makeText(this, "请先录制", Toast.LENGTH_SHORT).show();
			}else {
				Intent i = new Intent();
				i.putExtra("title", getShowTitle());
				i.putExtra("controlId", getIntent().getStringExtra("controlId"));
				// getRecordIdx writes the rows to the database as a side effect, so this branch
				// saves the sequence each time it runs.
				i.putExtra("recordIdx", getRecordIdx()+"");
				// The header button passes RESULT_OK as well.
				setResult(RESULT_OK, i);
				finish();
			}
			return super.onOptionsItemSelected(item);
		}
	 } 
	/**
	 * Joins the names of the recorded presses, skipping the markers, with "  + ". For A then B
	 * this builds "A  + B  + ", and removing the last four characters gives "A  + B".
	 */
	@SuppressWarnings("static-access")
	public String getShowTitle(){
		String title = "";
		for (int i = 0; i < recordList.size(); i++) {
			String buttonName = recordList.get(i).get("buttonName").toString();
			if (buttonName.equals("begin")||buttonName.equals("end")) {
				
			}else{
				title=title+buttonName+"  + ";
			}
		}
		if (!title.equals("")) {
			title = title.substring(0, title.length()-4);
		}
		return title;
	}
	
	/**
	 * Saves one SceneRecordModel per entry, markers included, then returns their ids in order,
	 * joined by commas.
	 */
	public String getRecordIdx(){
		String recordIdx = "";
		int count = 0;
		for (int i = 0; i < recordList.size(); i++) {
			Map<String, Object> map = recordList.get(i);
			String buttonName = map.get("buttonName").toString();
			int buttonId = (Integer) map.get("buttonId");
			long time = (Long) map.get("time");
			count++;
			SceneRecordModel recordModel = new SceneRecordModel();
			recordModel.setButtonId(buttonId);
			recordModel.setControlId(controlId);
			recordModel.setButtonName(buttonName);
			recordModel.setPressTime(time);
			db.save(recordModel);
		}
		List<SceneRecordModel> recordModels =  db.findAll(SceneRecordModel.class);
		// Assumes findAll returns rows in insertion order, so the last count rows are the ones
		// just saved; an empty recordList gives an empty string.
		recordModels = recordModels.subList(recordModels.size()-count,recordModels.size());
		for (int i = 0; i < recordModels.size(); i++) {
			SceneRecordModel recordModel = recordModels.get(i);
			recordIdx+=recordModel.getId();
			if (i!=recordModels.size()-1) {
				recordIdx+=",";
			}
		}
		return recordIdx;
	}
	
	/**
	 * Panel button taps do nothing unless a recording is in progress.
	 */
	@Override
	public void onClick(View v) {
		if (isRecord) {
			// Vibrates for 50 ms when the boolean "x" in the private preferences file "x" is true.
			boolean isVibrate = getSharedPreferences("x", MODE_PRIVATE).getBoolean("x", false);
			if (isVibrate) {
				((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(50);
			}
			ParamButton iv = (ParamButton) v;
			buttonId = iv.getBtnId();
			buttonName = iv.getContentDescription().toString();
			buttonEName = buttonName;
			// A button without a learned code is not recorded, so every recorded step can be
			// replayed.
			if (emitLearnedCode(buttonId)) {
				addRecordButton(v);
			}else {
				Toast.makeText(this, "按钮未学习", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sends the learned code of a button; false when it has none.
	 */
	private boolean emitLearnedCode(int buttonId) {
		// Only the first matching code row is used if a button has several.
		List<RemoteControlCodeModel> codeModels = db.findAllByWhere(RemoteControlCodeModel.class,"remoteControlId="+controlId+" and buttonId="+buttonId);
		if (codeModels!=null&&codeModels.size()!=0) {
			RemoteControlCodeModel codeModel = codeModels.get(0);
			emitCode(codeModel.getCodeNo());
			return true;
		}
		return false;
	}
	
	/**
	 * 播放线程
	 */
	class PlayThread extends Thread{
		@Override
		public void run() {
			long time = 0;
			// Time gaps are relative. For begin at 1000, A at 3000 and end at 4500, the thread
			// sleeps 0, then 2000, then 1500 ms. A list without a leading "begin" would sleep a
			// whole timestamp first.
			for (Map<String, Object> map : recordList) {	//0 - 2000 - 4000 ....
				String buttonName = map.get("buttonName").toString();
				int buttonId = Integer.parseInt(map.get("buttonId").toString());
				long t = (Long) map.get("time");
				if (buttonName.equals("begin")) {
					time = t;
				}
				try {
					// A negative gap would make Thread.sleep throw IllegalArgumentException, which
					// this catch does not handle.
					Thread.sleep(t-time);//让指定的线程休眠指定的毫秒数
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt from onDestroy ends playback without sending "end", so the
					// activity's buttons are not restored.
					break;
				}
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("buttonName", buttonName);
				bundle.putInt("buttonId", buttonId);
				message.setData(bundle);
				// The handler does the view work and code sending, because this thread must not
				// touch views.
				handler.sendMessage(message);
				time = t;
			}
		}
	}
	/**
	 * 发送线程
	 */
	class sendMessageThread extends Thread{
		@Override
		public void run() {
			startOperate(mac);
		}
	}
	/**
	 * These describe the last panel button pressed; doReceive uses them when it saves a newly
	 * learned code.
	 */
	private int buttonId;
	private String buttonName;
	private String buttonEName;
	/**
	 * 是否存在该遥控器编码
	 * @return
	 */
	public boolean isExist(){
		String safeEName = buttonEName == null ? null : buttonEName.replace("'", "''");
		List<RemoteControlCodeModel> codeModels =  db.findAllByWhere(RemoteControlCodeModel.class,"remoteControlId="+controlId+" and buttonEName='"+safeEName+"'");
		if (codeModels!=null&&codeModels.size()!=0) {
			return true;// 存在
		}else {
			return false;
		}
	}
	/**
	 * 得到遥控器码值
	 * @return
	 */
	private int getCode() {
		// Current epoch time in whole seconds, cast to int.
		return (int) ((new Date()).getTime()/1000);
	}
	
	public void quit() {
		String phoneMac=NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase();
		new StringBuilder(String.valueOf(mac)).append("@").append("plug-service.example").toString();
		String packet="wan_phone%"+phoneMac+"%"+deviceModel.getPassword()+
				"%operate#3031#quit%"+
				"uart";
	}
	/**
	 * 发送命令
	 */
	private void emitCode(int code){
		// Colons in the phone MAC become hyphens and the MAC is lower-cased, e.g. "AA:BB" becomes
		// "aa-bb", to form the sender field of the packet.
		String phoneMac=NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase(Locale.ENGLISH);
		String to=mac+"@"+"plug-service.example";
			String packet="wan_phone%"+phoneMac+
					"%"+deviceModel.getPassword()+
					"%operate#"+port+"#emit#"+
					controlModel.getDname()+"#"
					+code+"%"+
					"uart";
		// The packet has the form wan_phone%mac%password%operate#port#emit#dname#code%uart and is
		// addressed to the plug's MAC at the service domain.
		XMPPUtil.getInstance(this).sendEncodeMessage(to, packet, this,new Handler(),phoneMac,deviceModel,"",minaHandler);
	}
	
	//operate#port#learn#dname#code
	public void startOperate(String mac) {
		String phoneMac=NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase();
		String to=mac+"@"+"plug-service.example";
		String packet="wan_phone%"+phoneMac+"%"+deviceModel.getPassword()+"%operate#3031#learn#"+controlModel.getDname()+"#"+code+"%"+"uart";

		//等待是否发送成功
		try {
			lock.lock();
			// Waits up to 3 seconds for doReceive to signal an operate/learn reply; await returns
			// false on timeout.
			boolean isNotTimeOut = condition.await(3, TimeUnit.SECONDS);
			lock.unlock();
			// On timeout it calls itself again while isWait holds, so a long wait deepens the call
			// stack one level per 3 seconds.
			if (!isNotTimeOut) {  //未接收到	
				if (isWait) {
					startOperate(mac);
				}
			}else {	
				check(mac);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询红外学习结果
	 */
	//check#3031#learn#device_31_1#1
	public void check(String mac) {
		String phoneMac=NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase();
		String to=mac+"@"+"plug-service.example";
		String packet="wan_phone%"+phoneMac+"%"+deviceModel.getPassword()+"%check#3031#learn#"+controlModel.getDname()+"#"+code+"%"+"uart";
		try {
			lock.lock();
			// Same 3-second wait as startOperate, but here the signal comes from a check reply
			// that contains "ok" or "fail".
			boolean isNotTimeOut = condition.await(3, TimeUnit.SECONDS);
			lock.unlock();
			if (!isNotTimeOut) {  //未接收到
				//超时，则重发
				if (isWait) {
					check(mac);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Stops the retry loops, interrupts playback so its sleep ends, and clears pending handler
	 * work so no message or delayed unpress reaches views after destruction.
	 */
	@Override
	protected void onDestroy() {
		isWait = false;
		quit();
		if (playThread != null) {
			playThread.interrupt();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	@Override
	public void doWhenTimeOut(IoSession session) {	
	}
	@Override
	public void doReceive(Intent intent) {
		// Expects a '%'-separated body whose fourth field is the command reply; shorter bodies are
		// ignored.
		String[] sArr = intent.getStringExtra("msgBody").split("%");
		if (sArr.length<4) {
			return;
		}
		// Any operate/learn reply wakes startOperate, which then moves on to check.
		if (sArr[3].startsWith("operate#3031#learn#")) {
			lock.lock();
			condition.signalAll();
			lock.unlock();
		}
		if (sArr[3].startsWith("check#3031#learn#")) {
			// Only a final answer ends the check loop; other check replies leave the waiter to
			// time out and retry.
			if (sArr[3].contains("ok")||sArr[3].contains("fail")) {
				lock.lock();
				condition.signalAll();	
				lock.unlock();
				
				waitPressLayout.setVisibility(View.GONE);
				isWait = false;
				// On success the code is saved under the button fields that were current, so
				// buttonId, buttonName and buttonEName must not change while learning.
				if (!sArr[3].contains("fail")) {
					RemoteControlCodeModel codeModel = new RemoteControlCodeModel();
					codeModel.setButtonId(buttonId);
					codeModel.setButtonEName(buttonEName);
					codeModel.setButtonName(buttonName);
					codeModel.setCodeNo(code);
					codeModel.setRemoteControlId(controlId);
					
					db.save(codeModel);
					
				}
			}	
		}
	}
	@Override
	public void receiveMsg(Object message) {
	}
	/**
	 * Builds the custom header: the title and the back button both close the screen, and the right
	 * button completes the recording like the menu item.
	 */
	@Override
	public void initHongMiHeader() {
		TextView hongmi_header_title = (TextView)findViewById(R.id.hongmi_header_title);
		hongmi_header_title.setText(getResources().getString(R.string.universal_control));
		hongmi_header_title.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		ImageButton hongmi_header_back = (ImageButton) findViewById(R.id.hongmi_header_back);
		// Any touch on the back button, including the first down event, finishes the activity.
		hongmi_header_back.setOnTouchListener(new android.view.View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				return true;
			}
		});
		ImageButton hongmi_header_rightbtn = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
		hongmi_header_rightbtn.setImageResource(R.drawable.complete_button);
		hongmi_header_rightbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (getShowTitle().equals("")) {
					Toast.makeText(ShowMasterRCRecordActivity.this, "请先录制", Toast.LENGTH_SHORT).show();
				}else {
					Intent i = new Intent();
					i.putExtra("title", getShowTitle());
					i.putExtra("controlId", getIntent().getStringExtra("controlId"));
					i.putExtra("recordIdx", getRecordIdx()+"");
					setResult(RESULT_OK, i);
					finish();
				}
			}
		});
	}
	/**
	 * Turns a stored icon value, either a number from 1 to 23 or one of the listed drawable ids,
	 * into the matching universal button drawable.
	 */
	public int getResource(int resId) {
		int mResId;
		switch (resId) {
			case 1:
			case R.drawable.netconfigure_questionmark_gray: {
				mResId = R.drawable.universal_auto_button;
			} break;
		
			case 2:
			case R.drawable.netconfigure_rightboard:{
				mResId = R.drawable.universal_av_button;
			} break;
		
			case 3:
			case R.drawable.night_light_title_clock:{
				mResId = R.drawable.universal_home_button;
			} break;
		
			case 4:
			case R.drawable.netconfigure_text_input_bg:{
				mResId = R.drawable.universal_back_button;
			} break;
		
			case 5:
			case R.drawable.netconfigure_pressbtn_normal:{
				mResId = R.drawable.universal_add_button;
			} break;
		
			case 6:
			case R.drawable.off_bg:{
				mResId = R.drawable.universal_minu_button;
			} break;
		
			case 7:
			case R.drawable.power_blue:{
				mResId = R.drawable.universal_up_button;
			} break;
			case 8:
			case R.drawable.night_light_on:{
				mResId = R.drawable.universal_down_button;
			} break;
			case 9:
			case R.drawable.p_white:{
				mResId = R.drawable.universal_ok_button;
			} break;
			case 10:
			case R.drawable.nav_right_finish_white:{
				mResId = R.drawable.universal_10_button;
			} break;
			case 11:
			case R.drawable.nav_right_help_icon:{
				mResId = R.drawable.universal_1_button;
			} break;
			case 12:
			case R.drawable.netconfigure_confirmbtn_press:{
				mResId = R.drawable.universal_2_button;
			} break;
			case 13:
			case R.drawable.netconfigure_direct_tab_selector:{
				mResId = R.drawable.universal_3_button;
			} break;
			case 14:
			case R.drawable.netconfigure_eye_blue:{
				mResId = R.drawable.universal_4_button;
			} break;
			case 15:
			case R.drawable.netconfigure_eye_gray:{
				mResId = R.drawable.universal_5_button;
			} break;
			case 16:
			case R.drawable.netconfigure_homebtn_blue:{
				mResId = R.drawable.universal_6_button;
			} break;
			case 17:
			case R.drawable.netconfigure_homebtn_white:{
				mResId = R.drawable.universal_7_button;
			} break;
			case 18:
			case R.drawable.netconfigure_left_board:{
				mResId = R.drawable.universal_8_button;
			} break;
			case 19:
			case R.drawable.netconfigure_leftboard:{
				mResId = R.drawable.universal_9_button;
			} break;
			case 20:
			case R.drawable.nav_right_help_icon_press:{
				mResId = R.drawable.universal_20_button;
			} break;
			case 21:
			case R.drawable.nav_right_icon_selector:{
				mResId = R.drawable.universal_21_button;
			} break;
			case 22:
			case R.drawable.navrighthelpselector:{
				mResId = R.drawable.universal_22_button;
			} break;
			case 23:
			case R.drawable.netconfigure_comfirmbtn_selector:{
				mResId = R.drawable.universal_23_button;
			} break;
			
			// Unknown values fall back to the auto button image.
			default:
				mResId = R.drawable.universal_auto_button;
				break;
		}
		return mResId;
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
	}
}
