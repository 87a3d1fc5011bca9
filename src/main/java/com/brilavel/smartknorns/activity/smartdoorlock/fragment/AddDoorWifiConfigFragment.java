/*
 * Runs the WiFi setup step for a smart door lock: the user enters the password for the phone's
 * current network, and DSMControl tells the lock to join it, reporting back through messages to
 * this fragment's Handler. onClick checks Bluetooth, the WiFi connection and the SSID first.
 * start() then sends the credentials and launches a one-second progress thread whose ticks arrive
 * in handleMessage. A reported success triggers a WiFi detection, after which checkStatusTask
 * polls through MinaService every three seconds until a type 127 reply carries "yes". stopConfig
 * and the 40-tick limit end the attempt and reset the buttons.
 */
package com.brilavel.smartknorns.activity.smartdoorlock.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brilavel.smartknorns.activity.ConfigHelp2Activity;
import com.brilavel.smartknorns.activity.smartdoorlock.SmartDoorLockConfigActivity;
import com.brilavel.smartknorns.activity.smartdoorlock.biz.DSMControl;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.PromptNotBluetooth;
import com.brilavel.smartknorns.biz.MinaService;
import com.brilavel.smartknorns.commonutil.DialogUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.handler.AnimationHandler;
import com.brilavel.smartknorns.component.RoundProgressBar;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartplugcronus.R;

/**
 * Acts as its own click listener and as the callback of the handler given to DSMControl and
 * MinaService, so their replies all arrive in handleMessage.
 */
public class AddDoorWifiConfigFragment extends Fragment implements View.OnClickListener, Handler.Callback {

	/**
	 * Number of one-second progress ticks allowed before the attempt fails; also the progress bar
	 * maximum.
	 */
	private static final int CONFIG_TOTAL_TIME = 40;
	/**
	 * Delay in milliseconds between status polls made by checkStatusTask.
	 */
	private static final long CHECK_TIME_INTERVAL = 3000;
	private SmartDoorLockConfigActivity activity;
	private View rootView;
	private RoundProgressBar progressBar;
	private Handler handler;
	private ImageView confirmbtn, cancelbtn, confirmbtndeep;
	private TextView ssidtv, cut_wifi;
	private EditText pwdet;
	private PopupWindow dialogPop;
	private ImageButton eyePwd;
	private String devicePwd;
	private String currSSID;
	private DeviceModel device;
	private MinaService mMinaService;
	private DSMControl mDSMControl;
	/**
	 * Keeps the progress thread looping; stopProgress and onDestroy clear it.
	 */
	private boolean isTimerStart = false;
	/**
	 * volatile so the worker sees onDestroy clearing it; a thread keeps running only while it is
	 * still the one stored here.
	 */
	private volatile Thread progressThread;
	/**
	 * Static, so every instance shares it. It is false while a configuration runs, which makes
	 * cancel and confirm show a wait toast.
	 */
	public static boolean isOnClick = true;
	private Handler timerHandler;
	/**
	 * Sends request 27 and reschedules itself, so polling repeats every CHECK_TIME_INTERVAL until
	 * stopCheckStatus removes it.
	 */
	private Runnable checkStatusTask = new Runnable() {
		@Override
		public void run() {
			mMinaService.requestMina(27);
			startCheckStatus(CHECK_TIME_INTERVAL);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.add_door_wifi_layout, container, false);
		// activity and handler must be set before the SSID lookup and the DSMControl construction
		// below, since both use them.
		activity = (SmartDoorLockConfigActivity) getActivity();
		handler = new Handler(this);
		mDSMControl = new DSMControl(activity.mContext, handler);
		currSSID = getConnectWifiSSID();
		timerHandler = new Handler();
		initView();
		// The stored MAC uses colons, while the lookup uses the lowercase hyphenated form, e.g.
		// "AA:BB:CC" becomes "aa-bb-cc".
		device = DeviceDao.getDeviceByMac(getActivity(),
				SmartDoorLockConfigActivity.deviceMac.replace(":", "-").toLowerCase());
		mMinaService = new MinaService(activity.mContext, handler, device);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		activity.fragmentTransaction.remove(activity.addDoorDeviceFragment);
		if (activity.isWifiSet) {
			activity.cutFragment(5);
		} else {
			activity.cutFragment(4);
		}
		// Re-reads the SSID on every resume, so a network picked on the system WiFi screen
		// (cut_wifi) is shown and later used by start().
		String ssid = getConnectWifiSSID();
		currSSID = ssid;
		ssidtv.setText(ssid);
	}

	@Override
	public void onDestroy() {
		isTimerStart = false;
		progressThread = null;
		// Removes any pending poll and queued handler messages so nothing touches the views after
		// destruction. The progress thread exits after its current sleep, because it no longer
		// matches progressThread.
		if (timerHandler != null) {
			stopCheckStatus();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	private void initView() {
		ssidtv = (TextView) rootView.findViewById(R.id.ssidtv);
		cut_wifi = (TextView) rootView.findViewById(R.id.cut_wifi);
		pwdet = (EditText) rootView.findViewById(R.id.pwdet);
		eyePwd = (ImageButton) rootView.findViewById(R.id.eye);
		progressBar = (RoundProgressBar) rootView.findViewById(R.id.progressRound);
		progressBar.setMax(CONFIG_TOTAL_TIME);
		confirmbtn = (ImageView) rootView.findViewById(R.id.confirmbtn);
		cancelbtn = (ImageView) rootView.findViewById(R.id.cancelbtn);
		confirmbtndeep = (ImageView) rootView.findViewById(R.id.confirmbtndeep);
		AnimationHandler.showConfigureAnimation(getActivity(), confirmbtndeep);
		// The field starts in visible mode, so the first eye click hides the password.
		pwdet.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		ssidtv.setText(this.currSSID);
		eyePwd.setOnClickListener(this);
		confirmbtn.setOnClickListener(this);
		cancelbtn.setOnClickListener(this);
		cut_wifi.setOnClickListener(this);
	}

	/**
	 * 显示密码和隐藏密码控制方法
	 */
	private void showOrHidePassword() {
		// Only the exact hidden type switches to visible; any other type falls into the hide
		// branch, and the eye icon is swapped to match.
		if (pwdet.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
			eyePwd.setBackgroundResource(R.drawable.netconfigure_eye_blue);
			pwdet.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			pwdet.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			eyePwd.setBackgroundResource(R.drawable.netconfigure_eye_gray);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Progress ticks and the timeout are tagged through msg.obj, so they are handled here,
		// before the switch on msg.what.
		if ("updateProgress".equals(msg.obj)) {
			if (progressBar.getProgress() >= CONFIG_TOTAL_TIME) {
				stopConfig();
				deviceAddFailDailog("wifi配置失败，请输入正确的WiFi密码");
			} else {
				progressBar.setProgress(msg.what);
			}
		} else if ("error".equals(msg.obj)) {
			stopConfig();
			deviceAddFailDailog("wifi配置失败，请输入正确的WiFi密码");
		}
		switch (msg.what) {
		case DSMControl.ADD_DOOR_WIFI_SUCCESS:
			// The lock accepted the credentials, so DSMControl is next asked to check its WiFi
			// connection.
			mDSMControl.detectionWifi(SmartDoorLockConfigActivity.deviceMac, activity.mSoftwareVersion);
			break;
		case DSMControl.ADD_DOOR_WIFI_FAIL:
			isOnClick = true;
			String errorMsg1010 = (String) msg.obj;
			if (PromptNotBluetooth.isBluetoothOffMessage(errorMsg1010)) {
				PromptNotBluetooth.notBluetoothDialog(getActivity(), errorMsg1010, cut_wifi);
			} else {
				deviceAddFailDailog("WiFi设置失败，" + errorMsg1010);
			}
			stopConfig();
			break;
		case DSMControl.WIFI_DETECTION_SUCCESS:
			// stopConfig removes any pending poll first, and polling then starts again either way.
			if (activity.isWifiOk) {
				stopConfig();
			}
			startCheckStatus(CHECK_TIME_INTERVAL);
			break;
		case DSMControl.WIFI_DETECTION_FAIL:
			isOnClick = true;
			String errorMsg = (String) msg.obj;
			if (PromptNotBluetooth.isBluetoothOffMessage(errorMsg)) {
				PromptNotBluetooth.notBluetoothDialog(getActivity(), errorMsg, cut_wifi);
			} else {
				deviceAddFailDailog("wifi检测失败，" + errorMsg);
			}
			stopConfig();
			break;
		// The obj text is split on "%" and its fourth field is checked. For example, "a%b%c%yes"
		// yields "yes", which ends polling, closes the loading dialog and moves the activity on
		// via selectLabel. Any other value leaves polling running.
		case 127:
			String[] strings = (msg.obj + "").split("%");
			String backMsg = strings[3];
			LogUtil.logMsg(null, "SmartLock== backmsg = " + backMsg);
			if ("yes".equals(backMsg)) {
				isOnClick = true;
				stopConfig();
				Toast.makeText(getActivity(), "WiFi设置成功", Toast.LENGTH_LONG).show();
				activity.closeLoadingDialog();
				stopCheckStatus();
				activity.selectLabel();
			}
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelbtn:
			if (isOnClick) {
				stopConfig1();
			} else {
				Toast.makeText(getActivity(), "正在配置中，请稍后...", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.confirmbtn:
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			// With no adapter, or with Bluetooth off, the system is asked to enable it and the
			// click ends; the user must tap confirm again.
			if (adapter == null || !adapter.isEnabled()) {
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, 123);
				return;
			}
			// Without a WiFi connection there is no SSID to send, so a help screen opens instead.
			if (!NetUtil.isWifiConnected(getContext())) {
				Intent intent = new Intent(getContext(), ConfigHelp2Activity.class);
				intent.putExtra("tips", true);
				startActivity(intent);
				return;
			}
			if (getActivity() instanceof SmartDoorLockConfigActivity) {
				if (!((SmartDoorLockConfigActivity) getActivity()).isGetWiFiSSIDSuccess()) {
					return;
				}
			}
			// Sent before the busy check, so it goes out even while a configuration is running.
			mMinaService.requestMina(28);

			if (isOnClick) {
				// Configuration is not started here; when the prompt is dismissed, the activity's
				// onActExe(7) runs.
				PromptNotBluetooth.notBluetoothView(getActivity(), new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						if (getActivity() instanceof SmartDoorLockConfigActivity) {
							((SmartDoorLockConfigActivity)getActivity()).onActExe(7);
						}
					}
				});
			} else {
				Toast.makeText(getActivity(), "正在配置中，请稍后...", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.eye:
			showOrHidePassword();
			// Changing the input type can move the cursor, so it is put back at the end of the
			// text.
			pwdet.setSelection(pwdet.getText().length());
			break;
		case R.id.cut_wifi:
			Intent wifiSetting = new Intent();
			wifiSetting.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
			startActivity(wifiSetting);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取连接以后的wifi的SSID
	 * 
	 * @return ssid
	 */
	private String getConnectWifiSSID() {
		String wifiSSID = "";
		try {
			// 获取当前正在使用的wifi网络状态
			WifiManager wifiManager = (WifiManager) activity.getApplicationContext()
					.getSystemService(activity.WIFI_SERVICE);
			// 获取当前正在使用的wifi信息
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// getSSID returns the name wrapped in quotes, which are stripped. Any exception is
			// printed and the initial value is returned.
			wifiSSID = wifiInfo.getSSID().replace("\"", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wifiSSID;
	}

	/**
	 * Used by cancel: resets the flags and the progress UI but leaves status polling and the
	 * cancel button as they are.
	 */
	public void stopConfig1() {
		stopProgress();
		confirmbtn.setVisibility(View.VISIBLE);
		confirmbtndeep.setVisibility(View.INVISIBLE);
		progressBar.setProgress(0);
		progressBar.setVisibility(View.GONE);
	}

	private void stopProgress() {
		isTimerStart = false;
		isOnClick = true;
	}

	/**
	 * Full reset used on success, failure and timeout, which also stops polling and hides cancel.
	 * The progress thread stops at its next check of isTimerStart.
	 */
	public void stopConfig() {
		stopProgress();
		stopCheckStatus();
		confirmbtn.setVisibility(View.VISIBLE);
		confirmbtndeep.setVisibility(View.INVISIBLE);
		progressBar.setProgress(0);
		progressBar.setVisibility(View.GONE);
		cancelbtn.setVisibility(View.GONE);
	}

	/**
	 * Each call replaces progressThread, so an older thread still sleeping finds it is no longer
	 * current and exits.
	 */
	private void startProgress() {
		isTimerStart = true;
		progressThread = new Thread() {
			@Override
			public void run() {
				while (isTimerStart && progressThread == this) {
					try {
						Thread.sleep(1000);
						// 每隔1000ms发送handler信息调整进度
						Message msg = new Message();
						// The next value is sent rather than set here, since the bar is updated on
						// the handler's thread in handleMessage.
						if (progressBar.getProgress() < CONFIG_TOTAL_TIME) {
							msg.obj = "updateProgress";
							msg.what = progressBar.getProgress() + 1;
							handler.sendMessage(msg);
						} else {
							// The tick that sets the bar to 40 does not end the attempt. Once this
							// thread sees 40, it waits one more second and sends "error", so the
							// timeout comes about 42 seconds after start.
							Thread.sleep(1000);
							msg.obj = "error";
							msg.what = 200;
							handler.sendMessage(msg);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				super.run();
			}
		};
		progressThread.start();
	}

	private void stopCheckStatus() {
		timerHandler.removeCallbacks(checkStatusTask);
	}

	private void startCheckStatus(long delay) {
		timerHandler.postDelayed(checkStatusTask, delay);
	}

	/**
	 * wifi配置失败的提示弹窗
	 */
	private void deviceAddFailDailog(String s) {
		// Each call builds a new popup and stores it in dialogPop, so the listener below dismisses
		// the latest one.
		dialogPop = DialogUtil.initPop2(getActivity(), null, s, listener, -1);
		dialogPop.showAtLocation(confirmbtndeep, Gravity.CENTER, 0, 0);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (dialogPop != null) {
				dialogPop.dismiss();
			}
		}
	};

	public void start() {
		isOnClick = false;
		// Marks the fragment busy and sends the trimmed password with the current SSID. It then
		// swaps confirm for the progress bar and cancel before ticking starts.
		devicePwd = pwdet.getText().toString().trim();
		mDSMControl.setConnectWiFi(SmartDoorLockConfigActivity.deviceMac, currSSID, devicePwd,
				activity.mSoftwareVersion);
		confirmbtn.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		confirmbtndeep.setVisibility(View.VISIBLE);
		cancelbtn.setVisibility(View.VISIBLE);
		startProgress();
	}
}
