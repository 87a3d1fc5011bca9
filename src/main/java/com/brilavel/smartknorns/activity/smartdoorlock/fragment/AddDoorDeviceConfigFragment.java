/*
 * Drives the door-lock pairing screen. The user taps confirm and is shown a Bluetooth notice, and
 * start() shows a progress ring, starts a background ticker and asks DSMControl to add the lock.
 * Ticks and DSMControl results all reach one Handler whose callback is this fragment.
 * handleMessage is therefore the one place that moves the ring, shows the failure or already-bound
 * popup, and on success stores the device and its shortcut before asking for a name. isOnClick
 * gates the buttons while a run is active. isTimerStart and timerThread are shared with the ticker
 * thread. onCreateView must run before start(), which uses the views and mDSMControl it creates.
 */
package com.brilavel.smartknorns.activity.smartdoorlock.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brilavel.smartknorns.activity.smartdoorlock.SmartDoorLockConfigActivity;
import com.brilavel.smartknorns.activity.smartdoorlock.biz.DSMCheck;
import com.brilavel.smartknorns.activity.smartdoorlock.biz.DSMControl;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.PromptNotBluetooth;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.biz.MinaService;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.DialogUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.MulDeviceUtil;
import com.brilavel.smartknorns.commonutil.handler.AnimationHandler;
import com.brilavel.smartknorns.component.RoundProgressBar;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartplugcronus.R;

/**
 * 门锁硬件配置
 */
public class AddDoorDeviceConfigFragment extends Fragment implements View.OnClickListener, Handler.Callback {

	/**
	 * Upper bound handed to the progress ring in initView.
	 */
	private static final int CONFIG_TOTAL_TIME = 40;

	private View rootView;

	private RoundProgressBar addDoorProgressRound;
	private TextView configExplain1;
	private ImageView addDoorConfirmbtn;
	private ImageView addDoorCancelbtn;
	private ImageView confirmbtndeep;
	/**
	 * Holds only the most recently shown popup; the shared listener dismisses whatever this field
	 * points to, so a newer popup replaces the one it can close.
	 */
	private PopupWindow dialogPop;

	private Handler handler;
	/**
	 * Set by startProgress and cleared by stopProgress; the ticker loops only while this is true
	 * and timerThread still refers to itself.
	 */
	private boolean isTimerStart = false;
	private volatile Thread timerThread;
	/**
	 * False from start() until stopConfig or a DSMControl result resets it; while false, the
	 * cancel and confirm taps only show a wait toast.
	 */
	public boolean isOnClick = true;
	private boolean isAgain = true;

	private DSMCheck mDSMCheck;
	private DSMControl mDSMControl;

	private SmartDoorLockConfigActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.add_door_device_layout, container, false);
		activity = (SmartDoorLockConfigActivity) getActivity();
		// Built on the thread running onCreateView, so every message from the ticker, DSMCheck and
		// DSMControl is handled by handleMessage on that thread.
		handler = new Handler(this);
		initView();

		mDSMCheck = DSMCheck.getInstance(activity.mContext, handler);
		mDSMControl = new DSMControl(activity.mContext, handler);

		//加载设备信息
		mDSMCheck.getAllDevInfo(SmartDoorLockConfigActivity.username);
		return rootView;
	}

	/**
	 * 初始化View
	 * */
	private void initView() {
		addDoorProgressRound = (RoundProgressBar) rootView.findViewById(R.id.progressRound);
		configExplain1 = (TextView) rootView.findViewById(R.id.config_explain1);
		addDoorConfirmbtn = (ImageView) rootView.findViewById(R.id.confirmbtn);
		addDoorCancelbtn = (ImageView) rootView.findViewById(R.id.cancelbtn);
		confirmbtndeep = (ImageView) rootView.findViewById(R.id.confirmbtndeep);

		AnimationHandler.showConfigureAnimation(getActivity(), confirmbtndeep);

		addDoorProgressRound.setMax(CONFIG_TOTAL_TIME);
		addDoorProgressRound.setOnClickListener(this);
		addDoorConfirmbtn.setOnClickListener(this);
		addDoorCancelbtn.setOnClickListener(this);
		confirmbtndeep.setOnClickListener(this);
	}

	/**
	 * 停止配网
	 * */
	private void stopConfig1(View view) {
		// Unlike stopConfig, this leaves isOnClick as it is, since it is only reached when it is
		// already true, and it hides the tapped view, which is the cancel button.
		stopProgress();
		addDoorConfirmbtn.setVisibility(View.VISIBLE);
		view.setVisibility(View.GONE);
		confirmbtndeep.setVisibility(View.INVISIBLE);
		addDoorProgressRound.setProgress(0);
		addDoorProgressRound.setVisibility(View.GONE);
	}

	/**
	 * 停止进度条
	 * */
	private void stopProgress() {
		isTimerStart = false;
		timerThread = null;
	}

	/**
	 * 开始进度条
	 * */
	private void startProgress() {
		isTimerStart = true;
		// Background ticker. It runs until stopProgress clears it or a newer ticker replaces it,
		// and a stopped or replaced ticker sends no further message.
		timerThread = new Thread() {
			@Override
			public void run() {

				while (isTimerStart && timerThread == this) {
					try {
						// One tick every 1500 ms; each message carries the next value in what,
						// e.g. progress 7 sends what 8, and handleMessage applies it on the
						// handler thread.
						Thread.sleep(750 + 750);
						Message msg = new Message();
						if (addDoorProgressRound.getProgress() < 100) {
							msg.obj = "updateProgress";
							msg.what = addDoorProgressRound.getProgress() + 1;
							if (timerThread == this) {
								handler.sendMessage(msg);
							}
						} else {
							// Once the ring reports 100 or more, the ticker waits 2 more seconds
							// and sends "error"; handleMessage then calls stopConfig, which clears
							// isTimerStart and ends this loop.
							Thread.sleep(2000);
							msg.what = 200;
							msg.obj = "error";
							if (timerThread == this) {
								handler.sendMessage(msg);
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				super.run();
			}
		};
		timerThread.start();
	}

	/***
	 * UI监听，以按钮id判断
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();

		if (id == R.id.cancelbtn) {
			if (isOnClick) {
				stopConfig1(view);
			} else {
				Toast.makeText(getActivity(), "\u6b63\u5728\u914d\u7f6e\u4e2d\uff0c\u8bf7\u7a0d\u540e...", Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.confirmbtn
				|| id == R.id.progressRound) {
			// A missing phone number takes priority: only the notice popup is shown and no pairing
			// step starts.
			if (!activity.isTelephone) {  //判断本地是否有手机号
				userTelephone();
			} else {
				if (isOnClick) {
					// Pairing is not started here; dismissing the Bluetooth notice hands control
					// to the activity through onActExe.
					PromptNotBluetooth.notBluetoothView(getActivity(), new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (getActivity() instanceof SmartDoorLockConfigActivity) {
								((SmartDoorLockConfigActivity) getActivity()).onActExe(4);
							}
						}
					});
				} else {
					Toast.makeText(getActivity(), "\u6b63\u5728\u914d\u7f6e\u4e2d\uff0c\u8bf7\u7a0d\u540e...", Toast.LENGTH_SHORT).show();
				}
			}

		}
	}

	/**
	 * 设备存在dailog
	 * */
	private void deviceExistDailog() {
		dialogPop = DialogUtil.initPop2(getActivity(), getActivity().getResources().getString(R.string.door_has_been_bound), getActivity().getResources().getString(R.string.door_has_bound_msg), listener, R.drawable.doorlock_bound);
		dialogPop.showAtLocation(confirmbtndeep, Gravity.CENTER, 0, 0);
	}

	/**
	 * 设备连接失败dailog
	 * */
	private void deviceAddFailDailog() {
		dialogPop = DialogUtil.initPop2(getActivity(), getActivity().getResources().getString(R.string.door_config_fail), getActivity().getResources().getString(R.string.door_config_fail_msg), listener, R.drawable.fail_config_icon);
		dialogPop.showAtLocation(confirmbtndeep, Gravity.CENTER, 0, 0);
	}

	/**
	 * 用户手机号
	 * */
	private void userTelephone() {
		dialogPop = DialogUtil.initPop2(getActivity(), getResources().getString(R.string.username_no_tel), null, listener, -1);
		dialogPop.showAtLocation(confirmbtndeep, Gravity.CENTER, 0, 0);
	}

	/**
	 * Shared by all three popups; it closes whichever popup dialogPop currently holds.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (dialogPop != null) {
				dialogPop.dismiss();
			}
		}
	};

	@Override
	public boolean handleMessage(Message msg) {

		// Tick messages move the ring to msg.what, unless the ring already reports 100 or more, in
		// which case the run is treated as failed and stopped.
		if ("updateProgress".equals(msg.obj)) {
			LogUtil.logMsg(activity, "addDevice++1 == " + msg.obj);
			if (addDoorProgressRound.getProgress() >= 100) {
				LogUtil.logMsg(activity, "addDevice++2 == " + msg.obj);
				deviceAddFailDailog();
				stopConfig();
			} else {
				addDoorProgressRound.setProgress(msg.what);
			}
		} else if ("error".equals(msg.obj)) {
			LogUtil.logMsg(activity, "addDevice++3 == " + msg.obj);
			deviceAddFailDailog();
			stopConfig();
		}
		// Runs on every message after the string checks, keyed only on msg.what.
		switch (msg.what) {
			case DSMControl.ADD_DOOR_SUCCESS_ONLINE:
				isAgain = true;
				isOnClick = true;
				mDSMControl.openRecord(SmartDoorLockConfigActivity.deviceMac);
				// The payload is split on '%', e.g. "12%V3" gives fingeruser number "12" and
				// version "V3"; it must contain a '%' or the [1] lookup throws.
				String reString = "" + msg.obj.toString();
				activity.mFingeruserdnum = reString.split("%")[0];
				activity.mSoftwareVersion = reString.split("%")[1];
				//保存门锁设置
				DeviceModel deviceModel = DeviceDao.getDeviceByMac(getActivity(), SmartDoorLockConfigActivity.deviceMac.replace(":", "-").toLowerCase());
				// Both branches write the same fields; only insert versus update differs.
				if (deviceModel == null) {
					deviceModel = new DeviceModel();
					deviceModel.setDoorType(SmartDoorLockConfigActivity.deviceType);
					deviceModel.setMac(SmartDoorLockConfigActivity.deviceMac.replace(":", "-").toLowerCase());
					deviceModel.setMulIndex(SmartDoorLockConfigActivity.deviceMac);
					deviceModel.setUsbName1(activity.mSoftwareVersion);
					deviceModel.setVersion(72);
					deviceModel.setDefaultName(getActivity());
					DeviceDao.saveDevice(getActivity(), deviceModel);
				} else {
					deviceModel.setDoorType(SmartDoorLockConfigActivity.deviceType);
					deviceModel.setMac(SmartDoorLockConfigActivity.deviceMac.replace(":", "-").toLowerCase());
					deviceModel.setMulIndex(SmartDoorLockConfigActivity.deviceMac);
					deviceModel.setVersion(72);
					deviceModel.setUsbName1(activity.mSoftwareVersion);
					deviceModel.setDefaultName(getActivity());
					DeviceDao.updateDevice(getActivity(), deviceModel);
				}

				// Re-read after saving so mDeviceModel carries the stored id, which becomes the
				// shortcut's relatedid below.
				activity.mDeviceModel = DeviceDao.getDeviceByMac(getActivity(), SmartDoorLockConfigActivity.deviceMac.replace(":", "-").toLowerCase());
				//保存快捷方式
				ShortCutModel shortCutModel = ShortcutDao.getDeviceShortcut(getActivity(), SmartDoorLockConfigActivity.deviceMac.replace(":", "-").toLowerCase());
				if (shortCutModel == null) {
					shortCutModel = new ShortCutModel();
					shortCutModel.setDeviceMac(SmartDoorLockConfigActivity.deviceMac.replace(":", "-").toLowerCase());
					shortCutModel.setIcon(DataUtil.getIcon(activity.mDeviceModel.getVersion()));
					shortCutModel.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
					shortCutModel.setOrderNo(ShortcutDao.getShortcutCount(getActivity()));
					shortCutModel.setRelatedid(activity.mDeviceModel.getId());
					shortCutModel.setShortcutType("device");
					shortCutModel.setTitle(MulDeviceUtil.getMulDeviceTitle(activity.mDeviceModel, ""));
					ShortcutDao.saveShortcut(getActivity(), shortCutModel);
					// If the shortcut still cannot be found after the ShortcutDao save, it is
					// saved again through the activity's db.
					ShortCutModel shortCutModel2 = ShortcutDao.getDeviceShortcut(getActivity(), SmartDoorLockConfigActivity.deviceMac.replace(":", "-").toLowerCase());
					if (shortCutModel2 == null) {
						activity.db.save(shortCutModel);
					}
				} else {
					shortCutModel.setDeviceMac(SmartDoorLockConfigActivity.deviceMac.replace(":", "-").toLowerCase());
					shortCutModel.setIcon(DataUtil.getIcon(activity.mDeviceModel.getVersion()));
					shortCutModel.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
					shortCutModel.setOrderNo(ShortcutDao.getShortcutCount(getActivity()));
					shortCutModel.setRelatedid(activity.mDeviceModel.getId());
					shortCutModel.setShortcutType("device");
					shortCutModel.setTitle(MulDeviceUtil.getMulDeviceTitle(activity.mDeviceModel, ""));
					ShortcutDao.updateShortcut(getActivity(), shortCutModel);
					activity.db.update(shortCutModel);
				}
				// The follow-up requests run before stopConfig resets the screen and the rename
				// dialog opens last.
				deleteHistoryRecord();//配置成功则删除所有历史记录
				activity.mainBind();//绑定设备和用户
				activity.addFriends();//添加用户信息
				stopConfig();
				inputName();
				break;
			case DSMControl.ADD_DOOR_ERROR:
				// stopConfig runs before any branch, so the ring is reset whichever message
				// arrived.
				isOnClick = true;
				stopConfig();
				// A Bluetooth-off message only shows the failure popup; the break skips the toast
				// below.
				if (PromptNotBluetooth.isBluetoothOffMessage((String) msg.obj)) {
					deviceAddFailDailog();
					break;
				}
				if ("\u6b64\u8bbe\u5907\u5df2\u5b58\u5728".equals(msg.obj) || "\u9501\u5177\u5df2\u88ab\u6ce8\u518c\uff0c\u8bf7\u6e05\u7a7a\u9501\u5177\u540e\u91cd\u65b0\u6ce8\u518c".equals(msg.obj)) {
					deviceExistDailog();
				} else if (getActivity().getResources().getString(R.string.error_onbluetooth).equals(msg.obj)) {
					activity.showToast(R.string.adddevice_fail);
				} else if (activity.getResources().getString(R.string.adddevice_error_net).equals(msg.obj)) {
					LogUtil.logMsg(activity, "addDevice++4 == " + msg.obj);
					deviceAddFailDailog();
				} else {
					LogUtil.logMsg(activity, "addDevice++5 == " + msg.obj);
					deviceAddFailDailog();
				}
				// Every other error also shows its raw text as a toast after the popup.
				Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

	/**删除所有历史记录*/
	private void deleteHistoryRecord() {
		if (activity.mDeviceModel != null) {
			// Does nothing until mDeviceModel is set, which the success branch does just before
			// calling this.
			MinaService minaService = new MinaService(getActivity(), handler, activity.mDeviceModel);
			minaService.requestMina(24);
		}
	}

    /** 输入设备名称*/
    private void inputName() {
        // The normalized MAC serves as both title and deviceMac; dismissing the dialog calls
        // switchCur on the hosting activity.
        Bundle bundle = new Bundle();
        bundle.putString("title", SmartDoorLockConfigActivity.deviceMac.replace(":", "-").toLowerCase());
        bundle.putString("type", "xddoorlock");
        bundle.putString("deviceType", "xddoorlock");
        bundle.putString("deviceMac", SmartDoorLockConfigActivity.deviceMac.replace(":", "-").toLowerCase());
        bundle.putBoolean("isConfig", true);
        bundle.putString("updatetitle", "\u914d\u7f6e\u6210\u529f\uff0c\u4fee\u6539\u9501\u5177\u540d\u79f0");

        RenameDialog pictDialog = new RenameDialog(getContext());
        pictDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (getActivity() instanceof SmartDoorLockConfigActivity) {
                    ((SmartDoorLockConfigActivity) getActivity()).switchCur();
                }
            }
        });
        pictDialog.setBundle(bundle);
        pictDialog.show();
    }

	/**
	 * 开始配置
	 * */
	public void start() {
		// isOnClick drops first so taps during the run only show the wait toast.
		isOnClick = false;
		startProgress();

		// The outcome comes back later as ADD_DOOR_SUCCESS_ONLINE or ADD_DOOR_ERROR through
		// handleMessage.
		mDSMControl.addDoor(SmartDoorLockConfigActivity.username, activity.mLoginUserNickName, SmartDoorLockConfigActivity.deviceMac, SmartDoorLockConfigActivity.deviceType);

		addDoorConfirmbtn.setVisibility(View.INVISIBLE);
		addDoorProgressRound.setVisibility(View.VISIBLE);
		confirmbtndeep.setVisibility(View.VISIBLE);
		addDoorCancelbtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy() {
		// Stops the ticker and drops queued messages so none reach handleMessage after the
		// fragment is destroyed.
		stopProgress();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 停止配置
	 * */
	public void stopConfig() {
		// Ends the ticker and puts the buttons and ring back to their idle state; called on
		// success, on every error and on timeout.
		stopProgress();
		isOnClick = true;
		addDoorConfirmbtn.setVisibility(View.VISIBLE);
		confirmbtndeep.setVisibility(View.INVISIBLE);
		addDoorProgressRound.setProgress(0);
		addDoorProgressRound.setVisibility(View.GONE);
		addDoorCancelbtn.setVisibility(View.GONE);
	}

}
