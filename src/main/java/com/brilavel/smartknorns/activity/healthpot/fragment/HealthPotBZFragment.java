/*
 * Drives one mode screen of a health pot: it keeps a saved settings record per device, keyed by
 * the MAC and the code "000100", and shows live or placeholder status in its views. It also lets
 * the user edit settings through seek bars and a time picker that belong to the host
 * HealthPotActivity. onCreateView creates the record if it is missing and calls initview, which
 * runs again each time the fragment is unhidden. initview reloads the record into paired
 * def/change fields and points the activity's shared buttons and seek bars at this fragment.
 * Slider moves change the pending values, model OK commits and saves them, and a tap on the circle
 * bar calls doclick, which packs flags, values and a checksum into the activity's sendSwitch.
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
 * Of the four interfaces, only View.OnClickListener carries behaviour here; the Handler, MINA
 * message and timeout callbacks are empty or return false.
 */
public class HealthPotBZFragment extends Fragment implements Handler.Callback, MinaResponseTimeOutListener, MinaListener, View.OnClickListener{

        /**
         * Host activity, cast once in onCreate; every view update and send goes through it, so
         * nothing here works before onCreate.
         */
        private HealthPotActivity healthPotActivity;
        public TextView healthpot_bwtimer_textView;
        public HealthPotCircleSeekBar circle_seekbar;
        private TextView healthpot_make;
        public TextView healthpot_wd;
        public TextView healthpot_gl;
        private TextView change_time_tv,make_tv;
        /**
         * Six-digit binary flag string that doclick appends after isRemoval and isorder; doclick
         * swaps it to "000000" for one send and then puts "000100" back.
         */
        private String mode = "000100";
        /**
         * One binary digit for the packed flag byte: set to "0" when a non-zero time-picker value
         * is stored and "1" otherwise; onCreateView loads it from the saved record.
         */
        private String isorder = "1";
        /**
         * Leading binary digit of the packed flag byte; nothing in this class ever changes it, so
         * it stays "1".
         */
        private String isRemoval = "1";
        /**
         * Minute range 5..120 for the first seek bar; the def value is the committed one and the
         * change value is what the slider currently shows.
         */
        private int startBlTimer = 5,endBlTimer = 120,bz_defBlTimer = 40,bz_changeBlTimer = 40;
        /**
         * Minute range 0..480 for the time seek bar, plus the hours/minutes split of the committed
         * time (480 gives 8 and 0).
         */
        private int startTime = 0,endTime = 480,bz_hhTime = 8,bz_hmTime = 0;
        /**
         * Committed and pending total time in minutes; both start at 480, the same default written
         * into a new record.
         */
        private int bz_defTime = 480, bz_changeTime = 480;
        /**
         * Temperature range 60..90 used by the temperature seek bar mapping.
         */
        private int startTemp = 60, endTemp = 90;
        /**
         * Committed and pending temperature; 70 matches the default saved in a new record.
         */
        private int bz_defTemp = 70,bz_changeTemp = 70;
        /**
         * Hour and minute taken from the activity's time picker; they are sent in every packet and
         * added to the checksum.
         */
        private int bz_checkTimeHour = 0, bz_checkTimeMinute = 0;



        /**
         * Single shared instance handed out by getInstanceFragment and cleared in onDetach.
         */
        private static HealthPotBZFragment healthPotBZFragment;


        /**
         * Lazily creates the shared instance; because onDetach nulls it, a call after detachment
         * builds a fresh fragment instead of reusing the detached one.
         */
        public static HealthPotBZFragment getInstanceFragment() {
                if (healthPotBZFragment == null) {
                        healthPotBZFragment = new HealthPotBZFragment();
                }
                return healthPotBZFragment;
        }

        /**
         * The views returned by these getters are null until onCreateView has run.
         */
        public HealthPotCircleSeekBar getCircle_seekbar() {
                return circle_seekbar;
        }

        public TextView getHealthpot_gl() {
                return healthpot_gl;
        }

        public TextView getHealthpot_wd() {
                return healthpot_wd;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // onCreate runs before onCreateView, so healthPotActivity is set before the view
                // code uses it; a host of any other class throws ClassCastException here.
                healthPotActivity = (HealthPotActivity)getActivity();
        }

        @Override
        public void onDetach() {
                super.onDetach();
                // Clears the static reference only if it still points at this object, so detaching
                // an older instance cannot drop a newer one.
                if (healthPotBZFragment == this) {
                    healthPotBZFragment = null;
                }
                try {
                        // Uses reflection to set the platform Fragment's private child manager
                        // field to null, so a later attach does not reuse the old manager.
                        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
                        childFragmentManager.setAccessible(true);
                        childFragmentManager.set(this, null);

                } catch (NoSuchFieldException e) {

                        // If the platform Fragment has no such field, or it cannot be written,
                        // detaching fails with an unchecked exception instead of going on
                        // silently.
                        throw new RuntimeException(e);

                } catch (IllegalAccessException e) {

                        throw new RuntimeException(e);

                }
        }

        @Override
        public void receiveMsg(Object message) {
        }

        @Override
        public boolean handleMessage(Message msg) {
                // Returning false tells the Handler the message was not consumed here.
                return false;
        }

        @Override
        public void doWhenTimeOut(IoSession ioSession) {
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
                super.onHiddenChanged(hidden);
                Log.e("===煲粥模式===","======="+hidden);
                // Each time the fragment becomes visible, initview rereads the saved record and
                // takes back the activity's shared buttons and seek bars; it needs onCreateView to
                // have bound the views first.
                if (!hidden) {
                        initview();
                }
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
                View view = inflater.inflate(R.layout.fragment_health_pot_bz, container, false);
                healthpot_wd = (TextView)view.findViewById(R.id.healthpot_wd);
                healthpot_gl = (TextView)view.findViewById(R.id.healthpot_gl);
                circle_seekbar = (HealthPotCircleSeekBar)view.findViewById(R.id.circle_seekbar);
                change_time_tv = (TextView)view.findViewById(R.id.change_time_bz_tv);
                make_tv = (TextView)view.findViewById(R.id.make_bz_tv);
                healthpot_make = (TextView)view.findViewById(R.id.healthpot_bz_make);
                healthpot_bwtimer_textView = (TextView)view.findViewById(R.id.healthpot_bwtimer_textView);
                // Reset before the database read so the field has a known value; the read below
                // replaces it.
                isorder = "1";
                // Ensures a record exists for this MAC and "000100" before initview reads it; the
                // defaults match the field initializers (40, 70, 480, hour and minute 0).
                if(HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(),"000100") == null) {
                        HealthpotModel model = new HealthpotModel();
                        model.setDevMac(healthPotActivity.getMac());
                        model.setModel("000100");
                        model.setSaveOrder("1");
                        model.setSaveRemoval("1");
                        model.setSaveGl("255");
                        model.setSaveBlTimer("40");
                        model.setSaveTemp("70");
                        model.setSaveTime("480");
                        model.setSaveTimeHour("0");
                        model.setSaveTimeMinute("0");
                        HealthpotDao.saveHealthpot(getActivity(), model);
                }
                // The record is read again instead of reusing the new model, so stored and
                // just-created records take the same path.
                isorder = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(),"000100").getSaveOrder();
                initview();
                return view;
        }

        private HealthpotModel healthpotModelBZ;
        /**
         * Loads the saved record, rebinds click listeners, fills the status views from the
         * activity's state, and installs the three seek bar mappings. setOnClickListener keeps one
         * listener per view, so on the activity's shared OK/cancel views whichever caller set it
         * last receives the taps.
         */
        private void initview() {
                healthpotModelBZ = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(),"000100");
                change_time_tv.setOnClickListener(this);
                make_tv.setOnClickListener(this);
                healthpot_make.setOnClickListener(this);
                healthPotActivity.healthpot_model_ok_tv.setOnClickListener(this);
                healthPotActivity.healthpot_model_cancel_tv.setOnClickListener(this);
                healthPotActivity.healthpot_time_ok_tv.setOnClickListener(this);
                healthPotActivity.healthpot_time_cancel_tv.setOnClickListener(this);
                circle_seekbar.setOnClickListener(this);
                // Branch taken when the activity reports mode 5; the same test in onClick blocks
                // opening the settings panel with a toast.
                if (healthPotActivity.getDefMode() == 5){
                        // Marks the device as busy, so a later tap on the circle bar asks for
                        // confirmation before doclick sends.
                        healthPotActivity.setBengin(true);
                        // Order flag "0" from the activity: status shows placeholder dashes and
                        // zero power, and the circle shows the activity's order time as total
                        // minutes, e.g. 2 h 15 min gives 135.
                        if("0".equals(healthPotActivity.getIsOrder())){
                                isorder = "0";
                                healthpot_wd.setText(healthPotActivity.getString(R.string.now_temp_text)+"："+"--"+ healthPotActivity.getString(R.string.temperature_unit));
                                healthpot_wd.setTextColor(getResources().getColor(R.color.againsendn));
                                healthpot_gl.setText(healthPotActivity.getString(R.string.now_power_text)+"0"+healthPotActivity.getString(R.string.healthpot_power_unit));
                                healthpot_gl.setTextColor(getResources().getColor(R.color.againsendn));
                                circle_seekbar.setmIsShowProgressText(1);
                                circle_seekbar.setHh(healthPotActivity.getOrderSpTh()*60+healthPotActivity.getOrderSpTm());
                        }else{
                                // Otherwise live values are shown; power is the activity's level
                                // times 100, so "3" shows 300, and a non-numeric level throws
                                // NumberFormatException.
                                isorder = "1";
                                healthpot_wd.setText(getString(R.string.now_temp_text) + "："+healthPotActivity.getNewTemp()+healthPotActivity.getString(R.string.temperature_unit));
                                healthpot_wd.setTextColor(getResources().getColor(R.color.bamboo_green));
                                healthpot_gl.setText(getString(R.string.now_power_text)+100*Integer.parseInt(healthPotActivity.getNewGl())+ getString(R.string.healthpot_power_unit));
                                healthpot_gl.setTextColor(getResources().getColor(R.color.bamboo_green));

                                // Circle uses display mode 4 with the activity's make timer as the
                                // maximum and its elapsed minutes as progress.
                                circle_seekbar.setmIsShowProgressText(4);
                                circle_seekbar.setProgressMax(healthPotActivity.getMakeTh());
                                circle_seekbar.setProgress(healthPotActivity.getMakeTm());
                                circle_seekbar.setHh(healthPotActivity.getMakeTm());
                                circle_seekbar.invalidate();
                        }
                        // Formats the activity's timer as hours and minutes: 90 gives 1 h 30 min,
                        // 120 gives 2 h, and 40 gives 40 min.
                        int defTimer = healthPotActivity.getMakeTh();
                        bz_defBlTimer = defTimer;
                        if ((defTimer/60>0)&&(defTimer%60!=0)){
                                healthpot_bwtimer_textView.setText(bz_defBlTimer/60+healthPotActivity.getString(R.string.time_unit) + bz_defBlTimer%60+ healthPotActivity.getString(R.string.healthpot_minute));
                        }else if((bz_defBlTimer/60>0)&&(bz_defBlTimer%60==0)){
                                healthpot_bwtimer_textView.setText(bz_defBlTimer/60+healthPotActivity.getString(R.string.time_unit));
                        }else{
                                healthpot_bwtimer_textView.setText(bz_defBlTimer+healthPotActivity.getString(R.string.healthpot_minute));
                        }
                }else {
                        healthpot_wd.setText(healthPotActivity.getString(R.string.now_temp_text) + "："+"--"+ healthPotActivity.getString(R.string.temperature_unit));
                        healthpot_wd.setTextColor(getResources().getColor(R.color.againsendn));
                        healthpot_gl.setText(healthPotActivity.getString(R.string.now_power_text)+"0"+healthPotActivity.getString(R.string.healthpot_power_unit));
                        healthpot_gl.setTextColor(getResources().getColor(R.color.againsendn));
                        circle_seekbar.setmIsShowProgressText(0);
                        healthpot_bwtimer_textView.setText("--"+healthPotActivity.getString(R.string.healthpot_minute));
                }
                // Overwrites the bz_defBlTimer set from the activity above with the saved value;
                // the label keeps the running value while the field reverts to the record. Any
                // non-numeric stored string throws NumberFormatException.
                bz_defBlTimer =Integer.parseInt(healthpotModelBZ.getSaveBlTimer());
                bz_changeBlTimer = bz_defBlTimer;
                bz_defTime = Integer.parseInt(healthpotModelBZ.getSaveTime());
                bz_changeTime = bz_defTime;
                // Splits the saved minutes into hours and remainder, e.g. 480 gives 8 and 0, which
                // doclick sends as two values.
                bz_hhTime = bz_defTime/60;
                bz_hmTime = bz_defTime%60;
                bz_defTemp =Integer.parseInt(healthpotModelBZ.getSaveTemp());
                bz_changeTemp = bz_defTemp;
                bz_checkTimeHour = Integer.parseInt(healthpotModelBZ.getSaveTimeHour());
                bz_checkTimeMinute = Integer.parseInt(healthpotModelBZ.getSaveTimeMinute());
                // Max 115 gives one progress step per minute, because 120 - 5 = 115.
                healthPotActivity.healthpot_bltimer_seekbar.setMax(115);
                healthPotActivity.healthpot_bltimer_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // Maps progress linearly into 5..120: progress 35 gives 5 +
                                // 115*35/115 = 40. setProgress from onClick also lands here, so
                                // the pending value tracks programmatic moves.
                                bz_changeBlTimer = startBlTimer + (endBlTimer - startBlTimer) *progress/115;
                                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                // Moves the value label along the bar; the inner division is
                                // integer, e.g. width 1400 gives (1400-250)/115 = 10 px per step,
                                // so progress 35 sits at 470.
                                lp2.leftMargin = 120+progress*((healthPotActivity.seekBarWidth-250)/
                                        healthPotActivity.healthpot_bltimer_seekbar.getMax());
                                healthPotActivity.healthpot_seekbar_bltimer_checked.setLayoutParams(lp2);
                                if ((bz_changeBlTimer/60>0)&&(bz_changeBlTimer%60!=0)){
                                        healthPotActivity.healthpot_seekbar_bltimer_checked.setText(bz_changeBlTimer/60 + healthPotActivity.getString(R.string.time_unit) +
                                                bz_changeBlTimer%60 + healthPotActivity.getString(R.string.healthpot_minute));
                                }else if((bz_changeBlTimer/60>0)&&(bz_changeBlTimer%60==0)){
                                        healthPotActivity.healthpot_seekbar_bltimer_checked.setText(bz_changeBlTimer/60 + healthPotActivity.getString(R.string.time_unit));
                                }else {
                                        healthPotActivity.healthpot_seekbar_bltimer_checked.setText(bz_changeBlTimer + healthPotActivity.getString(R.string.healthpot_minute));
                                }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                });
                // Max 30 gives one step per degree over 60..90.
                healthPotActivity.healthpot_heatpt_seekbar.setMax(30);
                healthPotActivity.healthpot_heatpt_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // Progress 10 gives 60 + 30*10/30 = 70 degrees.
                                bz_changeTemp = startTemp + (endTemp - startTemp) *progress/30;
                                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                lp2.leftMargin = 120+progress*((healthPotActivity.seekBarWidth-250)/
                                        healthPotActivity.healthpot_heatpt_seekbar.getMax());
                                healthPotActivity.healthpot_seekbar_heatpt_checked.setLayoutParams(lp2);
                                healthPotActivity.healthpot_seekbar_heatpt_checked.setText(bz_changeTemp + healthPotActivity.getString(R.string.temperature_unit));
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                });
                // Max 480 makes progress equal minutes over 0..480.
                healthPotActivity.healthpot_heattimer_seekbar.setMax(480);
                healthPotActivity.healthpot_heattimer_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // Progress 90 gives 90 minutes, shown as 1 h 30 min; 120 shows 2
                                // h. Below 60 only minutes are shown, so 0 shows 0 min.
                                bz_changeTime = startTime + (endTime - startTime) *progress/480;
                                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                lp2.leftMargin = 120+progress*((healthPotActivity.seekBarWidth-250)/
                                        healthPotActivity.healthpot_heattimer_seekbar.getMax());
                                healthPotActivity.healthpot_seekbar_heattimer_checked.setLayoutParams(lp2);
                                if(bz_changeTime/60 > 0 && bz_changeTime%60 >0){
                                        healthPotActivity.healthpot_seekbar_heattimer_checked.setText(bz_changeTime/60 +healthPotActivity.getString(R.string.time_unit) + bz_changeTime%60+healthPotActivity.getString(R.string.healthpot_minute));
                                }else if (bz_changeTime/60 > 0 && bz_changeTime%60 ==0) {
                                        healthPotActivity.healthpot_seekbar_heattimer_checked.setText(bz_changeTime/60 +healthPotActivity.getString(R.string.time_unit));
                                }else {
                                        healthPotActivity.healthpot_seekbar_heattimer_checked.setText(bz_changeTime%60+healthPotActivity.getString(R.string.healthpot_minute));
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
        public void onClick(View view) {
                // Dispatches taps from this fragment's views and from the activity's shared
                // buttons, which initview points here.
                switch (view.getId()){
                        case R.id.circle_seekbar:
                                // Ignored while the activity's panel is showing; otherwise, if
                                // busy, the dialog's confirm-labelled negative button calls
                                // doclick and the cancel-labelled positive button does nothing.
                                if (!healthPotActivity.isShowView){
                                        if (healthPotActivity.isBengin()) {
                                                new AlertDialog.Builder(new ContextThemeWrapper(healthPotActivity, R.style.MaterialDesign))
                                                        .setTitle(getResources().getString(R.string.ysh_model))//设置对话框标题
                                                        .setMessage(getResources().getString(R.string.snj_delete_model))//设置显示的内容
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
                        case R.id.change_time_bz_tv:
                                // Opens the activity's time picker preset to the last stored hour
                                // and minute.
                                healthPotActivity.setTimePacketTime(bz_checkTimeHour, bz_checkTimeMinute);
                                healthPotActivity.setTimePacketVisibility(View.VISIBLE);
                                break;
                        case R.id.make_bz_tv:
                                // In mode 5 only a toast appears; the settings panel stays closed.
                                if (healthPotActivity.getDefMode()==5){
                                        Toast.makeText(getActivity(), R.string.healthpot_work_bz,Toast.LENGTH_SHORT).show();
                                }else{
                                        healthPotActivity.setModelPacketVisibility(View.VISIBLE);
                                        // Shows the shared settings panel, then moves each slider
                                        // to the committed value with the inverse of the listener
                                        // mapping, e.g. 40 min gives 115*(40-5)/115 = 35.
                                        healthPotActivity.initModelChage(4);
                                        int i = bz_defBlTimer/60;
                                        int j = bz_defBlTimer%60;
                                        healthPotActivity.healthpot_bltimer_seekbar.setProgress(115*(bz_defBlTimer - startBlTimer)/(endBlTimer - startBlTimer));
                                        if ((i>0)&&(j!=0)){
                                                healthPotActivity.healthpot_seekbar_bltimer_checked.setText(i + healthPotActivity.getString(R.string.time_unit) +
                                                        j + healthPotActivity.getString(R.string.healthpot_minute));
                                        }else if((i>0)&&(bz_defBlTimer%60==0)){
                                                healthPotActivity.healthpot_seekbar_bltimer_checked.setText(i + healthPotActivity.getString(R.string.time_unit));
                                        }else {
                                                healthPotActivity.healthpot_seekbar_bltimer_checked.setText(bz_defBlTimer + healthPotActivity.getString(R.string.healthpot_minute));
                                        }
                                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        // Same label position as the listener computes:
                                        // 115*(bz_defBlTimer-5)/115 is evaluated first, then
                                        // multiplied by the per-step pixel width.
                                        lp.leftMargin = 120 + 115 * (bz_defBlTimer - startBlTimer)/(endBlTimer - startBlTimer)
                                                *((healthPotActivity.seekBarWidth-250)/
                                                healthPotActivity.healthpot_bltimer_seekbar.getMax());
                                        healthPotActivity.healthpot_seekbar_bltimer_checked.setLayoutParams(lp);

                                        // Temperature 70 gives progress 30*(70-60)/30 = 10.
                                        healthPotActivity.healthpot_heatpt_seekbar.setProgress(30*(bz_defTemp - startTemp)/(endTemp - startTemp));
                                        healthPotActivity.healthpot_seekbar_heatpt_checked.setText(bz_defTemp + healthPotActivity.getString(R.string.temperature_unit));
                                        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        lp1.leftMargin = 120 + 30 * (bz_defTemp - startTemp)/(endTemp - startTemp)
                                                *((healthPotActivity.seekBarWidth-250)/
                                                healthPotActivity.healthpot_heatpt_seekbar.getMax());
                                        healthPotActivity.healthpot_seekbar_heatpt_checked.setLayoutParams(lp1);

                                        // Time 480 gives progress 480; the hours and minutes
                                        // fields are recomputed so the label and a later doclick
                                        // agree.
                                        healthPotActivity.healthpot_heattimer_seekbar.setProgress(480*(bz_defTime - startTime)/(endTime - startTime));
                                        bz_hhTime = bz_defTime/60;
                                        bz_hmTime = bz_defTime%60;
                                        if ((bz_hhTime >0)&&(bz_hmTime >0)) {
                                                healthPotActivity.healthpot_seekbar_heattimer_checked.setText(
                                                        (bz_hhTime) + healthPotActivity.getString(R.string.time_unit) + (bz_hmTime) + healthPotActivity.getString(R.string.healthpot_minute));
                                        }else if ((bz_hhTime >0)&&(bz_hmTime ==0)) {
                                                healthPotActivity.healthpot_seekbar_heattimer_checked.setText(
                                                        (bz_hhTime) + healthPotActivity.getString(R.string.time_unit));
                                        }
                                        else{
                                                healthPotActivity.healthpot_seekbar_heattimer_checked.setText(
                                                        (bz_hmTime) + healthPotActivity.getString(R.string.healthpot_minute));
                                        }
                                        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        lp2.leftMargin = 120 + 480 * (bz_defTime - startTime)/(endTime - startTime)
                                                *((healthPotActivity.seekBarWidth-250)/
                                                healthPotActivity.healthpot_heattimer_seekbar.getMax());
                                        healthPotActivity.healthpot_seekbar_heattimer_checked.setLayoutParams(lp2);
                                }

                                break;
                        case R.id.healthpot_bz_make:
                                DataUtil.openWeb(healthPotActivity, "http://kettle-help.example/baozhou.html");
                                break;
                        case R.id.healthpot_time_ok_tv:
                                // Takes the picker's hour and minute; any non-zero part sets
                                // isorder to "0" (for example 0 h 30 min), while 0 h 0 min sets it
                                // to "1". Both are then saved.
                                bz_checkTimeHour = healthPotActivity.getTimePacketHour();
                                bz_checkTimeMinute = healthPotActivity.getTimePacketMinute();
                                if (bz_checkTimeHour!=0||bz_checkTimeMinute!=0 ){
                                        isorder = "0";
                                }else{
                                        isorder = "1";
                                }
                                // The record is expected to exist from onCreateView; a missing
                                // record would throw NullPointerException on the setters.
                                HealthpotModel healthpotModel = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "000100");
                                healthpotModel.setSaveTimeHour(""+bz_checkTimeHour);
                                healthpotModel.setSaveTimeMinute(""+bz_checkTimeMinute);
                                healthpotModel.setSaveOrder(isorder);
                                HealthpotDao.updateHealthpot(getActivity(), healthpotModel);
                                healthPotActivity.setTimePacketVisibility(View.GONE);
                                break;
                        case R.id.healthpot_time_cancel_tv:
                                // Cancel saves order "1" but leaves the stored hour and minute and
                                // the in-memory check fields as they were.
                                isorder = "1";
                                HealthpotModel healthpotModel1= HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "000100");
                                healthpotModel1.setSaveOrder(isorder);
                                HealthpotDao.updateHealthpot(getActivity(), healthpotModel1);
                                healthPotActivity.setTimePacketVisibility(View.GONE);
                                break;
                        case R.id.healthpot_model_ok_tv:
                                // Commits the pending slider values and saves the three of them;
                                // the log text contains no power value.
                                bz_defBlTimer =bz_changeBlTimer;
                                bz_defTemp =bz_changeTemp;
                                bz_defTime = bz_changeTime;
                                bz_hhTime = bz_changeTime/60;
                                bz_hmTime = bz_changeTime%60;
                                HealthpotModel healthpotModel2 = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "000100");
                                healthpotModel2.setSaveBlTimer(bz_defBlTimer+"");
                                healthpotModel2.setSaveTime(bz_defTime+"");
                                healthpotModel2.setSaveTemp(bz_defTemp+"");
                                HealthpotDao.updateHealthpot(getActivity(), healthpotModel2);
                                Log.e("======煲粥模式======","=bz_defGl="+"=bz_defBlTimer="+ bz_defBlTimer +"=bz_defTemp="+bz_defTemp+"=bz_defTime="+bz_defTime);
                                healthPotActivity.setModelPacketVisibility(View.GONE);
                                break;
                        case R.id.healthpot_model_cancel_tv:
                                // Discards pending slider values by copying the committed ones
                                // back, so a later OK without slider moves saves unchanged values.
                                bz_changeBlTimer = bz_defBlTimer;
                                bz_changeTemp = bz_defTemp;
                                bz_changeTime = bz_defTime;
                                healthPotActivity.setModelPacketVisibility(View.GONE);
                                break;
                }
        }

        /**
         * Builds and sends one packet from the committed fields, changing mode and isorder only
         * for this call and restoring them at the end.
         */
        private void doclick(){
                // Saved so the order flag forced below does not outlive this send.
                String savedOrder = isorder;
                // When the activity's current make code equals this fragment's code, the flags are
                // sent as mode "000000" with isorder "1".
                if (healthPotActivity.getMakeMd().equals("000100")) {
                        mode = "000000";
                        isorder = "1";
                }
                StringBuilder mainCode = new StringBuilder();
                // Concatenates the binary digits: "1"+"1"+"000100" gives 11000100 = 196 (0xc4),
                // and the forced case gives 11000000 = 192.
                mainCode.append(isRemoval).append(isorder).append(mode);
                int main = Integer.parseInt(mainCode.toString(), 2);
                String mainHex = Long.toHexString(main);
                // Sums four fixed hex constants with every sent value; each toHexString/parseLong
                // pair returns its non-negative input unchanged. With 40, 255, 70, 8, 0, 0, 0 and
                // 196, the variable part adds 569.
                Long checksum = Long.parseLong("F1", 16) + Long.parseLong("D1", 16) +
                        Long.parseLong("02", 16) +
                        Long.parseLong("E0", 16) + Long.parseLong(Long.toHexString(bz_defBlTimer),16) +
                        Long.parseLong(Long.toHexString(255L),16) + Long.parseLong(Long.toHexString(bz_defTemp), 16) +
                        Long.parseLong(Long.toHexString(bz_hhTime), 16) + Long.parseLong(Long.toHexString(bz_hmTime), 16) +
                        Long.parseLong(Long.toHexString(bz_checkTimeHour), 16) + Long.parseLong(Long.toHexString(bz_checkTimeMinute), 16) +
                        Long.parseLong(mainHex,16);
                // Passes the fixed value 255 in the slot that onCreateView's default record fills
                // with SaveGl, along with the binary flag string and the checksum.
                healthPotActivity.sendSwitch(circle_seekbar,healthpot_wd,healthpot_gl,bz_defBlTimer,255L,bz_defTemp,bz_hhTime,bz_hmTime,bz_checkTimeHour,bz_checkTimeMinute,mainCode.toString(),checksum);
                // Restores the mode digits and the saved order flag, so the next send starts from
                // the fragment's own state.
                mode = "000100";
                isorder = savedOrder;
        }

}
