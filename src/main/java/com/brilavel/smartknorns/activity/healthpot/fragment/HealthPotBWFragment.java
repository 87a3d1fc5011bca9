/*
 * Drives the health pot's keep-warm mode, whose mode code is "000111". The user sets a target
 * temperature (30 to 90), a duration (0 to 480 minutes) and an optional delayed start, and the
 * fragment turns these into a command passed to the activity's sendSwitch. onCreateView seeds a
 * per-MAC database row if none exists. initview then loads that row into the bw_* fields and binds
 * the activity's shared OK/cancel buttons and seek bars to this fragment; it runs again each time
 * the fragment is shown. Seek bar moves change only the bw_change* values until OK copies them
 * into bw_def* and persists them.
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
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.database.dao.HealthpotDao;
import com.brilavel.smartknorns.database.model.HealthpotModel;
import com.brilavel.smartplugcronus.R;

import java.lang.reflect.Field;

import org.apache.mina.core.session.IoSession;

/**
 * The Handler.Callback and Mina listener callbacks are all empty here; only the click handling and
 * the seek bar listeners installed in initview do work.
 */
public class HealthPotBWFragment extends Fragment implements Handler.Callback, MinaResponseTimeOutListener, MinaListener, View.OnClickListener {
    public HealthPotCircleSeekBar circle_seekbar;
    public TextView healthpot_wd;
    public TextView healthpot_gl;
    public TextView healthpot_bwtimer_textView;
    private TextView change_time_tv;
    private TextView make_tv;
    private HealthPotActivity healthPotActivity;
    /**
     * Shared instance handed out by getInstanceFragment; onDetach clears it only when it still
     * points at the detaching fragment.
     */
    private static HealthPotBWFragment healthPotBWFragment;
    /**
     * Six-bit mode string that doclick appends after isRemoval and isorder to form the
     * eight-character binary switch value.
     */
    private String mode = "000111";
    /**
     * "1" means start immediately and "0" means a delayed start; healthpot_time_ok_tv sets "0"
     * whenever a nonzero hour or minute is picked.
     */
    private String isorder = "1";
    private String isRemoval = "1";
    /**
     * Duration range in minutes; the duration seek bar spans endTime - startTime = 480 steps.
     */
    private int startTime = 0;
    private int endTime = 480;
    /**
     * Hours and minutes split of the committed duration, sent as two separate fields; 480 gives 8
     * and 0.
     */
    private int bw_hhTime = 8;
    private int bw_hmTime = 0;
    /**
     * bw_defTime is the committed duration, and bw_changeTime holds the seek bar value until OK or
     * cancel.
     */
    private int bw_defTime = 480;
    private int bw_changeTime = 480;
    /**
     * Temperature range; the temperature seek bar spans endTemp - startTemp = 60 steps.
     */
    private int startTemp = 30;
    private int endTemp = 90;
    /**
     * bw_defTemp is committed, and bw_changeTemp is pending seek bar input.
     */
    private int bw_defTemp = 60;
    private int bw_changeTemp = 60;
    /**
     * Delayed start hour and minute; 0 and 0 means no delay.
     */
    private int bw_checkTimeHour = 0;
    private int bw_checkTimeMinute = 0;
    /**
     * Row for this device and mode, reloaded on every initview call.
     */
    private HealthpotModel healthpotModelBW;

    public HealthPotBWFragment() {

    }

    /**
     * Lazily creates the fragment on first call and returns that same object until onDetach
     * releases it.
     */
    public static HealthPotBWFragment getInstanceFragment() {
        if (healthPotBWFragment == null) {
            healthPotBWFragment = new HealthPotBWFragment();
        }
        return healthPotBWFragment;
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


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a HealthPotActivity, or this cast throws ClassCastException.
        healthPotActivity = (HealthPotActivity) getActivity();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e("===保温模式===", "=======" + hidden);
        // Rebinds the shared activity controls and refreshes the display whenever the fragment
        // becomes visible again.
        if (!hidden) {
            initview();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_pot_bw, container, false);
        healthpot_wd = (TextView) view.findViewById(R.id.healthpot_wd);
        healthpot_gl = (TextView) view.findViewById(R.id.healthpot_gl);
        circle_seekbar = (HealthPotCircleSeekBar) view.findViewById(R.id.circle_seekbar);
        change_time_tv = (TextView) view.findViewById(R.id.change_time_tv);
        make_tv = (TextView) view.findViewById(R.id.make_tv);
        healthpot_bwtimer_textView = (TextView) view.findViewById(R.id.healthpot_bwtimer_textView);
        // Each new view starts with the immediate-start flag before initview may overwrite it.
        isorder = "1";

        // Seeds defaults of 60 degrees, 480 minutes and no delay as numeric strings, because
        // initview parses these fields with Integer.parseInt and expects the row to exist.
        if (HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "000111") == null) {
            HealthpotModel healthpotModel = new HealthpotModel();
            healthpotModel.setDevMac(healthPotActivity.getMac());
            healthpotModel.setModel("000111");
            healthpotModel.setSaveOrder("1");
            healthpotModel.setSaveRemoval("1");
            healthpotModel.setSaveGl("255");
            healthpotModel.setSaveBlTimer("255");
            healthpotModel.setSaveTemp("60");
            healthpotModel.setSaveTime("480");
            healthpotModel.setSaveTimeHour("0");
            healthpotModel.setSaveTimeMinute("0");
            HealthpotDao.saveHealthpot(getActivity(), healthpotModel);
        }

        initview();
        return view;
    }

    private void initview() {
        // Relies on the row seeded in onCreateView; a missing row would make the parsing below
        // throw.
        healthpotModelBW = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "000111");
        circle_seekbar.setOnClickListener(this);
        make_tv.setOnClickListener(this);
        change_time_tv.setOnClickListener(this);
        // The model and time panel buttons belong to the activity, so this fragment's listener
        // replaces whatever was set on them before.
        healthPotActivity.healthpot_model_ok_tv.setOnClickListener(this);
        healthPotActivity.healthpot_model_cancel_tv.setOnClickListener(this);
        healthPotActivity.healthpot_time_ok_tv.setOnClickListener(this);
        healthPotActivity.healthpot_time_cancel_tv.setOnClickListener(this);
        //当前是否在运行
        if (healthPotActivity.getDefMode() == 2) {
            healthPotActivity.setBengin(true);
            // A saved order of "0" means a delayed start is still pending. The ring shows the
            // remaining wait in minutes with display mode 1, so 1 hour 30 gives 90.
            if ("0".equals(healthPotActivity.getIsOrder())) {
                //这个时候加热还没有开始，那么要等待
                isorder = "0";
                healthpot_wd.setText(healthPotActivity.getString(R.string.now_temp_text) + "：--" + healthPotActivity.getString(R.string.temperature_unit));
                healthpot_wd.setTextColor(getResources().getColor(R.color.againsendn));
                healthpot_gl.setText(healthPotActivity.getString(R.string.now_power_text) + "0" + healthPotActivity.getString(R.string.healthpot_power_unit));
                healthpot_gl.setTextColor(getResources().getColor(R.color.againsendn));
                circle_seekbar.setmIsShowProgressText(1);
                circle_seekbar.setHh(healthPotActivity.getOrderSpTh() * 60 + healthPotActivity.getOrderSpTm());
                circle_seekbar.invalidate();
            } else {
                //加热开始
                isorder = "1";
                // Heating is active, so the ring uses display mode 3 and shows the keep-warm time
                // from getBwSpTh/getBwSpTm in minutes.
                circle_seekbar.setmIsShowProgressText(3);
                healthpot_wd.setText(getString(R.string.now_temp_text) + "：" + healthPotActivity.getNewTemp()
                        + healthPotActivity.getString(R.string.temperature_unit));
                healthpot_wd.setTextColor(getResources().getColor(R.color.healthpot_bwz));
                // The reported power is scaled by 100, so "12" displays as 1200; a non-numeric
                // value makes parseInt throw.
                healthpot_gl.setText(getString(R.string.now_power_text) + (Integer.parseInt(healthPotActivity.getNewGl()) * 100) + getString(R.string.healthpot_power_unit));
                healthpot_gl.setTextColor(getResources().getColor(R.color.healthpot_bwz));
                circle_seekbar.setHh(healthPotActivity.getBwSpTh() * 60 + healthPotActivity.getBwSpTm());
                circle_seekbar.invalidate();
            }
        } else {
            healthpot_wd.setText(healthPotActivity.getString(R.string.now_temp_text) + "：--" + healthPotActivity.getString(R.string.temperature_unit));
            healthpot_wd.setTextColor(getResources().getColor(R.color.againsendn));
            healthpot_gl.setText(healthPotActivity.getString(R.string.now_power_text) + "0" + healthPotActivity.getString(R.string.healthpot_power_unit));
            healthpot_gl.setTextColor(getResources().getColor(R.color.againsendn));
            circle_seekbar.setmIsShowProgressText(0);
            // When idle, the order flag comes from the last saved delay choice rather than the
            // device state.
            isorder = healthpotModelBW.getSaveOrder();
        }
        // Stored duration is split with integer math; 95 gives 1 hour and 35 minutes.
        bw_defTime = Integer.parseInt(healthpotModelBW.getSaveTime());
        bw_changeTime = bw_defTime;
        bw_hhTime = bw_defTime / 60;
        bw_hmTime = bw_defTime % 60;
        bw_defTemp = Integer.parseInt(healthpotModelBW.getSaveTemp());
        bw_changeTemp = bw_defTemp;
        bw_checkTimeHour = Integer.parseInt(healthpotModelBW.getSaveTimeHour());
        bw_checkTimeMinute = Integer.parseInt(healthpotModelBW.getSaveTimeMinute());

        //加热温度
        healthPotActivity.healthpot_heatpt_seekbar.setMax(endTemp - startTemp);
        healthPotActivity.healthpot_heatpt_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The scale factor cancels out, so the result is progress + startTemp; progress 30
                // gives 60 degrees.
                bw_changeTemp = (endTemp - startTemp) * progress / (endTemp - startTemp) + startTemp;
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Label offset divides first, so pixels per step is truncated. With seekBarWidth
                // 850, (850 - 250) / 60 = 10, so progress 30 gives 30 * 10 + 120 = 420.
                relativeParams.leftMargin = progress * (((healthPotActivity.seekBarWidth - 250)) / healthPotActivity.healthpot_heatpt_seekbar.getMax()) + 120;
                healthPotActivity.healthpot_seekbar_heatpt_checked.setLayoutParams(relativeParams);
                healthPotActivity.healthpot_seekbar_heatpt_checked.setText(bw_changeTemp + healthPotActivity.getString(R.string.temperature_unit));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //加热时长
        healthPotActivity.healthpot_heattimer_seekbar.setMax(endTime - startTime);
        healthPotActivity.healthpot_heattimer_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Because the range is exactly 480, this reduces to progress + startTime, meaning
                // progress in minutes.
                bw_changeTime = (endTime - startTime) * progress / 480 + startTime;
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeParams.leftMargin = progress * (((healthPotActivity.seekBarWidth - 250)) / healthPotActivity.healthpot_heattimer_seekbar.getMax()) + 120;
                healthPotActivity.healthpot_seekbar_heattimer_checked.setLayoutParams(relativeParams);
                // 125 shows as 2 hours 5 minutes, 120 as 2 hours only, and 45 or 0 as minutes
                // only.
                if (bw_changeTime / 60 > 0 && (bw_changeTime % 60) > 0) {
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setText((bw_changeTime / 60) + healthPotActivity.getString(R.string.time_unit) + (bw_changeTime % 60) + healthPotActivity.getString(R.string.healthpot_minute));
                } else if ((bw_changeTime / 60) > 0 && (bw_changeTime % 60) == 0) {
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setText((bw_changeTime / 60) + healthPotActivity.getString(R.string.time_unit));
                } else {
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setText((bw_changeTime % 60) + healthPotActivity.getString(R.string.healthpot_minute));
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
        switch (v.getId()) {
            case R.id.healthpot_model_cancel_tv:
                // Cancel throws away pending seek bar values and keeps the committed ones.
                bw_changeTemp = bw_defTemp;
                bw_changeTime = bw_defTime;
                healthPotActivity.setModelPacketVisibility(View.GONE);
                break;
            case R.id.healthpot_model_ok_tv:
                // OK commits the pending temperature and duration and saves just those two fields,
                // leaving the delay and order columns as they are.
                bw_defTemp = bw_changeTemp;
                bw_defTime = bw_changeTime;
                bw_hhTime = bw_changeTime / 60;
                bw_hmTime = bw_changeTime % 60;
                HealthpotModel healthpotModel = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "000111");
                healthpotModel.setSaveTime("" + bw_defTime);
                healthpotModel.setSaveTemp("" + bw_defTemp);
                HealthpotDao.updateHealthpot(getActivity(), healthpotModel);
                Log.e("======保温模式======", "=bw_defGl==bw_defTemp=" + bw_defTemp + "=bw_defTime=" + bw_defTime);
                healthPotActivity.setModelPacketVisibility(View.GONE);
                break;
            case R.id.healthpot_time_cancel_tv:
                // Cancelling the time panel switches back to immediate start and saves order "1".
                // The saved delay hour and minute stay in the row and in the fields.
                isorder = "1";
                HealthpotModel healthpotModelCancel = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "000111");
                healthpotModelCancel.setSaveOrder(isorder);
                HealthpotDao.updateHealthpot(getActivity(), healthpotModelCancel);
                healthPotActivity.setTimePacketVisibility(View.GONE);
                break;
            case R.id.healthpot_time_ok_tv:
                bw_checkTimeHour = healthPotActivity.getTimePacketHour();
                bw_checkTimeMinute = healthPotActivity.getTimePacketMinute();
                // A 0:00 delay counts as no delay.
                if (bw_checkTimeHour == 0 && bw_checkTimeMinute == 0) {
                    isorder = "1";
                } else {
                    isorder = "0";
                }
                // Saves the chosen delay together with the derived order flag so initview can
                // restore both when idle.
                HealthpotModel healthpotModelBwOk = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "000111");
                healthpotModelBwOk.setSaveTimeHour("" + bw_checkTimeHour);
                healthpotModelBwOk.setSaveTimeMinute("" + bw_checkTimeMinute);
                healthpotModelBwOk.setSaveOrder(isorder);
                HealthpotDao.updateHealthpot(getActivity(), healthpotModelBwOk);
                healthPotActivity.setTimePacketVisibility(View.GONE);
                break;
            case R.id.change_time_tv:
                // Prefills the time panel with the current delay before showing it.
                healthPotActivity.setTimePacketTime(bw_checkTimeHour, bw_checkTimeMinute);
                healthPotActivity.setTimePacketVisibility(View.VISIBLE);
                break;
            case R.id.make_tv:
                // While the pot is running in mode 2, the settings panel stays closed and a toast
                // is shown.
                if (healthPotActivity.getDefMode() == 2) {
                    Toast.makeText(getActivity(), R.string.healthpot_work_bw, Toast.LENGTH_SHORT).show();
                } else {
                    healthPotActivity.setModelPacketVisibility(View.VISIBLE);
                    healthPotActivity.initModelChage(1);
                    RelativeLayout.LayoutParams heatptLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // Inverse of the seek bar formula: (60 - 30) * 60 / 60 = 30, so 60 degrees
                    // sits at progress 30.
                    healthPotActivity.healthpot_heatpt_seekbar.setProgress((bw_defTemp - startTemp) * 60 / (endTemp - startTemp));
                    heatptLayout.leftMargin = (bw_defTemp - startTemp) * 60 / (endTemp - startTemp) * (((healthPotActivity.seekBarWidth - 250)) / healthPotActivity.healthpot_heatpt_seekbar.getMax()) + 120;
                    healthPotActivity.healthpot_seekbar_heatpt_checked.setLayoutParams(heatptLayout);
                    healthPotActivity.healthpot_seekbar_heatpt_checked.setText(bw_defTemp + healthPotActivity.getString(R.string.temperature_unit));

                    RelativeLayout.LayoutParams heattimerLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // Because the range is 480, progress equals bw_defTime; 480 minutes puts the
                    // thumb at the end.
                    healthPotActivity.healthpot_heattimer_seekbar.setProgress((bw_defTime - startTime) * 480 / (endTime - startTime));
                    heattimerLayout.leftMargin = (bw_defTime - startTime) * 480 / (endTime - startTime) * (((healthPotActivity.seekBarWidth - 250)) / healthPotActivity.healthpot_heattimer_seekbar.getMax()) + 120;
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setLayoutParams(heattimerLayout);
                    // Recomputed here so the label matches bw_defTime even if the hour and minute
                    // fields went stale.
                    bw_hhTime = bw_defTime / 60;
                    bw_hmTime = bw_defTime % 60;

                    if (bw_hhTime > 0 && bw_hmTime > 0) {
                        healthPotActivity.healthpot_seekbar_heattimer_checked.setText(bw_hhTime + healthPotActivity.getString(R.string.time_unit) + bw_hmTime + healthPotActivity.getString(R.string.healthpot_minute));
                    } else if (bw_hhTime > 0 && bw_hmTime == 0) {
                        healthPotActivity.healthpot_seekbar_heattimer_checked.setText(bw_hhTime + healthPotActivity.getString(R.string.time_unit));
                    } else {
                        healthPotActivity.healthpot_seekbar_heattimer_checked.setText(bw_hmTime + healthPotActivity.getString(R.string.healthpot_minute));
                    }
                }
                break;
            case R.id.circle_seekbar:
                // Starting or stopping happens only while the activity's isShowView flag is false.
                if (!healthPotActivity.isShowView) {
                    // When already running, a confirmation dialog is shown first. Its positive
                    // button, labelled cancel, does nothing, and its negative button, labelled OK,
                    // calls doclick.
                    if (healthPotActivity.isBengin()) {
                        new AlertDialog.Builder(new ContextThemeWrapper(healthPotActivity, R.style.MaterialDesign))
                                .setTitle(getResources().getString(R.string.ysh_model))
                                .setMessage(getResources().getString(R.string.snj_delete_model))
                                .setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //取消结束
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.timerset_set_ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                doclick();
                                            }
                                        })
                                .show();
                    } else {
                        doclick();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void doclick() {
        // Keeps the real order flag so the override below affects only this one send.
        String savedOrder = isorder;
        // If the activity's current make mode is already this mode code, the command goes out with
        // mode "000000" and order "1".
        if (healthPotActivity.getMakeMd().equals("000111")) {
            mode = "000000";
            isorder = "1";
        }
        // Concatenates isRemoval, isorder and mode into an eight-bit string; "1" + "1" + "000111"
        // = "11000111", which is 199.
        String strPowerkaiGuan = isRemoval + isorder + mode;
        // Converting a value to hex and parsing it back returns that same value, so this is a
        // plain sum of the fields. With 60 degrees, 8 h 0 min, no delay and switch 199: 241 + 209
        // + 2 + 224 + 255 + 255 + 60 + 8 + 0 + 0 + 0 + 199 = 1453. The sum is passed on unmasked.
        Long allCode = Long.parseLong("F1", 16) + Long.parseLong("D1", 16) +
                Long.parseLong(Long.toHexString(2), 16) + Long.parseLong("E0", 16) +
                Long.parseLong(Long.toHexString(255), 16) + Long.parseLong(Long.toHexString(255), 16) + Long.parseLong(Long.toHexString(bw_defTemp), 16) +
                Long.parseLong(Long.toHexString(bw_hhTime), 16) + Long.parseLong(Long.toHexString(bw_hmTime), 16) +
                Long.parseLong(Long.toHexString(bw_checkTimeHour), 16) +
                Long.parseLong(Long.toHexString(bw_checkTimeMinute), 16) + Long.parseLong(Long.toHexString(Integer.parseInt(strPowerkaiGuan, 2)), 16);
        // The two 255L arguments match the two 255 terms added into allCode.
        healthPotActivity.sendSwitch(circle_seekbar, healthpot_wd, healthpot_gl, 255L, 255L, bw_defTemp, bw_hhTime, bw_hmTime,
                bw_checkTimeHour, bw_checkTimeMinute, strPowerkaiGuan, allCode);
        // Restores the mode and order values so later sends and the saved state are unaffected by
        // the override above.
        mode = "000111";
        isorder = savedOrder;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false leaves any message unhandled by this callback.
        return false;
    }

    @Override
    public void doWhenTimeOut(IoSession session) {

    }

    @Override
    public void receiveMsg(Object msg) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A newer instance may already hold the static slot, so it is cleared only when it matches
        // this fragment.
        if (healthPotBWFragment == this) {
            healthPotBWFragment = null;
        }
        try {
            // Uses reflection to null Fragment's private mChildFragmentManager after detaching. If
            // the field is absent or inaccessible, the exception is rethrown unchecked and
            // detaching fails.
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
