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
 * Settings fragment for the baby-formula-water mode "001010" (gallery position 9, settings panel
 * 8): water treatment, heating temperature 40..70 and heating time 0..8 h. Power and keep-warm
 * time are not used by this mode and go out as 255.
 */
public class HealthPotNFYSFragment extends Fragment implements Handler.Callback, MinaResponseTimeOutListener, MinaListener, View.OnClickListener {
    public HealthPotCircleSeekBar circle_seekbar;
    public TextView healthpot_wd;
    public TextView healthpot_gl;
    private TextView change_time_tv;
    private TextView make_tv;
    private HealthPotActivity healthPotActivity;
    private static HealthPotNFYSFragment healthPotNFYSFragment;
    private String mode = "001010";
    private String isorder = "1";
    private String isRemoval = "1";                 //水处理 1不去除 0 去除
    private boolean nfys_isCheckBox;
    private boolean nfys_isChangeCheckBox;
    private int startTime = 0;
    private int endTime = 480;
    private int nfys_hhTime = 8;
    private int nfys_hmTime = 0;
    private int nfys_defTime = 480;
    private int nfys_changeTime = 480;
    private int startTemp = 40;
    private int endTemp = 70;
    private int nfys_defTemp = 45;
    private int nfys_changeTemp = 45;
    private int nfys_checkTimeHour = 0;
    private int nfys_checkTimeMinute = 0;
    private HealthpotModel healthpotModelNFYS;

    public HealthPotNFYSFragment() {

    }

    public static HealthPotNFYSFragment getInstanceFragment() {
        if (healthPotNFYSFragment == null) {
            healthPotNFYSFragment = new HealthPotNFYSFragment();
        }
        return healthPotNFYSFragment;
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
        healthPotActivity = (HealthPotActivity) getActivity();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e("===奶粉用水模式===", "=======" + hidden);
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
        isorder = "1";

        // Defaults: 45° for 480 minutes, no water treatment, power/keep-warm 255.
        if (HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "001010") == null) {
            HealthpotModel healthpotModel = new HealthpotModel();
            healthpotModel.setDevMac(healthPotActivity.getMac());
            healthpotModel.setModel("001010");
            healthpotModel.setSaveOrder("1");
            healthpotModel.setSaveRemoval("1");
            healthpotModel.setSaveGl("255");
            healthpotModel.setSaveBlTimer("255");
            healthpotModel.setSaveTemp("45");
            healthpotModel.setSaveTime("480");
            healthpotModel.setSaveTimeHour("0");
            healthpotModel.setSaveTimeMinute("0");
            HealthpotDao.saveHealthpot(getActivity(), healthpotModel);
        }

        initview();
        return view;
    }

    private void initview() {
        healthpotModelNFYS = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "001010");
        circle_seekbar.setOnClickListener(this);
        make_tv.setOnClickListener(this);
        change_time_tv.setOnClickListener(this);
        healthPotActivity.healthpot_model_ok_tv.setOnClickListener(this);
        healthPotActivity.healthpot_model_cancel_tv.setOnClickListener(this);
        healthPotActivity.healthpot_time_ok_tv.setOnClickListener(this);
        healthPotActivity.healthpot_time_cancel_tv.setOnClickListener(this);
        //当前是否在运行
        if (healthPotActivity.getDefMode() == 9) {
            healthPotActivity.setBengin(true);
            if ("0".equals(healthPotActivity.getIsOrder())) {
                isorder = "0";
                healthpot_wd.setText(healthPotActivity.getString(R.string.now_temp_text) + "：--" + healthPotActivity.getString(R.string.temperature_unit));
                healthpot_wd.setTextColor(getResources().getColor(R.color.againsendn));
                healthpot_gl.setText(healthPotActivity.getString(R.string.now_power_text) + "0" + healthPotActivity.getString(R.string.healthpot_power_unit));
                healthpot_gl.setTextColor(getResources().getColor(R.color.againsendn));
                circle_seekbar.setmIsShowProgressText(1);
                circle_seekbar.setHh(healthPotActivity.getOrderSpTh() * 60 + healthPotActivity.getOrderSpTm());
                circle_seekbar.invalidate();
            } else {
                isorder = "1";
                healthpot_wd.setText(getString(R.string.now_temp_text) + "：" + healthPotActivity.getNewTemp() + healthPotActivity.getString(R.string.temperature_unit));
                healthpot_wd.setTextColor(getResources().getColor(R.color.bamboo_green));
                healthpot_gl.setText(getString(R.string.now_power_text) + (Integer.parseInt(healthPotActivity.getNewGl()) * 100) + getString(R.string.healthpot_power_unit));
                healthpot_gl.setTextColor(getResources().getColor(R.color.bamboo_green));
                circle_seekbar.setmIsShowProgressText(2);
            }
        } else {
            healthpot_wd.setText(healthPotActivity.getString(R.string.now_temp_text) + "：--" + healthPotActivity.getString(R.string.temperature_unit));
            healthpot_wd.setTextColor(getResources().getColor(R.color.againsendn));
            healthpot_gl.setText(healthPotActivity.getString(R.string.now_power_text) + "0" + healthPotActivity.getString(R.string.healthpot_power_unit));
            healthpot_gl.setTextColor(getResources().getColor(R.color.againsendn));
            circle_seekbar.setmIsShowProgressText(0);
        }
        nfys_defTime = Integer.parseInt(healthpotModelNFYS.getSaveTime());
        nfys_changeTime = nfys_defTime;
        nfys_hhTime = nfys_defTime / 60;
        nfys_hmTime = nfys_defTime % 60;
        nfys_defTemp = Integer.parseInt(healthpotModelNFYS.getSaveTemp());
        nfys_changeTemp = nfys_defTemp;
        nfys_checkTimeHour = Integer.parseInt(healthpotModelNFYS.getSaveTimeHour());
        nfys_checkTimeMinute = Integer.parseInt(healthpotModelNFYS.getSaveTimeMinute());
        // "0" means the water treatment is on, which is the checked box.
        isRemoval = healthpotModelNFYS.getSaveRemoval();
        nfys_isCheckBox = "0".equals(isRemoval);
        nfys_isChangeCheckBox = nfys_isCheckBox;

        //水处理
        healthPotActivity.healthpot_removal_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                nfys_isChangeCheckBox = isChecked;
            }
        });

        //加热温度
        healthPotActivity.healthpot_heatpt_seekbar.setMax(30);
        healthPotActivity.healthpot_heatpt_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0..30 maps to 40..70°.
                nfys_changeTemp = progress * (endTemp - startTemp) / 30 + startTemp;
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeParams.leftMargin = progress * (((healthPotActivity.seekBarWidth - 250)) / healthPotActivity.healthpot_heatpt_seekbar.getMax()) + 120;
                healthPotActivity.healthpot_seekbar_heatpt_checked.setLayoutParams(relativeParams);
                healthPotActivity.healthpot_seekbar_heatpt_checked.setText(nfys_changeTemp + healthPotActivity.getString(R.string.temperature_unit));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //加热时长
        healthPotActivity.healthpot_heattimer_seekbar.setMax(480);
        healthPotActivity.healthpot_heattimer_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0..480 is the time in minutes.
                nfys_changeTime = (endTime - startTime) * progress / 480 + startTime;
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeParams.leftMargin = progress * (((healthPotActivity.seekBarWidth - 250)) / healthPotActivity.healthpot_heattimer_seekbar.getMax()) + 120;
                healthPotActivity.healthpot_seekbar_heattimer_checked.setLayoutParams(relativeParams);
                if (nfys_changeTime / 60 > 0 && (nfys_changeTime % 60) > 0) {
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setText((nfys_changeTime / 60) + healthPotActivity.getString(R.string.time_unit) + (nfys_changeTime % 60) + healthPotActivity.getString(R.string.healthpot_minute));
                } else if ((nfys_changeTime / 60) > 0 && (nfys_changeTime % 60) == 0) {
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setText((nfys_changeTime / 60) + healthPotActivity.getString(R.string.time_unit));
                } else {
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setText((nfys_changeTime % 60) + healthPotActivity.getString(R.string.healthpot_minute));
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
                nfys_isChangeCheckBox = nfys_isCheckBox;
                nfys_changeTemp = nfys_defTemp;
                nfys_changeTime = nfys_defTime;
                healthPotActivity.setModelPacketVisibility(View.GONE);
                break;
            case R.id.healthpot_model_ok_tv:
                nfys_isCheckBox = nfys_isChangeCheckBox;
                isRemoval = nfys_isCheckBox ? "0" : "1";
                nfys_defTemp = nfys_changeTemp;
                nfys_defTime = nfys_changeTime;
                nfys_hhTime = nfys_changeTime / 60;
                nfys_hmTime = nfys_changeTime % 60;
                HealthpotModel healthpotModel = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "001010");
                healthpotModel.setSaveRemoval(isRemoval);
                healthpotModel.setSaveTime("" + nfys_defTime);
                healthpotModel.setSaveTemp("" + nfys_defTemp);
                HealthpotDao.updateHealthpot(getActivity(), healthpotModel);
                Log.e("======奶粉用水模式======", "=isRemoval=" + isRemoval + "=nfys_defTemp=" + nfys_defTemp + "=nfys_defTime=" + nfys_defTime);
                healthPotActivity.setModelPacketVisibility(View.GONE);
                break;
            case R.id.healthpot_time_cancel_tv:
                isorder = "1";
                HealthpotModel healthpotModelCancel = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "001010");
                healthpotModelCancel.setSaveOrder(isorder);
                HealthpotDao.updateHealthpot(getActivity(), healthpotModelCancel);
                healthPotActivity.setTimePacketVisibility(View.GONE);
                break;
            case R.id.healthpot_time_ok_tv:
                nfys_checkTimeHour = healthPotActivity.getTimePacketHour();
                nfys_checkTimeMinute = healthPotActivity.getTimePacketMinute();
                if (nfys_checkTimeHour == 0 && nfys_checkTimeMinute == 0) {
                    isorder = "1";
                } else {
                    isorder = "0";
                }
                HealthpotModel healthpotModelOk = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), "001010");
                healthpotModelOk.setSaveTimeHour("" + nfys_checkTimeHour);
                healthpotModelOk.setSaveTimeMinute("" + nfys_checkTimeMinute);
                healthpotModelOk.setSaveOrder(isorder);
                HealthpotDao.updateHealthpot(getActivity(), healthpotModelOk);
                healthPotActivity.setTimePacketVisibility(View.GONE);
                break;
            case R.id.change_time_tv:
                healthPotActivity.setTimePacketTime(nfys_checkTimeHour, nfys_checkTimeMinute);
                healthPotActivity.setTimePacketVisibility(View.VISIBLE);
                break;
            case R.id.make_tv:
                // Settings cannot be edited while this mode runs.
                if (healthPotActivity.getDefMode() == 9) {
                    Toast.makeText(getActivity(), R.string.executing_1195, Toast.LENGTH_SHORT).show();
                } else {
                    healthPotActivity.setModelPacketVisibility(View.VISIBLE);
                    healthPotActivity.initModelChage(8);
                    healthPotActivity.healthpot_removal_button.setChecked(nfys_isCheckBox);

                    RelativeLayout.LayoutParams heatptLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    healthPotActivity.healthpot_heatpt_seekbar.setProgress((nfys_defTemp - startTemp) * 30 / (endTemp - startTemp));
                    heatptLayout.leftMargin = (nfys_defTemp - startTemp) * 30 / (endTemp - startTemp) * (((healthPotActivity.seekBarWidth - 250)) / healthPotActivity.healthpot_heatpt_seekbar.getMax()) + 120;
                    healthPotActivity.healthpot_seekbar_heatpt_checked.setLayoutParams(heatptLayout);
                    healthPotActivity.healthpot_seekbar_heatpt_checked.setText(nfys_defTemp + healthPotActivity.getString(R.string.temperature_unit));

                    RelativeLayout.LayoutParams heattimerLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    healthPotActivity.healthpot_heattimer_seekbar.setProgress((nfys_defTime - startTime) * 480 / (endTime - startTime));
                    heattimerLayout.leftMargin = (nfys_defTime - startTime) * 480 / (endTime - startTime) * (((healthPotActivity.seekBarWidth - 250)) / healthPotActivity.healthpot_heattimer_seekbar.getMax()) + 120;
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setLayoutParams(heattimerLayout);
                    nfys_hhTime = nfys_defTime / 60;
                    nfys_hmTime = nfys_defTime % 60;
                    if (nfys_hhTime > 0 && nfys_hmTime > 0) {
                        healthPotActivity.healthpot_seekbar_heattimer_checked.setText(nfys_hhTime + healthPotActivity.getString(R.string.time_unit) + nfys_hmTime + healthPotActivity.getString(R.string.healthpot_minute));
                    } else if (nfys_hhTime > 0 && nfys_hmTime == 0) {
                        healthPotActivity.healthpot_seekbar_heattimer_checked.setText(nfys_hhTime + healthPotActivity.getString(R.string.time_unit));
                    } else {
                        healthPotActivity.healthpot_seekbar_heattimer_checked.setText(nfys_hmTime + healthPotActivity.getString(R.string.healthpot_minute));
                    }
                }
                break;
            case R.id.circle_seekbar:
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
        // When the pot already runs this mode, the mode bits go out as zero: a stop.
        if (healthPotActivity.getMakeMd().equals("001010")) {
            mode = "000000";
            isorder = "1";
        }
        // Control bits: removal flag, order flag, then the six mode bits.
        String strPowerkaiGuan = isRemoval + isorder + mode;
        // Checksum: the sum of every byte of the frame.
        Long allCode = Long.parseLong("F1", 16) + Long.parseLong("D1", 16) +
                Long.parseLong("02", 16) + Long.parseLong("E0", 16) +
                Long.parseLong(Long.toHexString(255), 16) + Long.parseLong(Long.toHexString(255), 16) + Long.parseLong(Long.toHexString(nfys_defTemp), 16) +
                Long.parseLong(Long.toHexString(nfys_hhTime), 16) + Long.parseLong(Long.toHexString(nfys_hmTime), 16) +
                Long.parseLong(Long.toHexString(nfys_checkTimeHour), 16) +
                Long.parseLong(Long.toHexString(nfys_checkTimeMinute), 16) + Long.parseLong(Long.toHexString(Integer.parseInt(strPowerkaiGuan, 2)), 16);
        healthPotActivity.sendSwitch(circle_seekbar, healthpot_wd, healthpot_gl, 255L, 255L, nfys_defTemp, nfys_hhTime, nfys_hmTime,
                nfys_checkTimeHour, nfys_checkTimeMinute, strPowerkaiGuan, allCode);
        mode = "001010";
    }

    @Override
    public boolean handleMessage(Message msg) {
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
