/*
 * Shows and changes a smart lock's two push settings, one for door openings and one for alarms.
 * Each setting has an on/off switch and a push time window. initData looks up the device by the
 * "mac" extra, opens a MinaService on it, sends request 26 and asks DSMCheck for the lock's
 * details. Every reply comes back through handleMessage on mHandler, which fills the fields and
 * sets the switches and time labels. Flipping a switch sends an "open%" or "close%" key with
 * request 23 behind a progress dialog, and the reply or the dialog's timeout settles the switch.
 * The time rows open SceneLinkageSetActivity only after a reply to request 26 has supplied the
 * matching times.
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
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.ConfigHelp2Activity;
import com.brilavel.smartknorns.activity.SceneLinkageSetActivity;
import com.brilavel.smartknorns.activity.smartdoorlock.biz.DSMCheck;
import com.brilavel.smartknorns.activity.smartdoorlock.biz.DSMControl;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.LockInfo;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.biz.MinaService;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能锁推送设置
 */
public class PushSettingActivity extends RootActivity implements
        Handler.Callback {
    /**
     * These switches change both from user taps and from replies, so calling setChecked on them is
     * how the stored isOpenDoorPush and isAlarmPush values are shown.
     */
    SwitchButton open_door_push_en;
    SwitchButton alarm_push_en;
    /**
     * A handler with no callback, used only to schedule checkStatusTask, so removing its callbacks
     * never touches messages queued on mHandler.
     */
    private Handler timerHandler;
    TextView push_time_tv;
    TextView push_time_tv2;

    RelativeLayout push_opendoor_record_layout;
    RelativeLayout alarm_push_record_layout;
    RelativeLayout wifi_connect_layout;

    /**
     * Receives replies from MinaService, DSMCheck and DSMControl and passes them to handleMessage.
     * Because it is created in onCreate, that work runs on the main thread, so views can be
     * updated directly.
     */
    private Handler mHandler;
    private DeviceModel mDeviceModel;

    private ProgressDialog pDialog;
    private DSMCheck checkBiz;
    private DSMControl controlBiz;
    private LockInfo mLockInfo;
    private MinaService mMinaService;
    private String mLockMac;
    private String mDeviceMac;
    private String mLockWifissid;
    private String mSoftwareVersion = "";
    private String mHardwareVersion = "";
    private String mWifissid = "";
    private String mWifiPwd = "";
    private String openDoorPushStr = "";
    private String alarmPushStr = "";
    private String mDeviceType = "";
    private String mBodyTimer = "";
    private String mBodyAlarm = "";
    private boolean isGetDeviceInfo = false;
    private String repeatDoorOpen;
    private String closeTimeDoorOpen;
    private String openTimeDoorOpen;
    private String repeatAlarm;
    private String closeTimeAlarm;
    private String openTimeAlarm;
    private String phoneMac;
    private String username;
    private String pushStateTotal;
    /**
     * Set only when a reply to 26 carried times of the matching push type, and cleared in
     * onResume, so the time editor is never opened on times from before the screen was left.
     */
    private boolean isGetDoorLockPushTimeOK;
    private boolean isGetAlarmPushTimeOK;
    /**
     * Last state reported by the lock side. The switches are reset to these on timeout and
     * whenever the lock has no WiFi.
     */
    private boolean isOpenDoorPush = false;
    private boolean isAlarmPush = false;
    /**
     * True when the lockWifissid extra is non-empty. It gates both switches and both time rows.
     */
    private boolean isWiFi = false;
    /**
     * Push type keys. They are used in the '%'-separated commands and as the type tag inside
     * replies. TYPE_DOOR_OPEN_PUSH is a prefix of TYPE_DOOR_ALARM_PUSH, so reply matching includes
     * the following separator.
     */
    private static final String TYPE_DOOR_OPEN_PUSH = "smartLock";
    private static final String TYPE_DOOR_ALARM_PUSH = "smartLockAlarm";
    private static final int GET_MSG_PUSH_OPEN_DOOR = 3000;
    private static final int GET_MSG_PUSH_ALARM = 3001;

    private static final long CHECK_TIME_INTERVAL = 3 * 1000;  // 定时器执行间隔
    /**
     * Sends request 26 and posts itself again each time. Once started, it repeats every
     * CHECK_TIME_INTERVAL until stopCheckStatus removes it.
     */
    private Runnable checkStatusTask = new Runnable() {
        @Override
        public void run() {
            mMinaService.requestMina(26);
            startCheckStatus(CHECK_TIME_INTERVAL);
        }
    };

    /**
     * Opens the open-door time editor with the door times last parsed from a reply to 26. Without
     * lock WiFi, only a toast is shown.
     */
    public void setOpenDoorPushTime() {
        if (isWiFi) {
            setPushTimer(TYPE_DOOR_OPEN_PUSH, isGetDoorLockPushTimeOK, openTimeDoorOpen, closeTimeDoorOpen, repeatDoorOpen);
        } else {
            Toast.makeText(this, "指纹锁未连接WiFi，请连接WiFi后重试", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same as setOpenDoorPushTime, but with the alarm flag and alarm times.
     */
    public void setAlarmPushTime() {
        if (isWiFi) {
            setPushTimer(TYPE_DOOR_ALARM_PUSH, isGetAlarmPushTimeOK, openTimeAlarm, closeTimeAlarm, repeatAlarm);
        } else {
            Toast.makeText(this, "指纹锁未连接WiFi，请连接WiFi后重试", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks the phone's own WiFi, not the lock's. Without it, the user goes to the help screen
     * with the tips flag; with it, to the lock WiFi setup.
     */
    public void setWiFiSeting() {
        if (!NetUtil.isWifiConnected(this)) {
            Intent intent2 = new Intent(PushSettingActivity.this, ConfigHelp2Activity.class);
            intent2.putExtra("tips", true);
            startActivity(intent2);
        } else {
            startWifiConfigActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_setting);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        // Views are injected here, before initTopBar and initView call methods on them.
        ButterKnife.inject(this);
        // mHandler must exist before DSMCheck, DSMControl and initData's MinaService are built,
        // because each is given it for its replies.
        mHandler = new Handler(this);
        timerHandler = new Handler();
        checkBiz = new DSMCheck(PushSettingActivity.this,
                mHandler);
        controlBiz = new DSMControl(PushSettingActivity.this, mHandler);
        initCommonHeader();
        initData();
        initTopBar();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both flags are cleared so that a time row can open the editor only after a fresh reply
        // to 26 brings current times.
        isGetDoorLockPushTimeOK = false;
        isGetAlarmPushTimeOK = false;
    }

    private void initData() {
        final Bundle bundleData = this.getIntent().getExtras();
        mDeviceMac = this.getIntent().getExtras().getString("mac");
        if (mDeviceMac != null) {
            // The device row is looked up by the mac extra. MinaService and the first request 26
            // are created only when the row is found.
            mDeviceModel = DeviceDao.getDeviceByMac(PushSettingActivity.this, mDeviceMac);
            if (mDeviceModel != null) {
                mMinaService = new MinaService(PushSettingActivity.this, mHandler,
                        mDeviceModel);
                mMinaService.requestMina(26);
            }
        }
        // The lock mac comes from the device's mul index, not from the mac extra. It keys the
        // device-info lookup below and is passed to the WiFi config screen.
        mLockMac = mDeviceModel.getMulIndex();
        username = bundleData.getString("username");
        mLockWifissid = bundleData.getString("lockWifissid");
        mSoftwareVersion = bundleData.getString("softwareVersion");
        // Null and empty SSID both mean the lock has no WiFi; for example, "" gives isWiFi false.
        if (mLockWifissid != null && !"".equals(mLockWifissid)) {
            isWiFi = true;
        } else {
            isWiFi = false;
        }
        LogUtil.logMsg(null, "SmartLock== mDeviceMac = " + mDeviceMac + " " + mDeviceModel.getMulIndex());
        // The lookup runs only for a non-empty lock mac. Its result arrives as
        // SINGLE_GET_DEVICE_LIST_INFO_SUCCESS in handleMessage, and any exception thrown while
        // sending it is dropped.
        if (!"".equals(mLockMac) && mLockMac != null) {
            try {
                checkBiz.getDevInfoByMac(username, mLockMac);
            } catch (Exception e) {
            }
        }

    }

    /**
     * 设置推送时间
     *
     * @param type        推送类型
     * @param isTimeOk    是否获取了服务器数据
     * @param openTime    开启时间
     * @param closeTime   关闭时间
     * @param mRepeatTime 重复日期
     */
    private void setPushTimer(String type, boolean isTimeOk, String openTime, String closeTime, String mRepeatTime) {
        // Without times from a reply to 26, the editor is not opened. A toast is shown and 26 is
        // requested again, so a later tap can succeed.
        if (!isTimeOk || mDeviceModel == null) {
            Toast.makeText(this, getResources().getString(R.string.ddinfo_get), Toast.LENGTH_LONG).show();
            mMinaService.requestMina(26);
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("mac", mDeviceModel.getMac());
        bundle.putString("pwd", mDeviceModel.getPassword());
        bundle.putString("type", type);
        // An open time of "all" shows the all-day string. Otherwise both times go through
        // TimerUtil.getTime and are joined with '-'.
        if ("all".equals(openTime)) {
            bundle.putString("bodyTimer", getResources().getString(R.string.all_day));
        } else {
            bundle.putString("bodyTimer", TimerUtil.getTime(openTime) + "-"
                    + TimerUtil.getTime(closeTime));
        }

        // The repeat value is passed on exactly as it came from the reply.
        bundle.putString("repeat", mRepeatTime);
        intent.setClass(PushSettingActivity.this, SceneLinkageSetActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 设置WiFi
     */
    private void startWifiConfigActivity() {
        // mDeviceType and mSoftwareVersion are overwritten by initDevInfo once device info
        // arrives. Before that, the software version is the extra's value and the device type is
        // "".
        LogUtil.logMsg(PushSettingActivity.this, "SmartLock== software = " + mSoftwareVersion);
        Intent intent = new Intent(PushSettingActivity.this,
                SmartDoorLockConfigActivity.class);
        Bundle b = new Bundle();

        b.putString("mac", mLockMac);// 传递mac
        b.putString("deviceType", mDeviceType);
        b.putString("softwareVersion", mSoftwareVersion);
        b.putBoolean("isWifiSet", true);// 设置wifi的标记
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Copies the lock details into fields. A null LockInfo leaves the earlier values, such as the
     * softwareVersion extra, unchanged.
     */
    private void initDevInfo() {
        if (mLockInfo != null) {
            mSoftwareVersion = mLockInfo.getSoftwareVersion();
            mHardwareVersion = mLockInfo.getHardwareVersion();
            mWifissid = mLockInfo.getLockWifissid();
            mWifiPwd = mLockInfo.getLockWifipwd();
            mDeviceType = mLockInfo.getDeviceType();
        }
    }

    private void initView() {
        // Shows the stored states, which are both false until a reply arrives.
        open_door_push_en.setChecked(isOpenDoorPush);
        alarm_push_en.setChecked(isAlarmPush);
        open_door_push_en.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(SwitchButton view, final boolean checkState) {
                if (isWiFi) {
                    // Turning a switch off asks for confirmation first; turning it on sends the
                    // change at once.
                    if (!checkState) {
                        AlertUtil.showDialog(PushSettingActivity.this,
                                "",
                                getResources()
                                        .getString(
                                                R.string.door_lock_push_close_tips_opendoor),
                                getResources().getString(
                                        R.string.ok),
                                getResources()
                                        .getString(
                                                R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        loadingDialog();
                                        // The switch already shows off at this point. The reply or
                                        // the progress dialog's timeout decides its final state.
                                        updatePushState(checkState, TYPE_DOOR_OPEN_PUSH);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // Cancel puts the switch back on, since it could only have
                                        // been on before an off tap.
                                        open_door_push_en.setChecked(true);
                                        dialog.dismiss();
                                    }
                                });
                    } else {
                        loadingDialog();
                        updatePushState(checkState, TYPE_DOOR_OPEN_PUSH);
                    }
                } else {
                    // Without lock WiFi the switch is put back to the stored state.
                    open_door_push_en.setChecked(isOpenDoorPush);
                    Toast.makeText(PushSettingActivity.this, "指纹锁未连接WiFi，请连接WiFi后重试", Toast.LENGTH_LONG).show();
                }

            }
        });
        alarm_push_en.setOnChangedListener(new SwitchButton.OnChangedListener() {
            public void OnChanged(SwitchButton v, final boolean checkState) {
                if (isWiFi) {
                    // Same confirm-before-off flow as the open-door switch, but with the alarm tip
                    // text and the alarm push type.
                    if (!checkState) {
                        AlertUtil.showDialog(PushSettingActivity.this,
                                "",
                                getResources().getString(
                                        R.string.door_lock_push_close_tips),
                                getResources().getString(
                                        R.string.ok),
                                getResources().getString(
                                        R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        loadingDialog();
                                        updatePushState(checkState, TYPE_DOOR_ALARM_PUSH);
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        alarm_push_en.setChecked(true);
                                        dialog.dismiss();
                                    }
                                });
                    } else {
                        loadingDialog();
                        updatePushState(checkState, TYPE_DOOR_ALARM_PUSH);
                    }
                } else {
                    alarm_push_en.setChecked(isAlarmPush);
                    Toast.makeText(PushSettingActivity.this, "指纹锁未连接WiFi，请连接WiFi后重试", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * With no MinaService nothing is sent, and the progress dialog stays up until its timeout
     * resets the switches.
     */
    private void updatePushState(boolean checkState, String type) {
        if (mMinaService != null) {
            String openKey;
            if (checkState) {
                // For example, switching alarm push on gives "open%smartLockAlarm". The key is
                // handed over with setValue before request 23 is made.
                openKey = "open%" + type;
            } else {
                openKey = "close%" + type;
            }
            mMinaService.setValue(openKey);
            mMinaService.requestMina(23);
        }

    }


    private void initTopBar() {
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheadertitle.setText(getResources().getString(R.string.door_lock_setting_push));
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A background of 0 clears the right header button's drawable.
        commonheaderrightbtn.setBackgroundResource(0);

    }

    @Override
    public boolean handleMessage(Message msg) {
        LogUtil.logMsg(null, "smartLock== msg = " + msg.obj);
        LogUtil.logMsg(null, "smartLock== msg = " + msg.what);
        switch (msg.what) {
            case DSMCheck.SINGLE_GET_DEVICE_LIST_INFO_SUCCESS:// 获取设备信息成功
                // Stores the lock details for startWifiConfigActivity; the switches are not
                // touched here.
                isGetDeviceInfo = true;
                mLockInfo = (LockInfo) msg.obj;
                initDevInfo();
                break;
            //开门推送
            case GET_MSG_PUSH_OPEN_DOOR:
                // Nulling pDialog makes the timeout listener skip its reset, so a late timeout
                // cannot undo the state set from this reply.
                if (pDialog != null) {
                    pDialog.dismiss();
                    pDialog = null;
                }
                // The state is the fourth '%' field. "open" turns push on, and any other value
                // turns it off.
                openDoorPushStr = msg.obj.toString().split("%")[3];
                if ("open".equals(openDoorPushStr)) {
                    isOpenDoorPush = true;
                } else {
                    isOpenDoorPush = false;
                }
                open_door_push_en.setChecked(isOpenDoorPush);

                break;
            // Replies for both push types arrive here, and the type is told apart by the text
            // before "%push_ack". "%smartLock%push_ack" cannot match an alarm reply, because
            // "Alarm" follows smartLock there.
            case 123:
                if (pDialog != null) {
                    pDialog.dismiss();
                    pDialog = null;
                }
                alarmPushStr = msg.obj.toString().split("%")[3];
                if (msg.obj.toString().contains("%" + TYPE_DOOR_ALARM_PUSH + "%push_ack")) {
                    if ("open".equals(alarmPushStr)) {
                        isAlarmPush = true;
                    } else {
                        isAlarmPush = false;
                    }
                    alarm_push_en.setChecked(isAlarmPush);
                } else if (msg.obj.toString().contains("%" + TYPE_DOOR_OPEN_PUSH + "%push_ack")) {
                    // The state value is read into alarmPushStr, but in this branch it sets the
                    // open-door state.
                    if ("open".equals(alarmPushStr)) {
                        isOpenDoorPush = true;
                    } else {
                        isOpenDoorPush = false;
                    }
                    open_door_push_en.setChecked(isOpenDoorPush);
                }
                break;
            case 126:
                LogUtil.logMsg(null, "SmartLock== smartLockAlarm = " + msg.obj);
                try {
                    // The reply is JSON with four string members. All four are read before any
                    // field is assigned, so a missing member throws JSONException and leaves every
                    // field as it was.
                    JSONObject mJSONObject = new JSONObject(msg.obj.toString());
                    String pushTimeTotal = mJSONObject.getString("smartLockTime");//开门推送的时间
                    String pushStateTotal = mJSONObject.getString("smartLock");//开门推送的状态
                    String pushTimeTotalAlarm = mJSONObject.getString("smartLockAlarmTime");//报警推送的时间
                    String pushStateTotalAlarm = mJSONObject.getString("smartLockAlarm");//报警推送的状态
                    // Each time string keeps its data in the fourth '%' field, which is split on
                    // '#' into type, open time, close time and repeat. For example,
                    // "a%b%c%smartLock#T1#T2#R" gives open time T1, close time T2 and repeat R.
                    String mPushTimeArrays[] = pushTimeTotal.split("%")[3].split("#");
                    String mPushTimeArraysAlarm[] = pushTimeTotalAlarm.split("%")[3].split("#");

                    String pushTypeDoor = mPushTimeArrays[0];
                    String pushTypeAlarm = mPushTimeArraysAlarm[0];
                    LogUtil.logMsg(null, "SmartLock==1 " + pushTimeTotal);
                    // Times are taken only when the embedded type matches. Only then is the flag
                    // set that lets the time row open the editor.
                    if (TYPE_DOOR_OPEN_PUSH.equals(pushTypeDoor)) {
                        openTimeDoorOpen = mPushTimeArrays[1];
                        closeTimeDoorOpen = mPushTimeArrays[2];
                        repeatDoorOpen = mPushTimeArrays[3];
                        LogUtil.logMsg(null, "SmartLock==2 " + repeatDoorOpen);
                        // An open time of "all" is shown as all day; otherwise the label shows
                        // both converted times, joined with '-'.
                        if ("all".equals(openTimeDoorOpen)) {
                            mBodyTimer = "全天";
                        } else {
                            mBodyTimer = TimerUtil.getTime(openTimeDoorOpen)
                                    + "-" + TimerUtil.getTime(closeTimeDoorOpen);
                        }
                        LogUtil.logMsg(null, "SmartLock==3 " + mBodyTimer);
                        push_time_tv.setText("推送时间：" + mBodyTimer);
                        isGetDoorLockPushTimeOK = true;
                    }
                    if (TYPE_DOOR_ALARM_PUSH.equals(pushTypeAlarm)) {
                        openTimeAlarm = mPushTimeArraysAlarm[1];
                        closeTimeAlarm = mPushTimeArraysAlarm[2];
                        repeatAlarm = mPushTimeArraysAlarm[3];
                        if ("all".equals(openTimeAlarm)) {
                            mBodyAlarm = "全天";
                        } else {
                            mBodyAlarm = TimerUtil.getTime(openTimeAlarm)
                                    + "-"
                                    + TimerUtil.getTime(closeTimeAlarm);
                        }
                        push_time_tv2.setText("推送时间：" + mBodyAlarm);
                        isGetAlarmPushTimeOK = true;
                    }
                    // The on/off states are applied whether or not either time string matched its
                    // type.
                    if ("open".equals(pushStateTotalAlarm)) {
                        isAlarmPush = true;
                    } else {
                        isAlarmPush = false;
                    }
                    alarm_push_en.setChecked(isAlarmPush);
                    if ("open".equals(pushStateTotal)) {
                        isOpenDoorPush = true;
                    } else {
                        isOpenDoorPush = false;
                    }
                    open_door_push_en.setChecked(isOpenDoorPush);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Asks for 26 again when the screen comes back from another activity, such as the time
        // editor. onResume then clears the flags, and the reply to this request sets them again.
        mMinaService.requestMina(26);
    }

    private void loadingDialog() {
        // pDialog is kept so that replies can dismiss it. On timeout, both switches return to
        // their stored states, undoing a tap the lock never confirmed.
        pDialog = (ShowDialogUtil.showSuperProgressDiaglog(
                this,
                getResources().getString(R.string.waiting),
                getResources().getString(R.string.loading),
                5000, new SuperProgressDialog.OnTimeOutListener() {

                    @Override
                    public void onTimeOut(SuperProgressDialog progress) {
                        // Skips the reset when a reply has already dismissed and cleared pDialog.
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                            open_door_push_en.setChecked(isOpenDoorPush);
                            alarm_push_en.setChecked(isAlarmPush);
                            Toast.makeText(PushSettingActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_SHORT).show();
                        }
                    }
                }));
    }

    /**
     * 主动查询指纹锁是否返回
     */
    private void startCheckStatus(long delayMillis){
        // Posting while a copy is still pending queues a second one. stopCheckStatus removes every
        // pending copy.
        timerHandler.postDelayed(checkStatusTask, delayMillis);
    }

    private void stopCheckStatus() {
        timerHandler.removeCallbacks(checkStatusTask);
    }

    /**
     * These three RootActivity hooks do nothing on this screen.
     */
    @Override
    public void initHongMiHeader() {
    }

    @Override
    public void doReceive(Intent intent) {
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent xmppConnectionEvent) {
    }

}
