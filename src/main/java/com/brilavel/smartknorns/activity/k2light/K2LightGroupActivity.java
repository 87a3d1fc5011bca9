/*
 * Screen for controlling a group of lamps. It reads the group's mac list, id and initial state
 * from the launching Intent and from the group's database row. Colour temperature, brightness and
 * mode commands go through a LanService built around the first lamp's record, while on/off strings
 * go through UdpUtil with all of the group's macs. handleMessage takes a message with arg1 113 as
 * the timer/delay reply: it filters the timer list into DeviceDetailActivity's static fields,
 * starts a DelayCount countdown, and restarts a 5-second java.util.Timer that posts
 * MSG_UPDATE_TIMER_SETTING back to mHandler to refresh the labels. onCreate must run initData
 * before initView and checkTimerData, because those read the fields and the LanService that
 * initData sets up.
 */
package com.brilavel.smartknorns.activity.k2light;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.AddDelayMiniActivity;
import com.brilavel.smartknorns.activity.DelayMiniActivity;
import com.brilavel.smartknorns.activity.DeviceDetailActivity;
import com.brilavel.smartknorns.activity.TimerActivity;
import com.brilavel.smartknorns.activity.k2light.view.ColorPickerCircleView;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.biz.LanService;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.CountDownTimerUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.commonutil.UdpUtil;
import com.brilavel.smartknorns.commonutil.WifiAdmin;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.KLightGroupDao;
import com.brilavel.smartknorns.database.model.DeviceInfoModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.KLightGroupModel;
import com.brilavel.smartknorns.database.model.TimerModel;
import com.brilavel.smartplugcronus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * K2Light灯泡组界面
 */
public class K2LightGroupActivity extends K2LightRootActivity implements
        Handler.Callback {

    /**
     * Comma-separated macs of the group's lamps, with spaces and any trailing comma removed by
     * initData; onResume replaces it with the stored group's getLightmacs value.
     */
    private String mGroupMac;
    /**
     * 灯泡组id
     */
    private String mGroupId;
    /**
     * Last known on/off state ("open", "close" or "closed"); the switch methods do nothing while
     * it is null or empty.
     */
    private String mGroupStatus;
    private String mGroupCTP;
    private String mGroupLUM;
    /**
     * Mode id from the Intent; "0" means the custom state, restored from mGroupCTP and mGroupLUM,
     * and any other value is shown through updateModeView.
     */
    private String mGroupMode;
    private KLightGroupModel mGroupModel;

    // 仅内部使用间隔 操作真实mac 使用第一个灯泡的mac和password
    private String mOneDeviceMac;
    /**
     * Database record of the first lamp, looked up by mOneDeviceMac and passed to LanService
     * together with the group model.
     */
    private DeviceModel mOneDeviceModel;
    /**
     * "nopassword" when the group has several macs; otherwise the group row's password. It stays
     * null if a single-mac group has no database row.
     */
    private String mPassword;

    /**
     * Created only when the group row exists, so every LAN helper checks it for null before use.
     */
    private LanService mLanService;

    /**
     * Bound to this activity's handleMessage and to the main thread's looper, so the Timer thread
     * can post UI updates through it.
     */
    private Handler mHandler;

    TextView k2_light_mode1_txt;
    TextView k2_light_mode2_txt;
    TextView k2_light_mode3_txt;
    TextView k2_light_mode4_txt;
    ColorPickerCircleView k2_light_color_picker;
    ImageView k2_light_small_icon;
    ImageButton k2_light_switch_btn;
    TextView k2_light_color_value1;
    TextView k2_light_color_value2;
    SeekBar k2_light_seek_bar;
    TextView k2_light_mode_text;
    RelativeLayout k2_light_mode_layout;

    RelativeLayout k2light_close_layout;
    ImageButton k2_light_open;
    TextView k2_light_timer_text;
    TextView k2_light_delay_text;
    Button k2_light_close_back;
    Button k2_light_close_right;
    TextView k2_light_close_title;
    RelativeLayout k2light_open_layout;

    LinearLayout k2_light_bottom;
    TextView k2_light_custom;


    /**
     * Periodic ticker and its task, recreated by doTimerAndDelayAnimations on every timer reply
     * and cancelled in onDestroy.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * Overflow menu built once by initPop; showPopMenu assumes initView has already created it.
     */
    private PopupWindow pop;
    private TextView scene_control_menu_edit;

    private TextView klight_time;
    private TextView klight_delay;
    private TextView scene_control_menu_info;
    private TextView device_share;

    private ImageButton scene_control_menu;

    /**
     * Raw delay string from the device: empty or null means none, "allen_close" means none is
     * active, and otherwise it has the form "<time>----<state>".
     */
    private String delay;
    /**
     * Countdown text written by DelayCount.onTick every second and shown by the
     * MSG_UPDATE_TIMER_SETTING branch.
     */
    private String delayText;

    /**
     * Current countdown; at most one runs, because showTitle cancels the previous one before
     * starting another.
     */
    private DelayCount dc;
    private String delayTime;
    /**
     * State part of the delay string; "y" makes DelayCount switch the group on at the end, and any
     * other value switches it off.
     */
    private String isClose;

    /**
     * Flipped on each 5-second tick while both a weekly timer and a delay exist, so the label
     * alternates between them.
     */
    private boolean isTimerShow;
    /**
     * Gates setTimer and setDelay; it becomes true only after a timer reply has been handled.
     */
    private boolean isGetTimeOk; // 是否获取到定时成功

    private String miniDelayStr;

    private Handler timerHandler;

    /**
     * Timer entry chosen by TimerUtil.getMinTime from the filtered list; it is null until the
     * first reply arrives.
     */
    private TimerModel tm;

    private WifiAdmin wifiAdmin;

    private TextView edit_group;

    /**
     * Each preset sends command 12 with the mode id, then shows the matching preset brightness and
     * colour temperature locally without waiting for a reply.
     */
    public void doMode1() {
        sendControlCmd(12, "1");
        updateModeView("1");
    }

    public void doMode2() {
        sendControlCmd(12, "2");
        updateModeView("2");
    }

    public void doMode3() {
        sendControlCmd(12, "3");
        updateModeView("3");
    }

    public void doMode4() {
        sendControlCmd(12, "4");
        updateModeView("4");
    }

    /**
     * The command string is fields joined by '%': for example
     * "lan_phone%<macs>%<password>%close%kbulb". UdpUtil receives the tag "isclose", mHandler and
     * every lamp mac.
     */
    public void doSwitchOff() {
        if (mGroupStatus == null || "".equals(mGroupStatus)) {
            return;
        }
        boolean hasMusic = this.hasMusic;
        String str = "lan_phone" + "%" + mGroupMac + "%" + mPassword + "%"
                + "close" + "%" + "kbulb";
        // The screen state changes only when handleMessage receives what 121 (close) or 222
        // (open), not here.
        new UdpUtil(str, this, "isclose", mHandler, mGroupModel.getLightmacs());
    }

    /**
     * Same as doSwitchOff but with "open" and the tag "isopen"; it also returns early when the
     * group row was not loaded.
     */
    public void doSwitchOn() {
        if (mGroupStatus == null || "".equals(mGroupStatus)) {
            return;
        }
        if (mGroupModel == null)
            return;

        boolean hasMusic = this.hasMusic;
        String str = "lan_phone" + "%" + mGroupMac + "%" + mPassword + "%"
                + "open" + "%" + "kbulb";
        new UdpUtil(str, this, "isopen", mHandler, mGroupModel.getLightmacs());
    }

    public void doBack() {
        finish();
    }

    public void doShowMenu() {
        showPopMenu();
    }

    /**
     * Order matters: mHandler must exist before initData hands it to LanService, and initData must
     * run before initView and checkTimerData read its fields and service.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_k2_light_group);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green),
                77);
        wifiAdmin = new WifiAdmin(this);
        ButterKnife.inject(this);
        mHandler = new Handler(this);
        timerHandler = new Handler();
        initCommonHeader();
        initData();
        initTopBar();
        initListener();
        initView();
        checkTimerData();
    }

    /**
     * Re-reads the group row so a rename made in RenameDialog shows in both titles; modifyName
     * calls this method directly when the dialog closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 从回调刷新页面时
        mGroupModel = KLightGroupDao
                .getDeviceById(this, Integer.parseInt(mGroupId));
        if (mGroupModel != null && mGroupModel.getGroupTitle() != null) {
            commonheadertitle.setText(mGroupModel.getGroupTitle());
            k2_light_close_title.setText(mGroupModel.getGroupTitle());
            mGroupMac = mGroupModel.getLightmacs();
        }
    }

    /**
     * Stops LanService's timer polling while the screen is hidden; onRestart sends a new query.
     */
    @Override
    protected void onPause() {
        stopCheckTimerDataOnLan();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        checkTimerData();
    }

    /**
     * Cancels the 5-second ticker, its task and the countdown so none of them posts to this
     * activity after it is gone, then frees the colour picker's bitmap.
     */
    @Override
    protected void onDestroy() {
        isGetTimeOk = false;
        k2_light_color_picker.recycleBitMap();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (dc != null) {
            dc.cancel();
            dc = null;
        }
        stopCheckTimerDataOnLan();
        super.onDestroy();
    }

    /**
     * The Intent must carry "groupMac" and "groupId"; a missing mac throws at replace, and a
     * non-numeric id throws at parseInt.
     */
    private void initData() {
        Intent intent = getIntent();
        mGroupMac = intent.getStringExtra("groupMac");
        mGroupId = intent.getStringExtra("groupId");
        mGroupStatus = intent.getStringExtra("status");
        mGroupCTP = intent.getStringExtra("ctp");
        mGroupLUM = intent.getStringExtra("lum");
        mGroupMode = intent.getStringExtra("mode");
        // Example: "m1, m2," becomes "m1,m2,"; it ends with a comma, so mOneDeviceMac is "m1" and
        // mGroupMac becomes "m1,m2".
        mGroupMac = mGroupMac.replace(" ", ""); // 防止出现空格

        if (mGroupMac.endsWith(",")) {
            String[] strs = mGroupMac.split(",");
            mOneDeviceMac = strs[0];
            mGroupMac = mGroupMac.substring(0, mGroupMac.length() - 1);
        } else {
            // A single mac with no trailing comma is both the group mac and the lamp mac.
            mOneDeviceMac = mGroupMac;
        }
        mOneDeviceModel = DeviceDao.getDeviceByMac(this, mOneDeviceMac);
        mGroupModel = KLightGroupDao.getDeviceById(this, Integer.parseInt(mGroupId));

        // A list of several macs uses the fixed "nopassword"; a single-mac group takes the
        // password stored on its group row.
        if (mGroupMac.contains(",")) {
            mPassword = "nopassword";
        } else if (mGroupModel != null) {
            mPassword = mGroupModel.getPwd();
        }

        if (mGroupModel != null) {
            mLanService = new LanService(this, mHandler, mOneDeviceModel,
                    mGroupModel);
        }
    }

    private void initTopBar() {
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheadertitle.setTextColor(Color.WHITE);
        commonheadertitle.setText(getResources().getString(
                R.string.k2_light_group_title));
        commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopMenu();
            }
        });

        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Toggles the menu. The x offset is the screen width minus half the submenu width: a 1080 px
     * screen and a 300 px submenu give 930.
     */
    private void showPopMenu() {
        if (pop.isShowing()) {
            pop.dismiss();
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int xoffSet = dm.widthPixels
                    - (int) getResources().getDimension(
                    R.dimen.scene_control_submenu_width) / 2;
            pop.showAsDropDown(scene_control_menu, xoffSet,
                    (int) getResources().getDimension(
                            R.dimen.scene_control_submenu_y));
        }
    }

    /**
     * scene_control_menu is looked up before initPop, because the popup is later anchored to it.
     * The timer label shows the "getting info" text until the first reply replaces it.
     */
    private void initView() {
        scene_control_menu = (ImageButton) findViewById(R.id.scene_control_menu);
        k2_light_custom.setVisibility(View.GONE);
        // 初始化popup window
        initPop();
        updateBulbStatus(mGroupStatus);
        // Mode "0" restores the custom colour temperature and brightness; any other mode shows its
        // preset instead.
        if ("0".equals(mGroupMode)) {
            updateCTPView(mGroupCTP);
            updateLumView(mGroupLUM);
        } else {
            updateModeView(mGroupMode);
        }
        k2_light_timer_text.setText(getResources().getString(R.string.ddinfo_get));
    }

    private void initListener() {
        k2_light_color_picker
                .setOnSelectColorListener(new ColorPickerCircleView.OnSelectColorListener() {
                    @Override
                    public void onSelectColor(int[] rgb, float colorValue,
                                              boolean isFromUser) {
                        // Called both while dragging and for programmatic changes; the mode label
                        // is hidden only when the user dragged.
                        LogUtil.logMsg(K2LightGroupActivity.this, "colorValue == "
                                + colorValue);
                        if (isFromUser) {
                            k2_light_mode_text.setVisibility(View.GONE);
                            k2_light_mode_layout.setVisibility(View.GONE);
                        }
                        k2_light_small_icon.setBackgroundColor(Color.argb(255, // 255->alpha
                                rgb[0], rgb[1], rgb[2]));
                        // The colour value is converted to a temperature for the label. 5151 and
                        // above is shown as 6500, and 3189 to 3199 is shown as 2700, so a value of
                        // 5200 reads "6500K".
                        String ctp_value_tmp = getBulbCtpRealValue(colorValue);
                        String ctpText = getCtpString(ctp_value_tmp);
                        int ctpInt = Integer.parseInt(ctpText);
                        if (ctpInt >= 5151) { // 5151及以上显示为6500
                            ctpText = "6500";
                        }
                        if (ctpInt >= 3189 && ctpInt <= 3199) {
                            ctpText = "2700";
                        }
                        k2_light_color_value1.setText(ctpText + "K\b");
                    }

                    @Override
                    public void onSelectColorFinish(float colorValue) {
                        String ctp = getBulbCtpRealValue(colorValue);
                        int ctpint = Integer.parseInt(ctp);
                        if (ctpint >= 5151) { // 5151及以上发6500
                            ctp = "6500";
                        }
                        if (ctpint >= 3189 && ctpint <= 3199) {
                            ctp = "2700";
                        }
                        sendControlCmd(10, ctp); // 发送ctp
                    }

                });
        k2_light_seek_bar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        sendControlCmd(11, seekBar.getProgress() + "");// 发送lum
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // Progress 0 is pushed back to 1 so brightness never reaches zero. That
                        // setProgress call re-enters this method with 1, which updates the
                        // percentage label.
                        if (progress == 0) {
                            k2_light_seek_bar.setProgress(1);
                        } else {
                            k2_light_color_value2.setText(progress + "%");
                            // Presets applied by updateModeView call setProgress with fromUser
                            // false, so they keep the mode label visible.
                            if (fromUser) {
                                k2_light_mode_text.setVisibility(View.GONE);
                                k2_light_mode_layout.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    /**
     * Builds the overflow menu. The share, auto, QR, info and update entries are hidden, leaving
     * rename, timer, delay and edit group.
     */
    private void initPop() {
        View view = getLayoutInflater()
                .inflate(R.layout.scene_control_menu, null);
        view.findViewById(R.id.after_share).setVisibility(View.GONE);
        view.findViewById(R.id.after_auto).setVisibility(View.GONE);
        view.findViewById(R.id.after_qr).setVisibility(View.GONE);
        view.findViewById(R.id.after_ddinfo).setVisibility(View.GONE);
        view.findViewById(R.id.update_line).setVisibility(View.GONE);
        scene_control_menu_edit = (TextView) view
                .findViewById(R.id.scene_control_menu_edit);
        scene_control_menu_edit.setText(getResources().getString(
                R.string.ddinfo_menu_update));
        scene_control_menu_edit.setClickable(true);
        scene_control_menu_edit.setFocusable(true);

        klight_time = (TextView) view.findViewById(R.id.klight_time);
        klight_time.setClickable(true);
        klight_time.setFocusable(true);
        klight_time.setVisibility(View.VISIBLE);
        view.findViewById(R.id.klight_time_title).setVisibility(View.VISIBLE);

        klight_delay = (TextView) view.findViewById(R.id.klight_delay);
        klight_delay.setClickable(true);
        klight_delay.setFocusable(true);
        klight_delay.setVisibility(View.VISIBLE);
        view.findViewById(R.id.klight_delay_title).setVisibility(View.GONE);

        scene_control_menu_info = (TextView) view
                .findViewById(R.id.scene_control_menu_update);
        scene_control_menu_info.setVisibility(View.GONE);

        device_share = (TextView) view.findViewById(R.id.device_share);
        device_share.setVisibility(View.GONE);
        view.findViewById(R.id.after_share).setVisibility(View.GONE);

        edit_group = (TextView) view.findViewById(R.id.create_group);
        edit_group.setClickable(true);
        edit_group.setFocusable(true);
        edit_group.setVisibility(View.VISIBLE);
        edit_group.setText(R.string.edit_group);

        Drawable drawable = getResources().getDrawable(
                R.drawable.zigbee_node_info);
        // setCompoundDrawables draws nothing unless the drawable's bounds are set first, so each
        // icon gets its intrinsic minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        scene_control_menu_info.setCompoundDrawables(drawable, null, null, null);

        Drawable drawable2 = getResources().getDrawable(
                R.drawable.modification_name_icon);
        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
                drawable2.getMinimumHeight());
        scene_control_menu_edit.setCompoundDrawables(drawable2, null, null,
                null);

        Drawable drawable3 = getResources().getDrawable(R.drawable.menu_share);
        drawable3.setBounds(0, 0, drawable3.getMinimumWidth(),
                drawable3.getMinimumHeight());
        device_share.setCompoundDrawables(drawable3, null, null, null);

        pop = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        // A non-null background together with outside-touchable lets a tap outside the popup close
        // it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);

        // Each menu action closes the popup before it opens a dialog or another screen.
        scene_control_menu_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPopWindow();
                modifyName();
            }
        });

        klight_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPopWindow();
                setTimer();
            }
        });

        klight_delay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPopWindow();
                setDelay();
            }
        });

        edit_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPopWindow();
                editKBulbGroup();
            }
        });
    }

    /**
     * Passes the mac list, the group id and the BSSID of the current Wi-Fi to the group editor;
     * updateWifi is called first so the BSSID is current.
     */
    private void editKBulbGroup() {
        // 进入灯组编辑界面
        Intent intent = new Intent();
        intent.putExtra("groupMac", mGroupMac);
        intent.putExtra("id", mGroupId);
        wifiAdmin.updateWifi();
        intent.putExtra("bssid", wifiAdmin.getBSSID());// 当前连接WIFI的bssid
        intent.setClass(this, K2LightCreateGroupActivity.class);
        startActivity(intent);
    }

    /**
     * Only numeric strings are applied, so null or text leaves the picker unchanged. The
     * temperature is mapped to a picker position by getBulbCtpValue, and invalidate redraws it.
     */
    private void updateCTPView(String ctpStr) {
        boolean isNumeric = NumberUtils.isNumber(ctpStr);
        if (isNumeric) {
            float progress = getBulbCtpValue(Float.parseFloat(ctpStr));
            k2_light_color_picker.setColorValue(progress);
            k2_light_color_picker.invalidate();
        }
    }

    /**
     * Animates the bar on API 24 and later, where the two-argument setProgress exists; older
     * versions jump straight to the value.
     */
    private void updateLumView(String lumStr) {
        boolean isNumeric = NumberUtils.isNumber(lumStr);
        if (isNumeric) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                k2_light_seek_bar.setProgress(Integer.parseInt(lumStr), true);
            } else {
                k2_light_seek_bar.setProgress(Integer.parseInt(lumStr));
            }
        }
    }

    /**
     * Each preset sets both the brightness bar and the picker through the same update helpers used
     * for the custom state. For example, mode 3 gives 80 % brightness and 4000 K.
     */
    private void updateModeView(String modeStr) {
        boolean isNumeric = NumberUtils.isNumber(modeStr);
        if (isNumeric) {
            k2_light_mode_text.setVisibility(View.VISIBLE);
            k2_light_mode_layout.setVisibility(View.GONE);
            switch (Integer.parseInt(modeStr)) {
                case 1:
                    updateLumView("100");
                    updateCTPView("6500");
                    k2_light_mode_text.setText(getResources().getString(
                            R.string.k2_light_bottom_mode11));
                    break;
                case 2:
                    updateLumView("1");
                    updateCTPView("2700");
                    k2_light_mode_text.setText(getResources().getString(
                            R.string.k2_light_bottom_mode22));
                    break;
                case 3:
                    updateLumView("80");
                    updateCTPView("4000");
                    k2_light_mode_text.setText(getResources().getString(
                            R.string.k2_light_bottom_mode33));
                    break;
                case 4:
                    updateLumView("20");
                    updateCTPView("2700");
                    k2_light_mode_text.setText(getResources().getString(
                            R.string.k2_light_bottom_mode44));
                    break;
                // Mode 5 changes neither value but leaves the mode label visible with its previous
                // text.
                case 5:
                    break;
                // Any other numeric mode hides the mode label and its layout; a non-numeric mode
                // changes nothing.
                default:
                    k2_light_mode_text.setVisibility(View.GONE);
                    k2_light_mode_layout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private void cancelPopWindow() {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
    }

    /**
     * The dialog receives the group title, the mac list with a trailing comma, the type
     * "deviceInfo" and the numeric group id.
     */
    private void modifyName() {
        Bundle bundle = new Bundle();
        bundle.putString("name", mGroupModel.getGroupTitle());
        bundle.putString("title", mGroupMac + ",");
        bundle.putString("type", "deviceInfo");
        bundle.putInt("id", Integer.parseInt(mGroupId));
        RenameDialog renameDialog = new RenameDialog(this);
        // Re-runs onResume when the dialog closes so the new title is read back from the database.
        renameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                onResume();
            }
        });
        renameDialog.setBundle(bundle);
        renameDialog.show();
    }

    /**
     * Until a timer reply has arrived, it sends a new query and shows a wait alert instead of
     * opening the editor.
     */
    private void setTimer() {
        if (!isGetTimeOk) {
            checkTimerData();
            AlertUtil.nomalAlert(
                    getResources().getString(R.string.title_alert),
                    getResources().getString(R.string.ddinfo_get_wait), this);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("fastFlag", "ok");
        bundle.putString("type", "timer");
        // The timer list is passed through the static array in DeviceDetailActivity, which
        // handleMessage has already cut down to at most one entry, stored under keys "0", "1" and
        // so on.
        bundle.putInt("num", DeviceDetailActivity.timeList.length); // 定时条数
        bundle.putString("mac", mGroupMac); // 插座mac
        bundle.putString("pwd", mPassword); // 密码
        bundle.putString("relayType", "kbulbgroup"); // relay类型
        bundle.putBoolean("isDirect", false); // 是否直接从插座列表中点击进来

        for (int i = 0; i < DeviceDetailActivity.timeList.length; i++) {
            bundle.putString(Integer.toString(i), DeviceDetailActivity.timeList[i]);
        }

        Intent intent = new Intent(this, TimerActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Also waits for the timer reply. With no delay stored, the add screen opens with defaults of
     * 10 to open and 30 to close; any stored delay, "allen_close" included, opens the delay list
     * screen.
     */
    private void setDelay() {
        if (!isGetTimeOk) {
            checkTimerData();
            AlertUtil.nomalAlert(
                    getResources().getString(R.string.title_alert),
                    getResources().getString(R.string.ddinfo_get_wait), this);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("relayType", "kbulbgroup"); // relay类型
        bundle.putString("mac", mGroupMac); // 插座mac
        bundle.putString("pwd", mPassword); // 密码
        bundle.putString("miniDelayStr", miniDelayStr); // mini插座中传过来的串
        if (delay == null || "".equals(delay)) {
            bundle.putString("delay_open_time_value", "10");
            bundle.putString("delay_close_time_value", "30");
            bundle.putBoolean("openState", true);
            bundle.putBoolean("closeState", true);
            bundle.putBoolean("isOpenUp", true);
            Intent intent = new Intent();
            intent.setClass(this, AddDelayMiniActivity.class);
            intent.putExtras(bundle);
            this.startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, DelayMiniActivity.class);
            intent.putExtras(bundle);
            this.startActivity(intent);
        }
    }

    /**
     * 发送定时延时查询
     */
    private void checkTimerData() {
        // Command 105 with an empty value asks for timer and delay data; it is skipped when no
        // LanService was created.
        if (mLanService != null) {
            mLanService.requestLan(105, "");
        }
    }

    /**
     * 停止检查定时数据
     */
    private void stopCheckTimerDataOnLan() {
        if (mLanService != null) {
            mLanService.stopCheckTimerOnLan();
        }
    }

    /**
     * 发送控制指令
     */
    private void sendControlCmd(int cmdId, String value) {
        if (mLanService != null) {
            mLanService.requestLan(cmdId, value);
        }
    }

    /**
     * 根据传入灯组的状态更新view
     */
    private void updateBulbStatus(String status) {
        // Case-insensitive. "open" shows the open layout and the bottom bar; "close" or "closed"
        // shows the closed layout and hides the bottom bar. Any other value leaves the views as
        // they are.
        if ("open".equalsIgnoreCase(status)) {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green),
                    77);
            k2light_close_layout.setVisibility(View.INVISIBLE);
            k2light_open_layout.setVisibility(View.VISIBLE);
            k2_light_bottom.setVisibility(View.VISIBLE);
        } else if ("close".equalsIgnoreCase(status)
                || "closed".equalsIgnoreCase(status)) {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.k2lightc),
                    77);
            k2light_close_layout.setVisibility(View.VISIBLE);
            k2light_open_layout.setVisibility(View.INVISIBLE);
            k2_light_bottom.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Countdown to the device's delayed switch. It updates delayText every second and, when it
     * ends, stores and shows the new state.
     */
    private class DelayCount extends CountDownTimerUtil {
        private String delayState;

        public DelayCount(long millisInFuture, long countDownInterval,
                          String delayState) {
            super(millisInFuture, countDownInterval);
            this.delayState = delayState;
        }

        /**
         * The state is written to the group row and shown. delayText was cleared just before the
         * check, so the delay label is always hidden when the countdown ends.
         */
        @Override
        public void onFinish() {
            delay = null;
            delayText = null;
            if ("y".equals(delayState)) {
                mGroupModel.setStatus("open");
                KLightGroupDao.updateGroup(K2LightGroupActivity.this, mGroupModel);
                isClose = "open";
                updateBulbStatus("open");
            } else {
                mGroupModel.setStatus("close");
                KLightGroupDao.updateGroup(K2LightGroupActivity.this, mGroupModel);
                isClose = "close";
                updateBulbStatus("close");
            }
            if (delayText == null || "".equals(delayText)) {
                k2_light_delay_text.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Splits the remaining time into days, hours and minutes so that s holds only the
            // leftover seconds. For 45 000 ms, days, hours and minutes are 0 and s is 45.
            long days = millisUntilFinished
                    / (1000 * 60 * 60 * 24);
            long hours = (millisUntilFinished - days
                    * (1000 * 60 * 60 * 24))
                    / (1000 * 60 * 60);
            long minutes = (millisUntilFinished - days
                    * (1000 * 60 * 60 * 24) - hours
                    * (1000 * 60 * 60))
                    / (1000 * 60);
            long s = (millisUntilFinished
                    - days
                    * (1000 * 60 * 60 * 24)
                    - hours
                    * (1000 * 60 * 60) - minutes * (1000 * 60))
                    / 1000;
            // At least one minute left shows whole minutes, rounded down: 125 000 ms reads "2"
            // plus the minutes text. Less than a minute shows the seconds instead. "n" picks the
            // close text, and any other state picks the open text.
            if (millisUntilFinished / (1000 * 60) > 0) {
                delayText = millisUntilFinished / 1000 / 60 + " "
                        + getResources().getString(R.string.minutes_slow_lead_to_deviation_1206)
                        + " "
                        + ("n".equals(delayState) ? getResources().getString(
                        R.string.timerlist_close_text) : getResources().getString(
                        R.string.timerlist_open_text));
            } else {
                delayText = s + " "
                        + getResources().getString(R.string._seconds_later_1207)
                        + " "
                        + ("n".equals(delayState) ? getResources().getString(
                        R.string.timerlist_close_text) : getResources().getString(
                        R.string.timerlist_open_text));
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Both the switch and the arg1 check below run for every message, so one message can hit a
        // case and the 113 branch.
        switch (msg.what) {
            case 121: // 关灯
                mGroupStatus = "close";
                updateBulbStatus("close");
                break;
            case 222: // 开灯
                mGroupStatus = "open";
                updateBulbStatus("open");
                break;
            // Posted every 5 seconds. The timer label is built from tm's week, time and state only
            // when a week is set.
            case MSG_UPDATE_TIMER_SETTING:
                if (isGetTimeOk) {
                    String title = "";
                    k2_light_timer_text.setText("");

                    if (tm != null) {
                        if (tm.getWeek() != null && !"".equals(tm.getWeek())) {
                            title = getResources().getString(
                                    R.string.scene_control_clock)
                                    + ": "
                                    + tm.getWeek()
                                    + " "
                                    + tm.getTime() + " " + tm.getState();
                        }
                    }

                    // A timer entry without an active delay shows the timer label, which may be
                    // empty when no week is set.
                    if (tm != null) {
                        if (delay != null && !"".equals(delay)
                                && !"allen_close".equals(delay)) {

                        } else {
                            k2_light_timer_text.setVisibility(View.VISIBLE);
                            k2_light_delay_text.setVisibility(View.GONE);
                            k2_light_timer_text.setText(title);
                        }
                    }

                    // No weekly timer but an active delay: the countdown text is shown.
                    if (tm == null || tm.getWeek() == null
                            || "".equals(tm.getWeek())) {
                        if (delay != null && !"allen_close".equals(delay)) {
                            k2_light_delay_text.setVisibility(View.VISIBLE);
                            k2_light_timer_text.setVisibility(View.GONE);
                            k2_light_delay_text.setText(delayText);
                        }
                    }

                    // A weekly timer and a delay together: isTimerShow flips each tick, so the
                    // label alternates between the timer and the countdown every 5 seconds.
                    if (tm != null && tm.getWeek() != null
                            && !"".equals(tm.getWeek())) {
                        if (delay != null && !"".equals(delay)
                                && !"".equals(delayText)
                                && !"allen_close".equals(delay)) {
                            isTimerShow = !isTimerShow;
                            k2_light_timer_text.setVisibility(View.GONE);
                            k2_light_delay_text.setVisibility(View.VISIBLE);
                            k2_light_delay_text.setText(isTimerShow ? title
                                    : delayText);
                        }
                    }
                }
                break;
        }

        // A timer and delay reply. A null payload ends handling without changing the timers,
        // although isGetTimeOk is already true.
        if (msg.arg1 == 113) { // 查询定时延时
            isGetTimeOk = true;
            DeviceInfoModel dim = (DeviceInfoModel) msg.obj;
            if (dim == null) {
                return false;
            }
            // These static fields are shared with other screens, so the filtering below also
            // changes what they see.
            DeviceDetailActivity.timeLength = dim.getTimerListLength();
            DeviceDetailActivity.timeList = dim.getTimerList();

            // 只保留第一条包含#2000#的定时
            Set<String> set = new HashSet<String>();
            // Only the first entry containing "#2000#" is kept, because the set accepts an entry
            // only while empty. The result holds 0 or 1 entries.
            for (int i = 0; i < DeviceDetailActivity.timeList.length; i++) {
                LogUtil.logMsg(this,
                        "time== bsgMsg = " + DeviceDetailActivity.timeList[i]);
                if (DeviceDetailActivity.timeList[i].contains("#2000#")) {
                    if (set.size() == 0) {
                        set.add(DeviceDetailActivity.timeList[i]);
                    }
                }
            }
            DeviceDetailActivity.timeList = set.toArray(new String[set.size()]);
            DeviceDetailActivity.timeLength = DeviceDetailActivity.timeList.length;

            delay = dim.getDelayTime();

            miniDelayStr = dim.getMiniDelayStr();

            // Splits "<time>----<state>". For example, "yyyy-MM-dd-HH:mm:ss----n" gives the end
            // time text and the state "n".
            if (delay != null && !"".equals(delay)
                    && !"allen_close".equals(delay)) {
                delayTime = delay.split("----")[0];
                isClose = delay.split("----")[1];
            }

            if (delay != null && !"".equals(delay)
                    && !"allen_close".equals(delay)) { // 如果倒计时存在
                showTitle(delayTime, isClose);
            } else {
                k2_light_delay_text.setVisibility(View.INVISIBLE); // 否则隐藏
            }

            // The 5-second ticker is restarted after tm is updated, so its first run, which
            // happens straight away, already sees the new data.
            tm = TimerUtil.getMinTime(DeviceDetailActivity.timeList);

            doTimerAndDelayAnimations();

            isGetTimeOk = true;
        }

        return true;
    }

    /**
     * A cancelled Timer cannot accept new tasks and a TimerTask can be scheduled only once, so
     * both are replaced before scheduling. The task runs at once and then every 5000 ms.
     */
    private void doTimerAndDelayAnimations() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    infoThread();
                }
            };
        }

        if (mTimer != null && mTimerTask != null) {
            mTimer.schedule(mTimerTask, 0, 5000);
        }
    }

    /**
     * Runs on the Timer's background thread and only posts a message, so all view changes happen
     * in handleMessage on the main thread.
     */
    private void infoThread() {
        Message msg = Message.obtain();
        msg.what = MSG_UPDATE_TIMER_SETTING;
        mHandler.sendMessage(msg);
    }

    /**
     * Parses the end time with the same pattern as the device string. An empty time gives a
     * countdown of 0 ms, a past time starts no countdown, and a parse failure leaves any running
     * countdown in place.
     */
    private void showTitle(String delayTime, String isClose) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        Date currentDate = new Date(System.currentTimeMillis());
        try {
            long currentTime = currentDate.getTime();
            Date time;
            if (!delayTime.equals("")) {
                time = sdf.parse(delayTime);
            } else {
                time = currentDate;
            }
            long time2 = time.getTime();
            // Example: an end time 90 seconds ahead gives 90 000 ms, counted down in 1000 ms
            // ticks.
            final long countDownTime = time2 - currentTime;
            if (currentTime < time2 || currentTime == time2) {
                // Cancels the running countdown first so two countdowns never write delayText or
                // the group state at once.
                if (dc != null) {
                    dc.cancel();
                    dc = null;
                }
                dc = new DelayCount(countDownTime, 1000, isClose);
                dc.start();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }
}
