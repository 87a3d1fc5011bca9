/*
 * Drives a step-by-step setup screen for a door lock: intent extras supply the lock's MAC and
 * options, initData loads the matching device and user records, and cutFragment plus getTitleText
 * show one of five fragments while updating a four-dot progress indicator and the header buttons.
 * Other code moves the flow forward through onActivityResult request codes, which change steps or
 * start a fragment's work, and through Handler messages, which close the loading dialog or jump to
 * step 2. A bind request is sent over Apache MINA after a BindFailRecordModel row is saved, and
 * incoming messages delete that row again. Whenever GPS is off at create or restart, a dialog asks
 * for location to be enabled.
 */
package com.brilavel.smartknorns.activity.smartdoorlock;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.home.ConfigSelectLabelActivity;
import com.brilavel.smartknorns.activity.smartdoorlock.biz.DSMControl;
import com.brilavel.smartknorns.activity.smartdoorlock.fragment.AddDoorDeviceConfigFragment;
import com.brilavel.smartknorns.activity.smartdoorlock.fragment.AddDoorFingerprintConfigFragment;
import com.brilavel.smartknorns.activity.smartdoorlock.fragment.AddDoorPwdConfigFragment;
import com.brilavel.smartknorns.activity.smartdoorlock.fragment.AddDoorWifiConfigFragment;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.EncryptUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.mina.MinaUtil;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.UserDao;
import com.brilavel.smartknorns.database.model.BindFailRecordModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.UserModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalDb;

import org.apache.mina.core.session.IoSession;

/**
 * Hosts the setup fragments and receives MINA messages through MinaListener; Handler.Callback
 * routes its own handler's messages to handleMessage.
 */
public class SmartDoorLockConfigActivity extends
		SuperBaseActivity implements Handler.Callback,MinaListener,MinaResponseTimeOutListener {
	private static final int ADD_DOOR_DEVICE_INFO = 1008;
	private static final int UPDATA_VIEW = 1;
	private static final int DOOR_LOGIN = 2323;
	private static final int UPDATE_FRAGMENT = 2324;
	/**
	 * Static, so these values are shared by every instance of this activity and outlive it;
	 * initData overwrites them from the intent each time the screen is created.
	 */
	public static String username = "";
	public DeviceModel mDeviceModel;
	public ProgressDialog pDialog;
	
	public  AddDoorDeviceConfigFragment addDoorDeviceFragment;
	private AddDoorWifiConfigFragment addDoorWifiFragment;
	private AddDoorWifiConfigFragment addDoorWifiFragment1;
	private AddDoorPwdConfigFragment addDoorPwdFragment;
	
	private AddDoorFingerprintConfigFragment addDoorFingerprintFragment;
	
	
	private DSMControl mDSMControl;
	
	public Handler handler;
	public MinaHandler minaHandler;
	public Context mContext;
	public Toast mToast = null;
	public FinalDb db;
	public static String deviceMac;
	public static String deviceType;
	public FragmentTransaction fragmentTransaction;
	private FragmentManager fragmentManager;
	public String mSoftwareVersion;

	
	public  String mFingeruserdnum;
	public boolean isTelephone;
	public boolean isWifiSet;
	public UserModel userModel;
	public  String mLoginUserNickName;
	/**
	 * Current setup step, kept in the range 1 to 5 by its callers; getTitleText uses step - 1 as
	 * the index into fragments, and the back key and timeout logic branch on it.
	 */
	public int step = 1;
	/**
	 * Set from the loading-dialog timeout path: when it is false at step 4 or 5, the timeout is
	 * reported as a WiFi failure.
	 */
	public boolean bInit = false;
	public boolean isClick = false;
	/**
	 * Reset in onStart and onStop; switchContent skips fragment transactions while it is false.
	 */
	private boolean isActivityOpen;
	private boolean isDoorLogin = false;
    /**
     * Order matters: index 0 is the device fragment, 1 password, 2 fingerprint, 3 WiFi and 4 the
     * second WiFi instance used only when isWifiSet, matching steps 1 to 5.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Fragment currently attached to R.id.root; it stays null until the first switchContent call,
     * which decides whether to add or replace.
     */
    private Fragment checkedFragment = null;
    public boolean isWifiOk = false;
    
    
    @InjectView(R.id.dots_1)
	ImageView dots1;
    @InjectView(R.id.dots_2)
    ImageView dots2;
    @InjectView(R.id.dots_3)
    ImageView dots3;
	@InjectView(R.id.dots_4)
    ImageView dots4;
	@InjectView(R.id.line_1)
    ImageView line1;
	@InjectView(R.id.line_2)
    ImageView line2;
	@InjectView(R.id.line_3)
    ImageView line3;
    
   
    @InjectView(R.id.explain_1)
    TextView explain1;
    @InjectView(R.id.explain_2)
    TextView explain2;
    @InjectView(R.id.explain_3)
    TextView explain3;
    @InjectView(R.id.explain_4)
    TextView explain4;
    
    @InjectView(R.id.root)
    FrameLayout rootView;
    
    @InjectView(R.id.sketch_step_layout)
    RelativeLayout sketch_step_layout;
    /**
     * Created once on the first GPS check and shown again on later checks, so repeated restarts do
     * not stack dialogs.
     */
    private AlertDialog gpsDialog;
	


	/**
	 * Order of setup: views are injected before the handlers are built, and initFragment must run
	 * before initTopBar, because initTopBar calls cutFragment, which indexes the fragment list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_door_layout);
		StatusBarUtil.setColor(this, this.getResources().getColor(R.color.bamboo_green), 77);
		ButterKnife.inject(this);
		isActivityOpen = true;
		mContext = SmartDoorLockConfigActivity.this;
		db = FinalDb.create(this);
		handler = new Handler(this);
		minaHandler = new MinaHandler(this, this);
		mDSMControl = new DSMControl(this, handler);
		
		initCommonHeader();
		initFragment();
        initData();
        initTopBar();
        // The permission request only runs when GPS is already on; otherwise isGetWiFiSSIDSuccess
        // shows the location dialog and returns false.
        if(isGetWiFiSSIDSuccess()){
			requestPermissionOnlyOne(Manifest.permission.ACCESS_FINE_LOCATION, new RootActivity.PermissionListener() {
				@Override
				public void onPermissionResult(String permission, String denied) {
					// A non-null denied value shows the denial dialog, whose button finishes this
					// screen; a non-null permission with no denial also finishes it.
					if(denied!=null){
						showPermissionDeniedDialog(Manifest.permission.ACCESS_FINE_LOCATION, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SmartDoorLockConfigActivity.this.finish();
							}
						});
					}else if(permission!=null){
						SmartDoorLockConfigActivity.this.finish();
					}
				}
			});
		}
	}


	/**
	 * Repeats the GPS and permission check, so coming back from the location settings page opened
	 * by the GPS dialog runs the check again.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if(isGetWiFiSSIDSuccess()){
			requestPermissionOnlyOne(Manifest.permission.ACCESS_FINE_LOCATION, new RootActivity.PermissionListener() {
				@Override
				public void onPermissionResult(String permission, String denied) {
					if(denied!=null){
						showPermissionDeniedDialog(Manifest.permission.ACCESS_FINE_LOCATION, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SmartDoorLockConfigActivity.this.finish();
							}
						});
					}else if(permission!=null){
						SmartDoorLockConfigActivity.this.finish();
					}
				}
			});
		}
	}


	/**
	 * Returns true only when the GPS provider is enabled. Otherwise it shows the location dialog,
	 * whose positive button opens the system location settings and whose negative button finishes
	 * this screen, and returns false.
	 */
	public boolean isGetWiFiSSIDSuccess(){
		if(!checkGPSEnable(this)){
			if (gpsDialog == null) {
				gpsDialog = AlertUtil.showDialog(this, getResources().getString(R.string.config_access_to_location_title),
						getResources().getString(R.string.config_access_to_location_content),
						getResources().getString(R.string.config_access_to_location_positive),
						getResources().getString(R.string.config_access_to_location_negative),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								SmartDoorLockConfigActivity.this.startActivityForResult(intent, 0);
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SmartDoorLockConfigActivity.this.finish();
							}
						});
			}else if (!gpsDialog.isShowing()) {
				gpsDialog.show();
			}
			return false;
		}else
			return true;
	}

	private boolean checkGPSEnable(Activity activity) {
		LocationManager locationManager =
				(LocationManager) activity.getSystemService(LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Expects the extras "mac", "deviceType" and "isWifiSet", plus "softwareVersion" when
	 * isWifiSet is true. The MAC is normalized before the database lookup, e.g.
	 * "AA:BB:CC:DD:EE:FF" becomes "aa-bb-cc-dd-ee-ff".
	 */
	private void initData() {
		Bundle extras = this.getIntent().getExtras();
		deviceMac = extras.getString("mac");
		deviceType = extras.getString("deviceType");
		isWifiSet = extras.getBoolean("isWifiSet", false);
		mDeviceModel = DeviceDao.getDeviceByMac(mContext, deviceMac.replace(":", "-").toLowerCase());
		username = LocalInfoUtil.getValueFromSP(this, "userinfo", "username");
		isTelephone = LocalInfoUtil.getBooleanValueFromSP(SmartDoorLockConfigActivity.this, "userinfo", "isTelephone");
		UserModel u = UserDao.getUserByUserId(SmartDoorLockConfigActivity.this, LocalInfoUtil.getValueFromSP(this, "userinfo", "userid"));
		userModel = u;
		// Without a stored user record, a default nickname string resource is used instead.
		if(u == null)
		{
			mLoginUserNickName = getResources().getString(R.string.login_user_nick_name);
		}
		else
		{
			mLoginUserNickName = u.getNickname();
		}

		if(isWifiSet){
			mSoftwareVersion = extras.getString("softwareVersion");
			LogUtil.logMsg(this, "SmartLock== software1 = "+mSoftwareVersion);
			// An empty version from the intent falls back to the stored device model's getUsbName1
			// value, but only if a model was found for the MAC.
			if("".equals(mSoftwareVersion)){
				if(mDeviceModel!=null)
					mSoftwareVersion = mDeviceModel.getUsbName1();
				LogUtil.logMsg(this, "SmartLock== software2 = "+mSoftwareVersion);
			}
		}
	}
	/**
	 * With isWifiSet the flow opens directly at step 5, the second WiFi fragment with the step
	 * indicator hidden; otherwise it starts at step 1.
	 */
	private void initTopBar() {
		if(isWifiSet){
			cutFragment(5);
		}else{
			cutFragment(1);
		}

	}

	private void initFragment() {
		fragmentManager = getSupportFragmentManager();
        addDoorDeviceFragment = new AddDoorDeviceConfigFragment();
        fragments.add(addDoorDeviceFragment);
        addDoorPwdFragment = new AddDoorPwdConfigFragment();
        fragments.add(addDoorPwdFragment);
        addDoorFingerprintFragment = new AddDoorFingerprintConfigFragment();
        fragments.add(addDoorFingerprintFragment);
        addDoorWifiFragment = new AddDoorWifiConfigFragment();
        fragments.add(addDoorWifiFragment);
        addDoorWifiFragment1 = new AddDoorWifiConfigFragment();
        fragments.add(addDoorWifiFragment1);
	}
	/**
	 * Adds the first fragment and replaces it on later calls; passing the fragment already shown
	 * does nothing. The call is skipped while the activity is stopped, so no transaction is
	 * committed then.
	 */
	public void switchContent(Fragment f){
		if(f==null)
			return;
		if (!isActivityOpen) return;
		if (checkedFragment == null) {
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(R.id.root, f).commit();
		} else {
			if (checkedFragment != f) {
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.root, f).commit();
				fragmentTransaction.remove(checkedFragment);
			}
		}
		checkedFragment = f;
		
	}
	/**
	 * Sets up the header for a step and then calls getTitleText, which also switches the fragment.
	 * Because getTitleText runs last, its step-specific visibility settings and its step-1 back
	 * listener override the ones set here.
	 */
	public void cutFragment(int step){
	    this.step = step;
		commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
		commonheaderrightbtn.setText(getResources().getString(R.string.pass_step));
		commonheaderrightbtn.setBackground(null);
		commonheaderrightbtn.setTextColor(ContextCompat.getColor(mContext, xm.com.xmuilibrary.R.color.white));
		commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The skip button continues to label selection only when
				// AddDoorWifiConfigFragment.isOnClick is true; otherwise a "configuring, please
				// wait" toast is shown.
				if(!AddDoorWifiConfigFragment.isOnClick&&!AddDoorWifiConfigFragment.isOnClick){
					Toast.makeText(SmartDoorLockConfigActivity.this, "正在配置中，请稍后...", Toast.LENGTH_SHORT).show();	
				}else{
				selectLabel();
				}
			}
		});
        // Back in the header finishes the screen only while AddDoorWifiConfigFragment.isOnClick is
        // true, so a running configuration cannot be left this way.
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	if(isWifiSet){
					if (AddDoorWifiConfigFragment.isOnClick) {
						finish();

					}else
						Toast.makeText(SmartDoorLockConfigActivity.this, "正在配置中，请稍后...", Toast.LENGTH_SHORT).show();	
            	}else{
            		if (AddDoorWifiConfigFragment.isOnClick) {
						finish();

            		}else
						Toast.makeText(SmartDoorLockConfigActivity.this, "正在配置中，请稍后...", Toast.LENGTH_SHORT).show();
            	}
            }
        });
        if (isWifiSet) {
			commonheaderrightbtn.setVisibility(View.GONE);
			commonheaderleftbtn.setVisibility(View.VISIBLE);
		}
		commonheadertitle.setText(getTitleText(step));
	}


    /**
     * With isWifiSet this screen simply closes; otherwise it opens label selection for the
     * normalized MAC and then closes itself.
     */
    public void selectLabel(){
    	if (isWifiSet) {
			finish();
		}else{
	        Intent intent = new Intent(this, ConfigSelectLabelActivity.class);
	        intent.putExtra("mac",deviceMac.replace(":", "-").toLowerCase());
	        startActivity(intent);
	    	finish();
		}
    }

	
	public String getTitleText(int step) {
		this.step = step;
		LogUtil.logMsg(null, "addDevice== step = "+step);
		switchContent(fragments.get(step-1));
		if(step == 1){
			commonheaderrightbtn.setVisibility(View.GONE);
			commonheaderleftbtn.setVisibility(View.VISIBLE);
			// At step 1, back is gated by the device fragment's isOnClick rather than the WiFi
			// fragment's flag set in cutFragment.
			commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	            	if(addDoorDeviceFragment.isOnClick)
	            		finish();
	            	else
						Toast.makeText(SmartDoorLockConfigActivity.this, "正在配置中，请稍后...", Toast.LENGTH_SHORT).show();	
	            }
	        });
			dots1.setImageResource(R.drawable.ok_circle_icon);
			dots2.setImageResource(R.drawable.on_circle_icon);
			dots3.setImageResource(R.drawable.on_circle_icon);
			dots4.setImageResource(R.drawable.on_circle_icon);
			
			line1.setImageResource(R.drawable.black_line_icon);
			line2.setImageResource(R.drawable.black_line_icon);
			line3.setImageResource(R.drawable.black_line_icon);
			
			explain1.setTextColor(ContextCompat.getColor(mContext, R.color.colorSketchChar1));
			explain2.setTextColor(ContextCompat.getColor(mContext, R.color.colorSketchChar2));
			explain3.setTextColor(ContextCompat.getColor(mContext, R.color.colorSketchChar2));
			explain4.setTextColor(ContextCompat.getColor(mContext, R.color.colorSketchChar2));
			return getResources().getString(R.string.add_door_device_txt);
		}else if(step == 2){
			commonheaderrightbtn.setVisibility(View.GONE);
			commonheaderleftbtn.setVisibility(View.GONE);
			dots1.setImageResource(R.drawable.ok_tick_icon);
			dots2.setImageResource(R.drawable.ok_circle_icon);
			dots3.setImageResource(R.drawable.on_circle_icon);
			dots4.setImageResource(R.drawable.on_circle_icon);
			
			line1.setImageResource(R.drawable.green_line_icon);
			line2.setImageResource(R.drawable.black_line_icon);
			line3.setImageResource(R.drawable.black_line_icon);
			
			explain1.setTextColor(ContextCompat.getColor(mContext, R.color.colorSketchChar1));
			explain2.setTextColor(ContextCompat.getColor(mContext, R.color.colorSketchChar1));
			explain3.setTextColor(ContextCompat.getColor(mContext, R.color.colorSketchChar2));
			explain4.setTextColor(ContextCompat.getColor(mContext, R.color.colorSketchChar2));
			return getResources().getString(R.string.add_door_pwd_txt);
		} else if (step == 3) {
			commonheaderrightbtn.setVisibility(View.GONE);
			commonheaderleftbtn.setVisibility(View.GONE);
			dots1.setImageResource(R.drawable.ok_tick_icon);
			dots2.setImageResource(R.drawable.ok_tick_icon);
			dots3.setImageResource(R.drawable.ok_circle_icon);
			dots4.setImageResource(R.drawable.on_circle_icon);
			
			line1.setImageResource(R.drawable.green_line_icon);
			line2.setImageResource(R.drawable.green_line_icon);
			line3.setImageResource(R.drawable.black_line_icon);
			
			explain1.setTextColor(ContextCompat.getColor(mContext, R.color.colorSketchChar1));
			explain2.setTextColor(ContextCompat.getColor(mContext, R.color.colorSketchChar1));
			explain3.setTextColor(ContextCompat.getColor(mContext, R.color.colorSketchChar1));
			explain4.setTextColor(ContextCompat.getColor(mContext, R.color.colorSketchChar2));
			return getResources().getString(R.string.add_door_fingerprint_txt);
		}else if(step == 4){
			// Step 4 is the only step where the skip button is shown.
			commonheaderrightbtn.setVisibility(View.VISIBLE);
			commonheaderleftbtn.setVisibility(View.GONE);
			dots1.setImageResource(R.drawable.ok_tick_icon);
			dots2.setImageResource(R.drawable.ok_tick_icon);
			dots3.setImageResource(R.drawable.ok_tick_icon);
			dots4.setImageResource(R.drawable.ok_circle_icon);
			
			line1.setImageResource(R.drawable.green_line_icon);
			line2.setImageResource(R.drawable.green_line_icon);
			line3.setImageResource(R.drawable.green_line_icon);
			
			explain1.setTextColor(ContextCompat.getColor(mContext, R.color.colorSketchChar1));
			explain2.setTextColor(ContextCompat.getColor(mContext, R.color.colorSketchChar1));
			explain3.setTextColor(ContextCompat.getColor(mContext, R.color.colorSketchChar1));
			explain4.setTextColor(ContextCompat.getColor(mContext, R.color.colorSketchChar1));
			return getResources().getString(R.string.add_door_wifi_txt);
		}else if(step == 5){
			commonheaderrightbtn.setVisibility(View.GONE);
			commonheaderleftbtn.setVisibility(View.VISIBLE);
			// Step 5 hides the whole step indicator and reuses the WiFi title.
			sketch_step_layout.setVisibility(View.GONE);
			return getResources().getString(R.string.add_door_wifi_txt);
		}else{
			commonheaderleftbtn.setVisibility(View.VISIBLE);
			dots1.setImageResource(R.drawable.ok_circle_icon);
			dots2.setImageResource(R.drawable.on_circle_icon);
			dots3.setImageResource(R.drawable.on_circle_icon);
			dots4.setImageResource(R.drawable.on_circle_icon);
			
			line1.setImageResource(R.drawable.black_line_icon);
			line2.setImageResource(R.drawable.black_line_icon);
			line3.setImageResource(R.drawable.black_line_icon);
			
			explain1.setTextColor(ContextCompat.getColor(mContext, R.color.colorSketchChar1));
			explain2.setTextColor(ContextCompat.getColor(mContext, R.color.colorSketchChar2));
			explain3.setTextColor(ContextCompat.getColor(mContext, R.color.colorSketchChar2));
			explain4.setTextColor(ContextCompat.getColor(mContext, R.color.colorSketchChar2));
			return getResources().getString(R.string.add_door_device_txt);
		}
	}

	/**
	 * Returning false lets the Handler's own handleMessage run after this callback. Both lock-init
	 * results close the loading dialog, and only the failure case shows a login-failed toast.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case DSMControl.DOOR_LOCK_INIT_SUCCESS:
			closeLoadingDialog();
			break;
		case DSMControl.DOOR_LOCK_INIT_FAIL:
			closeLoadingDialog();
			Toast.makeText(mContext, "登陆失败", Toast.LENGTH_SHORT).show();
			break;
		// Moves to step 2 through getTitleText alone, so the header listeners set up by the last
		// cutFragment call stay in place.
		case UPDATE_FRAGMENT:
			commonheadertitle.setText(getTitleText(2));
			break;
		default:
			break;
		}
		return false;
	}
	@Override
	public void doReceive(Intent intent) {
		String bsgMsg = intent.getStringExtra("msgBody");
		doReceviMsg(bsgMsg);
	}
	@Override
	public void receiveMsg(Object object) {
		String bsgMsg = object.toString();
		doReceviMsg(bsgMsg);
	}
	/**
	 * Splits the message on '%' and takes the second field as a MAC, e.g. "x%aa-bb%main..." gives
	 * "aa-bb". It then deletes the matching bind record flagged "sub" or "main"; "sub" is tested
	 * first, so a message containing both clears only the sub record.
	 */
	public void doReceviMsg (String bsgMsg) {
		LogUtil.logMsg(mContext, "addDevice==2 bsgMsg bsgMsg = "+bsgMsg);
		String[] strs;
		bsgMsg = bsgMsg.toString();
		strs = bsgMsg.split("%");
		try {
			if(bsgMsg.contains("sub")){
				// Single quotes in the MAC are doubled so the value stays inside the SQL string
				// literal; a message without '%' makes strs[1] throw, and the catch below absorbs
				// it.
				db.deleteByWhere(BindFailRecordModel.class, "mac='" + strs[1].replace("'", "''") + "' and flag='sub'");
			}else if(bsgMsg.contains("main")){
				db.deleteByWhere(BindFailRecordModel.class, "mac='" + strs[1].replace("'", "''") + "' and flag='main'");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs this activity's own result handling with RESULT_OK, so a request code from the list in
	 * onActivityResult acts as a command.
	 */
	public void onActExe(int requestCode){
		this.onActivityResult(requestCode, RESULT_OK, new Intent());
	}
	/**
	 * Same as a successful result for request code 3 with no data: jump to step 2 and store the
	 * shake-open flag.
	 */
	public void switchCur(){
		this.onActivityResult(3, RESULT_OK, null);
	}
	/**
	 * Acts only on RESULT_OK. Code 1 posts UPDATE_FRAGMENT, 2 finishes, 3 moves to step 2 and
	 * saves a per-MAC "shakeOpenDoor" flag, and 4 to 7 start the device, password, fingerprint or
	 * WiFi fragment. For code 7 the WiFi instance depends on isWifiSet.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 1:
				Message msg = Message.obtain();
				msg.what = UPDATE_FRAGMENT;
				handler.sendMessage(msg);
				break;
			case 2:
				finish();
				break;	
			case 3:
				cutFragment(2);
				LocalInfoUtil.saveValue(mContext, "smartdoor", "shakeOpenDoor"+deviceMac, true);
				break;
			case 4:
				addDoorDeviceFragment.start();
				break;
			case 5:
				addDoorPwdFragment.start();
				break;
			case 6:
				addDoorFingerprintFragment.start();
				break;
			case 7:
				if (isWifiSet) {
					addDoorWifiFragment1.start();
				}else
					addDoorWifiFragment.start();
				break;
				
			default:
				break;
			}
		}
	}
	@Override
	public void initHongMiHeader() {
		
	}
	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
		
	}
	@Override
	public void doWhenTimeOut(IoSession ioSession) {

	}
	
	/**
	 * Builds a five-field '%'-separated request: "wan_phone", the normalized lock MAC, userid,
	 * this phone's MAC and "main_bind_req". A "main" BindFailRecordModel row is saved before
	 * sending; it stays until doReceviMsg sees a reply containing "main" for that MAC.
	 */
	public void mainBind(){
		String bmsg = "wan_phone"
				+ "%"
				+ deviceMac.replace(":", "-").toLowerCase()
				+ "%"
				+ userid
				+ "%"
				+ NetUtil.getMacAddress(mContext)
				+ "%"
				+ "main_bind_req";
		LogUtil.logMsg(mContext, "=======bindMsg=807==" + bmsg);
		try {
			BindFailRecordModel bind = new BindFailRecordModel();
			bind.setMac(deviceMac.replace(":", "-").toLowerCase());
			bind.setFlag("main");
			db.save(bind);
			// The payload is encoded and sent with the "mainBind:" prefix; a failure to save or
			// send is only printed.
			MinaUtil.sendMsg(minaHandler, "mainBind" + ":" + EncryptUtil.minaEncode((bmsg)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the phone MAC and lock MAC, both lowercased with hyphens and joined by '_', e.g.
	 * "11-22-..._aa-bb-...", with no response expected.
	 */
	public void addFriends(){
		String bnsg = NetUtil.getMacAddress(SmartDoorLockConfigActivity.this).replaceAll(":", "-").toLowerCase(Locale.ENGLISH) + "_" + deviceMac.replace(":", "-").toLowerCase();
		try {
			MinaUtil.sendMsgWithNoResponse(minaHandler, "saveFriends" + ":" + EncryptUtil.minaEncode(bnsg));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Shows a progress dialog that times out after 40000 ms (40 s). On timeout it stops
	 * configuration on the shown WiFi or device fragment. At step 4 or 5, if isWifiOk is still
	 * false, it also stops the WiFi fragment for the current mode and shows a WiFi failure toast.
	 */
	public void londingDailog() {
		pDialog = ShowDialogUtil.showSuperProgressDiaglog(SmartDoorLockConfigActivity.this,getResources().getString(R.string.waiting),getResources().getString(R.string.loading), 40000,new SuperProgressDialog.OnTimeOutListener() {
			@Override
			public void onTimeOut(SuperProgressDialog dialog) {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
					if(checkedFragment == addDoorWifiFragment){
						addDoorWifiFragment.stopConfig();
					}else if(checkedFragment == addDoorDeviceFragment){
						addDoorDeviceFragment.stopConfig();
					}
					if((step==4 || step==5)&& !isWifiOk){
						if(isWifiSet){
							addDoorWifiFragment1.stopConfig();
						}else{
							addDoorWifiFragment.stopConfig();
						}
						Toast.makeText(SmartDoorLockConfigActivity.this, "WiFi设置失败，请检查WiFi密码", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	public void closeLoadingDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	/**
	 * Ignores ids of zero or below and cancels the previous toast first, so repeated calls replace
	 * rather than queue messages.
	 */
	public void showToast(int strid) {
		if (strid > 0) {
			if (mToast != null) {
				mToast.cancel();
			}
			mToast = Toast.makeText(mContext, strid, Toast.LENGTH_SHORT);
			mToast.show();
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		isActivityOpen = true;
	}
	@Override
	protected void onStop() {
		super.onStop();
		isActivityOpen = false;
	}
	/**
	 * Back is swallowed at steps 1 to 3. At step 4 or 5 it is blocked with a toast while
	 * AddDoorWifiConfigFragment.isOnClick is false. Otherwise the matching WiFi fragment is
	 * stopped (stopConfig at step 4, stopConfig1 at step 5) and the default back handling follows.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/** 是否触发按键为back键 **/
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (step ==4 || step==5 ) {
				if (step ==4) {
					if (!AddDoorWifiConfigFragment.isOnClick) {
						Toast.makeText(SmartDoorLockConfigActivity.this, "正在配置中，请稍后...", Toast.LENGTH_SHORT).show();	
						return true;
					}else
						addDoorWifiFragment.stopConfig();
				}
				if (step ==5 ) {
					if (!AddDoorWifiConfigFragment.isOnClick) {
						Toast.makeText(SmartDoorLockConfigActivity.this, "正在配置中，请稍后...", Toast.LENGTH_SHORT).show();	
						return true;
					}else
						addDoorWifiFragment1.stopConfig1();
				}

			} else {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
