/*
 * Screen for a single node attached to a gateway device, which switches it, opens its timer and
 * delay editors, toggles charge protection, and renames or removes it. Each request is a '%'- and
 * '#'-separated text command sent on a Smart2Thread to a bare JID built from the gateway mac.
 * Replies arrive through receiveMsg or XmppConnectionEvent and are classified in doReceiveMsg.
 * They are then posted to mHandle so handleMessage updates the views. Between onResume and onPause
 * a runnable polls the node status every three seconds. The fields result, isGetVersionOk,
 * isGetTimerOk and isHasDelaySet carry state between requests and their replies.
 */
package com.brilavel.smartknorns.activity.kit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.AddNewDelayMiniActivity;
import com.brilavel.smartknorns.activity.DelayNewActivity;
import com.brilavel.smartknorns.activity.DeviceDetailInfoFoxActivity;
import com.brilavel.smartknorns.activity.TimerNewActivity;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.biz.FirewareService;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.CommandUtils;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.MiniUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.SoundUtil;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceInfoModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.database.model.TimerModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartknorns.service.ProtectService;
import com.brilavel.smartplugcronus.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.session.IoSession;

/**
 * Handler.Callback makes handleMessage the single place where replies change the views.
 * MinaListener and MinaResponseTimeOutListener let this activity be passed as both listeners of a
 * MinaHandler.
 */
public class FoxMiniKActivity extends RootActivity implements Handler.Callback, MinaListener,
        MinaResponseTimeOutListener {

    private final static String TAG = "FoxMiniKActivity";

    /**
     * what codes for messages posted from doReceiveMsg to mHandle. handleMessage also has a case
     * 10006, which is not declared among these constants.
     */
    private static final int MSG_OPERATE_MINK = 1000;
    private static final int MSG_CHECK_TIMER = 1001;
    private static final int MSG_CHECK_MINI_K = 5789;
    /**
     * Delay in milliseconds before each status query; mCheckStatus re-posts itself with this
     * delay.
     */
    private static final long INTERVAL_TIME = 3000;
    private static final int MSG_DELETE_MINK = 1512;

    /**
     * Filled by the generated injector when ButterKnife.inject runs in onCreate. These fields stay
     * package-visible because the injector assigns them directly.
     */
    @InjectView(R.id.kit_mini_switch_btn)
    ImageButton kit_mini_switch_btn;
    @InjectView(R.id.plug_timing_setting)
    RelativeLayout plug_timing_setting;
    @InjectView(R.id.plug_delay_setting)
    RelativeLayout plug_delay_setting;
    @InjectView(R.id.plug_charge_pro)
    RelativeLayout plug_charge_pro;

    @InjectView(R.id.img_timer_set)
    ImageView img_timer_set;
    @InjectView(R.id.img_delay_set)
    ImageView img_delay_set;
    @InjectView(R.id.img_protect_set)
    ImageView img_protect_set;

    @InjectView(R.id.txt_timer_set)
    TextView txt_timer_set;
    @InjectView(R.id.txt_delay_set)
    TextView txt_delay_set;
    @InjectView(R.id.txt_protect_set)
    TextView txt_protect_set;

    // 头部控件
    private ImageButton scene_control_menu;
    /**
     * The three entries of the header popup; the view with id device_share is relabelled and used
     * as the remove entry.
     */
    private TextView scene_control_menu_info, scene_control_menu_edit,
            device_delete;
    private Drawable br_icon;
    private PopupWindow pop;

    private DeviceModel model;
    private String mac;
    private String pwd;
    /**
     * Last known switch state; only the exact string "on" counts as on. It is seeded from the
     * intent extra and overwritten by updateButtonView whenever an ack or status reply arrives.
     */
    private String result;
    private DeviceNodeModel deviceNode;
    private String nodeShortAddress;
    private String nodeLongAddress;
    private String nodeType;
    /**
     * Set only in the 10006 branch of handleMessage. Until then checkDeviceVersion keeps sending,
     * and showDeviceInfo refuses to open the details screen.
     */
    private boolean isGetVersionOk;
    /**
     * Cleared on every onResume and set when a timer reply ending in "%tack" arrives, so
     * checkDeviceTimer queries once per resume.
     */
    private boolean isGetTimerOk;
    private Handler mHandle;
    private String sVersion;
    private String hVersion;
    private boolean hasMusic;

    private DeviceInfoModel mDeviceInfoModel;
    /**
     * Repeat flags passed to the delay screens; getDeviceDate fills them with 25 false entries.
     */
    private boolean[] isCheck;
    /**
     * Written by updateInfoView from the timer reply; doDelayask opens the add-delay screen while
     * it is false.
     */
    private boolean isHasDelaySet;

    private SoundPool sp;
    private int music;
    private SuperProgressDialog pDialog;
    private String softInfo;
    private String softVersionNew;
    private boolean isUpdate;
    private boolean isShow;
    FirewareService firewareService;

    private Handler pollHandler;
    /**
     * Self-rescheduling poll: each run sends one status query and posts itself again after
     * INTERVAL_TIME. The loop keeps going until onPause removes the callback.
     */
    private Runnable mCheckStatus = new Runnable() {
        @Override
        public void run() {
            sendCheckStatusMsg();
            pollHandler.postDelayed(this, INTERVAL_TIME);
        }
    };

    /**
     * Requests the opposite of the current state, so a result of "on" sends "off" and anything
     * else, including null, sends "on". result is not changed here; the button only flips when the
     * ack or a later status poll reports the new state. The progress dialog closes on that ack or
     * after 5000 ms.
     */
    @OnClick(R.id.kit_mini_switch_btn)
    public void doSwitchTask() {
        if (NetUtil.isNetConnect()) {
            if (hasMusic)
                SoundUtil.playSound(this, sp, music);
            showSuperProgressDialog(5000);
            String operate = "on".equals(result) ? "off" : "on";
            String sendText = "wan_phone%" + phoneMac + "%" + pwd
                    + "%operate#" + "minik_zigbee" + "#" + nodeShortAddress
                    + "#" + operate + "%" + "zigbee";
            String toBareJid = mac + "@" + CommonMap.XMPPSERVERADDRESS;
            new Smart2Thread(sendText, toBareJid, this, phoneMac, null, model,
                    null, null).start();
        }
    }

    /**
     * Uses the node type from deviceNode, which onResume reloads, rather than the nodeType field
     * captured in getDeviceDate.
     */
    @OnClick(R.id.plug_timing_setting)
    public void doTimerTask() {
        Intent intent = new Intent(this, TimerNewActivity.class);
        Bundle bundle = getBundle();
        bundle.putString("nodeType", deviceNode.getNodeType());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens the add screen when no timer reply has been parsed yet, when the reply carries no mini
     * delay string or new delay model, or when updateInfoView found no pending delay. Otherwise it
     * opens the edit screen. Both screens receive the same extras.
     */
    @OnClick(R.id.plug_delay_setting)
    public void doDelayask() {
        Intent intent;
        if (mDeviceInfoModel == null || mDeviceInfoModel.getMiniDelayStr() == null ||
                mDeviceInfoModel.getDelayNewModel() == null || !isHasDelaySet) {
            intent = new Intent(this, AddNewDelayMiniActivity.class);
        } else {
            intent = new Intent(this, DelayNewActivity.class);
        }
        Bundle bundle = getBundle();
        // Default open and close delays sent as the strings "10" and "30".
        bundle.putString("delay_open_time_value", "" + Integer.parseInt("10"));
        bundle.putString("delay_close_time_value", "" + Integer.parseInt("30"));
        bundle.putBooleanArray("delay_repeat_value", isCheck);
        bundle.putBoolean("openState", false);
        bundle.putBoolean("closeState", false);
        bundle.putBoolean("isOpenUp", getIsOpenUp(mDeviceInfoModel));
        bundle.putBoolean("update", false);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * ProtectService keeps static flags shared with this screen; compareMac holds the gateway mac
     * plus node type of the node being protected. There are three cases. If this node is
     * protected, an unset command is sent and the service stops. If another node is protected, the
     * user confirms moving protection here. If nothing is protected, the service starts for this
     * node.
     */
    @OnClick(R.id.plug_charge_pro)
    public void doProtectTask() {
        ProtectService.isFirstShow = true;
        if (ProtectService.isProtect) {
            // A match means this very node is protected, so pressing again turns protection off.
            if ((mac + nodeType).equals(ProtectService.compareMac)) {
                String toBareJid = mac + "@" + CommonMap.XMPPSERVERADDRESS;
                // This branch builds its phone identifier from the device MAC, with colons
                // replaced by dashes and in lower case, instead of using phoneMac.
                String xmppPhoneMac = NetUtil.getMacAddress(this)
                        .replaceAll(":", "-").toLowerCase();
                String content = "wan_phone%" + xmppPhoneMac + "%" + pwd
                        + "%operate#" + nodeType + "#" + nodeShortAddress + "#"
                        + "alarm#1025#y#1#n#2015-1-1-10:10:10#y#0#unset%"
                        + "zigbee";
                new Smart2Thread(content, toBareJid, this, xmppPhoneMac, null,
                        model, "", null).start();
                // The flag is cleared before the service is stopped and the icon switched off.
                ProtectService.isProtect = false;
                stopService(new Intent(this, ProtectService.class));
                img_protect_set.setImageResource(R.drawable.plug_charge_pro_off);
            } else {
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flags are changed in this order: isProtect is cleared and
                        // isStopByReplace set before the old service stops, and isProtect and
                        // isFirst are set again before the service restarts with this node's
                        // extras.
                        ProtectService.isProtect = false;
                        ProtectService.isStopByReplace = true;
                        stopService(new Intent(FoxMiniKActivity.this, ProtectService.class));
                        img_protect_set.setImageResource(R.drawable.plug_charge_pro_off);
                        ProtectService.isProtect = true;
                        ProtectService.isFirst = true;
                        Intent intent = new Intent(FoxMiniKActivity.this, ProtectService.class);
                        intent.putExtra("mac", mac);
                        intent.putExtra("pwd", pwd);
                        intent.putExtra("relayType", nodeType);
                        intent.putExtra("nodeShortAddress", nodeShortAddress);
                        startService(intent);
                        img_protect_set.setImageResource(R.drawable.plug_charge_pro_on);
                    }
                };
                AlertUtil.showDialog(this,
                        getResources().getString(R.string.iscontinue),
                        getResources().getString(
                                R.string.charge_protection_redundant_alert_1199),
                        okListener);
            }
        } else {
            ProtectService.isProtect = true;
            ProtectService.isFirst = true;
            Intent intent = new Intent(this, ProtectService.class);
            intent.putExtra("mac", mac);
            intent.putExtra("pwd", pwd);
            intent.putExtra("relayType", nodeType);
            intent.putExtra("nodeShortAddress", nodeShortAddress);
            startService(intent);
            img_protect_set.setImageResource(R.drawable.plug_charge_pro_on);
        }
    }

    /**
     * Loads the switch click sound into a SoundPool; doSwitchTask plays it only when hasMusic is
     * set.
     */
    private void initSound() {
        sp = SoundUtil.initSound();
        music = SoundUtil.loadSound(this, sp, R.raw.switch_sound);
    }

    /**
     * Extras shared by the timer and delay screens. relayType is always "fox_zigbee_node",
     * whatever nodeType holds, and deviceInfoModel is null until the first timer reply has been
     * parsed.
     */
    private Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("mac", mac);
        bundle.putString("pwd", pwd);
        bundle.putString("relayType", "fox_zigbee_node");
        bundle.putString("nodeLongAddress", nodeLongAddress);
        bundle.putString("nodeShortAddress", nodeShortAddress);
        bundle.putSerializable("deviceInfoModel", mDeviceInfoModel);
        return bundle;
    }

    /**
     * The order of calls matters here. ButterKnife.inject needs the layout set first.
     * getDeviceDate must run before initTopBar, which reads deviceNode, and before
     * checkDeviceVersion, which uses pwd and nodeType. firewareService is created last, so
     * checkNewVersion skips the firmware check if a version reply arrives before it exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mini_kzigbee);
        StatusBarUtil.setColor(FoxMiniKActivity.this, getResources().getColor(R.color.bamboo_green), 77);
        // Created on the main thread, so handleMessage runs there; pollHandler posts only the
        // status runnable.
        mHandle = new Handler(this);
        pollHandler = new Handler();
        ButterKnife.inject(this);
        getDeviceDate();
        initCommonHeader();
        initTopBar();
        initView();
        setListeners();
        checkDeviceVersion();
        initSound();
        firewareService = new FirewareService(this, model, phoneMac, mHandle);
    }

    /**
     * Runs on every return to the screen, and also from the rename dialog's dismiss listener. It
     * re-queries the timer, restarts polling and reloads deviceNode so a new name shows in the
     * title.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isGetTimerOk = false;
        checkDeviceTimer();
        checkDeviceStatus();
        deviceNode = DeviceNodeDao.findDeviceNodeByLongAddress(this, mac, nodeLongAddress);
        commonheadertitle.setText(deviceNode.getNodeName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the status poll; onResume starts it again.
        pollHandler.removeCallbacks(mCheckStatus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCheckStatus = null;
    }

    private void checkDeviceStatus() {
        pollHandler.postDelayed(mCheckStatus, INTERVAL_TIME);
    }

    /**
     * Sent to a query service JID rather than the gateway, with the node long address in the phone
     * slot. The reply ends with "%zigbee_node_status_ack" and becomes MSG_CHECK_MINI_K. Nothing is
     * sent while offline, but mCheckStatus still reschedules itself.
     */
    private void sendCheckStatusMsg() {
        if (NetUtil.isNetConnect()) {
            String sendText = "wan_phone%" + nodeLongAddress + "%" +
                    pwd + "%" + "minik_zigbee" + "%" + "zigbee_node_status_req";
            Log.d(TAG, "timerCheck send：" + nodeLongAddress);
            String toBareJid = "xx@queryZigbeeNodeStatus." + CommonMap.XMPPSERVERADDRESS;
            new Smart2Thread(sendText, toBareJid, FoxMiniKActivity.this,
                    phoneMac, new Handler(), model, "queryZigbeeNodeStatus",
                    new MinaHandler(FoxMiniKActivity.this,
                            FoxMiniKActivity.this)).start();
        }
    }

    /**
     * Reads the sound preference, which defaults to on, and the intent extras. It then loads the
     * gateway record, whose password signs every command. nodeShortAddress and nodeType stay null
     * when there is no long address or no matching node row.
     */
    private void getDeviceDate() {
        SharedPreferences mySharedPreferences = getSharedPreferences(
                "user_info", Activity.MODE_PRIVATE);
        hasMusic = mySharedPreferences.getBoolean("hasMusic", true);

        Bundle bundle = getIntent().getExtras();
        mac = bundle.getString("mac");
        result = bundle.getString("result");
        nodeLongAddress = bundle.getString("nodeLongAddress");
        model = DeviceDao.getDeviceByMac(this, mac);
        pwd = model.getPassword();
        if (nodeLongAddress != null) {
            deviceNode = DeviceNodeDao.findDeviceNodeByLongAddress(this, mac, nodeLongAddress);
            if (deviceNode != null) {
                nodeShortAddress = deviceNode.getNodeShortAdress();
                nodeType = deviceNode.getNodeType();
            }
        }
        isCheck = new boolean[]{false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false,
                false, false, false, false, false, false, false, false, false,
                false};
    }

    /**
     * Binds the header views whose fields are declared in RootActivity.
     */
    @Override
    public void initCommonHeader() {
        commonheadertitle = (TextView) findViewById(R.id.commonheadertitle);
        commonheaderrightbtn = (Button) findViewById(R.id.commonheaderrightbtn);
        commonheaderleftbtn = (Button) findViewById(R.id.commonheaderleftbtn);
        commen_top_bar = (RelativeLayout) findViewById(R.id.commen_top_bar);
    }


    /**
     * The title comes from deviceNode, so getDeviceDate must already have run. The right button
     * toggles the popup created later in initView.
     */
    private void initTopBar() {
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheadertitle.setText(deviceNode.getNodeName());
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FoxMiniKActivity.this.finish();
            }
        });

        commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pop.isShowing()) {
                    pop.dismiss();
                } else {
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int screenWidth = dm.widthPixels;
                    // The cast applies before the division, so the offset is the screen width
                    // minus half the submenu width in whole pixels; for example 1080 - 300 / 2 =
                    // 930.
                    int xOffSet = screenWidth
                            - (int) getResources().getDimension(
                            R.dimen.scene_control_submenu_width) / 2;
                    pop.showAsDropDown(scene_control_menu, xOffSet,
                            (int) getResources().getDimension(
                                    R.dimen.scene_control_submenu_y));
                }
            }
        });
    }

    /**
     * Shows the switch state passed in the intent before any reply arrives, then finds the popup
     * anchor and builds the popup.
     */
    private void initView() {
        if (this.result != null) {
            updateButtonView(result);
        }
        scene_control_menu = (ImageButton) findViewById(R.id.scene_control_menu);
        initPop();
    }

    /**
     * Builds the header popup from a shared menu layout and relabels its views.
     * scene_control_menu_edit becomes rename, device_share becomes remove, and
     * scene_control_menu_update becomes device info. Each entry dismisses the popup before acting.
     */
    private void initPop() {
        View popView = getLayoutInflater().inflate(
                R.layout.scene_control_menu, null);
        scene_control_menu_edit = (TextView) popView
                .findViewById(R.id.scene_control_menu_edit);
        scene_control_menu_edit.setText(getResources().getString(
                R.string.ddinfo_menu_update));
        scene_control_menu_edit.setClickable(true);
        scene_control_menu_edit.setFocusable(true);
        scene_control_menu_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPopWindow();
                modifyName();
            }

        });

        device_delete = (TextView) popView.findViewById(R.id.device_share);
        device_delete.setClickable(true);
        device_delete.setFocusable(true);
        device_delete.setVisibility(View.VISIBLE);
        device_delete.setText(getResources().getString(R.string.remove_child_device_117));
        device_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPopWindow();
                deleteDevice();
            }
        });

        scene_control_menu_info = (TextView) popView
                .findViewById(R.id.scene_control_menu_update);
        scene_control_menu_info.setText(getResources().getString(
                R.string.ddinfo_name_title));
        scene_control_menu_info.setClickable(true);
        scene_control_menu_info.setFocusable(true);
        scene_control_menu_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPopWindow();
                showDeviceInfo();
            }
        });
        // setCompoundDrawables draws nothing without bounds, so each icon is sized to its
        // intrinsic minimum first; br_icon is simply reused for all three.
        br_icon = getResources().getDrawable(R.drawable.zigbee_node_info);
        br_icon.setBounds(0, 0, br_icon.getMinimumWidth(),
                br_icon.getMinimumHeight());
        scene_control_menu_info.setCompoundDrawables(br_icon, null, null, null);

        br_icon = getResources().getDrawable(R.drawable.zigbee_node_edit);
        br_icon.setBounds(0, 0, br_icon.getMinimumWidth(),
                br_icon.getMinimumHeight());
        scene_control_menu_edit.setCompoundDrawables(br_icon, null, null, null);

        br_icon = getResources().getDrawable(R.drawable.zigbee_node_delete);
        br_icon.setBounds(0, 0, br_icon.getMinimumWidth(),
                br_icon.getMinimumHeight());
        device_delete.setCompoundDrawables(br_icon, null, null, null);

        // Focusable with a background and outside touch enabled, so a tap outside the window
        // dismisses it.
        pop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
    }

    /**
     * Asks for confirmation first; only the positive button sends the remove command, and the
     * negative listener does nothing.
     */
    private void deleteDevice() {
        AlertUtil.showDialog(this, getResources().getString(R.string.prompt),
                getResources().getString(R.string.sure_to_delete_1241),
                getResources().getString(R.string.timerset_set_ok),
                getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FoxMiniKActivity.this.doDelete();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    /**
     * Identifies the node by both short and long address. MSG_DELETE_MINK later checks that the
     * ack echoes both values before deleting local data.
     */
    private void doDelete() {
        showSuperProgressDialog(5000);
        String toBareJid = mac + "@" + CommonMap.XMPPSERVERADDRESS;
        String content = "wan_phone%" + phoneMac + "%" + pwd
                + "%operate#removeNode#" + nodeShortAddress + "#" + nodeLongAddress
                + "%" + "zigbee";
        new Smart2Thread(content, toBareJid, this, phoneMac, null, model, null, null)
                .start();
    }

    /**
     * Passes the current name, gateway mac, long address and fixed type to the rename dialog. On
     * dismiss it calls onResume so the title is reloaded from the database.
     */
    private void modifyName() {
        Bundle bundle = new Bundle();
        bundle.putString("name", deviceNode.getNodeName());
        bundle.putString("title", mac);
        bundle.putString("longAddress", nodeLongAddress);
        bundle.putString("type", "fox_zigbee_node");
        final RenameDialog renameDialog = new RenameDialog(this);
        renameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                FoxMiniKActivity.this.onResume();
            }
        });
        renameDialog.setBundle(bundle);
        renameDialog.show();
    }

    /**
     * The details screen needs sVersion and hVersion. Until the firmware result has set
     * isGetVersionOk, this method re-sends the version query and shows a please-wait alert
     * instead.
     */
    private void showDeviceInfo() {
        if (!isGetVersionOk) {
            checkDeviceVersion();
            AlertUtil.nomalAlert(getResources().getString(R.string.title_alert),
                    getResources().getString(R.string.ddinfo_get_wait), this);
        } else {
            Intent intent = new Intent(this, DeviceDetailInfoFoxActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("mac", mac);
            bundle.putString("nodeLongAddress", nodeLongAddress);
            bundle.putString("nodeShortAddress", nodeShortAddress);
            bundle.putString("pwd", pwd);
            bundle.putString("ddinfo_name", deviceNode.getNodeName());
            bundle.putString("nodeType", nodeType);
            bundle.putString("softV", sVersion);
            bundle.putString("hardV", hVersion);
            bundle.putBoolean("isDirect", false);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Sends the node version query only while online and only until isGetVersionOk is set. The
     * reply is parsed in doReceiveMsg.
     */
    private void checkDeviceVersion() {
        if (NetUtil.isNetConnect()) {
            if (!isGetVersionOk) {
                String sendText = "wan_phone%" + phoneMac + "%" + pwd
                        + "%operate#check_version#" + nodeType + "#"
                        + nodeShortAddress + "%" + "zigbee";
                String toBareJid = mac + "@" + CommonMap.XMPPSERVERADDRESS;
                new Smart2Thread(sendText, toBareJid, this, phoneMac, null,
                        model, null, null).start();
            }
        }
    }

    /**
     * Goes to the timetask service under the gateway mac; the reply ends with "%tack" and contains
     * "%check#".
     */
    private void checkDeviceTimer() {
        if (NetUtil.isNetConnect()) {
            if (!isGetTimerOk) {
                String sendText = "wan_phone%" + nodeLongAddress + "%" + pwd
                        + "%check#zigbee%timer";
                String toBareJid = mac + "@timetask." + CommonMap.XMPPSERVERADDRESS;
                new Smart2Thread(sendText, toBareJid, this, phoneMac, null,
                        model, "timetask", new MinaHandler(this, this)).start();
            }
        }
    }

    /**
     * Asks the firmware service for the newest version once sVersion is known; the result comes
     * back as what 10006.
     */
    private void checkNewVersion() {
        // 检查设备固件是否有新版本
        if (!isGetVersionOk && firewareService != null) {
            firewareService.checkDeviceVersion();
        }
    }

    private void cancelPopWindow() {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
    }

    /**
     * Both delivery paths feed the same parser, so a reply is handled identically whichever
     * channel brings it.
     */
    @Override
    public void receiveMsg(Object content) {
        doReceiveMsg(content.toString());
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {
        doReceiveMsg(event.msg);
    }

    /**
     * Sorts replies by their ending, then by content, and posts most of them to mHandle so views
     * change only in handleMessage. Within "%zigbeeack" the order matters: a reply containing
     * "%timeout" never reaches the version or remove checks. The version reply is parsed in place.
     * With a fourth '%' field of operate#check_version#minik_zigbee#x#S#H, sVersion becomes S and
     * hVersion becomes H. Replies with too few fields are ignored.
     */
    private void doReceiveMsg(String msg) {
        if (msg.endsWith("%zigbeeack")) {
            if (msg.contains("%operate#minik_zigbee")) {
                Message message = mHandle.obtainMessage();
                message.what = MSG_OPERATE_MINK;
                message.obj = msg;
                mHandle.sendMessage(message);
            } else if (msg.contains("%timeout")) {
                closeSuperProgressDialog();
            } else if (msg.contains("%operate#check_version#minik_zigbee")) {
                if (msg.split("%").length > 3) {
                    String mString = msg.split("%")[3];
                    if (mString.split("#").length > 5) {
                        sVersion = mString.split("#")[4];
                        hVersion = mString.split("#")[5];
                        checkNewVersion();
                    }
                }
            } else if (msg.contains("operate#removeNode")) {
                Message message = mHandle.obtainMessage();
                message.what = MSG_DELETE_MINK;
                message.obj = msg;
                mHandle.sendMessage(message);
            }
        } else if (msg.endsWith("%tack") && msg.contains("%check#")) {
            Log.d(TAG, "timerCheck receive：" + msg);
            isGetTimerOk = true;
            Message message = Message.obtain();
            message.what = MSG_CHECK_TIMER;
            message.obj = msg;
            mHandle.sendMessage(message);
        } else if (msg.endsWith("%zigbee_node_status_ack") && msg.contains("%minik_zigbee")) {
            Message message = Message.obtain();
            message.what = MSG_CHECK_MINI_K;
            message.obj = "" + msg;
            mHandle.sendMessage(message);
        }
    }

    /**
     * Does nothing; this screen takes replies only through receiveMsg and XmppConnectionEvent.
     */
    @Override
    public void doReceive(Intent intent) {

    }

    /**
     * Always returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_OPERATE_MINK:
                closeSuperProgressDialog();
                String content = (String) msg.obj;
                // The fourth '%' field is split on '#' and its fourth part is the new state. For
                // example a%b%c%operate#minik_zigbee#addr#on%zigbeeack yields "on". With three or
                // fewer '%' fields the fallback array also has three or fewer entries, so nothing
                // is updated.
                String[] strarr = content.split("%");
                String[] operateArr = strarr;
                if (strarr.length > 3) {
                    operateArr = strarr[3].split("#");
                }
                if (operateArr.length > 3) {
                    updateButtonView(operateArr[3]);
                }
                break;
            case MSG_CHECK_TIMER:
                String timer = (String) msg.obj;
                // The parsed model replaces any earlier one and is what getBundle and doDelayask
                // pass on.
                mDeviceInfoModel = CommandUtils.parseTimerCmd(timer);
                updateInfoView(mDeviceInfoModel);
                break;
            case MSG_DELETE_MINK:
                closeSuperProgressDialog();
                String dc = (String) msg.obj;
                // Success requires the ack's third and fourth '#' parts to equal this node's short
                // and long address. Local shortcuts and the node row are then removed and the
                // screen closes. A mismatch shows a failure toast; a reply with too few fields
                // only closes the progress dialog.
                if (dc.split("%").length > 3) {
                    String mStr = dc.split("%")[3];
                    if (mStr.split("#").length > 3) {
                        if (nodeShortAddress.equals(mStr.split("#")[2])
                                && nodeLongAddress.equals(mStr.split("#")[3])) {
                            Toast.makeText(this, getResources().getString(R.string.deleted_successfully_1242), Toast.LENGTH_SHORT).show();
                            ShortcutDao.deleteShortcutByWhere(this, "deviceMac='" + mac + "' and pluginMac='" + nodeLongAddress + "'");
                            DeviceNodeDao.deleteDeviceNodeByNodeLongAdress(this, nodeLongAddress);
                            finish();
                        } else {
                            Toast.makeText(this, getResources().getString(R.string.deletion_fails_1266), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case MSG_CHECK_MINI_K:
                // The whole fourth '%' field is taken as the state, so only the exact string "on"
                // shows the on image.
                String[] sstr = ((String) msg.obj).split("%");
                String res = "";
                if (sstr.length > 3) {
                    res = sstr[3];
                    updateButtonView(res);
                }
                break;
            // msg.obj is a Map. The part of irNewVersion before the first comma is compared with
            // sVersion up to its first '-'. A red badge shows only when a newer version exists and
            // the stored per-device flag, keyed by mac, new version and node type, is true.
            // Setting isGetVersionOk here ends further version queries.
            case 10006:
                // 固件版本检查结果
                Map jsonData = (Map) msg.obj;
                softVersionNew = jsonData.get("irNewVersion").toString().split(",")[0];
                softInfo = jsonData.get("versioncontent").toString();
                if (DataUtil.hasNewVersion(sVersion.split("-")[0], softVersionNew, false)) {
                    isUpdate = true;
                    isShow = true;
                } else {
                    isUpdate = false;
                    isShow = false;
                }
                if (!LocalInfoUtil.getBooleanValueFromSP(this, "update_device_" + model.getMac() + softVersionNew + nodeType,
                        "update_device_" + model.getMac() + softVersionNew + nodeType))
                    isShow = false;
                if (isShow) {
                    Drawable sImg = getResources().getDrawable(R.drawable.zigbee_node_info_red);
                    sImg.setBounds(0, 0, sImg.getMinimumWidth(), sImg.getMinimumHeight());
                    scene_control_menu_info.setCompoundDrawables(sImg, null, null, null);
                    commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_dotsred_drawable);
                } else {
                    Drawable sImg = getResources().getDrawable(R.drawable.zigbee_node_info);
                    sImg.setBounds(0, 0, sImg.getMinimumWidth(), sImg.getMinimumHeight());
                    scene_control_menu_info.setCompoundDrawables(sImg, null, null, null);
                    commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_dots_drawable);
                }
                isGetVersionOk = true;
                break;
        }
        return false;
    }

    @Override
    public void doWhenTimeOut(IoSession session) {

    }

    /**
     * Refreshes the delay, protection and timer indicators from a parsed timer reply. A null model
     * turns the timer icon off. Only the first timer in the list is shown. The label shows a day
     * prefix, the HH:mm of the chosen time, and an open or close label.
     */
    private void updateInfoView(DeviceInfoModel mDeviceInfoModel) {
        if (mDeviceInfoModel != null) {
            // The delay icon is refreshed only when a delay model exists. isDelayDone on the new
            // delay model decides off or on, and it also sets isHasDelaySet.
            if (mDeviceInfoModel.getDelayModel() != null) {
                if (MiniUtil.isDelayDone(mDeviceInfoModel.getDelayNewModel())) {
                    isHasDelaySet = false;
                    img_delay_set.setImageResource(R.drawable.plug_delay_setting_off);
                } else {
                    isHasDelaySet = true;
                    img_delay_set.setImageResource(R.drawable.plug_delay_setting_on);
                }
            }
            // The protection icon follows the static ProtectService flag, not anything in the
            // reply.
            if (ProtectService.isProtect) {
                img_protect_set.setImageResource(R.drawable.plug_charge_pro_on);
            } else {
                img_protect_set.setImageResource(R.drawable.plug_charge_pro_off);
            }
            List<TimerModel> timerModels = mDeviceInfoModel.getTimingList();
            if (timerModels != null && timerModels.size() > 0) {
                TimerModel tm = timerModels.get(0);
                // Times become HHmmss integers so they compare numerically. For a value laid out
                // as yyyy-MM-dd-HH:mm:ss, stripping '-' and ':' leaves the time at characters
                // 8-14, so 07:45:00 becomes 74500. The date is characters 0-8, used as a yyyyMMdd
                // integer.
                int currentTime = Integer.parseInt(new SimpleDateFormat("HHmmss").format(new Date(System.currentTimeMillis())));
                int currentDate = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis())));
                int openTimer = Integer.parseInt(tm.getOpenTime().replace("-", "").replace(":", "").substring(8, 14));
                int closeTimer = Integer.parseInt(tm.getCloseTime().replace("-", "").replace(":", "").substring(8, 14));
                int openDate = Integer.parseInt(tm.getOpenTime().replace("-", "").substring(0, 8));
                int closeDate = Integer.parseInt(tm.getCloseTime().replace("-", "").substring(0, 8));
                String temp = getResources().getString(R.string.timerlist_open_text);
                String weekStr = "";
                if (tm != null) {
                    // A disabled timer, or one with neither open nor close enabled, hides the
                    // label.
                    if (!tm.isEnable()) {
                        img_timer_set.setImageResource(R.drawable.plug_timing_setting_off);
                        txt_timer_set.setVisibility(View.GONE);
                    } else if (!tm.isOpenEnable() && !tm.isCloseEnable()) {
                        img_timer_set.setImageResource(R.drawable.plug_timing_setting_off);
                        txt_timer_set.setVisibility(View.GONE);
                    } else {
                        img_timer_set.setImageResource(R.drawable.plug_timing_setting_on);
                        txt_timer_set.setVisibility(View.VISIBLE);
                        // For a repeat index other than "8", the week list is walked, comparing
                        // each entry with Calendar.DAY_OF_WEEK (1 is Sunday, 7 is Saturday).
                        // weekStr is reset to the first listed day on every pass. If no entry
                        // breaks the loop, the label therefore falls back to that first day.
                        if (!"8".equals(TimerUtil.getRepart(tm.getWeek()).getIndexStr())) {
                            String[] wk = tm.getWeek().split(",");
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(new Date());
                            int weekD = calendar.get(Calendar.DAY_OF_WEEK);
                            for (int k = 0; k < wk.length; k++) {
                                // Default label for this pass: close when only close is enabled,
                                // or when both are enabled and the open time is later in the day
                                // than the close time.
                                if(!tm.isOpenEnable() && tm.isCloseEnable()){
                                    temp = getResources().getString(R.string.timerlist_close_text);
                                }else if(tm.isOpenEnable() && tm.isCloseEnable()){
                                    if(openTimer>closeTimer){
                                        temp = getResources().getString(R.string.timerlist_close_text);
                                    }
                                }
                                weekStr = TimerUtil.getRepart(wk[0]).getShowStr();

                                // A matching weekday counts as today only if the relevant time has
                                // not yet passed today; otherwise continue moves on to later
                                // listed days.
                                if (Integer.parseInt(wk[k]) == weekD) {
                                    //只有一个关时
                                    if (!tm.isOpenEnable() && tm.isCloseEnable()) {
                                        temp = getResources().getString(R.string.timerlist_close_text);
                                        if (currentTime <= closeTimer) {
                                            weekStr = TimerUtil.getRepart(wk[k]).getShowStr();
                                            break;
                                        }
                                    } else if (tm.isOpenEnable() && !tm.isCloseEnable()) {  // 只有开
                                        if (currentTime <= openTimer) {
                                            weekStr = TimerUtil.getRepart(wk[k]).getShowStr();
                                            break;
                                        }
                                    } else if (tm.isOpenEnable() && tm.isCloseEnable()) {
                                        // For example, with open at 80000, close at 220000 and now
                                        // at 120000, the node is between the two. The close label
                                        // with today's day is shown.
                                        if(openTimer<= closeTimer){
                                            if (currentTime <= openTimer) {
                                                weekStr = TimerUtil.getRepart(wk[k]).getShowStr();
                                                break;
                                            } else if(currentTime >= closeTimer){
                                                continue;
                                            } else {
                                                temp = getResources().getString(R.string.timerlist_close_text);
                                                weekStr = TimerUtil.getRepart(wk[k]).getShowStr();
                                                break;
                                            }
                                        }else if(openTimer > closeTimer){
                                            if(currentTime > closeTimer){
                                                if(currentTime < openTimer){
                                                    temp = getResources().getString(R.string.timerlist_open_text);
                                                    weekStr = TimerUtil.getRepart(wk[k]).getShowStr();
                                                    break;
                                                }else{
                                                    continue;
                                                }
                                            }else{
                                                temp = getResources().getString(R.string.timerlist_close_text);
                                                weekStr = TimerUtil.getRepart(wk[k]).getShowStr();
                                                break;
                                            }
                                        }
                                    }
                                } else if (Integer.parseInt(wk[k]) > weekD) {
                                    weekStr = TimerUtil.getRepart(wk[k]).getShowStr();
                                    break;
                                }
                            }
                        } else {
                            if (!tm.isOpenEnable() && tm.isCloseEnable()) {
                                temp = getResources().getString(R.string.timerlist_close_text);
                                if (currentTime > closeTimer) {
                                    if (currentDate < closeDate) {
                                        weekStr = getResources().getString(R.string.tomorrow);
                                    } else {
                                        img_timer_set.setImageResource(R.drawable.plug_timing_setting_off);
                                        txt_timer_set.setVisibility(View.GONE);
                                        return;
                                    }
                                }
                            } else if (tm.isOpenEnable() && !tm.isCloseEnable()) {
                                if (currentTime > openTimer) {
                                    if (currentDate < openDate) {
                                        weekStr = getResources().getString(R.string.tomorrow);
                                    } else {
                                        img_timer_set.setImageResource(R.drawable.plug_timing_setting_off);
                                        txt_timer_set.setVisibility(View.GONE);
                                        return;
                                    }
                                }
                            } else if (tm.isOpenEnable() && tm.isCloseEnable()) {
                                if(openTimer<= closeTimer){
                                    if (currentTime > openTimer) {
                                        if (currentDate < openDate) {
                                            weekStr = getResources().getString(R.string.tomorrow);
                                        } else {
                                            temp = getResources().getString(R.string.timerlist_close_text);
                                            if (currentTime > closeTimer) {
                                                if (currentDate < closeDate) {
                                                    weekStr = getResources().getString(R.string.tomorrow);
                                                } else {
                                                    img_timer_set.setImageResource(R.drawable.plug_timing_setting_off);
                                                    txt_timer_set.setVisibility(View.GONE);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }else{
                                    if (currentTime > closeTimer) {
                                        if (currentDate < closeDate) {
                                            temp = getResources().getString(R.string.timerlist_close_text);
                                            weekStr = getResources().getString(R.string.tomorrow);
                                        } else {
                                            if (currentTime > openTimer) {
                                                if (currentDate < openDate) {
                                                    weekStr = getResources().getString(R.string.tomorrow);
                                                } else {
                                                    img_timer_set.setImageResource(R.drawable.plug_timing_setting_off);
                                                    txt_timer_set.setVisibility(View.GONE);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Label example: weekStr plus characters 11-16 of the stored time (07:45)
                        // plus the open or close text.
                        if (getResources().getString(R.string.timerlist_close_text).equals(temp)) {
                            txt_timer_set.setText(weekStr + tm.getCloseTime().substring(11, 16) + temp);
                        } else {
                            txt_timer_set.setText(weekStr + tm.getOpenTime().substring(11, 16) + temp);
                        }
                    }
                } else {
                    img_timer_set.setImageResource(R.drawable.plug_timing_setting_off);
                    txt_timer_set.setVisibility(View.GONE);
                }
            } else {
                img_timer_set.setImageResource(R.drawable.plug_timing_setting_off);
                txt_timer_set.setVisibility(View.GONE);
            }
        } else {
            img_timer_set.setImageResource(R.drawable.plug_timing_setting_off);
            txt_timer_set.setVisibility(View.GONE);
        }
    }

    /**
     * A null state is ignored. Any other value is stored as result, so the next press of the
     * switch requests its opposite.
     */
    private void updateButtonView(String res) {
        if (res != null) {
            this.result = res;
            if ("on".equals(this.result)) {
                kit_mini_switch_btn.setImageResource(R.drawable.plug_on_btn);
            } else {
                kit_mini_switch_btn.setImageResource(R.drawable.plug_off_btn);
            }
        }
    }

    /**
     * Each call replaces pDialog. If no reply closes it within time milliseconds, it closes itself
     * and shows a timeout toast.
     */
    private void showSuperProgressDialog(int time) {
        pDialog = ShowDialogUtil.showSuperProgressDiaglog(this,
                getResources().getString(R.string.waiting),
                getResources().getString(R.string.loading), time,
                new SuperProgressDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(SuperProgressDialog dialog) {
                        FoxMiniKActivity.this.closeSuperProgressDialog();
                        ToastUtils.showShort(FoxMiniKActivity.this, getResources().getString(R.string.timeout));
                    }
                });
    }

    private void closeSuperProgressDialog() {
        // Guarded so a late ack or a timeout after the dialog has already gone does nothing.
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * A null model gives true, and a null or empty delay string gives false. Otherwise the fourth
     * and sixth '#' parts are compared as integers; for example a#b#c#10#d#30 gives 10 < 30, so
     * true. A non-numeric part throws NumberFormatException.
     */
    private boolean getIsOpenUp(DeviceInfoModel deviceInfoModel) {
        if (deviceInfoModel == null)
            return true;
        String ss = deviceInfoModel.getMiniDelayStr();
        if (ss == null || "".equals(ss))
            return false;
        if (Integer.parseInt(ss.split("#")[3]) < Integer.parseInt(ss.split("#")[5]))
            return true;
        return false;
    }

    /**
     * Empty override of the RootActivity hook.
     */
    @Override
    public void initHongMiHeader() {
    }

    /**
     * Empty; clicks are wired by the generated injector, initTopBar and initPop.
     */
    private void setListeners() {
    }

}
