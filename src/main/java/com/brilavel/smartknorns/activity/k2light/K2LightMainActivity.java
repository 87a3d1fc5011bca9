/*
 * Drives one smart bulb's control screen: on/off, colour temperature, brightness, four preset
 * modes, one saved custom setting, and a summary line for its timer and delay. Every command goes
 * through sendControlCmd, which compares the current Wi-Fi BSSID with the BSSID stored for this
 * bulb and sends either to LanService or to OpenfireService. Replies reach handleMessage on the
 * main thread, either directly from the services or through XmppConnectionEvent and doReceiveMsg,
 * and they update the views and the shared fields mDeviceStatus, hasSaveMode, mSaveCTP and
 * mSaveLUM. While the screen is resumed, a Handler polls the bulb status every
 * CHECK_TIME_INTERVAL, and a second task polls the timer info every 500 ms until it arrives. After
 * that, a java.util.Timer posts a summary refresh every 5 s and a countdown keeps the delay text
 * current.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.AddDelayMiniActivity;
import com.brilavel.smartknorns.activity.AuthDeviceListActivity;
import com.brilavel.smartknorns.activity.DelayMiniActivity;
import com.brilavel.smartknorns.activity.DeviceDetailActivity;
import com.brilavel.smartknorns.activity.DeviceDetailInfoActivity;
import com.brilavel.smartknorns.activity.TimerActivity;
import com.brilavel.smartknorns.activity.k2light.view.ColorPickerCircleView;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.biz.FirewareService;
import com.brilavel.smartknorns.biz.LanService;
import com.brilavel.smartknorns.biz.MinaService;
import com.brilavel.smartknorns.biz.OpenfireService;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.CountDownTimerUtil;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.Smart2GetInfoUtil;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.commonutil.WifiAdmin;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceInfoModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.database.model.TimerModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * mHandler is built with this class as its callback, so every service reply and summary tick ends
 * up in handleMessage on the main thread. The message is routed first by arg1 and then by what.
 */
public class K2LightMainActivity extends K2LightRootActivity implements Handler.Callback {
  private PopupWindow pop;

  /**
   * Fires MSG_UPDATE_TIMER_SETTING every 5 s. doTimerAndDelayAnimations replaces it, and onDestroy
   * cancels it.
   */
  private Timer mTimer;
  private TimerTask mTimerTask;

  /**
   * Countdown for the active delay. showTitle cancels the previous one before it starts a new one.
   */
  private DelayCount dc;

  private TextView scene_control_menu_edit;
  private TextView scene_control_menu_info;
  private TextView klight_time;
  private TextView klight_delay;
  private TextView device_share;
  private TextView create_group;

  private MinaService minaService;
  private OpenfireService mOpenfireService;
  private LanService mLanService;
  private FirewareService firewareService;

  private boolean isShow;
  private boolean isUpdate;
  /**
   * Recomputed before every request. It is false only when the stored bssid matches the current
   * Wi-Fi and the device has an IP; in that case requests go to LanService.
   */
  private boolean isLan = false;

  /**
   * Holds "open", "close" or "closed" after initView. The intent value may first carry a
   * "#ctp,lum,mode&saveCtp,saveLum" suffix, which initView strips.
   */
  private String mDeviceStatus;
  private String mDeviceMac;
  /**
   * BSSID stored for this bulb under the key "kbulb_lan#" + mac, compared with the live Wi-Fi
   * BSSID on each request.
   */
  private String bssid;

  private String mDeviceSoftVersion;
  private String mDeviceHardVersion;
  private String mDeviceSoftVersionNew;
  private String mDeviceSoftInfo = "";

  /**
   * Toggled on each 5 s tick while both a timer and a delay exist, so the one delay view
   * alternates between the two texts.
   */
  private boolean isTimerShow = true;
  /**
   * Checked by the 115 handler, so status replies that arrive while polling is stopped are
   * dropped.
   */
  private boolean isChecking;
  private boolean isDirect;
  /**
   * True once the bulb reports a saved custom setting. It decides whether the custom button
   * applies mode 6 or saves the current values.
   */
  private boolean hasSaveMode;
  /**
   * After the first 111 status reply has positioned the colour picker, later replies update only
   * the brightness.
   */
  private boolean isFirst = false;

  /**
   * Kelvin and brightness of the saved custom setting, stored as text. They stay null until the
   * bulb reports a save, and updateModeView("6") then leaves the views unchanged because
   * NumberUtils.isNumber(null) is false.
   */
  private String mSaveCTP;
  private String mSaveLUM;

  private String miniDelayStr;
  /**
   * Raw delay string from the device, in the form "time----state". Empty, null and "allen_close"
   * all count as no active delay.
   */
  private String delay;
  private String delayTime;
  private String delayState;
  private String delayText;

  private Handler timerHandler;
  /**
   * Nearest timer entry chosen by TimerUtil.getMinTime from the filtered timer list. The summary
   * text is built from its week, time and state.
   */
  private TimerModel tm;
  private boolean isGetVersionOk;
  /**
   * Set when timer info arrives (113 or 107). It stops checkTimerTask, unlocks the timer and delay
   * screens, and lets summary ticks render. onPause and the end of a countdown clear it.
   */
  private boolean isGetTimeOk;

  private ImageButton scene_control_menu;

  private WifiAdmin wifiAdmin;
  private DeviceModel mDeviceModel;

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
   * Updates the view before any reply comes back. Mode 1 sets the picker to 6500 K and the
   * brightness to 100%; modes 2–4 are handled the same way with their own presets in
   * updateModeView.
   */
  public void doMode1() {
    sendControlCmd(21, 8, "1");
    updateModeView("1");
  }

  public void doMode2() {
    sendControlCmd(21, 8, "2");
    updateModeView("2");
  }

  public void doMode3() {
    sendControlCmd(21, 8, "3");
    updateModeView("3");
  }

  public void doMode4() {
    sendControlCmd(21, 8, "4");
    updateModeView("4");
  }

  /**
   * Sends mode 5 without touching the views and always returns false. Only a reply routed to
   * updateModeView("5") produces the toast.
   */
  public boolean setDemoMode() {
    sendControlCmd(21, 8, "5");
    return false;
  }

  /**
   * Does nothing until a status has been received. Polling stops first so a poll reply arriving
   * before the bulb switches cannot redraw the old state. Polling restarts from the
   * MSG_SWITCH_BULB or 111 reply handlers.
   */
  public void doSwitchOff() {
    if (mDeviceStatus == null || "".equals(mDeviceStatus)) {
      return;
    }
    // 关闭轮询
    stopCheckStatus();
    sendControlCmd(18, 5, "close");
  }

  /**
   * Same guard and polling stop as doSwitchOff. The open state is drawn only when the
   * MSG_SWITCH_BULB or 111 reply arrives.
   */
  public void doSwitchOn() {
    if (mDeviceStatus == null || "".equals(mDeviceStatus)) {
      return;
    }
    // 关闭轮询
    stopCheckStatus();
    sendControlCmd(18, 5, "open");
  }

  public void doBack() {
    finish();
  }

  public void doShowMenu() {
    showPopMenu();
  }

  /**
   * With a saved setting, a short press applies it as mode 6. Without one, it saves the current
   * picker and seek bar values as the custom setting.
   */
  public void doSaveCustom() {
    if (hasSaveMode) {
      sendControlCmd(21, 8, "6");
    } else {
      String ctp = getBulbCtpRealValue(k2_light_color_picker.getColorValue());
      String lum = k2_light_seek_bar.getProgress() + "";
      saveCustomSetting(ctp, lum, "6");
    }
  }

  /**
   * Payload is "mode#ctp#lum". For example, mode "6", ctp "4000" and lum "80" produce "6#4000#80",
   * sent as command 22 to Openfire or 13 on the LAN.
   */
  private void saveCustomSetting(String ctp, String lum, String mode) {
    String saveValue = mode + "#" + ctp + "#" + lum;
    sendControlCmd(22, 13, saveValue);
  }

  /**
   * Called when the activity is first created.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_k2_light_main);

    StatusBarUtil.setColor(K2LightMainActivity.this, getResources().getColor(
        R.color.bamboo_green), 77);
    // Must run before initListener and initView, which use the injected views.
    ButterKnife.inject(this);
    wifiAdmin = new WifiAdmin(this);
    mHandler = new Handler(this);
    timerHandler = new Handler();
    initCommonHeader();
    // initData has to come first: it sets mDeviceMac, mDeviceStatus and the services that
    // initView, checkDeviceVersion and the bssid lookup below rely on.
    initData();
    initTopBar();
    initListener();
    initView();
    checkDeviceVersion();
    // Only an initial value. sendControlCmd and each check method overwrite it before they use it.
    this.isLan = NetUtil.isNetConnect();
    this.bssid = LocalInfoUtil.getValueFromSP(K2LightMainActivity.this,
        "kbulb_lan#" + mDeviceModel.getMac(), "kbulb_lan#" + mDeviceModel.getMac());
    checkBulbAllStatus();
  }

  /**
   * Starts from defaults of 4000 K and 80%. When there is no network connection, it overrides them
   * from the status suffix the caller passed in the intent.
   */
  private void initView() {
    updateCTPView("4000");
    updateLumView("80");
    scene_control_menu = (ImageButton) findViewById(R.id.scene_control_menu);
    initPop();

    // 非局域网模式下
    if (!NetUtil.isNetConnect()) {
      // Example: "open#4000,80,0&2700,20" gives ctp 4000, lum 80 and mode 0, so the picker and
      // seek bar are set directly. The part after "&" gives a saved setting of 2700 K at 20%.
      if (mDeviceStatus.split("#").length > 1) {
        String temp = mDeviceStatus.split("#")[1];
        String[] tempArr = temp.split("&");
        String ctp = tempArr[0].split(",")[0];
        String lum = tempArr[0].split(",")[1];
        String mode = tempArr[0].split(",")[2];

        if ("0".equals(mode)) {
          updateCTPView(ctp);
          updateLumView(lum);
        } else {
          updateModeView(mode);
        }

        if (tempArr.length == 1) {
          hasSaveMode = false;
          updateSaveView();
        } else {
          hasSaveMode = true;
          String[] tempArr2 = tempArr[1].split(",");
          this.mSaveCTP = tempArr2[0];
          this.mSaveLUM = tempArr2[1];
          updateSaveView();
        }

      } else {
        updateCTPView("4000");
        updateLumView("80");
      }
    }
    // Runs whether or not the network is connected, so "open#..." is always reduced to "open"
    // before it is persisted. mDeviceStatus has to be non-null here.
    mDeviceStatus = mDeviceStatus.split("#")[0];
    updateBulbStatus(mDeviceStatus);
  }

  private void initListener() {
    // Dragging only updates the preview and label. A command goes out once, from
    // onSelectColorFinish, when the drag ends.
    k2_light_color_picker.setOnSelectColorListener(new ColorPickerCircleView.OnSelectColorListener() {
      @Override
      public void onSelectColor(int[] rgb, float colorValue, boolean isChanged) {
        LogUtil.logMsg(K2LightMainActivity.this, "colorValue== colorValue== " + colorValue);

        // Any user change of colour leaves the current preset, so the mode label is hidden.
        if (isChanged) {
          k2_light_mode_text.setVisibility(View.GONE);
          k2_light_mode_layout.setVisibility(View.GONE);
        }

        k2_light_small_icon.setBackgroundColor(Color.argb(255, rgb[0], rgb[1], rgb[2]));

        // getBulbCtpRealValue maps the picker value to a kelvin string, and getCtpString formats
        // it for display. The two clamps below then snap the ends of the range.
        String ctpRealV = getBulbCtpRealValue(colorValue);
        LogUtil.logMsg(K2LightMainActivity.this, "colorValue ctpRealV== " + ctpRealV);
        ctpRealV = getCtpString(ctpRealV);
        LogUtil.logMsg(K2LightMainActivity.this, "colorValue ctpRealV22== " + ctpRealV);
        // 3189--3199 显示为 2700K，5151 及以上显示为 6500K
        if (Integer.parseInt(ctpRealV) >= 3189 && Integer.parseInt(ctpRealV) <= 3199) {
          ctpRealV = "2700";
        }
        if (Integer.parseInt(ctpRealV) >= 5151) {
          ctpRealV = "6500";
        }
        LogUtil.logMsg(K2LightMainActivity.this, "colorValue ctpRealV33== " + ctpRealV);
        // The K suffix is added before the comparison, so the label is rewritten only when the
        // displayed text actually changes.
        ctpRealV += "K\b";
        if (!ctpRealV.equals(k2_light_color_value1.getText().toString())) {
          k2_light_color_value1.setText(ctpRealV);
        }
      }

      @Override
      public void onSelectColorFinish(float colorValue) {
        // Uses the same end-of-range snapping as the label, but works on the unformatted kelvin
        // value. For example, 5200 is sent as "6500" and 3190 as "2700" (command 19 on Openfire, 6
        // on the LAN).
        String ctpRealV = getBulbCtpRealValue(colorValue);
        int ctpInt = Integer.parseInt(ctpRealV);
        if (ctpInt >= 5151) {
          ctpRealV = "6500";
        } else if (ctpInt >= 3189 && ctpInt <= 3199) {
          ctpRealV = "2700";
        }
        sendControlCmd(19, 6, ctpRealV);
      }
    });

    k2_light_seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // Brightness is sent once, when the finger lifts, not for every progress step.
        sendControlCmd(20, 7, seekBar.getProgress() + "");
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Keeps the minimum brightness at 1%. setProgress(1) triggers this callback again with
        // progress 1, and that call writes the "1%" label.
        if (progress == 0) {
          k2_light_seek_bar.setProgress(1);
          return;
        }
        k2_light_color_value2.setText(progress + "%");
        // Programmatic updates from updateLumView arrive with fromUser false, so the preset label
        // stays visible when a mode sets the brightness.
        if (fromUser) {
          k2_light_mode_text.setVisibility(View.GONE);
          k2_light_mode_layout.setVisibility(View.GONE);
        }
      }
    });

    // A long press overwrites an existing saved setting with the current values. Without a saved
    // setting it does nothing but still consumes the press.
    k2_light_custom.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        if (hasSaveMode) {
          String ctp = getBulbCtpRealValue(k2_light_color_picker.getColorValue());
          String lum = k2_light_seek_bar.getProgress() + "";
          saveCustomSetting(ctp, lum, "6");
        }
        return true;
      }
    });
  }

  /**
   * Converts a kelvin string to the picker's own value with getBulbCtpValue. Non-numeric input,
   * including null, is ignored.
   */
  private void updateCTPView(String str) {
    if (NumberUtils.isNumber(str)) {
      float angle = getBulbCtpValue(Float.parseFloat(str));
      k2_light_color_picker.setColorValue(angle);
      k2_light_color_picker.invalidate();
    }
  }

  private void updateLumView(String str) {
    if (NumberUtils.isNumber(str)) {
      // API 24 and above animate the move; older versions jump straight to the value.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        k2_light_seek_bar.setProgress(Integer.parseInt(str), true);
      } else {
        k2_light_seek_bar.setProgress(Integer.parseInt(str));
      }
    }
  }

  /**
   * Each preset sets both controls. 1 gives 100%/6500 K, 2 gives 1%/2700 K, 3 gives 80%/4000 K,
   * and 4 gives 20%/2700 K; each then returns with the mode label visible.
   */
  private void updateModeView(String str) {
    if (NumberUtils.isNumber(str)) {
      k2_light_mode_text.setVisibility(View.VISIBLE);
      k2_light_mode_layout.setVisibility(View.GONE);
      switch (Integer.parseInt(str)) {
        case 0:
          break;
        case 1:
          updateLumView("100");
          updateCTPView("6500");
          k2_light_mode_text.setText(getResources().getString(R.string.k2_light_bottom_mode11));
          return;
        case 2:
          updateLumView("1");
          updateCTPView("2700");
          k2_light_mode_text.setText(getResources().getString(R.string.k2_light_bottom_mode22));
          return;
        case 3:
          updateLumView("80");
          updateCTPView("4000");
          k2_light_mode_text.setText(getResources().getString(R.string.k2_light_bottom_mode33));
          return;
        case 4:
          updateLumView("20");
          updateCTPView("2700");
          k2_light_mode_text.setText(getResources().getString(R.string.k2_light_bottom_mode44));
          return;
        // Mode 5 only shows a toast. It returns with the label made visible but its text
        // unchanged.
        case 5:
          ToastUtils.showShort(this,
              getResources().getString(R.string.k2_light_bottom_mode55));
          return;
        // Mode 6 restores the saved kelvin and brightness. Like 0 and unknown modes, it then falls
        // through to hide the label.
        case 6:
          updateLumView(mSaveLUM);
          updateCTPView(mSaveCTP);
          break;
        default:
          break;
      }

      k2_light_mode_text.setVisibility(View.GONE);
      k2_light_mode_layout.setVisibility(View.GONE);
    }
  }

  /**
   * Keeps the shortcut entry and the device row in step with what the screen shows. Both "close"
   * and "closed" are stored on the shortcut as "closed".
   */
  private void updateBulbStatus(String bulbStatus) {
    // 两处保持开关灯状态同步
    ShortCutModel sc = ShortcutDao.getShortcutByMac(K2LightMainActivity.this, mDeviceMac);
    if ("open".equalsIgnoreCase(bulbStatus)) {
      StatusBarUtil.setColor(K2LightMainActivity.this, getResources().getColor(R.color.bamboo_green), 77);
      k2light_close_layout.setVisibility(View.INVISIBLE);
      k2light_open_layout.setVisibility(View.VISIBLE);
      k2_light_bottom.setVisibility(View.VISIBLE);
      sc.setIsOn("open");
    } else if ("close".equalsIgnoreCase(bulbStatus) || "closed".equalsIgnoreCase(bulbStatus)) {
      StatusBarUtil.setColor(K2LightMainActivity.this, getResources().getColor(R.color.k2lightc), 77);
      k2light_close_layout.setVisibility(View.VISIBLE);
      k2light_open_layout.setVisibility(View.INVISIBLE);
      k2_light_bottom.setVisibility(View.INVISIBLE);
      sc.setIsOn("closed");
    }
    // Runs for any status string. A value other than open or close leaves the views as they are
    // but is still written into mDeviceModel.
    ShortcutDao.updateShortcut(K2LightMainActivity.this, sc);
    mDeviceModel.setStatus(bulbStatus);
    DeviceDao.updateDevice(K2LightMainActivity.this, mDeviceModel);
  }

  private void initTopBar() {
    commen_top_bar.setBackgroundResource(R.color.bamboo_green);
    commonheadertitle.setTextColor(Color.WHITE);
    commonheadertitle.setText(getResources().getString(R.string.k2_light));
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
   * Toggles the menu. Example: with a screen 1080 px wide and a submenu 300 px wide, the x offset
   * passed to showAsDropDown is 1080 − 150 = 930.
   */
  private void showPopMenu() {
    if (pop.isShowing()) {
      pop.dismiss();
    } else {
      DisplayMetrics dm = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(dm);
      int minusX = (int) getResources().getDimension(
          R.dimen.scene_control_submenu_width) / 2;
      int Xpos = dm.widthPixels - minusX;

      int y_offset_pos = (int) getResources().getDimension(
          R.dimen.scene_control_submenu_y);

      pop.showAsDropDown(scene_control_menu, Xpos, y_offset_pos);
    }
  }

  /**
   * Builds the popup once. Afterwards it is only shown and dismissed.
   */
  private void initPop() {
    LayoutInflater mLayoutInflater = getLayoutInflater();
    View popupWindow = mLayoutInflater
        .inflate(R.layout.scene_control_menu, null);

    // Every separator is hidden first; the one after the share item is shown again further down.
    popupWindow.findViewById(R.id.after_share)
        .setVisibility(View.GONE);
    popupWindow.findViewById(R.id.after_auto)
        .setVisibility(View.GONE);
    popupWindow.findViewById(R.id.after_qr)
        .setVisibility(View.GONE);
    popupWindow.findViewById(R.id.after_ddinfo)
        .setVisibility(View.GONE);
    popupWindow.findViewById(R.id.update_line)
        .setVisibility(View.GONE);

    // This item is labelled with ddinfo_menu_update and opens the rename dialog. The item found by
    // id scene_control_menu_update is labelled ddinfo_name_title and opens device info.
    scene_control_menu_edit = (TextView) popupWindow
        .findViewById(R.id.scene_control_menu_edit);
    scene_control_menu_edit.setText(getResources().getString(
        R.string.ddinfo_menu_update));
    scene_control_menu_edit.setClickable(true);
    scene_control_menu_edit.setFocusable(true);

    klight_time = (TextView) popupWindow
        .findViewById(R.id.klight_time);
    klight_time.setClickable(true);
    klight_time.setFocusable(true);
    klight_time.setVisibility(View.VISIBLE);
    popupWindow.findViewById(R.id.klight_time_title)
        .setVisibility(View.VISIBLE);

    klight_delay = (TextView) popupWindow
        .findViewById(R.id.klight_delay);
    klight_delay.setClickable(true);
    klight_delay.setFocusable(true);
    klight_delay.setVisibility(View.VISIBLE);
    popupWindow.findViewById(R.id.klight_delay_title)
        .setVisibility(View.VISIBLE);

    scene_control_menu_info = (TextView) popupWindow
        .findViewById(R.id.scene_control_menu_update);
    scene_control_menu_info.setText(getResources().getString(
        R.string.ddinfo_name_title));

    scene_control_menu_info.setClickable(true);
    scene_control_menu_info.setFocusable(true);

    device_share = (TextView) popupWindow.findViewById(R.id.device_share);
    device_share.setClickable(true);
    device_share.setFocusable(true);
    device_share.setVisibility(View.VISIBLE);
    popupWindow.findViewById(R.id.after_share)
        .setVisibility(View.VISIBLE);

    create_group = (TextView) popupWindow.findViewById(R.id.create_group);
    create_group.setClickable(true);
    create_group.setFocusable(true);
    create_group.setVisibility(View.VISIBLE);

    // With max at 0, each icon's bounds are exactly its minimum width and height.
    int max = 0;
    Drawable _drawable_hz = getResources().getDrawable(
        R.drawable.zigbee_node_info);
    _drawable_hz.setBounds(0, 0, max + _drawable_hz.getMinimumWidth(),
        max + _drawable_hz.getMinimumHeight());
    scene_control_menu_info.setCompoundDrawables(_drawable_hz, null, null,
        null);

    Drawable _drawable_hz2 = getResources().getDrawable(
        R.drawable.modification_name_icon);
    _drawable_hz2.setBounds(0, 0, max + _drawable_hz2.getMinimumWidth(),
        max + _drawable_hz2.getMinimumHeight());
    scene_control_menu_edit.setCompoundDrawables(_drawable_hz2, null, null,
        null);

    Drawable _drawable_hz3 = getResources().getDrawable(
        R.drawable.menu_share);
    _drawable_hz3.setBounds(0, 0, max + _drawable_hz3.getMinimumWidth(),
        max + _drawable_hz3.getMinimumHeight());
    device_share.setCompoundDrawables(_drawable_hz3, null, null, null);

    pop = new PopupWindow(popupWindow,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, true);
    // A non-null background is set here together with setOutsideTouchable(true).
    pop.setBackgroundDrawable(new BitmapDrawable());
    // touch other location, can dismiss
    pop.setOutsideTouchable(true);
    pop.setFocusable(true);

    scene_control_menu_edit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        cancelPopWindow();
        modifyName();
      }
    });

    // This is the only item that dismisses the popup after starting its action rather than before.
    scene_control_menu_info.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showDeviceInfo();
        cancelPopWindow();
      }
    });

    device_share.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        cancelPopWindow();
        shareDevice();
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
    create_group.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        cancelPopWindow();
        createKBulbGroup();
      }
    });
  }

  /**
   * "groupMac" is the literal text "null", and bssid is the Wi-Fi the phone is on at the moment of
   * the tap.
   */
  private void createKBulbGroup() {
    Intent myIntent = new Intent();
    myIntent.putExtra("groupMac", "null");
    myIntent.putExtra("bssid", wifiAdmin.getBSSID());
    myIntent.putExtra("pwd", mDeviceModel.getPassword());
    myIntent.setClass(K2LightMainActivity.this, K2LightCreateGroupActivity.class);
    this.startActivity(myIntent);
  }

  /**
   * Until timer info has arrived, a tap only requests it again and asks the user to wait.
   */
  private void setDelay() {
    if (!isGetTimeOk) {
      checkBulbTimer();
      AlertUtil.nomalAlert(getResources().getString(R.string.title_alert),
          getResources().getString(R.string.ddinfo_get_wait),
          K2LightMainActivity.this);
      return;
    }

    Bundle bundle = new Bundle();
    bundle.putString("relayType", "");
    bundle.putString("mac", mDeviceMac);
    bundle.putString("pwd", mDeviceModel.getPassword());
    bundle.putString("miniDelayStr", miniDelayStr);
    // With no delay, the add screen opens with default values: open after 10, close after 30, both
    // enabled. Any other value, including "allen_close", opens the existing-delay screen.
    if (delay == null || "".equals(delay)) {
      bundle.putString("delay_open_time_value", "10");
      bundle.putString("delay_close_time_value", "30");
      bundle.putBoolean("openState", true);
      bundle.putBoolean("closeState", true);
      bundle.putBoolean("isOpenUp", true);
      bundle.putString("delay_repeat_value", "永不");
      Intent myIntent = new Intent();
      myIntent.setClass(this, AddDelayMiniActivity.class);
      myIntent.putExtras(bundle);
      startActivity(myIntent);
    } else {
      Intent myIntent = new Intent();
      myIntent.setClass(this, DelayMiniActivity.class);
      myIntent.putExtras(bundle);
      startActivity(myIntent);
    }
  }

  /**
   * Same wait-for-timer-info guard as setDelay.
   */
  private void setTimer() {
    if (!isGetTimeOk) {
      checkBulbTimer();
      AlertUtil.nomalAlert(getResources().getString(R.string.title_alert),
          getResources().getString(R.string.ddinfo_get_wait),
          K2LightMainActivity.this);
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putString("fastFlag", "ok");
    bundle.putString("type", "timer");
    // Passes the list filtered in handleTimerSetting as entries keyed "0", "1", … together with
    // their count.
    bundle.putInt("num", DeviceDetailActivity.timeList.length);
    bundle.putString("mac", mDeviceMac);
    bundle.putString("pwd", mDeviceModel.getPassword());
    bundle.putBoolean("isDirect", false);
    bundle.putString("relayType", "");
    for (int i = 0; i < DeviceDetailActivity.timeList.length; i++) {
      bundle.putString(Integer.toString(i), DeviceDetailActivity.timeList[i]);
    }
    Intent intent = new Intent(this, TimerActivity.class);
    intent.putExtras(bundle);
    startActivity(intent);
  }

  /**
   * removeCallbacks drops every pending post of checkStatusTask, so polling fully stops until the
   * next startCheckStatus.
   */
  private void stopCheckStatus() {
    isChecking = false;
    timerHandler.removeCallbacks(checkStatusTask);
  }

  /**
   * Posts one more run after timeout ms without cancelling earlier posts. checkStatusTask then
   * keeps the loop going by calling this again itself.
   */
  private void startCheckStatus(long timeout) {
    isChecking = true;
    timerHandler.postDelayed(checkStatusTask, timeout);
  }

  /**
   * getExtras must be non-null, since it is read without a check. The four services are created
   * only when the device exists in the database; otherwise every request below is silently
   * skipped.
   */
  private void initData() {
    Bundle bundle = this.getIntent().getExtras();
    this.mDeviceMac = bundle.getString("mac");
    this.mDeviceStatus = bundle.getString("isOpen");
    if (this.mDeviceMac != null) {
      // isDirect may be computed again from the stored model's mac just below. A true result from
      // either check is kept.
      isDirect = DataUtil.isDirect(K2LightMainActivity.this, mDeviceMac);
      mDeviceModel = DeviceDao.getDeviceByMac(
          K2LightMainActivity.this, mDeviceMac);
      if (mDeviceModel != null) {
        if (DataUtil.isDirect(K2LightMainActivity.this,
            mDeviceModel.getMac())) {
          isDirect = true;
        }
        // 初始化四个连接池
        mOpenfireService = new OpenfireService(K2LightMainActivity.this,
            phoneMac, mDeviceModel);
        minaService = new MinaService(K2LightMainActivity.this, mHandler, mDeviceModel);
        mLanService = new LanService(K2LightMainActivity.this, mHandler, mDeviceModel);
        firewareService = new FirewareService(K2LightMainActivity.this, mDeviceModel,
            phoneMac, mHandler);
      }
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  /**
   * Also runs directly from the rename dialog's dismiss listener. Each call re-reads the name and
   * posts another full status check, timer check and polling run.
   */
  @Override
  protected void onResume() {
    super.onResume();
    wifiAdmin.updateWifi();
    // Shows the "getting" text until the first summary tick replaces it.
    k2_light_timer_text.setText(getResources().getString(R.string.ddinfo_get));
    if (mDeviceMac != null) {
      mDeviceModel = DeviceDao.getDeviceByMac(
          K2LightMainActivity.this, mDeviceMac);
      if (mDeviceModel != null) {
        if (mDeviceModel.getName() != null) {
          commonheadertitle.setText(mDeviceModel.getName());
          k2_light_close_title.setText(mDeviceModel.getName());
        }
      }
    }

    // A full status request 1 s after the screen resumes (mina 30 or LAN 106).
    timerHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        checkBulbAllStatus();
      }
    }, 1000);

    timerHandler.postDelayed(checkTimerTask, 500);
    startCheckStatus(CHECK_TIME_INTERVAL);
  }

  /**
   * Each run picks the route the same way sendControlCmd does, sends one status request, and
   * reschedules itself.
   */
  private Runnable checkStatusTask = new Runnable() {
    @Override
    public void run() {
      wifiAdmin.updateWifi();
      // mDeviceModel.getIp() must be non-null, as in every other route check.
      if (bssid != null && bssid.equals(wifiAdmin.getBSSID()) && !mDeviceModel.getIp().isEmpty()) {
        isLan = false;
      } else {
        isLan = true;
      }
      if (isLan) {
        if (minaService != null) {
          minaService.requestMina(15);
        }
      } else {
        if (mLanService != null) {
          mLanService.requestLan(106, null);
        }
      }
      startCheckStatus(CHECK_TIME_INTERVAL);
    }
  };

  // 开启轮询线程
  private Runnable checkTimerTask = new Runnable() {
    @Override
    public void run() {
      // 查看延时或定时
      if (isGetTimeOk) {
        return;
      }
      // Asks for the timer info and retries every 500 ms until a 113 or 107 reply sets
      // isGetTimeOk.
      checkBulbTimer();
      timerHandler.postDelayed(checkTimerTask, 500);
    }
  };

  @Override
  protected void onPause() {
    // Polling stops here. The Timer driving MSG_UPDATE_TIMER_SETTING and the countdown keep
    // running until onDestroy.
    this.isGetTimeOk = false;
    // Clearing isGetTimeOk also makes MSG_UPDATE_TIMER_SETTING ticks skip while paused, and the
    // next onResume fetches fresh timer info.
    if (this.k2_light_timer_text != null) {
      this.k2_light_timer_text.setText("");
    }
    if (this.k2_light_delay_text != null) {
      this.k2_light_delay_text.setText("");
    }
    stopCheckStatus();
    super.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    // Frees the picker's bitmap; the picker is not drawn again after this.
    k2_light_color_picker.recycleBitMap();
    if (dc != null) {
      dc.cancel();
      dc = null;
    }
    // Removes every pending post on timerHandler: polling, timer checks, and the delayed restart
    // queued by DelayCount.onFinish.
    timerHandler.removeCallbacksAndMessages(null);
    if (this.mTimer != null) {
      this.mTimer.cancel();
      this.mTimer = null;
    }
    if (this.mTimerTask != null) {
      this.mTimerTask.cancel();
      this.mTimerTask = null;
    }
    super.onDestroy();
  }

  @Override
  public void doReceive(Intent intent) {
  }

  @Override
  public void XmppConnectionEvent(XmppConnectionEvent event) {
    // XMPP replies go through the same string routing as the other sources.
    String msg = event.msg;
    doReceiveMsg(msg);
  }

  /**
   * Routing order matters. Replies containing "%set#" become MSG_SET_BULB, plain "kback"
   * replies become MSG_SWITCH_BULB, and save replies become MSG_SAVE_BULB_SETTING. A save reply
   * that also contains "%set#" is handled as MSG_SET_BULB.
   */
  private void doReceiveMsg(String msg) {
    // A "%retry%" reply is checked first, so it is reported even if it also ends with "kback".
    // Messages that neither contain "%retry%" nor end with "kback" are ignored.
    if (msg == null) {
      return;
    }
    // 错误编码
    if (msg.contains("%retry%")) {
      Message message = mHandler.obtainMessage();
      message.what = MSG_DEVICE_RETRY;
      message.obj = msg;
      mHandler.sendMessage(message);
    } else if (msg.endsWith("kback") && msg.contains("%set#")) {
      Message message = mHandler.obtainMessage();
      message.what = MSG_SET_BULB;
      message.obj = msg;
      mHandler.sendMessage(message);
    } else if (msg.endsWith("kback") && !msg.contains("%set#") && !msg.contains("save")) {
      Message message = mHandler.obtainMessage();
      message.what = MSG_SWITCH_BULB;
      message.obj = msg;
      mHandler.sendMessage(message);
    } else if (msg.endsWith("kback") && msg.contains("save")) {
      Message message = mHandler.obtainMessage();
      message.what = MSG_SAVE_BULB_SETTING;
      message.obj = msg;
      mHandler.sendMessage(message);
    }
  }

  /**
   * Timer info request: mina 14 when isLan is true, LAN 102 otherwise. The reply sets isGetTimeOk.
   */
  private void checkBulbTimer() {
    wifiAdmin.updateWifi();
    if (bssid != null && bssid.equals(wifiAdmin.getBSSID()) && !mDeviceModel.getIp().isEmpty()) {
      isLan = false;
    } else {
      isLan = true;
    }
    if (isLan) {
      if (minaService != null) {
        minaService.requestMina(14);
      }
    } else {
      if (mLanService != null) {
        mLanService.requestLan(102, "");
      }
    }
  }

  /**
   * Full status request. Over the LAN it uses the same command 106 as the polling task.
   */
  private void checkBulbAllStatus() {
    wifiAdmin.updateWifi();
    if (bssid != null && bssid.equals(wifiAdmin.getBSSID()) && !mDeviceModel.getIp().isEmpty()) {
      isLan = false;
    } else {
      isLan = true;
    }
    if (isLan) {
      if (minaService != null) {
        minaService.requestMina(30);
      }
    } else {
      if (mLanService != null) {
        mLanService.requestLan(106, null);
      }
    }
  }

  /**
   * The dialog receives the current name and mac. Its dismiss listener calls onResume so the
   * header and closed-state title show the new name.
   */
  private void modifyName() {
    Bundle bundle = new Bundle();
    bundle.putString("name", mDeviceModel.getName());
    bundle.putString("title", mDeviceMac);
    bundle.putString("type", "deviceInfo");
    RenameDialog dialog = new RenameDialog(this);
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        // 返回显示名字
        K2LightMainActivity.this.onResume();
      }
    });
    dialog.setBundle(bundle);
    dialog.show();
  }

  /**
   * Until the firmware reply (10006) or offline timer info has set isGetVersionOk, a tap only
   * requests the version again and asks the user to wait.
   */
  private void showDeviceInfo() {
    if (!isGetVersionOk) {
      checkDeviceVersion();
      AlertUtil.nomalAlert(getResources().getString(R.string.title_alert),
          getResources().getString(R.string.ddinfo_get_wait),
          K2LightMainActivity.this);
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putString("mac", mDeviceMac);
    bundle.putString("pwd", mDeviceModel.getPassword());
    bundle.putString("ddinfo_name", mDeviceModel.getName());
    bundle.putString("softV", mDeviceSoftVersion);
    bundle.putString("hardV", mDeviceHardVersion);
    bundle.putString("softNew", mDeviceSoftVersionNew);
    bundle.putString("softInfo", mDeviceSoftInfo);
    bundle.putBoolean("isUpdate", isUpdate);
    bundle.putBoolean("isShow", isShow);
    bundle.putBoolean("hasBattery", false);
    bundle.putBoolean("isDirect", false);
    Intent intent = new Intent(this, DeviceDetailInfoActivity.class);
    intent.putExtras(bundle);
    // isDirect is passed as false here regardless of the isDirect field.
    startActivityForResult(intent, 2020);
  }

  private void shareDevice() {
    if (pop.isShowing()) {
      pop.dismiss();
    }
    Bundle bundle = new Bundle();
    bundle.putString("devicemac", mDeviceModel.getMac());
    bundle.putString("flag", mDeviceModel.getVersion() + "");
    Intent intent = new Intent();
    intent.setClass(this, AuthDeviceListActivity.class);
    intent.putExtras(bundle);
    startActivity(intent);
  }

  /**
   * Sends the firmware version query only once per screen: after a 10006 reply, isGetVersionOk
   * blocks further queries.
   */
  private void checkDeviceVersion() {
    if (!isGetVersionOk) {
      if (firewareService != null) {
        firewareService.checkDeviceVersion();
      }
    }
  }

  private void cancelPopWindow() {
    if (pop != null && pop.isShowing()) {
      pop.dismiss();
    }
  }

  @Override
  public void initHongMiHeader() {
  }

  @Override
  public boolean handleMessage(Message msg) {
    LogUtil.logMsg(null, "handleMessage== " + msg.obj);
    // Replies are "%"-separated, and field 3 carries the payload. The arg1 switch breaks rather
    // than returns, so the message then also goes through the what switch.
    switch (msg.arg1) {
      // mina
      case 111:
        String str = (String) msg.obj;
        if (str == null) {
          return false;
        }
        if (str.contains("retry")) {
          Toast.makeText(K2LightMainActivity.this,
              getResources().getString(R.string.device_has_been_reset_248), Toast.LENGTH_LONG)
              .show();
          return false;
        }
        // 成功执行
        String[] arr1 = str.split("%");
        // Only replies ending in "%kback" are acted on. Within them, "%set#" is checked before
        // "%save", and anything else is treated as a status reply.
        if (str.endsWith("%kback")) {
          if (str.contains("%set#")) {
            // From the set branch, only a confirmed switch to mode 6 updates the views here. Other
            // set replies are left to the MSG_SET_BULB path.
            String[] tempText = arr1[3].split("#");
            String type = tempText[1];
            String value = tempText[2];
            if ("mode".equals(type)) {
              if ("6".equals(value)) {
                updateModeView(value);
              }
            }
          } else if (str.contains("%save")) {
            // 保存成功
            parseSaveBulbSettingMsg(arr1[3]);
            if (!hasSaveMode) {
              AlertUtil.nomalAlert(
                  getResources().getString(R.string.k2_light_save_success_title),
                  getResources().getString(R.string.k2_light_save_success_content),
                  K2LightMainActivity.this);
              hasSaveMode = true;
              updateSaveView();
            } else {
              ToastUtils.showShort(K2LightMainActivity.this,
                  getResources().getString(R.string.k2_light_save_success_again));
            }
          } else {
            // Example payload "open#4000,80,0&2700,20": the status is open, mode 0 sets the
            // brightness to 80% (and the kelvin only on the first reply), and "2700,20" becomes
            // the saved setting.
            if (arr1[3].split("#").length > 1) {
              // 存在联合发送非ok字符情况
              String temp = arr1[3];
              String[] tempArr = temp.split("#");
              mDeviceStatus = tempArr[0];
              temp = tempArr[1];
              tempArr = temp.split("&");
              String ctp = tempArr[0].split(",")[0];
              String lum = tempArr[0].split(",")[1];
              String mode = tempArr[0].split(",")[2];
              if ("0".equals(mode)) {
                if (!this.isFirst) {
                  this.isFirst = true;
                  updateCTPView(ctp);
                }
                updateLumView(lum);
              } else {
                updateModeView(mode);
              }
              if (tempArr.length == 1) {
                hasSaveMode = false;
                updateSaveView();
              } else {
                hasSaveMode = true;
                String[] tempArr2 = tempArr[1].split(",");
                this.mSaveCTP = tempArr2[0];
                this.mSaveLUM = tempArr2[1];
                updateSaveView();
              }
            } else {
              // A plain status such as "open" is the reply to a switch command, so polling, which
              // the switch stopped, is restarted here.
              mDeviceStatus = arr1[3];
              // 开启轮询
              startCheckStatus(CHECK_TIME_INTERVAL);
            }
            updateBulbStatus(mDeviceStatus);
          }
        }
        break;
      // mina
      case 113:
        // Set before parsing, so even a null DeviceInfoModel stops the 500 ms timer polling.
        isGetTimeOk = true;
        if (handleTimerSetting((DeviceInfoModel) msg.obj)) {
          return false;
        }
        break;
    }

    switch (msg.what) {
      case 107:
        String timerMsg = (String) msg.obj;
        // Replies without "check#" are not timer info. They are consumed here and go no further.
        if (!timerMsg.contains("check#")) {
          return true;
        }
        isGetTimeOk = true;
        if (handleTimerSetting(Smart2GetInfoUtil.getMiniSmart2Info(timerMsg, isDirect, mDeviceModel))) {
          return true;
        }
        break;
      // fireware
      case 10006:
        // Each of the four version keys must be present, since toString is called on them without
        // a check. isShow switches the menu and header icons to their red-dot versions.
        Map<String, Object> oldVersionMap = (Map<String, Object>) msg.obj;
        mDeviceSoftVersion = oldVersionMap.get("softwareolde")
            .toString();
        mDeviceHardVersion = oldVersionMap.get("hardware")
            .toString();
        mDeviceSoftVersionNew = oldVersionMap.get("softwarenew")
            .toString();
        mDeviceSoftInfo = oldVersionMap.get("versioncontent")
            .toString();
        isUpdate = (Boolean) oldVersionMap.get("isUpdate");
        isShow = (Boolean) oldVersionMap.get("isShow");
        if (isShow) {
          Drawable _drawable_hz = getResources().getDrawable(
              R.drawable.zigbee_node_info_red);
          _drawable_hz.setBounds(0, 0,
              _drawable_hz.getMinimumWidth(),
              _drawable_hz.getMinimumHeight());
          scene_control_menu_info.setCompoundDrawables(_drawable_hz, null,
              null, null);
          commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_dotsred_drawable);
        } else {
          Drawable _drawable_hz = getResources().getDrawable(
              R.drawable.zigbee_node_info);
          _drawable_hz.setBounds(0, 0,
              _drawable_hz.getMinimumWidth(),
              _drawable_hz.getMinimumHeight());
          scene_control_menu_info.setCompoundDrawables(_drawable_hz, null,
              null, null);
          commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_dots_drawable);
        }

        isGetVersionOk = true;
        break;
      // Runs every 5 s from mTimer. It shows the timer summary, the delay countdown, or both
      // alternating in the delay view.
      case MSG_UPDATE_TIMER_SETTING:
        // set timer
        if (!isGetTimeOk) {
          break;
        }
        k2_light_timer_text.setText("");
        String timerStr = "";
        if (tm != null && tm.getWeek() != null && !"".equals(tm.getWeek())) {
          timerStr = getResources().getString(R.string.scene_control_clock)
              + ": " + tm.getWeek() + " "
              + tm.getTime() + " " + tm.getState();
        }
        // With a timer entry and no active delay, the timer text is shown. It is empty when the
        // entry has no week.
        if (tm != null) {
          if (this.delay != null && !"".equals(this.delay)
              && !"allen_close".equals(this.delay)) {

          } else {
            k2_light_timer_text.setVisibility(View.VISIBLE);
            k2_light_delay_text.setVisibility(View.GONE);
            k2_light_timer_text.setText(timerStr);
          }
        }
        // With no usable timer and a delay that is not "allen_close", only the countdown text is
        // shown.
        if (tm == null || tm.getWeek() == null || "".equals(tm.getWeek())) {

          if (this.delay != null && !"allen_close".equals(this.delay)) {
            k2_light_delay_text.setVisibility(View.VISIBLE);
            k2_light_timer_text.setVisibility(View.GONE);
            k2_light_delay_text.setText(this.delayText);
          }
        }
        if (tm != null && tm.getWeek() != null
            && !"".equals(tm.getWeek())) {
          // With both present, consecutive ticks alternate. If isTimerShow starts true, the first
          // tick shows the delay text and the next shows the timer text, each 5 s apart.
          if (delay != null && !"".equals(delay) && !"".equals(this.delayText)
              && !"allen_close".equals(this.delay)) {
            if (isTimerShow) {
              isTimerShow = false;
            } else {
              isTimerShow = true;
            }

            k2_light_timer_text.setVisibility(View.GONE);
            k2_light_delay_text.setVisibility(View.VISIBLE);
            k2_light_delay_text.setText(isTimerShow ? timerStr
                : this.delayText);
          }
        }
        break;
      case MSG_DEVICE_RETRY:
        ToastUtils.showShort(K2LightMainActivity.this,
            getResources().getString(R.string.device_has_been_reset_248));
        break;
      // Payload field 3 is the new status. Polling, stopped by doSwitchOn or doSwitchOff, starts
      // again.
      case MSG_SWITCH_BULB:
        // 执行成功
        String msgStr = (String) msg.obj;
        if (msgStr != null) {
          String[] arrStatus = msgStr.split("%");
          mDeviceStatus = arrStatus[3];
          updateBulbStatus(mDeviceStatus);
          startCheckStatus(CHECK_TIME_INTERVAL);
        }
        break;
      case 115:
        String statusMsg = (String) msg.obj;
        // Polling replies that arrive after stopCheckStatus are consumed without use, so a switch
        // in progress is not redrawn from an older status.
        if (!isChecking) {
          return true;
        }
        if (statusMsg != null) {
          String[] arr = statusMsg.split("%");
          mDeviceStatus = arr[3];
          updateBulbStatus(mDeviceStatus);
        }
        break;
      case 130:
        // Payload is "ctp,lum,mode" with an optional "&saveCtp,saveLum" and no status prefix. For
        // example, "3000,50,2" applies preset 2 and clears hasSaveMode because no "&" is present.
        String[] arrTemp = ((String) msg.obj).split("%");
        String payload = arrTemp[3];
        String[] tempArr = payload.split("&");
        String[] tempArr2 = tempArr[0].split(",");
        if ("0".equals(tempArr2[2])) {
          updateCTPView(tempArr2[0]);
          updateLumView(tempArr2[1]);
        } else {
          updateModeView(tempArr2[2]);
        }

        if (tempArr.length == 1) {
          hasSaveMode = false;
          updateSaveView();
        } else {
          hasSaveMode = true;
          String[] tempArr3 = tempArr[1].split(",");
          this.mSaveCTP = tempArr3[0];
          this.mSaveLUM = tempArr3[1];
          updateSaveView();
        }
        break;
      case MSG_SAVE_BULB_SETTING:
        // A first save shows a dialog and switches the custom icon. Later saves only show a toast.
        parseSaveBulbSettingMsg(((String) msg.obj).split("%")[3]);
        if (!hasSaveMode) {
          AlertUtil.nomalAlert(
              getResources().getString(R.string.k2_light_save_success_title),
              getResources().getString(R.string.k2_light_save_success_content),
              K2LightMainActivity.this);
          hasSaveMode = true;
          updateSaveView();
        } else {
          ToastUtils.showShort(K2LightMainActivity.this,
              getResources().getString(R.string.k2_light_save_success_again));
        }
        break;
      case MSG_SET_BULB:
        // Payload "set#type#value". For example, "set#lum#40" moves the seek bar to 40%, while an
        // unknown type is ignored.
        String[] tempArr3 = ((String) msg.obj).split("%")[3].split("#");
        String type = tempArr3[1];
        String value = tempArr3[2];
        if ("ctp".equals(type)) {
          updateCTPView(value);
        } else if ("lum".equals(type)) {
          updateLumView(value);
        } else if ("mode".equals(type)) {
          updateModeView(value);
        }
        break;
    }

    // Returning false leaves the message unconsumed for the Handler.
    return false;
  }

  /**
   * Takes the kelvin and brightness from fields 2 and 3 of the "#"-separated save payload, so at
   * least four fields are needed.
   */
  private void parseSaveBulbSettingMsg(String str) {
    String[] tempArr = str.split("#");
    this.mSaveCTP = tempArr[2];
    this.mSaveLUM = tempArr[3];
  }

  private void updateSaveView() {
    if (hasSaveMode) {
      Drawable drawable = getResources().getDrawable(R.drawable.selector_k2_light_custom);
      drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
      k2_light_custom.setCompoundDrawables(null, drawable, null, null);
    } else {
      Drawable drawable = getResources().getDrawable(R.drawable.selector_k2_light_custom_default);
      drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
      k2_light_custom.setCompoundDrawables(null, drawable, null, null);
    }
  }

  /**
   * Each control action has two codes: openfireMethodCmd for the Openfire route and lanCmd for the
   * LAN route. Only one of them is used per call.
   */
  private void sendControlCmd(int openfireMethodCmd, int lanCmd, String modeValue) {
    wifiAdmin.updateWifi();
    // Example: the stored bssid equals the current BSSID and the device IP is non-empty, so isLan
    // is false and the command goes out through LanService with lanCmd.
    if (bssid != null && bssid.equals(wifiAdmin.getBSSID()) && !mDeviceModel.getIp().isEmpty()) {
      isLan = false;
    } else {
      isLan = true;
    }
    if (isLan) {
      if (mOpenfireService != null) {
        mOpenfireService.requestOpenfire(openfireMethodCmd, modeValue);
      }
    } else {
      if (mLanService != null) {
        mLanService.requestLan(lanCmd, modeValue);
      }
    }
  }

  /**
   * Returns true only for a null model. Callers use that to stop handling; a parsed model always
   * returns false.
   */
  private boolean handleTimerSetting(DeviceInfoModel di) {
    if (di == null) {
      return true;
    }
    // Without a network connection no firmware check arrives, so the version fields are filled
    // from the device reply and showDeviceInfo can open.
    if (!NetUtil.isNetConnect()) {
      isGetVersionOk = true;
      mDeviceSoftVersion = di.getSoftV();
      mDeviceHardVersion = di.getHardV();
      mDeviceSoftVersionNew = mDeviceSoftVersion;
      isUpdate = false;
    }
    miniDelayStr = di.getMiniDelayStr();
    DeviceDetailActivity.timeLength = di.getTimerListLength();
    DeviceDetailActivity.timeList = di.getTimerList();

    List<String> tempTimes = new ArrayList<>();
    for (int i = 0; i < DeviceDetailActivity.timeList.length; i++) {
      // Drops null entries and entries tagged with any of the listed markers, so those never reach
      // the summary, the nearest-time pick, or TimerActivity.
      if (DeviceDetailActivity.timeList[i] == null
          || DeviceDetailActivity.timeList[i].contains("#1024#")
          || DeviceDetailActivity.timeList[i].contains("#1025#")
          || DeviceDetailActivity.timeList[i].contains("#1125#")
          || DeviceDetailActivity.timeList[i].contains("#1225#")
          || DeviceDetailActivity.timeList[i].contains("#1029#")
          || DeviceDetailActivity.timeList[i].contains("#1129#")
          || DeviceDetailActivity.timeList[i].contains("#2000#")) {
        continue;
      }
      tempTimes.add(DeviceDetailActivity.timeList[i]);
    }
    // The filtered list and its count go back into DeviceDetailActivity's static fields, where
    // setTimer reads them.
    DeviceDetailActivity.timeList = tempTimes.toArray(new String[tempTimes.size()]);
    DeviceDetailActivity.timeLength = DeviceDetailActivity.timeList.length;
    delay = di.getDelayTime();
    if (delay != null && !"".equals(delay) && !"allen_close".equals(delay)) {
      // Example: "2024-01-01-12:05:30----y" gives a target time of 12:05:30 and state "y", which
      // means the bulb opens when the countdown ends.
      delayTime = delay.split("----")[0];
      delayState = delay.split("----")[1];
    }
    // Picks the nearest entry from the filtered list before the summary ticks start.
    tm = TimerUtil.getMinTime(DeviceDetailActivity.timeList);
    if (delay != null && !"".equals(delay) && !"allen_close".equals(delay)) {
      showTitle(delayTime, delayState);
    } else {
      k2_light_delay_text.setText("");
    }
    doTimerAndDelayAnimations();
    return false;
  }

  /**
   * Cancels any earlier Timer and task, so only one 5 s refresh loop runs. The first tick fires
   * right away.
   */
  private void doTimerAndDelayAnimations() {
    if (this.mTimer != null) {
      this.mTimer.cancel();
      this.mTimer = null;
    }
    if (this.mTimerTask != null) {
      this.mTimerTask.cancel();
      this.mTimerTask = null;
    }
    if (this.mTimer == null) {
      this.mTimer = new Timer();
    }

    if (this.mTimerTask == null) {
      this.mTimerTask = new TimerTask() {
        @Override
        public void run() {
          infoThread();
        }
      };
    }

    if ((this.mTimer != null) && (this.mTimerTask != null))
      this.mTimer.schedule(this.mTimerTask, 0, 5000);
  }

  /**
   * Runs on the Timer thread and only posts a message, so all view work happens in handleMessage
   * on the main thread.
   */
  private void infoThread() {
    Message message = Message.obtain();
    message.what = MSG_UPDATE_TIMER_SETTING;
    mHandler.sendMessage(message);
  }

  /**
   * Starts a countdown to delayTime in the format "yyyy-MM-dd-HH:mm:ss". An empty delayTime gives
   * a zero-length countdown, and a time already past starts nothing.
   */
  private void showTitle(String delayTime, String state) {
    final SimpleDateFormat sdf = new SimpleDateFormat(
        "yyyy-MM-dd-HH:mm:ss");
    Date curDate = new Date(System.currentTimeMillis());// 获取当前时间

    long time1;
    long delay;
    try {
      time1 = curDate.getTime();

      long time2;
      if (!delayTime.equals("")) {
        curDate = sdf.parse(delayTime);
        time2 = curDate.getTime();
      } else {
        time2 = curDate.getTime();
      }
      // Example: the time is now 12:00:00 and the target is 12:05:30, so the countdown runs for
      // 330000 ms and ticks every second.
      if (time1 < time2 || time1 == time2) {
        delay = time2 - time1;
        if (dc != null) {
          dc.cancel();
          dc = null;
        }
        dc = new DelayCount(delay, 1000, state);
        dc.start();
      }
    } catch (ParseException e) {
      e.printStackTrace();
    }
  }

  /**
   * 倒计时
   */
  private class DelayCount extends CountDownTimerUtil {
    private String delayState;

    public DelayCount(long millisecond, long countDownInterval,
                      String delayState) {
      // Counts down with CountDownTimerUtil. onTick writes delayText for the summary, and onFinish
      // applies the delayed on/off state.
      super(millisecond, countDownInterval);
      this.delayState = delayState;
    }

    @Override
    public void onFinish() {
      // Clearing the delay stops the summary from showing the countdown.
      delay = null;
      delayText = null;
      isChecking = false;
      stopCheckStatus();
      // Polling pauses for 3 s and then restarts.
      timerHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          isChecking = true;
          startCheckStatus(CHECK_TIME_INTERVAL);
        }
      }, 3000);

      // Only "y" means open. Any other state draws and persists close.
      if ("y".equals(delayState)) {
        updateBulbStatus("open");
      } else {
        updateBulbStatus("close");
      }
      isGetTimeOk = false;
      // With isGetTimeOk cleared, summary ticks skip until the refreshed timer info arrives.
      checkBulbTimer();
    }

    @Override
    public void onTick(long millisUntilFinished) {
      // The modulo chain reduces to the seconds left within the current minute. For example,
      // 125000 ms gives 5.
      long second = millisUntilFinished % 86400000 % 3600000 % 60000 / 1000;
      // At a minute or more, whole minutes are shown, rounded down: 125000 ms gives "2". Below a
      // minute, seconds are shown, so 45000 ms gives "45". The state "n" picks the close text;
      // anything else picks the open text.
      if (millisUntilFinished / 60000 > 0) {
        delayText = (millisUntilFinished / 1000 / 60) + " "
            + getResources().getString(R.string.minutes_slow_lead_to_deviation_1206)
            + " "
            + ("n".equals(delayState) ? getResources().getString(
            R.string.timerlist_close_text) : getResources()
            .getString(R.string.timerlist_open_text));
      } else {
        delayText = second
            + " "
            + getResources().getString(R.string._seconds_later_1207)
            + " "
            + ("n".equals(delayState) ? getResources().getString(
            R.string.timerlist_close_text) : getResources()
            .getString(R.string.timerlist_open_text));
      }
    }
  }

}
