/*
 * Lets the user pick an RF remote button as a scene trigger, optionally adds a timed on/off window
 * with weekday repeats, and hands the result back to the calling screen. onCreate builds the
 * header. initView wires the widgets and seeds both times to two and twelve minutes from now.
 * initData then reloads an existing linkage when a sceneId extra is present. Clicks go through
 * onClick, which edits dayFlag, the shown times and the chosen device fields. doSave reads those
 * fields, stores the built command in SceneDetailNewActivity.linakgeCMD, returns display labels
 * through setResult and closes this screen and the linkage list.
 */
package com.brilavel.smartknorns.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.BitmapUtil;
import com.brilavel.smartknorns.commonutil.ChoiceOnClickListener;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LinkageUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.LinkageDetailDao;
import com.brilavel.smartknorns.database.dao.RemoteControlDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.LinkageDetailModel;
import com.brilavel.smartknorns.database.model.LinkageTempModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.mina.core.session.IoSession;

/**
 * Implements the Mina listener, its timeout callback and Handler.Callback so that incoming replies
 * of each kind reach doBack; the timeout and XMPP hooks do nothing here.
 */
public class SceneLinkageRFActivity extends RootActivity implements Handler.Callback, MinaListener, MinaResponseTimeOutListener, View.OnClickListener, TimePicker.OnTimeChangedListener, SwitchButton.OnChangedListener {

    private TextView linkage_title, timerset_set_cancel,
            timerset_set_title, timerset_set_ok, linkage_timer_closetime, linkage_timer_opentime, linkage_condition;
    /**
     * Progress dialog opened by doSave; doSave dismisses it before leaving with a result or a
     * message, and doBack dismisses it when the timer reply arrives.
     */
    private SuperProgressDialog myDialog;
    private TimePicker timePicker;
    private Button timer_repeat_date_1, timer_repeat_date_2, timer_repeat_date_3,
            timer_repeat_date_4, timer_repeat_date_5, timer_repeat_date_6, timer_repeat_date_7;
    /**
     * Index 0 belongs to the button timer_repeat_date_7, and indexes 1 to 6 belong to
     * timer_repeat_date_1 to timer_repeat_date_6. doSave and initRepeat both rely on this mapping.
     */
    private boolean[] dayFlag = new boolean[7];
    private RelativeLayout timepicker_main;
    private LinearLayout timer_bg_layout;
    private SwitchButton timer_sbt;
    /**
     * trigNum is the trigger slot for the button press and timerTrigNum the slot for the timer.
     * magnetometerMac holds the history value of the chosen remote entry, or the result loaded
     * from the stored linkage. sceneId comes from the launching intent.
     */
    private String trigNum, timerTrigNum, magnetometerMac, sceneId;
    /**
     * Time text shown when the picker was opened; cancel writes it back because the picker edits
     * the field live.
     */
    private String timeBeforeEdit = "";

    private RelativeLayout open_layout, close_layout, linkage_body_layout;
    /**
     * Empty means no device is chosen, and doSave then refuses to save. It is set by initData or
     * by the device choice dialog.
     */
    private String linkageMac = "";
    private String linkagePwd = "";
    /**
     * Set by any click that onClick handles; the back actions then ask whether to save.
     */
    private boolean isChanged;

    @Override
    public void onResume() {
        super.onResume();
        // Errors from the analytics resume call are swallowed so they cannot stop the screen;
        // onPause makes the matching call without a guard.
        try {
            MobclickAgent.onResume(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void initBg() {
        LinearLayout simpleBody = (LinearLayout) findViewById(R.id.timerset_mainbg);
        // Only API levels at or below Honeycomb set a background here, using the half-size image
        // wrapped in a BitmapDrawable; newer levels keep the background from the layout.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            BitmapUtil.makeBitMap(getResources(), R.drawable.mainbg);
        } else {
            // 获取BitmapDrawable对象
            Bitmap bitmap1 = BitmapUtil.makeBitMap(getResources(), R.drawable.half_mainbg);
            BitmapDrawable bitmapDrawable1 = new BitmapDrawable(getResources(), bitmap1);
            simpleBody.setBackgroundDrawable(bitmapDrawable1);
        }
    }

    protected void initView() {
        initBg();
        timePicker = findViewById(R.id.tpPicker);

        // 24-hour mode keeps picker values in line with the HH:mm text that the time fields hold
        // and that doSave compares.
        timePicker.setIs24HourView(true);
        timer_bg_layout = findViewById(R.id.timer_bg_layout);
        timer_sbt = findViewById(R.id.timer_sbt);
        linkage_body_layout = findViewById(R.id.linkage_body_layout);
        open_layout = findViewById(R.id.open_layout);
        close_layout = findViewById(R.id.close_layout);
        timepicker_main = findViewById(R.id.timepicker_main);

        timer_repeat_date_7 = findViewById(R.id.timer_repeat_date_7);
        timer_repeat_date_6 = findViewById(R.id.timer_repeat_date_6);
        timer_repeat_date_5 = findViewById(R.id.timer_repeat_date_5);
        timer_repeat_date_4 = findViewById(R.id.timer_repeat_date_4);
        timer_repeat_date_3 = findViewById(R.id.timer_repeat_date_3);
        timer_repeat_date_2 = findViewById(R.id.timer_repeat_date_2);
        timer_repeat_date_1 = findViewById(R.id.timer_repeat_date_1);

        timerset_set_cancel = findViewById(R.id.timerset_set_cancel);
        timerset_set_title = findViewById(R.id.timerset_set_title);
        timerset_set_ok = findViewById(R.id.timerset_set_ok);
        linkage_timer_opentime = findViewById(R.id.linkage_timer_opentime);
        linkage_timer_closetime = findViewById(R.id.linkage_timer_closetime);
        linkage_title = findViewById(R.id.linkage_title);
        linkage_title.setText(getResources().getString(R.string.magic_control));
        // Bounds are set to the drawable's minimum size because setCompoundDrawables draws nothing
        // for a drawable without bounds.
        Drawable linkage_rf = getResources().getDrawable(R.drawable.linkage_detail_rf);
        linkage_rf.setBounds(0, 0, linkage_rf.getMinimumWidth(), linkage_rf.getMinimumHeight());
        linkage_title.setCompoundDrawables(linkage_rf, null, null, null);

        linkage_condition = findViewById(R.id.linkage_condition);
        Drawable linkage_set_check = this.getResources().getDrawable(R.drawable.linkage_set_check);
        linkage_set_check.setBounds(0, 0, linkage_set_check.getMinimumWidth(), linkage_set_check.getMinimumHeight());
        // The unchecked marker shows that no device is chosen yet; initData and the device dialog
        // swap in the pressed version.
        linkage_condition.setCompoundDrawables(null, null, linkage_set_check, null);
        timePicker.setOnTimeChangedListener(this);
        timerset_set_ok.setOnClickListener(this);
        timerset_set_cancel.setOnClickListener(this);
        timePicker.setOnTimeChangedListener(this);
        linkage_timer_opentime.setOnClickListener(this);
        linkage_timer_closetime.setOnClickListener(this);
        timer_repeat_date_7.setOnClickListener(this);
        timer_repeat_date_6.setOnClickListener(this);
        timer_repeat_date_5.setOnClickListener(this);
        timer_repeat_date_4.setOnClickListener(this);
        timer_repeat_date_3.setOnClickListener(this);
        timer_repeat_date_2.setOnClickListener(this);
        timer_repeat_date_1.setOnClickListener(this);
        linkage_body_layout.setOnClickListener(this);
        open_layout.setOnClickListener(this);
        close_layout.setOnClickListener(this);
        timer_sbt.setOnChangedListener(this);

        //设置当前时间为两分钟后
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        c.add(Calendar.MINUTE, 2);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // Zero-pads to HH:mm, so 9:05 becomes "09:05"; onClick parses this same format back and
        // doSave compares it as text.
        linkage_timer_opentime.setText(new StringBuilder().append(hour < 10 ? "0" + hour : hour).append(":")
                .append(minute < 10 ? "0" + minute : minute).toString());
        //设置当前时间为12分钟后
        c.add(Calendar.MINUTE, 10);
        // The calendar already holds now plus two minutes, so adding ten more gives twelve minutes
        // from now, rolling the hour and day as needed. For example, at 23:55 the open time is
        // 23:57 and the close time is 00:07.
        int hour1 = c.get(Calendar.HOUR_OF_DAY);
        int minute1 = c.get(Calendar.MINUTE);
        linkage_timer_closetime.setText(new StringBuilder().append(hour1 < 10 ? "0" + hour1 : hour1).append(":")
                .append(minute1 < 10 ? "0" + minute1 : minute1).toString());
        // The picker starts at the open time, not at the close time.
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_linkage_set);
        // Tints the status bar with the app's green at an alpha of 77.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        initCommonHeader();
        commonheadertitle.setText(getResources().getString(R.string.magic_control));
        // Clears the button's background image so that only the complete text shows.
        commonheaderrightbtn.setBackgroundResource(0);
        commonheaderrightbtn
                .setText(getResources().getString(R.string.complete));
        commonheaderrightbtn.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
        commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });
        commonheaderleftbtn
                .setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unsaved changes bring up a save-or-discard prompt. Saving runs doSave, which
                // finishes only when a device is chosen; otherwise it shows a message and stays.
                if (isChanged) {
                    DialogInterface.OnClickListener l1 = // 保存按钮
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    doSave();
                                }
                            };
                    DialogInterface.OnClickListener l2 = // 否按钮
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            };
                    AlertUtil.showDialog(SceneLinkageRFActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.save_or_not_649), getResources().getString(R.string.save),
                            getResources().getString(R.string.no_650), l1, l2);
                } else {
                    finish();
                }

            }
        });
        // The flag starts clear; initView and initData set views directly and never pass through
        // onClick, so loading does not count as a change.
        isChanged = false;
        // initView must run first because initData writes into the views it looks up.
        initView();
        initData();
    }

    protected void initData() {
        Bundle bundle = new Bundle();
        Intent intent = getIntent();
        // getExtras replaces the empty Bundle, so the launching intent must carry extras or the
        // next line fails.
        bundle = intent.getExtras();
        sceneId = bundle.getString("sceneId");
        List<LinkageDetailModel> linkadeList = null;
        //加载场景后的修改
        if (sceneId != null && !"".equals(sceneId)) {
            // Single quotes are doubled so the id stays inside the SQL string literal; for
            // example, a'b becomes linkageId='a''b'.
            String where = "linkageId='" + sceneId.replace("'", "''") + "'";
            linkadeList = LinkageDetailDao.getLinkageBySearch(this, where);
            //加载磁力触发设备
            LinkageTempModel LinkageTempDoorBell = LinkageUtil.getDoorBellInfo(linkadeList);
            // The stored button trigger supplies trigNum and magnetometerMac. doSave reuses them
            // unless the user picks another device.
            trigNum = LinkageTempDoorBell.getTrignum();
            magnetometerMac = LinkageTempDoorBell.getResult();
            if (linkadeList != null && linkadeList.size() > 0) {
                // The first detail row's MAC stands for the device; LinkageUtil.getMac gets the
                // ":rf" marker to derive the device MAC from it.
                linkageMac = linkadeList.get(0).getMac();
                linkageMac = LinkageUtil.getMac(linkageMac, ":rf");
                linkagePwd = DataUtil.getDevicePWD(this, linkageMac);
                DeviceModel deviceModel = DeviceDao.getDeviceByMac(this, linkageMac);
                // Only a device still in the local table is shown as chosen; otherwise linkageMac
                // is cleared, so doSave asks for a device.
                if (deviceModel != null) {
                    Drawable linkage_set_check_pressed = this.getResources().getDrawable(R.drawable.linkage_set_check_pressed);
                    linkage_set_check_pressed.setBounds(0, 0, linkage_set_check_pressed.getMinimumWidth(), linkage_set_check_pressed.getMinimumHeight());
                    linkage_condition.setCompoundDrawables(null, null, linkage_set_check_pressed, null);

                    String linkage_title_value;
                    // The string resource gives the opening text, and a full-width closing bracket
                    // follows the device name.
                    linkage_title_value = getResources().getString(R.string.magic_button_1319) + deviceModel.getName() + "）";
                    linkage_title.setText(linkage_title_value);
                    //显示定时器都分
                    LinkageTempModel linkageTemp = LinkageUtil.getLinkageTimer(linkadeList);
                    if (linkageTemp != null) {
                        timerTrigNum = linkageTemp.getTrignum();
                        String result = linkageTemp.getResult();
                        // A non-empty timer result turns the switch on and fills both times. The
                        // result is read as two comma-separated parts, start then end, each passed
                        // through LinkageUtil.getTimer.
                        if (result != null && !"".equals(result)) {
                            timer_sbt.setChecked(true);
                            String startTime = LinkageUtil.getTimer(result.split(",")[0]);
                            String endTime = LinkageUtil.getTimer(result.split(",")[1]);
                            String repart = linkageTemp.getRepart();
                            timer_bg_layout.setVisibility(View.VISIBLE);
                            linkage_timer_opentime.setText(startTime);
                            linkage_timer_closetime.setText(endTime);
                            // The stored repeat value goes through TimerUtil.getRepart, and its
                            // index string drives initRepeat, which sets dayFlag and the day
                            // button backgrounds.
                            initRepeat(TimerUtil.getRepart(repart).getIndexStr());
                        }
                    }
                } else {
                    this.linkageMac = "";
                }
            }
        }
    }


    private void doSave() {
        // Shows a progress dialog with a timeout of 12000 that reports a timeout message. The
        // timer fields are then built from dayFlag and the two HH:mm texts, and one command of
        // %-joined linkage entries is assembled: the optional timer entry first, then the button
        // trigger entry.
        myDialog = ShowDialogUtil.showSuperProgressDiaglog(this, getResources().getString(R.string.title_alert), getResources().getString(R.string.loading), 12000, new SuperProgressDialog.OnTimeOutListener() {
            @Override
            public void onTimeOut(SuperProgressDialog superProgressDialog) {
                Toast.makeText(SceneLinkageRFActivity.this, "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
            }
        });
        String timerfile;
        String linkageDetail;

        String repeatStr = "";
        boolean repartFlag = false;
        int day = 0;
        // Walks dayFlag once. day takes the first selected index, mapped so that index 0 gives 8
        // and index i gives i + 1, and repeatStr gathers every selected index plus one after a
        // comma. For example, flags at 0 and 3 give day 8 and ",1,4".
        for (int i = 0; i < 7; i++) {
            if (dayFlag[i] && !repartFlag) {
                if (i == 0) {
                    day = 8;
                } else {
                    day = i + 1;
                }
                repartFlag = true;
            }
            if (dayFlag[i]) {
                repeatStr = repeatStr + ("," + (i + 1));
            }
        }

        // With no day chosen the repeat is "0"; otherwise the leading comma is cut, so ",1,4"
        // becomes "1,4".
        if (!repartFlag) {
            repeatStr = "0";
        } else {
            repeatStr = repeatStr.substring(1);
        }
        // Formats now as yyyy-MM-dd-HH:mm:ss and keeps the fourth dash-separated part, the
        // HH:mm:ss clock time.
        String hms = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(new Date()).split("-")[3];
        String startTime = linkage_timer_opentime.getText() + "";
        String offTime = linkage_timer_closetime.getText() + "";
        // By default the linkage helpers produce both dates, and the end helper also receives the
        // computed start date.
        String dealStartTime = TimerUtil.getDateForLinkage(day, startTime, repartFlag);
        String dealOffTime = TimerUtil.getDateForLinkageAfter(day, offTime, repartFlag, dealStartTime);
        // The texts are compared as strings. This works because both are zero-padded, and HH:mm
        // sorts below the HH:mm:ss of the same minute. When start and end are both before now and
        // start is before end, such as 08:00 and 09:00 at 10:15:00, the TimerUtil.getDate
        // overloads are used instead.
        if (startTime.compareTo(hms) < 0 && offTime.compareTo(hms) < 0 && startTime.compareTo(offTime) < 0) {
            dealStartTime = TimerUtil.getDate(day, startTime, repartFlag);
            dealOffTime = TimerUtil.getDate(day, offTime, repartFlag, dealStartTime);
        }

        //磁力保存的时候
        if (linkageMac != null && !"".equals(linkageMac)) { //网关
            // A device must be chosen; the else branch only closes the dialog and asks for one.
            LinkageTempModel linkageTempModel = new LinkageTempModel();
            LinkageUtil linkageUtil = new LinkageUtil();
            Bundle bundle = new Bundle();
            if (timer_sbt.getChecked()) {
                // A timer slot is requested only when none is held; a slot loaded by initData or
                // obtained by an earlier save is reused.
                if (timerTrigNum == null || "".equals(timerTrigNum)) {
                    timerTrigNum = LinkageUtil.getTrigNum(this, 0, false, true, linkageMac);
                }
                // "none" means no trigger number is available. The method then closes the
                // progress dialog and stops before building the command.
                if ("none".equals(timerTrigNum)) {
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                    Toast.makeText(SceneLinkageRFActivity.this, getResources().getString(R.string.linkage_trigger_conditions_too_more_1341), Toast.LENGTH_LONG).show();
                    return;
                }
                // Builds the timer entry from the start and end dates and repeatStr, and prefixes
                // it with % so it joins the button entry below.
                linkageTempModel = LinkageUtil.setLinkageTemp(linkageTempModel, timerTrigNum, dealStartTime, dealOffTime, repeatStr, "set");
                timerfile = "%" + linkageUtil.getLinkageChange(linkageTempModel, linkageMac, linkagePwd);
                // Display text for the result: the time label and the start-off range, ending in a
                // full-width space before the text appended later.
                linkageDetail = getResources().getString(R.string.time_654) + startTime + "-" + offTime + "　";
                bundle.putString("linkageRepeat", repeatStr);
            } else {
                // With the switch off there is no timer entry, so the command holds only the
                // button entry.
                timerfile = "";
                linkageDetail = "";
            }

            // Button trigger entry: the history value goes where the timer puts its start date,
            // and "none" fills both remaining time slots.
            linkageTempModel = LinkageUtil.setLinkageTemp(new LinkageTempModel(), trigNum, magnetometerMac, "none", "none", "set");
            // This string always begins with %, so substring(1) below drops exactly one leading
            // separator.
            String dooarbellfile = timerfile + "%" + linkageUtil.getLinkageChange(linkageTempModel, linkageMac, linkagePwd);

            if ("".equals(dooarbellfile)) {
                return;
            }
            // Stores the command in a static field of SceneDetailNewActivity rather than sending
            // it. With the timer on, it reads
            // wan_phone%%%linkageNumForSave%%%TIMER%BUTTON%%%linkageSendMSGForSave%%%linkage.
            SceneDetailNewActivity.linakgeCMD = "wan_phone%%%linkageNumForSave%%%" + dooarbellfile.substring(1) + "%%%linkageSendMSGForSave%%%linkage";
            LogUtil.logMsg(this, "=============" + SceneDetailNewActivity.linakgeCMD);
            if (myDialog != null) {
                myDialog.dismiss();
            }
            // The device is looked up again for its name, so it must still be in the local table
            // at this point.
            DeviceModel deviceModel = DeviceDao.getDeviceByMac(this, linkageMac);
            String linkage_title_value = null;
            linkage_title_value = getResources().getString(R.string.magic_button_1319) + deviceModel.getName() + "）";
            // The caller reads linkageDetail, linkageTitle, deviceMac, dotype set to rf and, only
            // when the timer is on, linkageRepeat.
            bundle.putString("linkageDetail", linkageDetail + getResources().getString(R.string.magic_open_1321));
            bundle.putString("linkageTitle", linkage_title_value);
            bundle.putString("deviceMac", linkageMac);
            bundle.putString("dotype", "rf");
            Intent intent = new Intent();
            intent.putExtras(bundle);
            this.setResult(RESULT_OK, intent);
            // Closes the linkage list screen through its static instance as well as this screen.
            SceneLinkageListActivity.sceneLinkageListActivity.finish();
            finish();
        } else {
            if (myDialog != null) {
                myDialog.dismiss();
            }
            Toast.makeText(SceneLinkageRFActivity.this, getResources().getString(R.string.select_device_first_1385), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hour, int minute) {
        // The picker title shows which field is being edited, and each picker change rewrites that
        // field at once as zero-padded HH:mm. That is why cancel needs timeBeforeEdit to undo it.
        if (getResources().getString(R.string.timerset_open).equals(timerset_set_title.getText())) {
            linkage_timer_opentime.setText(new StringBuilder().append(hour < 10 ? "0" + hour : hour).append(":")
                    .append(minute < 10 ? "0" + minute : minute).toString());
        } else {
            linkage_timer_closetime.setText(new StringBuilder().append(hour < 10 ? "0" + hour : hour).append(":")
                    .append(minute < 10 ? "0" + minute : minute).toString());
        }
    }

    @Override
    public void onClick(View v) {
        // Any handled click marks the screen changed, even one that only opens the picker or the
        // device list.
        isChanged = true;
        String timeString;
        int hour;
        int minute;
        switch (v.getId()) {
            case R.id.open_layout:
            // The row and the time text both open the picker. The shown time is kept for cancel
            // and seeds the picker; the text must be digits around a colon, or parseInt throws.
            case R.id.linkage_timer_opentime:
                timePicker.setVisibility(View.VISIBLE);
                timepicker_main.setVisibility(View.VISIBLE);
                timerset_set_title.setText(getResources().getString(R.string.timerset_open));
                timeString = linkage_timer_opentime.getText() + "";
                timeBeforeEdit = timeString;
                hour = Integer.parseInt(timeString.split(":")[0]);
                minute = Integer.parseInt(timeString.split(":")[1]);
                timePicker.setCurrentHour(hour);
                timePicker.setCurrentMinute(minute);
                break;
            case R.id.close_layout:
            // Same as the open case, but for the close field under the close title.
            case R.id.linkage_timer_closetime:
                timePicker.setVisibility(View.VISIBLE);
                timepicker_main.setVisibility(View.VISIBLE);
                timerset_set_title.setText(getResources().getString(R.string.timerset_close));
                timeString = linkage_timer_closetime.getText() + "";
                timeBeforeEdit = timeString;
                hour = Integer.parseInt(timeString.split(":")[0]);
                minute = Integer.parseInt(timeString.split(":")[1]);
                timePicker.setCurrentHour(hour);
                timePicker.setCurrentMinute(minute);
                break;
            case R.id.linkage_body_layout:
                // Loads remote entries of type 12; only those whose id passes
                // isExistAndOnlineShortcut get a name below.
                List<RemoteControlModel> remoteContrlolList = RemoteControlDao.getAllHistoryByType(this, 12);
                if (remoteContrlolList != null && remoteContrlolList.size() > 0) {
                    int length = remoteContrlolList.size();
                    // Each name is stored at its entry's own index, so skipped entries leave null
                    // at theirs.
                    final String[] HIstoryList = new String[length];
                    for (int i = 0; i < remoteContrlolList.size(); i++) {
                        if (!RemoteControlDao.isExistAndOnlineShortcut(this, remoteContrlolList.get(i).getId())) {
                            continue;
                        }
                        String history = remoteContrlolList.get(i).getName();
                        HIstoryList[i] = history;
                    }
                    List<String> temp = new ArrayList<String>();
                    List<RemoteControlModel> shownModels = new ArrayList<RemoteControlModel>();
                    // Drops null or empty names and keeps shownModels in the same order, so a
                    // dialog position maps straight to its model.
                    for (int i = 0; i < length; i++) {
                        if (HIstoryList[i] != null && !"".equals(HIstoryList[i])) {
                            temp.add(HIstoryList[i]);
                            shownModels.add(remoteContrlolList.get(i));
                        }
                    }
                    String[] HIstoryListForDialog = (String[]) temp.toArray(new String[temp.size()]);
                    // When no entry survives the filter, the same no-device prompt appears as for
                    // an empty list, with a second button that opens a web page.
                    if (HIstoryListForDialog == null || HIstoryListForDialog.length < 1) {
                        DialogInterface.OnClickListener l1 = // 确定按钮
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                };
                        DialogInterface.OnClickListener l2 = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                DataUtil.openWeb(SceneLinkageRFActivity.this, "http://store.example");
                            }
                        };
                        AlertUtil.showDialog(SceneLinkageRFActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.device_not_found_1357), getResources().getString(R.string.auto_ok), getResources().getString(R.string.buy_it_now_785), l1, l2);
                        return;
                    }
                    // The choice listener records the selected position, and ocl reads it once the
                    // dialog is confirmed.
                    ChoiceOnClickListener choicelistener = new ChoiceOnClickListener();
                    DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RemoteControlModel con = shownModels.get(choicelistener.getWhich());
                            String history = con.getHistory();
                            magnetometerMac = history;
                            String mac = con.getMac();
                            // A new trigger slot is requested only when the chosen device differs
                            // from the current one; another button on the same device keeps
                            // trigNum.
                            if (!mac.equals(linkageMac)) {
                                trigNum = LinkageUtil.getTrigNum(SceneLinkageRFActivity.this, 7, true, true, mac);
                            }
                            // When the chosen device has no free slot, the selection ends here
                            // with a message, and the header is not updated.
                            if ("none".equals(trigNum)) {
                                Toast.makeText(SceneLinkageRFActivity.this, getResources().getString(R.string.magic_button_conditions_too_more_1389), Toast.LENGTH_LONG).show();
                                return;
                            }
                            // The chosen device and its password become the current target, and
                            // the title and check marker show it as selected.
                            linkageMac = mac;
                            linkagePwd = DataUtil.getDevicePWD(SceneLinkageRFActivity.this, mac);
                            DeviceModel model = DeviceDao.getDeviceByMac(SceneLinkageRFActivity.this, mac);
                            linkage_title.setText(getResources().getString(R.string.magic_button_1319) + model.getName() + "）");
                            Drawable linkage_set_check_pressed = SceneLinkageRFActivity.this.getResources().getDrawable(R.drawable.linkage_set_check_pressed);
                            linkage_set_check_pressed.setBounds(0, 0, linkage_set_check_pressed.getMinimumWidth(), linkage_set_check_pressed.getMinimumHeight());
                            linkage_condition.setCompoundDrawables(null, null, linkage_set_check_pressed, null);
                        }
                    };
                    // Shows the single-choice list of surviving names, with ocl as the confirm
                    // action.
                    LinkageUtil.getBuilder(this, getResources().getString(R.string.select_device_1350), HIstoryListForDialog, ocl, choicelistener);
                } else {
                    DialogInterface.OnClickListener l1 = // 确定按钮
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            };
                    DialogInterface.OnClickListener l2 = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            DataUtil.openWeb(SceneLinkageRFActivity.this, "http://store.example");
                        }
                    };
                    AlertUtil.showDialog(SceneLinkageRFActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.device_not_found_1357), getResources().getString(R.string.auto_ok), getResources().getString(R.string.buy_it_now_785), l1, l2);
                }
                break;
            case R.id.timer_repeat_date_7:
                // timer_repeat_date_7 toggles index 0; each other day button toggles the index
                // equal to its number, and its background follows the flag.
                if (dayFlag[0]) {
                    timer_repeat_date_7.setBackgroundResource(R.drawable.timer_repart_bg);
                    dayFlag[0] = false;
                } else {
                    timer_repeat_date_7.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
                    dayFlag[0] = true;
                }
                break;
            case R.id.timer_repeat_date_6:
                if (dayFlag[6]) {
                    timer_repeat_date_6.setBackgroundResource(R.drawable.timer_repart_bg);
                    dayFlag[6] = false;
                } else {
                    timer_repeat_date_6.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
                    dayFlag[6] = true;
                }
                break;
            case R.id.timer_repeat_date_5:
                if (dayFlag[5]) {
                    timer_repeat_date_5.setBackgroundResource(R.drawable.timer_repart_bg);
                    dayFlag[5] = false;
                } else {
                    timer_repeat_date_5.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
                    dayFlag[5] = true;
                }
                break;
            case R.id.timer_repeat_date_4:
                if (dayFlag[4]) {
                    timer_repeat_date_4.setBackgroundResource(R.drawable.timer_repart_bg);
                    dayFlag[4] = false;
                } else {
                    timer_repeat_date_4.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
                    dayFlag[4] = true;
                }
                break;
            case R.id.timer_repeat_date_3:
                if (dayFlag[3]) {
                    timer_repeat_date_3.setBackgroundResource(R.drawable.timer_repart_bg);
                    dayFlag[3] = false;
                } else {
                    timer_repeat_date_3.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
                    dayFlag[3] = true;
                }
                break;
            case R.id.timer_repeat_date_2:
                if (dayFlag[2]) {
                    timer_repeat_date_2.setBackgroundResource(R.drawable.timer_repart_bg);
                    dayFlag[2] = false;
                } else {
                    timer_repeat_date_2.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
                    dayFlag[2] = true;
                }
                break;
            case R.id.timer_repeat_date_1:
                if (dayFlag[1]) {
                    timer_repeat_date_1.setBackgroundResource(R.drawable.timer_repart_bg);
                    dayFlag[1] = false;
                } else {
                    timer_repeat_date_1.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
                    dayFlag[1] = true;
                }
                break;
            case R.id.timerset_set_ok:
                // Confirm keeps the value that onTimeChanged already wrote and only hides the
                // picker.
                timepicker_main.setVisibility(View.GONE);
                timePicker.setVisibility(View.GONE);
                break;
            case R.id.timerset_set_cancel:
                // Cancel restores the field named by the picker title to the text saved when the
                // picker opened.
                if (getResources().getString(R.string.timerset_open).equals(timerset_set_title.getText())) {
                    linkage_timer_opentime.setText(timeBeforeEdit);
                } else {
                    linkage_timer_closetime.setText(timeBeforeEdit);
                }
                timepicker_main.setVisibility(View.GONE);
                timePicker.setVisibility(View.GONE);
                break;

        }
    }

    //初始化虹米 header 的方法
    @Override
    public void initHongMiHeader() {
        // Alternate header setup: the title and the back button repeat the save-or-discard prompt
        // of the common header, and the right button saves directly.
        TextView tipText = findViewById(R.id.hongmi_header_title);
        tipText.setText(getResources().getString(R.string.magic_control));
        tipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (isChanged) {
                    DialogInterface.OnClickListener l1 = // 确定按钮
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    doSave();
                                }
                            };
                    DialogInterface.OnClickListener l2 = // 否按钮
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            };
                    AlertUtil.showDialog(SceneLinkageRFActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.save_or_not_649), getResources().getString(R.string.save),
                            getResources().getString(R.string.no_650), l1, l2);
                } else {
                    finish();
                }
            }
        });
        ImageButton backHead = findViewById(R.id.hongmi_header_back);
        backHead.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }
                if (isChanged) {
                    DialogInterface.OnClickListener l1 = // 确定按钮
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    doSave();
                                }
                            };
                    DialogInterface.OnClickListener l2 = // 否按钮
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            };
                    AlertUtil.showDialog(SceneLinkageRFActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.save_or_not_649), getResources().getString(R.string.save),
                            getResources().getString(R.string.no_650), l1, l2);
                } else {
                    finish();
                }
                // Returning true consumes every touch event on the back button; the prompt or
                // finish runs only on release.
                return true;
            }
        });
        ImageButton saveImagBtn = findViewById(R.id.hongmi_header_rightbtn);
        saveImagBtn.setImageResource(R.drawable.complete_button);
        saveImagBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });

    }

    @Override
    public void doReceive(Intent intent) {
        // The text comes from the msgBody extra; a missing extra gives null, which doBack ignores.
        String message = intent.getStringExtra("msgBody");
        doBack(message);
    }


    @Override
    public void OnChanged(SwitchButton sbt, boolean checkState) {
        // The switch only shows or hides the timer fields; doSave reads the switch itself to
        // decide whether to add a timer entry.
        if (checkState) {
            timer_bg_layout.setVisibility(View.VISIBLE);
        } else {
            timer_bg_layout.setVisibility(View.GONE);
        }
    }

    //初始化重复的按钮的标记
    private void initRepeat(String repeat) {
        // Sets dayFlag and the day buttons from a digit string. "9" selects every day, and "8"
        // matches no digit, so every day is cleared. Otherwise a day is on when its digit appears:
        // "0" maps to index 0 and 1 to 6 map to indexes 1 to 6. For example, "1,4" selects indexes
        // 1 and 4.
        if (repeat.equals("8")) { //周日
            timer_repeat_date_1.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[1] = false;
        } else if (repeat.contains("1") || repeat.equals("9")) {
            timer_repeat_date_1.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[1] = true;
        } else {
            timer_repeat_date_1.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[1] = false;
        }
        if (repeat.contains("2") || "9".equals(repeat)) {
            timer_repeat_date_2.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[2] = true;
        } else {
            timer_repeat_date_2.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[2] = false;
        }
        if (repeat.contains("3") || "9".equals(repeat)) {
            timer_repeat_date_3.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[3] = true;
        } else {
            timer_repeat_date_3.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[3] = false;
        }
        if (repeat.contains("4") || "9".equals(repeat)) {
            timer_repeat_date_4.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[4] = true;
        } else {
            timer_repeat_date_4.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[4] = false;
        }
        if (repeat.contains("5") || "9".equals(repeat)) {
            timer_repeat_date_5.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[5] = true;
        } else {
            timer_repeat_date_5.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[5] = false;
        }
        if (repeat.contains("6") || "9".equals(repeat)) {
            timer_repeat_date_6.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[6] = true;
        } else {
            timer_repeat_date_6.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[6] = false;
        }
        if (repeat.contains("0") || "9".equals(repeat)) {
            timer_repeat_date_7.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[0] = true;
        } else {
            timer_repeat_date_7.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[0] = false;
        }
    }

    @Override
    public void receiveMsg(Object message) {
        // Mina messages are turned into text and handled by doBack, the same as Handler messages.
        doBack(message + "");
    }

    @Override
    public boolean handleMessage(Message msg) {
        doBack(msg.obj + "");
        // Returning false lets the Handler run its own handleMessage after this callback.
        return false;
    }

    /**
     * 返回的时候的处理
     *
     * @param message
     */
    private void doBack(String message) {
        if (message == null) {
            return;
        }
        LogUtil.logMsg(this, "======pushTimerBack=======" + message);
        // Only a reply ending in push_timer_resp closes the dialog and the screen; any other text
        // is only logged.
        if (message.endsWith("push_timer_resp")) {
            if (myDialog != null) {
                myDialog.dismiss();
            }
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key press gets the same save-or-discard prompt as the header, and returning true
        // blocks the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isChanged) {
                DialogInterface.OnClickListener l1 = // 确定按钮
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                doSave();
                            }
                        };
                DialogInterface.OnClickListener l2 = // 否按钮
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        };
                AlertUtil.showDialog(SceneLinkageRFActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.save_or_not_649), getResources().getString(R.string.save),
                        getResources().getString(R.string.no_650), l1, l2);
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Connection changes need no handling on this screen.
     */
    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {

    }

    /**
     * Mina response timeouts are ignored here; only the progress dialog's own timeout reports a
     * slow save.
     */
    @Override
    public void doWhenTimeOut(IoSession session) {

    }

}
