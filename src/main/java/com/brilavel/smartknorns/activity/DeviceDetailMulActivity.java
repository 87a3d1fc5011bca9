/*
 * Screen for one multi-channel switch device, named by the "mac" extra. It shows three relay
 * channels plus two USB ports for version-7 devices, or four relays for version-8 devices, and
 * lets the user toggle each channel, switch all relays at once, or open a detail screen for one
 * channel. A tap becomes message 21 on a main-thread Handler. That handler locks the control,
 * sends a percent-separated command through Smart1Thread or Smart2Thread, and arms a 12-second
 * timeout. Replies come in through receiveMsg or XmppConnectionEvent and are routed by doBack into
 * handler messages, which update the shared isOpen/isUSBOpen flags, the images and the stored
 * DeviceModel. While the screen is visible, a 3-second timer polls relay status, and a firmware
 * version check gates the info menu and its red badge.
 */
package com.brilavel.smartknorns.activity;

import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.biz.FirewareService;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.MulDeviceUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.Smart1Thread;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.SoundUtil;
import com.brilavel.smartknorns.commonutil.XMPPUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceInfoModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.session.IoSession;

/**
 * Acts as its own Handler.Callback, so every message posted to handler, whether from clicks,
 * timers, reply callbacks or the version service, is handled by handleMessage on the main thread.
 */
public class DeviceDetailMulActivity extends SuperBaseActivity implements
        OnClickListener, MinaListener, Callback,
        MinaResponseTimeOutListener {

    /**
     * Separator placed between operator, channel type and slot in the message-21 payload. split()
     * reads it as a regex, and it matches literally because it has no special characters. For
     * example "open2ISSPLITSTRusbISSPLITSTR2" splits into open2, usb and 2.
     */
    private final String ISSPLITSTR = "ISSPLITSTR";
    /**
     * mac is the device key for DeviceDao, ShortcutDao and the commands. pwd is copied from the
     * model in initData. phoneMac is the phone's own MAC, normalised to lower case with hyphens,
     * and is used as the sender field on the server route.
     */
    private String mac, pwd, username, userpwd, phoneMac;

    /**
     * Created in onCreate with this activity as its callback. TimerTask threads and reply
     * callbacks post here, so the view updates in handleMessage run on the main thread.
     */
    private Handler handler;

    /**
     * Reloaded from DeviceDao in each onResume. Its version, 7 or 8, selects the layout, the state
     * images, the titles and which shortcuts can be created.
     */
    private DeviceModel model;
    private MinaHandler minaHandler;
    private ImageView mul_device1_state_img, mul_device2_state_img, mul_device3_state_img, mul_device4_state_img, mul_device1_loading_img, mul_device2_loading_img, mul_device3_loading_img, mul_device4_loading_img,
            usb1_loading_img, mul_device1_set, mul_device2_set, mul_device3_set, mul_device4_set, usb_state1_img, usb_state2_img, usb2_loading_img;

    private RelativeLayout device_mul_lock1_layout, device_mul_lock2_layout, device_mul_lock3_layout, device_mul_lock4_layout;

    private String state;

    private TextView mul_device1_title, mul_device2_title, mul_device3_title, mul_device4_title, mul_device1_state, mul_device2_state, mul_device3_state, mul_device4_state, mul_all_close, mul_all_open;

    private TextView usb_state1_title, usb_state2_title, usb_state1_txt, usb_state2_txt;

    private Button usb_state1_set, usb_state2_set;

    /**
     * Current channel states. They decide whether a tap sends openN or closeN. They are seeded
     * from the "isOpen" extra and then rewritten by rack and uack replies. isDirect, from
     * DataUtil, forces the Smart1Thread transport.
     */
    private boolean isOpen1, isOpen2, isOpen3, isOpen4, isUSBOpen1, isUSBOpen2, isDirect;
    /**
     * isOpenfireOk is cleared when a command is sent and set when an ack arrives; the message-12
     * timeout checks it and does nothing if it is set. isUpdate and isShow come from the version
     * map and are passed to the info screen.
     */
    private boolean isOpenfireOk, isUpdate, isShow;
    private ImageButton scene_control_menu;
    private PopupWindow pop;
    private TextView scene_control_menu_edit, scene_control_menu_info, device_qrcode;

    private TextView device_auto, device_share;

    private SuperProgressDialog myDialog;
    private String mDeviceSoftVersionNew, mDeviceSoftInfo;

    /**
     * Empty until message 10006 fills them, so the info bundle carries empty strings rather than
     * null before a version result exists.
     */
    private String hardV = "", softV = "";

    /**
     * isGetVersionOk is reset on each resume and set by message 10006; the info menu entry will
     * not open its screen until it is true. isActivityOpen is true between onStart and onStop and
     * stops the polling task from posting while the screen is hidden.
     */
    private boolean isGetVersionOk, isGetDeviceStateOk, isActivityOpen, isGetUSBStateOk;

    /**
     * SoundPool and the id of the loaded switch sound, played on every toggle when hasMusic is
     * true; hasMusic is read from the user_info preferences and defaults to true.
     */
    private SoundPool sp;
    private int music;
    private boolean hasMusic = true;

    /**
     * One-shot 12-second timer for the latest command. A device ack or a USB ack cancels it;
     * otherwise it posts message 12. Each new command replaces the reference.
     */
    private Timer timeroutTimer;

    @Override
    protected void onStart() {
        // The flag is set before super.onStart and cleared in onStop, so the 3-second poll posts
        // only while the activity is started.
        isActivityOpen = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        isActivityOpen = false;
        super.onStop();
    }

    /**
     * Needs setContentView to have run, because it looks up every channel view. It ends by calling
     * initPop, which creates the pop used by the header button's listener; that listener only
     * reads pop when tapped.
     */
    private void initView() {
        initCommonHeader();
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheaderrightbtn
                .setBackgroundResource(R.drawable.titlebar_dots_drawable);
        // The right header button toggles the drop-down menu: a second tap dismisses it instead of
        // showing it again.
        commonheaderrightbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop.isShowing()) {
                    pop.dismiss();
                } else {
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int wm = dm.widthPixels;
                    // The cast binds before the division, so the x offset is the screen width
                    // minus half the submenu width in whole pixels. For example, a 1080 px screen
                    // and a 301 px dimension give 1080 - 150 = 930.
                    pop.showAsDropDown(
                            scene_control_menu,
                            wm
                                    - (int) getResources()
                                    .getDimension(
                                            R.dimen.scene_control_submenu_width)
                                    / 2,
                            (int) getResources().getDimension(
                                    R.dimen.scene_control_submenu_y));
                }
            }
        });
        commonheaderleftbtn
                .setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The spinners stay as laid out until message 21 makes one visible; ack and timeout
        // handling hide them again.
        mul_device1_loading_img = (ImageView) findViewById(R.id.mul_device1_loading_img);
        mul_device2_loading_img = (ImageView) findViewById(R.id.mul_device2_loading_img);
        mul_device3_loading_img = (ImageView) findViewById(R.id.mul_device3_loading_img);
        mul_device4_loading_img = (ImageView) findViewById(R.id.mul_device4_loading_img);
        usb1_loading_img = (ImageView) findViewById(R.id.usb1_loading_img);
        usb2_loading_img = (ImageView) findViewById(R.id.usb2_loading_img);

        // The state images and the whole lock layouts share this activity as listener. onClick
        // only reacts to the state-image and set ids, so a tap on a lock layout falls into its
        // default branch.
        mul_device1_state_img = (ImageView) findViewById(R.id.mul_device1_state_img);
        mul_device1_state_img.setOnClickListener(this);

        device_mul_lock1_layout = (RelativeLayout) findViewById(R.id.device_mul_lock1_layout);
        device_mul_lock1_layout.setOnClickListener(this);

        mul_device2_state_img = (ImageView) findViewById(R.id.mul_device2_state_img);
        mul_device2_state_img.setOnClickListener(this);
        device_mul_lock2_layout = (RelativeLayout) findViewById(R.id.device_mul_lock2_layout);
        device_mul_lock2_layout.setOnClickListener(this);

        mul_device3_state_img = (ImageView) findViewById(R.id.mul_device3_state_img);
        mul_device3_state_img.setOnClickListener(this);
        device_mul_lock3_layout = (RelativeLayout) findViewById(R.id.device_mul_lock3_layout);
        device_mul_lock3_layout.setOnClickListener(this);

        mul_device4_state_img = (ImageView) findViewById(R.id.mul_device4_state_img);
        mul_device4_state_img.setOnClickListener(this);

        device_mul_lock4_layout = (RelativeLayout) findViewById(R.id.device_mul_lock4_layout);
        device_mul_lock4_layout.setOnClickListener(this);

        mul_device1_set = (ImageView) findViewById(R.id.mul_device1_set);
        mul_device1_set.setOnClickListener(this);
        mul_device2_set = (ImageView) findViewById(R.id.mul_device2_set);
        mul_device2_set.setOnClickListener(this);

        mul_device3_set = (ImageView) findViewById(R.id.mul_device3_set);
        mul_device3_set.setOnClickListener(this);

        mul_device4_set = (ImageView) findViewById(R.id.mul_device4_set);
        mul_device4_set.setOnClickListener(this);


        usb_state1_img = (ImageView) findViewById(R.id.usb_state1_img);
        usb_state1_img.setOnClickListener(this);
        // Both USB images start with the loading drawable. They change to on or off only when a
        // uack reply is handled.
        usb_state1_img.setBackgroundResource(R.drawable.device_mul_usb_loading);

        usb_state2_img = (ImageView) findViewById(R.id.usb_state2_img);
        usb_state2_img.setOnClickListener(this);
        usb_state2_img.setBackgroundResource(R.drawable.device_mul_usb_loading);

        usb_state1_set = (Button) findViewById(R.id.usb_state1_set);
        usb_state1_set.setOnClickListener(this);

        usb_state2_set = (Button) findViewById(R.id.usb_state2_set);
        usb_state2_set.setOnClickListener(this);

        mul_device1_title = (TextView) findViewById(R.id.mul_device1_title);
        mul_device2_title = (TextView) findViewById(R.id.mul_device2_title);
        mul_device3_title = (TextView) findViewById(R.id.mul_device3_title);
        mul_device4_title = (TextView) findViewById(R.id.mul_device4_title);


        mul_device1_state = (TextView) findViewById(R.id.mul_device1_state);
        mul_device2_state = (TextView) findViewById(R.id.mul_device2_state);
        mul_device3_state = (TextView) findViewById(R.id.mul_device3_state);
        mul_device4_state = (TextView) findViewById(R.id.mul_device4_state);

        usb_state1_txt = (TextView) findViewById(R.id.usb_state1_txt);
        usb_state2_txt = (TextView) findViewById(R.id.usb_state2_txt);

        usb_state1_title = (TextView) findViewById(R.id.usb_state1_title);
        usb_state2_title = (TextView) findViewById(R.id.usb_state2_title);

        // Both all-channel buttons use slot 10. handleMessage and the timeout code treat 10 as
        // "lock or unlock all four relay images".
        mul_all_open = (TextView) findViewById(R.id.mul_all_open);
        mul_all_open.setOnClickListener(this);

        mul_all_close = (TextView) findViewById(R.id.mul_all_close);
        mul_all_close.setOnClickListener(this);


        scene_control_menu = (ImageButton) findViewById(R.id.scene_control_menu);

        initPop();
    }

    /**
     * Inflates the overflow menu (QR code, rename, info, share and home shortcut), wires each
     * entry and then wraps the view in a focusable PopupWindow. Every entry first dismisses the
     * popup if it is showing.
     */
    private void initPop() {
        View contentView = getLayoutInflater().inflate(
                R.layout.scene_control_menu, null);
        device_qrcode = (TextView) contentView.findViewById(R.id.device_qrcode);
        device_qrcode.setVisibility(View.VISIBLE);
        device_qrcode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                // Opens WebActivity on a page whose host comes from CommonMap and whose query
                // carries this device's mac.
                Intent intent = new Intent(DeviceDetailMulActivity.this, WebActivity.class);
                intent.putExtra("url", "http://" + CommonMap.address("credit.example") + "/Credit/index.php/Home/QrCode/index?devicemac=" + mac);
                startActivity(intent);
            }
        });

        scene_control_menu_edit = (TextView) contentView
                .findViewById(R.id.scene_control_menu_edit);
        scene_control_menu_edit.setText(getResources().getString(R.string.ddinfo_menu_update));
        scene_control_menu_edit.setClickable(true);
        scene_control_menu_edit.setFocusable(true);
        scene_control_menu_edit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                // RenameDialog gets the current name, the mac as title, type "deviceInfo" and an
                // empty relayType, so it renames the whole device rather than one channel.
                Bundle bundle = new Bundle();
                bundle.putString("name", model.getName());
                bundle.putString("title", mac);
                bundle.putString("type", "deviceInfo");
                bundle.putString("relayType", "");
                RenameDialog dialog = new RenameDialog(DeviceDetailMulActivity.this);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Calling onResume by hand reloads the model and all titles so a new name
                        // shows at once. It also restarts the status timer, which onResume cancels
                        // before creating a new one, and reruns the version check.
                        onResume();
                    }
                });
                dialog.setBundle(bundle);
                dialog.show();

            }
        });

        scene_control_menu_info = (TextView) contentView
                .findViewById(R.id.scene_control_menu_update);
        scene_control_menu_info.setText(getResources().getString(
                R.string.ddinfo_name_title));
        scene_control_menu_info.setClickable(true);
        scene_control_menu_info.setFocusable(true);
        scene_control_menu_info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                // Until message 10006 has arrived, this retries the version check and shows a wait
                // alert instead of opening the info screen.
                if (!isGetVersionOk) {
                    checkDevcieVerison();
                    AlertUtil.nomalAlert(
                            getResources().getString(R.string.title_alert),
                            getResources().getString(R.string.ddinfo_get_wait),
                            DeviceDetailMulActivity.this);
                    return;
                }
                // Passes the version results, the credentials, the direct flag and the device
                // title, which MulDeviceUtil builds for an empty channel key.
                Bundle bundle = new Bundle();
                bundle.putString("hardV", hardV);
                bundle.putString("softV", softV);
                bundle.putString("mac", mac);
                bundle.putString("pwd", pwd);
                bundle.putString("softNew", mDeviceSoftVersionNew);
                bundle.putString("softInfo", mDeviceSoftInfo);
                bundle.putBoolean("isUpdate", isUpdate);
                bundle.putBoolean("isShow", isShow);
                bundle.putString("ddinfo_name", MulDeviceUtil.getMulDeviceTitle(model, ""));
                bundle.putBoolean("isDirect", isDirect);
                Intent intent = new Intent();
                intent.setClass(DeviceDetailMulActivity.this,
                        DeviceDetailInfoActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                if (myDialog != null)
                    myDialog.dismiss();
            }
        });

        device_share = (TextView) contentView.findViewById(R.id.device_share);
        device_share.setClickable(true);
        device_share.setFocusable(true);
        contentView.findViewById(R.id.after_share).setVisibility(View.VISIBLE);
        // The share entry is made visible only for devices that are not in direct mode; otherwise
        // it keeps the visibility from the menu layout.
        if (!DataUtil.isDirect(this, mac)) {
            device_share.setVisibility(View.VISIBLE);
        }

        device_share.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                Bundle bundle = new Bundle();
                bundle.putString("devicemac", model.getMac());
                // The version is sent as a string, e.g. "7".
                bundle.putString("flag", "" + model.getVersion());
                Intent intent = new Intent();
                intent.setClass(DeviceDetailMulActivity.this,
                        AuthDeviceListActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        device_auto = (TextView) contentView.findViewById(R.id.device_auto);
        device_auto.setText(getResources().getString(R.string.desktop_shortcut_502));
        device_auto.setClickable(true);
        device_auto.setFocusable(true);
        device_auto.setVisibility(View.VISIBLE);
        // Creates home-screen shortcuts, one per channel. Version 7 gets three relay and two USB
        // shortcuts; version 8 gets four relay shortcuts with its own icon. Each pluginType is
        // created only when no row with this mac and type exists, so repeated taps add nothing
        // new.
        device_auto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pop.isShowing()) {
                    pop.dismiss();
                }

                List<ShortCutModel> scmodellist;

                if (model.getVersion() == 7) {
                    scmodellist = ShortcutDao.getShortcutByWhere(
                            DeviceDetailMulActivity.this, "deviceMac=" + DatabaseUtils.sqlEscapeString(mac)
                                    + " and pluginType = 'shortCut_mul_1_relay'");
                    if (scmodellist == null || scmodellist.size() == 0) {
                        saveDeivceNode("shortCut_mul_1_relay", MulDeviceUtil.getMulDeviceTitle(model, "relay1"), R.drawable.home_shortcut_mul);
                    }

                    scmodellist = ShortcutDao.getShortcutByWhere(
                            DeviceDetailMulActivity.this, "deviceMac=" + DatabaseUtils.sqlEscapeString(mac)
                                    + " and pluginType = 'shortCut_mul_2_relay'");
                    if (scmodellist == null || scmodellist.size() == 0) {
                        saveDeivceNode("shortCut_mul_2_relay", MulDeviceUtil.getMulDeviceTitle(model, "relay2"), R.drawable.home_shortcut_mul);
                    }

                    scmodellist = ShortcutDao.getShortcutByWhere(
                            DeviceDetailMulActivity.this, "deviceMac=" + DatabaseUtils.sqlEscapeString(mac)
                                    + " and pluginType = 'shortCut_mul_3_relay'");
                    if (scmodellist == null || scmodellist.size() == 0) {
                        saveDeivceNode("shortCut_mul_3_relay", MulDeviceUtil.getMulDeviceTitle(model, "relay3"), R.drawable.home_shortcut_mul);
                    }

                    scmodellist = ShortcutDao.getShortcutByWhere(
                            DeviceDetailMulActivity.this, "deviceMac=" + DatabaseUtils.sqlEscapeString(mac)
                                    + " and pluginType = 'shortCut_mul_1_usb'");
                    if (scmodellist == null || scmodellist.size() == 0) {
                        saveDeivceNode("shortCut_mul_1_usb", MulDeviceUtil.getMulDeviceTitle(model, "usb1"), R.drawable.home_shortcut_usb);
                    }
                    scmodellist = ShortcutDao.getShortcutByWhere(
                            DeviceDetailMulActivity.this, "deviceMac=" + DatabaseUtils.sqlEscapeString(mac)
                                    + " and pluginType = 'shortCut_mul_2_usb'");
                    if (scmodellist == null || scmodellist.size() == 0) {
                        saveDeivceNode("shortCut_mul_2_usb", MulDeviceUtil.getMulDeviceTitle(model, "usb2"), R.drawable.home_shortcut_usb);
                    }
                } else if (model.getVersion() == 8) {
                    scmodellist = ShortcutDao.getShortcutByWhere(
                            DeviceDetailMulActivity.this, "deviceMac=" + DatabaseUtils.sqlEscapeString(mac)
                                    + " and pluginType = 'shortCut_micMul_1_relay'");
                    if (scmodellist == null || scmodellist.size() == 0) {
                        saveDeivceNode("shortCut_micMul_1_relay", MulDeviceUtil.getMulDeviceTitle(model, "relay1"), R.drawable.home_shortcut_micmul);
                    }

                    scmodellist = ShortcutDao.getShortcutByWhere(
                            DeviceDetailMulActivity.this, "deviceMac=" + DatabaseUtils.sqlEscapeString(mac)
                                    + " and pluginType = 'shortCut_micMul_2_relay'");
                    if (scmodellist == null || scmodellist.size() == 0) {
                        saveDeivceNode("shortCut_micMul_2_relay", MulDeviceUtil.getMulDeviceTitle(model, "relay2"), R.drawable.home_shortcut_micmul);
                    }

                    scmodellist = ShortcutDao.getShortcutByWhere(
                            DeviceDetailMulActivity.this, "deviceMac=" + DatabaseUtils.sqlEscapeString(mac)
                                    + " and pluginType = 'shortCut_micMul_3_relay'");
                    if (scmodellist == null || scmodellist.size() == 0) {
                        saveDeivceNode("shortCut_micMul_3_relay", MulDeviceUtil.getMulDeviceTitle(model, "relay3"), R.drawable.home_shortcut_micmul);
                    }

                    scmodellist = ShortcutDao.getShortcutByWhere(
                            DeviceDetailMulActivity.this, "deviceMac=" + DatabaseUtils.sqlEscapeString(mac)
                                    + " and pluginType = 'shortCut_micMul_4_relay'");
                    if (scmodellist == null || scmodellist.size() == 0) {
                        saveDeivceNode("shortCut_micMul_4_relay", MulDeviceUtil.getMulDeviceTitle(model, "relay4"), R.drawable.home_shortcut_micmul);
                    }
                }

                // The success toast is shown whether or not any shortcut was created, including
                // for versions other than 7 and 8.
                Toast.makeText(DeviceDetailMulActivity.this, getResources().getString(R.string.created_successfuly_505), Toast.LENGTH_LONG).show();
            }
        });

        // setCompoundDrawables draws nothing unless bounds are set, so each icon is bounded to its
        // minimum size first.
        Drawable temp = this.getResources().getDrawable(
                R.drawable.zigbee_node_info);
        temp.setBounds(0, 0, temp.getMinimumWidth(), temp.getMinimumHeight());
        scene_control_menu_info.setCompoundDrawables(temp, null, null, null);
        temp = this.getResources().getDrawable(
                R.drawable.modification_name_icon);
        temp.setBounds(0, 0, temp.getMinimumWidth(), temp.getMinimumHeight());
        scene_control_menu_edit.setCompoundDrawables(temp, null, null, null);

        temp = this.getResources().getDrawable(
                R.drawable.pop_add_home);
        temp.setBounds(0, 0, temp.getMinimumWidth(), temp.getMinimumHeight());
        device_auto.setCompoundDrawables(temp, null, null, null);

        // The popup sizes to its content and takes focus. An empty BitmapDrawable background is
        // set because on older platform versions outside touches dismiss a PopupWindow only when
        // it has a background.
        pop = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击窗口外边窗口消失
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
    }

    /**
     * Runs after initView and after mac and model are set in onCreate, because it reads the
     * model's password and draws the state images.
     */
    private void initData() {
        phoneMac = NetUtil.getMacAddress(this);
        // Normalises the phone MAC, e.g. "0A:1B:2C" becomes "0a-1b-2c".
        phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();
        sp = SoundUtil.initSound();
        music = SoundUtil.loadSound(this, sp, R.raw.switch_sound);
        Bundle bundle = getIntent().getExtras();

        // The "isOpen" extra is required. Its comma count picks the format: 6 entries fill relays
        // 1-3, 8 entries fill relays 1-4, 2 entries fill the USB ports, and any other count leaves
        // every flag false. A flag is true only for an exact "openN", e.g.
        // "open1,close2,open3,a,b,c" gives true, false, true.
        String isOpen = bundle.getString("isOpen");
        String[] listIsOpen = isOpen.split(",");

        if (listIsOpen.length == 6) {
            isOpen1 = "open1".equals(listIsOpen[0]);
            isOpen2 = "open2".equals(listIsOpen[1]);
            isOpen3 = "open3".equals(listIsOpen[2]);
        } else if (listIsOpen.length == 8) {
            isOpen1 = "open1".equals(listIsOpen[0]);
            isOpen2 = "open2".equals(listIsOpen[1]);
            isOpen3 = "open3".equals(listIsOpen[2]);
            isOpen4 = "open4".equals(listIsOpen[3]);
        } else if (listIsOpen.length == 2) {
            isUSBOpen1 = "open1".equals(listIsOpen[0]);
            isUSBOpen2 = "open2".equals(listIsOpen[1]);
        }

        isDirect = DataUtil.isDirect(this, mac);
        pwd = model.getPassword();

        setDeviceImg();

        // Launched from a home shortcut, the deviceType names one channel. Its pluginType is
        // mapped to a relay or USB key and an open/close state, the channel's detail screen is
        // opened, and this screen finishes. For example "shortCut_micMul_2_relay" with isOpen2
        // true becomes ("open", "relay2"). An unrecognised type passes two empty strings.
        String type = bundle.getString("deviceType");
        if (type != null && !"".equals(type)) {
            String state = "";
            String relayType = "";
            if (type.equals("shortCut_mul_1_relay") || type.equals("shortCut_micMul_1_relay")) {
                relayType = "relay1";
                state = isOpen1 ? "open" : "close";
            } else if (type.equals("shortCut_mul_2_relay") || type.equals("shortCut_micMul_2_relay")) {
                relayType = "relay2";
                state = isOpen2 ? "open" : "close";
            } else if (type.equals("shortCut_mul_3_relay") || type.equals("shortCut_micMul_3_relay")) {
                relayType = "relay3";
                state = isOpen3 ? "open" : "close";
            } else if (type.equals("shortCut_micMul_4_relay")) {
                relayType = "relay4";
                state = isOpen4 ? "open" : "close";
            } else if (type.equals("shortCut_mul_1_usb")) {
                relayType = "usb1";
                state = isUSBOpen1 ? "open" : "close";
            } else if (type.equals("shortCut_mul_2_usb")) {
                relayType = "usb2";
                state = isUSBOpen2 ? "open" : "close";
            }
            doEnterDeviceDetail(state, relayType);
            finish();
            return;
        }
    }

    /**
     * Order matters: mac, then model, then the layout, the handler, minaHandler, views, data and
     * the sound setting. firewareService is created last with handler so its version results reach
     * handleMessage, and it exists before the first onResume runs checkDevcieVerison.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        mac = bundle.getString("mac");
        model = DeviceDao.getDeviceByMac(this, mac);
        // Version 7 uses the layout with USB ports, version 8 the four-relay layout; both must
        // provide every id looked up in initView.
        if(model.getVersion() == 7)
            setContentView(R.layout.device_detail_mul);
        else if (model.getVersion() == 8){
            setContentView(R.layout.device_detail_micmul);
        }
        // Paints the status bar with the header colour at alpha 77.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        handler = new Handler(this);

        minaHandler = new MinaHandler(this, this);

        initView();
        initData();
        final SharedPreferences SP = this.getSharedPreferences("user_info", MODE_PRIVATE);
        hasMusic = SP.getBoolean("hasMusic", true);



        firewareService = new FirewareService(DeviceDetailMulActivity.this, model, phoneMac, handler);
    }

    /**
     * A state image sends the opposite of its current flag, e.g. tapping relay 3 while isOpen3 is
     * true calls doSwitchDevice("close3", "relay", 3). A set button opens the detail screen with
     * the current state. USB ports use the same open1/close1 and open2/close2 operators with type
     * "usb".
     */
    @Override
    public void onClick(View mView) {
        switch (mView.getId()) {
            case R.id.mul_device1_state_img:
                doSwitchDevice(isOpen1 ? "close1" : "open1", "relay", 1);
                break;
            case R.id.mul_device2_state_img:
                doSwitchDevice(isOpen2 ? "close2" : "open2", "relay", 2);
                break;
            case R.id.mul_device3_state_img:
                doSwitchDevice(isOpen3 ? "close3" : "open3", "relay", 3);
                break;
            case R.id.mul_device4_state_img:
                doSwitchDevice(isOpen4 ? "close4" : "open4", "relay", 4);
                break;
            case R.id.mul_device1_set:
                doEnterDeviceDetail(isOpen1 ? "open" : "close", "relay1");
                break;
            case R.id.mul_device2_set:
                doEnterDeviceDetail(isOpen2 ? "open" : "close", "relay2");
                break;
            case R.id.mul_device3_set:
                doEnterDeviceDetail(isOpen3 ? "open" : "close", "relay3");
                break;
            case R.id.mul_device4_set:
                doEnterDeviceDetail(isOpen4 ? "open" : "close", "relay4");
                break;
            case R.id.usb_state1_img:
                doSwitchDevice(isUSBOpen1 ? "close1" : "open1", "usb", 1);
                break;
            case R.id.usb_state2_img:
                doSwitchDevice(isUSBOpen2 ? "close2" : "open2", "usb", 2);
                break;
            case R.id.usb_state1_set:
                doEnterDeviceDetail(isUSBOpen1 ? "open" : "close", "usb1");
                break;
            case R.id.usb_state2_set:
                doEnterDeviceDetail(isUSBOpen2 ? "open" : "close", "usb2");
                break;

            case R.id.mul_all_open:
                doSwitchDevice("openall", "relay", 10);
                break;

            case R.id.mul_all_close:
                doSwitchDevice("closeall", "relay", 10);
                break;
            default:
                break;
        }
    }

    /**
     * DeviceDetailActivity receives the device mac, "open" or "close" as isOpen, and the channel
     * key (relay1-relay4, usb1 or usb2) as relayType.
     */
    protected void doEnterDeviceDetail(String state, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("mac", mac);
        bundle.putString("isOpen", state);
        bundle.putString("relayType", type);
        Intent intent = new Intent();
        intent.setClass(this, DeviceDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    // 打开、关闭设备(数据传到服务器、局域网、直连)
    protected void doSwitchDevice(String string, String type, int oldIsOpen) {
        // Clears the ack flag before the command leaves, so that a reply to an earlier command is
        // not credited to this one by the timeout check. It then posts message 21, whose branch in
        // handleMessage locks the control and sends the command. Example payload:
        // "open2ISSPLITSTRusbISSPLITSTR2".
        isOpenfireOk = false;
        if (hasMusic) {
            SoundUtil.playSound(this, sp, music);
        }
        Message msgObj = Message.obtain();
        msgObj.what = 21;
        msgObj.obj = string + ISSPLITSTR + type + ISSPLITSTR + oldIsOpen;
        handler.sendMessage(msgObj);
    }

    /**
     * Single dispatcher for every message posted to handler. It branches on what for commands,
     * timeouts, polling and version data, and on arg1 for relay replies. Every path returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg == null) {
            return false;
        }
        // Message 3245 vibrates for 100 ms.
        if (msg.what == 3245) {
            Vibrator myVibrator = (Vibrator) this
                    .getSystemService(Service.VIBRATOR_SERVICE);
            myVibrator.vibrate(100);
            return false;
        }
        if (msg.what == 21) {
            // Payloads with fewer than three parts are ignored; the third part is the slot number
            // parsed back to an int.
            String[] array = (msg.obj + "").split(ISSPLITSTR);
            if (array.length < 3)
                return false;
            String operetor = array[0];
            String type = array[1];
            int oldIsOpen = Integer.parseInt(array[2]);
            // Slot 10 locks all four relay images and shows their spinners. Slots 1 and 2 use the
            // type to choose between a USB port and a relay. Slots 3 and 4 exist only as relays.
            if (oldIsOpen == 10) {
                mul_device1_loading_img.setVisibility(View.VISIBLE);
                mul_device1_state_img.setClickable(false);

                mul_device2_loading_img.setVisibility(View.VISIBLE);
                mul_device2_state_img.setClickable(false);

                mul_device3_loading_img.setVisibility(View.VISIBLE);
                mul_device3_state_img.setClickable(false);

                mul_device4_loading_img.setVisibility(View.VISIBLE);
                mul_device4_state_img.setClickable(false);
            } else if (oldIsOpen == 1) {
                if ("usb".equals(type)) {
                    usb1_loading_img.setVisibility(View.VISIBLE);
                    usb_state1_img.setClickable(false);
                } else {
                    mul_device1_loading_img.setVisibility(View.VISIBLE);
                    mul_device1_state_img.setClickable(false);
                }
            } else if (oldIsOpen == 2) {
                if ("usb".equals(type)) {
                    usb2_loading_img.setVisibility(View.VISIBLE);
                    usb_state2_img.setClickable(false);
                } else {
                    mul_device2_loading_img.setVisibility(View.VISIBLE);
                    mul_device2_state_img.setClickable(false);
                }
            } else if (oldIsOpen == 3) {
                mul_device3_loading_img.setVisibility(View.VISIBLE);
                mul_device3_state_img.setClickable(false);
            } else if (oldIsOpen == 4) {
                mul_device4_loading_img.setVisibility(View.VISIBLE);
                mul_device4_state_img.setClickable(false);
            }

            // With no network connection, or in direct mode, the command goes through Smart1Thread
            // with the device mac in the second field, e.g. "wan_phone%<mac>%<pwd>%open2%usb".
            // Otherwise Smart2Thread sends it to <mac>@XMPPSERVERADDRESS with phoneMac in that
            // field.
            if (!NetUtil.isNetConnect() || isDirect) {
                String content = "wan_phone" + "%" + mac + "%" + pwd + "%"
                        + operetor + "%" + type;
                LogUtil.logMsg(this, "==============699===" + operetor + "%" + type);

                new Smart1Thread(content, "", "", handler, 45398,
                        isDirect, DeviceDetailMulActivity.this, model.getIp()).start();
            } else {
                String content = "wan_phone" + "%" + phoneMac + "%" + pwd + "%"
                        + operetor + "%" + type;
                LogUtil.logMsg(this, "==============693===" + operetor + "%" + type);
                String to = mac + "@" + CommonMap.XMPPSERVERADDRESS;
                new Smart2Thread(content, to, DeviceDetailMulActivity.this,
                        phoneMac, handler, model, "", minaHandler).start();
            }

            // One-shot timeout. After 12 s it posts message 12 with type + slot, e.g. "relay" + 3
            // gives "relay3", or "usb" + 1 gives "usb1". The all-relays command yields "relay10",
            // which unlocks all four relays in the message-12 handler.
            timeroutTimer = new Timer();
            String string = type;
            int oldIsOpens = oldIsOpen;
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    Message msgObj = handler.obtainMessage();
                    msgObj.what = 12;
                    msgObj.obj = string + oldIsOpens;
                    handler.sendMessage(msgObj);
                }
            };
            // Runs once after 12000 ms on the timer thread, posting through handler so the unlock
            // happens on the main thread.
            timeroutTimer.schedule(task, 12 * 1000);
        }

        // Message 21 falls through to here as well; its payload carries arg1 0 and does not end in
        // "uack", so it reaches the final return without matching another branch.
        String str = msg.obj + "";
        LogUtil.logMsg(this, "============DeviceDetailMulBack======" + str);
        // Message 1 comes from doBack when a version_ack containing "%#%" arrives, and only shows
        // the "information not found" toast.
        if (msg.what == 1) {
            if (myDialog != null) {
                myDialog.dismiss();
            }
            Toast.makeText(this,
                    getResources().getString(R.string.divice_information_not_found_1202),
                    Toast.LENGTH_LONG).show();
            return false;
        } else if (msg.arg1 == 111) {
            // A reply from the device itself counts as the ack: it stops the timeout and unlocks
            // and hides the spinners on all four relays, whichever one was tapped.
            if (str.contains("rack")
                    && (str.startsWith("wan_device") || str
                    .startsWith("lan_device"))) {
                isOpenfireOk = true;
                if (myDialog != null) {
                    myDialog.dismiss();
                }
                if (timeroutTimer != null) {
                    timeroutTimer.cancel();
                }

                mul_device1_state_img.setClickable(true);
                mul_device2_state_img.setClickable(true);
                mul_device3_state_img.setClickable(true);
                mul_device4_state_img.setClickable(true);

                mul_device1_loading_img.setVisibility(View.GONE);
                mul_device2_loading_img.setVisibility(View.GONE);
                mul_device3_loading_img.setVisibility(View.GONE);
                mul_device4_loading_img.setVisibility(View.GONE);

                // A "retry" reply only shows the reset toast; the relay flags and images stay as
                // they were.
                if (str.contains("retry")) {

                    Toast.makeText(this,
                            getResources().getString(R.string.device_has_been_reset_248),
                            Toast.LENGTH_SHORT).show();
                    return false;
                }
                // The fourth %-separated field is a comma list of channel states. A relay counts
                // as open unless its entry is exactly "closeN". For example "close1,open2,x,a,b,c"
                // gives isOpen1 false, isOpen2 true and isOpen3 true.
                if (str.split("%")[3].split(",").length < 3)
                    return false;
                isOpen1 = !"close1".equals(str.split("%")[3].split(",")[0]);
                isOpen2 = !"close2".equals(str.split("%")[3].split(",")[1]);
                isOpen3 = !"close3".equals(str.split("%")[3].split(",")[2]);

                // A 6-entry list leaves isOpen4 unchanged; only an 8-entry list reads relay 4 from
                // its fourth entry.
                if (str.split("%")[3].split(",").length == 6) {

                } else if (str.split("%")[3].split(",").length == 8) {
                    isOpen4 = !"close4".equals(str.split("%")[3].split(",")[3]);
                }

                setDeviceImg();
                // Saves the raw state list as the model status, which saveDeivceNode later copies
                // into new shortcuts.
                model.setStatus(str.split("%")[3]);
                DeviceDao.updateDevice(this, model);
            }
            // Server-originated status, and lan_device replies again, update only the flags and
            // images, without touching the timer, the locks or the stored status. A lan_device
            // reply matches both blocks and is parsed twice with the same result.
            if (str.contains("rack")
                    && (str.startsWith("wan_server") || str
                    .startsWith("lan_device"))) {
                if (str.split("%")[3].split(",").length < 3)
                    return false;
                isOpen1 = !"close1".equals(str.split("%")[3].split(",")[0]);
                isOpen2 = !"close2".equals(str.split("%")[3].split(",")[1]);
                isOpen3 = !"close3".equals(str.split("%")[3].split(",")[2]);
                if (str.split("%")[3].split(",").length == 8)
                    isOpen4 = !"close4".equals(str.split("%")[3].split(",")[3]);
                setDeviceImg();
            }
        }

        // USB acks arrive as message 3212 from doBack, or as any string ending in "uack".
        if (msg.what == 3212 || str.endsWith("uack")) {
            if (timeroutTimer != null) {
                timeroutTimer.cancel();
            }
            String[] array = str.split("%");
            isOpenfireOk = true;
            // Requires exactly five %-separated fields and a second field equal to this screen's
            // mac; otherwise the reply is dropped before any USB view changes.
            if (array.length != 5) {
                return false;
            }
            if (!array[1].equals(mac)) {
                return false;
            }

            usb1_loading_img.setVisibility(View.GONE);
            usb2_loading_img.setVisibility(View.GONE);

            usb_state1_img.setClickable(true);
            usb_state2_img.setClickable(true);

            if (str.contains("retry")) {
                Toast.makeText(this,
                        getResources().getString(R.string.device_has_been_reset_248),
                        Toast.LENGTH_SHORT).show();
                return false;
            }

            // Needs at least two entries. Unlike relays, a port is on only for an exact "open1" or
            // "open2", e.g. "open1,close2" turns port 1 on and port 2 off. The raw list is saved
            // as the model's usbState.
            if (array[3].split(",").length < 2)
                return false;
            model.setUsbState(array[3]);
            DeviceDao.updateDevice(this, model);

            isUSBOpen1 = "open1".equals(array[3].split(",")[0]);

            isUSBOpen2 = "open2".equals(array[3].split(",")[1]);

            if (isUSBOpen1) {
                usb_state1_img.setBackgroundResource(R.drawable.device_mul_usb_on);
                usb_state1_txt.setText(getResources().getString(R.string.open));
            } else {
                usb_state1_img.setBackgroundResource(R.drawable.device_mul_usb_off);
                usb_state1_txt.setText(getResources().getString(R.string.close));
            }

            if (isUSBOpen2) {
                usb_state2_img.setBackgroundResource(R.drawable.device_mul_usb_on);
                usb_state2_txt.setText(getResources().getString(R.string.open));
            } else {
                usb_state2_img.setBackgroundResource(R.drawable.device_mul_usb_off);
                usb_state2_txt.setText(getResources().getString(R.string.close));
            }
            return false;
        }

        // arg1 113 only reads its DeviceInfoModel and returns; no view or flag changes.
        if (msg.arg1 == 113) {
            DeviceInfoModel model = (DeviceInfoModel) msg.obj;
            if (model == null) {
                return false;
            }
            return false;
        }

        if (msg.what == 10006) {// 获取最新版本信息
            // The map supplies the installed and newest software versions, the hardware version,
            // release notes and the two flags. The flags are cast straight to boolean, so they
            // must be present as Booleans. When isShow is true, the info icon and the header
            // button switch to their red variants.
            Map<String, Object> map = (Map<String, Object>) msg.obj;
            softV = map.get("softwareolde").toString();
            hardV = map.get("hardware").toString();
            mDeviceSoftVersionNew = map.get("softwarenew").toString();
            mDeviceSoftInfo = map.get("versioncontent").toString();
            isUpdate = (boolean) map.get("isUpdate");
            isShow = (boolean) map.get("isShow");
            if (isShow) {
                Drawable temp = this.getResources().getDrawable(
                        R.drawable.zigbee_node_info_red);
                temp.setBounds(0, 0, temp.getMinimumWidth(),
                        temp.getMinimumHeight());
                scene_control_menu_info.setCompoundDrawables(temp, null, null,
                        null);
                commonheaderrightbtn
                        .setBackgroundResource(R.drawable.titlebar_dotsred_drawable);
            } else {
                Drawable temp = this.getResources().getDrawable(
                        R.drawable.zigbee_node_info);
                temp.setBounds(0, 0, temp.getMinimumWidth(),
                        temp.getMinimumHeight());
                scene_control_menu_info.setCompoundDrawables(temp, null, null,
                        null);
                commonheaderrightbtn
                        .setBackgroundResource(R.drawable.titlebar_dots_drawable);
            }
            // Unlocks the info menu entry, which otherwise retries the check and shows the wait
            // alert.
            isGetVersionOk = true;
        }
        // Timeout for the last command. If an ack already set isOpenfireOk, nothing happens.
        // Otherwise the key built by the timer re-enables that control, and the toast names the
        // channel, e.g. "relay10" unlocks all four relays and uses the whole-device title.
        if (msg.what == 12) {
            if (timeroutTimer != null)
                timeroutTimer.cancel();

            if (isOpenfireOk)
                return false;
            str = msg.obj + "";
            if ("usb1".equals(str)) {
                usb_state1_img.setClickable(true);
                usb1_loading_img.setVisibility(View.GONE);
                str = MulDeviceUtil.getMulDeviceTitle(model, "usb1");
            } else if ("usb2".equals(str)) {
                usb_state2_img.setClickable(true);
                usb2_loading_img.setVisibility(View.GONE);
                str = MulDeviceUtil.getMulDeviceTitle(model, "usb2");
            } else if ("relay1".equals(str)) {
                mul_device1_state_img.setClickable(true);
                mul_device1_loading_img.setVisibility(View.GONE);
                str = MulDeviceUtil.getMulDeviceTitle(model, "relay1");
            } else if ("relay2".equals(str)) {
                mul_device2_state_img.setClickable(true);
                mul_device2_loading_img.setVisibility(View.GONE);
                str = MulDeviceUtil.getMulDeviceTitle(model, "relay2");
            } else if ("relay3".equals(str)) {
                mul_device3_state_img.setClickable(true);
                mul_device3_loading_img.setVisibility(View.GONE);
                str = MulDeviceUtil.getMulDeviceTitle(model, "relay3");
            } else if ("relay4".equals(str)) {
                mul_device4_state_img.setClickable(true);
                mul_device4_loading_img.setVisibility(View.GONE);
                str = MulDeviceUtil.getMulDeviceTitle(model, "relay4");
            } else if ("relay10".equals(str)) {
                mul_device1_state_img.setClickable(true);
                mul_device1_loading_img.setVisibility(View.GONE);
                mul_device2_state_img.setClickable(true);
                mul_device2_loading_img.setVisibility(View.GONE);
                mul_device3_state_img.setClickable(true);
                mul_device3_loading_img.setVisibility(View.GONE);
                mul_device4_state_img.setClickable(true);
                mul_device4_loading_img.setVisibility(View.GONE);
                str = MulDeviceUtil.getMulDeviceTitle(model, "");
            }
            Toast.makeText(this,
                    str + " " + getResources().getString(R.string.timeout),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        // Message 323, posted every 3 seconds by the status task, asks the getDeviceStatus service
        // for relay state only. Its answer comes back through doBack as a rack reply. USB state is
        // queried only in onResume.
        if (msg.what == 323) {
            String userName = "xx@getDeviceStatus." + CommonMap.XMPPSERVERADDRESS;
            String sendMsg = "wan_phone%" + mac + "%" + pwd + "%check%" + "relay";
            DeviceModel dmodel = DeviceDao.getDeviceByMac(this, mac);
            XMPPUtil xmppUtil = XMPPUtil.getInstance(this);
            xmppUtil.sendEncodeMessage(userName, sendMsg, this, handler,
                    "", dmodel, "getDeviceStatus", minaHandler);
        }
        return false;
    }

    /**
     * Replies from the Mina path arrive here and XMPP replies in XmppConnectionEvent. Both go
     * through doBack so they are handled the same way.
     */
    @Override
    public void receiveMsg(Object obj) {
        String msg = obj + "";
        doBack(msg);
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent xevent) {
        String msg = xevent.msg;
        doBack(msg);
    }

    /**
     * The checks run in order: anything containing "rack" becomes arg1 111 and is never taken as a
     * USB reply. A string ending in "uack" becomes message 3212. A "version_ack" string containing
     * "%#%" becomes message 1. Anything else is dropped.
     */
    protected void doBack(String msg) {
        Message msgObj = Message.obtain();
        if (msg.contains("rack")) {
            msgObj.arg1 = 111;
            msgObj.obj = msg;
            handler.sendMessage(msgObj);
        } else if (msg.endsWith("uack")) {
            msgObj.what = 3212;
            msgObj.obj = msg;
            handler.sendMessage(msgObj);
        } else if (msg.endsWith("version_ack") && msg.contains("%#%")) {

            Message msgs = Message.obtain();
            msgs.what = 1;
            handler.sendMessage(msgs);
        }
    }

    /**
     * No action on a Mina session timeout; a stalled command is released by the 12-second timer
     * instead.
     */
    @Override
    public void doWhenTimeOut(IoSession session) {

    }

    @Override
    public void doReceive(Intent intent) {

    }

    /**
     * Stops polling while paused and nulls the timer; onResume creates a fresh one, because a
     * cancelled Timer cannot schedule again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (checkStatusTimer != null) {
            checkStatusTimer.cancel();
            checkStatusTimer = null;
        }
        MobclickAgent.onPause(this);
    }

    /**
     * Created eagerly so onResume's cancel-and-replace step always has a timer to cancel on the
     * first pass.
     */
    private Timer checkStatusTimer = new Timer();
    private TimerTask checkStatusTask;
    FirewareService firewareService;

    /**
     * Restarts status polling, reloads the model and titles, queries relay and USB state once, and
     * reruns the version check. RenameDialog also calls it directly to refresh after a rename.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkStatusTask = new TimerTask() {

            @Override
            public void run() {
                if (isActivityOpen) {
                    Message msg = new Message();
                    msg.what = 323;
                    handler.sendMessage(msg);
                }
            }
        };
        // The first poll runs 3 s after resume and then every 3 s; a poll that fires while
        // isActivityOpen is false posts nothing.
        int delay = 3 * 1000;
        int rate = 3 * 1000;
        // Cancelling before replacing keeps a single polling timer even when onResume is called
        // again without an onPause in between.
        if (checkStatusTimer != null) {
            checkStatusTimer.cancel();
        }
        checkStatusTimer = new Timer();
        checkStatusTimer.schedule(checkStatusTask, delay, rate);


        // Fresh model so renamed channel titles appear. The relay 4 title is set only for version
        // 8 and the USB titles only for version 7, matching the controls each layout offers.
        model = DeviceDao.getDeviceByMac(this, mac);
        commonheadertitle.setText(MulDeviceUtil.getMulDeviceTitle(model, ""));
        mul_device1_title.setText(MulDeviceUtil.getMulDeviceTitle(model, "relay1"));
        mul_device2_title.setText(MulDeviceUtil.getMulDeviceTitle(model, "relay2"));
        mul_device3_title.setText(MulDeviceUtil.getMulDeviceTitle(model, "relay3"));
        if (model.getVersion() == 8)
            mul_device4_title.setText(MulDeviceUtil.getMulDeviceTitle(model, "relay4"));

        if(model.getVersion() == 7){
            usb_state1_title.setText(MulDeviceUtil.getMulDeviceTitle(model, "usb1"));
            usb_state2_title.setText(MulDeviceUtil.getMulDeviceTitle(model, "usb2"));
        }

        // Two one-shot status queries, first for relays and then for USB ports; their replies
        // return through doBack as rack and uack messages.
        String userName = "xx@getDeviceStatus." + CommonMap.XMPPSERVERADDRESS;
        String sendMsg = "wan_phone%" + mac + "%" + pwd + "%check%" + "relay";
        DeviceModel dmodel = DeviceDao.getDeviceByMac(this, mac);
        XMPPUtil xmppUtil = XMPPUtil.getInstance(this);
        xmppUtil.sendEncodeMessage(userName, sendMsg, this, handler,
                "", dmodel, "getDeviceStatus", minaHandler);


        userName = "xx@getDeviceStatus." + CommonMap.XMPPSERVERADDRESS;
        sendMsg = "wan_phone%" + mac + "%" + pwd + "%check%" + "usb";
        dmodel = DeviceDao.getDeviceByMac(this, mac);
        xmppUtil = XMPPUtil.getInstance(this);
        xmppUtil.sendEncodeMessage(userName, sendMsg, this, handler,
                "", dmodel, "getDeviceStatus", minaHandler);

        // Clearing isGetVersionOk makes the check below run again, so each resume refreshes the
        // update badge.
        isGetDeviceStateOk = false;
        isGetVersionOk = false;
        checkDevcieVerison();
    }

    @Override
    public void initHongMiHeader() {

    }

    /**
     * Skips the request when a result is already held, when there is no network connection, or
     * before firewareService has been created.
     */
    private void checkDevcieVerison() {
        if (!isGetVersionOk && NetUtil.isNetConnect() && firewareService != null) {
            firewareService.checkDeviceVersion();
        }
    }

    /**
     * Draws relay states from the flags. Version 7 uses separate left, top and right images for
     * three relays. Version 8 uses one on/off pair for four relays. USB images are drawn only in
     * the uack branch of handleMessage.
     */
    private void setDeviceImg() {
        if (model.getVersion() == 7) {
            if (isOpen1) {
                mul_device1_state_img
                        .setBackgroundResource(R.drawable.device_mul_left_on);
                mul_device1_state
                        .setText(getResources().getString(R.string.timerlist_open_text));
            } else {
                mul_device1_state_img
                        .setBackgroundResource(R.drawable.device_mul_left_off);
                mul_device1_state
                        .setText(getResources().getString(R.string.timerlist_close_text));
            }

            if (isOpen2) {
                mul_device2_state_img
                        .setBackgroundResource(R.drawable.device_mul_top_on);
                mul_device2_state
                        .setText(getResources().getString(R.string.timerlist_open_text));
            } else {
                mul_device2_state_img
                        .setBackgroundResource(R.drawable.device_mul_top_off);
                mul_device2_state
                        .setText(getResources().getString(R.string.timerlist_close_text));
            }

            if (isOpen3) {
                mul_device3_state_img
                        .setBackgroundResource(R.drawable.device_mul_right_on);
                mul_device3_state
                        .setText(getResources().getString(R.string.timerlist_open_text));
            } else {
                mul_device3_state_img
                        .setBackgroundResource(R.drawable.device_mul_right_off);
                mul_device3_state
                        .setText(getResources().getString(R.string.timerlist_close_text));
            }
        } else if (model.getVersion() == 8) {
            if (isOpen1) {
                mul_device1_state_img.setBackgroundResource(R.drawable.device_mul_on);
                mul_device1_state.setText(getResources().getString(R.string.timerlist_open_text));
            } else {
                mul_device1_state_img.setBackgroundResource(R.drawable.device_mul_off);
                mul_device1_state.setText(getResources().getString(R.string.timerlist_close_text));
            }

            if (isOpen2) {
                mul_device2_state_img.setBackgroundResource(R.drawable.device_mul_on);
                mul_device2_state.setText(getResources().getString(R.string.timerlist_open_text));
            } else {
                mul_device2_state_img.setBackgroundResource(R.drawable.device_mul_off);
                mul_device2_state.setText(getResources().getString(R.string.timerlist_close_text));
            }

            if (isOpen3) {
                mul_device3_state_img.setBackgroundResource(R.drawable.device_mul_on);
                mul_device3_state.setText(getResources().getString(R.string.timerlist_open_text));
            } else {
                mul_device3_state_img
                        .setBackgroundResource(R.drawable.device_mul_off);
                mul_device3_state
                        .setText(getResources().getString(R.string.timerlist_close_text));
            }

            if (isOpen4) {
                mul_device4_state_img
                        .setBackgroundResource(R.drawable.device_mul_on);
                mul_device4_state
                        .setText(getResources().getString(R.string.timerlist_open_text));
            } else {
                mul_device4_state_img
                        .setBackgroundResource(R.drawable.device_mul_off);
                mul_device4_state
                        .setText(getResources().getString(R.string.timerlist_close_text));
            }
        }

    }

    /**
     * Builds one home shortcut for a channel of this device, with its plugin and shortcut type
     * both set to pluginType, and copies the current status and online flag from the model.
     */
    private void saveDeivceNode(String pluginType, String title, int icon) {
        ShortCutModel scmodel = new ShortCutModel();
        scmodel.setDeviceMac(mac);
        scmodel.setIcon(icon);
        scmodel.setIsOn(model.getStatus());
        scmodel.setIsOnline(model.getIsOnline());
        // Uses the current shortcut count as the order number, e.g. with 4 saved shortcuts the new
        // one gets 4.
        int orderNo = ShortcutDao.getShortcutCount(this);
        scmodel.setOrderNo(orderNo);
        scmodel.setPluginMac(mac);
        scmodel.setPluginType(pluginType);
        scmodel.setShortcutType(pluginType);
        scmodel.setDeviceTitle(MulDeviceUtil.getMulDeviceTitle(model, ""));
        scmodel.setTitle(title);
        scmodel.setRelatedid(model.getId());
        ShortcutDao.saveShortcut(this, scmodel);
        // Stores false under the "user_date_update" key after each saved shortcut.
        LocalInfoUtil.saveValue(this,
                "user_date_update",
                "user_date_update", false);

        // If a label time was saved by the home label screen and is neither empty nor "0", the new
        // shortcut is also added under that label.
        String srcActivity = LocalInfoUtil.getValueFromSP(this,
                "HomeDeviceLabelActivity", "save_labelTime");
        if (srcActivity != null && !"".equals(srcActivity)
                && !"0".equals(srcActivity)) {
            DataUtil.saveAddShortCutlabel(this, srcActivity, scmodel);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels polling if onPause did not already clear the timer.
        super.onDestroy();
        if (checkStatusTimer != null) {
            checkStatusTimer.cancel();
        }
    }

}
