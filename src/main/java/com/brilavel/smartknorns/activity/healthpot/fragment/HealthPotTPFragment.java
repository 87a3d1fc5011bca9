/*
 * Drives one cooking-mode screen of the health pot, keyed by the mode code "000011". It seeds and
 * reads a stored HealthpotModel row per device MAC and shows live temperature, power and timer
 * state taken from HealthPotActivity. The user can edit three values (BlTimer, temperature, time)
 * plus an order hour and minute. onCreateView makes sure the stored row exists before initview
 * parses it, and initview runs again each time the fragment is shown, rebinding the activity's
 * shared buttons and seek bars to this fragment. Seek bar moves write the tp_change fields, the
 * activity's OK button commits them into the tp_def fields and the database, cancel reverts them,
 * and a tap on the circle seek bar sends the committed values through doclick to the activity's
 * sendSwitch.
 */
package com.brilavel.smartknorns.activity.healthpot.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavel.smartknorns.activity.healthpot.HealthPotActivity;
import com.brilavel.smartknorns.activity.healthpot.view.HealthPotCircleSeekBar;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.database.dao.HealthpotDao;
import com.brilavel.smartknorns.database.model.HealthpotModel;
import com.brilavel.smartplugcronus.R;

import java.lang.reflect.Field;

import org.apache.mina.core.session.IoSession;

public class HealthPotTPFragment extends Fragment implements Handler.Callback, MinaResponseTimeOutListener, MinaListener, View.OnClickListener{
    private TextView healthpot_make;
    private TextView change_time_tv;
    public TextView healthpot_wd;
    public TextView healthpot_gl;
    public TextView healthpot_bwtimer_textView;

    public HealthPotCircleSeekBar circle_seekbar;
    private TextView make_tv;

    private HealthPotActivity healthPotActivity;
    /**
     * Cached instance handed out by getInstanceFragment; onDestroy clears it so a destroyed
     * fragment is not handed out again.
     */
    private static HealthPotTPFragment healthPotTPFragment;

    /**
     * Low six bits of the mode string built in doclick; the same code is also the key for this
     * screen's stored row. doclick swaps it to "000000" for one send and then puts it back.
     */
    private String mode = "000011";
    /**
     * Order flag for the mode string: "0" after a nonzero order hour or minute is confirmed, "1"
     * otherwise.
     */
    private String isorder = "1";
    private String isRemoval = "1";

    //** 保温时间 */
    private int startBlTimer = 5; // 5 * 60s = 300s
    /**
     * Range endpoints in minutes for the BlTimer seek bar, whose 115 steps give one minute each:
     * progress p maps to p + 5.
     */
    private int endBlTimer = 120;// 120 * 60s = 7200s

    /**
     * Committed value that doclick sends; tp_changeBlTimer holds the seek bar's pending value
     * until OK or cancel is pressed.
     */
    private int tp_defBlTimer = 40; // 默认值
    private int tp_changeBlTimer = 40; // 默认值

    private int startTime = 0;
    /**
     * Time seek bar range in minutes; with a max of 480 the mapping is the identity, so progress p
     * gives p minutes.
     */
    private int endTime = 480;  //8 * 60m = 8 * 60 * 60s = 28800s

    /**
     * tp_hhTime and tp_hmTime split tp_defTime into hours and minutes, e.g. 480 gives 8 and 0;
     * they are recomputed wherever tp_defTime changes.
     */
    private int tp_hhTime = 8;
    private int tp_hmTime = 0;
    private int tp_defTime = 480;
    private int tp_changeTime = 480;

    //** 加热温度 */
    private int startTemp = 60;
    /**
     * Temperature seek bar range; its 30 steps map progress p to p + 60, so 0 gives 60 and 30
     * gives 90.
     */
    private int endTemp = 90;

    private int tp_defTemp = 60;
    private int tp_changeTemp = 60;

    /**
     * Order time picked in the time panel; 0 hours and 0 minutes means no order and sets isorder
     * to "1".
     */
    private int tp_checkTimeHour = 0;
    private int tp_checkTimeMinute = 0;

    private HealthpotModel healthpotModelTP;

    /**
     * Returns the cached instance, creating a new one on the first call or after onDestroy cleared
     * the cache.
     */
    public static HealthPotTPFragment getInstanceFragment(){
        if(healthPotTPFragment == null) {
            healthPotTPFragment=new HealthPotTPFragment();
        }
        return healthPotTPFragment;
    }

    public HealthPotCircleSeekBar getCircle_seekbar(){
        return circle_seekbar;
    }

    public TextView getHealthpot_gl(){
        return healthpot_gl;
    }

    public TextView getHealthpot_wd(){
        return healthpot_wd;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast assumes the host is HealthPotActivity; any other host throws ClassCastException
        // here.
        healthPotActivity = (HealthPotActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the cache only while it still points at this instance, so a newer instance
        // created in the meantime stays cached.
        if (healthPotTPFragment == this) {
            healthPotTPFragment = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
       super.onHiddenChanged(hidden);
        Log.e("===甜品模式===","======="+hidden);

        // Refreshes from the activity and the database each time the fragment is shown, so the
        // display and the shared panel listeners belong to this fragment again.
        if (!hidden){
            initview();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_pot_tp, container, false);
        healthpot_wd = (TextView) view.findViewById(R.id.healthpot_wd);
        healthpot_gl = (TextView) view.findViewById(R.id.healthpot_gl);
        circle_seekbar = (HealthPotCircleSeekBar) view.findViewById(R.id.circle_seekbar);
        change_time_tv = (TextView) view.findViewById(R.id.change_time_tv);
        make_tv = (TextView) view.findViewById(R.id.make_tv);
        healthpot_make = (TextView) view.findViewById(R.id.healthpot_make);
        healthpot_bwtimer_textView = (TextView) view.findViewById(R.id.healthpot_bwtimer_textView);
        // Starts with no order until initview reads the device or stored state.
        isorder = "1";

        // Seeds a row with defaults for this MAC and mode on first use, because initview loads
        // this row and parses every saved field.
        HealthpotModel healthpotModelTPSave = HealthpotDao.findHealthpotByMacAndModel(getActivity(),healthPotActivity.getMac(),"000011");
        if (healthpotModelTPSave == null){
            HealthpotModel model = new HealthpotModel();
            model.setDevMac(healthPotActivity.getMac());
            model.setModel("000011");
            model.setSaveOrder("1");
            model.setSaveRemoval("1");
            model.setSaveGl("255");
            model.setSaveBlTimer("40");
            model.setSaveTemp("60");
            model.setSaveTime("480");
            model.setSaveTimeHour("0");
            model.setSaveTimeMinute("0");
            HealthpotDao.saveHealthpot(getActivity(),model);
        }

        initview();
        return view;
    }

    private void initview() {

        // Reloaded on every call so values saved by the OK buttons are picked up.
        healthpotModelTP = HealthpotDao.findHealthpotByMacAndModel(getActivity(),healthPotActivity.getMac(),"000011");

        // The ok and cancel views belong to the activity and are shared; setOnClickListener
        // replaces any earlier listener, so the panels act on this fragment's values only after
        // initview has run.
        change_time_tv.setOnClickListener(this);
        make_tv.setOnClickListener(this);
        healthpot_make.setOnClickListener(this);
        healthPotActivity.healthpot_model_ok_tv.setOnClickListener(this);
        healthPotActivity.healthpot_model_cancel_tv.setOnClickListener(this);
        healthPotActivity.healthpot_time_ok_tv.setOnClickListener(this);
        healthPotActivity.healthpot_time_cancel_tv.setOnClickListener(this);
        circle_seekbar.setOnClickListener(this);

        // When the activity's current mode equals 0x0a, the screen shows live state and marks the
        // activity as begun, so a later tap on the circle asks for confirmation before sending.
        if (healthPotActivity.getDefMode() == 0X0a){
            healthPotActivity.setBengin(true);

            // An order of "0" shows placeholder temperature and power, and the circle shows the
            // order time in minutes, e.g. 1 h 30 m gives 90.
            if ("0".equals(healthPotActivity.getIsOrder())){
                isorder = "0";
                healthpot_wd.setText(healthPotActivity.getString(R.string.now_temp_text)+"：--"+healthPotActivity.getString(R.string.temperature_unit));
                healthpot_wd.setTextColor(getResources().getColor(R.color.againsendn));
                healthpot_gl.setText(healthPotActivity.getString(R.string.now_power_text)+"0"+healthPotActivity .getString(R.string.healthpot_power_unit));
                healthpot_gl.setTextColor(getResources().getColor(R.color.againsendn));

                circle_seekbar.setmIsShowProgressText(1);
                circle_seekbar.setHh(healthPotActivity.getOrderSpTh()*60+healthPotActivity.getOrderSpTm());
            }else {
                isorder = "1";
                healthpot_wd.setText(getString(R.string.now_temp_text)+"："+healthPotActivity.getNewTemp()+healthPotActivity .getString(R.string.temperature_unit));
                healthpot_wd.setTextColor(getResources().getColor(R.color.bamboo_green));
                // getNewGl is multiplied by 100 for display, e.g. "5" shows 500; a non-numeric
                // value throws NumberFormatException.
                healthpot_gl.setText(getString(R.string.now_power_text)+Integer.parseInt(healthPotActivity.getNewGl())*100+getString(R.string.healthpot_power_unit));
                healthpot_gl.setTextColor(getResources().getColor(R.color.bamboo_green));

                circle_seekbar.setmIsShowProgressText(4);
                // The circle runs from 0 to getMakeTh, with getMakeTm as the current progress.
                circle_seekbar.setProgressMax(healthPotActivity.getMakeTh());
                circle_seekbar.setProgress(healthPotActivity.getMakeTm());
                circle_seekbar.setHh(healthPotActivity.getMakeTm());
                circle_seekbar.invalidate();
            }
            // The label below uses the activity's getMakeTh; the field itself is overwritten from
            // the stored row after this block.
            tp_defBlTimer = healthPotActivity.getMakeTh();

            // Formats minutes as hours plus minutes: 130 shows 2 hours and 10 minutes, 120 shows
            // only 2 with the hour unit, and 40 shows 40 minutes.
            if (tp_defBlTimer / 60 > 0 && tp_defBlTimer % 60 != 0){ // 5小时 10分钟
                healthpot_bwtimer_textView.setText(tp_defBlTimer / 60 + healthPotActivity.getString(R.string.time_unit) + tp_defBlTimer % 60+healthPotActivity.getString(R.string.healthpot_minute));
            }else if (tp_defBlTimer / 60 > 0 && tp_defBlTimer % 60 == 0){ // 5小时
                healthpot_bwtimer_textView.setText(tp_defBlTimer / 60 + healthPotActivity.getString(R.string.time_unit));
            }else { // 20分钟
                healthpot_bwtimer_textView.setText(tp_defBlTimer+healthPotActivity.getString(R.string.healthpot_minute));
            }
        }else {
            healthpot_wd.setText(healthPotActivity.getString(R.string.now_temp_text)+"：--"+healthPotActivity.getString(R.string.temperature_unit));
            healthpot_wd.setTextColor(getResources().getColor(R.color.againsendn));
            healthpot_gl.setText(healthPotActivity.getString(R.string.now_power_text)+"0"+healthPotActivity .getString(R.string.healthpot_power_unit));
            healthpot_gl.setTextColor(getResources().getColor(R.color.againsendn));

            circle_seekbar.setmIsShowProgressText(0);
            // The device is not in this mode, so the order flag comes from the stored row; any
            // value other than "0" counts as "1".
            isorder = "0".equals(healthpotModelTP.getSaveOrder()) ? "0" : "1";
            healthpot_bwtimer_textView.setText("--"+healthPotActivity.getString(R.string.healthpot_minute));
        }

        // Pending and committed values both start from the stored strings, so an unsaved edit is
        // discarded on each refresh; Integer.parseInt throws on any non-numeric stored value.
        tp_defBlTimer = tp_changeBlTimer = Integer.parseInt(healthpotModelTP.getSaveBlTimer());
        tp_defTime = tp_changeTime = Integer.parseInt(healthpotModelTP.getSaveTime());
        tp_hhTime = tp_defTime / 60;
        tp_hmTime = tp_defTime % 60;
        tp_defTemp = tp_changeTemp = Integer.parseInt(healthpotModelTP.getSaveTemp());

        tp_checkTimeHour = Integer.parseInt(healthpotModelTP.getSaveTimeHour());
        tp_checkTimeMinute = Integer.parseInt(healthpotModelTP.getSaveTimeMinute());

        // 115 steps over the 5 to 120 minute range give one minute per step.
        healthPotActivity.healthpot_bltimer_seekbar.setMax(115);
        healthPotActivity.healthpot_bltimer_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Integer math: (120 - 5) * p / 115 + 5 reduces to p + 5, e.g. progress 35 gives
                // 40 minutes.
                tp_changeBlTimer = (endBlTimer - startBlTimer) * progress / 115 + startBlTimer;

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Moves the floating label with the thumb. The step width (seekBarWidth - 250) /
                // max is truncated first, then multiplied by progress and offset by 120; e.g.
                // width 1000 and progress 35 give 6 * 35 + 120 = 330.
                layoutParams.leftMargin = progress * ((healthPotActivity.seekBarWidth-250) / healthPotActivity.healthpot_bltimer_seekbar .getMax())+120;
                healthPotActivity.healthpot_seekbar_bltimer_checked.setLayoutParams(layoutParams);

                if (tp_changeBlTimer / 60 > 0 && tp_changeBlTimer % 60 != 0){ // 5小时 10分钟
                    healthPotActivity.healthpot_seekbar_bltimer_checked.setText(tp_changeBlTimer / 60 + healthPotActivity.getString(R.string.time_unit) + tp_changeBlTimer % 60+healthPotActivity.getString(R.string.healthpot_minute));
                }else if (tp_changeBlTimer / 60 > 0 && tp_changeBlTimer % 60 == 0){ // 5小时
                    healthPotActivity.healthpot_seekbar_bltimer_checked.setText(tp_changeBlTimer / 60 + healthPotActivity.getString(R.string.time_unit));
                }else { // 20分钟
                    healthPotActivity.healthpot_seekbar_bltimer_checked.setText(tp_changeBlTimer+healthPotActivity.getString(R.string.healthpot_minute));
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        healthPotActivity.healthpot_heatpt_seekbar.setMax(30);
        healthPotActivity.healthpot_heatpt_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // (90 - 60) * p / 30 + 60 equals p + 60, so progress 15 shows 75.
                tp_changeTemp = (endTemp - startTemp) * progress / 30 + startTemp;

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = progress * ((healthPotActivity.seekBarWidth-250) / healthPotActivity.healthpot_heatpt_seekbar .getMax())+120;
                healthPotActivity.healthpot_seekbar_heatpt_checked.setLayoutParams(layoutParams);

                healthPotActivity.healthpot_seekbar_heatpt_checked.setText(tp_changeTemp +healthPotActivity .getString(R.string.temperature_unit));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        healthPotActivity.healthpot_heattimer_seekbar.setMax(480);
        healthPotActivity.healthpot_heattimer_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Identity mapping: 480 * p / 480 + 0 is p minutes.
                tp_changeTime = (endTime - startTime) * progress / 480 + startTime;

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = progress * ((healthPotActivity.seekBarWidth-250) / healthPotActivity.healthpot_heattimer_seekbar .getMax())+120;
                healthPotActivity.healthpot_seekbar_heattimer_checked.setLayoutParams(layoutParams);

                if (tp_changeTime / 60 > 0 && tp_changeTime % 60 > 0){ // 5小时 10分钟
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setText(tp_changeTime / 60 + healthPotActivity.getString(R.string.time_unit) + tp_changeTime % 60+healthPotActivity.getString(R.string.healthpot_minute));
                }else if (tp_changeTime / 60 > 0 && tp_changeTime % 60 == 0){ // 5小时
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setText(tp_changeTime / 60 + healthPotActivity.getString(R.string.time_unit));
                }else { // 20分钟
                    // Below an hour, tp_changeTime % 60 equals tp_changeTime, so 20 shows 20
                    // minutes and 0 shows 0.
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setText(tp_changeTime % 60 + healthPotActivity.getString(R.string.healthpot_minute));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the platform Fragment's private child fragment manager by reflection after
            // detach; if the field is absent at run time, the exception is rethrown as a
            // RuntimeException out of onDetach.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false leaves the message to the Handler's own handleMessage.
        return false;
    }

    @Override
    public void doWhenTimeOut(IoSession session) {

    }

    @Override
    public void receiveMsg(Object obj) {

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.change_time_tv:
                // Opens the activity's time panel preset to the last confirmed order time; its OK
                // and cancel buttons are handled by the healthpot_time cases below.
                healthPotActivity.setTimePacketTime(tp_checkTimeHour,tp_checkTimeMinute);
                healthPotActivity.setTimePacketVisibility(View.VISIBLE);
                break;

            case R.id.circle_seekbar:

                // Ignored while the activity's isShowView is true. When the activity is marked
                // begun, a dialog appears first: the button labelled with the cancel string does
                // nothing, and the one labelled timerset_set_ok sends.
                if (!healthPotActivity.isShowView){
                    if (healthPotActivity.isBengin()){

                        new AlertDialog.Builder(new ContextThemeWrapper(healthPotActivity, R.style.MaterialDesign))
                                .setTitle(getResources().getString(R.string.ysh_model))
                                .setMessage(getResources().getString(R.string.snj_delete_model))
                                .setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).setNegativeButton(getResources().getString(R.string.timerset_set_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doclick();
                            }
                        }).show();

                    }else {
                        doclick();
                    }
                }
                break;

            case R.id.make_tv:
                // While the device is in mode 0x0a, the settings panel is refused with a toast.
                if (healthPotActivity.getDefMode() == 0x0a){
                    Toast.makeText(getActivity(),R.string.healthpot_work_tp,Toast.LENGTH_SHORT).show();
                }else {
                    // Sets each seek bar and label to the committed value, with progress as the
                    // inverse of the listener mapping, e.g. BlTimer 40 gives (40 - 5) * 115 / 115
                    // = 35. setProgress calls the listener only when the value changes, so the
                    // label text and position are also set here directly.
                    int defBl = tp_defBlTimer;
                    healthPotActivity.healthpot_bltimer_seekbar.setProgress((defBl-startBlTimer)*115/(endBlTimer-startBlTimer));
                    if (defBl/60 > 0 && defBl%60 != 0){ // 5小时 10分钟
                        healthPotActivity.healthpot_seekbar_bltimer_checked.setText(defBl / 60 + healthPotActivity.getString(R.string.time_unit) + defBl % 60+healthPotActivity.getString(R.string.healthpot_minute));
                    }else if (defBl/60 > 0 && defBl%60 == 0){ // 5小时
                        healthPotActivity.healthpot_seekbar_bltimer_checked.setText(defBl / 60 + healthPotActivity.getString(R.string.time_unit));
                    }else { // 20分钟
                        healthPotActivity.healthpot_seekbar_bltimer_checked.setText(defBl+healthPotActivity.getString(R.string.healthpot_minute));
                    }

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.leftMargin = (defBl-startBlTimer)*115/(endBlTimer-startBlTimer)*((healthPotActivity.seekBarWidth-250) / healthPotActivity.healthpot_bltimer_seekbar .getMax())+120;
                    healthPotActivity.healthpot_seekbar_bltimer_checked.setLayoutParams(layoutParams);

                    int defTemp = tp_defTemp;
                    // Temperature inverse: (defTemp - 60) * 30 / 30, e.g. 75 gives progress 15.
                    healthPotActivity.healthpot_heatpt_seekbar.setProgress((defTemp-startTemp)*30/(endTemp-startTemp));
                    healthPotActivity.healthpot_seekbar_heatpt_checked.setText(defTemp +healthPotActivity .getString(R.string.temperature_unit));

                    RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams1.leftMargin = (defTemp-startTemp)*30/(endTemp-startTemp)*((healthPotActivity.seekBarWidth-250) / healthPotActivity.healthpot_heatpt_seekbar .getMax())+120;
                    healthPotActivity.healthpot_seekbar_heatpt_checked.setLayoutParams(layoutParams1);

                    int defTime = tp_defTime;
                    healthPotActivity.healthpot_heattimer_seekbar.setProgress((defTime-startTime)*480/(endTime-startTime));

                    // Refreshes the hour and minute split that doclick sends, e.g. 150 minutes
                    // gives 2 and 30.
                    tp_hhTime = tp_defTime / 60;
                    tp_hmTime = tp_defTime % 60;

                    if (tp_hhTime > 0 && tp_hmTime > 0){ // 5小时 10分钟
                        healthPotActivity.healthpot_seekbar_heattimer_checked.setText(tp_hhTime + healthPotActivity.getString(R.string.time_unit) + tp_hmTime+healthPotActivity.getString(R.string.healthpot_minute));
                    }else if (tp_hhTime > 0 && tp_hmTime == 0){ // 5小时
                        healthPotActivity.healthpot_seekbar_heattimer_checked.setText(tp_hhTime + healthPotActivity.getString(R.string.time_unit));
                    }else { // 20分钟
                        healthPotActivity.healthpot_seekbar_heattimer_checked.setText(tp_hmTime+healthPotActivity.getString(R.string.healthpot_minute));
                    }

                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams2.leftMargin = (defTime-startTime)*480/(endTime-startTime)*((healthPotActivity.seekBarWidth-250) / healthPotActivity.healthpot_heattimer_seekbar .getMax())+120;
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setLayoutParams(layoutParams2);

                    healthPotActivity.setModelPacketVisibility( View.VISIBLE);

                    healthPotActivity.initModelChage(9);
                }

                break;

            case R.id.healthpot_make:
                DataUtil.openWeb(healthPotActivity, "http://kettle.vendor.example/tianpin.html");
                break;

            case R.id.healthpot_model_ok_tv:

                // Commits the pending seek bar values and writes them to the stored row; the order
                // fields are left as they are. The row must exist, which onCreateView ensures.
                tp_defBlTimer = tp_changeBlTimer;
                tp_defTemp = tp_changeTemp;
                tp_defTime = tp_changeTime;
                tp_hhTime = tp_defTime / 60;
                tp_hmTime = tp_defTime % 60;

                HealthpotModel model = HealthpotDao.findHealthpotByMacAndModel(getActivity(),healthPotActivity.getMac(),"000011");
                model.setSaveBlTimer(""+ tp_defBlTimer);
                model.setSaveTemp(""+ tp_defTemp);
                model.setSaveTime(""+ tp_defTime);
                HealthpotDao.updateHealthpot(getActivity(),model);

                Log.e("======甜品模式======","=tp_defGl==tp_defBlTimer="+ tp_defBlTimer+"=tp_defTemp="+ tp_defTemp + "=tp_defTime=" + tp_defTime);

                healthPotActivity.setModelPacketVisibility( View.GONE);
                break;

            case R.id.healthpot_model_cancel_tv:
                // Discards pending edits by copying the committed values back.
                tp_changeBlTimer = tp_defBlTimer;
                tp_changeTemp = tp_defTemp;
                tp_changeTime = tp_defTime;
                healthPotActivity.setModelPacketVisibility( View.GONE);

                break;

            case R.id.healthpot_time_ok_tv:
                tp_checkTimeHour = healthPotActivity.getTimePacketHour();
                tp_checkTimeMinute = healthPotActivity.getTimePacketMinute();

                // An order time of 0:00 counts as no order.
                if (tp_checkTimeHour == 0 && tp_checkTimeMinute == 0){
                    isorder = "1";
                }else {
                    isorder = "0";
                }

                // Reuses the model variable declared in the OK case of the same switch; each case
                // reloads the row before updating it.
                model = HealthpotDao.findHealthpotByMacAndModel(getActivity(),healthPotActivity.getMac(),"000011");
                model.setSaveTimeHour(""+ tp_checkTimeHour);
                model.setSaveTimeMinute(""+ tp_checkTimeMinute);
                model.setSaveOrder(isorder);
                HealthpotDao.updateHealthpot(getActivity(),model);

                healthPotActivity.setTimePacketVisibility( View.GONE);
                break;

            case R.id.healthpot_time_cancel_tv:
                // Cancelling the time panel clears the order flag and saves it, but keeps the
                // stored hour and minute.
                isorder = "1";
                model = HealthpotDao.findHealthpotByMacAndModel(getActivity(),healthPotActivity.getMac(),"000011");
                model.setSaveOrder(isorder);
                HealthpotDao.updateHealthpot(getActivity(),model);

                healthPotActivity.setTimePacketVisibility( View.GONE);
                break;

        }
    }

    /**
     * Builds the 8-character mode string isRemoval + isorder + mode and a checksum, then passes
     * all committed values to the activity's sendSwitch. When the activity's getMakeMd already
     * equals "000011", this one call sends mode "000000" and order "1" instead. Afterwards mode is
     * reset to "000011" and isorder to its saved value, so later sends start from the same state.
     */
    private void doclick() {

        String savedOrder = isorder;
        if (healthPotActivity.getMakeMd().equals("000011")){
            mode = "000000";
            isorder = "1";
        }
        StringBuilder modStr = new StringBuilder();
        // For example, "1" + "1" + "000011" is "11000011", which parses in base 2 as 195; with
        // mode "000000" it is 192.
        modStr.append(isRemoval).append(isorder).append(mode);

        // Each Long.parseLong(Long.toHexString(x), 16) round trip returns x for non-negative x.
        // The checksum is therefore four fixed hex constants plus the BlTimer, 255, temperature,
        // hour, minute, order hour, order minute and mode value; e.g. the defaults 40, 255, 60, 8,
        // 0, 0, 0 and 195 add 558 to the constants. The sum is not cut down to a byte here.
        long _checkSum = Long.parseLong("F1", 16) + Long.parseLong("D1", 16) + Long.parseLong("02", 16) +
                Long.parseLong("E0", 16) + Long.parseLong(Long.toHexString(tp_defBlTimer), 16) +
                Long.parseLong(Long.toHexString(255L), 16) + Long.parseLong(Long.toHexString( tp_defTemp), 16) +
                Long.parseLong(Long.toHexString(tp_hhTime), 16) + Long.parseLong(Long.toHexString(tp_hmTime), 16) +
                Long.parseLong(Long.toHexString(tp_checkTimeHour), 16) + Long.parseLong(Long.toHexString(tp_checkTimeMinute), 16) +
                Long.parseLong(Long.toHexString(Integer.parseInt(modStr.toString(),2)), 16);

        // 255 is passed as a fixed value, the same one the seeded row stores as SaveGl.
        healthPotActivity.sendSwitch(circle_seekbar,healthpot_wd,healthpot_gl,tp_defBlTimer, 255L, tp_defTemp, tp_hhTime, tp_hmTime,tp_checkTimeHour,tp_checkTimeMinute,modStr.toString(),_checkSum);

        mode = "000011";
        isorder = savedOrder;
    }

}
