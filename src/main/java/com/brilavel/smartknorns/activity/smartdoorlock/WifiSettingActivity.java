/*
 * Shows and changes a door lock's WiFi settings, with the lock's MAC and owner passed as intent
 * extras. On creation it asks DSMCheck for the lock's info, and the reply in handleMessage fills
 * mLockInfo and sets the switch. Turning the switch on or off, after a confirm dialog when turning
 * off and then the Bluetooth prompt, sends the new state through DSMControl. A detection request
 * comes back as a LockBluetoothEvent and is also sent through DSMControl. DSMCheck and DSMControl
 * share one Handler, and each request opens the shared pDialog, which the matching result message
 * dismisses.
 */
package com.brilavel.smartknorns.activity.smartdoorlock;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.smartdoorlock.biz.DSMCheck;
import com.brilavel.smartknorns.activity.smartdoorlock.biz.DSMControl;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.LockInfo;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.PromptNotBluetooth;
import com.brilavel.smartknorns.activity.view.ProtectChargeGuildDialog;
import com.brilavel.smartknorns.base.SmartDoorLockBaseActivity;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.event.LockBluetoothEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

/**
 * Wifi设置
 * 
 */
public class WifiSettingActivity extends SmartDoorLockBaseActivity implements Handler.Callback {
    private String mDeviceMac;
    /**
     * Starts empty and is filled from mLockInfo in initDevInfo, so requests made before the info
     * arrives carry an empty version.
     */
    private String mSoftwareVersion = "";
    private String mWifissid = "";
    private String username;
    private DSMControl controlBiz;
    private DSMCheck checkBiz;

    /**
     * Shared by checkBiz and controlBiz, so every result from either comes to handleMessage.
     */
    private Handler mHandler;
    // 门锁信息
    private LockInfo mLockInfo;


    /**
     * Raw state from LockInfo; only 1 counts as on when mWifiState is derived.
     */
    private int mWifistateInt;
    /**
     * Last state the lock confirmed. The switch is reset to it on failure and flipped from it on
     * success.
     */
    private boolean mWifiState;
    /**
     * Latest position the user chose on the switch. The update requests read it when their
     * callbacks run.
     */
    public boolean mCheckState;
    private boolean isWifiSet;// 当前门锁是否已经设置WiFi

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_wifi_setting);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        ButterKnife.inject(this);
        mHandler = new Handler(this);

        // Both helpers must exist before initData, which uses checkBiz at once.
        checkBiz = new DSMCheck(this, mHandler);
        controlBiz = new DSMControl(this, mHandler);

        initCommonHeader();
        initTopBar();
        initData();
        initView();
    }

    @Override
    public void LockBluetoothEvent(LockBluetoothEvent lockBluetoothEvent) {
        // Events of type "wifidetection" come from the detection dialog's intent and start a
        // detection request. Any other type marks the cached info as WiFi-on and refreshes the
        // switch.
        LogUtil.logMsg(null, "addDevice== LockBluetoothEvent " + lockBluetoothEvent.type);
        if ("wifidetection".equals(lockBluetoothEvent.type)) {//wifi检测
            loadingDialog();
            controlBiz.detectionWifi(mDeviceMac, mSoftwareVersion);
        } else {
            if (mLockInfo != null) {
                mLockInfo.setLockWifistate(1);
                initDevInfo();
            }
        }
    }

    private void initData() {
        Bundle bundle = getIntent().getExtras();
        // getExtras() is dereferenced directly, so this screen must be started with a bundle.
        mDeviceMac = bundle.getString("mac");
        username = bundle.getString("username");
        LogUtil.logMsg(this, "SmartLock==2 mDeviceMac = " + mDeviceMac);
        LogUtil.logMsg(this, "SmartLock==2 username = " + username);

        // If the lookup throws, the error is logged and shown, and no waiting dialog is opened.
        try {
            checkBiz.getDevInfoByMac(username, mDeviceMac);
        } catch (Exception e) {
            LogUtil.logMsg(this, "SmartLock==2 getDevInfoByMac failed: " + e);
            ToastUtils.show(this, "获取设备信息失败", Toast.LENGTH_SHORT);
            return;
        }


        // The wait dialog opens after the request is sent, and the info reply closes it.
        loadingDialog();
    }

    private void initDevInfo() {
        if (mLockInfo != null) {
            // Reads version, SSID and state together so later requests use the same LockInfo
            // snapshot.
            mSoftwareVersion = mLockInfo.getSoftwareVersion();

            mWifissid = mLockInfo.getLockWifissid();
            mWifistateInt = mLockInfo.getLockWifistate();
            LogUtil.logMsg(this, "SmartLock==2 mWifistateInt = " + mWifistateInt);
            LogUtil.logMsg(this, "SmartLock==2 mWifissid = " + mWifissid);


            // Having an SSID counts as configured, independent of the on/off state. For example,
            // state 1 with an empty SSID turns the switch on but leaves isWifiSet false.
            if (mWifissid != null && !"".equals(mWifissid)) {
                isWifiSet = true;
            } else {
                isWifiSet = false;
            }
            mWifiState = mWifistateInt == 1 ? true : false;
            LogUtil.logMsg(this, "SmartLock==2 mWifiState = " + mWifiState);
            // This programmatic setChecked may also fire OnChanged, depending on SwitchButton,
            // which is unshown here.
            wifi_en.setChecked(mWifiState);
        }
    }

    private void initView() {
        wifi_en.setOnChangedListener(new SwitchButton.OnChangedListener() {

            @Override
            public void OnChanged(SwitchButton button, final boolean CheckState) {
                mCheckState = CheckState;
                // Changes are ignored until mLockInfo has arrived.
                if (mLockInfo != null) {
                    // Only switching off asks for confirmation first; switching on goes straight
                    // to the Bluetooth prompt.
                    if (!mCheckState) {
                        AlertUtil.showDialog(WifiSettingActivity.this, "", getResources()
                                .getString(R.string.door_lock_wifi_switch_tips), getResources()
                                .getString(R.string.ok), getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 确定
                                        PromptNotBluetooth.notBluetoothView(WifiSettingActivity.this, new DialogInterface.OnDismissListener() {

                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                loadingDialog();
                                                // A checked switch sends "0" and an unchecked one
                                                // sends "1".
                                                controlBiz.updateWifiState(mDeviceMac,
                                                        mSoftwareVersion, mWifissid, mCheckState ? "0" : "1");
                                            }
                                        });


                                    }
                                }, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {// 取消
                                        // The cancel path is only reachable when switching off, so
                                        // restoring the switch means setting it back to on.
                                        wifi_en.setChecked(true);
                                        dialog.dismiss();
                                    }
                                });
                    } else {
                        PromptNotBluetooth.notBluetoothView(WifiSettingActivity.this, new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                loadingDialog();
                                // Same request as the confirmed-off path, here for switching on.
                                controlBiz.updateWifiState(mDeviceMac,
                                        mSoftwareVersion, mWifissid, mCheckState ? "0" : "1");
                            }
                        });


                    }
                }
            }
        });

        // Opens SmartDoorLockConfigActivity with details taken from mLockInfo.
        wifi_connect_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startWifiConfigActivity();
            }
        });


        wifi_detection_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The "wifidetection" type placed here is what LockBluetoothEvent checks to start
                // detection.
                Intent intent = new Intent();
                intent.putExtra("type", "wifidetection");
                intent.putExtra("devicetype", "xddoorlock");
                ProtectChargeGuildDialog dialog = new ProtectChargeGuildDialog(WifiSettingActivity.this);
                dialog.setIntent(intent);

                dialog.show();

            }
        });
    }


    private void startWifiConfigActivity() {
        LogUtil.logMsg(this, "To Wifi setting");
        Intent mIntent = new Intent(this, SmartDoorLockConfigActivity.class);
        Bundle mBundle = new Bundle();
        // Needs mLockInfo; a tap before message 2002 arrives is ignored.
        if (mLockInfo == null) {
            return;
        }
        mBundle.putString("mac", mLockInfo.getLockmac());
        mBundle.putString("deviceType", mLockInfo.getDeviceType());
        mBundle.putString("softwareVersion", mLockInfo.getSoftwareVersion());
        // The flag sent to the config screen is the constant true, not the isWifiSet field.
        mBundle.putBoolean("isWifiSet", true);
        mIntent.putExtras(mBundle);
        startActivity(mIntent);
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent connEvent) {


    }

    @Override
    public void doReceive(Intent intent) {
    }

    private void initTopBar() {
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheadertitle.setText(getResources().getString(
                R.string.door_lock_setting_wifi));
        commonheaderleftbtn
                .setBackgroundResource(R.drawable.titlebar_return_drawable);

        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commonheaderrightbtn.setBackgroundResource(0);
    }

    @Override
    public void initHongMiHeader() {


    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // The first info reply stores the lock, derives the switch state from it and closes
            // the initial wait dialog.
            case DSMCheck.SINGLE_GET_DEVICE_LIST_INFO_SUCCESS:// 获取门锁成功
                LogUtil.logMsg(this, "获取设备信息== " + msg.obj);
                mLockInfo = (LockInfo) msg.obj;
                initDevInfo();
                if (pDialog != null) {
                    pDialog.dismiss();
                    pDialog = null;
                }
                break;
            case DSMControl.UPDATE_WIFI_STATE_SUCCESS:// WiFi开关设置成功
                if (pDialog != null) {
                    pDialog.dismiss();
                    pDialog = null;
                }
                // Success flips the confirmed state rather than reading it back from the lock, so
                // it assumes the request asked for the opposite of mWifiState.
                mWifiState = !mWifiState;
                wifi_en.setChecked(mWifiState);
                break;
            case DSMControl.UPDATE_WIFI_STATE_FAIL:
                if (pDialog != null) {
                    pDialog.dismiss();
                    pDialog = null;
                }
                // Failure puts the switch back to the last confirmed state.
                wifi_en.setChecked(mWifiState);
                ToastUtils.show(this, "WiFi开关失败", Toast.LENGTH_SHORT);

                break;

            case DSMControl.WIFI_DETECTION_SUCCESS:
                // The detection cases dismiss pDialog but leave the reference set; the next
                // loadingDialog call replaces it.
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                Toast.makeText(WifiSettingActivity.this, "检测wifi发送成功", Toast.LENGTH_LONG).show();
                break;
            case DSMControl.WIFI_DETECTION_FAIL:
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                // As in the password screen, the toast is skipped when the message is the
                // Bluetooth-off one.
                PromptNotBluetooth.notBluetoothDialog(WifiSettingActivity.this, (String) msg.obj, wifi_detection_layout);
                if (!PromptNotBluetooth.isBluetoothOffMessage((String) msg.obj)) {
                    Toast.makeText(WifiSettingActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run too.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds the most recent wait dialog; each loadingDialog call replaces the reference without
     * closing any earlier one.
     */
    private ProgressDialog pDialog;

    // 等待
    private void loadingDialog() {
        // Times out after 50000 ms, and the listener only dismisses a dialog still showing. The
        // switch and the lock state are left as they were when this happens.
        pDialog = ShowDialogUtil.showSuperProgressDiaglog(WifiSettingActivity.this, getResources().getString(R.string.waiting),
                getResources().getString(R.string.loading), 50000, new SuperProgressDialog.OnTimeOutListener() {

                    @Override
                    public void onTimeOut(SuperProgressDialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    /**
     * On/off switch for the lock's WiFi. It is set from mWifiState and its change listener is
     * attached in initView.
     */
    SwitchButton wifi_en;

    /**
     * Row that opens the WiFi configuration screen.
     */
    RelativeLayout wifi_connect_layout;
    /**
     * Row that shows the detection dialog. It is also the view passed to the Bluetooth dialog when
     * detection fails.
     */
    RelativeLayout wifi_detection_layout;
}
