/*
 * Screen for editing a camera's timed message-push schedule: an open time, a close time and the
 * repeat weekdays. onCreate reads the device and timer data from intent extras, optionally parsing
 * a command string, fills the views through iniUpdataData and registers the click, switch and
 * time-picker listeners. One shared TimePicker panel edits whichever time isOpenClick selects. A
 * save builds a '#'-separated command in getCmd and sends it with MinaRequestTool. The reply comes
 * back through the handler, and handleMessage posts a sticky refresh event and finishes.
 * dayFlag[0..6] holds Sunday to Saturday and must stay in step with the day-button images.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.BitmapUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaRequestTool;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.CommonHeaderView;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.KCameraRefreshTimerEvent;
import com.brilavel.smartknorns.event.RefreshTimerEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.lib.funsdk.support.utils.TimeUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.TimeZone;

import org.apache.mina.core.session.IoSession;

public class KCameraMsgSettingActivity extends RootActivity implements Handler.Callback, View.OnClickListener, SwitchButton.OnChangedListener, TimePicker.OnTimeChangedListener, MinaListener, MinaResponseTimeOutListener {

    /**
     * Set true when the user asks to save and cleared in onResume. handleMessage finishes on a
     * what=1 reply only while this is true; replies that arrive while it is false are ignored.
     */
    private boolean isSave;
    private String relayType;
    /**
     * Created in onCreate with this activity as its callback, so every message sent through it is
     * processed by handleMessage on the main thread.
     */
    private Handler handler;
    private RelativeLayout open_layout;// 打开布局
    private RelativeLayout close_layout;// 关闭布局
    private RelativeLayout timepicker_main;// 定时时间布局
    private SwitchButton open_switchButton;// 是否打开
    private SwitchButton close_switchButton;// 是否关闭
    private TimePicker timePicker;// 时间选择
    private TextView timerset_set_cancel;
    private TextView timerset_set_title;
    private TextView timerset_set_ok;
    private TextView timerset_open_time;
    private TextView timerset_close_time;
    /**
     * Button n (1 to 6) stands for Monday to Saturday and stores its state in dayFlag[n]. Button 7
     * stands for Sunday and uses dayFlag[0].
     */
    private ImageButton timer_repeat_date_1;
    private ImageButton timer_repeat_date_2;
    private ImageButton timer_repeat_date_3;
    private ImageButton timer_repeat_date_4;
    private ImageButton timer_repeat_date_5;
    private ImageButton timer_repeat_date_6;
    private ImageButton timer_repeat_date_7;
    /**
     * Selects the time that the shared picker edits: true for the open time, false for the close
     * time. Every click or switch that opens the picker sets it, and onTimeChanged and the cancel
     * button read it.
     */
    private boolean isOpenClick;
    /**
     * Index 0 is Sunday and 1 to 6 are Monday to Saturday. getCmd writes index+1, so Sunday goes
     * out as 1 and Saturday as 7.
     */
    private boolean[] dayFlag = new boolean[7];
    /**
     * When it is "ok", the hongmi header's save button saves at once. Any other value is shown in
     * a confirm dialog before saving.
     */
    private String fastFlag = "";
    /**
     * The time that was shown when the picker opened. onTimeChanged rewrites the text as the
     * picker moves, so the cancel button restores the earlier value from these fields.
     */
    private int open_hour, open_minute, close_hour, close_minute;
    private String mac = "";
    private String flag;
    private SuperProgressDialog myDialog;
    private String pwd = "";
    private boolean isDirect = false;
    /**
     * Holds the last command that getCmd built.
     */
    private String finishCmd = "";
    /**
     * The injected fields below refer to the same views that initView later stores in the private
     * fields above.
     */
    @InjectView(R.id.commonheaderview)
    CommonHeaderView commonheaderview;
    @InjectView(R.id.clock_icon)
    ImageView clockIcon;
    @InjectView(R.id.switchall)
    SwitchButton switchall;
    @InjectView(com.base.R.id.top)
    RelativeLayout top;
    @InjectView(R.id.opentext)
    TextView opentext;
    @InjectView(R.id.timerset_open_time)
    TextView timersetOpenTime;
    @InjectView(R.id.open_timer_switch)
    SwitchButton openTimerSwitch;
    @InjectView(R.id.open_layout)
    RelativeLayout openLayout;
    @InjectView(R.id.closetext)
    TextView closetext;
    @InjectView(R.id.timerset_close_time)
    TextView timersetCloseTime;
    @InjectView(R.id.close_timer_switch)
    SwitchButton closeTimerSwitch;
    @InjectView(R.id.close_layout)
    RelativeLayout closeLayout;
    @InjectView(R.id.repeat_date_text)
    TextView repeatDateText;
    @InjectView(R.id.timer_repeat_date_7)
    ImageButton timerRepeatDate7;
    @InjectView(R.id.timer_repeat_date_1)
    ImageButton timerRepeatDate1;
    @InjectView(R.id.timer_repeat_date_2)
    ImageButton timerRepeatDate2;
    @InjectView(R.id.timer_repeat_date_3)
    ImageButton timerRepeatDate3;
    @InjectView(R.id.timer_repeat_date_4)
    ImageButton timerRepeatDate4;
    @InjectView(R.id.timer_repeat_date_5)
    ImageButton timerRepeatDate5;
    @InjectView(R.id.timer_repeat_date_6)
    ImageButton timerRepeatDate6;
    @InjectView(R.id.timerset_set_cancel)
    TextView timersetSetCancel;
    @InjectView(R.id.timerset_set_title)
    TextView timersetSetTitle;
    @InjectView(R.id.timerset_set_ok)
    TextView timersetSetOk;
    @InjectView(R.id.timepicker_main)
    RelativeLayout timepickerMain;
    @InjectView(R.id.tpPicker)
    TimePicker tpPicker;
    @InjectView(R.id.timerset_mainbg)
    LinearLayout timersetMainbg;
    private String timerid;
    /**
     * Together with flag, decides whether iniUpdataData keeps the passed times or replaces them
     * with fresh defaults.
     */
    private boolean hasTimer;
    /**
     * The stored device record for mac, looked up once in onCreate.
     */
    private DeviceModel model;
    private MinaHandler minaHandler;

    @Override
    public void onResume() {
        super.onResume();
        // isSave starts false every time the screen returns to the foreground. The analytics call
        // is wrapped so that a failure there cannot stop the resume.
        isSave = false;
        try {
            MobclickAgent.onResume(this); // 友盟统计
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Receives every reply to savePushTimer, whatever its content, logs it and sends what=1.
     * Whether that closes the screen depends on isSave in handleMessage.
     */
    private MinaListener minaListener = new MinaListener() {
        @Override
        public void receiveMsg(Object content) {
            LogUtil.logMsg(KCameraMsgSettingActivity.this,"~~~!" + content);
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * Takes the password from the stored device record, not from the pwd extra. Sends the current
     * command with "set" when the master switch is on and "unset" otherwise. Any exception,
     * including a missing device record, is caught and printed, so nothing is sent and the screen
     * stays open.
     */
    private void doSave(){
        try {
            DeviceModel deviceByMac = DeviceDao.getDeviceByMac(KCameraMsgSettingActivity.this, mac);
            String tempOnOrOf = "unset";
            if(switchall.getChecked()){
                tempOnOrOf = "set";
            }
            MinaRequestTool.getInstance(KCameraMsgSettingActivity.this)
                    .savePushTimer(minaListener,mac,deviceByMac.getPassword(), getCmd(), tempOnOrOf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initCommonHeader(String title) {
        super.initCommonHeader(title);
        // Recolours the header inherited from RootActivity. The left button goes back and the
        // right button, labelled complete, saves.
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBack();
            }
        });
        commonheaderrightbtn.setBackgroundColor(getResources().getColor(R.color.none_color));
        commonheaderrightbtn.setText(getResources().getString(R.string.complete));
        commonheaderrightbtn.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
        commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // doSave runs before isSave is set. The reply still finds the flag true, because
                // handleMessage runs on the main thread only after this click handler has
                // returned.
                doSave();
                isSave = true;
            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.inject and initView, since both look views up
        // in the content view.
        setContentView(R.layout.kcamera_msg_setting_pannel);
        StatusBarUtil.setColor(KCameraMsgSettingActivity.this, getResources().getColor(R.color.bamboo_green), 77);
        initCommonHeader(getResources().getString(R.string.timer_title_back));

        ButterKnife.inject(this);
        handler = new Handler(this);
        minaHandler = new MinaHandler(this, this);

        // The extras carry the device mac and password, the timer id and state, the flag and
        // fastFlag values, and either a cmdStr or separate time and day fields.
        Bundle bundle = new Bundle();
        bundle = getIntent().getExtras();
        mac = bundle.getString("mac");
        pwd = bundle.getString("pwd");
        isDirect = bundle.getBoolean("isDirect");
        hasTimer = bundle.getBoolean("hasTimer");
        timerid = bundle.getString("timerid");
        fastFlag = bundle.getString("fastFlag");
        relayType = bundle.getString("relayType");
        model = DeviceDao.getDeviceByMac(this, mac);

        // initView has to run before the listener registrations below, because it assigns the
        // private view fields they use.
        initView();
        open_switchButton.setOnChangedListener(this);
        close_switchButton.setOnChangedListener(this);
        timerset_open_time.setOnClickListener(this);
        timerset_close_time.setOnClickListener(this);
        timerset_set_ok.setOnClickListener(this);
        timerset_set_cancel.setOnClickListener(this);
        open_layout.setOnClickListener(this);
        close_layout.setOnClickListener(this);
        timePicker.setOnTimeChangedListener(this);
        // 重复属性
        timer_repeat_date_7.setOnClickListener(this);
        timer_repeat_date_6.setOnClickListener(this);
        timer_repeat_date_5.setOnClickListener(this);
        timer_repeat_date_4.setOnClickListener(this);
        timer_repeat_date_3.setOnClickListener(this);
        timer_repeat_date_2.setOnClickListener(this);
        timer_repeat_date_1.setOnClickListener(this);

        String openTime = bundle.getString("openTime");
        String closetime = bundle.getString("closetime");
        String cmdStr = bundle.getString("cmdStr");
        String days = bundle.getString("repartDate");
        // The cmdStr parsing and iniUpdataData share one empty catch. Any failure, such as too few
        // pieces, a short string or null days, skips the rest of the block and leaves whatever was
        // set before it.
        try {
            if (cmdStr != null) {
                // Takes the fourth '%' piece and splits it on '#'. Piece 3 is the day list, and
                // pieces 1 and 2 are the open and close values, of which characters 11 to 15 are
                // kept as the HH:mm part.
                days = cmdStr.split("%")[3].split("#")[3];
                openTime = cmdStr.split("%")[3].split("#")[1].substring(11, 16);
                closetime = cmdStr.split("%")[3].split("#")[2].substring(11, 16);

            }
            String openEn = bundle.getString("openEn");
            String closeEn = bundle.getString("closeEn");
            flag = bundle.getString("flag");
            // The isOpen extra sets the master switch, and doSave turns that switch into "set" or
            // "unset".
            boolean switchFlag = bundle.getBoolean("isOpen");
            String titleText = getResources().getString(R.string.modify_timer_57);
            commonheadertitle.setText(titleText);

            updateTimer(openTime, closetime, days, openEn, closeEn);
            if (switchFlag) {
                switchall.setChecked(true);
            } else {
                switchall.setChecked(false);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sends the current command with "unset", whatever the master switch shows. A missing device
     * record fails inside the try and is only printed.
     */
    private void deleteTimerList(){
        DeviceModel deviceByMac = DeviceDao.getDeviceByMac(KCameraMsgSettingActivity.this, mac);
        try {
            MinaRequestTool.getInstance(KCameraMsgSettingActivity.this)
                    .savePushTimer(minaListener,mac,deviceByMac.getPassword(), getCmd(), "unset");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Posts a sticky RefreshTimerEvent every time the screen is destroyed, whether or not a
        // save happened. The dialog is dismissed first so that its window does not outlive the
        // activity.
        EventBus.getDefault().postSticky(new RefreshTimerEvent());
        if (myDialog != null) {
            myDialog.dismiss();
        }
        super.onDestroy();
    }

    protected void initBg() {
        RelativeLayout mainBG = (RelativeLayout) this
                .findViewById(R.id.timerset_mainbg);
        if (Build.VERSION.SDK_INT > 11) {
            Bitmap bit = BitmapUtil.makeBitMap(getResources(),
                    R.drawable.mainbg);
        } else {

            Bitmap bit = BitmapUtil.makeBitMap(getResources(),
                    R.drawable.half_mainbg);
            mainBG.setBackgroundDrawable(new BitmapDrawable(getResources(), bit));
        }
    }

    /**
     * 实例化view
     */
    protected void initView() {
        // Looks up the same views that ButterKnife injected, into the private fields that the rest
        // of the class uses. Both time switches start on.
        open_layout = (RelativeLayout) findViewById(R.id.open_layout);
        close_layout = (RelativeLayout) findViewById(R.id.close_layout);
        timepicker_main = (RelativeLayout) findViewById(R.id.timepicker_main);
        open_switchButton = (SwitchButton) findViewById(R.id.open_timer_switch);
        open_switchButton.setChecked(true);
        close_switchButton = (SwitchButton) findViewById(R.id.close_timer_switch);
        close_switchButton.setChecked(true);

        timePicker = (TimePicker) findViewById(R.id.tpPicker);
        timePicker.setIs24HourView(true);

        timer_repeat_date_7 = (ImageButton) findViewById(R.id.timer_repeat_date_7);
        timer_repeat_date_6 = (ImageButton) findViewById(R.id.timer_repeat_date_6);
        timer_repeat_date_5 = (ImageButton) findViewById(R.id.timer_repeat_date_5);
        timer_repeat_date_4 = (ImageButton) findViewById(R.id.timer_repeat_date_4);
        timer_repeat_date_3 = (ImageButton) findViewById(R.id.timer_repeat_date_3);
        timer_repeat_date_2 = (ImageButton) findViewById(R.id.timer_repeat_date_2);
        timer_repeat_date_1 = (ImageButton) findViewById(R.id.timer_repeat_date_1);

        timerset_set_cancel = (TextView) findViewById(R.id.timerset_set_cancel);
        timerset_set_title = (TextView) findViewById(R.id.timerset_set_title);
        timerset_set_ok = (TextView) findViewById(R.id.timerset_set_ok);
        timerset_open_time = (TextView) findViewById(R.id.timerset_open_time);
        timerset_close_time = (TextView) findViewById(R.id.timerset_close_time);
        // Default times: open is now plus 2 minutes and close is 10 minutes after that. Calendar
        // carries the overflow, so at 23:55 open is 23:57 and close is 00:07. The picker is preset
        // to the close time.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.add(Calendar.MINUTE, 2);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Values below 10 get a leading zero, so hour 9 and minute 5 show as "09:05". This is the
        // HH:mm form that onClick later splits on ':'.
        timerset_open_time.setText((hour < 10 ? "0" + hour : hour) + ":"
                + (minute < 10 ? "0" + minute : minute));
        calendar.add(Calendar.MINUTE, 10);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        timerset_close_time.setText((hour < 10 ? "0" + hour : hour) + ":"
                + (minute < 10 ? "0" + minute : minute));
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);

    }

    private void updateTimer(String openTime, String closetime, String days,
                             String openEN, String closeEN) {
        iniUpdataData(openTime, closetime, days, openEN, closeEN);
    }

    /**
     * Shows the passed times, but for a new timer (hasTimer false and flag not "update") replaces
     * them with the same now+2 and now+12 minute defaults as initView. Only an exact "n" turns a
     * time switch off; null or any other value leaves it on. days is read as digits, where '1' is
     * Sunday up to '7' for Saturday, and each digit present lights its button and sets
     * dayFlag[digit-1].
     */
    private void iniUpdataData(String openTime, String closetime, String days,
                               String openEN, String closeEN) {
        timerset_open_time.setText(openTime);
        timerset_close_time.setText(closetime);
        if (!hasTimer && !"update".equals(flag)) {
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            calendar.add(Calendar.MINUTE, 2);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            timerset_open_time.setText((hour < 10 ? "0" + hour : hour) + ":"
                    + (minute < 10 ? "0" + minute : minute));
            calendar.add(Calendar.MINUTE, 10);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
            timerset_close_time.setText((hour < 10 ? "0" + hour : hour) + ":"
                    + (minute < 10 ? "0" + minute : minute));
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);
        }

        if ("n".equals(openEN)) {
            open_switchButton.setChecked(false);
        } else {
            open_switchButton.setChecked(true);
        }

        if ("n".equals(closeEN)) {
            close_switchButton.setChecked(false);
        } else {
            close_switchButton.setChecked(true);
        }

        // "8" contains no digit from 1 to 7, so it ends with every day cleared, as "0" does. "0"
        // is what getCmd writes when no day is chosen. Any separator works here, so "2,4,6"
        // selects Monday, Wednesday and Friday.
        if (days.equals("8")) {
            timer_repeat_date_1.setImageResource(R.drawable.timer_mon);
            dayFlag[1] = false;
        } else if (days.contains("2")) {
            timer_repeat_date_1.setImageResource(R.drawable.timer_mon_clicked);
            dayFlag[1] = true;
        } else {
            timer_repeat_date_1.setImageResource(R.drawable.timer_mon);
            dayFlag[1] = false;
        }

        if (days.contains("3")) {
            timer_repeat_date_2.setImageResource(R.drawable.timer_tue_clicked);
            dayFlag[2] = true;
        } else {
            timer_repeat_date_2.setImageResource(R.drawable.timer_tue);
            dayFlag[2] = false;
        }
        if (days.contains("4")) {
            timer_repeat_date_3.setImageResource(R.drawable.timer_wed_clicked);
            dayFlag[3] = true;
        } else {
            timer_repeat_date_3.setImageResource(R.drawable.timer_wed);
            dayFlag[3] = false;
        }
        if (days.contains("5")) {
            timer_repeat_date_4.setImageResource(R.drawable.timer_thu_clicked);
            dayFlag[4] = true;
        } else {
            timer_repeat_date_4.setImageResource(R.drawable.timer_thu);
            dayFlag[4] = false;
        }
        if (days.contains("6")) {
            timer_repeat_date_5.setImageResource(R.drawable.timer_fri_clicked);
            dayFlag[5] = true;
        } else {
            timer_repeat_date_5.setImageResource(R.drawable.timer_fri);
            dayFlag[5] = false;
        }
        if (days.contains("7")) {
            timer_repeat_date_6.setImageResource(R.drawable.timer_sat_clicked);
            dayFlag[6] = true;
        } else {
            timer_repeat_date_6.setImageResource(R.drawable.timer_sat);
            dayFlag[6] = false;
        }
        if (days.contains("1")) {
            timer_repeat_date_7.setImageResource(R.drawable.timer_sun_clicked);
            dayFlag[0] = true;
        } else {
            timer_repeat_date_7.setImageResource(R.drawable.timer_sun);
            dayFlag[0] = false;
        }
    }

    /**
     * Builds "video#<open>#<close>#<days>#". The open and close parts come from TimerUtil.getDate,
     * using the first chosen day, the HH:mm text and whether any day is chosen; the close call is
     * also given the open result. An empty time text falls back to the current time as HH:mm. The
     * result is also kept in finishCmd.
     */
    public String getCmd() {
        String str = "";
        boolean flag = false;
        int dayNum = 0;
        for (int i = 0; i < 7; i++) {
            if (dayFlag[i] && !flag) {
                // dayNum is the first chosen day: index 0 (Sunday) gives 8, and any other index
                // gives index+1. With Monday and Friday chosen (indexes 1 and 5), dayNum is 2 and
                // str is ",2,6".
                if (i == 0) {
                    dayNum = 7 + 1;
                } else {
                    dayNum = i + 1;
                }

                flag = true;
            }
            if (dayFlag[i]) {// 说明是循环
                str = str + "," + (i + 1);
            }
        }
        String openTime = timerset_open_time.getText() + "";
        String closeTime = timerset_close_time.getText() + "";
        openTime = TextUtils.isEmpty(openTime) ? TimeUtils.long2String(System.currentTimeMillis(), "HH:mm") : openTime;
        closeTime = TextUtils.isEmpty(closeTime) ? TimeUtils.long2String(System.currentTimeMillis(), "HH:mm") : closeTime;
        String ass = TimerUtil.getDate(dayNum, openTime, flag);
        String bss = TimerUtil.getDate(dayNum, closeTime, flag, ass);

        String cmd = "";
        if (open_switchButton.getChecked()) {
            cmd = "video#" + ass + "#";
        } else {
            cmd = "video#" + ass + "#";
        }

        if (close_switchButton.getChecked()) {
            cmd = cmd + bss + "#";
        } else {
            cmd = cmd + bss + "#";
        }
        // With no day chosen the day part is "0". Otherwise the leading comma is dropped, so
        // ",2,6" becomes "2,6".
        if (!flag) {
            cmd = cmd + "" + 0 + "#";
        } else {
            cmd = cmd + str.substring(1) + "#";
        }
        finishCmd = cmd;
        return cmd;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Two independent checks run on each message. what=1 comes from minaListener and finishes
        // only while isSave is true. Such messages carry arg1 0, so the switch below ignores them.
        if (msg.what == 1) {
            if(isSave){
                EventBus.getDefault().postSticky(new KCameraRefreshTimerEvent());
                Toast.makeText(KCameraMsgSettingActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                KCameraMsgSettingActivity.this.finish();

            }
        }
        switch (msg.arg1) {
            // arg1 111 comes from doReceviMsg: the dialog is dismissed, timer views are told to
            // refresh, and the screen closes. 112 only dismisses the dialog.
            case 111:
                if (myDialog != null) {
                    myDialog.dismiss();
                }
                EventBus.getDefault().postSticky(new KCameraRefreshTimerEvent());
                this.finish();
                break;
            case 112:
                if (myDialog != null) {
                    myDialog.dismiss();
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage also run, which a plain Handler
        // leaves empty.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_layout:// 打开
                // isOpenClick is set before the picker is preset, because moving the picker calls
                // onTimeChanged, which writes into the text that isOpenClick selects. The shown
                // time is saved into open_hour and open_minute so that cancel can restore it.
                isOpenClick = true;
                timePicker.setVisibility(View.VISIBLE);
                timepicker_main.setVisibility(View.VISIBLE);
                timerset_set_title.setText(getResources().getString(
                        R.string.timerset_open));
                String open_time = this.timerset_open_time.getText() + "";
                if (TextUtils.isEmpty(open_time)) {
                    open_time = TimeUtils.long2String(System.currentTimeMillis(), "HH:mm");
                }
                // Expects "HH:mm" text. Text in any other form makes parseInt or the index throw.
                open_hour = Integer.parseInt(open_time.split(":")[0]);
                open_minute = Integer.parseInt(open_time.split(":")[1]);
                timePicker.setCurrentHour(open_hour);
                timePicker.setCurrentMinute(open_minute);
                break;
            case R.id.close_layout:// 关闭
                isOpenClick = false;
                timePicker.setVisibility(View.VISIBLE);
                timepicker_main.setVisibility(View.VISIBLE);
                timerset_set_title.setText(getResources().getString(
                        R.string.timerset_close));
                String close_time = this.timerset_close_time.getText() + "";
                if (TextUtils.isEmpty(close_time)) {
                    close_time = TimeUtils.long2String(System.currentTimeMillis(), "HH:mm");
                }
                close_hour = Integer.parseInt(close_time.split(":")[0]);
                close_minute = Integer.parseInt(close_time.split(":")[1]);
                timePicker.setCurrentHour(close_hour);
                timePicker.setCurrentMinute(close_minute);
                break;
            case R.id.timerset_set_cancel:// 取消
                // Restores the time that was saved when the picker opened, undoing the edits
                // onTimeChanged made while the picker moved.
                if (isOpenClick) {
                    timerset_open_time.setText((open_hour < 10 ? "0" + open_hour
                            : open_hour)
                            + ":"
                            + (open_minute < 10 ? "0" + open_minute
                            : open_minute));
                } else {
                    timerset_close_time
                            .setText((close_hour < 10 ? "0" + close_hour
                                    : close_hour)
                                    + ":"
                                    + (close_minute < 10 ? "0" + close_minute
                                    : close_minute));
                }
                timepicker_main.setVisibility(View.GONE);
                timePicker.setVisibility(View.GONE);
                break;
            // OK just hides the panel, because onTimeChanged has already written the chosen time
            // into the text.
            case R.id.timerset_set_ok:// ok
                timepicker_main.setVisibility(View.GONE);
                timePicker.setVisibility(View.GONE);
                break;
            // Same steps as the open_layout case, for a tap on the time text itself.
            case R.id.timerset_open_time:
                isOpenClick = true;
                timePicker.setVisibility(View.VISIBLE);
                timepicker_main.setVisibility(View.VISIBLE);
                timerset_set_title.setText(getResources().getString(
                        R.string.timerset_open));
                String open_time2 = this.timerset_open_time.getText() + "";
                if (TextUtils.isEmpty(open_time2)) {
                    open_time2 = TimeUtils.long2String(System.currentTimeMillis(), "HH:mm");
                }
                open_hour = Integer.parseInt(open_time2.split(":")[0]);
                open_minute = Integer.parseInt(open_time2.split(":")[1]);
                timePicker.setCurrentHour(open_hour);
                timePicker.setCurrentMinute(open_minute);
                break;
            case R.id.timerset_close_time:
                isOpenClick = false;
                timePicker.setVisibility(View.VISIBLE);
                timepicker_main.setVisibility(View.VISIBLE);
                timerset_set_title.setText(getResources().getString(
                        R.string.timerset_close));
                String close_time2 = this.timerset_close_time.getText() + "";
                if (TextUtils.isEmpty(close_time2)) {
                    close_time2 = TimeUtils.long2String(System.currentTimeMillis(), "HH:mm");
                }
                close_hour = Integer.parseInt(close_time2.split(":")[0]);
                close_minute = Integer.parseInt(close_time2.split(":")[1]);
                timePicker.setCurrentHour(close_hour);
                timePicker.setCurrentMinute(close_minute);
                break;
            // Each day button flips its dayFlag entry and its image together. getCmd reads only
            // dayFlag, so the two must not drift apart.
            case R.id.timer_repeat_date_1:// mon
                if (dayFlag[1]) {
                    timer_repeat_date_1.setImageResource(R.drawable.timer_mon);
                    dayFlag[1] = false;
                } else {
                    timer_repeat_date_1
                            .setImageResource(R.drawable.timer_mon_clicked);
                    dayFlag[1] = true;
                }

                break;
            case R.id.timer_repeat_date_2:// tue
                if (dayFlag[2]) {
                    timer_repeat_date_2.setImageResource(R.drawable.timer_tue);
                    dayFlag[2] = false;
                } else {
                    timer_repeat_date_2
                            .setImageResource(R.drawable.timer_tue_clicked);
                    dayFlag[2] = true;
                }

                break;
            case R.id.timer_repeat_date_3:// wed
                if (dayFlag[3]) {
                    timer_repeat_date_3.setImageResource(R.drawable.timer_wed);
                    dayFlag[3] = false;
                } else {
                    timer_repeat_date_3
                            .setImageResource(R.drawable.timer_wed_clicked);
                    dayFlag[3] = true;
                }

                break;
            case R.id.timer_repeat_date_4:// thu
                if (dayFlag[4]) {
                    timer_repeat_date_4.setImageResource(R.drawable.timer_thu);
                    dayFlag[4] = false;
                } else {
                    timer_repeat_date_4
                            .setImageResource(R.drawable.timer_thu_clicked);
                    dayFlag[4] = true;
                }

                break;
            case R.id.timer_repeat_date_5:// 星期5
                if (dayFlag[5]) {
                    timer_repeat_date_5.setImageResource(R.drawable.timer_fri);
                    dayFlag[5] = false;
                } else {
                    timer_repeat_date_5
                            .setImageResource(R.drawable.timer_fri_clicked);
                    dayFlag[5] = true;
                }

                break;
            case R.id.timer_repeat_date_6:// 星期6
                if (dayFlag[6]) {
                    timer_repeat_date_6.setImageResource(R.drawable.timer_sat);
                    dayFlag[6] = false;
                } else {
                    timer_repeat_date_6
                            .setImageResource(R.drawable.timer_sat_clicked);
                    dayFlag[6] = true;
                }

                break;
            case R.id.timer_repeat_date_7:// 星期天
                if (dayFlag[0]) {
                    timer_repeat_date_7.setImageResource(R.drawable.timer_sun);
                    dayFlag[0] = false;
                } else {
                    timer_repeat_date_7
                            .setImageResource(R.drawable.timer_sun_clicked);
                    dayFlag[0] = true;
                }

                break;
            default:
                break;
        }
    }

    private void doBack() {
        if ("light".equals(flag) || "plc".equals(flag)) {
            finish();
        }
        else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                doBack();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        // The screen finishes whenever it is no longer visible, so leaving it discards edits that
        // were not saved.
        this.finish();
        super.onStop();
    }

    @Override
    public void OnChanged(SwitchButton switchButton, boolean checkState) {
        int id = switchButton.getId();
        switch (id) {
            case R.id.close_timer_switch:
                if (checkState) {
                    isOpenClick = false;
                    timePicker.setVisibility(View.VISIBLE);
                    timepicker_main.setVisibility(View.VISIBLE);
                    timerset_set_title.setText(getResources().getString(
                            R.string.timerset_close));
                    String close_time3 = this.timerset_close_time.getText() + "";
                    if (TextUtils.isEmpty(close_time3)) {
                        close_time3 = TimeUtils.long2String(System.currentTimeMillis(), "HH:mm");
                    }
                    close_hour = Integer.parseInt(close_time3.split(":")[0]);
                    close_minute = Integer.parseInt(close_time3.split(":")[1]);
                } else {
                    timepicker_main.setVisibility(View.GONE);
                    timePicker.setVisibility(View.GONE);
                }
                break;
            case R.id.open_timer_switch:
                if (checkState) {
                    isOpenClick = true;
                    timePicker.setVisibility(View.VISIBLE);
                    timepicker_main.setVisibility(View.VISIBLE);
                    timerset_set_title.setText(getResources().getString(
                            R.string.timerset_open));
                    String open_time3 = this.timerset_open_time.getText() + "";
                    if (TextUtils.isEmpty(open_time3)) {
                        open_time3 = TimeUtils.long2String(System.currentTimeMillis(), "HH:mm");
                    }
                    open_hour = Integer.parseInt(open_time3.split(":")[0]);
                    open_minute = Integer.parseInt(open_time3.split(":")[1]);
                } else {
                    timepicker_main.setVisibility(View.GONE);
                    timePicker.setVisibility(View.GONE);
                }
                break;
        }

    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        if (isOpenClick) {
            timerset_open_time.setText((hourOfDay < 10 ? "0" + hourOfDay
                    : hourOfDay)
                    + ":" + (minute < 10 ? "0" + minute : minute));
        } else {
            timerset_close_time.setText((hourOfDay < 10 ? "0" + hourOfDay
                    : hourOfDay)
                    + ":" + (minute < 10 ? "0" + minute : minute));
        }

    }

    @Override
    public void doReceive(Intent intent) {
        String bssMsg = intent.getStringExtra("msgBody");
        doReceviMsg(bssMsg);
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {
        doReceviMsg(event.msg);
    }

    @Override
    public void doWhenTimeOut(IoSession session) {
        if (myDialog != null) {
            myDialog.dismiss();
        }
        Toast.makeText(this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
    }

    @Override
    public void receiveMsg(Object content) {
        String bssMsg = content + "";
        doReceviMsg(bssMsg);
    }

    private void doReceviMsg(String bssMsg) {
        LogUtil.logMsg(KCameraMsgSettingActivity.this,"ds== doReceviMsg = bsgMsg = " + bssMsg);
        Message msg = Message.obtain();
        // Only a message that contains both "tack" and "set" sends arg1 111, which closes the
        // screen. "unset" contains "set", so it also matches. All other messages are only logged.
        if(bssMsg.contains("tack")){
            if(bssMsg.contains("set")){
                msg.arg1 = 111;
                msg.obj = bssMsg;
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void initHongMiHeader() {
        TextView titleTextView = (TextView) findViewById(R.id.hongmi_header_title);
        titleTextView.setText(getResources().getString(
                R.string.timer_title_back));
        titleTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doBack();
            }
        });
        ImageButton bss = (ImageButton) findViewById(R.id.hongmi_header_back);
        bss.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                doBack();
                return true;
            }
        });
        ImageButton saveImg = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
        saveImg.setImageResource(R.drawable.complete_button);
        saveImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 保存数据
                if ("ok".equals(fastFlag)) {
                    isSave = true;
                    doSave();
                } else {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            isSave = true;
                            doSave();
                        }
                    };
                    AlertUtil.showDialog(
                            KCameraMsgSettingActivity.this,
                            getResources().getString(R.string.iscontinue),
                            fastFlag, listener);
                }
            }
        });
    }
}
