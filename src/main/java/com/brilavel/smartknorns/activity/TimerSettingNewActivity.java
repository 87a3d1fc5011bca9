/*
 * Lets the user add or edit one on/off timer of a device node: they pick open and close times in a
 * bottom popup with two number pickers, toggle repeat days, and send the result to the device.
 * Intent extras supply the device identity, the mode flag ("add" or "update"), the list index and
 * the node's current timer list, and getDeviceData reads them before initView fills the screen. On
 * save, getTimerModel turns the chosen times and day flags into a TimerModel, getDeviceInfoModel
 * puts it into the timer list, and doSave sends a command built from that list on a background
 * thread while a progress dialog waits. An XMPP acknowledgement is passed through mHandle to the
 * UI thread, which returns the timer and index to the caller and closes the screen. dayFlag,
 * timerModel, index and flag are shared by these steps and change during a save.
 */
package com.brilavel.smartknorns.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.CommandUtils;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.model.DeviceInfoModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.database.model.TimerModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class TimerSettingNewActivity extends RootActivity implements Handler.Callback{
    TextView timer_set_open_time;
    TextView timer_set_close_time;
    RelativeLayout open_layout;
    RelativeLayout close_layout;

    ImageButton timer_repeat_date_1;
    ImageButton timer_repeat_date_2;
    ImageButton timer_repeat_date_3;
    ImageButton timer_repeat_date_4;
    ImageButton timer_repeat_date_5;
    ImageButton timer_repeat_date_6;
    ImageButton timer_repeat_date_7;
    SwitchButton open_timer_switch;
    SwitchButton close_timer_switch;

    private NumberPicker hourPicker, minutesPicker;
    private TextView hour_picker_text;     //数字表示小时
    private TextView doorbell_time_center_tv, doorbell_time_cancel_tv, doorbell_time_ok_tv;

    /**
     * Filled from the intent extras in getDeviceData. flag selects the "add" or "update" path in
     * initView, getDeviceInfoModel and getTimerModel.
     */
    private String mac, pwd, nodeShortAddress, nodeLongAddress, flag;
    /**
     * Position of the edited timer in the timing list. In add mode getDeviceInfoModel overwrites
     * it with the list size, so it points at the appended entry when returned to the caller.
     */
    private int index;

    /**
     * Repeat-day selection indexed Sunday first: index 0 is Sunday and 1 to 6 are Monday to
     * Saturday. getTimerModel writes index i as week digit i + 1, so Sunday becomes "1" and
     * Saturday becomes "7".
     */
    private boolean dayFlag[] = new boolean[7];
    private SuperProgressDialog myDialog;

    private DeviceNodeModel deviceNode;
    private DeviceModel model;
    /**
     * The timer being edited. In update mode it comes from the incoming list, and after a save it
     * is the model sent back in handleMessage.
     */
    private TimerModel timerModel;
    private DeviceInfoModel deviceInfoModel;
    private PopupWindow mPopWindow;
    private Handler mHandle;
    /**
     * Message code used only to route the acknowledgement from doReceiveMsg to handleMessage.
     */
    private static final int MSG_TIMER_SET = 2152;
    /**
     * Toggles Monday (dayFlag[1]) and swaps its button image to match. The other doSelectDay
     * methods do the same for their day, and doSelectDay7 handles Sunday at index 0.
     */
    public void doSelectDay1() {
        if (dayFlag[1]) {
            timer_repeat_date_1.setImageResource(R.drawable.timer_mon);
            dayFlag[1] = false;
        } else {
            timer_repeat_date_1.setImageResource(R.drawable.timer_mon_clicked);
            dayFlag[1] = true;
        }
    }

    public void doSelectDay2() {
        if (dayFlag[2]) {
            timer_repeat_date_2.setImageResource(R.drawable.timer_tue);
            dayFlag[2] = false;
        } else {
            timer_repeat_date_2.setImageResource(R.drawable.timer_tue_clicked);
            dayFlag[2] = true;
        }
    }

    public void doSelectDay3() {
        if (dayFlag[3]) {
            timer_repeat_date_3.setImageResource(R.drawable.timer_wed);
            dayFlag[3] = false;
        } else {
            timer_repeat_date_3.setImageResource(R.drawable.timer_wed_clicked);
            dayFlag[3] = true;
        }
    }

    public void doSelectDay4() {
        if (dayFlag[4]) {
            timer_repeat_date_4.setImageResource(R.drawable.timer_thu);
            dayFlag[4] = false;
        } else {
            timer_repeat_date_4.setImageResource(R.drawable.timer_thu_clicked);
            dayFlag[4] = true;
        }
    }

    public void doSelectDay5() {
        if (dayFlag[5]) {
            timer_repeat_date_5.setImageResource(R.drawable.timer_fri);
            dayFlag[5] = false;
        } else {
            timer_repeat_date_5.setImageResource(R.drawable.timer_fri_clicked);
            dayFlag[5] = true;
        }
    }

    public void doSelectDay6() {
        if (dayFlag[6]) {
            timer_repeat_date_6.setImageResource(R.drawable.timer_sat);
            dayFlag[6] = false;
        } else {
            timer_repeat_date_6.setImageResource(R.drawable.timer_sat_clicked);
            dayFlag[6] = true;
        }
    }

    public void doSelectDay7() {
        if (dayFlag[0]) {
            timer_repeat_date_7.setImageResource(R.drawable.timer_sun);
            dayFlag[0] = false;
        } else {
            timer_repeat_date_7.setImageResource(R.drawable.timer_sun_clicked);
            dayFlag[0] = true;
        }
    }

    /**
     * The popup title text is also the mode marker: updateTimeView compares it to the
     * timerset_open string to decide which field receives the picked time. The pickers are preset
     * from the field's current "HH:mm" text.
     */
    public void openTimer() {
        doorbell_time_center_tv.setText(getResources().getString(R.string.timerset_open));
        setTimePickerTime(getHour(timer_set_open_time.getText().toString()),
                getMinutes(timer_set_open_time.getText().toString()));
        showTimePickerPop();
    }

    /**
     * Same as openTimer but for the close time. The title set here makes updateTimeView write into
     * timer_set_close_time.
     */
    public void closeTimer() {
        doorbell_time_center_tv.setText(getResources().getString(R.string.timerset_close));
        setTimePickerTime(getHour(timer_set_close_time.getText().toString()),
                getMinutes(timer_set_close_time.getText().toString()));
        showTimePickerPop();
    }

    @Override
    public void doReceive(Intent intent) {

    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent connectionEvent) {
        // Callback from the connection layer. doReceiveMsg filters the message and hands it to the
        // UI thread through mHandle.
        doReceiveMsg(connectionEvent.msg);
    }

    @Override
    public void initCommonHeader() {
        commonheadertitle = (TextView) findViewById(R.id.commonheadertitle);
        commonheaderrightbtn = (Button) findViewById(R.id.commonheaderrightbtn);
        commonheaderleftbtn = (Button) findViewById(R.id.commonheaderleftbtn);
        commen_top_bar = (RelativeLayout) this.findViewById(R.id.commen_top_bar);
    }

    @Override
    public void initHongMiHeader() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The Handler exists before any reply can arrive, and getDeviceData
        // sets flag and timerModel before initView reads them. initCommonHeader finds the header
        // views that initTopBar then configures, and initView builds the popup and pickers that
        // the switch listeners in setListener rely on.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_setting_new);
        StatusBarUtil.setColor(this,this.getResources().
                getColor(R.color.bamboo_green),77);
        mHandle = new Handler(this);
        ButterKnife.inject(this);
        getDeviceData();
        initCommonHeader();
        initTopBar();
        initView();
        setListener();
    }


    private void setListener() {
        // Turning a switch on opens the time picker for that time. Turning it off only changes the
        // switch state, which getTimerModel reads at save time.
        open_timer_switch.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(SwitchButton switchButton, boolean checkState) {
                if (checkState) {
                    doorbell_time_center_tv.setText(getResources()
                            .getString(R.string.timerset_open));
                    setTimePickerTime(getHour(timer_set_open_time.getText().toString()),
                            getMinutes(timer_set_open_time.getText().toString()));
                    showTimePickerPop();
                }
            }
        });
        close_timer_switch.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(SwitchButton switchButton, boolean checkState) {
                if (checkState) {
                    doorbell_time_center_tv.setText(getResources()
                            .getString(R.string.timerset_close));
                    setTimePickerTime(getHour(timer_set_close_time.getText().toString()),
                            getMinutes(timer_set_close_time.getText().toString()));
                    showTimePickerPop();
                }
            }
        });
    }

    private void getDeviceData() {
        // Assumes the screen was started with extras; the device MAC, node addresses, mode flag,
        // index and serialized info model all come from this bundle.
        final Bundle bundle = getIntent().getExtras();
        mac = bundle.getString("mac");
        pwd = bundle.getString("pwd");
        nodeShortAddress = bundle.getString("nodeShortAddress");
        nodeLongAddress = bundle.getString("nodeLongAddress");
        deviceNode = DeviceNodeDao
                .findDeviceNodeByLongAddress(TimerSettingNewActivity.this, mac, nodeLongAddress);
        flag = bundle.getString("flag");
        index = bundle.getInt("index");
        deviceInfoModel = (DeviceInfoModel) bundle.getSerializable("deviceInfoModel");
        model = DeviceDao.getDeviceByMac(TimerSettingNewActivity.this, mac);

        if (deviceInfoModel != null) {
            List<TimerModel> timerList = deviceInfoModel.getTimingList();
            // timerModel is taken only when index lies inside the list. Otherwise it stays null,
            // and initTimerView then leaves the screen untouched.
            if (timerList != null && timerList.size() > index) {
                timerModel = timerList.get(index);
            }
        }
    }

    private void initView() {
        // A new timer defaults to both switches on, opening 2 minutes and closing 10 minutes from
        // now. Update mode instead renames the header and loads the stored timer.
        if ("add".equals(flag)) {
            open_timer_switch.setChecked(true);
            close_timer_switch.setChecked(true);
            timer_set_open_time.setText(getDefaultTime(2));
            timer_set_close_time.setText(getDefaultTime(10));
        } else if ("update".equals(flag)) {
            commonheadertitle.setText(getResources().getString(R.string.modify_timer_57));
            initTimerView(timerModel);
        }
        // Must run on both paths, because every picker and popup view used later is created here.
        initTimePickerPop();
    }

    private void initTimerView(TimerModel tm) {
        if (tm != null) {
            open_timer_switch.setChecked(tm.isOpenEnable());
            close_timer_switch.setChecked(tm.isCloseEnable());
            // Takes characters 11 to 15 of the stored time, which are shown as the "HH:mm" text
            // that getHour and getMinutes parse later. The stored strings must be at least 16
            // characters long.
            timer_set_open_time.setText(tm.getOpenTime().substring(11, 16));
            timer_set_close_time.setText(tm.getCloseTime().substring(11, 16));

            // week is a list of day digits, 1 for Sunday through 7 for Saturday, or "9" for every
            // day. Each day is matched with contains(). For example, "2,4" marks Monday and
            // Wednesday and clears the rest.
            String week = tm.getWeek();
            if (week.equals("8")) {
                timer_repeat_date_1.setImageResource(R.drawable.timer_mon);
                dayFlag[1] = false;
            }
            if (week.contains("1") || "9".equals(week)) {
                timer_repeat_date_7.setImageResource(R.drawable.timer_sun_clicked);
                dayFlag[0] = true;
            } else {
                timer_repeat_date_7.setImageResource(R.drawable.timer_sun);
                dayFlag[0] = false;
            }

            if (week.contains("2") || "9".equals(week)) {
                timer_repeat_date_1.setImageResource(R.drawable.timer_mon_clicked);
                dayFlag[1] = true;
            } else {
                timer_repeat_date_1.setImageResource(R.drawable.timer_mon);
                dayFlag[1] = false;
            }

            if (week.contains("3") || "9".equals(week)) {
                timer_repeat_date_2.setImageResource(R.drawable.timer_tue_clicked);
                dayFlag[2] = true;
            } else {
                timer_repeat_date_2.setImageResource(R.drawable.timer_tue);
                dayFlag[2] = false;
            }

            if (week.contains("4") || "9".equals(week)) {
                timer_repeat_date_3.setImageResource(R.drawable.timer_wed_clicked);
                dayFlag[3] = true;
            } else {
                timer_repeat_date_3.setImageResource(R.drawable.timer_wed);
                dayFlag[3] = false;
            }

            if (week.contains("5") || "9".equals(week)) {
                timer_repeat_date_4.setImageResource(R.drawable.timer_thu_clicked);
                dayFlag[4] = true;
            } else {
                timer_repeat_date_4.setImageResource(R.drawable.timer_thu);
                dayFlag[4] = false;
            }

            if (week.contains("6") || "9".equals(week)) {
                timer_repeat_date_5.setImageResource(R.drawable.timer_fri_clicked);
                dayFlag[5] = true;
            } else {
                timer_repeat_date_5.setImageResource(R.drawable.timer_fri);
                dayFlag[5] = false;
            }

            if (week.contains("7") || "9".equals(week)) {
                timer_repeat_date_6.setImageResource(R.drawable.timer_sat_clicked);
                dayFlag[6] = true;
            } else {
                timer_repeat_date_6.setImageResource(R.drawable.timer_sat);
                dayFlag[6] = false;
            }
        }
    }

    /*默认系统当前时间后一个固定时间*/
    private String getDefaultTime(int minute) {
        // 获取Calendar
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        // Adding to the Calendar carries over hours and midnight. For example, 23:59 plus 2
        // minutes gives hour 0, minute 1, formatted as "00:01".
        c.add(Calendar.MINUTE, minute);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minutes = c.get(Calendar.MINUTE);
        return getFormatTime(hour, minutes);
    }


    private String getFormatTime(int hour, int minute) {
        // Pads each part to two digits. For example, (7, 5) gives "07:05" and (14, 30) gives
        // "14:30".
        return (hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "0" + minute : minute);
    }

    private void initTimePickerPop() {
        View popView = LayoutInflater.from(this).inflate(R.layout.doorbell_timepicker_pop,
                null);
        // The popup spans the full width and wraps its content height. It is built once and reused
        // for both open and close times.
        mPopWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setContentView(popView);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());// 这行必须加，否则无法点击外部关闭窗口
        mPopWindow.setOutsideTouchable(true);
        // Focusable lets the popup take touches and the back key while it is shown.
        mPopWindow.setFocusable(true);

        hourPicker = (NumberPicker) popView.findViewById(R.id.hourpicker);
        minutesPicker = (NumberPicker) popView.findViewById(R.id.minuteicker);
        doorbell_time_center_tv = (TextView) popView.findViewById(R.id.doorbell_time_center_tv);
        hour_picker_text = (TextView) popView.findViewById(R.id.hour_picker_text);
        doorbell_time_cancel_tv = (TextView) popView.findViewById(R.id.doorbell_time_cancel_tv);
        doorbell_time_ok_tv = (TextView) popView.findViewById(R.id.doorbell_time_ok_tv);

        doorbell_time_cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelPop();
            }
        });

        doorbell_time_ok_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateTimeView();
            }
        });
        // Ranges are set once here. setTimePickerTime relies on them, because before this both
        // pickers allow only 0.
        initTimePicker();
    }

    private void updateTimeView() {
        // The check against the title text decides the target field. Any title other than
        // timerset_open updates the close time.
        if (getResources().getString(R.string.timerset_open)
                .equals(doorbell_time_center_tv.getText())) {
            timer_set_open_time.setText(getFormatTime(hourPicker.getValue(),
                    minutesPicker.getValue()));
        } else {
            timer_set_close_time.setText(getFormatTime(hourPicker.getValue(),
                    minutesPicker.getValue()));
        }
        cancelPop();
    }

    /**
     * Hour range 0 to 23 and minute range 0 to 59 match the "HH:mm" values that getFormatTime
     * produces.
     */
    private void initTimePicker() {
        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);
        minutesPicker.setMinValue(0);
    }

    private void showTimePickerPop() {
        // The alpha byte is 00, so the background is fully transparent. The dimming comes from the
        // activity window alpha set below.
        ColorDrawable dw = new ColorDrawable(0x00b3b3b3);
        mPopWindow.setBackgroundDrawable(dw);
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.alpha = 0.7f;
        getWindow().setAttributes(wl);
        // Restores full opacity on every dismissal, whether from cancel, OK or a tap outside.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams wl = getWindow()
                        .getAttributes();
                wl.alpha = 1f;
                getWindow().setAttributes(wl);
            }
        });
        final View mainView = LayoutInflater.from(this).inflate(
                R.layout.activity_doorbell_alarm, null);
        mPopWindow.setAnimationStyle(R.style.timePickerAnim);
        mPopWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
    }

    private void cancelPop() {
        // Guarded so that cancel, OK and repeated calls are harmless when the popup is missing or
        // already closed.
        if (null != mPopWindow && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        }
    }

    private int getMinutes(String time) {
        // Expects "HH:mm" text such as "08:30", which gives 30; getHour gives 8 for the same text.
        // Text without a colon has no second part.
        String arr[] = time.split(":");
        return Integer.parseInt(arr[1]);
    }

    private int getHour(String time) {
        String[] arr = time.split(":");
        return Integer.parseInt(arr[0]);
    }

    /**
     * Called before the popup is shown, so it opens on the field's current time.
     */
    public void setTimePickerTime(int hour, int min) {
        hourPicker.setValue(hour);
        minutesPicker.setValue(min);
    }


    private RelativeLayout commen_top_bar;
    private TextView commonheadertitle;
    private Button commonheaderrightbtn;
    private Button commonheaderleftbtn;


    private void initTopBar() {
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheadertitle.setText(getResources().getString(R.string.timer_title_back));
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimerSettingNewActivity.this.finish();
            }
        });
        // Clearing the background leaves the right button as a plain white "finish" label that
        // triggers doSave.
        commonheaderrightbtn.setBackgroundResource(0);
        commonheaderrightbtn.setText(getResources().getString(R.string.finish));
        commonheaderrightbtn.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
        commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });
    }



    private void doSave() {
        // The dialog times out after 5000 ms with a toast. When the condition below fails, nothing
        // is sent, and the dialog simply runs until that timeout.
        myDialog = ShowDialogUtil.showSuperProgressDiaglog(TimerSettingNewActivity.this
                , getResources().getString(R.string.waiting),
                getResources().getString(R.string.saving),
                5000, new SuperProgressDialog.OnTimeOutListener() {

                    @Override
                    public void onTimeOut(SuperProgressDialog dialog) {
                        Toast.makeText(TimerSettingNewActivity.this
                                , getResources().getString(R.string.timeout)
                                , Toast.LENGTH_LONG).show();
                    }
                });
        // Writes the new or edited timer into the list before sending. This updates
        // deviceInfoModel, timerModel, index and flag even if the send is skipped.
        deviceInfoModel = getDeviceInfoModel();
        if (deviceInfoModel != null && deviceNode != null && NetUtil.isNetConnect()) {
            // The sender address is the device MAC at the XMPP server. The message id is this
            // phone's MAC with colons turned into dashes and lowercased; for example, "AA:BB"
            // becomes "aa-bb".
            String from = mac + "@" + CommonMap.XMPPSERVERADDRESS;
            String msgId = NetUtil.getMacAddress(TimerSettingNewActivity.this);
            msgId = msgId.replaceAll(":", "-");
            msgId = msgId.toLowerCase();// 标识消息的id

            // The command is built from the whole timer list, the node type and the index of the
            // changed entry, and Smart2Thread sends it off the UI thread.
            String body = CommandUtils
                    .buildTimerSetCmd(deviceNode.getNodeType(), deviceInfoModel, index, msgId, pwd);
            Smart2Thread tt = new Smart2Thread(body, from, TimerSettingNewActivity.this,
                    msgId, null, model, "", null);
            tt.start();
        }
    }


    private DeviceInfoModel getDeviceInfoModel() {
        // The list inside the existing model is changed in place, so the caller's deviceInfoModel
        // holds the new entry too.
        DeviceInfoModel infoModel = deviceInfoModel;
        if (infoModel == null) {
            infoModel = new DeviceInfoModel();
        }
        infoModel.setNodeShortAddress(nodeShortAddress);
        timerModel = getTimerModel();

        List<TimerModel> timerList = null;

        if ("add".equals(flag)) {
            // The new timer goes at the end, so its index is the old size. For example, with two
            // stored timers, index becomes 2.
            index = 0;
            if (infoModel.getTimingList() != null) {
                index = infoModel.getTimingList().size();
                timerList = infoModel.getTimingList();
            }
            if (timerList == null) {
                timerList = new ArrayList<TimerModel>();
            }
            timerList.add(timerModel);
            // Later saves from this screen edit the entry just appended.
            flag = "update";
        } else if ("update".equals(flag)) {
            // Update mode needs an existing list with index in range, because set() replaces that
            // slot with the edited timer.
            timerList = infoModel.getTimingList();
            timerList.set(index, timerModel);
        }
        infoModel.setTimingList(timerList);
        return infoModel;
    }


    private TimerModel getTimerModel() {
        TimerModel tm = null;
        // Only a new timer gets a fresh message id; an edited timer keeps the id it already has.
        if ("add".equals(flag)) {
            tm = new TimerModel();
            tm.setMsgId(getMsgId());
        } else {
            tm = timerModel;
        }
        tm.setEnable(true);
        String strRepeat = "";
        int firstDay = 0;
        boolean hasRepeat = false;

        // Example: Sunday and Tuesday selected (dayFlag[0] and dayFlag[2]) give strRepeat ",1,3"
        // and firstDay 8. Monday alone gives ",2" and firstDay 2. With no day selected, firstDay
        // stays 0 and hasRepeat false.
        for (int i = 0; i < dayFlag.length; i++) {
            // the first selected day is passed on, Sunday as 8
            if (dayFlag[i] && !hasRepeat) {
                if (i == 0) {
                    firstDay = 8;
                } else {
                    firstDay = i + 1;
                }
                hasRepeat = true;
            }
            if (dayFlag[i]) {
                strRepeat = strRepeat + "," + (i + 1);
            }
        }
        // TimerUtil.getDate turns the "HH:mm" text into the stored time string from firstDay and
        // hasRepeat. The close time also receives the computed open time.
        String openTime = TimerUtil.getDate(firstDay, "" + timer_set_open_time.getText(), hasRepeat);
        String closeTime = TimerUtil.getDate(firstDay, "" + timer_set_close_time.getText(), hasRepeat, openTime);

        tm.setOpenTime(openTime);
        tm.setOpenEnable(open_timer_switch.getChecked());

        tm.setCloseTime(closeTime);
        tm.setCloseEnable(close_timer_switch.getChecked());
        // Drops the leading comma, so ",2,4" is stored as "2,4". An empty selection is stored as
        // "0".
        if (strRepeat.length() > 1) {
            tm.setWeek(strRepeat.substring(1));
        } else {
            tm.setWeek("0");
        }
        return tm;
    }

    private String getMsgId() {
        int i;
        // Draws random ids until one is not in the listed set of values.
        i = getId();
        while (i == 1025 || i == 1125 || i == 1225 || i == 1325 || i == 1029 || i == 1129
                || i == 1023 || i == 1123 || i == 1223 || i == 1323 || i == 1027 || i == 1127) {
            i = getId();
        }
        if (deviceInfoModel != null && deviceInfoModel.getTimingList() != null
                && deviceInfoModel.getTimingList().size() > 0) {
            // Retries until no existing timer uses the candidate id. A match breaks out of the
            // scan and draws again, while a scan that reaches the last entry without a match
            // returns the id. Entries that are null or have no id never count as a match.
            while (true) {
                List<TimerModel> tmList = deviceInfoModel.getTimingList();
                for (int j = 0; j < tmList.size(); j++) {
                    if (tmList.get(j) != null ) {
                        if(tmList.get(j).getMsgId() != null) {
                            if (tmList.get(j).getMsgId().equals("" + i)) {
                                break;
                            }
                        }
                    }
                    if (j == tmList.size() - 1) {
                        return "" + i;
                    }
                }
                i = getId();
            }
        }
        return "" + i;
    }

    private int getId() {
        // Math.random() is in [0, 1), so rounding the product gives a value from 0 to 1022
        // inclusive.
        return (int) Math.round(Math.random() * 1022);
    }



    private void doReceiveMsg(String msg) {
        // Only acknowledgements that end with "#set%zigbeeack" and contain "#alarm#" are handled;
        // other messages are ignored.
        if (msg.endsWith("#set%zigbeeack")) {
            if (msg.contains("#alarm#")) {
                // The handler was created on the UI thread in onCreate, so the dialog and finish()
                // run there.
                final Message msgg = mHandle.obtainMessage();
                msgg.what = MSG_TIMER_SET;
                msgg.obj = msg;
                mHandle.sendMessage(msgg);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_TIMER_SET) {
            if (myDialog != null) {
                myDialog.dismiss();
            }
            // Returns the saved timer and its list position to the calling screen as RESULT_OK.
            Intent intent = new Intent();
            intent.putExtra("timerModel", timerModel);
            intent.putExtra("index", index);
            this.setResult(Activity.RESULT_OK, intent);

            TimerSettingNewActivity.this.finish();
        }
        // Returning false lets the Handler also pass the message to its own handleMessage, which
        // does nothing for a plain Handler.
        return false;
    }

}
