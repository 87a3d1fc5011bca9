/*
 * Drives one brewing mode of a pot from a fragment. onCreateView inflates the dial and readouts,
 * and seeds a stored settings row keyed by the device MAC and "001001" when none exists. initview
 * then reads that row into the gc_def* fields and wires the activity's shared sliders and
 * OK/cancel buttons to this fragment. Slider moves write only the gc_change* fields: the mode OK
 * button copies them into gc_def* and stores them, while cancel copies gc_def* back. Tapping the
 * dial calls doclick, which packs the committed values, an 8-bit flag string and a checksum into
 * one sendSwitch call on the activity.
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
 * Handles clicks on its own views and on views owned by HealthPotActivity; the timeout, message
 * and receive callbacks do nothing.
 */
public class HealthPotGCFragment extends Fragment implements Handler.Callback, MinaResponseTimeOutListener, MinaListener, View.OnClickListener{
    /** -- 实例 --  */
    private static HealthPotGCFragment healthPotGCFragment;

    /**
     * Set in onCreate, and every other method reaches views and device state through it, so
     * onCreate must run before onCreateView.
     */
    private HealthPotActivity healthPotActivity;

    public HealthPotCircleSeekBar circle_seekbar;
    public int clickIndex;
    public TextView healthpot_wd,healthpot_gl;

    private TextView healthpot_make;

    public static HealthPotGCFragment getInstanceFragment() {
        if (healthPotGCFragment == null) {
            healthPotGCFragment = new HealthPotGCFragment();
        }
        return healthPotGCFragment;
    }
    /**
     * Six low bits of the flag string built in doclick; doclick sets it to "000000" for one send
     * when the device already reports this mode, then restores it.
     */
    private String mode = "001001";
    /**
     * Order flag, the second bit of the flag string: "0" when a countdown before starting is set,
     * "1" when none is.
     */
    private String isorder = "1";
    /**
     * First bit of the flag string; nothing in this class changes it.
     */
    private String isRemoval = "1";

    public HealthPotCircleSeekBar getCircle_seekbar() {
        return circle_seekbar;
    }

    public TextView getHealthpot_gl() {
        return healthpot_gl;
    }

    public TextView getHealthpot_wd() {
        return healthpot_wd;
    }

    private TextView change_time_tv,make_tv;//更换计时工作时间、预约做茶

    private int startGl = 1;//功率最小1即按照位段值来 1=100W
    private int endGl = 6;//最大6
    /**
     * The gc_def* fields hold the committed value that is stored and sent; the gc_change* fields
     * hold what the sliders show until the mode OK or cancel button settles them.
     */
    private int gc_defGl = 5;//默认功率
    private int gc_changeGl = 5;

    private int startBlTimer = 5;//防干烧自动判断时间最小5分钟
    private int endBlTimer = 20;//防干烧自动判断时间最大20分钟
    private int gc_defBlTimer = 10;//默认防干烧
    private int gc_changeBlTimer = 10;

    private int startTime = 0;//最小每次加热时间 0惯性加热
    private int endTime = 480;//最大每次加热时间 8h
    /**
     * Hour and minute split of gc_defTime, recomputed wherever gc_defTime changes, so 480 gives 8
     * and 0.
     */
    private int gc_hhTime = 8;
    private int gc_hmTime = 0;
    private int gc_defTime = 480;//默认
    private int gc_changeTime = 480;

    private int startTemp = 60;//最小温度 60度
    private int endTemp = 90;//最大温度 90度
    private int gc_defTemp = 60;//默认温度
    private int gc_changeTemp = 60;

    private int gc_checkTimeHour = 0;//预约计时时长时
    private int gc_checkTimeMinute = 0;//预约计时时长分

    /**
     * Row loaded by initview and only read there; onClick loads a fresh row before each update.
     */
    private HealthpotModel healthpotModelGC;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the host is a HealthPotActivity; any other host throws
        // ClassCastException here.
        healthPotActivity = (HealthPotActivity) getActivity();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e("===果茶模式===","======="+hidden);
        // Refreshes the readouts and takes back the shared activity listeners each time the
        // fragment is shown again, because onCreateView does not run on a show after a hide.
        if(!hidden){
            initview();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_pot_gc, container, false);

        healthpot_wd = (TextView)view.findViewById(R.id.healthpot_wd);
        healthpot_gl = (TextView)view.findViewById(R.id.healthpot_gl);
        circle_seekbar = (HealthPotCircleSeekBar)view.findViewById(R.id.circle_seekbar);

        change_time_tv = (TextView)view.findViewById(R.id.change_time_tv);
        change_time_tv.setOnClickListener(this);

        make_tv = (TextView)view.findViewById(R.id.make_tv);
        make_tv.setOnClickListener(this);

        healthpot_make = (TextView)view.findViewById(R.id.healthpot_make);
        healthpot_make.setOnClickListener(this);

        // The order flag is reset to 1 each time the view is built; initview reads the stored one
        // back while the pot is not running this mode.
        isorder = "1";
        // Seeds a row with the same defaults as the fields (power 5, 10 minutes, 60 degrees, 480
        // minutes, no order), so initview and onClick find a row to parse and update.
        HealthpotModel healthpotModel = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "001001");
        if(healthpotModel==null){
            HealthpotModel healthpotModel1 = new HealthpotModel();
            healthpotModel1.setDevMac(healthPotActivity.getMac());
            healthpotModel1.setModel("001001");
            healthpotModel1.setSaveOrder(isorder);
            healthpotModel1.setSaveRemoval(isRemoval);
            healthpotModel1.setSaveGl("5");
            healthpotModel1.setSaveBlTimer("10");
            healthpotModel1.setSaveTemp("60");
            healthpotModel1.setSaveTime("480");
            healthpotModel1.setSaveTimeHour("0");
            healthpotModel1.setSaveTimeMinute("0");
            HealthpotDao.saveHealthpot(getActivity(), healthpotModel1);
        }
        initview();
        return view;
    }
    private void initview(){
        healthpotModelGC = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "001001");

        // These buttons belong to the activity; setOnClickListener replaces any earlier listener,
        // so their clicks come here until something else sets one.
        healthPotActivity.healthpot_model_ok_tv.setOnClickListener(this);
        healthPotActivity.healthpot_model_cancel_tv.setOnClickListener(this);
        healthPotActivity.healthpot_time_ok_tv.setOnClickListener(this);
        healthPotActivity.healthpot_time_cancel_tv.setOnClickListener(this);

        circle_seekbar.setOnClickListener(this);

        // When getDefMode returns 4, the begin flag is set, so a later dial tap first asks for
        // confirmation, and the readouts follow the activity's live values.
        if(healthPotActivity.getDefMode()==4){
            healthPotActivity.setBengin(true);
            // With an order pending, temperature and power show placeholders and the dial shows
            // the countdown in minutes, e.g. 1 h 30 min gives 90.
            if("0".equals(healthPotActivity.getIsOrder())){
                isorder = "0";
                healthpot_wd.setText(healthPotActivity.getString(R.string.now_temp_text) + "：--" + healthPotActivity.getString(R.string.temperature_unit));
                healthpot_wd.setTextColor(getResources().getColor(R.color.againsendn));
                healthpot_gl.setText(healthPotActivity.getString(R.string.now_power_text) + "0" + healthPotActivity.getString(R.string.healthpot_power_unit));
                healthpot_gl.setTextColor(getResources().getColor(R.color.againsendn));
                circle_seekbar.setmIsShowProgressText(1);
                circle_seekbar.setHh(healthPotActivity.getOrderSpTh()*60+healthPotActivity.getOrderSpTm());
            }else{
                isorder = "1";
                // Power is the activity's string value times 100, so "5" shows 500 plus the unit;
                // parseInt throws if that string is not a whole number.
                healthpot_wd.setText(getString(R.string.now_temp_text) + "：" + healthPotActivity.getNewTemp() + healthPotActivity.getString(R.string.temperature_unit));
                healthpot_wd.setTextColor(getResources().getColor(R.color.bamboo_green));
                healthpot_gl.setText(getString(R.string.now_power_text) + Integer.parseInt(healthPotActivity.getNewGl()) * 100 + getString(R.string.healthpot_power_unit));
                healthpot_gl.setTextColor(getResources().getColor(R.color.bamboo_green));
                circle_seekbar.setmIsShowProgressText(4);
                circle_seekbar.setProgressMax(healthPotActivity.getMakeTh());
                circle_seekbar.setProgress(healthPotActivity.getMakeTm());
                circle_seekbar.setHh(healthPotActivity.getMakeTm());
                circle_seekbar.invalidate();
            }
            gc_defBlTimer = healthPotActivity.getMakeTh();
        }else{
            // Otherwise the readouts show placeholders, and the order flag comes from the stored
            // row instead of the activity.
            healthpot_wd.setText(healthPotActivity.getString(R.string.now_temp_text) + "：--" + healthPotActivity.getString(R.string.temperature_unit));
            healthpot_wd.setTextColor(getResources().getColor(R.color.againsendn));
            healthpot_gl.setText(healthPotActivity.getString(R.string.now_power_text) + "0" + healthPotActivity.getString(R.string.healthpot_power_unit));
            healthpot_gl.setTextColor(getResources().getColor(R.color.againsendn));
            circle_seekbar.setmIsShowProgressText(0);
            isorder = healthpotModelGC.getSaveOrder();
        }
        // Loads the stored values into both the committed and the pending fields, so an opened
        // mode panel starts from what was last confirmed; parseInt throws NumberFormatException on
        // a non-numeric stored field.
        gc_defGl = Integer.parseInt(healthpotModelGC.getSaveGl());
        gc_defBlTimer = Integer.parseInt(healthpotModelGC.getSaveBlTimer());
        gc_defTime = Integer.parseInt(healthpotModelGC.getSaveTime());
        gc_hhTime = gc_defTime / 60;
        gc_hmTime = gc_defTime % 60;
        gc_defTemp = Integer.parseInt(healthpotModelGC.getSaveTemp());
        gc_changeGl = gc_defGl;
        gc_changeBlTimer = gc_defBlTimer;
        gc_changeTime = gc_defTime;
        gc_changeTemp = gc_defTemp;

        gc_checkTimeHour = Integer.parseInt(healthpotModelGC.getSaveTimeHour());
        gc_checkTimeMinute = Integer.parseInt(healthpotModelGC.getSaveTimeMinute());

        healthPotActivity.healthpot_power_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress p maps to (6-1)*p/5+1. The divisor 5 is fixed here and does not read
                // the slider max; for p in 0..5 this is p+1, so 3 gives 4, shown as 400 plus the
                // unit.
                gc_changeGl = (endGl - startGl) * progress / 5 + startGl;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Label offset is 120 plus progress times a per-step width that is integer-divided
                // first, e.g. seekBarWidth 1000 and max 5 give 150 per step, so progress 2 sits at
                // 420.
                params.leftMargin = 120 + progress * ((healthPotActivity.seekBarWidth - 250) / healthPotActivity.healthpot_power_seekbar.getMax());
                healthPotActivity.healthpot_seekbar_power_checked.setLayoutParams(params);
                healthPotActivity.healthpot_seekbar_power_checked.setText(gc_changeGl * 100 + healthPotActivity.getString(R.string.healthpot_power_unit));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        // Max 15 makes each step one minute: (20-5)*p/15+5 equals p+5, so 0..15 covers 5..20
        // minutes.
        healthPotActivity.healthpot_bltimer_seekbar.setMax(15);
        healthPotActivity.healthpot_bltimer_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                gc_changeBlTimer = (endBlTimer - startBlTimer) * progress / 15 + startBlTimer;

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = 120 + progress * ((healthPotActivity.seekBarWidth - 250) / healthPotActivity.healthpot_bltimer_seekbar.getMax());
                healthPotActivity.healthpot_seekbar_bltimer_checked.setLayoutParams(params);
                // Shows hours and minutes, whole hours, or minutes alone; in the 5..20 range only
                // the minutes branch is reached, e.g. 12 shows 12 plus the minute unit.
                if(gc_changeBlTimer / 60 > 0 && gc_changeBlTimer % 60 != 0){
                    healthPotActivity.healthpot_seekbar_bltimer_checked.setText(gc_changeBlTimer / 60 + healthPotActivity.getString(R.string.time_unit) + gc_changeBlTimer % 60 + healthPotActivity.getString(R.string.healthpot_minute));
                }else if(gc_changeBlTimer / 60 > 0 && gc_changeBlTimer % 60 == 0){
                    healthPotActivity.healthpot_seekbar_bltimer_checked.setText(gc_changeBlTimer / 60 + healthPotActivity.getString(R.string.time_unit));
                }else{
                    healthPotActivity.healthpot_seekbar_bltimer_checked.setText(gc_changeBlTimer + healthPotActivity.getString(R.string.healthpot_minute));
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        // Max 30 gives one degree per step: 30*p/30+60 equals p+60, so 0..30 covers 60..90.
        healthPotActivity.healthpot_heatpt_seekbar.setMax(30);
        healthPotActivity.healthpot_heatpt_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                gc_changeTemp = (endTemp - startTemp) * progress / 30 + startTemp;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = 120 + progress * ((healthPotActivity.seekBarWidth - 250) / healthPotActivity.healthpot_heatpt_seekbar.getMax());
                healthPotActivity.healthpot_seekbar_heatpt_checked.setLayoutParams(params);
                healthPotActivity.healthpot_seekbar_heatpt_checked.setText(gc_changeTemp + healthPotActivity.getString(R.string.temperature_unit));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        // Max 480 with a start of 0 makes progress equal minutes, e.g. progress 150 is 150
        // minutes, shown as 2 hours 30 minutes.
        healthPotActivity.healthpot_heattimer_seekbar.setMax(480);
        healthPotActivity.healthpot_heattimer_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                gc_changeTime = (endTime - startTime) * progress / 480 + startTime;

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = 120 + progress * ((healthPotActivity.seekBarWidth - 250) / healthPotActivity.healthpot_heattimer_seekbar.getMax());
                healthPotActivity.healthpot_seekbar_heattimer_checked.setLayoutParams(params);

                if(gc_changeTime / 60 > 0 && gc_changeTime % 60 > 0){
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setText(gc_changeTime / 60 + healthPotActivity.getString(R.string.time_unit) + gc_changeTime % 60 + healthPotActivity.getString(R.string.healthpot_minute));
                }else if(gc_changeTime / 60 > 0 && gc_changeTime % 60 == 0){
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setText(gc_changeTime / 60 + healthPotActivity.getString(R.string.time_unit));
                }else{
                    // Under one hour gc_changeTime%60 equals gc_changeTime, so 45 shows 45 minutes
                    // and 0 shows 0 minutes.
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setText(gc_changeTime % 60 + healthPotActivity.getString(R.string.healthpot_minute));
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.healthpot_model_cancel_tv://模式设置取消
                // Discards slider moves by restoring the pending values from the committed ones;
                // nothing is stored.
                gc_changeGl = gc_defGl;
                gc_changeBlTimer = gc_defBlTimer;
                gc_changeTemp = gc_defTemp;
                gc_changeTime = gc_defTime;
                healthPotActivity.setModelPacketVisibility(View.GONE);
                break;
            case R.id.healthpot_model_ok_tv://模式设置确定
                // Commits the pending slider values and stores these four; the row's order hour,
                // minute and flag stay as they were.
                gc_defGl = gc_changeGl;
                gc_defBlTimer = gc_changeBlTimer;
                gc_defTemp = gc_changeTemp;
                gc_defTime = gc_changeTime;

                gc_hhTime = gc_defTime / 60;
                gc_hmTime = gc_defTime % 60;

                HealthpotModel healthpotModel = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "001001");
                healthpotModel.setSaveGl(gc_defGl+"");
                healthpotModel.setSaveBlTimer(gc_defBlTimer + "");
                healthpotModel.setSaveTemp(gc_defTemp+"");
                healthpotModel.setSaveTime(gc_defTime+"");
                HealthpotDao.updateHealthpot(getActivity(), healthpotModel);

                Log.e("======果茶模式======","=gc_defGl="+gc_defGl+"=gc_defBlTimer="+gc_defBlTimer+"=gc_defTemp="+gc_defTemp+"=gc_defTime="+gc_defTime);
                healthPotActivity.setModelPacketVisibility(View.GONE);
                break;
            case R.id.make_tv://预约做茶
                // While getDefMode is 4 the panel does not open and a toast is shown instead.
                if(healthPotActivity.getDefMode()==4){
                    Toast.makeText(getActivity(),R.string.healthpot_work_gc,Toast.LENGTH_SHORT).show();
                }else{
                    healthPotActivity.setModelPacketVisibility(View.VISIBLE);
                    healthPotActivity.initModelChage(3);
                    // Each slider is placed at the inverse of its listener's mapping, e.g. power 5
                    // gives (5-1)*5/5 = 4 and anti-dry time 10 gives (10-5)*15/15 = 5. A changed
                    // progress also runs the listener, which sets the pending field back to the
                    // same value.
                    healthPotActivity.healthpot_power_seekbar.setProgress((gc_defGl-startGl)*5/(endGl-startGl));
                    healthPotActivity.healthpot_seekbar_power_checked.setText(gc_defGl*100+healthPotActivity.getString(R.string.healthpot_power_unit));
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Label offsets reuse the listener formula with the computed progress, so the
                    // labels match the sliders before any move.
                    params1.leftMargin = 120 + ((gc_defGl-startGl)*5/(endGl-startGl)) * ((healthPotActivity.seekBarWidth - 250) / healthPotActivity.healthpot_power_seekbar.getMax());
                    healthPotActivity.healthpot_seekbar_power_checked.setLayoutParams(params1);

                    healthPotActivity.healthpot_bltimer_seekbar.setProgress((gc_defBlTimer-startBlTimer)*15/(endBlTimer-startBlTimer));
                    if(gc_defBlTimer / 60 > 0 && gc_defBlTimer % 60 != 0){
                        healthPotActivity.healthpot_seekbar_bltimer_checked.setText(gc_defBlTimer / 60 + healthPotActivity.getString(R.string.time_unit) + gc_defBlTimer % 60 + healthPotActivity.getString(R.string.healthpot_minute));
                    }else if(gc_defBlTimer / 60 > 0 && gc_defBlTimer % 60 == 0){
                        healthPotActivity.healthpot_seekbar_bltimer_checked.setText(gc_defBlTimer / 60 + healthPotActivity.getString(R.string.time_unit));
                    }else{
                        healthPotActivity.healthpot_seekbar_bltimer_checked.setText(gc_defBlTimer + healthPotActivity.getString(R.string.healthpot_minute));
                    }
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params2.leftMargin = 120 + ((gc_defBlTimer-startBlTimer)*15/(endBlTimer-startBlTimer))  * ((healthPotActivity.seekBarWidth - 250) / healthPotActivity.healthpot_bltimer_seekbar.getMax());
                    healthPotActivity.healthpot_seekbar_bltimer_checked.setLayoutParams(params2);

                    healthPotActivity.healthpot_heatpt_seekbar.setProgress((gc_defTemp-startTemp)*30/(endTemp-startTemp));
                    healthPotActivity.healthpot_seekbar_heatpt_checked.setText(gc_defTemp + healthPotActivity.getString(R.string.temperature_unit));
                    RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params3.leftMargin = 120 + ((gc_defTemp-startTemp)*30/(endTemp-startTemp))  * ((healthPotActivity.seekBarWidth - 250) / healthPotActivity.healthpot_heatpt_seekbar.getMax());
                    healthPotActivity.healthpot_seekbar_heatpt_checked.setLayoutParams(params3);

                    // The span is 480, so progress equals gc_defTime, e.g. 90 minutes gives
                    // progress 90 and a label of 1 hour 30 minutes.
                    healthPotActivity.healthpot_heattimer_seekbar.setProgress((gc_defTime-startTime)*480/(endTime-startTime));
                    gc_hhTime = gc_defTime / 60;
                    gc_hmTime = gc_defTime % 60;
                    if(gc_hhTime > 0 && gc_hmTime > 0){
                        healthPotActivity.healthpot_seekbar_heattimer_checked.setText(gc_hhTime + healthPotActivity.getString(R.string.time_unit) + gc_hmTime + healthPotActivity.getString(R.string.healthpot_minute));
                    }else if(gc_hhTime > 0 && gc_hmTime == 0){
                        healthPotActivity.healthpot_seekbar_heattimer_checked.setText(gc_hhTime + healthPotActivity.getString(R.string.time_unit));
                    }else{
                        healthPotActivity.healthpot_seekbar_heattimer_checked.setText(gc_hmTime + healthPotActivity.getString(R.string.healthpot_minute));
                    }
                    RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params4.leftMargin = 120 + ((gc_defTime-startTime)*480/(endTime-startTime))  * ((healthPotActivity.seekBarWidth - 250) / healthPotActivity.healthpot_heattimer_seekbar.getMax());
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setLayoutParams(params4);
                }
                break;
            case R.id.healthpot_time_cancel_tv://预约取消
                // Cancelling the order dialog clears the order in memory and in the row, but keeps
                // the stored hour and minute, which change_time_tv offers next time.
                isorder = "1";
                HealthpotModel healthpotModel1 = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "001001");
                healthpotModel1.setSaveOrder(isorder);
                HealthpotDao.updateHealthpot(getActivity(),healthpotModel1);
                healthPotActivity.setTimePacketVisibility(View.GONE);
                break;
            case R.id.healthpot_time_ok_tv://预约确定
                gc_checkTimeHour = healthPotActivity.getTimePacketHour();
                gc_checkTimeMinute = healthPotActivity.getTimePacketMinute();

                // A time of 0:00 means no order, so the flag stays "1"; any other time, e.g. 0:30,
                // sets "0".
                if(gc_checkTimeHour == 0 && gc_checkTimeMinute == 0){
                    isorder = "1";
                }else{
                    isorder = "0";
                }
                HealthpotModel healthpotModel2 = HealthpotDao.findHealthpotByMacAndModel(getActivity(),healthPotActivity.getMac(),"001001");

                healthpotModel2.setSaveTimeHour(gc_checkTimeHour+"");
                healthpotModel2.setSaveTimeMinute(gc_checkTimeMinute+"");

                healthpotModel2.setSaveOrder(isorder);
                HealthpotDao.updateHealthpot(getActivity(),healthpotModel2);
                healthPotActivity.setTimePacketVisibility(View.GONE);
                break;
            case R.id.change_time_tv://更换时分
                // Opens the order dialog preset to the last confirmed or loaded hour and minute.
                healthPotActivity.setTimePacketTime(gc_checkTimeHour, gc_checkTimeMinute);
                healthPotActivity.setTimePacketVisibility(View.VISIBLE);
                break;
            case R.id.circle_seekbar://旋钮点击
                // Taps are ignored while the activity's isShowView is true. When the begin flag is
                // set, only the dialog's negative button, labelled with timerset_set_ok, sends;
                // the positive one, labelled cancel, just closes it.
                if(!healthPotActivity.isShowView){
                    if(healthPotActivity.isBengin()){
                        new AlertDialog.Builder(new ContextThemeWrapper(healthPotActivity, R.style.MaterialDesign))
                                .setTitle(getResources().getString(R.string.ysh_model))
                                .setMessage(getResources().getString(R.string.snj_delete_model))
                                .setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.timerset_set_ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        doclick();
                                    }
                                }).show();
                    }else{
                        doclick();
                    }
                }
                break;
            case R.id.healthpot_make:
                String ecmac = "http://kettle.example/shuiguocha.html";
                DataUtil.openWeb(healthPotActivity, ecmac);
                break;
        }
    }

    /**
     * Builds and sends one command from the committed values; reached from a dial tap, directly or
     * after confirmation.
     */
    private void doclick(){
        // When the device is already running this mode, the mode bits are cleared and the order
        // flag forced to 1 for this one send. The mode field is restored to "001001" and the order
        // flag to its previous value at the end of this method so the next send starts from the
        // normal values.
        String savedOrder = isorder;
        if(healthPotActivity.getMakeMd().equals("001001")){
            mode = "000000";
            isorder = "1";
        }
        // Flag string: removal bit, order bit, then six mode bits, e.g. "1", "1", "001001" gives
        // "11001001", which is 201; with the mode cleared it is "11000000", 192.
        StringBuilder mBinaryCode = new StringBuilder();
        mBinaryCode.append(isRemoval);
        mBinaryCode.append(isorder);
        mBinaryCode.append(mode);
        // Checksum is the plain sum of four fixed header bytes, each setting and the flag value.
        // The hex round trip on each term returns the same non-negative number, so gc_defGl 5 adds
        // 5. The sum is not masked here and can pass 255.
        long checkNumber = Long.parseLong("F1", 16)
                + Long.parseLong("D1", 16)
                + Long.parseLong("02", 16)
                + Long.parseLong("E0", 16)
                + Long.parseLong(Long.toHexString(gc_defBlTimer), 16)//防干烧时间
                + Long.parseLong(Long.toHexString(gc_defGl), 16)//功率
                + Long.parseLong(Long.toHexString(gc_defTemp), 16)//温度
                + Long.parseLong(Long.toHexString(gc_hhTime), 16)//小时
                + Long.parseLong(Long.toHexString(gc_hmTime), 16)//分钟
                + Long.parseLong(Long.toHexString(gc_checkTimeHour), 16)//小时
                + Long.parseLong(Long.toHexString(gc_checkTimeMinute), 16)//分钟
                +Long.parseLong(Long.toHexString(Integer.parseInt(mBinaryCode.toString(),2)), 16);
        // Passes the dial and readouts so the activity can update them. Only committed values are
        // sent, so slider moves not yet confirmed are left out.
        healthPotActivity.sendSwitch(circle_seekbar,healthpot_wd,healthpot_gl,gc_defBlTimer, gc_defGl,gc_defTemp,gc_hhTime,gc_hmTime,gc_checkTimeHour,gc_checkTimeMinute,mBinaryCode.toString(),checkNumber);
        // Restores the mode bits after a send that cleared them; sendSwitch has already received
        // the string built from the cleared value. The order flag is restored the same way.
        mode = "001001";
        isorder = savedOrder;
    }

    /**
     * Response timeouts are not handled by this fragment.
     */
    @Override
    public void doWhenTimeOut(IoSession session) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false marks the message as not handled, so the Handler's own handleMessage
        // runs.
        return false;
    }

    @Override
    public void receiveMsg(Object msg) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the shared instance only when it is this fragment, so a different instance held
        // there is kept.
        if (healthPotGCFragment == this) {
            healthPotGCFragment = null;
        }
        try {
            // Uses reflection to set the Fragment superclass's private child manager field to null
            // after detach. If no field has this name, NoSuchFieldException is rethrown unchecked
            // and onDetach fails.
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
