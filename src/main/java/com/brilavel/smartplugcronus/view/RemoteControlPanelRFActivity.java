/*
 * Shows the RF remote panel for one module, named by the mac extra, with entries for a curtain, a
 * garage and a universal controller. The curtain and garage entries each save a new remote-control
 * record on port 3035 and read back the last stored record to get its id. They then add a shortcut
 * tied to that id and open the matching control screen with the id as a string extra. The
 * universal entry passes mac and port to its screen. A wait popup and a text-animation thread are
 * also set up: the thread loops while isWait is true and posts text frames to the handler, which
 * updates the popup label on the main thread.
 */
package com.brilavel.smartplugcronus.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.base.BaseActivity;
import com.brilavel.smartplugcronus.dao.DeviceDao;
import com.brilavel.smartplugcronus.dao.ShortcutDao;
import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.model.RemoteControlModel;
import com.brilavel.smartplugcronus.model.ShortCutModel;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.tsz.afinal.FinalDb;

/**
 * 遥控器信息面板
 */
public class RemoteControlPanelRFActivity extends BaseActivity {

	/**
	 * Loop condition for waitTextThread; onDestroy clears it so a running loop ends after its
	 * current sleep.
	 */
	private boolean isWait = false;
	private Handler handler;
	View tvControl;
	/** 空调控制 */
	View airControl;
	View miControl;
	/** Apple TV 控制 */
	View appleTvControl;
	View radioControl;
	/** Tmall TV 控制 */
	View tmallControl;
	/** 窗帘控制 */
	View curtainControl;
	/** 车库控制 */
	View garageControl;
	/** 万能控制 */
	View universalControl;
	View mainLayout;
	TextView waitTextView;
	ImageButton cancelButton;
	View waitPressView;
	private PopupWindow popupWindow;
	private Lock lock;
	private Condition condition;
	private View popupWindowView;
	/**
	 * Read from the intent in onCreate, stored on every record created here and forwarded to the
	 * universal controller.
	 */
	String mac = "";
	/**
	 * Its name becomes each shortcut's device title, so a device row for this MAC must exist
	 * before the curtain or garage entry is tapped.
	 */
	private DeviceModel deviceModel;
	private FinalDb db;

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); // 设置返回按钮

		setContentView(R.layout.remotecontrol_panel_rf);

		getSupportActionBar().setHomeButtonEnabled(true);
		db = FinalDb.create(this);
		mac = getIntent().getStringExtra("mac");
		deviceModel = DeviceDao.getDeviceByMac(this, mac);
		lock = new ReentrantLock();
		condition = lock.newCondition();

		mainLayout = findViewById(R.id.mainLayout);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// 引入窗口配置文件
		popupWindowView = inflater.inflate(R.layout.wait_popwindow, null);
		// An alpha of 230 out of 255 leaves the popup background about 90% opaque.
		Drawable backColor = popupWindowView.getBackground();
		backColor.setAlpha(230);
		popupWindowView.setBackgroundDrawable(backColor);
		// 找到窗口配置文件里面的控件
		waitTextView = (TextView) popupWindowView.findViewById(R.id.waitText);
		cancelButton = (ImageButton) popupWindowView
				.findViewById(R.id.cancelImage);

		// 创建PopupWindow对象，指定宽度和高度
		popupWindow = new PopupWindow(popupWindowView, -1, -1, true);
		// 设置动画
		popupWindow.setAnimationStyle(R.style.popupAnimation);

		// Created on the main thread, so frames sent from waitTextThread are applied to the label
		// on the UI thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// arg1 == 1 marks a text frame, and the label text is read from the bundle key
				// "text".
				if (msg.arg1 == 1) {
					Bundle b = msg.getData();
					if (b != null) {
						String text = b.getString("text");
						waitTextView.setText(text);
					}
				}
			}
		};

		// 窗帘 类型3
		curtainControl = findViewById(R.id.image2);
		curtainControl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Whole seconds since the epoch, so the channel name looks like "curtain_123456";
				// two taps within the same second produce the same name.
				int time = (int) ((new Date().getTime()) / 1000);
				RemoteControlModel controlModel = new RemoteControlModel();
				controlModel.setDname("curtain_" + time);// 用时间戳做通道
				controlModel.setName(getResources().getString(
						R.string.curtain_control));
				controlModel.setPhoto(R.drawable.addscene_type11);
				controlModel.setMac(mac);
				controlModel.setPort(3035);
				controlModel.setType(3);
				controlModel.setStatus("open");
				db.save(controlModel);
				List<RemoteControlModel> controlModels = db.findAll(RemoteControlModel.class);
				// Takes the last stored record as the one just saved; this depends on findAll
				// returning rows in insertion order.
				RemoteControlModel controlModel2 = controlModels.get(controlModels.size() - 1);

				ShortCutModel shortCutModel = new ShortCutModel();
				shortCutModel.setIcon(R.drawable.home_curtain);
				shortCutModel.setIsOn("on");
				shortCutModel.setIsOnline(1);
				// The current shortcut count becomes the new order number, e.g. with 4 shortcuts
				// stored the new one gets 4 and sorts after them.
				int orderNo = ShortcutDao.getShortcutCount(RemoteControlPanelRFActivity.this);
				shortCutModel.setOrderNo(orderNo);
				shortCutModel.setRelatedid(controlModel2.getId());
				shortCutModel.setShortcutType("curtainRemoteControl");
				shortCutModel.setTitle(getResources().getString(R.string.curtain_control));
				shortCutModel.setDeviceTitle(deviceModel.getName());
				shortCutModel.setPluginType("other");

				db.save(shortCutModel);

				Intent intent = new Intent(RemoteControlPanelRFActivity.this,
						CurtainControlActivity.class);
				// The id is passed as a string, which the control screen must parse.
				intent.putExtra("controlId", controlModel2.getId()+"");
				startActivity(intent);
			}
		});

		// 车库 类型9
		garageControl = findViewById(R.id.image3);
		garageControl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same steps as the curtain entry, but with type 9, the garage icons and the
				// garage control screen.
				int time = (int) ((new Date().getTime()) / 1000);
				RemoteControlModel controlModel = new RemoteControlModel();
				controlModel.setDname("garage_" + time);// 用时间戳做通道
				controlModel.setName(getResources().getString(
						R.string.garage_control));
				controlModel.setPhoto(R.drawable.addscene_type12);
				controlModel.setMac(mac);
				controlModel.setPort(3035);
				controlModel.setType(9);
				controlModel.setStatus("open");
				db.save(controlModel);
				List<RemoteControlModel> controlModels = db.findAll(RemoteControlModel.class);
				RemoteControlModel controlModel2 = controlModels.get(controlModels.size() - 1);

				ShortCutModel shortCutModel = new ShortCutModel();
				shortCutModel.setIcon(R.drawable.home_garage);
				shortCutModel.setIsOn("on");
				shortCutModel.setIsOnline(1);
				int orderNo = ShortcutDao.getShortcutCount(RemoteControlPanelRFActivity.this);
				shortCutModel.setOrderNo(orderNo);
				shortCutModel.setRelatedid(controlModel2.getId());
				shortCutModel.setShortcutType("garageRemoteControl");
				shortCutModel.setTitle(getResources().getString(R.string.garage_control));
				shortCutModel.setDeviceTitle(deviceModel.getName());
				shortCutModel.setPluginType("other");

				db.save(shortCutModel);

				Intent intent = new Intent(RemoteControlPanelRFActivity.this,
						GarageControlActivity.class);
				intent.putExtra("controlId", controlModel2.getId()+"");
				startActivity(intent);
			}
		});

		// 万能控制
		universalControl = findViewById(R.id.image4);
		universalControl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RemoteControlPanelRFActivity.this,
						MasterControlActivity.class);
				intent.putExtra("mac", mac);
				intent.putExtra("port", 3035);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag lets a running waitTextThread leave its loop, so it stops posting
		// frames to a finished screen.
		isWait = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home)
			finish();
		if (item.getItemId() == android.R.id.title)
			finish();

		// Even after finish, the item is still passed to the superclass for its default handling.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the wait label as a fixed text plus i dots and 6 - i spaces, so every frame has six
	 * trailing characters and the width stays steady. With i = 1 there is one dot and five spaces,
	 * and with i = 6 there are six dots and no spaces.
	 */
	class waitTextThread extends Thread {
		private int i = 1;

		@Override
		public void run() {
			while (isWait) {
				String text = "等待中";
				for (int j = 0; j < i; j++) {
					text += ".";
				}
				for (int j = 0; j < 6 - i; j++) {
					text += " ";
				}
				Message message = new Message();

				Bundle bundle = new Bundle();
				bundle.putString("text", text);
				message.setData(bundle);
				message.arg1 = 1;
				// Each frame gets a new Message and Bundle, because a sent message must not be
				// reused.
				handler.sendMessage(message);
				try {
					// 300 ms per frame, so one cycle of six frames takes about 1.8 seconds.
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				i++;
				// Wraps back to one dot after the six-dot frame.
				if (i > 6) {
					i = 1;
				}
			}
		}
	}

	@Override
	public void doReceive(Intent intent) {

	}

	@Override
	public void initHongMiHeader() {
		TextView titleTextView = (TextView) findViewById(R.id.hongmi_header_title);
		titleTextView.setText(getResources().getString(
				R.string.remotecontrol_info_panel));
		titleTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		ImageButton backBtn = (ImageButton) findViewById(R.id.hongmi_header_back);
		backBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				finish();
				return true;
			}
		});
		ImageButton menuBtn = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
		menuBtn.setVisibility(View.GONE);
	}
}
