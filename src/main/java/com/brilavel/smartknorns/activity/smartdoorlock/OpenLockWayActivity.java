/*
 * Manages how one door lock, identified by the "sdkmac" extra, can be opened: a shake-to-open
 * switch and an entry to the temporary password screen. onCreate reads the extras and the saved
 * switch state, builds the views, then asks DSMCheck for the lock's details. DSMControl and
 * DSMCheck both report back through one Handler bound to this activity, and handleMessage applies
 * their results. Toggling the switch records the requested state in isCheckState, shows a progress
 * dialog and sends an update. Success commits that state to isOpenShake and preferences, while
 * failure or timeout puts the switch back to isOpenShake.
 */
package com.brilavel.smartknorns.activity.smartdoorlock;

import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.smartdoorlock.biz.DSMCheck;
import com.brilavel.smartknorns.activity.smartdoorlock.biz.DSMControl;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.LockInfo;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.PromptNotBluetooth;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.SuperProgressDialog.OnTimeOutListener;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.component.SwitchButton.OnChangedListener;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

/**
 * Description:开锁方式管理
 * 
 */
public class OpenLockWayActivity extends RootActivity implements Callback {

	public static final String SMARTDOOR_SPKEY_NAME = "smartdoor";
	/**
	 * Used as a prefix: the lock's sdkmac is appended, so each lock keeps its own flag. For
	 * example, mac "AB12" gives the key "shakeOpenDoorAB12".
	 */
	public static final String SMARTDOOR_KEY_NAME = "shakeOpenDoor";
	private RelativeLayout temporary_open_lcok_password; // 临时开锁密码
	private SwitchButton push_switch; // 摇一摇开门开关
	/**
	 * The last confirmed state, which is the value the switch reverts to on failure or timeout.
	 */
	private boolean isOpenShake = false; // 摇一摇开门开启关闭状态
	private DSMControl mDSMControl;

	private ProgressDialog pDialog;
	private String sdkmac;
	private String mSoftwareVersion;
	private String mLockTemppassNum;
	private SensorManager mSensorManager;
	private DSMCheck mDSMCheck;
	private Handler handler;
	private LockInfo mLockInfo;
	/**
	 * The state the user requested. It stays pending until the server replies.
	 */
	private boolean isCheckState;// 获取需要设置的状态
	private String username;
	private String oldPassword;
	private boolean isShowHint = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_lock_way);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
		// Shared by DSMControl and DSMCheck, so all their replies arrive in handleMessage on this
		// activity's thread.
		handler = new Handler(this);
		// Assumes the starting intent carries an extras bundle. If it has none, getExtras()
		// returns null and this line throws.
		sdkmac = getIntent().getExtras().getString("sdkmac");
		mSoftwareVersion = getIntent().getExtras().getString("softwareVersion");
		mLockTemppassNum = getIntent().getExtras().getString("lockTemppassNum");
		username = LocalInfoUtil.getValueFromSP(OpenLockWayActivity.this, "userinfo", "username");
		mDSMControl = new DSMControl(this, handler);
		isOpenShake = LocalInfoUtil.getBooleanValueFromSP2(OpenLockWayActivity.this, SMARTDOOR_SPKEY_NAME, SMARTDOOR_KEY_NAME + sdkmac);

		initCommonHeader();
		initTop();
		initView();

		mDSMCheck = new DSMCheck(this, handler);
		// Any exception from the lookup is swallowed. mLockTemppassNum then keeps the value passed
		// in the extras.
		try {
			mDSMCheck.getDevInfoByMac(username, sdkmac);
		} catch (Exception e) {
		}
	}

	@Override
	public void initHongMiHeader() {

	}

	private void initTop() {
		commen_top_bar.setBackgroundResource(R.color.bamboo_green);
		commonheadertitle.setText(getResources().getString(R.string.opendoor_way_manage_txt));
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commonheaderrightbtn.setVisibility(View.GONE);
	}

	private void initView() {
		temporary_open_lcok_password = (RelativeLayout) findViewById(R.id.temporary_open_lcok_password);
		push_switch = (SwitchButton) findViewById(R.id.push_switch);
		push_switch.setChecked(isOpenShake);
		temporary_open_lcok_password.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(OpenLockWayActivity.this, TemporaryPasswordActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("sdkmac", sdkmac);
				bundle.putString("softwareVersion", mSoftwareVersion);
				bundle.putString("lockTemppassNum", mLockTemppassNum);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		push_switch.setOnChangedListener(new OnChangedListener() {

			@Override
			public void OnChanged(SwitchButton chkSwitch, boolean checkState) {
				isCheckState = checkState;
				loadingDialog();
				// 摇一摇开门开关
				if (isCheckState) {
					// A checked switch sends "2" and an unchecked one sends "0".
					mDSMControl.updatePhoneOpenType(username, sdkmac, "2");
				} else {
					mDSMControl.updatePhoneOpenType(username, sdkmac, "0");
				}
				// The switch shows the requested state before the reply arrives. handleMessage or
				// the timeout then either keeps it or reverts it.
				push_switch.setChecked(isCheckState);
			}
		});
	}

	/**
	 * Returning false lets the Handler's own handleMessage run as well. Codes not listed in the
	 * switch are ignored.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case DSMControl.UPDATE_PHONE_OPEN_TYPE_SUCCESS: // open type updated
			push_switch.setChecked(isCheckState);
			isOpenShake = isCheckState;

			closeLoadingDialog();
			// 在改变之后，将状态保存到本地
			LogUtil.logMsg(null, "SmartLock== SMARTDOOR_SPKEY_NAME = " + SMARTDOOR_SPKEY_NAME);
			LogUtil.logMsg(null, "SmartLock== SMARTDOOR_KEY_NAME = " + SMARTDOOR_KEY_NAME + sdkmac);
			// The state is saved only after the server confirms it, so a failed toggle never
			// reaches preferences.
			LocalInfoUtil.saveValue(OpenLockWayActivity.this, SMARTDOOR_SPKEY_NAME, SMARTDOOR_KEY_NAME + sdkmac, isCheckState);
			break;
		case DSMControl.UPDATE_PHONE_OPEN_TYPE_FAIL: // not a bluetooth lock
			 // For this code, msg.obj is expected to hold a String message to show.
			 PromptNotBluetooth.notBluetoothDialog(this, (String)msg.obj, temporary_open_lcok_password);
			
			 closeLoadingDialog();
			 push_switch.setChecked(isOpenShake);
			break;
		case DSMCheck.SINGLE_GET_DEVICE_LIST_INFO_SUCCESS: // lock info received
			mLockInfo = (LockInfo) msg.obj;
			// Replaces the value from the extras, so later opens of the temporary password screen
			// pass the fetched count.
			mLockTemppassNum = mLockInfo.getLockTemppassNum();
			break;
		}

		return false;
	}

	private void loadingDialog() {
		// If no reply closes the dialog before the timeout passed here, the listener below reverts
		// the switch.
		pDialog = ShowDialogUtil.showSuperProgressDiaglog(this, getResources().getString(R.string.waiting), getString(R.string.loading), 5000, new OnTimeOutListener() {
			@Override
			public void onTimeOut(SuperProgressDialog arg0) {
				// This guard means a timeout that fires after a reply has already dismissed the
				// dialog does not undo the confirmed state.
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
					// 超时时将开关重置回最初状态
					push_switch.setChecked(isOpenShake);
					Toast.makeText(OpenLockWayActivity.this, OpenLockWayActivity.this.getResources().getString(R.string.timeout), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Safe to call even when no dialog was ever created or it has already timed out.
	 */
	private void closeLoadingDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent arg0) {
	}

	@Override
	public void doReceive(Intent arg0) {
	}
}
