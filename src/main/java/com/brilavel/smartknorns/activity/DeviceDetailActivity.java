/*
 * Drives the detail screen for one device outlet, chosen by the "mac" and "relayType" intent
 * extras. It shows and changes the relay or USB switch, the USB/music, night-light and br-mode
 * states, charge protection, timers and delays, and opens related screens. Commands are "%"-joined
 * strings sent on worker threads: Smart2Thread with a topic when the network is up and the device
 * is not direct, and Smart1Thread or the info threads otherwise. Replies pass through doReceviMsg,
 * which tags them with arg1 or what codes for handleMessage on the main thread, where flags, icons
 * and DAO records change. onResume resets the isGet*Ok flags, posts arg1 123 to reload and query,
 * and starts a 3-second refresh poll.
 */
package com.brilavel.smartknorns.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.usbtimer.USBTimerActivity;
import com.brilavel.smartknorns.activity.view.ProtectChargeGuildDialog;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.biz.FirewareService;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.AutoTextView;
import com.brilavel.smartknorns.commonutil.BitmapUtil;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.CountDownTimerUtil;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.DateUtil;
import com.brilavel.smartknorns.commonutil.DialogUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.MulDeviceTimerThread;
import com.brilavel.smartknorns.commonutil.MulDeviceUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.PhoneInfoUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart1GetInfoThread;
import com.brilavel.smartknorns.commonutil.Smart1Thread;
import com.brilavel.smartknorns.commonutil.Smart2GetInfoUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.SoundUtil;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.AutoBlackoutDao;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.RemoteControlDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.AutoBlackoutModel;
import com.brilavel.smartknorns.database.model.DeviceInfoModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.database.model.TimerModel;
import com.brilavel.smartknorns.event.AddToShortcutEvent;
import com.brilavel.smartknorns.event.ShowDialogEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartknorns.service.ProtectService;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.session.IoSession;

public class DeviceDetailActivity extends SuperBaseActivity implements View.OnClickListener, Handler.Callback, MinaListener,
        MinaResponseTimeOutListener, View.OnLongClickListener {

    /**
     * mac comes from the "mac" intent extra and is the key for every DAO lookup and every reply
     * filter (field 1 of a "%"-split reply must equal it). pwd starts empty and is filled only
     * when handleMessage processes arg1 123, which onResume posts. Commands built before that
     * carry an empty password field.
     */
    private String mac = "", pwd = "";
    /**
     * Delay string from DeviceInfoModel.getDelayTime(). It has the form "<time>----<state>"; null,
     * "" or "allen_close" means no running delay. DelayCount.onFinish sets it back to null, which
     * turns the delay icon and text off.
     */
    private String delay;
    /**
     * The part after "----" in delay. It is passed to showTitle and stored in DelayCount, where
     * "y" means the outlet ends up on and "n" selects the close wording.
     */
    private String delayState;
    /**
     * Auto-blackout record for this mac, reloaded on every arg1 123. A null value sends the
     * device_auto click to AutoBlackOutActivity; a record with isAuto "y" sends it to
     * AutoBlackoutDetailActivity.
     */
    private AutoBlackoutModel abm;
    /**
     * True when DataUtil.isDirect reports the intent mac or the stored model mac as direct. It
     * forces the Smart1Thread path for every command and makes the wifi and electricity buttons
     * show an alert instead of acting.
     */
    private boolean isDirect = false;
    /**
     * The running delay countdown. showTitle cancels any previous instance before creating a new
     * one, so only one DelayCount updates delayText at a time, and onDestroy cancels it.
     */
    private DelayCount dc;
    /**
     * Main-thread Handler with this activity as its Callback. Every worker thread, Timer task and
     * reply path posts here, so all view and DAO updates run in handleMessage on the UI thread.
     */
    private Handler handler;
    /**
     * Mirror of abm.getIsAuto(), or "n" when there is no record. initAutoBlackout writes it only
     * for model version 20.
     */
    private String isAutoBlackOut;
    private ImageButton scene_control_menu, device_btn, music_btn;
    private PopupWindow pop;
    /**
     * isOpen is the on/off state of this outlet, set from the intent, from replies, and at the end
     * of a delay; doSwitch sends the opposite state. isBrOpen is the br-mode state that the wifi
     * button toggles.
     */
    private boolean isOpen = false, isBrOpen = false;
    private TextView device_share, delayBtn, device_auto, device_wifi, device_yk, device_qrcode, device_electricty, scene_control_menu_edit;
    private TextView timelistBtn, scene_control_menu_info,  state_info_one;
    /**
     * Watchdog started by doSwitch. If no confirming reply cancels it within 12 s, it posts what
     * 12, which shows a timeout and re-enables the switch button.
     */
    private Timer timeroutTimer;
    private boolean isOpenfireOk;
    /**
     * Device row loaded from DeviceDao by mac, and reloaded on arg1 123. Its getVersion() value
     * picks the layout, the menu entries and the command set; replies write status changes back
     * into it through DeviceDao.updateDevice.
     */
    private DeviceModel model;
    FirewareService firewareService;
    /**
     * Set when the music button sends over the Smart2Thread path. While it is true, a uack reply
     * only updates the music icon and returns; a background thread clears the flag 3 s after the
     * first such reply.
     */
    private boolean isClickUsbButton;

    /**
     * Static, so every instance of this activity shares one reference; each initView call points
     * it at the newest screen's view.
     */
    public static TextView device_protect;
    /**
     * Timer entries from the last arg1 113 reply. After filtering it holds only ordinary timers,
     * and its elements are copied into bundles under the keys "0", "1", … for TimerActivity and
     * USBTimerActivity. Being static, it keeps its value across instances.
     */
    public static String[] timeList = new String[]{};
    /**
     * Kept equal to timeList.length once arg1 113 has filtered the list.
     */
    public static int timeLength;
    /**
     * The last timer entry containing "#1022#" seen in an arg1 113 reply; passed unchanged to
     * USBTimerActivity.
     */
    public static String usbTimerInfo;
    /**
     * The last timer entry containing "#1024#"; passed unchanged to NightLightActivity.
     */
    private String lightTimerInfo;

    /**
     * Progress dialog for the command in flight. Reply branches, the info-menu click and onStop
     * dismiss it. Some dialogs are created without being stored here and close only on their own
     * timeout.
     */
    private SuperProgressDialog myDialog;
    private String username;
    private String userpwd;
    /**
     * Gate for all reply handling. It is true from initData or onStart until onStop; while it is
     * false, handleMessage and doReceviMsg drop their input.
     */
    private boolean isActivityOpen;
    /**
     * For versions 2 and 5 it holds the USB/music state "open" or "close". For usb1/usb2 outlets
     * it holds the comma list from the reply (for example "open1,close2"). onPause saves it into
     * the model.
     */
    private String usbState;
    private LinearLayout smart_bg;
    /**
     * Sound id returned by SoundUtil.loadSound into pool sp; doSwitch plays it when hasMusic is
     * true.
     */
    private int music;
    private SoundPool sp;
    private TextView ddinfo_restart;
    private View restart_line, usb_timer_line;
    private TextView usb_timer;
    /**
     * state_info is used when clock and delay text alternate; state_info_one shows a single line.
     * The arg1 100 tick hides one and shows the other.
     */
    private AutoTextView state_info;
    /**
     * Visible while a doSwitch command is waiting for an answer. refreshData skips its poll while
     * it is visible, and wan_server state pushes are ignored, so a stale status cannot overwrite
     * the pending switch.
     */
    private TextView device_open_loading;
    private TextView hongmi_header_title;
    /**
     * Reset to false in onResume and set when the matching reply arrives: timer info (113), br
     * (211), light (lack) and version (10006 or offline info). Buttons that need the data check
     * their flag and, if it is unset, query again and show a wait alert.
     */
    private boolean isGetInfoOk, isGetBrOk, isGetLightOk, isGetVersionOk;
    /**
     * Passed to every Smart2Thread; it calls back receiveMsg with replies and doWhenTimeOut on a
     * timeout.
     */
    private MinaHandler minaHandler;
    private TimerTask checkStatusTask;
    /**
     * A 3-second repeating poll posting what 323. onResume replaces it, and onPause cancels it and
     * sets it to null.
     */
    private Timer checkStatusTimer;
    private TextView device_slight;
    /**
     * Both come from the version map in the what 10006 message. isShow switches the menu and
     * header icons to their red variants; both are passed to DeviceDetailInfoActivity.
     */
    private boolean isShow, isUpdate;
    /**
     * softV keeps only the text before the first "-" of the reported software version, and the
     * compareVersion gates for restart, music, auto and USB timer read it. An empty softV blocks
     * device_auto with a toast.
     */
    private String deviceTime = "", hardV = "", softV = "", mDeviceSoftVersionNew = "", mDeviceSoftInfo = "";
    /**
     * Flipped on each arg1 100 tick when both a clock and a delay exist, so state_info alternates
     * between the two every 5 s.
     */
    private boolean isTimerShow = true;
    /**
     * delayText is rebuilt on every DelayCount tick and shown by the arg1 100 rotation. onStop
     * resets it to "", and onFinish sets it to null. delayTime is the part of delay before "----".
     */
    private String delayText = "", delayTime = "", dataTime = "";
    private boolean light_state_isOpen;
    private String relayType;
    /**
     * Milliseconds left on the running delay, taken from the last onTick; sent as "delayTime" to
     * the delay screens.
     */
    private long delayLongTime = 0;
    private Timer mTimer = null;
    /**
     * Timer and task for the 5-second arg1 100 rotation. doTimerAndDelayAnimations recreates them,
     * and onDestroy cancels them.
     */
    private TimerTask mTimerTask = null;
    /**
     * From DeviceInfoModel.getShowMiniDelay(); updateUI lights the delay icon only when it is "y"
     * and delay is non-empty.
     */
    private String showMiniDelay;
    /**
     * 记录快捷中手机与设备的时间超过2分钟的信息
     */
    private String fastInfo = "";
    /**
     * Set by a wifi tap so that the next arg1 211 br reply also opens the long progress dialog;
     * that reply clears it.
     */
    private boolean isBrClick = false;
    /**
     * Mini-device delay text from the info reply, forwarded to DelayMiniActivity and
     * AddDelayMiniActivity.
     */
    private String miniDelayStr;
    /**
     * Read from the "user_info" preferences key "hasMusic" (default true); it decides whether
     * doSwitch plays the switch sound.
     */
    private boolean hasMusic = true;
    private String isDirectBr;
    /**
     * Earliest timer picked by TimerUtil.getMinTime from the filtered timeList. Every reader
     * checks it and its week for null before use.
     */
    private TimerModel tm;
    /**
     * State word of the last switch command built by doSwitch, such as "open", "close2" or
     * "open4".
     */
    private String state = "";

    static {
        timeLength = 0;
    }

    /**
     * Creating a Timer here gives onResume an object to cancel on its first run; onResume then
     * replaces it with a fresh one.
     */
    public DeviceDetailActivity() {
        checkStatusTimer = new Timer();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters below: handler and minaHandler exist before initData, which can start a
        // worker thread that posts to handler. model must be loaded before setContentView and
        // initView read its version. initView must finish before initPop, which attaches listeners
        // to its views. initPopViewLine then adjusts the menu entries that initPop created.
        super.onCreate(savedInstanceState);

        // Registers only the method named "showDialog" for ShowDialogEvent; onDestroy unregisters
        // the whole subscriber.
        EventBus.getDefault().register(this,"showDialog",ShowDialogEvent.class);
        isOpenfireOk = false;
        handler = new Handler(this);
        minaHandler = new MinaHandler(this, this);
        initData();
        setContentView(R.layout.device_detail);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        initCommonHeader();
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_dots_drawable);
        commonheaderrightbtn.setOnClickListener(this);
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(this);

        music = SoundUtil.loadSound(this, sp = SoundUtil.initSound(), R.raw.switch_sound);
        // FirewareService receives the same handler, so whatever it posts is handled by
        // handleMessage. It is built after initData so it sees the loaded model.
        firewareService = new FirewareService(this, model, phoneMac, handler);

        initView();
        initUI();

        initPop();
        initPopViewLine();
    }

    /**
     * EventBus entry point, bound by name in onCreate; it passes the event's bundle to
     * DialogUtil.showDialog.
     */
    public void showDialog(ShowDialogEvent event){
        DialogUtil.showDialog(this,event.getBundle());
    }


    /**
     * Adjusts the popup menu and the music button by version and by direct mode. Direct version 2:
     * restart and music are shown, share and auto are hidden. Non-direct version 1: restart, its
     * divider, share and auto are hidden. Non-direct versions outside 1–5, 7 and 8 keep the
     * all-visible defaults set in initPop.
     */
    private void initPopViewLine() {

        LogUtil.logMsg(this, "dda== initPopViewLine Version = " + model.getVersion() + " isDirect = " + DataUtil.isDirect(this, model.getMac()));

        if (DataUtil.isDirect(this, model.getMac())) {
            if (model.getVersion() == 1 || model.getVersion() == 3 || model.getVersion() == 4 || model.getVersion() == 7 || model.getVersion() == 8) {
                ddinfo_restart.setVisibility(View.GONE);
            } else {
                ddinfo_restart.setVisibility(View.VISIBLE);
            }

            if (model.getVersion() == 3 || model.getVersion() == 4 || model.getVersion() == 7 || model.getVersion() == 8) {
                music_btn.setVisibility(View.GONE);
            } else {
                music_btn.setVisibility(View.VISIBLE);
            }

            device_share.setVisibility(View.GONE);
            device_auto.setVisibility(View.GONE);
            LogUtil.logMsg(this, "dda== ============================");
        } else {
            if (model.getVersion() == 1) {
                ddinfo_restart.setVisibility(View.GONE);
                restart_line.setVisibility(View.GONE);
                device_share.setVisibility(View.GONE);
                device_auto.setVisibility(View.GONE);
            } else if (model.getVersion() == 2 || model.getVersion() == 5) {
                ddinfo_restart.setVisibility(View.VISIBLE);
                restart_line.setVisibility(View.VISIBLE);
                device_share.setVisibility(View.VISIBLE);
                device_auto.setVisibility(View.VISIBLE);
                music_btn.setVisibility(View.VISIBLE);
                usb_timer.setVisibility(View.VISIBLE);
                usb_timer_line.setVisibility(View.VISIBLE);

            } else if (model.getVersion() == 3 || model.getVersion() == 4) {
                ddinfo_restart.setVisibility(View.GONE);
                restart_line.setVisibility(View.GONE);
                device_share.setVisibility(View.VISIBLE);
                device_auto.setVisibility(View.GONE);
            } else if (model.getVersion() == 7 || model.getVersion() == 8) {
                ddinfo_restart.setVisibility(View.GONE);
                restart_line.setVisibility(View.GONE);
                device_share.setVisibility(View.GONE);
                device_auto.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the "more" popup menu from scene_control_menu. The QR entry opens WebActivity with a
     * page address that includes this mac. The last block attaches this activity as click listener
     * to both menu entries and main-screen buttons, so initView must already have run.
     */
    private void initPop() {
        View view = getLayoutInflater().inflate(R.layout.scene_control_menu, null);

        device_qrcode = (TextView) view.findViewById(R.id.device_qrcode);
        device_qrcode.setVisibility(View.VISIBLE);
        device_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceDetailActivity.this, WebActivity.class);
                intent.putExtra("url", "http://" + CommonMap.address("device.example") + "/Credit/index.php/Home/QrCode/index?devicemac=" + mac);
                startActivity(intent);
            }
        });

        scene_control_menu_edit = (TextView) view.findViewById(R.id.scene_control_menu_edit);
        scene_control_menu_edit.setText(getResources().getString(R.string.ddinfo_menu_update));
        scene_control_menu_edit.setClickable(true);
        scene_control_menu_edit.setFocusable(true);

        scene_control_menu_info = (TextView) view.findViewById(R.id.scene_control_menu_update);
        scene_control_menu_info.setText(getResources().getString(R.string.ddinfo_name_title));
        scene_control_menu_info.setClickable(true);
        scene_control_menu_info.setFocusable(true);

        restart_line = view.findViewById(R.id.restart_line);
        ddinfo_restart = (TextView) view.findViewById(R.id.device_restart);
        ddinfo_restart.setText(getResources().getString(R.string.ddinfo_restart));
        ddinfo_restart.setClickable(true);
        ddinfo_restart.setFocusable(true);
        ddinfo_restart.setVisibility(View.VISIBLE);

        device_share = (TextView) view.findViewById(R.id.device_share);
        device_share.setClickable(true);
        device_share.setFocusable(true);
        device_share.setVisibility(View.VISIBLE);

        device_auto = (TextView) view.findViewById(R.id.device_auto);
        device_auto.setClickable(true);
        device_auto.setFocusable(true);
        device_auto.setVisibility(View.VISIBLE);

        View after_share = view.findViewById(R.id.after_share);
        after_share.setVisibility(View.VISIBLE);

        // setCompoundDrawables uses the drawable's bounds as they are, so the bounds are set to
        // the intrinsic minimum size before the icon is placed left of the text.
        Drawable drawable = getResources().getDrawable(R.drawable.zigbee_node_info);
        /// 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        scene_control_menu_info.setCompoundDrawables(drawable, null, null, null); // 设置左图标

        Drawable drawable3 = getResources().getDrawable(R.drawable.modification_name_icon);
        /// 这一步必须要做,否则不会显示.
        drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
        scene_control_menu_edit.setCompoundDrawables(drawable3, null, null, null); // 设置左图标

        // A non-null background plus outside-touchable and focusable lets a tap outside the popup
        // dismiss it.
        pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);

        scene_control_menu_edit.setOnClickListener(this);
        scene_control_menu_info.setOnClickListener(this);
        ddinfo_restart.setOnClickListener(this);
        device_share.setOnClickListener(this);
        device_auto.setOnClickListener(this);
        device_btn.setOnClickListener(this);
        music_btn.setOnClickListener(this);
        timelistBtn.setOnClickListener(this);
        delayBtn.setOnClickListener(this);
        device_wifi.setOnClickListener(this);
        device_yk.setOnClickListener(this);
        device_protect.setOnClickListener(this);
        device_slight.setOnClickListener(this);
        device_slight.setOnLongClickListener(this);
        device_electricty.setOnClickListener(this);
        state_info_one.setText(getResources().getString(R.string.ddinfo_get));
    }


    /**
     * Redraws the switch, music, wifi and protect icons from the fields. The protect icon is
     * pressed only when ProtectService is protecting exactly this outlet: compareMac must equal
     * mac plus relayType (for example the mac followed by "relay2"), and isRealProtect must hold.
     * The final block replaces the switch image with the USB variant for usb1/usb2 outlets.
     */
    private void initUI() {
        if (isOpen) {
            device_btn.setBackgroundResource(R.drawable.device_on_btn);
        } else {
            device_btn.setBackgroundResource(R.drawable.device_off_btn);
        }

        if (model.getVersion() == 2 || model.getVersion() == 5) {
            if (model != null && "open".equals(model.getUsbState())) {
                music_btn.setBackgroundResource(R.drawable.music_on);
            } else {
                music_btn.setBackgroundResource(R.drawable.music_off);
            }
        }

        Resources res = getResources();
        if (isBrOpen) {
            Drawable drawable = res.getDrawable(R.drawable.device_wifi_pressed);
            /// 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            device_wifi.setCompoundDrawables(null, drawable, null, null);
        } else {
            Drawable drawable = res.getDrawable(R.drawable.device_wifi);
            /// 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            device_wifi.setCompoundDrawables(null, drawable, null, null);
        }


        LogUtil.logMsg(this, "~~~~~~331~~~" + ProtectService.compareMac + ProtectService.isProtect + mac + isRealProtect());
        if (ProtectService.isProtect && (mac + relayType).equals(ProtectService.compareMac) && isRealProtect()) {
            LogUtil.logMsg(this, "~~~~~~332");
            Drawable drawable = res.getDrawable(R.drawable.device_protect_pressed);
            /// 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            device_protect.setCompoundDrawables(null, drawable, null, null);
        } else {
            LogUtil.logMsg(this, "~~~~~~337");
            Drawable drawable = res.getDrawable(R.drawable.device_protect);
            /// 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            device_protect.setCompoundDrawables(null, drawable, null, null);
        }

        if ("relay1".equals(relayType) || "relay2".equals(relayType) || "relay3".equals(relayType) || "relay4".equals(relayType)) {
            if (isOpen) {
                device_btn.setBackgroundResource(R.drawable.device_on_btn);
            } else {
                device_btn.setBackgroundResource(R.drawable.device_off_btn);
            }
        } else if ("usb1".equals(relayType) || "usb2".equals(relayType)) {
            if (isOpen) {
                device_btn.setBackgroundResource(R.drawable.device_usb_on);
            } else {
                device_btn.setBackgroundResource(R.drawable.device_usb_off);
            }
        }
    }

    /**
     * Reloads abm on every arg1 123 so returning from the auto-blackout screens shows the new
     * setting. Only version 20 changes the protect icon from it; other versions just keep abm for
     * the device_auto click.
     */
    private void initAutoBlackout() {
        abm = AutoBlackoutDao.getAutoBalckoutByMac(this, mac);
        if (model.getVersion() == 20) {
            Resources res = getResources();
            if (abm != null) {
                isAutoBlackOut = abm.getIsAuto();
                if (isAutoBlackOut != null && isAutoBlackOut.equals("y")) {
                    Drawable drawable = res.getDrawable(R.drawable.device_protect_pressed);
                    LogUtil.logMsg(this, "~~~~~~367");
                    /// 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    device_protect.setCompoundDrawables(null, drawable, null, null);
                } else {
                    Drawable drawable = res.getDrawable(R.drawable.device_protect);
                    LogUtil.logMsg(this, "~~~~~~372");
                    /// 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    device_protect.setCompoundDrawables(null, drawable, null, null);
                }
            } else {
                isAutoBlackOut = "n";
                Drawable drawable = res.getDrawable(R.drawable.device_protect);
                LogUtil.logMsg(this, "~~~~~~379");
                /// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                device_protect.setCompoundDrawables(null, drawable, null, null);
            }
        }
    }

    /**
     * Reads the target outlet from the intent. "isOpen" wins when non-empty: any value containing
     * "open", such as "open1", means on, and "close2" means off. Without it the boolean "status"
     * extra is used. For versions 2, 5, 7 and 8 a "check%usb" query is sent at once so the
     * USB/music state arrives early.
     */
    private void initData() {

        Bundle bundle = null;

        Intent intent = getIntent();
        bundle = intent.getExtras();
        mac = bundle.getString("mac");
        relayType = bundle.getString("relayType");
        String isOpenStr = bundle.getString("isOpen");
        if (isOpenStr != null && !"".equals(isOpenStr)) {
            isOpen = isOpenStr.contains("open");
        } else {
            isOpen = bundle.getBoolean("status");
        }
        LogUtil.logMsg(this, "===========DeviceDetail ===isOpen===" + isOpen);

        isDirect = DataUtil.isDirect(this, mac);
        model = DeviceDao.getDeviceByMac(this, mac);
        // A direct flag on the stored model's mac also counts, so isDirect can be true even when
        // the intent mac is not reported direct.
        if (DataUtil.isDirect(this, model.getMac())) {
            isDirect = true;
        }
        isActivityOpen = true;
        LogUtil.logMsg(this, "dda== initdata ver = " + model.getVersion() + " phoneMac" + phoneMac);
        if (model.getVersion() == 2 || model.getVersion() == 5||model.getVersion()==7 || model.getVersion()==8) {
            if (NetUtil.isNetConnect() && !isDirect) {
                String message = "wan_phone%" + mac + "%" + model.getPassword() + "%check%usb";
                String topic = mac + "@getDeviceStatus." + CommonMap.XMPPSERVERADDRESS;
                new Smart2Thread(message, topic, DeviceDetailActivity.this, phoneMac, handler, model, "getDeviceStatus", minaHandler).start();
            } else {
                String message = "lan_phone%" + mac + "%" + model.getPassword() + "%check%usb";
                new Smart1Thread(message, "", "", handler, 45398, isDirect, this, model.getIp()).start();
            }
        }

    }


    /**
     * Inflates the version-specific panel into the root FrameLayout, then looks up the controls.
     * findViewById searches the whole window, so views from the inflated panel and from the base
     * layout are both found. Versions 1, 2 and 5 also get a background and show or hide the
     * night-light and electricity buttons.
     */
    private void initView() {
        initBg();
        FrameLayout root = (FrameLayout) findViewById(R.id.root);
        if (model.getVersion() == 1) {
            getLayoutInflater().inflate(R.layout.device_detail_k1k2, root, true);
        } else if (model.getVersion() == 2 || model.getVersion() == 5) {
            getLayoutInflater().inflate(R.layout.device_detail_k1k2, root, true);
        } else if (model.getVersion() == 3 || model.getVersion() == 7 || model.getVersion() == 8) {
            getLayoutInflater().inflate(R.layout.device_detail_mini_white, root, true);
        } else if (model.getVersion() == 4) {
            getLayoutInflater().inflate(R.layout.device_detail_mini_black, root, true);
        }

        scene_control_menu = (ImageButton) findViewById(R.id.scene_control_menu);


        smart_bg = (LinearLayout) root.findViewById(R.id.smart_bg);
        scene_control_menu = (ImageButton) findViewById(R.id.scene_control_menu);

        device_btn = (ImageButton) findViewById(R.id.device_btn);
        timelistBtn = (TextView) root.findViewById(R.id.timelistBtn);
        delayBtn = (TextView) root.findViewById(R.id.delayBtn);

        state_info = (AutoTextView) findViewById(R.id.state_info);
        state_info_one = (TextView) findViewById(R.id.state_info_one);

        device_electricty = (TextView) root.findViewById(R.id.device_electricty);
        device_wifi = (TextView) root.findViewById(R.id.device_wifi);
        device_protect = (TextView) root.findViewById(R.id.device_protect);
        device_yk = (TextView) root.findViewById(R.id.device_yk);
        device_slight = (TextView) root.findViewById(R.id.device_slight);

        device_open_loading = (TextView) findViewById(R.id.device_open_loading);
        usb_timer = (TextView) findViewById(R.id.usb_timer);
        usb_timer_line = findViewById(R.id.usb_timer_line);

        music_btn = (ImageButton) findViewById(R.id.music_btn);
        music_btn.setBackgroundResource(R.drawable.music_on);

        // Sound preference stored under "user_info"; a missing key counts as sound on.
        SharedPreferences pre = getSharedPreferences("user_info", MODE_PRIVATE);
        hasMusic = pre.getBoolean("hasMusic", true);

        usb_timer.setOnClickListener(this);
        usb_timer_line.setOnClickListener(this);



        if (model.getVersion() == 1) {
            smart_bg.setBackgroundResource(R.drawable.device_detail_smart1_bg);
            device_slight.setVisibility(View.GONE);
            device_electricty.setVisibility(View.GONE);
        } else if (model.getVersion() == 2 || model.getVersion() == 5) {
            smart_bg.setBackgroundResource(R.drawable.device_gride_bg);
            device_slight.setVisibility(View.VISIBLE);
            device_electricty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Above Honeycomb only a bitmap is created and nothing is assigned here. At or below it, the
     * low-resolution title background is set on device_titleinfo_bg.
     */
    protected void initBg() {
        LinearLayout device_titleinfo_bg = (LinearLayout) findViewById(R.id.device_titleinfo_bg);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            BitmapUtil.makeBitMap(getResources(), R.drawable.device_titleinfo_bg);
        } else {
            Bitmap bm = BitmapUtil.makeBitMap(getResources(), R.drawable.device_titleinfo_bg_low);
            device_titleinfo_bg.setBackgroundDrawable(new BitmapDrawable(getResources(), bm));
        }
    }

    @Override
    public void onClick(View v) {

        // Every click runs inside one try block; any exception is printed and the click ends
        // quietly, so a missing view or field does not close the screen.
        try {
            Bundle bundle = new Bundle();
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.commonheaderleftbtn:
                    finish();
                    break;

                case R.id.commonheaderrightbtn:
                    if (pop.isShowing()) {
                        pop.dismiss();
                    } else {
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        // The cast applies before the division, so this is widthPixels minus half
                        // of the truncated submenu width: a 1080 px screen with a 400 px submenu
                        // gives 1080 - 200 = 880 as x offset.
                        int i = metrics.widthPixels - (int) getResources().getDimension(R.dimen.scene_control_submenu_width) / 2;
                        pop.showAsDropDown(scene_control_menu, i, (int) getResources().getDimension(R.dimen.scene_control_submenu_y));
                    }
                    break;

                case R.id.device_btn:
                    doSwitch();
                    break;

                case R.id.music_btn:
                    LogUtil.logMsg(this, "dda== music_btn usbState = " + usbState);
                    // The music button acts only on versions 2 and 5 and only after usbState is
                    // known. When DataUtil.compareVersion(softV, "SW_VER5.9.9", 2) returns true, a
                    // firmware alert is shown and nothing is sent.
                    if (model.getVersion() == 2 || model.getVersion() == 5) {
                        if (usbState != null && !"".equals(usbState)) {
                            if (DataUtil.compareVersion(softV, "SW_VER5.9.9", 2)) {
                                AlertUtil.nomalAlert(getResources().getString(R.string.prompt), getResources().getString(R.string.only_firmware_above_599_supports_1198), DeviceDetailActivity.this);
                                return;
                            }

                            myDialog = ShowDialogUtil.showSuperProgressDiaglog(this, getResources()
                                    .getString(R.string.title_alert), getResources().getString(R.string.loading), 12000, new SuperProgressDialog.OnTimeOutListener() {

                                @Override
                                public void onTimeOut(SuperProgressDialog superProgressDialog) {
                                    Toast.makeText(DeviceDetailActivity.this, "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                                }
                            });
                            // usbState is flipped before sending, so the request carries the new
                            // state. The reply handled in handleMessage later overwrites it with
                            // what the device reports.
                            if (usbState != null && "open".equals(usbState)) {
                                usbState = "close";
                            } else {
                                usbState = "open";
                            }
                            if (NetUtil.isNetConnect() && !isDirect) {
                                //如果有网络，外网
                                isClickUsbButton = true;
                                String message = "wan_phone%" + phoneMac + "%" + pwd + "%" + usbState + "%" + "usb";
                                String topic = mac + "@" + CommonMap.XMPPSERVERADDRESS;
                                new Smart2Thread(message, topic, DeviceDetailActivity.this, phoneMac, handler, model, "", minaHandler).start();
                            } else {
                                //内网
                                String message = "wan_phone%" + mac + "%" + pwd + "%" + usbState + "%" + "usb";
                                new Smart1Thread(message, "", "", handler, 45398, isDirect, this, model.getIp()).start();
                            }
                        } else {
                            AlertUtil.nomalAlert(getResources().getString(R.string.title_alert), getResources().getString(R.string.ddinfo_get_wait), DeviceDetailActivity.this);
                            return;
                        }
                    }
                    break;
                case R.id.device_auto:
                    if (pop.isShowing()) {
                        pop.dismiss();
                    }
                    // Device info must be known (softV non-empty). Versions 2 and 5 go to the
                    // auto-blackout screens, the detail screen only when the stored record says
                    // "y". Other versions only get a firmware alert when compareVersion returns
                    // true.
                    if (softV == null || "".equals(softV)) {
                        Toast.makeText(this, getResources().getString(R.string.acquiring_device_information_1201), Toast.LENGTH_LONG).show();
                    } else {
                        if (model.getVersion() == 2 || model.getVersion() == 5) {
                            if (abm == null) {
                                Bundle b = new Bundle();
                                b.putString("deviceMac", mac);
                                b.putString("devicePwd", pwd);
                                intent.setClass(this, AutoBlackOutActivity.class);
                                intent.putExtras(b);
                                startActivity(intent);
                            } else {
                                if ("y".equals(abm.getIsAuto())) {
                                    Bundle b = new Bundle();
                                    b.putString("deviceMac", mac);
                                    b.putString("devicePwd", pwd);
                                    intent.setClass(this, AutoBlackoutDetailActivity.class);
                                    intent.putExtras(b);
                                    startActivity(intent);
                                } else {
                                    Bundle b = new Bundle();
                                    b.putString("deviceMac", mac);
                                    b.putString("devicePwd", pwd);
                                    intent.setClass(this, AutoBlackOutActivity.class);
                                    intent.putExtras(b);
                                    startActivity(intent);
                                }
                            }
                        } else {
                            if (DataUtil.compareVersion(softV, "SW_VER5.9.9", 2)) {
                                AlertUtil.nomalAlert(getResources().getString(R.string.prompt), getResources().getString(R.string.only_firmware_above_599_supports_1198), DeviceDetailActivity.this);
                            }
                        }
                    }
                    break;
                case R.id.device_share:
                    if (pop.isShowing()) {
                        pop.dismiss();
                    }
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("devicemac", model.getMac());
                    bundle1.putString("flag", model.getVersion() + "");
                    intent = new Intent();
                    intent.setClass(DeviceDetailActivity.this, AuthDeviceListActivity.class);
                    intent.putExtras(bundle1);
                    startActivity(intent);
                    break;
                case R.id.delayBtn:
                    // Timer info must be loaded first; otherwise the query is resent and a wait
                    // alert shown. Mini versions 3, 4, 7 and 8 use the mini delay screens; with no
                    // delay the add screen opens with defaults of 10 and 30 for the open and close
                    // values and a repeat of "永不".
                    if (!isGetInfoOk) {
                        checkData();
                        AlertUtil.nomalAlert(getResources().getString(R.string.title_alert), getResources().getString(R.string.ddinfo_get_wait), DeviceDetailActivity.this);
                        return;
                    }
                    if (model.getVersion() == 3 || model.getVersion() == 4 || model.getVersion() == 7 || model.getVersion() == 8) {
                        bundle = new Bundle();
                        bundle.putString("relayType", relayType);
                        bundle.putString("mac", mac);
                        bundle.putString("pwd", pwd);
                        bundle.putString("miniDelayStr", miniDelayStr);
                        if (delay != null && !"".equals(delay)) {
                            intent.setClass(DeviceDetailActivity.this, DelayMiniActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            bundle.putString("delay_open_time_value", "10");
                            bundle.putString("delay_close_time_value", "30");
                            bundle.putBoolean("openState", true);
                            bundle.putBoolean("closeState", true);
                            bundle.putBoolean("isOpenUp", true);
                            bundle.putString("delay_repeat_value", "永不");
                            intent.setClass(DeviceDetailActivity.this, AddDelayMiniActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                        return;
                    }
                    // Other versions pass the clock-offset text, the remaining delay milliseconds
                    // and the current switch state. An existing delay opens DelaySettingActivity,
                    // otherwise AddDelayTaskActivity.
                    bundle = new Bundle();
                    bundle.putString("fastFlag", fastInfo);
                    bundle.putLong("delayTime", delayLongTime);
                    bundle.putBoolean("isOpen", isOpen);
                    bundle.putString("mac", mac);
                    bundle.putString("pwd", pwd);
                    bundle.putBoolean("isDirect", isDirect);
                    if (delay != null && !"".equals(delay)) {
                        intent.setClass(DeviceDetailActivity.this, DelaySettingActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        intent.setClass(DeviceDetailActivity.this, AddDelayTaskActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    break;
                case R.id.timelistBtn:
                    if (!isGetInfoOk) {
                        checkData();
                        AlertUtil.nomalAlert(getResources().getString(R.string.title_alert), getResources().getString(R.string.ddinfo_get_wait), DeviceDetailActivity.this);
                        return;
                    }
                    // The filtered timers are passed as "num" plus one string per index key, so
                    // three timers become keys "0", "1" and "2".
                    bundle.putString("fastFlag", fastInfo);
                    bundle.putString("type", "timer");
                    bundle.putInt("num", timeList.length);
                    bundle.putString("mac", mac);
                    bundle.putString("pwd", pwd);
                    bundle.putBoolean("isDirect", isDirect);
                    bundle.putString("relayType", relayType);
                    for (int i = 0; i < timeList.length; i++) {
                        bundle.putString(Integer.toString(i), timeList[i]);
                    }
                    intent.setClass(DeviceDetailActivity.this, TimerActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);

                    break;
                case R.id.usb_timer:
                case R.id.usb_timer_line:
//                    USB定时器点击
                    boolean compareVersion = false;
                    String errorInfo = "";
                    if (model.getVersion() == 2) {
                        if (DataUtil.compareVersion(softV, "SW_VER6.0.4", 3)) {
                            compareVersion = true;
                        } else {
                            compareVersion = false;
                            errorInfo = getResources().getString(R.string.usb_timer_astrict_k2);
                        }
                    } else if (model.getVersion() == 5) {
                        if (DataUtil.compareVersion(softV, "SW_VER7.0.4", 3)) {
                            compareVersion = true;
                        } else {

                            compareVersion = false;
                            errorInfo = getResources().getString(R.string.usb_timer_astrict_k2pro);
                        }
                    }
                    if (compareVersion) {
                        bundle.putString("pwd", pwd);
                        bundle.putString("mac", mac);
                        bundle.putString("usbTimerInfo", usbTimerInfo);
                        bundle.putBoolean("isOpenUSB", "open".equals(usbState));
                        bundle.putBoolean("isDirect", isDirect);
                        for (int i = 0; i < timeList.length; i++) {
                            bundle.putString(Integer.toString(i), timeList[i]);
                        }
                        intent.setClass(DeviceDetailActivity.this, USBTimerActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        AlertUtil.nomalAlert(getResources().getString(R.string.prompt), errorInfo, DeviceDetailActivity.this);
                    }
                    break;

                case R.id.device_restart:
                    // Restart needs the version reply first, because the gate below compares
                    // softV.
                    if (!isGetVersionOk) {
                        checkDevcieVerison();
                        AlertUtil.nomalAlert(getResources().getString(R.string.title_alert), getResources().getString(R.string.ddinfo_get_wait), DeviceDetailActivity.this);
                        return;
                    }
                    if (DataUtil.compareVersion(softV, "SW_VER5.9.9", 3)) {
                        if (pop.isShowing()) {
                            pop.dismiss();
                        }
                        // Runs only after the user confirms the restart alert. It sends
                        // "operation%reboot" through the same remote or local path as other
                        // commands and shows a 40 s progress dialog that is not stored in
                        // myDialog.
                        DialogInterface.OnClickListener listenerCommand = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String message = "";
                                String topic = "";
                                String phoneMac = PhoneInfoUtil.getPhoneMac(DeviceDetailActivity.this);
                                if (NetUtil.isNetConnect() && !isDirect) {
                                    message = "wan_phone%" + phoneMac + "%" + pwd + "%operation%reboot";
                                    topic = mac + "@" + CommonMap.XMPPSERVERADDRESS;
                                    LogUtil.logMsg(DeviceDetailActivity.this, "dda== device_restart cmd11 = " + message);
                                    new Smart2Thread(message, topic, DeviceDetailActivity.this, phoneMac, handler, model, "", minaHandler).start();
                                } else {
                                    message = "lan_phone%" + mac + "%" + pwd + "%operation%reboot";
                                    LogUtil.logMsg(DeviceDetailActivity.this, "dda== device_restart cmd22 = " + message + " isDirect = " + isDirect + " ip = " + model.getIp());
                                    new Smart1Thread(message, "", "", handler, 45398, isDirect, DeviceDetailActivity.this, model.getIp()).start();
                                }
                                ShowDialogUtil.showSuperProgressDiaglog(DeviceDetailActivity.this, getResources().getString(R.string.waiting),
                                        getResources().getString(R.string.on_progress_of_restarting_1200), 40000, new SuperProgressDialog.OnTimeOutListener() {
                                            @Override
                                            public void onTimeOut(SuperProgressDialog superProgressDialog) {
                                            }
                                        });
                            }
                        };
                        AlertUtil.showDialog(DeviceDetailActivity.this, getResources().getString(R.string.ddinfo_restart), getResources().getString(R.string.ddinfo_restart_info),
                                listenerCommand);
                    } else {
                        AlertUtil.nomalAlert(getResources().getString(R.string.prompt), getResources().getString(R.string.only_firmware_above_599_supports_1198), DeviceDetailActivity.this);
                    }
                    break;
                case R.id.device_wifi:
                    // br state must be known and the device must not be direct. isBrClick makes
                    // the 211 reply show the follow-up dialog.
                    if (!isGetBrOk) {
                        checkData();
                        AlertUtil.nomalAlert(getResources().getString(R.string.title_alert), getResources().getString(R.string.ddinfo_get_wait), DeviceDetailActivity.this);
                        return;
                    }
                    if (isDirect) {
                        AlertUtil.nomalAlert(getResources().getString(R.string.title_alert), getResources().getString(R.string.ddinfo_direct_unuse), DeviceDetailActivity.this);
                        return;
                    }
                    isBrClick = true;

                    DialogInterface.OnClickListener listenerBrCommand = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String state = "";
                            if (isBrOpen) {
                                state = "close";
                            } else {
                                state = "open";
                            }
                            //如果是新版协议，走这里
                            if (DataUtil.checkMac(mac) == 1) {
                                String alerInfo = getResources().getString(R.string.wifiuping);
                                if ("close".equals(state)) {
                                    alerInfo += getResources().getString(R.string.timerlist_close_text);
                                    alerInfo += "，" + getResources().getString(R.string.wifiwait_close);
                                    ShowDialogUtil.showSuperProgressDiaglog(DeviceDetailActivity.this, getResources().getString(R.string.title_alert),
                                            alerInfo, 22000, new SuperProgressDialog.OnTimeOutListener() {
                                                @Override
                                                public void onTimeOut(SuperProgressDialog superProgressDialog) {
                                                }
                                            });
                                } else {
                                    alerInfo += getResources().getString(R.string.timerlist_open_text);
                                    alerInfo += "，" + getResources().getString(R.string.wifiwait);
                                    ShowDialogUtil.showSuperProgressDiaglog(DeviceDetailActivity.this, getResources().getString(R.string.title_alert),
                                            alerInfo, 25000, new SuperProgressDialog.OnTimeOutListener() {
                                                @Override
                                                public void onTimeOut(SuperProgressDialog superProgressDialog) {
                                                }
                                            });
                                }
                                String command = "wan_phone%" + mac + "%" + pwd + "%" + state + "%brmode";
                                String relayState = "wan_phone%" + mac + "%" + pwd + "%confirm#";
                                new Smart1Thread(command, relayState, "%brmode", handler, 45398, isDirect, DeviceDetailActivity.this).start();

                            } else {
                                myDialog = ShowDialogUtil.showSuperProgressDiaglog(DeviceDetailActivity.this, getResources()
                                        .getString(R.string.title_alert), getResources().getString(R.string.loading), 12000, new SuperProgressDialog.OnTimeOutListener() {
                                    @Override
                                    public void onTimeOut(SuperProgressDialog superProgressDialog) {
                                        Toast.makeText(DeviceDetailActivity.this, "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                                    }
                                });
                                if (NetUtil.isNetConnect() && !isDirect) {
                                    //如果有网络，外网
                                    String message = "wan_phone%" + phoneMac + "%" + pwd + "%" + state + "%" + "brmode";
                                    String topic = mac + "@" + CommonMap.XMPPSERVERADDRESS;
                                    new Smart2Thread(message, topic, DeviceDetailActivity.this, phoneMac, handler, model, "", minaHandler).start();
                                } else {
                                    //内网
                                    String message = "wan_phone%" + mac + "%" + pwd + "%" + state + "%" + "brmode";
                                    new Smart1Thread(message, "", "", handler, 45398, isDirect, DeviceDetailActivity.this, model.getIp()).start();
                                }
                            }

                        }
                    };
                    // The listener is invoked directly with a null dialog, so the br command is
                    // sent at once without any confirmation dialog.
                    listenerBrCommand.onClick(null, 1);
                    break;

                case R.id.device_protect:
                    // On versions 3 and 4 the first tap only shows the charge-protection guide and
                    // stores "protectFlag" = "yes" under "initInfo", so later taps reach the
                    // toggle logic. Inside, only the version 4 and 3 branches can run.
                    ProtectService.isFirstShow = true;
                    // 充电保护说明弹出框
                    if (!LocalInfoUtil.getValueFromSP(DeviceDetailActivity.this, "initInfo", "protectFlag").equals("yes") && (model.getVersion() == 3 || model.getVersion() == 4)) {
                        Intent intent2 = new Intent();
                        // k1 = 1; k2 = 2; whiteMini = 3; blackMini = 4
                        if (model.getVersion() == 4) {
                            intent2.putExtra("devicetype", "blank");
                        } else if (model.getVersion() == 3) {
                            intent2.putExtra("devicetype", "white");
                        } else if (model.getVersion() == 2){
                            intent2.putExtra("devicetype", "k2");
                        }else {
                            intent2.putExtra("devicetype", "k1");
                        }
                        ProtectChargeGuildDialog dialog = new ProtectChargeGuildDialog(DeviceDetailActivity.this);
                        dialog.setIntent(intent2);
                        dialog.show();
                        LocalInfoUtil.saveValue(DeviceDetailActivity.this, "initInfo", "protectFlag", "yes");
                    } else {
                        final Resources res = getResources();
                        // Three cases. Protection already on for this outlet (compareMac equals
                        // mac plus relayType): an unset alarm is sent, the service stopped and the
                        // icon reset. On for another outlet: after confirmation the service is
                        // stopped with isStopByReplace and restarted for this outlet. Off: the
                        // service is started.
                        if (ProtectService.isProtect) {
                            if ((mac + relayType).equals(ProtectService.compareMac)) {
                                if (DataUtil.checkMac(mac) == 1) {
                                    // Devices with checkMac value 1 always unset alarm id 1025.
                                    // Others use getProtectDelayID, so a relay3 outlet sends
                                    // "alarm#1225#…#unset#relay".
                                    String message = "wan_phone%" + mac + "%" + pwd + "%alarm#" + "1025" + "#y#1#n#2015-1-1-10:10:00#y#0#unset%timer";
                                    String topic = "wan_phone%" + mac + "%" + pwd + "%" + "confirm#";
                                    new Smart1Thread(message, topic, "%timer", handler, 45398, isDirect, DeviceDetailActivity.this).start();
                                } else {
                                    String topic = mac + "@" + CommonMap.XMPPSERVERADDRESS;
                                    String aPhoneMac = NetUtil.getMacAddress(DeviceDetailActivity.this).replaceAll(":", "-").toLowerCase();
                                    String message = "wan_phone%" + aPhoneMac + "%" + pwd + "%" + "alarm#" + getProtectDelayID()
                                            + "#y#1#n#2015-1-1-10:10:10#y#0#unset#relay%timer";
                                    new Smart2Thread(message, topic, DeviceDetailActivity.this, aPhoneMac, handler, model, "", minaHandler)
                                            .start();
                                }
                                res.getDrawable(R.drawable.device_protect);
                                ProtectService.isProtect = false;
                                DeviceDetailActivity.this.stopService(new Intent(DeviceDetailActivity.this, ProtectService.class));
                                Drawable drawable2 = res.getDrawable(R.drawable.device_protect);
                                LogUtil.logMsg(DeviceDetailActivity.this, "~~~~~~763");
                                /// 这一步必须要做,否则不会显示.
                                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                                device_protect.setCompoundDrawables(null, drawable2, null, null);
                            } else {
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        res.getDrawable(R.drawable.device_protect);
                                        ProtectService.isProtect = false;
                                        ProtectService.isStopByReplace = true;
                                        DeviceDetailActivity.this.stopService(new Intent(DeviceDetailActivity.this, ProtectService.class));
                                        Drawable drawable2 = res.getDrawable(R.drawable.device_protect);
                                        LogUtil.logMsg(DeviceDetailActivity.this, "~~~~~~720");
                                        /// 这一步必须要做,否则不会显示.
                                        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                                        device_protect.setCompoundDrawables(null, drawable2, null, null);
                                        startProtectService();
                                        Drawable drawable = res.getDrawable(R.drawable.device_protect_pressed);
                                        LogUtil.logMsg(DeviceDetailActivity.this, "~~~~~~733");
                                        /// 这一步必须要做,否则不会显示.
                                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                        device_protect.setCompoundDrawables(null, drawable, null, null);
                                    }
                                };
                                AlertUtil.showDialog(DeviceDetailActivity.this, getResources().getString(R.string.iscontinue), getResources().getString(R.string.charge_protection_redundant_alert_1199),
                                        listener);
                            }
                        } else {
                            startProtectService();
                            Drawable drawable = res.getDrawable(R.drawable.device_protect_pressed);
                            LogUtil.logMsg(DeviceDetailActivity.this, "~~~~~~777");
                            /// 这一步必须要做,否则不会显示.
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            device_protect.setCompoundDrawables(null, drawable, null, null);
                        }
                    }
                    break;
                case R.id.device_electricty:
                    if (isDirect) {
                        AlertUtil.nomalAlert(getResources().getString(R.string.title_alert), getResources().getString(R.string.ddinfo_direct_unuse), DeviceDetailActivity.this);
                        return;
                    }
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("pwd", pwd);
                    bundle2.putString("mac", mac);
                    bundle2.putBoolean("isDirect", isDirect);
                    intent = new Intent();
                    intent.setClass(DeviceDetailActivity.this, ElectricityChartActivity.class);
                    intent.putExtras(bundle2);
                    startActivity(intent);
                    break;
                // Opens the info screen with version data only after both timer info and version
                // are known; a missing version triggers checkDevcieVerison and a wait alert.
                case R.id.scene_control_menu_update:
                    if (!isGetInfoOk) {
                        AlertUtil.nomalAlert(getResources().getString(R.string.title_alert), getResources().getString(R.string.ddinfo_get_wait), DeviceDetailActivity.this);
                        return;
                    }
                    if (pop.isShowing()) {
                        pop.dismiss();
                    }
                    if (!isGetVersionOk) {
                        checkDevcieVerison();
                        AlertUtil.nomalAlert(getResources().getString(R.string.title_alert), getResources().getString(R.string.ddinfo_get_wait), DeviceDetailActivity.this);
                        return;
                    }
                    bundle = new Bundle();
                    bundle.putString("hardV", hardV);
                    bundle.putString("softV", softV);
                    bundle.putString("mac", mac);
                    bundle.putString("pwd", pwd);
                    bundle.putString("softNew", mDeviceSoftVersionNew);
                    bundle.putString("softInfo", mDeviceSoftInfo);
                    bundle.putBoolean("isUpdate", isUpdate);
                    bundle.putBoolean("isShow", isShow);
                    bundle.putString("ddinfo_name", MulDeviceUtil.getMulDeviceTitle(model, ""));
                    bundle.putBoolean("isDirect", isDirect);
                    intent = new Intent();
                    intent.setClass(DeviceDetailActivity.this, DeviceDetailInfoActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                    break;
                case R.id.scene_control_menu_edit:
                    if (!isGetInfoOk) {
                        checkData();
                        AlertUtil.nomalAlert(getResources().getString(R.string.title_alert), getResources().getString(R.string.ddinfo_get_wait), DeviceDetailActivity.this);
                        return;
                    }
                    if (pop.isShowing()) {
                        pop.dismiss();
                    }
                    bundle = new Bundle();
                    bundle.putString("name", model.getName());
                    bundle.putString("title", mac);
                    bundle.putString("type", "deviceInfo");
                    bundle.putString("relayType", relayType);
                    RenameDialog renameDialog = new RenameDialog(DeviceDetailActivity.this);
                    // Closing the rename dialog calls onResume directly, which resets the flags
                    // and posts arg1 123 so the new name is read back from DeviceDao into the
                    // title.
                    renameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            onResume();
                        }
                    });
                    renameDialog.setBundle(bundle);
                    renameDialog.show();
                    break;
                case R.id.device_slight:
                    if (pop.isShowing()) {
                        pop.dismiss();
                    }

                    // Opening the night-light screen needs the light state from a "lack" reply.
                    // light_state_isOpen and the #1024# timer entry are forwarded.
                    if (!isGetLightOk) {
                        checkData();
                        AlertUtil.nomalAlert(getResources().getString(R.string.title_alert), getResources().getString(R.string.ddinfo_get_wait), DeviceDetailActivity.this);
                        return;
                    }
                    bundle = new Bundle();
                    bundle.putString("pwd", pwd);
                    bundle.putString("mac", mac);
                    bundle.putString("fastFlag", fastInfo);
                    bundle.putString("lightTimerInfo", lightTimerInfo);
                    bundle.putBoolean("isDirect", isDirect);
                    bundle.putBoolean("light_state_isOpen", light_state_isOpen);
                    intent = new Intent();
                    intent.setClass(DeviceDetailActivity.this, NightLightActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.device_yk:
                    // With no remote-control entry flagged "ir_module" for this mac, the IR panel
                    // opens to create one; otherwise the list screen opens with the stored
                    // password, direct flag and mac.
                    List<RemoteControlModel> lists = RemoteControlDao.getListByMacAndFlag(this, mac, "ir_module");

                    if (lists == null || lists.size() == 0) {
                        intent = new Intent(DeviceDetailActivity.this, RemoteControlPanelIRActivity.class);
                        intent.putExtra("mac", mac);
                        startActivity(intent);
                    } else {
                        intent = new Intent(DeviceDetailActivity.this, RemoteControlListActivity.class);
                        intent.putExtra("pwd", model.getPassword());
                        intent.putExtra("isDirect", model.getIsDirect());
                        intent.putExtra("mac", model.getMac());
                        intent.putExtra("flag", "ir_module");
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The static ProtectService flags are set before startService so initUI and the protect click
     * see the new state at once. The service receives mac, direct flag, password, ip and relayType
     * as extras.
     */
    private void startProtectService() {
        ProtectService.isProtect = true;
        ProtectService.isFirst = true;
        Intent sit = new Intent(DeviceDetailActivity.this, ProtectService.class);
        sit.putExtra("mac", mac);
        sit.putExtra("direct", isDirect);
        sit.putExtra("pwd", pwd);
        sit.putExtra("userIp", model.getIp());
        sit.putExtra("relayType", relayType);
        startService(sit);
    }

    /**
     * Only when checkMac is not 1, the network is connected and the version is still unknown does
     * it ask firewareService for the version. Both other branches send nothing.
     */
    private void checkDevcieVerison() {
        if (DataUtil.checkMac(mac) == 1) {
            Bundle bundle = new Bundle();
            bundle.putString("hardV", hardV);
            bundle.putString("softV", softV);
            bundle.putString("mac", mac);
        } else {
            if (!NetUtil.isNetConnect()) {
                Bundle bundle = new Bundle();
                bundle.putString("hardV", hardV);
                bundle.putString("softV", softV);
                bundle.putString("mac", mac);
            } else {
                if (!isGetVersionOk && NetUtil.isNetConnect()) {
                    if (firewareService != null) {
                        firewareService.checkDeviceVersion();
                    }
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // While the activity is stopped every message, including timeouts, is dropped.
        if (!isActivityOpen) {
            return false;
        }
        // Concatenation turns a null obj into the text "null", so the string tests below never see
        // null.
        String messageStr = msg.obj + "";
        LogUtil.logMsg(this, "handleMessage ======" + messageStr);
        // uack replies arrive as what 3212 from doReceviMsg; the what 3212 test here also covers
        // them. A "retry" reply means the device was reset: the dialog closes, the switch is
        // re-enabled and a toast is shown.
        if (msg.what == 3212 || messageStr.endsWith("uack")) {
            if (messageStr.contains("retry")) {
                if (myDialog != null) {
                    myDialog.dismiss();
                }
                device_btn.setClickable(true);
                device_open_loading.setVisibility(View.GONE);
                Toast.makeText(this, getResources().getString(R.string.device_has_been_reset_248), Toast.LENGTH_SHORT).show();
                return false;
            }
            // For versions 2 and 5 a uack is the USB/music reply. Only a five-field reply for this
            // mac changes usbState, for example "wan_device%<mac>%<pwd>%open%uack" gives field 3
            // "open" and the music-on icon.
            if (model.getVersion() == 2 || model.getVersion() == 5) {
                LogUtil.logMsg(this, "dda== ==back12====" + messageStr);
                if (myDialog != null) {
                    myDialog.dismiss();
                }
                if (isClickUsbButton) {
                    if (messageStr.startsWith("wan_device")) {
                        String[] info = messageStr.split("%");
                        if (info.length == 5 && info[1].equals(mac)) {
                            usbState = info[3];
                            if ("open".equals(usbState)) {
                                music_btn.setBackgroundResource(R.drawable.music_on);
                            } else {
                                music_btn.setBackgroundResource(R.drawable.music_off);
                            }
                        }
                    }
                    // The thread waits 3 s before clearing isClickUsbButton, so any uack reply
                    // within that window also takes this short path.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                sleep(3000);
                                isClickUsbButton = false;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            super.run();
                        }
                    }.start();
                    return false;
                }

                String[] info11 = messageStr.split("%");
                if (info11.length == 5 && info11[1].equals(mac)) {
                    usbState = info11[3];
                    if ("open".equals(usbState)) {
                        music_btn.setBackgroundResource(R.drawable.music_on);
                    } else {
                        music_btn.setBackgroundResource(R.drawable.music_off);
                    }
                }
                return true;
            } else {
                // Other versions carry a per-outlet comma list in field 3, such as "open1,close2".
                // Relay outlets return here. USB outlets store the list in usbState and the model;
                // usb1 reads element 0 and usb2 element 1, so with "open1,close2" usb1 is on and
                // usb2 off. Afterward execution continues to the checks below, where arg1 0
                // matches no case.
                String[] info = messageStr.split("%");
                if (info[3].split(",").length < 2) {//不符合协议
                    return false;
                }

                //如果是合并设备 从这走 并直接返回不在执行后续内容
                if ("relay1".equals(relayType)
                        || "relay2".equals(relayType)
                        || "relay3".equals(relayType)
                        || "relay4".equals(relayType)) {
                    return false;
                } else {
                    usbState = info[3];
                    model.setUsbState(info[3]);
                    DeviceDao.updateDevice(this, model);
                }

                // A device-originated uack confirms a pending switch, so the 12 s watchdog is
                // stopped and the button re-enabled.
                if (messageStr.startsWith("wan_device") || messageStr.startsWith("lan_device")) {
                    isOpenfireOk = true;
                    if (timeroutTimer != null) {
                        timeroutTimer.cancel();
                        timeroutTimer = null;
                    }
                    device_btn.setClickable(true);
                    device_open_loading.setVisibility(View.GONE);
                }

                //注意这里的关闭代表的是USB
                if (usbState.split(",").length > 1 && "usb1".equals(relayType)) {
                    isOpen = new Boolean(!"close1".equals(usbState.split(",")[0])).booleanValue();
                } else if (usbState.split(",").length > 1 && "usb2".equals(relayType)) {
                    isOpen = new Boolean(!"close2".equals(usbState.split(",")[1])).booleanValue();
                }
                if (isOpen) {
                    device_btn.setBackgroundResource(R.drawable.device_usb_on);
                } else {
                    device_btn.setBackgroundResource(R.drawable.device_usb_off);
                }
                device_open_loading.setVisibility(View.GONE);
                device_btn.setClickable(true);
            }
        }


        // what 1221 carries a plain state string. Anything except "close" counts as on, and both
        // the shortcut row and the device status are updated.
        if (msg.what == 1221) {
            if (timeroutTimer != null) {
                timeroutTimer.cancel();
                timeroutTimer = null;
            }
            ShortCutModel scm = ShortcutDao.getShortcutByDeviceid(this, model.getId());
            device_btn.setClickable(true);
            device_open_loading.setVisibility(View.GONE);
            messageStr = "" + msg.obj;
            isOpen = !"close".equals(messageStr);
            if (isOpen) {
                scm.setIsOn("open");
                ShortcutDao.updateShortcut(this, scm);
                device_btn.setBackgroundResource(R.drawable.device_on_btn);
                model.setStatus(messageStr);
                DeviceDao.updateDevice(this, model);
            } else {
                scm.setIsOn("closed");
                ShortcutDao.updateShortcut(this, scm);
                device_btn.setBackgroundResource(R.drawable.device_off_btn);
                model.setStatus(messageStr);
                DeviceDao.updateDevice(this, model);
            }
            device_open_loading.setVisibility(View.GONE);
            device_btn.setClickable(true);
            return true;
        }

        // The 3-second poll tick. After refreshData runs, execution continues into the block below
        // and returns false, since arg1 is 0.
        if (msg.what == 323) {
            refreshData();
        }

        // Only what 1 skips this block; it falls through to the "device information not found"
        // toast at the end.
        if (msg.what != 1) {
            if (msg.what == 12) {
                if (timeroutTimer != null) {
                    timeroutTimer.cancel();
                    timeroutTimer = null;
                }
                Toast.makeText(this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                device_btn.setClickable(true);
                device_open_loading.setVisibility(View.GONE);
            }
            if (msg.what == 10006) {
                Map map = (Map) msg.obj;
                // Only the part before the first "-" is kept, so "SW_VER6.0.5-abc" becomes
                // "SW_VER6.0.5", the form passed to compareVersion.
                softV = map.get("softwareolde").toString().split("-")[0];
                hardV = map.get("hardware").toString();
                mDeviceSoftVersionNew = map.get("softwarenew").toString();
                mDeviceSoftInfo = map.get("versioncontent").toString();
                isUpdate = (Boolean) map.get("isUpdate");
                isShow = (Boolean) map.get("isShow");
                // isShow switches the info menu icon and the header dots to the red variants;
                // isGetVersionOk then opens the restart and info menu entries.
                if (isShow) {
                    Drawable drawable = getResources().getDrawable(R.drawable.zigbee_node_info_red);
                    /// 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    scene_control_menu_info.setCompoundDrawables(drawable, null, null, null); // 设置左图标
                    commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_dotsred_drawable);
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.zigbee_node_info);
                    /// 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    scene_control_menu_info.setCompoundDrawables(drawable, null, null, null); // 设置左图标
                    commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_dots_drawable);
                }
                isGetVersionOk = true;
                return false;
            }

            switch (msg.arg1) {
                // arg1 111: switch, light, reboot or br replies. Plain "open"/"close" objects
                // update br mode. "%"-split replies for this mac update the switch or the light.
                case 111:
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                    if (messageStr.contains("retry")) {
                        Toast.makeText(this, getResources().getString(R.string.device_has_been_reset_248), Toast.LENGTH_LONG).show();
                        return false;
                    }
                    if (messageStr.contains("operation")) {
                        Toast.makeText(this, getResources().getString(R.string.reboot_succeed), Toast.LENGTH_LONG).show();
                        return false;
                    }
                    if (("" + msg.obj).equals("open") || ("" + msg.obj).equals("close")) {
                        isBrOpen = "open".equals(("" + msg.obj));
                        Resources res = getResources();
                        if (isBrOpen) {
                            Drawable drawable = res.getDrawable(R.drawable.device_wifi_pressed);
                            /// 这一步必须要做,否则不会显示.
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            device_wifi.setCompoundDrawables(null, drawable, null, null);
                        } else {
                            Drawable drawable = res.getDrawable(R.drawable.device_wifi);
                            /// 这一步必须要做,否则不会显示.
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            device_wifi.setCompoundDrawables(null, drawable, null, null);
                        }
                    }
                    String[] info = ("" + msg.obj).split("%");
                    if (info.length >= 2 && mac.equals(info[1])) {
                        // A device rack confirms this screen's switch command: the watchdog stops,
                        // field 3 becomes the new state, and the shortcut and device rows are
                        // saved. A sticky AddToShortcutEvent tells other screens to refresh.
                        if (messageStr.contains("rack") && (messageStr.startsWith("wan_device") || messageStr.startsWith("lan_device"))) {
                            LogUtil.logMsg(this, "device open close back=======818==" + msg.obj);
                            isOpenfireOk = true;
                            if (timeroutTimer != null) {
                                timeroutTimer.cancel();
                                timeroutTimer = null;
                            }
                            ShortCutModel scm = ShortcutDao.getShortcutByDeviceid(this, model.getId());
                            device_btn.setClickable(true);
                            device_open_loading.setVisibility(View.GONE);
                            String status = messageStr.split("%")[3];
                            // The whole field first decides the state, so anything except "close"
                            // is on. Multi-relay lists with more than two elements override it by
                            // position: "open1,close2,open3,open4" gives relay2 off and relay4 on.
                            isOpen = new Boolean(!"close".equals(status)).booleanValue();
                            if (status.split(",").length > 2 && "relay1".equals(relayType)) {
                                isOpen = new Boolean(!"close1".equals(status.split(",")[0])).booleanValue();
                            } else if (status.split(",").length > 2 && "relay2".equals(relayType)) {
                                isOpen = new Boolean(!"close2".equals(status.split(",")[1])).booleanValue();
                            } else if (status.split(",").length > 2 && "relay3".equals(relayType)) {
                                isOpen = new Boolean(!"close3".equals(status.split(",")[2])).booleanValue();
                            } else if (status.split(",").length > 3 && "relay4".equals(relayType)) {
                                isOpen = new Boolean(!"close4".equals(status.split(",")[3])).booleanValue();
                            }
                            if (isOpen) {
                                scm.setIsOn("open");
                                ShortcutDao.updateShortcut(this, scm);
                                device_btn.setBackgroundResource(R.drawable.device_on_btn);
                                LogUtil.logMsg(this, "=======state1236====" + status);
                                model.setStatus(status);
                                DeviceDao.updateDevice(this, model);
                            } else {
                                scm.setIsOn("closed");
                                ShortcutDao.updateShortcut(this, scm);
                                device_btn.setBackgroundResource(R.drawable.device_off_btn);
                                LogUtil.logMsg(this, "=======state1243====" + status);
                                model.setStatus(status);
                                DeviceDao.updateDevice(this, model);
                            }
                            device_open_loading.setVisibility(View.GONE);
                            device_btn.setClickable(true);
                            EventBus.getDefault().postSticky(new AddToShortcutEvent());
                        }
                        // State pushes from wan_server (and lan_device replies) are applied only
                        // when no own switch command is pending and the outlet is not USB. Version
                        // 1 also has its button re-enabled here.
                        if (messageStr.contains("rack") && (messageStr.startsWith("wan_server") || messageStr.startsWith("lan_device"))) {
                            LogUtil.logMsg(this, "device open close back=======842==" + msg.obj);
                            if (relayType != null && relayType.contains("usb")) {
                                return false;
                            }
                            if (device_open_loading.getVisibility() == View.VISIBLE) {
                                return false;
                            }
                            if (model.getVersion() == 1) {
                                device_btn.setClickable(true);
                                device_open_loading.setVisibility(View.GONE);
                            }
                            ShortCutModel scm = ShortcutDao.getShortcutByDeviceid(this, model.getId());

                            String status = messageStr.split("%")[3];
                            isOpen = new Boolean(!"close".equals(status)).booleanValue();
                            if (status.split(",").length > 2 && "relay1".equals(relayType)) {
                                isOpen = new Boolean(!"close1".equals(status.split(",")[0])).booleanValue();
                            } else if (status.split(",").length > 2 && "relay2".equals(relayType)) {
                                isOpen = new Boolean(!"close2".equals(status.split(",")[1])).booleanValue();
                            } else if (status.split(",").length > 2 && "relay3".equals(relayType)) {
                                isOpen = new Boolean(!"close3".equals(status.split(",")[2])).booleanValue();
                            } else if (status.split(",").length > 3 && "relay4".equals(relayType)) {
                                isOpen = new Boolean(!"close4".equals(status.split(",")[3])).booleanValue();
                            }
                            if (isOpen) {
                                scm.setIsOn("open");
                                ShortcutDao.updateShortcut(this, scm);
                                if ("usb1".equals(relayType) || "usb2".equals(relayType)) {
                                } else {
                                    device_btn.setBackgroundResource(R.drawable.device_on_btn);
                                }
                                LogUtil.logMsg(this, "=======state1278====" + status);
                                model.setStatus(status);
                                DeviceDao.updateDevice(this, model);
                            } else {
                                scm.setIsOn("closed");
                                ShortcutDao.updateShortcut(this, scm);
                                if ("usb1".equals(relayType) || "usb2".equals(relayType)) {
                                } else {
                                    device_btn.setBackgroundResource(R.drawable.device_off_btn);
                                }
                                LogUtil.logMsg(this, "=======state1289====" + status);
                                model.setStatus(status);
                                DeviceDao.updateDevice(this, model);
                            }
                            device_open_loading.setVisibility(View.GONE);
                            device_btn.setClickable(true);
                        }
                        // Light replies end in "lack"; field 3 "open" marks the night light on,
                        // swaps its icon and stores the light status in the model.
                        if (messageStr.endsWith("lack")) {
                            isGetLightOk = true;
                            light_state_isOpen = "open".equals(messageStr.split("%")[3]);
                            if (light_state_isOpen) {
                                Drawable drawable = getResources().getDrawable(R.drawable.device_slight_pressed);
                                /// 这一步必须要做,否则不会显示.
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                device_slight.setCompoundDrawables(null, drawable, null, null);
                                model.setLightStatus("open");
                                DeviceDao.updateDevice(this, model);
                            } else {
                                Drawable drawable = getResources().getDrawable(R.drawable.device_slight);
                                /// 这一步必须要做,否则不会显示.
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                device_slight.setCompoundDrawables(null, drawable, null, null);
                                model.setLightStatus("close");
                                DeviceDao.updateDevice(this, model);
                            }
                        }
                    }
                    break;
                // arg1 112 for this mac without "pack" means the command failed or timed out; a
                // rack also re-enables the switch and redraws the icons from the unchanged isOpen.
                case 112:
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                    device_open_loading.setVisibility(View.GONE);
                    String[] info1 = ("" + msg.obj).split("%");
                    if (info1.length >= 2 && mac.equals(info1[1])) {
                        if (!messageStr.contains("pack")) {
                            if (messageStr.contains("rack")) {
                                device_btn.setClickable(true);
                                device_open_loading.setVisibility(View.GONE);
                                initUI();
                            }
                            Toast.makeText(this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                // arg1 211 is the br reply. It marks br as loaded, but the icon changes only for
                // non-direct devices. After a wifi tap a 33 s dialog explains the wait.
                case 211:
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                    isGetBrOk = true;
                    String[] info2 = ("" + msg.obj).split("%");
                    if (info2.length >= 2 && mac.equals(info2[1])) {
                        if (!isDirect) {
                            isBrOpen = "open".equals(messageStr.split("%")[3]);
                            Resources res = getResources();
                            if (isBrOpen) {
                                Drawable drawable = res.getDrawable(R.drawable.device_wifi_pressed);
                                /// 这一步必须要做,否则不会显示.
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                device_wifi.setCompoundDrawables(null, drawable, null, null);
                            } else {
                                Drawable drawable = res.getDrawable(R.drawable.device_wifi);
                                /// 这一步必须要做,否则不会显示.
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                device_wifi.setCompoundDrawables(null, drawable, null, null);
                            }

                            if (isBrClick) {
                                String alerInfo = getResources().getString(R.string.wifiuping);
                                if (!isBrOpen) {
                                    alerInfo += getResources().getString(R.string.timerlist_close_text);
                                    alerInfo += "，" + getResources().getString(R.string.wifiwait_close);
                                    ShowDialogUtil.showSuperProgressDiaglog(DeviceDetailActivity.this, getResources().getString(R.string.title_alert),
                                            alerInfo, 33000, new SuperProgressDialog.OnTimeOutListener() {
                                                @Override
                                                public void onTimeOut(SuperProgressDialog superProgressDialog) {
                                                }
                                            });
                                } else {
                                    alerInfo += getResources().getString(R.string.timerlist_open_text);
                                    alerInfo += "，" + getResources().getString(R.string.wifiwait);
                                    // For checkMac values other than 1 the text also shows part of
                                    // the mac with dashes removed: from a 12-character result,
                                    // substring(8) keeps the last 4 characters.
                                    if (DataUtil.checkMac(mac) != 1) {
                                        String mac2 = mac.replace("-", "");
                                        alerInfo += "。" + getResources().getString(R.string.wifi_afteropen) + mac2.substring(8) + getResources().getString(R.string.wifi_afteropenpwd);
                                    }
                                    ShowDialogUtil.showSuperProgressDiaglog(DeviceDetailActivity.this, getResources().getString(R.string.title_alert),
                                            alerInfo, 33000, new SuperProgressDialog.OnTimeOutListener() {
                                                @Override
                                                public void onTimeOut(SuperProgressDialog superProgressDialog) {
                                                }
                                            });

                                }
                                isBrClick = false;
                            }
                        }
                    }

                    break;
                // Posted by onResume. The title and model are reloaded and pwd is taken from the
                // model before checkData and checkDevcieVerison build their commands, so those
                // queries carry the current password.
                case 123:
                    String mulDeviceTitle = MulDeviceUtil.getMulDeviceTitle(DeviceDao.getDeviceByMac(this, mac), relayType);
                    commonheadertitle.setText(mulDeviceTitle);
                    model = DeviceDao.getDeviceByMac(this, mac);
                    pwd = model.getPassword();
                    if (state_info_one != null) {
                        state_info_one.setText(getResources().getString(R.string.ddinfo_get));
                    }
                    if (state_info != null) {
                        state_info.setText(getResources().getString(R.string.ddinfo_get));
                    }
                    initAutoBlackout();
                    checkData();
                    checkDevcieVerison();
                    break;
                // 5-second rotation tick from mTimer. Mini versions show only the clock line, or
                // nothing. Other versions show the clock alone, the delay alone, or, when both
                // exist and the delay is active, alternate state_info between them on each tick.
                case 100:
                    // 轮流显示定时与延时信息
                    if (isGetInfoOk || isActivityOpen) {
                        if (model.getVersion() == 3 || model.getVersion() == 4 || model.getVersion() == 7 || model.getVersion() == 8) {
                            if (tm != null && tm.getWeek() != null && !"".equals(tm.getWeek())) {
                                String clockInfo = getResources().getString(R.string.scene_control_clock) + ":" + tm.getWeek() + tm.getTime() + tm.getState();
                                state_info_one.setVisibility(View.VISIBLE);
                                state_info.setVisibility(View.GONE);
                                state_info_one.setText(clockInfo);
                            } else {
                                state_info_one.setVisibility(View.GONE);
                                state_info.setVisibility(View.GONE);
                            }
                        } else {
                            String clockInfo = "";
                            if (tm != null && tm.getWeek() != null && !"".equals(tm.getWeek())) {
                                clockInfo = getResources().getString(R.string.scene_control_clock) + ":" + tm.getWeek() + tm.getTime() + tm.getState();
                            }
                            if (tm != null && (delay == null || "".equals(delay) || "allen_close".equals(delay))) {
                                state_info_one.setVisibility(View.VISIBLE);
                                state_info.setVisibility(View.GONE);
                                state_info_one.setText(clockInfo);
                            }
                            if ((tm == null || tm.getWeek() == null || "".equals(tm.getWeek())) && delay != null) {
                                state_info_one.setVisibility(View.VISIBLE);
                                state_info.setVisibility(View.GONE);
                                state_info_one.setText(delayText);
                            }
                            if (tm != null && tm.getWeek() != null && !"".equals(tm.getWeek())) {
                                if (delay != null && !"".equals(delay) && !"".equals(delayText) && !"allen_close".equals(delay)) {
                                    isTimerShow = !isTimerShow;
                                    state_info_one.setVisibility(View.GONE);
                                    state_info.setVisibility(View.VISIBLE);
                                    state_info.setText(isTimerShow ? clockInfo : delayText);
                                }
                            }
                        }
                    }
                    break;
                // arg1 113 carries the parsed timer info. For checkMac value 1, or with no
                // network, this one reply also counts as br and light info.
                case 113:
                    isGetInfoOk = true;
                    if (DataUtil.checkMac(mac) == 1) {
                        isGetBrOk = true;
                    }

                    //如果是新版协议已经获得不需要再判断；如果网络不可用也不需要再判断
                    if (DataUtil.checkMac(mac) == 1 || !NetUtil.isNetConnect()) {
                        isGetInfoOk = true;
                        isGetBrOk = true;
                        isGetLightOk = true;
                    }
                    // A null model from Smart2GetInfoUtil leaves isGetInfoOk set but changes
                    // nothing else.
                    DeviceInfoModel dm = (DeviceInfoModel) msg.obj;
                    if (dm == null) {
                        return false;
                    }
                    miniDelayStr = dm.getMiniDelayStr();
                    timeLength = dm.getTimerListLength();
                    this.timeList = dm.getTimerList();
                    if (DataUtil.checkMac(mac) != 1) {
                        isDirectBr = dm.getBrState();
                    }
                    LogUtil.logMsg(DeviceDetailActivity.this, "timeList~~~~~~1361 = " + this.timeList);
                    List<String> result = new ArrayList<String>();
                    // Entries with special IDs are split out of the timer list. 1024 is the
                    // night-light timer, 1022 the USB timer, and 1025/1125/1225/1325/1029/1129 are
                    // charge-protection timers. Only ordinary timers stay in timeList.
                    for (int i = 0; i < this.timeList.length; i++) {
                        // The scan keeps the last light and USB entries it sees. Protection
                        // entries other than "#unset#" drive the protect icon.
                        if (this.timeList[i] != null && this.timeList[i].contains("#1024#")) {
                            lightTimerInfo = this.timeList[i];
                        }
                        if (this.timeList[i] != null && !this.timeList[i].contains("#1024#") && !this.timeList[i].contains("#1025#")
                                && !this.timeList[i].contains("#1125#") && !this.timeList[i].contains("#1225#") && !this.timeList[i].contains("#1029#")
                                && !this.timeList[i].contains("#1022#")
                                && !this.timeList[i].contains("#1325#")
                                && !this.timeList[i].contains("#1129#")) {
                            result.add(this.timeList[i]);
                        }
                        if (this.timeList[i] != null && this.timeList[i].contains("#1022#")) {
                            usbTimerInfo = this.timeList[i];
                        }
                        if (this.timeList[i] != null && (this.timeList[i].contains("#1025#") || this.timeList[i].contains("#1125#")
                                || this.timeList[i].contains("#1225#") || this.timeList[i].contains("#1325#") || this.timeList[i].contains("#1029#") || this.timeList[i].contains("#1129#"))
                                && !this.timeList[i].contains("#unset#")) {
                            Resources res = getResources();
                            String nowTime = DateUtil.getNowDate("yyyy-MM-dd-HH:mm:ss");
                            // Field 5 of a protection entry is its end time, compared as a string
                            // with the current "yyyy-MM-dd-HH:mm:ss" time. A later "now" means the
                            // protection is over.
                            String endTime = this.timeList[i].split("#")[5];
                            // If the service is already running, only the icon and the isProtect
                            // flag follow the end time. If it is not running and the end time is
                            // still ahead, the service is started so protection resumes.
                            if (DataUtil.isServiceRunning(DeviceDetailActivity.this, ProtectService.class.getName())) {
                                if (nowTime.compareTo(endTime) > 0) {
                                    final Drawable drawable = res.getDrawable(R.drawable.device_protect);
                                    LogUtil.logMsg(DeviceDetailActivity.this, "~~~~~~1361");
                                    /// 这一步必须要做,否则不会显示.
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    device_protect.setCompoundDrawables(null, drawable, null, null);
                                    ProtectService.isProtect = false;
                                } else {
                                    final Drawable drawable = res.getDrawable(R.drawable.device_protect_pressed);
                                    LogUtil.logMsg(DeviceDetailActivity.this, "~~~~~~1367");
                                    /// 这一步必须要做,否则不会显示.
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    device_protect.setCompoundDrawables(null, drawable, null, null);
                                    ProtectService.isProtect = true;
                                }
                            } else {
                                if (nowTime.compareTo(endTime) > 0) {
                                    final Drawable drawable = res.getDrawable(R.drawable.device_protect);
                                    LogUtil.logMsg(DeviceDetailActivity.this, "~~~~~~1374");
                                    /// 这一步必须要做,否则不会显示.
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    device_protect.setCompoundDrawables(null, drawable, null, null);
                                    ProtectService.isProtect = false;
                                } else {
                                    startProtectService();
                                    final Drawable drawable = res.getDrawable(R.drawable.device_protect_pressed);
                                    /// 这一步必须要做,否则不会显示.
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    device_protect.setCompoundDrawables(null, drawable, null, null);
                                    ProtectService.isProtect = true;
                                }
                            }
                        }
                    }
                    // timeList now holds only ordinary timers, and timeLength is kept equal to its
                    // size.
                    String[] ts = new String[result.size()];
                    timeList = result.toArray(ts);
                    timeLength = timeList.length;

                    delay = dm.getDelayTime();

                    // Without network the version comes from the info reply, so isGetVersionOk is
                    // set here instead of by what 10006.
                    if (!NetUtil.isNetConnect()) {
                        deviceTime = dm.getDeviceTime();
                        softV = dm.getSoftV().split("-")[0];
                        hardV = dm.getHardV();
                        isGetVersionOk = true;
                    }

                    showMiniDelay = dm.getShowMiniDelay();
                    // Only an active delay is split: "<time>----y" gives delayTime "<time>" and
                    // delayState "y".
                    if (delay != null && !"".equals(delay) && !"allen_close".equals(delay)) {
                        delayTime = delay.split("----")[0];
                        delayState = delay.split("----")[1];
                    }

                    //设置BR
                    if (DataUtil.checkMac(mac) == 1 || !NetUtil.isNetConnect()) {
                        isBrOpen = "open".equals(dm.getBrState());
                    }

                    tm = TimerUtil.getMinTime(timeList);
                    if (tm != null) {
                        dataTime = tm.getDataTime();
                    }
                    // Versions 3, 4 and 7 start no countdown here; version 8 falls into the else
                    // branch like the others.
                    if (model.getVersion() == 3 || model.getVersion() == 4 || model.getVersion() == 7) {

                    } else {
                        if (delay != null && !"".equals(delay) && !"allen_close".equals(delay)) {
                            showTitle(delayTime, delayState);
                        } else {
                            // An empty or "allen_close" delay makes showTitle start a 0 ms
                            // countdown, whose onFinish re-applies the current switch state.
                            showTitle(delay, isOpen ? "y" : "n");
                        }
                    }

                    // After the icons refresh and the clock-offset text is computed, isGetInfoOk
                    // is set and the 5-second rotation restarts with the new data.
                    updateUI();

                    //处理取到手机和设备之间时间差的情况
                    getFastTimeInfo();

                    isGetInfoOk = true;
                    doTimerAndDelayAnimations();
                    break;
            }
            return false;
        }
        // Reached only for what 1.
        if (myDialog != null) {
            myDialog.dismiss();
        }
        Toast.makeText(this, getResources().getString(R.string.divice_information_not_found_1202), Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Called every 3 s by the poll. It stays silent while a switch is pending. Devices with
     * checkMac value 1 send "check%request" using the model's own direct setting. Others send
     * "check%relay" remotely or locally, and versions 2 and 5 also send "check%usb".
     */
    private void refreshData() {
        if (device_open_loading.getVisibility() == View.VISIBLE) {
            return;
        }
        String message = "wan_phone%" + mac + "%" + pwd + "%check%request";
        if (DataUtil.checkMac(mac) == 1) {
            boolean isOrigDirect = false;
            if (model != null && model.getIsDirect() == CommonMap.DEVICEISDIRECT_YES) {
                isOrigDirect = true;
            }
            new Smart1Thread(message, "", "", handler, 45398, isOrigDirect, this).start();
        } else {
            if (NetUtil.isNetConnect() && !isDirect) {
                String message1 = "wan_phone%" + mac + "%" + pwd + "%check%relay";
                String topic = mac + "@getDeviceStatus." + CommonMap.XMPPSERVERADDRESS;
                DeviceModel m = DeviceDao.getDeviceByMac(this, mac);
                new Smart2Thread(message1, topic, DeviceDetailActivity.this, phoneMac, handler, m, "getDeviceStatus", minaHandler).start();
            } else {
                String message1 = "lan_phone%" + mac + "%" + pwd + "%check%relay";
                new Smart1Thread(message1, "", "", handler, 45398, isDirect, this, model.getIp()).start();
            }
        }

        LogUtil.logMsg(this, "dda== refreshData relayType = " + relayType);
        if (model.getVersion() == 2 || model.getVersion() == 5) {
            DeviceModel m = DeviceDao.getDeviceByMac(this, mac);
            if (NetUtil.isNetConnect() && !isDirect) {
                String message1 = "wan_phone%" + mac + "%" + pwd + "%check%usb";
                String topic = mac + "@getDeviceStatus." + CommonMap.XMPPSERVERADDRESS;
                LogUtil.logMsg(this, "dda== refreshData message3 = " + message1 + " phoneMac = " + phoneMac);
                new Smart2Thread(message1, topic, DeviceDetailActivity.this, phoneMac, handler, m, "getDeviceStatus", minaHandler).start();
            } else {
                String message1 = "lan_phone%" + mac + "%" + pwd + "%check%usb";
                new Smart1Thread(message1, "", "", handler, 45398, isDirect, this, m.getIp()).start();
            }
        }

    }

    /**
     * Maps the outlet to its protection alarm id: relay1–4 give 1025, 1125, 1225 and 1325; usb1
     * and usb2 give 1029 and 1129; null or unknown types give 1025.
     */
    private int getProtectDelayID() {
        if ("relay1".equals(relayType)) {
            return 1025;
        } else if ("relay2".equals(relayType)) {
            return 1125;
        } else if ("relay3".equals(relayType)) {
            return 1225;
        } else if ("relay4".equals(relayType)) {
            return 1325;
        } else if ("usb1".equals(relayType)) {
            return 1029;
        } else if ("usb2".equals(relayType)) {
            return 1129;
        } else {
            return 1025;
        }
    }

    /**
     * 获取手机和设备时间相差超过两分钟的情况
     */
    private void getFastTimeInfo() {
        // diff is phone time minus device time. Phone 5 minutes ahead gives 300000 ms and the text
        // "5"; phone 3 minutes behind gives -180000 ms and "-3". Within 2 minutes, or with empty
        // deviceTime (compared with a fresh Date), fastInfo becomes "ok". A parse failure keeps
        // the previous value.
        try {
            DateFormat sf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
            Date dt = new Date(System.currentTimeMillis());
            Date deviceDate = new Date();
            if (deviceTime != null && !"".equals(deviceTime)) {
                deviceDate = sf.parse(deviceTime);
            }
            long diff = dt.getTime() - deviceDate.getTime();
            if (dt.getTime() > deviceDate.getTime() && Math.abs(diff) > 2 * 60 * 1000) {
                fastInfo = getResources().getString(R.string.mobile_time_is_1203) + diff / 1000 / 60 + getResources().getString(R.string.minutes_fast_lead_to_deviation_1204);
            } else if (dt.getTime() < deviceDate.getTime() && Math.abs(diff) > 2 * 60 * 1000) {
                fastInfo = getResources().getString(R.string.mobile_time_is_1205) + diff / 1000 / 60 + getResources().getString(R.string.minutes_fast_lead_to_deviation_1204);
            } else {
                fastInfo = "ok";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新界面
     */
    private void updateUI() {
        // Redraws the wifi, timer and delay icons from isBrOpen, tm and delay. The timer icon is
        // pressed when tm has a week; the delay icon needs a non-empty delay and showMiniDelay
        // "y".
        if (isBrOpen) {
            Resources res = getResources();
            Drawable drawable = res.getDrawable(R.drawable.device_wifi_pressed);
            /// 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            device_wifi.setCompoundDrawables(null, drawable, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.device_wifi);
            /// 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            device_wifi.setCompoundDrawables(null, drawable, null, null);
        }

        if (tm != null && tm.getWeek() != null) {
            Drawable drawable = getResources().getDrawable(R.drawable.device_timer_pressed);
            /// 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            timelistBtn.setCompoundDrawables(null, drawable, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.device_timer);
            /// 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            timelistBtn.setCompoundDrawables(null, drawable, null, null);
        }
        if (delay != null && !"".equals(delay) && "y".equals(showMiniDelay)) {
            Drawable drawable = getResources().getDrawable(R.drawable.device_delay_pressed);
            /// 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            delayBtn.setCompoundDrawables(null, drawable, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.device_delay);
            /// 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            delayBtn.setCompoundDrawables(null, drawable, null, null);
        }
        if (tm == null && (delay == null || "".equals(delay) || "allen_close".equals(delay))) {
            state_info.setText("");
        }
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so both timer and task are recreated. The
     * task fires at once and then every 5000 ms; it runs on the Timer thread and posts arg1 100 to
     * the handler.
     */
    private void doTimerAndDelayAnimations() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {

                @Override
                public void run() {
                    infoThread();
                }
            };
        }
        if (mTimer != null && mTimerTask != null)
            mTimer.schedule(mTimerTask, 0, 5000);
    }

    /**
     * Starts a countdown to the given time. An empty value or "allen_close" means now, giving a 0 ms countdown;
     * times in the past start nothing. A null value throws NullPointerException, which is not
     * caught here.
     */
    private void showTitle(String value, String state) {
        // Example: a target 90 s ahead gives time2 - time1 = 90000, so DelayCount(90000, 1000)
        // ticks every second.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        Date
                d = new Date(System.currentTimeMillis());
        try {
            long time1 = d.getTime();
            long time2 = 0;
            if (!value.equals("") && !"allen_close".equals(value)) {
                d = sf.parse(value);
            }
            time2 = d.getTime();
            if (time1 < time2 || time1 == time2) {
                long time = time2 - time1;
                if (dc != null) {
                    dc.cancel();
                    dc = null;
                }
                dc = new DelayCount(time, 1000, state);
                dc.start();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doReceive(Intent intent) {
        // Broadcast replies carry their text in "msgBody" and take the same path as XMPP and Mina
        // replies.
        String msg = intent.getStringExtra("msgBody");
        doReceviMsg(msg);
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {
        doReceviMsg(event.msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flags makes the buttons wait for fresh data. arg1 123 then reloads the
        // model and starts the queries.
        isGetInfoOk = false;
        isGetBrOk = false;
        isGetLightOk = false;
        isGetVersionOk = false;
        Message msg = Message.obtain();
        msg.arg1 = 123;
        handler.sendMessage(msg);
        try {
            MobclickAgent.onResume(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A Timer cannot be restarted after cancel, so a new one is created each time. The first
        // tick comes after 100 ms, then every 3 s, each posting what 323.
        if (checkStatusTimer != null) {
            checkStatusTimer.cancel();
        }
        checkStatusTimer = new Timer();
        checkStatusTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 323;
                handler.sendMessage(msg);
            }
        };
        checkStatusTimer.schedule(checkStatusTask, 100, 3 * 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The last known USB state is written back so the device list shows it after leaving.
        if (usbState != null) {
            model.setUsbState(usbState);
            DeviceDao.updateDevice(this, model);
        }

        MobclickAgent.onPause(this);
        if (checkStatusTimer != null) {
            checkStatusTimer.cancel();
            checkStatusTimer = null;
        }
    }

    /**
     * Runs on the mTimer thread; it only posts to the main-thread handler, which does the view
     * work.
     */
    private void infoThread() {
        Message msg = Message.obtain();
        msg.arg1 = 100;
        handler.sendMessage(msg);
    }

    @Override
    protected void onStart() {
        // Set before super.onStart so replies that arrive while the screen becomes visible are
        // handled.
        isActivityOpen = true;
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus and stops the rotation timer and the countdown so none of them
        // posts to this activity after it is destroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (dc != null) {
            dc.cancel();
            dc = null;
        }
    }

    @Override
    protected void onStop() {
        // Clearing the gate first makes replies arriving during stop get dropped. The texts are
        // emptied so no stale timer or delay line shows on return.
        isActivityOpen = false;
        delayText = "";
        if (myDialog != null) {
            myDialog.dismiss();
        }
        if (state_info_one != null)
            state_info_one.setText("");
        if (state_info != null) {
            state_info.setText("");
        }
        super.onStop();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // finish() closes the screen on back; super still handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Queries only data whose flag is still false. Devices with checkMac value 1 get one
     * Smart1GetInfoThread for timers and br. Remote devices get a "timetask" query plus br and
     * light queries for versions 2 and 5. Local devices use Smart1GetInfoThread, or
     * MulDeviceTimerThread when relayType is set, plus a light query for versions 2 and 5.
     */
    private void checkData() {
        if (DataUtil.checkMac(mac) == 1) {
            if (!isGetInfoOk) {
                String checkCommandTimer = "wan_phone%" + mac + "%" + pwd + "%check#total%timer";

                String checkCommandBr = "wan_phone%" + mac + "%" + pwd + "%check%brmode";
                String failTopic = "wan_phone%" + mac + "%" + pwd + "%";
                new Smart1GetInfoThread(checkCommandTimer, handler, 45398, failTopic, checkCommandBr, isDirect, DeviceDetailActivity.this, model).start();
            }

        } else {
            if (NetUtil.isNetConnect() && !isDirect) {
                if (!isGetInfoOk) {
                    String checkCommandTimer = "wan_phone%" + mac + "%" + pwd + "%check#relay%timer";
                    String topic = mac + "@timetask." + CommonMap.XMPPSERVERADDRESS;
                    new Smart2Thread(checkCommandTimer, topic, DeviceDetailActivity.this, phoneMac, handler, model, "timetask", minaHandler).start();
                }
                if (!isGetBrOk) {
                    if (model.getVersion() == 2 || model.getVersion() == 5) {
                        String checkCommandBr = "wan_phone%" + mac + "%" + pwd + "%check%brmode";
                        String topicBr = mac + "@getDeviceStatus." + CommonMap.XMPPSERVERADDRESS;
                        new Smart2Thread(checkCommandBr, topicBr, DeviceDetailActivity.this, phoneMac, handler, model, "getDeviceStatus", minaHandler).start();
                    }
                }

                if (!isGetLightOk) {
                    if (model.getVersion() == 2 || model.getVersion() == 5) {
                        String checkCommandLight = "wan_phone%" + mac + "%" + pwd + "%check%light";
                        String topicLight = mac + "@getDeviceStatus." + CommonMap.XMPPSERVERADDRESS;
                        new Smart2Thread(checkCommandLight, topicLight, DeviceDetailActivity.this, phoneMac, handler, model, "getDeviceStatus", minaHandler).start();
                    }
                }
            } else {
                if (!isGetInfoOk) {
                    String checkCommandTimer = "wan_phone%" + mac + "%" + pwd + "%check#total%timer";

                    String checkCommandBr = "wan_phone%" + mac + "%" + pwd + "%check%brmode";
                    String failTopic = "wan_phone%" + mac + "%" + pwd + "%";
                    if (relayType == null || "".equals(relayType)) {
                        new Smart1GetInfoThread(checkCommandTimer, handler, 45398, failTopic, checkCommandBr, isDirect, DeviceDetailActivity.this, model.getIp(), model, true).start();
                    } else {
                        new MulDeviceTimerThread(checkCommandTimer, handler, 45398, failTopic, checkCommandBr, isDirect, this, model.getIp(), model, relayType).start();
                    }
                }
                if (!isGetLightOk) {
                    if (model.getVersion() == 2 || model.getVersion() == 5) {
                        String checkCommandLight = "wan_phone%" + mac + "%" + pwd + "%check%light";
                        new Smart1Thread(checkCommandLight, "", "", handler, 45398, isDirect, DeviceDetailActivity.this, model.getIp()).start();
                    }
                }
            }
        }
    }

    @Override
    public void doWhenTimeOut(IoSession session) {
        // Mina reported no answer in time: the pending dialog closes and a timeout toast is shown.
        if (myDialog != null) {
            myDialog.dismiss();
        }
        Toast.makeText(this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
    }

    @Override
    public void receiveMsg(Object msg) {
        // Mina replies arrive as objects; the string form enters the common reply path.
        doReceviMsg(msg + "");
    }

    private void doReceviMsg(String msg) {
        LogUtil.logMsg(this, "dda== ===doReceviMsg=back=====" + msg);
        // The null test runs before split because split would throw on null; replies for another
        // mac, or arriving while stopped, are ignored.
        if (msg == null)
            return;
        Message msgNew = Message.obtain();
        String[] info = msg.split("%");
        if (!isActivityOpen)
            return;
        if (info.length >= 2 && mac.equals(info[1])) {
            // The order of these tests decides the route: "lack" suffix and "rack" go to 111,
            // "tack" is parsed into arg1 113, "back" goes to 211, the "uack" suffix to what 3212,
            // and the "reack" suffix to 111.
            if (msg.endsWith("lack")) {// 打开关闭灯光的返回
                msgNew.arg1 = 111;
                msgNew.obj = msg;
                handler.sendMessage(msgNew);
            } else if (msg.contains("rack")) {
                msgNew.arg1 = 111;
                msgNew.obj = msg;
                handler.sendMessage(msgNew);
            } else if (msg.contains("tack")) {
                // Only timer replies that answer a "check#" query are parsed. Parsing runs on the
                // delivering thread, and only the resulting DeviceInfoModel is posted.
                if (!msg.contains("check#")) {
                    return;
                }
                String failTopic = "wan_phone%" + phoneMac + "%" + pwd + "%";

                DeviceInfoModel dm = null;
                if (relayType == null || "".equals(relayType)) {
                    dm = Smart2GetInfoUtil.getSmart2Info(
                            DeviceDetailActivity.this, msg, mac, pwd, failTopic,
                            isDirect, model);
                } else {
                    dm = Smart2GetInfoUtil.getSmart2Info(
                            DeviceDetailActivity.this, msg, mac, pwd, failTopic, isDirect, model, relayType);
                }

                // A reply holding the "|1022#" entry together with "check#0" is dropped after
                // parsing, so it does not replace the shown timer info.
                if (msg.contains("|1022#") && msg.contains("check#0")) {
                    return;
                }

                msgNew.arg1 = 113;
                msgNew.obj = dm;
                handler.sendMessage(msgNew);
            } else if (msg.contains("back")) {
                msgNew.arg1 = 211;
                msgNew.obj = msg;
                handler.sendMessage(msgNew);
            } else if (msg.endsWith("uack")) {

                msgNew.what = 3212;
                msgNew.obj = msg;
                handler.sendMessage(msgNew);
            } else if (msg.endsWith("reack")) {
                msgNew.arg1 = 111;
                msgNew.obj = msg;
                handler.sendMessage(msgNew);
            }
        }

    }

    @Override
    public void initHongMiHeader() {
        // Fills the hongmi header with the stored device name. The title and back button close the
        // screen, and the right button toggles the same popup as the common header.
        DeviceModel dm = DeviceDao.getDeviceByMac(DeviceDetailActivity.this, mac);
        hongmi_header_title = (TextView) findViewById(R.id.hongmi_header_title);
        hongmi_header_title.setText(dm.getName());
        hongmi_header_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton hongmi_header_back = (ImageButton) findViewById(R.id.hongmi_header_back);
        hongmi_header_back.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // onTouch finishes on the first touch event of any kind, including the initial
                // press.
                finish();

                return true;
            }

        });

        ImageButton hongmi_header_rightbtn = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
        hongmi_header_rightbtn.setVisibility(View.VISIBLE);
        hongmi_header_rightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop.isShowing()) {
                    pop.dismiss();
                } else {
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int i = metrics.widthPixels - (int) getResources().getDimension(R.dimen.scene_control_submenu_width) / 2;
                    pop.showAsDropDown(scene_control_menu, i, (int) getResources().getDimension(R.dimen.scene_control_submenu_y));
                }
            }
        });
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press toggles the night light directly. It sends the opposite of
        // light_state_isOpen remotely or locally, and the "lack" reply updates the icon.
        if (v.getId() == R.id.device_slight) {
            String state = "";

            myDialog = ShowDialogUtil.showSuperProgressDiaglog(DeviceDetailActivity.this, getResources()
                    .getString(R.string.waiting), getResources().getString(R.string.loading), 11500, new SuperProgressDialog.OnTimeOutListener() {
                @Override
                public void onTimeOut(SuperProgressDialog superProgressDialog) {
                    Toast.makeText(DeviceDetailActivity.this, "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                }
            });
            if (light_state_isOpen) {
                state = "close";
            } else {
                state = "open";
            }
            if (NetUtil.isNetConnect() && !isDirect) {
                //如果有网络，外网
                String message = "wan_phone%" + phoneMac + "%" + pwd + "%" + state + "%" + "light";
                String topic = mac + "@" + CommonMap.XMPPSERVERADDRESS;
                new Smart2Thread(message, topic, DeviceDetailActivity.this, phoneMac, handler, model, "", minaHandler).start();
            } else {
                //内网
                String message = "wan_phone%" + mac + "%" + pwd + "%" + state + "%" + "light";
                new Smart1Thread(message, "", "", handler, 45398, isDirect, DeviceDetailActivity.this, model.getIp()).start();
            }
        }
        // Returning false leaves the long press unconsumed, so Android also delivers the normal
        // click on release, which runs the device_slight branch of onClick.
        return false;
    }

    /**
     * Sends the opposite of isOpen for this outlet. The state word carries the outlet number: on
     * relay2 or usb2 an open outlet sends "close2", and USB outlets use plug type "usb" instead of
     * "relay". The loading indicator shows and the button is disabled until a reply or the 12 s
     * watchdog re-enables it.
     */
    protected void doSwitch() {

        isOpenfireOk = false;
        if (hasMusic) {
            SoundUtil.playSound(this, sp, music);
        }
        device_open_loading.setVisibility(View.VISIBLE);
        device_btn.setClickable(false);
        if (isOpen) {
            state = "close";
            if ("relay1".equals(relayType)
                    || "usb1".equals(relayType)) {
                state = "close1";
            } else if ("relay2".equals(relayType)
                    || "usb2".equals(relayType)) {
                state = "close2";
            } else if ("relay3".equals(relayType)) {
                state = "close3";
            } else if ("relay4".equals(relayType)) {
                state = "close4";
            }
        } else {
            state = "open";
            if ("relay1".equals(relayType)
                    || "usb1".equals(relayType)) {
                state = "open1";
            } else if ("relay2".equals(relayType)
                    || "usb2".equals(relayType)) {
                state = "open2";
            } else if ("relay3".equals(relayType)) {
                state = "open3";
            } else if ("relay4".equals(relayType)) {
                state = "open4";
            }
        }
        String plugType = "relay";
        if ("usb1".equals(relayType)
                || "usb2".equals(relayType)) {
            plugType = "usb";
        }

        // Devices with checkMac value 1 use a Smart1Thread with a "confirm#" prefix and "%request"
        // suffix. Others use the remote topic when networked and not direct, or a local
        // Smart1Thread otherwise.
        if (DataUtil.checkMac(mac) == 1) {
            String command = "wan_phone%" + mac + "%" + pwd + "%" + state + "%request";
            String relayState = "wan_phone%" + mac + "%" + pwd + "%confirm#";
            new Smart1Thread(command, relayState, "%request", handler, 45398, isDirect, this).start();
        } else {
            if (NetUtil.isNetConnect() && !isDirect) {
                //如果有网络，外网
                String message = "wan_phone%" + phoneMac + "%" + pwd + "%" + state + "%" + plugType;
                String topic = mac + "@" + CommonMap.XMPPSERVERADDRESS;
                new Smart2Thread(message, topic, DeviceDetailActivity.this, phoneMac, handler, model, "", minaHandler).start();
            } else {
                //内网
                String message = "wan_phone%" + mac + "%" + pwd + "%" + state + "%" + plugType;
                new Smart1Thread(message, "", "", handler, 45398, isDirect, DeviceDetailActivity.this, model.getIp(), true).start();
            }
        }
        TimerTask tt_timeroutTimer = new TimerTask() {
            @Override
            public void run() {
                Message msgNew = handler.obtainMessage();
                msgNew.what = 12;
                handler.sendMessage(msgNew);
            }
        };
        // An existing watchdog Timer is reused, so a second tap adds another 12 s task to it; each
        // cancel in a reply branch stops all pending tasks together.
        if (timeroutTimer == null) {
            timeroutTimer = new Timer();
        }
        if (timeroutTimer != null) {
            timeroutTimer.schedule(tt_timeroutTimer, 12000L);
        }
    }

    /**
     * getProtectDelayID maps each of the six relay and USB types to the id tested here, so this
     * returns true for relay1–4, usb1 and usb2, and false for null or any other type.
     */
    private boolean isRealProtect() {
        if ("relay1".equals(relayType) && getProtectDelayID() == 1025) {
            return true;
        } else if ("relay2".equals(relayType) && getProtectDelayID() == 1125) {
            return true;
        } else if ("relay3".equals(relayType) && getProtectDelayID() == 1225) {
            return true;
        } else if ("relay4".equals(relayType) && getProtectDelayID() == 1325) {
            return true;
        } else if ("usb1".equals(relayType) && getProtectDelayID() == 1029) {
            return true;
        } else if ("usb2".equals(relayType) && getProtectDelayID() == 1129) {
            return true;
        } else {
            return false;
        }
    }

    // 延时倒计时
    private class DelayCount extends CountDownTimerUtil {
        /**
         * Shadows the activity field of the same name. It is the state handed to this countdown:
         * "y" ends with the outlet on, and "n" selects the close wording.
         */
        private String delayState;

        public DelayCount(long millisInFuture, long countDownInterval,
                          String state) {
            super(millisInFuture, countDownInterval);
            this.delayState = state;
        }

        @Override
        public void onFinish() {
            // When the delay ends, the delay state is cleared and the switch icon and model are
            // set to the delayed result. Versions 7 and 8 save the model without changing its
            // status. Mini versions also clear isGetInfoOk so the next timer or delay tap queries
            // again.
            delay = null;
            delayText = null;
            Drawable drawable = getResources().getDrawable(R.drawable.device_delay);
            /// 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            delayBtn.setCompoundDrawables(null, drawable, null, null);

            if ("y".equals(delayState)) {
                device_btn.setBackgroundResource(R.drawable.device_on_btn);

                if (!(model.getVersion() == 7 || model.getVersion() == 8)) {
                    model.setStatus("open");
                }
                DeviceDao.updateDevice(DeviceDetailActivity.this, model);
                isOpen = true;
            } else {
                device_btn.setBackgroundResource(R.drawable.device_off_btn);

                if (!(model.getVersion() == 7 || model.getVersion() == 8)) {
                    model.setStatus("close");
                }
                DeviceDao.updateDevice(DeviceDetailActivity.this, model);
                isOpen = false;
            }
            if (model.getVersion() == 3 || model.getVersion() == 4 || model.getVersion() == 7 || model.getVersion() == 8) {
                isGetInfoOk = false;
                state_info_one.setVisibility(View.GONE);
            } else {
                state_info_one.setVisibility(View.GONE);
            }
        }

        // 计时过程显示
        @Override
        public void onTick(long millisUntilFinished) {
            // second is the remainder below a minute: 125000 ms gives 125000 % 60000 = 5000, so 5
            // s. Since 125000 / 60000 = 2, the minutes text "2" is used. Below 60000 ms, for
            // example 45000, the seconds text "45" is shown. Integer division rounds down, so
            // 119999 ms still reads 1 minute.
            delayLongTime = millisUntilFinished;
            long remain = millisUntilFinished % 86400000;
            remain = remain % 3600000;
            remain = remain % 60000;
            long second = remain / 1000;

            if (millisUntilFinished / 60000 > 0) {
                delayText = getResources().getString(R.string.delay) + ":" + millisUntilFinished / 1000 / 60 + getResources().getString(R.string.minutes_slow_lead_to_deviation_1206)
                        + ("n".equals(delayState) ? getResources().getString(R.string.timerlist_close_text)
                        : getResources().getString(R.string.timerlist_open_text));
            } else {
                delayText = getResources().getString(R.string.delay) + "：" + second + getResources().getString(R.string._seconds_later_1207)
                        + ("n".equals(delayState) ? getResources().getString(R.string.timerlist_close_text)
                        : getResources().getString(R.string.timerlist_open_text));
            }
        }
    }

}
