/*
 * Runs the screen that puts a doorbell host into button-learning mode and waits for a new button
 * to be pressed. onCreate loads the host record and the phone MAC, then starts a one-second
 * countdown on a Timer and a background thread that sends XMPP commands. That thread sends
 * operate#learn, resending every three seconds until doReceiveMsg signals operateCondition. It
 * then repeats check_rf#learn requests every three seconds while isWait is true. Parsed replies go
 * to mHandler: a learned node is stored and the updated list is returned with result code 200. A
 * full, failed or expired attempt shows the failure view instead.
 */
package com.brilavel.smartknorns.activity.doorbell;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.commonutil.XMPPUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.RoundProgressNodeView;
import com.brilavel.smartknorns.component.TimeCircleDrawable;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DoorbellNodeDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DoorbellNodeModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.mina.core.session.IoSession;

/**
 * Implements Handler.Callback so that mHandler, created on the main thread in onCreate, delivers
 * parsed learn results to handleMessage there.
 */
public class DoorbellButtonConfigActivity extends RootActivity implements
		Handler.Callback, MinaListener, MinaResponseTimeOutListener {

	private final static String TAG = "DoorbellButtonConfig";

	/**
	 * Result code set, together with the updated node list, when a button is learnt.
	 */
	private static final int RES_ADD_NODE_SUCCESS = 200;
	/**
	 * What codes that doReceiveMsg posts to mHandler; the countdown timer also posts the value 1
	 * to timerHandler as its tick.
	 */
	private static final int MSG_LEARN_FAIL = 0;
	private static final int MSG_LEARN_SUCCESS = 1;
	private static final int MSG_LEARN_EXIST = 2;

	private Timer timer;
	private TimerTask task;
	/**
	 * Countdown length in one-second ticks; timerHandler shows the failure view when
	 * currentProgress reaches it.
	 */
	private static final int COUNTDOWN_SECOND = 30;
	/**
	 * Ticks elapsed, drawn as currentProgress * 2, so 30 ticks fill the ring to 60.
	 */
	private int currentProgress;

	private RoundProgressNodeView timerProgress;
	private Button doorbell_cancel;
	private TextView doorbell_button_config;
	private ImageView doorbell_image_config;
	private ImageView doorbell_image_config_fail;
	private LinearLayout doorbell_button_config_reset;
	private TextView doorbell_button_config_cancel;
	private TextView doorbell_button_config_cz;
	private TextView doorbell_button_config_fail_tip;

	/**
	 * Keeps the learn and check resend loops going; set in getDeviceData and reLearn, cleared on
	 * failure, on countdown expiry and in onDestroy.
	 */
	private boolean isWait = false;
	/**
	 * Guards both conditions: the sender thread awaits on them and doReceiveMsg signals
	 * operateCondition under the same lock.
	 */
	private Lock lock;
	private Condition operateCondition;
	private Condition checkCondition;

	private DeviceModel model;//门铃主机对象
	/**
	 * Phone MAC in lowercase with hyphens, sent as the second %-field of every command.
	 */
	private String phoneMac;
	private String mac;
	private Handler mHandler;
	private String pwd;

	/**
	 * Node list passed in by the caller; a learned node is appended and the list is handed back in
	 * the result.
	 */
	private ArrayList<DoorbellNodeModel> mDoorbellNodeList;
	private TimeCircleDrawable mCdDrawable;
	private Animator mAnimator;
	private boolean isLearnt;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doorbell_button_config);

		StatusBarUtil.setColor(DoorbellButtonConfigActivity.this, getResources().getColor(xm.com.xmuilibrary.R.color.white),77);
		mHandler = new Handler(this);
		// Must run first: initView reads the host version, and the sender thread needs mac,
		// phoneMac, pwd and the lock.
		getDeviceData();
		initView();
		setListeners();
		startCountdown();
		new sendMessageThread().start();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Clearing isWait stops the sender thread from resending after its current three-second
		// wait; quit tells the host to leave learning mode.
		isWait = false;
		quit();
		if (timer != null){
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	private void getDeviceData() {
		Intent intent = getIntent();
		mac = intent.getStringExtra("mac");
		model = DeviceDao.getDeviceByMac(this, mac);
		phoneMac = NetUtil.getMacAddress(this);
		// For example AA:BB:CC:11:22:33 becomes aa-bb-cc-11-22-33.
		phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();
		mDoorbellNodeList = (ArrayList<DoorbellNodeModel>) intent.getSerializableExtra("doorbell_nodes");
		pwd = model.getPassword();
		isWait = true;

		lock = new ReentrantLock();
		operateCondition = lock.newCondition();
		checkCondition = lock.newCondition();
	}


	private void initView() {
		timerProgress = (RoundProgressNodeView)findViewById(R.id.timerProgress);
		doorbell_cancel = (Button) findViewById(R.id.doorbell_cancel);
		doorbell_button_config = (TextView) findViewById(R.id.doorbell_button_config);
		// Hosts reporting version 62 get a different instruction; reLearn always sets the default
		// one.
		if (model.getVersion() == 62) {
			doorbell_button_config.setText(getResources().getString(R.string.doorbell_button_config_tips3));
		}else{
			doorbell_button_config.setText(getResources().getString(R.string.doorbell_button_config_tips));
		}
		doorbell_image_config = (ImageView) findViewById(R.id.doorbell_image_config);
		doorbell_image_config_fail = (ImageView) findViewById(R.id.doorbell_image_config_fail);
		doorbell_button_config_reset = (LinearLayout) findViewById(R.id.doorbell_button_config_reset);
		doorbell_button_config_cancel = (TextView) findViewById(R.id.doorbell_button_config_cancel);
		doorbell_button_config_cz = (TextView) findViewById(R.id.doorbell_button_config_cz);
		doorbell_button_config_fail_tip = (TextView) findViewById(R.id.doorbell_button_config_fail_tip);
	}

	private void startCountdown() {
		timerProgress.setVisibility(View.VISIBLE);
		task = new TimerTask() {
			@Override
			public void run() {
				// Sends what 1, the same value as MSG_LEARN_SUCCESS, which timerHandler counts as
				// one tick.
				timerHandler.sendEmptyMessage(1);
			}
		};
		// Cancels any earlier timer so a relearn does not leave two timers ticking.
		if (timer != null){
			timer.cancel();
		}
		currentProgress = 0;
		timer = new Timer();
		// The first tick comes after 1 ms and then one every second, so the 30th tick arrives
		// about 29 seconds in.
		timer.schedule(task, 1, 1000);
	}

	private void setListeners() {
		doorbell_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DoorbellButtonConfigActivity.this.finish();
			}
		});
		doorbell_button_config_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DoorbellButtonConfigActivity.this.finish();
			}
		});
		doorbell_button_config_cz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reLearn();
			}
		});
		doorbell_button_config_fail_tip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataUtil.openWeb(DoorbellButtonConfigActivity.this, getString(R.string.config_help));
			}
		});
	}

	private void reLearn() {
		// isWait must be true before the thread starts, or startOperate would stop after its first
		// unanswered request.
		isWait = true;
		new sendMessageThread().start();
		// Resets currentProgress to zero and replaces the timer so the ring starts empty again.
		startCountdown();
		timerProgress.setVisibility(View.VISIBLE);
		doorbell_image_config_fail.setVisibility(View.GONE);
		doorbell_button_config_reset.setVisibility(View.GONE);
		doorbell_button_config_fail_tip.setVisibility(View.GONE);
		doorbell_cancel.setVisibility(View.VISIBLE);
		doorbell_button_config.setText(getResources().getString(R.string.doorbell_button_config_tips));
		doorbell_image_config.setVisibility(View.VISIBLE);
	}

	private void showConfigFailView() {
		// INVISIBLE keeps the ring's layout space while the failure image, retry panel and help
		// link are shown.
		timerProgress.setVisibility(View.INVISIBLE);
		doorbell_image_config_fail.setVisibility(View.VISIBLE);
		doorbell_button_config_reset.setVisibility(View.VISIBLE);
		doorbell_button_config_fail_tip.setVisibility(View.VISIBLE);
		doorbell_cancel.setVisibility(View.GONE);
		doorbell_button_config.setText(getResources().getString(R.string.doorbell_button_config_tips2));
		doorbell_image_config.setVisibility(View.GONE);
	}

	@SuppressLint("HandlerLeak")
	private Handler timerHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_LEARN_SUCCESS){
				// Each timer tick advances the count by one and the ring by two.
				currentProgress ++;
				timerProgress.setProgress(currentProgress * 2);
			}
			if (currentProgress == COUNTDOWN_SECOND){
				Toast.makeText(DoorbellButtonConfigActivity.this, getResources().getString(R.string.kit_plugin_toast), Toast.LENGTH_SHORT).show();
				// On expiry: stop resends, ask the host to quit, stop the timer and reset the
				// count so a relearn starts from zero.
				isWait = false;
				quit();
				timer.cancel();
				timer = null;
				currentProgress = 0;
				showConfigFailView();
			}
		}

	};

	class sendMessageThread extends Thread {
		@Override
		public void run() {
			startOperate(mac);
		}
	}

	/**
	 * 进入门铃学习模式
	 * @param msgfrom
	 */
	private void startOperate(String msgfrom) {
		// Command fields are %-separated: sender type, phone MAC, host password, action and
		// target.
		String msg = "wan_phone%" + phoneMac + "%" + pwd + "%operate#learn%doorbell";
		String msgto = msgfrom + "@" + CommonMap.XMPPSERVERADDRESS;

		XMPPUtil.getInstance(this).sendEncodeMessage(msgto, msg, this, null,phoneMac, model, "", null);
		try {
			lock.lock();
			// await releases the lock while waiting; false means no operate#learn reply came
			// within three seconds, so the request is sent again by calling this method again, as
			// long as isWait is true.
			boolean signal = operateCondition.await(3, TimeUnit.SECONDS);
			lock.unlock();
			if (!signal) {
				if (isWait) {
					startOperate(msgfrom);
				}
			} else {
				try {
					// Waits three more seconds after the reply before starting to ask for a
					// pressed button.
					Thread.sleep(3000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				check(msgfrom);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取门铃按键
	 * @param msgfrom
	 */
	public void check(String msgfrom) {

		String msgto = msgfrom + "@" + CommonMap.XMPPSERVERADDRESS;

		String msg = "wan_phone%" + phoneMac + "%" + model.getPassword() + "%check_rf#learn%doorbell";

		XMPPUtil.getInstance(this).sendEncodeMessage(msgto, msg, this, null,phoneMac, model, "", null);

		try {
			lock.lock();
			// Only a timeout leads to a resend, so each unanswered check is repeated every three
			// seconds by calling this method again while isWait holds.
			boolean signal = checkCondition.await(3, TimeUnit.SECONDS);
			lock.unlock();
			if (!signal) {
				if (isWait) {
					check(msgfrom);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void quit() {

		// Uses the mac field directly, so it needs no argument when called from onDestroy and from
		// timerHandler.
		String msgto = mac + "@" + CommonMap.XMPPSERVERADDRESS;

		String msg = "wan_phone%" + phoneMac + "%" + model.getPassword()
				+ "%operate#quit%doorbell";

		XMPPUtil.getInstance(this).sendEncodeMessage(msgto, msg, this, null,phoneMac, model, "", null);
	}


	/**
	 * 处理按键学习结果
	 * @param msg
	 * @return
	 */
	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
			case MSG_LEARN_FAIL://学习失败
				isWait = false;
				showConfigFailView();
				break;
			case MSG_LEARN_SUCCESS://学习成功
				isLearnt = true;
				// The stored id is the host MAC followed by the node id from the reply; if a
				// record with that id already exists it is updated rather than saved again.
				DoorbellNodeModel doorbellNodeModel = new DoorbellNodeModel(mac+msg.obj, false);
				doorbellNodeModel.setMac(mac);
				doorbellNodeModel.setName(getResources().getString(R.string.doorbell_button_name));
				DoorbellNodeModel nodeModel = DoorbellNodeDao.findDeviceNodeByMacAndNodeId(this, mac, doorbellNodeModel.getId());
				if (nodeModel == null){
					DoorbellNodeDao.saveDeviceNode(this, doorbellNodeModel);
				}else{
					DoorbellNodeDao.updateDeviceNode(this, doorbellNodeModel);
				}

				// After saving, the id is set to the bare node id for the entry returned to the
				// caller.
				doorbellNodeModel.setId((String)msg.obj);
				mDoorbellNodeList.add(doorbellNodeModel);
				Intent intent = new Intent();
				intent.putExtra("doorbell_nodes", mDoorbellNodeList);
				setResult(RES_ADD_NODE_SUCCESS, intent);
				finish();
				break;
			case MSG_LEARN_EXIST:
				ToastUtils.showShort(DoorbellButtonConfigActivity.this, getResources().getString(R.string.doorbell_button_exist));
				// The node is already known, so the screen closes without setting a result.
				finish();
				break;
		}

		return false;
	}

	/**
	 * 解析接收的消息
	 *
	 * @param msg
	 */
	private void doReceiveMsg(String msg) {
		Log.e(TAG, msg);
		// Replies follow the command layout: field 3 is the answered action and field 4 must be
		// doorbell_vack; for example ...%check_rf#learn#05%doorbell_vack gives 05 as the node id.
		String[] msgTemp = msg.split("%");
		if("doorbell_vack".equals(msgTemp[4])) {
			String doorbell_vack = msgTemp[3];
			if("operate#learn".equals(doorbell_vack)) {
				lock.lock();
				// Wakes the sender thread waiting in startOperate so it moves on to check
				// requests.
				operateCondition.signalAll();
				lock.unlock();
			} else if("check_rf".equals(doorbell_vack.split("#")[0])) {
				if("learn".equals(doorbell_vack.split("#")[1])) {

					if ("full".equals(doorbell_vack.split("#")[2]) || "failed".equals(doorbell_vack.split("#")[2])){//门铃满了或者门铃坏了
						mHandler.sendEmptyMessage(MSG_LEARN_FAIL);

					}else if ("exist".equals(doorbell_vack.split("#")[2])){//门铃存在
						mHandler.sendEmptyMessage(MSG_LEARN_EXIST);
					}else{
						// Any third part other than full, failed or exist is taken as the new node
						// id and sent as the message object.
						String mac = doorbell_vack.split("#")[2];
						Message handlerMsg = mHandler.obtainMessage();
						handlerMsg.what = MSG_LEARN_SUCCESS;
						handlerMsg.obj = mac;
						mHandler.sendMessage(handlerMsg);
					}
				}
			}
		}
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {

		// Every incoming XMPP message is passed to the parser.
		doReceiveMsg(event.msg);
	}


	/**
	 * The remaining callbacks are empty here; learn replies arrive only through
	 * XmppConnectionEvent.
	 */
	@Override
	public void initHongMiHeader() {}

	@Override
	public void receiveMsg(Object obj) {}

	@Override
	public void doReceive(Intent intent) {}

	@Override
	public void doWhenTimeOut(IoSession session) {}

}
