/*
 * Edits one doorbell alarm, either a clock-time timer or a countdown delay, chosen by the
 * "request" extra, and sends it to the device. The device and the existing timer or delay model
 * come from the launching intent; they fill the screen, and a snapshot is taken of the command
 * that would be sent. Edits come from a time-picker popup and from a list activity for the repeat,
 * sound and auto-off choices. On save, or when going back with changes, the screen state is copied
 * into the model and built into a command string sent through Smart2Thread to the device's XMPP
 * address. A reply that acknowledges "set" returns the updated model to the caller as the activity
 * result.
 */
package com.brilavel.smartknorns.activity.doorbell;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DoorbellSoundDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DoorbellDelayModel;
import com.brilavel.smartknorns.database.model.DoorbellSoundModel;
import com.brilavel.smartknorns.database.model.DoorbellTimerModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import org.apache.mina.core.session.IoSession;

/**
 * Acts as its own click listener, handler callback and network listener, so replies from both the
 * MINA path (receiveMsg) and the XMPP event path end up in doReceiveMsg.
 */
public class DoorbellAlarmActivity extends RootActivity implements View.OnClickListener, Handler.Callback, MinaListener, MinaResponseTimeOutListener {

    /**
     * Device record looked up by mac in getData; its password is placed in every outgoing command
     * and the record is passed to each Smart2Thread.
     */
    private DeviceModel model;
    /**
     * This phone's MAC address with ':' replaced by '-' and lowercased, placed as the second field
     * of each command.
     */
    private String phoneMac;
    private String pwd;

    private TextView doorbell_alarm_time_setting;
    private TextView doorbell_timing_text;
    private TextView textView3;
    private SeekBar doorbell_alarm_voice_bar;
    private RelativeLayout doorbell_alarm_repeat_layout;
    private TextView doorbell_alarm_setting_repeat;
    private SwitchButton doorbell_switch2;
    private TextView doorbell_delay_text;
    private TextView doorbell_alarm_sound_setting;
    private SwitchButton doorbell_switch1;
    private SwitchButton doorbell_switch3;
    private SwitchButton doorbell_switch4;
    private PopupWindow mPopWindow;

    private NumberPicker hourPicker, minutesPicker;
    private TextView doorbell_time_center_tv;
    private TextView doorbell_time_cancel_tv;
    private TextView doorbell_time_ok_tv;
    private TextView hour_picker_text;

    /**
     * Timer being edited, received as a serializable extra; the save steps change it in place and
     * it is returned under "timer_setting".
     */
    private DoorbellTimerModel mTimer;
    /**
     * Delay being edited, handled like mTimer and returned under "delay_setting".
     */
    private DoorbellDelayModel mDelay;
    private String mac;
    /**
     * Mode taken from the "request" extra: REQ_MAIN_TO_ALARM_TIMER or REQ_MAIN_TO_ALARM_DELAY. Any
     * other value leaves every mode branch unused.
     */
    private int requestCode;

    /**
     * Seek bar range is 0..4; stored voice values are progress + 1, so 1..5.
     */
    private static final int MAX_VOICE = 4;
    /**
     * Handler message "what" code that marks a device reply acknowledging the save.
     */
    private static final int SAVE_TIMER_SET = 10;
    private SuperProgressDialog pDialog;
    private Handler mHandler;

    private static final String TAG = "DoorbellAlarmActivity";
    private RelativeLayout doorbell_setting2;

    /**
     * Hour and minute last taken from the picker. For the timer it is a time of day; for the delay
     * it is a countdown length.
     */
    private int mSettingHour;
    private int mSettingMinutes;

    /**
     * Chosen sound ids. An id longer than three characters is looked up in DoorbellSoundDao; a
     * shorter one is a 1-based index into the built-in sound array.
     */
    private String mTimerSoundId;
    private String mDelaySoundId;

    private static final int REQ_MAIN_TO_ALARM_TIMER = 1001;
    private static final int REQ_MAIN_TO_ALARM_DELAY = 1002;
    private static final int REQ_ALARM_REPEAT_TO_SETTING = 1010;
    private static final int REQ_ALARM_CLOSE_TO_SETTING = 1011;
    private static final int REQ_BUTTON_TO_SETTING = 1020;

    /**
     * Command snapshots. The start strings are built from the incoming models and the end strings
     * from the edited models, so that checkDiff can spot unsaved changes by comparing strings.
     */
    private String startTimerSetting;
    private String endTimerSetting;
    private String startDelaySetting;
    private String endDelaySetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters. getData must set requestCode, model and pwd before checkEnable
        // sends anything. initCommonHeader must find the title view before initView's selectView
        // writes to it. setListeners needs the views that initView found.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell_alarm);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green),77);
        mHandler = new Handler(this);
        getData();
        checkEnable();
        initCommonHeader();
        initView();
        initTopBar();
        setListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch handles one list-activity result, matched by the request code that
        // jumpToSetting used. Canceled results are ignored.
        if (requestCode == REQ_ALARM_REPEAT_TO_SETTING && resultCode == RESULT_OK) {
            String repeat = data.getStringExtra("select_value");
            // An empty or missing selection shows the repeat0 label.
            if (repeat == null || "".equals(repeat)) {
                doorbell_alarm_setting_repeat.setText(getResources().getString(R.string.doorbell_alarm_repeat0));
            } else {
                // Seven comma-separated days show the repeat1 label instead of the list; for
                // example "a,b,c,d,e,f,g" gives 7 parts. Any other count is shown as returned.
                if (repeat.split(",").length == 7) {
                    doorbell_alarm_setting_repeat.setText(getResources().getString(R.string.doorbell_alarm_repeat1));
                } else {
                    doorbell_alarm_setting_repeat.setText(repeat);
                }
            }
        } else if (requestCode == REQ_ALARM_CLOSE_TO_SETTING && resultCode == RESULT_OK) {
            doorbell_delay_text.setText(data.getStringExtra("select_value"));
        } else if (requestCode == REQ_BUTTON_TO_SETTING && resultCode == RESULT_OK) {
            doorbell_alarm_sound_setting.setText(data.getStringExtra("select_value"));
            // This is the activity's own mode field, not the method parameter, so the new sound id
            // goes to whichever model is being edited.
            if (this.requestCode == REQ_MAIN_TO_ALARM_TIMER) {
                mTimerSoundId = data.getStringExtra("select_sound_id");
            } else if (this.requestCode == REQ_MAIN_TO_ALARM_DELAY) {
                mDelaySoundId = data.getStringExtra("select_sound_id");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads the intent extras and loads the device. The command snapshots are taken only for
     * models that were passed in.
     */
    private void getData() {
        Intent intent = getIntent();
        requestCode = intent.getIntExtra("request", 0);
        mac = intent.getStringExtra("mac");
        mTimer = (DoorbellTimerModel) intent.getSerializableExtra("setting_timer");
        mDelay = (DoorbellDelayModel) intent.getSerializableExtra("setting_delay");
        model = DeviceDao.getDeviceByMac(this, mac);
        phoneMac = NetUtil.getMacAddress(this);
        // For example "AA:BB:CC:DD:EE:FF" becomes "aa-bb-cc-dd-ee-ff".
        phoneMac = phoneMac.replaceAll(":", "-");
        phoneMac = phoneMac.toLowerCase();
        pwd = model.getPassword();

        if (mTimer != null) {
            mTimerSoundId = mTimer.getSoundId();
            // Baseline command built before any edits. It is an empty string when the timer is
            // off, because buildTimerCmd returns "" in that case.
            startTimerSetting = buildTimerCmd();
        }
        if (mDelay != null) {
            mDelaySoundId = mDelay.getSoundId();
            startDelaySetting = buildDelayCmd();
        }
    }

    @Override
    public void initCommonHeader() {
        commonheadertitle = (TextView) findViewById(R.id.commonheadertitle);
        commonheaderrightbtn = (Button) findViewById(R.id.commonheaderrightbtn);
        commonheaderleftbtn = (Button) findViewById(R.id.commonheaderleftbtn);
        commen_top_bar = (RelativeLayout) findViewById(R.id.commen_top_bar);
    }

    /**
     * Styles the header and wires its buttons: the left one leaves through checkDiff, the right
     * one saves.
     */
    private void initTopBar() {
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheaderrightbtn.setText(getResources().getString(R.string.save));
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderrightbtn.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
        commonheaderrightbtn.setBackgroundResource(0);

        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkDiff();
            }
        });
        commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "no setting" label doubles as a marker meaning no time was picked, so saving
                // is refused until the user picks one.
                if (getResources().getString(R.string.doorbell_alarm_no_setting).equals(doorbell_alarm_time_setting.getText().toString())) {
                    ToastUtils.showShort(DoorbellAlarmActivity.this, getResources().getString(R.string.doorbell_alarm_no_setting_tip));
                    return;
                }
                // At least one of the four switches must be on before a save goes ahead.
                if (!isCanClose()) {
                    ToastUtils.showShort(DoorbellAlarmActivity.this, getResources().getString(R.string.doorbell_alarm_close_no));
                    return;
                }
                // The model is filled from the screen first, because saveAlarmSetting builds its
                // command from the model, not from the views.
                saveToObj();
                saveAlarmSetting();
            }
        });
    }

    /**
     * True if any of the four switches is on. Despite the name, it only gates saving.
     */
    private boolean isCanClose() {
        return doorbell_switch1.getChecked() || doorbell_switch2.getChecked() || doorbell_switch3.getChecked() || doorbell_switch4.getChecked();
    }

    /**
     * Leaves directly if the alarm is off or has no time set. Otherwise it copies the screen into
     * the model, rebuilds the command and compares it with the snapshot from getData. Equal
     * strings finish with no result; different strings ask through showWarningDialog.
     */
    private void checkDiff() {
        if (requestCode == REQ_MAIN_TO_ALARM_TIMER) {
            // Neither timer branch guards against null, so this mode relies on mTimer having been
            // passed in.
            if (mTimer.isOn() && !getResources().getString(R.string.doorbell_alarm_no_setting).equals(doorbell_alarm_time_setting.getText().toString())) {
                saveToObj();
                endTimerSetting = buildTimerCmd();
                if (endTimerSetting.equals(startTimerSetting)) {
                    finish();
                } else {
                    showWarningDialog();
                }
            }else{
                finish();
            }
        } else if (requestCode == REQ_MAIN_TO_ALARM_DELAY) {
            if (mDelay.isOn() && !getResources().getString(R.string.doorbell_alarm_no_setting).equals(doorbell_alarm_time_setting.getText().toString())) {
                saveToObj();
                endDelaySetting = buildDelayCmd();
                if (endDelaySetting.equals(startDelaySetting)) {
                    finish();
                } else {
                    showWarningDialog();
                }
            }else {
                finish();
            }
        }
    }

    /**
     * The first button finishes without setting a result, which drops the edits already copied
     * into the model. The second button sends them with saveAlarmSetting.
     */
    private void showWarningDialog() {
        AlertUtil.showDialog(this, getResources().getString(R.string.prompt),
                getResources().getString(R.string.doorbell_button_back_tips),
                getResources().getString(R.string.doorbell_button_back),
                getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        saveAlarmSetting();
                    }
                });
    }

    /**
     * Copies the views into the model for the current mode. Requests with any other code change
     * nothing.
     */
    private void saveToObj() {
        if (requestCode == REQ_MAIN_TO_ALARM_TIMER) {
            saveTimerData();
        } else if (requestCode == REQ_MAIN_TO_ALARM_DELAY) {
            saveDelayData();
        }
    }

    /**
     * The popup must be built first because selectView writes the popup's title and hour label.
     * initTimerPickerValue must come after selectView because it checks the time text that
     * selectView sets.
     */
    private void initView() {
        textView3 = (TextView) findViewById(R.id.textView3);
        doorbell_alarm_time_setting = (TextView) findViewById(R.id.doorbell_alarm_time_setting);
        doorbell_timing_text = (TextView) findViewById(R.id.doorbell_timing_text);
        doorbell_alarm_voice_bar = (SeekBar) findViewById(R.id.doorbell_alarm_voice_bar);
        doorbell_alarm_voice_bar.setMax(MAX_VOICE);
        doorbell_alarm_repeat_layout = (RelativeLayout) findViewById(R.id.doorbell_alarm_repeat_layout);
        doorbell_alarm_setting_repeat = (TextView) findViewById(R.id.doorbell_alarm_setting_repeat);
        doorbell_switch2 = (SwitchButton) findViewById(R.id.doorbell_switch2);
        doorbell_delay_text = (TextView) findViewById(R.id.doorbell_delay_text);
        doorbell_alarm_sound_setting = (TextView) findViewById(R.id.doorbell_alarm_sound_setting);
        doorbell_switch1 = (SwitchButton) findViewById(R.id.doorbell_switch1);
        doorbell_setting2 = (RelativeLayout) findViewById(R.id.doorbell_setting2);
        doorbell_switch3 = (SwitchButton) findViewById(R.id.doorbell_switch3);
        doorbell_switch4 = (SwitchButton) findViewById(R.id.doorbell_switch4);

        initTimePickerPop();
        selectView(requestCode);
        initTimerPickerValue();
    }

    /**
     * Switches titles, labels and the repeat row between the two modes, then fills the views from
     * the matching model.
     */
    private void selectView(int requestCode) {
        if (requestCode == REQ_MAIN_TO_ALARM_TIMER) {
            this.commonheadertitle.setText(getResources().getString(R.string.doorbell_set_timing));
            textView3.setText(getResources().getString(R.string.timing_set_494));
            doorbell_timing_text.setText(getResources().getString(R.string.doorbell_alarm_close_setting11));
            doorbell_alarm_repeat_layout.setVisibility(View.VISIBLE);
            doorbell_time_center_tv.setText(getResources().getString(R.string.doorbell_timer_time));
            hour_picker_text.setText(getResources().getString(R.string.doorbell_hour));
            setTimerData(mTimer);
        } else if (requestCode == REQ_MAIN_TO_ALARM_DELAY) {
            this.commonheadertitle.setText(getResources().getString(R.string.doorbell_set_delay));
            textView3.setText(getResources().getString(R.string.delay_set_495));
            doorbell_timing_text.setText(getResources().getString(R.string.doorbell_alarm_close_setting111));
            doorbell_alarm_repeat_layout.setVisibility(View.GONE);
            doorbell_time_center_tv.setText(getResources().getString(R.string.doorbell_delay_time));
            hour_picker_text.setText(getResources().getString(xm.com.xmuilibrary.R.string.hour));
            setDelayData(mDelay);
        }
    }

    /**
     * Fills the screen from a timer. A null timer leaves the layout defaults, and an off timer
     * gets the defaults from initOffAlarmView.
     */
    private void setTimerData(DoorbellTimerModel timer) {
        if (timer != null) {
            if (!timer.isOn()) {
                initOffAlarmView();
                return;
            }

            doorbell_alarm_time_setting.setText(timer.getTime() + getResources().getString(R.string.timerlist_open_text));
            // Stored voice 1..5 becomes seek bar progress 0..4; for example "3" gives progress 2.
            int value = Integer.parseInt(timer.getVoiceValue()) - 1;
            doorbell_alarm_voice_bar.setProgress(value);
            doorbell_alarm_setting_repeat.setText(timer.getWeek());
            doorbell_switch1.setChecked(timer.isEnableManu());

            // For example, sound id "2" shows element 1 of doorbell_sounds_list. A longer id shows
            // the saved sound's name, or the sound0 label when it is not found.
            if (mTimerSoundId.length() > 3) {
                DoorbellSoundModel doorbellItem = DoorbellSoundDao.findDoorbellSoundByMacAndSoundId(this, mac, mTimerSoundId);
                if (doorbellItem != null) {
                    doorbell_alarm_sound_setting.setText(doorbellItem.getName());
                } else {
                    doorbell_alarm_sound_setting.setText(getResources().getString(R.string.doorbell_button_sound0));
                }
            } else {
                doorbell_alarm_sound_setting.setText(getResources().getStringArray(R.array.doorbell_sounds_list)[Integer.parseInt(mTimerSoundId) - 1]);
            }

            // Auto-off "0" turns the switch off. Any other value turns it on.
            if ("0".equals(timer.getAutoOffTime())) {
                doorbell_switch2.setChecked(false);
            } else {
                doorbell_switch2.setChecked(true);
            }
            // Thirty is shown in seconds, and every other value is treated as seconds and shown in
            // whole minutes: "120" becomes 120 / 60 = 2 minutes, "300" becomes 5, and "0" becomes
            // 0.
            if ("30".equals(timer.getAutoOffTime())) {
                doorbell_delay_text.setText("30" + getResources().getString(xm.com.xmuilibrary.R.string.second));
            } else {
                doorbell_delay_text.setText((Integer.parseInt(timer.getAutoOffTime()) / 60) + getResources().getString(xm.com.xmuilibrary.R.string.minute));
            }
            doorbell_switch3.setChecked(timer.isEnableWireless());
            doorbell_switch4.setChecked(timer.isEnableButtonClose());
        }
    }

    /**
     * Fills the screen from a delay. The countdown is stored as "H:M" in the real-time field and
     * split into the picker fields here.
     */
    private void setDelayData(DoorbellDelayModel delay) {
        if (delay != null) {
            if (!mDelay.isOn()) {
                initOffAlarmView();
                return;
            }
            // For example "1:30" sets mSettingHour = 1 and mSettingMinutes = 30.
            mSettingHour = Integer.parseInt(delay.getDelayOpenRealTime().split(":")[0]);
            mSettingMinutes = Integer.parseInt(delay.getDelayOpenRealTime().split(":")[1]);

            if (mDelaySoundId.length() > 3) {
                DoorbellSoundModel doorbellItem = DoorbellSoundDao.findDoorbellSoundByMacAndSoundId(this, mac, mDelaySoundId);
                if (doorbellItem != null) {
                    doorbell_alarm_sound_setting.setText(doorbellItem.getName());
                } else {
                    doorbell_alarm_sound_setting.setText(getResources().getString(R.string.doorbell_button_sound0));
                }
            } else {
                doorbell_alarm_sound_setting.setText(getResources().getStringArray(R.array.doorbell_sounds_list)[Integer.parseInt(mDelaySoundId) - 1]);
            }

            // Builds the label from whichever parts are nonzero. 0:15 shows only minutes, 2:00
            // shows only hours, and 0:00 shows "1" minute.
            if (mSettingHour == 0 && mSettingMinutes == 0) {
                doorbell_alarm_time_setting.setText("1" + getResources().getString(xm.com.xmuilibrary.R.string.minute) + getResources().getString(R.string.doorbell_alarm_open));
            } else if (mSettingHour != 0 && mSettingMinutes == 0) {
                doorbell_alarm_time_setting.setText(mSettingHour + getResources().getString(xm.com.xmuilibrary.R.string.hour) + getResources().getString(R.string.doorbell_alarm_open));
            } else if (mSettingHour == 0 && mSettingMinutes != 0) {
                doorbell_alarm_time_setting.setText(mSettingMinutes + getResources().getString(xm.com.xmuilibrary.R.string.minute) + getResources().getString(R.string.doorbell_alarm_open));
            } else if (mSettingHour != 0 && mSettingMinutes != 0) {
                doorbell_alarm_time_setting.setText(mSettingHour + getResources().getString(xm.com.xmuilibrary.R.string.hour) + mSettingMinutes + getResources().getString(xm.com.xmuilibrary.R.string.minute) + getResources().getString(R.string.doorbell_alarm_open));
            }
            int voiceValue = Integer.parseInt(delay.getVoiceValue()) - 1;
            doorbell_alarm_voice_bar.setProgress(voiceValue);
            doorbell_switch1.setChecked(delay.isEnableManu());
            // Unlike the timer, an empty or missing auto-off value leaves switch 2 and its label
            // untouched.
            if (delay.getAutoOffTime() != null && !"".equals(delay.getAutoOffTime())) {
                if ("0".equals(delay.getAutoOffTime())) {
                    doorbell_switch2.setChecked(false);
                } else {
                    doorbell_switch2.setChecked(true);
                }
                if ("30".equals(delay.getAutoOffTime())) {
                    doorbell_delay_text.setText(delay.getAutoOffTime() + getResources().getString(xm.com.xmuilibrary.R.string.second));
                } else {
                    doorbell_delay_text.setText((Integer.parseInt(delay.getAutoOffTime()) / 60) + getResources().getString(xm.com.xmuilibrary.R.string.minute));
                }
            }
            doorbell_switch3.setChecked(delay.isEnableWireless());
            doorbell_switch4.setChecked(delay.isEnableButtonClose());
        }
    }

    /**
     * Defaults for an alarm that is off: manual on, auto-off on, wireless off, button close on.
     * The time label gets the "no setting" marker, which blocks saving and makes
     * initTimerPickerValue use its defaults.
     */
    private void initOffAlarmView(){
        doorbell_alarm_time_setting.setText(getResources().getString(R.string.doorbell_alarm_no_setting));
        doorbell_switch1.setChecked(true);
        doorbell_switch2.setChecked(true);
        doorbell_switch3.setChecked(false);
        doorbell_switch4.setChecked(true);
    }
    /**
     * Builds the hour/minute picker popup once. Focusable and outside-touchable, so it can take
     * key input and be closed by a tap outside it.
     */
    private void initTimePickerPop() {
        View pickerView = LayoutInflater.from(this).inflate(R.layout.doorbell_timepicker_pop, null);
        mPopWindow = new PopupWindow(pickerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setContentView(pickerView);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setFocusable(true);
        hourPicker = (NumberPicker) pickerView.findViewById(R.id.hourpicker);
        minutesPicker = (NumberPicker) pickerView.findViewById(R.id.minuteicker);
        doorbell_time_center_tv = (TextView) pickerView.findViewById(R.id.doorbell_time_center_tv);
        hour_picker_text = (TextView) pickerView.findViewById(R.id.hour_picker_text);
        doorbell_time_cancel_tv = (TextView) pickerView.findViewById(R.id.doorbell_time_cancel_tv);
        doorbell_time_ok_tv = (TextView) pickerView.findViewById(R.id.doorbell_time_ok_tv);
        initTimePicker();
    }

    /**
     * Dims the activity window to 0.7 alpha while the popup shows. The dismiss listener restores
     * 1, whether the popup closes by cancel, OK, outside tap or back.
     */
    private void showTimePickerPop() {
        ColorDrawable dw = new ColorDrawable(0x00B3B3B3);
        mPopWindow.setBackgroundDrawable(dw);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_doorbell_alarm, null);
        mPopWindow.setAnimationStyle(R.style.timePickerAnim);  //设置加载动画
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Hours run 0..23. In delay mode the minimum minute is 1 while the hour is 0, so a zero-length
     * countdown cannot be picked; moving to hour 1 or more allows minute 0. Timer mode always
     * allows minutes 0..59.
     */
    private void initTimePicker() {
        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);
        minutesPicker.setMinValue(1);

        // The listener only reacts to later picker changes, so a delay popup first opened at hour
        // 0 starts with minutes clamped to at least 1.
        if (requestCode == REQ_MAIN_TO_ALARM_DELAY) {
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
        } else {
            minutesPicker.setMinValue(0);
        }
    }

    private void setListeners() {
        doorbell_alarm_time_setting.setOnClickListener(this);
        doorbell_alarm_setting_repeat.setOnClickListener(this);
        doorbell_alarm_sound_setting.setOnClickListener(this);

        // Switching auto-off on opens the list to choose a duration and enables the duration row.
        // Switching it off stores "0" in the model at once, shows "0" minutes, and disables the
        // row.
        doorbell_switch2.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(SwitchButton switchButton, boolean checkState) {
                if (checkState) {
                    jumpToSetting(REQ_ALARM_CLOSE_TO_SETTING, doorbell_delay_text);
                    doorbell_setting2.setEnabled(true);
                } else {
                    if (requestCode == REQ_MAIN_TO_ALARM_TIMER) {
                        mTimer.setAutoOffTime("0");
                        doorbell_delay_text.setText(mTimer.getAutoOffTime() + getResources().getString(xm.com.xmuilibrary.R.string.minute));
                    } else if (requestCode == REQ_MAIN_TO_ALARM_DELAY) {
                        mDelay.setAutoOffTime("0");
                        doorbell_delay_text.setText(mDelay.getAutoOffTime() + getResources().getString(xm.com.xmuilibrary.R.string.minute));
                    }
                    doorbell_setting2.setEnabled(false);
                }
            }
        });
        doorbell_time_cancel_tv.setOnClickListener(this);
        doorbell_time_ok_tv.setOnClickListener(this);
        doorbell_setting2.setOnClickListener(this);
    }

    /**
     * When manual stop is enabled on the incoming alarm, a close_voice command is sent as soon as
     * the screen opens. Both branches check for null first.
     */
    private void checkEnable() {
        if (requestCode == REQ_MAIN_TO_ALARM_TIMER) {
            if (mTimer != null && mTimer.isEnableManu()) {
                sendStopPlayMsg();
            }
        } else if (requestCode == REQ_MAIN_TO_ALARM_DELAY) {
            if (mDelay != null && mDelay.isEnableManu()) {
                sendStopPlayMsg();
            }
        }
    }

    /**
     * Command layout: "wan_phone%<phoneMac>%<pwd>%operate#close_voice%doorbell", addressed to
     * "<mac>@<XMPP server>". Nothing is sent without a network connection.
     */
    private void sendStopPlayMsg() {
        if (NetUtil.isNetConnect()) {
            String str = "wan_phone%" + phoneMac + "%" + pwd + "%" + "operate#" + "close_voice" + "%" + "doorbell";
            String to = mac + "@" + CommonMap.XMPPSERVERADDRESS;
            new Smart2Thread(str, to, DoorbellAlarmActivity.this, phoneMac, null, model, "", null).start();
        }
    }

    /**
     * Opens a progress dialog with a 5000 ms timeout, then sends the model's command. Success is
     * handled only in handleMessage, after the device acknowledges. If the network is down nothing
     * is sent and the dialog times out with the save-failed toast.
     */
    private void saveAlarmSetting() {
        if (requestCode == REQ_MAIN_TO_ALARM_TIMER) {
            if (!getResources().getString(R.string.doorbell_alarm_no_setting).equals(doorbell_alarm_time_setting.getText().toString())) {
                pDialog = ShowDialogUtil.showSuperProgressDiaglog(DoorbellAlarmActivity.this, getResources().getString(R.string.waiting), getResources().getString(R.string.loading), 5000, new SuperProgressDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(SuperProgressDialog superProgressDialog) {
                        pDialog.dismiss();
                        ToastUtils.showShort(DoorbellAlarmActivity.this, getResources().getString(R.string.doorbell_save_fail));
                    }
                });
                // Rebuilt from the model, so saveToObj or saveTimerData must already have run, as
                // both callers ensure.
                endTimerSetting = buildTimerCmd();
                if (NetUtil.isNetConnect()) {
                    String str = "wan_phone%" + phoneMac + "%" + pwd + "%" + endTimerSetting;
                    String to = mac + "@" + CommonMap.XMPPSERVERADDRESS;
                    // Same addressing as sendStopPlayMsg, but the payload is the full alarm
                    // command after the password field.
                    new Smart2Thread(str, to, this, phoneMac, new Handler(), model, "", null).start();
                }
            }
        } else if (requestCode == REQ_MAIN_TO_ALARM_DELAY) {
            if (!getResources().getString(R.string.doorbell_alarm_no_setting).equals(doorbell_alarm_time_setting.getText().toString())) {
                pDialog = ShowDialogUtil.showSuperProgressDiaglog(DoorbellAlarmActivity.this, getResources().getString(R.string.waiting), getResources().getString(R.string.loading), 5000, new SuperProgressDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(SuperProgressDialog superProgressDialog) {
                        pDialog.dismiss();
                        ToastUtils.showShort(DoorbellAlarmActivity.this, getResources().getString(R.string.doorbell_save_fail));
                    }
                });
                endDelaySetting = buildDelayCmd();
                if (NetUtil.isNetConnect()) {
                    String str = "wan_phone%" + phoneMac + "%" + pwd + "%" + endDelaySetting;
                    String to = mac + "@" + CommonMap.XMPPSERVERADDRESS;
                    new Smart2Thread(str, to, this, phoneMac, new Handler(), model, "", null).start();
                }
            }
        }
    }

    /**
     * Builds the delay command. The fields are separated by '#', then '&', then six
     * comma-separated settings: sound id, voice, manual y/n, auto-off, wireless y/n, button close
     * y/n. The string ends with "#set#doorbell%timer". Returns "" when the delay is off, which is
     * also what makes the snapshot comparison in checkDiff work for alarms that start off.
     */
    private String buildDelayCmd() {
        if (!mDelay.isOn())
            return "";
        StringBuffer delayItemStr = new StringBuffer();
        delayItemStr.append("alarm#");
        delayItemStr.append(1072).append("#");
        delayItemStr.append(mDelay.isOn() ? "y" : "n").append("#");
        // With no countdown set, fixed timestamp literals and an "n" flag are sent. Otherwise the
        // converted delay time is sent twice with "y".
        if (mDelay.getDelayOpenRealTime() == null) {
            delayItemStr.append("2014-08-01-18:16:20").append("#");
            delayItemStr.append("n").append("#");
            delayItemStr.append("2014-08-01-18:16:20");
        } else {
            delayItemStr.append(TimerUtil.getDelayTimeDate(mDelay.getDelayOpenRealTime())).append("#");
            delayItemStr.append("y").append("#");
            delayItemStr.append(TimerUtil.getDelayTimeDate(mDelay.getDelayOpenRealTime()));
        }
        delayItemStr.append("#").append("n").append("#").append(0);
        delayItemStr.append("&");
        delayItemStr.append(mDelay.getSoundId());
        delayItemStr.append(",").append(mDelay.getVoiceValue());
        delayItemStr.append(",").append(mDelay.isEnableManu() ? "y" : "n");
        delayItemStr.append(",").append(mDelay.getAutoOffTime());//关闭延时
        delayItemStr.append(",").append(mDelay.isEnableWireless() ? "y" : "n");
        delayItemStr.append(",").append(mDelay.isEnableButtonClose() ? "y" : "n");
        delayItemStr.append("#set#").append("doorbell%timer");
        return delayItemStr.toString();
    }

    /**
     * Builds the timer command: id field, on flag, start and end dates, repeat days, then the same
     * six comma-separated settings as the delay command. Returns "" when the timer is off.
     */
    private String buildTimerCmd() {
        if (!mTimer.isOn())
            return "";
        StringBuffer timerStr = new StringBuffer();
        // Start and end stay "n" when the timer has no time yet.
        String startTime = "n";
        String endTime = "n";
        if (mTimer.getTime() != null) {
            // Passes whether the week label equals the repeat0 string, which onActivityResult
            // shows for an empty day selection.
            boolean isEveryDay = getResources().getString(R.string.doorbell_alarm_repeat0).equals(mTimer.getWeek());
            startTime = TimerUtil.getDate(mTimer.getTime(), true, isEveryDay);
            endTime = TimerUtil.getDate(mTimer.getTime(), false, isEveryDay);
        }
        timerStr.append("alarm#");
        timerStr.append(1071).append("#");
        timerStr.append(mTimer.isOn() ? "y" : "n");
        timerStr.append(startTime).append(endTime).append("#");
        timerStr.append(TimerUtil.getRepeat(mTimer.getWeek(), this));
        timerStr.append("&");
        timerStr.append(mTimer.getSoundId());
        timerStr.append(",").append(mTimer.getVoiceValue());
        timerStr.append(",").append(mTimer.isEnableManu() ? "y" : "n");
        timerStr.append(",").append(mTimer.getAutoOffTime());
        timerStr.append(",").append(mTimer.isEnableWireless() ? "y" : "n");
        timerStr.append(",").append(mTimer.isEnableButtonClose() ? "y" : "n");
        timerStr.append("#set#").append("doorbell%timer");
        return timerStr.toString();
    }

    /**
     * Copies every view into mTimer and marks it on. Assumes a time label exists, since callers
     * only reach this after the "no setting" check.
     */
    private void saveTimerData() {
        mTimer.setOn(true);
        mTimer.setAutoOpenOn(true);
        // The label starts with the zero-padded "HH:mm" written by updateView, so its first five
        // characters are the time; for example "07:05" followed by the open suffix gives "07:05".
        mTimer.setTime(doorbell_alarm_time_setting.getText().toString().substring(0, 5));
        mTimer.setWeek(doorbell_alarm_setting_repeat.getText().toString());
        mTimer.setSoundId("" + mTimerSoundId);
        mTimer.setVoiceValue("" + (doorbell_alarm_voice_bar.getProgress() + 1));
        if (doorbell_switch1.getChecked()) {
            mTimer.setEnableManu(true);
        } else {
            mTimer.setEnableManu(false);
        }
        // Maps the chosen duration label to seconds: close0 = 30, close1 = 60, close2 = 120,
        // close3 = 300; switch off = "0". If the switch is on but the text matches none of the
        // labels, the earlier value is kept.
        if (doorbell_switch2.getChecked() && getResources().getString(R.string.doorbell_alarm_close1).equals(doorbell_delay_text.getText().toString())) {
            mTimer.setAutoOffTime("60");
        } else if (doorbell_switch2.getChecked() && getResources().getString(R.string.doorbell_alarm_close2).equals(doorbell_delay_text.getText().toString())) {
            mTimer.setAutoOffTime("120");
        } else if (doorbell_switch2.getChecked() && getResources().getString(R.string.doorbell_alarm_close3).equals(doorbell_delay_text.getText().toString())) {
            mTimer.setAutoOffTime("300");
        } else if (doorbell_switch2.getChecked() && getResources().getString(R.string.doorbell_alarm_close0).equals(doorbell_delay_text.getText().toString())) {
            mTimer.setAutoOffTime("30");
        } else if (!doorbell_switch2.getChecked()) {
            mTimer.setAutoOffTime("0");
        }
        if (doorbell_switch3.getChecked()) {
            mTimer.setEnableWireless(true);
        } else {
            mTimer.setEnableWireless(false);
        }
        mTimer.setEnableButtonClose(doorbell_switch4.getChecked());
    }

    /**
     * Copies the views into mDelay in the same way as saveTimerData, but the time comes from the
     * picker fields rather than the label.
     */
    private void saveDelayData() {
        mDelay.setOn(true);
        mDelay.setAutoOpenOn(true);
        mDelay.setDelayOpenRealTime(mSettingHour + ":" + (mSettingMinutes + 1));
        mDelay.setSoundId("" + mDelaySoundId);
        mDelay.setVoiceValue("" + (doorbell_alarm_voice_bar.getProgress() + 1));
        if (doorbell_switch1.getChecked()) {
            mDelay.setEnableManu(true);
        } else {
            mDelay.setEnableManu(false);
        }
        // Same label-to-seconds mapping as the timer, with the same behaviour when no label
        // matches.
        if (doorbell_switch2.getChecked() && getResources().getString(R.string.doorbell_alarm_close0).equals(doorbell_delay_text.getText().toString())) {
            mDelay.setAutoOffTime("30");
        } else if (doorbell_switch2.getChecked() && getResources().getString(R.string.doorbell_alarm_close1).equals(doorbell_delay_text.getText().toString())) {
            mDelay.setAutoOffTime("60");
        } else if (doorbell_switch2.getChecked() && getResources().getString(R.string.doorbell_alarm_close2).equals(doorbell_delay_text.getText().toString())) {
            mDelay.setAutoOffTime("120");
        } else if (doorbell_switch2.getChecked() && getResources().getString(R.string.doorbell_alarm_close3).equals(doorbell_delay_text.getText().toString())) {
            mDelay.setAutoOffTime("300");
        } else if (!doorbell_switch2.getChecked()) {
            mDelay.setAutoOffTime("0");
        }
        if (doorbell_switch3.getChecked()) {
            mDelay.setEnableWireless(true);
        } else {
            mDelay.setEnableWireless(false);
        }
        mDelay.setEnableButtonClose(doorbell_switch4.getChecked());
    }

    @Override
    public void onClick(View view) {
        // Time label: show the picker at the last chosen time. Cancel: close without changes. OK:
        // commit. The other three rows open the list activity with their own request code.
        switch (view.getId()) {
            case R.id.doorbell_alarm_time_setting:
                // The popup is shown before its values are set; NumberPicker clamps values outside
                // the current range.
                showTimePickerPop();
                setTimePickerTime(mSettingHour, mSettingMinutes);
                break;
            case R.id.doorbell_time_cancel_tv:
                cancelPop();

                break;
            case R.id.doorbell_time_ok_tv:
                saveTimeSetting();
                break;
            case R.id.doorbell_alarm_setting_repeat:
                jumpToSetting(REQ_ALARM_REPEAT_TO_SETTING, doorbell_alarm_setting_repeat);
                break;
            case R.id.doorbell_alarm_sound_setting:
                jumpToSetting(REQ_BUTTON_TO_SETTING, doorbell_alarm_sound_setting);
                break;
            case R.id.doorbell_setting2:
                jumpToSetting(REQ_ALARM_CLOSE_TO_SETTING, doorbell_delay_text);
                break;
            default:
                break;
        }
    }

    /**
     * Loads the popup pickers; does not touch the stored fields.
     */
    public void setTimePickerTime(int hour, int minutes) {
        hourPicker.setValue(hour);
        minutesPicker.setValue(minutes);
    }

    private void getTimePickerTime() {
        mSettingHour = hourPicker.getValue();
        mSettingMinutes = minutesPicker.getValue();
    }

    /**
     * Marks the model on before reading the picker, so that the later command build does not
     * return "" and the label leaves the "no setting" state.
     */
    private void saveTimeSetting() {
        if (requestCode == REQ_MAIN_TO_ALARM_TIMER) {
            mTimer.setOn(true);
        } else if (requestCode == REQ_MAIN_TO_ALARM_DELAY) {
            mDelay.setOn(true);
        }
        getTimePickerTime();
        updateView();
        cancelPop();
    }

    /**
     * Rewrites the time label from the picker fields. For the timer, values below 10 get a leading
     * zero: 7:5 shows "07:05", and 23 stays "23", since 23 / 10 is 2.
     */
    private void updateView() {
        if (requestCode == REQ_MAIN_TO_ALARM_TIMER) {
            this.doorbell_alarm_time_setting.setText((mSettingHour / 10 == 0 ? ("0" + mSettingHour) : mSettingHour) + ":" + (mSettingMinutes / 10 == 0 ? ("0" + mSettingMinutes) : mSettingMinutes) + getResources().getString(R.string.body_open));
        } else if (requestCode == REQ_MAIN_TO_ALARM_DELAY) {
            // For the delay, 0 h 15 min shows minutes only, 2 h 0 min shows hours only, and
            // anything else shows both. The picker's minimum of 1 at hour 0 keeps 0:00 out of this
            // branch.
            if (mSettingHour == 0 && mSettingMinutes != 0) {
                this.doorbell_alarm_time_setting.setText(mSettingMinutes + getResources().getString(xm.com.xmuilibrary.R.string.minute) + getResources().getString(R.string.doorbell_alarm_open));
            } else if (mSettingHour != 0 && mSettingMinutes == 0) {
                this.doorbell_alarm_time_setting.setText(mSettingHour + getResources().getString(xm.com.xmuilibrary.R.string.hour) + getResources().getString(R.string.doorbell_alarm_open));
            } else {
                this.doorbell_alarm_time_setting.setText(mSettingHour + getResources().getString(xm.com.xmuilibrary.R.string.hour) + mSettingMinutes + getResources().getString(xm.com.xmuilibrary.R.string.minute) + getResources().getString(R.string.doorbell_alarm_open));
            }
        }
    }

    private void cancelPop() {
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        }
    }

    /**
     * Sets the picker start time. The timer always starts from the current time returned by
     * TimerUtil.getTime as "H:M" parts. The delay starts from its saved countdown, or from 0 h 10
     * min when there is none or the label shows "no setting".
     */
    private void initTimerPickerValue() {
        if (requestCode == REQ_MAIN_TO_ALARM_TIMER) {
            mSettingHour = Integer.parseInt(TimerUtil.getTime().split(":")[0]);
            mSettingMinutes = Integer.parseInt(TimerUtil.getTime().split(":")[1]);
        } else if (requestCode == REQ_MAIN_TO_ALARM_DELAY) {
            if (mDelay == null || mDelay.getDelayOpenRealTime() == null || getResources().getString(R.string.doorbell_alarm_no_setting).equals(doorbell_alarm_time_setting.getText().toString())) {
                mSettingHour = 0;
                mSettingMinutes = 10;
            } else {
                mSettingHour = Integer.parseInt(mDelay.getDelayOpenRealTime().split(":")[0]);
                mSettingMinutes = Integer.parseInt(mDelay.getDelayOpenRealTime().split(":")[1]);
            }
        }
    }

    /**
     * Opens DoorbellListSettingActivity with the mode, the current text and the device mac. The
     * request code sent is jumpTo, so onActivityResult can tell which row the answer belongs to.
     */
    private void jumpToSetting(int jumpTo, TextView textView) {
        Intent intent = new Intent(this, DoorbellListSettingActivity.class);
        intent.putExtra("request", jumpTo);
        intent.putExtra("select_value", textView.getText());
        intent.putExtra("mac", mac);
        startActivityForResult(intent, jumpTo);
    }

    @Override
    public void initHongMiHeader() {

    }

    @Override
    public void doReceive(Intent intent) {

    }

    /**
     * The back key closes an open popup first. Otherwise it finishes through super without the
     * checkDiff comparison that the header's back button makes.
     */
    @Override
    public void onBackPressed() {
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only replies ending in "tack" and containing "set" count as a save acknowledgement; all
     * others are just logged.
     */
    private void doReceiveMsg(String msg) {
        Log.e(TAG, msg);
        if (msg.endsWith("tack")) {
            if (msg.contains("set")) {
                // Goes through mHandler, created in onCreate, so that closing the dialog and
                // finishing happen on the main thread.
                mHandler.sendEmptyMessage(SAVE_TIMER_SET);
            }
        }
    }

    /**
     * Returning false lets the handler fall through to its default handling.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == SAVE_TIMER_SET) {
            ShowDialogUtil.closeSuperProgressDialog(pDialog);
            backToMain();
        }
        return false;
    }

    /**
     * Returns the edited model under a mode-specific key with RESULT_OK. Neither extra is added
     * when requestCode matches neither mode.
     */
    private void backToMain() {
        Intent intent = new Intent();
        if (requestCode == REQ_MAIN_TO_ALARM_TIMER) {
            intent.putExtra("timer_setting", mTimer);
        } else if (requestCode == REQ_MAIN_TO_ALARM_DELAY) {
            intent.putExtra("delay_setting", mDelay);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * MINA replies arrive here as an object whose string form is parsed.
     */
    @Override
    public void receiveMsg(Object obj) {
        doReceiveMsg(obj.toString());
    }

    @Override
    public void XmppConnectionEvent(com.brilavel.smartknorns.event.XmppConnectionEvent event) {
        // XMPP events without a message body are ignored.
        if (event.msg != null) {
            doReceiveMsg(event.msg);
        }
    }

    @Override
    public void doWhenTimeOut(IoSession ioSession) {
        Log.e(TAG, ioSession.toString());
    }
}
