/*
 * Edits a two-stage delay timer for one device node: one stage switches the output on and the
 * other switches it off, and either stage can run first. onCreate reads the node and device from
 * the intent extras and the DAOs, then fills two rows, each holding a duration text and an enable
 * switch. A shared popup with hour and minute pickers edits whichever row was tapped, and
 * replaceSetting swaps which stage comes first. Saving encodes both rows into an "alarm#1023"
 * command and sends it over XMPP. When the matching ack comes back, the screen returns the command
 * string to its caller and finishes.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.CommandUtils;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DateUtil;
import com.brilavel.smartknorns.commonutil.MiniUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.model.DelayNewModel;
import com.brilavel.smartknorns.database.model.DeviceInfoModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

/**
 * Row 1 (the delay_open_* views) always holds the stage that runs first, and row 2 (the
 * delay_close_* views) holds the second. When both switches are on, row 2 shows the gap after row
 * 1, not an absolute delay. The labels and the isOpenUp flag decide whether row 1 means switching
 * on or switching off.
 */
public class AddNewDelayMiniActivity extends RootActivity implements View.OnClickListener, Handler.Callback {
    TextView delay_mini_opentxt;
    TextView delay_mini_closetxt;
    TextView delay_mini_after_opentxt;
    TextView delay_mini_after_closetxt;
    ImageView mini_delay_change;

    RelativeLayout delay_open_layout;
    RelativeLayout delay_close_layout;
    TextView delay_open_time;
    TextView delay_close_time;
    SwitchButton open_timer_switch;
    SwitchButton close_timer_switch;
    RelativeLayout mini_layout;
    TextView delay_repeat;


    private Handler mHandler;
    private Button commonheaderleftbtn;
    private Button commonheaderrightbtn;
    private TextView commonheadertitle;
    private RelativeLayout commen_top_bar;

    /**
     * At most one of these flags is set, and only while the time popup is open. They tell
     * getTimePickerTime which row to write. The popup's dismiss listener clears both.
     */
    private boolean isSetOpenTime, isSetCloseTime;
    /* 是否是更新定时*/
    private boolean isUpdate;
    /**
     * True when the switch-on stage is shown in row 1. getDeviceData sets it and replaceSetting
     * flips it. changeUI, initSettingView and getDelayCmd all branch on it.
     */
    private boolean isOpenUp;
    /**
     * Repeat flags, one per option, passed to and from AddDelayMiniRepeatActivity. getDelayCmd
     * turns the first true index into the repeat field.
     */
    private boolean[] isCheck;
    private PopupWindow mPopWindow;
    private TextView doorbell_time_center_tv;
    private NumberPicker hourPicker;
    private NumberPicker minutesPicker;
    private TextView doorbell_time_cancel_tv;
    private TextView doorbell_time_ok_tv;
    private int mSettingOnHour;
    private int mSettingOnMinutes;
    private int mSettingOffHour;
    private int mSettingOffMinutes;

    private DeviceModel deviceModel;
    private DeviceNodeModel deviceNode;
    private String mac;
    private String pwd;
    private String nodeShortAddress;
    private String nodeLongAddress;
    private DeviceInfoModel mDeviceInfoModel;
    /**
     * The last command built by doSave, kept so handleMessage can return it to the caller once the
     * device acknowledges it.
     */
    private String miniDelayStr;


    private String phoneMac;

    /**
     * Message.what code that handleMessage uses to recognise a delay-set ack posted by receiveMsg.
     */
    private static final int MSG_DELAY_SET = 7455;

    /**
     * 界面交换
     */
    public void replaceSetting() {
        // The dialog uses a 500 timeout and an empty timeout listener, so it only marks the swap
        // briefly. It is stored in pDialog, the same field that closeSuperProgressDialog
        // dismisses.
        pDialog = ShowDialogUtil.showSuperProgressDiaglog(this, getResources().getString(R.string.waiting), getResources().getString(R.string.it_is_switching_1146), 500, new SuperProgressDialog.OnTimeOutListener() {
            @Override
            public void onTimeOut(SuperProgressDialog superProgressDialog) {

            }
        });
        // The flag must flip before changeUI runs, because changeUI picks its labels from the new
        // value while it swaps the two rows' texts and switches.
        isOpenUp = !isOpenUp;
        changeUI();
    }

    /**
     * 设置打开定时
     */
    public void setDelayOpenTime() {
        // The flag is set before the popup opens, so the OK button writes to row 1. The dismiss
        // listener resets it.
        isSetOpenTime = true;
        // substring(1) drops the first character of the "open later" or "close later" label (the
        // zero-width space that begins both strings) before the "set time" suffix is added. A label
        // shorter than one character would throw here.
        doorbell_time_center_tv.setText(delay_mini_after_opentxt.getText().toString().substring(1) + getResources().getString(R.string.kit_setting_time));
        showTimePickerPop();
        // The pickers are preloaded by parsing the row's current text, so the popup opens on the
        // value already shown.
        setTimePickerTime(delay_open_time.getText().toString());
    }

    /**
     * 设置关闭定时
     */
    public void setDelayCloseTime() {
        isSetCloseTime = true;
        doorbell_time_center_tv.setText(delay_mini_after_closetxt.getText().toString().substring(1) + getResources().getString(R.string.kit_setting_time));
        showTimePickerPop();
        setTimePickerTime(delay_close_time.getText().toString());
    }

    /***
     * 设置重复
     */
    public void setRepeat() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBooleanArray("isCheck", isCheck);
        intent.setClass(this, AddDelayMiniRepeatActivity.class);
        intent.putExtras(bundle);
        // Request code 1 is the one onActivityResult checks when it reads the updated isCheck
        // array back.
        startActivityForResult(intent, 1);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_delay_mini);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        mHandler = new Handler(this);
        ButterKnife.inject(this);
        // The order matters. getDeviceData sets isUpdate, isOpenUp and isCheck, which initView
        // reads. initView inflates the popup whose buttons setListener wires up.
        getDeviceData();
        initCommonHeader();
        initView();
        initTopBar();
        setListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a result that is not RESULT_OK, keeps the previous isCheck
        // and label.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                isCheck = data.getExtras().getBooleanArray("isCheck");
                setRepeatText(isCheck);
            }
        }
    }

    private void setRepeatText(boolean[] check) {
        delay_repeat.setText(MiniUtil.getMiniRepeat(check));
    }

    private void getDeviceData() {
        phoneMac = NetUtil.getMacAddress(this);
        // Normalises the phone's MAC for the command, e.g. "AA:BB:CC" becomes "aa-bb-cc".
        phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();
        Bundle bundle = getIntent().getExtras();
        mDeviceInfoModel = (DeviceInfoModel) bundle.getSerializable("deviceInfoModel");
        isUpdate = bundle.getBoolean("update");
        if (isUpdate) {
            String onTime = mDeviceInfoModel.getDelayNewModel().getOpenTime();
            String offTime = mDeviceInfoModel.getDelayNewModel().getCloseTime();
            // When updating, the stored times are compared as integers. If the on time is earlier,
            // the on stage goes in row 1; for example on=10 and off=70 gives true. When they are
            // equal or the on time is later, isOpenUp keeps its default of false, so the off stage
            // comes first.
            if (Integer.parseInt(onTime) < Integer.parseInt(offTime)) {
                isOpenUp = true;
            }
        } else {
            // A new timer always starts with the on stage first.
            isOpenUp = true;
        }
        if (mDeviceInfoModel == null) {
            mDeviceInfoModel = new DeviceInfoModel();
        }
        isCheck = bundle.getBooleanArray("delay_repeat_value");
        mac = bundle.getString("mac");
        nodeShortAddress = bundle.getString("nodeShortAddress");
        nodeLongAddress = bundle.getString("nodeLongAddress");
        deviceNode = DeviceNodeDao.findDeviceNodeByLongAddress(this, mac, nodeLongAddress);
        deviceModel = DeviceDao.getDeviceByMac(this, mac);
        // The device password from the database is passed into every command built by doSave.
        pwd = deviceModel.getPassword();

    }


    private void initView() {
        initTimePickerPop();
        // Updates rebuild both rows from the stored model and show the current repeat label. New
        // timers start with both stages enabled and whatever times the layout already shows.
        if (isUpdate) {
            if (mDeviceInfoModel != null) {
                if (mDeviceInfoModel.getDelayNewModel() != null) {
                    DelayNewModel delayNewModel = mDeviceInfoModel.getDelayNewModel();
                    initSettingView(delayNewModel);
                }
            }
            setRepeatText(isCheck);
        } else {
            open_timer_switch.setChecked(true);
            close_timer_switch.setChecked(true);
        }
    }

    private void initTimePickerPop() {
        // 时间选择器操作 (时间选择器PoPuwindow)
        View view = LayoutInflater.from(this).inflate(R.layout.doorbell_timepicker_pop, null);
        mPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setContentView(view);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setFocusable(true);
        doorbell_time_center_tv = (TextView) view.findViewById(R.id.doorbell_time_center_tv);
        hourPicker = (NumberPicker) view.findViewById(R.id.hourpicker);
        minutesPicker = (NumberPicker) view.findViewById(R.id.minuteicker);
        doorbell_time_cancel_tv = (TextView) view.findViewById(R.id.doorbell_time_cancel_tv);
        doorbell_time_ok_tv = (TextView) view.findViewById(R.id.doorbell_time_ok_tv);

        // The pickers are configured once here, and every later opening of the popup reuses the
        // same instances.
        initTimePicker();
    }

    private void initTimePicker() {
        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);
        // Minutes start at 1 because the hour picker starts at 0. This keeps 0 h 0 min from being
        // chosen. The listener below lowers the minimum to 0 as soon as a nonzero hour is
        // selected.
        minutesPicker.setMinValue(1);
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (picker.getValue() == 0) {
                    minutesPicker.setMinValue(1);
                } else {
                    minutesPicker.setMinValue(0);
                }
            }
        });
    }

    /**
     * Rebuilds the screen from stored absolute times. When both stages are on, the second row
     * shows the gap between the two times, not the absolute value. For example, open=10 and
     * close=70 gives rows of 10min and 1h0min.
     */
    private void initSettingView(DelayNewModel data) {
        if (data != null) {
            String date1 = data.getOpenTime();
            String date2 = data.getCloseTime();

            // In the else branch the stored off time fills row 1 and the on minus off gap fills
            // row 2. The switches are crossed the same way, so each switch follows its stage
            // rather than the stored field order.
            if (isOpenUp) {
                delay_open_time.setText(getTimeTextStr(date1));
                int gap1 = data.isOpenEnable() && data.isCloseEnable() ? Integer.parseInt(date1) : 0;
                delay_close_time.setText(getTimeTextStr("" + (Integer.parseInt(date2) - gap1)));
                open_timer_switch.setChecked(data.isOpenEnable());
                close_timer_switch.setChecked(data.isCloseEnable());

                delay_mini_opentxt.setText(getResources().getString(R.string.timerlist_open_text));
                delay_mini_closetxt.setText(getResources().getString(R.string.timerlist_close_text));
                delay_mini_after_opentxt.setText(getResources().getString(R.string.open_later_740));
                delay_mini_after_closetxt.setText(getResources().getString(R.string.close_later_742));
            } else {
                delay_open_time.setText(getTimeTextStr(date2));
                int gap2 = data.isOpenEnable() && data.isCloseEnable() ? Integer.parseInt(date2) : 0;
                delay_close_time.setText(getTimeTextStr("" + (Integer.parseInt(date1) - gap2)));
                open_timer_switch.setChecked(data.isCloseEnable());
                close_timer_switch.setChecked(data.isOpenEnable());

                delay_mini_opentxt.setText(getResources().getString(R.string.timerlist_close_text));
                delay_mini_closetxt.setText(getResources().getString(R.string.timerlist_open_text));
                delay_mini_after_opentxt.setText(getResources().getString(R.string.close_later_742));
                delay_mini_after_closetxt.setText(getResources().getString(R.string.open_later_740));
            }
        }

    }

    /**
     * Both branches swap the same things: row 1's text and switch trade places with row 2's. Only
     * the labels differ. The displayed values move unchanged, so a gap shown in row 2 becomes row
     * 1's value.
     */
    private void changeUI() {
        if (isOpenUp) {
            String setTime1 = delay_close_time.getText() + "";
            String setTime2 = delay_open_time.getText() + "";
            boolean enable1 = close_timer_switch.getChecked();
            boolean enable2 = open_timer_switch.getChecked();
            delay_mini_opentxt.setText(getResources().getString(R.string.timerlist_open_text));
            delay_mini_closetxt.setText(getResources().getString(R.string.timerlist_close_text));
            delay_mini_after_opentxt.setText(getResources().getString(R.string.open_later_740));
            delay_open_time.setText(setTime1);
            open_timer_switch.setChecked(enable1);
            delay_mini_after_closetxt.setText(getResources().getString(R.string.close_later_742));
            delay_close_time.setText(setTime2);
            close_timer_switch.setChecked(enable2);
        } else {
            String setTime1 = delay_open_time.getText() + "";
            String setTime2 = delay_close_time.getText() + "";
            boolean enable1 = open_timer_switch.getChecked();
            boolean enable2 = close_timer_switch.getChecked();

            delay_mini_opentxt.setText(getResources().getString(R.string.timerlist_close_text));
            delay_mini_closetxt.setText(getResources().getString(R.string.timerlist_open_text));
            delay_mini_after_opentxt.setText(getResources().getString(R.string.close_later_742));
            delay_open_time.setText(setTime2);
            open_timer_switch.setChecked(enable2);
            delay_mini_after_closetxt.setText(getResources().getString(R.string.open_later_740));
            delay_close_time.setText(setTime1);
            close_timer_switch.setChecked(enable1);
        }

    }

    private void showTimePickerPop() {
        ColorDrawable colorDrawable = new ColorDrawable(11776947);
        mPopWindow.setBackgroundDrawable(colorDrawable);
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        // The activity window is dimmed while the popup is open. The dismiss listener below
        // restores alpha 1. It runs for Cancel, for OK and for an outside touch, because the popup
        // is outside-touchable.
        layoutParams.alpha = 0.7f;
        this.getWindow().setAttributes(layoutParams);

        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams layoutParams = AddNewDelayMiniActivity.this.getWindow().getAttributes();
                layoutParams.alpha = 1f;
                AddNewDelayMiniActivity.this.getWindow().setAttributes(layoutParams);
                // The edit flags are cleared here, so saveTimeSetting must read the pickers before
                // it dismisses the popup.
                isSetCloseTime = false;
                isSetOpenTime = false;
            }
        });
        View parent = LayoutInflater.from(this).inflate(R.layout.activity_doorbell_alarm, null);
        mPopWindow.setAnimationStyle(R.style.timePickerAnim);
        mPopWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Turns a count of minutes into the row text, using the library's hour and minute labels. For
     * example, 75 gives "1" + hour + "15" + minute, and 45 gives "45" + minute with no hour part.
     * A non-numeric input throws NumberFormatException.
     */
    private String getTimeTextStr(String totlaMinutes1) {
        String timeText = "";
        int hours = Integer.parseInt(totlaMinutes1);
        int totlaMinutes = hours;
        hours = hours / 60;
        if (hours == 0) {
            timeText = totlaMinutes % 60 + getResources().getString(xm.com.xmuilibrary.R.string.minute);
        } else {
            timeText = hours + getResources().getString(xm.com.xmuilibrary.R.string.hour) + totlaMinutes % 60 + getResources().getString(xm.com.xmuilibrary.R.string.minute);
        }
        return timeText;

    }

    /**
     * Inverse of getTimeTextStr, done by splitting on the same label strings. For example, "1" +
     * hour + "15" + minute sets the pickers to 1 and 15. The text must come from getTimeTextStr
     * for the split to work.
     */
    public void setTimePickerTime(String str) {
        boolean isHasHour = false;
        int hours = 0;
        int minute = 0;
        if (str.contains(getResources().getString(xm.com.xmuilibrary.R.string.hour))) {
            isHasHour = true;
        }
        if (isHasHour) {
            hours = Integer.parseInt(str.split(getResources().getString(xm.com.xmuilibrary.R.string.hour))[0]);
            minute = Integer.parseInt(str.split(getResources().getString(xm.com.xmuilibrary.R.string.hour))[1].split(getResources().getString(xm.com.xmuilibrary.R.string.minute))[0]);
        } else {
            hours = 0;
            minute = Integer.parseInt(str.split(getResources().getString(xm.com.xmuilibrary.R.string.minute))[0]);

        }
        hourPicker.setValue(hours);
        minutesPicker.setValue(minute);
    }


    @Override
    public void initCommonHeader() {
        commonheadertitle = (TextView) findViewById(R.id.commonheadertitle);
        commonheaderrightbtn = (Button) findViewById(R.id.commonheaderrightbtn);
        commonheaderleftbtn = (Button) findViewById(R.id.commonheaderleftbtn);
        commen_top_bar = (RelativeLayout) findViewById(R.id.commen_top_bar);
    }

    /**
     * The left button closes the screen without sending anything. The right button is restyled as
     * a text "save" button that starts doSave.
     */
    private void initTopBar() {
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheadertitle.setText(getResources().getString(R.string.delay_add_name_title));
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commonheaderrightbtn.setBackgroundResource(0);
        commonheaderrightbtn.setText(getResources().getString(R.string.save));
        commonheaderrightbtn.setTextColor(Color.WHITE);
        commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });
    }

    private void doSave() {
        // At least one stage must be enabled; otherwise a tip is shown and nothing is sent.
        if ((!open_timer_switch.getChecked()) && (!close_timer_switch.getChecked())) {
            ToastUtils.showShort(this, getResources().getString(R.string.kit_mini_k_delay_set_tips));
            return;
        }
        // When there is no network connection, the method does nothing and shows no message.
        if (NetUtil.isNetConnect()) {
            showSuperProgressDialog(5 * 1000);
            // The XMPP address is the device MAC at the configured server. The progress dialog
            // stays up until handleMessage closes it or the 5-second timeout fires.
            String xmppServer = mac + "@" + CommonMap.XMPPSERVERADDRESS;
            String timerCmdChildstr = getDelayCmd();
            // The inner alarm string is stored so it can be returned after the ack.
            // buildDelaySetCmd wraps it with the node type, short address, phone MAC and password.
            miniDelayStr = timerCmdChildstr;
            String content = CommandUtils.buildDelaySetCmd(deviceNode.getNodeType(), nodeShortAddress, timerCmdChildstr, phoneMac, pwd);
            new Smart2Thread(content, xmppServer, this, phoneMac, null, deviceModel, "", null).start();
        }

    }

    /**
     * Builds "alarm#1023#y#<onMinutes>#<onFlag>#<offMinutes>#<offFlag>#<repeat>,<now>#". For
     * example, with the on stage first, rows of 10 min and 1 h 0 min, both enabled and no repeat,
     * it gives on=10, off=70 and repeat 0.
     */
    private String getDelayCmd() {
        String time = DateUtil.getNowDate("yyyy-MM-dd-HH:mm:ss");
        String onTime;
        String offTime;
        String repeat = "0";
        // Only the first checked index counts: index 1 maps to "9999" and any other index to its
        // own number. For example, if the first true entry is at index 2, repeat is "2". If
        // nothing is checked, repeat stays "0".
        for (int i = 0; i < isCheck.length; i++) {
            if (isCheck[i]) {
                if (i == 1) {
                    repeat = "9999";
                } else {
                    repeat = "" + i;
                }
                break;
            }
        }
        String onOpen, onClose;
        String offOpen;
        if (isOpenUp) {
            onOpen = open_timer_switch.getChecked() ? "y" : "n";
            onClose = close_timer_switch.getChecked() ? "y" : "n";

            if ("y".equals(onOpen) && "y".equals(onClose)) {
                onTime = getTime(delay_open_time.getText() + "");
                offTime = getTime(delay_close_time.getText() + "");
                // With both stages on, row 2 holds a gap, so the absolute off delay is gap plus
                // on. For example, 10 + 60 = 70. With one stage off, both rows are sent as shown.
                offTime = (Long.parseLong(offTime) + Long.parseLong(onTime)) + "";
            } else {
                onTime = getTime(delay_open_time.getText() + "");
                offTime = getTime(delay_close_time.getText() + "");
            }
        } else {
            // With the off stage first, row 1 is the off delay and row 2 the gap to the on stage.
            // For example, row 1 = 20 and row 2 = 15 gives off=20 and on=35.
            onOpen = open_timer_switch.getChecked() ? "y" : "n";
            onClose = close_timer_switch.getChecked() ? "y" : "n";

            if ("y".equals(onClose) && "y".equals(onOpen)) {
                offTime = getTime(delay_open_time.getText() + "");
                onTime = getTime(delay_close_time.getText() + "");
                onTime = (Long.parseLong(onTime) + Long.parseLong(offTime)) + "";
            } else {
                offTime = getTime(delay_open_time.getText() + "");
                onTime = getTime(delay_close_time.getText() + "");
            }
            // 交换两个开关的状态，兼容协议
            offOpen = onOpen;
            onOpen = onClose;
            onClose = offOpen;
        }
        // After the swap in the else branch, onOpen always reports the switch-on stage's switch
        // and onClose the switch-off stage's, whichever row they sit in.
        return "alarm#1023#y#" + onTime + "#" + onOpen + "#" + offTime + "#" + onClose + "#" + repeat + "," + time + "#";
    }

    /**
     * Converts row text back to total minutes as a string. For example, "1" + hour + "15" + minute
     * gives "75", and "45" + minute gives "45". Text without the hour label goes down the
     * single-part branch.
     */
    private String getTime(String time) {
        String ts[] = time.split(getResources().getString(xm.com.xmuilibrary.R.string.hour));
        if (ts.length == 1) {
            time = ts[0].split(getResources().getString(xm.com.xmuilibrary.R.string.minute))[0];
        } else {
            int minute = Integer.parseInt(ts[0]) * 60 + Integer.parseInt(ts[1].split(getResources().getString(xm.com.xmuilibrary.R.string.minute))[0]);
            time = "" + minute;
        }
        return time;
    }

    private void setListener() {
        doorbell_time_cancel_tv.setOnClickListener(this);
        doorbell_time_ok_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.doorbell_time_cancel_tv:
                cancelPop();
                break;
            case R.id.doorbell_time_ok_tv:
                saveTimeSetting();
                break;
        }
    }

    private void saveTimeSetting() {
        // The pickers must be read before cancelPop, because dismissing the popup clears
        // isSetOpenTime and isSetCloseTime, and then nothing would be written.
        getTimePickerTime();
        cancelPop();
    }

    /**
     * Both picker values are turned into minutes by upDateTimeText, e.g. 1 h 15 min gives 75. The
     * mSetting* fields only keep the last picked values.
     */
    private void getTimePickerTime() {
        if (isSetOpenTime) {
            mSettingOnHour = hourPicker.getValue();
            mSettingOnMinutes = minutesPicker.getValue();
            upDateTimeText(mSettingOnHour, mSettingOnMinutes);
        }

        if (isSetCloseTime) {
            mSettingOffHour = hourPicker.getValue();
            mSettingOffMinutes = minutesPicker.getValue();
            upDateTimeText(mSettingOffHour, mSettingOffMinutes);
        }
    }

    /**
     * The parameters carry whichever stage is being edited. The text is written to the row whose
     * edit flag is set.
     */
    private void upDateTimeText(int offHour, int offMinutes) {

        if (isSetOpenTime) {
            int totalMinutes = offHour * 60 + offMinutes;
            delay_open_time.setText(getTimeTextStr("" + totalMinutes));
        }

        if (isSetCloseTime) {
            int totalMinutes = offHour * 60 + offMinutes;
            delay_close_time.setText(getTimeTextStr("" + totalMinutes));
        }
    }

    private void cancelPop() {
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        }
    }

    /**
     * Shared by replaceSetting and showSuperProgressDialog, and dismissed by
     * closeSuperProgressDialog.
     */
    private SuperProgressDialog pDialog;

    /**
     * When the timeout fires, the dialog closes and a timeout toast is shown. A later ack still
     * reaches handleMessage and finishes the screen.
     */
    private void showSuperProgressDialog(final int timeout) {
        pDialog = ShowDialogUtil.showSuperProgressDiaglog(this, getResources().getString(R.string.waiting), getResources().getString(R.string.loading), timeout, new SuperProgressDialog.OnTimeOutListener() {
            @Override
            public void onTimeOut(SuperProgressDialog superProgressDialog) {
                closeSuperProgressDialog();
                ToastUtils.showShort(AddNewDelayMiniActivity.this, getResources().getString(R.string.timeout));
            }
        });
    }

    private void closeSuperProgressDialog() {
        if (pDialog != null) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
    }

    private void receiveMsg(String msg) {
        // Only acks ending in "#set%zigbeeack" that contain "1023", the code used in getDelayCmd,
        // are handled. All other XMPP messages are ignored here.
        if (msg.endsWith("#set%zigbeeack") && msg.contains("1023")) {
            // The ack is posted to mHandler, which onCreate created on the activity's thread, so
            // closing the dialog and finishing run on that looper.
            Message message = mHandler.obtainMessage();
            message.what = MSG_DELAY_SET;
            message.obj = msg;
            mHandler.sendMessage(message);
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_DELAY_SET) {
            closeSuperProgressDialog();
            Intent intent = new Intent();
            // The deviceInfoModel extra is the one read in getDeviceData, or a new empty model
            // when none was passed. The caller gets the new settings through the miniDelayStr
            // extra.
            intent.putExtra("deviceInfoModel", mDeviceInfoModel);
            intent.putExtra("miniDelayStr", miniDelayStr);
            setResult(RESULT_OK, intent);
            finish();
        }
        return false;
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {
        String rec_string = event.msg;
        receiveMsg(rec_string);
    }

    @Override
    public void doReceive(Intent intent) {

    }

    @Override
    public void initHongMiHeader() {

    }

}
