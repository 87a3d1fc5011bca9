/*
 * Records a timed sequence of remote-control button presses, replays it, and hands the recording
 * back to the calling screen as a result. While recording, each keypad click that reaches onClick
 * appends a map of name, view id and timestamp to recordList, and the record button brackets the
 * sequence with "begin" and "end" entries. PlayThread walks that list on a background thread,
 * sleeping the recorded gap before each entry and posting it to the handler, which replays the
 * click on the UI thread and restores the controls on "end". Confirming saves every entry as a
 * SceneRecordModel and returns their ids as a comma-separated "recordIdx", which a later launch
 * can pass back in to reload the list. The learn and check methods block on the shared lock and
 * condition until doReceive signals that a device reply has arrived.
 */
package com.brilavel.smartplugcronus.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.base.BaseActivity;
import com.brilavel.smartplugcronus.dao.ShortcutDao;
import com.brilavel.smartplugcronus.model.RemoteControlCodeModel;
import com.brilavel.smartplugcronus.model.RemoteControlModel;
import com.brilavel.smartplugcronus.model.SceneRecordModel;
import com.brilavel.smartplugcronus.util.NetUtil;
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

public class TmallControlRecordActivity extends BaseActivity implements OnClickListener {
	/**
	 * Every keypad button uses this activity as its click listener, so its presses are added to
	 * recordList only while isRecord is true.
	 */
	ImageButton openButton, backButton, menuButton, minuvoiceButton, autoButton, closevoiceButton,
	homeButton, addvoiceButton, upButton, downButton, okButton, leftButton, rightButton, recordButton, playButton, cancelImage;
	TextView waitTextView;
	/**
	 * Learn code set by sendMessageThread from getCode, written into the learn and check message
	 * bodies and saved with the learned code in doReceive.
	 */
	private int code;
	int width = 0;
	int height = 0;
	View mainLayout;
	/**
	 * Keeps the startOperate and check retries and the waitTextThread loop running; it is cleared
	 * on cancel, on a final check reply and in onDestroy.
	 */
	boolean isWait = false;
	private PopupWindow popupWindow;
	PopupWindow pop;
	private View popupWindowView;
	/**
	 * Each entry holds "buttonName" (String), "buttonId" (Integer) and "time" (Long milliseconds);
	 * the casts in getRecordIdx and PlayThread depend on these types.
	 */
	private List<Map<String, Object>> recordList = new ArrayList<Map<String, Object>>();


	/**
	 * isRecord is toggled by the record button; isPlay is set when playback starts and cleared
	 * when the handler receives "end".
	 */
	boolean isRecord = false, isPlay = false;
	String mac = "";
	/**
	 * Worker threads await this condition for up to 3 seconds; doReceive signals it when a
	 * matching reply arrives.
	 */
	private Lock lock;
	private Condition condition;
	private int controlId;
	/**
	 * Filled by loadButtonName or by the record button; addRecordButton stores buttonEName, so it
	 * must be set before each add.
	 */
	private String buttonName, buttonEName;
	private int buttonId;
	private RemoteControlModel controlModel;
	private FinalDb db;
	private Handler handler;
	/**
	 * Kept so that onDestroy can interrupt a running playback.
	 */
	private PlayThread playThread;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tmall_control_record);
		db = FinalDb.create(this);
		getSupportActionBar().setHomeButtonEnabled(true);



		// Runs on the main thread, and every message must carry a "buttonName" string. "begin" has
		// no visible effect, "end" re-enables record and play, and any other name looks up the
		// view by "buttonId" and replays the press.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				View view = null;
				String buttonName = msg.getData().get("buttonName").toString();
				int buttonId = msg.getData().getInt("buttonId");
				if (!buttonName.equals("begin")) {
					if (buttonName.equals("end")) {

						recordButton.setBackgroundResource(R.drawable.air_record_on);
						playButton.setBackgroundResource(R.drawable.air_record_play_on);
						recordButton.setEnabled(true);
						playButton.setEnabled(true);
						isPlay = false;
						Toast.makeText(TmallControlRecordActivity.this, "play over", Toast.LENGTH_SHORT).show();
					}else {
						// If the id matches no view in this layout, view stays null and the entry
						// is skipped.
						view = findViewById(buttonId);
					}
				}
				if (view != null) {
					// replay the recorded press and show it briefly as pressed
					view.performClick();
					view.setPressed(true);
					final View v = view;
					// The pressed state is cleared after 100 ms so the replayed press shows as a
					// short flash.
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
		lock = new ReentrantLock();
		condition = lock.newCondition();
		// The "controlId" extra must be a numeric string, or parseInt throws. The model it loads
		// supplies the device mac and the name shown in the title.
		controlId = Integer.parseInt(getIntent().getStringExtra("controlId"));
		controlModel = db.findById(controlId, RemoteControlModel.class);
		mac = controlModel.getMac();
		mainLayout = (View) findViewById(R.id.mainLayout);

		LayoutInflater inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
		popupWindowView = inflater.inflate(R.layout.wait_popwindow, null); // 加载布局
		Drawable background = popupWindowView.getBackground();
		background.setAlpha(230); // 半透明效果。 （值：0-255）
		popupWindowView.setBackgroundDrawable(background);
		waitTextView = (TextView) popupWindowView.findViewById(R.id.waitText);
		cancelImage =  (ImageButton) popupWindowView.findViewById(R.id.cancelImage);
		// Full-screen focusable wait overlay, made semi-transparent above; cancelImage inside it
		// stops the learn loop.
		popupWindow = new PopupWindow(popupWindowView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, true);
		popupWindow.setAnimationStyle(R.style.popupAnimation);

		Bitmap mBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.tv_control_up_normal);
		Bitmap mBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.tv_control_add2_normal);
		int mHeight1 = mBitmap1.getHeight();
		int mWidth2 = mBitmap2.getWidth();
		// Sizes the operate pad to twice the width of one bitmap by twice the height of another.
		// For example, a 60 px wide and 50 px tall pair gives 120 x 100. These locals shadow the
		// width and height fields, which stay 0.
		int width = mWidth2*2;
		int height = mHeight1*2;
		View opv = findViewById(R.id.operateLayout);
		ViewGroup.LayoutParams opvp = opv.getLayoutParams();
		opvp.width = width;
		opvp.height = height;
		opv.setLayoutParams(opvp);

		openButton = (ImageButton) findViewById(R.id.openButton);
		openButton.setOnClickListener(this);
		backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		menuButton = (ImageButton) findViewById(R.id.menuButton);
		menuButton.setOnClickListener(this);
		minuvoiceButton = (ImageButton) findViewById(R.id.minuvoiceButton);
		minuvoiceButton.setOnClickListener(this);
		autoButton = (ImageButton) findViewById(R.id.autoButton);
		autoButton.setOnClickListener(this);
		closevoiceButton = (ImageButton) findViewById(R.id.closevoiceButton);
		closevoiceButton.setOnClickListener(this);
		homeButton = (ImageButton) findViewById(R.id.homeButton);
		homeButton.setOnClickListener(this);
		addvoiceButton = (ImageButton) findViewById(R.id.addvoiceButton);
		addvoiceButton.setOnClickListener(this);
		upButton = (ImageButton) findViewById(R.id.upButton);
		upButton.setOnClickListener(this);
		downButton = (ImageButton) findViewById(R.id.downButton);
		downButton.setOnClickListener(this);
		okButton = (ImageButton) findViewById(R.id.okButton);
		okButton.setOnClickListener(this);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(this);
		rightButton = (ImageButton) findViewById(R.id.rightButton);
		rightButton.setOnClickListener(this);
		recordButton = (ImageButton) findViewById(R.id.recordButton);
		playButton = (ImageButton) findViewById(R.id.playButton);
		// Play stays disabled until a sequence is recorded or loaded from "recordIdx".
		playButton.setEnabled(false);
		// The first click clears the list and stores a "begin" entry whose time is the reference
		// for playback; the second click appends "end". Starting to record disables play and
		// starting to play disables record, so replayed clicks never add to recordList while
		// PlayThread is iterating it.
		recordButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				buttonName = "begin";
				buttonEName = "begin";
				if (!isRecord) {
					isRecord = true;
					recordList.clear();
					addRecordButton(recordButton);
					recordButton.setBackgroundResource(R.drawable.air_record_stop);
					playButton.setBackgroundResource(R.drawable.air_record_play_off);
					playButton.setEnabled(false);
					Toast.makeText(TmallControlRecordActivity.this, "begin record", Toast.LENGTH_SHORT).show();
				}else {
					buttonName = "end";
					buttonEName = "end";
					addRecordButton(recordButton);
					isRecord = false;
					recordButton.setBackgroundResource(R.drawable.air_record_on);
					playButton.setBackgroundResource(R.drawable.air_record_play_on);
					playButton.setEnabled(true);
					Toast.makeText(TmallControlRecordActivity.this, "end record", Toast.LENGTH_SHORT).show();
				}

			}
		});
		// Each click starts a fresh thread; both buttons stay disabled until the handler processes
		// the "end" entry.
		playButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				isPlay = true;
				playThread = new PlayThread();
				playThread.start();

				recordButton.setBackgroundResource(R.drawable.air_record_off);
				playButton.setBackgroundResource(R.drawable.air_record_play_off);
				recordButton.setEnabled(false);
				playButton.setEnabled(false);
				Toast.makeText(TmallControlRecordActivity.this, "play record", Toast.LENGTH_SHORT).show();
			}
		});
		// Reloads a sequence saved earlier by getRecordIdx. The order of the comma-separated ids
		// becomes the playback order.
		if (getIntent().getStringExtra("recordIdx") != null) {
			String recordIdx = getIntent().getStringExtra("recordIdx");
			String[] idx = recordIdx.split(",");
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

		scene_control_menu = (ImageButton) findViewById(R.id.scene_control_menu);

		View view = getLayoutInflater().inflate(R.layout.scene_control_menu, null);
		scene_control_menu_edit = (TextView)view.findViewById(R.id.scene_control_menu_edit);
		scene_control_menu_edit.setText(getResources().getString(R.string.ddinfo_menu_update));
		scene_control_menu_edit.setClickable(true);
		scene_control_menu_edit.setFocusable(true);
		scene_control_menu_info = (TextView)view.findViewById(R.id.scene_control_menu_update);
		scene_control_menu_info.setText(getResources().getString(R.string.deleteRemoteControl));
		scene_control_menu_info.setClickable(true);
		scene_control_menu_info.setFocusable(true);
		// The menu popup gets a background so that touches outside it can dismiss it.
		pop=new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		pop.setBackgroundDrawable(new BitmapDrawable());  
		//外部可点击      
		pop.setOutsideTouchable(true);    
		pop.setFocusable(true);
		// Opens UpdateTitleActivity with the control's id, current name and type "remoteControl";
		// onResume shows the new name on return.
		scene_control_menu_edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (pop.isShowing()) {
					pop.dismiss();
				}
				RemoteControlModel model = db.findById(controlId, RemoteControlModel.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id",controlId);
				bundle.putString("title",model.getName());
				bundle.putString("type", "remoteControl");
				Intent intent = new Intent();
				intent.setClass(TmallControlRecordActivity.this, UpdateTitleActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// Deletes the control and its shortcuts at once, with no confirmation, then closes the
		// screen.
		scene_control_menu_info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				db.deleteById(RemoteControlModel.class, controlId);
				ShortcutDao.deleteShortcutByControlId(TmallControlRecordActivity.this,controlId);
				finish();
			}

		});
		// Clearing isWait lets the startOperate and check loops stop after their current 3-second
		// wait instead of retrying.
		cancelImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
				isWait = false;
				quit();
			}
		});
	}

	/**
	 * Stores buttonEName rather than reading a name from the view itself. Times are milliseconds
	 * since the epoch, and PlayThread turns their differences into sleeps.
	 */
	public void addRecordButton(View view){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("buttonName", buttonEName);
		map.put("buttonId", view.getId());
		map.put("time", new Date().getTime());
		recordList.add(map);
	}

	private ImageButton scene_control_menu;
	private TextView scene_control_menu_edit;
	private TextView scene_control_menu_info;
	/**
	 * Reads the model on every resume so that a name edited in UpdateTitleActivity appears in the
	 * action bar on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		RemoteControlModel model = db.findById(controlId, RemoteControlModel.class);
		getSupportActionBar().setTitle(model.getName());
		// Analytics session tracking is paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}
	public void onPause() {  
		super.onPause();  
		MobclickAgent.onPause(this);
	} 
	public boolean onCreateOptionsMenu(Menu menu) {  
		super.onCreateOptionsMenu(menu);  
		// Inflate the menu; this adds items to the action bar if it is present.  
		getMenuInflater().inflate(R.menu.complete_button, menu);  

		return true;  
	}

	/**
	 * Home closes the screen. Any other item runs the same confirm path as the header's right
	 * button.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {  
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}else {
			// An empty title means nothing besides "begin" and "end" was recorded, or nothing at
			// all.
			if (getShowTitle().equals("")) {
				Toast.makeText(this, "请先录制", Toast.LENGTH_SHORT).show();
			}else {
				Intent i = new Intent();
				i.putExtra("title", getShowTitle());
				i.putExtra("controlId", getIntent().getStringExtra("controlId"));
				// getRecordIdx writes new database rows on each call.
				i.putExtra("recordIdx", getRecordIdx()+"");
				setResult(RESULT_OK, i);
				finish();
			}


		}
		return super.onOptionsItemSelected(item);  
	}
	/**
	 * The body is split on '%', and its fourth field holds the command reply; a body with fewer
	 * than four fields throws. An "operate…learn" reply wakes startOperate, which then moves on to
	 * check. A "check…learn" reply containing "ok" or "fail" wakes check and closes the wait
	 * overlay, and on success saves the learned code with the current button and code.
	 */
	public void doReceive(Intent intent) {
		String body = intent.getStringExtra("msgBody");
		Toast.makeText(this, body, Toast.LENGTH_SHORT).show();
		String[] sArr = body.split("%");
		if(sArr[3].startsWith("operate#3031#learn#"))
		{
			lock.lock();
			condition.signalAll();
			lock.unlock();
		}
		if (sArr[3].startsWith("check#3031#learn#")) {
			if (sArr[3].contains("ok") || sArr[3].contains("fail")) {
				Toast.makeText(this, body, Toast.LENGTH_LONG).show();
				lock.lock();
				condition.signalAll();
				lock.unlock();
				popupWindow.dismiss();
				isWait = false;
				// A reply containing "fail" is never saved, even if it also contains "ok".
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
	/**
	 * Joins each name other than the markers with "  + ", then cuts the last three characters. For
	 * begin, "up", "ok", end this builds "up  + ok  + " and returns "up  + ok " with one trailing
	 * space.
	 */
	public String getShowTitle(){
		String title = "";
		for (int i = 0; i < recordList.size(); i++) {
			String buttonName = recordList.get(i).get("buttonName").toString();
			if (!buttonName.equals("begin") && !buttonName.equals("end")) {
				title+=buttonName+"  + ";
			}
		}
		if (!title.equals("")) {
			title = title.substring(0, title.length()-3);
		}
		return title;
	}
	/**
	 * Saves every entry, including the markers, then reads all rows and takes the last count of
	 * them. This relies on findAll listing rows in insertion order with no other writes in
	 * between. For example, with four entries and ten existing rows, it returns the ids of rows 11
	 * to 14 joined by commas.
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
		// the records just saved are the last ones in the table
		List<SceneRecordModel> recordModels = db.findAll(SceneRecordModel.class);
		// When count is 0 the sublist is empty and the result is "".
		recordModels = recordModels.subList(recordModels.size()-count, recordModels.size());
		for (int i = 0; i < recordModels.size(); i++) {
			SceneRecordModel recordModel = recordModels.get(i);
			recordIdx+=recordModel.getId();
			if (i!=recordModels.size()-1) {
				recordIdx+=",";
			}
		}
		Toast.makeText(this, count+":"+recordIdx, Toast.LENGTH_SHORT).show();
		return recordIdx;
	}
	/**
	 * buttonId is kept in a field because doReceive also saves it with a learned code.
	 */
	@Override
	public void onClick(View arg0) {
		if (isRecord) {
			buttonId = arg0.getId();
			loadButtonName(arg0.getId());
			addRecordButton(arg0);
		}

	}
	/**
	 * Message fields are '%'-separated: sender tag, phone mac (dashes, lowercase), password field,
	 * command, channel.
	 */
	public void quit(){
		String phoneMac = NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase();;
		String nid = this.mac+"@"+"devicehost.example";
		String msgBody = "wan_phone"
				+ "%" + phoneMac + "%nopassword%"+"operate#3031#quit%uart";
	}
	/**
	 * Uses the same message format with an emit command carrying the device name and code.
	 */
	private void emitCode(int code) {
		String phoneMac = NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase();;
		String nid = this.mac+"@"+"devicehost.example";
		String msgBody = "wan_phone"
				+ "%" + phoneMac + "%nopassword%"+"operate#3031#emit#"+controlModel.getDname()+"#"+code+"%uart";
	}
	/**
	 * Blocks on the condition, so it must run off the UI thread. On a 3-second timeout it calls
	 * itself again while isWait holds, and each retry adds a stack frame. A signal moves it on to
	 * check.
	 */
	public void startOperate(String mac){
		String phoneMac = NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase();;
		String nid = mac+"@"+"devicehost.example";
		String msgBody = "wan_phone"
				+ "%" + phoneMac + "%nopassword%"+"operate#3031#learn#"+controlModel.getDname()+"#"+code+"%uart";
		try {
			lock.lock();
			boolean b = condition.await(3, TimeUnit.SECONDS);
			lock.unlock();
			if (!b) {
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
	 * Same timeout and retry rule as startOperate. Once signalled it returns, leaving doReceive to
	 * close the overlay and save the code.
	 */
	public void check(String mac){
		String phoneMac = NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase();;
		String nid = mac+"@"+"devicehost.example";
		String msgBody = "wan_phone"
				+ "%" + phoneMac + "%nopassword%"+"check#3031#learn#"+controlModel.getDname()+"#"+code+"%uart";
		try {
			lock.lock();
			boolean b = condition.await(3, TimeUnit.SECONDS);
			lock.unlock();
			if (!b) {
				if (isWait) {
					check(mac);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private int getCode(){
		// Seconds since the epoch, cut to int. For example, 1,234,567,890,123 ms gives 1234567890.
		int code = (int) (new Date().getTime()/1000);
		return code;
	}
	/**
	 * Uses the view's content description as its name. Without one the name is "", which
	 * getShowTitle still joins as an empty segment.
	 */
	private void loadButtonName(int id){
		View view = (View) findViewById(id);
		if (view!=null&&view.getContentDescription()!=null) {
			buttonEName = buttonName = view.getContentDescription().toString();
		}else {
			buttonEName = "";
			buttonName = buttonEName;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the retry and wait-text loops. The interrupt ends PlayThread's sleep, and removing
		// pending messages prevents replays after destroy.
		isWait = false;
		if (playThread != null) {
			playThread.interrupt();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	@Override
	public void initHongMiHeader() {
		TextView hongmi_header_title = ((TextView) this.findViewById(R.id.hongmi_header_title));
		hongmi_header_title.setText(getResources().getString(R.string.air_control));
		hongmi_header_title.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		ImageButton hongmi_header_back = ((ImageButton)this.findViewById(R.id.hongmi_header_back));
		// Closes the screen on any touch event, including the initial press.
		hongmi_header_back.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				finish();
				return true;
			}
		});
		// Runs the same confirm path as the options menu: an empty recording shows a toast;
		// otherwise the title, controlId and saved ids are returned with RESULT_OK.
		ImageButton hongmi_header_rightbtn = ((ImageButton)this.findViewById(R.id.hongmi_header_rightbtn));
		hongmi_header_rightbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (getShowTitle().equals("")) {
					Toast.makeText(TmallControlRecordActivity.this, "请先录制", Toast.LENGTH_SHORT).show();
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
	 * pressTime resets at "begin", so the first sleep is 0 and each later sleep is the gap from
	 * the previous entry. For example, begin at t, up at t+1200 and ok at t+1700 give sleeps of 0,
	 * 1200 and 500 ms. An interrupt ends playback without sending "end".
	 */
	class PlayThread extends Thread{
		
		@Override
		public void run() {
			long pressTime = 0;
			for (Map<String, Object> map : recordList) {
				String buttonName = map.get("buttonName").toString();
				// Parsing through toString accepts the id whatever boxed type it was stored as.
				int buttonId = Integer.parseInt(map.get("buttonId").toString());
				long time = (Long) map.get("time");
				if (buttonName.equals("begin")) {
					pressTime = time;
				}
				// wait the recorded gap since the previous press
				try {
					Thread.sleep(time - pressTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("buttonName", buttonName);
				bundle.putInt("buttonId", buttonId);
				message.setData(bundle);
				handler.sendMessage(message);
				pressTime = time;
			}
		}
	}

	/**
	 * Creates a new learn code and then runs the blocking learn and check handshake off the UI
	 * thread.
	 */
	class sendMessageThread extends Thread{

		@Override
		public void run() {
			code = getCode();
			startOperate(mac);
		}		
	}
	/**
	 * Every 300 ms it sends an arg1 = 1 message whose text has 1 to 6 dots, padded with spaces to
	 * six characters. For example, i = 2 gives two dots and four spaces. The count wraps back to 1
	 * after 6, and the loop exits once isWait is false.
	 */
	class waitTextThread extends Thread{
		private int i = 1;
		@Override
		public void run() {
			while (isWait) {
				String text = "等待中";
				for (int j = 0; j < i; j++) {
					text+=".";
				}
				for (int j = 0; j < 6-i; j++) {
					text+=" ";
				}
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("text", text);
				message.setData(bundle);
				message.arg1 = 1;
				handler.sendMessage(message);
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				i++;
				if (i>6) {
					i=1;
				}
			}
		}
	}
}
