/*
 * Edits the access time period of one door-lock user: either always allowed, or a custom date
 * range, a daily time window and a set of weekdays. iniData reads the user and the stored time-set
 * string from the Intent, and initView parses that string into the four text fields and dayFlag. A
 * single PopupWindow with three NumberPickers is reconfigured as a date picker or a time picker.
 * When a LockBluetoothEvent arrives, updateTimePeriod validates the fields, rebuilds the string
 * and sends it through DSMControl. The result comes back as Handler messages to handleMessage,
 * which posts IsUpdateEvent and closes the screen on success.
 */
package com.brilavel.smartknorns.activity.smartdoorlock;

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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.smartdoorlock.biz.DSMControl;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.PromptNotBluetooth;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.UserInfo;
import com.brilavel.smartknorns.activity.view.ProtectChargeGuildDialog;
import com.brilavel.smartknorns.base.SmartDoorLockBaseActivity;
import com.brilavel.smartknorns.commonutil.DateUtil;
import com.brilavel.smartknorns.commonutil.DialogWaitting;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.event.IsUpdateEvent;
import com.brilavel.smartknorns.event.LockBluetoothEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements Handler.Callback so that DSMControl, which is given a Handler built on this activity,
 * reports save results through handleMessage on the main thread.
 */
public class TimePeriodUpdateActivity extends SmartDoorLockBaseActivity implements Handler.Callback {

    RelativeLayout start_date_layout;
    RelativeLayout end_date_layout;
    RelativeLayout start_time_layout;
    RelativeLayout end_time_layout;
    TextView begin_day_text;
    TextView end_day_text;
    TextView begin_time_text;
    TextView end_time_text;
    /**
     * timer_repeat_date_1 to _6 show Monday to Saturday and timer_repeat_date_7 shows Sunday,
     * matching dayFlag[0] to dayFlag[6].
     */
    ImageButton timer_repeat_date_7;
    ImageButton timer_repeat_date_1;
    ImageButton timer_repeat_date_2;
    ImageButton timer_repeat_date_3;
    ImageButton timer_repeat_date_4;
    ImageButton timer_repeat_date_5;
    ImageButton timer_repeat_date_6;
    RadioButton always_radio_button;
    RadioButton custom_radio_button;
    LinearLayout custom_settings;
    RadioGroup radio_settings;

    private PopupWindow mPopWindow;
    private TextView time_picker_center_tv,time_picker_cancel_tv,time_picker_ok_tv,year_picker_text;
    private TextView left_picker_text,right_picker_text;
    /**
     * leftPicker and rightPicker hold month and day in date mode and hour and minute in time mode;
     * yearpicker is only shown in date mode.
     */
    private NumberPicker rightPicker,leftPicker,yearpicker;
    /**
     * Today as yyyy-MM-dd; only its year part is read, to set the lowest value of yearpicker.
     */
    private String mTodayDate;
    private DialogWaitting pDialog;
    private Handler mHandler;
    private DSMControl mControl;
    private UserInfo mUserInfo;
    /**
     * Format is "HH:mm:ss-HH:mm:ss#days#yyyy MM dd-yyyy MM dd", where days is a dash-joined list
     * of weekday numbers 1 to 7. Dates use spaces so that '-' only separates the two ends of each
     * range.
     */
    private String mUserTimeSet;
    /**
     * Index i stands for weekday number i+1 in the repeat string, so dayFlag[6] is Sunday and is
     * written as 7.
     */
    private boolean[] dayFlag = new boolean[7];
    private String mDeviceMac;
    /**
     * Sets both buttons explicitly instead of relying on the RadioGroup to uncheck the other one.
     */
    public void setTimeAlways(){
        always_radio_button.setChecked(true);
        custom_radio_button.setChecked(false);
    }
    public void setTimeCustom(){
        always_radio_button.setChecked(false);
        custom_radio_button.setChecked(true);
    }

    /**
     * Toggles Monday: flips dayFlag[0] and swaps between the plain and the _clicked drawable, so
     * the image always mirrors the flag. selectDay2 to selectDay7 follow the same pattern for
     * indices 1 to 6.
     */
    public void selectDay1(){
        if(dayFlag[0]){
            timer_repeat_date_1.setImageResource(R.drawable.timer_mon);
            dayFlag[0] = false;
        }else{
            timer_repeat_date_1.setImageResource(R.drawable.timer_mon_clicked);
            dayFlag[0] = true;
        }
    }

    public void selectDay2(){
        if(dayFlag[1]){
            timer_repeat_date_2.setImageResource(R.drawable.timer_tue);
            dayFlag[1] = false;
        }else{
            timer_repeat_date_2.setImageResource(R.drawable.timer_tue_clicked);
            dayFlag[1] = true;
        }
    }

    public void selectDay3(){
        if(dayFlag[2]){
            timer_repeat_date_3.setImageResource(R.drawable.timer_wed);
            dayFlag[2] = false;
        }else{
            timer_repeat_date_3.setImageResource(R.drawable.timer_wed_clicked);
            dayFlag[2] = true;
        }
    }

    public void selectDay4(){
        if(dayFlag[3]){
            timer_repeat_date_4.setImageResource(R.drawable.timer_thu);
            dayFlag[3] = false;
        }else{
            timer_repeat_date_4.setImageResource(R.drawable.timer_thu_clicked);
            dayFlag[3] = true;
        }
    }

    public void selectDay5(){
        if(dayFlag[4]){
            timer_repeat_date_5.setImageResource(R.drawable.timer_fri);
            dayFlag[4] = false;
        }else{
            timer_repeat_date_5.setImageResource(R.drawable.timer_fri_clicked);
            dayFlag[4] = true;
        }
    }

    public void selectDay6(){
        if(dayFlag[5]){
            timer_repeat_date_6.setImageResource(R.drawable.timer_sat);
            dayFlag[5] = false;
        }else{
            timer_repeat_date_6.setImageResource(R.drawable.timer_sat_clicked);
            dayFlag[5] = true;
        }
    }

    /**
     * Sunday is the last slot, index 6, which getRepeatStr writes as 7.
     */
    public void selectDay7(){
        if(dayFlag[6]){
            timer_repeat_date_7.setImageResource(R.drawable.timer_sun);
            dayFlag[6] = false;
        }else{
            timer_repeat_date_7.setImageResource(R.drawable.timer_sun_clicked);
            dayFlag[6] = true;
        }
    }

    //设置开始日期
    public void showStartDatePicker()
    {
        // Ranges must be reset before the values below are set, because the same pickers may still
        // carry the hour/minute ranges from the last time picker.
        initDatePickerView();
        time_picker_center_tv.setText(getResources().getString(R.string.begin_day));
        // The OK button is shared by all four pickers, so each show method replaces its listener.
        // Values below 10 are zero-padded, so month 3 and day 7 give "...-03-07", which keeps the
        // text parseable by the split below and by the yyyy-MM-dd parser in updateTimePeriod.
        time_picker_ok_tv.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                begin_day_text.setText(yearpicker.getValue()+"-"+
                        (leftPicker.getValue()>9?leftPicker.getValue():"0"+leftPicker.getValue())+"-"+
                        (rightPicker.getValue()>9?rightPicker.getValue():"0"+rightPicker.getValue()));
                closeTimePickerPop();

            }
        });
        // Preloads the pickers from the current text, which must be yyyy-MM-dd. Setting a value
        // from code does not fire onValueChange, so the day maximum is recomputed by hand after
        // year and month are in place, before the day is set. A day of 31 therefore survives only
        // in a 31-day month.
        yearpicker.setValue(Integer.parseInt(begin_day_text.getText().toString().split("-")[0]));
        leftPicker.setValue(Integer.parseInt(begin_day_text.getText().toString().split("-")[1]));
        rightPicker.setMaxValue(getDaysOfMonth(yearpicker.getValue(),leftPicker.getValue()));
        rightPicker.setValue(Integer.parseInt(begin_day_text.getText().toString().split("-")[2]));
        showTimePickerPop();
    }

    //设置结束日期
    public void showEndDatePicker()
    {
        initDatePickerView();
        time_picker_center_tv.setText(getResources().getString(R.string.end_day));
        time_picker_ok_tv.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                end_day_text.setText(yearpicker.getValue()+"-"+
                        (leftPicker.getValue()>9?leftPicker.getValue():"0"+leftPicker.getValue())+"-"+
                        (rightPicker.getValue()>9?rightPicker.getValue():"0"+rightPicker.getValue()));
                closeTimePickerPop();

            }
        });
        // Same preload as for the start date, reading end_day_text instead.
        yearpicker.setValue(Integer.parseInt(end_day_text.getText().toString().split("-")[0]));
        leftPicker.setValue(Integer.parseInt(end_day_text.getText().toString().split("-")[1]));
        rightPicker.setMaxValue(getDaysOfMonth(yearpicker.getValue(),leftPicker.getValue()));
        rightPicker.setValue(Integer.parseInt(end_day_text.getText().toString().split("-")[2]));
        showTimePickerPop();
    }

    //设置开始时间
    public void showStartTimePicker()
    {
        // Switches the shared pickers to the hour 0–23 and minute 0–59 ranges before loading the
        // text, which must be HH:mm.
        initTimePickerView();
        time_picker_center_tv.setText(getResources().getString(R.string.begin_time_text));
        time_picker_ok_tv.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                begin_time_text.setText((leftPicker.getValue()>9?leftPicker.getValue():"0"+leftPicker.getValue())+":"+
                        (rightPicker.getValue()>9?rightPicker.getValue():"0"+rightPicker.getValue()));
                closeTimePickerPop();

            }
        });
        // Splits "HH:mm" on ':'; for example "08:05" puts 8 on the hour picker and 5 on the minute
        // picker.
        leftPicker.setValue(Integer.parseInt(begin_time_text.getText().toString().split(":")[0]));
        rightPicker.setValue(Integer.parseInt(begin_time_text.getText().toString().split(":")[1]));
        showTimePickerPop();
    }

    //设置结束时间
    public void showEndTimePicker()
    {
        initTimePickerView();
        time_picker_center_tv.setText(getResources().getString(R.string.end_tine_text));
        time_picker_ok_tv.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                end_time_text.setText((leftPicker.getValue()>9?leftPicker.getValue():"0"+leftPicker.getValue())+":"+
                        (rightPicker.getValue()>9?rightPicker.getValue():"0"+rightPicker.getValue()));
                closeTimePickerPop();

            }
        });
        // Preloads the hour and minute from end_time_text, which must also be HH:mm.
        leftPicker.setValue(Integer.parseInt(end_time_text.getText().toString().split(":")[0]));
        rightPicker.setValue(Integer.parseInt(end_time_text.getText().toString().split(":")[1]));
        showTimePickerPop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: iniData must run before initView, because initView reads mUserTimeSet and
        // initTimePickerPop reads mTodayDate.
        setContentView(R.layout.activity_update_aging_model);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        ButterKnife.inject(this);
        initCommonHeader();
        iniData();
        initTop();
        initView();
    }

    /**
     * If no "userinfo" extra is passed, mUserTimeSet stays null, so initView falls back to the
     * always mode, and updateTimePeriod sends no request.
     */
    private void iniData(){
        mHandler = new Handler(this);
        mControl = new DSMControl(this, mHandler);
        Intent intent = getIntent();
        mDeviceMac = intent.getStringExtra("mac");
        mUserInfo = (UserInfo)intent.getSerializableExtra("userinfo");
        if(mUserInfo != null){
            mUserTimeSet = mUserInfo.getUsertimeset();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        mTodayDate = sdf.format(System.currentTimeMillis());
    }

    /**
     * The back button finishes without saving. The save button only opens a
     * ProtectChargeGuildDialog carrying the type "updateTimePeriod"; the actual save runs in
     * updateTimePeriod.
     */
    private void initTop() {
        commonheadertitle.setText(R.string.update_aging_model);
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commonheaderrightbtn.setText(R.string.save);
        commonheaderrightbtn.setTextColor(Color.WHITE);
        commonheaderrightbtn.setBackgroundResource(0);
        //开启保护期弹框
        commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("type", "updateTimePeriod");
                intent.putExtra("devicetype", "xddoorlock");
                ProtectChargeGuildDialog protectChargeGuildDialog = new
                        ProtectChargeGuildDialog(TimePeriodUpdateActivity.this);
                protectChargeGuildDialog.setIntent(intent);
                protectChargeGuildDialog.show();
            }
        });
    }

    /**
     * The save path: each LockBluetoothEvent delivered to this activity starts an update.
     */
    @Override
    public void LockBluetoothEvent(LockBluetoothEvent event){
        updateTimePeriod();
    }

    /**
     * Always mode sends a fixed all-days string. Custom mode rejects a start day after the end
     * day, and separately a start time after the end time. A window such as 22:00 to 06:00 is
     * therefore refused even when the dates differ. Equal values pass.
     */
    private void updateTimePeriod(){
        if (always_radio_button.isChecked()){
            mUserTimeSet = "00:00:00-23:59:00#1-2-3-4-5-6-7#2016 01 01-2099 12 31";
        }else{
            String startDay = begin_day_text.getText().toString();
            String endDay = end_day_text.getText().toString();
            String startTime = begin_time_text.getText().toString();
            String endTime = end_time_text.getText().toString();
            try {
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                Date startDay_date = sdf1.parse(startDay);
                Date endDay_date = sdf1.parse(endDay);
                SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
                Date startTime_date = sdf2.parse(startTime);
                Date endTime_date = sdf2.parse(endTime);
                if (startDay_date.getTime() > endDay_date.getTime() || startTime_date.getTime() > endTime_date.getTime()){
                    ToastUtils.show(this,getResources().getString(R.string.door_lock_time_setting_error),Toast.LENGTH_SHORT);
                    return;
                }
            }catch (ParseException e){
                e.printStackTrace();
                return;
            }
            // Example: times 08:30 and 18:00 with Monday, Wednesday and Friday selected give
            // "08:30:00-18:00:00#1-3-5#Y1 M1 D1-Y2 M2 D2". The seconds are fixed to 00, and the
            // dashes in the dates become spaces.
            StringBuffer sb = new StringBuffer();
            sb.append(begin_time_text.getText()+":00");
            sb.append("-");
            sb.append(end_time_text.getText()+":00");
            sb.append("#");
            sb.append(getRepeatStr());
            sb.append("#");
            sb.append(begin_day_text.getText().toString().replace("-"," "));
            sb.append("-");
            sb.append(end_day_text.getText().toString().replace("-"," "));
            LogUtil.logMsg(this,"save userTimeSet ===== "+sb.toString());
            mUserTimeSet = sb.toString();
        }
        // The loading dialog is opened before the request. handleMessage closes it when DSMControl
        // reports success or failure.
        loadingDialog();
        if (mUserInfo != null){
            mControl.updateTimePeriod(mDeviceMac,mUserInfo.getUseraccount(),"",mUserTimeSet);
        }
    }

    //获取重复的星期
    private String getRepeatStr(){
        String weekStr = "";
        for (int i= 0 ;i<dayFlag.length;i++){
            if(dayFlag[i]){
                weekStr = weekStr + (i+1)+"-";
            }
        }
        if("".equals(weekStr)){
            return "1-2-3-4-5-6-7";
        }
        return weekStr.substring(0,weekStr.length()-1);
    }

    ///初始化界面
    private void initView(){
        //设置弹出的pop
        initTimePickerPop();
        // Shows the custom date, time and day controls only while the custom button is checked.
        radio_settings.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == always_radio_button.getId()) {
                    custom_settings.setVisibility(View.GONE);
                } else if (checkedId == custom_radio_button.getId()) {
                    custom_settings.setVisibility(View.VISIBLE);
                }
            }
        });

        // The fixed always string, a null value and an empty value all select the always mode with
        // default field values. Any other string is parsed as custom.
        if(mUserTimeSet!= null && !"".equals(mUserTimeSet)){
            if ("00:00:00-23:59:00#1-2-3-4-5-6-7#2016 01 01-2099 12 31".equals(mUserTimeSet)){
                custom_radio_button.setChecked(false);
                always_radio_button.setChecked(true);
                setDefault();
            }else{
                custom_radio_button.setChecked(true);
                always_radio_button.setChecked(false);
                // Splits into [time window, days, date range]. substring(0,5) drops the seconds,
                // so "08:30:00" shows as "08:30", and spaces in the dates become dashes again for
                // the pickers. A string missing one of these parts makes the index lookups throw.
                String[] strArray = mUserTimeSet.split("#");
                begin_time_text.setText(strArray[0].split("-")[0].substring(0,5));
                end_time_text.setText(strArray[0].split("-")[1].substring(0,5));
                begin_day_text.setText(strArray[2].split("-")[0].replace(" ","-"));
                end_day_text.setText(strArray[2].split("-")[1].replace(" ","-"));
                String[] repeatArray = strArray[1].split("-");
                // Flags are only ever set to true here, starting from an all-false array. Numbers
                // outside 1 to 7 match no case and are skipped, but a non-numeric entry makes
                // parseInt throw.
                for (int i=0;i<repeatArray.length;i++){
                    switch (Integer.parseInt(repeatArray[i])){
                        case 1:
                            timer_repeat_date_1.setImageResource(R.drawable.timer_mon_clicked);
                            dayFlag[0] = true;
                            break;
                        case 2:
                            timer_repeat_date_2.setImageResource(R.drawable.timer_tue_clicked);
                            dayFlag[1] = true;
                            break;
                        case 3:
                            timer_repeat_date_3.setImageResource(R.drawable.timer_wed_clicked);
                            dayFlag[2] = true;
                            break;
                        case 4:
                            timer_repeat_date_4.setImageResource(R.drawable.timer_thu_clicked);
                            dayFlag[3] = true;
                            break;
                        case 5:
                            timer_repeat_date_5.setImageResource(R.drawable.timer_fri_clicked);
                            dayFlag[4] = true;
                            break;
                        case 6:
                            timer_repeat_date_6.setImageResource(R.drawable.timer_sat_clicked);
                            dayFlag[5] = true;
                            break;
                        case 7:
                            timer_repeat_date_7.setImageResource(R.drawable.timer_sun_clicked);
                            dayFlag[6] = true;
                            break;
                    }
                }

            }
        }else{
            custom_radio_button.setChecked(false);
            always_radio_button.setChecked(true);
            setDefault();
        }

    }
    /**
     * The pickers later split these texts on ':' and '-' and parse them as HH:mm and yyyy-MM-dd,
     * so the DateUtil values must come in those forms.
     */
    private void setDefault(){
        begin_time_text.setText(DateUtil.getNowTime());
        end_time_text.setText(DateUtil.getNowTime());
        begin_day_text.setText(DateUtil.getNowDate());
        end_day_text.setText(DateUtil.getNextYearDate());
    }
    /**
     * Success closes the loading dialog, posts IsUpdateEvent(true) on the default EventBus and
     * finishes. Failure shows msg.obj, cast to String, in a prompt and leaves the screen open for
     * another try. Returning false lets the Handler's own handleMessage run as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case DSMControl.UPDATE_TIME_PERIOD_SUCCESS:
                closeLoadingDialog();
                EventBus.getDefault().post(new IsUpdateEvent(true));
                finish();
                break;
            case DSMControl.UPDATE_TIME_PERIOD_FAIL:
                closeLoadingDialog();
                PromptNotBluetooth.notBluetoothDialog(this,(String)msg.obj,commonheadertitle);
                break;
        }
        return false;
    }
    private void initTimePickerPop()
    {
        // The popup is built once and shared by all four pickers; the layout ids hourpicker and
        // minuteicker are the generic left and right pickers. The background drawable plus
        // outside-touchable let a tap outside the popup dismiss it.
        View popView = LayoutInflater.from(TimePeriodUpdateActivity.this).inflate(R.layout.doorbell_timepicker_pop, null);
        mPopWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mPopWindow.setContentView(popView);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setFocusable(true);
        yearpicker = (NumberPicker)popView.findViewById(R.id.yearpicker);
        leftPicker = (NumberPicker) popView.findViewById(R.id.hourpicker);
        rightPicker = (NumberPicker) popView.findViewById(R.id.minuteicker);
        // Years run from one year before the current one up to 2099. A stored year outside this
        // range cannot be shown as it is.
        yearpicker.setMaxValue(2099);
        yearpicker.setMinValue(Integer.parseInt(mTodayDate.split("-")[0])-1);

        time_picker_center_tv = (TextView)popView.findViewById(R.id.doorbell_time_center_tv);
        left_picker_text = (TextView)popView.findViewById(R.id.hour_picker_text);
        right_picker_text = (TextView)popView.findViewById(R.id.minutes_picker_text);
        year_picker_text = (TextView)popView.findViewById(R.id.year_picker_text);

        time_picker_cancel_tv = (TextView)popView.findViewById(R.id.doorbell_time_cancel_tv);
        time_picker_cancel_tv.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                closeTimePickerPop();

            }
        });
        // No listener is set here; each show method installs the OK action it needs.
        time_picker_ok_tv = (TextView)popView.findViewById(R.id.doorbell_time_ok_tv);

    }
    private void closeTimePickerPop()
    {
        // Guards against dismissing before the popup exists or while it is hidden.
        if(null != mPopWindow && mPopWindow.isShowing())
            mPopWindow.dismiss();
    }
    /**
     * The listeners keep the day maximum in step with the month length as the user scrolls. For
     * example, moving the month to 4 caps the day at 30, and month 2 in a leap year caps it at 29.
     */
    private void initDatePickerView(){
        //年月日选择
        yearpicker.setVisibility(View.VISIBLE);
        leftPicker.setMaxValue(12);
        leftPicker.setMinValue(1);
        rightPicker.setMinValue(1);
        // Uses whatever year and month the pickers still hold; the show method recomputes this
        // maximum once the stored date is loaded.
        rightPicker.setMaxValue(getDaysOfMonth(yearpicker.getValue(),leftPicker.getValue()));

        yearpicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                rightPicker.setMaxValue(getDaysOfMonth(newVal, leftPicker.getValue()));
            }
        });

        leftPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                rightPicker.setMaxValue(getDaysOfMonth(yearpicker.getValue(),newVal));
            }
        });
        year_picker_text.setVisibility(View.VISIBLE);
        right_picker_text.setText(getResources().getString(R.string.electirct_day_text));
        left_picker_text.setText(getResources().getString(R.string.electirct_year_text));
    }
    /**
     * Removes the month listener so that scrolling the hour does not change the minute maximum to
     * a day count. The year listener is left in place, but its picker is hidden.
     */
    private void initTimePickerView(){
        //年月日先隐藏掉
        yearpicker.setVisibility(View.GONE);
        year_picker_text.setVisibility(View.GONE);
        leftPicker.setMaxValue(23);
        leftPicker.setMinValue(0);
        rightPicker.setMaxValue(59);
        rightPicker.setMinValue(0);
        right_picker_text.setText(getResources().getString(R.string.min));
        left_picker_text.setText(getResources().getString(R.string.timer));
        leftPicker.setOnValueChangedListener(null);
    }
    private void showTimePickerPop()
    {
        // The color int has no alpha byte, so this background is fully transparent; the dimming
        // comes from the window alpha below.
        ColorDrawable dw = new ColorDrawable(0xb3b3b3);
        mPopWindow.setBackgroundDrawable(dw);

        // 设置背景颜色变暗
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);

        // Restores full brightness on any dismissal, whether by OK, cancel or a tap outside,
        // undoing the 0.7 alpha set above.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {

            @Override
            public void onDismiss()
            {
                // 设置背景颜色变亮
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);

            }
        });


        // Anchors the popup to the bottom of the screen with the slide animation style.
        View rootview = LayoutInflater.from(TimePeriodUpdateActivity.this).inflate(R.layout.activity_update_aging_model, null);
        mPopWindow.setAnimationStyle(R.style.timePickerAnim);
        mPopWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
    }
    /**
     * 获取某年某月的天数
     * @param year
     * @param month
     * @return
     */
    private int getDaysOfMonth(int year, int month) {
        // clear() resets every field, so the day defaults to 1 and the result does not depend on
        // today's date. The month is 1-based on input; for example (Y, 2) gives 29 in a leap year
        // and 28 otherwise, and (Y, 4) gives 30.
        Calendar time = Calendar.getInstance();
        time.clear();
        time.set(Calendar.MONTH, month - 1);// 月份从0开始
        time.set(Calendar.YEAR, year);
        return time.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
    //加载提醒框
    private void loadingDialog(){
        // A new dialog is created on each save, and pDialog keeps the latest one so that
        // closeLoadingDialog dismisses it.
        pDialog = new DialogWaitting(this,0);
        pDialog.showMsg(getResources().getString(R.string.loading));
    }

    //关闭loading
    private void closeLoadingDialog(){
        // Does nothing if no save has been started yet.
        if(pDialog != null)
        {
            pDialog.dismiss();
        }
    }

}
