/*
 * Edits, stores and sends the settings of one heating mode of a health pot, identified by the mode
 * string "001101", for the device whose MAC the host activity reports. Each device and mode pair
 * has one row in HealthpotDao; each setting is held twice, as a committed value (zdy_def*) loaded
 * from that row and an edit value (zdy_change*) written by the activity's shared sliders. The OK
 * handler copies edits into the committed values and persists them, while cancel copies back the
 * other way. A tap on the circular progress bar packs the committed values, a bit string and a
 * summed checksum into HealthPotActivity.sendSwitch. initview must run after the views exist and
 * again whenever the fragment is shown, because it rebinds the activity's shared controls to this
 * fragment.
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
import android.widget.CompoundButton;
import android.widget.LinearLayout;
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
 * 健康壶自定义模式
 */

public class HealthPotZDYFragment extends Fragment implements MinaResponseTimeOutListener, MinaListener, Handler.Callback, View.OnClickListener {


    /**
     * Returns one shared static instance and creates it lazily on first use; onDetach clears the
     * reference so the next call builds a new fragment.
     */
    public static HealthPotZDYFragment getInstanceFragment() {
        if (healthPotZDYFragment == null) {
            healthPotZDYFragment = new HealthPotZDYFragment();
        }
        return healthPotZDYFragment;
    }

    /**
     * Exposes the progress ring so the host activity can update it, for example after sendSwitch.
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

    private static HealthPotZDYFragment healthPotZDYFragment;

    /**
     * Public so that HealthPotActivity can redraw the ring and the temperature and power labels
     * passed to sendSwitch.
     */
    public HealthPotCircleSeekBar circle_seekbar;                   //自定义模式圆形进度条
    public TextView healthpot_wd;                               //壶底温度
    public TextView healthpot_gl;                               //当前功率
    private TextView change_time_tv;                            //修改时间
    private TextView make_tv;                                   //修改模式
    private TextView healthpot_make;                           //选定当前模式
    /**
     * Six binary digits appended after isRemoval and isorder to form the 8-bit flag string;
     * doclick changes this value only for a single send, then restores it.
     */
    private String mode = "001101";                             //工作模式 001101
    /**
     * Holds "0" or "1" so it can be joined directly into the binary flag string in doclick.
     */
    private String isorder = "1";                               //是否预约    1不预约 0 预约
    private String isRemoval = "1";                             //水处理是否开启 1不去除 0 去除
    /**
     * Each start/end pair is the value range of one slider; the listeners map slider progress
     * linearly into this range and onClick maps it back.
     */
    private int startGl = 1;                                    //功率条最小值
    private int endGl = 6;                                      //功率条最大值
    private int zdy_defGl = 1;                                  //自定义默认功率
    private int zdy_changeGl = 1;                               //自定义修改功率
    private int startBlTimer = 5;                               //保温时间最小值
    private int endBlTimer = 120;                               //保温时间最大值
    private int zdy_defBlTimer = 5;                             //自定义默认保温时间
    private int zdy_changeBlTimer = 5;                          //自定义修改保温时间
    private int startTime = 0;                                  //工作时间最小值
    private int endTime = 480;                                  //工作时间最大值
    private int zdy_hhTime = 8;                                 //自定义模式工作时间小时
    private int zdy_hmTime = 0;                                 //自定义模式工作时间分钟
    private int zdy_defTime = 480;                              //默认自定义模式工作时间
    private int zdy_changeTime = 480;                           //修改自定义模式工作时间
    private int startTemp = 30;                                 //加热温度最小值
    private int endTemp = 90;                                   //加热温度最大值
    private int zdy_defTemp = 60;                               //默认自定义模式加热温度
    private int zdy_changeTemp = 60;                            //修改自定义模式加热温度
    public boolean zdy_isCheckBox;                             //自定义模式水处理默认
    public boolean zdy_isChangeCheckBox;                        //自定义模式水处理修改
    /**
     * Reservation delay as hour and minute; 0 and 0 means no reservation, and both values are also
     * added into the checksum.
     */
    private int zdy_checkTimeHour = 0;
    private int zdy_checkTimeMinute = 0;
    /**
     * Reloaded on every initview, so it reflects the row as stored at that moment.
     */
    private HealthpotModel healthpotModelZDY;
    private HealthPotActivity healthPotActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a HealthPotActivity; it is done here because
        // onCreateView and initview read the activity's MAC and shared widgets.
        healthPotActivity = (HealthPotActivity) getActivity();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e("===自定义模式===", "=======" + hidden);
        // Becoming visible again reloads the stored settings and takes back the activity's shared
        // buttons and sliders, which another fragment may have rebound meanwhile.
        if (!hidden) {
            initview();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_pot_zdy, container, false);

        //View
        healthpot_wd = (TextView) view.findViewById(R.id.healthpot_wd);
        healthpot_gl = (TextView) view.findViewById(R.id.healthpot_gl);
        circle_seekbar = (HealthPotCircleSeekBar) view.findViewById(R.id.circle_seekbar);
        change_time_tv = (TextView) view.findViewById(R.id.change_time_tv);
        make_tv = (TextView) view.findViewById(R.id.make_tv);
        healthpot_make = (TextView) view.findViewById(R.id.healthpot_make);
        // Reset on every view creation; initview then overwrites it from the activity or the
        // stored row.
        isorder = "1";//预约状态

        // initview and the OK handlers read this row without creating it, so a default row is
        // inserted first if none exists: no reservation, removal "1", power 1, keep-warm 5,
        // temperature 60, time 480, reservation 0:00, all inside the slider ranges.
        HealthpotModel healthpotModel = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "001101");
        if (healthpotModel == null) {
            HealthpotModel pm = new HealthpotModel();
            pm.setDevMac(healthPotActivity.getMac());
            pm.setModel("001101");
            pm.setSaveOrder("1");
            pm.setSaveRemoval("1");
            pm.setSaveGl("1");
            pm.setSaveBlTimer("5");
            pm.setSaveTemp("60");
            pm.setSaveTime("480");
            pm.setSaveTimeHour("0");
            pm.setSaveTimeMinute("0");
            HealthpotDao.saveHealthpot(getActivity(), pm);
        }
        initview();
        return view;
    }

    //  初始化view
    private void initview() {
        // Refetched here rather than kept from onCreateView, so edits saved while hidden are
        // picked up.
        healthpotModelZDY = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "001101");
        //点击事件
        change_time_tv.setOnClickListener(this);
        make_tv.setOnClickListener(this);
        healthpot_make.setOnClickListener(this);
        healthPotActivity.healthpot_model_ok_tv.setOnClickListener(this);
        healthPotActivity.healthpot_model_cancel_tv.setOnClickListener(this);
        healthPotActivity.healthpot_time_ok_tv.setOnClickListener(this);
        healthPotActivity.healthpot_time_cancel_tv.setOnClickListener(this);
        circle_seekbar.setOnClickListener(this);
        //当前模式是自定义模式
        if (healthPotActivity.getDefMode() == 13) {
            healthPotActivity.setBengin(true);
            if ("0".equals(healthPotActivity.getIsOrder())) {//预约状态
                isorder = "0";
                healthpot_wd.setText(healthPotActivity.getString(R.string.now_temp_text) + "：--" + healthPotActivity.getString(R.string.temperature_unit));
                healthpot_wd.setTextColor(getResources().getColor(R.color.againsendn));
                healthpot_gl.setText(healthPotActivity.getString(R.string.now_power_text) + "0" + healthPotActivity.getString(R.string.healthpot_power_unit));
                healthpot_gl.setTextColor(getResources().getColor(R.color.againsendn));
                circle_seekbar.setmIsShowProgressText(1);
                // The ring shows the remaining reservation in minutes, e.g. orderSpTh 2 and
                // orderSpTm 15 give 2*60+15 = 135.
                circle_seekbar.setHh(healthPotActivity.getOrderSpTh() * 60 + healthPotActivity.getOrderSpTm());
                circle_seekbar.invalidate();
            } else {
                isorder = "1";
                healthpot_wd.setText(getString(R.string.now_temp_text) + "：" + healthPotActivity.getNewTemp() + healthPotActivity.getString(R.string.temperature_unit));
                healthpot_wd.setTextColor(getResources().getColor(R.color.bamboo_green));
                // getNewGl() must be a numeric string or parseInt throws; the level is shown times
                // 100, so "3" is shown as 300 followed by the power unit.
                healthpot_gl.setText(getString(R.string.now_power_text) + (Integer.parseInt(healthPotActivity.getNewGl()) * 100) + getString(R.string.healthpot_power_unit));
                healthpot_gl.setTextColor(getResources().getColor(R.color.bamboo_green));
                circle_seekbar.setmIsShowProgressText(4);
                // While running, the ring's maximum and progress come from the activity's
                // getMakeTh and getMakeTm values.
                circle_seekbar.setProgressMax(healthPotActivity.getMakeTh());
                circle_seekbar.setProgress(healthPotActivity.getMakeTm());
                circle_seekbar.setHh(healthPotActivity.getMakeTm());
                circle_seekbar.invalidate();
            }
            if ("0".equals(healthPotActivity.getIsRemoval())) {
                zdy_isCheckBox = true;
                isRemoval = "0";
            } else {
                zdy_isCheckBox = false;
                isRemoval = "1";
            }
            zdy_defBlTimer = healthPotActivity.getMakeTh();
        } else {
            // When another mode is running or nothing is, the live readings are replaced by "--"
            // and 0 in the same colour as the reservation case.
            healthpot_wd.setText(healthPotActivity.getString(R.string.now_temp_text) + "：--" + healthPotActivity.getString(R.string.temperature_unit));
            healthpot_wd.setTextColor(getResources().getColor(R.color.againsendn));
            healthpot_gl.setText(healthPotActivity.getString(R.string.now_power_text) + "0" + healthPotActivity.getString(R.string.healthpot_power_unit));
            healthpot_gl.setTextColor(getResources().getColor(R.color.againsendn));
            circle_seekbar.setmIsShowProgressText(0);
            // With this mode idle, the reservation and removal flags come from the stored row; any
            // removal value other than "0" is normalised to "1".
            isorder = healthpotModelZDY.getSaveOrder();
            isRemoval = "0".equals(healthpotModelZDY.getSaveRemoval()) ? "0" : "1";//水处理
            zdy_isCheckBox = "0".equals(isRemoval);
            zdy_isChangeCheckBox = zdy_isCheckBox;
        }
        // The stored strings must be numeric or parseInt throws; the defaults inserted in
        // onCreateView are. Each edit value starts equal to its committed value.
        zdy_defGl = Integer.parseInt(healthpotModelZDY.getSaveGl());//功率
        zdy_changeGl = zdy_defGl;
        zdy_defBlTimer = Integer.parseInt(healthpotModelZDY.getSaveBlTimer());//保温时间
        zdy_changeBlTimer = zdy_defBlTimer;
        zdy_defTime = Integer.parseInt(healthpotModelZDY.getSaveTime());//烹饪时间
        zdy_changeTime = zdy_defTime;
        // Splits total minutes into hours and minutes for the packet, e.g. 480 gives 8 and 0, and
        // 135 gives 2 and 15.
        zdy_hhTime = zdy_defTime / 60;
        zdy_hmTime = zdy_defTime % 60;
        zdy_defTemp = Integer.parseInt(healthpotModelZDY.getSaveTemp());//水温
        zdy_changeTemp = zdy_defTemp;
        zdy_checkTimeHour = Integer.parseInt(healthpotModelZDY.getSaveTimeHour());//时间-小时
        zdy_checkTimeMinute = Integer.parseInt(healthpotModelZDY.getSaveTimeMinute());//时间-分钟
        //自定义模式-水处理
        healthPotActivity.healthpot_removal_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                zdy_isChangeCheckBox = isChecked;
                if (isChecked) {
                    isRemoval = "0";
                } else {
                    isRemoval = "1";
                }
                Log.e("========", "=====自定义模式下是否处氯=====" + zdy_isChangeCheckBox);
            }
        });
        //自定义模式-功率
        healthPotActivity.healthpot_power_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With the range 1..6 over five steps this equals progress+1, e.g. progress 3
                // gives power 4, shown as 400.
                zdy_changeGl = (((progress * (endGl - startGl)) / 5) + startGl);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Moves the value label over the thumb: the per-step width is computed first with
                // integer division, e.g. seekBarWidth 850 and max 5 give 600/5 = 120, so progress
                // 3 puts the label at 3*120+120 = 480.
                params.leftMargin = ((progress * ((healthPotActivity.seekBarWidth - 250) / healthPotActivity.healthpot_power_seekbar.getMax())) + 120);
                healthPotActivity.healthpot_seekbar_power_checked.setLayoutParams(params);
                healthPotActivity.healthpot_seekbar_power_checked.setText((zdy_changeGl * 100) + healthPotActivity.getString(R.string.healthpot_power_unit));
            }
        });
        //自定义模式-保温时间
        healthPotActivity.healthpot_bltimer_seekbar.setMax(115);
        healthPotActivity.healthpot_bltimer_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Equals progress+5, e.g. progress 90 gives 95 minutes.
                zdy_changeBlTimer = (((progress * (endBlTimer - startBlTimer)) / 115) + startBlTimer);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = ((progress * ((healthPotActivity.seekBarWidth - 250) / healthPotActivity.healthpot_bltimer_seekbar.getMax())) + 120);
                healthPotActivity.healthpot_seekbar_bltimer_checked.setLayoutParams(params);
                // Formats minutes as hours plus minutes: 95 shows as 1 h 35 min, 120 as 2 h, and
                // 30 as 30 min.
                if (zdy_changeBlTimer / 60 > 0 && zdy_changeBlTimer % 60 != 0) {
                    healthPotActivity.healthpot_seekbar_bltimer_checked.setText((zdy_changeBlTimer / 60) + healthPotActivity.getString(R.string.time_unit) + (zdy_changeBlTimer % 60) + healthPotActivity.getString(R.string.healthpot_minute));
                } else if (zdy_changeBlTimer / 60 > 0 && zdy_changeBlTimer % 60 == 0) {
                    healthPotActivity.healthpot_seekbar_bltimer_checked.setText((zdy_changeBlTimer / 60) + healthPotActivity.getString(R.string.time_unit));
                } else {
                    healthPotActivity.healthpot_seekbar_bltimer_checked.setText(zdy_changeBlTimer + healthPotActivity.getString(R.string.healthpot_minute));
                }
            }
        });
        //自定义模式-加热温度
        healthPotActivity.healthpot_heatpt_seekbar.setMax(60);
        healthPotActivity.healthpot_heatpt_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Equals progress+30, e.g. progress 25 gives 55 degrees.
                zdy_changeTemp = (((progress * (endTemp - startTemp)) / 60) + startTemp);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = ((progress * ((healthPotActivity.seekBarWidth - 250) / healthPotActivity.healthpot_heatpt_seekbar.getMax())) + 120);
                healthPotActivity.healthpot_seekbar_heatpt_checked.setLayoutParams(params);
                healthPotActivity.healthpot_seekbar_heatpt_checked.setText(zdy_changeTemp + healthPotActivity.getString(R.string.temperature_unit));
            }
        });
        //自定义模式-加热时间
        healthPotActivity.healthpot_heattimer_seekbar.setMax(480);
        healthPotActivity.healthpot_heattimer_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With startTime 0 and a 480-step range this equals progress, so the edit value is
                // minutes.
                zdy_changeTime = (((progress * (endTime - startTime)) / 480) + startTime);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = ((progress * ((healthPotActivity.seekBarWidth - 250) / healthPotActivity.healthpot_heattimer_seekbar.getMax())) + 120);
                healthPotActivity.healthpot_seekbar_heattimer_checked.setLayoutParams(params);
                // Same split as keep-warm, but the last branch prints only the minutes remainder,
                // so 0 shows as 0 min and 45 as 45 min.
                if (zdy_changeTime / 60 > 0 && zdy_changeTime % 60 > 0) {
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setText((zdy_changeTime / 60) + healthPotActivity.getString(R.string.time_unit) + (zdy_changeTime % 60) + healthPotActivity.getString(R.string.healthpot_minute));
                } else if (zdy_changeTime / 60 > 0 && zdy_changeTime % 60 == 0) {
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setText((zdy_changeTime / 60) + healthPotActivity.getString(R.string.time_unit));
                } else {
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setText((zdy_changeTime % 60) + healthPotActivity.getString(R.string.healthpot_minute));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks on this fragment's views and on the activity's shared panel buttons all arrive
        // here, told apart by view id.
        switch (v.getId()) {
            case R.id.make_tv:              //修改自定义模式
                // Editing is refused while this mode is running; a toast is shown and the panel
                // stays closed.
                if (healthPotActivity.getDefMode() == 13) {
                    Toast.makeText(getActivity(), R.string.healthpot_work_zdy, Toast.LENGTH_SHORT).show();
                } else {
                    //自定义模式-是否处理
                    healthPotActivity.healthpot_removal_button.setChecked(zdy_isCheckBox);
                    //自定义模式-功率
                    healthPotActivity.healthpot_power_seekbar.setProgress((5 * (zdy_defGl - startGl)) / (endGl - startGl));//设置进度
                    healthPotActivity.healthpot_seekbar_power_checked.setText((zdy_defGl * 100) + healthPotActivity.getString(R.string.healthpot_power_unit));//显示进度
                    RelativeLayout.LayoutParams power_params = new RelativeLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Same label position formula as the power listener, applied to the committed
                    // value.
                    power_params.leftMargin = ((((5 * (zdy_defGl - startGl)) / (endGl - startGl)) * ((healthPotActivity.seekBarWidth - 250) / healthPotActivity.healthpot_power_seekbar.getMax())) + 120);
                    healthPotActivity.healthpot_seekbar_power_checked.setLayoutParams(power_params);
                    //自定义模式-保温时间
                    healthPotActivity.healthpot_bltimer_seekbar.setProgress(((zdy_defBlTimer - startBlTimer) * 115) / (endBlTimer - startBlTimer));
                    if (zdy_defBlTimer / 60 > 0 && zdy_defBlTimer % 60 != 0) {
                        healthPotActivity.healthpot_seekbar_bltimer_checked.setText((zdy_defBlTimer / 60) + healthPotActivity.getString(R.string.time_unit) + (zdy_defBlTimer % 60) + healthPotActivity.getString(R.string.healthpot_minute));
                    } else if (zdy_defBlTimer / 60 > 0 && zdy_defBlTimer % 60 == 0) {
                        healthPotActivity.healthpot_seekbar_bltimer_checked.setText((zdy_defBlTimer / 60) + healthPotActivity.getString(R.string.time_unit));
                    } else {
                        healthPotActivity.healthpot_seekbar_bltimer_checked.setText(zdy_defBlTimer + healthPotActivity.getString(R.string.healthpot_minute));
                    }
                    RelativeLayout.LayoutParams bltimer_params = new RelativeLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    bltimer_params.leftMargin = (((((zdy_defBlTimer - startBlTimer) * 115) / (endBlTimer - startBlTimer)) * ((healthPotActivity.seekBarWidth - 250) / healthPotActivity.healthpot_bltimer_seekbar.getMax())) + 120);
                    healthPotActivity.healthpot_seekbar_bltimer_checked.setLayoutParams(bltimer_params);
                    //自定义模式-加热温度
                    healthPotActivity.healthpot_heatpt_seekbar.setProgress(((zdy_defTemp - startTemp) * 60) / (endTemp - startTemp));
                    healthPotActivity.healthpot_seekbar_heatpt_checked.setText(zdy_defTemp + healthPotActivity.getString(R.string.temperature_unit));
                    RelativeLayout.LayoutParams heatpt_params = new RelativeLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    heatpt_params.leftMargin = (((((zdy_defTemp - startTemp) * 60) / (endTemp - startTemp)) * ((healthPotActivity.seekBarWidth - 250) / healthPotActivity.healthpot_heatpt_seekbar.getMax())) + 120);
                    healthPotActivity.healthpot_seekbar_heatpt_checked.setLayoutParams(heatpt_params);
                    //自定义模式-加热时间
                    healthPotActivity.healthpot_heattimer_seekbar.setProgress(((zdy_defTime - startTime) * 480) / (endTime - startTime));
                    zdy_hhTime = zdy_defTime / 60;
                    zdy_hmTime = zdy_defTime % 60;
                    if (zdy_hhTime > 0 && zdy_hmTime > 0) {
                        healthPotActivity.healthpot_seekbar_heattimer_checked.setText((zdy_hhTime) + healthPotActivity.getString(R.string.time_unit) + (zdy_hmTime) + healthPotActivity.getString(R.string.healthpot_minute));
                    } else if (zdy_hhTime > 0 && zdy_hmTime == 0) {
                        healthPotActivity.healthpot_seekbar_heattimer_checked.setText((zdy_hhTime) + healthPotActivity.getString(R.string.time_unit));
                    } else {
                        healthPotActivity.healthpot_seekbar_heattimer_checked.setText((zdy_hmTime) + healthPotActivity.getString(R.string.healthpot_minute));
                    }
                    RelativeLayout.LayoutParams heattimer_params = new RelativeLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    heattimer_params.leftMargin = (((((zdy_defTime - startTime) * 480) / (endTime - startTime)) * ((healthPotActivity.seekBarWidth - 250) / healthPotActivity.healthpot_heattimer_seekbar.getMax())) + 120);
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setLayoutParams(heattimer_params);
                    // The model panel is shown and the activity is told to switch to its
                    // model-change state with code 12.
                    healthPotActivity.setModelPacketVisibility(View.VISIBLE);
                    healthPotActivity.initModelChage(12);
                }
                break;
            case R.id.change_time_tv:       //修改时间
                // Preloads the activity's time picker with the stored reservation before showing
                // it.
                healthPotActivity.setTimePacketTime(zdy_checkTimeHour, zdy_checkTimeMinute);
                healthPotActivity.setTimePacketVisibility(View.VISIBLE);
                break;
            case R.id.healthpot_model_cancel_tv:    //取消修改
                // Discards edits by copying every committed value back into its edit value,
                // including the removal flag that the checkbox listener already changed.
                zdy_isChangeCheckBox = zdy_isCheckBox;
                isRemoval = zdy_isCheckBox ? "0" : "1";
                zdy_changeGl = zdy_defGl;
                zdy_changeBlTimer = zdy_defBlTimer;
                zdy_changeTemp = zdy_defTemp;
                zdy_changeTime = zdy_defTime;
                healthPotActivity.setModelPacketVisibility(View.GONE);
                break;
            case R.id.healthpot_model_ok_tv:        //确认修改
                // Commits edits; hours and minutes are derived again because doclick sends them
                // separately, e.g. 135 minutes gives 2 and 15.
                zdy_isCheckBox = zdy_isChangeCheckBox;
                zdy_defGl = zdy_changeGl;
                zdy_defBlTimer = zdy_changeBlTimer;
                zdy_defTemp = zdy_changeTemp;
                zdy_defTime = zdy_changeTime;
                zdy_hhTime = zdy_changeTime / 60;
                zdy_hmTime = zdy_changeTime % 60;

                // Only the mode settings are written here; the reservation fields of the row are
                // left as they were.
                HealthpotModel model = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "001101");
                model.setSaveRemoval(isRemoval);
                model.setSaveGl(zdy_defGl + "");
                model.setSaveBlTimer(zdy_defBlTimer + "");
                model.setSaveTemp(zdy_defTemp + "");
                model.setSaveTime(zdy_defTime + "");
                HealthpotDao.updateHealthpot(getActivity(), model);

                Log.e("=====自定义模式======", "=zdy_isCheckBox=" + zdy_isCheckBox + "=zdy_defGl=" + zdy_defGl + "=zdy_defBlTimer=" + zdy_defBlTimer + "=zdy_defTemp=" + zdy_defTemp + "=zdy_defTime=" + zdy_defTime);
                healthPotActivity.setModelPacketVisibility(View.GONE);
                break;
            case R.id.healthpot_time_cancel_tv:         //取消预约
                // Cancelling clears only the stored reservation flag; the stored hour and minute
                // remain and are sent again by doclick.
                isorder = "1";
                HealthpotModel modelzd = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "001101");
                modelzd.setSaveOrder(isorder);
                HealthpotDao.updateHealthpot(getActivity(), modelzd);
                healthPotActivity.setTimePacketVisibility(View.GONE);
                break;
            case R.id.healthpot_time_ok_tv:             //确认预约
                // A picked time of 0:00 is treated as no reservation ("1"); any other time sets
                // "0".
                zdy_checkTimeHour = healthPotActivity.getTimePacketHour();
                zdy_checkTimeMinute = healthPotActivity.getTimePacketMinute();
                if (zdy_checkTimeHour == 0 && zdy_checkTimeMinute == 0) {
                    isorder = "1";
                } else {
                    isorder = "0";
                }
                HealthpotModel zdy = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "001101");
                zdy.setSaveTimeHour(zdy_checkTimeHour + "");
                zdy.setSaveTimeMinute(zdy_checkTimeMinute + "");
                zdy.setSaveOrder(isorder);
                HealthpotDao.updateHealthpot(getActivity(), zdy);
                healthPotActivity.setTimePacketVisibility(View.GONE);
                break;
            case R.id.circle_seekbar:           //点击圆形进度条
                // Taps on the ring are ignored while the activity's isShowView flag is set.
                if (!healthPotActivity.isShowView) {
                    // If this mode is already running, the user must confirm first; the positive
                    // button carries the cancel text and does nothing, and only the button with
                    // the confirm text calls doclick.
                    if (healthPotActivity.isBengin()) {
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
                    } else {
                        doclick();
                    }
                }
                break;
            default:
                break;
        }
    }


    //开始工作
    private void doclick() {
        // isorder and mode are swapped out for a single send and restored at the end, so the
        // stored reservation state is not lost.
        String savedOrder = isorder;
        // If the activity's current make mode is already this one, the flag string is sent with
        // mode "000000" and no reservation.
        if (healthPotActivity.getMakeMd().equals("001101")) {
            mode = "000000";
            isorder = "1";
        }
        // Builds the 8-bit flag string removal, reservation, then mode, e.g. "1", "1", "001101"
        // gives "11001101".
        StringBuffer sb = new StringBuffer();
        sb.append(isRemoval);
        sb.append(isorder);
        sb.append(mode);

        // 校验和：固定帧头字节与各参数之和
        Long CS = Long.parseLong("F1", 16)
                + Long.parseLong("D1", 16)
                + Long.parseLong("02", 16)
                + Long.parseLong("E0", 16)
                + Long.parseLong(Long.toHexString(zdy_defBlTimer), 16)
                + Long.parseLong(Long.toHexString(zdy_defGl), 16)
                + Long.parseLong(Long.toHexString(zdy_defTemp), 16)
                + Long.parseLong(Long.toHexString(zdy_hhTime), 16)
                + Long.parseLong(Long.toHexString(zdy_hmTime), 16)
                + Long.parseLong(Long.toHexString(zdy_checkTimeHour), 16)
                + Long.parseLong(Long.toHexString(zdy_checkTimeMinute), 16)
                + Long.parseLong(Long.toHexString(Integer.parseInt(sb.toString(), 2)), 16);

        // The ring and both labels are handed over so the activity can update them when it sends.
        healthPotActivity.sendSwitch(circle_seekbar, healthpot_wd, healthpot_gl,
                zdy_defBlTimer, zdy_defGl, zdy_defTemp, zdy_hhTime, zdy_hmTime, zdy_checkTimeHour, zdy_checkTimeMinute, sb.toString(), CS);

        // mode is restored to the literal "001101" because that is the only other value it ever
        // holds.
        mode = "001101";
        isorder = savedOrder;
    }


    @Override
    public void receiveMsg(Object data) {

    }

    @Override
    public void doWhenTimeOut(IoSession session) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The static instance is cleared only if it is this fragment, so a newer instance created
        // in the meantime is kept.
        if (healthPotZDYFragment == this) {
            healthPotZDYFragment = null;
        }
        try {
            // Sets the framework Fragment's private mChildFragmentManager field to null by
            // reflection; if the field is absent or cannot be written, the checked exception is
            // rethrown as a RuntimeException from onDetach.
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
