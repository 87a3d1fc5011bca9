/*
 * Edits the temperature condition of a scene linkage: the user picks a device, sets a greater-than
 * or less-than threshold in a popup, and can add a timed window with weekday repeats. onCreate
 * builds the header, the popup and the views, then initData reloads any saved rows for the
 * incoming sceneId. Press-and-hold on the popup's step buttons runs a worker thread that posts
 * step messages to handler, and handleMessage changes the threshold fields on the UI thread.
 * doSave either calls save directly, or, for a device whose version is 9, first asks the device
 * for its linkage list; the reply reaches receiveMsg, then handleMessage case 1231 picks a trigger
 * number and calls save. save builds the command string, stores it in
 * SceneDetailNewActivity.linakgeCMD and returns a result Bundle, so checkMac, linkageMac, trigNum
 * and the threshold fields must be set before it runs.
 */
package com.brilavel.smartknorns.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.BitmapUtil;
import com.brilavel.smartknorns.commonutil.ChoiceOnClickListener;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LinkAgeTrigNumUtil;
import com.brilavel.smartknorns.commonutil.LinkageUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.dao.LinkageDetailDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.database.model.LinkageDetailModel;
import com.brilavel.smartknorns.database.model.LinkageTempModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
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
 * Acts as its own listener for clicks, picker changes, the timer switch, touches on the step
 * buttons, handler messages and Mina replies, so most behaviour goes through the shared onClick,
 * onTouch and handleMessage switches.
 */
public class SceneLinkageTempSetActivity extends RootActivity implements View.OnClickListener, TimePicker.OnTimeChangedListener,
        SwitchButton.OnChangedListener, View.OnTouchListener, Handler.Callback, MinaListener, MinaResponseTimeOutListener {

    private LinearLayout timer_bg_layout, timerset_mainbg;
    private RelativeLayout linkage_body_layout, open_layout, close_layout, timepicker_main;
    private TextView linkage_condition, linkage_timer_opentime, linkage_timer_closetime, linkage_title, timerset_set_cancel, timerset_set_ok, timerset_set_title;

    private TextView linkage_pop_title, linkage_val1_title, linkage_val2_title, linkage_delete_title, linkage_val1_text, linkage_val2_text,
            linkage_ok, linkage_cancel;

    private RelativeLayout linkage_ok_layout, linkage_cancel_layout;

    private LinearLayout scene_canadd_layout2, scene_linkage_close;
    private Button timer_repeat_date_7, timer_repeat_date_6, timer_repeat_date_5, timer_repeat_date_4, timer_repeat_date_3, timer_repeat_date_2, timer_repeat_date_1;

    private TimePicker timePicker;
    /**
     * isChanged is set by any click and makes back navigation ask whether to save; isC comes from
     * DataUtil.isC and picks Celsius or Fahrenheit display; isMore records whether the
     * greater-than (true) or less-than (false) condition is in use.
     */
    private boolean isChanged, isC, isMore;
    /**
     * Index 0 belongs to the timer_repeat_date_7 button, and indexes 1 to 6 belong to
     * timer_repeat_date_1 to timer_repeat_date_6.
     */
    private boolean[] dayFlag = new boolean[7];
    private SwitchButton timer_sbt;

    private PopupWindow linkagePop;

    private CheckBox val1_cbo, val2_cbo, delete_cbo;
    /**
     * Display values in the active unit; with Fahrenheit they are stepped directly and
     * tempNum1/tempNum2 are recomputed from them.
     */
    private int showTempNum1, showTempNum2;
    private String sceneId;

    /**
     * shortAddress is only set for version-9 devices, from a device node lookup or from the saved
     * row's repart field, and it is only sent in the version-9 form of the command.
     */
    private String phoneMac, shortAddress;
    private ShortCutModel[] devices;

    /**
     * Created in onCreate on the UI thread, so messages posted from the step thread or from
     * receiveMsg are handled on that thread.
     */
    private Handler handler;
    private MinaHandler minaHandler;
    /**
     * Volatile because the step thread reads isTouchDown and stepThread while the UI thread writes
     * them.
     */
    private volatile boolean isTouchDown;
    private volatile Thread stepThread;
    private String timeBeforeEdit = "";
    /**
     * linkageMac is the device used by the non-version-9 path; checkMac is the device checked for
     * version 9 in doSave and in the popup's OK handler. Choosing a version-9 device sets only
     * checkMac, and choosing any other device clears checkMac and sets linkageMac.
     */
    private String linkageMac = "";
    /**
     * Trigger number for the timer part; once loaded or allocated it is reused, so saving again
     * does not request a new slot.
     */
    private String timerTrigNum;
    /**
     * Trigger number for the temperature part; initData loads it from saved rows, and the OK
     * handler or handleMessage case 1231 replaces it.
     */
    private String trigNum;
    private String checkMac;

    private ImageButton val1_subbtn, val1_addbtn, val2_subbtn, val2_addbtn;

    /**
     * Sleep time in milliseconds between repeated steps; onTouch resets it to 500 on each press,
     * so this initial value is overwritten before use.
     */
    private int accelerationVal = 1000;
    private String linkagePwd = "";
    /**
     * Thresholds in Celsius sent to the device; defaults are 20 for greater-than and 30 for
     * less-than.
     */
    private int tempNum1 = 20, tempNum2 = 30;

    /**
     * Progress dialog shown by doSave and save; each path dismisses it before returning.
     */
    private SuperProgressDialog myDialog;


    /**
     * Starts analytics for this screen; any exception from the agent is printed and ignored so the
     * screen still resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            MobclickAgent.onResume(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 友盟统计 onResume和onPause
     **/
    public void onPause() {
        // Pairs with the agent call in onResume so the analytics session covers only the time this
        // screen is visible.
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * On SDK levels up to HONEYCOMB, decodes half_mainbg and sets it as the background of the
     * timerset_mainbg layout.
     */
    protected void initBg() {
        LinearLayout scene_linkage_set_bg = (LinearLayout) findViewById(R.id.timerset_mainbg);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            BitmapUtil.makeBitMap(getResources(), R.drawable.mainbg);
        } else {
            Bitmap mainBg = BitmapUtil.makeBitMap(getResources(), R.drawable.half_mainbg);
            Drawable dra = new BitmapDrawable(getResources(), mainBg);
            scene_linkage_set_bg.setBackgroundDrawable(dra);
        }
    }

    /**
     * Binds every view of the main layout, routes their clicks to onClick, and fills the open and
     * close times with defaults that initData may overwrite.
     */
    protected void initView() {
        initBg();
        timePicker = (TimePicker) findViewById(R.id.tpPicker);
        timePicker.setIs24HourView(true);
        timer_bg_layout = (LinearLayout) findViewById(R.id.timer_bg_layout);
        timerset_mainbg = (LinearLayout) findViewById(R.id.timerset_mainbg);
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
        linkage_title.setText(getResources().getString(R.string.linkage_temp_title));
        Drawable temp_img = getResources().getDrawable(R.drawable.linkage_detail_temp);
        temp_img.setBounds(0, 0, temp_img.getMinimumWidth(), temp_img.getMinimumHeight());
        linkage_title.setCompoundDrawables(temp_img, null, null, null);
        linkage_condition = (TextView) findViewById(R.id.linkage_condition);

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

        // 点击开和关的时候，显示时间选择器
        open_layout.setOnClickListener(this);
        close_layout.setOnClickListener(this);

        timer_sbt.setOnChangedListener(this);

        // The default open time is now plus 2 minutes, in the default time zone, zero-padded to
        // HH:mm. For example, 9:05 gives "09:07".
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.add(Calendar.MINUTE, 2);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String hour_str = hour < 10 ? "0" + hour : hour + "";
        String minute_str = minute < 10 ? "0" + minute : minute + "";
        String time = hour_str + ":" + minute_str;
        linkage_timer_opentime.setText(time);

        // The close time is 10 minutes after the open time; Calendar rolls past midnight, so an
        // open time of 23:57 gives a close time of "00:07".
        calendar.add(Calendar.MINUTE, 10);
        int closeHour = calendar.get(Calendar.HOUR_OF_DAY);
        int closeMinute = calendar.get(Calendar.MINUTE);
        hour_str = closeHour < 10 ? "0" + closeHour : closeHour + "";
        minute_str = closeMinute < 10 ? "0" + closeMinute : closeMinute + "";
        time = hour_str + ":" + minute_str;
        linkage_timer_closetime.setText(time);

        // Starts the picker at the open time, matching the default field.
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }

    /**
     * Order matters: initPop must create the checkboxes and popup texts, and initView must create
     * the main views, before the checkboxes are set and initData writes into them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_linkage_set);
        StatusBarUtil.setColor(SceneLinkageTempSetActivity.this, getResources().getColor(R.color.bamboo_green), 77);
        initCommonHeader();
        commonheadertitle.setText(getResources().getString(R.string.linkage_temp_title));
        commonheaderrightbtn.setBackgroundResource(0);
        commonheaderrightbtn.setText(getResources().getString(R.string.complete));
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
            public void onClick(View view) {
                if (isChanged) {
                    DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            doSave();
                        }
                    };
                    DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    };
                    AlertUtil.showDialog(SceneLinkageTempSetActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.save_or_not_649),
                            getResources().getString(R.string.save), getResources().getString(R.string.no_650), listener1, listener2);
                } else {
                    finish();
                }
            }
        });
        // The result of DataUtil.shiftTemperature is cut at the first dot and parsed as an int,
        // giving the display value for the default thresholds.
        showTempNum1 = Integer.parseInt(DataUtil.shiftTemperature(this, tempNum1 + "").split("\\.")[0]);
        showTempNum2 = Integer.parseInt(DataUtil.shiftTemperature(this, tempNum2 + "").split("\\.")[0]);

        isC = DataUtil.isC(this);
        // The handler is created here on the UI thread, so every message it receives runs
        // handleMessage there.
        handler = new Handler(this);
        minaHandler = new MinaHandler(this, SceneLinkageTempSetActivity.this);
        phoneMac = NetUtil.getMacAddress(this);
        isChanged = false;
        isMore = true;
        initPop();
        initView();
        // Greater-than is selected by default; initData may switch it to less-than.
        val1_cbo.setChecked(true);
        val2_cbo.setChecked(false);
        initData();
    }

    /**
     * Reads "sceneId" from the intent extras, so the intent must carry extras. An empty or null id
     * leaves the defaults in place, and when the id is found the saved temperature and timer rows
     * are loaded back into the fields and views.
     */
    protected void initData() {
        Bundle bundle = new Bundle();
        sceneId = getIntent().getExtras().getString("sceneId");
        if (sceneId != null && !"".equals(sceneId)) {
            // The id is quoted with sqlEscapeString before being put into the search clause.
            List<LinkageDetailModel> list = LinkageDetailDao.getLinkageBySearch(this, "linkageId=" + DatabaseUtils.sqlEscapeString(sceneId));
            // 温度
            LinkageTempModel temp = LinkageUtil.getLinkageTempInfo(list);
            trigNum = temp.getTrignum();
            if (trigNum != null && !"".equals(trigNum)) {
                // Trigger numbers "0" and "1" are read as greater-than and "2" and "3" as
                // less-than, and the kit numbers recognised by LinkageUtil.isKitTempTrigNum are
                // read from the row text.
                if ("0".equals(trigNum) || "1".equals(trigNum)) {
                    isMore = true;
                    // Drops two characters from each end of the stored result and parses the rest;
                    // the result must be at least 4 characters long with a whole number in the
                    // middle, otherwise parseInt or substring throws.
                    tempNum1 = Integer.parseInt(temp.getResult().substring(2, temp.getResult().length() - 2));
                    showTempNum1 = Integer.parseInt(DataUtil.shiftTemperature(this, tempNum1 + "").split("\\.")[0]);
                    if (isC) {
                        linkage_condition.setText(">" + tempNum1 + "°C");
                    } else {
                        linkage_condition.setText(">" + showTempNum1 + "℉");
                    }
                    val1_cbo.setChecked(true);
                    val2_cbo.setChecked(false);
                } else if ("2".equals(trigNum) || "3".equals(trigNum)) {
                    isMore = false;
                    tempNum2 = Integer.parseInt(temp.getResult().substring(2, temp.getResult().length() - 2));
                    showTempNum2 = Integer.parseInt(DataUtil.shiftTemperature(this, tempNum2 + "").split("\\.")[0]);
                    if (isC) {
                        linkage_condition.setText("<" + tempNum2 + "°C");
                    } else {
                        linkage_condition.setText("<" + showTempNum2 + "℉");
                    }
                    val2_cbo.setChecked(true);
                    val1_cbo.setChecked(false);
                } else if (LinkageUtil.isKitTempTrigNum(trigNum)) {
                    String temp1 = list.get(0).getVal1();
                    String temp2 = list.get(0).getVal2();
                    // For each value, the text after the last occurrence of each of the two marker
                    // words and before "°C" is kept, so a value ending in "25°C" gives "25".
                    String[] str1 = temp1.split("大于");
                    temp1 = str1[str1.length - 1];
                    str1 = temp1.split("小于");
                    temp1 = str1[str1.length - 1].split("°C")[0];

                    String[] str2 = temp2.split("大于");
                    temp2 = str2[str2.length - 1];
                    str2 = temp2.split("小于");
                    temp2 = str2[str2.length - 1].split("°C")[0];

                    shortAddress = list.get(0).getRepart();

                    // A lower bound of -200 means only the upper bound matters, so the row is
                    // shown as less-than; an upper bound of 200 means greater-than. If neither
                    // sentinel is present, the fields keep their defaults.
                    if ("-200".equals(temp1)) {
                        isMore = false;
                        tempNum2 = Integer.parseInt(temp2);
                        showTempNum2 = Integer.parseInt(DataUtil.shiftTemperature(this, tempNum2 + "").split("\\.")[0]);
                        if (isC) {
                            linkage_condition.setText("<" + tempNum2 + "°C");
                        } else {
                            linkage_condition.setText("<" + showTempNum2 + "℉");
                        }
                        val2_cbo.setChecked(true);
                        val1_cbo.setChecked(false);
                    } else if ("200".equals(temp2)) {
                        isMore = true;
                        tempNum1 = Integer.parseInt(temp1);
                        showTempNum1 = Integer.parseInt(DataUtil.shiftTemperature(this, tempNum1 + "").split("\\.")[0]);
                        if (isC) {
                            linkage_condition.setText(">" + tempNum1 + "°C");
                        } else {
                            linkage_condition.setText(">" + showTempNum1 + "℉");
                        }
                        val1_cbo.setChecked(true);
                        val2_cbo.setChecked(false);
                    }
                }
            }

            // The MAC of the first row, passed through LinkageUtil.getMac with the ":temp" suffix,
            // becomes both linkageMac and checkMac, so doSave checks the version of this device.
            if (list != null && list.size() > 0) {
                String mac = list.get(0).getMac();
                mac = LinkageUtil.getMac(mac, ":temp");
                linkageMac = mac;
                checkMac = linkageMac;
                linkagePwd = DataUtil.getDevicePWD(this, linkageMac);
                DeviceModel temModel = DeviceDao.getDeviceByMac(this, linkageMac);
                // If the device is no longer stored, both MACs are cleared, so saving asks the
                // user to pick a device first.
                if (temModel != null) {
                    String deviceName = getResources().getString(R.string.temperature_condition_1393) + temModel.getName() + "）";
                    linkage_title.setText(deviceName);
                    // 倒计时
                    LinkageTempModel modelTimer = LinkageUtil.getLinkageTimer(list);
                    // The timer part is only shown and checked when its saved result is non-empty;
                    // its trigger number is kept either way so save can reuse it.
                    if (modelTimer != null) {
                        timerTrigNum = modelTimer.getTrignum();
                        String result = modelTimer.getResult();
                        if (result != null && !"".equals(result)) {
                            timer_sbt.setChecked(true);
                            // The result holds the open and close values separated by a comma,
                            // each converted to HH:mm by LinkageUtil.getTimer; a result with no
                            // comma throws here.
                            String val1 = LinkageUtil.getTimer(result.split(",")[0]);
                            String val2 = LinkageUtil.getTimer(result.split(",")[1]);
                            String repart = modelTimer.getRepart();
                            timer_bg_layout.setVisibility(View.VISIBLE);
                            linkage_timer_opentime.setText(val1);
                            linkage_timer_closetime.setText(val2);
                            // Converts the saved repeat field to a day string and marks the
                            // weekday buttons with it.
                            initRepeat(TimerUtil.getRepart(repart).getIndexStr());
                        }
                    }
                } else {
                    linkageMac = "";
                    checkMac = "";
                }
            }
        }
    }

    /**
     * Cases 11 to 44 are one step from the press-and-hold buttons; case 1231 is the device's
     * linkage-list reply forwarded by receiveMsg. The method always returns false.
     */
    public boolean handleMessage(Message msg) {
        String str = msg.obj + "";
        int what = msg.what;
        switch (what) {
            // Case 11 steps the greater-than value down, case 22 steps it up, and cases 33 and 44
            // do the same for the less-than value.
            case 11:
                if (!isC) {
                    // Limits are -20 to 120 °C and -4 to 248 °F, the same range in both units; the
                    // checks use != and only stop at the exact limit value.
                    if (showTempNum1 != -4) {
                        showTempNum1 = showTempNum1 - 1;
                        // The Celsius value is truncated from the Fahrenheit display, so 68 °F
                        // gives 20 and one step down to 67 °F gives (67-32)/1.8 = 19.44, stored as
                        // 19.
                        tempNum1 = (int) ((showTempNum1 - 32) / 1.8);
                    }
                    linkage_val1_text.setText(showTempNum1 + "℉");
                } else {
                    if (tempNum1 != -20) {
                        tempNum1 = tempNum1 - 1;
                    }
                    linkage_val1_text.setText(tempNum1 + "°C");
                }
                break;
            case 22:
                if (!isC) {
                    if (showTempNum1 != 248) {
                        showTempNum1 = showTempNum1 + 1;
                        tempNum1 = (int) ((showTempNum1 - 32) / 1.8);
                    }
                    linkage_val1_text.setText(showTempNum1 + "℉");
                } else {
                    if (tempNum1 != 120) {
                        tempNum1 = tempNum1 + 1;
                    }
                    linkage_val1_text.setText(tempNum1 + "°C");
                }
                break;
            case 33:
                if (!isC) {
                    if (showTempNum2 != -4) {
                        showTempNum2 = showTempNum2 - 1;
                        tempNum2 = (int) ((showTempNum2 - 32) / 1.8);
                    }
                    linkage_val2_text.setText(showTempNum2 + "℉");
                } else {
                    if (tempNum2 != -20) {
                        tempNum2 = tempNum2 - 1;
                    }
                    linkage_val2_text.setText(tempNum2 + "°C");
                }
                break;
            case 44:
                if (!isC) {
                    if (showTempNum2 != 248) {
                        showTempNum2 = showTempNum2 + 1;
                        tempNum2 = (int) ((showTempNum2 - 32) / 1.8);
                    }
                    linkage_val2_text.setText(showTempNum2 + "℉");
                } else {
                    if (tempNum2 != 120) {
                        tempNum2 = tempNum2 + 1;
                    }
                    linkage_val2_text.setText(tempNum2 + "°C");
                }
                break;
            // Takes field 3 of the "%"-separated reply as the device's used trigger list, with
            // entries separated by "&" and each entry's number before "#".
            case 1231:
                if (myDialog != null) {
                    myDialog.dismiss();
                }
                String effliuTrig = str.split("%")[3];
                String[] _effliu = effliuTrig.split("&");
                // A reply containing "%%" sets trigger number "39" without scanning the list.
                if (str.contains("%%")) {
                    trigNum = "39";
                } else {
                    // A new trigger number is only chosen when checkMac differs from the loaded
                    // linkageMac; when editing the same device, the loaded trigNum is kept.
                    if (!checkMac.equals(linkageMac)) {
                        boolean isTips = true;
                        // Picks the first KIT_TEMP number not found in the device's list. For
                        // example, with KIT_TEMP {a, b, c} and used entries "a#..&c#..", the scan
                        // rejects a and takes b.
                        for (int i = 0; i < LinkAgeTrigNumUtil.KIT_TEMP.length; i++) {
                            isTips = true;
                            for (int j = 0; j < _effliu.length; j++) {
                                effliuTrig = _effliu[j];
                                effliuTrig = effliuTrig.split("#")[0];
                                if (LinkAgeTrigNumUtil.KIT_TEMP[i].equals(effliuTrig)) {
                                    isTips = false;
                                    break;
                                }
                            }
                            if (isTips) {
                                // first trigger number not yet used on the device
                                trigNum = LinkAgeTrigNumUtil.KIT_TEMP[i];
                                break;
                            }
                        }
                        // isTips is only false here when every candidate was found in use; with an
                        // empty KIT_TEMP it stays true and trigNum is left unchanged.
                        if (!isTips) {
                            if (myDialog != null) {
                                myDialog.dismiss();
                            }
                            Toast.makeText(this, getResources().getString(R.string.conditions_too_more_1352), Toast.LENGTH_LONG).show();
                            return false;
                        }
                    }
                }
                // Continues the save with the version-9 device as the target.
                save(checkMac);
                break;
        }
        return false;
    }

    /**
     * Entry point for every save action. A version-9 device is first queried and finishes through
     * handleMessage case 1231; any other device saves straight away with linkageMac, or shows a
     * toast when no device has been chosen.
     */
    private void doSave() {
        DeviceModel plugModel = DeviceDao.getDeviceByMac(this, checkMac);
        if (plugModel != null && plugModel.getVersion() == 9) {
            // The dialog gives the device query 12 seconds before its timeout toast.
            myDialog = ShowDialogUtil.showSuperProgressDiaglog(SceneLinkageTempSetActivity.this, getResources().getString(R.string.title_alert),
                    getResources().getString(R.string.loading), 12000, new SuperProgressDialog.OnTimeOutListener() {
                        @Override
                        public void onTimeOut(SuperProgressDialog dialog) {
                            Toast.makeText(SceneLinkageTempSetActivity.this, "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                        }
                    });
            // At least one direction must be checked before the query is sent; the dialog that was
            // just opened is closed first.
            if (!val1_cbo.isChecked() && !val2_cbo.isChecked()) {
                if (myDialog != null) {
                    myDialog.dismiss();
                }
                Toast.makeText(this, getResources().getString(R.string.check_conditions_1353), Toast.LENGTH_LONG).show();
                return;
            }
            // The query is a "%"-separated request carrying checkMac and the device password,
            // addressed to the getPlcLinklist resource on the XMPP server address from CommonMap.
            String to = checkMac + "@getPlcLinklist." + CommonMap.XMPPSERVERADDRESS;
            String data = "wan_phone%" + checkMac + "%" + DataUtil.getDevicePWD(this, checkMac) + "%check%getPlcLinklist";
            // receiveMsg forwards any message ending with the getPlcLinklist_ack suffix as message
            // 1231, which continues the save.
            Smart2Thread thread = new Smart2Thread(data, to, this, phoneMac, handler, plugModel, "getPlcLinklist", minaHandler);
            thread.start();
        } else {
            if (linkageMac != null && !"".equals(linkageMac)) {
                save(linkageMac);
            } else {
                Toast.makeText(this, getResources().getString(R.string.select_device_first_1354), Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

    /**
     * Builds the timer part and the temperature part of the command for the given MAC, stores it
     * for SceneDetailNewActivity, returns a description Bundle to the caller and closes both this
     * screen and SceneLinkageListActivity.
     */
    private void save(String mac) {
        // The short 800 ms dialog only covers the build below and is dismissed before the activity
        // finishes.
        myDialog = ShowDialogUtil.showSuperProgressDiaglog(SceneLinkageTempSetActivity.this, getResources().getString(R.string.title_alert),
                getResources().getString(R.string.loading), 800, new SuperProgressDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(SuperProgressDialog dialog) {
                        Toast.makeText(SceneLinkageTempSetActivity.this, "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                    }
                });

        boolean haveDate = false;
        int currenDate = 0;
        String dateTime = "";
        // currenDate is i+1 for the first selected index, or 8 when that is index 0; dateTime
        // lists i+1 for every selected index. For example, flags 2 and 5 give currenDate 3 and
        // dateTime "3,6".
        for (int i = 0; i < dayFlag.length; i++) {
            if (dayFlag[i] && !haveDate) {
                if (i == 0) {
                    currenDate = 8;
                } else {
                    currenDate = i + 1;
                }
                haveDate = true;
            }
            if (dayFlag[i]) {
                dateTime = dateTime + "," + (i + 1);
            }
        }
        // With no day selected, dateTime is "0", currenDate stays 0 and haveDate is false;
        // otherwise the leading comma is removed.
        if (!haveDate) {
            dateTime = "0";
        } else {
            dateTime = dateTime.substring(1);
        }
        // Splitting "yyyy-MM-dd-HH:mm:ss" on "-" leaves "HH:mm:ss" at index 3.
        String currenTime = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(new Date()).split("-")[3];
        String open = linkage_timer_opentime.getText() + "";
        String close = linkage_timer_closetime.getText() + "";
        String openCmd = TimerUtil.getDateForLinkage(currenDate, open, haveDate);
        String closeCmd = TimerUtil.getDateForLinkageAfter(currenDate, close, haveDate, openCmd);
        // The HH:mm strings are compared as text with the HH:mm:ss now; "09:15" sorts before
        // "09:15:00", so the current minute counts as past. When both times are past and the open
        // time is before the close time, TimerUtil.getDate builds the commands instead.
        if (open.compareTo(currenTime) < 0 && close.compareTo(currenTime) < 0 && open.compareTo(close) < 0) {
            openCmd = TimerUtil.getDate(currenDate, open, haveDate);
            closeCmd = TimerUtil.getDate(currenDate, close, haveDate, openCmd);
        }

        LinkageTempModel timeModel = new LinkageTempModel();
        LinkageUtil linUtil = new LinkageUtil();
        String control = "";
        String haveTimeDesc = "";
        Bundle bundle = new Bundle();
        // The timer part is only added when the switch is on, and only then is "linkageRepeat" put
        // into the result.
        if (timer_sbt.getChecked()) {
            // Allocates a timer trigger number only when none was loaded; "none" means no slot is
            // free and stops the save.
            if (timerTrigNum == null || "".equals(timerTrigNum)) {
                timerTrigNum = LinkageUtil.getTrigNum(this, 0, false, true, mac);
            }
            if ("none".equals(timerTrigNum)) {
                if (myDialog != null) {
                    myDialog.dismiss();
                }
                String tips = getResources().getString(R.string.linkage_trigger_conditions_too_more_1341);
                Toast.makeText(this, tips, Toast.LENGTH_LONG).show();
                return;
            }
            LinkageTempModel timeCmd = LinkageUtil.setLinkageTemp(timeModel, timerTrigNum, openCmd, closeCmd, dateTime, "set");
            // control starts with "%" so it can be joined in front of the temperature command.
            control = "%" + linUtil.getLinkageChange(timeCmd, mac, linkagePwd);
            String timeStr = getResources().getString(R.string.time_654);
            String timerTitle = timeStr + open + "-" + close + "　";
            haveTimeDesc = timerTitle;
            bundle.putString("linkageRepeat", dateTime);
        }

        DeviceModel temp = DeviceDao.getDeviceByMac(this, mac);
        LinkageTempModel temModel = new LinkageTempModel();
        String heatCmd = "";
        // Version-9 devices get both bounds, with the unused one at the -200 or 200 sentinel, plus
        // the node short address; other devices get a single threshold and "none" for the rest.
        if (temp.getVersion() == 9) {
            if (val1_cbo.isChecked()) {
                temModel = LinkageUtil.setLinkageTemp(temModel, trigNum, tempNum1 + "", "200", shortAddress, "set");
            } else {
                temModel = LinkageUtil.setLinkageTemp(temModel, trigNum, "-200", tempNum2 + "", shortAddress, "set");
            }
        } else {
            if (val1_cbo.isChecked()) {
                temModel = LinkageUtil.setLinkageTemp(temModel, trigNum, tempNum1 + "", "none", "none", "set");
            } else {
                temModel = LinkageUtil.setLinkageTemp(temModel, trigNum, tempNum2 + "", "none", "none", "set");
            }
        }
        heatCmd = linUtil.getLinkageChange(temModel, mac, linkagePwd);
        // With the timer off this is "%"+heat, and substring(1) below leaves just heat; with the
        // timer on it is "%timer%heat", which becomes "timer%heat".
        String temperatureCmd = control + "%" + heatCmd;
        if ("".equals(temperatureCmd)) {
            return;
        }
        // The command goes into a static field of SceneDetailNewActivity rather than the result
        // Bundle, wrapped in the linkageNumForSave and linkageSendMSGForSave markers.
        SceneDetailNewActivity.linakgeCMD = "wan_phone%%%linkageNumForSave%%%" + temperatureCmd.substring(1) + "%%%linkageSendMSGForSave%%%linkage";
        LogUtil.logMsg(this, "=============" + SceneDetailNewActivity.linakgeCMD);
        if (myDialog != null) {
            myDialog.dismiss();
        }
        // The description shows the timer window if any, then the condition in the display unit,
        // for example a prefix followed by ">20°C".
        if (val1_cbo.isChecked()) {
            if (isC) {
                haveTimeDesc += getResources().getString(R.string.temperature) + ">" + tempNum1 + "°C";
            } else {
                haveTimeDesc += getResources().getString(R.string.temperature) + ">" + showTempNum1 + "℉";
            }
        } else {
            if (isC) {
                haveTimeDesc += getResources().getString(R.string.temperature) + "<" + tempNum2 + "°C";
            } else {
                haveTimeDesc += getResources().getString(R.string.temperature) + "<" + showTempNum2 + "℉";
            }
        }
        String deviceName = getResources().getString(R.string.temperature_condition_1393) + temp.getName() + "）";
        // The caller receives the description, the title, the MAC and the type "temp".
        bundle.putString("linkageDetail", haveTimeDesc);
        bundle.putString("linkageTitle", deviceName);
        bundle.putString("deviceMac", mac);
        bundle.putString("dotype", "temp");
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        // Finishes the list screen through its static instance before finishing this one; that
        // instance must be set, or this line throws.
        SceneLinkageListActivity.sceneLinkageListActivity.finish();
        finish();
    }

    /**
     * The picker edits whichever field the dialog title names, updating it live on each change;
     * cancelling restores the value saved in timeBeforeEdit.
     */
    public void onTimeChanged(TimePicker tp, int hour, int minute) {
        if (getResources().getString(R.string.timerset_open).equals(timerset_set_title.getText())) {
            String hour_str = hour < 10 ? "0" + hour : hour + "";
            String minute_str = minute < 10 ? "0" + minute : minute + "";
            String time = hour_str + ":" + minute_str;
            linkage_timer_opentime.setText(time);
        } else {
            String hour_str = hour < 10 ? "0" + hour : hour + "";
            String minute_str = minute < 10 ? "0" + minute : minute + "";
            String time = hour_str + ":" + minute_str;
            linkage_timer_closetime.setText(time);
        }
    }

    /**
     * Shared handler for the main layout and the popup; every click, including cancel, marks the
     * screen as changed.
     */
    public void onClick(View v) {
        isChanged = true;
        switch (v.getId()) {
            case R.id.linkage_body_layout:
                // Only shortcuts whose stored device exists, is not marked "n" for isAuth and has
                // a non-zero isOnline value are offered.
                List<ShortCutModel> list = ShortcutDao.getShortcutForLinkage(this);
                if (list != null && list.size() > 0) {
                    // Entries skipped below leave nulls in devices, which are then compacted.
                    // deviceNames is rebuilt from the compacted devices, so the dialog indexes
                    // line up with devices.
                    String[] deviceNames = new String[list.size()];
                    devices = new ShortCutModel[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        DeviceModel temModel = DeviceDao.getDeviceByMac(this, list.get(i).getDeviceMac());
                        if (temModel != null) {
                            String isAuth = temModel.getIsAuth();
                            if (!"n".equals(isAuth)) {
                                int isOnline = temModel.getIsOnline();
                                if (isOnline != 0) {
                                    if (list.get(i) != null) {
                                        devices[i] = list.get(i);
                                        deviceNames[i] = list.get(i).getTitle();
                                    }
                                }
                            }
                        }
                    }
                    List<ShortCutModel> models = new ArrayList<ShortCutModel>();
                    for (int i = 0; i < devices.length; i++) {
                        if (devices[i] != null) {
                            models.add(devices[i]);
                        }
                    }
                    devices = models.toArray(new ShortCutModel[models.size()]);
                    deviceNames = new String[devices.length];
                    for (int i = 0; i < devices.length; i++) {
                        deviceNames[i] = devices[i].getTitle();
                    }

                    // If filtering leaves no device, the same prompt as the empty-list case is
                    // shown, with an option to open the store page.
                    if (devices == null || devices.length < 1) {
                        String tips = getResources().getString(R.string.device_not_found_1357);
                        String cance = getResources().getString(R.string.auto_ok);
                        String ok = getResources().getString(R.string.buy_it_now_785);
                        DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        };
                        DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                DataUtil.openWeb(SceneLinkageTempSetActivity.this, "http://store.example");
                            }
                        };
                        AlertUtil.showDialog(SceneLinkageTempSetActivity.this, getResources().getString(R.string.prompt), tips, cance, ok,
                                listener1, listener2);
                        return;
                    }
                    // chooseListener records the selected index, which the confirm listener reads
                    // to index the compacted devices array.
                    final ChoiceOnClickListener chooseListener = new ChoiceOnClickListener();
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Fills the popup with the current thresholds in the display unit
                            // before showing it.
                            linkage_pop_title.setText(getResources().getString(R.string.temperature_implementation_condition_1396));
                            linkage_val1_title.setText(getResources().getString(R.string.temperature_greater_than_1397));
                            linkage_val2_title.setText(getResources().getString(R.string.temperature_less_than_1398));
                            linkage_delete_title.setText(getResources().getString(R.string.delete_temperature_setting_1399));
                            if (isC) {
                                linkage_val1_text.setText(tempNum1 + "°C");
                                linkage_val2_text.setText(tempNum2 + "°C");
                            } else {
                                linkage_val1_text.setText(showTempNum1 + "℉");
                                linkage_val2_text.setText(showTempNum2 + "℉");
                            }
                            String mac = devices[chooseListener.getWhich()].getDeviceMac();
                            DeviceModel temp = DeviceDao.getDeviceByMac(SceneLinkageTempSetActivity.this, mac);
                            // For a version-9 device, the node short address comes from the node
                            // table, using the shortcut's plugin MAC as the long address; if no
                            // node is found, the previous shortAddress is kept.
                            if (temp != null && temp.getVersion() == 9) {
                                checkMac = mac;
                                String plugin = devices[chooseListener.getWhich()].getPluginMac();
                                DeviceNodeModel nodeModel = DeviceNodeDao.findDeviceNodeByLongAddress(SceneLinkageTempSetActivity.this, checkMac, plugin);
                                if (nodeModel != null) {
                                    shortAddress = nodeModel.getNodeShortAdress();
                                }
                                linkagePwd = DataUtil.getDevicePWD(SceneLinkageTempSetActivity.this, checkMac);
                                linkagePop.showAtLocation(timerset_mainbg, Gravity.CENTER, 0, 0);
                            } else {
                                checkMac = "";
                                linkageMac = mac;
                                linkagePwd = DataUtil.getDevicePWD(SceneLinkageTempSetActivity.this, linkageMac);
                                linkagePop.showAtLocation(timerset_mainbg, Gravity.CENTER, 0, 0);
                            }
                        }
                    };
                    LinkageUtil.getBuilder(this, getResources().getString(R.string.select_device_1350), deviceNames, listener, chooseListener);
                } else {
                    String tips = getResources().getString(R.string.device_not_found_1357);
                    String cance = getResources().getString(R.string.auto_ok);
                    String ok = getResources().getString(R.string.buy_it_now_785);
                    DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    };
                    DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            DataUtil.openWeb(SceneLinkageTempSetActivity.this, "http://store.example");
                        }
                    };
                    AlertUtil.showDialog(SceneLinkageTempSetActivity.this, getResources().getString(R.string.prompt), tips, cance, ok,
                            listener1, listener2);
                }
                break;
            // Puts back the time saved when the picker was opened, since onTimeChanged has already
            // written the edits into the field.
            case R.id.timerset_set_cancel:
                if (getResources().getString(R.string.timerset_open).equals(timerset_set_title.getText())) {
                    linkage_timer_opentime.setText(timeBeforeEdit);
                } else {
                    linkage_timer_closetime.setText(timeBeforeEdit);
                }
                timepicker_main.setVisibility(View.GONE);
                timePicker.setVisibility(View.GONE);
                break;
            // Keeps whatever the picker wrote and only hides it.
            case R.id.timerset_set_ok:
                timepicker_main.setVisibility(View.GONE);
                timePicker.setVisibility(View.GONE);
                break;
            // Remembers the current open time for cancel and starts the picker at it; the field
            // must hold "HH:mm" or parseInt throws.
            case R.id.linkage_timer_opentime:
            case R.id.open_layout:
                timePicker.setVisibility(View.VISIBLE);
                timepicker_main.setVisibility(View.VISIBLE);
                timerset_set_title.setText(getResources().getString(R.string.timerset_open));
                String time = linkage_timer_opentime.getText() + "";
                timeBeforeEdit = time;
                int hour = Integer.parseInt(time.split(":")[0]);
                int minute = Integer.parseInt(time.split(":")[1]);
                timePicker.setCurrentHour(hour);
                timePicker.setCurrentMinute(minute);
                break;
            case R.id.linkage_timer_closetime:
            case R.id.close_layout:
                timePicker.setVisibility(View.VISIBLE);
                timepicker_main.setVisibility(View.VISIBLE);
                // Setting the title to timerset_close makes onTimeChanged write into the
                // close-time field.
                timerset_set_title.setText(getResources().getString(R.string.timerset_close));
                time = linkage_timer_closetime.getText() + "";
                timeBeforeEdit = time;
                hour = Integer.parseInt(time.split(":")[0]);
                minute = Integer.parseInt(time.split(":")[1]);
                timePicker.setCurrentHour(hour);
                timePicker.setCurrentMinute(minute);
                break;
            // Each weekday button toggles its dayFlag entry and its pressed background;
            // timer_repeat_date_7 maps to index 0 and timer_repeat_date_N to index N.
            case R.id.timer_repeat_date_7:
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
            // Confirms the popup. A version-9 device only updates the labels here, because its
            // trigger number is chosen later from the device reply; other devices get a trigger
            // number now.
            case R.id.ok:
            case R.id.ok_layout:
                if (!val1_cbo.isChecked() && !val2_cbo.isChecked()) {
                    String tips = getResources().getString(R.string.check_conditions_1353);
                    Toast.makeText(this, tips, Toast.LENGTH_LONG).show();
                    return;
                }
                // The early return leaves trigNum unchanged, so handleMessage case 1231 must pick
                // it before save runs.
                DeviceModel plugModel = DeviceDao.getDeviceByMac(this, checkMac);
                if (plugModel != null && plugModel.getVersion() == 9) {
                    String deviceName = getResources().getString(R.string.temperature_condition_1393) + plugModel.getName() + "）";
                    linkage_title.setText(deviceName);
                    if (val1_cbo.isChecked()) {
                        isMore = true;
                        if (isC) {
                            linkage_condition.setText(">" + tempNum1 + "°C");
                        } else {
                            linkage_condition.setText(">" + showTempNum1 + "℉");
                        }
                    } else {
                        isMore = false;
                        if (isC) {
                            linkage_condition.setText("<" + tempNum2 + "°C");
                        } else {
                            linkage_condition.setText("<" + showTempNum2 + "℉");
                        }
                    }
                    if (linkagePop.isShowing()) {
                        linkagePop.dismiss();
                    }
                    return;
                }
                // With an existing trigger number, a new one is requested for the chosen
                // direction, and an empty answer falls back to the old number; without one, the
                // direction comes from val1_cbo.
                String num = "";
                if (trigNum != null && !"".equals(trigNum)) {
                    if (val2_cbo.isChecked()) {
                        isMore = false;
                        num = LinkageUtil.getTrigNum(this, 2, true, false, linkageMac);
                    } else if (val1_cbo.isChecked()) {
                        isMore = true;
                        num = LinkageUtil.getTrigNum(this, 2, true, true, linkageMac);
                    }
                    if ("".equals(num)) {
                        num = trigNum;
                    }
                } else {
                    num = LinkageUtil.getTrigNum(this, 2, true, val1_cbo.isChecked(), linkageMac);
                }
                // "none" means no free trigger number, so the popup stays open and trigNum is left
                // unchanged.
                if ("none".equals(num)) {
                    String temp_tips = getResources().getString(R.string.temperature_conditions_too_more_1400);
                    Toast.makeText(this, temp_tips, Toast.LENGTH_LONG).show();
                    return;
                }
                trigNum = num;
                // linkageMac must name a stored device here, otherwise temp is null and getName
                // throws.
                DeviceModel temp = DeviceDao.getDeviceByMac(this, linkageMac);
                String deviceName = getResources().getString(R.string.temperature_condition_1393) + temp.getName() + "）";
                linkage_title.setText(deviceName);
                // The label follows the trigger number: "0" or "1" shows greater-than, and any
                // other number shows less-than.
                if ("0".equals(trigNum) || "1".equals(trigNum)) {
                    if (isC) {
                        linkage_condition.setText(">" + tempNum1 + "°C");
                    } else {
                        linkage_condition.setText(">" + showTempNum1 + "℉");
                    }
                } else {
                    if (isC) {
                        linkage_condition.setText("<" + tempNum2 + "°C");
                    } else {
                        linkage_condition.setText("<" + showTempNum2 + "℉");
                    }
                }
                if (linkagePop.isShowing()) {
                    linkagePop.dismiss();
                }
                break;
            // Clicking either checkbox checks it and unchecks the other, so the two act as a
            // single choice.
            case R.id.val1_cbo:
                val1_cbo.setChecked(true);
                val2_cbo.setChecked(false);
                break;
            case R.id.val2_cbo:
                val2_cbo.setChecked(true);
                val1_cbo.setChecked(false);
                break;
            // Closes the popup without changing thresholds or the trigger number; values already
            // stepped stay in the fields.
            case R.id.cancel:
            case R.id.cancel_layout:
                if (linkagePop.isShowing()) {
                    linkagePop.dismiss();
                }
                break;
        }
    }

    /**
     * Sets up the alternative header with the same behaviour as the common header: the title and
     * back button ask to save when there are changes, and the right button saves.
     */
    public void initHongMiHeader() {
        TextView title = (TextView) findViewById(R.id.hongmi_header_title);
        title.setText(getResources().getString(R.string.linkage_temp_title));
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChanged) {
                    DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            doSave();
                        }
                    };
                    DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    };
                    AlertUtil.showDialog(SceneLinkageTempSetActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.save_or_not_649),
                            getResources().getString(R.string.save), getResources().getString(R.string.no_650), listener1, listener2);
                } else {
                    finish();
                }
            }
        });
        ImageButton img = (ImageButton) findViewById(R.id.hongmi_header_back);
        img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch event is consumed, and the back action only runs on ACTION_UP, so
                // one tap triggers it once.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }
                if (isChanged) {
                    DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            doSave();
                        }
                    };
                    DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    };
                    AlertUtil.showDialog(SceneLinkageTempSetActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.save_or_not_649),
                            getResources().getString(R.string.save), getResources().getString(R.string.no_650), listener1, listener2);
                } else {
                    finish();
                }
                return true;
            }
        });
        ImageButton sure = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
        sure.setImageResource(R.drawable.complete_button);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });
    }

    /**
     * Shows the timer block while the switch is on; save reads the same switch to decide whether
     * to add the timer part.
     */
    @Override
    public void OnChanged(SwitchButton v, boolean checkState) {
        if (checkState) {
            timer_bg_layout.setVisibility(View.VISIBLE);
        } else {
            timer_bg_layout.setVisibility(View.GONE);
        }

    }

    /**
     * Expects a string of digits: "9" marks every day, "0" marks index 0, and 1 to 6 mark the
     * index of the same number. For example, "135" marks indexes 1, 3 and 5; "8" contains none of
     * these digits, so every day ends up cleared.
     */
    private void initRepeat(String data) {
        if (data.equals("8")) {
            timer_repeat_date_1.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[1] = false;
        } else if (data.contains("1") || data.equals("9")) {
            timer_repeat_date_1.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[1] = true;
        } else {
            timer_repeat_date_1.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[1] = false;
        }

        if (data.contains("2") || "9".equals(data)) {
            timer_repeat_date_2.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[2] = true;
        } else {
            timer_repeat_date_2.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[2] = false;
        }

        if (data.contains("3") || "9".equals(data)) {
            timer_repeat_date_3.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[3] = true;
        } else {
            timer_repeat_date_3.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[3] = false;
        }

        if (data.contains("4") || "9".equals(data)) {
            timer_repeat_date_4.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[4] = true;
        } else {
            timer_repeat_date_4.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[4] = false;
        }

        if (data.contains("5") || "9".equals(data)) {
            timer_repeat_date_5.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[5] = true;
        } else {
            timer_repeat_date_5.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[5] = false;
        }

        if (data.contains("6") || "9".equals(data)) {
            timer_repeat_date_6.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[6] = true;
        } else {
            timer_repeat_date_6.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[6] = false;
        }

        if (data.contains("0") || "9".equals(data)) {
            timer_repeat_date_7.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[0] = true;
        } else {
            timer_repeat_date_7.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[0] = false;
        }
    }

    /**
     * Inflates the threshold popup and wires its buttons: checkboxes and OK/cancel go to onClick,
     * and the four step buttons use onTouch so they repeat while held.
     */
    private void initPop() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.linkage_pop, null);
        // The non-null background and outside touchability let a touch outside the popup dismiss
        // it, and focusability lets it receive key input.
        linkagePop = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        linkagePop.setBackgroundDrawable(new BitmapDrawable());
        linkagePop.setOutsideTouchable(true);
        linkagePop.setFocusable(true);
        linkage_pop_title = (TextView) popupView.findViewById(com.base.R.id.title);
        linkage_val1_title = (TextView) popupView.findViewById(R.id.val1_title);
        linkage_val2_title = (TextView) popupView.findViewById(R.id.val2_title);
        linkage_delete_title = (TextView) popupView.findViewById(R.id.delete_title);
        linkage_val1_text = (TextView) popupView.findViewById(R.id.val1_text);
        linkage_val2_text = (TextView) popupView.findViewById(R.id.val2_text);
        linkage_cancel = (TextView) popupView.findViewById(R.id.cancel);
        linkage_cancel.setOnClickListener(this);
        linkage_ok = (TextView) popupView.findViewById(R.id.ok);
        linkage_ok.setOnClickListener(this);
        linkage_cancel_layout = (RelativeLayout) popupView.findViewById(R.id.cancel_layout);
        linkage_cancel_layout.setOnClickListener(this);
        linkage_ok_layout = (RelativeLayout) popupView.findViewById(R.id.ok_layout);
        linkage_ok_layout.setOnClickListener(this);
        val1_cbo = (CheckBox) popupView.findViewById(R.id.val1_cbo);
        val1_cbo.setOnClickListener(this);
        val2_cbo = (CheckBox) popupView.findViewById(R.id.val2_cbo);
        val2_cbo.setOnClickListener(this);
        delete_cbo = (CheckBox) popupView.findViewById(R.id.delete_cbo);
        delete_cbo.setOnClickListener(this);
        // The same field is reused for two views; each is registered with onTouch before the next
        // assignment, so all four step buttons have the listener.
        val1_subbtn = (ImageButton) popupView.findViewById(R.id.val1_subbtn);
        val1_subbtn.setOnTouchListener(this);
        val1_addbtn = (ImageButton) popupView.findViewById(R.id.val1_addbtn);
        val1_addbtn.setOnTouchListener(this);
        val2_subbtn = (ImageButton) popupView.findViewById(R.id.val2_subbtn);
        val2_subbtn.setOnTouchListener(this);
        val2_subbtn = (ImageButton) popupView.findViewById(R.id.val2_addbtn);
        val2_subbtn.setOnTouchListener(this);
    }

    /**
     * A press starts a thread that posts up to 99 step messages, faster the longer the button is
     * held; lifting or cancelling the touch ends it.
     */
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        final int viewId = v.getId();
        if (action == MotionEvent.ACTION_DOWN) {
            isTouchDown = true;
            // Each press restarts the timing at 500 ms.
            accelerationVal = 500;
            stepThread = new Thread() {
                public void run() {
                    for (int i = 0; i < 99; i++) {
                        // 当手指松开时，结束循环
                        if (!isTouchDown || stepThread != this) {
                            break;
                        }
                        // Sleeps run 400, 300, 200, 100 and 0 ms; the next subtraction goes below
                        // zero and resets to 50, and every step after that also lands on 50.
                        accelerationVal = accelerationVal - 100;
                        if (accelerationVal < 0) {
                            accelerationVal = 50;
                        }
                        // Maps the pressed button to messages 11, 22, 33 or 44 for handleMessage;
                        // other views send nothing but keep looping.
                        Message msg = Message.obtain();
                        switch (viewId) {
                            case R.id.val1_subbtn:
                                msg.what = 11;
                                handler.sendMessage(msg);
                                break;
                            case R.id.val1_addbtn:
                                msg.what = 22;
                                handler.sendMessage(msg);
                                break;
                            case R.id.val2_subbtn:
                                msg.what = 33;
                                handler.sendMessage(msg);
                                break;
                            case R.id.val2_addbtn:
                                msg.what = 44;
                                handler.sendMessage(msg);
                                break;
                            default:
                                break;
                        }
                        try {
                            Thread.sleep(accelerationVal);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
            stepThread.start();
            // Returning true for ACTION_DOWN keeps the gesture's later UP or CANCEL events coming
            // to this listener, which is what stops the loop.
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            isTouchDown = false;
        }
        return false;
    }

    /**
     * The back key gets the same save-or-discard prompt as the header back buttons; the event is
     * consumed either way.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (isChanged) {
                DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        doSave();
                    }
                };
                DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                };
                AlertUtil.showDialog(SceneLinkageTempSetActivity.this, getResources().getString(R.string.prompt), getResources().getString(R.string.save_or_not_649),
                        getResources().getString(R.string.save), getResources().getString(R.string.no_650), listener1, listener2);
            } else {
                finish();
            }
            return true;
        }
        // Other keys keep the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void doWhenTimeOut(IoSession session) {

    }

    /**
     * Passes only replies ending with getPlcLinklist_ack, as a string, to handler, so case 1231
     * runs on the UI thread whichever thread this callback arrives on.
     */
    @Override
    public void receiveMsg(Object obj) {
        if (("" + obj).endsWith("getPlcLinklist_ack")) {
            Message msg = Message.obtain();
            msg.what = 1231;
            msg.obj = obj + "";
            handler.sendMessage(msg);
        }
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {

    }

    @Override
    public void doReceive(Intent intent) {

    }

}
