/*
 * Lets the user pick a gas sensor as a scene linkage trigger, with an optional daily time window
 * and repeat days, and returns the built linkage command to the calling screen. onCreate wires the
 * header buttons and then runs initView, which sets default open and close times, and initData,
 * which restores an existing linkage found by the sceneId extra. Saving starts in doSave: it shows
 * a progress dialog, requires a trigger number, and sends request 18 through MinaService with this
 * activity's handler. A reply with what 118 then reaches handleMessage, which turns dayFlag, the
 * two time labels, trigNum and timerTrigNum into command strings, stores them in
 * SceneDetailNewActivity.linakgeCMD and finishes with a result Bundle. The fields linkageMac,
 * linkagePwd, trigNum, timerTrigNum and dayFlag are shared between the view callbacks and the save
 * path.
 */
package com.brilavel.smartknorns.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.biz.MinaService;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.ChoiceOnClickListener;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LinkageUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.LinkageDetailDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.LinkageDetailModel;
import com.brilavel.smartknorns.database.model.LinkageTempModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SceneLinkageGasActivity extends RootActivity implements Handler.Callback, View.OnClickListener, TimePicker.OnTimeChangedListener, SwitchButton.OnChangedListener {
    /**
     * Linkage id from the launching intent; when it is null or empty the screen starts blank and
     * initData loads nothing.
     */
    private String sceneId;
    /**
     * Mac of the chosen gas sensor, used for the password lookup, the MinaService request and the
     * commands; initData sets it to "" when the stored device no longer exists.
     */
    private String linkageMac;
    private String linkagePwd;
    /**
     * Trigger number for the sensor condition; doSave refuses to send while it is null or empty,
     * so a sensor must be loaded or chosen first.
     */
    private String trigNum;
    /**
     * Trigger number for the timer window; kept from a loaded linkage, otherwise requested in
     * handleMessage only when the timer switch is on.
     */
    private String timerTrigNum;
    /**
     * Label text captured when the picker opens, so Cancel can undo the live edits made by
     * onTimeChanged.
     */
    private String timeBeforeEdit = "";
    private Handler handler;
    /**
     * Set by every onClick, including the picker's OK and Cancel; when true, the back arrow and
     * the back key ask whether to save before leaving.
     */
    private boolean isChanged;
    private SuperProgressDialog myDialog;

    private TimePicker timePicker;
    private TextView timerset_set_cancel, timerset_set_title, timerset_set_ok, linkage_title, linkage_condition,
            linkage_timer_opentime, linkage_timer_closetime;
    private RelativeLayout linkage_body_layout, open_layout, close_layout, timepicker_main;
    private LinearLayout timer_bg_layout;

    private Button timer_repeat_date_1, timer_repeat_date_2, timer_repeat_date_3, timer_repeat_date_4, timer_repeat_date_5, timer_repeat_date_6, timer_repeat_date_7;
    private SwitchButton timer_sbt;
    /**
     * Repeat-day flags: indices 1 to 6 belong to buttons 1 to 6, while index 0 belongs to button
     * 7, so handleMessage and initRepeat must keep that shift.
     */
    private boolean[] dayFlag = new boolean[7];

    /**
     * Selectable sensors after filtering and compaction; the device dialog's chosen index is read
     * straight out of this array, so it must line up with the names shown.
     */
    private ShortCutModel[] devices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_linkage_gas);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        initCommonHeader();

        commonheadertitle.setText(getResources().getString(R.string.linkage_gas_name));
        commonheaderrightbtn.setBackgroundResource(0);
        commonheaderrightbtn.setText(getResources().getString(R.string.complete));
        // The header's right button becomes a text "complete" button that saves directly, with no
        // confirmation.
        commonheaderrightbtn.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
        commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });

        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With unsaved edits the back arrow shows the same save-or-discard prompt as
                // onKeyDown; choosing save runs doSave, choosing no finishes without saving.
                if (isChanged) {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doSave();
                        }
                    };
                    DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    };

                    AlertUtil.showDialog(SceneLinkageGasActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.save_or_not_649),
                            getResources().getString(R.string.save), getResources().getString(R.string.no_650), listener, listener2);
                } else {
                    finish();
                }
            }
        });

        // The handler uses this activity as its callback, so replies posted by the MinaService
        // created in doSave arrive in handleMessage on the main thread.
        handler = new Handler(this);
        phoneMac = NetUtil.getMacAddress(this);
        isChanged = false;
        // initView must run before initData, because initData writes into the views that initView
        // looks up.
        initView();
        initData();
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent xmppConnectionEvent) {

    }

    @Override
    public void initHongMiHeader() {

    }

    protected void initView() {
        timePicker = (TimePicker) findViewById(R.id.tpPicker);
        // The labels are written as zero-padded "HH:mm" 24-hour strings, and onClick parses them
        // back by splitting on ":".
        timePicker.setIs24HourView(true);
        timer_bg_layout = (LinearLayout) findViewById(R.id.timer_bg_layout);
        timer_sbt = (SwitchButton) findViewById(R.id.timer_sbt);
        linkage_body_layout = (RelativeLayout) findViewById(R.id.linkage_body_layout);
        open_layout = (RelativeLayout) findViewById(R.id.open_layout);
        close_layout = (RelativeLayout) findViewById(R.id.close_layout);
        timepicker_main = (RelativeLayout) findViewById(R.id.timepicker_main);
        timer_repeat_date_7 = (Button) findViewById(R.id.timer_repeat_date_7);
        timer_repeat_date_6 = (Button) findViewById(R.id.timer_repeat_date_6);
        timer_repeat_date_5 = (Button) findViewById(R.id.timer_repeat_date_5);
        timer_repeat_date_4 = (Button) findViewById(R.id.timer_repeat_date_4);
        timer_repeat_date_3 = (Button) findViewById(R.id.timer_repeat_date_3);
        timer_repeat_date_2 = (Button) findViewById(R.id.timer_repeat_date_2);
        timer_repeat_date_1 = (Button) findViewById(R.id.timer_repeat_date_1);
        timerset_set_cancel = (TextView) findViewById(R.id.timerset_set_cancel);
        timerset_set_title = (TextView) findViewById(R.id.timerset_set_title);
        timerset_set_ok = (TextView) findViewById(R.id.timerset_set_ok);
        linkage_timer_opentime = (TextView) findViewById(R.id.linkage_timer_opentime);
        linkage_timer_closetime = (TextView) findViewById(R.id.linkage_timer_closetime);

        linkage_title = (TextView) findViewById(R.id.linkage_title);
        Resources res = getResources();
        linkage_condition = (TextView) findViewById(R.id.linkage_condition);
        Drawable drawable = res.getDrawable(R.drawable.linkage_set_check);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        linkage_condition.setCompoundDrawables(null, null, drawable, null);

        // onTimeChanged writes into whichever label the picker title currently names, so the title
        // must be set before the picker is shown.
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

        //设置初始时间
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // The default open time is two minutes from now; for example at 23:55 the open label reads
        // "23:57".
        calendar.add(Calendar.MINUTE, +2);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);   //设置为24小时制
        int min = calendar.get(Calendar.MINUTE);
        // Hours and minutes below ten get a leading zero, so 9 and 5 become "09:05"; the save path
        // compares these strings as text and relies on this fixed width.
        linkage_timer_opentime.setText((hour < 10 ? "0" + hour : hour) + ":" + (min < 10 ? "0" + min : min));
        // The default close time is ten minutes after the open time; Calendar carries over the
        // hour and day, so an open time of 23:57 gives a close time of "00:07".
        calendar.add(Calendar.MINUTE, +10);
        int closeHour = calendar.get(Calendar.HOUR_OF_DAY);   //设置为24小时制
        int closeMin = calendar.get(Calendar.MINUTE);
        linkage_timer_closetime.setText((closeHour < 10 ? "0" + closeHour : closeHour) + ":" + (closeMin < 10 ? "0" + closeMin : closeMin));
        // The picker starts at the default open time.
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(min);
    }

    protected void initData() {
        sceneId = getIntent().getExtras().getString("sceneId");

        if (sceneId != null && !"".equals(sceneId)) {
            // Loads all detail rows for this linkage id; trigNum comes from the linkage body that
            // LinkageUtil builds from these rows.
            String whereClause = "linkageId='" + sceneId + "'";
            List<LinkageDetailModel> linkageDetailModels = LinkageDetailDao.getLinkageBySearch(this, whereClause);

            trigNum = LinkageUtil.getLinkageBodyInfo(linkageDetailModels).getTrignum();

            if (linkageDetailModels != null && linkageDetailModels.size() > 0) {
                //获取当前场景联动
                linkageMac = linkageDetailModels.get(0).getMac();
                // The first row's mac goes through LinkageUtil.getMac with ":gas", and the result
                // is used as the sensor's device mac for the password and device lookups.
                linkageMac = LinkageUtil.getMac(linkageMac, ":gas");
                linkagePwd = DataUtil.getDevicePWD(this, linkageMac);
                DeviceModel deviceModel = DeviceDao.getDeviceByMac(this, linkageMac);

                //如果联动设备被删除，让它显示为空
                if (deviceModel != null) {
                    // A known device switches the condition icon to its pressed form, the same as
                    // choosing a sensor from the dialog.
                    Resources res = getResources();
                    Drawable drawable = res.getDrawable(R.drawable.linkage_set_check_pressed);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    linkage_condition.setCompoundDrawables(null, null, drawable, null);

                    // The title is the gas_sensor string followed by the device name and a closing
                    // bracket; handleMessage and the device dialog build the same form.
                    String linkageName = getResources().getString(R.string.gas_sensor) + deviceModel.getName() + "）";
                    linkage_title.setText(linkageName);

                    LinkageTempModel timerModel = LinkageUtil.getLinkageTimer(linkageDetailModels);
                    if (timerModel != null) {
                        timerTrigNum = timerModel.getTrignum();
                        String result = timerModel.getResult();
                        // A non-empty timer result holds the open and close times separated by a
                        // comma; part 0 fills the open label and part 1 the close label, after
                        // conversion by LinkageUtil.getTimer.
                        if (result != null && !"".equals(result)) {
                            timer_sbt.setChecked(true);
                            String openTime = LinkageUtil.getTimer(result.split(",")[0]);
                            String closeTime = LinkageUtil.getTimer(result.split(",")[1]);
                            String date = timerModel.getRepart();
                            timer_bg_layout.setVisibility(View.VISIBLE);
                            linkage_timer_opentime.setText(openTime);
                            linkage_timer_closetime.setText(closeTime);
                            // The stored repeat value is converted by TimerUtil.getRepart into a
                            // digit string that initRepeat turns into the button states and
                            // dayFlag.
                            String dateStr = TimerUtil.getRepart(date).getIndexStr();
                            initRepeat(dateStr);
                        }
                    }
                } else {
                    // Clearing the mac leaves the screen without a selected sensor when the stored
                    // device has been deleted.
                    linkageMac = "";
                }
            }
        }
    }

    /**
     * Sets the seven repeat buttons and dayFlag from a digit string: "9" turns every day on,
     * digits 1 to 6 turn on buttons 1 to 6, and digit 0 turns on button 7. For "0135", buttons 1,
     * 3, 5 and 7 light up and dayFlag[0], [1], [3] and [5] become true. For "8", every button ends
     * up off.
     */
    private void initRepeat(String dateStr) {
        if (dateStr.equals("8")) {
            timer_repeat_date_1.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[1] = false;
        } else if (dateStr.contains("1") || dateStr.equals("9")) {
            timer_repeat_date_1.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[1] = true;
        } else {
            timer_repeat_date_1.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[1] = false;
        }

        if (dateStr.contains("2") || "9".equals(dateStr)) {
            timer_repeat_date_2.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[2] = true;
        } else {
            timer_repeat_date_2.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[2] = false;
        }

        if (dateStr.contains("3") || "9".equals(dateStr)) {
            timer_repeat_date_3.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[3] = true;
        } else {
            timer_repeat_date_3.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[3] = false;
        }

        if (dateStr.contains("4") || "9".equals(dateStr)) {
            timer_repeat_date_4.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[4] = true;
        } else {
            timer_repeat_date_4.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[4] = false;
        }

        if (dateStr.contains("5") || "9".equals(dateStr)) {
            timer_repeat_date_5.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[5] = true;
        } else {
            timer_repeat_date_5.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[5] = false;
        }

        if (dateStr.contains("6") || "9".equals(dateStr)) {
            timer_repeat_date_6.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[6] = true;
        } else {
            timer_repeat_date_6.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[6] = false;
        }

        // Digit 0 maps to button 7 and to dayFlag[0], matching the index shift used in onClick and
        // handleMessage.
        if (dateStr.contains("0") || "9".equals(dateStr)) {
            timer_repeat_date_7.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[0] = true;
        } else {
            timer_repeat_date_7.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[0] = false;
        }
    }

    /**
     * Shows a 12000 ms progress dialog whose timeout only shows a toast, then asks MinaService for
     * request 18; the result is handled in handleMessage.
     */
    private void doSave() {
        myDialog = ShowDialogUtil.showSuperProgressDiaglog(SceneLinkageGasActivity.this,
                getResources().getString(R.string.title_alert),
                getResources().getString(R.string.loading),
                12000,
                new SuperProgressDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(SuperProgressDialog dialog) {
                        Toast.makeText(SceneLinkageGasActivity.this, "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                    }
                });

        // Without a trigger number no sensor has been loaded or chosen, so the dialog is closed
        // and the user is asked to pick a gas sensor.
        if (trigNum == null || "".equals(trigNum)) {
            if (myDialog != null) {
                myDialog.dismiss();
            }

            Toast.makeText(SceneLinkageGasActivity.this, getResources().getString(R.string.select_gas_sensor_device), Toast.LENGTH_LONG).show();
            return;
        }

        // The request is sent only when the device for linkageMac still exists in DeviceDao;
        // otherwise nothing else happens and the dialog stays until its timeout.
        DeviceModel linkageDevice = DeviceDao.getDeviceByMac(this, linkageMac);
        if (linkageDevice != null) {
            MinaService minaService = new MinaService(this, handler, linkageDevice);
            minaService.requestMina(18);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only message 118 is handled; every other message falls through to return false.
        if (msg.what == 118) {
            if (myDialog != null) {
                myDialog.dismiss();
            }

            // The reply string is split on "%", and a "%%" inside it decides between building the
            // commands and the too-many-conditions message.
            String cmd = (String) msg.obj;

            int switchItem = 0;
            boolean check = false;
            String linkageRepeat = "";

            // Scans the days in index order: switchItem records the first set day, with index 0
            // mapped to 8 and index i to i+1, while linkageRepeat collects i+1 for every set day.
            // With dayFlag[0], [2] and [5] set, switchItem is 8 and linkageRepeat becomes
            // ",1,3,6".
            for (int i = 0; i < 7; i++) {
                if (dayFlag[i] && !check) {
                    if (i == 0) {
                        switchItem = 8;
                    } else {
                        switchItem = i + 1;
                    }
                    check = true;
                }
                if (dayFlag[i]) {
                    linkageRepeat = linkageRepeat + "," + (i + 1);
                }
            }

            // With no day set, the repeat value is "0" and switchItem stays 0; otherwise the
            // leading comma is removed, so ",1,3,6" becomes "1,3,6".
            if (!check) {
                linkageRepeat = "0";
            } else {
                linkageRepeat = linkageRepeat.substring(1);
            }

            //当前系统时间
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            String str = formatter.format(curDate);
            // Splitting "yyyy-MM-dd-HH:mm:ss" on "-" gives four parts, and part 3 is the time of
            // day, for example "14:30:05".
            String[] date = str.split("-");
            String sec = date[3];

            String timeStart = "" + linkage_timer_opentime.getText();
            String timeClose = "" + linkage_timer_closetime.getText();

            // The open and close trigger times come from TimerUtil, using the first repeat day,
            // the label text, and whether any day is set; the close time is computed from the open
            // result.
            String trigResultSetStart = TimerUtil.getDateForLinkage(switchItem, timeStart, check);
            String trigResultSetEnd = TimerUtil.getDateForLinkageAfter(switchItem, timeClose, check, trigResultSetStart);

            //时间在今日过去的重新计算
            if (timeStart.compareTo(sec) < 0 && timeClose.compareTo(sec) < 0 && timeStart.compareTo(timeClose) < 0) {
                trigResultSetStart = TimerUtil.getDate(switchItem, timeStart, check);
                trigResultSetEnd = TimerUtil.getDate(switchItem, timeClose, check, trigResultSetStart);
            }

            String[] gasOprata = cmd.split("%")[3].split("&");
            // A reply containing "%%" leads to the commands being built; any other reply only
            // shows the gas-sensor too-many-conditions message.
            if (cmd.contains("%%")) {

                LinkageTempModel tempModelSet = new LinkageTempModel();
                LinkageUtil linkageUtil = new LinkageUtil();

                String TimerLinkage = "";
                String timerDes = "";
                Bundle b = new Bundle();
                // The timer command is built only while the switch is on; otherwise TimerLinkage
                // stays empty and only the sensor command is sent.
                if (timer_sbt.getChecked()) {
                    // A timer trigger number loaded by initData is reused; otherwise a new one is
                    // requested from LinkageUtil.getTrigNum for this mac.
                    if (timerTrigNum == null || "".equals(timerTrigNum)) {
                        timerTrigNum = LinkageUtil.getTrigNum(this, 0, false, true, linkageMac);
                    }
                    // "none" from getTrigNum is treated as no free trigger slot; the method
                    // returns with the toast, after the progress dialog has already been closed.
                    if ("none".equals(timerTrigNum)) {
                        Toast.makeText(SceneLinkageGasActivity.this, getResources().getString(R.string.linkage_trigger_conditions_too_more_1341), Toast.LENGTH_LONG).show();
                        return false;
                    }
                    tempModelSet = LinkageUtil.setLinkageTemp(tempModelSet, timerTrigNum, trigResultSetStart, trigResultSetEnd, linkageRepeat, "set");
                    // Each command part carries a leading "%", so the parts can be joined and the
                    // first character dropped later.
                    TimerLinkage = "%" + linkageUtil.getLinkageChange(tempModelSet, linkageMac, linkagePwd);
                    timerDes = getResources().getString(R.string.time_654) + timeStart + "-" + timeClose + "　";
                    b.putString("linkageRepeat", linkageRepeat);
                }

                tempModelSet = new LinkageTempModel();
                // The sensor condition command is built with trigNum and "none" for the start, end
                // and repeat fields.
                tempModelSet = LinkageUtil.setLinkageTemp(tempModelSet, trigNum, "none", "none", "none", "set");

                String m0Cmd = linkageUtil.getLinkageChange(tempModelSet, linkageMac, linkagePwd);

                String pushCmd = "";

                // The result is "%T%M" with a timer command or "%M" without one; substring(1)
                // below removes the first "%", giving "T%M" or "M".
                pushCmd = TimerLinkage + "%" + m0Cmd;

                if ("".equals(pushCmd)) {
                    return false;
                }

                // The full command is kept in a static field of SceneDetailNewActivity, wrapped in
                // fixed "%%%"-separated markers around the joined linkage commands.
                SceneDetailNewActivity.linakgeCMD = "wan_phone" + "%%%" + "linkageNumForSave" + "%%%" + pushCmd.substring(1) + "%%%" + "linkageSendMSGForSave" + "%%%" + "linkage";
                LogUtil.logMsg(this, "=============" + SceneDetailNewActivity.linakgeCMD);

                if (myDialog != null) {
                    myDialog.dismiss();
                }

                //场景命名
                DeviceModel deviceModel = DeviceDao.getDeviceByMac(this, linkageMac);
                String linkageName = getResources().getString(R.string.gas_sensor) + deviceModel.getName() + "）";

                // The detail text shown to the caller is the optional time window, such as the
                // time_654 string followed by "08:00-09:00", plus the sensor_open string.
                timerDes = timerDes + getResources().getString(R.string.sensor_open_1318);

                // The result carries linkageDetail, linkageTitle, deviceMac and dotype "gas", and
                // also linkageRepeat when the timer switch was on.
                b.putString("linkageDetail", timerDes);
                b.putString("linkageTitle", linkageName);
                b.putString("deviceMac", linkageMac);
                b.putString("dotype", "gas");
                Intent data = new Intent();
                data.putExtras(b);
                setResult(RESULT_OK, data);
                // The device-type list screen is closed through its static reference as well, so
                // the user goes back past it to the screen that launched it.
                SceneLinkageListActivity.sceneLinkageListActivity.finish();
                finish();
            } else {
                Toast.makeText(SceneLinkageGasActivity.this, getResources().getString(R.string.gas_sensor_conditions_too_more), Toast.LENGTH_LONG).show();
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Every click counts as an edit, even just opening and cancelling the picker, so leaving
        // afterwards always shows the save prompt.
        isChanged = true;
        switch (v.getId()) {
            // The open label and its row both open the picker; the title set here is what
            // onTimeChanged and Cancel compare against to decide which label to write.
            case R.id.linkage_timer_opentime:
            case R.id.open_layout:
                timePicker.setVisibility(View.VISIBLE);
                timepicker_main.setVisibility(View.VISIBLE);
                timerset_set_title.setText(getResources().getString(R.string.timerset_open));
                String timeNow = linkage_timer_opentime.getText() + "";
                timeBeforeEdit = timeNow;
                // The label is parsed back from "HH:mm" so the picker starts at the shown time;
                // Integer.parseInt turns "07" into 7.
                String[] nowTime = timeNow.split(":");
                int hour = Integer.parseInt(nowTime[0]);
                int min = Integer.parseInt(nowTime[1]);
                timePicker.setCurrentHour(hour);
                timePicker.setCurrentMinute(min);
                break;
            // Same as the open case but for the close label, with the timerset_close title.
            case R.id.linkage_timer_closetime:
            case R.id.close_layout:
                timePicker.setVisibility(View.VISIBLE);
                timepicker_main.setVisibility(View.VISIBLE);
                timerset_set_title.setText(getResources().getString(R.string.timerset_close));
                String timeNow2 = linkage_timer_closetime.getText() + "";
                timeBeforeEdit = timeNow2;
                String[] nowTime2 = timeNow2.split(":");
                int hour2 = Integer.parseInt(nowTime2[0]);
                int min2 = Integer.parseInt(nowTime2[1]);
                timePicker.setCurrentHour(hour2);
                timePicker.setCurrentMinute(min2);
                break;
            case R.id.timerset_set_cancel:
                // The title tells which label was being edited; that label gets back the text
                // captured when the picker opened.
                if (getResources().getString(R.string.timerset_open).equals(timerset_set_title.getText())) {
                    linkage_timer_opentime.setText(timeBeforeEdit);
                } else {
                    linkage_timer_closetime.setText(timeBeforeEdit);
                }
                //取消，close时间选择器
                timepicker_main.setVisibility(View.GONE);
                timePicker.setVisibility(View.GONE);
                break;
            // The chosen time is already on the label through onTimeChanged, so OK only hides the
            // picker. Cancel puts back the time the label had when the picker opened.
            case R.id.timerset_set_ok:
                timepicker_main.setVisibility(View.GONE);
                timePicker.setVisibility(View.GONE);
                break;
            case R.id.linkage_body_layout:
                // Candidate sensors come from ShortcutDao; a shortcut is kept only if its device
                // exists, its auth flag is not "n" and it is not marked offline. Rejected slots
                // stay null in an array the size of the full list.
                List<ShortCutModel> gasDevice = ShortcutDao.getShortcutForLinkage_gas(this);
                if (gasDevice != null && gasDevice.size() > 0) {
                    devices = new ShortCutModel[gasDevice.size()];
                    for (int i = 0; i < gasDevice.size(); i++) {
                        DeviceModel deviceModel = DeviceDao.getDeviceByMac(this, gasDevice.get(i).getDeviceMac());
                        if (deviceModel != null) {
                            if (!"n".equals(deviceModel.getIsAuth()) && deviceModel.getIsOnline() != CommonMap.DEVICEISONLINE_OFFLINE) {
                                if (gasDevice.get(i) != null) {
                                    devices[i] = gasDevice.get(i);
                                }
                            }
                        }
                    }
                    // The null slots are removed so that list positions match the names shown in
                    // the dialog.
                    List<ShortCutModel> deviceShortCutModels = new ArrayList<>();
                    for (int i = 0; i < devices.length; i++) {
                        if (devices[i] != null) {
                            deviceShortCutModels.add(devices[i]);
                        }
                    }
                    devices = deviceShortCutModels.toArray(new ShortCutModel[deviceShortCutModels.size()]);
                    // If every candidate was filtered out, the no-device dialog appears instead of
                    // an empty list.
                    if (devices == null || devices.length < 1) {
                        showNoDeviceDialog();
                        break;
                    }
                    // names must line up with the compacted devices array
                    String[] names = new String[devices.length];
                    for (int i = 0; i < devices.length; i++) {
                        names[i] = devices[i].getTitle();
                    }

                    // The choice listener tracks the selected row; the confirm listener reads that
                    // index into devices when the dialog is accepted.
                    final ChoiceOnClickListener chooseListener = new ChoiceOnClickListener();
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String mac = devices[chooseListener.getWhich()].getDeviceMac();
                            linkageMac = mac;
                            linkagePwd = DataUtil.getDevicePWD(SceneLinkageGasActivity.this, linkageMac);
                            DeviceModel deviceModel = DeviceDao.getDeviceByMac(SceneLinkageGasActivity.this, mac);
                            String linkageName = getResources().getString(R.string.gas_sensor) + deviceModel.getName() + "）";
                            linkage_title.setText(linkageName);

                            Resources res = getResources();
                            Drawable drawable = res.getDrawable(R.drawable.linkage_set_check_pressed);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            linkage_condition.setCompoundDrawables(null, null, drawable, null);

                            // Choosing a sensor replaces trigNum with a new trigger number
                            // requested for that mac, which allows doSave to proceed.
                            trigNum = LinkageUtil.getTrigNum(SceneLinkageGasActivity.this, 10, true, true, mac);
                        }
                    };

                    LinkageUtil.getBuilder(this, getResources().getString(R.string.select_device_1350), names, listener, chooseListener);
                } else {
                    showNoDeviceDialog();
                }
                break;
            // Each day button flips its flag and background; button 7 flips dayFlag[0].
            case R.id.timer_repeat_date_1:
                if (dayFlag[1]) {
                    timer_repeat_date_1.setBackgroundResource(R.drawable.timer_repart_bg);
                    dayFlag[1] = false;
                } else {
                    timer_repeat_date_1.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
                    dayFlag[1] = true;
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
            case R.id.timer_repeat_date_3:
                if (dayFlag[3]) {
                    timer_repeat_date_3.setBackgroundResource(R.drawable.timer_repart_bg);
                    dayFlag[3] = false;
                } else {
                    timer_repeat_date_3.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
                    dayFlag[3] = true;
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
            case R.id.timer_repeat_date_5:
                if (dayFlag[5]) {
                    timer_repeat_date_5.setBackgroundResource(R.drawable.timer_repart_bg);
                    dayFlag[5] = false;
                } else {
                    timer_repeat_date_5.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
                    dayFlag[5] = true;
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
            case R.id.timer_repeat_date_7:
                if (dayFlag[0]) {
                    timer_repeat_date_7.setBackgroundResource(R.drawable.timer_repart_bg);
                    dayFlag[0] = false;
                } else {
                    timer_repeat_date_7.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
                    dayFlag[0] = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a two-button prompt: OK only closes the dialog, and the second button opens the shop
     * page that DataUtil.getShopURL returns for the key "ranqi".
     */
    private void showNoDeviceDialog() {
        DialogInterface.OnClickListener listener4 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        DialogInterface.OnClickListener listener5 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DataUtil.openWeb(SceneLinkageGasActivity.this, DataUtil.getShopURL(SceneLinkageGasActivity.this, "ranqi"));
            }
        };

        AlertUtil.showDialog(this, getResources().getString(R.string.prompt),
                getResources().getString(R.string.device_not_found_1357),
                getResources().getString(R.string.auto_ok),
                getResources().getString(R.string.buy_it_now_785),
                listener4, listener5);
    }

    /**
     * Updates the label named by the picker title on every change, so the label already shows the
     * new time before OK is pressed.
     */
    @Override
    public void onTimeChanged(TimePicker view, int hour, int minute) {
        if (getResources().getString(R.string.timerset_open).equals(timerset_set_title.getText())) {
            linkage_timer_opentime.setText((hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "0" + minute : minute));
        } else {
            linkage_timer_closetime.setText((hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "0" + minute : minute));
        }
    }

    /**
     * Shows or hides the timer block; the same switch state decides in handleMessage whether a
     * timer command is built.
     */
    @Override
    public void OnChanged(SwitchButton sbt, boolean enabled) {
        if (enabled) {
            timer_bg_layout.setVisibility(View.VISIBLE);
        } else {
            timer_bg_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If there are unsaved changes, the save prompt is shown and the event is consumed.
        // Otherwise the event is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Same save-or-discard prompt as the header's back arrow.
            if (isChanged) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doSave();
                    }
                };
                DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                };

                AlertUtil.showDialog(SceneLinkageGasActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.save_or_not_649),
                        getResources().getString(R.string.save), getResources().getString(R.string.no_650), listener, listener2);
                // Returning true consumes the key, so the activity stays open until the user
                // answers the prompt.
                return true;
            } else {
                // With no edits the activity finishes, and the event is still passed to super
                // below.
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void doReceive(final Intent intent) {
    }
}
