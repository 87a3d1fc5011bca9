/*
 * Shows and controls one humidity device chosen by the "mac" intent extra: power, humidity target,
 * constant humidity, water and clean warnings, temperature and humidity readings, timers, delay,
 * wireless switch, night light and charge protection. Commands are "%"-separated strings sent by
 * Smart1Thread or Smart2Thread. Replies arrive through doReceive, XmppConnectionEvent or
 * receiveMsg and pass through doReceviMsg, which filters them by MAC and posts typed Messages.
 * handleMessage applies those Messages on the main thread, updating views and writing state to
 * DeviceDao and ShortcutDao. onResume clears the "got data" flags, starts a 3-second poll and
 * requests settings, readings and version; onPause and onDestroy cancel timers.
 */
package com.brilavel.smartknorns.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.view.ProtectChargeGuildDialog;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.biz.FirewareService;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.AutoTextView;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.CountDownTimerUtil;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.DateUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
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
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartknorns.service.ProtectService;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.session.IoSession;

/**
 * The activity is its own Handler.Callback, click and long-click listener, Mina listener and Mina
 * timeout listener, so replies from every transport end in doReceviMsg or handleMessage of this
 * one object. The timer tasks shown here post Messages to handler rather than drawing themselves,
 * so handleMessage applies their effects on the main thread. Shared state such as isOpen, the "got
 * data" flags and the delay fields is read and written both from that handler path and from the
 * click handlers.
 */
public class PovosDetailActivity extends SuperBaseActivity implements View.OnClickListener, Handler.Callback,
        MinaListener, MinaResponseTimeOutListener, View.OnLongClickListener {
    /**
     * Power button. Its top compound drawable shows on or off through setDeviceBtnBG, and it is
     * made unclickable while a toggle command is outstanding.
     */
    private TextView device_btn;
    /**
     * Shows the humidity target as "<n>%". It is updated both while the user drags the seekbar and
     * when a status reply sets the progress.
     */
    public TextView seekbar_txt;
    private ImageButton scene_control_menu;
    /**
     * Drop-down menu built in initPop and anchored to scene_control_menu. The standard header
     * right button and the alternate header right button both toggle it.
     */
    private PopupWindow pop;
    private TextView scene_control_menu_edit;
    private TextView scene_control_menu_info;
    private View restart_line;
    private TextView ddinfo_restart;
    private TextView device_share;
    private TextView device_auto;
    private TextView device_qrcode;
    private LinearLayout smart_bg;
    private TextView timelistBtn;
    private TextView delayBtn;
    private AutoTextView state_info;
    private TextView state_info_one;
    private TextView device_wifi;
    private TextView device_yk;
    private TextView device_slight;
    private TextView device_electricty;

    private SeekBar seekbar;
    /**
     * Device MAC from the "mac" intent extra. It keys every DAO lookup and is embedded in outgoing
     * commands. doReceviMsg and several handleMessage cases ignore replies whose second "%" field
     * differs from it.
     */
    private String mac = "";
    /**
     * Device password. It stays empty until onResume copies it from the stored DeviceModel, and
     * every command string carries it in its third "%" field.
     */
    private String pwd = "";
    /**
     * Relay type from the intent. initUI picks relay or USB icons from it, and in "rack" replies
     * it chooses which comma-separated element of the status decides isOpen.
     */
    private String relayType;
    /**
     * Stored device record, loaded in initData and reloaded in onResume. Its version number
     * switches layout and behaviour in many places, and status changes are written back through
     * DeviceDao.
     */
    private DeviceModel model;
    /**
     * True when DataUtil.isDirect reports the device as directly connected. Direct devices are
     * refused the wireless switch and send their light command through Smart1Thread.
     */
    private boolean isDirect = false;
    /**
     * Last known power state. A tap on device_btn sends the opposite state. The intent extras,
     * confirming replies and the end of a delay countdown set it.
     */
    private boolean isOpen = false;
    /**
     * Wireless switch state as last reported. It drives the device_wifi icon and decides whether a
     * tap sends "open" or "close".
     */
    private boolean isBrOpen = false;
    /**
     * Set once a settings reply (arg1 113) has been handled, and cleared on each onResume. The
     * rename, timer, delay and info menu actions wait for it. While it is false they re-request
     * settings through checkData.
     */
    private boolean isGetInfoOk;
    /**
     * Set when version data arrive from any of three sources: case 10006, a version_ack reply, or
     * a settings reply for version 1 or offline use. The info screen opens only once it is true.
     */
    private boolean isGetVersionOk;
    /**
     * Device clock from a settings reply, in "yyyy-MM-dd-HH:mm:ss" form, read by getFastTimeInfo.
     * It is filled only for version 1 or when the phone is offline.
     */
    private String deviceTime = "";
    private String hardV = "";
    private String softV = "";
    private String mDeviceSoftInfo;
    private String mDeviceSoftVersionNew;
    /**
     * Both come from the firmware version map. isShow switches the info icon and the header dots
     * to their red variants.
     */
    private boolean isUpdate;
    private boolean isShow;
    private AutoBlackoutModel abm;
    /**
     * "y" when the stored auto-blackout record is enabled. A missing record is treated as "n".
     */
    private String isAutoBlackOut;
    /**
     * Progress dialog for the current request. Several actions reuse this field, each new
     * assignment replaces the reference, and replies, errors and Mina timeouts dismiss whichever
     * dialog it holds at that moment.
     */
    private SuperProgressDialog myDialog;

    /**
     * Flipped on each 5-second status tick while both an alarm and a delay exist, so the label
     * alternates between the two texts.
     */
    private boolean isTimerShow = true;
    /**
     * Countdown text produced by DelayCount.onTick: remaining minutes or seconds plus the target
     * state. onStop clears it, and it becomes null when the countdown finishes.
     */
    private String delayText = "";
    private String delayTime = "";
    /**
     * Target-state part of the delay string. It is passed through showTitle to DelayCount, where
     * "y" means on and "n" selects the close wording.
     */
    private String delayState;
    private String dataTime = "";
    /**
     * Raw delay from the settings reply. Null, empty or "allen_close" mean no delay is set.
     * Otherwise it holds "<time>----<state>" and is split into delayTime and delayState.
     */
    private String delay;
    /**
     * Remaining countdown in milliseconds. DelayCount.onTick refreshes it each second, and it is
     * handed to the delay settings screens.
     */
    private long delayLongTime = 0;
    private String showMiniDelay;
    /**
     * The single running countdown. showTitle cancels the old one before starting a new one, so
     * two countdowns never write delayText at once.
     */
    private DelayCount dc;

    /**
     * Earliest pending timer, chosen by TimerUtil.getMinTime over the filtered timer list; null
     * when there is none. Its week, time and state form the alarm text.
     */
    private TimerModel tm;
    /**
     * Drives the 5-second tick that posts arg1 100. doTimerAndDelayAnimations rebuilds it after
     * each settings reply, and onDestroy cancels it.
     */
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * Set to "ok" by getFastTimeInfo and passed on as "fastFlag" to the timer, delay and night
     * light screens.
     */
    private String fastInfo = "";
    /**
     * Set when the user taps the wireless switch. The next brmode reply (arg1 211) then shows the
     * long waiting dialog once and clears it.
     */
    private boolean isBrClick = false;
    private boolean hasMusic = true;
    /**
     * Posts what 323 every 3 seconds between onResume and onPause, which sends a "check%humi"
     * poll. A cancelled java.util.Timer cannot schedule again, so onResume builds a new one each
     * time.
     */
    private Timer checkStatusTimer = new Timer();
    /**
     * Target power state sent by the last device_btn tap: "close" when isOpen was true, otherwise
     * "open".
     */
    private String state = "";
    /**
     * Created first in onCreate with this activity as callback. FirewareService, the command
     * threads and every timer task post to it.
     */
    private Handler handler;
    private boolean light_state_isOpen;// 夜灯状态
    private String lightTimerInfo;
    private boolean isActivityOpen;
    /**
     * Built with this activity as both of its listener arguments and handed to each Smart2Thread.
     */
    private MinaHandler minaHandler;
    private boolean isGetBrOk;// 判断是否已经获取到了无线开关状态
    private boolean isGetLightOk;// 判断是否已经获取到夜灯状态
    /**
     * Dialog shown while a power toggle is in flight. setOpenDialog(0) creates it and
     * setOpenDialog(8) dismisses it.
     */
    private SuperProgressDialog openDialog;
    // 闪烁应该要定时器
    private Timer lackWaterTimer = null;
    /**
     * Created here so the early cancel calls have an object to act on. The clean blink gets a
     * fresh Timer only when isCleanFirst is true, because a cancelled Timer cannot be reused.
     */
    private Timer cleanWaterTimer = new Timer();
    // 缺水闪烁切换标识
    private boolean lackFlag = false;
    // 清洗闪烁切换标识
    private boolean cleanFlag = false;

    // 保持恒湿状态
    private boolean constant_humidity_Flag = false;

    /**
     * Constant humidity target last reported by the device. It stays 10 until a "wan_server"
     * humiack with more than three status tokens arrives, and it is passed to the settings screen
     * as "lastSetValue".
     */
    private int last_constant_humidity_value = 10;

    /**
     * True once the constant humidity flag and value have been parsed; onResume clears it. While
     * it is false, a tap on the constant humidity button sends a status check instead of opening
     * settings.
     */
    private boolean constant_humidity_ready_Flag = false;

    // 是否缺水
    private boolean isLack = false;
    // 是否需要清洗
    private boolean isClean = false;
    // 标志缺水、需要清洗的首次状态
    private boolean isLackFirst = true;
    private boolean isCleanFirst = true;
    /**
     * Sound id loaded into sp for the switch click. It is played only when the "hasMusic"
     * preference is on.
     */
    private int music;
    private SoundPool sp;
    private TimerTask checkStatusTask;
    /**
     * One-shot 12-second timeout for a power toggle, which posts what 12. Confirming replies
     * cancel it and set it to null, so the next tap makes a fresh Timer.
     */
    private Timer timeroutTimer;
    private boolean isOpenfireOk;
    public static TextView device_protect;

    /**
     * Mini delay string and wireless state taken from the settings reply. miniDelayStr goes on to
     * the mini delay screens.
     */
    private String miniDelayStr, usbState, isDirectBr;

    FirewareService firewareService;

    /**
     * Phone MAC in lower-case dash form. It fills the sender field of most Smart2Thread commands.
     */
    private String phoneMac;

    private LinearLayout povos_temperature_linearLayout;

    private LinearLayout povos_humidity_linearLayout;

    private TextView povos_temperature_textview;

    private TextView povos_humidity_textview;

    private TextView povos_water;

    private TextView povos_constant_humidity;

    /**
     * Last temperature and humidity texts, such as "25.0℃" and "60.0%", which are passed to the
     * history screens. temp_humi_value_ready turns true after the first reading.
     */
    private String currentTemperatureText = null;
    private String currentHumidityText = null;
    private boolean temp_humi_value_ready = false;

    /**
     * Last seekbar position in percent. getCurrentStatus sends it as the humidity target.
     */
    private int humIndex;

    /**
     * Hidden for version 50, together with the constant humidity button.
     */
    private RelativeLayout humiture_relative_layout = null;

    /**
     * Sets up the screen in a fixed order. The handler and MinaHandler come first. initData then
     * loads mac and model, which FirewareService, initPopViewLine and the version check depend on.
     * initView must run before initUI and initPop because they use the views it finds. initPop
     * must precede initPopViewLine because it creates the menu items that method shows or hides.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOpenfireOk = false;
        handler = new Handler(this);
        minaHandler = new MinaHandler(this, this);
        initData();
        phoneMac = NetUtil.getMacAddress(this);
        // "AA:BB:CC:DD:EE:FF" becomes "aa-bb-cc-dd-ee-ff", the form used in command strings.
        phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();
        // firewareService gets phoneMac after it is assigned above.
        firewareService = new FirewareService(this, model, phoneMac, handler);
        setContentView(R.layout.povos_detail);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        humiture_relative_layout = (RelativeLayout) findViewById(R.id.humiture_relative_layout);
        initCommonHeader();
        commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_dots_drawable);
        commonheaderrightbtn.setOnClickListener(this);

        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(this);

        povos_temperature_linearLayout = (LinearLayout) findViewById(R.id.povos_temperature_linearLayout);
        povos_temperature_linearLayout.setOnClickListener(this);

        povos_humidity_linearLayout = (LinearLayout) findViewById(R.id.povos_humidity_linearLayout);
        povos_humidity_linearLayout.setOnClickListener(this);

        povos_temperature_textview = (TextView) findViewById(R.id.povos_temperature_textview);
        povos_humidity_textview = (TextView) findViewById(R.id.povos_humidity_textview);

        sp = SoundUtil.initSound();
        music = SoundUtil.loadSound(PovosDetailActivity.this, sp, R.raw.switch_sound);
        initView();
        initUI();
        scene_control_menu = (ImageButton) findViewById(R.id.scene_control_menu);
        initPop();
        initPopViewLine();
        seekbar_txt = (TextView) findViewById(R.id.seekbar_txt);

        seekbar = (SeekBar) findViewById(R.id.seekbar);
        // Decoded only to read the bar image width. That width becomes the seekbar width so the
        // track lines up with the image.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.povos_bar);
        int w = bitmap.getWidth();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) seekbar
                .getLayoutParams();
        layoutParams.width = w;
        seekbar.setLayoutParams(layoutParams);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                humIndex = i;
                seekbar_txt.setText(i + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The target is sent only on release, so dragging does not produce a command per step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                getCurrentStatus();
            }
        });

        // Version 50 hides the temperature and humidity panel and the constant humidity button.
        if (model.getVersion()==50){
            humiture_relative_layout.setVisibility(View.GONE);
            povos_constant_humidity.setVisibility(View.GONE);
        }


    }


    /**
     * Sends the seekbar value as the new humidity target. With humIndex 45 the body is
     * "wan_phone%<phoneMac>%<pwd>%45%humi", addressed to "<mac>@<server>". A 12-second progress
     * dialog waits in myDialog until a non-"wan_server" arg1 111 reply dismisses it or its own
     * timeout shows a toast.
     */
    private void getCurrentStatus() {
        myDialog = ShowDialogUtil.showSuperProgressDiaglog(PovosDetailActivity.this, getResources()
                        .getString(R.string.title_alert),
                getResources().getString(R.string.loading), 12000,
                new SuperProgressDialog.OnTimeOutListener() {

                    @Override
                    public void onTimeOut(final SuperProgressDialog dialog) {
                        Toast.makeText(PovosDetailActivity.this,
                                "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                    }
                });

        String msg = "wan_phone" + "%" + phoneMac + "%" + pwd + "%" + humIndex + "%humi";
        String fromDevice = mac + "@" + CommonMap.XMPPSERVERADDRESS;
        Smart2Thread thread = new Smart2Thread(msg, fromDevice,
                PovosDetailActivity.this, phoneMac, handler,
                model, "", minaHandler);
        thread.start();
    }

    /**
     * Sets menu item visibility by connection type and model version. Direct devices hide restart,
     * share and auto. Version 1 hides all three plus the divider. Versions 2 and 5 show restart
     * and auto, and versions 50 and 51 show only share. Other versions keep the defaults set in
     * initPop.
     */
    private void initPopViewLine() {
        if (DataUtil.isDirect(this, model.getMac())) {
            ddinfo_restart.setVisibility(View.GONE);
            device_share.setVisibility(View.GONE);
            device_auto.setVisibility(View.GONE);
        } else {
            // 一路版
            if (model.getVersion() == 1) {
                ddinfo_restart.setVisibility(View.GONE);
                restart_line.setVisibility(View.GONE);
                device_share.setVisibility(View.GONE);
                device_auto.setVisibility(View.GONE);
            } else if (model.getVersion() == 2 || model.getVersion()==5) {
                ddinfo_restart.setVisibility(View.VISIBLE);
                restart_line.setVisibility(View.VISIBLE);
                device_share.setVisibility(View.GONE);
                device_auto.setVisibility(View.VISIBLE);
            } else if (model.getVersion() == 50 || model.getVersion() == 51) {
                ddinfo_restart.setVisibility(View.GONE);
                restart_line.setVisibility(View.GONE);
                device_share.setVisibility(View.VISIBLE);
                device_auto.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates the popup menu, labels its items and wires click listeners. It does this both for
     * the menu items and for the main screen buttons found by initView, so initView must have run
     * first.
     */
    private void initPop() {
        //拿到刚才在popupwindow中了的布局文件
        View mMenuView = getLayoutInflater().inflate(R.layout.scene_control_menu, null);
        device_qrcode = (TextView) mMenuView.findViewById(R.id.device_qrcode);
        device_qrcode.setVisibility(View.VISIBLE);
        // The QR item opens WebActivity with a URL built from the device MAC.
        device_qrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PovosDetailActivity.this, WebActivity.class);
                intent.putExtra("url", "http://qrcode.example/index.php/Home/QrCode/index?devicemac=" + mac);
                startActivity(intent);

            }
        });

        scene_control_menu_edit = (TextView) mMenuView.findViewById(R.id.scene_control_menu_edit);
        scene_control_menu_edit.setText(getResources().getString(R.string.ddinfo_menu_update));
        scene_control_menu_edit.setClickable(true);
        scene_control_menu_edit.setFocusable(true);


        scene_control_menu_info = (TextView) mMenuView.findViewById(R.id.scene_control_menu_update);
        scene_control_menu_info.setText(getResources().getString(R.string.ddinfo_name_title));
        scene_control_menu_info.setClickable(true);
        scene_control_menu_info.setFocusable(true);

        restart_line = (View) mMenuView.findViewById(R.id.restart_line);
        ddinfo_restart = (TextView) mMenuView.findViewById(R.id.device_restart);
        ddinfo_restart.setText(getResources().getString(R.string.ddinfo_restart));
        ddinfo_restart.setClickable(true);
        ddinfo_restart.setFocusable(true);
        ddinfo_restart.setVisibility(View.VISIBLE);

        device_share = (TextView) mMenuView.findViewById(R.id.device_share);
        device_share.setClickable(true);
        device_share.setFocusable(true);
        device_share.setVisibility(View.GONE);

        device_auto = (TextView) mMenuView.findViewById(R.id.device_auto);
        device_auto.setClickable(true);
        device_auto.setFocusable(true);
        device_auto.setVisibility(View.VISIBLE);


        // setCompoundDrawables draws nothing without bounds, so each drawable first gets bounds
        // from its minimum size. The same pattern recurs throughout this class.
        Drawable drawable = getResources().getDrawable(R.drawable.zigbee_node_info);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        scene_control_menu_info.setCompoundDrawables(drawable, null, null, null);

        Drawable drawable1 = getResources().getDrawable(R.drawable.modification_name_icon);
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
        scene_control_menu_edit.setCompoundDrawables(drawable1, null, null, null);

        // The last argument makes the window focusable, so it takes key input and the back key
        // closes it.
        pop = new PopupWindow(mMenuView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                true);

        // Giving the window a background together with outside-touchable lets a tap outside it
        // dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);


        scene_control_menu_edit.setOnClickListener(this);
        scene_control_menu_info.setOnClickListener(this);
        ddinfo_restart.setOnClickListener(this);
        device_share.setOnClickListener(this);
        device_auto.setOnClickListener(this);

        device_btn.setOnClickListener(this);
        timelistBtn.setOnClickListener(this);
        delayBtn.setOnClickListener(this);
        device_wifi.setOnClickListener(this);
        device_yk.setOnClickListener(this);
        device_protect.setOnClickListener(this);
        device_slight.setOnClickListener(this);
        // A long press on the night light button toggles the light through onLongClick. A short
        // press opens its settings.
        device_slight.setOnLongClickListener(this);
        device_electricty.setOnClickListener(this);


        // Placeholder text shown until the first settings reply fills the status line.
        state_info_one.setText(getResources().getString(R.string.ddinfo_get));
    }

    /**
     * Draws icons from the current isOpen, isBrOpen and protection state before any reply arrives.
     * The device button first gets the generic on/off drawable. Relay types keep it and USB types
     * switch to the USB drawables; any other or null relayType leaves the generic one.
     */
    private void initUI() {
        if (isOpen) {
            setDeviceBtnBG(R.drawable.device_on_btn);
        } else {
            setDeviceBtnBG(R.drawable.device_off_btn);
        }
        Resources res = getResources();
        // 无线信号UI
        if (isBrOpen) {
            Drawable drawable = res.getDrawable(R.drawable.device_wifi_pressed);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            device_wifi.setCompoundDrawables(null, drawable, null, null);
        } else {
            Drawable drawable = res.getDrawable(R.drawable.device_wifi);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            device_wifi.setCompoundDrawables(null, drawable, null, null);
        }

        // Protection shows as on only when the shared ProtectService flag is set and the service
        // watches this device's MAC.
        if (ProtectService.isProtect && mac.equals(ProtectService.compareMac)) {
            Resources res1 = getResources();
            Drawable drawable1 = res1.getDrawable(R.drawable.device_protect_pressed);
            drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
            device_protect.setCompoundDrawables(null, drawable1, null, null);
        } else {
            Resources res1 = getResources();
            Drawable drawable1 = res1.getDrawable(R.drawable.device_protect);
            drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
            device_protect.setCompoundDrawables(null, drawable1, null, null);
        }
        // 如果是usb 要根据当前状态来改变UI
        if ("relay1".equals(relayType)
                || "relay2".equals(relayType) || "relay3".equals(relayType)) {

            if (isOpen) {
                setDeviceBtnBG(R.drawable.device_on_btn);
            } else {
                setDeviceBtnBG(R.drawable.device_off_btn);
            }
        } else if ("usb1".equals(relayType) || "usb2".equals(relayType)) {
            if (isOpen) {
                setDeviceBtnBG(R.drawable.device_usb_on);
            } else {
                setDeviceBtnBG(R.drawable.device_usb_off);
            }
        }
    }

    /**
     * 初始化自动防停电.
     */
    private void initAutoBlackout() {
        // The record is loaded for every device, but the protect icon is changed only for version
        // 20.
        abm = AutoBlackoutDao.getAutoBalckoutByMac(PovosDetailActivity.this, mac);
        if (model.getVersion() == 20) {
            Resources res = getResources();
            if (abm != null) {
                isAutoBlackOut = abm.getIsAuto();
                if (isAutoBlackOut != null && isAutoBlackOut.equals("y")) {
                    Drawable drawable = res.getDrawable(R.drawable.device_protect_pressed);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    device_protect.setCompoundDrawables(null, drawable, null, null);
                } else {
                    Drawable drawable = res.getDrawable(R.drawable.device_protect);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    device_protect.setCompoundDrawables(null, drawable, null, null);
                }
            } else {
                isAutoBlackOut = "n";
                Drawable drawable = res.getDrawable(R.drawable.device_protect);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                device_protect.setCompoundDrawables(null, drawable, null, null);
            }
        }
    }

    /**
     * Reads the launching intent, whose extras must exist and carry "mac". A non-empty "isOpen"
     * string wins; any value containing "open", such as "open2", counts as on. Otherwise the
     * boolean "status" extra is used. The device must already be stored, because model methods are
     * called on the lookup result directly.
     */
    private void initData() {
        Bundle data = new Bundle();
        data = this.getIntent().getExtras();
        mac = data.getString("mac");
        relayType = data.getString("relayType");
        String isOpenRelay = data.getString("isOpen");
        if (isOpenRelay != null && !"".equals(isOpenRelay)) {
            isOpen = isOpenRelay.contains("open");
        } else {
            isOpen = data.getBoolean("status");
        }
        LogUtil.logMsg(this, "===========DeviceDetail ===isOpen===" + isOpen);
        isDirect = DataUtil.isDirect(this, mac);
        model = DeviceDao.getDeviceByMac(this, mac);
        // isDirect ends up true if either the intent MAC or the stored model's MAC is reported as
        // direct.
        if (DataUtil.isDirect(this, model.getMac())) {
            isDirect = true;
        }
        // Lets handleMessage and doReceviMsg process replies. onStop clears the flag and onStart
        // sets it again.
        isActivityOpen = true;
    }

    /**
     * Inflates the device panel into the root FrameLayout with attachToRoot true. The returned
     * view is therefore the root, and its findViewById reaches the new children. state_info and
     * state_info_one are looked up on the activity, not on the panel.
     */
    private void initView() {
        FrameLayout drawer = (FrameLayout) findViewById(R.id.root);
        View fragment = getLayoutInflater().inflate(R.layout.device_detail_povos, drawer, true);

        device_btn = (TextView) fragment.findViewById(R.id.device_btn);
        povos_water = (TextView) fragment.findViewById(R.id.povos_water);
        povos_water.setOnClickListener(this);

        povos_constant_humidity = (TextView) fragment.findViewById(R.id.povos_constant_humidity);
        povos_constant_humidity.setOnClickListener(this);

        smart_bg = (LinearLayout) fragment.findViewById(R.id.smart_bg);
        scene_control_menu = (ImageButton) findViewById(R.id.scene_control_menu);
        timelistBtn = (TextView) fragment.findViewById(R.id.timelistBtn);
        delayBtn = (TextView) fragment.findViewById(R.id.delayBtn);
        state_info = (AutoTextView) findViewById(R.id.state_info);
        state_info_one = (TextView) findViewById(R.id.state_info_one);
        device_electricty = (TextView) fragment.findViewById(R.id.device_electricty);
        device_wifi = (TextView) fragment.findViewById(R.id.device_wifi);
        device_protect = (TextView) fragment.findViewById(R.id.device_protect);
        device_yk = (TextView) fragment.findViewById(R.id.device_yk);
        device_slight = (TextView) fragment.findViewById(R.id.device_slight);
        // Click sound preference, on by default.
        hasMusic = getSharedPreferences("user_info", MODE_PRIVATE).getBoolean("hasMusic", true);

    }

    /**
     * Dispatches every click registered with this listener by view id. The whole switch sits in a
     * try block, so an exception from parsing or missing data is printed instead of ending the
     * activity. Many actions need data from earlier replies. While that data is missing they show
     * a wait alert and re-request it instead of proceeding.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        try {
            Bundle bundel = new Bundle();
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.commonheaderleftbtn:
                    finish();
                    break;

                case R.id.commonheaderrightbtn:
                    if (pop.isShowing()) {
                        pop.dismiss();
                    } else {
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);

                        // Division binds before subtraction. With a 1080 px screen and a 200 px
                        // menu width, xPos is 1080 - 100 = 980.
                        int xPos = dm.widthPixels
                                - (int) getResources().getDimension(R.dimen.scene_control_submenu_width)
                                / 2;
                        pop.showAsDropDown(scene_control_menu, xPos,
                                (int) getResources().getDimension(R.dimen.scene_control_submenu_y));
                    }
                    break;

                // Until the constant humidity state has been read, this shows a wait alert and
                // sends a status check to the getDeviceStatus address. The constant humidity
                // fields of that reply set the ready flag, so the next tap opens the settings.
                case R.id.povos_constant_humidity:
                    if (!constant_humidity_ready_Flag) {
                        AlertUtil.nomalAlert(getResources().getString(R.string.title_alert), getResources()
                                .getString(R.string.ddinfo_get_wait), PovosDetailActivity.this);
                        String msg = "wan_phone%" + mac + "%" + pwd + "%check%humi";
                        String fromDevice = mac + "@getDeviceStatus." + CommonMap.XMPPSERVERADDRESS;
                        Smart2Thread thread = new Smart2Thread(msg, fromDevice,
                                this, phoneMac, handler, model, "getDeviceStatus", minaHandler);
                        thread.start();
                        return;
                    }
                    bundel.putBoolean("isEnable", constant_humidity_Flag);
                    bundel.putInt("lastSetValue", last_constant_humidity_value);
                    bundel.putString("deviceMac", mac);
                    bundel.putString("devicePwd", pwd);
                    bundel.putString("phoneMac", phoneMac);
                    intent.putExtras(bundel);
                    intent.setClass(PovosDetailActivity.this, ConstantHumiditySettingActivity.class);
                    startActivity(intent);
                    break;
                // The history screen opens only after a temperature and humidity reading has
                // arrived. Otherwise the same "check#3032#status%uart" query as getHumTemp is sent
                // again.
                case R.id.povos_humidity_linearLayout:
                    if (!(temp_humi_value_ready)) {
                        AlertUtil.nomalAlert(getResources().getString(R.string.title_alert), getResources()
                                .getString(R.string.ddinfo_get_wait), PovosDetailActivity.this);
                        String msg = "wan_phone%" + phoneMac + "%" + pwd + "%check#3032#status%uart";
                        String fromDevice = mac + "@" + CommonMap.XMPPSERVERADDRESS;
                        Smart2Thread thread = new Smart2Thread(msg, fromDevice, this, null, null, null, "", minaHandler);
                        thread.start();
                        return;
                    }
                    bundel.putString("deviceMac", mac);
                    bundel.putString("devicePwd", pwd);
                    bundel.putString("currentHumidityText", currentHumidityText);
                    intent.putExtras(bundel);
                    intent.setClass(PovosDetailActivity.this, PovosHumidityHistory.class);
                    startActivity(intent);
                    break;
                // Same rule as the humidity entry, passing the temperature text instead.
                case R.id.povos_temperature_linearLayout:
                    if (!(temp_humi_value_ready)) {
                        AlertUtil.nomalAlert(getResources().getString(R.string.title_alert), getResources()
                                .getString(R.string.ddinfo_get_wait), PovosDetailActivity.this);
                        String msg = "wan_phone%" + phoneMac + "%" + pwd + "%check#3032#status%uart";
                        String fromDevice = mac + "@" + CommonMap.XMPPSERVERADDRESS;
                        Smart2Thread thread = new Smart2Thread(msg, fromDevice, this, null, null, null, "", minaHandler);
                        thread.start();
                        return;
                    }
                    bundel.putString("deviceMac", mac);
                    bundel.putString("devicePwd", pwd);
                    bundel.putString("currentTemperatureText", currentTemperatureText);
                    intent.putExtras(bundel);
                    intent.setClass(PovosDetailActivity.this, PovosTemperatureHistory.class);
                    startActivity(intent);
                    break;
                case R.id.device_share:
                    if (pop.isShowing()) {
                        pop.dismiss();
                    }
                    bundel.putString("devicemac", model.getMac());
                    bundel.putString("flag", model.getVersion() + "");
                    intent.setClass(PovosDetailActivity.this, AuthDeviceListActivity.class);
                    intent.putExtras(bundel);
                    startActivity(intent);
                    break;

                // Rename needs the settings reply first. The dialog's dismiss listener calls
                // onResume directly, which reloads the title from DeviceDao, rebuilds the poll
                // timer and re-requests all device data.
                case R.id.scene_control_menu_edit:
                    if (isGetInfoOk) {
                        if (pop.isShowing()) {
                            pop.dismiss();
                        }
                        Bundle mData = new Bundle();
                        mData.putString("name", model.getName());
                        mData.putString("title", mac);
                        mData.putString("type", "deviceInfo");
                        RenameDialog dialog = new RenameDialog(PovosDetailActivity.this);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                onResume();
                            }
                        });
                        dialog.setBundle(mData);
                        dialog.show();
                    } else {
                        checkData();
                        AlertUtil.nomalAlert(getResources().getString(R.string.title_alert), getResources()
                                .getString(R.string.ddinfo_get_wait), PovosDetailActivity.this);

                    }
                    break;

                // The info screen needs both settings and version data. If the version is still
                // missing, it is requested from FirewareService again.
                case R.id.scene_control_menu_update:
                    if (isGetInfoOk) {
                        if (pop.isShowing()) {
                            pop.dismiss();
                        }
                        if (isGetVersionOk) {
                            Bundle data1 = new Bundle();
                            data1.putString("hardV", hardV);
                            data1.putString("softV", softV);
                            data1.putString("mac", mac);
                            data1.putString("pwd", pwd);
                            data1.putString("softNew", mDeviceSoftVersionNew);
                            data1.putString("softInfo", mDeviceSoftInfo);
                            data1.putBoolean("isUpdate", isUpdate);
                            data1.putBoolean("isShow", isShow);

                            data1.putString("ddinfo_name", model.getName());
                            data1.putBoolean("isDirect", isDirect);
                            Intent data2 = new Intent();
                            data2.setClass(PovosDetailActivity.this, DeviceDetailInfoActivity.class);
                            data2.putExtras(data1);
                            startActivity(data2);
                            if (myDialog != null) {
                                myDialog.dismiss();
                            }
                        } else {
                            checkDevcieVerison();
                            AlertUtil.nomalAlert(getResources().getString(R.string.title_alert), getResources()
                                    .getString(R.string.ddinfo_get_wait), PovosDetailActivity.this);

                        }
                    } else {
                        AlertUtil.nomalAlert(getResources().getString(R.string.title_alert), getResources()
                                .getString(R.string.ddinfo_get_wait), PovosDetailActivity.this);

                    }
                    break;

                // 点击按钮
                case R.id.device_btn: {
                    // Toggle flow: play the click sound, show openDialog, disable the button, send
                    // the opposite of isOpen, and arm a 12-second timeout. The button is enabled
                    // again by a confirming reply, by an error reply containing "rack", or by the
                    // timeout (what 12).
                    isOpenfireOk = false;

                    if (hasMusic) {
                        SoundUtil.playSound(PovosDetailActivity.this, sp, music);
                    }

                    setOpenDialog(0);
                    device_btn.setClickable(false);

                    // With isOpen true the body becomes "...%close%humi".
                    if (isOpen) {
                        state = "close";
                    } else {
                        state = "open";
                    }


                    String msg = "wan_phone%" + phoneMac + "%" + pwd + "%" + state + "%humi";
                    String fromDevice = mac + "@" + CommonMap.XMPPSERVERADDRESS;
                    Smart2Thread thread = new Smart2Thread(msg, fromDevice, PovosDetailActivity.this, phoneMac,
                            handler, model, "", minaHandler);
                    thread.start();
                    // 超时处理
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = handler.obtainMessage();
                            msg.what = 12;
                            handler.sendMessage(msg);
                        }
                    };
                    // Reuses the timeout Timer if one is still alive. Replies set it to null after
                    // cancelling it, so a fresh one is created in that case.
                    if (timeroutTimer == null) {
                        timeroutTimer = new Timer();
                    }
                    timeroutTimer.schedule(task, 12000);

                    break;
                }

                // 无线开关
                case R.id.device_wifi:
                    // Needs the wireless state first and is refused for direct devices. When
                    // DataUtil.checkMac returns 1, the command goes through Smart1Thread with a
                    // confirm string and a long wait dialog. Otherwise it goes out locally when
                    // offline, or through Smart2Thread when online, with a 12-second dialog.
                    if (isGetBrOk) {
                        if (!isDirect) {
                            isBrClick = true;
                            String type;
                            if (isBrOpen) {
                                // 如果是开状态
                                type = "close";

                            } else {
                                type = "open";
                            }
                            if (DataUtil.checkMac(mac) != 1) {

                                myDialog = ShowDialogUtil.showSuperProgressDiaglog(PovosDetailActivity.this, getResources()
                                                .getString(R.string.title_alert),
                                        getResources().getString(R.string.loading), 12000,
                                        new SuperProgressDialog.OnTimeOutListener() {

                                            @Override
                                            public void onTimeOut(final SuperProgressDialog dialog) {
                                                Toast.makeText(PovosDetailActivity.this,
                                                        "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG)
                                                        .show();
                                            }
                                        });

                                if (!NetUtil.isNetConnect() || isDirect) {
                                    String msg = "wan_phone%" + mac + "%" + pwd + "%" + type + "%brmode";
                                    Smart1Thread thread = new Smart1Thread(msg, "", "", handler, 45398, isDirect,
                                            PovosDetailActivity.this, model.getIp());
                                    thread.start();
                                } else {
                                    String msg = "wan_phone%" + phoneMac + "%" + pwd + "%" + type + "%brmode";
                                    String fromDevice = mac + "@" + CommonMap.XMPPSERVERADDRESS;
                                    Smart2Thread thread = new Smart2Thread(msg, fromDevice, PovosDetailActivity.this,
                                            phoneMac, handler, model, "", minaHandler);
                                    thread.start();
                                }
                            } else {
                                String msg = "wan_phone%" + mac + "%" + pwd + "%" + type + "%brmode";
                                String confirm = "wan_phone%" + mac + "%" + pwd + "%confirm#";
                                Smart1Thread thread = new Smart1Thread(msg, confirm, "%brmode", handler, 45398,
                                        isDirect, PovosDetailActivity.this);
                                thread.start();
                                // The long dialog text joins the progress label, the target state
                                // and a wait hint. Closing waits 22 seconds and opening waits 25.
                                String waitStr = getResources().getString(R.string.wifiuping);
                                if ("close".equals(type)) {
                                    waitStr = waitStr
                                            + getResources().getString(R.string.timerlist_close_text);
                                    waitStr = waitStr + "，" + getResources().getString(R.string.wifiwait_close);
                                    ShowDialogUtil.showSuperProgressDiaglog(PovosDetailActivity.this,
                                            getResources().getString(R.string.title_alert),
                                            waitStr, 22000, new SuperProgressDialog.OnTimeOutListener() {
                                                @Override
                                                public void onTimeOut(SuperProgressDialog arg0) {
                                                }
                                            });
                                } else {
                                    waitStr = waitStr
                                            + getResources().getString(R.string.timerlist_open_text);
                                    waitStr = waitStr + "，" + getResources().getString(R.string.wifiwait);
                                    ShowDialogUtil.showSuperProgressDiaglog(PovosDetailActivity.this,
                                            getResources().getString(R.string.title_alert),
                                            waitStr, 25000, new SuperProgressDialog.OnTimeOutListener() {
                                                @Override
                                                public void onTimeOut(SuperProgressDialog arg0) {
                                                }
                                            });
                                }

                            }
                        } else {
                            // 直连不能使用
                            AlertUtil.nomalAlert(getResources().getString(R.string.title_alert),
                                    getResources().getString(R.string.ddinfo_direct_unuse), PovosDetailActivity.this);
                        }
                    } else {
                        AlertUtil.nomalAlert(getResources().getString(R.string.title_alert),
                                getResources().getString(R.string.ddinfo_get_wait), PovosDetailActivity.this);
                    }
                    break;
                // 红外遥控
                case R.id.device_yk:
                    // With no stored IR remote for this MAC, the panel opens to set one up.
                    // Otherwise the list of existing remotes opens.
                    List<RemoteControlModel> remoteControlModels = RemoteControlDao.getListByMacAndFlag(this, mac, "ir_module");
                    if (remoteControlModels == null || remoteControlModels.size() == 0) {
                        Intent intent1 = new Intent(this, RemoteControlPanelIRActivity.class);
                        intent1.putExtra("mac", mac);
                        startActivity(intent1);
                    } else {
                        Intent intent1 = new Intent(this, RemoteControlListActivity.class);
                        intent1.putExtra("pwd", model.getPassword());
                        intent1.putExtra("isDirect", model.getIsDirect());
                        intent1.putExtra("mac", model.getMac());
                        intent1.putExtra("flag", "ir_module");
                        startActivity(intent1);
                    }
                    break;
                case R.id.device_electricty:
                    Bundle data3 = new Bundle();
                    data3.putString("pwd", pwd);
                    data3.putString("mac", mac);
                    data3.putBoolean("isDirect", isDirect);
                    Intent data4 = new Intent();
                    data4.setClass(PovosDetailActivity.this, ElectricityChartActivity.class);
                    data4.putExtras(data3);
                    startActivity(data4);
                    break;

                case R.id.device_protect:
                    // Proceeds when the guide has already been shown or the version is neither 3
                    // nor 4. Otherwise it shows the guide once and saves the flag, so the next tap
                    // goes through. Three cases follow. Protection running for this device is
                    // switched off, protection running for another device is replaced after
                    // confirmation, and protection not running is started here.
                    if (LocalInfoUtil.getValueFromSP(this, "initInfo", "protectFlag").equals("yes") || (model.getVersion() != 3 && model.getVersion() != 4)) {
                        final Resources res1 = getResources();
                        if (ProtectService.isProtect) {
                            if (mac.equals(ProtectService.compareMac)) {
                                // Switching protection off also sends an "unset" #1025 alarm
                                // entry. It goes over Smart1Thread when DataUtil.checkMac returns
                                // 1, and over Smart2Thread with a relay suffix otherwise.
                                if (DataUtil.checkMac(mac) == 1) { // p2
                                    String msg1 = "wan_phone%" + mac + "%" + pwd + "%alarm#1025#y#1#n#2015-1-1-10:10:00#y#0#unset%timer";
                                    String confirm = "wan_phone%" + mac + "%" + pwd + "%confirm#";
                                    Smart1Thread thread1 = new Smart1Thread(msg1, confirm, "%timer", handler, 45398,
                                            isDirect, PovosDetailActivity.this);
                                    thread1.start();
                                } else { // plug
                                    String fromDevice = mac + "@" + CommonMap.XMPPSERVERADDRESS;
                                    String phoneMac1 = NetUtil.getMacAddress(PovosDetailActivity.this);
                                    phoneMac1 = phoneMac1.replaceAll(":", "-").toLowerCase();
                                    String msg1 = "wan_phone%" + phoneMac1 + "%" + pwd + "%alarm#1025#y#1#n#2015-1-1-10:10:10#y#0#unset#relay%timer";
                                    Smart2Thread thread1 = new Smart2Thread(msg1, fromDevice, PovosDetailActivity.this,
                                            phoneMac1, handler, model, "", minaHandler);
                                    thread1.start();
                                }
                                res1.getDrawable(R.drawable.device_protect);
                                // initUI and later checks read this shared flag, so it is cleared
                                // together with stopping the service.
                                ProtectService.isProtect = false;
                                Intent startIntent = new Intent(PovosDetailActivity.this, ProtectService.class);
                                stopService(startIntent);
                                Resources res = getResources();
                                Drawable drawable = res.getDrawable(R.drawable.device_protect);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                device_protect.setCompoundDrawables(null, drawable, null, null);
                            } else {
                                // One device is protected at a time. Confirming stops the service
                                // for the other device, marking isStopByReplace. It then starts
                                // the service for this device with its MAC, direct flag, password
                                // and IP.
                                AlertUtil.showDialog(this, getResources()
                                                .getString(R.string.iscontinue),
                                        getResources().getString(
                                                R.string.charge_protection_redundant_alert_1199),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                // 点击之后关闭对话框，之前的服务则失效
                                                res1.getDrawable(R.drawable.device_protect);
                                                ProtectService.isProtect = false;
                                                ProtectService.isStopByReplace = true;
                                                Intent startIntent1 = new Intent(PovosDetailActivity.this, ProtectService.class);
                                                stopService(startIntent1);
                                                Resources res2 = getResources();
                                                Drawable drawable2 = res2.getDrawable(R.drawable.device_protect);
                                                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                                                device_protect.setCompoundDrawables(null, drawable2, null, null);
                                                ProtectService.isProtect = true;
                                                ProtectService.isFirst = true;
                                                Intent startIntent = new Intent(PovosDetailActivity.this, ProtectService.class);
                                                startIntent.putExtra("mac", mac);
                                                startIntent.putExtra("direct", isDirect);
                                                startIntent.putExtra("pwd", pwd);
                                                startIntent.putExtra("userIp", model.getIp());
                                                startService(startIntent);
                                                Resources res3 = getResources();
                                                Drawable drawable3 = res3.getDrawable(R.drawable.device_protect_pressed);
                                                drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
                                                device_protect.setCompoundDrawables(null, drawable3, null, null);
                                            }
                                        });
                            }
                        } else {
                            // Sets the shared flags, then starts the service with this device's
                            // MAC, direct flag, password and IP, and shows the pressed icon.
                            ProtectService.isProtect = true;
                            ProtectService.isFirst = true;
                            Intent startIntent = new Intent(this, ProtectService.class);
                            startIntent.putExtra("mac", mac);
                            startIntent.putExtra("direct", isDirect);
                            startIntent.putExtra("pwd", pwd);
                            startIntent.putExtra("userIp", model.getIp());
                            startService(startIntent);
                            Resources res = getResources();
                            Drawable drawable = res.getDrawable(R.drawable.device_protect_pressed);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            device_protect.setCompoundDrawables(null, drawable, null, null);
                        }
                    } else {
                        // devicetype for the guide: version 4 gives "blank", 3 gives "white", 2
                        // gives "k2", and any other version "k1".
                        Intent data11 = new Intent();
                        if (model.getVersion() == 4) {
                            data11.putExtra("devicetype", "blank");
                        } else if (model.getVersion() == 3) {
                            data11.putExtra("devicetype", "white");
                        } else if (model.getVersion() == 2) {
                            data11.putExtra("devicetype", "k2");
                        } else {
                            data11.putExtra("devicetype", "k1");
                        }
                        ProtectChargeGuildDialog guildDialog = new ProtectChargeGuildDialog(PovosDetailActivity.this);
                        guildDialog.setIntent(data11);
                        guildDialog.show();
                        // Saved after the guide is shown, so it appears only once.
                        LocalInfoUtil.saveValue(this, "initInfo", "protectFlag", "yes");
                    }
                    break;
                case R.id.device_slight:
                    if (pop.isShowing()) {
                        pop.dismiss();
                    }
                    // Night light settings open once the light state is known. Otherwise settings
                    // are re-requested.
                    if (isGetLightOk) {
                        Bundle nightData = new Bundle();
                        nightData.putString("pwd", pwd);
                        nightData.putString("mac", mac);
                        nightData.putString("fastFlag", fastInfo);
                        nightData.putString("lightTimerInfo", lightTimerInfo);
                        nightData.putBoolean("isDirect", isDirect);
                        nightData.putBoolean("light_state_isOpen", light_state_isOpen);
                        Intent intentNight = new Intent();
                        intentNight.setClass(PovosDetailActivity.this, NightLightActivity.class);
                        intentNight.putExtras(nightData);
                        startActivity(intentNight);
                    } else {
                        checkData();
                        AlertUtil.nomalAlert(getResources().getString(R.string.title_alert), getResources()
                                .getString(R.string.ddinfo_get_wait), PovosDetailActivity.this);

                    }
                    break;

                case R.id.timelistBtn:
                    if (isGetInfoOk) {
                        Bundle data8 = new Bundle();
                        data8.putString("fastFlag", fastInfo);
                        data8.putString("type", "timer");
                        // The timer list lives in a static array on DeviceDetailActivity, already
                        // stripped of night light and protection entries by the settings handler.
                        // Entries go out under keys "0", "1", ... with their count in "num".
                        data8.putInt("num", DeviceDetailActivity.timeList.length);
                        data8.putString("mac", mac);
                        data8.putString("pwd", pwd);
                        data8.putBoolean("isDirect", isDirect);
                        for (int i = 0; i < DeviceDetailActivity.timeList.length; i++) {
                            data8.putString(i + "", DeviceDetailActivity.timeList[i]);
                        }
                        intent.setClass(PovosDetailActivity.this, TimerActivity.class);
                        intent.putExtras(data8);
                        startActivity(intent);
                    } else {
                        checkData();
                        AlertUtil.nomalAlert(getResources().getString(R.string.title_alert), getResources()
                                .getString(R.string.ddinfo_get_wait), PovosDetailActivity.this);

                    }

                    break;

                case R.id.delayBtn:
                    if (isGetInfoOk) {
                        // Versions 3 and 4 use the mini delay screens. With no delay set, the add
                        // screen opens with defaults of 10 for open and 30 for close. Other
                        // versions pass the remaining countdown and power state either to the add
                        // screen or to the existing-delay screen.
                        if (model.getVersion() == 3 | model.getVersion() == 4) {
                            Bundle data18 = new Bundle();
                            data18.putString("mac", mac);
                            data18.putString("pwd", pwd);
                            data18.putString("miniDelayStr", miniDelayStr);
                            if (delay == null || "".equals(delay)) {
                                data18.putString("delay_open_time_value", "10");
                                data18.putString("delay_close_time_value", "30");
                                data18.putBoolean("openState", true);
                                data18.putBoolean("closeState", true);
                                data18.putBoolean("isOpenUp", true);
                                data18.putString("delay_repeat_value", getResources().getString(R.string.humidifier_never));
                                intent.setClass(PovosDetailActivity.this, AddDelayMiniActivity.class);
                                intent.putExtras(data18);
                                startActivity(intent);
                            } else {
                                intent.setClass(PovosDetailActivity.this, DelayMiniActivity.class);
                                intent.putExtras(data18);
                                startActivity(intent);
                            }
                        } else {
                            Bundle data9 = new Bundle();
                            data9.putString("fastFlag", fastInfo);
                            data9.putLong("delayTime", delayLongTime);
                            data9.putBoolean("isOpen", isOpen);
                            data9.putString("mac", mac);
                            data9.putString("pwd", pwd);
                            data9.putBoolean("isDirect", isDirect);
                            if (delay == null || "".equals(delay)) {
                                intent.setClass(PovosDetailActivity.this, AddDelayTaskActivity.class);
                                intent.putExtras(data9);
                                startActivity(intent);
                            } else {
                                intent.setClass(PovosDetailActivity.this, DelaySettingActivity.class);
                                intent.putExtras(data9);
                                startActivity(intent);
                            }
                        }
                    } else {
                        checkData();
                        AlertUtil.nomalAlert(getResources().getString(R.string.title_alert), getResources()
                                .getString(R.string.ddinfo_get_wait), PovosDetailActivity.this);
                        return;
                    }
                    break;
                // The tip shows only while the stored "povos_waterkey" flag is true. The flag is
                // cleared first, so the tip appears at most once until something sets it again.
                case R.id.povos_water:
                    String str = "";
                    str = getResources().getString(R.string.humidifier_tips);
                    if (LocalInfoUtil.getBooleanValueFromSP(this, "povos_waterkey", "povos_waterkey")) {
                        LocalInfoUtil.saveValue(this, "povos_waterkey", "povos_waterkey", false);
                        AlertUtil.nomalAlert(getResources().getString(R.string.prompt), str, PovosDetailActivity.this);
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
     * Asks FirewareService for the firmware version only when it is still unknown and the network
     * is up. FirewareService received handler in onCreate, and case 10006 of handleMessage reads a
     * version map.
     */
    private void checkDevcieVerison() {
        if (!isGetVersionOk && NetUtil.isNetConnect()) {
            if (firewareService != null) {
                firewareService.checkDeviceVersion();
            }
        }

    }

    /**
     * Main-thread dispatcher for all replies and ticks. It first checks msg.what codes: 3518
     * readings, 1423/1424 blink, 1221 power, 323 poll, 1 not found, 12 timeout. It then switches
     * on arg1: 100 tick, 211 wireless, 111 status, 10006 version, 112 error, 113 settings.
     * Message.obtain leaves arg1 at 0, which matches no case, so what-only messages fall through
     * harmlessly. Only a 1221 message makes it return true.
     */
    @Override
    public boolean handleMessage(Message msg1) {
        // 界面已经关闭 不进行任何数据处理
        if (!isActivityOpen) {
            if (lackWaterTimer != null) {
                lackWaterTimer.cancel();
                lackWaterTimer = null;
            }
            return false;
        }

        // 获取当前的温度
        if (msg1.what == 3518) {
            // Readings: field 3 split on "#" yields key/value pairs. For "...#temp#25#humi#60.5"
            // the temperature becomes "25.0℃", because a value without a dot gets ".0", and the
            // humidity stays "60.5%". doReceviMsg forwards only five-field replies whose field 3
            // contains both "#temp" and "#humi".
            LogUtil.logMsg(this, "========povosDetail3518=====");
            String msg = (String) msg1.obj;
            String[] msgs = msg.split("%");
            String[] uas = msgs[3].split("#");
            for (int i = 0; i < uas.length; i++) {
                if ("temp".equals(uas[i])) {
                    String temp = uas[i + 1];
                    if (!temp.contains(".")) {
                        temp = temp + ".0";
                    }
                    currentTemperatureText = temp + "℃";
                    povos_temperature_textview.setText(currentTemperatureText);
                } else if ("humi".equals(uas[i])) {
                    String humi = uas[i + 1];
                    if (!humi.contains(".")) {
                        humi = humi + ".0";
                    }
                    currentHumidityText = humi + "%";
                    povos_humidity_textview.setText(currentHumidityText);
                }
            }
            temp_humi_value_ready = true;
        }

        // 每一秒闪动一次缺水图标
        if (msg1.what == 1423) {
            // Posted each second by lackWaterTimer. The task flips lackFlag after posting, so
            // successive ticks alternate between the grey and red icons.
            LogUtil.logMsg(this, "========povosDetail1085=====");
            if (lackFlag) {
                Resources res = getResources();
                Drawable drawable = res.getDrawable(R.drawable.povos_woter_grey);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                povos_water.setCompoundDrawables(null, drawable, null, null);
            } else {
                Resources res = getResources();
                Drawable drawable = res.getDrawable(R.drawable.povos_woter_red);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                povos_water.setCompoundDrawables(null, drawable, null, null);
            }
        }

        // Same alternation for the clean warning, between green and red, driven by cleanWaterTimer
        // and cleanFlag.
        if (msg1.what == 1424) {
            LogUtil.logMsg(this, "========povosDetail1085=====");
            if (cleanFlag) {
                Resources res = getResources();
                Drawable drawable = res.getDrawable(R.drawable.povosr_clean_green);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                povos_water.setCompoundDrawables(null, drawable, null, null);
            } else {
                Resources res = getResources();
                Drawable drawable = res.getDrawable(R.drawable.povosr_clean_red);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                povos_water.setCompoundDrawables(null, drawable, null, null);
            }
        }

        String info = msg1.obj + "";
        LogUtil.logMsg(this, "====back====" + info);
        // Carries a confirmed power state in obj; anything but "close" counts as on. It cancels
        // the timeout, re-enables the button, and saves the state both in the shortcut ("open" or
        // "closed") and in the device record. A shortcut for this device id must exist.
        if (msg1.what == 1221) {
            if (timeroutTimer != null) {
                timeroutTimer.cancel();
                timeroutTimer = null;
            }
            ShortCutModel shortcut = ShortcutDao.getShortcutByDeviceid(PovosDetailActivity.this, model.getId());
            device_btn.setClickable(true);
            setOpenDialog(8);
            String isOpenInfo = msg1.obj + "";
            isOpen = !"close".equals(isOpenInfo);
            if (isOpen) {
                shortcut.setIsOn("open");
                ShortcutDao.updateShortcut(PovosDetailActivity.this, shortcut);
                setDeviceBtnBG(R.drawable.device_on_btn);
                model.setStatus(isOpenInfo);
                DeviceDao.updateDevice(PovosDetailActivity.this, model);
            } else {
                shortcut.setIsOn("closed");
                ShortcutDao.updateShortcut(PovosDetailActivity.this, shortcut);
                setDeviceBtnBG(R.drawable.device_off_btn);
                model.setStatus(isOpenInfo);
                DeviceDao.updateDevice(PovosDetailActivity.this, model);
            }

            // 接受的是点击按钮信息
            return true;
        }

        // 每间隔3秒更新状态
        if (msg1.what == 323) {
            // Each 3-second poll sends a status check to the getDeviceStatus address, with mac
            // rather than phoneMac in the sender field. The answers come back as "humiack"
            // replies.
            String msg = "wan_phone%" + mac + "%" + pwd + "%check%humi";
            String fromDevice = mac + "@getDeviceStatus." + CommonMap.XMPPSERVERADDRESS;
            Smart2Thread thread = new Smart2Thread(msg, fromDevice, PovosDetailActivity.this, phoneMac, handler,
                    model, "getDeviceStatus", minaHandler);
            thread.start();
        }
        // Posted by doReceviMsg when a version_ack reply has empty version fields.
        if (msg1.what == 1) {
            if (myDialog != null) {
                myDialog.dismiss();
            }
            Toast.makeText(PovosDetailActivity.this, getResources().getString(R.string.divice_information_not_found_1202),
                    Toast.LENGTH_LONG).show();
            return false;
        }

        // The 12-second power toggle timeout. It releases the button and dialog and shows a
        // timeout toast.
        if (msg1.what == 12) {
            if (timeroutTimer != null) {
                timeroutTimer.cancel();
                timeroutTimer = null;
            }
            Toast.makeText(PovosDetailActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG)
                    .show();
            device_btn.setClickable(true);
            setOpenDialog(8);
        }
        // obj as a string; a null obj becomes "null".
        String back = msg1.obj + "";
        switch (msg1.arg1) {
            // 定时刷新状态文字
            case 100:
                // Runs every 5 seconds. For versions 3 and 4 only the alarm line is shown. For
                // other versions, an alarm alone shows the alarm, a delay alone shows delayText,
                // and both together alternate via isTimerShow. Starting from true, the first tick
                // flips it to false and shows the delay; the next tick shows the alarm.
                if (isGetInfoOk || isActivityOpen) {
                    if (model.getVersion() == 3 || model.getVersion() == 4) {
                        if (tm != null && tm.getWeek() != null && !"".equals(tm.getWeek())) {
                            String timeInfo = getResources().getString(R.string.scene_control_clock) + ":"
                                    + tm.getWeek() + tm.getTime() + tm.getState();
                            state_info_one.setVisibility(View.VISIBLE);
                            state_info.setVisibility(View.GONE);
                            state_info_one.setText(timeInfo);
                        } else {
                            state_info_one.setVisibility(View.GONE);
                            state_info.setVisibility(View.GONE);
                        }
                    } else {
                        // delayText正在倒计时
                        String timeInfo = "";
                        // 闹钟显示
                        if (tm != null && tm.getWeek() != null && !"".equals(tm.getWeek())) {
                            timeInfo = getResources().getString(R.string.scene_control_clock) + ":"
                                    + tm.getWeek() + tm.getTime() + tm.getState();
                        }

                        // 文字显示
                        if (tm != null && (delay == null || "".equals(delay) || "allen_close".equals(delay))) {
                            state_info_one.setVisibility(View.VISIBLE);
                            state_info.setVisibility(View.GONE);
                            state_info_one.setText(timeInfo);
                        }

                        // 延时只有一个
                        if (tm == null || (tm.getWeek() == null || "".equals(tm.getWeek()))) {
                            if (delay != null) {
                                state_info_one.setVisibility(View.VISIBLE);
                                state_info.setVisibility(View.GONE);
                                state_info_one.setText(delayText);
                            }
                        }


                        // 动画显示
                        if ((tm != null && tm.getWeek() != null && !"".equals(tm.getWeek()))
                                && (delay != null
                                && !"".equals(delay)
                                && !"".equals(delayText)
                                && !"allen_close".equals(delay))) {
                            isTimerShow = !isTimerShow;
                            state_info_one.setVisibility(View.GONE);
                            state_info.setVisibility(View.VISIBLE);
                            state_info.setText((isTimerShow ? timeInfo : delayText));
                        }

                    }
                }
                break;
            // 接受小机返回数据
            case 211:
                // Wireless switch reply for this MAC; field 3 "open" turns the icon on. The reply
                // that follows a user tap also shows a 33-second waiting dialog.
                if (myDialog != null) {
                    myDialog.dismiss();
                }
                isGetBrOk = true;
                String back1[] = (back).split("%");
                if (back1.length >= 2 && mac.equals(back1[1])) {
                    if (!isDirect) {
                        // 如果有mac 则是这个无线状态更新
                        if (!isDirect) {
                            isBrOpen = "open".equals(back.split("%")[3]);
                            // UI修改
                            Resources res = getResources();
                            if (isBrOpen) {
                                Drawable drawable = res.getDrawable(R.drawable.device_wifi_pressed);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                device_wifi.setCompoundDrawables(null, drawable, null, null);
                            } else {
                                Drawable drawable = res.getDrawable(R.drawable.device_wifi);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                device_wifi.setCompoundDrawables(null, drawable, null, null);
                            }
                        }

                        if (isBrClick) {
                            String waitStr = getResources().getString(R.string.wifiuping);
                            if (!isBrOpen) {
                                waitStr = waitStr
                                        + getResources().getString(R.string.timerlist_close_text);
                                waitStr = waitStr + "，" + getResources().getString(R.string.wifiwait_close);
                                ShowDialogUtil.showSuperProgressDiaglog(PovosDetailActivity.this,
                                        getResources().getString(R.string.title_alert),
                                        waitStr, 33000, new SuperProgressDialog.OnTimeOutListener() {
                                            @Override
                                            public void onTimeOut(SuperProgressDialog arg0) {
                                            }
                                        });
                            } else {
                                waitStr = waitStr
                                        + getResources().getString(R.string.timerlist_open_text);
                                waitStr = waitStr + "，" + getResources().getString(R.string.wifiwait);
                                if (DataUtil.checkMac(mac) != 1) {
                                    // For "aa-bb-cc-dd-ee-ff" the dashes are dropped, giving
                                    // "aabbccddeeff", and substring(8) keeps "eeff", which is
                                    // inserted into the hint text.
                                    String id = mac.replace("-", "");
                                    waitStr = waitStr + "。" + getResources().getString(R.string.wifi_afteropen)
                                            + id.substring(8) + getResources().getString(R.string.wifi_afteropenpwd);
                                }
                                ShowDialogUtil.showSuperProgressDiaglog(PovosDetailActivity.this,
                                        getResources().getString(R.string.title_alert),
                                        waitStr, 33000, new SuperProgressDialog.OnTimeOutListener() {
                                            @Override
                                            public void onTimeOut(SuperProgressDialog arg0) {
                                            }
                                        });
                            }
                            isBrClick = false;
                        }
                    }
                }
                break;

            // 利用定时器获取设备状态
            case 111:

                // Status replies. Those starting with "wan_server" come from the poll and leave
                // myDialog open; others answer a user command and dismiss it. A reply containing
                // "retry" does nothing beyond that except show a toast.
                if (myDialog != null && !back.startsWith("wan_server")) {
                    myDialog.dismiss();
                }
                if (back.contains("retry")) {
                    Toast.makeText(PovosDetailActivity.this, getResources().getString(R.string.humidifier_reset), Toast.LENGTH_LONG)
                            .show();
                } else if (back.endsWith("humiack")) {
                    if (myDialog != null && !back.startsWith("wan_server")) {
                        setOpenDialog(8);
                    }

                    // A field 3 without "#" answers a power toggle, handled like what 1221:
                    // "close" means off and anything else on. The method returns after it.
                    String status = back.split("%")[3];
                    if(status.split("#").length == 1){
                        isOpenfireOk = true;
                        if (timeroutTimer != null) {
                            timeroutTimer.cancel();
                            timeroutTimer = null;
                        }
                        ShortCutModel shortcut = ShortcutDao.getShortcutByDeviceid(PovosDetailActivity.this, model.getId());
                        device_btn.setClickable(true);
                        setOpenDialog(8);
                        isOpen = !"close".equals(status);
                        if (isOpen) {
                            shortcut.setIsOn("open");
                            ShortcutDao.updateShortcut(PovosDetailActivity.this, shortcut);
                            setDeviceBtnBG(R.drawable.device_on_btn);
                            model.setStatus(status);
                            DeviceDao.updateDevice(PovosDetailActivity.this, model);
                        } else {
                            shortcut.setIsOn("closed");
                            ShortcutDao.updateShortcut(PovosDetailActivity.this, shortcut);
                            setDeviceBtnBG(R.drawable.device_off_btn);
                            model.setStatus(status);
                            DeviceDao.updateDevice(PovosDetailActivity.this, model);
                        }
                        return false;
                    }

                    // Otherwise the status reads "<state>#<humidity>[#<constant flag>#<constant
                    // value>]". For "open#45#open#60" the power shows on, the water icon green and
                    // the seekbar 45. If the reply is a "wan_server" one, constant humidity also
                    // shows on at 60.
                    if ("open".equals(status.split("#")[0])) {
                        Resources res = getResources();
                        Drawable drawable = res.getDrawable(R.drawable.povos_woter_green);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        povos_water.setCompoundDrawables(null, drawable, null, null);
                        povos_water.setText(getResources().getString(R.string.humidifier_button4));
                        setDeviceBtnBG(R.drawable.device_on_btn);
                        isOpen = true;
                        isLack = false;
                        isLackFirst = true;
                        isClean = false;
                        isCleanFirst = true;
                        // Open and close clear the lack and clean states and stop both blink
                        // timers, so the icon stays green. The first-flags are reset so a later
                        // warning starts blinking again.
                        if (lackWaterTimer != null) {
                            lackWaterTimer.cancel();
                            lackWaterTimer = null;
                        }
                        if (cleanWaterTimer != null) {
                            cleanWaterTimer.cancel();
                        }
                    } else if ("close".equals(status.split("#")[0])) {
                        Resources res = getResources();
                        Drawable drawable = res.getDrawable(R.drawable.povos_woter_green);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        povos_water.setCompoundDrawables(null, drawable, null, null);
                        povos_water.setText(getResources().getString(R.string.humidifier_button4));
                        isOpen = false;
                        setDeviceBtnBG(R.drawable.device_off_btn);
                        isLack = false;
                        isLackFirst = true;
                        isClean = false;
                        isCleanFirst = true;
                        if (lackWaterTimer != null) {
                            lackWaterTimer.cancel();
                            lackWaterTimer = null;
                        }
                        if (cleanWaterTimer != null) {
                            cleanWaterTimer.cancel();
                        }
                    } else if ("lack".equals(status.split("#")[0])) {
                        LogUtil.logMsg(this, "jiashiqi== lack = " + status.split("#")[0]);
                        // "lack" shows the red water icon and warning text. It stops the clean
                        // blink before starting its own 1-second blink.
                        Resources res = getResources();
                        Drawable drawable = res.getDrawable(R.drawable.povos_woter_red);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        povos_water.setCompoundDrawables(null, drawable, null, null);
                        povos_water.setText(getResources().getString(R.string.humidifier_button44));
                        if (cleanWaterTimer != null) {
                            cleanWaterTimer.cancel();
                        }
                        isCleanFirst = true;
                        TimerTask waterTask = new TimerTask() {
                            @Override
                            public void run() {
                                Message message = Message.obtain();
                                message.what = 1423;
                                handler.sendMessage(message);
                                lackFlag = !lackFlag;
                            }
                        };
                        // Started only when no lack timer exists, so repeated polls while water is
                        // lacking do not stack timers.
                        if (lackWaterTimer == null) {
                            lackWaterTimer = new Timer();
                            lackWaterTimer.schedule(waterTask, 1000, 1000);
                        }
                    } else if ("clean".equals(status.split("#")[0])) {
                        // "clean" shows the red clean icon and stops the lack blink before
                        // starting its own.
                        Resources res = getResources();
                        Drawable drawable = res.getDrawable(R.drawable.povosr_clean_red);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        povos_water.setCompoundDrawables(null, drawable, null, null);
                        povos_water.setText(getResources().getString(R.string.humidifier_need_clean));
                        if (lackWaterTimer != null) {
                            lackWaterTimer.cancel();
                            lackWaterTimer = null;
                        }
                        TimerTask cleanTask = new TimerTask() {
                            @Override
                            public void run() {
                                Message message = Message.obtain();
                                message.what = 1424;
                                handler.sendMessage(message);
                                cleanFlag = !cleanFlag;
                            }
                        };
                        // Unlike the lack timer, the clean blink timer is created only on the
                        // first "clean" status after an open/close/lack reset. Repeated polls every 3 s
                        // then do not stack timers.
                        if (isCleanFirst) {
                            isCleanFirst = false;
                            cleanWaterTimer = new Timer();
                            cleanWaterTimer.schedule(cleanTask, 1000, 1000);
                        }
                    }
                    // Token 1 is the humidity in percent. setProgress also fires
                    // onProgressChanged, which updates humIndex and the label.
                    seekbar.setProgress(Integer.parseInt(status.split("#")[1]));
                    seekbar_txt.setText(Integer.parseInt(status.split("#")[1]) + "%");

                    // 设备设置恒湿状态初始化
                    if (back.startsWith("wan_server") && status.split("#").length > 3) {
                        // Only poll replies with more than three tokens carry the constant
                        // humidity part. Parsing it marks the constant humidity screen as ready.
                        constant_humidity_Flag = "open".equals(status.split("#")[2]);
                        last_constant_humidity_value = Integer.parseInt(status.split("#")[3]);
                        if (constant_humidity_Flag) {
                            Resources resources = getResources();
                            Drawable drawable = resources.getDrawable(R.drawable.povos_constant_humidity_on);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            povos_constant_humidity.setCompoundDrawables(null, drawable, null, null);
                        } else {
                            Resources resources = getResources();
                            Drawable drawable = resources.getDrawable(R.drawable.povos_constant_humidity_off);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            povos_constant_humidity.setCompoundDrawables(null, drawable, null, null);
                        }
                        constant_humidity_ready_Flag = true;
                    }

                } else {
                    // 无线开关状态
                    if ("open".equals(back) || "close".equals(back)) {
                        // A bare "open" or "close" body is a wireless switch state.
                        isBrOpen = "open".equals(back);
                        Resources res = getResources();
                        if (isBrOpen) {
                            Drawable drawable = res.getDrawable(R.drawable.device_wifi_pressed);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            device_wifi.setCompoundDrawables(null, drawable, null, null);
                        } else {
                            Drawable drawable = res.getDrawable(R.drawable.device_wifi);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            device_wifi.setCompoundDrawables(null, drawable, null, null);
                        }
                    }
                    String backStatus[] = back.split("%");
                    if (backStatus.length >= 2 && mac.equals(backStatus[1])) {
                        // Power reply from the device ("wan_device" or "lan_device"). When the
                        // status holds three or more comma-separated states, relayType picks one.
                        // For "open1,close2,open3" with "relay2", element 1 is "close2", so isOpen
                        // becomes false.
                        if (back.contains("rack") && (back.startsWith("wan_device") || back.startsWith("lan_device"))) {
                            isOpenfireOk = true;
                            if (timeroutTimer != null) {
                                timeroutTimer.cancel();
                                timeroutTimer = null;
                            }
                            ShortCutModel shortcut = ShortcutDao.getShortcutByDeviceid(PovosDetailActivity.this, model.getId());
                            device_btn.setClickable(true);
                            setOpenDialog(8);
                            String status = back.split("%")[3];
                            isOpen = !"close".equals(status);
                            if (status.split(",").length > 2 && "relay1".equals(relayType)) {
                                isOpen = !"close1".equals(status.split(",")[0]);
                            } else if (status.split(",").length > 2 && "relay2".equals(relayType)) {
                                isOpen = !"close2".equals(status.split(",")[1]);
                            } else if (status.split(",").length > 2 && "relay3".equals(relayType)) {
                                isOpen = !"close3".equals(status.split(",")[2]);
                            }
                            if (isOpen) {
                                shortcut.setIsOn("open");
                                ShortcutDao.updateShortcut(PovosDetailActivity.this, shortcut);
                                setDeviceBtnBG(R.drawable.device_on_btn);
                                model.setStatus(status);
                                DeviceDao.updateDevice(PovosDetailActivity.this, model);
                            } else {
                                shortcut.setIsOn("closed");
                                ShortcutDao.updateShortcut(PovosDetailActivity.this, shortcut);
                                setDeviceBtnBG(R.drawable.device_off_btn);
                                model.setStatus(status);
                                DeviceDao.updateDevice(PovosDetailActivity.this, model);
                            }


                        }
                        // Power state pushed from the server or the LAN. A "lan_device" reply
                        // matches both this block and the previous one, so both run. For version 1
                        // this block also releases the button and dialog.
                        if (back.contains("rack") && (back.startsWith("wan_server") || back.startsWith("lan_device"))) {
                            if (model.getVersion() == 1) {
                                device_btn.setClickable(true);
                                setOpenDialog(8);
                            }

                            ShortCutModel shortcut = ShortcutDao.getShortcutByDeviceid(PovosDetailActivity.this, model.getId());
                            String status = back.split("%")[3];
                            isOpen = !"close".equals(status);
                            if (status.split(",").length > 2 && "relay1".equals(relayType)) {
                                isOpen = !"close1".equals(status.split(",")[0]);
                            } else if (status.split(",").length > 2 && "relay2".equals(relayType)) {
                                isOpen = !"close2".equals(status.split(",")[1]);
                            } else if (status.split(",").length > 2 && "relay3".equals(relayType)) {
                                isOpen = !"close3".equals(status.split(",")[2]);
                            }
                            if (isOpen) {
                                shortcut.setIsOn("open");
                                ShortcutDao.updateShortcut(PovosDetailActivity.this, shortcut);
                                setDeviceBtnBG(R.drawable.device_on_btn);
                                model.setStatus(status);
                                DeviceDao.updateDevice(PovosDetailActivity.this, model);
                            } else {
                                shortcut.setIsOn("closed");
                                ShortcutDao.updateShortcut(PovosDetailActivity.this, shortcut);
                                setDeviceBtnBG(R.drawable.device_off_btn);
                                model.setStatus(status);
                                DeviceDao.updateDevice(PovosDetailActivity.this, model);
                            }
                        }
                        // Replies ending in "lack" carry the night light state in field 3. They
                        // mark the light state as known and save it to the device record.
                        if (back.endsWith("lack")) {
                            isGetLightOk = true;
                            light_state_isOpen = "open".equals(back.split("%")[3]);
                            // UI修改
                            if (light_state_isOpen) {
                                Resources res = getResources();
                                Drawable drawable = res.getDrawable(R.drawable.device_slight_pressed);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                device_slight.setCompoundDrawables(null, drawable, null, null);
                                model.setLightStatus("open");
                                DeviceDao.updateDevice(PovosDetailActivity.this, model);
                            } else {
                                Resources res = getResources();
                                Drawable drawable = res.getDrawable(R.drawable.device_slight);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                device_slight.setCompoundDrawables(null, drawable, null, null);
                                model.setLightStatus("close");
                                DeviceDao.updateDevice(PovosDetailActivity.this, model);
                            }
                        }
                    }
                }
                break;

            // 获取version状态
            case 10006:
                // Version map from FirewareService: old and new software version, hardware
                // version, release notes and two booleans. The toString calls and unboxing need
                // every key to be present.
                Map<String, Object> verMap = (Map<String, Object>) msg1.obj;
                softV = verMap.get("softwareolde").toString();
                hardV = verMap.get("hardware").toString();
                mDeviceSoftVersionNew = verMap.get("softwarenew").toString();
                mDeviceSoftInfo = verMap.get("versioncontent").toString();
                isUpdate = (Boolean) verMap.get("isUpdate");
                isShow = (Boolean) verMap.get("isShow");

                // isShow turns the info menu icon and the header dots red.
                if (isShow) {
                    Resources res1 = getResources();
                    Drawable drawable1 = res1.getDrawable(R.drawable.zigbee_node_info_red);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    scene_control_menu_info.setCompoundDrawables(drawable1, null, null, null);
                    commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_dotsred_drawable);
                } else {
                    Resources res1 = getResources();
                    Drawable drawable1 = res1.getDrawable(R.drawable.zigbee_node_info);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    scene_control_menu_info.setCompoundDrawables(drawable1, null, null, null);
                    commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_dots_drawable);
                }
                isGetVersionOk = true;
                break;

            // 设备返回的是error信息，则提醒出错
            case 112:
                // Error reply. For this MAC, and when it does not contain "pack", a timeout toast
                // shows. A "rack" error also re-enables the button and redraws the icons from the
                // unchanged state.
                if (myDialog != null) {
                    myDialog.dismiss();
                }
                setOpenDialog(8);
                String backError[] = (msg1.obj + "").split("%");
                if (backError.length >= 2 && mac.equals(backError[1])) {
                    if (!back.contains("pack")) {
                        if (back.contains("rack")) {
                            device_btn.setClickable(true);
                            setOpenDialog(8);
                            initUI();
                        }
                        Toast.makeText(PovosDetailActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG)
                                .show();
                    }
                }
                break;
            // 获取定时器数组发送的消息
            case 113:
                // Settings reply as a DeviceInfoModel; doReceviMsg posts one after parsing a timer
                // reply. When DataUtil.checkMac returns 1 or the phone is offline, the wireless
                // and light states count as known as well.
                isGetInfoOk = true;
                if (DataUtil.checkMac(mac) == 1) {
                    isGetBrOk = true;
                }
                // 如果是插座直连
                if (DataUtil.checkMac(mac) == 1 || !NetUtil.isNetConnect()) {
                    isGetInfoOk = true;
                    isGetBrOk = true;
                    isGetLightOk = true;
                }
                DeviceInfoModel dm = (DeviceInfoModel) msg1.obj;
                if (dm == null) {
                    return false;
                }

                miniDelayStr = dm.getMiniDelayStr();// 延时信息


                // These static fields on DeviceDetailActivity are shared with that screen, and the
                // timer button here reads them too.
                DeviceDetailActivity.timeLength = dm.getTimerListLength();
                DeviceDetailActivity.timeList = dm.getTimerList();

                // 无线开关信息
                if (DataUtil.checkMac(mac) != 1) {
                    isDirectBr = dm.getBrState();
                }
                List<String> list = new ArrayList<String>();
                // Splits the raw timer list three ways. The entry containing "#1024#" is kept as
                // lightTimerInfo. Entries containing "#1024#" or "#1025#" are left out of the
                // visible list. An active "#1025#" entry, one without "#unset#", sets the protect
                // icon.
                for (int i = 0; i < DeviceDetailActivity.timeList.length; i++) {
                    // 获取当前LIGHT下的夜灯状态
                    if (DeviceDetailActivity.timeList[i] != null
                            && DeviceDetailActivity.timeList[i].contains("#1024#")) {
                        lightTimerInfo = DeviceDetailActivity.timeList[i];
                    }

                    // 添加不是夜灯和不是充电保护的信息
                    if (DeviceDetailActivity.timeList[i] != null &&
                            !DeviceDetailActivity.timeList[i].contains("#1024#")
                            && !DeviceDetailActivity.timeList[i].contains("#1025#")) {
                        list.add(DeviceDetailActivity.timeList[i]);
                    }

                    // 查看是否开启充电保护定时器序列的定时器类型
                    if (DeviceDetailActivity.timeList[i] != null &&
                            DeviceDetailActivity.timeList[i].contains("#1025#")
                            && !DeviceDetailActivity.timeList[i].contains("#unset#")) {
                        final Resources res1 = getResources();
                        // 充电保护服务未运行
                        if (!DataUtil.isServiceRunning(PovosDetailActivity.this, ProtectService.class.getName())) {
                            Drawable drawable = res1.getDrawable(R.drawable.device_protect);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                    drawable.getMinimumHeight());
                            device_protect.setCompoundDrawables(null, drawable, null, null);
                            ProtectService.isProtect = false;
                        } else {// 充电保护服务存在
                            // With the service running, protection counts as over when the current
                            // time, formatted "yyyy-MM-dd-HH:mm:ss", compares greater as a string
                            // than field 5 of the entry.
                            if ((DateUtil.getNowDate("yyyy-MM-dd-HH:mm:ss").compareTo(DeviceDetailActivity.timeList[i].split("#")[5]) > 0)) {
                                Drawable drawable = res1.getDrawable(R.drawable.device_protect);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                        drawable.getMinimumHeight());
                                device_protect.setCompoundDrawables(null, drawable, null, null);
                                ProtectService.isProtect = false;

                            } else {
                                Resources res2 = getResources();
                                Drawable drawable = res2
                                        .getDrawable(R.drawable.device_protect_pressed);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                        drawable.getMinimumHeight());
                                device_protect.setCompoundDrawables(null, drawable, null, null);
                                ProtectService.isProtect = true;
                            }
                        }

                    }
                }

                // The filtered list replaces the shared array, so the timer screen and getMinTime
                // see only ordinary timers.
                String[] listInfo = new String[list.size()];
                listInfo = list.toArray(listInfo);
                DeviceDetailActivity.timeList = listInfo;
                DeviceDetailActivity.timeLength = DeviceDetailActivity.timeList.length;
                delay = dm.getDelayTime();
                // For version 1 or offline use, the device time and versions come with the
                // settings. softV keeps the text before the first "-", so "1.2-b" gives "1.2".
                if (model.getVersion() == 1 || !NetUtil.isNetConnect()) {
                    deviceTime = dm.getDeviceTime();
                    softV = dm.getSoftV().split("-")[0];
                    hardV = dm.getHardV();
                    isGetVersionOk = true;
                }
                showMiniDelay = dm.getShowMiniDelay();
                // A set delay reads "<time>----<state>". For "T----y", delayTime is "T" and
                // delayState is "y".
                if (delay != null && !"".equals(delay) && !"allen_close".equals(delay)) {

                    // write delayTime and delayState
                    delayTime = delay.split("----")[0];
                    delayState = delay.split("----")[1];
                }

                // The wireless state comes from the settings only for local or offline devices.
                // For the others, the brmode reply sets it.
                if (DataUtil.checkMac(mac) == 1 || !NetUtil.isNetConnect()) {
                    isBrOpen = "open".equals(dm.getBrState());
                }

                tm = TimerUtil.getMinTime(DeviceDetailActivity.timeList);
                if (tm != null) {
                    dataTime = tm.getDataTime();
                }

                // Versions other than 3, 4 and 7 start a countdown. With a delay set, it runs to
                // delayTime with delayState. With no delay, it is a zero-length countdown that
                // sets the button from isOpen.
                if (model.getVersion() != 3 && model.getVersion() != 4 && model.getVersion() != 7) {
                    if (delay != null && !"".equals(delay) && !"allen_close".equals(delay)) {
                        showTitle(delayTime, delayState);
                    } else {
                        showTitle(delay, isOpen ? "y" : "n");
                    }
                }
                // ui固定的
                updateUI();
                // 获取间隔多少时间信息
                getFastTimeInfo();
                isGetInfoOk = true;

                // Restarts the 5-second status text tick.
                doTimerAndDelayAnimations();

                break;

        }
        return false;
    }

    /**
     * 解析设备时间并标记时间信息已获取.
     */
    private void getFastTimeInfo() {
        // fastInfo becomes "ok" when deviceTime is empty or parses in the "yyyy-MM-dd-HH:mm:ss"
        // form. A parse failure skips the assignment and keeps the old value.
        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
            Date datePre = new Date();
            if (deviceTime != null && !"".equals(deviceTime)) {
                datePre = df.parse(deviceTime);
            }

            fastInfo = "ok";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新UI.
     */
    private void updateUI() {
        // Redraws the wireless, timer and delay icons from the fields the settings reply has just
        // filled. The timer icon is pressed when an alarm with a week value exists. The delay icon
        // is pressed when a delay exists and showMiniDelay is "y".
        if (isBrOpen) {
            Resources res = getResources();
            Drawable drawable = res.getDrawable(R.drawable.device_wifi_pressed);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            device_wifi.setCompoundDrawables(null, drawable, null, null);
        } else {
            Resources res = getResources();
            Drawable drawable = res.getDrawable(R.drawable.device_wifi);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            device_wifi.setCompoundDrawables(null, drawable, null, null);
        }

        if (tm != null && tm.getWeek() != null) {
            Resources res = getResources();
            Drawable drawable = res.getDrawable(R.drawable.device_timer_pressed);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            timelistBtn.setCompoundDrawables(null, drawable, null, null);
        } else {
            Resources res = getResources();
            Drawable drawable = res.getDrawable(R.drawable.device_timer);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            timelistBtn.setCompoundDrawables(null, drawable, null, null);
        }

        if (delay != null && !"".equals(delay) && "y".equals(showMiniDelay)) {
            Resources res = getResources();
            Drawable drawable = res.getDrawable(R.drawable.device_delay_pressed);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            delayBtn.setCompoundDrawables(null, drawable, null, null);
        } else {
            Resources res = getResources();
            Drawable drawable = res.getDrawable(R.drawable.device_delay);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            delayBtn.setCompoundDrawables(null, drawable, null, null);
        }

        // With no alarm and no delay, the alternating label is cleared.
        if (tm == null && (delay == null || "".equals(delay) || "allen_close".equals(delay))) {
            state_info.setText("");
        }

    }

    // 动画循环显示
    private void doTimerAndDelayAnimations() {
        // A cancelled Timer or TimerTask cannot be scheduled again, so both are cancelled and
        // rebuilt. The new task runs at once and then every 5 seconds, each run posting arg1 100
        // through infoThread.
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
        if (mTimer != null && mTimerTask != null) {
            mTimer.schedule(mTimerTask, 0, 5000);
        }
    }

    /**
     * 展示 delay 标题
     */
    private void showTitle(String delay, String openState) {
        // Starts a countdown to the delay time, parsed as "yyyy-MM-dd-HH:mm:ss". If the target is
        // 90 seconds ahead, DelayCount gets 90000 ms with 1000 ms ticks. Any previous countdown is
        // cancelled first. A target in the past starts nothing, and a parse error is printed
        // without starting a countdown.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        Date dateNow = new Date(System.currentTimeMillis());
        try {

            long dateNowLong = dateNow.getTime();

            // An empty delay or "allen_close" (no delay) keeps "now" as the target. This gives a
            // zero-length countdown that finishes immediately with the given state.
            if (delay != null && !delay.equals("") && !"allen_close".equals(delay)) {
                dateNow = df.parse(delay);
            }

            long dateDelayLong = dateNow.getTime();


            if (dateNowLong < dateDelayLong || dateNowLong == dateDelayLong) {

                long delayLongInit = dateDelayLong - dateNowLong;
                if (dc != null) {
                    dc.cancel();
                    dc = null;
                }
                dc = new DelayCount(delayLongInit, 1000, openState);
                dc.start();

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Intent entry point. The reply text is in the "msgBody" extra and takes the same path as all
     * other replies.
     */
    @Override
    public void doReceive(Intent intent) {
        String mContent = intent.getStringExtra("msgBody");
        doReceviMsg(mContent);
    }

    /**
     * Replies carried by an XMPP connection event take the same path.
     */
    @Override
    public void XmppConnectionEvent(XmppConnectionEvent evt) {
        doReceviMsg(evt.msg);
    }


    /**
     * Restarts polling and data loading each time the screen returns. The poll timer posts what
     * 323 after 3 seconds and every 3 seconds after that, and one 323 is also posted right away.
     * The model and password are reloaded before any command is built. The "got" flags are then
     * cleared, and settings, readings and version are requested.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // onPause cancels and nulls the timer, and a cancelled Timer cannot take new tasks, so a
        // new one is made here every time.
        if (checkStatusTimer != null) {
            checkStatusTimer.cancel();
        }
        checkStatusTimer = new Timer();
        this.checkStatusTimer.schedule(checkStatusTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = 323;
                handler.sendMessage(msg);
            }
        }, 3000, 3000);

        constant_humidity_ready_Flag = false;
        DeviceModel dm = DeviceDao.getDeviceByMac(this, mac);
        // The title comes from the stored record, so a rename made in the dialog shows once it
        // calls onResume.
        commonheadertitle.setText(dm.getName());
        model = DeviceDao.getDeviceByMac(this, mac);
        pwd = model.getPassword();
        isGetInfoOk = false;
        isGetBrOk = false;
        isGetLightOk = false;
        isGetVersionOk = false;
        if (state_info_one != null) {
            state_info_one.setText(getResources().getString(R.string.ddinfo_get));

        }
        if (state_info != null) {
            state_info.setText(getResources().getString(R.string.ddinfo_get));
        }
        Message msg = Message.obtain();
        msg.what = 323;
        handler.sendMessage(msg);
        initAutoBlackout();
        checkData();

        getHumTemp();


        this.checkDevcieVerison();

        try {
            MobclickAgent.onResume(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests a temperature and humidity reading while settings are still missing. onResume has
     * just cleared isGetInfoOk, so each resume sends it. The reply ends in "uack" and becomes what
     * 3518.
     */
    private void getHumTemp() {
        if (!isGetInfoOk) {
            String msg = "wan_phone%" + phoneMac + "%" + pwd + "%check#3032#status%uart";
            String fromDevice = mac + "@" + CommonMap.XMPPSERVERADDRESS;
            Smart2Thread thread = new Smart2Thread(msg, fromDevice, this, null, null, null, "", minaHandler);
            thread.start();
        }
    }

    /**
     * Stops the 3-second poll while the screen is hidden. The 5-second tick and the blink timers
     * keep running.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (checkStatusTimer != null) {
            checkStatusTimer.cancel();
            checkStatusTimer = null;
        }
        MobclickAgent.onPause(this);

    }

    /**
     * Called from the mTimer thread. It posts arg1 100 so the status text changes on the main
     * thread.
     */
    private void infoThread() {
        Message msg1 = Message.obtain();
        msg1.arg1 = 100;
        handler.sendMessage(msg1);
    }

    /**
     * Re-enables reply handling after onStop turned it off.
     */
    @Override
    protected void onStart() {
        isActivityOpen = true;
        super.onStart();
    }

    /**
     * Cancels the remaining timers so they stop posting to the handler once the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (checkStatusTimer != null) {
            checkStatusTimer.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (lackWaterTimer != null) {
            lackWaterTimer.cancel();
        }
        if (cleanWaterTimer != null) {
            cleanWaterTimer.cancel();
        }
    }

    /**
     * Marks the screen closed so handleMessage and doReceviMsg drop replies, and blanks the status
     * lines. onResume refills them with the loading text.
     */
    @Override
    protected void onStop() {
        isActivityOpen = false;
        delayText = "";
        if (myDialog != null) {
            myDialog.dismiss();
        }
        if (state_info_one != null) {
            state_info_one.setText("");
        }

        if (state_info != null) {
            state_info.setText("");
        }
        super.onStop();
    }

    /**
     * The back key finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 跟据mac来决定是内网还是外网，并同时获取setting的信息.
     */
    private void checkData() {
        // 内网版的情况
        if (DataUtil.checkMac(mac) == 1) {
            // Local devices, where DataUtil.checkMac returns 1: one Smart1GetInfoThread asks for
            // both the timer list ("check#total%timer") and the wireless state ("check%brmode"),
            // with userCmd as the shared prefix.
            if (!isGetInfoOk) {
                // 定时器数组
                String command1 = "wan_phone%" + mac + "%" + pwd + "%check#total%timer";
                // 无线开关的状态
                String command2 = "wan_phone%" + mac + "%" + pwd + "%check%brmode";
                String userCmd = "wan_phone%" + mac + "%" + pwd + "%";
                Smart1GetInfoThread thread1 = new Smart1GetInfoThread(command1, handler, 45398, userCmd,
                        command2, isDirect, PovosDetailActivity.this, model);
                thread1.start();
            }
        } else {
            // Online, non-direct devices ask for settings over Smart2Thread at the timetask
            // address; doReceviMsg turns the "tack" reply into arg1 113. Offline or direct devices
            // use the local info thread with the stored IP.
            if (NetUtil.isNetConnect() && !isDirect) {
                if (!isGetInfoOk) {
                    String msg = "wan_phone%" + mac + "%" + pwd + "%check#relay%timer";
                    String fromDevice = mac + "@" + "timetask" + "." + CommonMap.XMPPSERVERADDRESS;
                    Smart2Thread thread = new Smart2Thread(msg, fromDevice, PovosDetailActivity.this,
                            phoneMac, handler, model, "timetask", minaHandler);
                    thread.start();
                }
            } else {
                // 定时器数组
                if (!isGetInfoOk) {
                    String command1 = "wan_phone%" + mac + "%" + pwd + "%check#total%timer";
                    // 无线开关的状态
                    String command2 = "wan_phone%" + mac + "%" + pwd + "%check%brmode";
                    String userCmd = "wan_phone%" + mac + "%" + pwd + "%";
                    Smart1GetInfoThread thread1 = new Smart1GetInfoThread(command1, handler, 45398, userCmd,
                            command2, isDirect, PovosDetailActivity.this, model.getIp(), model);
                    thread1.start();
                }
            }
        }
    }

    /**
     * Mina reported no response: closes the current progress dialog and shows a timeout toast.
     */
    @Override
    public void doWhenTimeOut(IoSession session) {
        if (myDialog != null) {
            myDialog.dismiss();
        }
        Toast.makeText(PovosDetailActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();

    }

    @Override
    public void receiveMsg(Object msg) {
        doReceviMsg(msg + "");

    }

    /**
     * Classifies one reply and posts it to handler. Replies are dropped when the screen is stopped
     * or when field 1 is not this device's MAC. The tests run in order. A reply that ends in
     * "humiack" or "lack", or contains "rack", goes to 111 before the "tack", "back",
     * "version_ack" and "uack" checks are tried.
     */
    private void doReceviMsg(String msg) {
        LogUtil.logMsg(this, "=====doReceviMsg=back=====" + msg);
        if (msg == null) {
            return;
        }
        Message msg1 = Message.obtain();

        String back1[] = (msg).split("%");
        if (isActivityOpen && back1.length >= 2
                && mac.equals(back1[1])) {
            // 对humidifier命令进行处理
            if (msg.endsWith("humiack")) {
                msg1.arg1 = 111;
                msg1.obj = msg;
                handler.sendMessage(msg1);

            } else if (msg.endsWith("lack")) {
                msg1.arg1 = 111;
                msg1.obj = msg;
                handler.sendMessage(msg1);

            } else if (msg.contains("rack")) {
                msg1.arg1 = 111;
                msg1.obj = msg;
                handler.sendMessage(msg1);

            }

            // 对tack命令进行处理
            else if (msg.contains("tack")) {
                // 获取设备的全部定时器以及次数
                if (!msg.contains("check#")) {
                    // Only timer replies that contain "check#" are settings answers; others are
                    // ignored.
                    return;
                }

                String userCmd = "wan_phone%" + phoneMac + "%" + pwd + "%";
                // Parses the settings text into a DeviceInfoModel and hands it to case 113.
                DeviceInfoModel dim = Smart2GetInfoUtil.getSmart2Info(this, msg,
                        mac, pwd, userCmd, isDirect, model);
                msg1.arg1 = 113;
                msg1.obj = dim;
                handler.sendMessage(msg1);

            }
            // 对back命令进行处理
            else if (msg.contains("back")) {
                msg1.arg1 = 211;
                msg1.obj = msg;
                handler.sendMessage(msg1);

            } else if (msg.endsWith("version_ack")) {
                // "%#%" means the version fields are empty, so what 1 reports the device as not
                // found.
                if (msg.contains("%#%")) {
                    msg1.what = 1;
                    handler.sendMessage(msg1);
                    return;
                }
                // Field 3 reads "<soft>#<hard>". For "2.1-a#1.0", softV becomes "2.1" and hardV
                // "1.0". These fields are set directly here, not through handler.
                softV = msg.split("%")[3].split("#")[0].split("-")[0];
                hardV = msg.split("%")[3].split("#")[1];
                isGetVersionOk = true;
            } else if(msg.endsWith("uack")){
                String[] msgs = msg.split("%");
                // A reading needs exactly five fields, with both "#temp" and "#humi" in field 3.
                if(msgs.length==5 && msgs[3].contains("#temp") && msgs[3].contains("#humi")){
                    msg1.what = 3518;
                    msg1.obj = msg;
                    handler.sendMessage(msg1);
                }
            }

        }
    }

    /**
     * Alternate header. A tap on the title finishes the activity. Any touch on the back button
     * finishes it and consumes the event. The right button toggles the same popup as the standard
     * header.
     */
    @Override
    public void initHongMiHeader() {
        DeviceModel dm = DeviceDao.getDeviceByMac(this, mac);
        TextView titleTv = (TextView) findViewById(R.id.hongmi_header_title);
        titleTv.setText(dm.getName());

        titleTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        ImageButton backBtn = (ImageButton) findViewById(R.id.hongmi_header_back);
        backBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return true;
            }
        });

        ImageButton edit = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
        edit.setVisibility(View.VISIBLE);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (pop.isShowing()) {
                    pop.dismiss();
                } else {
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);

                    int xPos = dm.widthPixels
                            - (int) getResources().getDimension(R.dimen.scene_control_submenu_width)
                            / 2;

                    pop.showAsDropDown(scene_control_menu, xPos,
                            (int) getResources().getDimension(R.dimen.scene_control_submenu_y));
                }
            }
        });
    }

    /**
     * 长按夜灯按钮切换夜灯开关.
     */
    @Override
    public boolean onLongClick(View v) {
        // Toggles the night light by sending the opposite of light_state_isOpen, with an
        // 11.5-second dialog. It uses Smart2Thread when online and not direct, and Smart1Thread to
        // the stored IP otherwise. Returning false leaves the long press unconsumed, so the click
        // listener can also run on release.
        if (v.getId() == R.id.device_slight) {
            myDialog = ShowDialogUtil.showSuperProgressDiaglog(PovosDetailActivity.this,
                    getResources().getString(R.string.waiting),
                    getResources().getString(R.string.loading), 11500, new SuperProgressDialog.OnTimeOutListener() {

                        @Override
                        public void onTimeOut(final SuperProgressDialog dialog) {
                            Toast.makeText(PovosDetailActivity.this,
                                    "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                        }
                    });
            String state = null;
            if (light_state_isOpen) {
                state = "close";
            } else {
                state = "open";
            }

            if (NetUtil.isNetConnect() && !isDirect) {
                String msg = "wan_phone%" + phoneMac + "%" + pwd + "%" + state + "%light";
                String fromDevice = mac + "@" + CommonMap.XMPPSERVERADDRESS;
                Smart2Thread thread = new Smart2Thread(msg, fromDevice, PovosDetailActivity.this,
                        phoneMac, handler, model, "", minaHandler);
                thread.start();
            } else {
                String msg = "wan_phone%" + mac + "%" + pwd + "%" + state + "%light";
                Smart1Thread thread = new Smart1Thread(msg, "", "", handler, 45398, isDirect,
                        PovosDetailActivity.this, model.getIp());
                thread.start();
            }
        }
        return false;
    }


    /**
     * Sets the device button's top drawable. Bounds are set first because setCompoundDrawables
     * does not size drawables itself.
     */
    private void setDeviceBtnBG(int bgStyle) {
        Resources res = getResources();
        Drawable drawable = res.getDrawable(bgStyle);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        device_btn.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * 0 shows a 12-second loading dialog in openDialog and 8 dismisses it; other values do
     * nothing.
     */
    private void setOpenDialog(int type) {
        if (type == 8) {
            if (openDialog != null) {
                openDialog.dismiss();
            }
        } else if (type == 0) {
            openDialog = ShowDialogUtil.showSuperProgressDiaglog(PovosDetailActivity.this, getResources()
                            .getString(R.string.title_alert), getResources().getString(R.string.loading), 12000,
                    new SuperProgressDialog.OnTimeOutListener() {

                        @Override
                        public void onTimeOut(final SuperProgressDialog dialog) {
                            Toast.makeText(PovosDetailActivity.this,
                                    "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    /**
     * Countdown that keeps delayText current each second. When it ends, it applies the delay's
     * target state locally, without waiting for the device.
     */
    private class DelayCount extends CountDownTimerUtil {

        /**
         * This countdown's own target state: "y" for on, while "n" selects the close wording.
         */
        private String delayState;

        public DelayCount(long millisInFuture, long countDownInterval, String delayState) {
            super(millisInFuture, countDownInterval);
            this.delayState = delayState;
        }

        @Override
        public void onFinish() {
            // Clearing delay and delayText makes the 5-second tick stop showing the delay. "y"
            // turns the button on and stores "open"; any other value turns it off and stores
            // "close". Versions 3 and 4 also clear isGetInfoOk, so actions that need settings
            // re-request them.
            delay = null;
            delayText = null;
            Resources res = getResources();
            Drawable drawable = res.getDrawable(R.drawable.device_delay);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            delayBtn.setCompoundDrawables(null, drawable, null, null);

            if ("y".equals(delayState)) {
                setDeviceBtnBG(R.drawable.device_on_btn);

                model.setStatus("open");
                DeviceDao.updateDevice(PovosDetailActivity.this, model);
                isOpen = true;
            } else {
                setDeviceBtnBG(R.drawable.device_off_btn);

                model.setStatus("close");
                DeviceDao.updateDevice(PovosDetailActivity.this, model);
                isOpen = false;
            }
            if (model.getVersion() == 3 || model.getVersion() == 4) {
                isGetInfoOk = false;
                state_info_one.setVisibility(View.GONE);
            } else {
                state_info_one.setVisibility(View.GONE);
            }


        }

        // 每次响应变化时调用
        @Override
        public void onTick(long millisUntilFinished) {
            // Keeps the full remainder in delayLongTime, then strips whole days and hours to get
            // the seconds within the current minute. At 60000 ms or more the text shows whole
            // minutes of the full remainder; for 125000 ms that is 2. Below that it shows seconds,
            // so 45000 ms gives 45. The state word follows: the close text for "n", the open text
            // otherwise.
            delayLongTime = millisUntilFinished;
            millisUntilFinished = (millisUntilFinished - millisUntilFinished / (24 * 60 * 60 * 1000)
                    * (24 * 60 * 60 * 1000));
            millisUntilFinished = (millisUntilFinished - millisUntilFinished / (60 * 60 * 1000)
                    * (60 * 60 * 1000));
            long seconds = (millisUntilFinished - millisUntilFinished / (60 * 1000) * (60 * 1000)) / 1000;

            if (delayLongTime / 60000 > 0) {

                delayText = getResources().getString(R.string.delay) + ":"
                        + delayLongTime / 1000 / 60
                        + (getResources().getString(R.string.minutes_slow_lead_to_deviation_1206) + ("n".equals(delayState) ?
                        getResources().getString(R.string.timerlist_close_text)
                        : getResources().getString(R.string.timerlist_open_text)));

            } else {
                delayText = getResources().getString(R.string.delay) + "："
                        + seconds
                        + (getResources().getString(R.string._seconds_later_1207) + ("n".equals(delayState) ?
                        getResources().getString(R.string.timerlist_close_text)
                        : getResources().getString(R.string.timerlist_open_text)));

            }

        }
    }
}
