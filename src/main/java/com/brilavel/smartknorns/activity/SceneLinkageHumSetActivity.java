/*
 * Runs the screen for editing one humidity trigger of a scene linkage: the user picks a device,
 * chooses an above-threshold or below-threshold percentage, and can add a daily time window with
 * repeat days. onCreate builds the header, the condition popup and the views, then initData fills
 * them from stored linkage rows when the intent carries a sceneId. Holding a plus or minus button
 * starts a short-lived thread that posts step messages, and handleMessage applies them to tempNum1
 * or tempNum2 on the handler's thread. Saving starts in doSave: devices whose version is 9 first
 * ask the device for its linkage list through Smart2Thread, and receiveMsg forwards the reply as
 * message 1231 so handleMessage can pick a free trigger number before calling save. Other devices
 * go straight to save, which writes the command into SceneDetailNewActivity.linakgeCMD, returns a
 * result Bundle and closes both this screen and the linkage list screen.
 */
package com.brilavel.smartknorns.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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

public class SceneLinkageHumSetActivity extends RootActivity implements
        View.OnClickListener, TimePicker.OnTimeChangedListener, SwitchButton.OnChangedListener,
        View.OnTouchListener, Handler.Callback, MinaListener, MinaResponseTimeOutListener {
    private SwitchButton timer_sbt;
    private Button timer_repeat_date_1;
    private Button timer_repeat_date_2;
    private Button timer_repeat_date_3;
    private Button timer_repeat_date_4;
    private Button timer_repeat_date_5;
    private Button timer_repeat_date_6;
    private Button timer_repeat_date_7;
    private TimePicker timePicker;
    private TextView linkage_cancel;
    private TextView linkage_ok;
    private RelativeLayout linkage_cancel_layout;
    private RelativeLayout linkage_ok_layout;
    private CheckBox val1_cbo;
    private CheckBox val2_cbo;
    private CheckBox delete_cbo;
    private LinearLayout timerset_mainbg;
    private LinearLayout timer_bg_layout;
    /**
     * Repeat-day selection. Index 0 belongs to the timer_repeat_date_7 button and indexes 1 to 6
     * to buttons 1 to 6; save turns each set index i into day number i + 1, and initRepeat fills
     * the array back from a stored repeat string.
     */
    private boolean[] dayFlag = new boolean[7];
    private RelativeLayout linkage_body_layout;
    private RelativeLayout open_layout;
    private RelativeLayout close_layout;
    private RelativeLayout timepicker_main;
    private TextView timerset_set_title;
    /**
     * Text of the open or close time captured when the time picker is opened, so the cancel button
     * can restore it after onTimeChanged has already overwritten the field live.
     */
    private String timeBeforeEdit = "";
    private TextView timerset_set_cancel;
    private TextView timerset_set_ok;
    private TextView linkage_timer_opentime;
    private TextView linkage_timer_closetime;
    private TextView linkage_pop_title;
    private TextView linkage_val1_title;
    private TextView linkage_val2_title;
    private TextView linkage_delete_title;
    private TextView linkage_condition;
    private TextView linkage_val1_text;
    private TextView linkage_val2_text;
    private TextView linkage_title;
    private ImageButton val1_addbtn;
    private ImageButton val1_subbtn;
    private ImageButton val2_addbtn;
    private ImageButton val2_subbtn;
    /**
     * Volatile because the UI thread writes it in onTouch while the stepping thread reads it in
     * its loop condition.
     */
    private volatile boolean isTouchDown;
    /**
     * Volatile for the same reason; the running thread compares this field with itself on each
     * pass.
     */
    private volatile Thread stepThread;
    private boolean isMore;// 是否大于
    /**
     * Linkage id taken from the intent extras; null or empty means a new condition and nothing is
     * loaded.
     */
    private String sceneId;
    /**
     * Trigger number of the humidity condition. initData and the popup OK branch treat "7" as
     * above-threshold and "8" as below-threshold, and handleMessage sets "44" when the device
     * reports an empty linkage list.
     */
    private String trigNum;
    /**
     * Node short address of the chosen plugin, sent as the last value of the condition for version
     * 9 devices; it stays null until initData or the device picker sets it.
     */
    private String shortAddress;
    /**
     * Milliseconds the stepping thread sleeps between steps; onTouch resets it on every press and
     * the thread shrinks it as the press continues.
     */
    private int accelerationVal = 1000;
    /**
     * MAC of the device on the path that saves directly. It stays empty until a device is known,
     * and doSave refuses to save on that path while it is empty.
     */
    private String linkageMac = "";
    private String linkagePwd = "";
    /**
     * Above-threshold percentage shown in the popup; handleMessage keeps it between 0 and 100.
     */
    private int tempNum1 = 40;
    /**
     * Below-threshold percentage, kept between 0 and 100 in the same way.
     */
    private int tempNum2 = 50;
    /**
     * Trigger number for the time window; save asks LinkageUtil for one only when this is still
     * null or empty.
     */
    private String timerTrigNum;
    private Handler handler;
    private PopupWindow linkagePop;
    /**
     * Shortcuts offered in the device picker after filtering, so the dialog's chosen index points
     * straight into this array.
     */
    private ShortCutModel[] devices;
    /**
     * MAC of the selected version 9 device. The picker sets it to empty when it picks a device of
     * another version, which sends doSave down the direct path.
     */
    private String checkMac;// 选定的设备mac
    private MinaHandler minaHandler;
    /**
     * Set by every click in onClick; the back paths show a save prompt only when it is true.
     */
    private boolean isChanged;// 是否有更改
    private String phoneMac;
    /**
     * Progress dialog shown while saving; doSave, handleMessage and save each dismiss it before
     * showing an error or finishing.
     */
    private SuperProgressDialog myDialog;

    @Override
    public void onResume() {
        super.onResume();
        // The analytics call is wrapped so an exception there is only printed and does not stop
        // the resume.
        try{
            MobclickAgent.onResume(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void initBg() {
        LinearLayout timerset_mainbg = (LinearLayout) findViewById(R.id.timerset_mainbg);
        // On API levels above Honeycomb the branch builds the full mainbg bitmap; the else branch
        // loads half_mainbg and sets it as the background drawable of the root layout.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            Bitmap temp = BitmapUtil.makeBitMap(getResources(),
                    R.drawable.mainbg);
        } else {
            Bitmap bm = BitmapUtil.makeBitMap(getResources(),
                    R.drawable.half_mainbg);
            Drawable drawable = new BitmapDrawable(getResources(), bm);
            timerset_mainbg.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Finds the views and attaches listeners, then fills the open and close fields with default
     * times so onClick can always parse them as HH:mm.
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
        linkage_title.setText(getResources().getString(
                R.string.linkage_hum_title));
        Drawable drawable = getResources()
                .getDrawable(R.drawable.linkage_detail_hum);
        // setCompoundDrawables draws nothing unless bounds are set, so the icon is sized to its
        // own minimum width and height first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        linkage_title.setCompoundDrawables(drawable, null, null, null);
        linkage_condition = (TextView) findViewById(R.id.linkage_condition);
        timePicker.setOnTimeChangedListener(this);
        timerset_set_ok.setOnClickListener(this);
        timerset_set_cancel.setOnClickListener(this);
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
        timePicker.setOnTimeChangedListener(this);
        // Default open time is two minutes from now and close time ten minutes after that.
        // Calendar rolls past midnight, so at 23:55 the fields read 23:57 and 00:07.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.add(Calendar.MINUTE, 2);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Zero-pads hour and minute to keep the text in HH:mm form, so 9:05 becomes 09:05; onClick
        // splits this text on ':' and save compares it as a string with the current time.
        if (hour < 10) {
            if (minute < 10) {
                linkage_timer_opentime.setText("0" + hour + ":" + "0" + minute);
            } else {
                linkage_timer_opentime.setText("0" + hour + ":" + minute);
            }
        } else {
            if (minute < 10) {
                linkage_timer_opentime.setText(hour + ":" + "0" + minute);
            } else {
                linkage_timer_opentime.setText(hour + ":" + minute);
            }
        }
        calendar.add(Calendar.MINUTE, 10);
        int closeHour = calendar.get(Calendar.HOUR_OF_DAY);
        int closeMinute = calendar.get(Calendar.MINUTE);
        if (closeHour < 10) {
            if (closeMinute < 10) {
                linkage_timer_closetime.setText("0" + closeHour + ":" + "0" + closeMinute);
            } else {
                linkage_timer_closetime.setText("0" + closeHour + ":" + closeMinute);
            }
        } else {
            if (closeMinute < 10) {
                linkage_timer_closetime.setText(closeHour + ":" + "0" + closeMinute);
            } else {
                linkage_timer_closetime.setText(closeHour + ":" + closeMinute);
            }
        }
        // The picker starts at the default open time, matching the open field.
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_linkage_set);
        // Tints the status bar with the app's green at an alpha of 77.
        StatusBarUtil.setColor(this,this.getResources().getColor(R.color.bamboo_green),77);

        // initCommonHeader, from RootActivity, sets up the header fields used below; the right
        // button becomes a text Complete button that saves.
        initCommonHeader();
        commonheadertitle.setText(getResources().getString(R.string.linkage_hum_title));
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
            public void onClick(View arg0) {
                // Back from the header asks whether to save only when something was clicked; the
                // dialog's save button runs doSave and the other button finishes without saving.
                if (isChanged) {
                    DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            doSave();
                        }
                    };
                    DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                        }
                    };
                    AlertUtil.showDialog(SceneLinkageHumSetActivity.this, getResources()
                                    .getString(R.string.prompt),
                            getResources().getString(R.string.save_or_not_649),
                            getResources().getString(R.string.save), getResources()
                                    .getString(R.string.no_650), ok, no);
                } else {
                    finish();
                }
            }
        });
        isChanged = false;
        // The handler is built from this activity's Handler.Callback on the thread running
        // onCreate, so every message posted to it reaches handleMessage on that thread.
        handler = new Handler(this);
        minaHandler = new MinaHandler(this, this);
        phoneMac = NetUtil.getMacAddress(this);
        isMore = true;
        // Order matters: initPop creates val1_cbo and val2_cbo, which the next lines check, and
        // initData needs the views from both initPop and initView, so it runs last.
        initPop();
        initView();
        val1_cbo.setChecked(true);
        val2_cbo.setChecked(false);
        initData();
    }

    /**
     * 初始化数据
     *
     */
    protected void initData() {
        // The launching intent must carry extras, because getString is called on the returned
        // Bundle without a null check.
        Bundle bundle = new Bundle();
        Intent intent = getIntent();
        bundle = intent.getExtras();
        sceneId = bundle.getString("sceneId");
        if (sceneId != null && !"".equals(sceneId)) {
            // sceneId is put inside a quoted SQL literal, so single quotes in it are doubled to
            // keep the where clause well formed.
            List<LinkageDetailModel> tempList = LinkageDetailDao
                    .getLinkageBySearch(this, "linkageId='" + sceneId.replace("'", "''") + "'");
            LinkageTempModel tempModel = LinkageUtil
                    .getLinkageHumInfo(tempList);
            trigNum = tempModel.getTrignum();
            // Only a stored trigger number decides which condition is restored; without one, the
            // defaults set in onCreate stay.
            if (trigNum != null && !"".equals(trigNum)) {
                if ("7".equals(trigNum)) {
                    isMore = true;
                    // The stored result is a two-character prefix, the number and a trailing '%',
                    // so for a result of 大于45% the substring from 2 to length - 1 gives "45".
                    tempNum1 = Integer.parseInt(tempModel.getResult()
                            .substring(2, tempModel.getResult().length() - 1));
                    linkage_condition.setText(tempModel.getResult());
                    val1_cbo.setChecked(true);
                    val2_cbo.setChecked(false);
                } else if ("8".equals(trigNum)) {
                    isMore = false;
                    tempNum2 = Integer.parseInt(tempModel.getResult()
                            .substring(2, tempModel.getResult().length() - 1));
                    linkage_condition.setText(tempModel.getResult());
                    val2_cbo.setChecked(true);
                    val1_cbo.setChecked(false);
                } else if (LinkageUtil.isKitTempTrigNum(trigNum)) {
                    String val1 = tempList.get(0).getVal1();
                    String val2 = tempList.get(0).getVal2();
                    int gtLen1 = val1.split("大于").length;
                    int gtLen2 = val2.split("大于").length;
                    int ltLen1 = val1.split("大于")[gtLen1 - 1].split("小于").length;
                    int ltLen2 = val2.split("大于")[gtLen2 - 1].split("小于").length;
                    String vl1 = val1.split("大于")[gtLen1 - 1].split("小于")[ltLen1 - 1].split("°C")[0];
                    String vl2 = val2.split("大于")[gtLen2 - 1].split("小于")[ltLen2 - 1].split("°C")[0];
                    shortAddress = tempList.get(0).getRepart();
                    // A lower bound of -200 marks a below-threshold condition and an upper bound
                    // of 200 marks an above-threshold one, the same pairs save sends for version 9
                    // devices.
                    if ("-200".equals(vl1)) {
                        isMore = false;
                        tempNum2 = Integer.parseInt(vl2);
                        linkage_condition.setText(tempModel.getResult());
                        val2_cbo.setChecked(true);
                        val1_cbo.setChecked(false);
                    } else if ("200".equals(vl2)) {
                        isMore = true;
                        tempNum1 = Integer.parseInt(vl1);
                        linkage_condition.setText(tempModel.getResult());
                        val1_cbo.setChecked(true);
                        val2_cbo.setChecked(false);
                    }
                }
            }
            if (tempList != null && tempList.size() > 0) {
                // The device MAC comes from the first stored row; LinkageUtil.getMac takes it
                // together with the ":hum" text, and the result is copied to checkMac so
                // handleMessage sees the device as unchanged.
                linkageMac = tempList.get(0).getMac();
                linkageMac = LinkageUtil.getMac(linkageMac, ":hum");
                checkMac = linkageMac;
                linkagePwd = DataUtil.getDevicePWD(this, linkageMac);
                DeviceModel tempModel2 = DeviceDao.getDeviceByMac(this,
                        linkageMac);
                // When the device is no longer in the database, both MACs are cleared, so a later
                // doSave asks the user to pick a device.
                if (tempModel2 != null) {
                    String tempTitle = getResources().getString(
                            R.string.humidity_condition_1351)
                            + tempModel2.getName() + "）";
                    linkage_title.setText(tempTitle);
                    LinkageTempModel tempModel3 = LinkageUtil
                            .getLinkageTimer(tempList);
                    if (tempModel3 != null) {
                        timerTrigNum = tempModel3.getTrignum();
                        String result = tempModel3.getResult();
                        if (result != null && !"".equals(result)) {
                            timer_sbt.setChecked(true);
                            // The timer result holds start and end separated by a comma; a result
                            // without a comma would make the index 1 lookup throw.
                            String startTime = LinkageUtil.getTimer(result
                                    .split(",")[0]);
                            String endTime = LinkageUtil.getTimer(result
                                    .split(",")[1]);
                            String repeat = tempModel3.getRepart();
                            timer_bg_layout.setVisibility(View.VISIBLE);
                            linkage_timer_opentime.setText(startTime);
                            linkage_timer_closetime.setText(endTime);
                            // TimerUtil turns the stored repeat value into a digit string that
                            // initRepeat maps onto the day buttons and dayFlag.
                            initRepeat(TimerUtil.getRepart(repeat)
                                    .getIndexStr());
                        }
                    }
                } else {
                    linkageMac = "";
                    checkMac = "";
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Concatenation turns a null obj into the text "null", which is harmless because the step
        // cases never read msgV.
        String msgV = msg.obj + "";
        switch (msg.what) {
            // Reply to the getPlcLinklist request started by doSave, forwarded by receiveMsg.
            case 1231:
                // 返回消息
                if (this.myDialog != null) {
                    myDialog.dismiss();
                }
                // The reply is split on '%' and field 3 holds the device's triggers, joined by
                // '&', each with its trigger number before a '#'.
                String TRIGLIST = msgV.split("%")[3];
                String[] trigList = TRIGLIST.split("&");// v1&v2&v3
                // An empty field shows up as "%%", meaning the device has no linkages yet, so
                // trigger 44 is used.
                if (msgV.contains("%%")) {// 没有联动
                    trigNum = "44";
                } else {
                    // A trigger number is searched for only when the selected device differs from
                    // the one loaded in initData; for the loaded device, the stored trigNum is
                    // kept.
                    if (!checkMac.equals(linkageMac)) {
                        boolean notUsed = true;
                        // 取条件
                        String trigTemp;
                        // Picks the first KIT_HUM entry not already in the device's list. If
                        // KIT_HUM held A, B and C and the list used A and B, the search stops at
                        // C.
                        for (int i = 0; i < LinkAgeTrigNumUtil.KIT_HUM.length; i++) {
                            for (int j = 0; j < trigList.length; j++) {
                                trigTemp = trigList[j].split("#")[0];
                                if (LinkAgeTrigNumUtil.KIT_HUM[i]
                                        .equals(trigTemp)) {
                                    notUsed = false;
                                    break;
                                } else {
                                    notUsed = true;
                                }
                            }
                            if (notUsed) {
                                trigTemp = LinkAgeTrigNumUtil.KIT_HUM[i];
                                trigNum = trigTemp;
                                break;
                            }
                        }
                        // notUsed is still false only when every KIT_HUM entry was found in the
                        // list, so the device has no free trigger and nothing is saved.
                        if (!notUsed) {// 达到了上限
                            if (this.myDialog != null) {
                                myDialog.dismiss();
                            }
                            Toast.makeText(SceneLinkageHumSetActivity.this,
                                    getResources().getString(R.string.conditions_too_more_1362),
                                    Toast.LENGTH_LONG).show();
                            return false;
                        }
                    }
                }
                // Saving is keyed by checkMac, the version 9 device chosen in the picker or loaded
                // in initData.
                save(checkMac);
                break;
            case 44:
                // Each step changes the value by exactly one, so checking for equality with 100 or
                // 0 is enough to keep it within 0 to 100.
                if (tempNum2 != 100) {
                    tempNum2 = tempNum2 + 1;
                }
                linkage_val2_text.setText(tempNum2 + "%");
                break;
            case 33:
                if (tempNum2 != 0) {
                    tempNum2 = tempNum2 - 1;
                }
                linkage_val2_text.setText(tempNum2 + "%");
                break;
            case 22:
                if (tempNum1 != 100) {
                    tempNum1 = tempNum1 + 1;
                }
                linkage_val1_text.setText(tempNum1 + "%");
                break;
            case 11:
                if (tempNum1 != 0) {
                    tempNum1 = tempNum1 - 1;
                }
                linkage_val1_text.setText(tempNum1 + "%");
                break;
            default:
                break;
        }
        // Returning false lets Handler fall through to its own handleMessage, which does nothing
        // for this handler.
        return false;
    }

    /**
     * 提交保存
     */
    private void doSave() {
        // Whether the device has version 9 decides how saving proceeds; an unknown MAC also goes
        // down the direct path.
        DeviceModel tempModel = DeviceDao.getDeviceByMac(this, checkMac);
        if (tempModel != null && tempModel.getVersion() == 9) {
            // Shows the progress dialog with a 12000 ms timeout while the linkage list request is
            // out; the timeout only shows a toast.
            myDialog = ShowDialogUtil.showSuperProgressDiaglog(this,
                    getResources().getString(R.string.title_alert),
                    getResources().getString(R.string.loading), 12000,
                    new SuperProgressDialog.OnTimeOutListener() {
                        @Override
                        public void onTimeOut(SuperProgressDialog myDialog) {
                            Toast.makeText(SceneLinkageHumSetActivity.this,
                                    getResources().getString(R.string.timeout),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
            // The dialog is shown before this check, so it is dismissed here before the warning
            // toast.
            if (!val1_cbo.isChecked() && !val2_cbo.isChecked()) {
                if (this.myDialog != null) {
                    myDialog.dismiss();
                }
                Toast.makeText(
                        this,
                        getResources().getString(R.string.check_conditions_1353),
                        Toast.LENGTH_LONG).show();
                return;
            }
            // The request is addressed to the device as <mac>@getPlcLinklist.<server address>, and
            // the command joins the fields with '%': wan_phone, the MAC, the device password,
            // check and getPlcLinklist.
            String Topic1 = checkMac + "@" + "getPlcLinklist" + "."
                    + CommonMap.XMPPSERVERADDRESS;
            String cmd = "";
            cmd = "wan_phone" + "%" + checkMac + "%"
                    + DataUtil.getDevicePWD(this, checkMac) + "%" + "check"
                    + "%" + "getPlcLinklist";
            // The thread's reply comes back through this activity as a MinaListener in receiveMsg,
            // which hands it on to handleMessage as message 1231.
            Smart2Thread thread = new Smart2Thread(cmd, Topic1, this, phoneMac,
                    handler, tempModel, "getPlcLinklist", minaHandler);
            thread.start();
        } else {
            // Devices of other versions need linkageMac set by the picker or by initData, and skip
            // the round trip to the device.
            if (linkageMac == null || "".equals(linkageMac)) {
                Toast.makeText(this,
                        getResources().getString(R.string.select_device_first_1354),
                        Toast.LENGTH_LONG).show();
            } else {
                save(linkageMac);
            }
        }
    }

    /**
     * 保存
     */
    private void save(String shortMac) {
        // Progress dialog with an 800 ms timeout; every exit from save dismisses it or leaves it
        // to time out.
        myDialog = ShowDialogUtil.showSuperProgressDiaglog(
                this,
                getResources().getString(R.string.title_alert),
                getResources().getString(R.string.loading),
                800,
                new SuperProgressDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(SuperProgressDialog myDialog) {
                        Toast.makeText(SceneLinkageHumSetActivity.this,
                                getResources().getString(R.string.timeout),
                                Toast.LENGTH_LONG).show();
                    }
                });
        boolean is1 = false;
        int start = 0;
        String repeat = "";
        // Builds the repeat text from dayFlag using day numbers i + 1, and start is the first
        // selected day, with index 0 mapped to 8. With indexes 0 and 3 set, repeat becomes "1,4"
        // and start is 8.
        for (int i = 0; i < 7; i++) {
            if (dayFlag[i] && !is1) {
                is1 = true;
                if (i == 0) {
                    start = 8;
                } else {
                    start = i + 1;
                }
            }
            if (dayFlag[i]) {
                repeat = repeat + "," + (i + 1);
            }
        }
        // With no day selected, repeat becomes "0" and start stays 0; otherwise the leading comma
        // from the loop is removed.
        if (!is1) {
            repeat = "0";
        } else {
            repeat = repeat.substring(1);
        }
        // Splitting the formatted date on '-' leaves HH:mm:ss at index 3, the current time of day.
        String nowDay = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss")
                .format(new Date()).split("-")[3];
        String startTime = linkage_timer_opentime.getText() + "";
        String endTime = linkage_timer_closetime.getText() + "";
        String dateFor = TimerUtil.getDateForLinkage(start, startTime, is1);
        String dateFrom = TimerUtil.getDateForLinkageAfter(start, endTime, is1,
                dateFor);
        // Zero-padded HH:mm text sorts the same way as the time, so "08:00" compares lower than
        // "09:30:00". When both times have already passed today and start is before end, the dates
        // come from TimerUtil.getDate instead.
        if (startTime.compareTo(nowDay) < 0 && endTime.compareTo(nowDay) < 0) {
            if (startTime.compareTo(endTime) < 0) {
                dateFor = TimerUtil.getDate(start, startTime, is1);
                dateFrom = TimerUtil.getDate(start, endTime, is1, dateFor);
            }
        }
        LinkageTempModel lTemp = new LinkageTempModel();
        LinkageUtil info = new LinkageUtil();
        String prefix = "";
        String trig1 = "";
        String trig2 = "";
        Bundle bundle = new Bundle();
        // The time window adds a separate trigger; LinkageUtil returns "none" when no timer
        // trigger is free, and the save stops there.
        if (timer_sbt.getChecked()) {
            if (timerTrigNum == null || "".equals(timerTrigNum)) {
                timerTrigNum = LinkageUtil.getTrigNum(this, 0, false, true,
                        shortMac);
            }
            if ("none".equals(timerTrigNum)) {
                if (myDialog != null) {
                    myDialog.dismiss();
                }
                Toast.makeText(
                        this,
                        getResources().getString(
                                R.string.linkage_trigger_conditions_too_more_1341),
                        Toast.LENGTH_LONG).show();
                return;
            }
            lTemp = LinkageUtil.setLinkageTemp(lTemp, timerTrigNum,
                    dateFor, dateFrom, repeat, "set");
            // trig1 begins with '%' so it can be joined with trig2 and the leading character
            // removed later.
            trig1 = "%" + info.getLinkageChange(lTemp, shortMac, linkagePwd);
            prefix = getResources().getString(R.string.time_654)+ startTime + "-" + endTime + "　";
            bundle.putString("linkageRepeat", repeat);
        }
        // The device must be in the database here, because its version and name are read without a
        // null check.
        DeviceModel deviceModel = DeviceDao.getDeviceByMac(this, shortMac);
        lTemp = new LinkageTempModel();
        // Version 9 devices get a lower and upper bound plus the node short address: above 45 is
        // sent as 45 and 200, below 30 as -200 and 30. Other versions get a single threshold with
        // "none" in the remaining slots.
        if (deviceModel.getVersion() == 9) {
            if (val1_cbo.isChecked()) {
                lTemp = LinkageUtil.setLinkageTemp(lTemp, trigNum, "" + tempNum1,
                        "200", shortAddress, "set");
            } else {
                lTemp = LinkageUtil.setLinkageTemp(lTemp, trigNum, "-200", "" + tempNum2,
                        shortAddress, "set");
            }
        } else {
            if (val1_cbo.isChecked()) {
                lTemp = LinkageUtil.setLinkageTemp(lTemp, trigNum, "" + tempNum1,
                        "none", "none", "set");
            } else {
                lTemp = LinkageUtil.setLinkageTemp(lTemp, trigNum, "" + tempNum2,
                        "none", "none", "set");
            }
        }

        trig2 = info.getLinkageChange(lTemp, shortMac, linkagePwd);

        if ("".equals(trig1 + "%" + trig2)) {
            return;
        }
        // substring(1) removes the first '%'. Without a timer the joined text is "%" + trig2, so
        // trig2 is left; with a timer it is trig1's body, '%' and trig2.
        SceneDetailNewActivity.linakgeCMD = "wan_phone"
                + "%%%" + "linkageNumForSave"
                + "%%%" + (trig1 + "%" + trig2).substring(1)
                + "%%%" + "linkageSendMSGForSave"
                + "%%%" + "linkage";
        LogUtil.logMsg(this,
                "=============" + SceneDetailNewActivity.linakgeCMD);
        if (myDialog != null) {
            myDialog.dismiss();
        }
        String shortTitle = "";
        shortTitle = getResources().getString(R.string.humidity_condition_1351)
                + deviceModel.getName() + "）";
        if (val1_cbo.isChecked()) {
            prefix = prefix + getResources().getString(R.string.humidity_greater_than_1355) + tempNum1 + "%";
        } else {
            prefix = prefix + getResources().getString(R.string.humidity_less_than_1356) + tempNum2 + "%";
        }
        bundle.putString("linkageDetail", prefix);
        bundle.putString("linkageTitle", shortTitle);
        bundle.putString("deviceMac", shortMac);
        bundle.putString("dotype", "hum");
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        // Also closes the linkage list screen through its static instance, which must be set by
        // that screen before this one is started.
        SceneLinkageListActivity.sceneLinkageListActivity.finish();
        finish();
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
        // The picker title tells which field is being edited, so the title must be set before the
        // picker's time changes.
        if (getResources().getString(R.string.timerset_open).equals(
                timerset_set_title.getText())) {
            // Same zero padding as initView, so 7:03 is written as 07:03.
            if (hourOfDay < 10) {
                if (minute < 10) {
                    linkage_timer_opentime.setText("0" + hourOfDay + ":" + "0"
                            + minute);
                } else {
                    linkage_timer_opentime.setText("0" + hourOfDay + ":"
                            + minute);
                }
            } else {
                if (minute < 10) {
                    linkage_timer_opentime.setText(hourOfDay + ":" + "0"
                            + minute);
                } else {
                    linkage_timer_opentime.setText(hourOfDay + ":" + minute);
                }
            }
        } else {
            if (hourOfDay < 10) {
                if (minute < 10) {
                    linkage_timer_closetime.setText("0" + hourOfDay + ":" + "0"
                            + minute);
                } else {
                    linkage_timer_closetime.setText("0" + hourOfDay + ":"
                            + minute);
                }
            } else {
                if (minute < 10) {
                    linkage_timer_closetime.setText(hourOfDay + ":" + "0"
                            + minute);
                } else {
                    linkage_timer_closetime.setText(hourOfDay + ":" + minute);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Any click, even opening a dialog or cancelling one, counts as a change for the save
        // prompt.
        isChanged = true;
        switch (v.getId()) {
            // onTimeChanged has already written each picker change into the field, so cancel puts
            // back the text saved when the picker opened.
            case R.id.timerset_set_cancel:
                if (getResources().getString(R.string.timerset_open).equals(timerset_set_title.getText())) {
                    linkage_timer_opentime.setText(timeBeforeEdit);
                } else {
                    linkage_timer_closetime.setText(timeBeforeEdit);
                }
                timepicker_main.setVisibility(View.GONE);
                timePicker.setVisibility(View.GONE);
                break;
            // OK only hides the picker, since the field already holds the chosen time.
            case R.id.timerset_set_ok:
                timepicker_main.setVisibility(View.GONE);
                timePicker.setVisibility(View.GONE);
                break;
            case R.id.linkage_timer_opentime:
            case R.id.open_layout:
                timePicker.setVisibility(View.VISIBLE);
                timepicker_main.setVisibility(View.VISIBLE);
                // The title is set before setCurrentHour and setCurrentMinute, because those calls
                // can fire onTimeChanged, which uses the title to pick the field to update.
                timerset_set_title.setText(getResources().getString(
                        R.string.timerset_open));
                String timeopen = linkage_timer_opentime.getText() + "";
                timeBeforeEdit = timeopen;
                // The field text must be in HH:mm form, which initView, initData and onTimeChanged
                // all produce.
                int openHour = Integer.parseInt(timeopen.split(":")[0]);
                int openMinute = Integer.parseInt(timeopen.split(":")[1]);
                timePicker.setCurrentHour(openHour);
                timePicker.setCurrentMinute(openMinute);
                break;
            case R.id.linkage_timer_closetime:
            case R.id.close_layout:
                timePicker.setVisibility(View.VISIBLE);
                timepicker_main.setVisibility(View.VISIBLE);
                timerset_set_title.setText(getResources().getString(
                        R.string.timerset_close));
                String timeclose = linkage_timer_closetime.getText() + "";
                timeBeforeEdit = timeclose;
                int closeHour = Integer.parseInt(timeclose.split(":")[0]);
                int closeMinute = Integer.parseInt(timeclose.split(":")[1]);
                timePicker.setCurrentHour(closeHour);
                timePicker.setCurrentMinute(closeMinute);
                break;
            // Each day button toggles its dayFlag slot and its background; this button owns slot
            // 0, the one save maps to start day 8.
            case R.id.timer_repeat_date_7:
                if (dayFlag[0]) {
                    timer_repeat_date_7
                            .setBackgroundResource(R.drawable.timer_repart_bg);
                    dayFlag[0] = false;
                } else {
                    timer_repeat_date_7
                            .setBackgroundResource(R.drawable.timer_repart_bg_pressed);
                    dayFlag[0] = true;
                }
                break;
            case R.id.timer_repeat_date_1:
                if (dayFlag[1]) {
                    timer_repeat_date_1
                            .setBackgroundResource(R.drawable.timer_repart_bg);
                    dayFlag[1] = false;
                } else {
                    timer_repeat_date_1
                            .setBackgroundResource(R.drawable.timer_repart_bg_pressed);
                    dayFlag[1] = true;
                }
                break;
            case R.id.timer_repeat_date_2:
                if (dayFlag[2]) {
                    timer_repeat_date_2
                            .setBackgroundResource(R.drawable.timer_repart_bg);
                    dayFlag[2] = false;
                } else {
                    timer_repeat_date_2
                            .setBackgroundResource(R.drawable.timer_repart_bg_pressed);
                    dayFlag[2] = true;
                }
                break;
            case R.id.timer_repeat_date_3:
                if (dayFlag[3]) {
                    timer_repeat_date_3
                            .setBackgroundResource(R.drawable.timer_repart_bg);
                    dayFlag[3] = false;
                } else {
                    timer_repeat_date_3
                            .setBackgroundResource(R.drawable.timer_repart_bg_pressed);
                    dayFlag[3] = true;
                }
                break;
            case R.id.timer_repeat_date_4:
                if (dayFlag[4]) {
                    timer_repeat_date_4
                            .setBackgroundResource(R.drawable.timer_repart_bg);
                    dayFlag[4] = false;
                } else {
                    timer_repeat_date_4
                            .setBackgroundResource(R.drawable.timer_repart_bg_pressed);
                    dayFlag[4] = true;
                }
                break;
            case R.id.timer_repeat_date_5:
                if (dayFlag[5]) {
                    timer_repeat_date_5
                            .setBackgroundResource(R.drawable.timer_repart_bg);
                    dayFlag[5] = false;
                } else {
                    timer_repeat_date_5
                            .setBackgroundResource(R.drawable.timer_repart_bg_pressed);
                    dayFlag[5] = true;
                }
                break;
            case R.id.timer_repeat_date_6:
                if (dayFlag[6]) {
                    timer_repeat_date_6
                            .setBackgroundResource(R.drawable.timer_repart_bg);
                    dayFlag[6] = false;
                } else {
                    timer_repeat_date_6
                            .setBackgroundResource(R.drawable.timer_repart_bg_pressed);
                    dayFlag[6] = true;
                }
                break;
            // Device picker. It lists shortcuts whose device is known, authorised (isAuth other
            // than "n") and online. Entries that fail the check leave null slots, which are
            // compacted away next, and the name list is rebuilt from the compacted array.
            case R.id.linkage_body_layout:
                List<ShortCutModel> cutList = ShortcutDao
                        .getShortcutForLinkage(this);
                if (cutList != null && cutList.size() > 0) {
                    // Both arrays are sized to the full list; slots of skipped shortcuts stay null
                    // until the compaction below.
                    String[] deviceNameList = new String[cutList.size()];
                    devices = new ShortCutModel[cutList.size()];
                    for (int i = 0; i < cutList.size(); i++) {
                        String checkMac = cutList.get(i).getDeviceMac();
                        DeviceModel tempDev = DeviceDao.getDeviceByMac(this,
                                checkMac);
                        // 只收录已授权且在线的设备
                        if (tempDev != null
                                && !"n".equals(tempDev.getIsAuth())
                                && tempDev.getIsOnline() != CommonMap.DEVICEISONLINE_OFFLINE) {
                            ShortCutModel shortModel = ShortcutDao
                                    .getDeviceShortcut(this, checkMac);
                            if (cutList.get(i) != null) {
                                devices[i] = cutList.get(i);
                                deviceNameList[i] = cutList.get(i).getTitle();
                            }
                        }
                    }
                    List<ShortCutModel> tempList2 = new ArrayList<ShortCutModel>();
                    for (int i = 0; i < devices.length; i++) {
                        if (devices[i] != null) {
                            tempList2.add(devices[i]);
                        }
                    }
                    devices = tempList2.toArray(new ShortCutModel[tempList2
                            .size()]);
                    deviceNameList = new String[devices.length];
                    for (int i = 0; i < devices.length; i++) {
                        deviceNameList[i] = devices[i].getTitle();
                    }
                    // When every shortcut was filtered out, the same not-found dialog as an empty
                    // list is shown; its second button opens a web page through DataUtil.openWeb.
                    if (devices == null || devices.length < 1) {
                        DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        };
                        DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                DataUtil
                                        .openWeb(SceneLinkageHumSetActivity.this,
                                                "http://shop.example");
                            }
                        };
                        AlertUtil.showDialog(SceneLinkageHumSetActivity.this,
                                getResources().getString(R.string.prompt),
                                getResources().getString(
                                        R.string.device_not_found_1357),
                                getResources().getString(R.string.auto_ok),
                                getResources().getString(R.string.buy_it_now_785), ok, no);
                        break;
                    }
                    // chooseListener records which entry is selected, and pickListener reads that
                    // index when the choice is confirmed, so both must index the compacted devices
                    // array.
                    final ChoiceOnClickListener chooseListener = new ChoiceOnClickListener();
                    DialogInterface.OnClickListener pickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Fills the popup labels and shows the current thresholds before it
                            // opens.
                            linkage_pop_title.setText(getResources().getString(
                                    R.string.humidity_condition_1358));
                            linkage_val1_title
                                    .setText(getResources()
                                            .getString(
                                                    R.string.humidity_greater_than_1359));
                            linkage_val2_title
                                    .setText(getResources().getString(
                                            R.string.humidity_less_than_1360));
                            linkage_delete_title
                                    .setText(getResources().getString(
                                            R.string.delete_the_humidity_setting_1361));
                            linkage_val1_text
                                    .setText(tempNum1 + "%");
                            linkage_val2_text
                                    .setText(tempNum2 + "%");
                            // The local checkMac shadows the field, so the field is written
                            // through SceneLinkageHumSetActivity.this.
                            String checkMac = devices[chooseListener.getWhich()].getDeviceMac();
                            DeviceModel tempDev = DeviceDao.getDeviceByMac(SceneLinkageHumSetActivity.this, checkMac);
                            // For version 9 devices the field checkMac is set and the node short
                            // address is looked up from the plugin MAC; if no node is found, the
                            // earlier shortAddress stays.
                            if (tempDev != null && tempDev.getVersion() == 9) {

                                SceneLinkageHumSetActivity.this.checkMac = checkMac;
                                String shutCutMac = devices[chooseListener
                                        .getWhich()].getPluginMac();
                                DeviceNodeModel node = DeviceNodeDao
                                        .findDeviceNodeByLongAddress(
                                                SceneLinkageHumSetActivity.this,
                                                SceneLinkageHumSetActivity.this.checkMac, shutCutMac);
                                if (node != null) {
                                    shortAddress = node.getNodeShortAdress();
                                }
                                linkagePwd = DataUtil.getDevicePWD(SceneLinkageHumSetActivity.this, SceneLinkageHumSetActivity.this.checkMac);
                                linkagePop.showAtLocation(timerset_mainbg,
                                        Gravity.CENTER, 0, 0);
                            } else {
                                // For other devices checkMac is cleared, so doSave takes the
                                // direct path with linkageMac.
                                SceneLinkageHumSetActivity.this.checkMac = "";
                                linkageMac = devices[chooseListener.getWhich()]
                                        .getDeviceMac();
                                linkagePwd = DataUtil
                                        .getDevicePWD(
                                                SceneLinkageHumSetActivity.this,
                                                linkageMac);
                                linkagePop.showAtLocation(timerset_mainbg,
                                        Gravity.CENTER, 0, 0);
                            }
                        }
                    };
                    LinkageUtil.getBuilder(this,
                            getResources().getString(R.string.select_device_1350),
                            deviceNameList, pickListener, chooseListener);
                } else {
                    DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    };
                    DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            DataUtil.openWeb(SceneLinkageHumSetActivity.this,
                                    "http://shop.example");
                        }
                    };
                    AlertUtil.showDialog(SceneLinkageHumSetActivity.this, getResources()
                                    .getString(R.string.prompt),
                            getResources().getString(R.string.device_not_found_1357),
                            getResources().getString(R.string.auto_ok),
                            getResources().getString(R.string.buy_it_now_785), ok, no);
                }
                break;
            case R.id.cancel_layout:
            case R.id.cancel:
                // Cancel only closes the popup; the thresholds and checkboxes keep any changes
                // made in it.
                if (linkagePop.isShowing()) {
                    linkagePop.dismiss();
                }
                break;
            case R.id.ok_layout:
            case R.id.ok:
                // At least one condition must be selected before the popup is accepted.
                if (!val1_cbo.isChecked() && !val2_cbo.isChecked()) {
                    Toast.makeText(this, getResources().getString(R.string.check_conditions_1353), Toast.LENGTH_LONG).show();
                    return;
                }
                DeviceModel tempDev = DeviceDao.getDeviceByMac(this, checkMac);
                // For version 9 devices only the title and condition text are updated here; the
                // trigger number is chosen later in handleMessage once the device's list is known.
                if (tempDev != null && tempDev.getVersion() == 9) {
                    String tempTitle2 = getResources().getString(R.string.humidity_condition_1351)
                            + tempDev.getName() + "）";
                    linkage_title.setText(tempTitle2);
                    if (val1_cbo.isChecked()) {
                        String condition = "大于" + tempNum1 + "%";
                        isMore = true;
                        linkage_condition.setText(condition);
                    } else {
                        String condition = "小于" + tempNum2 + "%";
                        isMore = false;
                        linkage_condition.setText(condition);
                    }
                    if (linkagePop.isShowing()) {
                        linkagePop.dismiss();
                    }
                    return;
                }
                String temp = "";
                // A new condition asks LinkageUtil for a trigger number based on the chosen
                // direction. When editing, an empty answer keeps the current trigNum, and "none"
                // means no trigger is free.
                if (trigNum == null || "".equals(trigNum)) {// 添加
                    temp = LinkageUtil.getTrigNum(this, 3, true,
                            val1_cbo.isChecked(), linkageMac);
                } else {
                    if (val2_cbo.isChecked()) {
                        isMore = false;
                        temp = LinkageUtil.getTrigNum(this, 3, true, false,
                                linkageMac);
                    } else if (val1_cbo.isChecked()) {
                        isMore = true;
                        temp = LinkageUtil.getTrigNum(this, 3, true, true,
                                linkageMac);
                    }
                    if ("".equals(temp)) {
                        temp = trigNum;
                    }
                }
                if ("none".equals(temp)) {
                    Toast.makeText(
                            this,
                            getResources().getString(R.string.conditions_too_more_1362),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                trigNum = temp;
                // The device picked for linkageMac must be in the database, because its name is
                // read without a null check.
                DeviceModel infoModel = DeviceDao.getDeviceByMac(this,
                        linkageMac);
                String tempTitle2 = getResources().getString(
                        R.string.humidity_condition_1351)
                        + infoModel.getName() + "）";
                linkage_title.setText(tempTitle2);
                // Trigger 7 is shown as the above-threshold condition, and any other number as
                // below-threshold.
                if ("7".equals(trigNum)) {
                    linkage_condition.setText("大于" + tempNum1 + "%");
                } else {
                    linkage_condition.setText("小于" + tempNum2 + "%");
                }
                if (linkagePop.isShowing()) {
                    linkagePop.dismiss();
                }
                break;
            case R.id.val1_cbo:
                // The two checkboxes act as a pair of radio buttons, so checking one clears the
                // other.
                val1_cbo.setChecked(true);
                val2_cbo.setChecked(false);
                break;
            case R.id.val2_cbo:
                val2_cbo.setChecked(true);
                val1_cbo.setChecked(false);
                break;
            case R.id.delete_cbo:
                break;
            default:
                break;
        }
    }

    @Override
    public void initHongMiHeader() {
        // Second header layout with the same save prompt as the common header, a back button and a
        // save button.
        TextView hongmi_header_title = (TextView) findViewById(R.id.hongmi_header_title);
        hongmi_header_title.setText(getResources().getString(R.string.delay_add_name_title));
        hongmi_header_title.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (isChanged) {
                    DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            doSave();
                        }
                    };
                    DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                        }
                    };
                    AlertUtil.showDialog(SceneLinkageHumSetActivity.this, getResources()
                                    .getString(R.string.prompt),
                            getResources().getString(R.string.save_or_not_649),
                            getResources().getString(R.string.save), getResources()
                                    .getString(R.string.no_650), ok, no);
                } else {
                    finish();
                }
            }
        });
        ImageButton hongmi_header_back = (ImageButton) findViewById(R.id.hongmi_header_back);
        hongmi_header_back.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch event but acts only on ACTION_UP, so one press triggers the
                // prompt or finish just once.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }
                if (isChanged) {
                    DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            doSave();
                        }
                    };
                    DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                        }
                    };
                    AlertUtil.showDialog(SceneLinkageHumSetActivity.this, getResources()
                                    .getString(R.string.prompt),
                            getResources().getString(R.string.save_or_not_649),
                            getResources().getString(R.string.save), getResources()
                                    .getString(R.string.no_650), ok, no);
                } else {
                    finish();
                }
                return true;
            }
        });
        ImageButton hongmi_header_rightbtn = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
        hongmi_header_rightbtn
                .setImageResource(R.drawable.complete_button);
        hongmi_header_rightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });
    }

    @Override
    public void OnChanged(SwitchButton sb, boolean z) {
        // The switch only shows or hides the time window section; save reads the switch state to
        // decide whether to include the timer trigger.
        if (z) {
            timer_bg_layout.setVisibility(View.VISIBLE);
        } else {
            timer_bg_layout.setVisibility(View.GONE);
        }
    }

    private void initRepeat(String repeat) {
        // repeat is a string of digit characters. "9" selects every day, and each digit marks the
        // button of that number, with '0' for slot 0; "135" selects buttons 1, 3 and 5.
        if (repeat.equals("8")) {
            timer_repeat_date_1
                    .setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[1] = false;
        } else {
            // Button 1 is handled apart from the others: an exact "8" clears it before any check
            // for the digit.
            if (repeat.contains("1") || repeat.equals("9")) {
                timer_repeat_date_1
                        .setBackgroundResource(R.drawable.timer_repart_bg_pressed);
                dayFlag[1] = true;
            } else {
                timer_repeat_date_1
                        .setBackgroundResource(R.drawable.timer_repart_bg);
                dayFlag[1] = false;
            }
        }

        if (repeat.contains("2") || ("9".equals(repeat))) {
            timer_repeat_date_2
                    .setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[2] = true;
        } else {
            timer_repeat_date_2.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[2] = false;
        }

        if (repeat.contains("3") || ("9".equals(repeat))) {
            timer_repeat_date_3
                    .setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[3] = true;
        } else {
            timer_repeat_date_3.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[3] = false;
        }

        if (repeat.contains("4") || ("9".equals(repeat))) {
            timer_repeat_date_4
                    .setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[4] = true;
        } else {
            timer_repeat_date_4.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[4] = false;
        }

        if (repeat.contains("5") || ("9".equals(repeat))) {
            timer_repeat_date_5
                    .setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[5] = true;
        } else {
            timer_repeat_date_5.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[5] = false;
        }

        if (repeat.contains("6") || ("9".equals(repeat))) {
            timer_repeat_date_6
                    .setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[6] = true;
        } else {
            timer_repeat_date_6.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[6] = false;
        }

        // Slot 0 belongs to timer_repeat_date_7 and matches the digit '0'.
        if (repeat.contains("0") || ("9".equals(repeat))) {
            timer_repeat_date_7
                    .setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[0] = true;
        } else {
            timer_repeat_date_7.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[0] = false;
        }
    }

    /**
     * popwindow弹框
     */
    private void initPop() {
        View connectView = LayoutInflater.from(this).inflate(
                R.layout.linkage_pop, null);
        // -1 is MATCH_PARENT in both directions, so the popup covers the screen; the background
        // drawable lets outside touches dismiss it, and focusable lets its views take input.
        linkagePop = new PopupWindow(connectView, -1, -1, false);
        linkagePop.setBackgroundDrawable(new BitmapDrawable());
        linkagePop.setOutsideTouchable(true);
        linkagePop.setFocusable(true);
        // The title view id comes from the com.base resource class, not the app's own R.
        linkage_pop_title = (TextView) connectView.findViewById(com.base.R.id.title);
        linkage_val1_title = (TextView) connectView
                .findViewById(R.id.val1_title);
        linkage_val2_title = (TextView) connectView
                .findViewById(R.id.val2_title);
        linkage_delete_title = (TextView) connectView
                .findViewById(R.id.delete_title);
        linkage_val1_text = (TextView) connectView.findViewById(R.id.val1_text);
        linkage_val2_text = (TextView) connectView.findViewById(R.id.val2_text);
        linkage_cancel = (TextView) connectView.findViewById(R.id.cancel);
        linkage_cancel.setOnClickListener(this);
        linkage_ok = (TextView) connectView.findViewById(R.id.ok);
        linkage_ok.setOnClickListener(this);
        linkage_cancel_layout = (RelativeLayout) connectView
                .findViewById(R.id.cancel_layout);
        linkage_cancel_layout.setOnClickListener(this);
        linkage_ok_layout = (RelativeLayout) connectView
                .findViewById(R.id.ok_layout);
        linkage_ok_layout.setOnClickListener(this);
        val1_cbo = (CheckBox) connectView.findViewById(R.id.val1_cbo);
        val1_cbo.setOnClickListener(this);
        val2_cbo = (CheckBox) connectView.findViewById(R.id.val2_cbo);
        val2_cbo.setOnClickListener(this);
        delete_cbo = (CheckBox) connectView.findViewById(R.id.delete_cbo);
        delete_cbo.setOnClickListener(this);
        // The step buttons use a touch listener instead of a click listener, so holding them keeps
        // stepping.
        val1_subbtn = (ImageButton) connectView.findViewById(R.id.val1_subbtn);
        val1_subbtn.setOnTouchListener(this);
        val1_addbtn = (ImageButton) connectView.findViewById(R.id.val1_addbtn);
        val1_addbtn.setOnTouchListener(this);
        val2_subbtn = (ImageButton) connectView.findViewById(R.id.val2_subbtn);
        val2_subbtn.setOnTouchListener(this);
        val2_subbtn = (ImageButton) connectView.findViewById(R.id.val2_addbtn);
        val2_subbtn.setOnTouchListener(this);
    }

    /**
     * Press-and-hold handler for the four plus and minus buttons. On ACTION_DOWN it starts a
     * worker thread that keeps posting step messages to the handler until ACTION_UP or
     * ACTION_CANCEL clears isTouchDown or a newer press starts its own thread. The values
     * themselves are changed only on the handler's thread, in handleMessage cases 11, 22, 33 and
     * 44.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 按钮被触摸或放开
        int action = event.getAction();
        final int viewId = v.getId();
        if (action == MotionEvent.ACTION_DOWN) {
            isTouchDown = true;
            // Each press restarts the delay at 500 ms. The loop subtracts 100 first, so the sleeps
            // go 400, 300, 200, 100 and 0, then -100 resets to 50, and from then on it stays at
            // 50.
            accelerationVal = 500;
            stepThread = new Thread() {
                @Override
                public void run() {
                    int i = 0;
                    // A press produces at most 99 steps, and the loop also stops when the finger
                    // lifts or a newer press replaces stepThread.
                    while (i < 99 && isTouchDown && stepThread == this) {
                        accelerationVal -= 100;
                        if (accelerationVal < 0) {
                            accelerationVal = 50;
                        }
                        // Message.obtain takes a message from the shared pool, and sendMessage
                        // hands it to the handler, which recycles it after handleMessage.
                        Message msg = Message.obtain();
                        switch (viewId) {
                            case R.id.val1_subbtn:
                                msg.what = 11;
                                // Each button id maps to one step code in handleMessage: 11 and 22
                                // change tempNum1, 33 and 44 change tempNum2.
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
                        i++;

                        try {
                            Thread.sleep(accelerationVal);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            stepThread.start();
            // Returning true for ACTION_DOWN keeps later events of the same gesture coming here,
            // so the ACTION_UP that stops the thread is received.
            return true;
        } else if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            isTouchDown = false;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // 捕捉返回事件按钮
        // Back asks to save only if something changed. Other keys are passed to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (isChanged) {
                DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        doSave();
                    }
                };
                DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                    }
                };
                AlertUtil
                        .showDialog(SceneLinkageHumSetActivity.this, getResources().getString(
                                        R.string.prompt), getResources()
                                        .getString(R.string.save_or_not_649), getResources()
                                        .getString(R.string.save), getResources()
                                        .getString(R.string.no_650), ok, no);
            } else {
                finish();
            }
            // Returning true consumes the key, so the default back handling does not also finish
            // the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void receiveMsg(Object message) {
        // Only the reply to getPlcLinklist is acted on; it is forwarded through the handler so
        // handleMessage processes it on the thread that created the handler in onCreate.
        String result = "" + message;
        if (result.endsWith("getPlcLinklist_ack")) {
            Message msg = Message.obtain();
            msg.what = 1231;
            msg.obj = "" + message;
            handler.sendMessage(msg);
        }
    }

    /**
     * A session timeout needs no action here; the progress dialog's own timeout shows the timeout
     * toast.
     */
    @Override
    public void doWhenTimeOut(IoSession session) {
    }

    /**
     * Connection events are ignored on this screen.
     */
    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {

    }

    /**
     * Broadcast intents passed to doReceive are ignored on this screen.
     */
    @Override
    public void doReceive(Intent intent) {

    }
}
