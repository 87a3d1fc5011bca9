/*
 * Edits the start time and repeat days of a scene's timer condition and returns the result to the
 * scene screen. initView sets a 24-hour picker, the day buttons and a default start of now plus
 * two minutes. initData then overwrites these with the condition already stored for the sceneId.
 * Clicks toggle dayFlag and move the time between the picker and the label. doSave encodes dayFlag
 * and the time, and writes the finished command into SceneDetailNewActivity's static linakgeCMD.
 * It reads that screen's static trigger number, mac, password, number and message, so these must
 * be set before this screen is used.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.LinkageUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.database.dao.LinkageDetailDao;
import com.brilavel.smartknorns.database.model.LinkageDetailModel;
import com.brilavel.smartknorns.database.model.LinkageTempModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Timer condition of a scene ("schedule start"): one start time and the repeat days. The condition
 * is handed to SceneDetailNewActivity as its linkage command, with the trigger number, mac and
 * password left as placeholders that the scene screen fills in when it saves; the start time goes
 * as val1 and "none" as val2, the same form saveSceneBackTimer sends for a "timer" scene.
 */
public class SceneLinkageTimerActivity extends RootActivity implements View.OnClickListener,
        TimePicker.OnTimeChangedListener {
    private View timer_repeat_date_1;
    private View timer_repeat_date_2;
    private View timer_repeat_date_3;
    private View timer_repeat_date_4;
    private View timer_repeat_date_5;
    private View timer_repeat_date_6;
    private View timer_repeat_date_7;
    private View[] dayButtons;
    private TimePicker timePicker;
    private View timepicker_main;
    private TextView linkage_timer_opentime;
    /**
     * Label text saved when the picker opens; cancel puts it back, because onTimeChanged rewrites
     * the label live while the picker scrolls.
     */
    private String timeBeforeEdit = "";

    /**
     * Repeat-day flags, in the order of SceneLinkageSetActivity: index 0 is the
     * timer_repeat_date_7 button and indexes 1 to 6 are timer_repeat_date_1 to _6.
     */
    private boolean[] dayFlag = new boolean[7];

    private String sceneId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_linkage_set);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        initCommonHeader();
        commonheadertitle.setText(getResources().getString(R.string.schedule_start_653));
        // A resource id of 0 clears the button's background so its text shows instead.
        commonheaderrightbtn.setBackgroundResource(0);
        commonheaderrightbtn.setText(getResources().getString(R.string.complete));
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
                finish();
            }
        });
        initView();
        initData();
    }

    private void initView() {
        timePicker = (TimePicker) findViewById(R.id.tpPicker);
        timePicker.setIs24HourView(true);
        timepicker_main = findViewById(R.id.timepicker_main);
        // Only the start time and the repeat days are used: the sensor row, the switch and the
        // close time of the shared layout stay hidden.
        findViewById(R.id.linkage_body_layout).setVisibility(View.GONE);
        findViewById(R.id.body_line).setVisibility(View.GONE);
        findViewById(R.id.timer_sbt).setVisibility(View.GONE);
        findViewById(R.id.close_layout).setVisibility(View.GONE);
        findViewById(R.id.timer_bg_layout).setVisibility(View.VISIBLE);

        timer_repeat_date_7 = findViewById(R.id.timer_repeat_date_7);
        timer_repeat_date_6 = findViewById(R.id.timer_repeat_date_6);
        timer_repeat_date_5 = findViewById(R.id.timer_repeat_date_5);
        timer_repeat_date_4 = findViewById(R.id.timer_repeat_date_4);
        timer_repeat_date_3 = findViewById(R.id.timer_repeat_date_3);
        timer_repeat_date_2 = findViewById(R.id.timer_repeat_date_2);
        timer_repeat_date_1 = findViewById(R.id.timer_repeat_date_1);
        // Same order as dayFlag, so a button's position in this array is its flag index; onClick
        // and initRepeat both rely on this.
        dayButtons = new View[]{timer_repeat_date_7, timer_repeat_date_1, timer_repeat_date_2,
                timer_repeat_date_3, timer_repeat_date_4, timer_repeat_date_5, timer_repeat_date_6};
        for (View dayButton : dayButtons) {
            dayButton.setOnClickListener(this);
        }
        ((TextView) findViewById(R.id.timerset_set_title)).setText(getResources().getString(R.string.timerset_open));
        findViewById(R.id.timerset_set_ok).setOnClickListener(this);
        findViewById(R.id.timerset_set_cancel).setOnClickListener(this);
        findViewById(R.id.open_layout).setOnClickListener(this);
        linkage_timer_opentime = (TextView) findViewById(R.id.linkage_timer_opentime);
        linkage_timer_opentime.setOnClickListener(this);
        timePicker.setOnTimeChangedListener(this);

        // Default start: now plus 2 minutes, in "HH:mm".
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.add(Calendar.MINUTE, 2);
        // For example, at 23:59 the Calendar rolls over to the next day and the label reads
        // "00:01".
        linkage_timer_opentime.setText(formatTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
    }

    /**
     * Shows the timer condition already stored for this scene, if any.
     */
    private void initData() {
        Bundle b = getIntent().getExtras();
        // Without a sceneId the screen keeps the defaults from initView.
        sceneId = b == null ? null : b.getString("sceneId");
        if (sceneId == null || "".equals(sceneId)) {
            return;
        }
        List<LinkageDetailModel> models = LinkageDetailDao.getLinkageBySearch(this,
                "linkageId=" + DatabaseUtils.sqlEscapeString(sceneId));
        if (models == null || models.size() < 1) {
            return;
        }
        LinkageTempModel model = LinkageUtil.getLinkageTimer(models);
        if (model != null && model.getResult() != null && !"".equals(model.getResult())) {
            // Only the first comma-separated part of the stored result is used as the start time.
            linkage_timer_opentime.setText(LinkageUtil.getTimer(model.getResult().split(",")[0]));
            if (model.getRepart() != null) {
                initRepeat(TimerUtil.getRepart(model.getRepart()).getIndexStr());
            }
        }
    }

    private String formatTime(int hour, int minute) {
        // Pads both parts to two digits, e.g. 7 and 5 give "07:05", the form onClick later splits
        // on ":".
        return new StringBuilder()
                .append((hour < 10) ? "0" + hour : hour)
                .append(":")
                .append((minute < 10) ? "0" + minute : minute).toString();
    }

    /**
     * Builds the condition and returns it to the scene screen, like the other condition screens:
     * the list screen opened before this one is closed too.
     */
    private void doSave() {
        boolean check = false;
        int index = 0;
        String indexStr = "";
        // Same repeat fields as SceneLinkageSetActivity: index is the first selected day
        // (dayFlag[0] counts as 8), indexStr lists i+1 for every selected day, "0" for none.
        for (int i = 0; i < 7; i++) {
            if (dayFlag[i] && !check) {
                // Example: with dayFlag[0] and dayFlag[3] on, the first selected index is 0, so
                // index is 8 and indexStr ends up "1,4"; with only dayFlag[2] on, index is 3 and
                // indexStr is "3".
                index = (i == 0) ? 8 : i + 1;
                check = true;
            }
            if (dayFlag[i]) {
                indexStr = indexStr + "," + (i + 1);
            }
        }
        if (!check) {
            indexStr = "0";
        } else {
            // Drops the leading comma that the loop puts before the first day.
            indexStr = indexStr.substring(1);
        }
        String openTime = "" + linkage_timer_opentime.getText();
        // Formats the current time and keeps the fourth "-" part, "HH:mm:ss". Against "HH:mm" the
        // string compare is by characters, so "09:05" sorts before "09:05:30" and a start in the
        // current minute counts as passed.
        String now = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss").format(new Date(System.currentTimeMillis())).split("-")[3];
        String timer = TimerUtil.getDateForLinkage(index, openTime, check);
        // A one-time start that has already passed today runs tomorrow.
        if (!check && openTime.compareTo(now) < 0) {
            timer = TimerUtil.getDate(index, openTime, check);
        }
        LinkageTempModel linkageModel = LinkageUtil.setLinkageTemp(new LinkageTempModel(),
                SceneDetailNewActivity.linkageTrignum, timer, "none", indexStr, "set");
        String condition = new LinkageUtil().getLinkageChange(linkageModel,
                SceneDetailNewActivity.linkageMac, SceneDetailNewActivity.linkagePwd);
        // The command joins five fields with "%%": "wan_phone", linkageNum, the encoded condition,
        // linkageSendMSG and "linkage".
        SceneDetailNewActivity.linakgeCMD = "wan_phone" + "%%" + SceneDetailNewActivity.linkageNum + "%%" + condition
                + "%%" + SceneDetailNewActivity.linkageSendMSG + "%%linkage";
        LogUtil.logMsg(this, "=============" + SceneDetailNewActivity.linakgeCMD);

        Bundle bundle = new Bundle();
        bundle.putString("sceneId", sceneId);
        bundle.putString("dotype", "timer");
        bundle.putString("linkageTitle", getResources().getString(R.string.schedule_start_653));
        // An ideographic space follows the time in the summary text.
        bundle.putString("linkageDetail", getResources().getString(R.string.time_654) + openTime + "　");
        bundle.putString("linkageRepeat", indexStr);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        // The reference is static and may be null when the list screen is not open, hence the
        // check.
        if (SceneLinkageListActivity.sceneLinkageListActivity != null) {
            SceneLinkageListActivity.sceneLinkageListActivity.finish();
        }
        finish();
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        linkage_timer_opentime.setText(formatTime(hourOfDay, minute));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_layout:
            case R.id.linkage_timer_opentime:
                timePicker.setVisibility(View.VISIBLE);
                timepicker_main.setVisibility(View.VISIBLE);
                // The label is always "HH:mm" here, so the split gives the hour and minute that
                // the picker starts from.
                String str = linkage_timer_opentime.getText() + "";
                timeBeforeEdit = str;
                timePicker.setCurrentHour(Integer.parseInt(str.split(":")[0]));
                timePicker.setCurrentMinute(Integer.parseInt(str.split(":")[1]));
                break;
            case R.id.timerset_set_cancel:
                // No break: cancel restores the saved label and then falls through to hide the
                // picker, as ok does.
                linkage_timer_opentime.setText(timeBeforeEdit);
            case R.id.timerset_set_ok:
                timepicker_main.setVisibility(View.GONE);
                timePicker.setVisibility(View.GONE);
                break;
            default:
                // The only other clickable views are the day buttons, found by identity in
                // dayButtons; each click flips that day and its pressed background.
                for (int i = 0; i < dayButtons.length; i++) {
                    if (dayButtons[i] == v) {
                        dayFlag[i] = !dayFlag[i];
                        v.setBackgroundResource(dayFlag[i] ? R.drawable.timer_repart_bg_pressed : R.drawable.timer_repart_bg);
                    }
                }
                break;
        }
    }

    /**
     * Sets the day buttons from the index string of TimerUtil.getRepart: "9" is every day, "8" a
     * single run, a digit d turns on dayFlag[d] and "0" the seventh button.
     */
    private void initRepeat(String indexStr) {
        if (indexStr == null) {
            return;
        }
        for (int i = 0; i < 7; i++) {
            // Example: "13" turns on dayFlag[1] and dayFlag[3]. The check is a plain contains, so
            // any character in the string that matches a digit 0 to 6 turns that flag on.
            dayFlag[i] = "9".equals(indexStr) || (!"8".equals(indexStr) && indexStr.contains("" + i));
            dayButtons[i].setBackgroundResource(dayFlag[i] ? R.drawable.timer_repart_bg_pressed : R.drawable.timer_repart_bg);
        }
    }

    @Override
    public void initHongMiHeader() {

    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {

    }

    @Override
    public void doReceive(Intent intent) {

    }
}
