/*
 * Screen for one cooking mode of a pot, identified by the mode code 000010 and stored per device
 * MAC through HealthpotDao. onCreateView seeds a default settings row when none exists, then
 * initview reloads that row and chooses a display from the activity's state: live temperature and
 * power, a reservation countdown, or idle placeholders. Each parameter is held twice: hc_def* is
 * the confirmed value and hc_change* is the pending seek-bar value. The activity's shared panel
 * buttons move values between the two and persist them. Tapping the circle runs doclick, which
 * packs flags and parameters with a checksum and hands them to HealthPotActivity.sendSwitch.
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
 * The click and seek-bar listeners installed on the activity's shared views replace any listener
 * set on them earlier, so those views report to whichever instance last ran initview.
 */
public class HealthPotHCFragment extends Fragment implements Handler.Callback, MinaResponseTimeOutListener, MinaListener, View.OnClickListener {

    private HealthPotActivity healthPotActivity;
    public TextView healthpot_wd;//水温
    public TextView healthpot_gl;//功率
    public HealthPotCircleSeekBar circle_seekbar;
    private TextView change_time_tv;
    private TextView make_tv;//设置花茶模式参数
    private TextView healthpot_make;//如何制作花茶
    /**
     * Six-digit code that forms the last part of the command bit string in doclick; doclick swaps
     * it to 000000 for one send and then restores it.
     */
    private String mode = "000010";
    private HealthpotModel healthpotModelHC;

    /**
     * "0" means a reservation is on and "1" means it is off; it is the second digit of the command
     * bit string.
     */
    private String isorder = "1";//默认预定时间关闭
    /**
     * Nothing in this class changes it; it is the first digit of the command bit string.
     */
    private String isRemoval = "1";
    /**
     * Power levels 1 to 6 map onto seek-bar progress 0 to 5, and each level is shown as level ×
     * 100 with the power unit.
     */
    private int startGl = 1;//功率背景
    private int endGl = 6;//功率背景
    private int hc_defGl = 3;//默认功率档
    private int hc_changeGl = 3;//改变功率档
    /**
     * Keep-warm range of 5 to 20 minutes spread over 15 seek-bar steps, so one step is one minute.
     */
    private int startBlTimer = 5;//保温提拔背景
    private int endBlTimer = 20;//保温提拔背景
    private int hc_defBlTimer = 10;//默认保温提拔值
    private int hc_changeBlTimer = 10;//改变保温提拔值
    /**
     * Heating time of 0 to 480 minutes over a seek bar with max 480, so one step is one minute.
     */
    private int startTime = 0;//加热时间背景
    private int endTime = 480;//加热时间背景
    private int hc_hhTime = 8;//默认加热时间时
    private int hc_hmTime = 0;//默认加热时间分
    private int hc_defTime = 480;//默认加热时间分
    private int hc_changeTime = 480;//加热改变时间分
    /**
     * Temperature range of 60 to 90 over 30 steps, so one step is one degree.
     */
    private int startTemp = 60;//加热温度背景
    private int endTemp = 90;//加热温度背景
    private int hc_defTemp = 60;//默认加热温度
    private int hc_changeTemp = 60;//加热改变温度
    /**
     * Reservation hour and minute; the time-panel OK handler treats 0 hours and 0 minutes as
     * reservation off.
     */
    private int hc_checkTimeHour = 0;//预定时间
    private int hc_checkTimeMinute = 0;//预定时间

    public HealthPotCircleSeekBar getCircle_seekbar() {
        return circle_seekbar;
    }


    /**
     * Shared instance handed out by getInstanceFragment; onDetach clears it.
     */
    private static HealthPotHCFragment healthPotHCFragment;

    /**
     * Lazily creates one shared instance, kept until it is detached. It is not synchronized, so it
     * should be called from the UI thread only.
     */
    public static HealthPotHCFragment getInstanceFragment() {
        if (healthPotHCFragment == null) {
            healthPotHCFragment = new HealthPotHCFragment();
        }
        return healthPotHCFragment;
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
        // Kept from onCreate so onCreateView and initview can read the MAC and shared views; the
        // host must be a HealthPotActivity or this cast throws.
        healthPotActivity = ((HealthPotActivity) getActivity());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e("===花茶模式===", "=======" + hidden);
        if (!hidden) {
            initview();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_health_pot_hc, container, false);
        healthpot_wd = (TextView) view.findViewById(R.id.healthpot_wd);
        healthpot_gl = (TextView) view.findViewById(R.id.healthpot_gl);
        circle_seekbar = (HealthPotCircleSeekBar) view.findViewById(R.id.circle_seekbar);
        change_time_tv = (TextView) view.findViewById(R.id.change_time_tv);
        make_tv = (TextView) view.findViewById(R.id.make_tv);
        healthpot_make = (TextView) view.findViewById(R.id.healthpot_make);
        //初始化数据库
        healthpotModelHC = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "000010");
        // Reservation is reset to off whenever the view is created. The stored order flag is read
        // back in initview while the pot is not running this mode.
        isorder = "1";
        // First visit for this MAC and mode: a row matching the field defaults is stored, so
        // initview's lookup finds a row and its Integer.parseInt calls get numeric strings.
        if (healthpotModelHC == null) {
            healthpotModelHC = new HealthpotModel();
            healthpotModelHC.setDevMac(healthPotActivity.getMac());
            healthpotModelHC.setModel("000010");//默认
            healthpotModelHC.setSaveOrder("1");//默认关闭预定时间
            healthpotModelHC.setSaveRemoval("1");//默认离水保温
            healthpotModelHC.setSaveGl("3");//默认功率
            healthpotModelHC.setSaveBlTimer("10");//默认保温时间
            healthpotModelHC.setSaveTemp("60");//默认加热温度
            healthpotModelHC.setSaveTime("480");//默认加热时间
            healthpotModelHC.setSaveTimeHour("0");//默认预约时
            healthpotModelHC.setSaveTimeMinute("0");//默认预约分
            HealthpotDao.saveHealthpot(getActivity(), healthpotModelHC);
        }
        // Must run after the findViewById calls above, because initview sets listeners and text on
        // those views.
        initview();
        return view;
    }

    /**
     * Reloads the stored row, rebinds every click and seek-bar listener, and picks the display
     * from getDefMode; then it copies the stored values into both the def and change fields.
     */
    private void initview() {
        //取出数据库
        healthpotModelHC = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "000010");
        //设置点击事件
        change_time_tv.setOnClickListener(this);
        healthpot_make.setOnClickListener(this);
        make_tv.setOnClickListener(this);
        healthPotActivity.healthpot_model_ok_tv.setOnClickListener(this);
        healthPotActivity.healthpot_model_cancel_tv.setOnClickListener(this);
        healthPotActivity.healthpot_time_ok_tv.setOnClickListener(this);
        healthPotActivity.healthpot_time_cancel_tv.setOnClickListener(this);
        circle_seekbar.setOnClickListener(this);
        //默认状态
        if (healthPotActivity.getDefMode() == 3) {
            healthPotActivity.setBengin(true);
            // An order flag of "0" from the activity shows placeholder readings and a countdown of
            // hour × 60 + minute, for example 1 h 30 min gives 90.
            if ("0".equals(healthPotActivity.getIsOrder())){
                isorder="0";
                healthpot_wd.setText(healthPotActivity.getString(R.string.now_temp_text) + "：--" + healthPotActivity.getString(R.string.temperature_unit));
                healthpot_wd.setTextColor(getResources().getColor(R.color.againsendn));
                healthpot_gl.setText(healthPotActivity.getString(R.string.now_power_text) + "0" + healthPotActivity.getString(R.string.healthpot_power_unit));
                healthpot_gl.setTextColor(getResources().getColor(R.color.againsendn));
                circle_seekbar.setmIsShowProgressText(1);
                circle_seekbar.setHh(healthPotActivity.getOrderSpTh() * 60 + healthPotActivity.getOrderSpTm());
            }else {
                isorder="1";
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
            hc_defBlTimer = healthPotActivity.getMakeTh();
        } else {
            healthpot_wd.setText(healthPotActivity.getString(R.string.now_temp_text) + "：--" + healthPotActivity.getString(R.string.temperature_unit));
            healthpot_wd.setTextColor(getResources().getColor(R.color.againsendn));
            healthpot_gl.setText(healthPotActivity.getString(R.string.now_power_text) + "0" + healthPotActivity.getString(R.string.healthpot_power_unit));
            healthpot_gl.setTextColor(getResources().getColor(R.color.againsendn));
            circle_seekbar.setmIsShowProgressText(0);
            // While the pot is not running this mode, the reservation flag comes from the stored
            // row instead of the activity.
            isorder = healthpotModelHC.getSaveOrder();
        }
        //花茶默认状态
        hc_defGl = Integer.parseInt(healthpotModelHC.getSaveGl());
        hc_changeGl = hc_defGl;
        hc_defBlTimer = Integer.parseInt(healthpotModelHC.getSaveBlTimer());
        hc_changeBlTimer = hc_defBlTimer;
        hc_defTime = Integer.parseInt(healthpotModelHC.getSaveTime());
        hc_changeTime = hc_defTime;
        // Heating time is split into hours and minutes for the command, for example 95 gives 1 h
        // and 35 min, and 480 gives 8 h and 0 min.
        hc_hhTime = hc_defTime / 60;
        hc_hmTime = hc_defTime % 60;
        hc_defTemp = Integer.parseInt(healthpotModelHC.getSaveTemp());
        hc_changeTemp = hc_defTemp;
        hc_checkTimeHour = Integer.parseInt(healthpotModelHC.getSaveTimeHour());
        hc_checkTimeMinute = Integer.parseInt(healthpotModelHC.getSaveTimeMinute());

        healthPotActivity.healthpot_power_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 2 gives 1 + 2 × 5 / 5 = 3, which is labelled 300.
                hc_changeGl = startGl + progress * (endGl - startGl) / 5;
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The label's x offset is progress × step + 120, where step = (seekBarWidth − 250)
                // / max is integer-divided first. Example: width 1000 and max 5 give step 150, so
                // progress 2 gives an offset of 420.
                rp.leftMargin = progress * ((healthPotActivity.seekBarWidth - 250) / healthPotActivity.healthpot_power_seekbar.getMax()) + 120;
                healthPotActivity.healthpot_seekbar_power_checked.setLayoutParams(rp);
                healthPotActivity.healthpot_seekbar_power_checked.setText(hc_changeGl * 100 + healthPotActivity.getString(R.string.healthpot_power_unit));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The max is set before the listener so that progress runs 0 to 15 and matches the
        // denominator in the formula below.
        healthPotActivity.healthpot_bltimer_seekbar.setMax(15);
        healthPotActivity.healthpot_bltimer_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 5 gives 5 + 5 × 15 / 15 = 10 minutes.
                hc_changeBlTimer = startBlTimer + progress * (endBlTimer - startBlTimer) / 15;
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rp.leftMargin = progress * ((healthPotActivity.seekBarWidth - 250) / healthPotActivity.healthpot_bltimer_seekbar.getMax()) + 120;
                healthPotActivity.healthpot_seekbar_bltimer_checked.setLayoutParams(rp);
                // Hours-and-minutes, whole-hours and minutes-only formats; the range tops out at
                // 20, so only the minutes-only branch is reached.
                if (hc_changeBlTimer / 60 > 0 && hc_changeBlTimer % 60 != 0) {
                    healthPotActivity.healthpot_seekbar_bltimer_checked.setText(hc_changeBlTimer / 60 + healthPotActivity.getString(R.string.time_unit) + hc_changeBlTimer % 60 + healthPotActivity.getString(R.string.healthpot_minute));
                } else if (hc_changeBlTimer / 60 > 0 && hc_changeBlTimer % 60 == 0) {
                    healthPotActivity.healthpot_seekbar_bltimer_checked.setText(hc_changeBlTimer / 60 + healthPotActivity.getString(R.string.time_unit));
                } else {
                    healthPotActivity.healthpot_seekbar_bltimer_checked.setText(hc_changeBlTimer + healthPotActivity.getString(R.string.healthpot_minute));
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
                // Example: progress 10 gives 60 + 10 × 30 / 30 = 70 degrees.
                hc_changeTemp = startTemp + progress * (endTemp - startTemp) / 30;
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rp.leftMargin = progress * ((healthPotActivity.seekBarWidth - 250) / healthPotActivity.healthpot_heatpt_seekbar.getMax()) + 120;
                healthPotActivity.healthpot_seekbar_heatpt_checked.setLayoutParams(rp);
                healthPotActivity.healthpot_seekbar_heatpt_checked.setText(hc_changeTemp + healthPotActivity.getString(R.string.temperature_unit));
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
                // Example: progress 95 gives 95 minutes, which the branches below show as 1 h 35
                // min.
                hc_changeTime = startTime + progress * (endTime - startTime) / 480;
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rp.leftMargin = progress * ((healthPotActivity.seekBarWidth - 250) / healthPotActivity.healthpot_heattimer_seekbar.getMax()) + 120;
                healthPotActivity.healthpot_seekbar_heattimer_checked.setLayoutParams(rp);
                if (hc_changeTime / 60 > 0 && hc_changeTime % 60 > 0) {
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setText(hc_changeTime / 60 + healthPotActivity.getString(R.string.time_unit) + hc_changeTime % 60 + healthPotActivity.getString(R.string.healthpot_minute));
                } else if (hc_changeTime / 60 > 0 && hc_changeTime % 60 == 0) {
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setText(hc_changeTime / 60 + healthPotActivity.getString(R.string.time_unit));
                } else {
                    // Below one hour, % 60 is the value itself, so progress 0 shows 0 minutes.
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setText(hc_changeTime % 60 + healthPotActivity.getString(R.string.healthpot_minute));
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
    public void doWhenTimeOut(IoSession session) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void receiveMsg(Object o) {

    }

    @Override
    public void onClick(View v) {
        // The ids come from both this fragment's layout and the activity's shared parameter and
        // time panels.
        switch (v.getId()) {
            case R.id.healthpot_make:
                DataUtil.openWeb(healthPotActivity, "http://kettle.example/huacha.html");
                break;
            case R.id.circle_seekbar:
                // Taps are ignored while the activity has a panel on screen. Once begun, a dialog
                // is shown whose positive button carries the cancel label and does nothing, while
                // its negative button carries the confirm label and sends.
                if (!healthPotActivity.isShowView) {
                    if (healthPotActivity.isBengin()) {
                        new AlertDialog.Builder(new ContextThemeWrapper(healthPotActivity, R.style.MaterialDesign)).setTitle(getResources().getString(R.string.ysh_model)).setMessage(getResources().getString(R.string.snj_delete_model)).setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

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
            case R.id.healthpot_time_cancel_tv:
                //预定时间取消
                isorder = "1";
                HealthpotModel healthpotModel = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "000010");
                healthpotModel.setSaveOrder(isorder);
                HealthpotDao.updateHealthpot(getActivity(), healthpotModel);
                healthPotActivity.setTimePacketVisibility(View.GONE);
                break;
            case R.id.healthpot_time_ok_tv:
                //预定时间确定
                hc_checkTimeHour = healthPotActivity.getTimePacketHour();
                hc_checkTimeMinute = healthPotActivity.getTimePacketMinute();
                if (hc_checkTimeHour == 0 && hc_checkTimeMinute == 0) {
                    isorder = "1";//关闭
                } else {
                    isorder = "0";
                }
                HealthpotModel HealthpotModel = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "000010");
                HealthpotModel.setSaveTimeHour(hc_checkTimeHour + "");//预约时
                HealthpotModel.setSaveTimeMinute(hc_checkTimeMinute + "");//预约分
                HealthpotModel.setSaveOrder(isorder);//是否预约时间
                HealthpotDao.updateHealthpot(getActivity(), HealthpotModel);
                healthPotActivity.setTimePacketVisibility(View.GONE);
                break;
            case R.id.healthpot_model_cancel_tv:
                //参数取消
                hc_changeGl = hc_defGl;
                hc_changeBlTimer = hc_defBlTimer;
                hc_changeTemp = hc_defTemp;
                hc_changeTime = hc_defTime;

                healthPotActivity.setModelPacketVisibility(View.GONE);
                break;
            case R.id.healthpot_model_ok_tv:
                //参数确定
                hc_defGl = hc_changeGl;
                hc_defBlTimer = hc_changeBlTimer;
                hc_defTemp = hc_changeTemp;
                hc_defTime = hc_changeTime;
                hc_hhTime = hc_defTime / 60;
                hc_hmTime = hc_defTime % 60;
                HealthpotModel healthpotModel1 = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "000010");
                healthpotModel1.setSaveGl(hc_defGl + "");
                healthpotModel1.setSaveBlTimer(hc_defBlTimer + "");
                healthpotModel1.setSaveTemp(hc_defTemp + "");
                healthpotModel1.setSaveTime(hc_defTime + "");
                HealthpotDao.updateHealthpot(getActivity(), healthpotModel1);
                Log.e("======花茶模式======", "=hc_defGl=" + hc_defGl + "=hc_defBlTimer=" + hc_defBlTimer + "=hc_defTemp=" + hc_defTemp + "=hc_defTime=" + hc_defTime);
                healthPotActivity.setModelPacketVisibility(View.GONE);
                break;
            case R.id.change_time_tv:
                //预定时间
                healthPotActivity.setTimePacketTime(hc_checkTimeHour, hc_checkTimeMinute);
                healthPotActivity.setTimePacketVisibility(View.VISIBLE);
                break;
            case R.id.make_tv:
                // Editing is refused while the pot runs this mode (mode 3). Otherwise each seek
                // bar gets the progress that inverts its listener formula, for example power 3
                // gives (3 − 1) × 5 / 5 = 2, and keep-warm 10 gives 5.
                if (healthPotActivity.getDefMode() == 3) {
                    Toast.makeText(getActivity(), R.string.healthpot_work_hc, Toast.LENGTH_SHORT).show();
                } else {
                    healthPotActivity.setModelPacketVisibility(View.VISIBLE);
                    int type = 2;
                    healthPotActivity.initModelChage(type);
                    // When the progress actually changes, SeekBar notifies the listener set in
                    // initview, which rewrites hc_changeGl and the label; the explicit text and
                    // margin below cover the case where it does not change.
                    healthPotActivity.healthpot_power_seekbar.setProgress((hc_defGl - startGl) * 5 / (endGl - startGl));
                    healthPotActivity.healthpot_seekbar_power_checked.setText(hc_defGl * 100 + healthPotActivity.getString(R.string.healthpot_power_unit));
                    RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    rp.leftMargin = (hc_defGl - startGl) * 5 / (endGl - startGl) * ((healthPotActivity.seekBarWidth - 250) / healthPotActivity.healthpot_power_seekbar.getMax()) + 120;
                    healthPotActivity.healthpot_seekbar_power_checked.setLayoutParams(rp);

                    healthPotActivity.healthpot_bltimer_seekbar.setProgress((hc_defBlTimer - startBlTimer) * 15 / (endBlTimer - startBlTimer));
                    if (hc_defBlTimer / 60 > 0 && hc_defBlTimer % 60 != 0) {
                        healthPotActivity.healthpot_seekbar_bltimer_checked.setText(hc_defBlTimer / 60 + healthPotActivity.getString(R.string.time_unit) + hc_defBlTimer % 60 + healthPotActivity.getString(R.string.healthpot_minute));
                    } else if (hc_defBlTimer / 60 > 0 && hc_defBlTimer % 60 == 0) {
                        healthPotActivity.healthpot_seekbar_bltimer_checked.setText(hc_defBlTimer / 60 + healthPotActivity.getString(R.string.time_unit));
                    } else {
                        healthPotActivity.healthpot_seekbar_bltimer_checked.setText(hc_defBlTimer + healthPotActivity.getString(R.string.healthpot_minute));
                    }
                    RelativeLayout.LayoutParams hp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    hp2.leftMargin = (hc_defBlTimer - startBlTimer) * 15 / (endBlTimer - startBlTimer) * ((healthPotActivity.seekBarWidth - 250) / healthPotActivity.healthpot_bltimer_seekbar.getMax()) + 120;
                    healthPotActivity.healthpot_seekbar_bltimer_checked.setLayoutParams(hp2);

                    // Example: 70 degrees gives (70 − 60) × 30 / 30 = 10.
                    healthPotActivity.healthpot_heatpt_seekbar.setProgress((hc_defTemp - startTemp) * 30 / (endTemp - startTemp));
                    healthPotActivity.healthpot_seekbar_heatpt_checked.setText(hc_defTemp + healthPotActivity.getString(R.string.temperature_unit));
                    RelativeLayout.LayoutParams hp4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    hp4.leftMargin = (hc_defTemp - startTemp) * 30 / (endTemp - startTemp) * ((healthPotActivity.seekBarWidth - 250) / healthPotActivity.healthpot_heatpt_seekbar.getMax()) + 120;
                    healthPotActivity.healthpot_seekbar_heatpt_checked.setLayoutParams(hp4);

                    // The range is 0 to 480 over 480 steps, so progress equals the minutes, for
                    // example 480.
                    healthPotActivity.healthpot_heattimer_seekbar.setProgress((hc_defTime - startTime) * 480 / (endTime - startTime));
                    hc_hhTime = hc_defTime / 60;//时
                    hc_hmTime = hc_defTime % 60;//分
                    if (hc_hhTime > 0 && hc_hmTime > 0) {
                        healthPotActivity.healthpot_seekbar_heattimer_checked.setText(hc_hhTime + healthPotActivity.getString(R.string.time_unit) + hc_hmTime + healthPotActivity.getString(R.string.healthpot_minute));
                    } else if (hc_hhTime > 0 && hc_hmTime == 0) {
                        healthPotActivity.healthpot_seekbar_heattimer_checked.setText(hc_hhTime + healthPotActivity.getString(R.string.time_unit));
                    } else {
                        healthPotActivity.healthpot_seekbar_heattimer_checked.setText(hc_hmTime + healthPotActivity.getString(R.string.healthpot_minute));
                    }
                    RelativeLayout.LayoutParams hp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    hp3.leftMargin = (hc_defTime - startTime) * 480 / (endTime - startTime) * ((healthPotActivity.seekBarWidth - 250) / healthPotActivity.healthpot_heattimer_seekbar.getMax()) + 120;
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setLayoutParams(hp3);
                }
                break;
        }
    }

    /**
     * 点击圆圈
     */
    private void doclick() {
        // isorder is saved because the branch below may overwrite it for this one send only.
        String savedOrder = isorder;
        // When the activity's current mode code is already 000010, the command carries mode 000000
        // with the reservation flag off instead of this mode's code.
        if (healthPotActivity.getMakeMd().equals("000010")) {
            mode = "000000";
            isorder = "1";
        }
        // Eight binary digits: removal flag, order flag, then the six-digit mode. With the
        // defaults, "1" + "1" + "000010" = 11000010 = 194.
        StringBuffer b = new StringBuffer();
        b.append(isRemoval);
        b.append(isorder);
        b.append(mode);
        //校验
        Long sc = Long.parseLong("F1", 16) + Long.parseLong("D1", 16) + Long.parseLong("02", 16) + Long.parseLong("E0", 16);
        // Formatting as hex and parsing as hex returns the same non-negative value, so each line
        // just adds the parameter. With the defaults, 10 + 3 + 60 + 8 + 0 + 0 + 0 + 194 + 676 =
        // 951.
        sc += Long.parseLong(Long.toHexString(hc_defBlTimer), 16);
        sc += Long.parseLong(Long.toHexString(hc_defGl), 16);
        sc += Long.parseLong(Long.toHexString(hc_defTemp), 16);
        sc += Long.parseLong(Long.toHexString(hc_hhTime), 16);
        sc += Long.parseLong(Long.toHexString(hc_hmTime), 16);
        sc += Long.parseLong(Long.toHexString(hc_checkTimeHour), 16);
        sc += Long.parseLong(Long.toHexString(hc_checkTimeMinute), 16);
        sc += Long.parseLong(Long.toHexString(Integer.parseInt(b.toString(), 2)), 16);
        // The views go along so the activity can update the circle and readings for this fragment.
        healthPotActivity.sendSwitch(
                circle_seekbar, healthpot_wd, healthpot_gl, hc_defBlTimer, hc_defGl, hc_defTemp, hc_hhTime,
                hc_hmTime, hc_checkTimeHour, hc_checkTimeMinute, b.toString(), sc);

        // Restores the mode code and order flag so the substitution made for this send does not
        // affect later sends or the flag shown in the panels.
        mode = "000010";
        isorder = savedOrder;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The static reference is cleared only when it points at this instance, so a newer
        // instance is not dropped.
        if (healthPotHCFragment == this) {
            healthPotHCFragment = null;
        }
        try {
            // Uses reflection to null the platform Fragment's private mChildFragmentManager field.
            // If the field is missing or inaccessible, the checked exception is rethrown unchecked
            // and detach fails.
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
