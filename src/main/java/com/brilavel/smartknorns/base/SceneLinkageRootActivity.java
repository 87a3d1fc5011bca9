/*
 * Serves as the shared base screen for editing a timed scene linkage, with an open time, a close
 * time, seven repeat-day toggles and a switch that shows or hides the timer section. onCreate
 * inflates the layout and wires the views to this activity, which itself handles clicks, picker
 * changes and switch changes. Times live only as "HH:MM" text in the two time fields; the picker
 * writes into whichever field the picker title names, and dayFlag mirrors which day buttons are
 * highlighted. Subclasses supply the title, the linkage-condition action and saving, and both back
 * paths offer to save once isChanged is set.
 */
package com.brilavel.smartknorns.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.util.Calendar;
import java.util.TimeZone;

public abstract class SceneLinkageRootActivity extends RootActivity implements View.OnClickListener, TimePicker.OnTimeChangedListener, SwitchButton.OnChangedListener {

    protected LinearLayout timer_bg_layout;
    protected RelativeLayout open_layout , close_layout , timepicker_main;
    protected RelativeLayout linkage_body_layout;
    protected Button timer_repeat_date_7, timer_repeat_date_6, timer_repeat_date_5, timer_repeat_date_4, timer_repeat_date_3, timer_repeat_date_2, timer_repeat_date_1;
    protected TextView timerset_set_cancel, timerset_set_ok,linkage_timer_opentime,linkage_timer_closetime, linkage_condition, linkage_title, timerset_set_title;
    protected TimePicker timePicker;
    /**
     * Text the edited time field held when the picker was opened, put back into that field on
     * cancel; set by the open and close cases of onClick.
     */
    private String timeBeforeEdit = "";
    protected SwitchButton timer_sbt;
    protected SuperProgressDialog myDialog;
    protected String linkageMac, linkagePwd;
    protected ShortCutModel[] devices;
    /**
     * Set by every click handled in onClick, even cancel and ok, and never cleared here; while
     * true, leaving the screen shows the save-or-discard prompt instead of finishing at once.
     */
    protected boolean isChanged;
    /**
     * Index equals the weekday digit used by initRepeat, so index 0 belongs to button 7 (digit
     * "0") and indexes 1 to 6 belong to buttons 1 to 6; kept in step with each button's pressed
     * background.
     */
    protected boolean[] dayFlag = new boolean[7];
    protected String timerTrigNum;
    protected String val1;
    protected String sceneId;
    protected String trigNum;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initView, because every findViewById there reads this
        // layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_linkage_root);
        StatusBarUtil.setColor(SceneLinkageRootActivity.this, getResources().getColor(R.color.bamboo_green),77);
        initCommonHeader();
        initTopBar();
        initView();
    }

    /**
     * Does nothing with the intents passed here.
     */
    @Override
    public void doReceive(Intent intent) {

    }

    /**
     * Sets each day button and its dayFlag entry from a repeat string whose characters are weekday
     * digits; val must not be null. "9" turns all seven on and "8" turns all off, since it
     * contains none of 0 to 6. For "135", dayFlag[1], [3] and [5] become true and the rest false.
     * Each entry is overwritten, so flags left over from earlier edits never survive.
     */
    protected void initRepeat(String val) {

        if (val.equals("8")) {
            //不重复
            timer_repeat_date_1.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[1] = false;
        } else if (val.contains("1") || val.equals("9")) {
            timer_repeat_date_1.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[1] = true;
        } else {
            timer_repeat_date_1.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[1] = false;
        }
        if (val.contains("2") || "9".equals(val)) {
            timer_repeat_date_2.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[2] = true;
        } else {
            timer_repeat_date_2.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[2] = false;
        }
        if (val.contains("3") || "9".equals(val)) {
            timer_repeat_date_3.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[3] = true;
        } else {
            timer_repeat_date_3.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[3] = false;
        }
        if (val.contains("4") || "9".equals(val)) {
            timer_repeat_date_4.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[4] = true;
        } else {
            timer_repeat_date_4.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[4] = false;
        }
        if (val.contains("5") || "9".equals(val)) {
            timer_repeat_date_5.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[5] = true;
        } else {
            timer_repeat_date_5.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[5] = false;
        }
        if (val.contains("6") || "9".equals(val)) {
            timer_repeat_date_6.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[6] = true;
        } else {
            timer_repeat_date_6.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[6] = false;
        }
        // Digit "0" drives button 7 and dayFlag[0], not an eighth slot.
        if (val.contains("0") || "9".equals(val)) {
            timer_repeat_date_7.setBackgroundResource(R.drawable.timer_repart_bg_pressed);
            dayFlag[0] = true;
        } else {
            timer_repeat_date_7.setBackgroundResource(R.drawable.timer_repart_bg);
            dayFlag[0] = false;
        }

    }

    protected void initView() {

        timePicker = (TimePicker) this.findViewById(R.id.tpPicker);
        timePicker.setIs24HourView(true);

        timer_bg_layout = (LinearLayout) this.findViewById(R.id.timer_bg_layout);
        timer_sbt = (SwitchButton) this.findViewById(R.id.timer_sbt);
        linkage_body_layout = (RelativeLayout) this.findViewById(R.id.linkage_body_layout);
        open_layout = (RelativeLayout) this.findViewById(R.id.open_layout);
        close_layout = (RelativeLayout) this.findViewById(R.id.close_layout);
        timepicker_main = (RelativeLayout) this.findViewById(R.id.timepicker_main);

        timer_repeat_date_7 = (Button) this.findViewById(R.id.timer_repeat_date_7);
        timer_repeat_date_6 = (Button) this.findViewById(R.id.timer_repeat_date_6);
        timer_repeat_date_5 = (Button) this.findViewById(R.id.timer_repeat_date_5);
        timer_repeat_date_4 = (Button) this.findViewById(R.id.timer_repeat_date_4);
        timer_repeat_date_3 = (Button) this.findViewById(R.id.timer_repeat_date_3);
        timer_repeat_date_2 = (Button) this.findViewById(R.id.timer_repeat_date_2);
        timer_repeat_date_1 = (Button) this.findViewById(R.id.timer_repeat_date_1);

        timerset_set_cancel = (TextView) this.findViewById(R.id.timerset_set_cancel);
        timerset_set_title = (TextView) this.findViewById(R.id.timerset_set_title);
        timerset_set_ok = (TextView) this.findViewById(R.id.timerset_set_ok);

        linkage_timer_opentime = (TextView) this.findViewById(R.id.linkage_timer_opentime);
        linkage_timer_closetime = (TextView) this.findViewById(R.id.linkage_timer_closetime);
        linkage_title = (TextView) this.findViewById(R.id.linkage_title);
        // Called only once linkage_title has been looked up, so the subclass can set its text.
        setLinkageTitle();
        Resources res = this.getResources();
        linkage_condition= (TextView) this.findViewById(R.id.linkage_condition);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to its minimum size first.
        Drawable img_setting = res.getDrawable(R.drawable.linkage_set_check);
        img_setting.setBounds(0, 0, img_setting.getMinimumWidth(), img_setting.getMinimumHeight());
        linkage_condition.setCompoundDrawables(null, null, img_setting, null);

        // The picker reports to onTimeChanged, which copies each change into whichever time field
        // the picker title selects.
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

        // Default times are two and twelve minutes from now; Calendar carries the minutes into the
        // hour and day, so at 23:55 the open time becomes 23:57 and the close time 00:07.
        Calendar calendar=Calendar.getInstance(TimeZone.getDefault());
        calendar.add(Calendar.MINUTE, 2);
        int hour=calendar.get(Calendar.HOUR_OF_DAY);
        int minute=calendar.get(Calendar.MINUTE);
        // Zero-pads both parts so the text always splits back into "HH:MM"; hour 7 and minute 5
        // give "07:05".
        linkage_timer_opentime.setText(new StringBuilder().append(hour < 10 ? "0" + hour : hour).append(":").append(minute < 10 ? "0" + minute : minute));
        calendar.add(Calendar.MINUTE, 10);
        int closeHour=calendar.get(Calendar.HOUR_OF_DAY);
        int closeMinute=calendar.get(Calendar.MINUTE);
        linkage_timer_closetime.setText(new StringBuilder().append(closeHour < 10 ? "0" + closeHour : closeHour).append(":").append(closeMinute < 10 ? "0" + closeMinute : closeMinute));

        // the picker starts at the open time
        timerset_set_title.setText(getResources().getString(R.string.timerset_open));
        // The title is set to the open label before the picker is moved, so any onTimeChanged this
        // fires writes into the open field, which already holds the same time.
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }
    /**
     * Called from initView once the title view exists.
     */
    protected abstract void setLinkageTitle();
    /**
     * Runs when the linkage body is tapped.
     */
    protected abstract void setLinkage();
    /**
     * Runs from the header's complete button and from the save choice of the leave prompt; nothing
     * here finishes the screen after it.
     */
    protected abstract void doSave();
    /**
     * Does nothing with connection events on this screen.
     */
    @Override
    public void XmppConnectionEvent(XmppConnectionEvent xmppConnectionEvent){

    }
    @Override
    public void initHongMiHeader(){

    }

    protected void initTopBar(){
        // Clearing the background leaves the right header button as plain white text reading
        // "complete".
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
            public void onClick(View v) {
                // Unchanged screens close at once; otherwise the prompt's save choice calls doSave
                // and its other choice finishes without saving.
                if(isChanged) {
                    DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doSave();
                        }
                    };
                    DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    };
                    AlertUtil.showDialog(SceneLinkageRootActivity.this,getResources().getString(R.string.prompt),getResources().getString(R.string.save_or_not_649),getResources().getString(R.string.save),getResources().getString(R.string.no_650),saveListener,exitListener);
                }else{
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Marked before the switch, so any handled tap, even cancel or a tap on the linkage body,
        // counts as a change.
        isChanged = true;
        switch (v.getId()) {
            case R.id.timerset_set_cancel:
                // The picker title doubles as the record of which field is being edited: the open
                // label means the open time, any other text means the close time.
                if (getResources().getString(R.string.timerset_open).equals(timerset_set_title.getText())) {
                    linkage_timer_opentime.setText(timeBeforeEdit);
                } else {
                    linkage_timer_closetime.setText(timeBeforeEdit);
                }
                timepicker_main.setVisibility(View.GONE);
                timePicker.setVisibility(View.GONE);
                break;
            // The picker already wrote each change into the text field through onTimeChanged, so
            // ok only hides it; cancel puts back the time the field had when the picker opened.
            case R.id.timerset_set_ok:
                timepicker_main.setVisibility(View.GONE);
                timePicker.setVisibility(View.GONE);
                break;
            case R.id.linkage_timer_opentime:
            case R.id.open_layout:
                // Opening for the open time sets the title before moving the picker, so the change
                // callbacks fired by setCurrentHour and setCurrentMinute land in the open field
                // and not the close one.
                timePicker.setVisibility(View.VISIBLE);
                timepicker_main.setVisibility(View.VISIBLE);
                timerset_set_title.setText(getResources().getString(R.string.timerset_open));

                String timestr = linkage_timer_opentime.getText() + "";
                // Saved before the picker moves, so cancel can restore the exact text shown before
                // editing.
                timeBeforeEdit = timestr;
                // The field holds "HH:MM" text written by initView or onTimeChanged; "07:05" gives
                // h = 7 and m = 5.
                int h = Integer.parseInt(timestr.split(":")[0]);
                int m = Integer.parseInt(timestr.split(":")[1]);
                timePicker.setCurrentHour(h);
                timePicker.setCurrentMinute(m );
                break;
            case R.id.close_layout:
            case R.id.linkage_timer_closetime:
                timePicker.setVisibility(View.VISIBLE);
                timepicker_main.setVisibility(View.VISIBLE);
                // Same steps as the open case, but the close label routes picker changes into the
                // close field.
                timerset_set_title.setText(getResources().getString(R.string.timerset_close));

                String str = linkage_timer_closetime.getText() + "";
                timeBeforeEdit = str;
                int hh = Integer.parseInt(str.split(":")[0]);
                int mm = Integer.parseInt(str.split(":")[1]);
                timePicker.setCurrentHour(hh);
                timePicker.setCurrentMinute(mm );
                break;
            case R.id.timer_repeat_date_7:
                // Each day button flips its own flag and background together, so dayFlag always
                // matches what the user sees.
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
            case R.id.linkage_body_layout:
                setLinkage();
                break;
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Compares the title with the open label to pick the target field; any other title, such
        // as the close label, updates the close field. The text uses the same zero-padded format
        // that onClick parses back.
        if ( getResources().getString(R.string.timerset_open).equals(timerset_set_title.getText())) {
            linkage_timer_opentime.setText(new StringBuilder().append(hourOfDay < 10 ? "0" + hourOfDay : hourOfDay).append(":").append(minute < 10 ? "0" + minute : minute));
        } else {
            linkage_timer_closetime.setText(new StringBuilder().append(hourOfDay < 10 ? "0" + hourOfDay : hourOfDay).append(":").append(minute < 10 ? "0" + minute : minute));
        }
    }

    @Override
    public void OnChanged(SwitchButton sb, boolean checkState) {

        // The timer section is visible only while the switch is on; its field values stay as they
        // are when hidden.
        if (checkState) {
            timer_bg_layout.setVisibility(View.VISIBLE);

        } else {
            timer_bg_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the down event of the back key, with the same save-or-discard choice as the
        // header back button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(isChanged) {
                DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doSave();
                    }
                };
                DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                };
                AlertUtil.showDialog(SceneLinkageRootActivity.this, this.getResources().getString(R.string.prompt), this.getResources().getString(R.string.save_or_not_649), this.getResources().getString(R.string.save), this.getResources().getString(R.string.no_650), saveListener, exitListener);
            }else {
                finish();
            }
        }
        return false;
    }

    /**
     * Shown when no device is available: the confirm choice only closes the dialog, and the other
     * choice opens the store page through DataUtil.openWeb.
     */
    protected void showNoDeviceDialog(){

        DialogInterface.OnClickListener okListener=new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        DialogInterface.OnClickListener buyListener=new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DataUtil.openWeb(SceneLinkageRootActivity.this,"http://store.example");
            }
        };

        AlertUtil.showDialog(SceneLinkageRootActivity.this,getResources().getString(R.string.prompt),getResources().getString(R.string.device_not_found_1357),getResources().getString(R.string.auto_ok),getResources().getString(R.string.buy_it_now_785),okListener,buyListener);
    }
}
