/*
 * Runs the second step of putting a camera onto the phone's current Wi-Fi. It fills in the SSID
 * and a saved password, checks that location is on, and on confirm starts the SDK's quick Wi-Fi
 * config while a background ticker feeds a round progress bar through a Handler. When the SDK
 * reports a configured device, it stops quick config, resets the camera's local settings, sends
 * reports over Mina and sends a bind request through showNameUpdater. The Mina reply reaches
 * receiveMsg, which uploads the serial over HTTP, saves the device and shortcut, then opens a
 * rename screen or dialog. If the bar reaches 100 first, doError shows the failure popup.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.ConfigHelp2Activity;
import com.brilavel.smartknorns.activity.UpdateTitleActivity;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.DialogUtil;
import com.brilavel.smartknorns.commonutil.DialogWaitting;
import com.brilavel.smartknorns.commonutil.EncryptUtil;
import com.brilavel.smartknorns.commonutil.HttpUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.handler.AnimationHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaRequestTool;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.mina.MinaUtil;
import com.brilavel.smartknorns.component.RoundProgressBar;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.KCameraPresetPointDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.BindFailRecordModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.event.KCameraInitCameraEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartknorns.service.BaseUdpBroadcastService;
import com.brilavel.smartplugcronus.R;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.FunWifiPassword;
import com.lib.funsdk.support.OnFunDeviceWiFiConfigListener;
import com.lib.funsdk.support.config.ModifyPassword;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.utils.DeviceWifiManager;
import com.lib.funsdk.support.utils.MyUtils;
import com.lib.funsdk.support.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.tsz.afinal.FinalDb;

import org.apache.mina.core.session.IoSession;

public class KCameraConfigureStep2Activity extends RootActivity implements View.OnClickListener, OnFunDeviceWiFiConfigListener,Handler.Callback,MinaListener,MinaResponseTimeOutListener{
	
	private final FunDevType[] mSupportDevTypes = new FunDevType[] {
	        FunDevType.EE_DEV_NORMAL_MONITOR,
	        FunDevType.EE_DEV_INTELLIGENTSOCKET, FunDevType.EE_DEV_SCENELAMP,
	        FunDevType.EE_DEV_LAMPHOLDER, FunDevType.EE_DEV_CARMATE,
	        FunDevType.EE_DEV_BIGEYE, FunDevType.EE_DEV_SMALLEYE,
	        FunDevType.EE_DEV_BOUTIQUEROTOT, FunDevType.EE_DEV_SPORTCAMERA,
	        FunDevType.EE_DEV_SMALLRAINDROPS_FISHEYE,
	        FunDevType.EE_DEV_LAMP_FISHEYE, FunDevType.EE_DEV_MINIONS,
	        FunDevType.EE_DEV_MUSICBOX, FunDevType.EE_DEV_SPEAKER };
	
	Button commonheaderleftbtn;
	Button commonheaderrightbtn;
	TextView commonheadertitle;
	private ImageButton scene_control_menu;
	private Button confirmBtnDeep;
	private Button cancelbtn;
	/**
	 * Set by whichever HTTP callback in receiveMsg runs first, so the save-and-rename flow runs at
	 * most once per activity.
	 */
	public boolean isSuccessShow=false;
	public void doBack() {
		this.finish();
	}
	/**
	 * mFunDevice must already be set, normally by onDeviceWiFiConfigSetted, because its serial is
	 * read before requestDeviceLogin replaces it with a new FunDevice.
	 */
	public void doRight() {
		requestDeviceLogin(mFunDevice.getDevSn());
	}
	/**
	 * Runs when the user comes back, for example from the location settings screen opened by the
	 * GPS dialog, so location is checked again; the permission is requested only once location is
	 * on.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (isGetWiFiSSIDSuccess()) {
			// A denial shows the denied dialog, whose button closes the activity. A result with no
			// error but a non-null permission also closes it, so only a result where both are null
			// keeps the screen open.
			PermissionListener listener = new PermissionListener() {
				@Override
				public void onPermissionResult(
						String permission, String errorMsg) {
					if (errorMsg != null) {
						showPermissionDeniedDialog(
								Manifest.permission.ACCESS_FINE_LOCATION,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										KCameraConfigureStep2Activity.this
												.finish();
									}
								});
			
					} else {
						if (permission != null) {
							KCameraConfigureStep2Activity.this
									.finish();
						}
					}
				}
			};
			requestPermissionOnlyOne(
					Manifest.permission.ACCESS_FINE_LOCATION, listener);
		}
	}

	private FunDevice mFunDevice;
	private MinaHandler minaHandler;
	
	/**
	 * Loop condition of the ticker thread started by startProgress; stopProgress clears it.
	 */
	boolean isTimerStart = false;
	/**
	 * Set in onDestroy so that doError, which can still be reached from a queued progress message,
	 * builds no popup on a finished activity.
	 */
	boolean isDestory=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kcamera_config_step2_panel);
		StatusBarUtil.setColor(this, this.getResources().getColor(R.color.bamboo_green), 77);
		ButterKnife.inject(this);
		commonheaderrightbtn.setVisibility(View.GONE);
		scene_control_menu = (ImageButton)this.findViewById(R.id.scene_control_menu);
		confirmBtnDeep = (Button)this.findViewById(R.id.confirmbtndeep);
		cancelbtn = (Button)findViewById(R.id.cancelbtn);
		// stopConfig resets the buttons and the progress bar and stops the ticker;
		// stopQuickSetting separately stops the SDK's quick config, so both are needed to fully
		// cancel.
		cancelbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				stopConfig(view);
				stopQuickSetting();
			}
		});
		// 控件
		mEditWifiSSID = (EditText) findViewById(R.id.ssidtv);
		mEditWifiPasswd = (EditText) findViewById(R.id.pwdet);
		chagewifi = (TextView) this.findViewById(R.id.chagewifi);
		chagewifi.setTextColor(getResources().getColor(R.color.device_button_font));
		cut_wifi = (TextView) this.findViewById(R.id.cut_wifi);
		String str = getResources()
                .getString(R.string.cut_wifi_txt);
		// Wrapping the text in u tags makes Html.fromHtml render it underlined, so it reads as a
		// tappable link.
		String txt = "<u>" + str + "</u>";
		cut_wifi.setText(Html.fromHtml(txt));
		eye = (ImageButton) this.findViewById(R.id.eye);
		eye.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrHidePassword();
			}
		});
		confirmBtn = (Button) findViewById(R.id.confirmbtn);
		confirmBtn.setOnClickListener(this);
		cut_wifi.setOnClickListener(this);
		// Same location and permission flow as in onRestart, run once on first creation.
		if(isGetWiFiSSIDSuccess()){
			PermissionListener listener = new PermissionListener() {
				@Override
				public void onPermissionResult(
						String permission, String errorMsg) {
					if (errorMsg != null) {
						showPermissionDeniedDialog(
								Manifest.permission.ACCESS_FINE_LOCATION,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										KCameraConfigureStep2Activity.this.finish();
									}
								});
			
					} else {
						if (permission != null) {
							KCameraConfigureStep2Activity.this.finish();
						}
					}
				}
			};
			requestPermissionOnlyOne(
					Manifest.permission.ACCESS_FINE_LOCATION, listener);
		}
		// 初始化当前 SSID 及其已保存的密码
		String szSSID = getConnectWifiSSID();
		mEditWifiSSID.setText(szSSID);
		String marriage =  FunWifiPassword.getInstance().getPassword(szSSID);
		mEditWifiPasswd.setText(marriage);
		
		progressRound = (RoundProgressBar)this.findViewById(R.id.progressRound);
		FunSupport.getInstance().registerOnFunDeviceWiFiConfigListener(this);
		// Created on the main thread with this activity as its Callback, so messages posted by the
		// ticker thread run in handleMessage on the main thread, where views may be changed.
		mHandler = new Handler(this);
		AnimationHandler.showConfigureAnimation(this,confirmBtnDeep);
		commonheadertitle.setText(getResources().getString(R.string.smart_configuration_256));
		
		handler = new Handler(this);
	}
	/**
	 * The cursor is moved to the end because changing the input type resets it.
	 */
	private void showOrHidePassword() {
        // The test matches only the exact text-plus-password type; any other input type falls into
        // the else branch and is switched to hidden password mode.
        if (mEditWifiPasswd.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            eye.setBackgroundResource(R.drawable.netconfigure_eye_blue);
            mEditWifiPasswd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mEditWifiPasswd.setSelection(mEditWifiPasswd.getText().toString().length());
        } else {
            mEditWifiPasswd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            eye.setBackgroundResource(R.drawable.netconfigure_eye_gray);
            mEditWifiPasswd.setSelection(mEditWifiPasswd.getText()
                    .toString().length());
        }
    }
	private AlertDialog gpsDialog;

    /**
     * Checks only whether the GPS provider is on. When it is off, it returns false and shows a
     * dialog that is built once and shown again if dismissed; its positive button opens the
     * location settings screen.
     */
    private boolean isGetWiFiSSIDSuccess() {
        // 定位服务未开启时，提示用户去设置中开启
        if (!checkGPSEnable(this)) {
            if (gpsDialog == null) {
                gpsDialog = AlertUtil
                        .showDialog(
                                KCameraConfigureStep2Activity.this,
                                getResources()
                                        .getString(
                                                R.string.config_access_to_location_title),
                                getResources()
                                        .getString(
                                                R.string.config_access_to_location_content),
                                getResources()
                                        .getString(
                                                R.string.config_access_to_location_positive),
                                getResources()
                                        .getString(
                                                R.string.config_access_to_location_negative),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(
                                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivityForResult(intent, 0);
                                    }
                                }, null);
            } else if (!gpsDialog.isShowing()) {
                gpsDialog.show();
            }
            return false;
        }
        return true;
    }

    private boolean checkGPSEnable(Activity activity) {
        // Only GPS_PROVIDER is checked, so a phone with network location on but GPS off counts as
        // disabled.
        LocationManager locationManager = (LocationManager) activity
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (gps) {
            return true;
        } else {
            return false;
        }
    }

    
	@Override
	protected void onResume() {
		// Refreshed on every resume because the user may have switched networks through the
		// cut_wifi picker; this replaces any password typed before leaving.
		String szSSID = getConnectWifiSSID();
		mEditWifiSSID.setText(szSSID);
		String password = FunWifiPassword.getInstance().getPassword(szSSID);
		mEditWifiPasswd.setText(password);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Quick config, the progress ticker and pending progress messages are stopped here so they
		// cannot reach a finished activity.
		stopQuickSetting();
		stopProgress();
		FunSupport.getInstance().removeOnFunDeviceWiFiConfigListener(this);
		if(mHandler != null)
		{
			mHandler.removeCallbacksAndMessages(null);
		}
	    this.isDestory = true;
		super.onDestroy();
	}
	
	/**
	 * Restores the confirm button and hides the view passed in, which is the cancel button. It
	 * resets configSleepTime to 5000, the same value handleMessage uses on error, then zeroes and
	 * hides the progress bar and stops the ticker.
	 */
	private void stopConfig(View view){
		confirmBtn.setVisibility(View.VISIBLE);
		view.setVisibility(View.GONE);
		BaseUdpBroadcastService.configSleepTime=5000;
		confirmBtnDeep.setVisibility(View.INVISIBLE);
		progressRound.setProgress(0);
		progressRound.setVisibility(View.GONE);
		stopProgress();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.confirmbtn:{
				// 如果Wi-Fi未连接，则进行Wi-Fi配置提示
				if (NetUtil.isWifiConnected(this) == false) {
					Intent it = new Intent(this, ConfigHelp2Activity.class);
					it.putExtra("tips", true);
					this.startActivity(it);
				} 
				else
				{
					try{
						//保存wifi密码
						String pwd = mEditWifiPasswd.getText()+"";
						// Stores the password under the SSID as key in the configpwd store before
						// the attempt starts.
						LocalInfoUtil.saveValue(this, "configpwd",mEditWifiSSID.getText()+"",pwd);
						v.setVisibility(View.INVISIBLE);
						startProgress();
						progressRound.setVisibility(View.VISIBLE);
						confirmBtnDeep.setVisibility(View.VISIBLE);
						cancelbtn.setVisibility(View.VISIBLE);
					}catch(Exception ex){
						ex.printStackTrace();
					}
					// Kept outside the try block so quick config still starts even if a UI step
					// above throws.
					startQuickSetting();
				}
				break;
			}
			case R.id.backBtnInTopLayout:{
				finish();
				break;
			}
			case R.id.cut_wifi:{
				Intent intent = new Intent();
				// Opens the system Wi-Fi picker by its action string; onResume then refreshes the
				// SSID and password on return.
				intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
				startActivity(intent);
				break;
			}
		}
	}
	private RoundProgressBar progressRound;
	private Handler mHandler = null;
	private boolean isConfigSuccess = false;
	/**
	 * Each pass sleeps 1500 ms and then posts updateProgress with what set to current progress
	 * plus one; for example, at 42 it posts 43. Going from 0 to 100 takes about 150 s. At 100 it
	 * waits another 2000 ms and posts error with what 200. The loop repeats until isTimerStart is
	 * cleared.
	 */
	private void startProgress(){
		isTimerStart = true;
		new Thread(){
			@Override
			public void run() {
				while (isTimerStart) {
					try {
						Thread.sleep(1500);
						Message msg = new Message();
						if(progressRound.getProgress()<100){
							msg.obj = "updateProgress";
							msg.what =progressRound.getProgress()+1;
							mHandler.sendMessage(msg);
						}else{
							Thread.sleep(2000);
							msg.obj = "error";
							msg.what =200;
							mHandler.sendMessage(msg);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				super.run();
			}
		}.start();
	}
	private void stopProgress(){
		// Only clears the flag, so the thread exits after its current sleep and may post one more
		// message; onDestroy removes queued messages for that case.
		isTimerStart = false;
	}
	// ---------------------------------------------------------------------------------
	@Override
	public void showWaitDialog() {
		// The wait dialog is created lazily on first use and reused afterwards; the overloads
		// differ only in the text passed to show.
		if (mWaitDialog == null) {
			mWaitDialog = new DialogWaitting(this);
		}
		mWaitDialog.show();
	}

	@Override
	public void showWaitDialog(int strId) {
		if (mWaitDialog == null) {
			mWaitDialog = new DialogWaitting(this);
		}
		mWaitDialog.show(strId);
	}

	@Override
	public void showWaitDialog(String strMsg) {
		if (mWaitDialog == null) {
			mWaitDialog = new DialogWaitting(this);
		}
		mWaitDialog.show(strMsg);
	}

	@Override
	public void hideWaitDialog() {
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
		}
	}

	@Override
	public void showToast(String obj) {
		if(obj!=null){
			// The previous toast is cancelled first, so rapid calls replace each other instead of
			// queueing; null text is ignored.
			if (mToast != null) {
				mToast.cancel();
			}
			mToast = Toast.makeText(this, obj, Toast.LENGTH_SHORT);
			mToast.show();
		}
	}

	@Override
	public void showToast(int strId) {
		// Ids of zero or below are skipped, so a missing string id shows nothing.
		if(strId>0){
			if (mToast != null) {
				mToast.cancel();
			}
			mToast = Toast.makeText(this, strId, Toast.LENGTH_SHORT);
			mToast.show();
		}
	}
	private void requestSystemInfo() {
		// Shows the wait dialog, then asks the SDK for the SystemInfo config of mFunDevice, which
		// must already be set.
		showWaitDialog();
		FunSupport.getInstance().requestDeviceConfig(mFunDevice, "SystemInfo");
	}
	
	private String getConnectWifiSSID() {
		// Returns an empty string if anything throws. The quotes the platform puts around the name
		// are removed, so a connection info SSID of "HomeNet" in quotes becomes HomeNet.
		String ssid = "";
		try {
			WifiManager wm = (WifiManager) this.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wi = wm.getConnectionInfo();
			ssid = wi.getSSID();
			ssid = ssid.replace("\"", "");
		} catch (Exception e) {
			e.printStackTrace();
			ssid = "";
		}
		return ssid;
	}

	/**
	 * 开始快速配网
	 */
	private void startQuickSetting() {
		// Each guard (no connection info, empty SSID, no scan result for the SSID) shows a toast
		// and returns before anything is sent. Otherwise the encryption type comes from the scan
		// capabilities, and a payload and a network summary are built and passed to the SDK.
		try {
			WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			final WifiInfo info = wm.getConnectionInfo();
			DhcpInfo dhcpInfo = wm.getDhcpInfo();

			if(info==null){
				Toast.makeText(this, "权限错误，请开通“小k智能”app的wifi及定位权限，然后重试", Toast.LENGTH_LONG).show();
				return;
			}

			String ssid = info.getSSID().replace("\"", "");
			if (StringUtils.isStringNULL(ssid)) {
				Toast.makeText(this, "权限错误，请开通“小k智能”app的wifi及定位权限，然后重试", Toast.LENGTH_LONG).show();
				return;
			}
			DeviceWifiManager devManager = DeviceWifiManager
					.getInstance(this);
			// 取当前 Wi-Fi 的扫描结果，用于判断加密方式
			ScanResult scanResult = devManager.getCurScanResult(ssid);
			if (scanResult == null) {
				Toast.makeText(this, "权限错误，请开通“小k智能”app的wifi及定位权限，然后重试", Toast.LENGTH_LONG).show();
				return;
			}
			int type = MyUtils.getEncrypPasswordType(scanResult.capabilities);
			String password = mEditWifiPasswd.getText().toString().trim();

			StringBuffer buffer = new StringBuffer();
			String name = ssid;
			// Payload format is S, P and T tags run together with no separators; SSID Home,
			// password abc123 and type t give S:HomeP:abc123T:t. The password is trimmed first.
			buffer.append("S:").append(name)
					.append("P:").append(password)
					.append("T:").append(type);

			String netmask = MyUtils.formatIpAddress(dhcpInfo.netmask);
			if(dhcpInfo.netmask == 0)
				netmask = "255.255.255.0";
			String mac = info.getMacAddress();
			// Space-separated key:value pairs for gateway, ip, submask, dns1, dns2 and mac, each
			// followed by a space, including the last.
			StringBuffer netSb = new StringBuffer();
			netSb.append("gateway:").append(MyUtils.formatIpAddress(dhcpInfo.gateway))
					.append(" ").append("ip:").append(MyUtils.formatIpAddress(dhcpInfo.ipAddress))
					.append(" ").append("submask:").append(netmask)
					.append(" ").append("dns1:").append(MyUtils.formatIpAddress(dhcpInfo.dns1))
					.append(" ").append("dns2:").append(MyUtils.formatIpAddress(dhcpInfo.dns2))
					.append(" ").append("mac:").append(mac).append(" ");
			
				FunSupport.getInstance()
						.startWiFiQuickConfig(
								ssid,
								buffer.toString(),
								netSb.toString(),
								MyUtils.formatIpAddress(dhcpInfo.gateway),
								type, 0, mac, -1);


			// Reached only when startWiFiQuickConfig returns without throwing; the next visit
			// reads this password back in onCreate and onResume.
			FunWifiPassword.getInstance().saveWifiPassword(ssid,password);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopQuickSetting() {
		FunSupport.getInstance().stopWiFiQuickConfig();
	}

	@Override
	public void onDeviceWiFiConfigSetted(final FunDevice funDevice, int code) {
		Lock lock = new ReentrantLock();
		lock.lock();
		if (null != funDevice) {
			if(isConfigSuccess)
				return;
			showToast("配置成功");
			stopQuickSetting();
			isConfigSuccess=true;
			// cameraid is the device serial; every later step (stored keys, Mina messages, the
			// HTTP upload, database rows) is keyed by it.
			this.cameraid = funDevice.getDevSn();
			
			FunSupport.getInstance().setDevicePwd(cameraid,"");
			LocalInfoUtil.saveValue(this, "kcamera", "prepoint117_"+cameraid,"");
			LocalInfoUtil.saveValue(this, "kcamera", "prepoint127_"+cameraid,"");
			LocalInfoUtil.saveValue(this, "kcamera", "prepoint137_"+cameraid,"");
			LocalInfoUtil.saveValue(this, "kcamera", "definition_"+cameraid,"biaoqing");
			LocalInfoUtil.saveValue(this, "kcamera", "issuccess_"+cameraid,"no");
			mFunDevice = funDevice;
			DeviceModel device = DeviceDao.getDeviceByMac(this, cameraid);
			if(device!=null){
				device.setPassword("");
				DeviceDao.updateDevice(this, device);
			}
			try {
				MinaRequestTool.getInstance(this).updateBaiduPushStatus(new MinaListener() {
					@Override
					public void receiveMsg(Object message) {
					}
				},cameraid,"open");
				if(code==7){
					// 不上报模块类型
				}else if(code==81){
					MinaRequestTool.getInstance(this).moduleReport(new MinaListener() {
						@Override
						public void receiveMsg(Object message) {
						}
					},cameraid, "1080");
				}else if(code==80){
					MinaRequestTool.getInstance(this).moduleReport(new MinaListener() {
						@Override
						public void receiveMsg(Object message) {
							LogUtil.logMsg(KCameraConfigureStep2Activity.this, "message:"+message);
						}
					},cameraid,"720");
				}
				
				String macAddress = NetUtil.getMacAddress(this);
				// The phone MAC is lowercased with hyphens and joined to the serial;
				// AA:BB:CC:DD:EE:FF with serial abc gives aa-bb-cc-dd-ee-ff_abc before encoding.
				String formatMacAddress = macAddress.replaceAll(":", "-").toLowerCase(Locale.ENGLISH);
	        	String deviceMac_separated = formatMacAddress+"_"+cameraid;
	        	String deviceStr = EncryptUtil.minaEncode(deviceMac_separated);
	        	MinaUtil.sendMsgWithNoResponse(minaHandler,"saveFriends:"+deviceStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Called after the try block, so the bind request is sent even if one of the reports
			// above threw.
			this.showNameUpdater();
		}
		lock.unlock();
	}
	private void saveDeviceInfo() {
		// Upserts the device keyed by serial as its mac; both branches write the same fields, so a
		// repeated config overwrites name, status and version.
		DeviceModel device = DeviceDao.getDeviceByMac(this, cameraid);
		if(device==null){
			device = new DeviceModel();
			device.setMac(cameraid);
			device.setName(getResources().getString(R.string.kcamera));
			device.setStatus("online");
			device.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
			device.setFlag("10");
			device.setShortCutExists("on");
			device.setTime(System.currentTimeMillis());
			device.setVersion(10);
			device.setPassword("");
			DeviceDao.saveDevice(this, device);
		}else{
			device.setMac(cameraid);
			device.setName(getResources().getString(R.string.kcamera));
			device.setStatus("online");
			device.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
			device.setFlag("10");
			device.setShortCutExists("on");
			device.setTime(System.currentTimeMillis());
			device.setVersion(10);
			device.setPassword("");
			DeviceDao.updateDevice(this, device);
		}
		
		// Reads the row back so the shortcut's related id comes from the stored device. For a new
		// shortcut the order number is the current shortcut count, which appends it at the end; an
		// existing shortcut keeps its order.
		DeviceModel dev = DeviceDao.getDeviceByMac(this, cameraid);
		ShortCutModel model = ShortcutDao.getCameraShortcutByDeviceMac(this, dev.getMac());
		if(model==null){
			model = new ShortCutModel();
			model.setDeviceMac(cameraid);
			model.setTitle(getResources().getString(R.string.kcamera));
			model.setDeviceTitle(getResources().getString(R.string.kcamera));
			model.setIcon(R.drawable.kcamera_icon);
			model.setShortcutType("kcamera");
			model.setRelatedid(dev.getId());
			model.setOrderNo(ShortcutDao.getShortcutCount(this));
			model.setIsOn("open");
			model.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
			ShortcutDao.saveShortcut(this, model);
		}else{
			model.setDeviceMac(cameraid);
			model.setTitle(getResources().getString(R.string.kcamera));
			model.setDeviceTitle(getResources().getString(R.string.kcamera));
			model.setIcon(R.drawable.kcamera_icon);
			model.setShortcutType("kcamera");
			model.setRelatedid(dev.getId());
			model.setIsOn("open");
			model.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
			ShortcutDao.updateShortcut(this, model);
		}
	}

	private void requestDeviceLogin(final String sN) {
		 // Uses the fixed type EE_DEV_BOUTIQUEROTOT, login admin and an empty password, matching
		 // the empty password set after config.
		 mFunDevice = new FunDevice();
	        mFunDevice.devSn = sN;
	        mFunDevice.devName = sN;
	        mFunDevice.devType = FunDevType.EE_DEV_BOUTIQUEROTOT;
		 mFunDevice.loginName = "admin";
		 mFunDevice.loginPsw = "";
		FunSupport.getInstance().setDevicePwd(sN,"");
		FunSupport.getInstance().requestDeviceLogin(mFunDevice);
	}
	
	private void requestDeviceAdd() {
		// Does nothing until mFunDevice has been set.
		if (mFunDevice != null) {
	        FunSupport.getInstance().requestDeviceAdd(mFunDevice);
	    }

	}

	private void doError(){
		// Skipped once the activity is destroyed. In the popup, item 1 opens the help web page and
		// items 0 and 2 dismiss it. The popup is built only while dialogPop is null, so a second
		// error message cannot stack another one.
		if(!isDestory){
			try{
				String pleaseRestText = getResources().getString(R.string.please_reset_1296);
				String pleaseResetText = getResources().getString(R.string.reset_description_270);
				String automaticOk = getResources().getString(R.string.auto_ok);
				String[] items = new String[] { pleaseRestText, pleaseResetText, automaticOk };

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(KCameraConfigureStep2Activity.this, R.layout.dialog_list_item,
						R.id.name, items);

				AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {

						if (position == 1) {
							DataUtil.openWeb(KCameraConfigureStep2Activity.this, getString(R.string.config_help));

						} else {
							if (dialogPop != null) {
								dialogPop.dismiss();
								dialogPop = null;
							}
						}
					}
				};
				if (dialogPop == null) {
					dialogPop = DialogUtil
							.initPop(
									KCameraConfigureStep2Activity.this,
									getResources().getString(
											R.string.configuration_failed_268),
									"null", onItemClick, adapter);
					dialogPop.showAtLocation(scene_control_menu, Gravity.CENTER, 0, 0);
				}
				// Resets the progress UI and stops the ticker, so no further error messages follow
				// after the current pass.
				confirmBtnDeep.setVisibility(View.INVISIBLE);
				progressRound.setProgress(0);
				progressRound.setVisibility(View.GONE);
				stopProgress();
				cancelbtn.setVisibility(View.GONE);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// msg.obj must be non-null, which holds for every message startProgress posts. Reaching
		// 100 ends in doError; below that, the bar is set to the value carried in what.
		if(msg.obj.equals("updateProgress")){
			if(progressRound.getProgress()>=100)
			{
				doError();
			}
			else{
				progressRound.setProgress(msg.what);
			}
		}
		else if(msg.obj.equals("error")){
			// The error branch also brings back the confirm button so the user can start another
			// attempt.
			BaseUdpBroadcastService.configSleepTime=5000;
			confirmBtn.setVisibility(View.VISIBLE);
			doError();
		}
		return false;
	}

	PopupWindow dialogPop = null;
	@Override
	public void initHongMiHeader() {

	}
	
	/**
	 * Set by either HTTP callback in receiveMsg so the serial upload is not started again by a
	 * later Mina reply.
	 */
	private boolean isUpdateNameShow = false;
	@Override
	public void doReceive(Intent intent) {
	}
	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
	}
	private TextView chagewifi;
	private TextView cut_wifi;
	private ImageButton eye;

	private EditText mEditWifiSSID = null;
	private EditText mEditWifiPasswd = null;
	RelativeLayout cameraheader;
	private Button confirmBtn = null;
	private DialogWaitting mWaitDialog = null;
	private Toast mToast = null;
	
	private Handler handler;
	private String cameraid="";
	/**
	 * Sends the bind report wan_phone%serial%userid%main_bind_req over a new MinaHandler that has
	 * this activity as listener and timeout listener. A reply goes to receiveMsg; a timeout goes
	 * to doWhenTimeOut, which calls this method again.
	 */
	private void showNameUpdater(){
		//上报桥接信息
		String userid = LocalInfoUtil.getValueFromSP(this, "userinfo", "userid");
		String reportMsg = "wan_phone%"+cameraid+"%"+userid+"%main_bind_req";
		minaHandler = new MinaHandler(this,this);
		try{
			FinalDb db = FinalDb.create(this);
			String encodeStr = EncryptUtil.minaEncode(reportMsg);
			MinaUtil.sendMsg(minaHandler,"mainBind:"+encodeStr);
			//bridge log
			BindFailRecordModel bindFailRecordModel = new BindFailRecordModel();
			bindFailRecordModel.setMac(cameraid);
			bindFailRecordModel.setFlag("main");
			db.save(bindFailRecordModel);
			// Set only when the send and the save both succeed; it lets the HTTP callbacks close
			// this activity after the rename step.
			canFinish = true;
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	private boolean canFinish=false;
	private void tryToChangePassw() {
		// Stores an empty password in the SDK for this serial and sends a ModifyPassword with
		// empty old and new values for mFunDevice.
		final String cameraId = cameraid;
		final String oldPwd = "";
		final String newPwd = "";

		FunSupport.getInstance().setDevicePwd(cameraId,newPwd);
		ModifyPassword sysConfig = new ModifyPassword();
		sysConfig.PassWord = oldPwd;
		sysConfig.NewPassWord = newPwd;
		FunSupport.getInstance().requestDeviceSetConfig(mFunDevice, sysConfig);
	}
	@Override
	public void receiveMsg(Object message) {
		// Clears the pending bind record for this serial; single quotes in the serial are doubled
		// so the where clause stays a valid SQL literal.
		FinalDb db = FinalDb.create(this);
		db.deleteByWhere(BindFailRecordModel.class, "mac='"+cameraid.replace("'", "''")+"' and flag='main'");
		//上报摄像头sn
		if(cameraid.length()==16){
			if(!isUpdateNameShow){
				final String encodeStr = EncryptUtil.minaEncode(cameraid);
				LogUtil.logMsg(this, "~~~encodeStr:"+encodeStr);
				HttpUtil.uploadCameraSN(this, encodeStr, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String kk = EncryptUtil.minaDecode(response);
						// Only a decoded success continues: upload flag yes, presets cleared,
						// device and shortcut saved, rename screen opened with CLEAR_TOP and
						// SINGLE_TOP, then the sticky init event. Any other reply leaves the flags
						// unset.
						if(kk.equals("success")){
							if(!isSuccessShow){
								isSuccessShow = true;
								KCameraPresetPointDao.deleteKcameraPresetPointByMac(KCameraConfigureStep2Activity.this, cameraid);
								FunSupport.getInstance().requestAllDeviceStatus();
								LocalInfoUtil.saveValue(KCameraConfigureStep2Activity.this, "CameraInfo", "isUpload", "yes");
								isUpdateNameShow = true;
								saveDeviceInfo();
								Bundle bundle = new Bundle();
								bundle.putString("title", cameraid);
								bundle.putString("type", "kcamera");
								bundle.putString("deviceType", "kcamera");
								bundle.putBoolean("isConfig", true);
								bundle.putString("updatetitle",getResources().getString(R.string.kcamera));
								Intent intent = null;
								intent = new Intent();
								intent.setClass(KCameraConfigureStep2Activity.this, UpdateTitleActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								intent.putExtras(bundle);
								startActivity(intent);
								EventBus.getDefault().postSticky(new KCameraInitCameraEvent(cameraid));
								if(canFinish){
									KCameraConfigureStep2Activity.this.finish();
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the device is still saved, with the upload flag set
						// to no. A RenameDialog replaces the rename screen, and the sticky event
						// and finish wait until that dialog is dismissed.
						if(!isSuccessShow){
							isSuccessShow=true;
							FunSupport.getInstance().requestAllDeviceStatus();
							LocalInfoUtil.saveValue(KCameraConfigureStep2Activity.this, "CameraInfo", "isUpload", "no");
							isUpdateNameShow = true;
							saveDeviceInfo();
							Bundle bundle = new Bundle();
							bundle.putString("title", cameraid);
							bundle.putString("type", "kcamera");
							bundle.putString("deviceType", "kcamera");
							bundle.putBoolean("isConfig", true);
							bundle.putString("updatetitle", getResources().getString(R.string.kcamera));
							RenameDialog dialog = new RenameDialog(KCameraConfigureStep2Activity.this);
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									EventBus.getDefault().postSticky(new KCameraInitCameraEvent(cameraid));
									if(canFinish){
										KCameraConfigureStep2Activity.this.finish();
									}
								}
							});
							dialog.setBundle(bundle);
							dialog.show();
						}
					}
				});
			}
		}
	}

	@Override
	public void doWhenTimeOut(IoSession session) {
		Toast.makeText(this, "上报信息超时", Toast.LENGTH_SHORT).show();
		showNameUpdater();
	}
}
