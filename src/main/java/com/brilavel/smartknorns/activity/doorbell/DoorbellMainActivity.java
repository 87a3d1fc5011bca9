/*
 * Runs the main screen for one doorbell device, chosen by the "mac" intent extra. The screen holds
 * a grid of paired buttons, two alarm switches (timer and delay), a hold-to-record voice popup,
 * and a menu for adding buttons, renaming, sharing and device info. Commands are '%'-separated
 * strings sent on Smart2Thread workers to the device's address. Replies arrive through receiveMsg
 * or XmppConnectionEvent, go through doReceiveMsg into mHandler, and handleMessage parses them
 * into mTimer, mDelay and the node list before redrawing the switches. Child screens are opened
 * with request codes, and onActivityResult folds their results back into the node list and switch
 * views.
 */
package com.brilavel.smartknorns.activity.doorbell;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.AuthDeviceListActivity;
import com.brilavel.smartknorns.activity.DeviceDetailInfoActivity;
import com.brilavel.smartknorns.activity.WebActivity;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.biz.FirewareService;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.HttpUtil;
import com.brilavel.smartknorns.commonutil.MulDeviceUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ScreenUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.SoundRecorder;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.component.VolumeViewer;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DoorbellNodeDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DoorbellDelayModel;
import com.brilavel.smartknorns.database.model.DoorbellNodeModel;
import com.brilavel.smartknorns.database.model.DoorbellTimerModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.session.IoSession;

public class DoorbellMainActivity extends RootActivity implements View.OnClickListener, Handler.Callback, MinaListener, MinaResponseTimeOutListener {

    private static final String TAG = "DoorbellMainActivity";

    /**
     * Upload endpoint for recorded clips. playByDevice appends "?filepath=" plus the same fileName
     * to this address, so the device fetches exactly the clip that doSend uploaded.
     */
    private static final String VOICE_URL = "http://voice.doorbell.example:7080/VoiceServlet/voiceServiceServlet";


    /**
     * Request codes for screens started through jumpToActivity. NO_REQ (-1) makes jumpToActivity
     * use plain startActivity. onActivityResult also treats a result of -1 from the alarm screens
     * as "no redraw".
     */
    private static final int REQ_MAIN_TO_ALARM_TIMER = 1001;
    private static final int REQ_MAIN_TO_ALARM_DELAY = 1002;
    private static final int REQ_MAIN_TO_CONFIG = 1000;
    private static final int REQ_MAIN_TO_BUTTON_EDIT = 1003;
    private static final int RES_SET_SUCCESS = 301;
    private static final int NO_REQ = -1;
    /**
     * Result codes read in onActivityResult: 200 from the config screen carries a new
     * "doorbell_nodes" list, and 300 from the button editor asks to delete the node at the
     * returned "index".
     */
    private static final int RES_ADD_NODE_SUCCESS = 200;
    private static final int RES_DELETE_SUCCESS = 300;

    /**
     * The "what" values for mHandler. MSG_TIMER and MSG_ALARM_SET both carry a raw reply string
     * for parseMsg. MSG_SEND_SUCCESS and MSG_SEND_FAIL report the voice upload, and
     * MSG_DEVICE_RESET a reply containing "%retry%". Version data arrives under the literal 10006
     * in handleMessage.
     */
    private static final int MSG_TIMER = 10000;
    private static final int MSG_ALARM_SET = 10001;
    private static final int MSG_SEND_SUCCESS = 10002;
    private static final int MSG_SEND_FAIL = 10003;
    private static final int MSG_DEVICE_RESET = 10004;

    /**
     * Alarm settings last parsed from the device (record ids 1071 for the timer, 1072 for the
     * delay). They stay null until a reply fills them or jumpToAlarm creates an "off" default.
     */
    private DoorbellTimerModel mTimer;
    private DoorbellDelayModel mDelay;
    private ImageButton scene_control_menu;
    private TextView scene_control_menu_add;
    private TextView scene_control_menu_edit;
    private TextView scene_control_menu_info;
    private TextView device_share;
    private DeviceModel model;
    private Button commonheaderleftbtn;
    private Button commonheaderrightbtn;
    private TextView commonheadertitle;
    private RelativeLayout commen_top_bar;
    private PopupWindow pop;


    private TextView doorbell_more_button, doorbell_button_setting_button;
    private RelativeLayout doorbell_setting1, doorbell_setting2, doorbell_sound_manage;
    private SwitchButton doorbell_switch1, doorbell_switch2;
    private GridView doorbell_button_grid;
    private ImageButton doorbell_record_button;

    /**
     * Recording popup, rebuilt by initSoundPop whenever it is not showing; the header menu is the
     * separate "pop".
     */
    private PopupWindow mPopWindow;
    private VolumeViewer doorbell_volume_view;
    private ImageView doorbell_voice_record_line_green, doorbell_voice_play, doorbell_voice_record_icon;
    private TextView doorbell_record_cancel, doorbell_record_send;

    /**
     * The recorder, mStartRecordTime and fileName belong to one recording session. startRecord
     * replaces all three, and playback, upload, playByDevice and deletion all act on the current
     * fileName.
     */
    private SoundRecorder recorder;
    private long mStartRecordTime;
    private String fileName;

    /**
     * First 16 characters of the timer's start stamp (yyyy-MM-dd-HH:mm), set by parseTimerMsg.
     * initTimerSettingView compares it with the clock to switch off an expired timer carrying the
     * repeat0 week label.
     */
    private String timerStart;
    private String mac;
    private String phoneMac;
    private String pwd;

    /**
     * Set only when the 10006 version map is handled. While false, showDeviceInfo asks for the
     * version again instead of opening the detail screen. onResume and a reset reply clear it.
     */
    private boolean isGetVersionOk;
    private String mDeviceSoftVersionNew;
    FirewareService firewareService;
    private String mDeviceSoftInfo;
    private boolean isUpdate;
    private String hardV;
    private String softV;
    private boolean isShow;

    /**
     * True between onResume and onPause, so the reset toast in handleMessage appears only while
     * this screen is in front.
     */
    private boolean isActivityOn;


    /**
     * Alarm ids from 1073 to 1076 already bound to buttons. parseCheckItem and the grid click add
     * to it, deleteNode removes from it, and getFreeMsgId chooses the next id from it.
     */
    private List<String> msgIdList;
    /**
     * Buttons paired with this doorbell, taken first from the launching intent and later replaced
     * by the config screen's result. List order is the grid position and the "index" exchanged
     * with the button editor.
     */
    private ArrayList<DoorbellNodeModel> mDoorbellNodeList;
    private Handler mHandler;

    private AlertDialog mPermissionDialog;

    /**
     * Display names backing mButtonsAdapter. setAdapter refills this same list, so once the
     * adapter exists notifyDataSetChanged is enough.
     */
    private List<String> mButtons;
    private ArrayAdapter<String> mButtonsAdapter;
    private TextView doorbell_timing_text;
    private TextView doorbell_delay_text;
    private LinearLayout doorbell_button_send;
    /**
     * Amplitude polling period in milliseconds for mPollTask (25 reads a second).
     * VOICE_SENSITIVITY divides each raw amplitude before it reaches the volume view.
     */
    private final int INTERVAL_TIME = 40;
    private static final int VOICE_SENSITIVITY = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell_main);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        getDeviceDate();
        mHandler = new Handler(this);
        checkTimer();
        initCommonHeader();
        initTopBar();
        initView();
        setListeners();

        firewareService = new FirewareService(this, model, phoneMac, mHandler);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_MAIN_TO_ALARM_TIMER) {
            if (resultCode != NO_REQ) {
                initTimerSettingView(mTimer);
            }
        } else if (requestCode == REQ_MAIN_TO_ALARM_DELAY) {
            if (resultCode != NO_REQ) {
                initDelaySettingView(mDelay);
            }
        } else if (requestCode == REQ_MAIN_TO_CONFIG) {
            if (resultCode == RES_ADD_NODE_SUCCESS) {
                ArrayList<DoorbellNodeModel> mNodeList = (ArrayList<DoorbellNodeModel>) data.getSerializableExtra("doorbell_nodes");
                mDoorbellNodeList = mNodeList;
                setAdapter();
            }
        } else if (requestCode == REQ_MAIN_TO_BUTTON_EDIT) {
            if (resultCode == RES_DELETE_SUCCESS) {
                int index = data.getIntExtra("index", 5);
                deleteNode(index);
                setAdapter();
            } else {
                setAdapter();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityOn = true;
        DeviceModel deviceModel = DeviceDao.getDeviceByMac(DoorbellMainActivity.this, mac);
        model = deviceModel;
        commonheadertitle.setText(deviceModel.getName());
        isGetVersionOk = false;
        checkDeviceVersion();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityOn = false;
    }

    /**
     * Frees the node's alarm id so getFreeMsgId can hand it out again, then drops the node. An
     * index at or past the end leaves both lists untouched.
     */
    private void deleteNode(int index) {
        if (mDoorbellNodeList.size() > index) {
            String msgId = mDoorbellNodeList.get(index).getMsgId();
            msgIdList.remove(msgId);
            mDoorbellNodeList.remove(index);
        }
    }

    /**
     * Asks the device for all its alarm records. The thread gets a MinaHandler with this activity
     * as both listeners, so the reply reaches receiveMsg and then parseMsg through MSG_TIMER.
     * Without a network nothing is sent and the switches are left as they are.
     */
    private void checkTimer() {
        if (NetUtil.isNetConnect()) {
            String msg = "wan_phone%" + mac + "%" + pwd + "%check#doorbell%timer";
            Smart2Thread thread = new Smart2Thread(msg, mac + "@timetask." + CommonMap.XMPPSERVERADDRESS, this, phoneMac, mHandler, model, "timetask", new MinaHandler(this, this));
            thread.start();
        }
    }

    /**
     * Reads the target mac and the initial node list from the intent, then loads the device row
     * that supplies pwd. phoneMac is normalised to lower case with '-' separators, e.g. "AA:0B"
     * becomes "aa-0b", the form placed in the command strings.
     */
    private void getDeviceDate() {
        Intent intent = getIntent();
        mac = intent.getStringExtra("mac");
        mDoorbellNodeList = (ArrayList<DoorbellNodeModel>) intent.getSerializableExtra("doorbell_nodes");
        model = DeviceDao.getDeviceByMac(this, mac);
        phoneMac = NetUtil.getMacAddress(this);
        phoneMac = phoneMac.replaceAll(":", "-").toLowerCase();

        pwd = model.getPassword();
        msgIdList = new ArrayList<>();
    }

    /**
     * setAdapter runs before the remaining lookups, so it may use only the grid and the setting
     * button found just above. initPop builds the header menu once for reuse.
     */
    private void initView() {
        doorbell_more_button = (TextView) findViewById(R.id.doorbell_more_button);
        doorbell_button_grid = (GridView) findViewById(R.id.doorbell_button_grid);
        doorbell_button_setting_button = (TextView) findViewById(R.id.doorbell_button_setting_button);
        setAdapter();

        doorbell_record_button = (ImageButton) findViewById(R.id.doorbell_record_button);
        doorbell_timing_text = (TextView) findViewById(R.id.doorbell_timing_text);

        doorbell_setting1 = (RelativeLayout) findViewById(R.id.doorbell_setting1);
        doorbell_switch1 = (SwitchButton) findViewById(R.id.doorbell_switch1);

        doorbell_delay_text = (TextView) findViewById(R.id.doorbell_delay_text);
        doorbell_setting2 = (RelativeLayout) findViewById(R.id.doorbell_setting2);
        doorbell_switch2 = (SwitchButton) findViewById(R.id.doorbell_switch2);

        doorbell_sound_manage = (RelativeLayout) findViewById(R.id.doorbell_sound_manage);
        scene_control_menu = (ImageButton) findViewById(R.id.scene_control_menu);
        initPop();
    }

    /**
     * With no nodes, the setting button takes the grid's place. Otherwise the grid gets one column
     * per node. Each node's name comes from the stored node row keyed by mac plus node id (mac
     * "ab" and id "3" look up "ab3"), or from the default button label when no row exists. Names
     * are written back into the node models too, so screens opened later receive them.
     */
    private void setAdapter() {
        if (mDoorbellNodeList == null || mDoorbellNodeList.size() == 0) {
            doorbell_button_setting_button.setVisibility(View.VISIBLE);
            doorbell_button_grid.setVisibility(View.INVISIBLE);
        } else {
            int count = mDoorbellNodeList.size();
            doorbell_button_grid.setVisibility(View.VISIBLE);
            doorbell_button_grid.setNumColumns(count);
            doorbell_button_setting_button.setVisibility(View.INVISIBLE);
            if (mButtons == null) {
                mButtons = new ArrayList<>();
            } else {
                mButtons.clear();
            }
            for (int i = 0; i < count; i++) {
                // This local "model" shadows the device field of the same name inside the loop.
                DoorbellNodeModel model = DoorbellNodeDao.findDeviceNodeByMacAndNodeId(this, mac, mac + mDoorbellNodeList.get(i).getId());
                if (model == null) {
                    mDoorbellNodeList.get(i).setName(getResources().getString(R.string.doorbell_button_name));
                } else {
                    mDoorbellNodeList.get(i).setName(model.getName());
                }
                mButtons.add(mDoorbellNodeList.get(i).getName());
            }
            if (mButtonsAdapter != null) {
                mButtonsAdapter.notifyDataSetChanged();
            } else {
                mButtonsAdapter = new ArrayAdapter<String>(this, R.layout.item_doorbell_button, R.id.doorbell_button, mButtons);
                doorbell_button_grid.setAdapter(mButtonsAdapter);
            }
        }
    }

    /**
     * Builds the header menu once. The layout's ids are reused for other roles: device_restart
     * becomes "add button", scene_control_menu_edit becomes rename, and scene_control_menu_update
     * opens device info. Each entry dismisses the menu before acting.
     */
    private void initPop() {

        View view = getLayoutInflater().inflate(R.layout.scene_control_menu, null);
        scene_control_menu_add = (TextView) view.findViewById(R.id.device_restart);
        scene_control_menu_add.setText(getResources().getString(R.string.doorbell_add_button));
        scene_control_menu_add.setClickable(true);
        scene_control_menu_add.setFocusable(true);
        scene_control_menu_add.setVisibility(View.VISIBLE);
        scene_control_menu_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelPopWionow();
                jumpToConfig();
            }
        });
        scene_control_menu_edit = (TextView) view.findViewById(R.id.scene_control_menu_edit);
        scene_control_menu_edit.setText(getResources().getString(R.string.ddinfo_menu_update));
        scene_control_menu_edit.setClickable(true);
        scene_control_menu_edit.setFocusable(true);
        scene_control_menu_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelPopWionow();
                modifyName();
            }
        });
        scene_control_menu_info = (TextView) view.findViewById(R.id.scene_control_menu_update);
        scene_control_menu_info.setText(getResources().getString(R.string.ddinfo_name_title));
        scene_control_menu_info.setClickable(true);
        scene_control_menu_info.setFocusable(true);
        scene_control_menu_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelPopWionow();
                showDeviceInfo();
            }
        });
        device_share = (TextView) view.findViewById(R.id.device_share);
        device_share.setClickable(true);
        device_share.setFocusable(true);
        device_share.setVisibility(View.VISIBLE);
        device_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelPopWionow();
                shareDevice();
            }
        });
        // Each icon needs its bounds set before setCompoundDrawables, which draws a drawable at
        // the bounds it already has.
        Drawable top = getResources().getDrawable(R.drawable.menu_add_ico);
        top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
        scene_control_menu_add.setCompoundDrawables(top, null, null, null);

        Drawable update = getResources().getDrawable(R.drawable.zigbee_node_info);
        update.setBounds(0, 0, update.getMinimumWidth(), update.getMinimumHeight());
        scene_control_menu_info.setCompoundDrawables(update, null, null, null);

        Drawable modify = getResources().getDrawable(R.drawable.modification_name_icon);
        modify.setBounds(0, 0, modify.getMinimumWidth(), modify.getMinimumHeight());
        scene_control_menu_edit.setCompoundDrawables(modify, null, null, null);

        Drawable share = getResources().getDrawable(R.drawable.menu_share);
        share.setBounds(0, 0, share.getMinimumWidth(), share.getMinimumHeight());
        device_share.setCompoundDrawables(share, null, null, null);
        // The background drawable together with outside-touch lets a tap outside close the menu.
        // The header's right button also toggles it.
        pop = new PopupWindow(view, RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT, true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);

    }

    private void showDeviceInfo() {
        // The detail screen opens only after the version map has arrived (case 10006). Before
        // that, this re-requests the version and shows a wait alert, so the user has to tap again
        // later.
        if (!isGetVersionOk) {
            checkDeviceVersion();
            AlertUtil.nomalAlert(getResources().getString(R.string.title_alert),
                    getResources().getString(R.string.ddinfo_get_wait), this);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("hardV", hardV);//硬件版本
            bundle.putString("softV", softV);//软件版本
            bundle.putString("mac", mac);
            bundle.putString("pwd", pwd);
            bundle.putString("softNew", mDeviceSoftVersionNew);
            bundle.putString("softInfo", mDeviceSoftInfo);
            bundle.putBoolean("isUpdate", isUpdate);
            bundle.putBoolean("isShow", isShow);
            bundle.putString("ddinfo_name", MulDeviceUtil.getMulDeviceTitle(model, ""));
            bundle.putBoolean("isDirect", false);
            Intent intent = new Intent(this, DeviceDetailInfoActivity.class);
            intent.putExtras(bundle);
            this.startActivity(intent);
        }
    }

    private void checkDeviceVersion() {
        // Skips the request when the version is already known, when there is no network, or before
        // onCreate has built the service.
        if (!isGetVersionOk && NetUtil.isNetConnect()) {
            if (firewareService != null) {
                firewareService.checkDeviceVersion();
            }
        }
    }

    private void shareDevice() {
        Bundle bundle = new Bundle();
        bundle.putString("devicemac", mac);
        // The device model's version number is passed as the string "flag".
        bundle.putString("flag", model.getVersion() + "");
        Intent intent = new Intent(this, AuthDeviceListActivity.class);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    /**
     * RenameDialog receives the current name, the mac as title and type "deviceInfo". Calling
     * onResume when the dialog closes reloads the row and redraws the title, and also re-requests
     * the version.
     */
    private void modifyName() {
        Bundle bundle = new Bundle();
        bundle.putString("name", model.getName());
        bundle.putString("title", mac);
        bundle.putString("type", "deviceInfo");
        RenameDialog dialog = new RenameDialog(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onResume();
            }
        });
        dialog.setBundle(bundle);
        dialog.show();
    }

    private void initSoundPop() {
        // A new popup is built whenever one is not already showing. It is a square of half the
        // screen width, e.g. a 1080 px screen gives 540 × 540. Closing it by any path runs
        // cancelRecordVoice, which stops playback and deletes the current file.
        if (mPopWindow != null && mPopWindow.isShowing()) {
            return;
        }
        View popView;
        popView = LayoutInflater.from(this).inflate(R.layout.doorbell_sound_pop, null);
        DisplayMetrics metrics1 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics1);
        int popHeight = metrics1.widthPixels / 2;
        mPopWindow = new PopupWindow(popView, popHeight, popHeight);
        mPopWindow.setContentView(popView);
        // Outside touches do not close it. Cancel, a successful send and a too-short recording all
        // close it through cancelSoundPopWindow.
        mPopWindow.setOutsideTouchable(false);
        mPopWindow.setFocusable(true);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                cancelRecordVoice();
            }
        });
        doorbell_volume_view = (VolumeViewer) popView.findViewById(R.id.doorbell_volume_view);
        doorbell_volume_view.setParams(ScreenUtil.dip2px(this, 10), ScreenUtil.dip2px(this, 20));
        doorbell_voice_record_line_green = (ImageView) popView.findViewById(R.id.doorbell_voice_record_line_green);
        doorbell_button_send = (LinearLayout) popView.findViewById(R.id.doorbell_button_send);
        doorbell_record_cancel = (TextView) popView.findViewById(R.id.doorbell_record_cancel);
        doorbell_record_send = (TextView) popView.findViewById(R.id.doorbell_record_send);
        doorbell_voice_play = (ImageView) popView.findViewById(R.id.doorbell_voice_play);
        doorbell_voice_record_icon = (ImageView) popView.findViewById(R.id.doorbell_voice_record_icon);
        doorbell_volume_view = (VolumeViewer) popView.findViewById(R.id.doorbell_volume_view);
        doorbell_record_send.setOnClickListener(this);
        doorbell_record_cancel.setOnClickListener(this);
        doorbell_voice_play.setOnClickListener(this);

    }

    @Override
    public void initCommonHeader() {
        commonheadertitle = (TextView) findViewById(R.id.commonheadertitle);
        commonheaderrightbtn = (Button) findViewById(R.id.commonheaderrightbtn);
        commonheaderleftbtn = (Button) findViewById(R.id.commonheaderleftbtn);
        commen_top_bar = (RelativeLayout) findViewById(R.id.commen_top_bar);
    }

    /**
     * The right button toggles the menu. Its x offset is the screen width minus half the submenu
     * width, e.g. a 1080 px screen and a 300 px submenu give 930, measured from the menu icon's
     * left edge.
     */
    private void initTopBar() {
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheadertitle.setText(model.getName());
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pop.isShowing()) {
                    pop.dismiss();
                } else {
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int windowWidth = dm.widthPixels;
                    int xoff = windowWidth -
                            ((int) getResources().getDimension(R.dimen.scene_control_submenu_width) / 2);


                    pop.showAsDropDown(scene_control_menu,
                            xoff, (int) getResources().getDimension(R.dimen.scene_control_submenu_y));
                }
            }
        });
    }

    private void setListeners() {
        doorbell_more_button.setOnClickListener(this);
        doorbell_setting1.setOnClickListener(this);
        doorbell_setting2.setOnClickListener(this);
        doorbell_button_setting_button.setOnClickListener(this);
        doorbell_sound_manage.setOnClickListener(this);
        // Before opening the editor, a node with no alarm id gets the next free one between 1073
        // and 1076, and that id is recorded in msgIdList. Empty times default to 20:00 and 06:00.
        // The editor therefore always receives a complete node, and its position comes back with
        // the result for deletion.
        doorbell_button_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(DoorbellMainActivity.this, DoorbellButtonActivity.class);
                intent.putExtra("mac", mac);
                intent.putExtra("node_list", mDoorbellNodeList);
                if (mDoorbellNodeList.get(position).getMsgId() == null || "".equals(mDoorbellNodeList.get(position).getMsgId())) {
                    String msgId = getFreeMsgId(msgIdList);
                    mDoorbellNodeList.get(position).setMsgId(msgId);
                    msgIdList.add(msgId);

                }
                if (mDoorbellNodeList.get(position).getStartTime() == null || "".equals(mDoorbellNodeList.get(position).getStartTime())) {
                    mDoorbellNodeList.get(position).setStartTime("20:00");
                }
                if (mDoorbellNodeList.get(position).getEndTime() == null || "".equals(mDoorbellNodeList.get(position).getEndTime())) {
                    mDoorbellNodeList.get(position).setEndTime("06:00");
                }
                intent.putExtra("node", (Serializable) mDoorbellNodeList.get(position));
                intent.putExtra("index", position);
                jumpToActivity(intent, REQ_MAIN_TO_BUTTON_EDIT);
            }
        });
        // A long press asks the device to play that button's sound. Returning true stops the
        // normal click from also opening the editor.
        doorbell_button_grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                sendPlayVoiceMsg(mDoorbellNodeList.get(position));
                return true;
            }
        });
        // Each switch is disabled for one second after a change, to absorb repeated taps. Turning
        // the timer off clears its text and sends an off record for id 1071. Turning it on opens
        // the alarm screen, whose result redraws the switch.
        doorbell_switch1.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(final SwitchButton switchButton, boolean checkState) {
                switchButton.setEnabled(false);
                switchButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (switchButton != null) {
                            switchButton.setEnabled(true);
                        }
                    }
                }, 1000);
                if (!checkState) {
                    doorbell_timing_text.setText(getResources().getString(R.string.doorbell_alarm_no_setting));
                    if (mTimer != null) {
                        mTimer.setOn(false);
                    }
                    sendCancelTimerMsg("1071");
                } else {
                    jumpToAlarm(REQ_MAIN_TO_ALARM_TIMER);
                }
            }
        });
        // Same pattern as the timer switch, for the delay alarm with id 1072.
        doorbell_switch2.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(final SwitchButton switchButton, boolean checkState) {
                switchButton.setEnabled(false);
                switchButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (switchButton != null) {
                            switchButton.setEnabled(true);
                        }
                    }
                }, 1000);
                if (!checkState) {
                    doorbell_delay_text.setText(getResources().getString(R.string.doorbell_alarm_no_setting));
                    mDelay.setOn(false);
                    sendCancelTimerMsg("1072");
                } else {
                    jumpToAlarm(REQ_MAIN_TO_ALARM_DELAY);
                }
            }
        });

        // isGetPermission is reset on each ACTION_DOWN and set only inside the permission
        // callbacks. Recording starts on this same down event only if both the RECORD_AUDIO and
        // the WRITE_EXTERNAL_STORAGE results have come back before requestPermissionOnlyOne
        // returns. Returning false keeps the button's own click handling, so releasing the finger
        // also reaches the click listener below.
        doorbell_record_button.setOnTouchListener(new View.OnTouchListener() {
            private boolean isGetPermission = false;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    isGetPermission = false;
                    requestPermissionOnlyOne(Manifest.permission.RECORD_AUDIO, new PermissionListener() {
                        @Override
                        public void onPermissionResult(String permission, String permissionDenied) {
                            if (permission == null && permissionDenied == null) {
                                requestPermissionOnlyOne(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionListener() {
                                    @Override
                                    public void onPermissionResult(String permission, String permissionDenied) {
                                        if (permission == null && permissionDenied == null) {
                                            isGetPermission = true;
                                        } else if (permissionDenied != null) {
                                            showPermissionDeniedDialog(permissionDenied, null);
                                            isGetPermission = false;
                                        } else {
                                            isGetPermission = false;
                                        }
                                    }
                                });
                            } else if (permissionDenied != null) {
                                // The denial dialog is built once and then re-shown, so repeated
                                // presses do not stack dialogs.
                                if (mPermissionDialog == null) {
                                    mPermissionDialog = showPermissionDeniedDialog(permissionDenied, null);
                                } else if (!mPermissionDialog.isShowing()) {
                                    mPermissionDialog.show();
                                }
                                isGetPermission = false;
                            } else {
                                isGetPermission = false;

                            }
                        }
                    });
                }
                if (!isGetPermission) {
                    return false;
                }

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    mStartRecordTime = System.currentTimeMillis();
                    startRecord();
                }
                // Release only stops the timer line animation; the recording itself is stopped by
                // the click listener that follows.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    stopTimerAnimation();
                }
                return false;
            }
        });

        // Fires on release after a press. It stops the recording only while the sound popup is
        // showing, so a press that never started recording does nothing here.
        doorbell_record_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "onClick");
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    stopRecord();
                }
            }
        });

    }

    /**
     * Picks an unused id between 1073 and 1076 from the ids in use. With one id in use, 1073 gives
     * 1074 and anything else gives 1073. With two, e.g. 1073 and 1076 give 3×6=18, so 1074; 1073
     * and 1074 give 12, so 1075; pairs without 1073 give 20, 24 or 30 and return 1073. With three,
     * e.g. 4298−1073−1074−1076 = 1075. Four or more fall through to 1073.
     */
    private String getFreeMsgId(List<String> msgIdList) {
        if (msgIdList.size() == 0) {
            return "1073";
        } else if (msgIdList.size() == 1) {
            if (Integer.parseInt(msgIdList.get(0)) == 1073) {
                return "1074";
            } else {
                return "1073";
            }
        } else if (msgIdList.size() == 2) {
            // product of the last digits of the two ids in use
            int size = (msgIdList.get(0).charAt(3) - '0') * (msgIdList.get(1).charAt(3) - '0');
            if (size == 12) {
                return "1075";
            } else if (size == 15 || size == 18) {
                return "1074";
            } else {
                return "1073";
            }
        } else if (msgIdList.size() == 3) {
            // 4298 is the sum of the ids 1073 to 1076
            return "" + (4298 - Integer.parseInt(msgIdList.get(0))
                    - Integer.parseInt(msgIdList.get(1))
                    - Integer.parseInt(msgIdList.get(2)));
        }
        return "1073";
    }

    /**
     * Sends "play#node#<id>" to the device with no handler or listener, so no reply is processed
     * for it.
     */
    private void sendPlayVoiceMsg(DoorbellNodeModel node) {
        if (NetUtil.isNetConnect()) {
            String nodeId = "" + node.getId();
            String msg = "wan_phone%" + phoneMac + "%" + pwd + "%play#node#" + nodeId + "%doorbell";
            String toID = mac + "@" + CommonMap.XMPPSERVERADDRESS;
            Smart2Thread thread = new Smart2Thread(msg, toID, this, phoneMac, null, model, "", null);
            thread.start();
        }
    }

    /**
     * Sends a fixed alarm record for the given id with a "set" command. Its second '#' field is
     * "n", the field parseTimerMsg and parseDelayMsg read as the on flag.
     */
    private void sendCancelTimerMsg(String msgId) {
        if (NetUtil.isNetConnect()) {
            String msg = "wan_phone%" + phoneMac + "%" + pwd + "%alarm#" + msgId + "#n#2016-06-28-04:05:00#y#2016-06-28-04:05:00#n#5&1,4,y,5,y#set#doorbell%timer";
            String toID = mac + "@" + CommonMap.XMPPSERVERADDRESS;
            Smart2Thread thread = new Smart2Thread(msg, toID, this, phoneMac, new Handler(), model, "", null);
            thread.start();
        }
    }

    /**
     * Shows the popup and its animation, then records into a file named from the device mac
     * without '-' plus the current Unix second, e.g. mac "ab-cd" at second 1234 gives
     * "abcd1234.amr". Amplitude polling starts one INTERVAL_TIME later.
     */
    private void startRecord() {
        showSoundPopWindow();
        startTimerAnimation();
        recorder = new SoundRecorder();
        fileName = (System.currentTimeMillis() / 1000) + ".amr";
        fileName = mac.replace("-", "") + fileName;

        recorder.start(fileName);
        mHandler.postDelayed(mPollTask, INTERVAL_TIME);
        switchPlayButton(recorder.isPlaying());
        doorbell_record_button.setImageResource(R.drawable.doorbell_record_button_pressed);
    }

    /**
     * Centres the recording popup with the time-picker animation style, building it first if
     * needed.
     */
    private void showSoundPopWindow() {
        initSoundPop();
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_doorbell_main, null);
        mPopWindow.setAnimationStyle(R.style.timePickerAnim);
        mPopWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    private void cancelSoundPopWindow() {
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        }
    }

    private void cancelPopWionow() {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
    }

    /**
     * Removes both the polling and the sleep runnables, switches the popup to its play/send view
     * and stops the recorder. A recording shorter than 1500 ms is thrown away: the popup closes,
     * its dismiss listener deletes the file, and a toast is shown. Reached from the button click,
     * from the animation end and from mSleepTask.
     */
    private void stopRecord() {
        mHandler.removeCallbacks(mSleepTask);
        mHandler.removeCallbacks(mPollTask);
        switchVoiceView();
        recorder.stop();
        doorbell_record_button.setImageResource(R.drawable.doorbell_record_button);
        if ((System.currentTimeMillis() - mStartRecordTime) < 1500) {
            cancelSoundPopWindow();
            ToastUtils.showShort(this, getResources().getString(R.string.doorbell_record_too_short));
        }
    }

    private synchronized void startTimerAnimation() {
        Animation animation = initAnimation();
        doorbell_voice_record_line_green.startAnimation(animation);
    }

    private Animation initAnimation() {
        // When the loaded timer animation runs to its end, stopRecord is called, so the
        // animation's length bounds how long one press can record.
        Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.doorbell_voice_record_timer);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                stopRecord();

            }
        });

        return mAnimation;
    }

    /**
     * Re-posts itself every INTERVAL_TIME ms until stopRecord or sendRecordVoice removes it, and
     * feeds each amplitude reading to the volume view.
     */
    private Runnable mPollTask = new Runnable() {
        public void run() {
            double amp = recorder.getAmplitude();
            updateDisplay(amp);
            mHandler.postDelayed(mPollTask, INTERVAL_TIME);

        }
    };
    private Runnable mSleepTask = new Runnable() {
        public void run() {
            stopRecord();
        }
    };

    private void updateDisplay(double signalEMA) {
        // The cast applies before the division, so 2003.7 becomes 2003, and 2003 / 4 = 500 in
        // integer arithmetic.
        doorbell_volume_view.setVolumeValue((int) (signalEMA) / VOICE_SENSITIVITY);
    }

    private synchronized void stopTimerAnimation() {
        doorbell_voice_record_line_green.clearAnimation();
    }

    /**
     * After recording, hides the live level, the icon and the timer line, and shows the play
     * button and the send/cancel row.
     */
    private void switchVoiceView() {
        doorbell_button_send.setVisibility(View.VISIBLE);
        doorbell_voice_play.setVisibility(View.VISIBLE);
        doorbell_volume_view.setVisibility(View.INVISIBLE);
        doorbell_voice_record_icon.setVisibility(View.INVISIBLE);
        doorbell_voice_record_line_green.setVisibility(View.INVISIBLE);

    }

    private void jumpToActivity(Intent intent, int request) {
        if (request == NO_REQ) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, request);
        }
    }

    /**
     * Passes the current model to the alarm screen, first creating an "off" one if no reply has
     * filled it yet, so the screen always gets a non-null setting.
     */
    private void jumpToAlarm(int request) {
        Intent intent = new Intent(this, DoorbellAlarmActivity.class);
        intent.putExtra("request", request);
        intent.putExtra("mac", mac);
        if (request == REQ_MAIN_TO_ALARM_TIMER) {
            if (mTimer == null) {
                mTimer = new DoorbellTimerModel();
                mTimer.setOn(false);
            }
            intent.putExtra("setting_timer", mTimer);
        } else if (request == REQ_MAIN_TO_ALARM_DELAY) {
            if (mDelay == null) {
                mDelay = new DoorbellDelayModel();
                mDelay.setOn(false);
            }
            intent.putExtra("setting_delay", mDelay);
        }
        jumpToActivity(intent, request);
    }

    private void jumpToConfig() {
        // Four nodes is the limit, which matches the four alarm ids (1073 to 1076) that
        // getFreeMsgId can hand out.
        if (mDoorbellNodeList != null && mDoorbellNodeList.size() >= 4) {
            ToastUtils.showShort(this, getResources().getString(R.string.doorbell_button_full));
            return;
        }
        Intent intent = new Intent(this, DoorbellButtonConfigActivity.class);
        intent.putExtra("mac", mac);
        intent.putExtra("doorbell_nodes", mDoorbellNodeList);
        jumpToActivity(intent, REQ_MAIN_TO_CONFIG);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.doorbell_more_button:
                getMore();
                break;
            // The two setting rows open their alarm screen only while their switch is on;
            // switching off is done through the switch itself.
            case R.id.doorbell_setting1:
                if (doorbell_switch1.getChecked()) {
                    jumpToAlarm(REQ_MAIN_TO_ALARM_TIMER);
                }
                break;
            case R.id.doorbell_setting2:
                if (doorbell_switch2.getChecked()) {
                    jumpToAlarm(REQ_MAIN_TO_ALARM_DELAY);
                }
                break;
            case R.id.doorbell_button_setting_button:
                jumpToConfig();
                break;
            case R.id.doorbell_sound_manage:
                Intent intent = new Intent(this, DoorbellSoundActivity.class);
                intent.putExtra("mac", mac);
                jumpToActivity(intent, NO_REQ);
                break;
            // Toggles playback of the current file and swaps the icon to match the recorder's
            // playing state.
            case R.id.doorbell_voice_play:
                recorder.play(fileName, doorbell_voice_play, R.drawable.doorbell_voice_play);
                switchPlayButton(recorder.isPlaying());
                break;
            case R.id.doorbell_record_send:
                sendRecordVoice();
                break;
            case R.id.doorbell_record_cancel:
                cancelSoundPopWindow();
                break;
            default:
                break;
        }
    }

    private void getMore() {
        Intent moreBtnIntent = new Intent(this, WebActivity.class);
        moreBtnIntent.putExtra("url", getString(R.string.config_help));
        startActivity(moreBtnIntent);
    }

    private void switchPlayButton(boolean isPlaying) {
        if (isPlaying) {
            doorbell_voice_play.setImageResource(R.drawable.doorbell_voice_stop);
        } else {
            doorbell_voice_play.setImageResource(R.drawable.doorbell_voice_play);
        }
    }

    /**
     * Stops any playback and the level polling before uploading, so the popup's controls freeze
     * while the upload runs.
     */
    private void sendRecordVoice() {
        recorder.stopPlay();
        mHandler.removeCallbacks(mPollTask);
        doSend();
    }

    /**
     * The upload runs on a plain thread, and only the reply string "1" counts as success. The
     * outcome returns through mHandler, so closing the popup and showing toasts happen on the
     * handler's thread.
     */
    private void doSend() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("filepath", fileName);
        new Thread() {
            @Override
            public void run() {
                String result = HttpUtil.uploadFile(fileName, map, VOICE_URL);
                if ("1".equals(result)) {
                    mHandler.sendEmptyMessage(MSG_SEND_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(MSG_SEND_FAIL);
                }
            }
        }.start();
    }

    /**
     * Tells the device to fetch the uploaded clip from VOICE_URL, using its filepath parameter,
     * and play it. No reply is processed.
     */
    private void playByDevice() {
        if (NetUtil.isNetConnect()) {
            String url = VOICE_URL + "?filepath=" + fileName;
            String msg = "wan_phone%" + phoneMac + "%" + pwd + "%" + url + "#play%doorbell_voice";
            String toID = mac + "@" + CommonMap.XMPPSERVERADDRESS;
            Smart2Thread thread = new Smart2Thread(msg, toID, this, phoneMac, null, model, "", null);
            thread.start();
        }
    }

    /**
     * Runs when the recording popup closes. It stops playback and deletes the current file.
     */
    private void cancelRecordVoice() {
        recorder.stopPlay();
        recorder.deleteRecord(fileName);
    }


    /**
     * Takes the fourth '%' field of the reply. A "check" reply holds a header and then
     * '|'-separated alarm records. With none, both switches go off; counts from 1 to 6 are parsed,
     * and larger counts are skipped. Missing models get "off" defaults with sound "1". An "alarm"
     * reply holds one record after the six-character "alarm#" prefix, routed by id: 1071 timer,
     * 1072 delay, 1073–1076 buttons. Both views are redrawn at the end.
     */
    private void parseMsg(Message msg) {
        String content = (String) msg.obj;
        String text = content.split("%")[3];
        if ("check".equals(text.split("#")[0])) {
            int count = getSettingCount(text);
            if (count == 0) {
                setTimerSwitch();
            } else if (count == 1) {
                parseCheckItem(text, count);
            } else if (count == 2) {
                parseCheckItem(text, count);
            } else if (count == 3) {
                parseCheckItem(text, count);
            } else if (count == 4) {
                parseCheckItem(text, count);
            } else if (count == 5) {
                parseCheckItem(text, count);
            } else if (count == 6) {
                parseCheckItem(text, count);
            }
            if (mTimer == null) {
                mTimer = new DoorbellTimerModel();
                mTimer.setOn(false);
                mTimer.setSoundId("1");
            }
            if (mDelay == null) {
                mDelay = new DoorbellDelayModel();
                mDelay.setOn(false);
                mDelay.setSoundId("1");
            }
        } else if ("alarm".equals(text.split("#")[0])) {
            if ("1071".equals(text.split("#")[1])) {
                mTimer = parseTimerMsg(text.substring(6));
            } else if ("1072".equals(text.split("#")[1])) {
                mDelay = parseDelayMsg(text.substring(6));
            } else if ("1073".equals(text.split("#")[1])) {
                checkNodeId(text.substring(6));

            } else if ("1074".equals(text.split("#")[1])) {
                checkNodeId(text.substring(6));
            } else if ("1075".equals(text.split("#")[1])) {
                checkNodeId(text.substring(6));
            } else if ("1076".equals(text.split("#")[1])) {
                checkNodeId(text.substring(6));
            }
        }
        initTimerSettingView(mTimer);
        initDelaySettingView(mDelay);
    }

    /**
     * Walks pieces 1 to count of the '|' split (piece 0 is the header) and dispatches each by the
     * id before its first '#'. Button ids are also added to msgIdList so getFreeMsgId skips them.
     */
    private void parseCheckItem(String text, int count) {
        int index = 0;
        while (index < count) {
            String item = text.split("\\|")[++index];
            String id = getCheckId(item);
            if ("1071".equals(id)) {
                mTimer = parseTimerMsg(item);
            } else if ("1072".equals(id)) {
                mDelay = parseDelayMsg(item);
            } else if ("1073".equals(id)) {
                msgIdList.add("1073");
                checkNodeId(item);

            } else if ("1074".equals(id)) {
                msgIdList.add("1074");
                checkNodeId(item);
            } else if ("1075".equals(id)) {
                msgIdList.add("1075");
                checkNodeId(item);
            } else if ("1076".equals(id)) {
                msgIdList.add("1076");
                checkNodeId(item);
            }
        }
    }

    /**
     * Extracts the node id carried in the record and copies the record into each node whose id
     * equals it. Nothing happens when the list is null or empty.
     */
    private void checkNodeId(String text) {
        String nodeId = getNodeIdFromMsg(text);
        if (mDoorbellNodeList != null && !mDoorbellNodeList.isEmpty()) {
            for (int i = 0; i < mDoorbellNodeList.size(); i++) {
                if (nodeId.equals(mDoorbellNodeList.get(i).getId())) {
                    parseNodeSetMsg(text, i);
                }
            }
        }
    }

    /**
     * The record splits on '#' into these fields: 0 alarm id, 1 on flag, 2 start stamp, 3 silence
     * flag, 4 end stamp, 6 "<days>&<sound>,<volume>,<push>,...". Characters 11–16 of a
     * yyyy-MM-dd-HH:mm:ss stamp give HH:mm. Push is on unless its value is exactly "n".
     */
    private void parseNodeSetMsg(String content, int index) {
        String[] value = content.split("#");
        mDoorbellNodeList.get(index).setMsgId(value[0]);
        mDoorbellNodeList.get(index).setOn("y".endsWith(value[1]));
        mDoorbellNodeList.get(index).setStartTime(value[2].substring(11, 16));
        mDoorbellNodeList.get(index).setEndTime(value[4].substring(11, 16));
        mDoorbellNodeList.get(index).setSilenceOn("y".equals(value[3]));
        String[] bellNodeSetValue = value[6].split("&")[1].split(",");
        mDoorbellNodeList.get(index).setSoundId(bellNodeSetValue[0]);
        mDoorbellNodeList.get(index).setVoiceValue(bellNodeSetValue[1]);
        mDoorbellNodeList.get(index).setPush(!"n".equals(bellNodeSetValue[2]));
    }

    /**
     * Returns the fourth comma piece of '#' field 6, e.g. "5&1,4,y,5,y" splits into
     * "5&1","4","y","5","y" and gives "5". Fewer than seven fields or four pieces yield "".
     */
    private String getNodeIdFromMsg(String text) {
        if (text.split("#").length > 6) {
            String day = text.split("#")[6];
            if (day.split(",").length >= 4) {
                return day.split(",")[3];
            }
        }
        return "";
    }

    private String getCheckId(String item) {
        return item.split("#")[0];
    }

    /**
     * Counts the '|' pieces minus the leading header, e.g. "check#doorbell|a|b" splits into 3 and
     * gives 2. A text made only of '|' splits to length 0 and gives 0.
     */
    private int getSettingCount(String text) {
        int count = text.split("\\|").length;
        if (count == 0) {
            return count;
        } else {
            return count - 1;
        }
    }


    /**
     * Builds a new delay model from one record and also stores it in mDelay. The first 19
     * characters of field 2 (a full stamp) go to TimerUtil.getDelayTimeDuration, whose result
     * initDelaySettingView splits on ':'. After '&', field 6 holds sound, volume, manual flag,
     * auto-off time and wireless flag; a sixth button-close flag is read only when present.
     */
    private DoorbellDelayModel parseDelayMsg(String text) {
        String[] value = text.split("#");
        mDelay = new DoorbellDelayModel();

        mDelay.setOn(value[1].equals("y"));
        mDelay.setDelayOpenRealTime(TimerUtil.getDelayTimeDuration(value[2].substring(0, 19)));
        mDelay.setAutoOpenOn(value[3].equals("y"));
        String[] delayValue = value[6].split("&")[1].split(",");
        mDelay.setSoundId(delayValue[0]);
        mDelay.setVoiceValue(delayValue[1]);
        mDelay.setEnableManu(delayValue[2].equals("y"));
        mDelay.setAutoOffTime(delayValue[3]);
        mDelay.setEnableWireless(delayValue[4].equals("y"));
        if (delayValue.length > 5) {
            mDelay.setEnableButtonClose(delayValue[5].equals("y"));
        }
        return mDelay;
    }

    /**
     * Builds a new timer model, also stored in mTimer, and sets timerStart. Scanning the day list
     * before '&' in order: "0" appends the repeat0 label and stops; a list of exactly seven
     * entries appends the repeat1 label at its first non-"0" entry and stops; otherwise each day
     * from 1 to 7 appends its own label, e.g. "1,3" gives repeat10 and then repeat5. The values
     * after '&' follow the same order as the delay record.
     */
    private DoorbellTimerModel parseTimerMsg(String text) {
        String[] value = text.split("#");
        mTimer = new DoorbellTimerModel();
        mTimer.setOn(value[1].equals("y"));
        timerStart = value[2].substring(0, 16);
        mTimer.setTime(value[2].substring(11, 16));
        mTimer.setAutoOpenOn(value[3].equals("y"));
        String[] day = value[6].split("&")[0].split(",");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < day.length; i++) {
            if ("0".equals(day[i])) {
                sb = sb.append(getResources().getString(R.string.doorbell_alarm_repeat0));
                break;
            } else if (day.length == 7) {
                sb = sb.append(getResources().getString(R.string.doorbell_alarm_repeat1));
                break;
            } else if ("1".equals(day[i])) {
                sb = sb.append(getResources().getString(R.string.doorbell_alarm_repeat10));
            } else if ("2".equals(day[i])) {
                sb = sb.append(getResources().getString(R.string.doorbell_alarm_repeat4));
            } else if ("3".equals(day[i])) {
                sb = sb.append(getResources().getString(R.string.doorbell_alarm_repeat5));
            } else if ("4".equals(day[i])) {
                sb = sb.append(getResources().getString(R.string.doorbell_alarm_repeat6));
            } else if ("5".equals(day[i])) {
                sb = sb.append(getResources().getString(R.string.doorbell_alarm_repeat7));
            } else if ("6".equals(day[i])) {
                sb = sb.append(getResources().getString(R.string.doorbell_alarm_repeat8));
            } else if ("7".equals(day[i])) {
                sb = sb.append(getResources().getString(R.string.doorbell_alarm_repeat9));
            }
        }
        mTimer.setWeek(sb.toString());
        String[] timerValue = value[6].split("&")[1].split(",");
        mTimer.setSoundId(timerValue[0]);
        mTimer.setVoiceValue(timerValue[1]);
        mTimer.setEnableManu(timerValue[2].equals("y"));
        mTimer.setAutoOffTime(timerValue[3]);
        mTimer.setEnableWireless(timerValue[4].equals("y"));
        if (timerValue.length > 5) {
            mTimer.setEnableButtonClose(timerValue[5].equals("y"));
        }
        return mTimer;
    }

    /**
     * An on, auto-open delay shows its duration text. With "H:M" durations, "0:0" shows 1 minute,
     * "0:25" 25 minutes, "2:0" 2 hours and "2:25" 2 hours 25 minutes. An empty duration switches
     * the delay off instead. Any other state shows the "no setting" text.
     */
    private void initDelaySettingView(DoorbellDelayModel delay) {
        if (delay != null) {
            if (delay.isOn() && delay.isAutoOpenOn()) {
                doorbell_switch2.setChecked(true);
                if ("".equals(delay.getDelayOpenRealTime())) {
                    doorbell_switch2.setChecked(false);
                    delay.setOn(false);
                    doorbell_delay_text.setText(getResources().getString(R.string.doorbell_alarm_no_setting));
                } else if ("0".equals(delay.getDelayOpenRealTime().split(":")[0]) && !"0".equals(delay.getDelayOpenRealTime().split(":")[1])) {
                    doorbell_delay_text.setText(delay.getDelayOpenRealTime().split(":")[1]+getResources().getString(xm.com.xmuilibrary.R.string.minute)+getResources().getString(R.string.doorbell_alarm_open));
                } else if ("0".equals(delay.getDelayOpenRealTime().split(":")[0]) && "0".equals(delay.getDelayOpenRealTime().split(":")[1])) {
                    doorbell_delay_text.setText(1+getResources().getString(xm.com.xmuilibrary.R.string.minute)+getResources().getString(R.string.doorbell_alarm_open));
                } else if (!"0".equals(delay.getDelayOpenRealTime().split(":")[0]) && "0".equals(delay.getDelayOpenRealTime().split(":")[1])) {
                    doorbell_delay_text.setText(delay.getDelayOpenRealTime().split(":")[0]+getResources().getString(xm.com.xmuilibrary.R.string.hour)+getResources().getString(R.string.doorbell_alarm_open));
                } else if (!"0".equals(delay.getDelayOpenRealTime().split(":")[0]) && !"0".equals(delay.getDelayOpenRealTime().split(":")[1])) {
                    doorbell_delay_text.setText(delay.getDelayOpenRealTime().split(":")[0]+getResources().getString(xm.com.xmuilibrary.R.string.hour)+delay.getDelayOpenRealTime().split(":")[1]+getResources().getString(xm.com.xmuilibrary.R.string.minute)+ getResources().getString(R.string.doorbell_alarm_open));
                }
            } else {
                doorbell_switch2.setChecked(false);
                doorbell_delay_text.setText(getResources().getString(R.string.doorbell_alarm_no_setting));
            }
        } else {
            doorbell_switch2.setChecked(false);
            doorbell_delay_text.setText(getResources().getString(R.string.doorbell_alarm_no_setting));
        }
    }

    /**
     * First, a timer with the repeat0 week label whose start (yyyyMMddHHmm once ':' and '-' are
     * stripped) lies before now is turned off. Then an on, auto-open timer checks the switch. If
     * it has the repeat0 label and a time earlier today (e.g. 07:30 → 730 against 09:15 → 915),
     * the text puts a fixed prefix before the time; otherwise it puts the week label before it.
     */
    private void initTimerSettingView(DoorbellTimerModel timer) {
        if (timer != null) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
            String date = formatter.format(new Date(System.currentTimeMillis()));
            if (timerStart != null) {
                if (mTimer.getWeek() != null) {
                    if (Long.parseLong(timerStart.replace(":", "").replace("-", "").trim()) < Long.parseLong(date)) {
                        if (getResources().getString(R.string.doorbell_alarm_repeat0).equals(mTimer.getWeek())) {
                            timer.setOn(false);
                        }
                    }
                }
            }
            if (timer.isOn() && timer.isAutoOpenOn()) {
                doorbell_switch1.setChecked(true);
                if (mTimer.getTime() != null && getResources().getString(R.string.doorbell_alarm_repeat0).equals(mTimer.getWeek())
                        && Integer.parseInt(mTimer.getTime().replace(":", "")) < Integer.parseInt(new SimpleDateFormat("HHmm").format(System.currentTimeMillis()))) {
                    doorbell_timing_text.setText("明天" + timer.getTime() + getResources().getString(R.string.doorbell_set_timing_on));
                } else {
                    if (mTimer.getWeek() != null && timer.getTime() != null) {
                        doorbell_timing_text.setText(mTimer.getWeek() + timer.getTime() + getResources().getString(R.string.doorbell_set_timing_on));
                    }
                }
            } else {
                doorbell_switch1.setChecked(false);
                doorbell_timing_text.setText(getResources().getString(R.string.doorbell_alarm_no_setting));
            }
        } else {
            doorbell_switch1.setChecked(false);
            doorbell_timing_text.setText(getResources().getString(R.string.doorbell_alarm_no_setting));
        }
    }

    /**
     * Used when a check reply lists no alarm records; both switches show off.
     */
    private void setTimerSwitch() {
        doorbell_switch1.setChecked(false);
        doorbell_switch2.setChecked(false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_DEVICE_RESET:
                if (isActivityOn) {
                    ToastUtils.showShort(this, getResources().getString(R.string.device_has_been_reset_248));
                    isGetVersionOk = false;
                }
                break;
            case MSG_TIMER:
                parseMsg(msg);
                break;
            case MSG_ALARM_SET:
                parseMsg(msg);
                break;
            // The upload succeeded: the local file is removed, the popup closed, and the device
            // told to play the uploaded clip.
            case MSG_SEND_SUCCESS:
                recorder.deleteRecord(fileName);
                cancelSoundPopWindow();
                playByDevice();
                break;
            case MSG_SEND_FAIL:
                ToastUtils.showShort(this, "发送失败");
                break;
            // Version details arrive as a map. isShow picks the red-dot or plain icons for the
            // menu entry and the header button. Setting isGetVersionOk lets showDeviceInfo open
            // the detail screen with these values.
            case 10006:
                Map<String, Object> map2 = (Map<String, Object>) msg.obj;
                softV = map2.get("softwareolde").toString();
                hardV = map2.get("hardware").toString();
                mDeviceSoftVersionNew = map2.get("softwarenew").toString();
                mDeviceSoftInfo = map2.get("versioncontent").toString();
                isUpdate = (Boolean) map2.get("isUpdate");//是否有新版本更新
                isShow = (Boolean) map2.get("isShow");
                if (isShow) {//显示红点
                    Drawable deviceInfo = getResources().getDrawable(R.drawable.zigbee_node_info_red);
                    deviceInfo.setBounds(0, 0, deviceInfo.getMinimumWidth(), deviceInfo.getMinimumHeight());
                    scene_control_menu_info.setCompoundDrawables(deviceInfo, null, null, null);
                    commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_dotsred_drawable);
                } else {//隐藏红点
                    Drawable deviceInfo = getResources().getDrawable(R.drawable.zigbee_node_info);
                    deviceInfo.setBounds(0, 0, deviceInfo.getMinimumWidth(), deviceInfo.getMinimumHeight());
                    scene_control_menu_info.setCompoundDrawables(deviceInfo, null, null, null);
                    commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_dots_drawable);
                }
                isGetVersionOk = true;
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void receiveMsg(Object msg) {
        String content = msg.toString();
        doReceiveMsg(content);
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {
        if (event.msg != null) {
            doReceiveMsg(event.msg);
        }
    }

    /**
     * Routes a raw reply by its content. Ending with "tack" and containing "check" gives
     * MSG_TIMER; ending with "tack" and containing "set" but not "unset" gives MSG_ALARM_SET;
     * containing "%retry%" gives MSG_DEVICE_RESET; anything else is dropped. The check test runs
     * first, so a reply holding both words counts as a check. Posting to mHandler moves parsing
     * onto its thread.
     */
    private void doReceiveMsg(String content) {
        if (content.endsWith("tack") && content.contains("check")) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_TIMER;
            msg.obj = content;
            mHandler.sendMessage(msg);
        } else if (content.endsWith("tack") && content.contains("set") && !content.contains("unset")) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_ALARM_SET;
            msg.obj = content;
            mHandler.sendMessage(msg);
        } else if (content.contains("%retry%")) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_DEVICE_RESET;
            msg.obj = content;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void doReceive(Intent intent) {

    }

    @Override
    public void initHongMiHeader() {

    }

    @Override
    public void doWhenTimeOut(IoSession session) {

    }
}
