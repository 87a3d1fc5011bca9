/*
 * Records a sequence of Apple TV remote key presses with their timestamps and replays them with
 * the original gaps. Each key is sent as an emit command through XMPPUtil to the device found by
 * the remote's MAC. The record button toggles isRecord, and while it is true onClick appends each
 * key press to recordList between a begin and an end marker. PlayThread later walks that list,
 * sleeping the recorded gap before posting each entry to the UI-thread handler, which clicks the
 * matching button again. Finishing saves every entry as a SceneRecordModel and returns the title
 * and the comma-joined ids, and a launch with a recordIdx extra reloads such rows into the list.
 */
package com.brilavel.smartknorns.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import androidx.core.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.RemoteControlCodeModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.SceneRecordModel;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.XMPPUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.tsz.afinal.FinalDb;

import org.apache.mina.core.session.IoSession;

/**
 * Key presses arrive through onClick and device replies through doReceive, while the Mina listener
 * callbacks have empty bodies.
 */
public class AppleTvControlRecordActivity extends SuperBaseActivity implements View.OnClickListener, 
																		MinaListener,
																		MinaResponseTimeOutListener{

	ImageButton menuButton ;		
	ImageButton stopButton ;		
	ImageButton upButton ;		
	ImageButton downButton ;		
	ImageButton leftButton ;	
	ImageButton rightButton ;	
	ImageButton okButton ;	
	ImageButton recordButton ;	
	ImageButton playButton ;	
	View mainLayout ;
	int width = 0 ;
	int height =0 ;
	/**
	 * The loops in startOperate, check and waitTextThread keep going only while this is true;
	 * cancelling the wait popup and onDestroy both clear it.
	 */
	boolean isWait = false ;
	private Handler handler ;
	private PlayThread playThread;

	TextView waitTextView ;
	ImageButton cancelImage ;
	private PopupWindow popupWindow ;
	private View popupWindowView ;
	private MinaHandler minaHandler ;
	private RemoteControlModel controlModel ;
	private String buttonName ;
	private String buttonEName ;
	/**
	 * Code number sent in the learn and check messages and stored by doReceive with a learned key.
	 */
	private int code ;
	/**
	 * Id of the last key view handled by onClick while recording or playing; doReceive stores it
	 * with a learned code.
	 */
	private int buttonId ;
	private int controlId ;
	private DeviceModel deviceModel ;
	/**
	 * Shared with doReceive: learning threads await on condition for up to three seconds, and a
	 * learn or check reply calls signalAll under this same lock to wake them.
	 */
	private Lock lock ;
	private Condition condition ;
	/**
	 * Each entry maps buttonName, buttonEname, buttonId and time in epoch milliseconds; a
	 * recording starts with a begin entry and ends with an end entry, both keyed to the record
	 * button's id.
	 */
	private List<Map<String,Object>> recordList = new ArrayList<Map<String,Object>>();
	private FinalDb db ;
	/**
	 * onClick does nothing unless one of these two flags is true, so taps outside recording or
	 * playback send no command.
	 */
	boolean isRecord = false ;
	boolean isPlay = false ;
	private ImageButton scene_control_menu;
	/**
	 * Background bitmap captured on ACTION_DOWN by MyTouchListener and reused for the later events
	 * of the same gesture.
	 */
	private Bitmap bitmap ;
	/**
	 * MAC of the remote's device, used both to look up deviceModel and as the user part of each
	 * XMPP address.
	 */
	String mac = "" ;
	PopupWindow pop;
	private TextView scene_control_menu_edit;
	private TextView scene_control_menu_info;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Passed to every sendEncodeMessage call that emitCode makes.
		minaHandler = new MinaHandler(this, this);
		setContentView(R.layout.apple_control_record);
		db = FinalDb.create(this);
		getActionBar().setHomeButtonEnabled(true);



		// Runs on the UI thread and handles one recorded entry per message from PlayThread: a
		// begin entry does nothing visible, the end entry restores the record and play buttons and
		// clears isPlay, and any other entry clicks the view with the stored id.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				String buttonName = msg.getData().get("buttonName").toString() ;
				int buttonId = msg.getData().getInt("buttonId");
				View view = null ;
				if(!buttonName.equals("begin")){
					if(buttonName.equals("end")){
						recordButton.setBackgroundResource(R.drawable.air_record_on);
						playButton.setBackgroundResource(R.drawable.air_record_play_on);
						recordButton.setEnabled(true);
						playButton.setEnabled(true);
						isPlay = false ;
						Toast.makeText(AppleTvControlRecordActivity.this,"播放结束", Toast.LENGTH_SHORT).show();
					}else{
						view = findViewById(buttonId);
					}
				}
				if(view!=null){
					// performClick goes through onClick. That emits a code while recording or
					// playing, and records it only while isRecord is true.
					view.performClick();
					// The pressed state is set by hand and cleared 100 ms later so the replayed
					// key shows briefly like a real tap.
					view.setPressed(true);
					final View v = view ;
					handler.postDelayed(new Runnable(){

						@Override
						public void run() {
							v.setPressed(false);
						}

					}, 100);
				}

				super.handleMessage(msg);
			}
		} ;


		lock = new ReentrantLock() ;
		condition = lock.newCondition() ;
		//接收前一个页面传递过来的参数
		controlId = Integer.parseInt(getIntent().getStringExtra("controlId"));

		//根据Id查询出控制器的信息
		controlModel = db.findById(controlId,RemoteControlModel.class);

		//将控制器的mac解析
		mac = controlModel.getMac() ;

		//根据mac查询出用户添加的插座信息
		deviceModel = DeviceDao.getDeviceByMac(AppleTvControlRecordActivity.this, mac);

		//获得主Layout
		mainLayout  = findViewById(R.id.mainLayout);

		//初始化弹出窗口
		LayoutInflater mainInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		popupWindowView = mainInflater.inflate(R.layout.wait_popwindow, null);

		// The background is set to alpha 230 out of 255, so the screen behind the wait popup shows
		// through slightly.
		Drawable background = popupWindowView.getBackground();
		background.setAlpha(230);
		popupWindowView.setBackgroundDrawable(background);

		waitTextView = (TextView)popupWindowView.findViewById(R.id.waitText);
		cancelImage = (ImageButton)popupWindowView.findViewById(R.id.cancelImage);

		// The wait popup fills the screen; cancelImage is the way out, and its handler dismisses
		// it and clears isWait.
		popupWindow =  new PopupWindow(popupWindowView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT,true);
		popupWindow.setAnimationStyle(R.style.popupAnimation);

		Bitmap upBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tv_control_up_normal);
		Bitmap addBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tv_control_add2_normal);

		// The key area is twice the add image's width by twice the up image's height; for example
		// an add image 120 pixels wide and an up image 90 pixels high give a 240 by 180 area.
		int width = addBitmap.getWidth()*2 ;
		int height = upBitmap.getHeight()*2 ;

		//设置按键操作布局的大小
		View operateLayout = findViewById(R.id.operateLayout);
		ViewGroup.LayoutParams layoutParams = operateLayout.getLayoutParams();
		layoutParams.width = width ;
		layoutParams.height = height ;
		operateLayout.setLayoutParams(layoutParams);

		//关联按键
		menuButton = (ImageButton)findViewById(R.id.menuButton);
		menuButton.setOnClickListener(this);

		stopButton = (ImageButton)findViewById(R.id.stopButton);
		stopButton.setOnClickListener(this);

		upButton = (ImageButton)findViewById(R.id.upButton);
		upButton.setOnClickListener(this);
		// The arrow and ok keys also get MyTouchListener, so taps on transparent parts of their
		// images can be redirected; menu and stop use only the click listener.
		upButton.setOnTouchListener(new MyTouchListener());

		downButton = (ImageButton)findViewById(R.id.downButton);
		downButton.setOnClickListener(this);
		downButton.setOnTouchListener(new MyTouchListener());

		leftButton = (ImageButton)findViewById(R.id.leftButton);
		leftButton.setOnClickListener(this);
		leftButton.setOnTouchListener(new MyTouchListener());

		rightButton = (ImageButton)findViewById(R.id.rightButton);
		rightButton.setOnClickListener(this);
		rightButton.setOnTouchListener(new MyTouchListener());

		okButton = (ImageButton)findViewById(R.id.okButton);
		okButton.setOnClickListener(this);
		okButton.setOnTouchListener(new MyTouchListener());

		//开始or结束录制
		recordButton = (ImageButton)findViewById(R.id.recordButton);
		playButton = (ImageButton)findViewById(R.id.playButton);
		// Play starts disabled and is enabled only when a recording ends or saved records are
		// loaded from recordIdx.
		playButton.setEnabled(false);

		recordButton.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				//记录开始录制时,所要进行的操作
				buttonName = "begin" ;
				buttonEName = "begin" ;
				// Starting clears any earlier recording and appends a begin marker whose time
				// becomes the replay origin; stopping appends an end marker, which tells the
				// handler that the replay has finished.
				if(isRecord==false){
					isRecord = true ;
					recordList.clear();
					addRecordButton(recordButton);
					recordButton.setBackgroundResource(R.drawable.air_record_stop);
					playButton.setBackgroundResource(R.drawable.air_record_play_off);
					playButton.setEnabled(false);

					Toast.makeText(AppleTvControlRecordActivity.this, "已开始录制 \n请逐一点击您想要操作的按键", Toast.LENGTH_SHORT).show();
				}

				//记录停止录制时,所要进行的操作
				else{
					buttonName = "end" ;
					buttonEName = "end" ;
					addRecordButton(recordButton);
					isRecord = false ;
					recordButton.setBackgroundResource(R.drawable.air_record_on);
					playButton.setBackgroundResource(R.drawable.air_record_play_on);
					playButton.setEnabled(true);
					Toast.makeText(AppleTvControlRecordActivity.this, "录制结束", Toast.LENGTH_SHORT).show();
				}
			}
		});


		//播放被记录的操作
		playButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// isPlay is set before the thread starts because the replayed clicks go through
				// onClick, which ignores taps unless isRecord or isPlay is true. Record and play
				// stay disabled until the handler sees the end marker.
				isPlay = true ; 
				playThread = new PlayThread();
				playThread.start();
				recordButton.setBackgroundResource(R.drawable.air_record_off);
				playButton.setBackgroundResource(R.drawable.air_record_play_off);
				recordButton.setEnabled(false);
				playButton.setEnabled(false);
				Toast.makeText(AppleTvControlRecordActivity.this, "播放结束", Toast.LENGTH_SHORT).show();
			}


		});

		// recordIdx is a comma-separated list of SceneRecordModel ids, as built by getRecordIdx;
		// each row becomes one map in the order given, so "7,8,9" yields three entries.
		if(getIntent().getStringExtra("recordIdx")!=null){
			String recordIdx = getIntent().getStringExtra("recordIdx") ;
			String[] idx = recordIdx.split(",");

			for(String id:idx){
				SceneRecordModel recordModel = db.findById(id, SceneRecordModel.class);
				Map<String,Object> map = new HashMap<String, Object>() ;
				map.put("buttonName", recordModel.getButtonName()) ;
				map.put("buttonEname", recordModel.getButtonEname()) ;
				map.put("buttonId", recordModel.getButtonId()) ;
				map.put("time", recordModel.getPressTime()) ;
				recordList.add(map) ;
			}
			// Play is enabled straight away because ids produced by getRecordIdx include the saved
			// begin and end markers.
			playButton.setBackgroundResource(R.drawable.air_record_play_on);
			playButton.setEnabled(true);
		}


		scene_control_menu = (ImageButton) findViewById(R.id.scene_control_menu);
		 //绑定更多操作的点击事件
		View view = getLayoutInflater().inflate(R.layout.scene_control_menu, null);
		scene_control_menu_edit = (TextView) view.findViewById(R.id.scene_control_menu_edit);
		scene_control_menu_edit.setText(getResources().getString(R.string.ddinfo_menu_update));
		scene_control_menu_edit.setClickable(true);
		scene_control_menu_edit.setFocusable(true);
		scene_control_menu_info = (TextView) view.findViewById(R.id.scene_control_menu_update);
		scene_control_menu_info.setText(getResources().getString(R.string.deleteRemoteControl));
		scene_control_menu_info.setClickable(true);
		scene_control_menu_info.setFocusable(true);
		
		// Overflow menu holding the rename and delete entries; it wraps its content and dismisses
		// when touched outside.
		pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		scene_control_menu_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (pop.isShowing()) {
					pop.dismiss();
				}
				// The model is read again instead of using controlModel, so the rename screen
				// starts from the name currently stored.
				RemoteControlModel controlModelNew = db.findById(controlId,
						RemoteControlModel.class);
				// 更新标题
				Bundle data = new Bundle();
				data.putInt("id", controlId);
				data.putString("title", controlModelNew.getName());
				data.putString("type", "remoteControl");
				Intent intent = new Intent();
				intent.setClass(AppleTvControlRecordActivity.this, UpdateTitleActivity.class);
				intent.putExtras(data);
				startActivity(intent);
			}
		});
		scene_control_menu_info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 删除遥控器
				db.deleteById(RemoteControlModel.class, controlId);
				// Shortcuts tied to this remote are deleted after the remote row, and the activity
				// then closes because its remote is gone.
				ShortcutDao
						.deleteShortcutByControlId(AppleTvControlRecordActivity.this, controlId);
				finish();
			}
		});

		cancelImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing isWait stops the retry loops in startOperate and check and ends
				// waitTextThread's loop.
				popupWindow.dismiss() ;
				isWait = false ;
				//正常状态
				quit() ;
			}
		}) ;

	}

	//添加操作记录
	public void addRecordButton(View view){
		// Uses the buttonName and buttonEName fields, which callers set first (loadButtonName or
		// the begin/end strings), plus the view's id and the current time in milliseconds.
		Map<String,Object> map = new HashMap<String, Object>() ;
		map.put("buttonName", buttonName) ;
		map.put("buttonEname", buttonEName) ;
		map.put("buttonId", view.getId()) ;
		map.put("time", new Date().getTime()) ;
		recordList.add(map) ;
	}

	@Override
	protected void onResume(){
		super.onResume();
		
		// Read on every resume so a name changed in UpdateTitleActivity appears when the user
		// returns.
		RemoteControlModel model = db.findById(controlId, RemoteControlModel.class) ;
		getActionBar().setTitle(model.getName());
		
		// Devices whose Build.DEVICE starts with HM also get the name in the custom header view.
		if(Build.DEVICE.startsWith("HM")){
			//红米手机中添加头部
	    	TextView hongmi_header_title = (TextView)findViewById(R.id.hongmi_header_title);
			hongmi_header_title.setText(model.getName()) ;
		}
		
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.complete_button, menu);
		MenuItemCompat.setShowAsAction(menu.findItem(R.id.completeButton),  
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	//标题栏按钮的操作
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish() ;
			return true;
		}else{
			// Finishing needs at least one real key in the recording, since begin and end markers
			// alone give an empty title.
			if(getShowTitle().equals("")){
				Toast.makeText(this,"请先录制", Toast.LENGTH_SHORT).show();
				return super.onOptionsItemSelected(item);
			}
			// A recording still running is stopped first, so its end marker is in the list before
			// it is saved.
			if(isRecord){
				recordButton.performClick();
			}
			Intent i = new Intent();
			i.putExtra("title",getShowTitle());
			i.putExtra("controlId", getIntent().getStringExtra("controlId"));
			// getRecordIdx writes every entry to the database as a side effect each time this line
			// runs.
			i.putExtra("recordIdx", getRecordIdx()+"");
            setResult(RESULT_OK,i);
			finish() ;
			return super.onOptionsItemSelected(item);
		}
	}

	//异步发过来的接收
	@Override
	public void doReceive(Intent intent) {
		// The body is split on %, and the fourth field, index 3, carries the command; a learn
		// reply wakes a thread waiting in startOperate, and a check reply containing ok or fail
		// wakes the one waiting in check.
		String msgBody = intent.getStringExtra("msgBody");
		String[] arrayMsg = msgBody.split("%");

		//收到学习请求的反馈,唤醒等待线程
		if(arrayMsg[3].startsWith("operate#3031#learn#")){
			lock.lock();
			condition.signalAll();
			lock.unlock();
		}

		//学习完成,保存学习到的按键码
		if(arrayMsg[3].startsWith("check#3031#learn#")){

			//结束初始状态
			if(arrayMsg[3].contains("ok")||arrayMsg[3].contains("fail")){
				lock.lock();
				condition.signalAll();
				lock.unlock();
				popupWindow.dismiss();
				isWait = false ;
				// Only a reply without fail saves the learned key, pairing the current buttonId,
				// both names and code with this remote.
				if(!arrayMsg[3].contains("fail")){
					RemoteControlCodeModel codeModel = new RemoteControlCodeModel() ;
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

	//根据记录显示标题
	public String getShowTitle(){
		// Builds a title such as "Up  + Ok" from the recorded key names, skipping the begin and
		// end markers. Each name adds four characters, "  + ", and the last four are then cut. An
		// empty result means no key was recorded between the markers.
		String title = "" ;
		for(int i = 0 ;i<recordList.size() ;i++){
			String buttonName = recordList.get(i).get("buttonName").toString() ;
			if(buttonName.equals("begin")||buttonName.equals("end")){
				continue ;
			}
			title+= buttonName+"  + " ;
		}
		if(!title.equals("")){
			title = title.substring(0,title.length()-4) ;
		}

		return title ;
	}

	//保存录制好的记录,并且将保存好的记录的id集合起来返回
	public String getRecordIdx(){
		// Saves every entry, markers included, as a SceneRecordModel, then takes the last count
		// rows of the whole table and joins their ids with commas. The result matches the saved
		// entries only if findAll returns rows in insertion order and nothing else is saved in
		// between; three entries give the ids of the table's last three rows.
		String recordIdx = "" ;

		int count =0 ;
		
		for(int i =0 ;i<recordList.size() ;i++){
			
			Map<String,Object> map = recordList.get(i);
			String buttonName = map.get("buttonName").toString() ;
			String buttonEname = map.get("buttonEname").toString() ;
			int buttonId = (Integer)map.get("buttonId") ;
			long time = (Long)map.get("time") ;
			count++ ;
			SceneRecordModel recordModel = new SceneRecordModel() ;
			recordModel.setButtonId(buttonId);
			recordModel.setControlId(controlId);
			recordModel.setButtonName(buttonName);
			recordModel.setButtonEname(buttonEname);
			recordModel.setPressTime(time);
			db.save(recordModel);
		}
		
		
		List<SceneRecordModel> recordModels=db.findAll(SceneRecordModel.class);
		// With count zero the sublist is empty and the method returns an empty string.
		recordModels = recordModels.subList(recordModels.size()-count, recordModels.size()) ;
		
		for(int i = 0 ;i<recordModels.size() ;i++){
			SceneRecordModel recordModel = recordModels.get(i) ;
			recordIdx += recordModel.getId()+"" ;
			if(i!=recordModels.size()-1){
				recordIdx += "," ;
			}
		}
		
		return recordIdx ;
	}

	//点击事件触发
	@Override
	public void onClick(View v) {
		// Each handled tap may vibrate for 50 ms, stores the view id, loads its names, records it
		// while isRecord is true, and sends the key by its English name.
		if(isRecord || isPlay){
			// 启动振动
			SharedPreferences sharedPreferences = getSharedPreferences("x", Context.MODE_PRIVATE);
			// Vibration follows the boolean "x" in the preference file "x", false by default.
			boolean isOpen = sharedPreferences.getBoolean("x", false);
			if (isOpen) {
				((Vibrator) getSystemService("vibrator")).vibrate(50L);
			}
			buttonId = v.getId() ;
			// Must run before addRecordButton and emitCode, which read the name fields it sets.
			loadButtonName(v.getId());
			if(isRecord){
				addRecordButton(v);
			}
			emitCode(buttonEName);

		}

	}



	//发送红外代码进行Mina通信
	private void emitCode(String buttonName){

		//获得手机Mac
		String guestDeviceId = NetUtil.getMacAddress(AppleTvControlRecordActivity.this).replaceAll(":", "-").toLowerCase();

		// The target is the device MAC at the XMPP host, and the body has five %-separated fields:
		// wan_phone, this phone's MAC in lower case with dashes, the device password, the emit
		// command ending in apple_tv_ plus the key name, and uart; a key named up gives a command
		// ending apple_tv_up.
		final String to = mac + "@" + "xmpp-host.example";
		String msg_body = "wan_phone%"+guestDeviceId+"%"+deviceModel.getPassword()+"%operate#3031#emityun#apple_tv_"+buttonName+"%uart";

		XMPPUtil.getInstance(this).sendEncodeMessage(to, msg_body,AppleTvControlRecordActivity.this,new Handler(),guestDeviceId,deviceModel,"",minaHandler);
	}

	//退出学习状态
	public void quit(){

		//获得手机Mac
		String guestDeviceId = NetUtil.getMacAddress(AppleTvControlRecordActivity.this).replaceAll(":", "-").toLowerCase();

		// Same address and body layout as emitCode, with the quit command in the fourth field.
		final String to = mac + "@" + "xmpp-host.example";
		String msg_body = "wan_phone%"+guestDeviceId+"%"+deviceModel.getPassword()+"%operate#3031#quit%uart";
	}

	//学习指令,请求学习状态(第一种情况是:不在初始状态中请求成功,进入初始状态,第二种是在初始状态中重复请求)
	public void startOperate(String mac){

		//获得手机Mac
		String guestDeviceId = NetUtil.getMacAddress(AppleTvControlRecordActivity.this).replaceAll(":", "-").toLowerCase();

		final String to = mac + "@" + "xmpp-host.example";
		// The learn command carries the remote's dname and the current code after the learn tag.
		String msg_body = "wan_phone%"+guestDeviceId+"%"+deviceModel.getPassword()+"%operate#3031#learn#"+controlModel.getDname()+"#"+code+"%uart";

		try {
			//等待一段时间
			lock.lock();
			// Waits up to three seconds for doReceive to signal; a timeout calls startOperate
			// again while isWait holds, and a signal moves on to check.
			boolean isSuccess = condition.await(3, TimeUnit.SECONDS);
			lock.unlock();

			//等待3秒仍未收到反馈时重新请求
			if(!isSuccess){
				if(isWait){
					startOperate(mac) ;
				}
			}else{
				//接收到信息开始发送校准单指令进行校准
				check(mac) ;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//根据反馈信息,发送学习指令并且等待学习信息完成状态
	public void check(String mac){
		//获得手机Mac
		String guestDeviceId = NetUtil.getMacAddress(AppleTvControlRecordActivity.this).replaceAll(":", "-").toLowerCase();

		final String to = mac + "@" + "xmpp-host.example";
		String msg_body = "wan_phone%"+guestDeviceId+"%"+deviceModel.getPassword()+"%check#3031#learn#"+controlModel.getDname()+"#"+code+"%uart";

		try {
			//等待一段时间
			lock.lock();
			// Same three-second wait as startOperate; because both waits share one condition, any
			// learn or check reply wakes it, after which the method returns, while a timeout
			// repeats check as long as isWait is true.
			boolean isSuccess = condition.await(3, TimeUnit.SECONDS);
			lock.unlock() ;

			//进入等待状态3秒
			if(!isSuccess){
				//仍在等待时重新检查
				if(isWait){
					check(mac) ;
				}
			}else{
				return ;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//模拟生成code
	private int getCode() {
		// Seconds since the epoch cut to int; 1,700,000,000,123 ms gives 1,700,000,000.
		return (int) (new Date().getTime() / 1000);
	}

	//加载按钮的中文名字和英文名字
	private void loadButtonName(int buttonId){
		View view = findViewById(buttonId);
		// The tag supplies the name shown in the title and the content description supplies the
		// English name used in the emit command; a missing view or one without a content
		// description sets both names to empty strings.
		if(view!=null&&view.getContentDescription()!=null){
			this.buttonName = view.getTag().toString() ;
			this.buttonEName = view.getContentDescription().toString() ;
		}else{
			this.buttonEName = "";
			this.buttonName = this.buttonEName ;
		}

	}

	/**
	 * Lets the key images overlap: a touch on an opaque pixel goes to the button as usual, while
	 * one on a transparent pixel is consumed, and on the left or right key it is sent to up or
	 * down instead.
	 */
	public class MyTouchListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			ImageButton button = (ImageButton)view ;


			if(event.getAction()==MotionEvent.ACTION_DOWN){
				// Taken from the drawable for the button's current state on ACTION_DOWN and kept
				// in the field for the rest of the gesture.
				bitmap = ((BitmapDrawable) ((StateListDrawable)button.getBackground()).getCurrent()).getBitmap() ;
			}
			try{
				//像素不透明时交由按钮正常处理
				int pixel = bitmap.getPixel((int)event.getX(), (int)event.getY());

				if(pixel!=0){
					return false ;
				}
			}catch(Exception e){
				return false ;
			}

			//触摸在透明区域时
			if(button==leftButton||button==rightButton){

				//判断是上半部分还是下半部分
				if(bitmap.getHeight()/2>event.getY()){
					view = upButton ;
				}else{
					view = downButton ;
				}

				// Only ACTION_DOWN clicks the redirected key, so each gesture fires it once; the
				// pressed look is cleared after 200 ms.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					view.performClick() ;
					view.setPressed(true) ;
					final View v = view ;
					handler.postDelayed(new Runnable(){

						@Override
						public void run() {
							v.setPressed(false);
						}

					}, 200);
				}
			}
			// Returning true consumes every transparent-area event, so the touched button never
			// receives it.
			return true ;
		}

	}

	/**
	 * Walks recordList off the UI thread, sleeping the recorded gap before posting each entry to
	 * handler; an interrupt during a sleep ends the run.
	 */
	class PlayThread extends Thread{

		@Override
		public void run() {
			long currentTime = 0 ;
			for(Map<String,Object> record:recordList){
				String buttonName = record.get("buttonName").toString();
				int buttonId =Integer.parseInt(record.get("buttonId").toString());
				long time = (Long)record.get("time") ;
				if(buttonName.equals("begin")){
					// The begin marker resets the origin, so its own sleep is zero; times 1000,
					// 1800 and 2300 give sleeps of 0, 800 and 500 ms.
					currentTime = time ;
				}

				try {
					Thread.sleep(time-currentTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return ;
				}

				Message message = new Message() ;
				Bundle bundle = new Bundle() ;
				bundle.putString("buttonName", buttonName) ;
				bundle.putInt("buttonId", buttonId) ;
				message.setData(bundle);
				handler.sendMessage(message);
				currentTime = time ;
			}


		}

	}

	//操作线程
	class sendMessageThread extends Thread{

		/**
		 * Runs the blocking startOperate loop on its own thread.
		 */
		public void run() {
			startOperate(mac) ;
		}
	}

	//显示窗口中的等待文字
	class waitTextThread extends Thread{

		private int i = 1 ;

		/**
		 * While isWait holds, posts a wait text every 300 ms with i dots followed by 6 - i spaces,
		 * keeping seven characters after the word; i = 2 gives two dots and four spaces.
		 */
		public void run() {
			while(isWait){

				String text = "等待中" ;

				for(int j =0 ;j<i ;j++){
					text+= "." ;
				}

				for(int k = 0 ;k < 6-i ;k++){
					text +=" " ;
				}

				Message message = new Message() ;
				Bundle bundle = new Bundle() ;
				bundle.putString("text", text) ;
				message.setData(bundle);
				message.arg1=1 ;
				handler.sendMessage(message);

				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				i++ ;
				// i cycles from 1 to 6 and then wraps back to 1.
				if(i>6){
					i=1 ;
				}
			}

		}
	}


	//Mina通信超时的回调
	@Override
	public void doWhenTimeOut(IoSession session) {
	}

	//Mina接受到数据后的回调
	@Override
	public void receiveMsg(Object msg) {
	}

	@Override
	protected void onDestroy() {
		// isWait is cleared first so learning retries stop; interrupting the replay thread ends
		// its current or next sleep, and removing the handler's messages and runnables keeps
		// queued clicks and press resets from running after the activity is gone.
		isWait = false;
		quit() ;
		if (playThread != null) {
			playThread.interrupt();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void initHongMiHeader() {
		// 红米手机中添加头部
		TextView hongmi_header_title = (TextView) findViewById(R.id.hongmi_header_title);
		// The header on HM devices mirrors the action bar: the title and back arrow both finish
		// the activity, and the right button repeats the completion steps of
		// onOptionsItemSelected.
		hongmi_header_title.setText(getResources().getString(R.string.apple_tv_control));
		hongmi_header_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		// 返回箭头的监听
		ImageButton hongmi_header_back = (ImageButton) findViewById(R.id.hongmi_header_back);
		// finish is called on the first touch event of any kind, not only when the finger is
		// released.
		hongmi_header_back.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				return true;
			}
		});
		ImageButton hongmi_header_rightbtn = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
		hongmi_header_rightbtn.setImageResource(R.drawable.complete_button);
		hongmi_header_rightbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (getShowTitle().equals("")) {
					Toast.makeText(AppleTvControlRecordActivity.this, "请先录制", Toast.LENGTH_SHORT).show();
					return;
				}
				if (isRecord) {
					recordButton.performClick();
				}
				Intent i = new Intent();
				i.putExtra("title", getShowTitle());
				i.putExtra("controlId", getIntent().getStringExtra("controlId"));
				i.putExtra("recordIdx", getRecordIdx() + "");
				setResult(RESULT_OK, i);
				finish();
			}
		});

	}




	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
	}
}
