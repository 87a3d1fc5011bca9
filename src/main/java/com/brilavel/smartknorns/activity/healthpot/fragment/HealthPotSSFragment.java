/*
 * Each instance edits and sends one pot mode. onCreateView seeds a stored row for the device MAC
 * and mode code when none exists. initview runs there and whenever the fragment is shown again; it
 * loads that row into the committed ss_def* values and hooks listeners onto panels the
 * HealthPotActivity owns. Seek bars and the removal switch change only pending copies, which the
 * panel's OK commits to fields and row and cancel discards. A tap on the circle calls doclick,
 * which packs committed values, control bits and a byte-sum checksum into sendSwitch.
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
 * Settings fragment for the boil-water mode "000001" (gallery position 1, settings panel 0):
 * water treatment, heating temperature 60..90 and heating time 0..8 h. Power and keep-warm time
 * are not used by this mode and go out as 255, as in the scene commands for this mode.
 * It also serves as the base of HealthPotNFYSFragment, which passes its own mode values to the
 * protected constructor.
 */
public class HealthPotSSFragment extends Fragment implements Handler.Callback, MinaResponseTimeOutListener, MinaListener, View.OnClickListener {
    /**
     * Public so the activity can reach the circle seek bar and the two status texts, also through
     * the getters below; all three stay null until onCreateView runs.
     */
    public HealthPotCircleSeekBar circle_seekbar;
    public TextView healthpot_wd;
    public TextView healthpot_gl;
    private TextView change_time_tv;
    private TextView make_tv;
    /**
     * Set in onCreate from getActivity(); the cast means this fragment can only attach to a
     * HealthPotActivity.
     */
    private HealthPotActivity healthPotActivity;
    /**
     * Shared instance handed out by getInstanceFragment and cleared in onDetach; only the
     * no-argument boil-water instance is ever stored here.
     */
    private static HealthPotSSFragment healthPotSSFragment;
    /**
     * Mode bits sent by doclick; equal to modeCode except while doclick builds a stop frame.
     */
    private String mode;
    // Mode-specific values: mode bits, gallery position, settings panel, default temperature, log tag.
    private final String modeCode;
    private final int galleryPosition;
    private final int settingsPanel;
    private final int defaultTemp;
    private final String logTag;
    /**
     * Order flag as sent: "0" when a start time is set through the time panel's OK with a non-zero
     * hour or minute, "1" otherwise; doclick may override it for one send.
     */
    private String isorder = "1";
    private String isRemoval = "1";                 //水处理 1不去除 0 去除
    /**
     * Committed removal choice (true means treatment on, stored as "0") and the pending one the
     * switch edits; cancel copies the first over the second, OK the reverse.
     */
    private boolean ss_isCheckBox;
    private boolean ss_isChangeCheckBox;
    /**
     * Heating-time range in minutes, 0..480 (8 h), matching the 480-step timer seek bar, so
     * progress and minutes are the same number.
     */
    private int startTime = 0;
    private int endTime = 480;
    /**
     * Committed heating time split into hours and minutes for the frame; both follow ss_defTime,
     * e.g. 150 minutes gives 2 and 30.
     */
    private int ss_hhTime = 8;
    private int ss_hmTime = 0;
    /**
     * Committed and pending heating time in minutes; the timer seek bar writes only the pending
     * one.
     */
    private int ss_defTime = 480;
    private int ss_changeTime = 480;
    /**
     * Temperature bounds and committed/pending temperature, set by the constructor and then
     * replaced by the stored row in initview.
     */
    private int startTemp;
    private int endTemp;
    private int ss_defTemp;
    private int ss_changeTemp;
    /**
     * Order start time from the time panel, sent as two bytes and stored as hour and minute
     * strings.
     */
    private int ss_checkTimeHour = 0;
    private int ss_checkTimeMinute = 0;
    /**
     * Row for this MAC and mode, reloaded on every initview.
     */
    private HealthpotModel healthpotModelSS;

    /**
     * The platform recreates fragments through a public no-argument constructor, so the boil-water
     * values are fixed here instead of coming from arguments.
     */
    public HealthPotSSFragment() {
        this("000001", 1, 0, 60, 90, 60, "烧水模式");
    }

    /**
     * The bounds must differ, since endTemp - startTemp is a divisor when the temperature seek bar
     * is positioned. defaultTemp seeds both the committed and pending temperature until initview
     * reads the stored row.
     */
    protected HealthPotSSFragment(String modeCode, int galleryPosition, int settingsPanel, int startTemp, int endTemp, int defaultTemp, String logTag) {
        this.mode = this.modeCode = modeCode;
        this.galleryPosition = galleryPosition;
        this.settingsPanel = settingsPanel;
        this.startTemp = startTemp;
        this.endTemp = endTemp;
        this.ss_defTemp = this.ss_changeTemp = this.defaultTemp = defaultTemp;
        this.logTag = logTag;
    }

    /**
     * Lazily creates the shared instance, which is reused until onDetach clears it.
     */
    public static HealthPotSSFragment getInstanceFragment() {
        if (healthPotSSFragment == null) {
            healthPotSSFragment = new HealthPotSSFragment();
        }
        return healthPotSSFragment;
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
        // Kept for the fragment's life; initview and onClick read and drive the activity's shared
        // panels through it.
        healthPotActivity = (HealthPotActivity) getActivity();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e("===" + logTag + "===", "=======" + hidden);
        // Being shown again re-runs initview, so the activity's shared widgets call back into this
        // fragment and the status texts reflect the current run state.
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
        // Each new view starts with no order; initview then takes the flag from the activity or
        // from the stored row.
        isorder = "1";

        // The defaults are the ones the scene commands use for this mode when no row is stored:
        // the default temperature (60° here) for 480 minutes, no water treatment, power/keep-warm 255.
        if (HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), modeCode) == null) {
            HealthpotModel healthpotModel = new HealthpotModel();
            healthpotModel.setDevMac(healthPotActivity.getMac());
            healthpotModel.setModel(modeCode);
            healthpotModel.setSaveOrder("1");
            healthpotModel.setSaveRemoval("1");
            healthpotModel.setSaveGl("255");
            healthpotModel.setSaveBlTimer("255");
            healthpotModel.setSaveTemp("" + defaultTemp);
            healthpotModel.setSaveTime("480");
            healthpotModel.setSaveTimeHour("0");
            healthpotModel.setSaveTimeMinute("0");
            // The row must exist before initview: initview and the OK handlers read it without a
            // null check.
            HealthpotDao.saveHealthpot(getActivity(), healthpotModel);
        }

        initview();
        return view;
    }

    private void initview() {
        // Relies on the row onCreateView guarantees for this MAC and mode.
        healthpotModelSS = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), modeCode);
        circle_seekbar.setOnClickListener(this);
        make_tv.setOnClickListener(this);
        change_time_tv.setOnClickListener(this);
        // setOnClickListener replaces any earlier listener, so panel buttons shared with other
        // mode fragments answer whichever fragment ran initview last.
        healthPotActivity.healthpot_model_ok_tv.setOnClickListener(this);
        healthPotActivity.healthpot_model_cancel_tv.setOnClickListener(this);
        healthPotActivity.healthpot_time_ok_tv.setOnClickListener(this);
        healthPotActivity.healthpot_time_cancel_tv.setOnClickListener(this);
        //当前是否在运行
        if (healthPotActivity.getDefMode() == galleryPosition) {
            // Marks the pot busy, so a tap on the circle asks for confirmation before sending.
            healthPotActivity.setBengin(true);
            // Order pending: no live readings yet, grey texts, and the circle shows the order time
            // in minutes, e.g. 1 h 30 min gives 90.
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
                // getNewGl must be an integer string; it is shown times 100, e.g. "8" shows 800 in
                // the power unit.
                healthpot_gl.setText(getString(R.string.now_power_text) + (Integer.parseInt(healthPotActivity.getNewGl()) * 100) + getString(R.string.healthpot_power_unit));
                healthpot_gl.setTextColor(getResources().getColor(R.color.bamboo_green));
                circle_seekbar.setmIsShowProgressText(2);
            }
        } else {
            // Idle: placeholder readings, and the order flag comes from the stored row.
            healthpot_wd.setText(healthPotActivity.getString(R.string.now_temp_text) + "：--" + healthPotActivity.getString(R.string.temperature_unit));
            healthpot_wd.setTextColor(getResources().getColor(R.color.againsendn));
            healthpot_gl.setText(healthPotActivity.getString(R.string.now_power_text) + "0" + healthPotActivity.getString(R.string.healthpot_power_unit));
            healthpot_gl.setTextColor(getResources().getColor(R.color.againsendn));
            circle_seekbar.setmIsShowProgressText(0);
            isorder = healthpotModelSS.getSaveOrder();
        }
        // Stored strings must parse as integers; a saved time of 150 gives ss_hhTime 2 and
        // ss_hmTime 30.
        ss_defTime = Integer.parseInt(healthpotModelSS.getSaveTime());
        ss_changeTime = ss_defTime;
        ss_hhTime = ss_defTime / 60;
        ss_hmTime = ss_defTime % 60;
        ss_defTemp = Integer.parseInt(healthpotModelSS.getSaveTemp());
        ss_changeTemp = ss_defTemp;
        ss_checkTimeHour = Integer.parseInt(healthpotModelSS.getSaveTimeHour());
        ss_checkTimeMinute = Integer.parseInt(healthpotModelSS.getSaveTimeMinute());
        // "0" means the water treatment is on, which is the checked box.
        isRemoval = healthpotModelSS.getSaveRemoval();
        ss_isCheckBox = "0".equals(isRemoval);
        ss_isChangeCheckBox = ss_isCheckBox;

        //水处理
        healthPotActivity.healthpot_removal_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the pending value changes; nothing is committed until the panel's OK.
                ss_isChangeCheckBox = isChecked;
            }
        });

        //加热温度
        healthPotActivity.healthpot_heatpt_seekbar.setMax(30);
        // Progress 15 gives 15 * 30 / 30 + 60 = 75° here; a 40..70 subclass gets 55° at the same
        // step.
        healthPotActivity.healthpot_heatpt_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0..30 maps to startTemp..endTemp (60..90° here).
                ss_changeTemp = progress * (endTemp - startTemp) / 30 + startTemp;
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The value label follows the thumb. The width per step is rounded down first,
                // e.g. seekBarWidth 1000 gives (1000 - 250) / 30 = 25 px, so progress 15 sits at
                // 15 * 25 + 120 = 495.
                relativeParams.leftMargin = progress * (((healthPotActivity.seekBarWidth - 250)) / healthPotActivity.healthpot_heatpt_seekbar.getMax()) + 120;
                healthPotActivity.healthpot_seekbar_heatpt_checked.setLayoutParams(relativeParams);
                healthPotActivity.healthpot_seekbar_heatpt_checked.setText(ss_changeTemp + healthPotActivity.getString(R.string.temperature_unit));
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
                ss_changeTime = (endTime - startTime) * progress / 480 + startTime;
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // For a 1000 px bar, (1000 - 250) / 480 rounds to 1 px per step, so 240 minutes
                // puts the label at 360.
                relativeParams.leftMargin = progress * (((healthPotActivity.seekBarWidth - 250)) / healthPotActivity.healthpot_heattimer_seekbar.getMax()) + 120;
                healthPotActivity.healthpot_seekbar_heattimer_checked.setLayoutParams(relativeParams);
                // Label form: 150 shows 2 h 30 min, 120 shows 2 h only, and anything under an
                // hour, including 0, shows minutes alone.
                if (ss_changeTime / 60 > 0 && (ss_changeTime % 60) > 0) {
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setText((ss_changeTime / 60) + healthPotActivity.getString(R.string.time_unit) + (ss_changeTime % 60) + healthPotActivity.getString(R.string.healthpot_minute));
                } else if ((ss_changeTime / 60) > 0 && (ss_changeTime % 60) == 0) {
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setText((ss_changeTime / 60) + healthPotActivity.getString(R.string.time_unit));
                } else {
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setText((ss_changeTime % 60) + healthPotActivity.getString(R.string.healthpot_minute));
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
            // Cancel on the settings panel drops the pending edits by copying the committed values
            // back.
            case R.id.healthpot_model_cancel_tv:
                ss_isChangeCheckBox = ss_isCheckBox;
                ss_changeTemp = ss_defTemp;
                ss_changeTime = ss_defTime;
                healthPotActivity.setModelPacketVisibility(View.GONE);
                break;
            // Commits the pending edits and writes removal, time and temperature into the row; the
            // stored order fields are left as they were.
            case R.id.healthpot_model_ok_tv:
                ss_isCheckBox = ss_isChangeCheckBox;
                // Checked means treatment on, which is stored and sent as "0".
                isRemoval = ss_isCheckBox ? "0" : "1";
                ss_defTemp = ss_changeTemp;
                ss_defTime = ss_changeTime;
                ss_hhTime = ss_changeTime / 60;
                ss_hmTime = ss_changeTime % 60;
                HealthpotModel healthpotModel = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), modeCode);
                healthpotModel.setSaveRemoval(isRemoval);
                healthpotModel.setSaveTime("" + ss_defTime);
                healthpotModel.setSaveTemp("" + ss_defTemp);
                HealthpotDao.updateHealthpot(getActivity(), healthpotModel);
                Log.e("======" + logTag + "======", "=isRemoval=" + isRemoval + "=ss_defTemp=" + ss_defTemp + "=ss_defTime=" + ss_defTime);
                healthPotActivity.setModelPacketVisibility(View.GONE);
                break;
            // Cancelling the time panel clears the order flag and saves it; the hour and minute
            // fields keep their values.
            case R.id.healthpot_time_cancel_tv:
                isorder = "1";
                HealthpotModel healthpotModelCancel = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), modeCode);
                healthpotModelCancel.setSaveOrder(isorder);
                HealthpotDao.updateHealthpot(getActivity(), healthpotModelCancel);
                healthPotActivity.setTimePacketVisibility(View.GONE);
                break;
            case R.id.healthpot_time_ok_tv:
                ss_checkTimeHour = healthPotActivity.getTimePacketHour();
                ss_checkTimeMinute = healthPotActivity.getTimePacketMinute();
                // 00:00 means no order, so the flag is "1"; any other time sets "0", e.g. 1:30
                // saves "0" with hour 1 and minute 30.
                if (ss_checkTimeHour == 0 && ss_checkTimeMinute == 0) {
                    isorder = "1";
                } else {
                    isorder = "0";
                }
                HealthpotModel healthpotModelOk = HealthpotDao.findHealthpotByMacAndModel(getActivity(), healthPotActivity.getMac(), modeCode);
                healthpotModelOk.setSaveTimeHour("" + ss_checkTimeHour);
                healthpotModelOk.setSaveTimeMinute("" + ss_checkTimeMinute);
                healthpotModelOk.setSaveOrder(isorder);
                HealthpotDao.updateHealthpot(getActivity(), healthpotModelOk);
                healthPotActivity.setTimePacketVisibility(View.GONE);
                break;
            case R.id.change_time_tv:
                // Opens the time panel preset to the current order time.
                healthPotActivity.setTimePacketTime(ss_checkTimeHour, ss_checkTimeMinute);
                healthPotActivity.setTimePacketVisibility(View.VISIBLE);
                break;
            case R.id.make_tv:
                // Settings cannot be edited while this mode runs.
                if (healthPotActivity.getDefMode() == galleryPosition) {
                    Toast.makeText(getActivity(), R.string.executing_1195, Toast.LENGTH_SHORT).show();
                } else {
                    healthPotActivity.setModelPacketVisibility(View.VISIBLE);
                    // Shows this mode's settingsPanel layout and fills it from the committed
                    // values, not from the pending ones.
                    healthPotActivity.initModelChage(settingsPanel);
                    healthPotActivity.healthpot_removal_button.setChecked(ss_isCheckBox);

                    RelativeLayout.LayoutParams heatptLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // Inverse of the progress mapping: 75° in a 60..90 range gives (75 - 60) * 30
                    // / 30 = 15.
                    healthPotActivity.healthpot_heatpt_seekbar.setProgress((ss_defTemp - startTemp) * 30 / (endTemp - startTemp));
                    heatptLayout.leftMargin = (ss_defTemp - startTemp) * 30 / (endTemp - startTemp) * (((healthPotActivity.seekBarWidth - 250)) / healthPotActivity.healthpot_heatpt_seekbar.getMax()) + 120;
                    healthPotActivity.healthpot_seekbar_heatpt_checked.setLayoutParams(heatptLayout);
                    healthPotActivity.healthpot_seekbar_heatpt_checked.setText(ss_defTemp + healthPotActivity.getString(R.string.temperature_unit));

                    RelativeLayout.LayoutParams heattimerLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // With the 0..480 range, the progress is ss_defTime itself, e.g. 150.
                    healthPotActivity.healthpot_heattimer_seekbar.setProgress((ss_defTime - startTime) * 480 / (endTime - startTime));
                    heattimerLayout.leftMargin = (ss_defTime - startTime) * 480 / (endTime - startTime) * (((healthPotActivity.seekBarWidth - 250)) / healthPotActivity.healthpot_heattimer_seekbar.getMax()) + 120;
                    healthPotActivity.healthpot_seekbar_heattimer_checked.setLayoutParams(heattimerLayout);
                    ss_hhTime = ss_defTime / 60;
                    ss_hmTime = ss_defTime % 60;
                    if (ss_hhTime > 0 && ss_hmTime > 0) {
                        healthPotActivity.healthpot_seekbar_heattimer_checked.setText(ss_hhTime + healthPotActivity.getString(R.string.time_unit) + ss_hmTime + healthPotActivity.getString(R.string.healthpot_minute));
                    } else if (ss_hhTime > 0 && ss_hmTime == 0) {
                        healthPotActivity.healthpot_seekbar_heattimer_checked.setText(ss_hhTime + healthPotActivity.getString(R.string.time_unit));
                    } else {
                        healthPotActivity.healthpot_seekbar_heattimer_checked.setText(ss_hmTime + healthPotActivity.getString(R.string.healthpot_minute));
                    }
                }
                break;
            case R.id.circle_seekbar:
                // Ignored while the activity reports isShowView; otherwise a busy pot asks first
                // and an idle one sends at once.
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

    /**
     * Builds and sends one frame from the committed values. mode and isorder are changed only for
     * this frame and restored at the end, so later sends start from the same state.
     */
    private void doclick() {
        // When the pot already runs this mode, the mode bits go out as zero: a stop.
        String savedOrder = isorder;
        // getMakeMd() equal to this mode's code means the pot is running it now.
        if (healthPotActivity.getMakeMd().equals(modeCode)) {
            mode = "000000";
            isorder = "1";
        }
        // Control bits: removal flag, order flag, then the six mode bits.
        String strPowerkaiGuan = isRemoval + isorder + mode;
        // Checksum: the sum of every byte of the frame.
        Long allCode = Long.parseLong("F1", 16) + Long.parseLong("D1", 16) +
                Long.parseLong("02", 16) + Long.parseLong("E0", 16) +
                Long.parseLong(Long.toHexString(255), 16) + Long.parseLong(Long.toHexString(255), 16) + Long.parseLong(Long.toHexString(ss_defTemp), 16) +
                Long.parseLong(Long.toHexString(ss_hhTime), 16) + Long.parseLong(Long.toHexString(ss_hmTime), 16) +
                Long.parseLong(Long.toHexString(ss_checkTimeHour), 16) +
                Long.parseLong(Long.toHexString(ss_checkTimeMinute), 16) + Long.parseLong(Long.toHexString(Integer.parseInt(strPowerkaiGuan, 2)), 16);
        // Each Long.parseLong(Long.toHexString(x), 16) gives back x, so allCode is a plain sum,
        // with the two 255s standing for the unused power and keep-warm values. For 60°, 8 h 0
        // min, no order and control bits "1" + "1" + "000001" = 193, it is 241 + 209 + 2 + 224 +
        // 255 + 255 + 60 + 8 + 0 + 0 + 0 + 193 = 1447.
        healthPotActivity.sendSwitch(circle_seekbar, healthpot_wd, healthpot_gl, 255L, 255L, ss_defTemp, ss_hhTime, ss_hmTime,
                ss_checkTimeHour, ss_checkTimeMinute, strPowerkaiGuan, allCode);
        // Restores the mode and order flag, so a stop frame leaves the fragment's state unchanged.
        mode = modeCode;
        isorder = savedOrder;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false, so a message passed here counts as unhandled; the timeout and receive
        // callbacks below do nothing.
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
        // Clears the shared instance only when it is this one, so detaching a subclass instance
        // leaves it alone.
        if (healthPotSSFragment == this) {
            healthPotSSFragment = null;
        }
        try {
            // Sets the platform Fragment's private mChildFragmentManager to null by reflection; if
            // the field is missing or inaccessible, the RuntimeException propagates out of
            // onDetach.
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
