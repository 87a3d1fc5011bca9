/*
 * A warm-milk mode screen for a kettle-like device, hosted in HealthPotActivity and keyed by the
 * mode code "001100". onCreateView makes sure a saved-settings row exists for the device MAC and
 * that code, and initview then loads it and paints the temperature and power status. initview also
 * attaches this fragment as the listener on the activity's shared panels, buttons and sliders.
 * Clicks edit a temperature/duration pair and a scheduled start time, each committed to the
 * database only on OK. A tap on the dial runs doclick, which packs the saved values into a command
 * and passes it to the activity's sendSwitch.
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

public class HealthPotWNFragment extends Fragment implements Handler.Callback, MinaListener, MinaResponseTimeOutListener, View.OnClickListener {

    /**
     * Process-wide single instance handed out by getInstanceFragment; onDetach clears it so that
     * the next call builds a new fragment.
     */
    private static HealthPotWNFragment healthPotWNFragment = null;

    private TextView make_tv, change_time_tv, healthpot_make;
    public HealthPotCircleSeekBar circle_seekbar;
    private HealthpotModel healthpotModelWN;
    private HealthPotActivity healthPotActivity;

    public static HealthPotWNFragment getInstanceFragment() {
        if (healthPotWNFragment == null) {
            healthPotWNFragment = new HealthPotWNFragment();
        }
        return healthPotWNFragment;
    }

    public HealthPotCircleSeekBar getCircle_seekbar() {
        return circle_seekbar;
    }

    public TextView healthpot_wd, healthpot_gl;

    public TextView getHealthpot_gl() {
        return healthpot_gl;
    }

    public TextView getHealthpot_wd() {
        return healthpot_wd;
    }

    /**
     * The cast fails with ClassCastException if the fragment is attached to any activity other
     * than HealthPotActivity, and every later step reads that activity's fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        healthPotActivity = (HealthPotActivity) getActivity();
    }

    /**
     * mode and isorder are concatenated as bit strings in doclick, so they must stay made of
     * '0'/'1' characters; isorder "0" marks a scheduled start and "1" marks none.
     */
    private String mode = "001100", isorder = "1", isRemoval = "1";

    /**
     * Durations are in minutes and range from startTime to endTime (20..120). The wn_def* values
     * hold the committed setting, the wn_change* values hold the slider value until OK, and
     * wn_hhTime/wn_hmTime are the hour and minute split of wn_defTime.
     */
    private int startTime = 20, endTime = 120, wn_hhTime = 0, wn_hmTime = 20, wn_defTime = 20, wn_changeTime = 20;
    /**
     * Temperature range 40..70; a 0..30 slider therefore moves one degree per step.
     */
    private int startTemp = 40, endTemp = 70, wn_defTemp = 45, wn_changeTemp = 45;
    /**
     * Scheduled start time; 0:00 means no schedule, see the time OK case.
     */
    private int wn_checkTimeHour = 0, wn_checkTimeMinute = 0;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e("===温奶模式===", "=======" + hidden);

        // Showing the fragment again reruns initview, which rereads the database row and takes the
        // activity's shared buttons and sliders back from whichever fragment registered on them
        // last.
        if (hidden == false) {
            initview();
        }
    }
	@Override
 	public void onDetach() {
 		super.onDetach();
 		// Only clears the singleton if it still points at this instance, so a detach of a stale
 		// fragment does not drop a newer one.
 		if (healthPotWNFragment == this) {
 			healthPotWNFragment = null;
 		}
 		// Resets the platform Fragment's private mChildFragmentManager field to null by
 		// reflection. If that field is absent or inaccessible, the error is rethrown as a
 		// RuntimeException from onDetach.
 		try {
 			Field childFragmentManager = Fragment.class
 					.getDeclaredField("mChildFragmentManager");
 			childFragmentManager.setAccessible(true);
 			childFragmentManager.set(this, null);
 		} catch (NoSuchFieldException e) {
 			throw new RuntimeException(e);
 		} catch (IllegalAccessException e) {
 			throw new RuntimeException(e);
 		}
 	} 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_pot_wn, container, false);
        healthpot_wd = (TextView) view.findViewById(R.id.healthpot_wd);
        healthpot_gl = (TextView) view.findViewById(R.id.healthpot_gl);
        circle_seekbar = (HealthPotCircleSeekBar) view.findViewById(R.id.circle_seekbar);

        change_time_tv = (TextView) view.findViewById(R.id.change_time_tv);
        make_tv = (TextView) view.findViewById(R.id.make_tv);
        healthpot_make = (TextView) view.findViewById(R.id.healthpot_make);

        isorder = "1";
        // initview and the click handlers reload this row and call its getters without a null
        // check, so it has to exist before initview runs. Defaults are 45 degrees, 20 minutes, no
        // schedule, and order "1".
        HealthpotModel healthpotModel = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "001100");
        if (healthpotModel == null) {
            HealthpotModel addHealthModel = new HealthpotModel();
            addHealthModel.setDevMac(healthPotActivity.getMac());
            addHealthModel.setModel("001100");
            addHealthModel.setSaveOrder("1");
            addHealthModel.setSaveRemoval("1");
            addHealthModel.setSaveGl("255"); // 无百分比
            addHealthModel.setSaveBlTimer("255");
            addHealthModel.setSaveTemp("45");
            addHealthModel.setSaveTime("20");
            addHealthModel.setSaveTimeHour("0"); // 默认无
            addHealthModel.setSaveTimeMinute("0");// 默认无
            HealthpotDao.saveHealthpot(getActivity(), addHealthModel);
        }

        initview();

        return view;
    }

    private void initview() {
        // The row is reread on every call, so values committed by the OK handlers show up the next
        // time the fragment is shown.
        healthpotModelWN = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "001100");

        change_time_tv.setOnClickListener(this);
        make_tv.setOnClickListener(this);
        healthpot_make.setOnClickListener(this);

        // These views belong to the activity and are shared. A View holds a single click listener,
        // so this call replaces any listener set earlier.
        healthPotActivity.healthpot_model_ok_tv.setOnClickListener(this);
        healthPotActivity.healthpot_model_cancel_tv.setOnClickListener(this);

        healthPotActivity.healthpot_time_ok_tv.setOnClickListener(this);
        healthPotActivity.healthpot_time_cancel_tv.setOnClickListener(this);

        circle_seekbar.setOnClickListener(this);

        // When the activity reports mode 8, the device is taken to be running and setBengin(true)
        // makes the dial ask for confirmation. Otherwise placeholders are shown and the saved
        // order flag is used.
        if (healthPotActivity.getDefMode() == 8) {
            healthPotActivity.setBengin(true);
            if ("0".equals(healthPotActivity.getIsOrder())) {
                isorder = "0";
                healthpot_wd.setText(healthPotActivity.getString(R.string.now_temp_text) + "：--" + healthPotActivity.getString(R.string.temperature_unit));
                healthpot_wd.setTextColor(getResources().getColor(R.color.againsendn));
                healthpot_gl.setText(healthPotActivity.getString(R.string.now_power_text) + "0" + healthPotActivity.getString(R.string.healthpot_power_unit));
                healthpot_gl.setTextColor(getResources().getColor(R.color.againsendn));
                circle_seekbar.setmIsShowProgressText(1);// 设置个文本显示类型
                // The dial receives the scheduled start as total minutes, e.g. 1 h 30 min gives
                // 1*60+30 = 90.
                circle_seekbar.setHh(healthPotActivity.getOrderSpTh() * 60 + healthPotActivity.getOrderSpTm());
                circle_seekbar.invalidate();
            } else {
                isorder = "1";
                healthpot_wd.setText(getString(R.string.now_temp_text) + "：" + healthPotActivity.getNewTemp() + healthPotActivity.getString(R.string.temperature_unit));
                healthpot_wd.setTextColor(getResources().getColor(R.color.bamboo_green));
                // The power text is the activity's getNewGl value times 100, e.g. "3" shows 300; a
                // non-numeric value throws NumberFormatException.
                healthpot_gl.setText(getString(R.string.now_power_text) + ((Integer.parseInt(healthPotActivity.getNewGl())) * 100) + getString(R.string.healthpot_power_unit));
                healthpot_gl.setTextColor(getResources().getColor(R.color.bamboo_green));
                circle_seekbar.setmIsShowProgressText(2);// 设置个文本显示类型
            }
        } else {
            healthpot_wd.setText(healthPotActivity.getString(R.string.now_temp_text) + "：--" + healthPotActivity.getString(R.string.temperature_unit));
            healthpot_wd.setTextColor(getResources().getColor(R.color.againsendn));
            healthpot_gl.setText(healthPotActivity.getString(R.string.now_power_text) + "0" + healthPotActivity.getString(R.string.healthpot_power_unit));
            healthpot_gl.setTextColor(getResources().getColor(R.color.againsendn));
            circle_seekbar.setmIsShowProgressText(0);// 设置个文本显示类型
            isorder = healthpotModelWN.getSaveOrder();
        }

        wn_defTime = Integer.parseInt(healthpotModelWN.getSaveTime());
        wn_defTemp = Integer.parseInt(healthpotModelWN.getSaveTemp());

        wn_changeTime = wn_defTime;
        wn_changeTemp = wn_defTemp;

        // Splits the saved duration, e.g. 80 minutes gives wn_hhTime 1 and wn_hmTime 20.
        wn_hhTime = wn_defTime / 60;
        wn_hmTime = wn_defTime % 60;

        wn_checkTimeHour = Integer.parseInt(healthpotModelWN.getSaveTimeHour());
        wn_checkTimeMinute = Integer.parseInt(healthpotModelWN.getSaveTimeMinute());

        healthPotActivity.healthpot_heatpt_seekbar.setMax(30);
        healthPotActivity.healthpot_heatpt_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Maps progress p to p*(70-40)/30+40, e.g. p=5 gives 45 degrees.
                wn_changeTemp = (progress * (endTemp - startTemp) / 30) + startTemp;
                RelativeLayout.LayoutParams seekbarpt_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The label follows the thumb. (seekBarWidth-250)/max is integer-divided first,
                // then multiplied by progress and offset by 120.
                seekbarpt_params.leftMargin = progress * (((healthPotActivity.seekBarWidth - 250)) / healthPotActivity.healthpot_heatpt_seekbar.getMax()) + 120;
                healthPotActivity.healthpot_seekbar_heatpt_checked.setLayoutParams(seekbarpt_params);
                healthPotActivity.healthpot_seekbar_heatpt_checked.setText("" + wn_changeTemp + healthPotActivity.getString(R.string.temperature_unit));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        healthPotActivity.healthpot_heattimer_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Maps progress p to p*(120-20)/100+20, e.g. p=25 gives 45 minutes.
                wn_changeTime = (progress * (endTime - startTime) / 100) + startTime;
                RelativeLayout.LayoutParams seekbartimer_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                seekbartimer_params.leftMargin = progress * (((healthPotActivity.seekBarWidth - 250)) / healthPotActivity.healthpot_heattimer_seekbar.getMax()) + 120;
                healthPotActivity.healthpot_seekbar_heattimer_checked.setLayoutParams(seekbartimer_params);
                // Formats the minutes as hours plus minutes: 80 gives "1"+hour unit+"20"+minute
                // unit, 60 gives hours only, and 45 gives minutes only.
                if (wn_changeTime / 60 > 0 && wn_changeTime % 60 > 0) {
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setText(wn_changeTime / 60 + healthPotActivity.getString(R.string.time_unit) + (wn_changeTime % 60) + healthPotActivity.getString(R.string.healthpot_minute));
                } else if (wn_changeTime / 60 > 0 && wn_changeTime % 60 == 0) {
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setText(wn_changeTime / 60 + healthPotActivity.getString(R.string.time_unit));
                } else {
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setText((wn_changeTime % 60) + healthPotActivity.getString(R.string.healthpot_minute));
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
     * 不处理消息
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Returning false lets the Handler go on to its own handleMessage.
        return false;
    }

    /**
     * 响应超时，此处不处理
     */
    public void doWhenTimeOut(IoSession session) {

    }

    /**
     * 接收到数据，此处不处理
     */
    public void receiveMsg(Object object) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.make_tv:

                // While mode 8 is active only a toast appears and the settings panel stays closed.
                if (healthPotActivity.getDefMode() == 8) {
                    Toast.makeText(getActivity(), R.string.healthpot_work_wn, Toast.LENGTH_SHORT).show();
                } else {

                    RelativeLayout.LayoutParams seekbarpt_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Inverse of the slider mapping, so the sliders open at the committed values;
                    // 45 degrees gives progress (45-40)*30/30 = 5.
                    healthPotActivity.healthpot_heatpt_seekbar.setProgress((wn_defTemp - startTemp) * 30 / (endTemp - startTemp));
                    healthPotActivity.healthpot_seekbar_heatpt_checked.setText("" + wn_defTemp + healthPotActivity.getString(R.string.temperature_unit));
                    seekbarpt_params.leftMargin = ((wn_defTemp - startTemp) * 30 / (endTemp - startTemp)) * (((healthPotActivity.seekBarWidth - 250)) / healthPotActivity.healthpot_heatpt_seekbar.getMax()) + 120;
                    healthPotActivity.healthpot_seekbar_heatpt_checked.setLayoutParams(seekbarpt_params);

                    // For 20 minutes: 100*(20-20)/100 = progress 0.
                    healthPotActivity.healthpot_heattimer_seekbar.setProgress(100 * (wn_defTime - startTime) / (endTime - startTime));
                    wn_hhTime = wn_defTime / 60;
                    wn_hmTime = wn_defTime % 60;
                    if (wn_hhTime > 0 && wn_hmTime>0){
                        healthPotActivity.healthpot_seekbar_heattimer_checked.setText(wn_hhTime + healthPotActivity.getString(R.string.time_unit) + wn_hmTime + healthPotActivity.getString(R.string.healthpot_minute));
                    }else if(wn_hhTime > 0 && wn_hmTime==0){
                        healthPotActivity.healthpot_seekbar_heattimer_checked.setText(wn_hhTime + healthPotActivity.getString(R.string.time_unit));
                    }else {
                        healthPotActivity.healthpot_seekbar_heattimer_checked.setText(wn_hmTime + healthPotActivity.getString(R.string.healthpot_minute));
                    }
                    RelativeLayout.LayoutParams seekbartimer_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    seekbartimer_params.leftMargin = ((wn_defTime - startTime) * 100 / (endTime - startTime)) * (((healthPotActivity.seekBarWidth - 250)) / healthPotActivity.healthpot_heattimer_seekbar.getMax()) + 120;
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setLayoutParams(seekbartimer_params);

                    healthPotActivity.setModelPacketVisibility(View.VISIBLE);
                    healthPotActivity.initModelChage(7);
                }

                break;
            // Drops the slider edits; nothing is written to the database.
            case R.id.healthpot_model_cancel_tv:
                wn_changeTemp = wn_defTemp;
                wn_changeTime = wn_defTime;
                healthPotActivity.setModelPacketVisibility(View.GONE);
                break;
            // Commits the slider values to memory and to the saved row. doclick uses the new
            // duration split right away.
            case R.id.healthpot_model_ok_tv:

                wn_defTemp = wn_changeTemp;
                wn_defTime = wn_changeTime;

                wn_hhTime = wn_defTime / 60;
                wn_hmTime = wn_defTime % 60;

                HealthpotModel modelTemp = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "001100");
                modelTemp.setSaveTime(wn_defTime + "");
                modelTemp.setSaveTemp(wn_defTemp + "");
                HealthpotDao.updateHealthpot(getActivity(), modelTemp);
                Log.e("======温奶模式======", "=wn_defGl==" + "wn_defTemp=" + wn_defTemp + "=wn_defTime=" + wn_defTime);
                healthPotActivity.setModelPacketVisibility(View.GONE);
                break;
            case R.id.change_time_tv:

                healthPotActivity.setTimePacketTime(wn_checkTimeHour, wn_checkTimeMinute);
                healthPotActivity.setTimePacketVisibility(View.VISIBLE);

                break;
            // Turns the schedule off by persisting order "1". The saved hour and minute stay as
            // they were and are offered again the next time the time panel opens.
            case R.id.healthpot_time_cancel_tv:
                isorder = "1";
                HealthpotModel model = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "001100");
                model.setSaveOrder(isorder);
                HealthpotDao.updateHealthpot(getActivity(), model);
                healthPotActivity.setTimePacketVisibility(View.GONE);
                break;
            case R.id.healthpot_time_ok_tv:
                wn_checkTimeHour = healthPotActivity.getTimePacketHour();
                wn_checkTimeMinute = healthPotActivity.getTimePacketMinute();

                // Choosing 0:00 means no schedule (order "1"); any other time sets order "0".
                if (wn_checkTimeHour == 0 && wn_checkTimeMinute == 0) {
                    isorder = "1";
                } else {
                    isorder = "0";
                }
                HealthpotModel model1 = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "001100");
                model1.setSaveTimeHour(wn_checkTimeHour + "");
                model1.setSaveTimeMinute(wn_checkTimeMinute + "");

                model1.setSaveOrder(isorder);
                HealthpotDao.updateHealthpot(getActivity(), model1);
                healthPotActivity.setTimePacketVisibility(View.GONE);
                break;
            case R.id.circle_seekbar:

                // Taps are ignored while the activity's isShowView is true. In the dialog, the
                // button labelled cancel does nothing and the button labelled confirm sends the
                // command.
                if (!healthPotActivity.isShowView) {
                    if (healthPotActivity.isBengin()) {

                        new AlertDialog.Builder(new ContextThemeWrapper(healthPotActivity, R.style.MaterialDesign))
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
                                }).show();
                    } else {
                        doclick();
                    }
                }
                break;
            case R.id.healthpot_make:
                // Opens a help page through DataUtil.openWeb.
                DataUtil.openWeb(healthPotActivity, "http://kettle.example/wennai.html");
                break;
        }
    }

    /**
     * Builds the command for the saved temperature and duration, and the scheduled time, then
     * hands it to the activity to send. wn_hhTime and wn_hmTime are split from the saved duration
     * in initview and again when the model dialog is confirmed.
     */
    private void doclick() {
        // isorder is overridden below just for this command and restored at the end, so the order
        // flag the screen shows is kept.
        String savedOrder = isorder;
        if (healthPotActivity.getMakeMd().equals("001100"))// 温奶模式
        {
            mode = "000000";
            isorder = "1"; // 模式1无定时
        }
        // Builds an 8-bit string and reads it as binary: "1"+"1"+"000000" gives 192 for this mode,
        // while "1"+"0"+"001100" gives 140.
        String templete = isRemoval + isorder + mode;
        Long Templete = Integer.valueOf(templete, 2).longValue();

        // Formatting a value as hex and parsing it back as hex gives the same number, e.g. 45
        // becomes "2d" and then 45, so each term equals its plain value.
        Long temp_ht = Long.parseLong(Long.toHexString(255), 16);
        Long temp_gl = Long.parseLong(Long.toHexString(255), 16);
        Long temp_st = Long.parseLong(Long.toHexString(wn_defTemp), 16);
        Long temp_time_hour = Long.parseLong(Long.toHexString(wn_hhTime), 16);
        Long temp_time_minute = Long.parseLong(Long.toHexString(wn_hmTime), 16);
        Long temp_time_hour_status = Long.parseLong(Long.toHexString(wn_checkTimeHour), 16);
        Long temp_time_minute_status = Long.parseLong(Long.toHexString(wn_checkTimeMinute), 16);
        Long temp_check = Long.parseLong(Long.toHexString(Templete), 16);

        // 校验和：指令头各字节与各参数之和
        Long checkSpjsLong = Long.parseLong("F1", 16) + Long.parseLong("D1", 16) + Long.parseLong("02", 16) + Long.parseLong("E0", 16) + temp_ht + temp_gl + temp_st + temp_time_hour + temp_time_minute + temp_time_hour_status + temp_time_minute_status + temp_check;

        // The same values are also passed separately, and the bit string goes as text, not as the
        // parsed number.
        healthPotActivity.sendSwitch(circle_seekbar, healthpot_wd, healthpot_gl, 255L, 255L, wn_defTemp, wn_hhTime, wn_hmTime, wn_checkTimeHour, wn_checkTimeMinute, templete, checkSpjsLong);
        // Restores the mode and order flag that were changed for this send.
        mode = "001100";
        isorder = savedOrder;
    }
}
