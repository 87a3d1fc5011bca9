/*
 * Drives the control screen for one ZigBee socket node attached to the gateway identified by mac.
 * It shows the node's on/off state and a delay and timer summary, and offers rename, info and
 * removal from a popup menu. onCreate reads the intent extras and database rows and builds an
 * OpenfireService for switching and removal and a MinaService for queries; onResume then starts a
 * three-second polling loop on timerHandler. receiveMsg re-posts replies from XmppConnectionEvent
 * to mHandler, which MinaService is also given, and handleMessage updates result, the version
 * strings and mDeviceInfoModel and redraws the views. timerHandler is assigned only in onResume,
 * so starting or stopping the poll needs onResume to have run.
 */
package com.brilavel.smartknorns.activity.kit;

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
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.AddNewDelayMiniActivity;
import com.brilavel.smartknorns.activity.DelayNewActivity;
import com.brilavel.smartknorns.activity.DeviceDetailInfoFoxActivity;
import com.brilavel.smartknorns.activity.ElectricityChartNewActivity;
import com.brilavel.smartknorns.activity.TimerNewActivity;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.biz.MinaService;
import com.brilavel.smartknorns.biz.OpenfireService;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.CommandUtils;
import com.brilavel.smartknorns.commonutil.MiniUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.SoundUtil;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceInfoModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.database.model.TimerModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * mHandler is built in onCreate with this class as its callback, so handleMessage runs on the main
 * thread and can touch the views directly.
 */
public class FoxSocketActivity extends RootActivity implements Handler.Callback {
    /**
     * Whether the toggle plays a click sound; read from the "user_info" preferences in
     * getDeviceDate and true when the key is absent.
     */
    private boolean hasMusic;
    /**
     * Delay in milliseconds between status polls posted by startCheckStatus.
     */
    private static final long CHECK_TIME_INTERVAL = 3000;
    /**
     * Message code for a switch acknowledgement; it must differ from the other codes handled in
     * the same switch of handleMessage (5120, 107, 104 and 103).
     */
    private static final int MSG_OPERATE_SMART_SOCKET = 4548;
    private SuperProgressDialog mLoadingDialog;
    /**
     * Timer and delay data parsed in handleMessage case 107. It stays null until that reply
     * arrives and is passed on to the timer and delay screens through getBundle.
     */
    private DeviceInfoModel mDeviceInfoModel;
    private static final int MSG_DELETE_NODE = 5120;
    private Handler mHandler;
    private ImageButton scene_control_menu;
    private PopupWindow pop;
    private TextView scene_control_menu_edit;
    private TextView scene_control_menu_info;
    private TextView scene_control_menu_delete;
    private String mac;
    private String nodeLongAddress;
    private String nodeShortAddress;
    private String nodeType;
    /**
     * Last known switch state. It starts from the "result" extra and is replaced by case 103
     * replies and by matching switch acknowledgements. switchButton and updateSwitchView act only
     * on the exact values "on" and "off".
     */
    private String result;
    private String softV;
    private String hardV;
    private DeviceNodeModel deviceNode;
    /**
     * Set to true only by handleMessage case 104. After that, checkDeviceVersion sends no more
     * requests and showDeviceInfo opens the info screen.
     */
    private boolean isGetVersionOk;
    private DeviceModel model;
    /**
     * Written only by updateInfoView; doDelay opens the edit screen instead of the add screen only
     * when this is true.
     */
    private boolean isHasDelaySet;
    /**
     * Allocated in getDeviceDate as 25 entries. Nothing in this class sets them, so doDelay always
     * sends an array that is all false.
     */
    private boolean[] isCheck;
    ImageButton kit_socket_switch_btn;
    TextView fox_socket_text;
    ImageView fox_socket_img;
    RelativeLayout plug_timing_setting;
    RelativeLayout plug_delay_setting;
    RelativeLayout plug_battery_stats;

    ImageView img_timer_set;
    ImageView img_delay_set;

    TextView txt_timer_set;

    /**
     * Sound pool for the toggle sound; released in onDestroy.
     */
    private SoundPool sp;
    private int music;
    /**
     * Recreated on every onResume, so a task still pending on an older instance can only be
     * cancelled through that older instance.
     */
    private Handler timerHandler;
    private OpenfireService service;
    private MinaService minaService;
    /**
     * Polling task: sends status request 3 and then reschedules itself. The loop runs until
     * stopCheckStatus removes it.
     */
    private Runnable checkStatusTask = new Runnable() {
        @Override
        public void run() {
            // minaService stays null when getDeviceDate found no node row; the task then only
            // keeps rescheduling itself.
            if (minaService != null)
                minaService.requestMina(3);
            // startCheckStatus first removes any pending copy, so this self-reschedule never
            // leaves two copies of the task queued.
            startCheckStatus(CHECK_TIME_INTERVAL);
        }
    };

    /**
     * Opens the timer screen with the shared extras from getBundle plus nodeType. It reads
     * deviceNode, so it needs the node row to exist.
     */
    public void doTiming() {
        Intent intent = new Intent(FoxSocketActivity.this, TimerNewActivity.class);
        Bundle bundle = getBundle();
        bundle.putString("nodeType", deviceNode.getNodeType());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Chooses between editing an existing delay and creating one. The edit screen is used only
     * when a delay string and delay model have both been parsed and updateInfoView found the delay
     * still pending.
     */
    public void doDelay() {
        Intent intent = null;
        if (mDeviceInfoModel != null && mDeviceInfoModel.getMiniDelayStr() != null
                && mDeviceInfoModel.getDelayNewModel() != null && isHasDelaySet) {
            intent = new Intent(FoxSocketActivity.this, DelayNewActivity.class);
        } else {
            intent = new Intent(FoxSocketActivity.this, AddNewDelayMiniActivity.class);
        }

        Bundle bundle = getBundle();
        // Fixed default open and close delays sent as the strings "10" and "30"; parseInt followed
        // by concatenation returns the same text.
        bundle.putString("delay_open_time_value", Integer.parseInt("10") + "");
        bundle.putString("delay_close_time_value", Integer.parseInt("30") + "");
        bundle.putBooleanArray("delay_repeat_value", isCheck);
        bundle.putBoolean("openState", false);
        bundle.putBoolean("closeState", false);
        // Direction flag taken from the parsed delay string; see getIsOpenUp for how it is
        // derived.
        bundle.putBoolean("isOpenUp", getIsOpenUp(mDeviceInfoModel));
        bundle.putBoolean("update", false);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens the electricity chart with only the gateway mac and the node long address, not the
     * full getBundle extras.
     */
    public void doStats() {
        Intent intent = new Intent(FoxSocketActivity.this, ElectricityChartNewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("mac", mac);
        bundle.putString("nodeLongAddress", nodeLongAddress);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Polling is paused first so that a status reply cannot redraw the button before the toggle
     * acknowledgement arrives. handleMessage restarts polling, or it resumes when the loading
     * dialog times out. The loading dialog is shown even when result is still unknown and no
     * request is sent.
     */
    public void switchButton() {
        stopCheckStatus();
        startCheckStatus(5000);
        mLoadingDialog = ShowDialogUtil.showLoadingDialog(this, 5000);
        if (result == null)
            return;
        if (hasMusic) {
            SoundUtil.playSound(this, sp, music);
        }
        // Requests the opposite of the last known state. If result holds anything else, such as a
        // comma-joined value from an acknowledgement, the sound still plays but no request is
        // sent.
        if ("on".equals(result)) {
            service.requestOpenfire(1, "off");
        } else if ("off".equals(result)) {
            service.requestOpenfire(1, "on");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. mHandler must exist before getDeviceDate, because MinaService is
        // built with it. getDeviceDate must run before initTopBar and initView, because they read
        // nodeType and result. initSound comes last, so sp is null until then.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fox_socket);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        ButterKnife.inject(this);
        mHandler = new Handler(this);
        getDeviceDate();
        initCommonHeader();
        initTopBar();
        initView();
        // Asks for the version once at creation; onResume asks again while isGetVersionOk is still
        // false.
        checkDeviceVersion();
        initSound();
    }

    /**
     * Loads the switch sound into a new pool and keeps its sound id in music for
     * SoundUtil.playSound.
     */
    private void initSound() {
        sp = SoundUtil.initSound();
        music = SoundUtil.loadSound(this, sp, R.raw.switch_sound);
    }

    /**
     * Builds the extras shared by the timer and delay screens. It calls model.getPassword(), so it
     * needs the gateway row found by mac in getDeviceDate.
     */
    private Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("mac", mac);
        bundle.putString("pwd", model.getPassword());
        // Every screen opened from here is told the node is of relay type "fox_zigbee_node", the
        // same type string modifyName sends to the rename dialog.
        bundle.putString("relayType", "fox_zigbee_node");
        bundle.putString("nodeLongAddress", nodeLongAddress);
        bundle.putString("nodeShortAddress", nodeShortAddress);
        bundle.putSerializable("deviceInfoModel", mDeviceInfoModel);
        return bundle;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The node row is read again so that a name changed in the rename dialog shows up. A null
        // or empty name leaves the title that initTopBar chose by node type.
        deviceNode = DeviceNodeDao.findDeviceNodeByLongAddress(this, mac, nodeLongAddress);
        if (deviceNode != null && deviceNode.getNodeName() != null && !"".equals(deviceNode.getNodeName())) {
            commonheadertitle.setText(deviceNode.getNodeName());
        }

        // A fresh handler is created here, so an earlier pending poll must be removed first, as
        // onPause and the rename dialog's dismiss listener do.
        timerHandler = new Handler();
        // Each visible period restarts polling and asks again for the version (only while still
        // unknown) and for the timer data.
        startCheckStatus(CHECK_TIME_INTERVAL);
        checkDeviceVersion();
        checkDeviceTimer();
    }

    @Override
    protected void onPause() {
        // Polling stops before the activity leaves the foreground, so no status requests are sent
        // while it is paused.
        stopCheckStatus();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (sp != null) {
            sp.release();
        }
        super.onDestroy();
    }

    /**
     * Left empty, so the base class's version of this header setup does nothing on this screen.
     */
    @Override
    public void initHongMiHeader() {
    }

    /**
     * Reads the sound preference and the launch extras, looks up the gateway and node rows, and
     * builds both services. The local sp is a preferences object that hides the SoundPool field of
     * the same name.
     */
    private void getDeviceDate() {
        SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
        hasMusic = sp.getBoolean("hasMusic", true);

        Bundle bundle = getIntent().getExtras();
        mac = bundle.getString("mac");
        result = bundle.getString("result");
        nodeLongAddress = bundle.getString("nodeLongAddress");
        // Without a mac, model stays null, and any later call to model.getPassword() fails.
        if (mac != null) {
            model = DeviceDao.getDeviceByMac(this, mac);
        }
        if (nodeLongAddress != null) {
            // Both services are created only when the node row exists, so service and minaService
            // are null when it does not.
            deviceNode = DeviceNodeDao.findDeviceNodeByLongAddress(this, mac, nodeLongAddress);
            if (deviceNode != null) {
                nodeShortAddress = deviceNode.getNodeShortAdress();
                nodeType = deviceNode.getNodeType();
                service = new OpenfireService(this, phoneMac, model, deviceNode);
                minaService = new MinaService(this, mHandler, model, deviceNode);
            }
        }
        // Allocated here rather than at the field so that it exists before doDelay can run.
        isCheck = new boolean[25];
    }

    private void initTopBar() {
        scene_control_menu = (ImageButton) findViewById(R.id.scene_control_menu);
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        // Picks the header title by node type; any other type keeps the base class's title.
        if ("socket10a_zigbee".equals(nodeType)) {
            commonheadertitle.setText(getResources().getString(R.string.socket_five_module));
        } else if ("socket16a_zigbee".equals(nodeType)) {
            commonheadertitle.setText(getResources().getString(R.string.socket_three_module));
        }
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Toggles the menu popup. pop is built by initPop, which onCreate calls after initTopBar,
        // but a click can only come later, so pop is already set.
        commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop.isShowing()) {
                    pop.dismiss();
                } else {
                    WindowManager wm = getWindowManager();
                    DisplayMetrics metrics = new DisplayMetrics();
                    wm.getDefaultDisplay().getMetrics(metrics);
                    int w_screen = metrics.widthPixels;
                    float width = getResources().getDimension(R.dimen.scene_control_submenu_width);
                    // The cast binds before the division, so width is truncated and then halved.
                    // For example, a 1080 px screen and a 300.0 px menu give 1080 - 150 = 930,
                    // which is used as the x offset from the anchor button.
                    int x = w_screen - (int) width / 2;
                    pop.showAsDropDown(scene_control_menu, x, (int) getResources().getDimension(R.dimen.scene_control_submenu_y));
                }
            }
        });
    }

    private void initView() {
        // Sets the socket image and label for the two known types and draws the initial switch
        // state from the launch extra before building the popup.
        if (nodeType != null) {
            if ("socket10a_zigbee".equals(nodeType)) {
                fox_socket_text.setText(getResources().getString(R.string.socket_five_module10a));
                fox_socket_img.setImageResource(R.drawable.fox_socket10a);
            } else if ("socket16a_zigbee".equals(nodeType)) {
                fox_socket_text.setText(getResources().getString(R.string.socket_three_module16a));
                fox_socket_img.setImageResource(R.drawable.fox_socket16a);
            }
        }
        updateSwitchView(result);
        initPop();
    }

    /**
     * Only exact "on" or "off" change the icon. Null or any other value, such as "1,0", leaves the
     * current image in place.
     */
    private void updateSwitchView(String results) {
        if (results == null)
            return;
        if ("off".equals(results)) {
            kit_socket_switch_btn.setImageResource(R.drawable.fox_socket_off);
        } else if ("on".equals(results)) {
            kit_socket_switch_btn.setImageResource(R.drawable.fox_socket_on);
        }
    }

    /**
     * Builds the three-item menu: rename, device info and remove. Each click also dismisses the
     * popup; for the info item the dismiss happens after showDeviceInfo has started.
     */
    private void initPop() {
        // menu弹出菜单
        View view = getLayoutInflater().inflate(R.layout.scene_control_menu, null);
        scene_control_menu_edit = (TextView) view.findViewById(R.id.scene_control_menu_edit);
        scene_control_menu_edit.setText(getResources().getString(R.string.ddinfo_menu_update));
        scene_control_menu_edit.setClickable(true);
        scene_control_menu_edit.setFocusable(true);
        scene_control_menu_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelPopWindow();
                modifyName();
            }

        });
        scene_control_menu_info = (TextView) view.findViewById(R.id.scene_control_menu_update);
        scene_control_menu_info.setVisibility(View.VISIBLE);
        scene_control_menu_info.setText(getResources().getString(R.string.ddinfo_name_title));
        scene_control_menu_info.setClickable(true);
        scene_control_menu_info.setFocusable(true);
        scene_control_menu_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeviceInfo();
                cancelPopWindow();
            }
        });
        scene_control_menu_delete = (TextView) view.findViewById(R.id.device_histroy);
        scene_control_menu_delete.setVisibility(View.VISIBLE);
        scene_control_menu_delete.setText(getResources().getString(R.string.remove_child_device_117));
        scene_control_menu_delete.setClickable(true);
        scene_control_menu_delete.setFocusable(true);
        scene_control_menu_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPopWindow();
                deleteDevice();
            }
        });
        // setCompoundDrawables draws each drawable using its own bounds, so the bounds are set to
        // the intrinsic minimum size first; with empty bounds, nothing would appear.
        Drawable drawable = getResources().getDrawable(R.drawable.zigbee_node_info);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        scene_control_menu_info.setCompoundDrawables(drawable, null, null, null);

        Drawable drawable2 = getResources().getDrawable(R.drawable.zigbee_node_edit);
        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
        scene_control_menu_edit.setCompoundDrawables(drawable2, null, null, null);

        Drawable drawable3 = getResources().getDrawable(R.drawable.zigbee_node_delete);
        drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
        scene_control_menu_delete.setCompoundDrawables(drawable3, null, null, null);
        // 创建PopupWindow对象，指定宽度和高度
        pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置背景
        pop.setBackgroundDrawable(new BitmapDrawable());
        // 设置可以触摸弹出框以外的区域
        pop.setOutsideTouchable(true);
        // 设置可以获取焦点
        pop.setFocusable(true);
    }

    /**
     * Asks for confirmation; only the positive button calls doDelete, and cancel does nothing.
     */
    private void deleteDevice() {
        AlertUtil.showDialog(this, getResources().getString(R.string.prompt),
                getResources().getString(R.string.sure_to_delete_1241),
                getResources().getString(R.string.timerset_set_ok),
                getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doDelete();
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    /**
     * Safe to call before initPop has run or when the popup is already hidden.
     */
    private void cancelPopWindow() {
        if (pop != null) {
            if (pop.isShowing())
                pop.dismiss();
        }
    }

    /**
     * Until the version reply has been handled, this re-sends the version request and shows a wait
     * alert instead of opening the info screen. After that, it passes the cached softV and hardV
     * on.
     */
    private void showDeviceInfo() {
        if (!isGetVersionOk) {
            checkDeviceVersion();
            AlertUtil.nomalAlert(getResources().getString(R.string.title_alert),
                    getResources().getString(R.string.ddinfo_get_wait), this);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("mac", mac);
        bundle.putString("nodeLongAddress", nodeLongAddress);
        bundle.putString("nodeShortAddress", nodeShortAddress);
        bundle.putString("pwd", model.getPassword());
        bundle.putString("ddinfo_name", deviceNode.getNodeName());
        bundle.putString("nodeType", deviceNode.getNodeType());
        bundle.putString("softV", softV);
        bundle.putString("hardV", hardV);
        bundle.putBoolean("hasBattery", false);
        bundle.putBoolean("isDirect", false);
        Intent intent = new Intent(FoxSocketActivity.this, DeviceDetailInfoFoxActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Sends version request 4 only while no version reply has been handled and the node exists.
     */
    private void checkDeviceVersion() {
        if (!isGetVersionOk && (minaService != null)) {
            minaService.requestMina(4);
        }
    }

    /**
     * Sends request 7 on every resume; handleMessage case 107 is where a timer command string is
     * parsed into mDeviceInfoModel.
     */
    private void checkDeviceTimer() {
        if (minaService != null) {
            minaService.requestMina(7);
        }
    }

    /**
     * Shows a five-second loading dialog and sends removal request 2. The dialog is closed in
     * handleMessage case MSG_DELETE_NODE or by its own timeout.
     */
    private void doDelete() {
        mLoadingDialog = ShowDialogUtil.showLoadingDialog(this, 5000);
        service.requestOpenfire(2, null);
    }

    /**
     * Opens the rename dialog for this node, keyed by its long address, with the gateway mac
     * passed as its title.
     */
    private void modifyName() {
        Bundle bundle = new Bundle();
        bundle.putString("name", deviceNode.getNodeName());
        bundle.putString("title", mac);
        bundle.putString("longAddress", nodeLongAddress);
        bundle.putString("type", "fox_zigbee_node");
        RenameDialog dialog = new RenameDialog(this);
        // When the dialog closes, onResume is called directly to refresh the title. It posts a
        // status check on a new handler, so the pending one is removed first, and requests
        // version and timer again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                stopCheckStatus();
                onResume();
            }
        });
        dialog.setBundle(bundle);
        dialog.show();
    }

    /**
     * Removing before posting keeps at most one copy of the task queued on this handler, whatever
     * the delay.
     */
    private void startCheckStatus(long delays) {
        timerHandler.removeCallbacks(checkStatusTask);
        timerHandler.postDelayed(checkStatusTask, delays);
    }

    private void stopCheckStatus() {
        timerHandler.removeCallbacks(checkStatusTask);
    }

    /**
     * Forwards the pushed message text to receiveMsg, which decides whether it concerns this
     * screen.
     */
    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {
        receiveMsg(event.msg);
    }

    private void receiveMsg(String msg) {
        if (msg != null) {
            // Only acknowledgements ending in "%zigbeeack" for either socket type are routed as
            // switch replies. They are not filtered by node here; handleMessage checks the short
            // address.
            if (msg.endsWith("%zigbeeack") && (msg.contains("%operate#socket16a_zigbee") || msg.contains("%operate#socket10a_zigbee"))) {
                Message message = mHandler.obtainMessage();
                message.what = MSG_OPERATE_SMART_SOCKET;
                message.obj = msg;
                mHandler.sendMessage(message);
            } else if (msg.contains("operate#removeNode")) {
                Message message = mHandler.obtainMessage();
                message.what = MSG_DELETE_NODE;
                message.obj = msg;
                mHandler.sendMessage(message);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every case returns false after handling.
        switch (msg.what) {
            case MSG_OPERATE_SMART_SOCKET:
                String str = (String) msg.obj;
                // Restores the normal three-second poll that switchButton had pushed back to five
                // seconds.
                startCheckStatus(CHECK_TIME_INTERVAL);
                if (str != null) {
                    // The state is the part of the fourth %-field after "<nodeShortAddress>#",
                    // with any remaining # changed to commas. If the field does not contain this
                    // node's short address, the reply is ignored.
                    String[] fields = str.split("%")[3].split(nodeShortAddress + "#");
                    if (fields.length > 1) {
                        result = fields[1].replace("#", ",");
                        // The loading dialog is closed only when the reply names this node;
                        // otherwise it waits for its own timeout.
                        ShowDialogUtil.closeSuperProgressDialog(mLoadingDialog);
                        updateSwitchView(result);
                    }
                }
                break;
            case 107:
                // Replaces the cached timer and delay data and redraws both indicators from it.
                mDeviceInfoModel = CommandUtils.parseTimerCmd((String) msg.obj);
                updateInfoView(mDeviceInfoModel);
                break;
            case 104:
                String info = (String) msg.obj;
                // The fourth %-field holds versions separated by "#". For example, "1.2#3.0" gives
                // softV "1.2" and hardV "3.0". A field without "#" sets both to empty, yet the
                // version still counts as received.
                String[] version = info.split("%")[3].split("#");
                if (version.length > 1) {
                    softV = version[0];
                    hardV = version[1];
                } else {
                    softV = "";
                    hardV = "";
                }
                isGetVersionOk = true;
                break;
            case 103:
                // Status reply: the fourth %-field is taken as the state. Replies with fewer than
                // four fields are ignored.
                String[] parts = ((String) msg.obj).split("%");
                if (parts.length > 3) {
                    result = parts[3];
                    updateSwitchView(result);
                }
                break;
            case MSG_DELETE_NODE:
                String ms = (String) msg.obj;
                String[] parts2 = ms.split("%");
                if (parts2.length > 3) {
                    // The loading dialog closes on any removal reply with at least four fields,
                    // before it is known whether this node was the one removed.
                    ShowDialogUtil.closeSuperProgressDialog(mLoadingDialog);
                    String[] parts3 = parts2[3].split("#");
                    if (parts3.length > 3) {
                        // Success means the third and fourth #-fields equal this node's short and
                        // long addresses. Then its shortcuts and node row are deleted and the
                        // screen closes; a reply naming another node shows the failure toast.
                        if (nodeShortAddress.equals(parts3[2]) && nodeLongAddress.equals(parts3[3])) {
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
            default:
                break;
        }
        return false;
    }


    /**
     * Sets the delay icon and isHasDelaySet, then summarises the first timer entry as a prefix, a
     * time and an open or close label. A null model, an empty list or a disabled timer turns the
     * timer icon off and hides its text.
     */
    private void updateInfoView(DeviceInfoModel model) {
        if (model != null) {
            // delay
            if (model.getDelayModel() != null) {
                // The delay counts as pending unless MiniUtil.isDelayDone reports it finished.
                if (MiniUtil.isDelayDone(model.getDelayNewModel())) {
                    isHasDelaySet = false;
                    img_delay_set.setImageResource(R.drawable.fox_socket_delay_off);
                } else {
                    isHasDelaySet = true;
                    img_delay_set.setImageResource(R.drawable.fox_socket_delay_on);
                }
            }
            // timer
            List<TimerModel> timerList = model.getTimingList();
            // Only the first timer entry is shown.
            if (timerList != null && timerList.size() > 0) {
                TimerModel timerModel = timerList.get(0);
                int currentTime = -1;
                String switchText = "";
                String show = "";
                int startSecondTime = -1;
                int endSecondTime = -1;
                // Times become integers in HHmmss form so that ordering within a day is a plain
                // comparison; for example, 14:05:09 becomes 140509. The date integer in yyyyMMdd
                // form also grows with each later day.
                currentTime = Integer.parseInt(new SimpleDateFormat("HHmmss").format(new Date(System.currentTimeMillis())));
                int currentSeconDate = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis())));

                // Open and close times are "yyyy-MM-dd-HH:mm:ss", as TimerUtil.getDate writes them.
                // After removing - and :, characters 8 to 14 are HHmmss and characters 0 to 8 are
                // yyyyMMdd. A shorter string throws here.
                startSecondTime = Integer.parseInt(timerModel.getOpenTime().replace("-", "").replace(":", "").substring(8, 14));
                endSecondTime = Integer.parseInt(timerModel.getCloseTime().replace("-", "").replace(":", "").substring(8, 14));
                // Only dashes are removed here, so the first eight characters are the yyyyMMdd
                // part of the open or close time.
                int openSeconDate = Integer.parseInt(timerModel.getOpenTime().replace("-", "").substring(0, 8));
                int closeSeconDate = Integer.parseInt(timerModel.getCloseTime().replace("-", "").substring(0, 8));
                switchText = getResources().getString(R.string.timerlist_open_text);
                if (timerModel != null) {
                    // The timer counts as off when the timer is disabled or neither action is
                    // enabled.
                    if (!timerModel.isEnable() || (!timerModel.isOpenEnable() && !timerModel.isCloseEnable())) {
                        img_timer_set.setImageResource(R.drawable.fox_socket_timer_off);
                        txt_timer_set.setVisibility(View.GONE);
                    } else {
                        img_timer_set.setImageResource(R.drawable.fox_socket_timer_on);
                        txt_timer_set.setVisibility(View.VISIBLE);

                        // In this branch, index "8", today's clock and date are compared against
                        // the stored times. Once a time has passed, the entry is shown with a
                        // "tomorrow" prefix if today is still before its stored date; otherwise
                        // the icon is turned off and the method returns.
                        if ("8".equals(TimerUtil.getRepart(timerModel.getWeek()).getIndexStr())) {
                            if (!timerModel.isOpenEnable() && timerModel.isCloseEnable()) {
                                switchText = getResources().getString(R.string.timerlist_close_text);
                                if (currentTime > endSecondTime) {
                                    if (!(currentSeconDate >= closeSeconDate)) {
                                        show = getResources().getString(R.string.tomorrow);
                                    } else {
                                        img_timer_set.setImageResource(R.drawable.fox_socket_timer_off);
                                        txt_timer_set.setVisibility(View.GONE);
                                        return;
                                    }
                                }
                            } else if (!timerModel.isOpenEnable() && !timerModel.isCloseEnable()) {
                                img_timer_set.setImageResource(R.drawable.fox_socket_timer_off);
                                txt_timer_set.setVisibility(View.GONE);
                                return;
                            } else if (timerModel.isOpenEnable() && !timerModel.isCloseEnable()) {
                                if (currentTime > startSecondTime) {
                                    if (currentSeconDate >= openSeconDate) {
                                        img_timer_set.setImageResource(R.drawable.fox_socket_timer_off);
                                        txt_timer_set.setVisibility(View.GONE);
                                        return;
                                    } else {
                                        show = getResources().getString(R.string.tomorrow);
                                    }
                                }
                            } else if (timerModel.isOpenEnable() && timerModel.isCloseEnable()) {
                                // For example, with open 080000, close 180000, now 120000 and
                                // today on or after the open date, the label switches to close.
                                // Because 180000 has not passed, there is no prefix, and the text
                                // becomes "18:00" plus the close label.
                                if (startSecondTime <= endSecondTime) {
                                    if (currentTime > startSecondTime) {
                                        if (currentSeconDate < openSeconDate) {
                                            show = getResources().getString(R.string.tomorrow);
                                        } else {
                                            switchText = getResources().getString(R.string.timerlist_close_text);
                                            if (currentTime > endSecondTime) {
                                                if (!(currentSeconDate >= closeSeconDate)) {
                                                    show = getResources().getString(R.string.tomorrow);
                                                } else {
                                                    img_timer_set.setImageResource(R.drawable.fox_socket_timer_off);
                                                    txt_timer_set.setVisibility(View.GONE);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                } else if (currentTime > endSecondTime) {
                                    if (currentSeconDate < closeSeconDate) {
                                        switchText = getResources().getString(R.string.timerlist_close_text);
                                        show = getResources().getString(R.string.tomorrow);
                                    } else if (currentTime > startSecondTime) {
                                        if (currentSeconDate >= openSeconDate) {
                                            img_timer_set.setImageResource(R.drawable.fox_socket_timer_off);
                                            txt_timer_set.setVisibility(View.GONE);
                                            return;
                                        } else {
                                            show = getResources().getString(R.string.tomorrow);
                                        }
                                    }
                                }
                            }
                        } else {
                            // 不是每天
                            String[] strs = timerModel.getWeek().split(",");
                            int weekdaybe = -1;
                            Calendar c = Calendar.getInstance();
                            c.setTime(new Date());
                            weekdaybe = c.get(Calendar.DAY_OF_WEEK);
                            // Walks the listed days. An entry equal to today is judged against
                            // today's times; the first entry greater than today ends the search;
                            // otherwise, show keeps the first listed day.
                            for (int i = 0; i < strs.length; i++) {
                                if (!timerModel.isOpenEnable() && timerModel.isCloseEnable()) {
                                    switchText = getResources().getString(R.string.timerlist_close_text);
                                } else if (timerModel.isOpenEnable() && timerModel.isCloseEnable() && startSecondTime > endSecondTime) {
                                    switchText = getResources().getString(R.string.timerlist_close_text);
                                }
                                // no later slot this week: fall back to the first listed day
                                show = TimerUtil.getRepart(strs[0]).getShowStr();
                                if (Integer.parseInt(strs[i]) == weekdaybe) {
                                    if (!timerModel.isOpenEnable() && timerModel.isCloseEnable()) {
                                        switchText = getResources().getString(R.string.timerlist_close_text);
                                        if (currentTime <= endSecondTime) {
                                            show = TimerUtil.getRepart(strs[i]).getShowStr();
                                            break;
                                        }
                                    } else if (timerModel.isOpenEnable() && !timerModel.isCloseEnable()) {
                                        if (currentTime <= startSecondTime) {
                                            show = TimerUtil.getRepart(strs[i]).getShowStr();
                                            break;
                                        }
                                    } else if (timerModel.isOpenEnable() && timerModel.isCloseEnable()) {
                                        if (startSecondTime <= endSecondTime) {
                                            if (currentTime <= startSecondTime) {
                                                show = TimerUtil.getRepart(strs[i]).getShowStr();
                                                break;
                                            }
                                            // Today's window has already closed, so the loop moves
                                            // on to later entries.
                                            if (currentTime >= endSecondTime) {
                                                continue;
                                            }
                                            switchText = getResources().getString(R.string.timerlist_close_text);
                                            show = TimerUtil.getRepart(strs[i]).getShowStr();
                                        } else {
                                            if (startSecondTime <= endSecondTime) {
                                                continue;
                                            }
                                            if (currentTime <= endSecondTime) {
                                                switchText = getResources().getString(R.string.timerlist_close_text);
                                                show = TimerUtil.getRepart(strs[i]).getShowStr();
                                            } else {
                                                // Between the close and the next open in a window
                                                // that crosses midnight, today's open is still
                                                // ahead, so the label is open; once past the open,
                                                // the loop continues.
                                                if (currentTime >= startSecondTime) {
                                                    continue;
                                                }
                                                switchText = getResources().getString(R.string.timerlist_open_text);
                                                show = TimerUtil.getRepart(strs[i]).getShowStr();
                                            }
                                        }
                                        // Any today entry that reaches this point ends the search
                                        // with the label and day chosen above.
                                        break;
                                    }
                                } else {
                                    // A later day this week takes precedence over the first-listed
                                    // fallback.
                                    if (Integer.parseInt(strs[i]) > weekdaybe) {
                                        show = TimerUtil.getRepart(strs[i]).getShowStr();
                                        break;
                                    }
                                }
                            }
                        }
                        // Characters 11 to 16 of "yyyy-MM-dd-HH:mm:ss" are "HH:mm". For example,
                        // "…-07:30:00" shows "07:30" after the prefix, followed by the open or
                        // close label.
                        if (getResources().getString(R.string.timerlist_close_text).equals(switchText)) {
                            txt_timer_set.setText(show + timerModel.getCloseTime().substring(11, 16) + switchText);
                        } else {
                            txt_timer_set.setText(show + timerModel.getOpenTime().substring(11, 16) + switchText);
                        }
                    }
                } else {
                    img_timer_set.setImageResource(R.drawable.fox_socket_timer_off);
                    txt_timer_set.setVisibility(View.GONE);
                }
            } else {
                img_timer_set.setImageResource(R.drawable.fox_socket_timer_off);
                txt_timer_set.setVisibility(View.GONE);
            }
        } else {
            img_timer_set.setImageResource(R.drawable.fox_socket_timer_off);
            txt_timer_set.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when no model has been parsed and false for an empty delay string. Otherwise it
     * compares the fourth and sixth #-fields as integers; for example, "a#b#c#10#d#30" gives 10 <
     * 30, which is true.
     */
    private boolean getIsOpenUp(DeviceInfoModel model) {
        boolean isOpenUp = true;
        if (model == null) {
            return isOpenUp;
        }
        String str = model.getMiniDelayStr();
        if (str == null || "".equals(str)) {
            return false;
        }
        if (Integer.parseInt(str.split("#")[3]) < Integer.parseInt(str.split("#")[5])) {
            isOpenUp = true;
        } else {
            isOpenUp = false;
        }
        return isOpenUp;
    }

    /**
     * Left empty; this screen takes its updates from XmppConnectionEvent and mHandler instead.
     */
    @Override
    public void doReceive(Intent intent) {
    }

}
