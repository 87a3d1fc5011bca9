/*
 * Runs the screen where the user enters the home Wi-Fi password and hands it to a device in one of
 * two ways: a MiniConfigUtil helper for the device types listed in the confirm handler, or a
 * worker thread. The worker joins the device's hotspot, sends a packed "phone%..." command over
 * TCP, reads back the device MAC and returns the phone to the previous network. Progress reaches a
 * round bar through a single Handler, whose messages carry a command string in obj and a
 * percentage in what; a timer thread, a ticker thread and the worker all post to it. Plain boolean
 * fields shared between the main thread and these threads carry cancellation, above all
 * configBack, which the worker checks at each wait. The result arrives as a broadcast in
 * doReceive. On success it records the device, sends friend and bind requests and opens a rename
 * dialog; on failure it switches Wi-Fi back and explains which step failed.
 */
package com.brilavel.smartknorns.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartknorns.activity.DeviceConfigureNewActivity;
import com.brilavel.smartknorns.activity.config.model.APConfig;
import com.brilavel.smartknorns.activity.config.model.devices.K2ProDevice;
import com.brilavel.smartknorns.activity.config.ui.activity.ConfigChooseWiFiActivity;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.base.BaseFragment;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.BroadcastUtil;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.DialogUtil;
import com.brilavel.smartknorns.commonutil.EncryptUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.MiniConfigUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.WifiAdmin;
import com.brilavel.smartknorns.commonutil.handler.AnimationHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaUtil;
import com.brilavel.smartknorns.component.RoundProgressBar;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.dao.DevicePluginDao;
import com.brilavel.smartknorns.database.dao.DoorbellNodeDao;
import com.brilavel.smartknorns.database.dao.DoorbellSoundDao;
import com.brilavel.smartknorns.database.dao.HealthpotDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.BindFailRecordModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartknorns.receiver.ConnectionChangeReceiver;
import com.brilavel.smartknorns.service.BaseUdpBroadcastService;
import com.brilavel.smartknorns.util.WiFiUtil;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import smartplug.JniC;

/**
 * Implements Handler.Callback so that mHandler, created with this fragment in initView on the main
 * thread, delivers every worker, timer and helper message to handleMessage on that thread, where
 * views may be changed.
 */
public class WirelessConfigureNewFragment extends BaseFragment implements Handler.Callback  {
    private static String ip ;
    private static String TAG = WirelessConfigureNewFragment.class.getSimpleName();
    private Handler mHandler = null;
    /**
     * The hosting activity, cast in onCreateView. The device type, the hotspot name and the
     * Context used for broadcasts, preferences and system services all come from it.
     */
    private DeviceConfigureNewActivity fa;
    private TextView cut_wifi;
    private View rootView;
    private EditText pwdET;
    private TextView ssidTV;
    private ImageButton eye;
    private Button cancelbtn;
    private RoundProgressBar progressRound;
    private Button confirmBtn,confirmBtnDeep;
    private JniC jnic;
    private UdpBroadcast udpBroadcast;
    private ImageButton smart_button,ap_button,direct_button;
    /**
     * udp_thread keeps the UdpBroadcast ticker's loop alive until onDestroy clears it. udp_stop
     * makes that loop skip its work while it keeps running.
     */
    private boolean udp_thread, udp_stop;
    private WifiConfigThread wifiConfigThread = null;
    private FinalDb db;
    private List<WifiConfiguration> wcg;
    private TextView change_txt;
    private ImageButton scene_control_menu;
    private PopupWindow dialogPop;
    /**
     * password holds the field text as typed at confirm. ssid holds the home network name read in
     * initData; it keeps its old value when the phone reports the hotspot name.
     */
    private String password, ssid;
    /**
     * Copies of ssid and password that go into the worker's command. For ap and klight_ap the
     * confirm handler doubles every "%" in them.
     */
    private String cmdSsid, cmdPassword;
    /**
     * The timer thread that is currently running. Each timer loop continues only while it is still
     * the thread stored here, so calling startProgress again retires an older thread at its next
     * check.
     */
    private volatile Thread progressThread;
    private String device_word;
    private String device_mac;
    private WifiAdmin wifiAdmin;
    /**
     * Copied from the activity in onCreateView and refreshed by the ap button. It decides button
     * visibility, whether a ticker thread is created and which configuration path confirm takes.
     */
    private String devicetype;
    /**
     * The device hotspot name taken from the activity. The worker registers it as a saved network,
     * switches to it and waits until the current SSID equals it.
     */
    String wifi;
    /**
     * Set by the worker once the phone is back on the home network with an address. It hands
     * progress reporting from the worker's fixed steps to the UdpBroadcast ticker, which only
     * counts while this is true and getMac is false.
     */
    private boolean findMac;
    private boolean getMac;
    private Intent baseUdpBroadcastService;
    /**
     * Static and public, so it can be read without an instance. It is set false when a
     * helper-driven round starts, and set true when a round ends, is cancelled, fails or the
     * fragment is destroyed.
     */
    public static boolean isConfigFinish=false;
    /**
     * The network the phone was on when configuration started. Every failure and cancel path of
     * the worker switches back to it, and the success path waits for the phone to rejoin it.
     */
    private String preWifiName = null;
    private int wifiIndex = 0;
    boolean cmdLock = false;
    /**
     * Cancel flag polled by the worker at each wait. stopConfig and onDestroy set it, and
     * doWifiConfig clears it before starting a worker; once it is set, the worker returns at its
     * next check.
     */
    private boolean configBack = false;
    /**
     * Holds the string "false" or "true". After doReceive handles a success it becomes "true", and
     * later broadcasts to this instance are ignored.
     */
    private String isFinishedConfig = "false";//标志从接收广播中是否完成配置
    /**
     * Set by confirm and cleared by stopConfig, by the error message and by the failure branch of
     * doReceive. That branch shows its reset popup only while this is still true.
     */
    public boolean isStartedConfigure = false;//标志是否已经开始配置
    //点击配置之后开始计时
    private boolean isTimerStart = false;

    /**
     * The SSID the worker read most recently while waiting to join the device hotspot.
     */
    private String currentSSID = "";

    /**
     * Home network name and password captured at confirm. On Android 10 and later, switchWifi2Ssid
     * supplies this password only when the target name equals this name.
     */
    private String mMainWifiName = "";
    private String mMainWifiPd = "";//主wifi密码

    /**
     * Handles replies to the bind messages sent from doReceive. Each reply removes the matching
     * pending BindFailRecordModel, so records still in the table are binds whose reply has not
     * been handled.
     */
    private MinaHandler minaHandler = new MinaHandler(new MinaListener() {
        @Override
        public void receiveMsg(Object obj) {
            String bindMsg = obj.toString();
            String[] msgStr = bindMsg.split("%");
            try{
                // The reply is split on "%" and its second field is used as the MAC. "sub" is
                // tested first, so a reply that contains both words clears only the 'sub' record.
                // A reply with no "%" throws on msgStr[1], and the catch below swallows it.
                // sqlEscapeString quotes the MAC so it reaches the query as a literal.
                if(bindMsg.contains("sub")){
                    db.deleteByWhere(BindFailRecordModel.class, "mac="+DatabaseUtils.sqlEscapeString(msgStr[1])+" and flag='sub'");
                }else if(bindMsg.contains("main")){
                    db.deleteByWhere(BindFailRecordModel.class, "mac="+DatabaseUtils.sqlEscapeString(msgStr[1])+" and flag='main'");
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }, null);

    /**
     * Ends everything the fragment started. It restores the service poll interval to 5000 ms
     * (confirm lowers it to 1000 for the helper path), ends the ticker loop, stops the timer, and
     * sets configBack so a running worker leaves at its next check.
     */
    @Override
    public void onDestroy() {
        isConfigFinish = true;
        BaseUdpBroadcastService.configSleepTime = 5000;
        udp_thread = false;
        LogUtil.logMsg(fa, "停止ip更新");
        stopProgress();
        udp_stop = true;
        configBack = true;
        super.onDestroy();
    }

    /**
     * Finds views, wires click listeners, resets the shared progress flags and, for types outside
     * the helper list, starts the UdpBroadcast ticker. It runs once per onCreateView, before
     * updateview, and reads devicetype, so that field must already be set.
     */
    private void initView() {
        change_txt = (TextView) rootView.findViewById(R.id.change_txt);
        change_txt.setText(getActivity().getResources().getString(R.string.please_switch_to_after_259));
        cut_wifi = (TextView) rootView.findViewById(R.id.cut_wifi);
        cut_wifi.setText(Html.fromHtml("<u>" + getActivity().getResources().getString(R.string.cut_wifi_txt) + "</u>"));
        // Opens the system Wi-Fi picker. Leaving for it triggers onStop, which cancels any round
        // in progress; coming back triggers onResume, which rereads the SSID and its saved
        // password.
        cut_wifi.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                startActivity(intent);
            }
        });
        smart_button = (ImageButton) rootView.findViewById(R.id.smart_button);
        ap_button = (ImageButton) rootView.findViewById(R.id.ap_button);
        // Switches the activity between "ap" and its saved devicetypeCopy, asks it to rebuild
        // through changeNetConfigure, then copies the new type back so this fragment's checks
        // follow it.
        ap_button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                DeviceConfigureNewActivity deviceConfigureNewActivity = (DeviceConfigureNewActivity) getActivity();
                // For k2pro, a separate Wi-Fi chooser opens with a K2ProDevice set to an APConfig
                // method, and this activity finishes instead of switching modes.
                if (deviceConfigureNewActivity != null && "k2pro".equals(deviceConfigureNewActivity.devicetype)) {//k2pro跳转K2Pro配置页面
                    Intent intent = new Intent(getContext(), ConfigChooseWiFiActivity.class);
                    K2ProDevice k2ProDevice = new K2ProDevice();
                    k2ProDevice.setConfigMethod(new APConfig());
                    intent.putExtra("device", k2ProDevice);
                    startActivity(intent);
                    getActivity().finish();
                } else if ("ap".equals(deviceConfigureNewActivity.devicetype)) {
                    deviceConfigureNewActivity.devicetype = deviceConfigureNewActivity.devicetypeCopy;
                    deviceConfigureNewActivity.changeNetConfigure();
                    devicetype = fa.devicetype;
                } else {
                    deviceConfigureNewActivity.devicetype = "ap";
                    deviceConfigureNewActivity.changeNetConfigure();
                    devicetype = fa.devicetype;
                }
            }
        });

        // Performs the same switch between "ap" and devicetypeCopy as the ap button, without the
        // k2pro case and without copying the new type into this fragment's devicetype.
        smart_button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                DeviceConfigureNewActivity deviceConfigureNewActivity = (DeviceConfigureNewActivity) getActivity();
                if ("ap".equals(deviceConfigureNewActivity.devicetype)) {
                    deviceConfigureNewActivity.devicetype = deviceConfigureNewActivity.devicetypeCopy;
                    deviceConfigureNewActivity.changeNetConfigure();
                } else {
                    deviceConfigureNewActivity.devicetype = "ap";
                    deviceConfigureNewActivity.changeNetConfigure();
                }
            }
        });

        direct_button = (ImageButton) rootView.findViewById(R.id.direct_button);
        // Types with no direct mode lose only the direct button. klight and kbulb lose all three
        // mode buttons. updateview later sets smart and ap again by its own rules, and repeats the
        // klight/kbulb rule so that rule still holds.
        if ("mul_device".equals(devicetype) || "snj".equals(devicetype)||"bottle".equals(devicetype)||"mic_mul_device".equals(devicetype)||"fox".equals(devicetype)||
                "povos_1".equals(devicetype)||"povos_2".equals(devicetype)||"povos_3".equals(devicetype)||"klight_ap".equals(devicetype)||"doorbell".equals(devicetype)|| "ap".equals(devicetype)) {//没有直连，隐藏直连的按钮
            direct_button.setVisibility(View.GONE);
        } else if ("klight".equals(devicetype) || "kbulb".equals(devicetype)) {//开启灯只有localwifi
            direct_button.setVisibility(View.GONE);
            ap_button.setVisibility(View.GONE);
            smart_button.setVisibility(View.GONE);
        }
        direct_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceConfigureNewActivity deviceConfigureNewActivity = (DeviceConfigureNewActivity) getActivity();
                deviceConfigureNewActivity.changeDirectConfigure();
            }
        });

        scene_control_menu = (ImageButton) rootView.findViewById(R.id.scene_control_menu);
        cancelbtn = (Button) rootView.findViewById(R.id.cancelbtn);
        cancelbtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                stopConfig(view);
            }
        });
        progressRound = (RoundProgressBar) rootView.findViewById(R.id.progressRound);
        eye = (ImageButton) rootView.findViewById(R.id.eye);

        eye.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showOrHidePassword();
            }
        });
        confirmBtnDeep = (Button)rootView.findViewById(R.id.confirmbtndeep);
        pwdET = (EditText) rootView.findViewById(R.id.pwdet);
        ssidTV = (TextView) rootView.findViewById(R.id.ssidtv);
        // Built here, on the main thread, with this fragment as callback. It is also passed to
        // MiniConfigUtil on the helper path, so helper messages arrive in handleMessage too.
        mHandler = new Handler(this);
        udp_thread = true;//udp进程开启标志
        udp_stop = false;//接收远程服务器停止进度条的udp命令
        findMac = false;//标志是否已经搜到mac地址命令，一个标志，给进度条用的。
        getMac = false;//标志是否搜到了mac地址，一个标志，给进度条美工用的。
        configBack = false;
        // Packs the worker's outgoing command and unpacks the device's reply.
        jnic = new JniC();
        // Helper-driven types get no ticker thread. Every other type starts one now; it idles,
        // holding its counter at 45, until the worker sets findMac.
        if ("mini".equals(devicetype) || "klight".equals(devicetype) || "snj".equals(devicetype)||"bottle".equals(devicetype)||"k2pro".equals(devicetype) || "fox".equals(devicetype)||"mul_device".equals(devicetype)||"mic_mul_device".equals(devicetype)||"doorbell".equals(devicetype) || "kbulb".equals(devicetype)) {

        } else {
            udpBroadcast = new UdpBroadcast();
            udpBroadcast.start();
        }
        AnimationHandler.showConfigureAnimation(fa, confirmBtnDeep);
        confirmBtn = (Button) rootView.findViewById(R.id.confirmbtn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The field is read again at tap time, so edits made after initData are the
                    // ones used.
                    password = pwdET.getText() + "";
                    // For k2 and fox, the SSID or password is rejected with a toast, and no round
                    // starts, when it is null or contains an apostrophe, "%" or Chinese text. fox
                    // then goes on to the helper path; k2 goes to the worker.
                    if ("k2".equals(devicetype) || "fox".equals(devicetype) ) {//k2切换wifi后，需要不能发%和特殊符号
                        if(ssid == null || ssid.contains("'")||ssid.contains("%") || DataUtil.isContainChinese(ssid)){
                            Toast.makeText(getActivity(), getActivity().getString(R.string.chinese_special_wifi_1523), Toast.LENGTH_LONG).show();
                            return;
                        }
                        if(password == null || password.contains("'")||password.contains("%") || DataUtil.isContainChinese(password)){
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.chinese_special_password_1524), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    // For ap and klight_ap, each "%" is doubled in the copies sent in the command,
                    // so that it survives the "%"-separated command format. The credentials saved
                    // just below are the ones as typed.
                    cmdSsid = ssid;
                    cmdPassword = password;
                    if(("ap".equals(devicetype) || "klight_ap".equals(devicetype)) && ssid != null && ssid.contains("%")){
                        cmdSsid = ssid.replace("%","%%");
                    }
                    if(("ap".equals(devicetype) || "klight_ap".equals(devicetype)) && password != null && password.contains("%")){
                        cmdPassword = password.replace("%","%%");
                    }
                    // Stores the password under the SSID as key, so initData can fill it in the
                    // next time this network is current.
                    LocalInfoUtil.saveValue(getActivity(), "configpwd", ssid, password);
                    mMainWifiName = ssid;
                    mMainWifiPd = password;
                    try {
                        MobclickAgent.onEvent(getActivity(), "netConfigure");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The confirm button hides and the timer starts before a path is chosen, so
                    // both paths show the same rising bar. If nothing completes first, it ends in
                    // the error popup: one step every 1.5 s from 0 to 100 takes about 150 s, plus
                    // 2 s.
                    v.setVisibility(View.INVISIBLE);
                    startProgress();
                    isStartedConfigure = true;
                    progressRound.setVisibility(View.VISIBLE);
                    confirmBtnDeep.setVisibility(View.VISIBLE);
                    cancelbtn.setVisibility(View.VISIBLE);
                    // Helper path. It marks the round unfinished, has the broadcast service poll
                    // every 1000 ms and clears its remembered MAC. It then passes the raw field
                    // text, or "none" when empty, together with mHandler and the device type to
                    // MiniConfigUtil. The escaped copies are not used on this path.
                    if ("doorbell".equals(devicetype) || "mini".equals(devicetype) || "klight".equals(devicetype) || "snj".equals(devicetype)||"bottle".equals(devicetype)||"povos_1".equals(devicetype)||"povos_2".equals(devicetype)||"povos_3".equals(devicetype) ||"fox".equals(devicetype) ||"k2pro".equals(devicetype)|| "mul_device".equals(devicetype)|| "mic_mul_device".equals(devicetype) || "kbulb".equals(devicetype)) {
                        isConfigFinish=false;
                        BaseUdpBroadcastService.configSleepTime = 1000;
                        BaseUdpBroadcastService.tempMac = "";
                        new MiniConfigUtil(fa, mHandler, (pwdET.getText() + "").equals("") ? "none" : pwdET.getText() + "", devicetype);
                    } else {
                        doWifiConfig();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * For ap, k2 and klight_ap it shows smart and hides ap, and k2 and klight_ap then hide smart
     * as well. Every other type shows ap and hides smart.
     */
    public void updateview(String devicetype){
        if ("ap".equals(devicetype)|| "k2".equals(devicetype) || "klight_ap".equals(devicetype)) {
            smart_button.setVisibility(View.VISIBLE);
            ap_button.setVisibility(View.GONE);
            if ("k2".equals(devicetype) || "klight_ap".equals(devicetype)) {//k2，在这个地方需要重新判断previous,不需要智能配置
                smart_button.setVisibility(View.GONE);
            }
        } else {
            smart_button.setVisibility(View.GONE);
            ap_button.setVisibility(View.VISIBLE);
        }
        // Tests the field, not the parameter, so it follows the fragment's own type. For example,
        // calling with "ap" while the field is "kbulb" still hides all three buttons.
        if ("klight".equals(this.devicetype) || "kbulb".equals(this.devicetype)) {//开启灯只有localwifi
            direct_button.setVisibility(View.GONE);
            ap_button.setVisibility(View.GONE);
            smart_button.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on every resume, so a network picked in the system picker is shown on return. The field
     * is refilled from the saved password, or "" when none is stored, which replaces anything
     * typed before the pause.
     */
    private void initData() {
        // The device's own hotspot is never taken as the home SSID. In that case the previous
        // value is kept.
        if ("0K_SP3".equals(wifiAdmin.getSSID())) {

        } else {
            ssid = getConnectWifiSSID();
        }

        String savedpwd = LocalInfoUtil.getValueFromSP(getActivity(), "configpwd", ssid) == null ? "" : LocalInfoUtil.getValueFromSP(getActivity(), "configpwd", ssid);
        pwdET.setText(savedpwd);
        ssidTV.setText(ssid + "");

    }

    /**
     * 129 is the text class (0x01) combined with the password variation (0x80), the same value the
     * else branch sets. When the field has it, the visible-password variation (0x90) is applied
     * and the eye turns blue. Any other input type switches the field back to hidden.
     */
    private void showOrHidePassword() {
        if (pwdET.getInputType() == 129) {
            eye.setBackgroundResource(R.drawable.netconfigure_eye_blue);
            pwdET.setInputType(0x00000001 | 0x00000090);
        } else {
            pwdET.setInputType(0x00000001 | 0x00000080);
            eye.setBackgroundResource(R.drawable.netconfigure_eye_gray);
        }
    }

    /**
     * Cancels the round and resets the screen. configBack makes the worker exit, the service
     * interval returns to 5000 ms, the timer stops and the bar goes back to 0. Every caller in the
     * fragment passes cancelbtn as the view to hide.
     */
    private void stopConfig(View v) {
        configBack = true;
        confirmBtn.setVisibility(View.VISIBLE);
        v.setVisibility(View.GONE);
        isStartedConfigure = false;
        isConfigFinish = true;
        BaseUdpBroadcastService.configSleepTime = 5000;
        confirmBtnDeep.setVisibility(View.INVISIBLE);
        progressRound.setProgress(0);
        progressRound.setVisibility(View.GONE);
        stopProgress();
    }

    /**
     * Refreshes the SSID and password before the base class resumes.
     */
    @Override
    public void onResume() {
        initData();
        super.onResume();
    }

    /**
     * Leaving the screen for any reason, including opening the system Wi-Fi picker, cancels a
     * running round.
     */
    @Override
    public void onStop() {
        stopConfig(cancelbtn);
        super.onStop();
    }

    /**
     * The order is required: the activity, database, WifiAdmin, devicetype and hotspot name must
     * be set before initView reads them, and updateview needs the buttons that initView finds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.wificonfigure_new_fragment, container, false);
        fa = (DeviceConfigureNewActivity) getActivity();
        db = FinalDb.create(fa);
        wifiAdmin = new WifiAdmin(fa);
        devicetype = fa.devicetype;
        wifi = fa.wifi;
        initView();
        updateview(devicetype);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /*****进度条进程******/
    private void startProgress() {
        isTimerStart = true;
        progressThread = new Thread() {
            @Override
            public void run() {
                // isTimerStart is shared by all timer threads, while the identity check lets only
                // the newest one continue.
                while (isTimerStart && progressThread == this) {
                    try {
                        Thread.sleep(1500);
                        Message msg = new Message();
                        if (progressRound.getProgress() < 100) {
                            msg.obj = "updateProgress";
                            msg.what = progressRound.getProgress() + 1;
                            mHandler.sendMessage(msg);
                        } else {
                            Thread.sleep(2000);
                            msg.obj = "error";
                            mHandler.sendMessage(msg);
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

    /**
     * Only clears the flag. The thread notices after its current sleep, so one more message can
     * still arrive after this call.
     */
    private void stopProgress() {
        isTimerStart = false;
    }

    /**
     * Progress ticker for the worker's last phase. While findMac is set and getMac is not, it
     * posts 45, 46, up to 99, one per second. On reaching 100 it posts "error", resets to 45 and
     * clears findMac, about 56 s after the worker's hand-off.
     */
    private class UdpBroadcast extends Thread {
        private int progress_len = 45;
        @Override
        public void run() {
            while (udp_thread) {
                if (!udp_stop) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (findMac && !getMac) {
                        Message msg = new Message();
                        if (progress_len < 100) {
                            msg.obj = "setProgress";
                            msg.what = progress_len;
                            mHandler.sendMessage(msg);
                        } else {
                            progress_len = 45;
                            msg.obj = "error";
                            mHandler.sendMessage(msg);
                            findMac = false;
                            continue;
                        }
                        progress_len++;
                    } else {
                        if (!findMac) {
                            progress_len = 45;
                        }
                    }
                }
            }
        }
    }

    /*****wifi设置进程******/
    private void doWifiConfig() {
        // Starts no worker when there is no SSID or the SSID equals the switch-Wi-Fi prompt text.
        if (ssid == null || "".equals(ssid) || getActivity().getResources().getString(R.string.switch_wifi_1497).equals(ssid)) {
            return;
        }
        //保存SSID和密码
        fa.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString(ssid, password).commit();
        wifiAdmin.startScan();
        // The network to return to is the SSID shown at confirm, not a fresh read.
        preWifiName = ssid;
        wcg = wifiAdmin.getConfiguration();
        // Without the saved networks there is no previous network to return to, so
        // configuration does not start.
        if (wcg == null) {
            return;
        }
        configBack = false;
        // A disabled radio is reported through the handler, which cancels the round and asks for
        // Wi-Fi to be turned on.
        if(wifiAdmin.checkState()== WifiManager.WIFI_STATE_DISABLED){
            Message msg = new Message();
            msg.obj = "wifiDisable";
            mHandler.sendMessage(msg);
            return;
        }
        wifiConfigThread = new WifiConfigThread();
        wifiConfigThread.start();
    }

    /**
     * Joins the device hotspot, sends the command, reads the device MAC back and returns to the
     * home network. Failure paths broadcast "norvoro.basebroadcast" with isFinishedConfig "false"
     * and a failedStep that tells doReceive what to show. Cancel exits check configBack and do not
     * broadcast.
     */
    private class WifiConfigThread extends Thread {
        private byte[] buf;
        private String cmd = null;
        private int number = 0;
        String psd = null;
        @Override
        public void run() {

            try {
                // The connectivity receiver is disabled while the phone leaves the home network.
                // The finally block at the end enables it again however the thread exits.
                ConnectionChangeReceiver.getInstance().setEnable(false);
                Message msg;
                findMac = false;
                getMac = false;
                // Command layout: "phone%<ssid>%<password or none>%<key or
                // nopassword>%name%GMT±hhmm". The empty test uses the typed password; the inserted
                // value uses the escaped copy.
                if (password.equals("")) {
                    cmd = "phone%" + cmdSsid + "%" + "none";
                } else {
                    cmd = "phone%" + cmdSsid + "%" + cmdPassword;
                }
                SharedPreferences phone_data = fa.getSharedPreferences("encrypt_info", Context.MODE_PRIVATE);

                // The fourth field is the "first" value from "encrypt_info" only when "encrypt_en"
                // is "enable". A missing, empty or other setting gives "nopassword". The same
                // value is later stored in device_word.
                psd = phone_data.getString("encrypt_en", "");
                if(psd.equals("")){
                    psd = "nopassword";
                }else if(psd.equals("enable")){
                    psd = phone_data.getString("first", "");
                }else{
                    psd = "nopassword";
                }
                cmd = cmd + "%" + psd;
                // The offset is the zone offset plus daylight saving at this moment, in
                // milliseconds. For +5:30 that is 19800000 ms: hour 5, minutes (19800 % 3600) / 60
                // = 30, giving "GMT+0530". For -3:30 the hour is -3 and the minutes -30, written
                // with absolute values as "GMT-0330".
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                int zoneOffset = calendar.get(java.util.Calendar.ZONE_OFFSET);
                int dstOffset = calendar.get(java.util.Calendar.DST_OFFSET);
                int mils = (zoneOffset + dstOffset);
                int hour = mils / (1000 * 60 * 60);
                int min = (mils / 1000) % 3600 / 60;
                String hours, minutes;
                String symbol;
                if (hour < 0) {
                    symbol = "-";
                } else {
                    symbol = "+";
                }
                if (Math.abs(hour) < 10) {
                    hours = "0" + Math.abs(hour);
                } else {
                    hours = "" + Math.abs(hour);
                }
                if (Math.abs(min) < 10) {
                    minutes = "0" + Math.abs(min);
                } else {
                    minutes = "" + Math.abs(min);
                }
                String timeZone = "GMT" + symbol + hours + minutes;
                cmd = cmd + "%name%" + timeZone;
                // Packed once here and written unchanged on each read attempt below.
                final byte[] cmdb = jnic.PackageSendData(cmd, cmd.length());
                int timeout = 0;
                boolean timeoutFlag = false;

                // Up to 50 one-second rounds. Each round makes sure the hotspot is saved, and
                // rounds 0, 10, 20, 30 and 40 also ask to switch to it. The loop ends early on
                // cancel or when the current SSID equals the hotspot name. After 50 rounds it
                // switches back and reports "connect0ksp3".
                do {
                    try {
                        if (timeout >= 50){
                            timeoutFlag = true;
                            break;
                        } else {
                            addAPConfig();
                            Thread.sleep(1000);
                            if (timeout % 10 == 0) {
                                switchWifi2Ap();
                            }
                        }
                        timeout++;
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    wifiAdmin.updateWifi();
                    currentSSID = wifiAdmin.getCurrentSsid();
                } while (!configBack && !wifi.equals(currentSSID));

                if (timeoutFlag) {
                    switchWifi2Ssid(preWifiName);
                    Intent intent = new Intent();
                    intent.putExtra("isFinishedConfig", "false");
                    intent.putExtra("failedStep", "connect0ksp3");
                    intent.setAction("norvoro.basebroadcast");
                    fa.sendBroadcast(intent);
                    return;
                }
                ConnectivityManager connMgr = (ConnectivityManager) fa.getSystemService(Context.CONNECTIVITY_SERVICE);

                // Checked after the timeout test, so a cancel during the join loop switches back
                // without broadcasting.
                if (configBack) {
                    switchWifi2Ssid(preWifiName);
                    return;
                }
                // First fixed step: 15 once the phone is on the hotspot.
                msg = new Message();
                msg.obj = "setProgress";
                msg.what = 15;
                mHandler.sendMessage(msg);

                wifiAdmin.updateWifi();
                ip = intToIp(wifiAdmin.getIPAddress());
                // Polls without pausing until the hotspot gives the phone an address. On cancel it
                // switches back and exits.
                while (ip.equals("0.0.0.0")) {//获取不到ip时一直等待，取消配置则返回
                    if (configBack) {
                        switchWifi2Ssid(preWifiName);
                        return;
                    }
                    wifiAdmin.updateWifi();
                    ip = intToIp(wifiAdmin.getIPAddress());
                }
                // At most 5 attempts, each with a 2 s connect timeout and a 1 s pause after a
                // failure. socket is null after the loop only when the attempts run out or on
                // cancel; either way the worker switches back and exits without a broadcast.
                int cn = 0;
                Socket socket = null;
                do {
                    if (configBack || cn >= 5) {
                        socket = null;
                        break;
                    }
                    try {
                        socket = new Socket();
                        // A 2 s read timeout, so a device that sends nothing makes the read below
                        // throw instead of blocking.
                        socket.setSoTimeout(2000);
                        InetAddress push_servInetAddr = null;
                        if(DataUtil.intToIp(wifiAdmin.getIPAddress()).startsWith("192.168.145")){
                            push_servInetAddr = InetAddress.getByName(com.brilavel.smartknorns.commonutil.CommonMap.address("192.168.145.253"));
                        }else{
                            push_servInetAddr = InetAddress.getByName(com.brilavel.smartknorns.commonutil.CommonMap.address("192.168.10.253"));
                        }

                        socket.connect(new InetSocketAddress(push_servInetAddr, 0x90e4), 2000);
                        Log.d("KonKeConfig", "连接设备Socket成功");
                        break;
                    } catch (IOException e) {
                        e.printStackTrace();
                        LogUtil.logMsg(fa, "socket重试" + cn);
                        try {
                            socket.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        if (configBack) {
                            switchWifi2Ssid(preWifiName);
                            return;
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                    cn++;
                } while (socket != null);

                if (socket == null) {
                    switchWifi2Ssid(preWifiName);
                    return;
                }
                // Up to three tries. Each try writes the packed command and reads one reply of at
                // most 512 bytes, with 1 s between failures. The third failure is rethrown to the
                // outer catch, which reports "connect0ksp3" and switches back.
                try {
                    int device_time = 0;
                    while (true) {
                        if (configBack) {
                            break;
                        }
                        try {
                            InputStream _inputStream = socket.getInputStream();
                            socket.getOutputStream().write(cmdb);
                            buf = new byte[512];
                            int len = _inputStream.read(buf);
                            String temp_data = jnic.AnalyzeRecvData(buf, len);
                            // The decoded reply is split on "%" and its second field is taken as
                            // the device MAC. That MAC goes to the UDP service with isdirect "0";
                            // a reply with fewer fields throws and counts as a failed try.
                            String[] data_list = temp_data.split("%");
                            device_mac = data_list[1];
                            Log.e("WirelessConfigure", device_mac + "======");
                            device_word = psd;
                            Log.d("KonKeConfig", "接收设备下发的数据：deviceMac = " + device_mac);
                            Map<String, Object> map = new HashMap<>();
                            map.put("currentConfigureMac", device_mac);
                            map.put("isdirect", "0");
                            BroadcastUtil.postMsgToService(fa, map, "norvoro.udpbroadcast");
                            break;
                        } catch (Exception ex) {
                            Log.d("KonKeConfig", "接收设备数据异常：" + ex.toString());
                            device_time++;
                            if (device_time < 3) {
                                Thread.sleep(1000);
                            } else {
                                throw ex;
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Intent intent = new Intent();
                    intent.putExtra("isFinishedConfig", "false");
                    intent.putExtra("failedStep", "connect0ksp3");
                    intent.setAction("norvoro.basebroadcast");
                    fa.sendBroadcast(intent);
                    switchWifi2Ssid(preWifiName);
                    return;
                } finally {
                    try {
                        socket.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                ConnectionChangeReceiver.getInstance().setEnable(true);

                // Switches back immediately after the exchange. The 2 s pause below, with a cancel
                // check between its halves, comes before the home connection is checked.
                switchWifi2Ssid(preWifiName);
                number=0;
                if(configBack){
                    return;
                }
                try {
                    Thread.sleep(1000);
                    if(configBack){
                        return;
                    }
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                // Waits for the phone to be back on the home network. Each pass that finds it
                // still off adds one to number, one second apart. At 10 the switch is requested
                // again; at 20 the round fails with "connectPreWifi" and a "deviceTimeOut" message
                // to the handler.
                while (!configBack) {
                    boolean connectOnce = false;
                    // Below API 29 it waits up to about 21 s for a Wi-Fi state, then compares the
                    // SSID. From API 29 it only watches WiFiUtil.isWiFiConnected for about 21 s,
                    // and either succeeds or reports "connectPreWifi".
                    if (Build.VERSION.SDK_INT < 29) {
                        NetworkInfo.State state = null;
                        int i = 0;
                        while (state == null) {
                            if (configBack) {
                                return;
                            }
                            if (i > 20) {
                                Intent intent = new Intent();
                                intent.putExtra("isFinishedConfig", "false");
                                intent.putExtra("failedStep", "connectPreWifi");
                                intent.setAction("norvoro.basebroadcast");
                                fa.sendBroadcast(intent);
                                return;
                            }
                            try {
                                Thread.sleep(1000);
                                i++;
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                            state = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
                        }
                        wifiAdmin.updateWifi();
                        // This local variable hides the field of the same name, so the field keeps
                        // the home network name. The name is polled without pause until the
                        // platform reports a non-empty one.
                        String ssid = wifiAdmin.getSSID();
                        while (ssid == null || ssid.equals("")) {
                            if (configBack) {
                                return;
                            }
                            wifiAdmin.updateWifi();
                            ssid = wifiAdmin.getSSID();
                        }
                        // CONNECTED alone is not enough: the SSID must also equal preWifiName, so
                        // being connected to the hotspot or any other network counts as a miss.
                        if(NetworkInfo.State.CONNECTED == state && preWifiName.equals(ssid)){
                            connectOnce = true;
                        }
                    } else {
                        for (int i = 0; i < 22; ) {
                            if (configBack) {
                                return;
                            }
                            if (WiFiUtil.isWiFiConnected) {
                                connectOnce = true;
                                break;
                            }
                            if (i > 20) {
                                Intent intent = new Intent();
                                intent.putExtra("isFinishedConfig", "false");
                                intent.putExtra("failedStep", "connectPreWifi");
                                intent.setAction("norvoro.basebroadcast");
                                fa.sendBroadcast(intent);
                                return;
                            }
                            try {
                                Thread.sleep(1000);
                                i++;
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    if (connectOnce) {
                        break;
                    } else {
                        if (configBack) {
                            return;
                        }
                        try {
                            Thread.sleep(1000);
                            number++;
                            LogUtil.logMsg(fa,"number is"+number);
                            if (number == 20) {
                                Intent intent = new Intent();
                                intent.putExtra("isFinishedConfig", "false");
                                intent.putExtra("failedStep", "connectPreWifi");
                                intent.setAction("norvoro.basebroadcast");
                                fa.sendBroadcast(intent);
                                msg = new Message();
                                msg.obj = "deviceTimeOut";
                                mHandler.sendMessage(msg);
                                return;
                            }
                            if (number % 10 == 0) {
                                switchWifi2Ssid(preWifiName);
                            }
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                // After rejoining, it waits for a home address, then posts 45 and sets findMac, so
                // the UdpBroadcast ticker carries progress on from 45.
                wifiAdmin.updateWifi();
                ip = intToIp(wifiAdmin.getIPAddress());
                while (ip.equals("0.0.0.0")||(ip == null)) {
                    if (configBack) {
                        return;
                    }
                    wifiAdmin.updateWifi();
                    ip = intToIp(wifiAdmin.getIPAddress());
                }
                msg = new Message();
                msg.obj = "setProgress";
                msg.what = 45;
                mHandler.sendMessage(msg);
                findMac = true;
            } catch (Exception e) {
                e.printStackTrace();
				if(!configBack){
					Intent intent = new Intent();
					intent.putExtra("isFinishedConfig", "false");
					intent.putExtra("failedStep", "connect0ksp3");
					intent.setAction("norvoro.basebroadcast");
					fa.sendBroadcast(intent);
				}
            } finally {
                ConnectionChangeReceiver.getInstance().setEnable(true);
            }
        }
    }

    /**
     * Reads the current SSID from WifiManager and removes the double quotes the platform puts
     * around UTF-8 names, so "\"Home\"" becomes "Home". Any exception, such as having no attached
     * activity, gives "".
     */
    private String getConnectWifiSSID() {
        try {
            WifiManager wfManager = (WifiManager) getActivity().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wfManager.getConnectionInfo();
            String SSID = info.getSSID();
            SSID = SSID.replace("\"", "");
            return SSID;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private String intToIp(int address) {
        return (address & 0xFF) + "." + (0xFF & address >> 8) + "." + (0xFF & address >> 16) + "."+ (0xFF & address >> 24);
    }

    /**
     * Dispatches on the string in msg.obj, using msg.what as the percentage for "updateProgress"
     * and "setProgress". Every message needs a non-null obj, and strings not listed here, such as
     * "deviceTimeOut", are ignored.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.obj.equals("updateProgress") || msg.obj.equals("setProgress")) {
            progressRound.setProgress(msg.what);
        } else if (msg.obj.equals("wifiDisable")) {
            stopConfig(cancelbtn);
            Toast.makeText(getActivity(), getResources().getString(R.string.open_phone_wifi_1453), Toast.LENGTH_LONG).show();
        } else if (msg.obj.equals("error")) {
            isConfigFinish=true;
            BaseUdpBroadcastService.configSleepTime = 5000;
            confirmBtn.setVisibility(View.VISIBLE);
            isStartedConfigure = false;
            String[] msgs = new String[]{getActivity().getResources().getString(R.string.please_reset_1296),getActivity().getResources().getString(R.string.reset_description_270),getActivity().getResources().getString(R.string.auto_ok)};
            ArrayAdapter arrayAdapter = new ArrayAdapter<String>(getActivity(),R.layout.dialog_list_item,R.id.name,msgs);
            AdapterView.OnItemClickListener simpleListener = new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(position == 1){
                        DataUtil.openWeb(fa,getString(R.string.config_help));
                    }else{
                        if (dialogPop != null) {
                            dialogPop.dismiss();
                            dialogPop = null;
                        }
                    }
                }
            };
            if (dialogPop == null) {
                dialogPop = DialogUtil.initPop(getActivity(), getActivity().getResources().getString(R.string.configuration_failed_268), null, simpleListener, arrayAdapter);
                dialogPop.showAtLocation(scene_control_menu, Gravity.CENTER, 0, 0);
            }
            confirmBtnDeep.setVisibility(View.INVISIBLE);
            progressRound.setProgress(0);
            progressRound.setVisibility(View.GONE);
            stopProgress();
            cancelbtn.setVisibility(View.GONE);
        } else if (msg.obj.equals("changeWifi")) {
            wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(wifi, "", 1, 0));
            switchWifi2Ap();
        } else if (msg.obj.equals("changeWifi11")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                switchWifiForAndroid6();
            else{
                if("klight_ap".equals(devicetype)){
                    wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(wifi, "", 1, 0));
                }else{
                    wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo("0K_SP3", "", 1, 0));
                }
            }

        }
        // Returning false lets the Handler's own handleMessage run as well, which does nothing for
        // a plain Handler.
        return false;
    }

    /**
     * Adds a configuration carrying only the quoted SSID, then moves the phone to the first saved
     * network with that SSID: it disconnects, enables that network with the others disabled, and
     * reconnects. With no matching saved entry, no switch happens.
     */
    private void switchWifiForAndroid6() {
        String wifi;
        if("klight_ap".equals(devicetype)){
            wifi = this.wifi;
        }else{
            wifi = "0K_SP3";
        }
        WifiConfiguration wificonfig = new WifiConfiguration();
        wificonfig.SSID = "\"" + wifi + "\"";
        WifiManager wifiManager = (WifiManager) fa.getApplicationContext().getSystemService(Context.WIFI_SERVICE);//获取系统的wifi服务
        //增加网络
        wifiManager.addNetwork(wificonfig);
        List<WifiConfiguration> Existing = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration existingConfig : Existing) {
            if (existingConfig.SSID != null && existingConfig.SSID.equals("\"" + wifi + "\"")) {
                wifiManager.disconnect();
                wifiManager.enableNetwork(existingConfig.networkId, true);
                wifiManager.reconnect();
                break;
            }
        }
    }


    /**
     * Makes sure the hotspot has a saved entry before each join attempt. The saved list is
     * searched for the quoted name, and a new entry with an empty password is created through
     * WifiAdmin only when none exists. The join loop calls this every second, and the search keeps
     * an existing entry from being added again.
     */
    private void addAPConfig() {
        System.gc();//回收内存
        WifiManager wifiManager = (WifiManager) fa.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();//得到现有网络
        boolean success = false;
        for (WifiConfiguration config : configs) {
            if ((config.SSID != null) && (config.SSID.equals("\"" + wifi + "\""))) {
                Log.d("KonKeConfig", "获取设备的Wi-Fi名称成功");
                success = true;
                break;
            }
        }
        if(success==false){
            wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(wifi, "", 1, 0));
        }

    }

    private void switchWifi2Ap() {
        switchWifi2Ssid(wifi);
    }

    /**
     * Below Android 10 it only switches to a network already saved under the quoted name, and does
     * nothing when none matches. From Android 10 it uses WiFiUtil, passing the password captured
     * at confirm when the target is the home network and "" otherwise.
     */
    private void switchWifi2Ssid(String wifiName) {
        Log.d("KonKeConfig", "需要连接到Wi-Fi：" + wifiName + " 上");
        System.gc();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            WifiManager wifiManager = (WifiManager) fa.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();//得到现有网络
            for (WifiConfiguration config : configs) {
                if ((config.SSID != null) && (config.SSID.equals("\"" + wifiName + "\""))) {
                    wifiManager.disconnect();
                    wifiManager.enableNetwork(config.networkId, true);
                    wifiManager.reconnect();
                    break;
                }
            }
        } else {
            if (wifiName.equals(mMainWifiName)) {
                WiFiUtil.switchWiFi(getActivity(), wifiName, mMainWifiPd);
            } else {
                WiFiUtil.switchWiFi(getActivity(), wifiName, "");
            }
        }
    }

    @Override
    public void showSwitch(DeviceModel device) {
    }

    /**
     * Handles the outcome broadcast. Each broadcast first posts a sticky XmppConnectionEvent.
     * While isFinishedConfig is still "false", the round is marked finished and the 5000 ms
     * interval restored, even when the intent is null or carries no result.
     */
    @Override
    public void doReceive(Intent intent) {
        Log.d("KonKeConfig", "接收广播事件成功");
        EventBus.getDefault().postSticky(new XmppConnectionEvent("XmppReloginEvent"));
        if (isFinishedConfig.equals("false")) {
            isConfigFinish = true;
            BaseUdpBroadcastService.configSleepTime = 5000;
            if (intent != null) {
                if (intent.getStringExtra("isFinishedConfig") != null) {
                    if (intent.getStringExtra("isFinishedConfig").equals("true")) {
                        cancelbtn.setVisibility(View.GONE);
                        progressRound.setVisibility(View.GONE);
                        progressRound.setProgress(0);
                        stopProgress();
                        isFinishedConfig = "true";
                        String mac = intent.getStringExtra("mac");
                        LogUtil.logMsg(fa, "配置完毕" + mac);
                        ShortcutDao.addShortcutByDeviceMac(fa, mac);
                        Toast.makeText(fa, getActivity().getResources().getString(R.string.configuration_successful_1295), Toast.LENGTH_SHORT).show();
                        confirmBtn.setVisibility(View.VISIBLE);
                        confirmBtnDeep.setVisibility(View.INVISIBLE);
                        // Builds the friend key "aa-bb-cc-dd-ee-ff_<mac>" from the phone-side MAC,
                        // with colons changed to dashes and letters lowercased, followed by the
                        // device MAC.
                        String gatwayMac = NetUtil.getMacAddress(getActivity());
                        gatwayMac = gatwayMac.replaceAll(":", "-").toLowerCase(Locale.ENGLISH);
                        String friend = gatwayMac + "_" + mac;
                        try {
                            // Sent without waiting for a reply; a failure is only logged, and the
                            // success flow continues.
                            MinaUtil.sendMsgWithNoResponse(minaHandler, "saveFriends:" + EncryptUtil.minaEncode(friend));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        DeviceModel deviceModel = DeviceDao.getDeviceByMac(fa, mac);
                        if (deviceModel != null && deviceModel.getVersion() != 6) {//版本为6的设备不能用mina发请求
                            // Message layout: "wan_phone%<device mac>%<userid>%<phone
                            // mac>%main_bind_req". A 'main' BindFailRecordModel is saved before it
                            // is sent, and minaHandler deletes it when a reply containing "main"
                            // for this MAC arrives.
                            String msg = "wan_phone%" + mac + "%" + LocalInfoUtil.getValueFromSP(fa, "userinfo", "userid") + "%" + NetUtil.getMacAddress(getActivity()) + "%main_bind_req";
                            LogUtil.logMsg(fa, "=======bindMsg=806==" + msg);
                            try {
                                BindFailRecordModel fail = new BindFailRecordModel();
                                fail.setMac(mac);
                                fail.setFlag("main");
                                db.save(fail);
                                MinaUtil.sendMsg(minaHandler, "mainBind:" + EncryptUtil.minaEncode(msg));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // Deletes data already held for this MAC, by type: doorbell sounds and
                        // nodes, fox nodes and plugins, or bottle records.
                        if ("doorbell".equals(devicetype)) {
                            DoorbellSoundDao.deleteDoorbellSoundByMac(getActivity(), mac);
                            DoorbellNodeDao.deleteDeviceNodeByDeviceMac(getActivity(), mac);
                        } else if ("fox".equals(devicetype)) {
                            DeviceNodeDao.deleteDeviceNodeByDeviceMac(getActivity(), mac);
                            DevicePluginDao.deleteAllByMac(getActivity(), mac);
                        } else if ("bottle".equals(devicetype)){
                            HealthpotDao.deleteHealthpotByDeviceMac(getActivity(),mac);
                        }
                        // The stored device gets its default name back before the rename dialog
                        // offers to change it.
                        if (deviceModel != null) {
                            deviceModel.setDefaultName(fa);
                            DeviceDao.updateDevice(fa, deviceModel);
                        }
                        // Arguments for RenameDialog. Dismissing the dialog in any way finishes
                        // the activity, which ends the flow.
                        Bundle b = new Bundle();
                        b.putString("title", mac);
                        b.putString("type", "deviceInfo");
                        b.putString("deviceType", devicetype);
                        Log.e("配置成功devicetype", "==" + devicetype);
                        b.putBoolean("isConfig", true);
                        b.putString("updatetitle", getActivity().getResources().getString(R.string.change_configured_device_name_273));
                        RenameDialog rd = new RenameDialog(fa);
                        rd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                fa.finish();
                            }
                        });
                        rd.setBundle(b);
                        rd.show();
                    } else {
                        // Switches back to the home network first, then explains according to
                        // failedStep. "connect0ksp3" opens a dialog whose button leads to system
                        // Wi-Fi settings, "connectPreWifi" names preWifiName, and anything else
                        // suggests resetting the device and trying again.
                        switchWifi2Ssid(preWifiName);
                        String failedStep = intent.getStringExtra("failedStep");
                        if ("connect0ksp3".equals(failedStep)) {
                            new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.MaterialDesign))
                                    .setTitle(getResources().getString(R.string.prompt))
                                    .setMessage(getResources().getString(R.string.please_connect_to_0ksp3_270))
                                    .setNegativeButton(fa.getResources().getString(R.string.confirm),new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                            startActivity(intent);
                                        }
                                    })
                                    .create().show();
                        } else if ("connectPreWifi".equals(failedStep)) {
                            AlertUtil.nomalAlert(getResources().getString(R.string.prompt), getActivity().getResources().getString(R.string.please_connect_to_pre_wifi) + " " + preWifiName, fa);
                        } else {
                            AlertUtil.nomalAlert(getResources().getString(R.string.prompt), getActivity().getResources().getString(R.string.please_try_configuration_after_reset_269), fa);
                        }
                        // The reset popup, the same as in the error case of handleMessage, appears
                        // only if the round was not already cancelled or ended.
                        if (isStartedConfigure) {
                            confirmBtn.setVisibility(View.VISIBLE);
                            isStartedConfigure = false;
                            String[] msgs = new String[]{getActivity().getResources().getString(R.string.please_reset_1296), getActivity().getResources().getString(R.string.reset_description_270), getActivity().getResources().getString(R.string.auto_ok)};
                            ArrayAdapter arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.dialog_list_item, R.id.name, msgs);
                            AdapterView.OnItemClickListener simpleListener = new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    if (position == 1) {
                                        DataUtil.openWeb(fa, getString(R.string.config_help));
                                    } else {
                                        if (dialogPop != null) {
                                            dialogPop.dismiss();
                                            dialogPop = null;
                                        }
                                    }
                                }
                            };
                            if (dialogPop == null) {
                                dialogPop = DialogUtil.initPop(getActivity(), getActivity().getResources().getString(R.string.configuration_failed_268), null, simpleListener, arrayAdapter);
                                dialogPop.showAtLocation(scene_control_menu, Gravity.CENTER, 0, 0);
                            }
                            confirmBtnDeep.setVisibility(View.INVISIBLE);
                            progressRound.setProgress(0);
                            progressRound.setVisibility(View.GONE);
                            stopProgress();
                            cancelbtn.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }
}
