/*
 * Runs one cooking mode of the pot from a fragment. It keeps a settings row per device for mode
 * code "000101" in the local database, copies that row into working fields, and lets the user edit
 * power, keep-warm time, temperature, cooking time and a reservation time through seek bars and
 * dialogs owned by the hosting HealthPotActivity. onCreateView adds a default row if none exists,
 * then initview loads the row and wires the activity's shared controls to this fragment; initview
 * runs again each time the fragment is unhidden. Each setting has a committed dt_def value and a
 * pending dt_change value: seek bars write the pending one, OK copies it into the committed one
 * and saves it, and cancel discards it. Tapping the circular bar packs the committed values, a
 * binary mode string and an additive check value, and passes them to the activity's sendSwitch.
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

/**
 * Handler.Callback and the two socket listener interfaces have empty bodies here, so the real work
 * runs through onClick. One instance is cached in a static field and reused across calls to
 * getInstanceFragment.
 */
public class HealthPotDTFragment extends Fragment implements Handler.Callback, MinaResponseTimeOutListener, MinaListener, View.OnClickListener{

    public HealthPotCircleSeekBar circle_seekbar;
    public TextView healthpot_wd, healthpot_gl, healthpot_bwtimer_textView;
    private TextView change_time_tv, make_tv, healthpot_make;
    private HealthPotActivity healthPotActivity;
    /**
     * Cached instance returned by getInstanceFragment. onDetach clears it only while it still
     * points at this object, so detaching an older instance leaves a newer one in place.
     */
    private static HealthPotDTFragment healthPotDTFragment;

    //默认设置是炖汤模式
    private String mode = "000101";

    //判断做菜模式是否有预约  0-预约   1-实时
    private String isorder = "1";

    //判断有无移走锅子
    private String isRemoval = "1";

    //实时功率调节
    private int startGl = 1, endGl = 6, dt_defGl = 3, dt_changeGl = 3;

    //保温时长调节
    private int startBlTimer = 5, endBlTimer = 120,
            dt_defBlTimer = 40, dt_changeBlTimer = 40;

    //炖汤时长调节
    private int startTime = 0, endTime = 480, dt_hhTime = 0, dt_hmTime = 0,
            dt_defTime = 480, dt_changeTime = 480;

    //炖汤温度调节
    private int startTemp = 60, endTemp = 90,  dt_defTemp = 70,
            dt_changeTemp = 70;

    //预约时间
    private int dt_checkTimeHour = 0, dt_checkTimeMinute = 0;

    /**
     * Settings row for this device and mode code "000101", reloaded on every initview. The onClick
     * handlers query the database again instead of reusing it.
     */
    private HealthpotModel healthpotModelDT;

    /**
     * Creates the cached instance on the first call and returns the same object until onDetach
     * clears it.
     */
    public static HealthPotDTFragment getInstanceFragment(){
        if (healthPotDTFragment == null){
            healthPotDTFragment = new HealthPotDTFragment();
        }
        return healthPotDTFragment;
    }

    public HealthPotCircleSeekBar getCircle_seekbar() {
        return circle_seekbar;
    }

    public TextView getHealthpot_gl() {
        return healthpot_gl;
    }

    public TextView getHealthpot_wd() {
        return healthpot_wd;
    }

    /**
     * The cast ties this fragment to HealthPotActivity; any other host throws ClassCastException
     * here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        healthPotActivity = (HealthPotActivity) getActivity();
    }

    /**
     * Fragments switched by show/hide do not pass through onCreateView again. Reloading here picks
     * up settings saved, or device state changed, while the fragment was hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e("===炖汤模式===", "======="+hidden);
        if (!hidden){
            initview();
        }
    }

    /**
     * Inserts a default row (power 3, keep-warm 40, temperature 70, time 480, reservation 0:00,
     * realtime) when the device has none for this mode, so the lookup and Integer.parseInt calls
     * in initview find values. isorder is reset to realtime before initview may overwrite it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_pot_dt, container, false);
        healthpot_wd = (TextView) view.findViewById(R.id.healthpot_wd);
        healthpot_gl = (TextView) view.findViewById(R.id.healthpot_gl);
        circle_seekbar = (HealthPotCircleSeekBar) view.findViewById(R.id.circle_seekbar);
        change_time_tv = (TextView) view.findViewById(R.id.change_time_tv);
        make_tv = (TextView) view.findViewById(R.id.make_tv);
        healthpot_make = (TextView) view.findViewById(R.id.healthpot_make);
        healthpot_bwtimer_textView = (TextView) view.findViewById(R.id.healthpot_bwtimer_textView);
        isorder = "1";

        if (HealthpotDao.findHealthpotByMacAndModel(getActivity(),healthPotActivity.getMac(),"000101") == null) {
            HealthpotModel model = new HealthpotModel();
            model.setDevMac(healthPotActivity.getMac());
            model.setModel("000101");
            model.setSaveOrder("1");
            model.setSaveRemoval("1");
            model.setSaveGl("3");
            model.setSaveBlTimer("40");
            model.setSaveTemp("70");
            model.setSaveTime("480");
            model.setSaveTimeHour("0");
            model.setSaveTimeMinute("0");
            HealthpotDao.saveHealthpot(getActivity(), model);
        }

        initview();
        return view;
    }

    /**
     * Reloads the stored row, points the shared controls at this fragment and fills the display.
     * The activity's OK/cancel buttons and seek bars are shared, so setOnClickListener and
     * setOnSeekBarChangeListener replace any listener set earlier. Whichever fragment ran initview
     * last receives their events.
     */
    private void initview() {
        healthpotModelDT = HealthpotDao.findHealthpotByMacAndModel(getActivity(),healthPotActivity.getMac(),"000101");

        change_time_tv.setOnClickListener(this);
        make_tv.setOnClickListener(this);
        healthpot_make.setOnClickListener(this);
        healthPotActivity.healthpot_model_ok_tv.setOnClickListener(this);
        healthPotActivity.healthpot_model_cancel_tv.setOnClickListener(this);
        healthPotActivity.healthpot_time_ok_tv.setOnClickListener(this);
        healthPotActivity.healthpot_time_cancel_tv.setOnClickListener(this);
        circle_seekbar.setOnClickListener(this);

        // When the activity reports mode 6, this branch fills the running display and marks the
        // activity as started. That flag later makes a tap on the circle ask for confirmation
        // before sending.
        if (healthPotActivity.getDefMode() == 6){
            healthPotActivity.setBengin(true);
            // Reserved start: no live readings, so placeholders and zero power are shown in the
            // muted color. The circle gets the reservation in minutes; 2 h 30 min gives 2*60+30 =
            // 150.
            if ("0".equals(healthPotActivity.getIsOrder())){
                isorder = "0";
                healthpot_wd.setText(healthPotActivity.getString(R.string.now_temp_text)+"："+"--"+healthPotActivity.getString(R.string.temperature_unit));
                healthpot_wd.setTextColor(getResources().getColor(R.color.againsendn));
                healthpot_gl.setText(healthPotActivity.getString(R.string.now_power_text)+0+healthPotActivity.getString(R.string.healthpot_power_unit));
                healthpot_gl.setTextColor(getResources().getColor(R.color.againsendn));
                circle_seekbar.setmIsShowProgressText(1);
                circle_seekbar.setHh(healthPotActivity.getOrderSpTh()*60+healthPotActivity.getOrderSpTm());
            }else{
                isorder = "1";
                healthpot_wd.setText(getString(R.string.now_temp_text)+"："+healthPotActivity.getNewTemp()+healthPotActivity.getString(R.string.temperature_unit));
                healthpot_wd.setTextColor(getResources().getColor(R.color.bamboo_green));
                healthpot_gl.setText(getString(R.string.now_power_text)+Integer.parseInt(healthPotActivity.getNewGl())*100+getString(R.string.healthpot_power_unit));
                healthpot_gl.setTextColor(getResources().getColor(R.color.bamboo_green));
                circle_seekbar.setmIsShowProgressText(4);
                circle_seekbar.setProgressMax(healthPotActivity.getMakeTh());
                circle_seekbar.setProgress(healthPotActivity.getMakeTm());
                circle_seekbar.setHh(healthPotActivity.getMakeTm());
                circle_seekbar.invalidate();
            }

            //保温时长调节
            dt_defBlTimer = healthPotActivity.getMakeTh();
            // Splits minutes into hours and minutes: 95 shows 1 hour plus 35 minutes, 120 shows 2
            // hours only, and 45 shows 45 minutes. The value comes from getMakeTh, but
            // dt_defBlTimer is overwritten from the stored row a few lines below, so only this
            // label keeps the device value.
            if (dt_defBlTimer/60 > 0 && (dt_defBlTimer%60) != 0){
                healthpot_bwtimer_textView.setText(dt_defBlTimer/60 + healthPotActivity.getString(R.string.time_unit) +dt_defBlTimer%60+healthPotActivity.getString(R.string.healthpot_minute));
            }else if(dt_defBlTimer/60 > 0 && (dt_defBlTimer%60) == 0){
                healthpot_bwtimer_textView.setText(dt_defBlTimer/60 + healthPotActivity.getString(R.string.time_unit));
            }else{
                healthpot_bwtimer_textView.setText(dt_defBlTimer+healthPotActivity.getString(R.string.healthpot_minute));
            }

        }else{
            // Idle: shows placeholders and progress style 0. The stored reservation flag decides
            // what the next start will send.
            healthpot_wd.setText(healthPotActivity.getString(R.string.now_temp_text)+"："+"--"+healthPotActivity.getString(R.string.temperature_unit));
            healthpot_wd.setTextColor(getResources().getColor(R.color.againsendn));
            healthpot_gl.setText(healthPotActivity.getString(R.string.now_power_text)+0+healthPotActivity.getString(R.string.healthpot_power_unit));
            healthpot_gl.setTextColor(getResources().getColor(R.color.againsendn));
            circle_seekbar.setmIsShowProgressText(0);
            isorder = healthpotModelDT.getSaveOrder();
            healthpot_bwtimer_textView.setText("--"+healthPotActivity.getString(R.string.healthpot_minute));
        }
        // Committed and pending values both start from the stored strings, and parseInt throws on
        // a non-numeric field. Cooking time is also split; 480 gives dt_hhTime 8 and dt_hmTime 0.
        dt_changeGl = dt_defGl = Integer.parseInt(healthpotModelDT.getSaveGl());
        dt_changeBlTimer = dt_defBlTimer = Integer.parseInt(healthpotModelDT.getSaveBlTimer());
        dt_changeTime = dt_defTime = Integer.parseInt(healthpotModelDT.getSaveTime());
        dt_hhTime = dt_defTime/60;
        dt_hmTime = dt_defTime%60;
        dt_changeTemp = dt_defTemp = Integer.parseInt(healthpotModelDT.getSaveTemp());
        dt_checkTimeHour  = Integer.parseInt(healthpotModelDT.getSaveTimeHour());
        dt_checkTimeMinute = Integer.parseInt(healthpotModelDT.getSaveTimeMinute());

        //实时功率调节
        healthPotActivity.healthpot_power_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Maps progress to power level 1 + i*5/5, which is one level per step; with a max
                // of 5 the range is 1..6. The level is shown times 100, so step 2 gives level 3
                // and shows 300.
                dt_changeGl = startGl + (i * (endGl-startGl)/5);
                RelativeLayout.LayoutParams seekbarPower = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The value label follows the thumb: each step is (seekBarWidth - 250)/max pixels,
                // integer-divided, after a 120-pixel start. Width 1000 and max 5 give a spacing of
                // 150, so step 2 sits at 420.
                int space = (healthPotActivity.seekBarWidth-250)/healthPotActivity.healthpot_power_seekbar.getMax();
                seekbarPower.leftMargin = 120 + i*space;
                healthPotActivity.healthpot_seekbar_power_checked.setLayoutParams(seekbarPower);
                healthPotActivity.healthpot_seekbar_power_checked.setText(dt_changeGl*100+healthPotActivity.getString(R.string.healthpot_power_unit));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        //保温时长调节
        healthPotActivity.healthpot_bltimer_seekbar.setMax(115);
        // A max of 115 gives 116 positions covering 5..120 minutes.
        healthPotActivity.healthpot_bltimer_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // 5 + i*115/115 reduces to 5 + i, one minute per step. Progress 60 gives 65, shown
                // as 1 hour 5 minutes; progress 115 gives 120, shown as 2 hours.
                dt_changeBlTimer = startBlTimer + (i * (endBlTimer-startBlTimer)/115);
                RelativeLayout.LayoutParams blTimer = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // With max 115, width 1000 gives a spacing of 750/115 = 6 pixels after truncation.
                int space = (healthPotActivity.seekBarWidth-250)/healthPotActivity.healthpot_bltimer_seekbar.getMax();
                blTimer.leftMargin = 120 + i*space;
                healthPotActivity.healthpot_seekbar_bltimer_checked.setLayoutParams(blTimer);
                if (dt_changeBlTimer/60 > 0 && (dt_changeBlTimer%60) != 0){
                    healthPotActivity.healthpot_seekbar_bltimer_checked.setText(dt_changeBlTimer/60 + healthPotActivity.getString(R.string.time_unit) +dt_changeBlTimer%60+healthPotActivity.getString(R.string.healthpot_minute));
                }else if(dt_changeBlTimer/60 > 0 && (dt_changeBlTimer%60) == 0){
                    healthPotActivity.healthpot_seekbar_bltimer_checked.setText(dt_changeBlTimer/60 + healthPotActivity.getString(R.string.time_unit));
                }else{
                    healthPotActivity.healthpot_seekbar_bltimer_checked.setText(dt_changeBlTimer+healthPotActivity.getString(R.string.healthpot_minute));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        //炖汤温度调节
        healthPotActivity.healthpot_heatpt_seekbar.setMax(30);
        // A max of 30 gives one degree per step over 60..90.
        healthPotActivity.healthpot_heatpt_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // 60 + i*30/30 = 60 + i, so progress 10 gives 70 degrees.
                dt_changeTemp = startTemp + (i * (endTemp - startTemp)/30);
                RelativeLayout.LayoutParams temperature = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                int space = (healthPotActivity.seekBarWidth-250)/healthPotActivity.healthpot_heatpt_seekbar.getMax();
                temperature.leftMargin = 120 + i*space;
                healthPotActivity.healthpot_seekbar_heatpt_checked.setLayoutParams(temperature);
                healthPotActivity.healthpot_seekbar_heatpt_checked.setText(dt_changeTemp+healthPotActivity.getString(R.string.temperature_unit));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        //炖汤时间调节
        healthPotActivity.healthpot_heattimer_seekbar.setMax(480);
        // A max of 480 gives one minute per step over 0..480.
        healthPotActivity.healthpot_heattimer_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // 0 + i*480/480 = i minutes. 150 shows 2 hours 30 minutes, 60 shows 1 hour, and 0
                // falls to the last branch and shows 0 minutes.
                dt_changeTime = startTime + (i * (endTime - startTime)/480);
                RelativeLayout.LayoutParams temperature = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Width 1000 gives a spacing of 750/480 = 1 pixel, so the label moves one pixel
                // per minute.
                int space = (healthPotActivity.seekBarWidth-250)/healthPotActivity.healthpot_heattimer_seekbar.getMax();
                temperature.leftMargin = 120 + i*space;
                healthPotActivity.healthpot_seekbar_heattimer_checked.setLayoutParams(temperature);
                if (dt_changeTime/60 > 0 && dt_changeTime%60 > 0){
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setText(dt_changeTime/60 +healthPotActivity.getString(R.string.time_unit) + dt_changeTime%60+healthPotActivity.getString(R.string.healthpot_minute));
                }else if(dt_changeTime/60 > 0 && dt_changeTime%60 == 0){
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setText(dt_changeTime/60 +healthPotActivity.getString(R.string.time_unit));
                }else{
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setText(dt_changeTime%60+healthPotActivity.getString(R.string.healthpot_minute));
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

    /**
     * Returns false, so this fragment consumes no message.
     */
    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    /**
     * This fragment does nothing on a socket session timeout.
     */
    @Override
    public void doWhenTimeOut(IoSession ioSession) {

    }

    /**
     * This fragment does not act on incoming socket messages.
     */
    @Override
    public void receiveMsg(Object o) {

    }

    /**
     * Handles both this fragment's own views and the activity's shared dialog buttons, told apart
     * by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Opens the activity's time picker set to the last chosen reservation time.
            case R.id.change_time_tv:
                healthPotActivity.setTimePacketTime(dt_checkTimeHour,dt_checkTimeMinute);
                healthPotActivity.setTimePacketVisibility(View.VISIBLE);
                break;
            // While the activity reports mode 6, only a toast is shown and the settings panel
            // stays closed.
            case R.id.make_tv:
                if (healthPotActivity.getDefMode() == 6){
                    Toast.makeText(getActivity(), R.string.healthpot_work_dt, Toast.LENGTH_SHORT).show();
                }else {

                    // Sets each seek bar to the committed value by inverting its mapping; power 3
                    // gives (3-1)*5/5 = 2. Labels and positions are also set here directly,
                    // because setProgress calls onProgressChanged only when the progress actually
                    // changes.
                    healthPotActivity.healthpot_power_seekbar.setProgress((dt_defGl - startGl)*5/(endGl - startGl));
                    healthPotActivity.healthpot_seekbar_power_checked.setText(dt_defGl*100+healthPotActivity.getString(R.string.healthpot_power_unit));
                    RelativeLayout.LayoutParams sreekbarPower = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    int spacePower = (healthPotActivity.seekBarWidth-250)/healthPotActivity.healthpot_power_seekbar.getMax();
                    sreekbarPower.leftMargin = 120 + ((dt_defGl - startGl)*5/(endGl - startGl))*spacePower;
                    healthPotActivity.healthpot_seekbar_power_checked.setLayoutParams(sreekbarPower);

                    // Keep-warm 40 gives (40-5)*115/115 = 35.
                    healthPotActivity.healthpot_bltimer_seekbar.setProgress((dt_defBlTimer - startBlTimer) * 115 / (endBlTimer - startBlTimer));
                    int BlTimeHour = dt_defBlTimer / 60;
                    if (BlTimeHour>0 && (dt_defBlTimer%60) != 0){
                        healthPotActivity.healthpot_seekbar_bltimer_checked.setText(BlTimeHour+healthPotActivity.getString(R.string.time_unit)+(dt_defBlTimer % 60)+healthPotActivity.getString(R.string.healthpot_minute));
                    }else if(BlTimeHour>0 && (dt_defBlTimer%60) == 0){
                        healthPotActivity.healthpot_seekbar_bltimer_checked.setText(BlTimeHour+healthPotActivity.getString(R.string.time_unit));
                    }else{
                        healthPotActivity.healthpot_seekbar_bltimer_checked.setText(dt_defBlTimer+healthPotActivity.getString(R.string.healthpot_minute));
                    }
                    RelativeLayout.LayoutParams sreekbarBlTimer = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    int spaceBlTimer = (healthPotActivity.seekBarWidth-250)/healthPotActivity.healthpot_bltimer_seekbar.getMax();
                    sreekbarBlTimer.leftMargin = 120 + ((dt_defBlTimer - startBlTimer) * 115 / (endBlTimer - startBlTimer))*spaceBlTimer;
                    healthPotActivity.healthpot_seekbar_bltimer_checked.setLayoutParams(sreekbarBlTimer);

                    // Temperature 70 gives (70-60)*30/30 = 10.
                    healthPotActivity.healthpot_heatpt_seekbar.setProgress((dt_defTemp - startTemp) * 30 / (endTemp - startTemp));
                    healthPotActivity.healthpot_seekbar_heatpt_checked.setText(dt_defTemp+healthPotActivity.getString(R.string.temperature_unit));
                    RelativeLayout.LayoutParams sreekbarHeatpt = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    int spaceHeatpt = (healthPotActivity.seekBarWidth-250)/healthPotActivity.healthpot_heatpt_seekbar.getMax();
                    sreekbarHeatpt.leftMargin = 120 + ((dt_defTemp - startTemp) * 30 / (endTemp - startTemp))*spaceHeatpt;
                    healthPotActivity.healthpot_seekbar_heatpt_checked.setLayoutParams(sreekbarHeatpt);

                    // Cooking time maps one to one, so 480 gives 480. The label is built from
                    // dt_changeTime, which the listener has updated if setProgress changed the
                    // progress.
                    healthPotActivity.healthpot_heattimer_seekbar.setProgress((dt_defTime - startTime) * 480 / (endTime - startTime));
                    dt_hhTime = dt_changeTime/60;
                    dt_hmTime = dt_changeTime%60;
                    if (dt_hhTime > 0 && dt_hmTime > 0){
                        healthPotActivity.healthpot_seekbar_heattimer_checked.setText(dt_hhTime+healthPotActivity.getString(R.string.time_unit)+dt_hmTime+healthPotActivity.getString(R.string.healthpot_minute));
                    }else if(dt_hhTime > 0 && dt_hmTime == 0){
                        healthPotActivity.healthpot_seekbar_heattimer_checked.setText(dt_hhTime+healthPotActivity.getString(R.string.time_unit));
                    }else{
                        healthPotActivity.healthpot_seekbar_heattimer_checked.setText(dt_hmTime+healthPotActivity.getString(R.string.healthpot_minute));
                    }
                    RelativeLayout.LayoutParams sreekbarHeattimer = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    int spaceHeattimer = (healthPotActivity.seekBarWidth-250)/healthPotActivity.healthpot_heattimer_seekbar.getMax();
                    sreekbarHeattimer.leftMargin = 120 + ((dt_defTime - startTime) * 480 / (endTime - startTime))*spaceHeattimer;
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setLayoutParams(sreekbarHeattimer);

                    healthPotActivity.setModelPacketVisibility(View.VISIBLE);
                    healthPotActivity.initModelChage(5);
                }
                break;
            // Cancel drops pending edits by copying the committed values back; nothing is written
            // to the database.
            case R.id.healthpot_model_cancel_tv:
                dt_changeGl = dt_defGl;
                dt_changeBlTimer = dt_defBlTimer;
                dt_changeTemp = dt_defTemp;
                dt_changeTime = dt_defTime;
                healthPotActivity.setModelPacketVisibility(View.GONE);
                break;
            // OK commits the pending edits and splits cooking time for sending (150 gives 2 and
            // 30). It writes the four values to the stored row and leaves the reservation fields
            // as they were.
            case R.id.healthpot_model_ok_tv:
                dt_defGl = dt_changeGl;
                dt_defBlTimer = dt_changeBlTimer;
                dt_defTemp = dt_changeTemp;
                dt_defTime = dt_changeTime;
                dt_hhTime = dt_changeTime/60;
                dt_hmTime = dt_changeTime%60;

                HealthpotModel defMode = HealthpotDao.findHealthpotByMacAndModel(getActivity(),healthPotActivity.getMac(),"000101");
                defMode.setSaveGl(dt_defGl+"");
                defMode.setSaveBlTimer(dt_defBlTimer+"");
                defMode.setSaveTemp(dt_defTemp+"");
                defMode.setSaveTime(dt_defTime+"");
                HealthpotDao.updateHealthpot(getActivity(),defMode);
                Log.e("======炖汤模式======","=dt_defGl="+dt_defGl+"=bz_defBlTimer="+dt_defBlTimer+"=dt_defTemp="+dt_defTemp+"=dt_defTime="+dt_defTime);
                healthPotActivity.setModelPacketVisibility(View.GONE);
                break;
            // Cancelling the time picker clears any reservation and stores realtime ("1"). The
            // stored hour and minute are left unchanged.
            case R.id.healthpot_time_cancel_tv:
                isorder = "1";
                HealthpotModel timeModel = HealthpotDao.findHealthpotByMacAndModel(getActivity(),healthPotActivity.getMac(),"000101");
                timeModel.setSaveOrder(isorder);
                HealthpotDao.updateHealthpot(getActivity(),timeModel);
                healthPotActivity.setTimePacketVisibility(View.GONE);
                break;
            // A picked time of 0:00 means start now ("1"), and any other time makes a reservation
            // ("0"). Hour, minute and flag are saved in one update.
            case R.id.healthpot_time_ok_tv:
                dt_checkTimeHour = healthPotActivity.getTimePacketHour();
                dt_checkTimeMinute = healthPotActivity.getTimePacketMinute();
                if (dt_checkTimeHour == 0 && dt_checkTimeMinute == 0){
                    isorder = "1";
                }else {
                    isorder = "0";
                }
                HealthpotModel ksTimeModel = HealthpotDao.findHealthpotByMacAndModel(getActivity(),healthPotActivity.getMac(),"000101");
                ksTimeModel.setSaveTimeHour(dt_checkTimeHour+"");
                ksTimeModel.setSaveTimeMinute(dt_checkTimeMinute+"");
                ksTimeModel.setSaveOrder(isorder);
                HealthpotDao.updateHealthpot(getActivity(),ksTimeModel);
                healthPotActivity.setTimePacketVisibility(View.GONE);
                break;
            // Opens a fixed web address through DataUtil.openWeb.
            case R.id.healthpot_make:
                DataUtil.openWeb(healthPotActivity, "http://pot.vendor.example/duntang.html");
                break;
            // Starts a cook only while the activity's isShowView flag is false. If the activity is
            // marked started, a dialog asks first: the positive button, labelled with the cancel
            // string, does nothing, and the negative button, labelled with the OK string, sends.
            case R.id.circle_seekbar:
                if (!healthPotActivity.isShowView){
                    if (healthPotActivity.isBengin()) {
                        new AlertDialog.Builder(new ContextThemeWrapper(healthPotActivity, R.style.MaterialDesign))
                                .setTitle(getResources().getString(R.string.ysh_model))
                                .setMessage(getResources().getString(R.string.snj_delete_model))
                                .setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                }).setNegativeButton(getResources().getString(R.string.timerset_set_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                doclick();
                            }
                        }).show();
                    }else {
                        doclick();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds and sends one start command from the committed values. modeType joins isRemoval,
     * isorder and mode into an eight-digit binary string; "1"+"1"+"000101" = "11000101" = 197.
     */
    private void doclick() {
        String savedOrder = isorder;
        // When the activity reports this same mode code as current, mode and isorder become
        // "000000" and realtime, giving "11000000" = 192. Both are restored after sending, so the
        // change lasts for this one command only.
        if (healthPotActivity.getMakeMd().equals("000101")){
            mode = "000000";
            isorder = "1";
        }
        StringBuilder modeType = new StringBuilder();
        modeType.append(isRemoval).append(isorder).append(mode);
        Long bycheck;
        // Additive check value: four fixed hex constants plus each sent field.
        // Long.parseLong(Long.toHexString(x), 16) returns x for any non-negative x, so each term
        // adds the plain value. With the defaults and no reservation, the variable part is
        // 40+3+70+8+0+0+0+197 = 318.
        bycheck = Long.parseLong("F1", 16)+Long.parseLong("D1", 16)+
                Long.parseLong("02", 16)+Long.parseLong("E0", 16)+
                Long.parseLong(Long.toHexString(dt_defBlTimer), 16)+
                Long.parseLong(Long.toHexString(dt_defGl), 16)+
                Long.parseLong(Long.toHexString(dt_defTemp), 16)+
                Long.parseLong(Long.toHexString(dt_hhTime), 16)+
                Long.parseLong(Long.toHexString(dt_hmTime), 16)+
                Long.parseLong(Long.toHexString(dt_checkTimeHour), 16)+
                Long.parseLong(Long.toHexString(dt_checkTimeMinute), 16)+
                Long.parseLong(Long.toHexString(Integer.parseInt(modeType.toString(),2)), 16);
        // The activity receives the circle and both reading views along with every field and the
        // check value, and does the actual sending.
        healthPotActivity.sendSwitch(circle_seekbar, healthpot_wd,healthpot_gl,dt_defBlTimer,dt_defGl,dt_defTemp,
                dt_hhTime,dt_hmTime,dt_checkTimeHour,dt_checkTimeMinute,modeType.toString(),bycheck);
        mode = "000101";
        isorder = savedOrder;
    }

    /**
     * Clears the cached instance, then uses reflection to set the framework Fragment's private
     * mChildFragmentManager to null. Reflection failures are rethrown as RuntimeException, so
     * onDetach crashes if that field does not exist in the Fragment class.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (healthPotDTFragment == this) {
            healthPotDTFragment = null;
        }
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
