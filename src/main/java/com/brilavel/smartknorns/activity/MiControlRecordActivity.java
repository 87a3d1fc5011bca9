/*
 * Records a timed sequence of remote-control button presses for one stored control, sends each
 * press to the control's device as an encoded message, and can replay the sequence with its
 * original timing. Recording and playback share recordList: the record button brackets presses
 * with "begin" and "end" marker entries, and the four-way pad and other buttons append entries
 * through the shared click listener. Playback runs on a PlayThread that sleeps between entries and
 * posts each one to a main-thread Handler, which re-clicks the matching button so the same send
 * path runs again. On completion every entry is saved as a SceneRecordModel row, and the result
 * intent carries a title, the control id and the comma-joined row ids.
 */
package com.brilavel.smartknorns.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ScreenUtil;
import com.brilavel.smartknorns.commonutil.XMPPUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.RemoteControlCodeModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.SceneRecordModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.tsz.afinal.FinalDb;

import org.apache.mina.core.session.IoSession;

/**
 * Acts as the click listener for the remote buttons and as the listener for the network handler's
 * replies and timeouts.
 */
public class MiControlRecordActivity extends SuperBaseActivity implements OnClickListener, MinaListener,MinaResponseTimeOutListener {

	ImageButton upButton;
	ImageButton downButton;
	ImageButton leftButton;
	ImageButton rightButton;
	ImageButton addButton;
	ImageButton minuButton;
	ImageButton menuButton;
	ImageButton backButton;
	ImageButton homeButton;
	ImageButton okButton;
	ImageButton openButton;
	ImageButton recordButton;
	ImageButton playButton;
	ImageButton cancelImage;
	TextView waitTextView;
	View mainLayout;
	int width = 0;
	int height = 0;
	/**
	 * True while the wait popup is up. startOperate and check keep retrying only while it holds,
	 * and the cancel button, a final check reply in doReceive and onDestroy clear it.
	 */
	boolean isWait = false;
	/**
	 * Each entry maps "buttonName", "buttonEname" (note the lower-case n), "buttonId" and "time"
	 * in epoch milliseconds. A full recording starts with a "begin" marker entry and ends with an
	 * "end" marker entry.
	 */
	private List<Map<String, Object>> recordList = new ArrayList<Map<String, Object>>();
	boolean isRecord = false;
	boolean isPlay = false;
	private PopupWindow popupWindow;
	private View popupWindowView;
	private RemoteControlModel controlModel;
	/**
	 * Parsed from the "controlId" string extra. It keys the RemoteControlModel, the saved code
	 * rows and the saved scene rows.
	 */
	private int controlId;
	private FinalDb db;
    /**
     * Device MAC taken from the control model. It forms the local part of the JID that button
     * codes are sent to.
     */
    String mac = "";
 	private Handler handler;
	private PlayThread playThread;
	private int code;
	/**
	 * doReceive signals this lock's condition, and startOperate and check block on it with a
	 * timeout.
	 */
	private Lock lock;
	private Condition condition;
	/**
	 * Captured on ACTION_DOWN by MyTouchListener and reused for the later events of the same
	 * gesture.
	 */
	private Bitmap bitmap;
	/**
	 * Last pressed button's id and names. addRecordButton and doReceive read them, so they must be
	 * set before those run.
	 */
	private int buttonId;
	private String buttonName;
	private String buttonEName;
	private DeviceModel deviceModel;
	private ImageButton scene_control_menu;
	private TextView scene_control_menu_edit;
	private TextView scene_control_menu_info;
	private MinaHandler minaHandler;
	PopupWindow pop;// 标题栏下拉菜单

	@Override
	public void initCommonHeader(String title) {
		super.initCommonHeader(title);
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MiControlRecordActivity.this.finish();
			}
		});
		commonheaderrightbtn.setBackgroundResource(0);
		commonheaderrightbtn.setText(getResources().getString(R.string.complete));
		commonheaderrightbtn.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
		commonheaderrightbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An empty title means no real button was pressed, so completing is refused.
				if (getShowTitle().equals("")) {
					Toast.makeText(MiControlRecordActivity.this, getResources().getString(R.string.please_record_first_1167), Toast.LENGTH_SHORT).show();
					return;
				} else {
					// Stopping a running recording first appends its "end" marker, so the saved
					// sequence keeps both markers.
					if (isRecord) {
						recordButton.performClick();
					}
					Intent intent = new Intent();
					// The title joins the control name and the press summary with a backspace
					// character, for example "TV\bUp  + Down".
					intent.putExtra("title", controlModel.getName() + "\b" + getShowTitle());
					intent.putExtra("controlId", getIntent().getStringExtra("controlId"));
					// getRecordIdx inserts new rows on every call, so it is called exactly once
					// per completion.
					intent.putExtra("recordIdx", getRecordIdx() + "");
					setResult(RESULT_OK, intent);
					MiControlRecordActivity.this.finish();
				}
			}
		});
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mi_control_record);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
		db = FinalDb.create(this);
		minaHandler = new MinaHandler(this, this);

		// Runs on the main thread and handles the messages posted by PlayThread. "begin" does
		// nothing, "end" re-enables both buttons and clears isPlay, and any other name looks up
		// the view by its stored id.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			 	int id = 0;
				String name = msg.getData().get("buttonName").toString();
				id = msg.getData().getInt("buttonId");
				View btn=null;
				if (name.equals("begin")) {
				}else if (name.equals("end")) {
					recordButton.setBackgroundResource(R.drawable.air_record_on);
					playButton.setBackgroundResource(R.drawable.air_record_play_on);
					recordButton.setEnabled(true);
					playButton.setEnabled(true);
					isPlay = false;
					Toast.makeText(MiControlRecordActivity.this, getResources().getString(R.string.play_over_1168), Toast.LENGTH_SHORT).show();
				}else{
				 	btn = MiControlRecordActivity.this.findViewById(id);
				}
				if (btn != null) {
					// The click goes through onClick. isPlay is true and isRecord is false there,
					// so the code is sent again without being recorded. The pressed look is
					// cleared after 100 ms.
					btn.performClick();
					btn.setPressed(true);
					final View v = btn;
					handler.postDelayed(new Runnable() {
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
		// Throws if the extra is missing or not a number.
		controlId = Integer.parseInt(getIntent().getStringExtra("controlId"));
		controlModel = db.findById(controlId, RemoteControlModel.class);
        mac = controlModel.getMac();
		deviceModel = DeviceDao.getDeviceByMac(MiControlRecordActivity.this, mac);

		initCommonHeader(controlModel.getName());

		mainLayout = findViewById(R.id.mainLayout);
		LayoutInflater mLayoutInflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupWindowView=mLayoutInflater.inflate(R.layout.wait_popwindow, null);
		@SuppressWarnings("deprecation")
		Drawable drawable = popupWindowView.getBackground();
		// Alpha 230 out of 255 keeps the wait popup slightly see-through.
		drawable.setAlpha(230);
		popupWindowView.setBackgroundDrawable(drawable);
		waitTextView = (TextView) popupWindowView.findViewById(R.id.waitText);
		cancelImage = (ImageButton) popupWindowView.findViewById(R.id.cancelImage);
		ImageView  learn_help = (ImageView) popupWindowView.findViewById(R.id.learn_help);
		learn_help.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DataUtil.openWeb(MiControlRecordActivity.this, getResources().getString(R.string.config_help));
			}
		});
		// The popup takes index 0 and index 1 of the screen size array as its width and height, so
		// it covers the screen.
		popupWindow=new PopupWindow(popupWindowView, ScreenUtil.getAccurateScreenDpi(this)[0],ScreenUtil.getAccurateScreenDpi(this)[1]);
		popupWindow.setAnimationStyle(R.style.popupAnimation);
		popupWindow.setClippingEnabled(false);

		Bitmap addBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tv_control_up_normal);
		Bitmap addBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.tv_control_add2_normal);
		// The direction pad is sized to twice the width of one button image and twice the height
		// of another, so the four pad buttons fit around the centre.
		int widthMenu = addBitmap2.getWidth() * 2;
		int heightMenu = addBitmap.getHeight() * 2;
		View operateLayout = (View) findViewById(R.id.operateLayout);
		ViewGroup.LayoutParams layoutParams = operateLayout.getLayoutParams();
		layoutParams.width = widthMenu;
		layoutParams.height = heightMenu;
		operateLayout.setLayoutParams(layoutParams);
		openButton = (ImageButton) this.findViewById(R.id.openButton);
		openButton.setOnClickListener(this);
		homeButton = (ImageButton) this.findViewById(R.id.homeButton);
		homeButton.setOnClickListener(this);
		menuButton = (ImageButton) this.findViewById(R.id.menuButton);
		menuButton.setOnClickListener(this);
		backButton = (ImageButton) this.findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		addButton = (ImageButton) this.findViewById(R.id.addButton);
		addButton.setOnClickListener(this);
		minuButton = (ImageButton) this.findViewById(R.id.minuButton);
		minuButton.setOnClickListener(this);
		upButton = (ImageButton) this.findViewById(R.id.upButton);
		upButton.setOnClickListener(this);
		// The four direction buttons also get MyTouchListener, which routes touches on transparent
		// pixels.
		upButton.setOnTouchListener((new MyTouchListener()));
		downButton = (ImageButton) this.findViewById(R.id.downButton);
		downButton.setOnClickListener(this);
		downButton.setOnTouchListener((new MyTouchListener()));
		okButton = (ImageButton) this.findViewById(R.id.okButton);
		okButton.setOnClickListener(this);
		leftButton = (ImageButton) this.findViewById(R.id.leftButton);
		leftButton.setOnClickListener(this);
		leftButton.setOnTouchListener((new MyTouchListener()));
		rightButton = (ImageButton) this.findViewById(R.id.rightButton);
		rightButton.setOnClickListener(this);
		rightButton.setOnTouchListener((new MyTouchListener()));
		recordButton = (ImageButton) this.findViewById(R.id.recordButton);
		playButton = (ImageButton) this.findViewById(R.id.playButton);
		// Playback stays off until a recording has ended or a saved sequence is loaded below.
		playButton.setEnabled(false);
		recordButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// addRecordButton reads these fields, so the marker names are set before each
				// call.
				buttonName = "begin";
				buttonEName = "begin";
				if (!isRecord) {
					isRecord = true;
					// Starting a new recording discards the previous sequence and adds a "begin"
					// entry stamped with the current time.
					recordList.clear();
					addRecordButton(recordButton);
					recordButton.setBackgroundResource(R.drawable.air_record_stop);
					playButton.setBackgroundResource(R.drawable.air_record_play_off);
					playButton.setEnabled(false);
					Toast.makeText(MiControlRecordActivity.this, getResources().getString(R.string.recording_started_please_do_operation_1169), Toast.LENGTH_SHORT).show();

				} else {
					// The second click appends the "end" marker and turns playback on.
					buttonName = "end";
					buttonEName = "end";
					addRecordButton(recordButton);
					isRecord = false;
					recordButton.setBackgroundResource(R.drawable.air_record_on);
					playButton.setBackgroundResource(R.drawable.air_record_play_on);
					playButton.setEnabled(true);
					Toast.makeText(MiControlRecordActivity.this, getResources().getString(R.string.recording_ended_1170), Toast.LENGTH_SHORT).show();
				}
			}
		});
		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both buttons stay disabled until the handler receives the "end" entry from
				// PlayThread.
				isPlay = true;
				playThread = new PlayThread();
				playThread.start();
				recordButton.setBackgroundResource(R.drawable.air_record_off);
				playButton.setBackgroundResource(R.drawable.air_record_play_off);
				recordButton.setEnabled(false);
				playButton.setEnabled(false);
				Toast.makeText(MiControlRecordActivity.this, getResources().getString(R.string.start_to_play_1193), Toast.LENGTH_SHORT).show();
			}
		});
		// Restores a saved sequence from comma-separated SceneRecordModel ids, in the given order.
		// Entries use the same keys as addRecordButton, so playback and the title treat them
		// alike.
		if (getIntent().getStringExtra("recordIdx") != null) {
			String[] recores = getIntent().getStringExtra("recordIdx").split(",");
			for (String records : recores) {
				SceneRecordModel record = db.findById(records, SceneRecordModel.class);
				Map<String, Object> recordItem = new HashMap<String, Object>();
				recordItem.put("buttonName", record.getButtonName());
				recordItem.put("buttonEname", record.getButtonEname());
				recordItem.put("buttonId", record.getButtonId());
				recordItem.put("time", record.getPressTime());
				recordList.add(recordItem);
			}
			playButton.setBackgroundResource(R.drawable.air_record_play_on);
			playButton.setEnabled(true);
		}
		scene_control_menu = (ImageButton) findViewById(R.id.scene_control_menu);
		View menu= getLayoutInflater().inflate(R.layout.scene_control_menu, null);
		scene_control_menu_edit = (TextView) menu.findViewById(R.id.scene_control_menu_edit);
		scene_control_menu_edit.setText(getResources().getString(R.string.ddinfo_menu_update));
		scene_control_menu_edit.setClickable(true);
		scene_control_menu_edit.setFocusable(true);

		scene_control_menu_info = (TextView) menu.findViewById(R.id.scene_control_menu_update);
		scene_control_menu_info.setText(getResources().getString(R.string.deleteRemoteControl));
		scene_control_menu_info.setClickable(true);
		scene_control_menu_info.setFocusable(true);

		// The popup is focusable and outside-touchable so that touches outside it reach the popup
		// window.
		pop = new PopupWindow(menu, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);

		scene_control_menu_edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (pop.isShowing()) {
					pop.dismiss();
				}
				// Reloads the model so the dialog shows the current name.
				RemoteControlModel controlModel = db.findById(controlId, RemoteControlModel.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", controlId);
				bundle.putString("title", controlModel.getName());
				bundle.putString("type", "remoteControl");

				RenameDialog renameDialog = new RenameDialog(MiControlRecordActivity.this);
				renameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// onResume reloads controlModel, so a new name appears in the completion
						// title.
						onResume();
					}
				});
				renameDialog.setBundle(bundle);
				renameDialog.show();

			}
		});

		scene_control_menu_info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Deletes the control row and its shortcuts at once, with no confirmation, and
				// then closes the screen.
				db.deleteById(RemoteControlModel.class, controlId);
				ShortcutDao.deleteShortcutByControlId(MiControlRecordActivity.this, controlId);
				MiControlRecordActivity.this.finish();
			}
		});
		cancelImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing isWait ends the retry loops in startOperate and check.
				popupWindow.dismiss();
				isWait = false;
				quit();
			}
		});
	}

	/**
	 * Snapshots the current buttonName and buttonEName fields together with the view id and the
	 * time in milliseconds, so callers must set the names first.
	 */
	public void addRecordButton(View v) {
		Map<String, Object> recordItem = new HashMap<String, Object>();
		recordItem.put("buttonName", buttonName);
		recordItem.put("buttonEname", buttonEName);
		recordItem.put("buttonId", v.getId());
		recordItem.put("time", new Date().getTime());
		recordList.add(recordItem);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reading here picks up a rename made in RenameDialog.
		controlModel = db.findById(controlId, RemoteControlModel.class);
		try {
			MobclickAgent.onResume(this);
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
		inflater.inflate(R.menu.complete_button,menu);
		MenuItem item = menu.findItem(R.id.completeButton);
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item closes the screen, and every other item acts as the completion button.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}else{
			if (getShowTitle().equals("")) {
				Toast.makeText(MiControlRecordActivity.this, getResources().getString(R.string.please_record_first_1167), Toast.LENGTH_SHORT).show();
			}else{
				if (isRecord) {
					recordButton.performClick();
				}
				Intent intent = new Intent();
				intent.putExtra("title", controlModel.getName() + "\b" + getShowTitle());
				intent.putExtra("controlId", getIntent().getStringExtra("controlId"));
				intent.putExtra("recordIdx", getRecordIdx() + "");
				setResult(RESULT_OK, intent);
				finish();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void doReceive(Intent intent)
	{
		// The body must have at least four '%'-separated fields, and field index 3 carries the
		// command.
		String body = intent.getStringExtra("msgBody");
		String[] fields = body.split("%");
		// A learn operate reply wakes the thread waiting in startOperate.
		if (fields[3].startsWith("operate#3031#learn#")) {
			lock.lock();
			condition.signalAll();
			lock.unlock();
		}

		// A check reply counts only once it contains "ok" or "fail". It wakes the waiter in check
		// and closes the popup, and "fail" is tested first, so it wins when both appear.
		if (fields[3].startsWith("check#3031#learn#") && (fields[3].contains("ok") || fields[3].contains("fail"))) {
			lock.lock();
			condition.signalAll();
			lock.unlock();
			popupWindow.dismiss();
			isWait = false;
			if (fields[3].contains("fail")) {
				return;
			}else{
				// On success the code is stored against the last pressed buttonId and names and
				// this control.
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

	/**
	 * Builds a display title from the pressed buttons, skipping the begin and end markers. Each
	 * name is followed by "  + ", and the last four characters are then cut off. Example: Up,
	 * Down gives "Up  + Down". An empty result means nothing was pressed, and the callers use
	 * that to refuse completion.
	 */
	public String getShowTitle() {
		String title = "";
		for (int i = 0; i < recordList.size(); i++) {
			String buttonName = recordList.get(i).get("buttonName").toString();
			if (!buttonName.equals("begin") && !buttonName.equals("end")) {
				title += buttonName + "  + ";
			}
		}
		if (!title.equals("")) {
			title = title.substring(0, title.length() - 4);
		}
		return title;
	}

	/**
	 * Saves every entry, markers included, as a new SceneRecordModel row. It then takes the last
	 * count rows from findAll as the ones just saved and joins their ids with commas, for example
	 * "41,42,43". An empty list gives count 0, an empty sublist and "".
	 */
	public String getRecordIdx() {
		int count = 0;
		for (int i = 0; i < recordList.size(); i++) {
			Map<String, Object> r = recordList.get(i);
			String buttonName = r.get("buttonName").toString();
 			String buttonEname = r.get("buttonEname").toString();
			// The casts match the Integer and Long values that addRecordButton stores.
			int buttonId = (Integer) r.get("buttonId");
			long pressTime = (Long) r.get("time");
			count++;
			SceneRecordModel record = new SceneRecordModel();
			record.setButtonId(buttonId);
			record.setControlId(controlId);
			record.setButtonName(buttonName);
			record.setButtonEname(buttonEname);
			record.setPressTime(pressTime);
			db.save(record);
		}
		List<SceneRecordModel> rs = db.findAll(SceneRecordModel.class);
		rs = rs.subList(rs.size() - count, rs.size());
		String id = "";
		for (int i = 0; i < rs.size(); i++) {
			id += rs.get(i).getId();
			if (i != rs.size() - 1) {
				id += ",";
			}
		}
		return id;
	}

	/**
	 * Shared listener for the remote buttons. Presses are recorded and sent while recording is
	 * on, and only sent during playback; otherwise they are ignored.
	 */
	@Override
	public void onClick(View v) {
		if (!isRecord && !isPlay) {
			return;
		} else {
			// Vibrates for 50 ms when a stored boolean preference is set.
			if (getSharedPreferences("x", MODE_PRIVATE).getBoolean("x", false)) {
				Vibrator myVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				myVibrator.vibrate(50);
			}
			// Kept so that doReceive can save a learned code against this button.
			buttonId = v.getId();
			// Sets buttonName and buttonEName from the view before addRecordButton and emitCode
			// read them.
			loadButtonName(v.getId());
			if (isRecord) {
				addRecordButton(v);
			}
			emitCode(buttonEName);
		}
	}

	public void quit() {
		String macAddress2 = NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase();
		String toJid = macAddress2 + "@" + CommonMap.XMPPSERVERADDRESS;
		String password = deviceModel.getPassword();
	}

	private void emitCode(int buttonEName) {
		String macAddress2 = NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase();
		String toJid = macAddress2 + "@" + CommonMap.XMPPSERVERADDRESS;
		String password = deviceModel.getPassword();
		String dname = controlModel.getDname();
	}

	/**
	 * Sends one button to the control's device at mac@server. The body has the form
	 * "wan_phone%<phone mac>%<device password>%operate#3031#emityun#<fixed
	 * prefix><buttonEName>%uart". The phone MAC is lower-cased with colons changed to dashes, so
	 * "AA:BB" becomes "aa-bb".
	 */
	private void emitCode(String buttonEName) {
		String fromMac = NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase();//手机Mac地址
		String toJid = mac + "@" + CommonMap.XMPPSERVERADDRESS;
		String password = deviceModel.getPassword();
		String msgBody = "wan_phone%" + fromMac + "%" + password + "%operate#3031#emityun#xiaomi_tv_" + buttonEName + "%uart";
		XMPPUtil.getInstance(this).sendEncodeMessage(toJid, msgBody,this,new Handler(),fromMac,deviceModel,"",minaHandler);
	}

	/**
	 * Blocks the calling thread for up to 3 seconds until doReceive signals a learn reply. On
	 * timeout it calls itself again while isWait holds, and once signalled it moves on to check.
	 */
	public void startOperate(String buttonEName) {
 		String macAddress2 = NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase();
		String toJid = macAddress2 + "@" + CommonMap.XMPPSERVERADDRESS;
		String password = deviceModel.getPassword();

		String dname = controlModel.getDname();
		try {
			lock.lock();
			// await returns false when the 3 seconds pass without a signal.
			boolean result = condition.await(3, TimeUnit.SECONDS);
			lock.unlock();
			if (!result) {
				if (isWait) {
					startOperate(buttonEName);
				}
			}else{
				check(buttonEName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Waits the same way for the check reply, repeating every 3 seconds while isWait holds.
	 */
	public void check(String buttonEName) {
		String macAddress2 = NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase();
		String toJid = macAddress2 + "@" + CommonMap.XMPPSERVERADDRESS;
		String password = deviceModel.getPassword();
		String dname = controlModel.getDname();
		try {
			lock.lock();
			boolean result = condition.await(3, TimeUnit.SECONDS);
			lock.unlock();
			if (!result) {
				if (isWait) {
					check(buttonEName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs startOperate on a background thread so its blocking waits stay off the main thread.
	 */
	class sendMessageThread extends Thread{
		@Override
		public void run() {
			startOperate(mac);
		}
	}

	/**
	 * Replays recordList with its recorded spacing. Each entry sleeps for its time minus the
	 * previous entry's time, and "begin" resets the base so its own sleep is 0. Example: begin at
	 * 1000, Up at 1600 and end at 2100 sleep 0, 600 and 500 ms.
	 */
	class PlayThread extends Thread {
		@Override
		public void run() {
			long lascTime = 0;
			for (Iterator<Map<String, Object>> iterator = recordList.iterator(); iterator.hasNext(); ) {
				Map<String, Object> r = iterator.next();
				String buttonName = r.get("buttonName").toString();
				// Parsing the string form accepts the id whatever its boxed type.
				int buttonId = Integer.parseInt(r.get("buttonId").toString());
				long nowTime = (Long) r.get("time");
				if (buttonName.equals("begin")) {
					lascTime = nowTime;
				}
				try {
					Thread.sleep(nowTime - lascTime);
				} catch (InterruptedException e) {
					// An interrupt, as sent by onDestroy, stops the replay.
					e.printStackTrace();
					return;
				}
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("buttonName", buttonName);
				bundle.putInt("buttonId", buttonId);
				message.setData(bundle);
				handler.sendMessage(message);
				lascTime = nowTime;
			}
		}
	}

	private int getCode() {
		return (int) (new Date().getTime() / 1000);
	}

	/**
	 * The view's tag holds the display name and its content description holds the name sent in the
	 * code. A missing view or description gives empty strings.
	 */
	private void loadButtonName(int id) {
		View x = MiControlRecordActivity.this.findViewById(id);
		if (x == null || x.getContentDescription() == null) {
			buttonName = buttonEName = "";
		} else {
			buttonName = x.getTag().toString();
			buttonEName = x.getContentDescription().toString();
		}
	}

	/**
	 * While isWait holds, builds the waiting text with i dots padded by 6 - i spaces and posts it
	 * every 300 ms. i runs from 1 to 6 and then wraps, so i = 2 gives two dots and four spaces.
	 */
	class waitTextThread extends Thread {
		private int i = 1;
		@Override
		public void run() {
			while (isWait) {
				String string = getResources().getString(R.string.waiting_1180);
				for (int j = 0; j < i; j++) {
					string += ".";
				}
				for (int j = 0; j < 6 - i; j++) {
					string += " ";
				}
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("text", string);
				message.setData(bundle);
				message.arg1 = 1;
				handler.sendMessage(message);
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				i++;
				if (i > 6) {
					i = 1;
				}
			}
		}
	}

	/**
	 * The pad buttons overlap. On ACTION_DOWN it takes the bitmap of the button's current state,
	 * and a touch on a transparent pixel is consumed instead of clicking that button.
	 */
	public class MyTouchListener implements OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			ImageButton b = (ImageButton) v;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Expects the background to be a StateListDrawable whose current state is a
				// BitmapDrawable.
				StateListDrawable drawable = (StateListDrawable) b.getBackground();
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable.getCurrent();
				bitmap = bitmapDrawable.getBitmap();
			}
			try {
				// Opaque pixel: let the button handle the touch itself
				if (bitmap.getPixel((int) event.getX(), (int) event.getY()) != Color.TRANSPARENT) {
					return false;
				}
			} catch (Exception e) {
				return false;
			}
			// Transparent area of the left/right buttons is forwarded to the up/down buttons
			if (b == leftButton || b == rightButton) {
				View button;
				// The touch goes to up in the upper half of the bitmap and to down otherwise. For
				// a height of 120, y = 40 goes to up and y = 80 goes to down.
				if ((bitmap.getHeight() / 2) > event.getY()) {
					button = upButton;
				} else {
					button = downButton;
				}
				// Only ACTION_DOWN fires, so each gesture clicks once. The pressed look lasts 200
				// ms.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					button.performClick();
					button.setPressed(true);
					final View v1 = button;
					handler.postDelayed(new Runnable() {
						public void run() {
							v1.setPressed(false);
						}
					}, 200);
				}
			}
			// Consuming the event keeps the left or right button from clicking on its own
			// transparent area.
			return true;
		}
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent xmppConnectionEvent) {

	}

	@Override
	public void initHongMiHeader() {
		TextView hongmi_header_title = (TextView) MiControlRecordActivity.this.findViewById(R.id.hongmi_header_title);
		hongmi_header_title.setText(getResources().getString(R.string.mi_control));
		hongmi_header_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MiControlRecordActivity.this.finish();
			}
		});
		ImageButton hongmi_header_back = (ImageButton) MiControlRecordActivity.this.findViewById(R.id.hongmi_header_back);
		hongmi_header_back.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				MiControlRecordActivity.this.finish();
				return true;
			}
		});
		ImageButton hongmi_header_rightbtn = (ImageButton) MiControlRecordActivity.this.findViewById(R.id.hongmi_header_rightbtn);
		hongmi_header_rightbtn.setImageResource(R.drawable.complete_button);
		hongmi_header_rightbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 if (getShowTitle().equals("")) {
					Toast.makeText(MiControlRecordActivity.this, getResources().getString(R.string.please_record_first_1167), Toast.LENGTH_SHORT).show();
					return;
				} else {
					if (isRecord) {
						recordButton.performClick();
					}
					Intent intent = new Intent();
					intent.putExtra("title", getShowTitle());
					intent.putExtra("controlId", getIntent().getStringExtra("controlId"));
					intent.putExtra("recordIdx", getRecordIdx() + "");
				 	setResult(RESULT_OK, intent);
					MiControlRecordActivity.this.finish();
				}
			}
		});
	}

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
	public void receiveMsg(Object msg) {

	}

	@Override
	public void doWhenTimeOut(IoSession session) {

	}
 }
