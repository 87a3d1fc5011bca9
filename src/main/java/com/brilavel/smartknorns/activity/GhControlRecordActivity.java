/*
 * Activity for a remote-control screen whose buttons send commands to the plug device identified
 * by the control's MAC, and which can record a timed sequence of presses and replay it. While
 * recording, each press is appended to recordList with a timestamp, framed by "begin" and "end"
 * entries tied to the record button. PlayThread walks that list on a background thread, sleeps the
 * original gaps, and posts each entry to handler. The handler clicks the matching view, which
 * re-enters onClick and sends the command again because isPlay is set. Completing saves the list
 * as SceneRecordModel rows and returns a title plus comma-separated row ids, and passing those ids
 * back in as "recordIdx" reloads the sequence.
 */
package com.brilavel.smartknorns.activity;

import android.app.Service;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartknorns.database.dao.DeviceDao;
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

public class GhControlRecordActivity extends SuperBaseActivity implements OnClickListener, MinaListener,MinaResponseTimeOutListener{
	/**
	 * Parsed from the "controlId" string extra and used as the RemoteControlModel id in onCreate
	 * and onResume, and as the controlId of saved SceneRecordModel rows.
	 */
	private int controlId;
	private RemoteControlModel controlModel;
	private DeviceModel deviceModel;
	private FinalDb db;
	private Handler handler;
	private PlayThread playThread;
	private int code;
	private Lock lock;
	private Condition condition;
	private MinaHandler minaHandler;
	ImageButton openButton;
	ImageButton homeButton;
	ImageButton avButton;
	ImageButton addButton;
	ImageButton minuButton;
	ImageButton open2Button;
	ImageButton backButton;
	ImageButton add2Button;
	ImageButton minu2Button;
	ImageButton upButton;
	ImageButton downButton;
	ImageButton okButton;
    ImageButton button1,button2,button3,button4,button5,button6,button7,button8,button9,button0;
	ImageButton autoButton,autoButton1,autoButton2,autoButton3,autoButton4,autodefineButton,cancelImage;
	RelativeLayout autoLayout,waitPressLayout;
	Button cancelButton;
	ImageButton recordButton,playButton;
	private Bitmap bitmap;
	int width= 0;
	int height = 0;
	/**
	 * Cleared when the wait overlay is dismissed, either by cancelImage or by an "ok" learn-check
	 * reply in doReceive.
	 */
	boolean isWait = false;
	/**
	 * Each entry holds "buttonName", "buttonEname", "buttonId" (a view id) and "time"
	 * (milliseconds), in press order; the recorder and the "recordIdx" loader both fill it with
	 * the same keys.
	 */
	private List<Map<String,Object>> recordList = new ArrayList<Map<String,Object>>();
	/**
	 * isRecord and isPlay gate onClick, which ignores key presses unless one of them is true.
	 */
	boolean isRecord = false;
	boolean isPlay = false;
	String mac = "";
	/**
	 * Set by loadButtonName, or to "begin"/"end" by the record button, and read by addRecordButton
	 * and onClick, so they always describe the press most recently handled.
	 */
	private String buttonName;
	private String buttonEName;
	private int buttonId;
	/**
	 * True while autoLayout is shown, and in that state onClick filters out buttons with
	 * multi-character names.
	 */
	boolean numLayout = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		minaHandler = new MinaHandler(this, this);
		setContentView(R.layout.gh_control_record);
		db = FinalDb.create(this);
		getActionBar().setHomeButtonEnabled(true);
		// Runs on the main thread and receives one message per replayed entry from PlayThread, so
		// every view change during playback happens here.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				View view = null;
				final String buttonName = msg.getData().get("buttonName").toString();
				final int buttonId = msg.getData().getInt("buttonId");
				// A "begin" entry leaves view null and does nothing, and "end" restores both
				// controls and clears isPlay; only real key entries are clicked.
				if(!buttonName.equals("begin")){
					if (buttonName.equals("end")) {
			   	         recordButton.setBackgroundResource(R.drawable.air_record_on);
			   	         playButton.setBackgroundResource(R.drawable.air_record_play_on);
			   	         recordButton.setEnabled(true);
			   	         playButton.setEnabled(true);
			   	         isPlay = false;
						 Toast.makeText(GhControlRecordActivity.this, "播放结束", Toast.LENGTH_SHORT).show();
					} else {
						// findViewById returns null when the stored id is not in this layout, and
						// such entries are skipped.
						view = findViewById(buttonId);
					}
				}
					if(view != null){
						// performClick goes through onClick, where isPlay is true, so the command
						// is sent again; isRecord is false during playback, so nothing is
						// re-recorded.
						view.performClick();
						view.setPressed(true);
						final View v = view ;
						 // The pressed state is shown briefly and cleared 100 ms later, so the
						 // replay is visible on screen.
						 handler.postDelayed(new Runnable()
					        {
					            @Override
					            public void run()
					            {
					            	v.setPressed(false);
					            }
					        }, 100L);
					}
				super.handleMessage(msg);
			}
		};
		lock = new ReentrantLock();
		condition = lock.newCondition();
		// The extra must be a decimal string; parseInt throws if it is missing or not numeric.
		controlId = Integer.parseInt(getIntent().getStringExtra("controlId"));
		controlModel = db.findById(controlId, RemoteControlModel.class);
		mac = controlModel.getMac();
		deviceModel = DeviceDao.getDeviceByMac(this, mac);
		// The operate area is sized to twice the width of the add2 bitmap and twice the height of
		// the up bitmap; these locals shadow the width and height fields, which stay 0.
		Bitmap mBitmap1 = BitmapFactory.decodeResource(this.getResources(),R.drawable.tv_control_up_normal);
		Bitmap mBitmap2 = BitmapFactory.decodeResource(this.getResources(),R.drawable.tv_control_add2_normal);
		int width  = mBitmap2.getWidth()*2;
        int height = mBitmap1.getHeight()*2;
        View operateLayout = findViewById(R.id.operateLayout);
        LayoutParams layoutParams = operateLayout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        operateLayout.setLayoutParams(layoutParams);
		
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
   	     // MyTouchListener is attached only to these four buttons, where touches on transparent
   	     // pixels are redirected instead of clicking the button itself.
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
    	 recordButton = (ImageButton)findViewById(R.id.recordButton);
    	 playButton = (ImageButton)findViewById(R.id.playButton);
    	 // Playback stays off until a sequence is recorded or loaded from "recordIdx".
    	 playButton.setEnabled(false);
   	    
   	    
   	     recordButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both names are set before the branch, so the start marker stored by
					// addRecordButton is "begin"; the else branch overwrites them with "end".
					buttonName  = "begin";
					buttonEName ="begin";
					if(!isRecord){
						 isRecord = true;
						 // Starting a new recording discards any earlier or loaded sequence.
						 recordList.clear();
						 autoLayout.setVisibility(View.GONE);
						 // The start marker carries the record button's id, and PlayThread uses
						 // its time as the first baseline, so the first key's delay is measured
						 // from when recording began.
						 addRecordButton(recordButton);
						 recordButton.setBackgroundResource(R.drawable.air_record_stop);
						 playButton.setBackgroundResource(R.drawable.air_record_play_off);
						 playButton.setEnabled(false);
						 Toast.makeText(GhControlRecordActivity.this, "已开始录制 \n请逐一点击您想要操作的按键", Toast.LENGTH_SHORT).show();
					}else{
						 // The end marker's time sets the pause between the last key and the end
						 // of playback.
						 buttonName  = "end";
						 buttonEName ="end";
						 addRecordButton(recordButton);
						 isRecord = false;
						 recordButton.setBackgroundResource(R.drawable.air_record_on);
						 playButton.setBackgroundResource(R.drawable.air_record_play_on);
						 playButton.setEnabled(true);
						 Toast.makeText(GhControlRecordActivity.this, "录制结束", Toast.LENGTH_SHORT).show();
					}
				}
			});
   	     
   	     // Both controls are disabled here and re-enabled only when the handler receives the "end"
   	     // entry.
   	     playButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					autoLayout.setVisibility(View.GONE);
					isPlay = true;
					playThread = new PlayThread();
					playThread.start();
   	     	         recordButton.setBackgroundResource(R.drawable.air_record_off);
   	     	         playButton.setBackgroundResource(R.drawable.air_record_play_off);
   	     	         recordButton.setEnabled(false);
   	     	         playButton.setEnabled(false);
   	     	         Toast.makeText(GhControlRecordActivity.this, "开始播放", Toast.LENGTH_SHORT).show();
				}});
   	     
   	  // "recordIdx" is a comma-separated list of SceneRecordModel ids, as produced by
   	  // getRecordIdx; for example "12,13,14" reloads three entries in that order.
   	  if(getIntent().getStringExtra("recordIdx")!=null){
		   String[] idx = getIntent().getStringExtra("recordIdx").split(",");
		   for(String id : idx){
			   // Rows are rebuilt into the same map shape the recorder uses, so PlayThread and
			   // getShowTitle treat loaded and fresh sequences alike.
			   SceneRecordModel recordModel = db.findById(id, SceneRecordModel.class);
				Map<String,Object> map=  new HashMap<String,Object>();
				map.put("buttonName", recordModel.getButtonName());
				map.put("buttonEname", recordModel.getButtonEname());
				map.put("buttonId", recordModel.getButtonId());
				map.put("time", recordModel.getPressTime());
				recordList.add(map);
		   }
		   playButton.setBackgroundResource(R.drawable.air_record_play_on);
			playButton.setEnabled(true);
	   }
	   	  
	   	 // Opens the overlay in semi-transparent form (alpha 200 of 255) and turns on numLayout
	   	 // filtering in onClick.
	   	 autoButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					autoLayout.setVisibility(View.VISIBLE);
					Drawable background = autoLayout.getBackground();
					background.setAlpha(200);
					autoLayout.setBackgroundDrawable(background);
					numLayout = true;
				}});
	   	  
	   	    cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					autoLayout.setVisibility(View.GONE);
					numLayout = false;
				}});
	   	    
	   	 // Dismissing the wait overlay also clears isWait.
	   	 cancelImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					waitPressLayout.setVisibility(View.GONE);
					isWait = false;
				}});
	}
	
	/**
	 * Appends one entry using the current buttonName/buttonEName, the view's id and the current
	 * wall-clock time in milliseconds.
	 */
	public  void addRecordButton(View view){
		Map<String,Object> map=  new HashMap<String,Object>();
		map.put("buttonName", buttonName);
		map.put("buttonEname", buttonEName);
		map.put("buttonId", view.getId());
		map.put("time", new Date().getTime());
		recordList.add(map);
	}
	
	 /**
	  * Replays recordList with the original timing: it sleeps for the difference between each
	  * entry's time and the previous entry's time, then posts the entry to handler.
	  */
	 class PlayThread extends Thread{
			@Override
			public void run() {
				long time = 0;
				for(Map<String,Object> map : recordList){
					String buttonName = map.get("buttonName").toString();
					int buttonId = Integer.parseInt(map.get("buttonId").toString()); 
					long pressTime = (Long) map.get("time");
					// A "begin" entry resets the baseline to its own time, so it sleeps 0; for
					// example begin=1000, key=1800, end=2500 gives sleeps of 0, 800 and 700 ms.
					if(buttonName.equals("begin")){
						time = pressTime;
					}
					try {
						Thread.sleep(pressTime-time);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// When interrupted (onDestroy does this), the thread stops at once without
						// posting "end", so the UI is not reset by this thread.
						return;
					}
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("buttonName", buttonName);
					bundle.putInt("buttonId", buttonId);
					message.setData(bundle);
					// A new Message is sent with no what code; the handler relies only on the
					// bundle keys "buttonName" and "buttonId".
					handler.sendMessage(message);
					time = pressTime;
				}
			}
		}
	
	@Override
	public void doReceive(Intent intent) {
		String sp = intent.getStringExtra("msgBody");
		// Messages are "%"-separated, as in emitCode:
		// "wan_phone%<from>%<password>%<command>%uart", so index 3 is the command part and at
		// least four parts are needed.
		String[] msg = sp.split("%");
		// A learn-operate reply wakes any thread waiting on condition.
		if(msg[3].startsWith("operate#3031#learn#")){
			lock.lock();
			condition.signalAll();
			lock.unlock();
		}
		
		if(msg[3].startsWith("check#3031#learn#")){
			if(msg[3].contains("ok")){
				lock.lock();
				condition.signalAll();
				lock.unlock();
				// An "ok" learn-check reply also wakes waiters and hides the wait overlay.
				waitPressLayout.setVisibility(View.GONE);
				isWait = false;
				RemoteControlCodeModel codeModel = new RemoteControlCodeModel();
				codeModel.setButtonEName(buttonEName);
				codeModel.setButtonName(buttonName);
				codeModel.setCodeNo(code);
				codeModel.setRemoteControlId(controlId);
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.complete_button,menu);
        MenuItem completeButton=menu.findItem(R.id.completeButton);
        MenuItemCompat.setShowAsAction(completeButton, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow leaves without returning a result; any other item is treated as the
		// complete button.
		if(item.getItemId() == android.R.id.home){
			finish();
			return true;
		}
		// An empty title means recordList holds no real key presses, so nothing is saved.
		if(getShowTitle().equals("")){
			Toast.makeText(GhControlRecordActivity.this, "请先录制", Toast.LENGTH_SHORT).show();
			return super.onOptionsItemSelected(item);
		}
		// When still recording, clicking the record button first appends the "end" marker, so the
		// saved sequence keeps its closing pause.
		if(isRecord){
			recordButton.performClick();
		}
		Intent i = new Intent();
		i.putExtra("title", getShowTitle());
		i.putExtra("controlId", getIntent().getStringExtra("controlId"));
		// getRecordIdx writes the rows to the database as a side effect, so each completion stores
		// a new copy of the sequence.
		i.putExtra("recordIdx", getRecordIdx()+"");
		setResult(RESULT_OK, i);
		finish();
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Builds the display title from key entries only, skipping the "begin"/"end" markers, and
	 * returns "" when there are none; both completion paths use that as the "nothing recorded"
	 * check.
	 */
	public String  getShowTitle(){
		String title = "";
		for(int i=0;i<recordList.size();i++){
			String name = recordList.get(i).get("buttonName").toString();
			if(!name.equals("begin") && !name.equals("end")){
				// Names are joined with "  + " and the trailing four characters are cut
				// afterwards, e.g. "1  + 2  + " becomes "1  + 2".
				title +=name+"  + ";
			}
		}
		
		if(!title.equals("")){
			title = title.substring(0, title.length()-4);
		}	
		return title;
	}
	
	/**
	 * Saves every recordList entry, markers included, as a new SceneRecordModel row and returns
	 * the new row ids joined by commas.
	 */
	public String  getRecordIdx(){
		String recordIdx = "";
		int count = 0;
		for(int i=0;i<recordList.size();i++){
			Map<String, Object> map = recordList.get(i);
			String buttonName = map.get("buttonName").toString();
			String buttonEname = map.get("buttonEname") == null ? null : map.get("buttonEname").toString();
			int buttonId = (Integer) map.get("buttonId");
			long time = (Long) map.get("time");
			count ++;
			SceneRecordModel recordModel = new SceneRecordModel();
			recordModel.setButtonId(buttonId);
			recordModel.setControlId(controlId);
			recordModel.setButtonName(buttonName);
			recordModel.setButtonEname(buttonEname);
			recordModel.setPressTime(time);
			db.save(recordModel);
		}
		
		// The newly saved rows are taken as the last count rows returned by findAll; with 5
		// entries and 20 rows in total, rows 15 to 19 are used.
		List<SceneRecordModel> recordModels = db.findAll(SceneRecordModel.class);
		recordModels = recordModels.subList(recordModels.size()-count, recordModels.size());
		
		for(int i=0;i<recordModels.size();i++){
			SceneRecordModel recordModel = recordModels.get(i);
			// Commas go only between ids, so a single entry yields just its id, and an empty
			// recordList yields "".
			recordIdx += recordModel.getId();
			if(i != recordModels.size()-1){
				recordIdx += ",";
			}
		}
		return recordIdx;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The control is read again on each resume so the title shows its current name.
		RemoteControlModel model = db.findById(controlId, RemoteControlModel.class);
		getActionBar().setTitle(model.getName());
		// On devices whose Build.DEVICE starts with "HM", the title is also copied into the
		// hongmi_header_title view.
		if(android.os.Build.DEVICE.startsWith("HM")){
			TextView hongmi_header_title = (TextView) findViewById(R.id.hongmi_header_title);
			hongmi_header_title.setText(model.getName());
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Interrupting the playback thread and dropping queued messages keeps it and the handler
		// from clicking views after the activity is gone.
		if (playThread != null) {
			playThread.interrupt();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// Presses do nothing outside record or play mode; loadButtonName reads the label from the
		// view's tag and the command name from its content description.
		if(isRecord || isPlay){
			buttonId = v.getId();
			loadButtonName(v.getId());
			// While the overlay is shown, buttons with names longer than one character are ignored
			// unless their name contains the literal checked here.
			if(numLayout){
				if(buttonName.length() > 1 && !buttonName.contains("自定义")){
					return;
				}
			}
				// Vibration is on only when the boolean "x" in preferences file "x" is true, with
				// a default of false.
				SharedPreferences sp = getSharedPreferences("x", Context.MODE_PRIVATE);
				boolean b = sp.getBoolean("x", false);
				if(b){
					Vibrator vibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
					vibrator.vibrate(50); 
				}
				// Buttons whose command name is "av" or "tv" only show a toast; they are neither
				// recorded nor sent.
				if(buttonEName.equals("av") ||buttonEName.equals("tv")){
					Toast.makeText(this, "按钮未定义", Toast.LENGTH_SHORT).show();
				}else{
					// During playback isRecord is false, so only the command is sent and the list
					// is not changed while PlayThread iterates it.
					if(isRecord){
						addRecordButton(v);
					}
					emitCode(buttonEName);
				}
		}
		
	}
	
	/**
	 * Sends one key command: the sender id is this phone's MAC with colons replaced by hyphens and
	 * lowercased (for example "AA:BB:CC" becomes "aa-bb-cc"), and the target is the plug's MAC at
	 * the fixed domain.
	 */
	private void emitCode(String buttonName) {
		String fromJid = NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase();
		String jid = mac+"@"+"smartplug.example";
		// The command segment is the fixed prefix followed by the button's command name, placed
		// third in the "%"-separated frame that doReceive also parses.
		String msgBody = "wan_phone%"+fromJid+"%"+deviceModel.getPassword()+"%operate#3031#emityun#gehua_tv_"+buttonName+"%uart";
		XMPPUtil.getInstance(this).sendEncodeMessage(jid, msgBody,this,new Handler(),fromJid,deviceModel,"",minaHandler);
	}
	
	private void emitCode(int code) {
		String fromJid = NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase();
		String jid = mac+"@"+"smartplug.example";
		String msgBody = "wan_phone%"+fromJid+"%"+deviceModel.getPassword()+"%operate#3031#emit#"+controlModel.getDname()+"#"+code+"%uart";
		XMPPUtil.getInstance(this).sendEncodeMessage(jid, msgBody,this,new Handler(),fromJid,deviceModel,"",minaHandler);
	}
	
	class sendMessageThread extends Thread{
		@Override
		public void run() {
			startOperate(mac);
		}
	}
	
	public void startOperate(String mac) {
		String fromJid = NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase();
		String jid = mac+"@"+"smartplug.example";
		String msgBody = "wan_phone%"+fromJid+"%"+deviceModel.getPassword()+"%operate#3031#learn#"+controlModel.getDname()+"#"+code+"%uart";
		try {
			lock.lock();
			boolean b = condition.await(3, TimeUnit.SECONDS);
			lock.unlock();
			if(!b){
				if(isWait){
					startOperate(mac);
				}
			}else{
				check(mac);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void check(String mac){
		String fromJid = NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase();
		String jid = mac+"@"+"smartplug.example";
		String msgBody = "wan_phone%"+fromJid+"%"+deviceModel.getPassword()+"%check#3031#learn#"+controlModel.getDname()+"#"+code+"%uart";
		try {
			lock.lock();
			boolean b = condition.await(3, TimeUnit.SECONDS);
			lock.unlock();
			if(!b){
				if(isWait){
					check(mac);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	 public boolean isExist(){
		 List<RemoteControlCodeModel> codeModels = db.findAllByWhere(RemoteControlCodeModel.class, "remoteControlId="+controlId+" and buttonEName='"+buttonEName+"'");
		 if(codeModels==null || codeModels.size() == 0){
			return false;
		}else{
			return true;
		}
	}
	
	private int getCode(){
		return (int) (new Date().getTime()/1000);
	}

	@Override
	public void doWhenTimeOut(IoSession session) {
		
	}
	
	/**
	 * A view without a content description gives empty strings for both names, and onClick then
	 * sends an empty command name.
	 */
	private void loadButtonName(int id) {
		View view = findViewById(id);
		if (view != null && view.getContentDescription() != null) {
			this.buttonName = view.getTag().toString();
			this.buttonEName = view.getContentDescription().toString();
		} else {
			buttonEName = "";
			buttonName = buttonEName;
		}
	}

	@Override
	public void initHongMiHeader() {
		 TextView hongmi_header_title = (TextView) findViewById(R.id.hongmi_header_title);
		 hongmi_header_title.setText(getResources().getString(R.string.tv_control));
		 hongmi_header_title.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		 ImageButton hongmi_header_back = (ImageButton) findViewById(R.id.hongmi_header_back);
		 hongmi_header_back.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				return true;
			}
		});
		 // The right header button follows the same completion path as the menu item: it refuses
		 // an empty recording, closes an open recording, saves, and returns the result.
		 ImageButton hongmi_header_rightbtn = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
		 hongmi_header_rightbtn.setImageResource(R.drawable.complete_button);
		 hongmi_header_rightbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getShowTitle().equals("")){
					Toast.makeText(GhControlRecordActivity.this, "请先录制", Toast.LENGTH_SHORT).show();
				}else{
					if(isRecord){
						recordButton.performClick();
					}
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
	 * Lets the round add2/minu2 and up/down images react only to their drawn area: touches on
	 * opaque pixels go through as normal clicks, and transparent ones are consumed or redirected.
	 */
	public class MyTouchListener implements OnTouchListener
	{
		public boolean onTouch(View v,MotionEvent event)
		{
	        ImageButton iv = (ImageButton)v;
	        // The bitmap of the current drawable state is captured on ACTION_DOWN and reused for
	        // the later events of the same gesture.
	        if(event.getAction()==MotionEvent.ACTION_DOWN){
	        	bitmap = ((BitmapDrawable)((StateListDrawable)iv.getBackground()).getCurrent()).getBitmap();
	        }
			// touches on non-transparent pixels are handled by the button itself
			try {
				// A touch on a non-zero pixel returns false, so the button's normal click handling
				// runs.
				if(bitmap.getPixel((int)event.getX(), (int)event.getY())!=0){
					return false;
				}
			} catch (Exception e) {
				// getPixel throws when the touch lies outside the bitmap, for example after
				// dragging off the image; such touches are passed on unconsumed.
				return false;
			}
			
	        // A transparent touch on add2 or minu2 is redirected by height: the upper half clicks
	        // upButton and the lower half clicks downButton.
	        if(iv==add2Button || iv==minu2Button){
	        	final View view;
	        	if(bitmap.getHeight()/2>event.getY()){
	        		view = upButton;
	        	}else{
	        		view = downButton;
	        	}
	        	// The redirect happens only on ACTION_DOWN, so one gesture gives one click, and
	        	// the pressed look is cleared after 200 ms.
	        	if(event.getAction()==MotionEvent.ACTION_DOWN){
	        		view.performClick();
	        		view.setPressed(true);
		        	final View v2 = view;
					 handler.postDelayed(new Runnable()
				        {
				            @Override
				            public void run()
				            {
				            	v2.setPressed(false);
				            }
				        }, 200L);
	        	}
	        }
			// Transparent touches are consumed, so the touched button itself never clicks for
			// them.
			return true;
		}
	}
	@Override
	public void receiveMsg(final Object message) {}
	

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
	}
}
