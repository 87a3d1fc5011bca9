/*
 * Drives the screen for one smart door lock, chosen by the "mac" extra that must be in the
 * launching intent. The main-thread Handler receives every result, including lock info from
 * DSMCheck, open-door results from DSMControl, battery data from MinaService and the firmware
 * description from a background Looper thread, and it updates the shared fields and views. Once
 * lock info arrives, the fields copied from it feed the popup menu's launches of other screens.
 * When shake-to-open is enabled, accelerometer events post a timed burst of shake messages that
 * trigger the open command. A pager with two record pages stays in step with two radio buttons.
 */
package com.brilavel.smartknorns.activity.smartdoorlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.elrovia.core.BLEConfig;
import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.AuthDeviceListActivity;
import com.brilavel.smartknorns.activity.DeviceDetailInfoActivity;
import com.brilavel.smartknorns.activity.smartdoorlock.adapter.TabFragmentPagerAdapter;
import com.brilavel.smartknorns.activity.smartdoorlock.biz.DSMCheck;
import com.brilavel.smartknorns.activity.smartdoorlock.biz.DSMControl;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.LockInfo;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.biz.MinaService;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.Base64Util;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaRequestTool;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.GetDoorLockDataEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SmartLockMainActivity extends RootActivity implements Handler.Callback, SensorEventListener {
	RadioGroup doorlock_radio_group;
	
	RadioButton doorlock_radio_button1;
	
	RadioButton doorlock_radio_button2;
	
	ViewPager doorlock_record_pager;
	
	RelativeLayout lock_message_puch;
	
	TextView qwewq;
	
	TextView electric_time_tv;
	
	ImageView electric_iv;
	
	/**
	 * Moves the pager to page 0 and checks the first radio button. The page listener would do the
	 * same check on the page change, so calling it directly keeps the buttons right even if the
	 * page is already selected.
	 */
	public void showOpenDoorRecord(){
		doorlock_record_pager.setCurrentItem(0);
		showOpenDoorRecordView();
	}
	
	ImageView usinghelp_iv;
	
	public void usinghelp(){
		DataUtil.openWeb(this, getResources().getString(R.string.url_usinghelp));
	}
	
	/**
	 * Sets both buttons explicitly rather than relying on the group, so the pair never shows two
	 * checked states.
	 */
	private void showOpenDoorRecordView() {
		doorlock_radio_button1.setChecked(true);
		doorlock_radio_button2.setChecked(false);
	}
	
	/**
	 * Mirror of showOpenDoorRecord for page 1.
	 */
	public void showAlarmRecord(){
		doorlock_record_pager.setCurrentItem(1);
		showAlarmRecordView();
	}

	private void showAlarmRecordView() {
		doorlock_radio_button1.setChecked(false);
		doorlock_radio_button2.setChecked(true);
	}

	private static final String			TAG							= "SmartLockMainActivity";
	public Toast						mToast						= null;
	/**
	 * Static, so it outlives this instance. onDestroy clears it to let the old view go.
	 */
	public static TextView				text;
	/**
	 * Guards against starting a second shake sequence. It is static, it is set in onSensorChanged,
	 * and it is cleared only when a shake open-door success or failure message arrives.
	 */
	public static boolean				isShake						= false;

	private MinaService                 minaService;
	
	private int							mWifiState;
	/**
	 * what codes for mHandler. NEW_VERSION comes from minaListener, and the shake codes come from
	 * the sensor thread. MSG_CLOSE_DIALOG comes from the delayed post in onResume.
	 */
	private static final int			SET_PUSH_STATE_MSG			= 3000;
	private static final int			NEW_VERSION				= 2;
	private static final int			START_SHAKE				= 4000;
	private static final int			AGAIN_SHAKE				= 4001;
	private static final int			END_SHAKE				= 4002;
	private static final int			INIT_LOCK_DOOR_SDK		= 4003;
	private static final int			MSG_CLOSE_DIALOG		= 4004;
	/**
	 * Both are built in initData with mHandler and send their results back to handleMessage.
	 * onDestroy nulls them.
	 */
	private DSMCheck					mDSMCheck;
	private DSMControl					mDSMControl;
	private Handler						mHandler;
	private ViewPager.OnPageChangeListener	mOnPageChangeListener;

	/**
	 * Set through the public setters and cleared in onStop. showNoWifiToast only speaks when both
	 * are true.
	 */
	private boolean						hasOpenRecord;
	private boolean						hasAlarmRecord;

	/**
	 * Taken from the lock's user open type in initDevInfo. While false, onSensorChanged ignores
	 * every event.
	 */
	private boolean isOpenShake = false;
	private ImageButton					scene_control_menu;
	private TextView					scene_control_menu_info, scene_control_menu_share,
										scene_control_menu_edit, scene_control_menu_wifi,
										scene_control_menu_push, scene_control_menu_open;
	private PopupWindow					pop;

	private FragmentManager				mFragmentManager;
	private FragmentTransaction			mFragmentTransaction;
	private TabFragmentPagerAdapter		mViewPagerAdapter;

	private TextView					hongmi_header_title;
	private DeviceModel					mDeviceModel;
	private LockInfo					lockInfo;
	private String						mDeviceMac;

	private ProgressDialog				pDialog;

	private String						username					= "";
	/**
	 * Only ever reset in the loading dialog's timeout callback.
	 */
	private boolean						isClickPushSwitch			= false;
	private String						mSoftwareVersion			= "";
	private String						mHardwareVersion			= "";
	private String						oldpassword					= "";
	private String						manageUserMobile			= "";
	private String						mChannelpassword			= "";
	private String						mUseropentype				= "";
	private String						mDeviceType					= "";
	private String						mLockTemppassNum			= "";
	private String						mLockWifissid				= "";
	private String						mMetertype					= "";
	private String						mUsOpenType					= "";
	private int							mOpentypePhone				= 0;
	private int							mFingerunuserdnum			= 0;
	/**
	 * Static, so another screen can read the last used fingerprint count. It is overwritten on
	 * each lock info load.
	 */
	public static int					mFingeruserdnum				= 0;
	private String						mLockMac;
	private String						newVersion;
	private boolean						isShow;
	private boolean						isUpdate;
	private String						mDeviceSoftInfo;
	/**
	 * Set to true when the lock's own info arrives and when the latest firmware description
	 * arrives. showDeviceInfo needs both flags before it opens the detail screen.
	 */
	private boolean						isGetVersionOk;
	private boolean						isGetNewVersionOk;
	private String						phoneMac;
	private Vibrator					mVibrator;
	private SensorManager				mSensorManager;
	private Sensor						mAccelerometerSensor;
	private AlertDialog gpsDialog;
	/**
	 * Written by the version thread and quit from the main thread, so it is volatile so that each
	 * thread sees the other's write.
	 */
	private volatile Looper				mVersionLooper;

	public DeviceModel getDeviceModel() {
		return mDeviceModel;
	}

	public int getmWifiState() {
		return mWifiState;
	}

	public void setHasOpenRecord(boolean hasOpenRecord) {
		this.hasOpenRecord = hasOpenRecord;
	}

	public void setHasAlarmRecord(boolean hasAlarmRecord) {
		this.hasAlarmRecord = hasAlarmRecord;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_lock_main);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
		ButterKnife.inject(this);
		// The handler must exist before initData, because DSMCheck, DSMControl and MinaService are
		// all given it there.
		mHandler = new Handler(this);

		initData();

		initCommonHeader();
		initTopBar();
		initView();
		// Starts the firmware description request at once, so it is likely to be ready before the
		// user opens device info.
		getNewVision();

		// 1、获得可用的BlueToothAdapter
		BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// Asks the system to turn Bluetooth on when the adapter is absent or off. onActivityResult
		// closes the screen if the user refuses.
		if (mBtAdapter == null || !mBtAdapter.isEnabled()) {
			// 2、通过一个intent来启动系统内部的Intent处理
			Intent turn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// 3、以请求码123启动，结果在onActivityResult中处理
			startActivityForResult(turn, 123);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 123 is handled. The location settings screen launched with code 0
		// falls through without effect.
		if (requestCode == 123 && resultCode != RESULT_OK) {
			finish();
		}
	}

	/**
	 * Runs the Mina update query on a new thread that owns its own Looper. The response reaches
	 * minaListener, which forwards it to mHandler as NEW_VERSION. An earlier looper is quit first,
	 * so repeated calls leave at most one such thread looping.
	 */
	private void getNewVision() {
		if (mVersionLooper != null) mVersionLooper.quit();
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					/* 后台线程需先准备消息循环 */
					Looper.prepare();
					// Saved so that a later call or onDestroy can quit this loop and end the
					// thread.
					mVersionLooper = Looper.myLooper();
					MinaRequestTool mMinaRequestTool = MinaRequestTool.getInstance(SmartLockMainActivity.this);
					mMinaRequestTool.getUpdateDescription(minaListener, "00-00-00-00-00-00",
						"nopassword", "smartdoor", "smartdoorcontent");
					// Blocks here, keeping the thread alive to deliver callbacks until quit() is
					// called.
					Looper.loop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The device is reloaded on each start so that a rename made elsewhere shows in the title.
		// Lock info is then requested again, and its result arrives as a DSMCheck message.
		if (mDeviceMac != null &&	(mDeviceModel = DeviceDao.getDeviceByMac(this, mDeviceMac)) != null) {

			commonheadertitle.setText(mDeviceModel.getName());
			// Any exception from the info request is swallowed. The screen then just keeps its old
			// lock data.
			try {
				mDSMCheck.getDevInfoByMac(username, mDeviceModel.getMulIndex());
			} catch (Exception e) {
			}
		}

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		if (mSensorManager != null) {
			// The listener is registered here and unregistered in onStop, so shake detection runs
			// only while the screen is visible.
			mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (mAccelerometerSensor != null)
				mSensorManager.registerListener(this, mAccelerometerSensor,
					SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Refreshes the title from the database after returning from another screen.
		mDeviceModel = mDeviceMac != null ? DeviceDao.getDeviceByMac(this, mDeviceMac) : null;
		if (mDeviceModel != null) commonheadertitle.setText(mDeviceModel.getName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fifteen seconds after each resume, any loading dialog still open is closed, so a stuck
		// open-door spinner cannot stay past that window.
		new android.os.Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(MSG_CLOSE_DIALOG);
			}
		}, 15 * 1000);

		mDeviceModel = mDeviceMac != null ? DeviceDao.getDeviceByMac(this, mDeviceMac) : null;
		if (mDeviceModel != null) commonheadertitle.setText(mDeviceModel.getName());
		LogUtil.logMsg(null, "onResume== mLockMac = " + mLockMac);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (mSensorManager != null) mSensorManager.unregisterListener(this);
		// The record flags are cleared so that the no-wifi toast needs both records to report
		// again after the next start.
		hasOpenRecord = false;
		hasAlarmRecord = false;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The pager may be absent if creation failed early, so the listener is removed only when
		// the pager exists.
		if(doorlock_record_pager != null){
			doorlock_record_pager.removeOnPageChangeListener(mOnPageChangeListener);
		}
		mDSMCheck = null;
		mDSMControl = null;
		text = null;
		// Ends the version thread's message loop so the thread can finish.
		if (mVersionLooper != null) mVersionLooper.quit();
		super.onDestroy();
	}

	/**
	 * Mina request type 19 is also sent once from initData.
	 */
	private void checkPushState() {
		if (minaService != null) minaService.requestMina(19);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.brilavel.smartknorns.base.RootActivity#XmppConnectionEvent(com.brilavel
	 * .smartknorns.event.XmppConnectionEvent)
	 */
	@Override
	public void XmppConnectionEvent(XmppConnectionEvent xmppConnectionEvent) {
	}

	/*
	 * (non-Javadoc)
	 * @see com.brilavel.smartknorns.base.RootActivity#doReceive(android.content.
	 * Intent)
	 */
	@Override
	public void doReceive(Intent intent) {
	}

	/**
	 * Precondition: the intent must carry extras, or getExtras() returns null and this line
	 * throws. The phone MAC is normalised to lower case with dashes, for example
	 * "AA:BB:CC:DD:EE:FF" becomes "aa-bb-cc-dd-ee-ff".
	 */
	private void initData() {
		mDeviceMac = getIntent().getExtras().getString("mac");
		username = LocalInfoUtil.getValueFromSP(this, "userinfo", "username");
		phoneMac = NetUtil.getMacAddress(this);
		phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();

		LogUtil.logMsg(this, "SmartLock== mDeviceMac = " + mDeviceMac);
		LogUtil.logMsg(this, "SmartLock== username = " + username);
		// The loading dialog opens before initDoorLock and stays up until lock info succeeds or a
		// close or timeout fires.
		mDSMCheck = new DSMCheck(this, mHandler);

		mDSMControl = new DSMControl(this, mHandler);
		loadingDialog();
		mDSMControl.initDoorLock(username);
		// Sets a process-wide BLE timeout of 15000 ms, the same span as the dialog close posted in
		// onResume.
		BLEConfig.WHOLE_TASK_TIMEOUT_INTERVAL = 15000;

		// MinaService is created only when the device is known locally. It asks for types 19 and
		// 25, and its replies come back through mHandler.
		if (mDeviceMac != null &&	(mDeviceModel = DeviceDao.getDeviceByMac(this, mDeviceMac)) != null) {
			mLockMac = mDeviceModel.getMulIndex();
			minaService = new MinaService(this, mHandler, mDeviceModel);
			minaService.requestMina(19);
			minaService.requestMina(25);
		}
	}

	/**
	 * Returns early until lockInfo has been set by a success message. A user who is not the
	 * managing account loses the push layout and the header right button.
	 */
	private void initDevInfo() {
		if (lockInfo == null) return;
		String manageaccount = lockInfo.getManageaccount();
		if (!username.equals(manageaccount)) {
			showShareUserView();
		}
		mWifiState = lockInfo.getLockWifistate();
		mSoftwareVersion = lockInfo.getSoftwareVersion();
		mHardwareVersion = lockInfo.getHardwareVersion();
		manageUserMobile = lockInfo.getManageaccount();
		oldpassword = lockInfo.getLockPassword();
		mChannelpassword = lockInfo.getChannelpassword();
		mUseropentype = lockInfo.getUseropentype();
		mOpentypePhone = lockInfo.getOpentypePhone();
		mFingerunuserdnum = lockInfo.getFingerunuserdnum();
		mFingeruserdnum = lockInfo.getFingeruserdnum();
		mDeviceType = lockInfo.getDeviceType();
		mLockTemppassNum = lockInfo.getLockTemppassNum();
		mLockWifissid = lockInfo.getLockWifissid();
		mMetertype = lockInfo.getMetertype();
		mUsOpenType = lockInfo.getUsOpenType();
		// Only the exact string "2" turns shake-to-open on. Null or any other value turns it off.
		if ("2".equals(mUsOpenType)) {
			isOpenShake = true;
		} else {
			isOpenShake = false;
		}
		// Stored per lock under "shakeOpenDoor" plus the lock MAC, so each lock keeps its own
		// setting.
		LocalInfoUtil.saveValue(SmartLockMainActivity.this, "smartdoor", "shakeOpenDoor"+mLockMac,
			isOpenShake);

		// Broadcasts the wifi state over EventBus to any subscriber, such as the record pages.
		GetDoorLockDataEvent doorLockEvent = new GetDoorLockDataEvent(mWifiState);
		EventBus.getDefault().post(doorLockEvent);
	}

	public void showNoWifiToast() {
		// Shows the toast only when both record pages have reported and the lock's wifi state is
		// 0.
		if (hasAlarmRecord && hasOpenRecord && getmWifiState() == 0) {
			ToastUtils.show(SmartLockMainActivity.this,
				getResources().getString(R.string.doorlock_no_wifi_setting),
				Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Passes the lock MAC from the device model and the version read from lockInfo. Both stay at
	 * their defaults until lock info has loaded.
	 */
	public void startWifiConfigActivity() {
		LogUtil.logMsg(this, "To Wifi setting");
		Intent intent = new Intent(SmartLockMainActivity.this, SmartDoorLockConfigActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("mac", mLockMac);
		bundle.putString("deviceType", mDeviceType);
		bundle.putString("softwareVersion", mSoftwareVersion);
		bundle.putBoolean("isWifiSet", true);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Hides the push area and the menu button for a shared user.
	 */
	private void showShareUserView() {
		lock_message_puch.setVisibility(View.GONE);
		commonheaderrightbtn.setVisibility(View.GONE);
	}

	/**
	 * Sets up the common header. The right button toggles the popup that initPop built.
	 */
	private void initTopBar() {
		scene_control_menu = (ImageButton) findViewById(R.id.scene_control_menu);
		commen_top_bar.setBackgroundResource(R.color.bamboo_green);
		commonheadertitle.setText(getResources().getString(R.string.smartlock_module_2));
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// pop must already exist. initView, which calls initPop, runs right after this in
				// onCreate, before any click can happen.
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					DisplayMetrics screen = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(screen);
					// Only the menu width is halved, by operator precedence. For example, a 1080
					// px screen and a 300 px menu give x = 1080 - 150 = 930.
					int x = screen.widthPixels - ((int) getResources().getDimension(R.dimen.scene_control_submenu_width))/2;
					pop.showAsDropDown(scene_control_menu,x,(int) getResources().getDimension(R.dimen.scene_control_submenu_y));
				}
			}
		});
	}

	/**
	 * initPop must run before the header buttons can be tapped, since they dereference pop.
	 */
	private void initView(){
		initPop();
		text = (TextView) this.findViewById(com.base.R.id.text);
		// The group listener does nothing. Page changes drive the buttons, but checking a button
		// does not move the pager.
		doorlock_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			}
		});

		// Keeps the radio buttons in step with swipes. Positions other than 0 and 1 are ignored.
		mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					showOpenDoorRecordView();
				} else if (position == 1) {
					showAlarmRecordView();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		};
		mViewPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
		doorlock_record_pager.setAdapter(mViewPagerAdapter);
		doorlock_record_pager.addOnPageChangeListener(mOnPageChangeListener);
	}

	/**
	 * Builds "open%smartLockAll" or "close%smartLockAll" and sends it as Mina request type 23. It
	 * does nothing when the device was not found in initData.
	 */
	private void updatePushState(boolean state) {
		if (minaService != null) {
			String order = state ? "open%smartLockAll" : "close%smartLockAll";
			minaService.setValue(order);
			minaService.requestMina(23);
		}
	}

	/**
	 * True only if the GPS provider is enabled. Network-only location still counts as off.
	 */
	public boolean checkGPSEnable(Activity activity){
		LocationManager locationManager
				= (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		boolean ok = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return  ok;
	}


	/**
	 * Builds the drop-down menu once. Each item either starts another screen with the current lock
	 * fields or opens a dialog, and each item closes the popup.
	 */
	private void initPop() {

		View scene_control_menu_item = getLayoutInflater().inflate(R.layout.scene_control_menu,
			null);
		scene_control_menu_open = (TextView) scene_control_menu_item
			.findViewById(R.id.device_restart);
		scene_control_menu_open.setText(getResources().getString(
			R.string.door_lock_setting_open_door));
		scene_control_menu_open.setClickable(true);
		scene_control_menu_open.setFocusable(true);
		scene_control_menu_open.setVisibility(View.VISIBLE);
		scene_control_menu_open.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelPopWindow();

				//每次进入都需要申请一次权限
					requestPermissionOnlyOne("android.permission.ACCESS_FINE_LOCATION", new RootActivity.PermissionListener() {
						@Override
						public void onPermissionResult(String permission, String deniedPermission) {
							// Both values null means the location permission was granted. A
							// non-null denied value shows the denial dialog instead.
							if(permission == null && deniedPermission == null) {

								// Opening the lock screen requires GPS to be on. Otherwise a
								// dialog offers the system location settings.
								boolean ok = checkGPSEnable(SmartLockMainActivity.this);

								//如果gps未打开，直接不能进入开锁界面
								if(ok) {
									// Passes the values copied in initDevInfo. Before lock info
									// loads they are still empty strings, zero or null.
									Intent intent = new Intent(SmartLockMainActivity.this, OpenLockSettingActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("mac", mDeviceMac);
									bundle.putString("manageUserMobile", manageUserMobile);
									bundle.putString("oldpassword", oldpassword);
									bundle.putString("softwareVersion", mSoftwareVersion);
									// 加入锁的mac
									bundle.putString("sdkmac", mLockMac);
									bundle.putString("lockTemppassNum", mLockTemppassNum);
									bundle.putString("metertype", mMetertype);
									bundle.putInt("fingeruserdnum", mFingeruserdnum);
									bundle.putSerializable("lock_info", lockInfo);
									intent.putExtras(bundle);
									startActivity(intent);
								}else{
									//弹框找gps
									gpsDialog = AlertUtil.showDialog(SmartLockMainActivity.this, getResources().getString(R.string.config_access_to_location_title)
											, "请开启手机定位，以便扫描附近的Wi-Fi设备，否则无法完成设备操作",
											getResources().getString(R.string.config_access_to_location_positive),
											getResources().getString(R.string.config_access_to_location_negative),
											new AlertDialog.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
													// Request code 0 has no branch in onActivityResult,
													// so returning from settings changes nothing here.
													startActivityForResult(intent,0);
												}
											}, null);
								}

							}else if(deniedPermission != null) {
								showPermissionDeniedDialog(deniedPermission, null);
							}
						}
					});
			}
		});

		scene_control_menu_item.findViewById(R.id.restart_line).setVisibility(View.VISIBLE);
		scene_control_menu_wifi = (TextView) scene_control_menu_item
			.findViewById(R.id.scene_control_menu_wifi);
		scene_control_menu_wifi.setClickable(true);
		scene_control_menu_wifi.setFocusable(true);
		// The wifi item and its divider stay hidden, so its click handler cannot fire.
		scene_control_menu_wifi.setVisibility(View.GONE);
		scene_control_menu_item.findViewById(R.id.wifi_line).setVisibility(View.GONE);
		scene_control_menu_wifi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SmartLockMainActivity.this, WifiSettingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("mac", mLockMac);
				bundle.putString("username", username);
				intent.putExtras(bundle);
				startActivity(intent);
				cancelPopWindow();
			}
		});

		scene_control_menu_push = (TextView) scene_control_menu_item
			.findViewById(R.id.scene_control_menu_push);
		scene_control_menu_push.setClickable(true);
		scene_control_menu_push.setFocusable(true);
		scene_control_menu_push.setVisibility(View.VISIBLE);
		scene_control_menu_item.findViewById(R.id.push_line).setVisibility(View.VISIBLE);
		scene_control_menu_push.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SmartLockMainActivity.this, PushSettingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("mac", mDeviceMac);
				bundle.putString("username", username);
				bundle.putString("softwareVersion", mSoftwareVersion);
				bundle.putString("lockWifissid", mLockWifissid);
				intent.putExtras(bundle);
				startActivity(intent);
				cancelPopWindow();
			}
		});

		scene_control_menu_edit = (TextView) scene_control_menu_item
			.findViewById(R.id.scene_control_menu_edit);
		scene_control_menu_edit.setText(getResources().getString(R.string.ddinfo_menu_update));
		scene_control_menu_edit.setClickable(true);
		scene_control_menu_edit.setFocusable(true);
		scene_control_menu_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelPopWindow();
				modifyName();
			}
		});

		scene_control_menu_info = (TextView) scene_control_menu_item
			.findViewById(R.id.scene_control_menu_update);
		scene_control_menu_info.setVisibility(View.VISIBLE);
		scene_control_menu_info.setText(getResources().getString(R.string.ddinfo_name_title));
		scene_control_menu_info.setClickable(true);
		scene_control_menu_info.setFocusable(true);
		scene_control_menu_item.findViewById(R.id.update_line).setVisibility(View.GONE);
		scene_control_menu_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeviceInfo();
				cancelPopWindow();
			}
		});

		scene_control_menu_share = (TextView) scene_control_menu_item
			.findViewById(R.id.device_share);
		scene_control_menu_share.setVisibility(View.VISIBLE);
		scene_control_menu_share.setClickable(true);
		scene_control_menu_share.setFocusable(true);
		scene_control_menu_item.findViewById(R.id.after_share).setVisibility(View.GONE);
		// The share item and its divider are also hidden.
		scene_control_menu_share.setVisibility(View.GONE);
		scene_control_menu_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelPopWindow();
				Bundle bundle = new Bundle();
				bundle.putString("devicemac", mDeviceMac);
				bundle.putString("flag", mDeviceModel.getVersion() + "");
				Intent i = new Intent();
				i.setClass(SmartLockMainActivity.this, AuthDeviceListActivity.class);
				i.putExtras(bundle);
				startActivity(i);
			}
		});
		// setCompoundDrawables draws nothing without bounds, so each icon's bounds are set to its
		// own minimum size first.
		Drawable drawableDeviceInfo = getResources().getDrawable(R.drawable.zigbee_node_info);
		drawableDeviceInfo.setBounds(0, 0, drawableDeviceInfo.getMinimumWidth(),	drawableDeviceInfo.getMinimumHeight());
		scene_control_menu_info.setCompoundDrawables(drawableDeviceInfo, null, null, null);
		Drawable drawableDeviceOpen = getResources().getDrawable(R.drawable.open_door_setting_icon);
		drawableDeviceOpen.setBounds(0, 0, drawableDeviceOpen.getMinimumWidth(), drawableDeviceOpen.getMinimumHeight());
		scene_control_menu_open.setCompoundDrawables(drawableDeviceOpen, null, null, null);
		Drawable drawableDeviceEditName = getResources().getDrawable(R.drawable.modification_name_icon);
		drawableDeviceEditName.setBounds(0, 0, drawableDeviceEditName.getMinimumWidth(), drawableDeviceEditName.getMinimumHeight());
		scene_control_menu_edit.setCompoundDrawables(drawableDeviceEditName, null, null, null);
		Drawable drawableDeviceShare = getResources().getDrawable(R.drawable.menu_share);
		drawableDeviceShare.setBounds(0, 0, drawableDeviceShare.getMinimumWidth(), drawableDeviceShare.getMinimumHeight());
		scene_control_menu_share.setCompoundDrawables(drawableDeviceShare, null, null, null);
		pop = new PopupWindow(scene_control_menu_item, LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT, true);
		// A background is set and outside touch is enabled so that touching outside the popup
		// dismisses it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);

	}

	/**
	 * 取消弹窗
	 */
	private void cancelPopWindow() {
		// Safe to call before initPop or while the popup is closed.
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}

	/**
	 * Requires mDeviceModel to be loaded. When the rename dialog closes, onResume() is called
	 * directly so the title reloads, and this also posts another 15 second dialog close.
	 */
	private void modifyName() {
		Bundle bundle = new Bundle();
		bundle.putString("name", mDeviceModel.getName());
		bundle.putString("title", mDeviceMac);
		bundle.putString("type", "deviceInfo");
		RenameDialog renameDialog = new RenameDialog(this);
		renameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				onResume();
			}
		});
		renameDialog.setBundle(bundle);
		renameDialog.show();
	}

	private void showDeviceInfo() {
		// Opens the detail screen only after both the lock info and the latest version have
		// arrived. Otherwise it re-requests only the missing part and shows a please-wait alert.
		if (isGetVersionOk && isGetNewVersionOk) {
			Bundle bundle = new Bundle();
			bundle.putString("mac", mDeviceMac);
			bundle.putString("ddinfo_name", mDeviceModel.getName());
			bundle.putString("softV", mSoftwareVersion);
			bundle.putString("softNew", newVersion);
			bundle.putString("softInfo", mDeviceSoftInfo);
			bundle.putBoolean("isUpdate", isUpdate);
			bundle.putBoolean("isShow", isShow);
			bundle.putString("fingerunuserdnum", mFingerunuserdnum + "");
			bundle.putString("fingeruserdnum", mFingeruserdnum + "");
			Intent it = new Intent(SmartLockMainActivity.this, DeviceDetailInfoActivity.class);
			it.putExtras(bundle);
			startActivity(it);
		} else {
			// The lock info request needs the device model's lock MAC, so it is skipped when no
			// device was found.
			if (mDeviceModel != null) {
				if (!isGetVersionOk) {
					try {
						mDSMCheck.getDevInfoByMac(username, mDeviceModel.getMulIndex());
					} catch (Exception e) {
					}
				}
			}
			if (!isGetNewVersionOk) {
				getNewVision();
			}
			AlertUtil.nomalAlert(this.getResources().getString(R.string.title_alert),
				this.getResources().getString(R.string.ddinfo_get_wait), this);
		}
	}

	/**
	 * The alternate header is filled only when the device exists locally. Its back button finishes
	 * on any touch event, including the first down touch.
	 */
	@Override
	public void initHongMiHeader() {
		if (mDeviceMac == null) return;
		DeviceModel device = DeviceDao.getDeviceByMac(this, mDeviceMac);
		if (device == null) return;
		hongmi_header_title = (TextView) this.findViewById(R.id.hongmi_header_title);
		hongmi_header_title.setText(device.getName());
		hongmi_header_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton btn_back = (ImageButton) findViewById(R.id.hongmi_header_back);
		btn_back.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				return true;
			}
		});
		ImageButton btn_rightbtn = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
		btn_rightbtn.setVisibility(View.VISIBLE);
		btn_rightbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					DisplayMetrics screen = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(screen);
					int x = screen.widthPixels - ((int) getResources().getDimension(R.dimen.scene_control_submenu_width))/2;
					pop.showAsDropDown(scene_control_menu,x,(int) getResources().getDimension(R.dimen.scene_control_submenu_y));
				}
			}
		});
	}

	/**
	 * Runs on the main thread for every result source. It always returns false, so the message is
	 * never marked as consumed.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		LogUtil.logMsg(this, "SmartLock== msg = " + msg);
		switch (msg.what) {
			// Battery report: the obj splits on "%", and field 3 holds "date time#level". For
			// example, "a%b%c%YYYY-MM-DD hh:mm#2" shows month MM and day DD with the level-2 icon.
			case 125: {
				String batteryMsg = msg.obj.toString();

				String[] msgArray = batteryMsg.split("%");
				String time = msgArray[3];
				LogUtil.logMsg(null, "SmartLock== msg = " + msg);
				// An empty time field shows the today label and the full battery icon. A missing
				// field 3 throws before this point.
				if ("".equals(time) || time == null) {
					electric_time_tv.setText("今天");
					electric_iv.setImageResource(R.drawable.battery_4);
					return false;
				}
				String[] timeArray = time.split("#");
				String meg0 = timeArray[0];
				String[] meg1 = meg0.split(" ");
				String meg2 = meg1[0];
				// Takes the date part before the space and splits it on "-". Index 1 is the month
				// and index 2 is the day.
				String[] date = meg2.split("-");
				String month = date[1];
				String day = date[2];
				updateBatteryView(timeArray[1]);
				electric_time_tv.setText(month+"月"+day+"日"+"更新");
				return false;
			}
			// Firmware description from minaListener. The Base64 text decodes as UTF-8 and splits
			// on "%", and field 3 splits on "#". Part 2 is the newest version and part 3 is its
			// description.
			case NEW_VERSION: {
				String valueString = msg.obj + "";
				try {
					String d = new String(Base64Util.decode(valueString), "UTF-8");
					LogUtil.logMsg(null, "SmartLock== d = " + d);
					LogUtil.logMsg(null, "SmartLock== data = " + valueString);
					String versionInfo = d.split("%")[3];
					newVersion = versionInfo.split("#")[2];
					isGetNewVersionOk = true;
					mDeviceSoftInfo = versionInfo.split("#")[3];
					// The version comparison needs the lock's own software version, so it runs
					// only if lock info came first. Otherwise it waits until showDeviceInfo needs
					// it.
					if (isGetVersionOk) {
						compareVersion();
						// A pending update switches the info item's icon to the red variant.
						if (isShow) {
							Drawable drawableDeviceInfo = getResources().getDrawable(
								R.drawable.zigbee_node_info_red);
							drawableDeviceInfo.setBounds(0, 0,
								drawableDeviceInfo.getMinimumWidth(),
								drawableDeviceInfo.getMinimumHeight());
							scene_control_menu_info.setCompoundDrawables(drawableDeviceInfo, null,
								null, null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			// 锁信息获取成功
			case DSMCheck.SINGLE_GET_DEVICE_LIST_INFO_SUCCESS: {
				// Closes the loading dialog opened in initData, then copies the lock fields and
				// applies the shake setting.
				closeLoadingDialog();
				isGetVersionOk = true;
				lockInfo = (LockInfo) msg.obj;
				initDevInfo();
				break;
			}
			// 锁信息获取失败
			case DSMCheck.SINGLE_GET_DEVICE_LIST_INFO_FAIL: {
				Toast.makeText(SmartLockMainActivity.this, "获取设备信息失败", Toast.LENGTH_SHORT).show();
				break;
			}
			// 开锁失败
			case DSMControl.SHAKE_OPEN_DOOR_FAIL: {
				// Both outcomes clear isShake, which lets the next shake start a new attempt.
				closeLoadingDialog();
				showToast(R.string.shake_opendoor_fail);
				isShake = false;
				break;
			}

			// 开锁成功
			case DSMControl.SHAKE_OPEN_DOOR_SUCCESS: {
				// The open-door report is sent on a worker thread, since the HTTP call blocks.
				new Thread(new Runnable() {
					@Override
					public void run() {
						makePostRequest(mLockMac);
					}
				}).start();
				closeLoadingDialog();
				showToast(R.string.shake_opendoor_succes);
				isShake = false;
				break;
			}


			// First step of a shake: shows the progress dialog, vibrates for 300 ms and sends the
			// open command. The command goes out only if both the device model and lock info are
			// loaded.
			case START_SHAKE: {
				loadingDialog();
				pDialog.setMessage("开门中...");

				mVibrator.vibrate(300);
				if (mDeviceModel != null && lockInfo != null) {
					mDSMControl.setOpenLock(mDeviceModel.getMulIndex(), mChannelpassword, "",	mUseropentype, username);
				}

				break;
			}
			// Sent from the delayed post in onResume.
			case MSG_CLOSE_DIALOG: {
				closeLoadingDialog();
				break;
			}
			// Second vibration, 500 ms after the first, giving the user a double buzz.
			case AGAIN_SHAKE: {
				mVibrator.vibrate(300);

				break;
			}
			case END_SHAKE: {
				break;
			}
		}
			return false;
	}

	/**
	 * isUpdate is true when DataUtil judges newVersion newer than the lock's software version.
	 * isShow is true only if that holds and the stored flag for this device MAC plus new version
	 * is also true. For example, a newer version with no stored flag gives isUpdate true and
	 * isShow false.
	 */
	private void compareVersion() {
		boolean str = LocalInfoUtil.getBooleanValueFromSP(SmartLockMainActivity.this, "update_device_"
				+ mDeviceModel.getMac() + newVersion, "update_device_"
				+ mDeviceModel.getMac() + newVersion);
		if (DataUtil.isUpdateVer(mSoftwareVersion, newVersion)) {
			isShow = true;
			isUpdate = true;

		} else {
			isShow = false;
			isUpdate = false;
		}
		if (!str) {
			isShow = false;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Detects a hard shake while shake-to-open is enabled and starts one open attempt at a time.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (!isOpenShake) {
			return;
		}
		switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER: {
				float x = event.values[SensorManager.DATA_X];
				float y = event.values[SensorManager.DATA_Y];
				float z = event.values[SensorManager.DATA_Z];
				// All three axes must pass together: |x| above 17, |y| above 14 and |z| above 15
				// m/s². A strong swing on one axis alone does not count.
				if ((Math.abs(x) > 17 && Math.abs(y) > 14 && Math.abs(z) > 15)) {
					// isShake is set at once on the sensor thread, so events arriving during the
					// sequence are ignored.
					if (!isShake) {
						isShake = true;
						// Posts START_SHAKE, AGAIN_SHAKE 500 ms later and END_SHAKE 500 ms after
						// that, so the handler steps run about one second in total.
						new Thread() {
							@Override
							public void run() {
								super.run();
								try {
									Log.d(TAG, "onSensorChanged: 摇动");
									mHandler.obtainMessage(START_SHAKE).sendToTarget();

									Thread.sleep(500);
									mHandler.obtainMessage(AGAIN_SHAKE).sendToTarget();

									Thread.sleep(500);
									mHandler.obtainMessage(END_SHAKE).sendToTarget();

								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}.start();
					}
				}
				break;
			}
		}
	}

	/**
	 * Each call replaces pDialog. The dialog dismisses itself after 60000 ms with a timeout toast
	 * if nothing closed it first.
	 */
	private void loadingDialog() {
		pDialog = ShowDialogUtil.showSuperProgressDiaglog(SmartLockMainActivity.this,
			getResources().getString(R.string.waiting),
			getResources().getString(R.string.loading),
			60000,
			new SuperProgressDialog.OnTimeOutListener() {
				@Override
				public void onTimeOut(SuperProgressDialog superProgressDialog) {

					// The timeout acts only when this dialog is still showing, so a dialog already
					// closed produces no toast.
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
						if (isClickPushSwitch) {
							isClickPushSwitch = false;
						}
						Toast.makeText(SmartLockMainActivity.this,
							getResources().getString(R.string.timeout), Toast.LENGTH_SHORT).show();
					}
				}
			});
	}

	/**
	 * Shared by success, failure and the delayed close. It does nothing if no dialog is open.
	 */
	private void closeLoadingDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	/**
	 * Ignores non-positive ids. It cancels the previous toast so quick repeats replace each other
	 * instead of queuing.
	 */
	@Override
	public void showToast(int rid) {
		if (rid > 0) {
			if (mToast != null) {
				mToast.cancel();
			}

			mToast = Toast.makeText(this, rid, Toast.LENGTH_SHORT);

			mToast.show();
		}
	}

	/**
	 * 上报开门消息
	 */
	private void makePostRequest(String mac) {

		// Blocking call, made only from the worker thread started on open-door success. It sends
		// one form post carrying the lock MAC and notice type "10001", with every other field
		// empty.
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(com.brilavel.smartknorns.commonutil.HttpUtil.local("http://lockserver.example:8090/SmartLockServer/notify.do"));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("senderName", ""));
		nameValuePairs.add(new BasicNameValuePair("batteryStatus", ""));
		nameValuePairs.add(new BasicNameValuePair("msgTime", ""));
		nameValuePairs.add(new BasicNameValuePair("receiverName", ""));
		nameValuePairs.add(new BasicNameValuePair("meterType", ""));
		nameValuePairs.add(new BasicNameValuePair("receiverAccount", ""));
		nameValuePairs.add(new BasicNameValuePair("lockName", ""));
		nameValuePairs.add(new BasicNameValuePair("lockMac", mac));
		nameValuePairs.add(new BasicNameValuePair("senderAccount", ""));
		nameValuePairs.add(new BasicNameValuePair("noticeType", "10001"));
		try {
			// On an encoding failure the post still goes out, but without a body.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Execute HTTP Post Request
		try {
			HttpResponse response = httpClient.execute(httpPost);
			Log.d("Http Post Response:", response.toString());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The client's connection manager is shut down on every path, so each call leaves no
			// open connections.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Called by MinaRequestTool with the raw reply. It wraps the reply as NEW_VERSION so parsing
	 * happens on the main thread.
	 */
	private MinaListener minaListener = new MinaListener() {
		@Override
		public void receiveMsg(Object obj) {
			Message msg = new Message();
			msg.obj = obj;
			msg.what = NEW_VERSION;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Levels "1" to "3" choose their own icons. Anything else, including null, shows the full
	 * battery_4 icon.
	 */
	private void updateBatteryView(String state) {
		if ("1".equals(state)) {
			electric_iv.setImageResource(R.drawable.battery_1);
		}else if ("2".equals(state)){
			electric_iv.setImageResource(R.drawable.battery_2);
		}else if ("3".equals(state)){
			electric_iv.setImageResource(R.drawable.battery_3);
		}else
			electric_iv.setImageResource(R.drawable.battery_4);
	}
}
