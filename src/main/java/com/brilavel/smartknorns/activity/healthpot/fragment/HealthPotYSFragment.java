/*
 * Runs one health-pot cooking mode, keyed everywhere by the code "001000". It loads the device's
 * saved power, keep-warm time, temperature, cooking time and reservation time from HealthpotDao.
 * The user edits them with seek bars and a time picker owned by HealthPotActivity, and doclick
 * sends them through the activity's sendSwitch. Each setting has a committed value (ys_def*) and
 * an editing value (ys_change*): seek bar listeners write only the editing values, the panel's OK
 * button copies them into the committed ones and saves them, and Cancel copies the committed ones
 * back. onCreateView must run before any handler, because it creates the database row that
 * initview and onClick read without a null check.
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

public class HealthPotYSFragment extends Fragment implements Handler.Callback, MinaResponseTimeOutListener, MinaListener, View.OnClickListener {
    /**
     * One instance is shared process-wide and is created lazily on the first call. Every caller
     * gets the same object, along with its state and the activity reference it captured in
     * onCreate, until that instance is destroyed.
     */
    public static HealthPotYSFragment getInstanceFragment(){
        if(healthPotYSFragment == null){
            healthPotYSFragment = new HealthPotYSFragment();
        }
        return healthPotYSFragment;
    }
    /**
     * Returns the view bound in onCreateView, so it is null until the view has been inflated; the
     * same holds for the two getters below.
     */
    public HealthPotCircleSeekBar getCircle_seekbar() {
        return circle_seekbar;
    }
    public TextView getHealthpot_wd() {
        return healthpot_wd;
    }
    public TextView getHealthpot_gl() {
        return healthpot_gl;
    }
    /**
     * Holder for the shared instance handed out by getInstanceFragment and cleared in onDestroy.
     */
    private static HealthPotYSFragment healthPotYSFragment;
    private TextView change_time_tv,make_tv,healthpot_make;
    public TextView healthpot_wd,healthpot_gl;
    private HealthpotModel healthpotModelYS;
    public TextView healthpot_bwtimer_textView;
    public HealthPotCircleSeekBar circle_seekbar;
    /**
     * mode is this fragment's own mode code, also used as the database key; doclick changes it for
     * one frame and then restores it. isorder "0" marks a pending reservation and "1" marks none.
     * Both flags go into doclick's binary status string, so each must stay "0" or "1".
     */
    private String mode = "001000",isorder = "1",isRemoval = "1";
    /**
     * Each setting has a range (start/end), a committed value (ys_def*) and a value under edit
     * (ys_change*). Power is stored as a level from 1 to 6 and shown multiplied by 100.
     */
    private int startGl = 1,endGl = 6,ys_defGl = 3,ys_changeGl = ys_defGl;//功率
    private int startBlTimer = 5,endBlTimer = 120,ys_defBlTimer = 40,ys_changeBlTimer = ys_defBlTimer;//保温时间
    /**
     * Cooking time is in minutes, from 0 to 480. ys_hhTime and ys_hmTime are ys_defTime split into
     * hours and minutes, for example 480 gives 8 and 0.
     */
    private int startTime = 0,endTime = 480,ys_hhTime = 8,ys_hmTime = 0,ys_defTime = 480,ys_changeTime = 480;//时间
    private int startTemp = 60,endTemp = 90,ys_defTemp = 70,ys_changeTemp = ys_defTemp;//温度
    private int ys_checkTimeHour = 0,ys_checkTimeMinute = 0;//预约时间
    /**
     * Captured once in onCreate. The cast throws ClassCastException if the host is not a
     * HealthPotActivity, and every other method relies on this reference being set.
     */
    private HealthPotActivity healthPotActivity;
    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        healthPotActivity = (HealthPotActivity) getActivity();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e("===药膳模式===","======="+hidden);
        if(!hidden){//显示
            initview();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_pot_ys, container, false);
        healthpot_wd = (TextView) view.findViewById(R.id.healthpot_wd);
        healthpot_gl = (TextView) view.findViewById(R.id.healthpot_gl);
        circle_seekbar = (HealthPotCircleSeekBar) view.findViewById(R.id.circle_seekbar);
        change_time_tv = (TextView) view.findViewById(R.id.change_time_tv);
        make_tv = (TextView) view.findViewById(R.id.make_tv);
        healthpot_make = (TextView) view.findViewById(R.id.healthpot_make);
        healthpot_bwtimer_textView = (TextView) view.findViewById(R.id.healthpot_bwtimer_textView);

        isorder = "1";
        // Makes sure a row exists for this device and mode before initview. The defaults written
        // here (power 3, keep-warm 40, temperature 70, time 480, reservation 0:00, no order) match
        // the field initialisers.
        HealthpotModel model = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "001000");
        if(model == null){
            model = new HealthpotModel();
            model.setDevMac(healthPotActivity.getMac());
            model.setModel("001000");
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
     * Reloads the saved settings for this device and mode and refreshes the labels. It then
     * reattaches every listener this fragment needs.
     */
    private void initview(){
        healthpotModelYS = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "001000");
        // A View keeps only one OnClickListener, so setting this fragment on the activity-owned OK
        // and Cancel buttons replaces any listener set before. Whichever fragment ran initview
        // last receives those clicks.
        change_time_tv.setOnClickListener(this);
        make_tv.setOnClickListener(this);
        healthpot_make.setOnClickListener(this);
        healthPotActivity.healthpot_model_ok_tv.setOnClickListener(this);
        healthPotActivity.healthpot_model_cancel_tv.setOnClickListener(this);
        healthPotActivity.healthpot_time_ok_tv.setOnClickListener(this);
        healthPotActivity.healthpot_time_cancel_tv.setOnClickListener(this);
        circle_seekbar.setOnClickListener(this);
        // When the activity's getDefMode() returns 11, the labels show live readings taken from
        // the activity and setBengin(true) is recorded. Otherwise they show placeholders, and the
        // order flag comes from the saved row.
        if(healthPotActivity.getDefMode() == 11){
            healthPotActivity.setBengin(true);
            // The activity's order flag "0" means a reservation is pending. In that case the
            // circle shows its total in minutes, for example getOrderSpTh 2 and getOrderSpTm 15
            // give 135.
            if("0".equals(healthPotActivity.getIsOrder())){
                isorder = "0";
                healthpot_wd.setText(getString(R.string.now_temp_text)+"："+"--"+getString(R.string.temperature_unit));
                healthpot_wd.setTextColor(getResources().getColor(R.color.againsendn));
                healthpot_gl.setText(getString(R.string.now_power_text)+"0"+getString(R.string.healthpot_power_unit));
                healthpot_gl.setTextColor(getResources().getColor(R.color.againsendn));
                circle_seekbar.setmIsShowProgressText(1);
                circle_seekbar.setHh(healthPotActivity.getOrderSpTh()*60+healthPotActivity.getOrderSpTm());
            }else{
                isorder = "1";
                healthpot_wd.setText(getString(R.string.now_temp_text)+"："+healthPotActivity.getNewTemp()+getString(R.string.temperature_unit));
                healthpot_wd.setTextColor(getResources().getColor(R.color.bamboo_green));
                // getNewGl is a power level as a string and is shown multiplied by 100, so "3"
                // shows as 300. A non-numeric string throws NumberFormatException here.
                healthpot_gl.setText(getString(R.string.now_power_text)+Integer.parseInt(healthPotActivity.getNewGl()) *100+getString(R.string.healthpot_power_unit));
                healthpot_gl.setTextColor(getResources().getColor(R.color.bamboo_green));
                circle_seekbar.setmIsShowProgressText(4);
                circle_seekbar.setProgressMax(healthPotActivity.getMakeTh());
                circle_seekbar.setProgress(healthPotActivity.getMakeTm());
                circle_seekbar.setHh(healthPotActivity.getMakeTm());
                circle_seekbar.invalidate();
            }
            // Minutes are split into hours and minutes for the label: 40 shows as 40 minutes, 120
            // as 2 hours, and 75 as 1 hour 15 minutes. ys_defBlTimer is reloaded from the saved
            // row a few lines below, so this value only feeds the label.
            ys_defBlTimer = healthPotActivity.getMakeTh();
            if(ys_defBlTimer/60 > 0 && ys_defBlTimer%60 != 0){
                healthpot_bwtimer_textView.setText((ys_defBlTimer/60)+getString(R.string.time_unit)+(ys_defBlTimer%60)+getString(R.string.healthpot_minute));
            }else if(ys_defBlTimer/60 > 0 && ys_defBlTimer%60 == 0){
                healthpot_bwtimer_textView.setText((ys_defBlTimer/60)+getString(R.string.time_unit));
            }else{
                healthpot_bwtimer_textView.setText((ys_defBlTimer)+getString(R.string.healthpot_minute));
            }
        }else{
            healthpot_wd.setText(getString(R.string.now_temp_text)+"："+"--"+getString(R.string.temperature_unit));
            healthpot_wd.setTextColor(getResources().getColor(R.color.againsendn));
            healthpot_gl.setText(getString(R.string.now_power_text)+"0"+getString(R.string.healthpot_power_unit));
            healthpot_gl.setTextColor(getResources().getColor(R.color.againsendn));
            circle_seekbar.setmIsShowProgressText(0);
            healthpot_bwtimer_textView.setText("--"+getString(R.string.healthpot_minute));
            isorder = healthpotModelYS.getSaveOrder();
        }

        // The chained assignment sets both the committed and the editing value, so a Cancel before
        // any drag changes nothing. Non-numeric stored strings throw NumberFormatException.
        ys_changeGl = ys_defGl = Integer.parseInt(healthpotModelYS.getSaveGl());
        ys_changeBlTimer = ys_defBlTimer = Integer.parseInt(healthpotModelYS.getSaveBlTimer());
        ys_changeTime = ys_defTime = Integer.parseInt(healthpotModelYS.getSaveTime());
        ys_hhTime = ys_defTime / 60;
        ys_hmTime = ys_defTime % 60;
        ys_changeTemp = ys_defTemp = Integer.parseInt(healthpotModelYS.getSaveTemp());
        ys_checkTimeHour = Integer.parseInt(healthpotModelYS.getSaveTimeHour());
        ys_checkTimeMinute = Integer.parseInt(healthpotModelYS.getSaveTimeMinute());
        healthPotActivity.healthpot_power_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With endGl-startGl equal to 5, progress p maps to p+1, so p=2 gives level 3,
                // shown as 300.
                ys_changeGl = ((progress) * (endGl-startGl) / 5)+startGl;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The badge is placed 120 plus p steps from the left, with the step computed by
                // integer division first. For example, with seekBarWidth 1000 and max 5,
                // (1000-250)/5=150, so p=2 gives a margin of 420.
                layoutParams.leftMargin = 120+(progress)*((healthPotActivity.seekBarWidth-250)/healthPotActivity.healthpot_power_seekbar.getMax());
                healthPotActivity.healthpot_seekbar_power_checked.setLayoutParams(layoutParams);
                healthPotActivity.healthpot_seekbar_power_checked.setText(""+ys_changeGl*100+healthPotActivity.getString(R.string.healthpot_power_unit));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The maximum of 115 equals endBlTimer-startBlTimer, so each step is one minute: progress
        // p gives p+5 minutes, covering 5 to 120.
        healthPotActivity.healthpot_bltimer_seekbar.setMax(115);
        healthPotActivity.healthpot_bltimer_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ys_changeBlTimer = ((progress) * (endBlTimer-startBlTimer) / 115)+startBlTimer;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = 120+(progress)*((healthPotActivity.seekBarWidth-250)/healthPotActivity.healthpot_bltimer_seekbar.getMax());
                healthPotActivity.healthpot_seekbar_bltimer_checked.setLayoutParams(layoutParams);
                // Same hours-and-minutes split as the status label: p=70 gives 75 minutes, shown
                // as 1 hour 15 minutes, and p=55 gives 60 minutes, shown as 1 hour.
                if(ys_changeBlTimer/60 > 0 && ys_changeBlTimer %60 != 0){
                    healthPotActivity.healthpot_seekbar_bltimer_checked.setText((ys_changeBlTimer/60)+healthPotActivity.getString(R.string.time_unit)+(ys_changeBlTimer %60)+healthPotActivity.getString(R.string.healthpot_minute));
                }else if(ys_changeBlTimer/60 > 0 && ys_changeBlTimer %60 == 0){
                    healthPotActivity.healthpot_seekbar_bltimer_checked.setText((ys_changeBlTimer/60)+healthPotActivity.getString(R.string.time_unit));
                }else{
                    healthPotActivity.healthpot_seekbar_bltimer_checked.setText((ys_changeBlTimer)+healthPotActivity.getString(R.string.healthpot_minute));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // The maximum of 30 equals endTemp-startTemp, so progress p gives temperature p+60,
        // covering 60 to 90.
        healthPotActivity.healthpot_heatpt_seekbar.setMax(30);
        healthPotActivity.healthpot_heatpt_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ys_changeTemp = ((progress) * (endTemp-startTemp) / 30)+startTemp;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = 120+(progress)*((healthPotActivity.seekBarWidth-250)/healthPotActivity.healthpot_heatpt_seekbar.getMax());
                healthPotActivity.healthpot_seekbar_heatpt_checked.setLayoutParams(layoutParams);
                healthPotActivity.healthpot_seekbar_heatpt_checked.setText(""+ys_changeTemp+healthPotActivity.getString(R.string.temperature_unit));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // The maximum of 480 equals endTime-startTime, so progress is the cooking time in minutes:
        // p=90 shows as 1 hour 30 minutes.
        healthPotActivity.healthpot_heattimer_seekbar.setMax(480);
        healthPotActivity.healthpot_heattimer_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ys_changeTime = ((progress) * (endTime-startTime) / 480)+startTime;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = 120+(progress)*((healthPotActivity.seekBarWidth-250)/healthPotActivity.healthpot_heattimer_seekbar.getMax());
                healthPotActivity.healthpot_seekbar_heattimer_checked.setLayoutParams(layoutParams);
                if (ys_changeTime/60 > 0 && ys_changeTime % 60 > 0){
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setText((ys_changeTime / 60)+healthPotActivity.getString(R.string.time_unit)+(ys_changeTime % 60)+healthPotActivity.getString(R.string.healthpot_minute));
                }else if(ys_changeTime/60 > 0 && ys_changeTime % 60 == 0){
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setText((ys_changeTime / 60)+healthPotActivity.getString(R.string.time_unit));
                }else{
                    // Here the time is under 60 minutes, so ys_changeTime % 60 equals the value
                    // itself. Progress 0 shows as 0 minutes.
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setText((ys_changeTime % 60)+healthPotActivity.getString(R.string.healthpot_minute));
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
    public void onClick(View v) {
        HealthpotModel model;
        switch (v.getId()){
            case R.id.make_tv:
                // Settings can't be edited while getDefMode() is 11; a toast is shown instead.
                if(healthPotActivity.getDefMode() == 11){
                    Toast.makeText(getActivity(),R.string.healthpot_work_ys,Toast.LENGTH_SHORT).show();
                }else{
                    // This is the inverse of the listener formula: level 3 gives progress 2. If
                    // the progress value changes, setProgress also fires onProgressChanged with
                    // fromUser false. If it doesn't change, nothing fires, so the label and margin
                    // are set here directly.
                    healthPotActivity.healthpot_power_seekbar.setProgress(((ys_defGl - startGl) * 5 / (endGl - startGl)));
                    healthPotActivity.healthpot_seekbar_power_checked.setText(""+ys_defGl*100+healthPotActivity.getString(R.string.healthpot_power_unit));
                    RelativeLayout.LayoutParams layoutParams_power = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams_power.leftMargin = 120+((ys_defGl - startGl) * 5 / (endGl - startGl))*((healthPotActivity.seekBarWidth-250)/healthPotActivity.healthpot_power_seekbar.getMax());
                    healthPotActivity.healthpot_seekbar_power_checked.setLayoutParams(layoutParams_power);

                    // The committed keep-warm time of 40 gives progress (40-5)*115/115 = 35.
                    healthPotActivity.healthpot_bltimer_seekbar.setProgress(((ys_defBlTimer - startBlTimer) * 115 / (endBlTimer - startBlTimer)));
                    if(ys_defBlTimer/60 > 0 && ys_defBlTimer%60 != 0){
                        healthPotActivity.healthpot_seekbar_bltimer_checked.setText((ys_defBlTimer/60)+healthPotActivity.getString(R.string.time_unit)+(ys_defBlTimer%60)+healthPotActivity.getString(R.string.healthpot_minute));
                    }else if(ys_defBlTimer/60 > 0 && ys_defBlTimer%60 == 0){
                        healthPotActivity.healthpot_seekbar_bltimer_checked.setText((ys_defBlTimer/60)+healthPotActivity.getString(R.string.time_unit));
                    }else{
                        healthPotActivity.healthpot_seekbar_bltimer_checked.setText((ys_defBlTimer)+healthPotActivity.getString(R.string.healthpot_minute));
                    }
                    RelativeLayout.LayoutParams layoutParams_bltime = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams_bltime.leftMargin = 120+((ys_defBlTimer - startBlTimer) * 115 / (endBlTimer - startBlTimer))*((healthPotActivity.seekBarWidth-250)/healthPotActivity.healthpot_bltimer_seekbar.getMax());
                    healthPotActivity.healthpot_seekbar_bltimer_checked.setLayoutParams(layoutParams_bltime);

                    healthPotActivity.healthpot_heatpt_seekbar.setProgress(((ys_defTemp - startTemp) * 30 / (endTemp - startTemp)));
                    healthPotActivity.healthpot_seekbar_heatpt_checked.setText(""+ys_defTemp+healthPotActivity.getString(R.string.temperature_unit));
                    RelativeLayout.LayoutParams layoutParams_temp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams_temp.leftMargin = 120+((ys_defTemp - startTemp) * 30 / (endTemp - startTemp))*((healthPotActivity.seekBarWidth-250)/healthPotActivity.healthpot_heatpt_seekbar.getMax());
                    healthPotActivity.healthpot_seekbar_heatpt_checked.setLayoutParams(layoutParams_temp);

                    // The committed time of 480 gives progress 480, and the label shows 8 hours.
                    healthPotActivity.healthpot_heattimer_seekbar.setProgress(((ys_defTime - startTime) * 480 / (endTime - startTime)));
                    ys_hhTime = ys_defTime / 60;
                    ys_hmTime = ys_defTime % 60;
                    if (ys_hhTime > 0 && ys_hmTime > 0){
                        healthPotActivity.healthpot_seekbar_heattimer_checked.setText(ys_hhTime+healthPotActivity.getString(R.string.time_unit)+ys_hmTime+healthPotActivity.getString(R.string.healthpot_minute));
                    }else if(ys_hhTime > 0 && ys_hmTime == 0){
                        healthPotActivity.healthpot_seekbar_heattimer_checked.setText(ys_hhTime+healthPotActivity.getString(R.string.time_unit));
                    }else{
                        healthPotActivity.healthpot_seekbar_heattimer_checked.setText(ys_hmTime+healthPotActivity.getString(R.string.healthpot_minute));
                    }
                    RelativeLayout.LayoutParams layoutParams_time = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams_time.leftMargin = 120+((ys_defTime - startTime) * 480 / (endTime - startTime))*((healthPotActivity.seekBarWidth-250)/healthPotActivity.healthpot_heattimer_seekbar.getMax());
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setLayoutParams(layoutParams_time);
                    healthPotActivity.setModelPacketVisibility(View.VISIBLE);
                    healthPotActivity.initModelChage(10);
                }
                break;
            case R.id.healthpot_make://制作方法
                DataUtil.openWeb(healthPotActivity,"http://kettle.appliance.example/yaoshan.html");
                break;
            // Discards edits by copying the committed values back; nothing is written to the
            // database.
            case R.id.healthpot_model_cancel_tv:
                ys_changeGl = ys_defGl;
                ys_changeBlTimer = ys_defBlTimer;
                ys_changeTemp = ys_defTemp;
                ys_changeTime = ys_defTime;

                healthPotActivity.setModelPacketVisibility(View.GONE);
                break;
            // Commits the edits and saves them to the row created in onCreateView. The hours and
            // minutes are recomputed because doclick sends them separately.
            case R.id.healthpot_model_ok_tv:
                ys_defGl = ys_changeGl;
                ys_defBlTimer = ys_changeBlTimer;
                ys_defTemp = ys_changeTemp;
                ys_defTime = ys_changeTime;
                ys_hhTime = ys_defTime / 60;
                ys_hmTime = ys_defTime % 60;
                model = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "001000");
                model.setSaveGl(ys_defGl+"");
                model.setSaveBlTimer(ys_defBlTimer+"");
                model.setSaveTemp(ys_defTemp+"");
                model.setSaveTime(ys_defTime+"");
                HealthpotDao.updateHealthpot(getActivity(), model);
                Log.e("======药膳模式======","=ys_defGl="+ys_defGl+"=ys_defBlTimer="+ys_defBlTimer+"=ys_defTemp="+ys_defTemp+"=ys_defTime="+ys_defTime);

                healthPotActivity.setModelPacketVisibility(View.GONE);
                break;

            // Opens the time panel preset to the stored reservation.
            case R.id.change_time_tv:
                healthPotActivity.setTimePacketTime(ys_checkTimeHour,ys_checkTimeMinute);
                healthPotActivity.setTimePacketVisibility(View.VISIBLE);
                break;
            // Clears the reservation flag and saves it. The stored hour and minute are kept, so
            // the picker shows them again next time.
            case R.id.healthpot_time_cancel_tv:
                isorder = "1";
                model = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "001000");
                model.setSaveOrder(isorder);
                HealthpotDao.updateHealthpot(getActivity(), model);
                healthPotActivity.setTimePacketVisibility(View.GONE);
                break;
            case R.id.healthpot_time_ok_tv:
                ys_checkTimeHour = healthPotActivity.getTimePacketHour();
                ys_checkTimeMinute = healthPotActivity.getTimePacketMinute();
                // A reservation of 0:00 means none, so the order flag becomes "1"; any other time
                // sets it to "0".
                if(ys_checkTimeHour == 0 && ys_checkTimeMinute == 0){
                    isorder = "1";
                }else {
                    isorder = "0";
                }

                model = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "001000");
                model.setSaveTimeHour(ys_checkTimeHour+"");
                model.setSaveTimeMinute(ys_checkTimeMinute+"");
                model.setSaveOrder(isorder);
                HealthpotDao.updateHealthpot(getActivity(), model);
                healthPotActivity.setTimePacketVisibility(View.GONE);
                break;
            // Sends the settings only when the activity's isShowView is false. If isBengin()
            // reports a run in progress, a dialog asks first: its positive button, labelled
            // cancel, does nothing, and its negative button, labelled OK, calls doclick.
            case R.id.circle_seekbar:
                if(!healthPotActivity.isShowView){
                    if(healthPotActivity.isBengin()){
                        new AlertDialog.Builder(new ContextThemeWrapper(healthPotActivity,R.style.MaterialDesign))
                                .setTitle(getResources().getString(R.string.ysh_model))
                                .setMessage(getResources().getString(R.string.snj_delete_model))
                                .setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.timerset_set_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        doclick();
                                    }
                                })
                                .show();
                    }else {
                        doclick();
                    }

                }
                break;
        }
    }

    /**
     * Builds the status string and the sum, then passes them to sendSwitch along with the
     * committed values and the three views it updates.
     */
    private void doclick(){
        // When the running mode is this same "001000" mode, this one frame is sent with mode
        // "000000" and with isorder forced to "1". mode and isorder are set back at the end of the
        // method.
        String savedOrder = isorder;
        if(healthPotActivity.getMakeMd().equals("001000")){
            mode ="000000";
            isorder = "1";
        }
        StringBuilder stringBuilder = new StringBuilder();
        // status bits: removal flag, order flag, then mode bits
        stringBuilder.append(isRemoval).append(isorder).append(mode);
        // checksum: sum of all frame bytes
        Long newsc = Long.parseLong("F1",16)+Long.parseLong("D1",16)+Long.parseLong("02",16)+
                Long.parseLong("E0",16)+Long.parseLong(Long.toHexString(ys_defBlTimer),16)+Long.parseLong(Long.toHexString(ys_defGl),16)+Long.parseLong(Long.toHexString(ys_defTemp),16)+
                Long.parseLong(Long.toHexString(ys_hhTime),16)+Long.parseLong(Long.toHexString(ys_hmTime),16)+
                Long.parseLong(Long.toHexString(ys_checkTimeHour),16)+Long.parseLong(Long.toHexString(ys_checkTimeMinute),16)+
                Long.parseLong(Long.toHexString(Integer.parseInt(stringBuilder.toString(),2)),16);
        healthPotActivity.sendSwitch(circle_seekbar,healthpot_wd,healthpot_gl,ys_defBlTimer,ys_defGl,ys_defTemp,ys_hhTime,ys_hmTime,ys_checkTimeHour,ys_checkTimeMinute,stringBuilder.toString(),newsc);
        mode = "001000";
        isorder = savedOrder;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the holder only when it still points to this instance, so a newer instance that
        // getInstanceFragment has already handed out is not dropped.
        if(healthPotYSFragment == this){
            healthPotYSFragment = null;
        }
    }

    @Override
    public void onDetach() {
        // Uses reflection to set android.app.Fragment's private mChildFragmentManager field to
        // null after detaching. If the field is missing or can't be written, the checked exception
        // is rethrown unchecked and the detach fails.
        super.onDetach();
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

    @Override
    public void receiveMsg(Object object) {

    }

    @Override
    public void doWhenTimeOut(IoSession ioSession) {

    }
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
