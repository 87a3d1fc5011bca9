/*
 * Lets the user record a timed sequence of presses on an on-screen TV remote, replay it, and save
 * it as a scene. While recording, each accepted press whose English name has a learned code in the
 * database sends that code to the device as a "%"-separated XMPP message. It also appends the
 * name, view id and millisecond timestamp to recordList, between "begin" and "end" markers added
 * by the record button. PlayThread walks recordList on a background thread, sleeping the recorded
 * gaps and posting each entry to the main-thread handler, which sends the code again and flashes
 * the button. Completing saves every entry as a SceneRecordModel row and returns the row ids with
 * a readable title; a "recordIdx" extra of such ids restores a saved sequence on start.
 */
package com.brilavel.smartknorns.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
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
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.XMPPUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.database.dao.DeviceDao;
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.tsz.afinal.FinalDb;

import org.apache.mina.core.session.IoSession;

/**
 * The Mina listener callbacks have empty bodies; device replies are handled in doReceive.
 */
public class TvControlRecordActivity extends SuperBaseActivity implements OnClickListener, MinaListener, MinaResponseTimeOutListener {
	ImageButton minu2Button;
	ImageButton add2Button;
	ImageButton minuButton;
	ImageButton addButton;
	ImageButton backButton;
	ImageButton avButton;
	ImageButton homeButton;
	ImageButton openButton;
	ImageButton upButton;
	ImageButton downButton;
	ImageButton okButton;
	ImageButton autoButton;
	ImageButton autoButton1;
	ImageButton autoButton2;
	ImageButton autoButton3;
	ImageButton autoButton4;

	ImageButton recordButton;
	ImageButton playButton;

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

	ImageButton open2Button;
	ImageButton autodefineButton;
	Button cancelButton;
	ImageButton cancelImage;
	RelativeLayout autoLayout;
	RelativeLayout waitPressLayout;
	int width = 0;
	int height = 0;
	/**
	 * True while the wait-for-press overlay is shown; doReceive and the cancelImage listener clear
	 * it.
	 */
	boolean isWait = false;

	private FinalDb db;
	private int controlId;
	private String buttonName;
	private String buttonEName;
	private DeviceModel deviceModel;
	/**
	 * Created from lock in onCreate and signalled by doReceive when the device answers a learn
	 * operate or a successful learn check.
	 */
	private Condition condition;
	private Lock lock;
	private int code;
	private MinaHandler minaHandler;
	private RemoteControlModel controlModel;
	private Handler handler;
	/**
	 * Kept so onDestroy can interrupt a replay that is still running.
	 */
	private PlayThread playThread;
	private int buttonId;

	/**
	 * Each entry maps "buttonName" to a String, "buttonId" to an Integer view id and "time" to a
	 * Long millisecond timestamp; a recording starts with a "begin" entry and ends with an "end"
	 * entry.
	 */
	private List<Map<String, Object>> recordList = new ArrayList<Map<String, Object>>();
	/**
	 * Toggled by recordButton; onClick ignores remote presses unless this is true.
	 */
	boolean isRecord = false;
	/**
	 * Set when playback starts and cleared when the handler receives the "end" entry.
	 */
	boolean isPlay = false;
	String mac = "";
	/**
	 * True while the number overlay opened by autoButton is visible; it limits which presses
	 * onClick records.
	 */
	boolean numLayout = false;
	/**
	 * Background bitmap captured on ACTION_DOWN by MyTouchListener and reused for the later events
	 * of that gesture; all listener instances share it.
	 */
	private Bitmap bitmap;

	@Override
	public void initCommonHeader(String headerbar_bg)
	{
		super.initCommonHeader(headerbar_bg);
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// The right header button becomes a text-only "complete" button.
		commonheaderrightbtn.setBackgroundResource(0);
		commonheaderrightbtn.setText(getResources().getString(R.string.complete));
		commonheaderrightbtn.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
		commonheaderrightbtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// An empty title means no real button was recorded, only markers or nothing at
				// all.
				if (getShowTitle().equals(""))
				{
					Toast.makeText(TvControlRecordActivity.this, getResources().getString(R.string.please_record_first_1167), Toast.LENGTH_SHORT).show();
				} else
				{
					// Stopping first makes the record listener append the "end" marker, so a
					// replay of the saved sequence restores the record and play controls.
					if (isRecord)
					{
						recordButton.performClick();
					}
					Intent intent = new Intent();
					// The title is the control name and the joined button names, separated by a
					// backspace character.
					intent.putExtra("title", controlModel.getName() + "\b" + getShowTitle());
					intent.putExtra("controlId", getIntent().getStringExtra("controlId"));
					// getRecordIdx writes new SceneRecordModel rows on each call and returns their
					// ids.
					intent.putExtra("recordIdx", getRecordIdx() + "");
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		minaHandler = new MinaHandler(this, this);
		setContentView(R.layout.tv_control_record);
		db = FinalDb.create(this);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
		// Receives one message per recordList entry from PlayThread.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// The handler is built on the main thread in onCreate, so views can be changed
				// here.
				String buttonName = msg.getData().get("buttonName").toString();
				int id = msg.getData().getInt("buttonId");
				View view = null;
				// "begin" does nothing, and "end" restores the record and play controls. Any other
				// name is replayed by sending its learned code and showing the view with the
				// recorded id as pressed.
				if (!buttonName.equals("begin"))
				{
					if (!buttonName.equals("end"))
					{
						view = findViewById(id);
					} else
					{
						recordButton.setBackgroundResource(R.drawable.air_record_on);
						playButton.setBackgroundResource(R.drawable.air_record_play_on);
						recordButton.setEnabled(true);
						playButton.setEnabled(true);
						isPlay = false;
						Toast.makeText(TvControlRecordActivity.this, getResources().getString(R.string.play_over_1168), Toast.LENGTH_SHORT).show();
					}
				}
				if (view != null)
				{
					// The code is sent directly, since onClick only acts while recording.
					emitLearnedCode(buttonName);
					view.setPressed(true);
					final View pressedView = view;
					// Clearing the pressed state after 100 ms gives a short visible flash.
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							pressedView.setPressed(false);
						}
					}, 100);
				}
				super.handleMessage(msg);
			}
		};
		// doReceive signals this condition when the device replies.
		lock = new ReentrantLock();
		condition = lock.newCondition();
		// The "controlId" extra must hold a decimal integer string; it keys the
		// RemoteControlModel, whose MAC selects the target device.
		controlId = Integer.parseInt(getIntent().getStringExtra("controlId"));
		controlModel = db.findById(controlId, RemoteControlModel.class);
		mac = controlModel.getMac();
		deviceModel = DeviceDao.getDeviceByMac(this, mac);
		initCommonHeader(controlModel.getName());
		Bitmap backgroundBipmap = BitmapFactory.decodeResource(getResources(), R.drawable.tv_control_up_normal);
		Bitmap operateBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tv_control_add2_normal);
		// The operateLayout container is sized to twice the add2 image width and twice the up
		// image height, e.g. a 90 px wide image gives a 180 px wide container.
		int operteWidth = operateBitmap.getWidth() * 2;
		int operateHeight = backgroundBipmap.getHeight() * 2;
		View operateLayout = findViewById(R.id.operateLayout);
		ViewGroup.LayoutParams layoutParams = operateLayout.getLayoutParams();
		layoutParams.width = operteWidth;
		layoutParams.height = operateHeight;
		operateLayout.setLayoutParams(layoutParams);
		autoButton = (ImageButton) findViewById(R.id.autoButton);
		autoLayout = (RelativeLayout) findViewById(R.id.autoLayout);
		waitPressLayout = (RelativeLayout) findViewById(R.id.wait_press_bg);
		cancelButton = (Button) findViewById(R.id.cancelButton);
		cancelImage = (ImageButton) findViewById(R.id.cancelImage);
		openButton = (ImageButton) findViewById(R.id.openButton);
		openButton.setOnClickListener(this);
		homeButton = (ImageButton) findViewById(R.id.homeButton);
		homeButton.setOnClickListener(this);
		avButton = (ImageButton) findViewById(R.id.avButton);
		avButton.setOnClickListener(this);
		addButton = (ImageButton) findViewById(R.id.addButton);
		addButton.setOnClickListener(this);
		minuButton = (ImageButton) findViewById(R.id.minuButton);
		minuButton.setOnClickListener(this);
		open2Button = (ImageButton) findViewById(R.id.open2Button);
		open2Button.setOnClickListener(this);
		backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		add2Button = (ImageButton) findViewById(R.id.add2Button);
		add2Button.setOnClickListener(this);
		// Shaped buttons get MyTouchListener, so only taps on opaque pixels reach their own click
		// handling.
		add2Button.setOnTouchListener(new MyTouchListener());
		minu2Button = (ImageButton) findViewById(R.id.minu2Button);
		minu2Button.setOnClickListener(this);
		minu2Button.setOnTouchListener(new MyTouchListener());
		upButton = (ImageButton) findViewById(R.id.upButton);
		upButton.setOnClickListener(this);
		upButton.setOnTouchListener(new MyTouchListener());
		downButton = (ImageButton) findViewById(R.id.downButton);
		downButton.setOnClickListener(this);
		downButton.setOnTouchListener(new MyTouchListener());
		okButton = (ImageButton) findViewById(R.id.okButton);
		okButton.setOnClickListener(this);

		button1 = (ImageButton) findViewById(R.id.button1);
		button1.setOnClickListener(this);
		button2 = (ImageButton) findViewById(R.id.button2);
		button2.setOnClickListener(this);
		button3 = (ImageButton) findViewById(R.id.button3);
		button3.setOnClickListener(this);
		button4 = (ImageButton) findViewById(R.id.button4);
		button4.setOnClickListener(this);
		button5 = (ImageButton) findViewById(R.id.button5);
		button5.setOnClickListener(this);
		button6 = (ImageButton) findViewById(R.id.button6);
		button6.setOnClickListener(this);
		button7 = (ImageButton) findViewById(R.id.button7);
		button7.setOnClickListener(this);
		button8 = (ImageButton) findViewById(R.id.button8);
		button8.setOnClickListener(this);
		button9 = (ImageButton) findViewById(R.id.button9);
		button9.setOnClickListener(this);
		button0 = (ImageButton) findViewById(R.id.button0);
		button0.setOnClickListener(this);

		autoButton1 = (ImageButton) findViewById(R.id.autoButton1);
		autoButton1.setOnClickListener(this);
		autoButton2 = (ImageButton) findViewById(R.id.autoButton2);
		autoButton2.setOnClickListener(this);
		autoButton3 = (ImageButton) findViewById(R.id.autoButton3);
		autoButton3.setOnClickListener(this);
		autoButton4 = (ImageButton) findViewById(R.id.autoButton4);
		autoButton4.setOnClickListener(this);

		recordButton = (ImageButton) findViewById(R.id.recordButton);
		playButton = (ImageButton) findViewById(R.id.playButton);
		// Play stays disabled until something is recorded or loaded from the "recordIdx" extra.
		playButton.setEnabled(false);

		recordButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Both names are set before addRecordButton, which stores buttonEName, so the
				// marker entry is named "begin" or "end".
				buttonName = "begin";
				buttonEName = "begin";
				if (!isRecord)
				{
					isRecord = true;
					// A new recording discards the previous sequence, including one loaded from
					// the intent.
					recordList.clear();
					autoLayout.setVisibility(View.GONE);
					// The time of the begin marker is the base from which PlayThread measures the
					// first delay.
					addRecordButton(recordButton);
					recordButton.setBackgroundResource(R.drawable.air_record_stop);
					playButton.setBackgroundResource(R.drawable.air_record_play_off);
					playButton.setEnabled(false);
					Toast.makeText(TvControlRecordActivity.this, "已开始录制 \n请逐一点击您想要操作的按键", Toast.LENGTH_SHORT).show();
				} else
				{
					buttonName = "end";
					buttonEName = "end";
					addRecordButton(recordButton);
					isRecord = false;
					recordButton.setBackgroundResource(R.drawable.air_record_on);
					playButton.setBackgroundResource(R.drawable.air_record_play_on);
					playButton.setEnabled(true);
					Toast.makeText(TvControlRecordActivity.this, getResources().getString(R.string.recording_ended_1170), Toast.LENGTH_SHORT).show();
				}
			}
		});
		playButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				autoLayout.setVisibility(View.GONE);
				isPlay = true;
				// Record and play stay disabled until the handler receives the "end" entry of this
				// replay.
				playThread = new PlayThread();
				playThread.start();
				recordButton.setBackgroundResource(R.drawable.air_record_off);
				playButton.setBackgroundResource(R.drawable.air_record_play_off);
				recordButton.setEnabled(false);
				playButton.setEnabled(false);
				Toast.makeText(TvControlRecordActivity.this, getResources().getString(R.string.start_to_play_1193), Toast.LENGTH_SHORT).show();
			}
		});
		// The extra holds comma-separated SceneRecordModel ids as produced by getRecordIdx, e.g.
		// "41,42,43"; each row becomes a recordList entry with the same three keys.
		if (getIntent().getStringExtra("recordIdx") != null)
		{
			String recordIdxString = getIntent().getStringExtra("recordIdx");
			String recordIdxs[] = recordIdxString.split(",");
			for (String recordIdx : recordIdxs)
			{
				SceneRecordModel model = db.findById(recordIdx, SceneRecordModel.class);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("buttonName", model.getButtonName());
				map.put("buttonId", model.getButtonId());
				map.put("time", model.getPressTime());
				recordList.add(map);
			}
			playButton.setBackgroundResource(R.drawable.air_record_play_on);
			playButton.setEnabled(true);
		}
		autoButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				autoLayout.setVisibility(View.VISIBLE);
				Drawable background = autoLayout.getBackground();
				// An alpha of 200 out of 255 leaves the overlay slightly see-through.
				background.setAlpha(200);
				autoLayout.setBackgroundDrawable(background);
				// While this is set, onClick skips multi-character names that are not custom
				// buttons.
				numLayout = true;
				if (isRecord)
				{
				}
			}
		});
		cancelButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				autoLayout.setVisibility(View.GONE);
				numLayout = false;
				if (isRecord)
				{
				}
			}
		});
		cancelImage.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Closes the wait overlay by hand; doReceive also does this on a successful learn
				// check.
				waitPressLayout.setVisibility(View.GONE);
				isWait = false;
			}
		});
	}

	/**
	 * Limits touches to the visible shape of a button by looking up the touched pixel in its
	 * background bitmap.
	 */
	public class MyTouchListener implements OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			ImageButton ib = (ImageButton) v;
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// The background must be a StateListDrawable whose current state is a
				// BitmapDrawable, or the casts throw.
				StateListDrawable sd = (StateListDrawable) ib.getBackground();
				BitmapDrawable bd = (BitmapDrawable) sd.getCurrent();
				bitmap = bd.getBitmap();
			}
			try
			{
				// Event coordinates are used directly as bitmap pixel coordinates. A
				// non-transparent pixel returns false so the normal click runs. An out-of-range
				// coordinate or a bitmap not yet captured throws, and the catch also returns
				// false.
				if (bitmap.getPixel((int) event.getX(), (int) event.getY()) != 0)
				{
					return false;
				}
			} catch (Exception e)
			{
				return false;
			}
			// A tap on a transparent pixel of add2 or minu2 is forwarded by height. Above the
			// middle goes to upButton, otherwise to downButton; with a 120 px tall bitmap the
			// split is at 60, so a touch at y=40 clicks upButton.
			if (ib == add2Button || ib == minu2Button)
			{
				int y = bitmap.getHeight() / 2;
				float eY = event.getY();
				ImageButton button = null;
				if (y > eY)
				{
					button = upButton;
				} else
				{
					button = downButton;
				}
				// Only ACTION_DOWN forwards, so one gesture gives one click, and the target shows
				// as pressed for 200 ms.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					button.performClick();
					button.setPressed(true);
					final ImageButton pressedButton = button;
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							pressedButton.setPressed(false);
						}
					}, 200);
				}
			}
			// Returning true consumes transparent-pixel events, so the touched button itself gets
			// no click from them.
			return true;
		}
	}

	/**
	 * Appends an entry named by the current buttonEName field rather than by the view, with the
	 * view id and the current time in ms; callers must set buttonEName first.
	 */
	public void addRecordButton(View view)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("buttonName", buttonEName);
		map.put("buttonId", view.getId());
		map.put("time", new Date().getTime());
		recordList.add(map);
	}

	@Override
	public void receiveMsg(Object obj)
	{
	}

	@Override
	public void doWhenTimeOut(IoSession session)
	{
	}

	@Override
	public void doReceive(Intent intent)
	{
		// Bodies use the same "%" layout that emitCode builds, with the command in the fourth
		// field; bodies with fewer than four fields are ignored.
		String body = intent.getStringExtra("msgBody");
		String[] bodys = body.split("%");
		if (bodys.length < 4)
		{
			return;
		}
		String cmdString = bodys[3];
		// A learn operate reply wakes every thread waiting on condition.
		if (cmdString.startsWith("operate#3031#learn#"))
		{
			lock.lock();
			condition.signalAll();
			lock.unlock();
		}
		if (cmdString.startsWith("check#3031#learn#"))
		{
			// A check reply containing "ok" also wakes the waiters and closes the wait overlay.
			if (cmdString.contains("ok"))
			{
				lock.lock();
				condition.signalAll();
				lock.unlock();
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
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.complete_button, menu);
		MenuItem item = menu.findItem(R.id.completeButton);
		MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Home only closes the screen; any other item completes the recording the same way the
		// header's right button does.
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}
		if (getShowTitle().equals(""))
		{
			Toast.makeText(TvControlRecordActivity.this, getResources().getString(R.string.please_record_first_1167), Toast.LENGTH_SHORT).show();
		} else
		{
			if (isRecord)
			{
				recordButton.performClick();
			}
			Intent intent = new Intent();
			intent.putExtra("title", controlModel.getName() + "\b" + getShowTitle());
			intent.putExtra("controlId", getIntent().getStringExtra("controlId"));
			intent.putExtra("recordIdx", getRecordIdx() + "");
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Joins the pressed button names with "  + ". The trailing separator is removed. For example,
	 * "A  + B  + " becomes "A  + B".
	 */
	public String getShowTitle()
	{
		String text = "";
		for (int i = 0; i < recordList.size(); i++)
		{
			Map<String, Object> map = recordList.get(i);
			String buttonName = map.get("buttonName").toString();
			// Markers are skipped, so a list holding only "begin" and "end" yields an empty title,
			// which the complete handlers reject.
			if (!buttonName.equals("begin") && !buttonName.equals("end"))
			{
				text = text + buttonName + "  + ";
			}
		}
		if (!text.equals(""))
		{
			text = text.substring(0, text.length() - 4);
		}
		return text;
	}

	/**
	 * Saves every recordList entry, markers included, as a new row, then takes the last size rows
	 * of the whole table as the ones just saved and joins their ids with commas. An empty
	 * recordList saves nothing and returns an empty string.
	 */
	public String getRecordIdx()
	{
		int size = 0;
		for (int i = 0; i < recordList.size(); i++)
		{
			Map<String, Object> map = recordList.get(i);
			String buttonName = map.get("buttonName").toString();
			int buttonId = (Integer) map.get("buttonId");
			long pressTime = (Long) map.get("time");
			size++;
			SceneRecordModel model = new SceneRecordModel();
			model.setButtonId(buttonId);
			model.setControlId(controlId);
			model.setButtonName(buttonName);
			model.setPressTime(pressTime);
			db.save(model);
		}
		List<SceneRecordModel> list = db.findAll(SceneRecordModel.class);
		// E.g. with 3 entries and 40 rows already stored, rows 41 to 43 of 43 are taken; if their
		// ids are 41, 42 and 43 the result is "41,42,43".
		list = list.subList(list.size() - size, list.size());
		String text = "";
		for (int i = 0; i < list.size(); i++)
		{
			text = text + list.get(i).getId();
			if (i != list.size() - 1)
			{
				text = text + ",";
			}
		}
		return text;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		RemoteControlModel model = db.findById(controlId, RemoteControlModel.class);
		// Analytics failures are only logged, so resuming goes on.
		try
		{
			MobclickAgent.onResume(this);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Interrupting breaks PlayThread out of its sleep and ends its loop. Removing callbacks
		// drops queued replay messages and pending unpress runnables.
		if (playThread != null)
		{
			playThread.interrupt();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View view)
	{
		// Presses are ignored unless recording; otherwise buttonId and both names are taken from
		// the pressed view.
		if (!isRecord)
		{
			return;
		}
		buttonId = view.getId();
		loadButtonName(view.getId());
		// With the number overlay open, names of two or more characters are dropped unless they
		// contain the customize string, e.g. "5" passes and "Vol+" is dropped.
		if (numLayout && buttonName.length() >= 2 && !buttonName.contains(getResources().getString(R.string.customize_355)))
		{
			return;
		}
		// Vibration is optional and read from preferences on each press.
		SharedPreferences preferences = getSharedPreferences("x", Context.MODE_PRIVATE);
		boolean isVibrate = preferences.getBoolean("x", false);
		if (isVibrate)
		{
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(50);
		}
		// A press is recorded only if a learned code was found and sent; an unlearned button shows
		// a toast instead.
		if (emitLearnedCode(buttonEName))
		{
			addRecordButton(view);
		} else
		{
			Toast.makeText(TvControlRecordActivity.this, getResources().getString(R.string.button_is_not_earned_1194), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends the learned code of the button with this English name. False when it has none.
	 */
	private boolean emitLearnedCode(String buttonEName)
	{
		// Matches on this control's id and the English name; with several matches the first is
		// used.
		List<RemoteControlCodeModel> list = db.findAllByWhere(RemoteControlCodeModel.class, "remoteControlId=" + controlId + " and buttonEName='" + buttonEName + "'");
		if (list != null && list.size() != 0)
		{
			emitCode(list.get(0).getCodeNo());
			return true;
		}
		return false;
	}

	private void emitCode(int codeNo)
	{
		// The sender id is this phone's MAC with ":" turned into "-" and lower-cased, e.g. "AA:BB"
		// becomes "aa-bb".
		String from = NetUtil.getMacAddress(this);
		from = from.replaceAll(":", "-");
		from = from.toLowerCase();
		// The recipient is the device MAC at the XMPP server address.
		String to = mac + "@" + CommonMap.XMPPSERVERADDRESS;
		// The fields are separated by "%": origin tag, sender, device password, the emit command
		// with device name and code number, and a trailing "uart". doReceive reads replies by the
		// same field positions.
		String msg = "wan_phone%" + from + "%" + deviceModel.getPassword() + "%operate#3031#emit#" + controlModel.getDname() + "#" + codeNo + "%uart";
		XMPPUtil.getInstance(this).sendEncodeMessage(to, msg, this, new Handler(), from, deviceModel, "", minaHandler);
	}

	/**
	 * Replays recordList in order with its original spacing, posting one handler message per
	 * entry, markers included.
	 */
	class PlayThread extends Thread
	{
		@Override
		public void run()
		{
			long lastPressTime = 0;
			for (Map<String, Object> map : recordList)
			{
				String buttonName = map.get("buttonName").toString();
				int buttonId = Integer.parseInt(map.get("buttonId").toString());
				long pressTime = (Long) map.get("time");
				// A "begin" entry resets the base to its own time, so its delay is 0, and each
				// later entry waits its gap from the entry before. With begin at 1000, A at 2500
				// and end at 3000, the sleeps are 0, 1500 and 500 ms.
				if (buttonName.equals("begin"))
				{
					lastPressTime = pressTime;
				}
				long sleepTime = pressTime - lastPressTime;
				lastPressTime = pressTime;
				try
				{
					Thread.sleep(sleepTime);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
					break;
				}
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("buttonName", buttonName);
				bundle.putInt("buttonId", buttonId);
				message.setData(bundle);
				handler.sendMessage(message);
			}
		}
	}

	class sendMessageThread extends Thread
	{
		@Override
		public void run()
		{
			startOperate(mac);
		}
	}

	public void startOperate(String mac1)
	{
		String from = NetUtil.getMacAddress(this);
		from = from.replaceAll(":", "-");
		from = from.toLowerCase();
		String to = mac1 + "@" + CommonMap.XMPPSERVERADDRESS;
		String password = deviceModel.getPassword();
		String dname = controlModel.getDname();
		try
		{
			lock.lock();
			boolean isOk = condition.await(3, TimeUnit.SECONDS);
			lock.unlock();
			if (!isOk)
			{
				if (isWait)
				{
					startOperate(mac1);
				}
			} else
			{
				check(mac1);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void check(String mac1)
	{
		String from = NetUtil.getMacAddress(this);
		from = from.replaceAll(":", "-");
		from = from.toLowerCase();
		String to = mac1 + "@" + CommonMap.XMPPSERVERADDRESS;
		String password = deviceModel.getPassword();
		String dname = controlModel.getDname();
		try
		{
			lock.lock();
			boolean isOk = condition.await(3, TimeUnit.SECONDS);
			lock.unlock();
			if (!isOk)
			{
				if (isWait)
				{
					check(mac1);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public boolean isExist()
	{
		List<RemoteControlCodeModel> _list = db.findAllByWhere(RemoteControlCodeModel.class, "remoteControlId=" + controlId + " and buttonEName='" + buttonEName + "'");
		if (_list != null && _list.size() != 0)
		{
			return true;
		}
		return false;
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent msg)
	{
	}

	@Override
	public void initHongMiHeader()
	{
	}

	private int getCode()
	{
		return (int) (new Date().getTime() / 1000);
	}

	/**
	 * Both names come from the view's content description; a missing view or a missing description
	 * leaves both empty.
	 */
	private void loadButtonName(int id)
	{
		View view = findViewById(id);
		if (view != null && view.getContentDescription() != null)
		{
			buttonName = view.getContentDescription().toString();
			buttonEName = view.getContentDescription().toString();
		} else
		{
			buttonEName = "";
			buttonName = "";
		}
	}
}
