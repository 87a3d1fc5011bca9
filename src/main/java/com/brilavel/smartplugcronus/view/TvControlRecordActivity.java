/*
 * Lets the user record a timed sequence of TV remote key presses, play it back, and hand it to the
 * caller as a saved scene. A key click looks up a learned code by the view's content description
 * and the control id and sends it through XMPPUtil. While recording, the click also appends the
 * button id and a timestamp to recordList, between "begin" and "end" entries added by the record
 * button. PlayThread sleeps the recorded gaps and posts each entry to the main-thread handler,
 * which clicks the view again so onClick resends the code. On completion the entries are saved as
 * SceneRecordModel rows, and their ids, a title and the control id go back in the result intent.
 */
package com.brilavel.smartplugcronus.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.base.BaseActivity;
import com.brilavel.smartplugcronus.dao.DeviceDao;
import com.brilavel.smartplugcronus.minautil.MinaHandler;
import com.brilavel.smartplugcronus.minautil.MinaListener;
import com.brilavel.smartplugcronus.minautil.MinaResponseTimeOutListener;
import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.model.RemoteControlCodeModel;
import com.brilavel.smartplugcronus.model.RemoteControlModel;
import com.brilavel.smartplugcronus.model.SceneRecordModel;
import com.brilavel.smartplugcronus.util.NetUtil;
import com.brilavel.smartplugcronus.util.XMPPUtil;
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

public class TvControlRecordActivity extends BaseActivity implements OnClickListener,MinaListener,MinaResponseTimeOutListener {
	int width = 0;
	int height = 0;
	
	/**
	 * startOperate and check retry only while this is true; cancelImage and an ok check reply set
	 * it false.
	 */
	boolean isWait = false;
	
	ImageButton autoButton;
	RelativeLayout autoLayout;
	RelativeLayout waitPressLayout;
	Button cancelButton;
	ImageButton openButton;
	ImageButton homeButton;
	ImageButton avButton;
	ImageButton addButton;
	ImageButton minuButton;
	ImageButton backButton;
	ImageButton add2Button;
	ImageButton minu2Button;
	ImageButton okButton;
	
	ImageButton open2Button;
	
	ImageButton upButton;
	ImageButton downButton;
	
	ImageButton button1;
	ImageButton button2;
	ImageButton button3;
	ImageButton button4;
	ImageButton button5;
	ImageButton button6;
	ImageButton button7;
	ImageButton button8;
	ImageButton button9;
	ImageButton button0;
	
	ImageButton autoButton1;
	ImageButton autoButton2;
	ImageButton autoButton3;
	ImageButton autoButton4;
	ImageButton autodefineButton;
	
	ImageButton recordButton;
	ImageButton playButton;
	
	private FinalDb db;
	
	private int controlId;
	private int buttonId;
	/**
	 * buttonName and buttonEName are always set together, from the clicked view's content
	 * description by loadButtonName or to "begin"/"end" by the record button; addRecordButton
	 * stores buttonEName.
	 */
	private String buttonName;
	private String buttonEName;
	
	/**
	 * Code number embedded in the learn and check messages built by startOperate and check.
	 */
	private int code;
	
	/**
	 * Entries in press order with keys buttonName, buttonId and time in epoch milliseconds; filled
	 * by addRecordButton or from stored scene rows, and read by PlayThread, getShowTitle and
	 * getRecordIdx.
	 */
	private List<Map<String,Object>> recordList = new ArrayList<Map<String,Object>>();
	
	/**
	 * isRecord is toggled by the record button; isPlay is set by the play button and cleared by
	 * the handler when it reaches the "end" entry.
	 */
	boolean isRecord = false;
	boolean isPlay = false;
	
	String mac = "";
	private RemoteControlModel controlModel;
	private DeviceModel deviceModel;
	/**
	 * Shared by doReceive, which signals the condition, and startOperate and check, which await
	 * it; both sides hold the lock as Condition requires.
	 */
	private Lock lock;
	private Condition condition;
	private MinaHandler minaHandler;
	private Handler handler;
	/**
	 * Background bitmap cached by MyTouchListener on each ACTION_DOWN and reused for the later
	 * events of the same gesture.
	 */
	private Bitmap bitmap;
	ImageButton cancelImage;
	/**
	 * True while the panel opened by autoButton is shown; onClick then drops keys whose names have
	 * two or more characters.
	 */
	boolean numLayout = false;
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		minaHandler = new MinaHandler(this,this);
		
		setContentView(R.layout.tv_control_record);
		db = FinalDb.create(this);
		
		getSupportActionBar().setHomeButtonEnabled(true);
		
		// Runs on the main thread and receives PlayThread's entries, so view clicks and button
		// state changes happen on the UI thread.
		handler = new Handler()
		{
			public void handleMessage(Message msg) {
				
				String buttonName = msg.getData().get("buttonName").toString();
				int buttonId = msg.getData().getInt("buttonId");
				View view = null;
				// A "begin" entry leaves view null, so nothing is clicked; "end" restores the
				// record and play buttons and ends playback.
				if (!buttonName.equals("begin")) {
					if (buttonName.equals("end")) {
						recordButton.setBackgroundResource(R.drawable.air_record_on);
						playButton.setBackgroundResource(R.drawable.air_record_play_on);
						recordButton.setEnabled(true);
						playButton.setEnabled(true);
						isPlay = false;
						Toast.makeText(TvControlRecordActivity.this, "播放结束", Toast.LENGTH_SHORT).show();
					}
					else {
						view = findViewById(buttonId);
					}
				}
				if (view != null) {
					// performClick reaches onClick, which emits the code because isPlay is true
					// but does not record it again because isRecord is false.
					view.performClick();
					// The pressed state is shown for 100 ms so the replayed key is visible.
					view.setPressed(true);
					final View v = view;
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							v.setPressed(false);
						}
					}, 100);
				}
				super.handleMessage(msg);
			};
		};
		
		lock = new ReentrantLock();
		condition = lock.newCondition();
		
		// The id arrives as a String extra; parseInt throws NumberFormatException if it is missing
		// or not numeric.
		controlId = Integer.parseInt(getIntent().getStringExtra("controlId"));
		controlModel = db.findById(controlId, RemoteControlModel.class);
		mac = controlModel.getMac();
		deviceModel = DeviceDao.getDeviceByMac(this, mac);
		
		Bitmap mBitmap1 = BitmapFactory.decodeResource(this.getResources(),R.drawable.tv_control_up_normal);//背景图 
		Bitmap mBitmap2 = BitmapFactory.decodeResource(this.getResources(),R.drawable.tv_control_add2_normal);//背景图 
		// The operate pad is sized to twice the add2 image's width and twice the up image's
		// height, e.g. 80 px and 60 px give 160 x 120.
		int w = mBitmap2.getWidth();
		int h = mBitmap1.getHeight();
		w = 2*w;//宽度扩大2倍
		h = 2*h;//高度扩大2倍
		
		View operateLayout = findViewById(R.id.operateLayout);
		ViewGroup.LayoutParams para = operateLayout.getLayoutParams();
		para.width = w;
		para.height = h;
		operateLayout.setLayoutParams(para);
		
		autoButton = (ImageButton)findViewById(R.id.autoButton);
		autoLayout = (RelativeLayout)findViewById(R.id.autoLayout);
		waitPressLayout = (RelativeLayout)findViewById(R.id.wait_press_bg);
		cancelButton = (Button)findViewById(R.id.cancelButton);
		cancelImage = (ImageButton)findViewById(R.id.cancelImage);
		openButton = (ImageButton)findViewById(R.id.openButton);
		openButton.setOnClickListener(this);
		homeButton = (ImageButton)findViewById(R.id.homeButton);
		homeButton.setOnClickListener(this);
		avButton = (ImageButton)findViewById(R.id.avButton);
		avButton.setOnClickListener(this);
		addButton = (ImageButton)findViewById(R.id.addButton);
		addButton.setOnClickListener(this);
		minuButton = (ImageButton)findViewById(R.id.minuButton);
		minuButton.setOnClickListener(this);
		open2Button = (ImageButton)findViewById(R.id.open2Button);
		open2Button.setOnClickListener(this);
		
		backButton = (ImageButton)findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		add2Button = (ImageButton)findViewById(R.id.add2Button);
		add2Button.setOnClickListener(this);
		add2Button.setOnTouchListener(new MyTouchListener());
		
		minu2Button = (ImageButton)findViewById(R.id.minu2Button);
		minu2Button.setOnClickListener(this);
		minu2Button.setOnTouchListener(new MyTouchListener());
		
		upButton = (ImageButton)findViewById(R.id.upButton);
		upButton.setOnClickListener(this);
		upButton.setOnTouchListener(new MyTouchListener());
		downButton = (ImageButton)findViewById(R.id.downButton);
		downButton.setOnClickListener(this);
		downButton.setOnTouchListener(new MyTouchListener());
		okButton = (ImageButton)findViewById(R.id.okButton);
		okButton.setOnClickListener(this);
		
		button1 = (ImageButton)findViewById(R.id.button1);
		button1.setOnClickListener(this);
		button2 = (ImageButton)findViewById(R.id.button2);
		button2.setOnClickListener(this);
		button3 = (ImageButton)findViewById(R.id.button3);
		button3.setOnClickListener(this);
		button4 = (ImageButton)findViewById(R.id.button4);
		button4.setOnClickListener(this);
		button5 = (ImageButton)findViewById(R.id.button5);
		button5.setOnClickListener(this);
		button6 = (ImageButton)findViewById(R.id.button6);
		button6.setOnClickListener(this);
		button7 = (ImageButton)findViewById(R.id.button7);
		button7.setOnClickListener(this);
		button8 = (ImageButton)findViewById(R.id.button8);
		button8.setOnClickListener(this);
		button9 = (ImageButton)findViewById(R.id.button9);
		button9.setOnClickListener(this);
		button0 = (ImageButton)findViewById(R.id.button0);
		button0.setOnClickListener(this);
		autoButton1 = (ImageButton)findViewById(R.id.autoButton1);
		autoButton1.setOnClickListener(this);
		autoButton2 = (ImageButton)findViewById(R.id.autoButton2);
		autoButton2.setOnClickListener(this);
		autoButton3 = (ImageButton)findViewById(R.id.autoButton3);
		autoButton3.setOnClickListener(this);
		autoButton4 = (ImageButton)findViewById(R.id.autoButton4);
		autoButton4.setOnClickListener(this);
		
		recordButton = (ImageButton)findViewById(R.id.recordButton);
		playButton = (ImageButton)findViewById(R.id.playButton);
		
		playButton.setEnabled(false);
		
		recordButton.setOnClickListener(new OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// The same listener starts and stops recording; the names set here mark the
				// bracketing entries in recordList.
				buttonName = "begin";
				buttonEName = "begin";
				if (!isRecord) {
					isRecord = true;
					// A new recording replaces the previous one, including any entries loaded from
					// recordIdx.
					recordList.clear();
					autoLayout.setVisibility(View.GONE);
					// The begin entry's time is the reference PlayThread measures the first gap
					// from.
					addRecordButton((ImageButton)v);
					recordButton.setBackgroundResource(R.drawable.air_record_stop);
					playButton.setBackgroundResource(R.drawable.air_record_play_off);
					playButton.setEnabled(false);
					Toast.makeText(TvControlRecordActivity.this, "已开始录制 \n请逐一点击您想要操作的按键", Toast.LENGTH_SHORT).show();
				}
				else {
					buttonName = "end";
					buttonEName = "end";
					// The end entry is what the handler uses to re-enable both buttons after
					// playback.
					addRecordButton((ImageButton)v);
					isRecord = false;
					recordButton.setBackgroundResource(R.drawable.air_record_on);
					playButton.setBackgroundResource(R.drawable.air_record_play_on);
					playButton.setEnabled(true);
					Toast.makeText(TvControlRecordActivity.this, "录制结束", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		playButton.setOnClickListener(new OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				autoLayout.setVisibility(View.GONE);
				isPlay = true;
				// Playback runs off the UI thread because PlayThread sleeps between entries; both
				// buttons stay disabled until the handler gets "end".
				PlayThread playThread = new PlayThread();
				playThread.start();
				recordButton.setBackgroundResource(R.drawable.air_record_off);
				playButton.setBackgroundResource(R.drawable.air_record_play_off);
				recordButton.setEnabled(false);
				playButton.setEnabled(false);
				Toast.makeText(TvControlRecordActivity.this, "开始播放", Toast.LENGTH_SHORT).show();
			}
		});
		
		if (getIntent().getStringExtra("recordIdx") != null) {
			
			// Restores an earlier scene from comma-separated row ids, e.g. "7,8,9" gives three
			// lookups, so it can be replayed without recording again.
			String []idxs = getIntent().getStringExtra("recordIdx").split(",");
			
			for (String idx : idxs) {
				SceneRecordModel srm = db.findById(idx, SceneRecordModel.class);
				
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("buttonName", srm.getButtonName());
				map.put("buttonId", srm.getButtonId());
				map.put("time", srm.getPressTime());
				recordList.add(map);
			}

			playButton.setBackgroundResource(R.drawable.air_record_play_on);
			playButton.setEnabled(true);
		}
		
		autoButton.setOnClickListener(new OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				autoLayout.setVisibility(View.VISIBLE);
				Drawable bgDrawable = autoLayout.getBackground();
				// 200 of 255 leaves the panel about 78 percent opaque.
				bgDrawable.setAlpha(200);    // 设置填充透明度 范围：0-255
				autoLayout.setBackgroundDrawable(bgDrawable);
				
				numLayout = true;
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				autoLayout.setVisibility(View.GONE);
				numLayout = false;
			}
		});
		
		cancelImage.setOnClickListener(new OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				waitPressLayout.setVisibility(View.GONE);
	 			isWait = false;
			}
		});
	}
	
	/**
	 * Appends one entry using the current buttonEName, the view's id and the current time in
	 * milliseconds; callers must set buttonEName first.
	 */
	public void addRecordButton(View view) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("buttonName", buttonEName);
		map.put("buttonId", view.getId());
		map.put("time",new Date().getTime());
		recordList.add(map);
	}
	
	/**
	 * Lets the transparent parts of the add2 and minu2 images act as the up and down keys; touches
	 * on opaque pixels are left to the button's normal click handling.
	 */
	public class MyTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {

			ImageButton iv = (ImageButton)arg0;

			// Action 0 is ACTION_DOWN, so the bitmap is taken from the state shown at the start of
			// each gesture.
			if (arg1.getAction() == 0) {
				StateListDrawable sld = (StateListDrawable)iv.getBackground();
				bitmap = ((BitmapDrawable)sld.getCurrent()).getBitmap();
			}
			try {
				
				// A touch outside the bitmap makes getPixel throw, and that case is also returned
				// as unhandled.
				int pixel = bitmap.getPixel((int)arg1.getX(), (int)arg1.getY());
				if (pixel != Color.TRANSPARENT) {
					return  false;
				}
			} catch (Exception e) {
				return false;
			}
			if (iv == add2Button) {
				ImageButton v;
				// The upper half of the bitmap maps to upButton, e.g. with a height of 100 a touch
				// at y 30 picks up and one at y 70 picks down.
				if (bitmap.getHeight()/2 > arg1.getY()) {
					v = upButton;
				}
				else {
					v = downButton;
				}
				
				// Only the down event clicks, so one tap sends one code even though later move and
				// up events also land here.
				if (arg1.getAction() == 0) {
					
					v.performClick();
					v.setPressed(true);
					final ImageButton iiv = v;
					
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							iiv.setPressed(false);
						}
					}, 200);
				}

			}
			else if (iv == minu2Button) {
				ImageButton v;
				if (bitmap.getHeight()/2 > arg1.getY()) {
					v = upButton;
				}
				else {
					v = downButton;
				}
				
				if (arg1.getAction() == 0) {
					
					v.performClick();
					v.setPressed(true);
					final ImageButton iiv = v;
					
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							iiv.setPressed(false);
						}
					}, 200);
				}

			}
			// Transparent touches are consumed, so the underlying button gets no click of its own.
			return true;
		}
	}

	@Override
	public void doReceive(Intent intent) {
		String msg = intent.getStringExtra("msgBody");
		String []args = msg.split("%");
		if (args.length > 3) {
			// A learn reply wakes startOperate so it moves on to check.
			if (args[3].startsWith("operate#3031#learn#")) {
				lock.lock();
				condition.signalAll();
				lock.unlock();
			}
			// Only a check reply containing "ok" ends the wait and hides the overlay.
			if (args[3].startsWith("check#3031#learn#") && args[3].contains("ok")) {
				lock.lock();
				condition.signalAll();
				lock.unlock();
				waitPressLayout.setVisibility(View.GONE);
				isWait = false;
				
				RemoteControlCodeModel rccm = new RemoteControlCodeModel();
				rccm.setButtonEName(buttonEName);
				rccm.setButtonName(buttonName);
				rccm.setCodeNo(code);
				rccm.setRemoteControlId(controlId);
				
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		int itemId = R.menu.complete_button;
		getMenuInflater().inflate(itemId, menu);
		MenuItem verify_data_btn = menu.findItem(R.id.completeButton);
		// 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, so the complete button stays in the action bar.
		MenuItemCompat.setShowAsAction(verify_data_btn, 2);
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		else if (getShowTitle().equals("")) {
			Toast.makeText(this, "请先录制", Toast.LENGTH_SHORT).show();
		}
		else {
			Intent i = new Intent();
			i.putExtra("title", getShowTitle());
			i.putExtra("controlId", getIntent().getStringExtra("controlId"));
			// getRecordIdx saves the rows to the database as a side effect, so it runs once per
			// completion.
			i.putExtra("recordIdx", getRecordIdx()+"");
			this.setResult(RESULT_OK, i);
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Joins recorded key names, skipping begin and end, and drops the last three characters, e.g.
	 * begin, "1", "2", end builds "1  + 2  + " and returns "1  + 2 " with one trailing space.
	 */
	public String getShowTitle() {
		String title = "";
		for (int i=0;i<recordList.size();++i) {
			
			String buttonName = recordList.get(i).get("buttonName").toString();
			
			if (buttonName.equals("begin") || buttonName.equals("end")) {
				continue;
			}
			
			title += buttonName + "  + ";
		}
		if (!title.equals("")) {
			title = title.substring(0, title.length()-3);
		}
		return title;
	}
	
	/**
	 * Saves every entry, begin and end included, as a SceneRecordModel row and returns the new
	 * rows' ids joined by commas in save order.
	 */
	public String getRecordIdx() {
		String recordIdx = "";
		
		int size = 0;
		
		for (int i=0;i<recordList.size();++i) {
			Map<String,Object> map = recordList.get(i);
			String buttonName = map.get("buttonName").toString();
			
			int buttonId = (int)map.get("buttonId");
			
			long time = (long)map.get("time");
			// size counts all saved entries, so it sets how many rows are taken from the end of
			// the table.
			++size;
			SceneRecordModel srm = new SceneRecordModel();
			srm.setButtonId(buttonId);
			srm.setControlId(controlId);
			srm.setButtonName(buttonName);
			srm.setPressTime(time);
			
			db.save(srm);
			
		}
		
		// the records just saved are the last ones in the table
		List<SceneRecordModel> recordModels = db.findAll(SceneRecordModel.class);
		
		// With 10 rows already stored and 4 saved now, findAll returns 14 and subList keeps
		// indexes 10 to 13, giving four ids separated by three commas.
		recordModels = recordModels.subList(recordModels.size()-size, recordModels.size());
		
		for (int i=0;i<recordModels.size();++i) {
			SceneRecordModel srm = recordModels.get(i);
			recordIdx += srm.getId();
			if (i != recordModels.size()-1) {
				recordIdx += ",";
			}
		}
		
		return recordIdx;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The control is reloaded on each resume so the title follows the current stored name.
		RemoteControlModel rc = db.findById(controlId, RemoteControlModel.class);
		getSupportActionBar().setTitle(rc.getName());
		// Devices whose Build.DEVICE starts with "HM" also get the title in the custom header
		// view.
		if (Build.DEVICE.startsWith("HM")) {
			TextView hongmi_header_title = (TextView) findViewById(R.id.hongmi_header_title);
			hongmi_header_title.setText(rc.getName());
		}
		MobclickAgent.onResume(this);
	}
	
	@Override 
	public void onPause() 
	{ 
		super.onPause(); 
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View view) {
		
		// Key presses do nothing unless a recording or a playback is in progress.
		if (!isRecord && !isPlay) {
			return;
		}
		
		// buttonId and the two names are fields, so the later lookup and addRecordButton read the
		// values set here.
		buttonId = view.getId();

		loadButtonName(view.getId());

		// With the panel open, e.g. a key named "1" passes, while longer names are dropped unless
		// they contain the literal shown.
		if (numLayout && buttonName.length()>=2 && !buttonName.contains("自定义")) {
			return;
		}
		
		// Vibration is opt-in; the flag defaults to false when never stored.
		SharedPreferences sharedPreferences = getSharedPreferences("x", Context.MODE_PRIVATE);
		boolean needVibrate = sharedPreferences.getBoolean("x", false);
		if (needVibrate) {
			Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(50);
		}
		
		// Looks up the learned code for this control and this button name; only the first match is
		// used.
		List<RemoteControlCodeModel> list = db.findAllByWhere(RemoteControlCodeModel.class, "remoteControlId="+controlId+" and buttonEName='"+buttonEName+"'");
		
		if (list != null && list.size() != 0) {
			RemoteControlCodeModel rccm = list.get(0);
			emitCode(rccm.getCodeNo());
			// During playback the click is replayed, not recorded, so the recording is not
			// extended.
			if (isRecord) {
				addRecordButton(view);
			}
		}
		else {
			Toast.makeText(this, "按钮未学习", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Sends a '%'-separated message: the wan_phone tag, the phone MAC with ':' replaced by '-' and
	 * lowercased (e.g. "AA:BB" becomes "aa-bb"), the device password, the emit command with the
	 * control's dname and code, and "uart".
	 */
	private void emitCode(int code) {
		String phoneMac = NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase();
		String userID = mac + "@" + "device-server.example";
		String msg = "wan_phone%" + phoneMac + "%" +deviceModel.getPassword()+ "%operate#3031#emit#" + controlModel.getDname() + "#" + code + "%uart";
			
		XMPPUtil.getInstance(this).sendEncodeMessage(userID, msg, this, new Handler(), phoneMac,deviceModel,"",minaHandler);
	}
	
	@SuppressWarnings("deprecation")
	class sendMessageThread extends Thread {
		@Override
		public void run() {
			startOperate(mac);
		}
	}
	
	/**
	 * Replays recordList with its original gaps, e.g. begin at 1000, a key at 1800 and end at 3000
	 * sleep 0, 800 and 1200 ms before posting each entry.
	 */
	class PlayThread extends Thread {
		@Override
		public void run() {
			long tt = 0;
			for (Map<String, Object> map : recordList) {
				String buttonName = map.get("buttonName").toString();
				int buttonId = Integer.parseInt(map.get("buttonId").toString());
				long t = (long)map.get("time");
				
				// Resetting tt on begin makes the first sleep zero.
				if (buttonName.equals("begin")) {
					tt = t;
				}
				
				try {
					Thread.sleep(t-tt);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt stops playback with no further entries posted, so "end" is
					// never delivered.
					return;
				}
				
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("buttonName", buttonName);
				bundle.putInt("buttonId", buttonId);
				message.setData(bundle);
				// Each entry goes to the main-thread handler, which clicks the stored view id.
				handler.sendMessage(message);
				
				tt = t;
			}	
		}
	};
	
	/**
	 * Waits up to 3 seconds for doReceive to signal a learn reply; on a signal it moves to check,
	 * and on timeout it starts another round only while isWait is true.
	 */
	public void startOperate(String mac) {
		String phoneMac = NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase();
		
		String userID = mac + "@" + "device-server.example";
		String msg = "wan_phone%" + phoneMac + "%" +deviceModel.getPassword()+ "%operate#3031#learn#" + controlModel.getDname() + "#" + code + "%uart";
		try {
			lock.lock();
			// await returns false when the 3 seconds pass with no signal.
			boolean isOut = condition.await(3, TimeUnit.SECONDS);
			lock.unlock();
			if (!isOut) {
	 			if (isWait) {
	 				startOperate(mac);
				}
			}
			else {
				check(mac);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Waits in the same 3-second rounds for the ok check reply, retrying while isWait is true; a
	 * signal ends the chain.
	 */
	public void check(String mac) {
		
		String phoneMac = NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase();
		
		String userID = mac + "@" + "device-server.example";
		String msg = "wan_phone%" + phoneMac + "%" +deviceModel.getPassword()+ "%check#3031#learn#" + controlModel.getDname() + "#" + code + "%uart";
		try {
			lock.lock();
			boolean isOut = condition.await(3, TimeUnit.SECONDS);
			lock.unlock();
			if (!isOut) {
				if (isWait) {
					check(mac);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True when at least one learned code row exists for this control and the current buttonEName.
	 */
	public boolean isExist() {
		List<RemoteControlCodeModel> list = db.findAllByWhere(RemoteControlCodeModel.class, "remoteControlId="+controlId+" and buttonEName='"+buttonEName+"'");
		
		if (list != null && list.size() != 0) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Seconds since the epoch truncated to int, e.g. 12,345,678 ms gives 12,345.
	 */
	private int getCode() {
		return (int)(new Date().getTime()/1000);
	}
	
	/**
	 * A view with no content description gets empty names, so onClick's lookup uses an empty
	 * button name.
	 */
	private void loadButtonName(int buttonId) {
		View view = findViewById(buttonId);
		if (view != null && view.getContentDescription() != null) {
			buttonName = view.getContentDescription().toString();
			buttonEName = view.getContentDescription().toString();
		}
		else {
			buttonName = "";
			buttonEName = "";
		}
	}

	@Override
	public void doWhenTimeOut(IoSession session) {
		
	}
	
	@Override
	public void receiveMsg(final Object message) {
	}

	@Override
	public void initHongMiHeader() {
		TextView hongmi_header_title = (TextView) findViewById(R.id.hongmi_header_title);
		hongmi_header_title.setText(getResources().getString(R.string.tv_control));
		hongmi_header_title.setOnClickListener (new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton hongmi_header_back = (ImageButton) findViewById(R.id.hongmi_header_back);
		// The back image reacts to any touch event, including ACTION_DOWN, so the activity
		// finishes at first contact.
		hongmi_header_back.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				finish();
				return true;
			}
		});
		ImageButton hongmi_header_rightbtn = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
		hongmi_header_rightbtn.setImageResource(R.drawable.complete_button);
		hongmi_header_rightbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same check as onOptionsItemSelected: an empty title shows a toast, otherwise the
				// scene rows are saved and the result is returned.
				if (getShowTitle().equals("")) {
					Toast.makeText(TvControlRecordActivity.this, "请先录制", Toast.LENGTH_SHORT).show();
				}
				else {
					Intent i = new Intent();
					i.putExtra("title", getShowTitle());
					i.putExtra("controlId", getIntent().getStringExtra("controlId"));
					i.putExtra("recordIdx", getRecordIdx()+"");
					TvControlRecordActivity.this.setResult(RESULT_OK, i);
					finish();
				}
			}
		});
	}
}
