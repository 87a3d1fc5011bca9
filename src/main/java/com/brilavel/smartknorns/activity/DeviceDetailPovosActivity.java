/*
 * Runs the detail screen for one humidifier-type device, chosen by the "mac" intent extra, and
 * talks to it with percent-delimited command strings such as
 * "wan_phone%<id>%<pwd>%<payload>%<type>". If a network is connected and the device is not direct,
 * commands go out through Smart2Thread to a topic of the form mac@server; otherwise they go
 * through Smart1Thread or Smart1GetInfoThread. Replies come in through receiveMsg or
 * XmppConnectionEvent. doReceviMsg sorts them by suffix and posts them to the one Handler, and
 * handleMessage updates the shared state fields and views on the thread that created that Handler.
 * onResume clears the readiness flags and asks again for status, timers, temperature/humidity and
 * firmware version, so buttons that need that data show a wait alert until the replies arrive.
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
import android.view.LayoutInflater;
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
 * 保鲜器详情界面
 */
public class DeviceDetailPovosActivity extends SuperBaseActivity implements View.OnClickListener, Handler.Callback, MinaListener, MinaResponseTimeOutListener,
        View.OnLongClickListener {

    /**
     * Public and static, so every instance shares this one reference, and it points at the protect
     * button of whichever screen ran initView last.
     */
    public static TextView device_protect;

    private TextView device_btn;
    private TextView device_wifi;
    private TextView device_slight;
    private TextView povos_water;
    private TextView device_electricty;
    private TextView hongmi_header_title;

    private TextView device_share;

    private TextView device_auto;

    private TextView scene_control_menu_info;

    private View restart_line;

    private PopupWindow pop;

    private TextView scene_control_menu_edit;
    private TextView ddinfo_restart;
    private ImageButton scene_control_menu;
    private TextView device_qrcode;

    /**
     * The earliest upcoming timer, picked by TimerUtil.getMinTime from the filtered timer list in
     * the arg1 113 reply. It is null when there is none, and it drives the timer icon and the
     * clock text shown by the arg1 100 ticks.
     */
    private TimerModel tm;

    private TextView timelistBtn;
    private TextView delayBtn;

    private TextView device_yk;

    private AutoTextView state_info;
    private TextView state_info_one;

    private DeviceModel model;
    FirewareService firewareService;
    private MinaHandler minaHandler;
    private Handler handler;
    private LinearLayout smart_bg;

    /**
     * Auto-blackout row loaded by mac in initAutoBlackout. It is read only for version 20 devices
     * and is null when no row exists.
     */
    private AutoBlackoutModel abm;

    private SuperProgressDialog myDialog;
    private SuperProgressDialog openDialog;

    /**
     * Holds "y" when auto-blackout is on. initAutoBlackout sets it to "n" when no row exists for
     * this mac.
     */
    private String isAutoBlackOut;

    /**
     * The device id from the intent. It goes into every command string, and doReceviMsg, case 111,
     * case 112 and case 211 compare it with field 1 of each reply to drop replies meant for other
     * devices.
     */
    private String mac = "";
    /**
     * Device password copied from the model on each onResume. It is the third field of every
     * command, so commands sent before the first onResume carry an empty password.
     */
    private String pwd = "";
    /**
     * This phone's MAC with colons replaced by dashes and lowercased. Network (Smart2Thread)
     * commands use it as the sender id in field 1; Smart1 commands put the device mac there
     * instead.
     */
    private String phoneMac;
    /**
     * True when DataUtil reports the device as directly connected. Commands then go through
     * Smart1Thread with the model IP, and the hotspot toggle is refused.
     */
    private boolean isDirect = false;
    /**
     * The last known on/off state of the device. The switch button sends the opposite state, and
     * every confirmed reply overwrites this field.
     */
    private boolean isOpen = false;
    /**
     * Last known hotspot (brmode) state. It is set from the info reply, from case 211 and from
     * bare "open"/"close" results, and it selects the wifi icon.
     */
    private boolean isBrOpen = false;

    private String isDirectBr;
    /**
     * The device clock string from the info reply, in the yyyy-MM-dd-HH:mm:ss format. It is filled
     * only for version 1 devices or when offline, and getFastTimeInfo parses it.
     */
    private String deviceTime = "";
    private String hardV = "";
    private String softV = "";
    /**
     * Flipped on every arg1 100 tick when both a clock timer and a running delay exist, so the
     * status line alternates between them every five seconds.
     */
    private boolean isTimerShow = true;
    /**
     * True from onStart until onStop. While false, handleMessage and doReceviMsg drop their work,
     * and case 100 skips updates while the info is still missing.
     */
    private boolean isActivityOpen;
    /**
     * Set once the timer/info reply (arg1 113) has been handled. Rename, timer list, delay and
     * info-menu taps are blocked until it is true, and onResume clears it.
     */
    private boolean isGetInfoOk;
    /**
     * Set when a hotspot state is known, either from case 211 or from the info reply for
     * checkMac==1 devices or when offline. The wifi button stays locked until then.
     */
    private boolean isGetBrOk;
    /**
     * Set by the firmware result (what 10006), by a version_ack reply, or from the info reply for
     * version 1 devices or when offline. The info menu entry waits on it.
     */
    private boolean isGetVersionOk;
    /**
     * Cleared before each switch toggle and set when a single-token humiack or a device rack
     * confirms the switch.
     */
    private boolean isOpenfireOk;

    /**
     * Countdown text rebuilt by DelayCount.onTick every second. Case 100 shows it as the delay
     * half of the rotating status line, and onStop and onFinish clear it.
     */
    private String delayText = "";
    /**
     * Scheduled time, the part of the delay string before "----".
     */
    private String delayTime = "";
    /**
     * "y" or "n", the part after "----". It tells whether the device turns on or off when the
     * delay countdown ends.
     */
    private String delayState;
    private String dataTime = "";
    /**
     * The one active delay countdown. showTitle cancels any previous one before it starts a new
     * one, so two countdowns never write delayText together.
     */
    private DelayCount dc;
    /**
     * Milliseconds left on the delay countdown. onTick updates it, and the delay-setting screen
     * receives it.
     */
    private long delayLongTime = 0;
    /**
     * Five-second ticker from doTimerAndDelayAnimations that posts arg1 100 to rotate the status
     * text. It is rebuilt on every info reply and cancelled in onDestroy.
     */
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * Becomes "ok" only when getFastTimeInfo parses the device time without an exception. It is
     * passed as "fastFlag" to the timer, delay and night-light screens.
     */
    private String fastInfo = "";
    /**
     * The raw timer entry that contains "#1024#", pulled out of the timer list in case 113 and
     * passed to the night-light screen.
     */
    private String lightTimerInfo;
    private boolean isGetLightOk;
    private boolean light_state_isOpen;
    /**
     * Set when the user taps the wifi button, so the next case 211 reply shows the wait dialog
     * once and then clears the flag.
     */
    private boolean isBrClick=false;

    /**
     * Fires what 12 six seconds after a switch command. A confirmation cancels it and sets it to
     * null, so the next press makes a new Timer.
     */
    private Timer timeroutTimer;


    /**
     * Raw delay string from the info reply. When null, empty or "allen_close" there is no active
     * delay; otherwise it holds "<time>----<y|n>".
     */
    private String delay;
    /**
     * Mini-delay data from the info reply, passed on to the mini-delay screen for versions 3 and
     * 4.
     */
    private String miniDelayStr;
    /**
     * Delay icon is shown pressed only when this equals "y" and a delay string exists.
     */
    private String showMiniDelay;
    private String mDeviceSoftInfo;
    private String mDeviceSoftVersionNew;
    /**
     * The humidity target taken from the seekbar progress. getCurrentStatus sends it as the "humi"
     * payload.
     */
    private int humIndex;
    /**
     * Firmware flags from the FirewareService result. isShow turns the menu and header dots red
     * and is passed to the info screen together with isUpdate.
     */
    private boolean isUpdate;
    private boolean isShow;

    /**
     * SoundPool and the loaded sound id played on a switch press when hasMusic is enabled.
     */
    private SoundPool sp;
    private int music;

    private boolean hasMusic = true;

    /**
     * Intent extra that picks which output of a multi-output reply this screen shows ("relay1" to
     * "relay3"), and whether USB icons are used ("usb1", "usb2").
     */
    private String relayType;
    private TextView povos_constant_humidity;

    private String usbState;

    private SeekBar seekbar;
    public TextView seekbar_txt;
    /**
     * Created with the instance and cancelled in onPause and onDestroy. onPause also sets it to
     * null.
     */
    private Timer checkStatusTimer = new Timer();
    /**
     * The state requested by the latest switch press, the opposite of isOpen when the button was
     * tapped.
     */
    private String state = "";



    private LinearLayout povos_temperature_linearLayout;
    private LinearLayout povos_humidity_linearLayout;

    private TextView povos_temperature_textview;
    private TextView povos_humidity_textview;

    /**
     * Drives the red/grey blink of the water icon while the device reports "lack". It is replaced
     * by a new Timer each time blinking starts, because a cancelled Timer cannot be scheduled
     * again.
     */
    private Timer lackWaterTimer = new Timer();//缺水定时器
    private Timer cleanWaterTimer = new Timer();//需要清洁定时器
    /**
     * Flipped by the blink timer thread after each what 1423 post. It decides whether the next
     * handled tick shows grey (true) or red (false).
     */
    private boolean lackFlag=false;//缺水亮灯闪烁标志
    private boolean cleanFlag=false;//需要清洁亮灯闪烁标志


    private TimerTask checkStatusTask;
    /**
     * Whether constant-humidity mode is on, taken from field 2 of a wan_server humiack reply that
     * has more than three fields.
     */
    private boolean constant_humidity_Flag=false;
    /**
     * Last constant-humidity target from the device. It stays at 10 until a wan_server reply with
     * that field arrives, and it is passed to the setting screen.
     */
    private int last_constant_humidity_value=10;
    /**
     * Cleared on every onResume and set only by that wan_server reply. Until then, tapping the
     * constant-humidity button asks the device again instead of opening settings.
     */
    private boolean constant_humidity_ready_Flag=false;
    private boolean isLack=false;//缺水标志
    /**
     * Guards against starting more than one lack-blink timer while "lack" replies keep coming.
     * Open, close and clean replies set it back to true so blinking can start again later.
     */
    private boolean isLackFirst=true;//第一次
    private boolean isClean=false;//需要清洁标志
    private boolean isCleanFirst=true;//第一次

    /**
     * Set while a switch press is waiting. The first wan_server humiack after a press is ignored
     * and clears it, and the what 12 timeout clears it as well.
     */
    private boolean isSwitchButtonPressed=false;

    /**
     * Last formatted temperature and humidity, with units, passed to the history screens.
     */
    private String currentTemperatureText=null;
    private String currentHumidityText=null;

    /**
     * Set after the first temperature/humidity reply (what 3518). Until then, taps on either value
     * send the query again and show a wait alert.
     */
    private boolean temp_humi_value_ready=false;

    private RelativeLayout humiture_relative_layout=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOpenfireOk = false;
        handler = new Handler(this);
        minaHandler = new MinaHandler(this, this);
        // initData must run before anything reads model, mac or isDirect. FirewareService,
        // initPopViewLine and the version check further down all rely on it.
        initData();
        phoneMac = NetUtil.getMacAddress(this);
        // Normalises the phone MAC to the dash-separated lowercase form used as field 1 of network
        // commands, so "AB:CD" becomes "ab-cd".
        phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();
        setContentView(R.layout.povos_detail);

        StatusBarUtil.setColor(DeviceDetailPovosActivity.this, getResources().getColor(R.color.bamboo_green), 77);

        // The handler given here is how the firmware result comes back as what 10006.
        firewareService = new FirewareService(this, model,
                phoneMac, handler);

        humiture_relative_layout = (RelativeLayout) findViewById(R.id.humiture_relative_layout);


        // 头部按钮设置
        initCommonHeader();
        commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_dots_drawable);
        commonheaderrightbtn.setOnClickListener(this);
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(this);

        povos_temperature_linearLayout= (LinearLayout) findViewById(R.id.povos_temperature_linearLayout);
        povos_temperature_linearLayout.setOnClickListener(this);
        povos_humidity_linearLayout= (LinearLayout) findViewById(R.id.povos_humidity_linearLayout);
        povos_humidity_linearLayout.setOnClickListener(this);

        povos_temperature_textview= (TextView) findViewById(R.id.povos_temperature_textview);
        povos_humidity_textview= (TextView) findViewById(R.id.povos_humidity_textview);





        // 打开音效
        sp = SoundUtil.initSound();
        // The sound is loaded once here and played on each switch press when hasMusic allows it.
        music = SoundUtil.loadSound(this, sp, R.raw.switch_sound);

        // 界面初始化
        initView();
        initUI();
        scene_control_menu = (ImageButton) findViewById(R.id.scene_control_menu);
        initPop();
        // Runs after initPop because it toggles menu entries that initPop creates.
        initPopViewLine();

        seekbar_txt = (TextView) findViewById(R.id.seekbar_txt);

        seekbar = (SeekBar) findViewById(R.id.seekbar);


        // Sizes the slider to the pixel width of the povos_bar bitmap, decoded at the density of
        // the current resources.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.povos_bar);
        int w = bitmap.getWidth();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) seekbar
                .getLayoutParams();
        lp.width = w;
        seekbar.setLayoutParams(lp);




        // 湿度滑动条
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A new humidity target is sent only when the finger lifts, not on each progress
                // change.
                getCurrentStatus();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Progress 0 is shown as "1%" but stored and sent as 0, so the label and the value
                // sent differ at that end of the range.
                humIndex = progress;
                if(progress == 0){
                    seekbar_txt.setText(1+"%");
                }else{
                    seekbar_txt.setText(progress+"%");
                }
            }
        });




        /**
         * 50版本不显示温湿度模块
         */
        if (model.getVersion() == 50) {
            // Version 50 devices hide both the temperature/humidity block and the
            // constant-humidity button.
            humiture_relative_layout.setVisibility(View.GONE);
            povos_constant_humidity.setVisibility(View.GONE);
        }
    }

    private void getCurrentStatus() {
        // The loading dialog closes itself after 12000 ms with a timeout toast. A reply in case
        // 111, or a what 1 result, dismisses it sooner.
        myDialog = ShowDialogUtil.showSuperProgressDiaglog(
                DeviceDetailPovosActivity.this,
                getResources().getString(R.string.title_alert),
                getResources()
                        .getString(R.string.loading), 12000,
                new SuperProgressDialog.OnTimeOutListener() {

                    @Override
                    public void onTimeOut(
                            SuperProgressDialog dialog) {
                        Toast.makeText(
                                DeviceDetailPovosActivity.this,
                                ""
                                        + getResources().getString(
                                                R.string.timeout),
                                Toast.LENGTH_LONG).show();
                    }
                });
        // The humidity command goes through the network only when a connection exists and the
        // device is not direct. Otherwise Smart1Thread sends it with the model IP. The two paths
        // differ in field 1: phoneMac on the network, the device mac locally. For example,
        // humIndex 40 gives the payload "%40%humi".
        if (NetUtil.isNetConnect() && !isDirect) {

            String infoStr = "wan_phone%" + phoneMac + "%" + pwd
                    + "%" + humIndex	+ "%humi";
            String topic = mac + "@"
                    + CommonMap.XMPPSERVERADDRESS;
            Smart2Thread checkThread = new Smart2Thread(
                    infoStr, topic,
                    DeviceDetailPovosActivity.this, phoneMac,
                     handler,
                    model, "",minaHandler);
            checkThread.start();
        } else {
            String infoStr = "wan_phone%" + mac + "%"
                    + pwd + "%" + humIndex + "%humi";
            Smart1Thread st = new Smart1Thread(infoStr,
                    "", "",
                    handler, 45398,
                    isDirect, DeviceDetailPovosActivity.this, model
                    .getIp());
            st.start();
        }
    }

    private void initPopViewLine(){
        // Direct mode is checked first and wins over the version checks. Versions that match no
        // branch keep the visibility initPop set: restart shown, share hidden, auto shown.
        if (DataUtil.isDirect(this, model.getMac())) {
            ddinfo_restart.setVisibility(View.GONE);
            device_share.setVisibility(View.GONE);
            device_auto.setVisibility(View.GONE);
        } else if (model.getVersion() == 1) {

            ddinfo_restart.setVisibility(View.GONE);
            restart_line.setVisibility(View.GONE);
            device_share.setVisibility(View.GONE);
            device_auto.setVisibility(View.GONE);
        } else if (model.getVersion() == 2
                || model.getVersion() == 5) {

            ddinfo_restart.setVisibility(View.VISIBLE);
            restart_line.setVisibility(View.VISIBLE);
            device_share.setVisibility(View.GONE);
            device_auto.setVisibility(View.VISIBLE);
        }else if (model.getVersion() == 50||model.getVersion()  == 51) {

            ddinfo_restart.setVisibility(View.GONE);
            restart_line.setVisibility(View.GONE);
            device_share.setVisibility(View.VISIBLE);
            device_auto.setVisibility(View.GONE);

        }
    }

    /**
     * 初始化Popwindown窗口
     */
    private void initPop() {
        // Inflates the overflow menu, sets its entries and icons, and builds the PopupWindow. It
        // also wires the click listeners of the main-screen buttons, so it must run after
        // initView.
        LayoutInflater factory = getLayoutInflater();
        View layout=factory.inflate(R.layout.scene_control_menu, null);
        device_qrcode = (TextView) layout.findViewById(R.id.device_qrcode);
        device_qrcode.setVisibility(View.VISIBLE);
        // The QR entry opens a WebActivity whose page URL carries this device's mac as the
        // devicemac query parameter.
        device_qrcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceDetailPovosActivity.this, WebActivity.class);
                intent.putExtra("url", "http://" + CommonMap.address("vendor.example") + "/credit/index.php/Home/QrCode/index?devicemac=" + mac);
                startActivity(intent);

            }
        });
        scene_control_menu_edit = (TextView) layout.findViewById(R.id.scene_control_menu_edit);
        scene_control_menu_edit.setText(getResources().getString(R.string.ddinfo_menu_update));
        scene_control_menu_edit.setClickable(true);
        scene_control_menu_edit.setFocusable(true);

        scene_control_menu_info = (TextView) layout.findViewById(R.id.scene_control_menu_update);
        scene_control_menu_info.setText(getResources().getString(R.string.ddinfo_name_title));
        scene_control_menu_info.setClickable(true);
        scene_control_menu_info.setFocusable(true);

        restart_line = layout.findViewById(R.id.restart_line);
        ddinfo_restart = (TextView) layout.findViewById(R.id.device_restart);
        ddinfo_restart.setText(getResources().getString(R.string.ddinfo_restart));
        ddinfo_restart.setClickable(true);
        ddinfo_restart.setFocusable(true);
        ddinfo_restart.setVisibility(View.VISIBLE);

        device_share = (TextView) layout.findViewById(R.id.device_share);
        device_share.setClickable(true);
        device_share.setFocusable(true);
        device_share.setVisibility(View.GONE);
        //后面的分享竖线
        View after_share= layout.findViewById(R.id.after_share);
        after_share.setVisibility(View.VISIBLE);

        device_auto = (TextView) layout.findViewById(R.id.device_auto);
        device_auto.setClickable(true);
        device_auto.setFocusable(true);
        device_auto.setVisibility(View.VISIBLE);
        Drawable place = getResources().getDrawable(R.drawable.zigbee_node_info);
        place.setBounds(0,0,place.getMinimumWidth(),place.getMinimumHeight());
        scene_control_menu_info.setCompoundDrawables(place, null, null, null);
        Drawable editDraw = getResources().getDrawable(R.drawable.modification_name_icon);
        editDraw.setBounds(0,0,editDraw.getMinimumWidth(),editDraw.getMinimumHeight());
        scene_control_menu_edit.setCompoundDrawables(editDraw,null,null,null);
        pop = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,true);
        // A non-null background lets the PopupWindow close on an outside touch, together with
        // setOutsideTouchable.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);

        //设置popwindow可以获取焦点（这样的话，在popwindow界面时，如果按返回键，则会调用关闭popwindow的方法）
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
        device_slight.setOnLongClickListener(this);
        device_electricty.setOnClickListener(this);
        // The status line starts with the "getting info" text until the first info reply replaces
        // it.
        state_info_one.setText(getResources().getString(R.string.ddinfo_get));
    }

    /**
     * 设备详情界面快捷按钮控制
     */
    private void initUI() {
        // Draws the switch, wifi and protect icons from the current fields without asking the
        // device. case 112 calls it again to restore the switch after a failure.
        if (isOpen) {
            setDeviceBtnBG(R.drawable.devicepovos_on_btn);
        } else {
            setDeviceBtnBG(R.drawable.devicepovos_off_btn);
        }

        Resources res = this.getResources();
        if (isBrOpen) {
            Drawable drawable = res.getDrawable(R.drawable.device_wifi_pressed);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            device_wifi.setCompoundDrawables(null, drawable, null, null);
        } else {
            Drawable drawable = res.getDrawable(R.drawable.device_wifi);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            device_wifi.setCompoundDrawables(null, drawable, null, null);
        }
        // Protect shows as active only when the protection service is on and is watching this
        // exact mac. Protection held for another device shows as inactive here.
        if (ProtectService.isProtect&&mac.equals(ProtectService.compareMac)) {
            Drawable drawable = res.getDrawable(R.drawable.device_protect_pressed);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            device_protect.setCompoundDrawables(null, drawable,
                    null, null);
        } else {
            Drawable drawable = res.getDrawable(R.drawable.device_protect);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            device_protect.setCompoundDrawables(null, drawable,
                    null, null);
        }


        // relayType decides last: relay types keep the humidifier switch icons, while usb types
        // replace them with the USB on/off icons.
        if ("relay1".equals(this.relayType) || "relay2".equals(this.relayType)||"relay3".equals(this.relayType)) {
            if (isOpen) {
                setDeviceBtnBG(R.drawable.devicepovos_on_btn);
            } else {
                setDeviceBtnBG(R.drawable.devicepovos_off_btn);
            }

        } else if ("usb1".equals(this.relayType) || "usb2".equals(this.relayType)) {
            if (isOpen) {
                setDeviceBtnBG(R.drawable.device_usb_on);
            } else {
                setDeviceBtnBG(R.drawable.device_usb_off);
            }
        }
    }

    private void initAutoBlackout(){
        // Applies only to version 20. The DAO lookup still runs for every version, but the icon
        // and isAutoBlackOut change only inside the version check.
        abm = AutoBlackoutDao.getAutoBalckoutByMac(this,mac);
        if(model.getVersion() == 20){
            Resources res = this.getResources();
            if(abm != null){
                isAutoBlackOut = abm.getIsAuto();
                if(isAutoBlackOut != null && isAutoBlackOut.equals("y")){
                    Drawable drawable = res.getDrawable(R.drawable.device_protect_pressed);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    device_protect.setCompoundDrawables(null, drawable,
                            null, null);
                }else {
                    Drawable drawable = res.getDrawable(R.drawable.device_protect);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    device_protect.setCompoundDrawables(null, drawable, null, null);
                }
            }else {
                isAutoBlackOut = "n";
                Drawable drawable = res.getDrawable(R.drawable.device_protect);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                device_protect.setCompoundDrawables(null, drawable, null, null);
            }
        }
    }

    /**
     * Activity之间数据传递
     */
    private void initData() {
        // Reads the launch extras. The intent must carry extras with a "mac", and the device for
        // that mac must exist in the database, because model is read without a null check.
        Bundle bundle = new Bundle();
        Intent intent = getIntent();
        bundle = intent.getExtras();
        mac = bundle.getString("mac");

        relayType = bundle.getString("relayType");
        // A string "isOpen" extra takes priority. Any value containing "open" means on, and a
        // missing or empty value falls back to the boolean "status" extra, which defaults to
        // false.
        String status = bundle.getString("isOpen");
        if (status == null || "".equals(status)) {
            isOpen = bundle.getBoolean("status");
        } else {
            isOpen = status.contains("open") ? true : false;
        }
        LogUtil.logMsg(this, "===========DeviceDetail ===isOpen==="+isOpen);
        isDirect = DataUtil.isDirect(this, mac);
        model = DeviceDao.getDeviceByMac(this, mac);

        // The direct check is repeated with the database mac. It can only turn isDirect on, never
        // off.
        if (DataUtil.isDirect(this, model
                .getMac())) {
            isDirect = true;

        }

        // Set here as well as in onStart, so handler messages posted during onCreate are not
        // dropped.
        isActivityOpen = true;
    }

    /**
     * 界面控件初始化
     */
    private void initView() {

        // Inflates the device layout into the root FrameLayout and keeps references to its
        // buttons. state_info and the menu button are looked up in the activity tree instead.
        LayoutInflater inflater = getLayoutInflater();
        FrameLayout ll = (FrameLayout) findViewById(R.id.root);
        View myNav = inflater.inflate(R.layout.device_detail_povos, ll, true);
        device_btn = (TextView) myNav.findViewById(R.id.device_btn);
        povos_water = (TextView)myNav.findViewById(R.id.povos_water);
        povos_water.setOnClickListener(this);
        povos_constant_humidity = (TextView) myNav.findViewById(R.id.povos_constant_humidity);
        povos_constant_humidity.setOnClickListener(this);
        smart_bg = (LinearLayout) myNav.findViewById(R.id.smart_bg);
        scene_control_menu = (ImageButton) findViewById(R.id.scene_control_menu);
        timelistBtn = (TextView) myNav.findViewById(R.id.timelistBtn);
        delayBtn = (TextView) myNav.findViewById(R.id.delayBtn);
        state_info = (AutoTextView) findViewById(R.id.state_info);
        state_info_one = (TextView) findViewById(R.id.state_info_one);
        device_electricty = (TextView) myNav.findViewById(R.id.device_electricty);
        device_wifi = (TextView) myNav.findViewById(R.id.device_wifi);
        device_protect = (TextView) myNav.findViewById(R.id.device_protect);
        device_yk = (TextView) myNav.findViewById(R.id.device_yk);
        device_slight = (TextView) myNav.findViewById(R.id.device_slight);

        // Switch sound preference. It defaults to on when the "user_info" preferences have no
        // value.
        hasMusic = getSharedPreferences("user_info", MODE_PRIVATE).getBoolean("hasMusic",
                true);
    }

    @Override
    public void onClick(View v) {
        // The whole dispatch is wrapped, so any exception in a handler below is printed and the
        // tap has no further effect.
        try {
            Bundle bundle = new Bundle();
            Intent intent = new Intent();

            switch (v.getId()) {
                case R.id.commonheaderleftbtn:
                    finish();
                    break;
                case R.id.commonheaderrightbtn:

                    // The same button opens and closes the overflow menu.
                    if(pop.isShowing()){
                        pop.dismiss();
                    }else{
                        //显示Popwindown
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int screenWidth = dm.widthPixels;
                        // The x offset is the screen width minus half the submenu width, relative
                        // to the menu anchor view. For example, a width of 1080 px and a submenu
                        // of 300 px give 1080 - 150 = 930.
                        int offsetWidth = (int)this.getResources().getDimension(R.dimen.scene_control_submenu_width)/2;
                        int move = screenWidth - offsetWidth;
                        pop.showAsDropDown(scene_control_menu,move,(int)this.getResources().getDimension(R.dimen.scene_control_submenu_y));
                    }
                    break;
                case R.id.scene_control_menu_edit:

                    // Renaming needs the info reply. Without it the tap sends the info query again
                    // and shows a wait alert.
                    if (!isGetInfoOk) {
                        checkData();
                        AlertUtil.nomalAlert(
                                getResources().getString(
                                        R.string.title_alert), getResources()
                                        .getString(R.string.ddinfo_get_wait),
                                this);
                        return;
                    }
                    if(pop.isShowing()){
                        pop.dismiss();
                    }
                    bundle = new Bundle();
                    bundle.putString("name", model.getName());
                    bundle.putString("title", mac);
                    bundle.putString("type", "deviceInfo");
                    RenameDialog rd = new RenameDialog(this);
                    // Dismissing the rename dialog calls onResume directly. That reloads the model
                    // so the new name shows in the header, and it sends all status queries again.
                    rd.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            onResume();
                        }


                    });
                    rd.setBundle(bundle);
                    rd.show();
                    break;
                case R.id.device_share:
                    if(pop.isShowing()){
                        pop.dismiss();
                    }
                    bundle.putString("devicemac", model.getMac());
                    bundle.putString("flag", model.getVersion()+"");
                    intent.setClass(DeviceDetailPovosActivity.this,
                            AuthDeviceListActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);

                    break;
                case R.id.scene_control_menu_update:
                    // Opening the info screen needs both the info reply and the firmware version.
                    // A missing version starts a version check and shows the wait alert, so the
                    // user taps again later.
                    if (!isGetInfoOk) {
                        AlertUtil.nomalAlert(
                                getResources().getString(
                                        R.string.title_alert), getResources()
                                        .getString(R.string.ddinfo_get_wait),
                                this);
                        return;
                    }
                    if(pop.isShowing()){
                        pop.dismiss();
                    }
                    if (!isGetVersionOk) {
                        checkDevcieVerison();
                        AlertUtil.nomalAlert(
                                getResources().getString(
                                        R.string.title_alert), getResources()
                                        .getString(R.string.ddinfo_get_wait),
                                this);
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
                    bundle.putString("ddinfo_name", model
                            .getName());
                    bundle.putBoolean("isDirect", isDirect);
                    intent = new Intent();
                    intent.setClass(DeviceDetailPovosActivity.this,
                            DeviceDetailInfoActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    if(myDialog != null){
                        myDialog.dismiss();
                    }
                    break;
                case R.id.device_protect:
                    // The guide dialog appears once for versions 3 and 4 until "protectFlag" is
                    // saved as "yes". Every other version goes straight to the protect logic.
                    if (LocalInfoUtil.getValueFromSP(DeviceDetailPovosActivity.this, "initInfo", "protectFlag").equals("yes")
                            || (model.getVersion() != 3 && model.getVersion() != 4)) {
                        Resources res = DeviceDetailPovosActivity.this.getResources();
                        if (ProtectService.isProtect) {


                            // A second tap on the device being protected turns protection off. It
                            // sends an alarm entry marked "unset", stops ProtectService and resets
                            // the icon.
                            if (mac.equals(ProtectService.compareMac)) {
                                // checkMac==1 devices get the command through Smart1Thread with
                                // the device mac and a confirm topic. Others get it through
                                // Smart2Thread with a fresh phone MAC and a "#relay" marker in the
                                // payload.
                                if (DataUtil.checkMac(mac) == 1) {
                                    String infoStr = "wan_phone%" + mac + "%"
                                            + pwd + "%alarm#1025#y#1#n#2015-1-1-10:10:00#y#0#unset%timer";
                                    String checkTopic = "wan_phone%" + mac + "%"
                                            + pwd + "%confirm#";
                                    Smart1Thread smart1Thread = new Smart1Thread(
                                            infoStr, checkTopic, "%timer",
                                            handler, 45398,
                                            isDirect, DeviceDetailPovosActivity.this);
                                    smart1Thread.start();

                                } else {
                                    String topic = mac + "@"
                                            + CommonMap.XMPPSERVERADDRESS;
                                    String phoneMac = NetUtil.getMacAddress(this);
                                    phoneMac = phoneMac.replaceAll(":", "-")
                                            .toLowerCase();
                                    String infoStr = "wan_phone%" + phoneMac + "%"
                                            + pwd + "%alarm#1025#y#1#n#2015-1-1-10:10:10#y#0#unset#relay%timer";

                                    Smart2Thread mcuThread = new Smart2Thread(
                                            infoStr, topic,
                                            DeviceDetailPovosActivity.this, phoneMac,
                                            handler, model, "", minaHandler);
                                    mcuThread.start();
                                }

                                res.getDrawable(R.drawable.device_protect);
                                ProtectService.isProtect = false;

                                Intent serIntent = new Intent(
                                        DeviceDetailPovosActivity.this,
                                        ProtectService.class);
                                stopService(serIntent);

                                Drawable drawable = res.getDrawable(R.drawable.device_protect);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                        drawable.getMinimumHeight());
                                device_protect.setCompoundDrawables(null, drawable,
                                        null, null);
                            } else {
                                //提示框
                                DialogInterface.OnClickListener confirmClick = new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,int which) {

                                        res.getDrawable(R.drawable.device_protect);
                                        ProtectService.isProtect = false;

                                        Intent serIntent = new Intent(
                                                DeviceDetailPovosActivity.this,
                                                ProtectService.class);
                                        stopService(serIntent);

                                        Drawable drawable = res.getDrawable(R.drawable.device_protect);
                                        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                                drawable.getMinimumHeight());
                                        device_protect.setCompoundDrawables(null, drawable,
                                                null, null);
                                        ProtectService.isProtect = true;
                                        ProtectService.isFirst = true;

                                        Intent  intent = new Intent(
                                                DeviceDetailPovosActivity.this,
                                                ProtectService.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("mac", mac);
                                        bundle.putBoolean("direct", isDirect);
                                        bundle.putString("pwd", pwd);
                                        bundle.putString("userIp", model.getIp());
                                        intent.putExtras(bundle);
                                        startService(intent);
                                        drawable = res.getDrawable(R.drawable.device_protect_pressed);
                                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                        device_protect.setCompoundDrawables(null, drawable,
                                                null, null);


                                    }
                                };
                                AlertUtil.showDialog(this, getResources().getString(R.string.iscontinue), "该手机已在其他设备中开启充电保护，如果在该设备上开启将导致原先的设备充电保护无效，是否继续？", confirmClick);

                            }
                        } else {
                            // No protection is running, so ProtectService starts for this device
                            // and the icon turns pressed right away, without waiting for a device
                            // reply.
                            ProtectService.isProtect = true;
                            ProtectService.isFirst = true;

                            Intent serIntent = new Intent(DeviceDetailPovosActivity.this,
                                    ProtectService.class);
                            bundle = new Bundle();
                            bundle.putString("mac", mac);
                            bundle.putBoolean("direct", isDirect);
                            bundle.putString("pwd", pwd);
                            bundle.putString("userIp", model.getIp());

                            serIntent.putExtras(bundle);
                            startService(serIntent);

                            Drawable drawable = res.getDrawable(R.drawable.device_protect_pressed);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            device_protect.setCompoundDrawables(null, drawable,
                                    null, null);



                        }
                    }else{
                        // This branch is reached only when the guide has not been shown yet. The
                        // "devicetype" extra is chosen from the model version, and the flag is
                        // saved so the guide does not show again.
                        intent = new Intent();
                        if(model.getVersion() == 4){
                            intent.putExtra("devicetype", "blank");
                        }else if(model.getVersion() == 3){
                            intent.putExtra("devicetype", "white");
                        }else if(model.getVersion() == 2){
                            intent.putExtra("devicetype", "k2");
                        }else{
                            intent.putExtra("devicetype", "k1");
                        }
                        ProtectChargeGuildDialog pcgd = new ProtectChargeGuildDialog(DeviceDetailPovosActivity.this);
                        pcgd.setIntent(intent);
                        pcgd.show();
                        LocalInfoUtil.saveValue(this, "initInfo", "protectFlag", "yes");
                    }
                    break;
                case R.id.device_yk:
                    // If infrared remotes with the "ir_module" flag are stored for this mac, the
                    // remote list opens. Otherwise the empty IR panel opens directly.
                    List<RemoteControlModel> infraredList = RemoteControlDao.getListByMacAndFlag(this, mac,
                            "ir_module");
                    if (infraredList != null && infraredList.size() != 0) {
                        intent = new Intent(DeviceDetailPovosActivity.this, RemoteControlListActivity.class);
                        intent.putExtra("pwd", model.getPassword());
                        intent.putExtra("isDirect", model.getIsDirect());
                        intent.putExtra("mac", model.getMac());
                        intent.putExtra("flag", "ir_module");
                        startActivity(intent);
                    } else {
                        intent = new Intent(DeviceDetailPovosActivity.this, RemoteControlPanelIRActivity.class);
                        intent.putExtra("mac", mac);
                        startActivity(intent);
                    }
                    break;
                case R.id.device_btn:
                    // Starts a switch toggle. The button stays disabled and a 12 s progress dialog
                    // shows until a confirmation (what 1221, a single-token humiack, or a rack in
                    // case 111) or the 6 s what 12 timeout enables it again.
                    isOpenfireOk = false;
                    isSwitchButtonPressed=true;
                    if (hasMusic) {
                        SoundUtil.playSound(this, sp, music);
                    }

                    //改变打开设备状态之前先显示ProgressDialog
                    setOpenDialog(0);
                    device_btn.setClickable(false);
                    if (isOpen) {
                        state = "close";
                    } else {
                        state = "open";
                    }

                    // The switch command takes the same network-or-local route as the humidity
                    // command. Its payload is "%open%humi" or "%close%humi".
                    if (NetUtil.isNetConnect() && !isDirect) {
                        String infoStr = "wan_phone%" + phoneMac + "%"
                                + pwd + "%" + state + "%humi";
                        LogUtil.logMsg(this,"====send=403====="+infoStr);

                        String topic = mac + "@"
                                + CommonMap.XMPPSERVERADDRESS;
                        Smart2Thread statusThread = new Smart2Thread(
                                infoStr, topic,
                                DeviceDetailPovosActivity.this, phoneMac,
                                handler, model, "",minaHandler);
                        statusThread.start();
                    } else {
                        String infoStr = "wan_phone%" + mac + "%"
                                + pwd + "%" + state + "%humi";
                        Smart1Thread st = new Smart1Thread(infoStr,
                                "", "",
                                handler, 45398,
                                isDirect, DeviceDetailPovosActivity.this, model
                                .getIp());
                        st.start();
                    }

                    // The task runs on the Timer thread and only posts what 12, so the timeout
                    // handling runs on the Handler's thread.
                    TimerTask task = new TimerTask() {

                        @Override
                        public void run() {
                            Message msg = handler.obtainMessage();
                            msg.what = 12;
                            handler.sendMessage(msg);
                        }
                    };

                    // timeroutTimer is null after any confirmation or timeout, so a new Timer is
                    // built. A press that comes while one is pending adds a second task to the
                    // same Timer.
                    if(timeroutTimer == null){
                        timeroutTimer = new Timer();
                    }
                    timeroutTimer.schedule(task, 6000);

                    break;
                case R.id.device_slight:
                    if(pop.isShowing()){
                        pop.dismiss();
                    }
                    // The night-light screen needs the light state. It is set when a reply ending
                    // in "lack" arrives, or from the info reply for checkMac==1 devices or when
                    // offline.
                    if (!isGetLightOk) {
                        checkData();
                        AlertUtil.nomalAlert(
                                getResources().getString(
                                        R.string.title_alert), getResources()
                                        .getString(R.string.ddinfo_get_wait),
                                this);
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
                    intent.setClass(this, NightLightActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.device_electricty:
                    bundle = new Bundle();
                    bundle.putString("pwd", pwd);
                    bundle.putString("mac", mac);
                    bundle.putBoolean("isDirect", isDirect);

                    intent = new Intent();
                    intent.setClass(this, ElectricityChartActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.timelistBtn:
                    if (!isGetInfoOk) {
                        checkData();
                        AlertUtil.nomalAlert(
                                getResources().getString(
                                        R.string.title_alert), getResources()
                                        .getString(R.string.ddinfo_get_wait),
                                this);
                        return;
                    }

                    // The timer screen gets the filtered static timer list as string extras keyed
                    // "0" to "n-1", with the count under "num". Light and protect entries were
                    // removed in case 113.
                    bundle.putString("fastFlag", fastInfo);
                    bundle.putString("type", "timer");
                    bundle.putInt("num", DeviceDetailActivity.timeList.length);
                    bundle.putString("mac", this.mac);
                    bundle.putString("pwd", this.pwd);
                    bundle.putBoolean("isDirect", isDirect);
                    for (int i = 0; i < DeviceDetailActivity.timeList.length; i++) {
                        bundle.putString(Integer.toString(i),
                                DeviceDetailActivity.timeList[i]);
                    }
                    intent.setClass(DeviceDetailPovosActivity.this,
                            TimerActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.delayBtn:
                    if (!isGetInfoOk) {
                        checkData();
                        AlertUtil.nomalAlert(
                                getResources().getString(
                                        R.string.title_alert), getResources()
                                        .getString(R.string.ddinfo_get_wait),
                                this);
                        return;
                    }
                    // Versions 3 and 4 use the mini-delay screens. An existing delay opens the
                    // edit screen. With no delay, the add screen starts with open after 10, close
                    // after 30, both enabled, and no repeat.
                    if (model.getVersion() == 3||model.getVersion() == 4) {
                        bundle = new Bundle();
                        bundle.putString("mac", mac);
                        bundle.putString("pwd", pwd);
                        bundle.putString("miniDelayStr", miniDelayStr);
                        if (delay != null && !"".equals(delay)) {
                            intent.setClass(this, DelayMiniActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else {
                            bundle.putString("delay_open_time_value", "10");
                            bundle.putString("delay_close_time_value", "30");
                            bundle.putBoolean("openState", true);
                            bundle.putBoolean("closeState", true);
                            bundle.putBoolean("isOpenUp", true);
                            bundle.putString("delay_repeat_value", "永不");

                            intent.setClass(this, AddDelayMiniActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }else {
                        // Other versions get the remaining countdown time and the current on/off
                        // state. They open the delay-setting screen when a delay exists, and the
                        // add screen otherwise.
                        bundle = new Bundle();
                        bundle.putString("fastFlag", fastInfo);
                        bundle.putLong("delayTime", delayLongTime);
                        bundle.putBoolean("isOpen", isOpen);
                        bundle.putString("mac", mac);
                        bundle.putString("pwd", pwd);
                        bundle.putBoolean("isDirect", isDirect);
                        if (delay != null && !"".equals(delay)) {
                            intent.setClass(this,
                                    DelaySettingActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else {
                            intent.setClass(this, AddDelayTaskActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                    break;
                case R.id.device_wifi:
                    // The hotspot toggle needs a known current state and a non-direct device. The
                    // request is always the opposite of isBrOpen.
                    if (!isGetBrOk) {
                        AlertUtil.nomalAlert(
                                getResources().getString(
                                        R.string.title_alert), getResources()
                                        .getString(R.string.ddinfo_get_wait),
                                this);
                        return;
                    } else if (isDirect) {
                        AlertUtil.nomalAlert(
                                getResources().getString(
                                        R.string.title_alert), getResources()
                                        .getString(R.string.ddinfo_direct_unuse),
                                this);
                        return;
                    }
                    isBrClick= true;

                    String infoBr;
                    if (isBrOpen) {
                        infoBr = "close";
                    } else {
                        infoBr = "open";
                    }

                    // For checkMac==1 devices the wait dialog shows at once, 22 s for closing and
                    // 25 s for opening. The command goes through Smart1Thread with a confirm
                    // topic. Other devices get a 12 s loading dialog, and the result is handled in
                    // case 211.
                    if (DataUtil.checkMac(mac) == 1) {
                        //WIFI提示框
                        String message = getResources().getString(R.string.wifiuping);

                        if("close".equals(infoBr)){
                            message += getResources().getString(R.string.timerlist_close_text);
                            message += "，"+getResources().getString(R.string.wifiwait_close);
                            ShowDialogUtil.showSuperProgressDiaglog(this,getResources().getString(R.string.title_alert),message, 22000, new SuperProgressDialog.OnTimeOutListener() {

                                @Override
                                public void onTimeOut(SuperProgressDialog dialog) {

                                }
                            });
                        }else{
                            message += getResources().getString(R.string.timerlist_open_text);
                            message += "，"+ getResources().getString(R.string.wifiwait);
                            ShowDialogUtil.showSuperProgressDiaglog(this,getResources().getString(R.string.title_alert),message, 25000, new SuperProgressDialog.OnTimeOutListener() {

                                @Override
                                public void onTimeOut(SuperProgressDialog dialog) {

                                }
                            });
                        }

                        String infoStr = "wan_phone%" + mac + "%" + pwd
                                + "%" + infoBr + "%" + "brmode";
                        String checkTopic = "wan_phone%" + mac + "%" + pwd
                                + "%" + "confirm#";
                        Smart1Thread smart1Thread = new Smart1Thread(
                                infoStr, checkTopic, "%brmode",
                                handler, 45398,
                                isDirect, this);
                        smart1Thread.start();

                    } else{
                        myDialog = ShowDialogUtil.showSuperProgressDiaglog(
                                DeviceDetailPovosActivity.this,
                                getResources().getString(R.string.title_alert),
                                getResources()
                                        .getString(R.string.loading), 12000,
                                new SuperProgressDialog.OnTimeOutListener() {

                                    @Override
                                    public void onTimeOut(
                                            SuperProgressDialog dialog) {
                                        Toast.makeText(
                                                DeviceDetailPovosActivity.this,
                                                ""
                                                        + getResources().getString(
                                                        R.string.timeout),
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                        if (NetUtil.isNetConnect() && !isDirect) {

                            String infoStr = "wan_phone%" + phoneMac + "%" + pwd
                                    + "%" + infoBr + "%" + "brmode";
                            String topic = mac + "@"
                                    + CommonMap.XMPPSERVERADDRESS;
                            Smart2Thread brThread = new Smart2Thread(
                                    infoStr, topic,
                                    DeviceDetailPovosActivity.this, phoneMac,
                                    handler, model,
                                    "",minaHandler);
                            brThread.start();
                        } else {
                            String infoStr = "wan_phone%" + mac + "%" + pwd
                                    + "%" + infoBr + "%" + "brmode";
                            Smart1Thread st = new Smart1Thread(infoStr, "", "",
                                    handler, 45398, isDirect,
                                    DeviceDetailPovosActivity.this, model.getIp());
                            st.start();
                        }
                    }
                    break;
                case R.id.povos_water:

                    String hintStr=getResources().getString(R.string.humidifier_tips);

                    // The humidifier tips are shown while the stored "povos_waterkey" flag reads
                    // true. It is then saved as false, so later taps on the water icon do nothing.
                    if (LocalInfoUtil.getBooleanValueFromSP(DeviceDetailPovosActivity.this,
                            "povos_waterkey", "povos_waterkey")) {
                        LocalInfoUtil.saveValue(DeviceDetailPovosActivity.this,
                                "povos_waterkey", "povos_waterkey", false);
                        AlertUtil.nomalAlert(
                                getResources().getString(
                                        R.string.prompt), hintStr,
                                DeviceDetailPovosActivity.this);
                    }
                    break;

                case R.id.povos_humidity_linearLayout:
                    // Until the first temperature/humidity reply arrives, the tap sends the
                    // "check#3032#status" uart query again instead of opening history. Only
                    // doReceviMsg routes that reply, through the mina handler.
                    if(!temp_humi_value_ready){
                        AlertUtil.nomalAlert(
                                getResources().getString(
                                        R.string.title_alert), getResources()
                                        .getString(R.string.ddinfo_get_wait),
                                this);
                        /**
                         * 查温湿度
                         */
                        String infoStr = "wan_phone%" + phoneMac + "%"
                                + pwd +"%check#3032#status" + "%uart";

                        String topic = mac + "@"
                                + CommonMap.XMPPSERVERADDRESS;
                        Smart2Thread timerThread = new Smart2Thread(
                                infoStr, topic,
                                DeviceDetailPovosActivity.this, null,
                                null, null, "",minaHandler);
                        timerThread.start();
                        return;
                    }
                    bundle.putString("deviceMac",mac);
                    bundle.putString("devicePwd",pwd);
                    bundle.putString("currentHumidityText",currentHumidityText);
                    intent.putExtras(bundle);
                    intent.setClass(DeviceDetailPovosActivity.this, PovosHumidityHistory.class);
                    startActivity(intent);
                    break;
                case R.id.povos_temperature_linearLayout:
                    if(!temp_humi_value_ready){
                        AlertUtil.nomalAlert(
                                getResources().getString(
                                        R.string.title_alert), getResources()
                                        .getString(R.string.ddinfo_get_wait),
                                this);
                        /**
                         * 查温湿度
                         */
                        String infoStr = "wan_phone%" + phoneMac + "%"
                                + pwd +"%check#3032#status" + "%uart";

                        String topic = mac + "@"
                                + CommonMap.XMPPSERVERADDRESS;
                        Smart2Thread timerThread = new Smart2Thread(
                                infoStr, topic,
                                DeviceDetailPovosActivity.this, null,
                                null, null, "",minaHandler);
                        timerThread.start();
                        return;
                    }
                    bundle.putString("deviceMac",mac);
                    bundle.putString("devicePwd",pwd);
                    bundle.putString("currentTemperatureText",currentTemperatureText);
                    intent.putExtras(bundle);
                    intent.setClass(DeviceDetailPovosActivity.this, PovosTemperatureHistory.class);
                    startActivity(intent);
                    break;
                case R.id.povos_constant_humidity:
                    // Opens the settings only after a wan_server humiack that carries
                    // constant-humidity fields. Otherwise it shows the wait alert and sends the
                    // status check to the getDeviceStatus topic.
                    if(!constant_humidity_ready_Flag){
                        AlertUtil.nomalAlert(
                                getResources().getString(
                                        R.string.title_alert), getResources()
                                        .getString(R.string.ddinfo_get_wait),
                                this);
                        String infoStr = "wan_phone%" + mac + "%"
                                + pwd + "%check%"	 + "humi";

                        String topic = mac + "@getDeviceStatus."
                                + CommonMap.XMPPSERVERADDRESS;
                        Smart2Thread timerThread = new Smart2Thread(
                                infoStr, topic,
                                DeviceDetailPovosActivity.this, phoneMac,
                                handler, model,
                                "getDeviceStatus",minaHandler);
                        timerThread.start();
                        return;
                    }
                    bundle.putBoolean("isEnable", constant_humidity_Flag);
                    bundle.putInt("lastSetValue", last_constant_humidity_value);
                    bundle.putString("deviceMac", mac);
                    bundle.putString("devicePwd",pwd);
                    bundle.putString("phoneMac",phoneMac);
                    intent.putExtras(bundle);
                    intent.setClass(DeviceDetailPovosActivity.this, ConstantHumiditySettingActivity.class);
                    startActivity(intent);
                    break;


                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void checkDevcieVerison() {
        // Asks FirewareService only once per resume and only when a network is connected. The
        // result comes back to handleMessage as what 10006.
        if(!isGetVersionOk){
            if (NetUtil.isNetConnect()) {
                if (null != firewareService) {
                    firewareService.checkDeviceVersion();
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Once the screen has stopped, every message is dropped and the lack blink timer is
        // cancelled, so no view is touched while it is not visible. The clean blink timer keeps
        // running.
        if(!isActivityOpen){
            if(lackWaterTimer!=null){
                lackWaterTimer.cancel();
            }
            return false;
        }
        // Checks on msg.what come first. The blocks for 3518, 1423, 1424 and 323 do not return, so
        // such messages also reach the arg1 switch, where arg1 0 falls to default.
        if(msg.what==3518){
            LogUtil.logMsg(this, "========povosDetail3518=====");
            // The value follows its key in field 3 split on "#", and a missing decimal point gets
            // ".0". For example, the tokens "temp","25","humi","60.5" give "25.0℃" and "60.5%". A
            // key in the last position would have no following token.
            String[] s1=((String) msg.obj).split("%");
            String[] s2=s1[3].split("#");
            for (int i = 0; i < s2.length; i++) {
                if("temp".equals(s2[i])){
                    String temperateText = s2[i+1];
                    if (!temperateText.contains(".")) {
                        temperateText += ".0";
                    }
                    currentTemperatureText = temperateText + "℃";
                    povos_temperature_textview.setText(currentTemperatureText);

                }else if("humi".equals(s2[i])){
                    String humidityText = s2[i+1];
                    if (!humidityText.contains(".")) {
                        humidityText += ".0";
                    }
                    currentHumidityText = humidityText + "%";
                    povos_humidity_textview.setText(humidityText + "%");

                }
            }
            temp_humi_value_ready=true;
        }
        /**
         * 缺水亮灯闪烁
         */
        if(msg.what==1423){
            LogUtil.logMsg(this, "========povosDetail1085=====");
            // Each tick shows the opposite frame: grey when lackFlag is true, red when it is
            // false. The timer thread flips the flag after posting, so the icon alternates once
            // per second.
            if(lackFlag){
                Drawable drawable = getResources().getDrawable(
                        R.drawable.povos_woter_grey);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                povos_water.setCompoundDrawables(null, drawable,
                        null, null);
            }else{
                Drawable drawable = getResources().getDrawable(
                        R.drawable.povos_woter_red);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                povos_water.setCompoundDrawables(null, drawable, null, null);
            }
        }
        /**
         * 需要清洁亮灯
         */
        if(msg.what==1424){
            LogUtil.logMsg(this, "========povosDetail1085=====");
            // Same alternation for the clean warning, between the green and red clean icons,
            // driven by cleanFlag.
            if(cleanFlag){
                Drawable drawable = getResources().getDrawable(
                        R.drawable.povosr_clean_green);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                povos_water.setCompoundDrawables(null, drawable,
                        null, null);
            }else{
                Drawable drawable = getResources().getDrawable(
                        R.drawable.povosr_clean_red);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                povos_water.setCompoundDrawables(null, drawable, null, null);
            }
        }
        // The payload as a string, or "null" when the message carries no object. The arg1 cases
        // below test it with contains, startsWith and endsWith.
        String backStr = msg.obj + "";

        LogUtil.logMsg(this, "====back===="+backStr);
        // A direct switch result carrying "open" or "close". Anything other than "close" counts as
        // on. The shortcut row and the device row are both updated, and the shortcut must exist
        // for the model id.
        if (msg.what == 1221) {
            if (timeroutTimer != null) {
                timeroutTimer.cancel();
                timeroutTimer = null;
            }
            if (myDialog != null && myDialog.isShowing()) {
                myDialog.dismiss();
            }
            ShortCutModel shortCutModel = ShortcutDao.getShortcutByDeviceid(this, model.getId());

            device_btn.setClickable(true);
            setOpenDialog(8);
            String infoB = "" + msg.obj;
            isOpen = infoB.equals("close") ? false : true;
            if (isOpen) {
                shortCutModel.setIsOn("open");
                ShortcutDao.updateShortcut(this, shortCutModel);
                setDeviceBtnBG(R.drawable.devicepovos_on_btn);
                model.setStatus(infoB);
                DeviceDao.updateDevice(DeviceDetailPovosActivity.this, model);
            } else {
                shortCutModel.setIsOn("closed");
                ShortcutDao.updateShortcut(this, shortCutModel);
                setDeviceBtnBG(R.drawable.devicepovos_off_btn);
                model.setStatus(infoB);
                DeviceDao.updateDevice(DeviceDetailPovosActivity.this, model);
            }
            return true;
        }
        // Posted by onResume. It sends the "%check%humi" status query to the getDeviceStatus
        // topic, and the humiack reply is handled in case 111.
        if (msg.what == 323) {
            String infoStr = "wan_phone%" + mac + "%"
                    + pwd + "%check%"	 + "humi";

            String topic = mac + "@getDeviceStatus."
                    + CommonMap.XMPPSERVERADDRESS;
            Smart2Thread timerThread = new Smart2Thread(
                    infoStr, topic,
                    DeviceDetailPovosActivity.this, phoneMac,
                    handler, model, "getDeviceStatus",minaHandler);
            timerThread.start();
        }

        // Posted by doReceviMsg when a version_ack arrives with an empty "%#%" payload. It closes
        // the dialog and reports that the humidifier was not found.
        if (msg.what == 1) {
            if(myDialog != null){
                myDialog.dismiss();
            }
            Toast.makeText(this,
                    getResources().getString(R.string.humidifier_not_find),
                    Toast.LENGTH_LONG).show();
            return false;
        }

        // Switch timeout, six seconds after a press with no confirmation. It clears the pending
        // flag and timer and enables the button again so the user can retry.
        if (msg.what == 12) {

            if (timeroutTimer != null) {
                timeroutTimer.cancel();
                timeroutTimer = null;
            }

            isSwitchButtonPressed=false;
            Toast.makeText(this,
                    getResources().getString(R.string.timeout),
                    Toast.LENGTH_LONG).show();
            device_btn.setClickable(true);
            setOpenDialog(8);
        }

        // Firmware result from FirewareService. isShow marks the menu entry and the header dots
        // red. The map must hold every key read here, because each one is dereferenced.
        if (msg.what == 10006) {// 获取固件信息成功
            Map<String, Object> maps = (Map<String, Object>) msg.obj;
            softV = maps.get("softwareolde").toString();
            hardV = maps.get("hardware").toString();
            mDeviceSoftVersionNew = maps.get("softwarenew").toString();
            mDeviceSoftInfo = maps.get("versioncontent").toString();
            isUpdate = (Boolean) maps.get("isUpdate");
            isShow = (Boolean) maps.get("isShow");
            if (isShow) {
                Drawable drawable = getResources().getDrawable(R.drawable.zigbee_node_info_red);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                scene_control_menu_info.setCompoundDrawables(drawable, null, null, null);
                commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_dotsred_drawable);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.zigbee_node_info);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                scene_control_menu_info.setCompoundDrawables(drawable, null, null, null);
                commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_dots_drawable);
            }

            isGetVersionOk = true;
            return false;
        }



        // Replies from doReceviMsg and the Smart threads carry their kind in arg1: 113 info, 100
        // ticker, 111 status or ack, 112 failure, 211 hotspot.
        switch (msg.arg1) {
            case 113://获取设备信息
                isGetInfoOk = true;
                // For checkMac==1 devices, or when offline, the info reply also counts as the
                // hotspot and light answer, so those buttons unlock together.
                if (DataUtil.checkMac(mac) == 1) {
                    isGetBrOk = true;
                }
                if (DataUtil.checkMac(mac) == 1||!NetUtil.isNetConnect()) {
                    isGetInfoOk = true;
                    isGetBrOk = true;
                    isGetLightOk = true;
                }

                // 回来的信息放入infoModel类中
                DeviceInfoModel infoModel = (DeviceInfoModel) msg.obj;
                // A null model returns early, but the readiness flags above are already set.
                if (null == infoModel) {
                    return false;
                }
                miniDelayStr = infoModel.getMiniDelayStr();
                // The timer list is stored in static DeviceDetailActivity fields, shared with that
                // screen, and then replaced below by a filtered copy.
                DeviceDetailActivity.timeLength = infoModel
                        .getTimerListLength();
                DeviceDetailActivity.timeList = infoModel.getTimerList();
                if (DataUtil.checkMac(mac) != 1) {
                    isDirectBr = infoModel.getBrState();
                }

                // 分离出灯的定时信息
                List<String> timeInfo = new ArrayList<String>();
                // Sorts each timer entry: "#1024#" entries are the night-light timer, "#1025#"
                // entries without "#unset#" are the protect alarm, and all other entries stay in
                // the clock list.
                for (int i = 0; i < DeviceDetailActivity.timeList.length; i++) {
                    if (DeviceDetailActivity.timeList[i] != null
                            && DeviceDetailActivity.timeList[i].contains("#1024#")) {
                        lightTimerInfo = DeviceDetailActivity.timeList[i];
                    }
                    if (DeviceDetailActivity.timeList[i] != null
                            && !DeviceDetailActivity.timeList[i].contains("#1024#")
                            && !DeviceDetailActivity.timeList[i].contains("#1025#")) {
                        timeInfo.add(DeviceDetailActivity.timeList[i]);
                    }
                    if (DeviceDetailActivity.timeList[i] != null
                            && DeviceDetailActivity.timeList[i].contains("#1025#")&&!DeviceDetailActivity.timeList[i].contains("#unset#")){

                        final Resources res = this.getResources();
                        // When ProtectService runs, the alarm's field 5, its end timestamp, is
                        // compared as a string with the current time. If now is later, protection
                        // counts as ended and the icon resets.
                        if (DataUtil.isServiceRunning(DeviceDetailPovosActivity.this,
                                ProtectService.class.getName())) {
                            String nowDateStr = DateUtil.getNowDate("yyyy-MM-dd-HH:mm:ss");
                            if(nowDateStr.compareTo(DeviceDetailActivity.timeList[i].split("#")[5])>0){
                                Drawable drawable = res
                                        .getDrawable(R.drawable.device_protect);
                                drawable.setBounds(0, 0,
                                        drawable.getMinimumWidth(),
                                        drawable.getMinimumHeight());
                                device_protect.setCompoundDrawables(null,
                                        drawable, null, null);
                                ProtectService.isProtect=false;
                            }else{
                                Drawable drawable = res
                                        .getDrawable(R.drawable.device_protect_pressed);
                                drawable.setBounds(0, 0,
                                        drawable.getMinimumWidth(),
                                        drawable.getMinimumHeight());
                                device_protect.setCompoundDrawables(null,
                                        drawable, null, null);
                                ProtectService.isProtect=true;
                            }

                        }else {
                            Drawable drawable = res
                                    .getDrawable(R.drawable.device_protect);
                            drawable.setBounds(0, 0,
                                    drawable.getMinimumWidth(),
                                    drawable.getMinimumHeight());
                            device_protect.setCompoundDrawables(null,
                                    drawable, null, null);
                            ProtectService.isProtect=false;
                        }

                    }
                }
                // The static list now holds only clock timers, so the timer screen and getMinTime
                // never see light or protect entries.
                DeviceDetailActivity.timeList = timeInfo
                        .toArray(new String[timeInfo.size()]);
                DeviceDetailActivity.timeLength = DeviceDetailActivity.timeList.length;
                delay = infoModel.getDelayTime();

                // Version 1 devices, and any device while offline, report version data in the info
                // reply. softV keeps the text before the first "-", so "2.1-b3" becomes "2.1".
                if (model.getVersion() == 1
                        || !NetUtil.isNetConnect()) {

                    // 获取版本号
                    deviceTime = infoModel.getDeviceTime();
                    softV = infoModel.getSoftV().split("-")[0];
                    hardV = infoModel.getHardV();
                    isGetVersionOk = true;
                }

                // 加载要显示的mini定时
                showMiniDelay = infoModel.getShowMiniDelay();

                // An active delay looks like "<yyyy-MM-dd-HH:mm:ss>----y". The first part is the
                // time it fires and the second says whether it opens ("y") or closes.
                if(delay != null && !"".equals(delay) && !"allen_close".equals(delay)){
                    String[] de = delay.split("----");
                    delayTime = de[0];
                    delayState = de[1];


                }

                if (DataUtil.checkMac(mac) == 1
                        || !NetUtil.isNetConnect()) {
                    isBrOpen = "open".equals(infoModel.getBrState()) ? true : false;
                }
                // Picks the nearest clock timer from the filtered list. Its week, time and state
                // text feed the status line in case 100.
                TimerModel m = TimerUtil
                        .getMinTime(DeviceDetailActivity.timeList);
                tm = m;
                if (tm != null) {
                    dataTime = tm.getDataTime();
                }
                // Versions 3, 4 and 7 get no countdown. Others start one from the delay time. With
                // no active delay, showTitle gets the raw delay, which makes a zero-length
                // countdown.
                if (model.getVersion() != 3&&model.getVersion() != 4&&model.getVersion() != 7) {
                    if(delay != null && !"".equals(delay) && !"allen_close".equals(delay)){
                        showTitle(delayTime, delayState);
                    }else{
                        if(isOpen){
                            showTitle(delay, "y");
                        }else{
                            showTitle(delay, "n");
                        }

                    }
                }
                // Icons first, then the device-time check, and the ticker last, so the first arg1
                // 100 tick already sees tm and delay.
                updateUI();
                getFastTimeInfo();
                isGetInfoOk = true;
                doTimerAndDelayAnimations();
                break;
            case 100:
                // Ticks are skipped only when the info is still missing and the screen is stopped.
                if(!isGetInfoOk){
                    if(!isActivityOpen){
                        return false;
                    }
                }
                // Versions 3 and 4 show only the clock timer, and hide both status views when
                // there is none.
                if (model.getVersion() == 3||model.getVersion() == 4) {
                    if(tm == null || tm.getWeek() == null || "".equals(tm.getWeek())){
                        state_info_one.setVisibility(View.GONE);
                        state_info.setVisibility(View.GONE);
                        return false;
                    }
                    String text = tm.getWeek();
                    String time = tm.getTime();
                    String state = tm.getState();
                    String textShow = getResources().getString(R.string.scene_control_clock)+":"+ text + time + state;
                    state_info_one.setVisibility(View.VISIBLE);
                    state_info.setVisibility(View.GONE);
                    state_info_one.setText(textShow);
                }else {

                    String text = "";
                    String textShow = "";
                    String time = "";
                    String state = "";
                    if(tm != null && tm.getWeek() != null && !"".equals(tm.getWeek())){
                        text = tm.getWeek();
                        time = tm.getTime();
                        state = tm.getState();
                        textShow = getResources().getString(R.string.scene_control_clock)+":"+ text + time + state;

                    }
                    if (tm != null && (delay == null || "".equals(delay) || "allen_close".equals(delay))) {

                        state_info_one.setVisibility(View.VISIBLE);
                        state_info.setVisibility(View.GONE);
                        state_info_one.setText(textShow);

                    }

                    if ((tm == null || tm.getWeek() == null || "".equals(tm.getWeek())) && delay != null) {
                        state_info_one.setVisibility(View.VISIBLE);
                        state_info.setVisibility(View.GONE);
                        state_info_one.setText(delayText);
                    }
                    // With both a clock timer and a running delay, isTimerShow flips on every
                    // five-second tick, so the scrolling view alternates between the two texts.
                    if (tm != null && tm.getWeek() != null && !"".equals(tm.getWeek())) {
                        if(delay != null && !"".equals(delay) && !"".equals(delayText) && !"allen_close".equals(delay)){
                            isTimerShow = !isTimerShow;
                            state_info_one.setVisibility(View.GONE);
                            state_info.setVisibility(View.VISIBLE);
                            state_info.setText(isTimerShow ? textShow : delayText);
                        }
                    }
                }
                break;
            case 111:
                // Replies pushed by the server (wan_server) leave the loading dialog open. Only
                // direct replies close it.
                if (myDialog != null&&!backStr.startsWith("wan_server")) {
                    myDialog.dismiss();
                }

                if(backStr.contains("retry")){
                    setOpenDialog(8);
                    Toast.makeText(DeviceDetailPovosActivity.this,
                            getResources().getString(R.string.humidifier_reset),
                            Toast.LENGTH_LONG).show();
                    return false;
                }else if (backStr.endsWith("humiack")) {
                    if(backStr.startsWith("wan_server")&&isSwitchButtonPressed){
                        isSwitchButtonPressed = false;
                        return false;
                    }
                    if(myDialog != null&&!backStr.startsWith("wan_server")){
                        setOpenDialog(8);
                    }

                    // Field 3 is the payload. A single token is a plain switch result. Otherwise
                    // it is "state#humidity[#mode#value]", for example "lack#40#open#55".
                    String str = backStr.split("%")[3];
                    if(str.split("#").length==1){
                        isOpenfireOk = true;
                        if(timeroutTimer != null){
                            timeroutTimer.cancel();
                            timeroutTimer = null;
                        }
                        ShortCutModel scm = ShortcutDao.getShortcutByDeviceid(this, model.getId());
                        device_btn.setClickable(true);
                        setOpenDialog(8);
                        isOpen = str.equals("close") ? false : true;
                        if(isOpen){
                            scm.setIsOn("open");
                            ShortcutDao.updateShortcut(this, scm);
                            setDeviceBtnBG(R.drawable.devicepovos_on_btn);
                            model.setStatus(str);
                            DeviceDao.updateDevice(this, model);
                        }else{
                            scm.setIsOn("closed");
                            ShortcutDao.updateShortcut(this, scm);
                            setDeviceBtnBG(R.drawable.devicepovos_off_btn);
                            model.setStatus(str);
                            DeviceDao.updateDevice(this, model);
                        }
                        return false;
                    }else{
                        // "open" and "close" show the normal green water icon, set isOpen, clear
                        // the lack and clean states, and stop both blink timers so a warning does
                        // not keep flashing.
                        if ("open".equals(str.split("#")[0])) {
                            Drawable drawable = getResources().getDrawable(
                                    R.drawable.povos_woter_green);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                    drawable.getMinimumHeight());
                            povos_water.setCompoundDrawables(null, drawable,
                                    null, null);
                            povos_water.setText(getResources().getString(R.string.humidifier_button4));
                            setDeviceBtnBG(R.drawable.devicepovos_on_btn);
                            isOpen = true;
                            isLack=false;
                            isLackFirst=true;
                            isClean=false;
                            isCleanFirst=true;
                            if(lackWaterTimer!=null){
                                lackWaterTimer.cancel();
                            }
                            if(cleanWaterTimer!=null){
                                cleanWaterTimer.cancel();
                            }


                        } else if ("close".equals(str.split("#")[0])) {
                            Drawable drawable = getResources().getDrawable(
                                    R.drawable.povos_woter_green);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                    drawable.getMinimumHeight());
                            povos_water.setCompoundDrawables(null, drawable,
                                    null, null);
                            povos_water.setText(getResources().getString(R.string.humidifier_button4));
                            isOpen = false;
                            setDeviceBtnBG(R.drawable.devicepovos_off_btn);
                            isLack=false;
                            isLackFirst=true;
                            isClean=false;
                            isCleanFirst=true;
                            if(lackWaterTimer!=null){
                                lackWaterTimer.cancel();
                            }
                            if(cleanWaterTimer!=null){
                                cleanWaterTimer.cancel();
                            }

                        }else if("lack".equals(str.split("#")[0])){
                            Drawable drawable = getResources().getDrawable(
                                    R.drawable.povos_woter_red);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                    drawable.getMinimumHeight());
                            povos_water.setCompoundDrawables(null, drawable,
                                    null, null);
                            povos_water.setText(getResources().getString(R.string.humidifier_button44));

                            if(cleanWaterTimer!=null){
                                cleanWaterTimer.cancel();
                            }
                            isCleanFirst=true;
                            // 闪烁定时器
                            TimerTask task=new TimerTask() {

                                @Override
                                public void run() {
                                    Message message = Message.obtain();
                                    message.what=1423;
                                    handler.sendMessage(message);
                                    lackFlag=!lackFlag;
                                }
                            };
                            // Only the first "lack" in a row starts a blinking Timer. Repeated
                            // "lack" replies keep the one already running.
                            if(isLackFirst){
                                isLackFirst=false;
                                lackWaterTimer=new Timer();
                                lackWaterTimer.schedule(task, 1000,1000);
                            }
                        }else if("clean".equals(str.split("#")[0])){
                            Drawable drawable = getResources().getDrawable(
                                    R.drawable.povosr_clean_red);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                    drawable.getMinimumHeight());
                            povos_water.setCompoundDrawables(null, drawable,
                                    null, null);
                            povos_water.setText("需要清洁");
                            if(lackWaterTimer!=null){
                                lackWaterTimer.cancel();
                            }
                            isLackFirst=true;

                            // 闪烁定时器
                            TimerTask task=new TimerTask() {
                                @Override
                                public void run() {
                                    Message message = Message.obtain();
                                    message.what=1424;
                                    handler.sendMessage(message);
                                    cleanFlag=!cleanFlag;
                                }
                            };
                            if(isCleanFirst){
                                isCleanFirst=false;
                                cleanWaterTimer=new Timer();
                                cleanWaterTimer.schedule(task, 1000,1000);
                            }

                        }
                        // Field 1 is the humidity target, shown as at least 1% and pushed into the
                        // seekbar. A non-numeric value throws NumberFormatException.
                        if (Integer.parseInt(str.split("#")[1])==0){
                            seekbar_txt.setText(1+"%");
                        }else{
                            seekbar_txt.setText(Integer.parseInt(str.split("#")[1])+"%");
                        }
                        seekbar.setProgress(Integer.parseInt(str.split("#")[1]));
                        // Only wan_server replies with more than three fields carry
                        // constant-humidity data. For "lack#40#open#55" the mode is on and the
                        // last value is 55.
                        if(backStr.startsWith("wan_server")&&str.split("#").length>3){
                            constant_humidity_Flag = "open".equals(str.split("#")[2]) ? true : false;
                            last_constant_humidity_value = Integer.parseInt(str.split("#")[3]);
                            if(constant_humidity_Flag){
                                Drawable drawable = getResources().getDrawable(R.drawable.povos_constant_humidity_on);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                povos_constant_humidity.setCompoundDrawables(null, drawable, null, null);
                            }else{
                                Drawable drawable = getResources().getDrawable(R.drawable.povos_constant_humidity_off);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                povos_constant_humidity.setCompoundDrawables(null, drawable, null, null);
                            }
                            constant_humidity_ready_Flag=true;
                        }
                        return false;
                    }
                }
                // A bare "open" or "close" result is treated as the hotspot state and only redraws
                // the wifi icon.
                if(("" + msg.obj).equals("open") || ("" + msg.obj).equals("close")) {
                    isBrOpen = ("" + msg.obj).equals("open") ? true : false;
                    Resources res = this.getResources();
                    if (isBrOpen) {
                        Drawable drawable = res.getDrawable(R.drawable.device_wifi_pressed);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                drawable.getMinimumHeight());
                        device_wifi.setCompoundDrawables(null, drawable, null, null);

                    } else {
                        Drawable drawable = res.getDrawable(R.drawable.device_wifi);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                drawable.getMinimumHeight());
                        device_wifi.setCompoundDrawables(null, drawable, null, null);
                    }
                }


                String myType = "" + msg.obj;
                String[] info = myType.split("%");

                // The other branches need "wan_..%mac%pwd%state%type". A reply with fewer than two
                // fields, or for another mac, is ignored.
                if (info.length < 2) {
                    return false;
                }
                // 0 wan_phone 1 mac 2 pwd 3 status 4 type
                if (!mac.equals(info[1])) {
                    return false;
                }
                // A rack from the device confirms the switch. For multi-output payloads with more
                // than two comma-separated parts, relayType picks which part counts. For example,
                // relay2 with "open1,close2,open3" reads "close2", so the switch is off.
                if (backStr.contains("rack")
                        && (backStr.startsWith("wan_device")||backStr.startsWith("lan_device"))) {
                    isOpenfireOk = true;
                    if(timeroutTimer != null){
                        timeroutTimer.cancel();
                        timeroutTimer = null;
                    }
                    ShortCutModel scm = ShortcutDao.getShortcutByDeviceid(this, model.getId());
                    device_btn.setClickable(true);
                    setOpenDialog(8);
                    String str = myType.split("%")[3];

                    isOpen = str.equals("close") ? false : true;
                    if (str.split(",").length > 2&& "relay1".equals(this.relayType)) {
                        isOpen = str.split(",")[0].equals("close1") ?
                                false : true;
                    }
                    else if (str.split(",").length > 2&& "relay2".equals(this.relayType)) {
                        isOpen = str.split(",")[1].equals("close2")
                                ? false : true;
                    }else if (str.split(",").length > 2&& "relay3".equals(this.relayType)) {
                        isOpen = str.split(",")[2].equals("close3")
                                ? false : true;
                    }
                    if(isOpen){
                        scm.setIsOn("open");
                        ShortcutDao.updateShortcut(this, scm);
                        setDeviceBtnBG(R.drawable.devicepovos_on_btn);
                        model.setStatus(str);
                        DeviceDao.updateDevice(this, model);
                    }else{
                        scm.setIsOn("closed");
                        ShortcutDao.updateShortcut(this, scm);
                        setDeviceBtnBG(R.drawable.devicepovos_off_btn);
                        model.setStatus(str);
                        DeviceDao.updateDevice(this, model);
                    }
                }
                // A rack pushed by the server, or from the LAN, updates the state the same way.
                // Only version 1 also enables the button and closes the progress dialog here.
                if (backStr.contains("rack")
                        && (backStr.startsWith("wan_server")||backStr.startsWith("lan_device"))) {
                    if(model.getVersion() == 1){
                        device_btn.setClickable(true);
                        setOpenDialog(8);
                    }
                    ShortCutModel shortcm = ShortcutDao.getShortcutByDeviceid(this, model.getId());
                    String str = myType.split("%")[3];
                    isOpen = str.equals("close") ? false : true;
                    if (str.split(",").length > 2&& "relay1".equals(this.relayType)) {
                        isOpen = str.split(",")[0].equals("close1") ?
                                false : true;
                    }
                    else if (str.split(",").length > 2&& "relay2".equals(this.relayType)) {
                        isOpen = str.split(",")[1].equals("close2")
                                ? false : true;
                    }else if (str.split(",").length > 2&& "relay3".equals(this.relayType)) {
                        isOpen = str.split(",")[2].equals("close3")
                                ? false : true;
                    }
                    if(isOpen){
                        shortcm.setIsOn("open");
                        ShortcutDao.updateShortcut(this, shortcm);
                        setDeviceBtnBG(R.drawable.devicepovos_on_btn);
                        model.setStatus(str);
                        DeviceDao.updateDevice(this, model);
                    }else{
                        shortcm.setIsOn("closed");
                        ShortcutDao.updateShortcut(this, shortcm);
                        setDeviceBtnBG(R.drawable.devicepovos_off_btn);
                        model.setStatus(str);
                        DeviceDao.updateDevice(this, model);
                    }
                }
                // A reply ending in "lack" carries the night-light state in field 3. It updates
                // the light icon and stores the light status in the database.
                if (backStr.endsWith("lack")) {
                    isGetLightOk = true;
                    light_state_isOpen = myType.split("%")[3].equals(
                            "open") ? true : false;
                    if (light_state_isOpen) {
                        Drawable drawable = getResources().getDrawable(
                                R.drawable.device_slight_pressed);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                drawable.getMinimumHeight());
                        device_slight.setCompoundDrawables(null, drawable,
                                null, null);
                        model.setLightStatus("open");
                        DeviceDao.updateDevice(this, model);
                    } else {
                        Drawable drawable = getResources().getDrawable(
                                R.drawable.device_slight);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                drawable.getMinimumHeight());
                        device_slight.setCompoundDrawables(null, drawable,
                                null, null);
                        model.setLightStatus("close");
                        DeviceDao.updateDevice(this, model);
                    }
                }
                break;
            case 112:
                // A failed or timed-out send. Replies for another mac, or containing "pack", are
                // dropped. A failed rack redraws the icons from the cached state before the
                // timeout toast.
                if (myDialog != null) {
                    myDialog.dismiss();
                }
                setOpenDialog(8);

                String[] mac2 = backStr.split("%");
                if (mac2.length < 2) {
                    return false;
                }
                if (!mac.equals(mac2[1]) || backStr.contains("pack")) {
                    return false;
                }
                if (backStr.contains("rack")) {
                    device_btn.setClickable(true);
                    setOpenDialog(8);
                    initUI();
                }
                Toast.makeText(this,
                        getResources().getString(R.string.timeout),
                        Toast.LENGTH_LONG).show();

                break;
            case 211:

                if (myDialog != null) {
                    myDialog.dismiss();
                }
                // isGetBrOk is set before the mac and direct checks, so even a dropped reply
                // unlocks the wifi button.
                isGetBrOk = true;
                String items[] = backStr.split("%");
                if (items.length < 2) {
                    return false;
                }
                if (!mac.equals(items[1])) {
                    return false;
                }
                if(isDirect){
                    return false;
                }
                isBrOpen = backStr.split("%")[3].equals("open") ? true
                        : false;
                Resources res = this.getResources();
                if (isBrOpen) {
                    Drawable drawable = res.getDrawable(R.drawable.device_wifi_pressed);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    device_wifi.setCompoundDrawables(null, drawable, null, null);
                } else {
                    Drawable drawable = res.getDrawable(R.drawable.device_wifi);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    device_wifi.setCompoundDrawables(null, drawable, null, null);
                }
                // After a user tap, a 33 s wait dialog explains the hotspot change. For devices
                // other than checkMac==1, opening adds the dash-free mac from index 8 on, so a
                // 12-character mac gives its last four characters.
                if (isBrClick) {
                    //WIFI提示框
                    String message = getResources().getString(R.string.wifiuping);
                    if (!isBrOpen) {
                        message += getResources().getString(R.string.timerlist_close_text);
                        message += "，"+getResources().getString(R.string.wifiwait_close);
                        ShowDialogUtil.showSuperProgressDiaglog(this,getResources().getString(R.string.title_alert),message, 33000, new SuperProgressDialog.OnTimeOutListener() {

                            @Override
                            public void onTimeOut(SuperProgressDialog dialog) {

                            }
                        });


                    } else {
                        message += getResources().getString(R.string.timerlist_open_text);
                        message += "，"+ getResources().getString(R.string.wifiwait);
                        if (DataUtil.checkMac(mac) != 1) {
                            String  shortMac = mac.replace("-", "");
                            message = message
                                    + "。"
                                    +getResources().getString(R.string.wifi_afteropen) + shortMac.substring(8)
                                    + getResources().getString(R.string.wifi_afteropenpwd) ;

                        }
                        ShowDialogUtil.showSuperProgressDiaglog(this,getResources().getString(R.string.title_alert),message, 33000, new SuperProgressDialog.OnTimeOutListener() {

                            @Override
                            public void onTimeOut(SuperProgressDialog dialog) {

                            }
                        });
                    }

                    isBrClick = false;

                }
                break;

            default:
                break;
        }

        return false;
    }

    /**
     * 获取时间信息
     */
    private void getFastTimeInfo() {
        // Sets fastInfo to "ok" when deviceTime is empty, which uses the current time, or when it
        // parses as yyyy-MM-dd-HH:mm:ss. A parse failure leaves fastInfo unchanged.
        try {
            SimpleDateFormat format = new SimpleDateFormat(
                    "yyyy-MM-dd-HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());
            Date date = null;
            if (deviceTime == null || "".equals(deviceTime)) {
                date = new Date();
            } else {
                date = format.parse(deviceTime);
            }
            long delayLong = curDate.getTime() - date.getTime();
            delayLong = curDate.getTime();
            delayLong = date.getTime();
            fastInfo = "ok";
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 更新UI
     */
    private void updateUI() {
        // Redraws the wifi, timer and delay icons from the state the info reply just stored.
        if (isBrOpen) {
            Drawable drawable = getResources().getDrawable(R.drawable.device_wifi_pressed);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            device_wifi.setCompoundDrawables(null, drawable, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.device_wifi);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            device_wifi.setCompoundDrawables(null, drawable, null, null);
        }


        // The timer icon turns green whenever the nearest timer has a week value, even an empty
        // one.
        if (tm != null && tm.getWeek() != null) {
            Drawable drawable = getResources().getDrawable(R.drawable.devicepovos_timer_green);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            timelistBtn.setCompoundDrawables(null, drawable, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.devicepovos_timer);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            timelistBtn.setCompoundDrawables(null, drawable, null, null);
        }

        if (!(delay == null || "".equals(delay)) && "y".equals(showMiniDelay)) {
            Drawable drawable = getResources().getDrawable(R.drawable.device_delay_pressed);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            delayBtn.setCompoundDrawables(null, drawable, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.device_delay);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            delayBtn.setCompoundDrawables(null, drawable, null, null);
        }


        // With no timer and no active delay, the scrolling status text is cleared.
        if (tm == null) {
            if(delay == null || "".equals(delay) || "allen_close".equals(delay)){
                state_info.setText("");
            }
        }

    }

    /**
     * 动画显示时间和延迟
     */
    private void doTimerAndDelayAnimations() {
        // Cancels any ticker left from an earlier info reply and builds a new one, so only one
        // five-second ticker posts arg1 100 at a time.
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }

        if (null != mTimerTask) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        if (null == mTimer) {
            mTimer = new Timer();
        }

        if (null == mTimerTask) {
            mTimerTask = new TimerTask() {
                //定义一个新的内部类继承TimerTask，实现线程逻辑run方法，在run线程逻辑中调用infoThread()方法
                @Override
                public void run() {
                    infoThread();
                }
            };
        }

        if ((mTimer != null) && (mTimerTask != null)) {
            // The first tick runs at once and then every 5000 ms, on the Timer's background
            // thread.
            mTimer.schedule(mTimerTask, 0, 5000);
        }

    }

    /**
     * 显示文字
     */
    private void showTitle(String timeString, String delayState) {
        // 获取当前时间
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd-HH:mm:ss");

        // 获取当前时间
        Date curDate = new Date(System.currentTimeMillis());

        // Works out the time left until the delay fires and starts a countdown for it. A time
        // already past starts nothing. A null, empty or "allen_close" time uses now, which gives a
        // zero-length countdown. For example, a time 90 s ahead gives DelayCount(90000, 1000).
        try {
            Date date = null;
            long curTime = curDate.getTime();
            long runTime = 0;

            // 将传过来的时间转换成Date
            if (timeString != null && !timeString.equals("") && !"allen_close".equals(timeString)) {
                date = format.parse(timeString);
            } else {
                date = curDate;
            }

            // 获取Date的时间
            runTime = date.getTime();

            // 判断延时时间是否已经过期
            if ((curTime < runTime) || (curTime == runTime)) {
                // 延时时间未过期，计算时间差
                long delay = runTime - curTime;
                if (null != dc) {
                    dc.cancel();
                    dc = null;
                }

                // 设置倒计时时间啊
                dc = new DelayCount(delay, 1000, delayState);

                // 是否计时
                dc.start();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts down to the delay time, rebuilding delayText every second. When it finishes, it
     * applies the scheduled state locally without asking the device.
     */
    private class DelayCount extends CountDownTimerUtil {

        private String delayState;

        public DelayCount(long millisInFuture, long countDownInterval,
                          String delayState) {
            super(millisInFuture, countDownInterval);
            this.delayState = delayState;
        }

        @Override
        public void onFinish() {
            // Clears the delay so case 100 and updateUI stop showing it. The switch icon, the
            // model status and isOpen are then set from delayState, "y" for on and anything else
            // for off.
            delay = null;
            delayText = null;
            Resources res = DeviceDetailPovosActivity.this.getResources();
            Drawable drawable = res.getDrawable(R.drawable.device_delay);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            delayBtn.setCompoundDrawables(null, drawable, null, null);
            if ("y".equals(delayState)) {

                setDeviceBtnBG(R.drawable.devicepovos_on_btn);
                model.setStatus("open");
                DeviceDao.updateDevice(DeviceDetailPovosActivity.this, model);
                isOpen = true;
            } else {
                setDeviceBtnBG(R.drawable.devicepovos_off_btn);
                model.setStatus("close");
                DeviceDao.updateDevice(DeviceDetailPovosActivity.this, model);
                isOpen = false;
            }
            // Versions 3 and 4 also clear isGetInfoOk, so their timer and delay buttons ask for
            // fresh info before opening.
            if(model.getVersion() == 3||model.getVersion() == 4){
                isGetInfoOk = false;
                state_info_one.setVisibility(View.GONE);
            }else{
                state_info_one.setVisibility(View.GONE);
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Removes whole days, hours and minutes to get the seconds part. For example, 125000
            // ms leaves 5000 ms, so second is 5. With one minute or more left, the text shows
            // whole minutes instead: 125000 / 60000 = 2.
            delayLongTime = millisUntilFinished;
            // 去掉天、小时、分钟后剩余的毫秒数
            long rest = millisUntilFinished
                    - millisUntilFinished / (1000 * 60 * 60 * 24)
                    * (1000 * 60 * 60 * 24);
            rest = rest
                    - rest / (1000 * 60 * 60) * (1000 * 60 * 60);
            rest = rest
                    - rest / (1000 * 60) * (1000 * 60);
            long second = rest / 1000;
            if (millisUntilFinished / (1000 * 60) > 0) {

                delayText = getResources().getString(R.string.delay)
                        + ":" + millisUntilFinished / 1000 / 60
                        + getResources().getString(R.string.minutes_slow_lead_to_deviation_1206)
                        + ("n".equals(delayState) ? getResources().getString(R.string.timerlist_close_text) : getResources().getString(R.string.timerlist_open_text));

            } else {
                // Under a minute, the text shows the remaining seconds with the open or close
                // wording chosen by delayState.
                delayText = getResources().getString(R.string.delay)
                        + "："+ second
                        +getResources().getString(R.string._seconds_later_1207)
                        + ("n".equals(delayState) ? getResources().getString(R.string.timerlist_close_text) : getResources().getString(R.string.timerlist_open_text));
            }

        }

    }

    @Override
    public void doReceive(Intent intent) {

    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {
        String receviMsg = event.msg;
        // Server pushes go through the same filter and routing as mina replies.
        doReceviMsg(receviMsg);

    }

    @Override
    protected void onResume() {
        super.onResume();

        new TimerTask() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = 323;
                handler.sendMessage(msg);
            }
        };

        // Constant-humidity data must come from a fresh reply after each resume.
        constant_humidity_ready_Flag=false;
        // Reloads the device so a rename or password change made elsewhere is picked up before any
        // query is built.
        model= DeviceDao.getDeviceByMac(this, mac);
        commonheadertitle.setText(model.getName());
        pwd = model.getPassword();
        // Clearing these flags locks the dependent buttons until this resume's replies come back.
        isGetInfoOk = false;
        isGetBrOk = false;
        isGetLightOk = false;
        isGetVersionOk = false;
        if (null != state_info_one) {
            state_info_one.setText(getResources().getString(R.string.ddinfo_get));
        }
        if (null != state_info) {
            state_info.setText(getResources().getString(R.string.ddinfo_get));
        }
        // Posts what 323, which sends the humidity status query from the handler.
        Message message = Message.obtain();
        message.what = 323;
        handler.sendMessage(message);
        initAutoBlackout();
        // Sends the info query, whose reply arrives as arg1 113, then the temperature/humidity
        // query and the version check.
        checkData();

        /**
         * 查温湿度
         */
        String infoStr = "wan_phone%" + phoneMac + "%"
                + pwd +"%check#3032#status" + "%uart";

        String topic = mac + "@"
                + CommonMap.XMPPSERVERADDRESS;
        Smart2Thread timerThread = new Smart2Thread(
                infoStr, topic,
                DeviceDetailPovosActivity.this, null,
                null, null, "",minaHandler);
        timerThread.start();
        /**
         * 查版本
         */
        checkDevcieVerison();

        try {
            MobclickAgent.onResume(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The status timer is cancelled and set to null here, so it does not run after a pause.
        if (checkStatusTimer != null) {
            checkStatusTimer.cancel();
            checkStatusTimer = null;
        }
        MobclickAgent.onPause(this);
    }

    private void infoThread() {
        // Runs on the Timer thread and only posts arg1 100, so every view change happens on the
        // Handler's thread.
        Message m = Message.obtain();
        m.arg1 = 100;
        handler.sendMessage(m);
    }

    @Override
    protected void onStart() {
        isActivityOpen = true;
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (checkStatusTimer != null) {
            checkStatusTimer.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (lackWaterTimer != null) {
            lackWaterTimer.cancel();
        }
        if (cleanWaterTimer != null) {
            cleanWaterTimer.cancel();
        }

    }

    @Override
    protected void onStop() {
        // Marking the screen closed makes handleMessage and doReceviMsg drop late replies. The
        // status texts and the countdown text are cleared until onResume asks again.
        isActivityOpen = false;
        delayText = "";
        if(myDialog != null){
            myDialog.dismiss();
        }
        if(null != state_info_one){
            state_info_one.setText("");	;
        }
        if(null != state_info){
            state_info.setText("");
        }
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Finishes the screen, then still passes the key to the default handling.
                finish();
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 检查数据
     */
    private void checkData() {
        String infoStr = "";

        // checkMac==1 devices always use Smart1GetInfoThread without an IP. Other devices use the
        // timetask topic over the network when connected and not direct, and otherwise the local
        // thread with the model IP. Each path sends only while isGetInfoOk is false.
        if (DataUtil.checkMac(mac) == 1) {
            if (!isGetInfoOk) {

                String getStr = "wan_phone%"+ mac+ "%"+ pwd+ "%check#total%timer";
                String brInfo = "wan_phone%" + mac + "%" + pwd + "%check%brmode";

                infoStr = "wan_phone%" + mac + "%" + pwd + "%";
                Smart1GetInfoThread smartThread = new Smart1GetInfoThread(getStr,
                        handler, 45398, infoStr, brInfo, isDirect,
                        this, model);
                smartThread.start();
            }
        } else {
            if (NetUtil.isNetConnect() && !isDirect) {
                if (!isGetInfoOk) {
                    String prams = "wan_phone%" + mac + "%" + pwd
                            + "%check#relay%timer";
                    String topic = mac + "@timetask."
                            + CommonMap.XMPPSERVERADDRESS;
                    Smart2Thread timerThread = new Smart2Thread(
                            prams, topic,
                            DeviceDetailPovosActivity.this, phoneMac,
                            handler, model, "timetask",minaHandler);
                    timerThread.start();
                }
            } else {
                if (!isGetInfoOk) {
                    String getStr = "wan_phone%" + mac + "%"
                            + pwd + "%check#total%timer";
                    String brInfo = "wan_phone%" + mac + "%"
                            + pwd + "%check%brmode";

                    infoStr = "wan_phone%" + mac + "%"
                            + pwd + "%";
                    Smart1GetInfoThread smartThread = new Smart1GetInfoThread(
                            getStr, handler, 45398,
                            infoStr, brInfo, isDirect, this, model
                            .getIp(), model);
                    smartThread.start();

                }
            }
        }
    }

    @Override
    public void doWhenTimeOut(IoSession session) {
        // Called when a mina request gets no answer. It closes the loading dialog and shows the
        // timeout toast.
        if (myDialog != null) {
            myDialog.dismiss();
        }

        Toast.makeText(DeviceDetailPovosActivity.this,
                getResources().getString(R.string.timeout),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void receiveMsg(Object msg) {
        // A null message becomes the text "null" here. It has fewer than two "%" fields, so
        // doReceviMsg drops it.
        doReceviMsg(msg + "");
    }

    private void doReceviMsg(String receviMsg) {
        // Sorts a raw reply and posts it to the handler. The first test that matches wins, so a
        // reply containing "rack" never reaches the "tack", "back" or version tests.
        LogUtil.logMsg(this, "=====doReceviMsg=back=====" + receviMsg);
        if (receviMsg == null) {
            return;
        }
        Message msg = Message.obtain();
        String[] info = receviMsg.split("%");
        if (!isActivityOpen) {
            return;
        }
        if (info.length < 2) {
            return;
        }
        // 0 wan_phone 1 mac 2 pwd 3 status 4 type
        if (!mac.equals(info[1])) {
            return;
        }

        if (receviMsg.endsWith("humiack")) {
            msg.arg1 = 111;
            msg.obj = receviMsg;
            handler.sendMessage(msg);
            return;
        } else if (receviMsg.endsWith("lack")) {
            msg.arg1 = 111;
            msg.obj = receviMsg;
            handler.sendMessage(msg);
            return;
        }
        else if (receviMsg.contains("rack")) {
            msg.arg1 = 111;
            msg.obj = receviMsg;
            handler.sendMessage(msg);
            return;
        }
        // Timer/info replies count only when they answer a check. Smart2GetInfoUtil turns them
        // into the model that case 113 reads.
        if (receviMsg.contains("tack")) {

            if (!receviMsg.contains("check#")) {
                return;
            }
            String infoStr = "wan_phone%" + phoneMac + "%"
                    + pwd + "%";
            Object smart2Info = Smart2GetInfoUtil.getSmart2Info(this,
                    receviMsg, mac, pwd, infoStr, isDirect, model);
            msg.arg1 = 113;
            msg.obj = smart2Info;
            handler.sendMessage(msg);
            return;
        }


        if (receviMsg.contains("back")) {
            msg.arg1 = 211;
            msg.obj = receviMsg;
            handler.sendMessage(msg);
        }

        // 硬件 软件版本号返回
        else if (receviMsg.endsWith("version_ack")) {
            // An empty version payload means the device did not answer, so what 1 shows the
            // not-found toast.
            if(receviMsg.contains("%#%")){
                Message fail = Message.obtain();
                fail.what = 1;
                handler.sendMessage(fail);
                return;
            }
            // Field 3 holds "soft#hard". The soft part is cut at its first "-", so "3.2-x#H1"
            // gives softV "3.2" and hardV "H1". No message is posted.
            softV = receviMsg.split("%")[3]
                    .split("#")[0]
                    .split("-")[0];
            hardV = receviMsg.split("%")[3]
                    .split("#")[1];
            isGetVersionOk = true;
        }
        else if (receviMsg.endsWith("uack")) {
            String[] s=receviMsg.split("%");
            if(s.length==5){
                if(s[3].contains("#temp")&&s[3].contains("#humi")){
                    msg.what=3518;
                    msg.obj=receviMsg;
                    handler.sendMessage(msg);
                }

            }
        }

    }

    @Override
    public void initHongMiHeader() {
        // Sets up the alternate header: the title shows the stored device name, the title and back
        // button finish the screen, and the right button toggles the overflow menu.
        DeviceModel deviceModel = DeviceDao.getDeviceByMac(this, mac);
        hongmi_header_title = (TextView) findViewById(R.id.hongmi_header_title);
        hongmi_header_title.setText(deviceModel.getName());
        hongmi_header_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageButton hongmi_header_back = (ImageButton) findViewById(R.id.hongmi_header_back);
        // Any touch event on the back button finishes the screen at once, not only a completed
        // tap, because the listener consumes every event.
        hongmi_header_back.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return true;
            }
        });
        ImageButton hongmi_header_right = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
        hongmi_header_right.setVisibility(View.VISIBLE);

        hongmi_header_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(pop.isShowing()){
                    pop.dismiss();
                }else{
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int screenWidth = dm.widthPixels;
                    int offsetWidth = (int)getResources().getDimension(R.dimen.scene_control_submenu_width)/2;
                    int move = screenWidth - offsetWidth;
                    pop.showAsDropDown(scene_control_menu,move,(int)getResources().getDimension(R.dimen.scene_control_submenu_y));
                }
            }
        });
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.device_slight:
                // A long press toggles the night light to the opposite of light_state_isOpen. The
                // reply ends in "lack" and is handled in case 111. The 11.5 s dialog toasts on
                // timeout.
                myDialog = ShowDialogUtil.showSuperProgressDiaglog(
                        DeviceDetailPovosActivity.this,
                        getResources().getString(R.string.waiting),
                        getResources()
                                .getString(R.string.loading), 11500,
                        new SuperProgressDialog.OnTimeOutListener() {

                            @Override
                            public void onTimeOut(
                                    SuperProgressDialog dialog) {
                                Toast.makeText(
                                        DeviceDetailPovosActivity.this,
                                        ""
                                                + getResources().getString(
                                                R.string.timeout),
                                        Toast.LENGTH_LONG).show();
                            }
                        });

                String lightAction = "";
                if (light_state_isOpen) {
                    lightAction = "close";
                } else {
                    lightAction = "open";
                }
                if (NetUtil.isNetConnect() && !isDirect) {

                    String infoStr = "wan_phone%" + phoneMac + "%" + pwd
                            + "%" + lightAction+ "%light";
                    String topic = mac + "@"
                            + CommonMap.XMPPSERVERADDRESS;
                    Smart2Thread slightThread = new Smart2Thread(infoStr,
                            topic, DeviceDetailPovosActivity.this, phoneMac,
                            handler, model, "",minaHandler);
                    slightThread.start();
                } else {
                    String infoStr = "wan_phone%" + mac + "%" + pwd
                            + "%" + lightAction + "%light";
                    Smart1Thread st = new Smart1Thread(infoStr, "", "",
                            handler, 45398, isDirect,
                            DeviceDetailPovosActivity.this, model.getIp());
                    st.start();
                }
                break;

            default:
                break;
        }
        // Returns false, so the long press is not marked as consumed.
        return false;
    }



    /**
     * 设置设备按钮背景
     */
    private void setDeviceBtnBG(int drawId) {
        // Shared by every switch-state change to swap the top drawable of the switch button.
        Drawable drawable = getResources().getDrawable(drawId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        device_btn.setCompoundDrawables(null,drawable,null,null);
    }

    /**
     * 设置开启进度条的状态
     * @param openDialogState
     */
    private void setOpenDialog(int openDialogState) {
        // Codes 8 and 0 match View.GONE and View.VISIBLE: 8 dismisses the switch progress dialog
        // and 0 shows a new 12 s one. Any other value does nothing.
        if(openDialogState == 8){
            if(openDialog != null){
                openDialog.dismiss();
            }
        } else if(openDialogState == 0){
            openDialog = ShowDialogUtil.showSuperProgressDiaglog(
                    DeviceDetailPovosActivity.this,
                    getResources().getString(R.string.title_alert),
                    getResources()
                            .getString(R.string.loading), 12000,
                    new SuperProgressDialog.OnTimeOutListener() {

                        @Override
                        public void onTimeOut(
                                SuperProgressDialog dialog) {
                            Toast.makeText(
                                    DeviceDetailPovosActivity.this,
                                    ""
                                            + getResources().getString(
                                            R.string.timeout),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }
}
