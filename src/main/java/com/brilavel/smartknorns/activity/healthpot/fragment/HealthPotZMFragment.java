/*
 * Runs one operating mode of the health pot device, stored under the mode code "001011", for the
 * device MAC the activity supplies. It keeps a saved power level and timer for that mode, shows
 * either live readings or placeholders, and sends a start command. onCreateView makes sure a saved
 * row exists, then initview reloads that row and takes over the activity's shared seek bars and
 * ok/cancel buttons; initview runs again each time the fragment is shown. Slider edits go into the
 * zm_change fields, ok copies them into the zm_def fields and the database, and cancel copies them
 * back. A tap on the circle seek bar builds a bit string and a checksum from the zm_def values and
 * passes them to the activity's sendSwitch.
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

public class HealthPotZMFragment extends Fragment implements Handler
        .Callback, MinaResponseTimeOutListener, MinaListener, View.OnClickListener {

    public HealthPotCircleSeekBar circle_seekbar;
    public TextView healthpot_wd;
    public TextView healthpot_gl;
    public TextView healthpot_bwtimer_textView;
    /**
     * Last six characters of the bit string that doclick sends; doclick swaps it to "000000" for a
     * single send and then restores it.
     */
    private String mode = "001011";
    /**
     * Second character of that bit string; reset to "1" when the view is built and when idle
     * placeholders are shown.
     */
    private String isorder = "1";
    /**
     * First character of the bit string; nothing here changes it.
     */
    private String isRemoval = "1";
    private TextView healthpot_make;
    private TextView change_time_tv;
    private TextView make_tv;
    /**
     * Power range for the power seek bar: progress p maps to 1 + 5 * p / 5, that is 1 + p, so
     * progress 3 gives level 4, shown as 400 power units.
     */
    private int startGl = 1;
    private int endGl = 6;
    /**
     * Committed power level that doclick sends; zm_changeGl holds the slider value until ok
     * commits it or cancel discards it.
     */
    private int zm_defGl = 6;
    private int zm_changeGl = 6;
    /**
     * Timer range for the timer seek bar, whose max initview sets to 15, so progress p maps to 5 +
     * p, covering 5 to 20.
     */
    private int startBlTimer = 5;
    private int endBlTimer = 20;
    /**
     * Committed timer that doclick sends; zm_changeBlTimer is its pending counterpart.
     */
    private int zm_defBlTimer = 10;
    private int zm_changeBlTimer = 10;
    /**
     * Loaded from the saved row and sent unchanged with each command; no code here edits them.
     */
    private int zm_checkTimeHour = 0;
    private int zm_checkTimeMinute = 0;
    /**
     * One instance is kept until it is detached from its activity, so getInstanceFragment returns
     * the same fragment meanwhile and its fields survive being shown again.
     */
    private static HealthPotZMFragment healthPotZMFragment;
    /**
     * Set in onCreate; supplies the MAC, running state, shared panel widgets and the sendSwitch
     * call.
     */
    private HealthPotActivity healthPotActivity;
    /**
     * Reloaded from the database on every initview.
     */
    private HealthpotModel healthpotModelZM;

    /**
     * Creates the instance lazily; once onDetach clears the reference, the next call returns a
     * fresh fragment whose fields hold their initial values again.
     */
    public static HealthPotZMFragment getInstanceFragment() {
        if (healthPotZMFragment == null) {
            healthPotZMFragment = new HealthPotZMFragment();
        }
        return healthPotZMFragment;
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
        // The cast throws ClassCastException under any other activity, and initview and onClick
        // depend on this reference.
        healthPotActivity = (HealthPotActivity) getActivity();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e("===煮面模式===", "=======" + hidden);
        // Reruns initview when the fragment is shown again, so the readings refresh and the shared
        // activity buttons and seek bars call back into this fragment.
        if (!hidden) {
            initview();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_health_pot_zm, container, false);
        healthpot_wd = (TextView) v.findViewById(R.id.healthpot_wd);
        healthpot_gl = (TextView) v.findViewById(R.id.healthpot_gl);
        circle_seekbar = (HealthPotCircleSeekBar) v.findViewById(R.id.circle_seekbar);
        change_time_tv = (TextView) v.findViewById(R.id.change_time_tv);
        make_tv = (TextView) v.findViewById(R.id.make_tv);
        healthpot_bwtimer_textView = (TextView) v.findViewById(R.id.healthpot_bwtimer_textView);
        healthpot_make = (TextView) v.findViewById(R.id.healthpot_make);
        isorder = "1";
        // Makes sure a row for this device and mode exists before initview, which reads it and
        // parses its fields without a null check. The defaults of power 6 and timer 10 match the
        // fields' initial values.
        HealthpotModel healthpotModel = HealthpotDao.findHealthpotByMacAndModel(getActivity(),
                healthPotActivity.getMac(), "001011");
        if (healthpotModel == null) {
            HealthpotModel healthpotModel1 = new HealthpotModel();
            healthpotModel1.setDevMac(healthPotActivity.getMac());
            healthpotModel1.setModel("001011");
            healthpotModel1.setSaveOrder("1");
            healthpotModel1.setSaveRemoval("1");
            healthpotModel1.setSaveGl("6");
            healthpotModel1.setSaveBlTimer("10");
            healthpotModel1.setSaveTemp("60");
            healthpotModel1.setSaveTime("255");
            healthpotModel1.setSaveTimeHour("0");
            healthpotModel1.setSaveTimeMinute("0");
            HealthpotDao.saveHealthpot(getActivity(), healthpotModel1);
        }
        initview();
        return v;
    }

    /**
     * Must tolerate being called repeatedly. Listeners are simply replaced, and the zm_def and
     * zm_change values are reset from the database, which drops any slider change that was not
     * committed.
     */
    private void initview() {
        healthpotModelZM = HealthpotDao.findHealthpotByMacAndModel(getActivity(),
                healthPotActivity.getMac(), "001011");
        healthpot_make.setOnClickListener(this);
        make_tv.setOnClickListener(this);
        // These buttons belong to the activity, so setting them here replaces whatever listener
        // they had before.
        healthPotActivity.healthpot_model_ok_tv.setOnClickListener(this);
        healthPotActivity.healthpot_model_cancel_tv.setOnClickListener(this);
        healthPotActivity.healthpot_time_ok_tv.setOnClickListener(this);
        healthPotActivity.healthpot_time_cancel_tv.setOnClickListener(this);
        circle_seekbar.setOnClickListener(this);

        // When the activity's current mode is 12, the activity is marked as begun and live values
        // are shown in green. The circle seek bar then shows progress makeTm out of makeTh.
        if (healthPotActivity.getDefMode() == 12) {
            healthPotActivity.setBengin(true);
            healthpot_wd.setText(getString(R.string.now_temp_text) + "：" + healthPotActivity
                    .getNewTemp() + healthPotActivity.getString(R.string.temperature_unit));
            healthpot_wd.setTextColor(getResources().getColor(R.color.bamboo_green));
            // getNewGl is parsed as a level and multiplied by 100, so "3" is shown as 300; a
            // non-numeric string throws NumberFormatException.
            healthpot_gl.setText(getString(R.string.now_power_text) + Integer.parseInt
                    (healthPotActivity.getNewGl()) * 100 + getString(R
                    .string.healthpot_power_unit));
            healthpot_gl.setTextColor(getResources().getColor(R.color.bamboo_green));
            circle_seekbar.setmIsShowProgressText(4);
            circle_seekbar.setProgressMax(healthPotActivity.getMakeTh());
            circle_seekbar.setProgress(healthPotActivity.getMakeTm());
            circle_seekbar.setHh(healthPotActivity.getMakeTm());
            circle_seekbar.invalidate();
            // Used here only to format the timer label; the saved timer loaded after this branch
            // replaces it.
            zm_defBlTimer = healthPotActivity.getMakeTh();
            // Splits minutes into hours: 90 shows 1, time_unit, 30, minute; 120 shows 2,
            // time_unit; 45 shows 45, minute.
            if (zm_defBlTimer / 60 > 0 && zm_defBlTimer % 60 != 0) {
                healthpot_bwtimer_textView.setText(zm_defBlTimer / 60 + healthPotActivity.getString
                        (R.string.time_unit) + zm_defBlTimer % 60 + healthPotActivity.getString
                        (R.string.healthpot_minute));
            } else if (zm_defBlTimer / 60 > 0 && zm_defBlTimer % 60 == 0) {
                healthpot_bwtimer_textView.setText(zm_defBlTimer / 60 + healthPotActivity
                        .getString(R.string.time_unit));
            } else {
                healthpot_bwtimer_textView.setText(zm_defBlTimer + healthPotActivity.getString
                        (R.string.healthpot_minute));
            }
        } else {
            isorder = "1";
            healthpot_wd.setText(healthPotActivity.getString(R.string.now_temp_text) + "：--" +
                    healthPotActivity.getString(R.string.temperature_unit));
            healthpot_wd.setTextColor(getResources().getColor(R.color.againsendn));
            healthpot_gl.setText(healthPotActivity.getString(R.string.now_power_text) + "0" +
                    healthPotActivity.getString(R.string.healthpot_power_unit));
            healthpot_gl.setTextColor(getResources().getColor(R.color.againsendn));
            // Passes 0 rather than 4 as the progress-text flag of the circle seek bar.
            circle_seekbar.setmIsShowProgressText(0);
            healthpot_bwtimer_textView.setText("--" + healthPotActivity.getString(R.string
                    .healthpot_minute));
        }
        // The committed and pending values both start from the saved row, so ok and cancel compare
        // against what is stored.
        zm_defGl = zm_changeGl = Integer.parseInt(healthpotModelZM.getSaveGl());
        zm_defBlTimer = zm_changeBlTimer = Integer.parseInt(healthpotModelZM.getSaveBlTimer());
        zm_checkTimeHour = Integer.parseInt(healthpotModelZM.getSaveTimeHour());
        zm_checkTimeMinute = Integer.parseInt(healthpotModelZM.getSaveTimeMinute());
        healthPotActivity.healthpot_power_seekbar.setOnSeekBarChangeListener(new SeekBar
                .OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer arithmetic: progress 4 gives 1 + 5 * 4 / 5 = 5, shown as 500.
                zm_changeGl = startGl + (endGl - startGl) * progress / 5;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout
                        .LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Places the value label over the thumb. The track width less 250 is split into
                // getMax steps by integer division, then 120 is added: with width 850 and max 5,
                // progress 3 gives 3 * 120 + 120 = 480.
                params.leftMargin = progress * ((healthPotActivity.seekBarWidth - 250) /
                        healthPotActivity.healthpot_power_seekbar.getMax()) + 120;
                healthPotActivity.healthpot_seekbar_power_checked.setLayoutParams(params);
                healthPotActivity.healthpot_seekbar_power_checked.setText(zm_changeGl * 100 +
                        healthPotActivity.getString(R.string.healthpot_power_unit));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Max 15 matches the divisor in the mapping below, so each step adds exactly one to the
        // timer.
        healthPotActivity.healthpot_bltimer_seekbar.setMax(15);
        healthPotActivity.healthpot_bltimer_seekbar.setOnSeekBarChangeListener(new SeekBar
                .OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 5 gives 5 + 15 * 5 / 15 = 10.
                zm_changeBlTimer = startBlTimer + (endBlTimer - startBlTimer) * progress / 15;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout
                        .LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = progress * ((healthPotActivity.seekBarWidth - 250) /
                        healthPotActivity.healthpot_bltimer_seekbar.getMax()) + 120;
                healthPotActivity.healthpot_seekbar_bltimer_checked.setLayoutParams(params);
                // Within the 5 to 20 range only the last branch is reached; the hour branches
                // repeat the formatting used in initview.
                if (zm_changeBlTimer / 60 > 0 && zm_changeBlTimer % 60 != 0) {
                    healthPotActivity.healthpot_seekbar_bltimer_checked.setText(zm_changeBlTimer
                            / 60 + healthPotActivity.getString(R.string.time_unit) +
                            zm_changeBlTimer % 60 + healthPotActivity.getString(R.string
                            .healthpot_minute));
                } else if (zm_changeBlTimer / 60 > 0 && zm_changeBlTimer % 60 == 0) {
                    healthPotActivity.healthpot_seekbar_bltimer_checked.setText(zm_changeBlTimer /
                            60 + healthPotActivity.getString(R.string.time_unit));
                } else {
                    healthPotActivity.healthpot_seekbar_bltimer_checked.setText(zm_changeBlTimer +
                            healthPotActivity.getString(R.string.healthpot_minute));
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
        // Handles both this fragment's own views and the activity's shared panel buttons
        // registered in initview.
        switch (v.getId()) {
            case R.id.healthpot_make:
                DataUtil.openWeb(healthPotActivity, "http://kettle.example/zhumian.html");
                break;
            case R.id.make_tv:
                // While mode 12 is current, the settings panel is refused with a toast.
                if (healthPotActivity.getDefMode() == 12) {
                    Toast.makeText(getActivity(), R.string.healthpot_work_zm, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Positions both sliders from the committed values: power progress is the
                    // level minus 1, so 6 gives 5, and timer progress is the timer minus 5, so 10
                    // gives 5. Text and position are also set directly, because setProgress calls
                    // the listener only when the progress actually changes.
                    int itemp = zm_defGl;
                    healthPotActivity.healthpot_power_seekbar.setProgress((itemp - startGl) * 5 /
                            (endGl - startGl));
                    healthPotActivity.healthpot_seekbar_power_checked.setText(itemp * 100 +
                            healthPotActivity.getString(R.string.healthpot_power_unit));
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                            (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams
                                    .WRAP_CONTENT);
                    // Same margin formula as the slider listener, applied to the progress just
                    // computed.
                    params.leftMargin = (itemp - startGl) * 5 / (endGl - startGl) * ((
                            healthPotActivity.seekBarWidth - 250) /
                            healthPotActivity.healthpot_power_seekbar.getMax()) + 120;
                    healthPotActivity.healthpot_seekbar_power_checked.setLayoutParams(params);
                    int iblTimer = zm_defBlTimer;
                    healthPotActivity.healthpot_bltimer_seekbar.setProgress((iblTimer -
                            startBlTimer) * 15 / (endBlTimer - startBlTimer));
                    if (iblTimer / 60 > 0 && iblTimer % 60 != 0) {
                        healthPotActivity.healthpot_seekbar_bltimer_checked.setText(iblTimer / 60
                                + healthPotActivity.getString(R.string.time_unit) + iblTimer % 60 +
                                healthPotActivity.getString(R.string.healthpot_minute));
                    } else if (iblTimer / 60 > 0 && zm_defBlTimer % 60 == 0) {
                        healthPotActivity.healthpot_seekbar_bltimer_checked.setText(iblTimer / 60 +
                                healthPotActivity.getString(R.string.time_unit));
                    } else {
                        healthPotActivity.healthpot_seekbar_bltimer_checked.setText(iblTimer +
                                healthPotActivity.getString(R.string.healthpot_minute));
                    }
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams
                            (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams
                                    .WRAP_CONTENT);
                    params1.leftMargin = (iblTimer - startBlTimer) * 15 / (endBlTimer -
                            startBlTimer) * ((healthPotActivity.seekBarWidth - 250) /
                            healthPotActivity.healthpot_bltimer_seekbar.getMax()) + 120;
                    healthPotActivity.healthpot_seekbar_bltimer_checked.setLayoutParams(params1);
                    // Shows the activity's settings panel and passes 11 to initModelChage.
                    healthPotActivity.setModelPacketVisibility(View.VISIBLE);
                    healthPotActivity.initModelChage(11);
                }
                break;
            case R.id.healthpot_model_cancel_tv:
                // Discards pending slider values so that the next panel opening and doclick use
                // the committed ones.
                zm_changeGl = zm_defGl;
                zm_changeBlTimer = zm_defBlTimer;
                healthPotActivity.setModelPacketVisibility(View.GONE);
                break;
            case R.id.healthpot_model_ok_tv:
                // Only power and timer are written back. The row is expected to exist because
                // onCreateView creates it; a null row would throw here.
                zm_defBlTimer = zm_changeBlTimer;
                zm_defGl = zm_changeGl;
                HealthpotModel healthpotModel = HealthpotDao.findHealthpotByMacAndModel(getActivity
                        (), healthPotActivity.getMac(), "001011");
                healthpotModel.setSaveBlTimer("" + zm_defBlTimer);
                healthpotModel.setSaveGl("" + zm_defGl);
                HealthpotDao.updateHealthpot(getActivity(), healthpotModel);
                Log.e("======煮面模式======", "=zm_defBlTimer=" + zm_defBlTimer + "=zm_defGl=" +
                        zm_defGl);
                healthPotActivity.setModelPacketVisibility(View.GONE);
                break;
            case R.id.circle_seekbar:
                // Taps are ignored while the activity's isShowView flag is set. If the activity
                // reports begun, a dialog asks first, and only its negative button, labelled with
                // timerset_set_ok, sends the command.
                if (!healthPotActivity.isShowView) {
                    if (healthPotActivity.isBengin()) {
                        new AlertDialog.Builder(new ContextThemeWrapper(healthPotActivity,
                                R.style.MaterialDesign))
                                .setTitle(getResources().getString(R.string.ysh_model))
                                .setMessage(getResources().getString(R.string
                                        .snj_delete_model))
                                .setPositiveButton(getResources().getString(R.string
                                        .cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string
                                        .timerset_set_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        doclick();
                                    }
                                }).show();
                    } else {
                        doclick();
                    }
                }
                break;
        }
    }

    private void doclick() {
        // When the activity's make mode equals this mode's code, the six mode characters are sent
        // as zeros for this send only; the last statement restores them.
        if (healthPotActivity.getMakeMd().equals("001011")) {
            mode = "000000";
            isorder = "1";
        }
        // Bit string of the removal, order and mode characters: with "1", "1" and "001011" it is
        // 11001011, which parses in base 2 as 203.
        StringBuilder checkCode = new StringBuilder();
        checkCode.append(isRemoval);
        checkCode.append(isorder);
        checkCode.append(mode);
        // Each Long.parseLong(Long.toHexString(x), 16) gives x back for non-negative x, so the
        // checksum is a plain sum: 0xF1 + 0xD1 + 0x02 + 0xE0 = 676, plus timer, power, three times
        // 255, hour, minute and the bit-string value. With 10, 6, 0, 0 and 203 that is 676 + 10 +
        // 6 + 765 + 203 = 1660.
        Long checksum = Long.parseLong("F1", 16) + Long.parseLong("D1", 16) + Long.parseLong
                ("02", 16) + Long.parseLong("E0", 16) + Long.parseLong(Long.toHexString
                (zm_defBlTimer), 16) + Long.parseLong(Long.toHexString(zm_defGl), 16) + Long
                .parseLong(Long.toHexString(Long.parseLong("255", 10)), 16) + Long.parseLong
                (Long.toHexString(Long.parseLong("255", 10)), 16) + Long.parseLong(Long
                .toHexString(Long.parseLong("255", 10)), 16) + Long.parseLong(Long.toHexString
                (zm_checkTimeHour), 16) + Long.parseLong(Long.toHexString(zm_checkTimeMinute),
                16) + Long.parseLong(Long.toHexString(Integer.parseInt((checkCode.toString()), 2)),
                16);
        // The three 255 values passed here are the same ones added into the checksum, and the
        // views are passed along for the activity to update.
        healthPotActivity.sendSwitch(circle_seekbar, healthpot_wd, healthpot_gl, zm_defBlTimer,
                zm_defGl, 255L, 255L, 255L, zm_checkTimeHour, zm_checkTimeMinute, checkCode
                        .toString(), checksum);
        // Restores the mode bits whether or not doclick swapped them.
        mode = "001011";
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false leaves the message unconsumed, so a Handler using this callback falls
        // through to its own handleMessage.
        return false;
    }

    @Override
    public void doWhenTimeOut(IoSession ioSession) {
    }

    @Override
    public void receiveMsg(Object msg) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the shared reference only when it still points at this instance, so a newer
        // instance stays registered.
        if (healthPotZMFragment == this) {
            healthPotZMFragment = null;
        }
        // Drop the child fragment manager so the fragment can be attached again later
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            // A missing field or denied access becomes an unchecked exception thrown out of
            // onDetach.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
