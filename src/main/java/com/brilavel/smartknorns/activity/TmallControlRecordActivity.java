/*
 * Records the sequence of button presses on an on-screen remote control, with the time of each
 * press, and replays that sequence with the same gaps between presses. Presses go into recordList
 * as maps of name, view id and time, bracketed by "begin" and "end" entries from the record
 * button. PlayThread walks that list and posts each entry to the handler, which clicks the
 * matching view on the UI thread. Saving writes each entry as a SceneRecordModel row and returns
 * their ids plus a title to the calling screen. A second path waits on a lock condition that
 * doReceive signals when a learn reply for command 3031 arrives; a successful check reply is
 * stored as a RemoteControlCodeModel.
 */
package com.brilavel.smartknorns.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ScreenUtil;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.RemoteControlCodeModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.SceneRecordModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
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

public class TmallControlRecordActivity extends SuperBaseActivity implements OnClickListener {

	ImageButton minuvoiceButton;
	
	ImageButton homeButton;
	
	ImageButton menuButton;
	
	ImageButton upButton;
	
	ImageButton leftButton;
	
	ImageButton okButton;
	
	ImageButton rightButton;
	
	ImageButton downButton;
	
	ImageButton autoButton;
	
	ImageButton backButton;
	
	ImageButton openButton;
	
	ImageButton closevoiceButton;
	
	ImageButton addvoiceButton;
	
	ImageButton playButton;
	
	ImageButton recordButton;
	
	
	/**
	 * Drop-down menu holding the rename and delete entries; popupWindow below is the separate
	 * full-screen wait overlay.
	 */
	PopupWindow pop;

	int width = 0;
	
	int height = 0;
	
	private View popupWindowView;
	
	private PopupWindow popupWindow;

	/**
	 * Lock and condition shared by startOperate and check, which wait on the condition, and
	 * doReceive, which signals it when a reply arrives.
	 */
	private Lock lock;
	private Condition condition;
	
	/**
	 * 遥控器ID
	 */
	private int controlId;
	
	/**
	 * Last recorded button id and names, set by onClick or the record button; doReceive copies
	 * them, with code, into the saved RemoteControlCodeModel.
	 */
	private int buttonId;
	
	private String buttonName;
	
	private String buttonEName;
	
	private int code;
	
	private FinalDb db;
	
	private RemoteControlModel controlModel;
	private ImageButton scene_control_menu;
	private TextView scene_control_menu_info;
	private TextView scene_control_menu_edit;
	
	View mainLayout;

	TextView waitTextView;
	
	ImageButton cancelImage;
	
	/**
	 * Keeps the wait-text loop and the retry rounds in startOperate and check alive; cleared by
	 * cancel, a final check reply and onDestroy.
	 */
	boolean isWait = false;

	private Handler handler;
	
	private PlayThread playThread;
	
	/**
	 * Ordered press log; each map has "buttonName" (String), "buttonId" (int) and "time" (long
	 * ms), and PlayThread and getRecordIdx cast these types back.
	 */
	private List<Map<String, Object>> recordList = new ArrayList<Map<String,Object>>();
	
	/**
	 * True between the two taps of the record button; onClick records presses only while it is
	 * set.
	 */
	boolean isRecord = false;
	
	boolean isPlay = false;

	String mac = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tmall_control_record);
		StatusBarUtil.setColor(TmallControlRecordActivity.this,
				getResources()
						.getColor(R.color.bamboo_green),
				77);
		db = FinalDb.create(this);
		// Runs on the UI thread and receives one message per PlayThread entry: "begin" does
		// nothing, "end" re-enables the record and play buttons, any other name clicks the view
		// with that id.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				
				String buttonName = msg.getData().get("buttonName").toString();
				int buttonId = msg.getData().getInt("buttonId");
				View view = null;
				if (buttonName.equals("begin")) {
				} else if (buttonName.equals("end")) {
					recordButton.setBackgroundResource(R.drawable.air_record_on);
					playButton.setBackgroundResource(R.drawable.air_record_play_on);
					recordButton.setEnabled(true);
					playButton.setEnabled(true);
					isPlay = false;
					Toast.makeText(TmallControlRecordActivity.this, "play over", Toast.LENGTH_SHORT).show();
				} else {
					view = findViewById(buttonId);
				}
				if (view != null) {
					// performClick reaches this activity's onClick, which records nothing unless
					// isRecord is set, so replayed presses are not logged again.
					view.performClick();
					view.setPressed(true);
					final View v = view;
					// Shows the pressed state for 100 ms so the replayed press is visible;
					// onDestroy removes this pending runnable with the other callbacks.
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
		// The caller must pass controlId as a numeric string and a matching RemoteControlModel
		// must exist, otherwise parsing or getMac fails here.
		controlId = Integer.parseInt(getIntent().getStringExtra("controlId"));
		controlModel = db.findById(controlId, RemoteControlModel.class);
		mac = controlModel.getMac();
		mainLayout = findViewById(R.id.mainLayout);
		/**
		 * 加载自定义弹窗layout
		 */
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupWindowView = inflater.inflate(R.layout.wait_popwindow, null);
		Drawable background = popupWindowView.getBackground();
		background.setAlpha(230);
		popupWindowView.setBackgroundDrawable(background);
		waitTextView = (TextView)popupWindowView.findViewById(R.id.waitText);
		cancelImage = (ImageButton)popupWindowView.findViewById(R.id.cancelImage);
		popupWindow = new PopupWindow(popupWindowView,  ScreenUtil.getAccurateScreenDpi(this)[0], ScreenUtil.getAccurateScreenDpi(this)[1]);
		popupWindow.setAnimationStyle(R.style.popupAnimation);
		popupWindow.setClippingEnabled(false);
	
		// The control pad is sized to twice the width of one side button and twice the height of
		// the up button image.
		Bitmap upBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tv_control_up_normal );
		Bitmap temp = BitmapFactory.decodeResource(getResources(), R.drawable.tv_control_add2_normal );
		int w = temp.getWidth() * 2;
		int h = upBitmap.getHeight() * 2;
		View operateLayout = findViewById(R.id.operateLayout);
		LayoutParams params = operateLayout.getLayoutParams();
		params.width = w;
		params.height = h;
		operateLayout.setLayoutParams(params);
		
		openButton = (ImageButton)findViewById(R.id.openButton);
		openButton.setOnClickListener(this);
		backButton = (ImageButton)findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		menuButton = (ImageButton)findViewById(R.id.menuButton);
		menuButton.setOnClickListener(this);
		minuvoiceButton = (ImageButton)findViewById(R.id.minuvoiceButton);
		minuvoiceButton.setOnClickListener(this);
		autoButton = (ImageButton)findViewById(R.id.autoButton);
		autoButton.setOnClickListener(this);
		closevoiceButton = (ImageButton)findViewById(R.id.closevoiceButton);
		closevoiceButton.setOnClickListener(this);
		homeButton = (ImageButton)findViewById(R.id.homeButton);
		homeButton.setOnClickListener(this);
		addvoiceButton = (ImageButton)findViewById(R.id.addvoiceButton);
		addvoiceButton.setOnClickListener(this);
		upButton = (ImageButton)findViewById(R.id.upButton);
		upButton.setOnClickListener(this);
		downButton = (ImageButton)findViewById(R.id.downButton);
		downButton.setOnClickListener(this);
		okButton = (ImageButton)findViewById(R.id.okButton);
		okButton.setOnClickListener(this);
		leftButton = (ImageButton)findViewById(R.id.leftButton);
		leftButton.setOnClickListener(this);
		rightButton = (ImageButton)findViewById(R.id.rightButton);
		rightButton.setOnClickListener(this);
		recordButton = (ImageButton)findViewById(R.id.recordButton);
		playButton = (ImageButton)findViewById(R.id.playButton);
		// Play stays disabled until there is something to replay: a finished recording or records
		// passed in by recordIdx.
		playButton.setEnabled(false);
		recordButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				buttonName = "begin";
				buttonEName = "begin";
				// First tap clears the old log and stores a "begin" entry; second tap stores an
				// "end" entry. buttonEName is set before addRecordButton because that method reads
				// the field.
				if (!isRecord) {
					isRecord = true;
					recordList.clear();
					addRecordButton(recordButton);
					recordButton.setBackgroundResource(R.drawable.air_record_stop);
					playButton.setBackgroundResource(R.drawable.air_record_play_off);
					playButton.setEnabled(false);
					Toast.makeText(TmallControlRecordActivity.this, "begin record", Toast.LENGTH_SHORT).show();
				} else {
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
		playButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both buttons stay disabled until the handler gets the "end" entry, so recording
				// cannot start while the log is being replayed.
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
		// recordIdx is a comma-separated list of SceneRecordModel ids, as built by getRecordIdx;
		// it rebuilds recordList in that order so a saved sequence can be replayed right away.
		if (getIntent().getStringExtra("recordIdx") != null) {
			String[] ids = getIntent().getStringExtra("recordIdx").split(",");
			for (String id : ids) {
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
		
		scene_control_menu = (ImageButton)findViewById(R.id.scene_control_menu);
		LayoutInflater mInflater = getLayoutInflater();
        View contentView = mInflater.inflate(R.layout.scene_control_menu,null);
        scene_control_menu_edit=(TextView) contentView.findViewById(R.id.scene_control_menu_edit);
        scene_control_menu_edit.setText(this.getResources().getString(R.string.ddinfo_menu_update));
        scene_control_menu_edit.setClickable(true);
        scene_control_menu_edit.setFocusable(true);
        scene_control_menu_info=(TextView) contentView.findViewById(R.id.scene_control_menu_update);
        scene_control_menu_info.setText(this.getResources().getString(R.string.deleteRemoteControl));
        scene_control_menu_info.setClickable(true);
        scene_control_menu_info.setFocusable(true);
   
        //声明自定义的popupWindow，其中LayoutParams.WRAP_CONTENT是宽和高属性的设置，也可以根据自己的视图进行设定。
        pop = new PopupWindow(contentView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);    
        //设定一个透明的背景，不然无法实现点击弹框外，弹框消失
        pop.setBackgroundDrawable(new BitmapDrawable()); 
        //设置点击窗口外边窗口消失
        pop.setOutsideTouchable(true);
        //设置focusable为true，否则PopWindow中的内容无法点击    
        pop.setFocusable(true);
        
        scene_control_menu_edit.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (pop.isShowing()) {
					pop.dismiss();
				}
				
				//重命名
				RemoteControlModel remoteControlModel = db.findById(controlId, RemoteControlModel.class);
				Bundle b = new Bundle();
				b.putInt("id", controlId);
				b.putString("title", remoteControlModel.getName());
				b.putString("type", "remoteControl");
				RenameDialog rd = new RenameDialog(TmallControlRecordActivity.this);
				rd.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						// onResume reloads controlModel, so a rename shows in the title built when
						// saving.
						onResume();
					}
				});
				rd.setBundle(b);
				rd.show();
			}
        });
        scene_control_menu_info.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {//删除遥控按钮
				// Deletes the remote control row and its shortcuts, then closes the screen;
				// recorded scene rows are left as they are.
				db.deleteById(RemoteControlModel.class, controlId);
				//删除该控制配置的快捷方式
				ShortcutDao.deleteShortcutByControlId(TmallControlRecordActivity.this, controlId);
				TmallControlRecordActivity.this.finish();
			}
        });
        cancelImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				isWait = false;
				quit();
			}
		});
	}
	
	/**
	 * Appends one entry stamped with the current time; the name comes from the buttonEName field,
	 * so callers set it first.
	 */
	public void addRecordButton(View view) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("buttonName", buttonEName);
		map.put("buttonId", view.getId());
		Date date = new Date();
		map.put("time", date.getTime());
		recordList.add(map);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume so the name used in the saved title reflects a rename.
		controlModel = db.findById(controlId, RemoteControlModel.class);
		// MobclickAgent
		try {
			// 友盟统计添加
			MobclickAgent.onResume(this);
			// MobclickAgent结束

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.complete_button, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if (item.getItemId() == android.R.id.home) {
			this.finish();
			return true;
		}
  
		// getShowTitle is empty when the log holds only "begin"/"end" entries or nothing at all,
		// so nothing is saved then.
		if (getShowTitle().equals("")) {
			Toast.makeText(this, getResources().getString(R.string.please_record_first_1167),
					Toast.LENGTH_SHORT).show();
			
			return super.onOptionsItemSelected(item);
		}
		// Finishing a recording that is still running adds its "end" entry before the log is
		// written to the database.
		if (isRecord) {
			recordButton.performClick();
		}
		Intent i = new Intent();
		// The result title is the control name, a backspace character, then the joined button
		// names.
		i.putExtra("title", controlModel.getName() + "\b" + getShowTitle());
		i.putExtra("controlId", getIntent().getStringExtra("controlId"));
		// getRecordIdx inserts database rows on every call, so each save adds a new set of rows.
		i.putExtra("recordIdx", "" + getRecordIdx());
		setResult(RESULT_OK, i);
		this.finish();
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void doReceive(Intent intent) {
		
		String msgBody = intent.getStringExtra("msgBody");
		Toast.makeText(this, msgBody, Toast.LENGTH_SHORT).show();
		
		// msgBody is split on '%' and needs at least four fields; the fourth is the command text
		// matched below.
		String[] msgArray = msgBody.split("%");
		// An operate reply ends the wait in startOperate, which then moves on to check.
		if (msgArray[3].startsWith("operate#3031#learn#")) {	//该msgBody就是3031的响应，await。
			lock.lock();
			condition.signalAll();
			lock.unlock();
		}
		if (msgArray[3].startsWith("check#3031#learn#")) {
			// Only a check reply containing "ok" or "fail" is final: it wakes the waiter and
			// closes the wait overlay, and only the ok case saves the learned code.
			if (msgArray[3].contains("ok") || msgArray[3].contains("fail")) {
				Toast.makeText(this, msgBody, Toast.LENGTH_LONG).show();
				lock.lock();
				condition.signalAll();
				lock.unlock();
				popupWindow.dismiss();
				isWait = false;
				if (msgArray[3].contains("fail")) {
					return;
				}
				//插入对应表中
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
	
	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
					
	}
	
	/**
	 * Joins the recorded button names with "  + " and skips the begin/end markers. For up, ok the
	 * loop builds "up  + ok  + ", and cutting the last 4 characters leaves "up  + ok".
	 */
	public String getShowTitle() {
		String showTitle = "";
		for (int i = 0; i < recordList.size(); i++) {
			Map<String, Object> map = recordList.get(i);
			String buttonName = map.get("buttonName").toString();
			if (buttonName.equals("begin") || buttonName.equals("end")) {
				continue;
			}
			showTitle+=(map.get("buttonName")) + "  + ";
		}
		if (!showTitle.equals("")) {
			showTitle = showTitle.substring(0, showTitle.length() - 4);
		}
		return showTitle;
	}
	
	/**
	 * Saves every log entry as a SceneRecordModel, then reads all rows back and keeps the last i
	 * of them, i being the number just saved, so it relies on findAll returning the newest rows
	 * last. With 4 entries and 10 rows in the table, subList(6, 10) is used and the ids are joined
	 * as "a,b,c,d". An empty log gives "".
	 */
	public String getRecordIdx() {
		int i = 0;
		for (i = 0; i < recordList.size(); i++) {
			Map<String, Object> map = recordList.get(i);
			String buttonName = map.get("buttonName").toString();
			int buttonId = (Integer) map.get("buttonId");
			long time = (Long) map.get("time");
			SceneRecordModel recordModel = new SceneRecordModel();
			recordModel.setButtonId(buttonId);
			recordModel.setControlId(controlId);
			recordModel.setButtonName(buttonName);
			recordModel.setPressTime(time);
			db.save(recordModel);
		}
		
		List<SceneRecordModel> records = db.findAll(SceneRecordModel.class);
		records = records.subList(records.size() - i, records.size());
		String recordIdx = "";
		
		for (i = 0; i < records.size(); i++) {
			SceneRecordModel record = records.get(i);
			recordIdx = recordIdx + record.getId();
			if (i != records.size() - 1) {
				recordIdx = recordIdx + ",";
			}
		}
		// After the loop i equals records.size(), so the toast shows the count and the id list.
		Toast.makeText(this, i + ":" + recordIdx, Toast.LENGTH_SHORT).show();
		return recordIdx;
	}

	@Override
	public void onClick(final View v) {
		// Outside recording, presses on the remote buttons have no effect at all.
		if (!isRecord) {
			return;
		}
		buttonId = v.getId();
		loadButtonName(v.getId());
		addRecordButton(v);
	
	}
	
	
	/** 退出空调 */
	public void quit() {
		/** 本机的mac */
		String sendmac = NetUtil.getMacAddress(this).replaceAll(":", "-")
				.toLowerCase();
		
		/** openfire xmppServer的地址 */
		String xmppServerAddress = CommonMap.XMPPSERVERADDRESS;
				
	}
	
	/**
	 * Collects the sender MAC (colons turned to dashes, lower case), the server address and the
	 * device password from controlModel.
	 */
	private void emitCode(int codeNo) {
		String sendmac = NetUtil.getMacAddress(TmallControlRecordActivity.this)
				.replaceAll(":", "-").toLowerCase();
		String xmppServerAddress = CommonMap.XMPPSERVERADDRESS;
		String password = controlModel.getDname();
		
	}
	
	/** 设备开、关操作 */
	public void startOperate(String registerResource) {
		String sendmac = NetUtil.getMacAddress(this)
				.replaceAll(":", "-").toLowerCase();
		/** openfire xmppServer的地址 */
		String xmppServerAddress = CommonMap.XMPPSERVERADDRESS;
		String password = controlModel.getDname();
		
		// Blocks for up to 3 seconds for doReceive's signal, so it must run off the UI thread, as
		// sendMessageThread does. A timeout while isWait is set starts another round by recursion;
		// a signal moves on to check.
		boolean flag = false;
		try {
			/** 开始3秒的定时回调 */
			lock.lock();
			flag = condition.await(3, TimeUnit.SECONDS);
			lock.unlock();
			if (!flag) {
				//应该重新发送几次
				if (isWait) {
					startOperate(registerResource);
				}
			} else {
				//已经接受到learn#ok
				check(registerResource);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 重新发送check#learn#。
	 * @param registerResource 
	 */
	public void check(String registerResource) {
		String sendmac = NetUtil.getMacAddress(this).replaceAll(":", "-")
				.toLowerCase();
		/** openfire xmppServer的地址 */
		String xmppServerAddress = CommonMap.XMPPSERVERADDRESS;
		String password = controlModel.getDname();
		// Same 3-second wait as startOperate, for the check reply; after a timeout it waits again
		// only while isWait is still set.
		boolean flag = false;
		try {
			/** 开始3秒的定时回调 */
			lock.lock();
			flag = condition.await(3, TimeUnit.SECONDS);
			lock.unlock();
			if (!flag) {
				//应该重新发送几次
				if (isWait) {
					check(registerResource);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取10位时间戳作为该操作的code
	 * @return
	 */
	private int getCode() {
		Date date = new Date();
		// Milliseconds divided by 1000 gives whole seconds, which fit an int: 1234567890123 ms
		// becomes 1234567890.
		return (int)(date.getTime() / 1000);
	}
	
	/**
	 * 获取该按钮的名和按钮的英文名
	 * @param id
	 */
	private void loadButtonName(int id) {
		// The content description of the view is used as both the shown and the stored name; a
		// missing view or description gives empty names.
		View view = findViewById(id);
		if (view == null || view.getContentDescription() == null) {
			buttonName = "";
			buttonEName = "";
			return;
		}
		buttonName = view.getContentDescription().toString();
		buttonEName = view.getContentDescription().toString();
	}

	/**
	 * 等待线程。
	 */
	class waitTextThread extends Thread {
		private int index = 1;
		@Override
		public void run() {
			// Every 300 ms it posts "waiting" followed by index dots and 6 - index spaces, so the
			// text length stays the same: index 2 gives ".." and 4 spaces. index cycles from 1 to
			// 6.
			while (isWait) {
				String waitText = getResources().getString(R.string.waiting_1180);
				for (int i = 0; i < index; i++) {
					waitText += ".";
				}
				for (int i = 0; i < 6 - index; i++) {
					waitText += " ";
				}
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("text", waitText);
				msg.setData(bundle);
				msg.arg1 = 1;
				handler.sendMessage(msg);
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				index++;
				if (index > 6) {
					index = 1;
				}
			}
		}
	}
	
	 /**
	  * Runs startOperate on its own thread because that method blocks on the condition.
	  */
	 class sendMessageThread extends Thread {
		  public void run() {
			  startOperate(mac);
		  }
	}
	 class PlayThread extends Thread {
		public void run() {
			// past is reset at the "begin" entry, so the first sleep is 0 and each later sleep is
			// the gap to the previous press. For begin at 1000, up at 1500 and end at 2300, it
			// sleeps 0, 500 and 800 ms.
			long past = 0;
			for (Map<String, Object> map : recordList) {
				String buttonName = (String) map.get("buttonName").toString();
				int buttonId = Integer.parseInt(map.get("buttonId").toString());
				long time = (Long) map.get("time");
				if (buttonName.equals("begin")) {
					past = time;
				}
				try {
					Thread.sleep(time - past);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt from onDestroy stops playback at once, without posting the rest
					// of the entries.
					return;
				}
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("buttonName", buttonName);
				bundle.putInt("buttonId", buttonId);
				msg.setData(bundle);
				handler.sendMessage(msg);
				past = time;
			}
		}
	}
	 @Override
	protected void onDestroy() {
		// Clearing isWait ends the wait-text loop and the retry rounds; removing the handler
		// callbacks drops queued replay clicks and pending unpress runnables after the views are
		// gone.
		isWait = false;
		if (playThread != null) {
			playThread.interrupt();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	 
	 
		/**
		 * 初始化头部
		 */
		@Override
		public void initHongMiHeader() {
			TextView titleTextView = (TextView) this
					.findViewById(R.id.hongmi_header_title);
			titleTextView.setText(getResources().getString(R.string.air_control));
			titleTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TmallControlRecordActivity.this.finish();
				}
			});
			ImageButton backBtn = (ImageButton)this
					.findViewById(R.id.hongmi_header_back);
			// Any touch event on the back button, including the first down event, closes the
			// screen.
			backBtn.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent arg1) {
					TmallControlRecordActivity.this.finish();
					return true;
				}
			});
			
			ImageButton rightBtn= (ImageButton)findViewById(R.id.hongmi_header_rightbtn);
			rightBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					// Same save path as the options menu, except that an empty recording returns
					// here and keeps the screen open.
					if (getShowTitle().equals("")) {
						Toast.makeText(TmallControlRecordActivity.this, getResources().getString(R.string.please_record_first_1167),
								Toast.LENGTH_SHORT).show();
						
						return ;
					}
					if (isRecord) {
						recordButton.performClick();
					}
					Intent i = new Intent();
					i.putExtra("title", controlModel.getName() + "\b" + getShowTitle());
					i.putExtra("controlId", getIntent().getStringExtra("controlId"));
					i.putExtra("recordIdx", "" + getRecordIdx());
					setResult(RESULT_OK, i);
					finish();
					
				}
			});
		}
}
