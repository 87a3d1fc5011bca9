/*
 * Lets the user pick a motion-sensor device and an optional daily time window with repeat days for
 * a scene linkage, or, for the five sensor and lock types passed as "type", edit a
 * push-notification time window. onCreate builds the header and calls initView and then initData,
 * which fills the views from the intent extras and the stored linkage rows. Taps go to onClick and
 * onTimeChanged, which update dayFlag and the time fields. doSave takes one of three paths: it
 * sends a push_timer_req, or asks a version-9 gateway for its link list (the reply goes through
 * doBack and then handleMessage), or builds the linkage command locally. The linkage paths leave
 * their command in SceneDetailNewActivity.linakgeCMD, return a result Bundle and close this screen
 * and SceneLinkageListActivity.
 */
package com.brilavel.smartknorns.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DatabaseUtils;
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
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LinkAgeTrigNumUtil;
import com.brilavel.smartknorns.commonutil.LinkageUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.commonutil.ToastUtils;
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
 * 设置情景中的人体传感器打开自动关闭
 */
public class SceneLinkageSetActivity extends RootActivity implements Handler.Callback,
        MinaListener,MinaResponseTimeOutListener,
        View.OnClickListener, TimePicker.OnTimeChangedListener,SwitchButton.OnChangedListener {
    //定时器
    private Button timer_repeat_date_1;
    private Button timer_repeat_date_2;
    private Button timer_repeat_date_3;
    private Button timer_repeat_date_4;
    private Button timer_repeat_date_5;
    private Button timer_repeat_date_6;
    private Button timer_repeat_date_7;
    /**
     * One picker is shared by the open-time and close-time fields; the text of timerset_set_title
     * decides which field onTimeChanged and the cancel button write to.
     */
    private TimePicker timePicker;
    private TextView timerset_set_cancel;
    private TextView timerset_set_ok;
    private TextView timerset_set_title;
    /**
     * Text of the field being edited, captured when the picker opens, so the cancel button can put
     * it back after onTimeChanged has already overwritten the field.
     */
    private String timeBeforeEdit = "";
    private SwitchButton timer_sbt;
    private TextView linkage_timer_opentime;
    private TextView linkage_timer_closetime;
    private TextView linkage_title;
    private TextView linkage_condition;
    private LinearLayout timer_bg_layout;
    private RelativeLayout linkage_body_layout;
    private RelativeLayout timepicker_main;
    private RelativeLayout open_layout;
    private RelativeLayout close_layout;
    private View body_line;

    /**
     * Repeat-day flags: buttons 1 to 6 toggle indexes 1 to 6 and button 7 toggles index 0. doSave
     * and handleMessage read them to build index and indexStr, and initRepeat sets them from a
     * stored repeat string.
     */
    private boolean[] dayFlag = new boolean[7];

    /**
     * Device mac used to choose the gateway path in doSave and to address that path's command.
     * initData copies it from linkageMac, choosing a version-9 device sets it, and choosing any
     * other device sets it to an empty string.
     */
    private String checkMac;
    /**
     * Progress dialog opened by doSave with a 12000 ms timeout that only shows a toast; the
     * success paths and some error paths dismiss it.
     */
    private SuperProgressDialog myDialog;
    /**
     * Created in onCreate with this activity as its callback, so posted messages are handled by
     * handleMessage on the thread that created it; doBack posts the what == 123 message here.
     */
    private Handler handler;
    /**
     * Given to every Smart2Thread this screen starts, together with this activity as listener and
     * timeout listener.
     */
    private MinaHandler minaHandler;

    /**
     * Mac read from NetUtil; passed to Smart2Thread only on the getPlcLinklist query path.
     */
    private String phoneMac;

    private String sceneId;

    /**
     * Devices listed in the sensor-choice dialog; after filtering, index i matches items[i], so
     * the index the dialog reports selects the device.
     */
    private ShortCutModel[] devices;

    /**
     * Trigger number of the sensor condition: read from the stored linkage in initData, newly
     * allocated when another non-gateway device is chosen, or found from the gateway's free slots
     * in handleMessage.
     */
    private String trigNum;
    /**
     * Trigger number of the timer condition; kept from the stored linkage when one exists,
     * otherwise allocated by LinkageUtil.getTrigNum at save time. The value "none" means no number
     * was free.
     */
    private String timerTrigNum;
    /**
     * Value sent as the second field of the sensor condition on the gateway path; it comes from
     * the stored linkage or from the chosen node's short address, and the gateway save stops with
     * a toast while it is null or empty.
     */
    private String val1;
    /**
     * Set by every click that reaches onClick; while true, the back actions ask whether to save
     * before leaving.
     */
    private boolean isChanged;

    /**
     * Device mac taken from the "mac" extra only when a push timer is saved.
     */
    private String mac;

    /**
     * Value of the "type" extra; "body", "door", "yg", "smartLock" and "smartLockAlarm" switch the
     * screen to push-timer mode in initData and doSave.
     */
    private String type;

    /**
     * Mac of the sensor used on the local save path; an empty value makes doSave show the "select
     * a sensor" toast instead of saving.
     */
    private String linkageMac = "";
    private String linkagePwd = "";
    
    /**
     * Analytics resume call; an exception is printed rather than allowed to stop the activity from
     * resuming.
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
     * Paired with the analytics call in onResume; this one is not wrapped in a try.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Only on versions up to Honeycomb is the background set: the half_mainbg bitmap is wrapped in
     * a BitmapDrawable and applied to timerset_mainbg.
     */
    protected void initBg() {
        // 初始化背景
        LinearLayout wrapLayout = (LinearLayout) this.findViewById(R.id.timerset_mainbg);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            BitmapUtil.makeBitMap(this.getResources(), R.drawable.mainbg);
        } else {
            Bitmap b = BitmapUtil.makeBitMap(this.getResources(), R.drawable.half_mainbg);
            wrapLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), b));
        }
    }

    /**
     * Finds the views, registers this activity as the listener for clicks, time changes and the
     * switch, and fills both time fields with default times. It must run before initData, which
     * writes stored values into these views.
     */
    protected void initView() {
        initBg();
        timePicker = (TimePicker) findViewById(R.id.tpPicker);
        timePicker.setIs24HourView(true);

        //定时
        timer_bg_layout = (LinearLayout) findViewById(R.id.timer_bg_layout);
        timer_sbt = (SwitchButton) findViewById(R.id.timer_sbt);
        body_line = (View) findViewById(R.id.body_line);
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
        // setCompoundDrawables draws a drawable at its current bounds, so each icon is given its
        // intrinsic size first; the title gets the body icon on the left and the condition the
        // unchecked mark on the right.
        Resources res = getResources();
        Drawable drawable = res.getDrawable(R.drawable.linkage_detail_body_pressed);
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        linkage_title.setCompoundDrawables(drawable,null,null,null);
        linkage_condition = (TextView) findViewById(R.id.linkage_condition);
        Drawable drawable2 = res.getDrawable(R.drawable.linkage_set_check);
        drawable2.setBounds(0,0,drawable2.getMinimumWidth(),drawable2.getMinimumHeight());
        linkage_condition.setCompoundDrawables(null,null,drawable2,null);
        timePicker.setOnTimeChangedListener(SceneLinkageSetActivity.this);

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
        // Default window: open is now plus two minutes and close is ten minutes after that.
        // Calendar carries across midnight, so 23:55 gives 23:57 and 00:07.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.add(Calendar.MINUTE,2);
        int c_hour = calendar.get(Calendar.HOUR_OF_DAY);
        int c_minute = calendar.get(Calendar.MINUTE);
        // Hours and minutes are zero-padded to "HH:mm" (9:05 becomes "09:05"), because onClick
        // splits these fields on ":" and doSave compares them as strings.
        linkage_timer_opentime.setText(new StringBuilder()
                .append((c_hour < 10) ? "0" + c_hour : c_hour)
                .append(":")
                .append((c_minute < 10) ? "0" + c_minute : c_minute));
        calendar.add(Calendar.MINUTE,10);
        int c_hour2 = calendar.get(Calendar.HOUR_OF_DAY);
        int c_minute2 = calendar.get(Calendar.MINUTE);
        linkage_timer_closetime.setText(new StringBuilder()
                .append((c_hour2 < 10) ? "0" + c_hour2 : c_hour2)
                .append(":")
                .append((c_minute2 < 10) ? "0" + c_minute2 : c_minute2));
        // The picker starts at the default open time.
        timePicker.setCurrentHour(c_hour);  //设置当前小时
        timePicker.setCurrentMinute(c_minute);  //设置当前分钟
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_linkage_set);
        // set status bar color
        StatusBarUtil.setColor(this,
                getResources().getColor(R.color.bamboo_green), 77);
        // initCommonHeader provides the header widgets; the right button loses its background
        // image so its "complete" text shows, and a tap on it runs doSave.
        initCommonHeader();
        commonheadertitle.setText(getResources().getString(R.string.rt_module));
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
            public void onClick(View v) {
                // With unsaved changes the dialog offers Save, which runs doSave and leaves
                // closing to that method's own paths, or No, which closes without saving; with no
                // changes the screen just closes.
                if(isChanged){
                    DialogInterface.OnClickListener onYes = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            doSave();
                        }
                    };
                    DialogInterface.OnClickListener onNo = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                        }
                    };
                    AlertUtil.showDialog(SceneLinkageSetActivity.this,
                            getResources().getString(R.string.prompt),
                            getResources().getString(R.string.save_or_not_649),
                            getResources().getString(R.string.save),
                            getResources().getString(R.string.no_650), onYes, onNo);
                } else {
                    finish();
                }
            }
        });
        // Both handlers must exist before any save starts, since every Smart2Thread gets
        // minaHandler and the gateway query also gets handler and phoneMac.
        handler = new Handler(this);
        minaHandler = new MinaHandler(this, this);
        phoneMac = NetUtil.getMacAddress(this);

        // Reset before initView and initData, which only set views and do not mark the screen as
        // changed.
        isChanged = false;
        initView();
        initData();
    }
    
    /**
     * Reads the intent extras and fills the screen either from a push-timer setting or from the
     * stored rows of an existing scene linkage; it returns early, keeping the defaults from
     * initView, when nothing is stored.
     */
    protected void initData() {
        Bundle b = new Bundle();
        b = this.getIntent().getExtras();
        type = b.getString("type");
        // Push-timer mode: the title changes and the sensor-choice row and its divider are hidden,
        // since the device is fixed by the extras.
        if(type!=null && ("body".equals(type)|| "door".equals(type) || "yg".equals(type) || "smartLock".equals(type) || "smartLockAlarm".equals(type))){
            commonheadertitle.setText(getResources().getString(R.string.push_time_1390));
            linkage_body_layout.setVisibility(View.GONE);
            body_line.setVisibility(View.GONE);
            String bodytimer = b.getString("bodyTimer");
            // The "bodyTimer" extra equals the localized all-day text when no window is set; the
            // switch then stays off and the default times remain.
            if(getResources().getString(R.string.all_day).equals(bodytimer)){
                return;
            }else{
                // Otherwise bodyTimer is "open-close", for example "08:00-18:30" gives open 08:00
                // and close 18:30; "repeat" is converted by TimerUtil.getRepart into the digit
                // string that initRepeat reads.
                timer_sbt.setChecked(true);
                String openTime = bodytimer.split("-")[0];
                String closeTime = bodytimer.split("-")[1];
                String repart = b.getString("repeat");
                timer_bg_layout.setVisibility(View.VISIBLE);
                linkage_timer_opentime.setText(openTime);
                linkage_timer_closetime.setText(closeTime);
                initRepeat(TimerUtil.getRepart(repart).getIndexStr());
                return;
            }
        }
        sceneId = b.getString("sceneId");
        // A missing or empty sceneId means a new linkage, so nothing is loaded.
        if (sceneId == null || "".equals(sceneId)) {
            return;
        } else {
            // The scene id is quoted with sqlEscapeString before being put into the where clause
            // passed to the DAO.
            List<LinkageDetailModel> models = LinkageDetailDao
                    .getLinkageBySearch(this, "linkageId=" + DatabaseUtils.sqlEscapeString(sceneId));

            // Keeps the trigger number of the stored sensor condition, so saving the same sensor
            // reuses it.
            trigNum = LinkageUtil.getLinkageBodyInfo(models).getTrignum();
            if (models != null && models.size() > 0) {
                // The first row supplies val1 and the device mac, from which LinkageUtil.getMac
                // with ":body" gives the sensor mac; checkMac receives the same mac so a stored
                // gateway device takes the gateway path in doSave.
                LinkageDetailModel lDM = models.get(0);
                val1 = lDM.getVal1();
                String tmpMac = lDM.getMac();
                linkageMac = LinkageUtil.getMac(tmpMac,":body");
                checkMac = linkageMac;
                linkagePwd = DataUtil.getDevicePWD(this,linkageMac);
                DeviceModel dm = DeviceDao.getDeviceByMac(this,linkageMac);
                // Only a device known to the DAO marks the condition as chosen and shows its name;
                // otherwise linkageMac is cleared, so doSave asks the user to pick a sensor.
                if (dm != null) {
                    Resources res = getResources();
                    Drawable drawable = res.getDrawable(R.drawable.linkage_set_check_pressed);
                    drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    linkage_condition.setCompoundDrawables(null,null,drawable,null);
                    String name2 = getResources().getString(
                            R.string.human_body_sensor_1316)
                            + dm.getName() + "）";
                    linkage_title.setText(name2);
                    LinkageTempModel model = LinkageUtil.getLinkageTimer(models);
                    if (model != null) {
                        timerTrigNum = model.getTrignum();
                        // A stored timer result holds two parts separated by ",", the open and
                        // close values, which LinkageUtil.getTimer turns into display times; a
                        // non-empty result turns the switch on and restores the repeat days.
                        String timer = model.getResult();
                        if (timer != null && !"".equals(timer)) {
                            timer_sbt.setChecked(true);
                            String time = timer.split(",")[0];
                            String time2 = timer.split(",")[1];
                            String openTime = LinkageUtil.getTimer(time);
                            String closeTime = LinkageUtil.getTimer(time2);
                            String repart = model.getRepart();
                            timer_bg_layout.setVisibility(View.VISIBLE);
                            linkage_timer_opentime.setText(openTime);
                            linkage_timer_closetime.setText(closeTime);
                            initRepeat(TimerUtil.getRepart(repart).getIndexStr());
                        }
                    }
                } else {
                    linkageMac = "";
                }
            }
        }
    }

    /**
     * Validates lock windows, opens the progress dialog and then sends the push timer, queries the
     * gateway, or builds the linkage command locally, depending on type and on the version of the
     * device at checkMac.
     */
    private void doSave(){
        if ("smartLock".equals(type) ||"smartLockAlarm".equals(type)) {
            // For locks the times are compared as numbers with ":" removed: "08:30" to "18:00"
            // gives 830 < 1800 and passes, while equal times or open after close show an error and
            // stop.
            String openTime = linkage_timer_opentime.getText().toString().replace(":","");
            String closeTime = linkage_timer_closetime.getText().toString().replace(":","");
            if (Integer.parseInt(openTime) >= Integer.parseInt(closeTime)) {
                ToastUtils.showShort(this, getResources().getString(R.string.door_lock_time_setting_error));
                return;
            }
        }
        DeviceModel deviceModel = DeviceDao.getDeviceByMac(this, checkMac);
        // Version-9 devices need the gateway's current link list before a trigger number can be
        // picked, so only a query is sent here and handleMessage finishes the save when the reply
        // comes.
        if (deviceModel != null && deviceModel.getVersion() == 9) {
            myDialog = ShowDialogUtil.showSuperProgressDiaglog(this, getResources().getString(R.string.title_alert),
                    getResources().getString(R.string.loading),
                    12000, new SuperProgressDialog.OnTimeOutListener() {

                        @Override
                        public void onTimeOut(SuperProgressDialog p) {
                            Toast.makeText(SceneLinkageSetActivity.this, ""+getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                        }
                    });
            // Without val1 there is no sensor value to send, so the dialog is closed and the user
            // is asked to pick a sensor.
            if(val1 == null || "".equals(val1)) {
                if (myDialog != null)
                    myDialog.dismiss();
                Toast.makeText(this,getResources().getString(R.string.select_human_body_sensor_device_1391),Toast.LENGTH_LONG).show();
                return;
            }
            //进行通讯
            String smackTo = checkMac + "@" + "getPlcLinklist." + CommonMap.XMPPSERVERADDRESS;
            // The query is five "%"-separated fields: "wan_phone", the device mac, its password,
            // "check" and "getPlcLinklist"; it goes to the device mac at the getPlcLinklist XMPP
            // address.
            String msg = "wan_phone" + "%" + checkMac + "%" + DataUtil.getDevicePWD(SceneLinkageSetActivity.this,checkMac) + "%" + "check" + "%" + "getPlcLinklist";
            Smart2Thread s2t = new Smart2Thread(msg,smackTo,this,phoneMac,handler,deviceModel,"getPlcLinklist",minaHandler);
            s2t.start();
        } else {
            myDialog = ShowDialogUtil.showSuperProgressDiaglog(this, getResources().getString(R.string.title_alert),
                    getResources().getString(R.string.loading),
                    12000, new SuperProgressDialog.OnTimeOutListener() {

                        @Override
                        public void onTimeOut(SuperProgressDialog p) {
                            Toast.makeText(SceneLinkageSetActivity.this, ""+getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                        }
                    });
            // index takes the first selected day (dayFlag[0] gives 8, index i gives i + 1) and
            // indexStr lists i + 1 for every selected day. With dayFlag[0] and dayFlag[2] set:
            // index 8, indexStr ",1,3", trimmed to "1,3".
            boolean check = false;
            int index = 0;
            String indexStr = "";
            for(int i = 0; i < 7; i ++) {
                if(dayFlag[i] && !check) {
                    if(i == 0) {
                        index = 8;
                    } else {
                        index = i + 1;
                    }
                    check = true;
                }
                if(dayFlag[i]) {
                    indexStr = indexStr + ","+ (i+1);
                }
            }
            // With no day selected, check stays false, index stays 0 and indexStr becomes "0";
            // otherwise the leading comma is removed.
            if(!check) {
                indexStr = "0";
            } else {
                indexStr = indexStr.substring(1);
            }

            // Splitting the "yyyy-MM-dd-HH:mm:ss" text on "-" gives four parts, and part 3 is the
            // current time as "HH:mm:ss", for example "14:05:30".
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());
            String Str =formatter.format(curDate );
            String str[] = Str.split("-");
            String time = str[3];
            String openTime = "" + linkage_timer_opentime.getText();
            String closeTime = "" + linkage_timer_closetime.getText();
            String timer = TimerUtil.getDateForLinkage(index,openTime,check);
            String timerAfter = TimerUtil.getDateForLinkageAfter(index, closeTime, check,timer);
            // The comparison is on strings, which works because both sides are zero-padded. With
            // open "09:00", close "10:00" and now "14:05:30", both times are earlier than now and
            // open comes before close, so TimerUtil.getDate replaces the getDateForLinkage values.
            if(openTime.compareTo(time)<0 && closeTime.compareTo(time)<0 && openTime.compareTo(closeTime)<0){
                timer = TimerUtil.getDate(index,openTime,check);
                timerAfter = TimerUtil.getDate(index, closeTime, check,timer);
            }
            Bundle bundles = new Bundle();
            bundles = this.getIntent().getExtras();
            // Push-timer save: the parameters are joined with "#" into
            // "type#timer#timerAfter#indexStr#set" (or "unset" when the switch is off) inside a
            // "wan_phone%mac%pwd%...%push_timer_req" message. No Handler is passed, and the screen
            // closes when doBack sees a reply ending in push_timer_resp.
            if(type!=null  && ("body".equals(type)|| "door".equals(type) || "yg".equals(type) || "smartLock".equals(type) || "smartLockAlarm".equals(type))) {
                mac = bundles.getString("mac");
                String pwd = bundles.getString("pwd");
                String isCheck;
                if (timer_sbt.getChecked()) {
                    isCheck = "set";
                }else{
                    isCheck = "unset";
                }
                String msg = "wan_phone%"+mac+"%"+pwd+"%"+type+"#"+timer+"#"+timerAfter+"#"+indexStr+"#"+isCheck+"%push_timer_req";
                LogUtil.logMsg(this, "======savePushTimer=======" + msg);
                String smackTo = mac + "@" + "savePushTimer." + CommonMap.XMPPSERVERADDRESS;
                Smart2Thread s2t = new Smart2Thread(msg, smackTo, this, "", null, null, "savePushTimer", minaHandler);
                s2t.start();
            } else if (linkageMac != null && !"".equals(linkageMac)) {
                LinkageTempModel linkageModel = new LinkageTempModel();
                LinkageUtil lu = new LinkageUtil();
                String timerPart = "";
                String detail = "";
                Bundle b = new Bundle();
                // The timer part is built only while the switch is on; timerTrigNum is allocated
                // for linkageMac if none is stored, and "none" means no number is free, so the
                // save stops with a toast.
                if(timer_sbt.getChecked()){  //更新定时信息
                    if(timerTrigNum== null || "".equals(timerTrigNum)) {
                        timerTrigNum = LinkageUtil.getTrigNum(this,0,false,true,linkageMac);
                    }
                    if("none".equals(timerTrigNum)){
                        if (myDialog != null)
                            myDialog.dismiss();
                    	Toast.makeText(this, getResources().getString(R.string.linkage_trigger_conditions_too_more_1341),
                                Toast.LENGTH_LONG).show();
                        return;
                    }else{
                        timerPart = "%" + lu.getLinkageChange(LinkageUtil.setLinkageTemp(linkageModel,timerTrigNum,timer,timerAfter,indexStr,"set"),linkageMac,linkagePwd);
                        // The detail text shown by the caller is the time label, "open-close" and
                        // a full-width space, for example label + "08:00-18:30" + space, and the
                        // sensor-open text is appended after it.
                        String linkageDetail = getResources().getString(R.string.time_654) + openTime+"-"+closeTime + "　";
                        detail = linkageDetail;
                        b.putString("linkageRepeat",indexStr);
                    }
                }
                detail = detail + getResources().getString(
                        R.string.sensor_open_1318);
                LinkageTempModel linkageTemp = new LinkageTempModel();
                // The sensor condition uses trigNum with "none" in the other three fields. num
                // begins with "%", which substring(1) removes before it is placed between the
                // fixed markers of linakgeCMD.
                String num = timerPart + "%" + lu.getLinkageChange(LinkageUtil.setLinkageTemp(linkageTemp,trigNum,"none","none","none","set"),linkageMac,linkagePwd);
                if("".equals(num)) {
                    return;
                } else {
                    // The command is stored in a static field of SceneDetailNewActivity rather
                    // than in the result Bundle, so that activity reads it from there.
                    SceneDetailNewActivity.linakgeCMD = "wan_phone%%%linkageNumForSave%%%" + num.substring(1) + "%%%linkageSendMSGForSave%%%linkage";
                    LogUtil.logMsg(this, "=============" + SceneDetailNewActivity.linakgeCMD);
                    if (myDialog != null)
                        myDialog.dismiss();
                    DeviceModel dm = DeviceDao.getDeviceByMac(this, linkageMac);
                    String name2 = getResources().getString(
                            R.string.human_body_sensor_1316)
                            + dm.getName() + "）";
                    // The Bundle carries linkageDetail, linkageTitle, deviceMac and dotype "body",
                    // plus linkageRepeat when a timer was added; setResult is called before both
                    // activities are finished so the result reaches the caller.
                    b.putString("linkageDetail", detail);
                    b.putString("linkageTitle", name2);
                    b.putString("deviceMac", linkageMac);
                    b.putString("dotype", "body");
                    Intent intent = new Intent();
                    intent.putExtras(b);
                    setResult(RESULT_OK, intent);
                    SceneLinkageListActivity.sceneLinkageListActivity.finish();
                    finish();
                }
            } else {
                if(myDialog!=null)
                    myDialog.dismiss();
                Toast.makeText(this, getResources().getString(R.string.select_human_body_sensor_device_1391),
                        Toast.LENGTH_LONG).show();
            }
        }
    }
    
    
    /**
     * Writes the picker value into the field named by the picker's title, zero-padded: hour 7 and
     * minute 5 become "07:05". The field changes immediately, which is why cancel must restore
     * timeBeforeEdit.
     */
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        if(getResources().getString(R.string.timerset_open).equals(timerset_set_title.getText())){
            linkage_timer_opentime.setText(new StringBuilder()
                    .append((hourOfDay < 10) ? "0" + hourOfDay : hourOfDay)
                    .append(":")
                    .append((minute < 10) ? "0" + minute : minute));
        }else{
            linkage_timer_closetime.setText(new StringBuilder()
                    .append((hourOfDay < 10) ? "0" + hourOfDay : hourOfDay)
                    .append(":")
                    .append((minute < 10) ? "0" + minute : minute));
        }
    }
    /**
     * Every click handled here sets isChanged first, including the picker's OK and cancel, so any
     * of them makes back ask to save.
     */
    @Override
    public void onClick(View v) {
        isChanged = true;
        switch (v.getId()) {
            case R.id.linkage_body_layout:
                List<ShortCutModel> devices_body = null;
                // Candidate sensors come from ShortcutDao; a shortcut is offered only if its
                // device exists, its auth flag is not "n" and it is not marked offline.
                devices_body = ShortcutDao.getShortcutForLinkage_rt(SceneLinkageSetActivity.this);
                if(devices_body!=null && devices_body.size() > 0){
                    String[] items;
                    items = new String[devices_body.size()];
                    devices = new ShortCutModel[devices_body.size()];
                    // Rejected entries leave null slots, which the next loops drop. For example,
                    // with three shortcuts and the second offline, devices becomes [s0, s2] and
                    // items [t0, t2], so dialog choice 1 selects s2.
                    for (int i=0;i<devices_body.size();i++) {
                        DeviceModel deviceModel = DeviceDao.getDeviceByMac(this, devices_body.get(i).getDeviceMac());
                        if(deviceModel != null && !"n".equals(deviceModel.getIsAuth()) && deviceModel.getIsOnline() != CommonMap.DEVICEISONLINE_OFFLINE && devices_body.get(i) != null) {
                            devices[i] = devices_body.get(i);
                            items[i] = devices_body.get(i).getTitle();
                        }
                    }
                    List<ShortCutModel> list = new ArrayList<ShortCutModel>();
                    for (int j=0;j<devices.length;j++) {
                        if(devices[j] != null) {
                            list.add(devices[j]);
                        }
                    }
                    devices = list.toArray(new ShortCutModel[list.size()]);
                    items = new String[devices.length];
                    for (int j=0;j<devices.length;j++) {
                        items[j] = devices[j].getTitle();
                    }
                    // If every shortcut was rejected, the same "device not found" dialog as for an
                    // empty list is shown; its second button opens the page returned by
                    // DataUtil.getShopURL.
                    if(devices == null || devices.length < 1) {
                        DialogInterface.OnClickListener onYes = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                            }
                        };
                        DialogInterface.OnClickListener onNo = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                DataUtil.openWeb(SceneLinkageSetActivity.this, DataUtil.getShopURL(SceneLinkageSetActivity.this, "renti"));
                            }
                        };
                        AlertUtil.showDialog(SceneLinkageSetActivity.this,
                                getResources().getString(R.string.prompt),
                                getResources().getString(R.string.device_not_found_1357),
                                getResources().getString(R.string.auto_ok),
                                getResources().getString(R.string.buy_it_now_785), onYes, onNo);
                        return;
                    }
                    // Records the checked row of the single-choice list; btnListener reads it with
                    // getWhich when the dialog's button is pressed.
                    final ChoiceOnClickListener chooseListener = new ChoiceOnClickListener();
                    DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            String deviceMac = devices[chooseListener.getWhich()].getDeviceMac();
                            DeviceModel deviceModel = DeviceDao.getDeviceByMac(SceneLinkageSetActivity.this, deviceMac);
                            // Gateway device: only checkMac, the password, val1 (the short address
                            // of the node whose long address is the shortcut's plugin mac) and the
                            // title are set. linkageMac and trigNum stay unchanged because the
                            // trigger number is picked in handleMessage.
                            if (deviceModel != null && deviceModel.getVersion() == 9) {
                                checkMac = deviceMac;
                                linkagePwd = DataUtil.getDevicePWD(SceneLinkageSetActivity.this,checkMac);
                                String defaultNodeLongAddress = devices[chooseListener.getWhich()].getPluginMac();
                                DeviceNodeModel deviceNodeModel = DeviceNodeDao.findDeviceNodeByLongAddress(SceneLinkageSetActivity.this,checkMac,defaultNodeLongAddress);
                                if (deviceNodeModel != null) {
                                    val1 = deviceNodeModel.getNodeShortAdress();
                                }
                                DeviceModel dm = DeviceDao.getDeviceByMac(SceneLinkageSetActivity.this,deviceMac);
                                String name = getResources().getString(
                                        R.string.human_body_sensor_1316)
                                        + dm.getName() + "）";
                                linkage_title.setText(name);
                                Resources res = getResources();
                                Drawable drawable = res.getDrawable(R.drawable.linkage_set_check_pressed);
                                drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                                linkage_condition.setCompoundDrawables(null,null,drawable,null);
                            } else {
                                checkMac = "";
                                if(!deviceMac.equals(linkageMac)) {
                                    trigNum = LinkageUtil.getTrigNum(SceneLinkageSetActivity.this,1,true,true,deviceMac);
                                }
                                // "none" means the device has no free trigger number; the toast
                                // appears and the choice is not applied, so linkageMac and the
                                // title keep their earlier values.
                                if("none".equals(trigNum)) {
                                    Toast.makeText(SceneLinkageSetActivity.this,
                                            getResources().getString(R.string.body_sensor_conditions_too_more_1392),
                                            Toast.LENGTH_LONG).show();
                                    return;
                                }
                                linkageMac = deviceMac;
                                linkagePwd = DataUtil.getDevicePWD(SceneLinkageSetActivity.this,linkageMac);
                                DeviceModel dm = DeviceDao.getDeviceByMac(SceneLinkageSetActivity.this,deviceMac);
                                String name = getResources().getString(
                                        R.string.human_body_sensor_1316)
                                        + dm.getName() + "）";
                                linkage_title.setText(name);
                                Resources res = getResources();
                                Drawable drawable = res.getDrawable(R.drawable.linkage_set_check_pressed);
                                drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                                linkage_condition.setCompoundDrawables(null,null,drawable,null);
                            }
                        }
                    };
                    LinkageUtil.getBuilder(SceneLinkageSetActivity.this,
                            getResources().getString(R.string.select_device_1350),
                            items, btnListener,chooseListener);
                }else{
                    DialogInterface.OnClickListener onYes = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    };
                    DialogInterface.OnClickListener onNo = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            DataUtil.openWeb(SceneLinkageSetActivity.this, DataUtil.getShopURL(SceneLinkageSetActivity.this, "renti"));
                        }
                    };
                    AlertUtil.showDialog(SceneLinkageSetActivity.this,
                            getResources().getString(R.string.prompt),
                            getResources().getString(R.string.device_not_found_1357),
                            getResources().getString(R.string.auto_ok),
                            getResources().getString(R.string.buy_it_now_785), onYes, onNo);
                }
                break;
            // Opens the shared picker for the open time: the title tells onTimeChanged and cancel
            // which field to write, timeBeforeEdit keeps the current text, and the "HH:mm" text is
            // split into hour and minute for the picker.
            case R.id.open_layout:
            case R.id.linkage_timer_opentime:
                timePicker.setVisibility(View.VISIBLE);
                timepicker_main.setVisibility(View.VISIBLE);
                timerset_set_title.setText(getResources().getString(R.string.timerset_open));                
                String str = linkage_timer_opentime.getText()+"";
                timeBeforeEdit = str;
                int h = Integer.parseInt(str.split(":")[0]);
                int m = Integer.parseInt(str.split(":")[1]);
 
                timePicker.setCurrentHour(h);  //设置当前小时
                timePicker.setCurrentMinute(m);
                break;
            // Same as the open-time case, but for the close-time field and its title.
            case R.id.close_layout:
            case R.id.linkage_timer_closetime:
                timePicker.setVisibility(View.VISIBLE);
                timepicker_main.setVisibility(View.VISIBLE);
                timerset_set_title.setText(getResources().getString(R.string.timerset_close));                
                String str2 = linkage_timer_closetime.getText()+"";
                timeBeforeEdit = str2;
                int h2 = Integer.parseInt(str2.split(":")[0]);
                int m2 = Integer.parseInt(str2.split(":")[1]);

                timePicker.setCurrentHour(h2);  //设置当前小时
                timePicker.setCurrentMinute(m2);
                break;
            // Buttons 1 to 6 toggle dayFlag[1] to dayFlag[6] and switch the background between the
            // normal and pressed drawables to show the state.
            case R.id.timer_repeat_date_1:
            if(dayFlag[1]){
                timer_repeat_date_1.setBackgroundResource(R.drawable.timer_repart_bg);
                dayFlag[1] = false;
            }else{
                timer_repeat_date_1.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
                dayFlag[1] = true;
            }
                break;
            case R.id.timer_repeat_date_2:
            if(dayFlag[2]){
                timer_repeat_date_2.setBackgroundResource(R.drawable.timer_repart_bg);
                dayFlag[2] = false;
            }else{
                timer_repeat_date_2.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
                dayFlag[2] = true;
            }
                break;
            case R.id.timer_repeat_date_3:
            if(dayFlag[3]){
                timer_repeat_date_3.setBackgroundResource(R.drawable.timer_repart_bg);
                dayFlag[3] = false;
            }else{
                timer_repeat_date_3.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
                dayFlag[3] = true;
            }
                break;
            case R.id.timer_repeat_date_4:
            if(dayFlag[4]){
                timer_repeat_date_4.setBackgroundResource(R.drawable.timer_repart_bg);
                dayFlag[4] = false;
            }else{
                timer_repeat_date_4.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
                dayFlag[4] = true;
            }
                break;
            case R.id.timer_repeat_date_5:
            if(dayFlag[5]){
                timer_repeat_date_5.setBackgroundResource(R.drawable.timer_repart_bg);
                dayFlag[5] = false;
            }else{
                timer_repeat_date_5.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
                dayFlag[5] = true;
            }
                break;
            case R.id.timer_repeat_date_6:
            if(dayFlag[6]){
                timer_repeat_date_6.setBackgroundResource(R.drawable.timer_repart_bg);
                dayFlag[6] = false;
            }else{
                timer_repeat_date_6.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
                dayFlag[6] = true;
            }
                break;
            // Button 7 toggles dayFlag[0], which the save code turns into index 8 when it is the
            // first selected day and into "1" in indexStr.
            case R.id.timer_repeat_date_7:
            if(dayFlag[0]){
                timer_repeat_date_7.setBackgroundResource(R.drawable.timer_repart_bg);
                dayFlag[0] = false;
            }else{
                timer_repeat_date_7.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
                dayFlag[0] = true;
            }
                break;
            // OK only hides the picker. The field was already updated live by
            // onTimeChanged; cancel puts back the time it had when the picker opened.
            case R.id.timerset_set_ok:
                timepicker_main.setVisibility(View.GONE);
                timePicker.setVisibility(View.GONE);
                break;
            // The field is restored from timeBeforeEdit because onTimeChanged has already written
            // the picked time into it.
            case R.id.timerset_set_cancel:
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

    /**
     * Sets up the alternate header: its title tap and its back button show the same save prompt as
     * the common header when isChanged is true, and its right button calls doSave.
     */
    @Override
    public void initHongMiHeader() {
        TextView hongmi_header_title = (TextView) this
                .findViewById(R.id.hongmi_header_title);
        hongmi_header_title.setText(getResources().getString(R.string.rt_module));
        hongmi_header_title.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(isChanged){
                    DialogInterface.OnClickListener onYes = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            doSave();
                        }
                    };
                    DialogInterface.OnClickListener onNo = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                        }
                    };
                    AlertUtil.showDialog(SceneLinkageSetActivity.this,
                            getResources().getString(R.string.prompt),
                            getResources().getString(R.string.save_or_not_649),
                            getResources().getString(R.string.save),
                            getResources().getString(R.string.no_650), onYes, onNo);
                } else {
                    finish();
                }
            }
        });
        ImageButton hongmi_header_back = (ImageButton) this
                .findViewById(R.id.hongmi_header_back);
        // The touch listener returns true, so the event is consumed and the back button gets no
        // normal click; the prompt is reached only when the touch is released.
        hongmi_header_back.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if(arg1.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }
                if(isChanged){
                    DialogInterface.OnClickListener onYes = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            doSave();
                        }
                    };
                    DialogInterface.OnClickListener onNo = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                        }
                    };
                    AlertUtil.showDialog(SceneLinkageSetActivity.this,
                            getResources().getString(R.string.prompt),
                            getResources().getString(R.string.save_or_not_649),
                            getResources().getString(R.string.save),
                            getResources().getString(R.string.no_650), onYes, onNo);
                }else{
                    finish();
                }
                return true;
            }
        });
        ImageButton header_right_btn = (ImageButton) this.findViewById(R.id.hongmi_header_rightbtn);
        header_right_btn.setImageResource(R.drawable.complete_button);
        header_right_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                doSave();
            }
        });
    }
    
    /**
     * Pulls the "msgBody" extra from a received intent and passes it to doBack.
     */
    public void doReceive(Intent intent) {
        String msg = intent.getStringExtra("msgBody");
        doBack(msg);
    }

    /**
     * Shows or hides the timer panel; doSave reads getChecked separately to choose "set" or
     * "unset" and to decide whether a timer condition is added.
     */
    @Override
    public void OnChanged(SwitchButton switchButton, boolean checkState) {
        if (checkState) {
            timer_bg_layout.setVisibility(View.VISIBLE);
        } else {
            timer_bg_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets dayFlag and the button backgrounds from a repeat digit string. "9" selects all seven
     * days; "1,3" selects dayFlag[1] and dayFlag[3]; "8" contains none of the digits tested, so
     * every day ends up cleared.
     */
    private void initRepeat(String indexStr) {
        // The first day is checked for "8" before the contains("1") test; every later day is
        // tested only for its digit or "9", with "0" mapping to dayFlag[0] and button 7.
        if(indexStr.equals("8")) {
            timer_repeat_date_1.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[1] = false;
        }else if(indexStr.contains("1") || indexStr.equals("9")){
            timer_repeat_date_1.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[1] = true;
        }else{
            timer_repeat_date_1.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[1] = false;
        }

        if(indexStr.contains("2") || "9".equals(indexStr)){
            timer_repeat_date_2.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[2] = true;
        }else{
            timer_repeat_date_2.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[2] = false;
        }

        if(indexStr.contains("3") || "9".equals(indexStr)){
            timer_repeat_date_3.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[3] = true;
        }else{
            timer_repeat_date_3.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[3] = false;
        }

        if(indexStr.contains("4") || "9".equals(indexStr)){
            timer_repeat_date_4.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[4] = true;
        }else{
            timer_repeat_date_4.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[4] = false;
        }

        if(indexStr.contains("5") || "9".equals(indexStr)){
            timer_repeat_date_5.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[5] = true;
        }else{
            timer_repeat_date_5.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[5] = false;
        }

        if(indexStr.contains("6") || "9".equals(indexStr)){
            timer_repeat_date_6.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[6] = true;
        }else{
            timer_repeat_date_6.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[6] = false;
        }

        if(indexStr.contains("0") || "9".equals(indexStr)){
            timer_repeat_date_7.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[0] = true;
        }else{
            timer_repeat_date_7.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[0] = false;
        }
    }

    /**
     * Connection events need no handling on this screen.
     */
    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {
    }

    /**
     * A socket message is turned into text and handled the same way as an intent message.
     */
    @Override
    public void receiveMsg(Object message) {
        doBack(""+message);
    }

    /**
     * Nothing happens here; a save that gets no reply ends with the progress dialog's own 12000 ms
     * timeout toast.
     */
    @Override
    public void doWhenTimeOut(IoSession ioSession) {

    }

    /**
     * Finishes a gateway save when doBack posts a getPlcLinklist_ack reply as what 123; the day,
     * index and time values are rebuilt exactly as in doSave. Returns false on every path.
     */
    @Override
    public boolean handleMessage(Message msg) {
        String message = ""+msg.obj;
        if(msg.what == 123){
            if(myDialog!=null)
                myDialog.dismiss();

            boolean check = false;
            int index = 0;
            String indexStr = "";
            for(int i = 0; i < 7; i ++) {
                if(dayFlag[i] && !check) {
                    if(i == 0) {
                        index = 8;
                    } else {
                        index = i + 1;
                    }
                    check = true;
                }
                if(dayFlag[i]) {
                    indexStr = indexStr + ","+ (i+1);
                }
            }
            if(!check) {
                indexStr = "0";
            } else {
                indexStr = indexStr.substring(1);
            }

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());
            String Str =formatter.format(curDate );
            String str[] = Str.split("-");
            String time = str[3];
            String openTime = "" + linkage_timer_opentime.getText();
            String closeTime = "" + linkage_timer_closetime.getText();
            String timer = TimerUtil.getDateForLinkage(index,openTime,check);
            String timerAfter = TimerUtil.getDateForLinkageAfter(index, closeTime, check,timer);
            if(openTime.compareTo(time)<0 && closeTime.compareTo(time)<0 && openTime.compareTo(closeTime)<0){
                timer = TimerUtil.getDate(index,openTime,check);
                timerAfter = TimerUtil.getDate(index, closeTime, check,timer);
            }

            // The reply must have at least four "%"-separated fields, or indexing it throws; field
            // 3 is a list of entries separated by "&", each starting with a trigger number
            // followed by "#".
            String kitStr = message.split("%")[3];
            String[] kits = kitStr.split("&");
            // A reply containing "%%" sets trigNum to the fixed value "49" without searching for a
            // free one.
            if(message.contains("%%")) {
                trigNum = "49";
            } else {
                // For a device other than the loaded linkage sensor, the first KIT_BODY number not
                // used by any entry is taken. If KIT_BODY were A, B, C and the entries began with
                // "A#" and "B#", C would be chosen; if every number is used, a toast is shown and
                // nothing is saved.
                if(!checkMac.equals(linkageMac)) {
                    // 找出设备上尚未占用的人体触发编号
                    boolean check1 = true;
                    for(int j = 0;j < LinkAgeTrigNumUtil.KIT_BODY.length; j ++){
                        check1 = true;
                        for(int k = 0; k < kits.length; k ++) {
                            String trignum = kits[k].split("#")[0];
                            if(LinkAgeTrigNumUtil.KIT_BODY[j].equals(trignum)){
                                check1 = false;
                                break;
                            }
                        }
                        if(check1){
                            trigNum = LinkAgeTrigNumUtil.KIT_BODY[j];
                            break;
                        }
                    }
                    if(!check1){
                        if(myDialog!=null)
                            myDialog.dismiss();
                        Toast.makeText(this,
                                getResources().getString(R.string.body_sensor_conditions_too_more_1392),
                                Toast.LENGTH_LONG).show();
                        return false;
                    }
                }
            }


            LinkageTempModel linkageModel = new LinkageTempModel();
            LinkageUtil lu = new LinkageUtil();
            String timerPart = "";
            String detail = "";
            Bundle b = new Bundle();
            // Same timer condition as doSave's local path, but the trigger number is allocated for
            // checkMac and the condition is addressed to checkMac.
            if(timer_sbt.getChecked()){  //更新定时信息
                if(timerTrigNum== null || "".equals(timerTrigNum)) {
                    timerTrigNum = LinkageUtil.getTrigNum(this,0,false,true,checkMac);
                }
                if("none".equals(timerTrigNum)){
                    Toast.makeText(this, getResources().getString(R.string.linkage_trigger_conditions_too_more_1341),
                            Toast.LENGTH_LONG).show();
                    return false;
                }else{
                    timerPart = "%" + lu.getLinkageChange(LinkageUtil.setLinkageTemp(linkageModel,timerTrigNum,timer,timerAfter,indexStr,"set"),checkMac,linkagePwd);
                    String linkageDetail = getResources().getString(R.string.time_654) + openTime+"-"+closeTime + "　";
                    detail = linkageDetail;
                    b.putString("linkageRepeat",indexStr);
                }
            }

            LinkageTempModel linkageTemp = new LinkageTempModel();
            // The sensor condition here sends val1 as its second field, where the local path sends
            // "none"; the rest matches doSave, including the leading "%" removed by substring(1).
            String num = timerPart + "%" + lu.getLinkageChange(LinkageUtil.setLinkageTemp(linkageTemp,trigNum,val1,"none","none","set"),checkMac,linkagePwd);
            if("".equals(num)) {
                return false;
            } else {
                SceneDetailNewActivity.linakgeCMD = "wan_phone%%%linkageNumForSave%%%" + num.substring(1) + "%%%linkageSendMSGForSave%%%linkage";
                LogUtil.logMsg(this, "=============" + SceneDetailNewActivity.linakgeCMD);
                if(myDialog!=null)
                    myDialog.dismiss();
                DeviceModel dm = DeviceDao.getDeviceByMac(this, checkMac);
                String name2 = getResources().getString(
                        R.string.human_body_sensor_1316)
                        + dm.getName() + "）";
                // The sensor-open text is appended to the detail here; the title, device mac and
                // dotype are filled the same way as in doSave, and deviceMac is the gateway
                // device's mac.
                b.putString("linkageDetail", detail + getResources().getString(R.string.sensor_open_1318));
                b.putString("linkageTitle", name2);
                b.putString("deviceMac", checkMac);
                b.putString("dotype", "body");
                Intent intent2 = new Intent();
                intent2.putExtras(b);
                setResult(RESULT_OK, intent2);
                SceneLinkageListActivity.sceneLinkageListActivity.finish();
                finish();
            }
            return false;
        } else {
            doBack(message);
        }
        return false;
    }

    /**
     * The two suffix checks are independent: push_timer_resp closes the screen after dismissing
     * the dialog, and getPlcLinklist_ack is handed to the handler.
     */
    private void doBack(String msg){
        if (msg == null) {
            return;
        }
        LogUtil.logMsg(this, "======pushTimerBack=======" + msg);
        if (msg.endsWith("push_timer_resp")) {
            if(myDialog!=null){
                myDialog.dismiss();
            }
            finish();
        }

        if(msg.endsWith("getPlcLinklist_ack")){
            // The reply is forwarded with what 123, the code handleMessage tests for; every other
            // message sent to the handler goes back through doBack.
            Message message = Message.obtain();
            message.what = 123;
            message.obj = ""+msg;
            handler.sendMessage(message);
        }
    }

    /**
     * Back asks to save first only when isChanged is true. Other keys are passed on to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the press of the back key is handled; returning true consumes it, so the activity
        // closes only through finish here or through the save paths.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){

            if(isChanged){
                DialogInterface.OnClickListener onYes = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        doSave();
                    }
                };
                DialogInterface.OnClickListener onNo = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        finish();
                    }
                };
                AlertUtil.showDialog(this,
                        getResources().getString(R.string.prompt),
                        getResources().getString(R.string.save_or_not_649),
                        getResources().getString(R.string.save),
                        getResources().getString(R.string.no_650), onYes, onNo);
            }else{
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
