/*
 * Drives the main screen of one gateway, chosen by the "mac" intent extra: a grid of plugin slots
 * and child zigbee nodes rebuilt from the local database, a temperature and humidity panel fed by
 * the primary tp node, a light or USB status tile, an arming switch and an outdoor weather line.
 * Requests are text bodies with fields joined by "%", sent through Smart2Thread or MinaUtil, and
 * every reply, whether it arrives through receiveMsg, doReceive or XmppConnectionEvent, goes into
 * doBack, which classifies it by suffix and posts a numbered Message to handler. handleMessage
 * then runs on the main thread and updates views and data_list, or opens the screen for a tapped
 * node. initData must fill mac, pwd and dm before any request is built, and the smart lock flow
 * chains three requests, state, battery and records, before its screen opens.
 */
package com.brilavel.smartknorns.activity.kit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationData;
import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.AuthDeviceListActivity;
import com.brilavel.smartknorns.activity.BodyInductionActivity;
import com.brilavel.smartknorns.activity.DeviceDetailInfoFoxActivity;
import com.brilavel.smartknorns.activity.McHistoryActivity;
import com.brilavel.smartknorns.activity.RemoteControlListActivity;
import com.brilavel.smartknorns.activity.RemoteControlPanelIRActivity;
import com.brilavel.smartknorns.activity.RemoteControlPanelRFActivity;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.biz.FirewareService;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.Base64Util;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.EncryptUtil;
import com.brilavel.smartknorns.commonutil.HttpUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.MulDeviceUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.commonutil.WebWeatherUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.commonutil.mina.MinaUtil;
import com.brilavel.smartknorns.component.LineGridView;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.dao.DevicePluginDao;
import com.brilavel.smartknorns.database.dao.RemoteControlDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.database.model.DevicePluginModel;
import com.brilavel.smartknorns.database.model.FoxSmartLockRecordModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.event.AddFoxNodeEvent;
import com.brilavel.smartknorns.event.FinishFoxconnAddMCEvent;
import com.brilavel.smartknorns.event.FinishFoxconnAddMSEvent;
import com.brilavel.smartknorns.event.FinishFoxconnAddMiniEvent;
import com.brilavel.smartknorns.event.FinishFoxconnAddRTEvent;
import com.brilavel.smartknorns.event.FinishFoxconnAddTPEvent;
import com.brilavel.smartknorns.event.RefreshFoxconnEvent;
import com.brilavel.smartknorns.event.StartAddingNodeEvent;
import com.brilavel.smartknorns.event.StopAddingNodeEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.session.IoSession;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so the handler built in onCreate delivers to handleMessage,
 * MinaListener so replies through minaHandler reach receiveMsg, and MinaResponseTimeOutListener,
 * whose doWhenTimeOut does nothing here.
 */
public class FoxconnMainActivity extends RootActivity implements
        Handler.Callback, MinaResponseTimeOutListener, MinaListener {

    private LineGridView gridview;

    /**
     * Gateway record for mac, loaded in initData and loaded again on every doResume; its name
     * feeds the header title, and its password, direct flag, version and MAC are read when
     * requests and intents are built.
     */
    private DeviceModel dm;

    /**
     * Last "backMsg" extra returned by a child screen in onActivityResult; "open" selects the on
     * icon and text, and any other value selects the off ones.
     */
    private String backState;

    private TextView addShortCut;

    /**
     * Gateway MAC from the launching intent; it addresses most requests as "<mac>@<server>" and
     * filters every DAO query on this screen.
     */
    private String mac;
    /**
     * This phone's MAC from NetUtil; it fills the second field of the join, remove, endpoint,
     * reset and tp requests, where the other requests put the gateway mac instead.
     */
    private String phoneMac;
    /**
     * First comma-separated field of the light status reply; it is also written back into the
     * fox_nl_module shortcut as that shortcut's on state.
     */
    private String lightState;

    private TextView pop_updatename;
    private TextView device_qrcode;
    private TextView device_auto;
    private TextView device_share;
    private TextView pop_six;
    private TextView scene_control_menu_info;
    private TextView scene_control_menu_edit;
    private TextView fox_fast_usb;
    private TextView fox_out_humi;
    private TextView fox_temp;
    private TextView fox_hum;

    /**
     * Drop-down menu built once in initPop and toggled by the right header button; every menu item
     * dismisses it before acting.
     */
    private PopupWindow pop;
    /**
     * Device password from DataUtil, placed in the third "%" field of every request body.
     */
    private String pwd;
    /**
     * Set when a child screen started with request code 1 returns result 1 or 2, and cleared in
     * onPause. onActivityResult runs before onResume, so while this is true onResume skips the
     * status query and the state just handed back stays on the tile instead of being replaced by a
     * fresh reply.
     */
    private boolean foxklight;
    /**
     * Chosen in onResume before the status query goes out: true means a fox_nl_module shortcut
     * exists and is online, so message 21 reads the reply as a light state; false means it reads
     * the reply as a USB state.
     */
    private boolean isFoxklight;
    /**
     * Built on the main thread with this activity as its callback, so every message posted from
     * network threads, the weather thread or the location listener is handled by handleMessage on
     * the UI thread.
     */
    private Handler handler;

    /**
     * Progress dialog shared by the node status, smart lock and tp flows; each new dialog replaces
     * the reference, and the handler closes whichever one it holds when the awaited reply arrives.
     */
    private SuperProgressDialog pDialog;

    private View after_auto;
    private View restart_line;
    private View after_qr;

    /**
     * Outdoor readings, filled by GetWeatherThead or by result code 3 from the humidity screen,
     * shown through message 133 and forwarded whenever FoxHumitureActivity opens; pm2_5 stays 0
     * until a reading arrives.
     */
    private int pm2_5;
    private String foxOutHum;
    private String foxOutTemp;
    /**
     * City shown on the humidity screen; a null or empty value is replaced there by the location
     * failure text.
     */
    private String city;

    /**
     * Both flags come from the version map in message 10006; isShow switches the info item and
     * header button to their red variants, and both are forwarded to the device detail screen.
     */
    private boolean isShow;
    private boolean isUpdate;

    /**
     * These start as empty strings rather than null, so the null checks in the version_ack branch
     * of doBack pass even before message 10006 fills them.
     */
    private String hardV = "";
    private String softV = "";

    /**
     * Built in the version_ack branch of doBack from the zigbee reply combined with softV and
     * hardV, and forwarded by the info menu item; see the worked example there.
     */
    private String zcbSoftV;
    private String newSoftV;
    private String newHardV;

    private String zgbNewVersion = "";

    private String mDeviceSoftVersionNew = "";

    private String mDeviceSoftInfo = "";

    /**
     * True from a tap on a non-primary tp node until its reading opens the humidity screen. doBack
     * forwards a non-primary tp reply only while this is set, and handleMessage opens the screen
     * only while it is set, so tp replies nobody tapped for never open a screen.
     */
    private boolean isOnTpNodeClick;

    /**
     * Given dm, phoneMac and handler, so it has to be created after initData has loaded dm;
     * checkDeviceVersion calls it only while the version is not yet known.
     */
    FirewareService firewareService;

    private ImageButton scene_control_menu;

    private RelativeLayout fox_hum_layout;
    private RelativeLayout fox_hum_layout_none;
    private SwitchButton fox_swt;
    /**
     * Last arming state reported by message 9. The switch listener sends the opposite of this
     * value rather than the switch's new position, so each request toggles what the gateway last
     * reported.
     */
    private boolean currentCheckSts = false;
    private RelativeLayout oneRl;

    /**
     * Set once the version_ack reply has been parsed and cleared on every doResume. It stops
     * checkDeviceVersion and checkZGBVersion from repeating the query, and decides whether the
     * info menu item opens the detail screen or shows a wait alert.
     */
    private boolean isGetVersionOk;

    /**
     * Adapter bound to data_list itself, so getData must clear and refill that same list rather
     * than assign a new one, and notifyDataSetChanged must follow each change.
     */
    private SimpleAdapter sa;

    /**
     * Smart lock values gathered over the state, battery and records replies and handed to
     * FoxSmartLockActivity together; each step overwrites the value from the previous tap.
     */
    private ArrayList<FoxSmartLockRecordModel> smartLockRecordsList;
    private String smartLockBattery;
    private String smartLockState;

    /**
     * Grid rows, one map per cell. getData always puts two plugin slots first, rf and then ir or a
     * USB placeholder, followed by one row per supported child node; handleMessage later edits
     * fox_value in place for mc and rt rows.
     */
    private ArrayList<Map<String, Object>> data_list;

    /**
     * Message codes posted by doBack, or by the records listener, and matched in handleMessage;
     * each selects the screen or step that follows a reply.
     */
    private static final int MSG_CHECK_MINI_K = 4541; // 迷你插接口

    private static final int MSG_CHECK_WALL_SWITCH = 4878; // 墙壁开关

    private static final int MSG_CHECK_SMART_CURTAIN = 4785; // 窗帘

    private static final int MSG_CHECK_SCENE_SWITCH = 4745; // 情景开关

    private static final int MSG_CHECK_SMART_SOCKET = 4474; // 智能插座

    private static final int MSG_CHECK_TP_DATA = 4755; // 温湿度

    private static final int MSG_CHECK_MS_STATE = 4245; // 门锁state

    private static final int MSG_CHECK_MS_BATTERY = 4545; // 门锁电池

    private static final int MSG_CHECK_MS_RECORDS = 4877; // 门锁开锁记录

    /**
     * Shared MINA handler built with this activity as both arguments and reused for most requests;
     * the smart lock requests create their own instances instead.
     */
    private MinaHandler minaHandler;

    /**
     * Formatted temperature of the primary tp node, such as "23.5°", set by message 6 and read
     * when the panel is tapped.
     */
    private String tempStrText;

    /**
     * Long address of the primary tp node, looked up when message 6 arrives and passed to the
     * humidity screen.
     */
    private String longAddress;

    /**
     * The order of steps matters: minaHandler must exist before initData sends the arming query,
     * initView must run before initData because initState writes to fox_fast_usb, firewareService
     * needs the dm loaded by initData, and data_list and sa must exist before onResume calls
     * doResume and getData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foxconn_main);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        // This EventBus register overload names the handler method as a string, so the public
        // methods RefreshFoxconnEvent, StartAddingNodeEvent and StopAddingNodeEvent must keep
        // exactly these names; onDestroy unregisters them.
        EventBus.getDefault().register(this, "RefreshFoxconnEvent", RefreshFoxconnEvent.class);
        EventBus.getDefault().register(this, "StartAddingNodeEvent", StartAddingNodeEvent.class);
        EventBus.getDefault().register(this, "StopAddingNodeEvent", StopAddingNodeEvent.class);

        // Starts the outdoor weather lookup, either from the city saved in preferences or from the
        // first location result.
        location();

        foxklight = false;

        handler = new Handler(FoxconnMainActivity.this);
        minaHandler = new MinaHandler(this, this);

        phoneMac = NetUtil.getMacAddress(FoxconnMainActivity.this);

        initView();
        initData();
        firewareService = new FirewareService(FoxconnMainActivity.this, dm, phoneMac, handler);

        data_list = new ArrayList<Map<String, Object>>();
        // SimpleAdapter binds only as many keys as there are view ids, so the first four keys fill
        // the four views, while fox_nodeType, like the short address and state keys, rides in the
        // row map only for the click handlers.
        sa = new SimpleAdapter(FoxconnMainActivity.this, data_list,
                R.layout.foxconn_gradview_item2, new String[]{"fox_img", "fox_type", "fox_value", "fox_nodeLongAddress", "fox_nodeType"}, new int[]{R.id.fox_img,
                R.id.fox_type, R.id.fox_value, R.id.fox_nodeLongAddress});

        gridview.setAdapter(sa);
        //插接口长按删除
        gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            // A long press deletes a child node. Positions 0 and 1 are the plugin slots and are
            // ignored. Returning true consumes the press so no ordinary click follows; returning
            // false, for the plugin slots and for rows without addresses, lets the click listener
            // run as well.
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view,
                                           final int position, long id) {
                // 前两项为插件位，不支持长按删除
                if (position == 0 || position == 1) {
                } else {
                    HashMap<String, Object> itemAtPosition = (HashMap<String, Object>) parent.getItemAtPosition(position);
                    // Concatenating with "" turns a missing key into the text "null", which is why
                    // the check compares with "null" rather than testing for null; the USB
                    // placeholder rows have no address keys at all.
                    String nodeLongAddress = itemAtPosition.get("fox_nodeLongAddress") + "";
                    String nodeShortAddress = itemAtPosition.get("fox_nodeShortAddress") + "";
                    if (nodeShortAddress == null || nodeLongAddress == null || nodeShortAddress.equals("null") || nodeLongAddress.equals("")) {
                    } else {
                        AlertUtil.showDialog(FoxconnMainActivity.this,
                                getResources().getString(R.string.prompt),
                                getResources().getString(R.string.sure_to_delete_1241),
                                getResources().getString(R.string.timerset_set_ok),
                                getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface arg0, int arg1) {
                                        // The row is read again when the user confirms, from the
                                        // same grid position.
                                        HashMap<String, Object> itemAtPosition = (HashMap<String, Object>) parent.getItemAtPosition(position);
                                        String nodeLongAddress = itemAtPosition.get("fox_nodeLongAddress") + "";
                                        String nodeShortAddress = itemAtPosition.get("fox_nodeShortAddress") + "";
                                        String nodeType = itemAtPosition.get("fox_nodeType") + "";

                                        if (nodeShortAddress == null || nodeLongAddress == null || nodeShortAddress.equals("null") || nodeLongAddress.equals("")) {
                                        } else {
                                            phoneMac = NetUtil.getMacAddress(FoxconnMainActivity.this);
                                            // Body format
                                            // "wan_phone%<phoneMac>%<pwd>%operate#removeNode#<short>#<long>%zigbee",
                                            // sent to the gateway. A reply ending in "%zigbeeack"
                                            // that contains removeNode is caught at the top of
                                            // handleMessage and rebuilds the grid through
                                            // doResume.
                                            String body = "wan_phone" + "%" + phoneMac + "%" + pwd + "%" + "operate#removeNode" + "#" + nodeShortAddress + "#" + nodeLongAddress + "%" + "zigbee";
                                            Toast.makeText(FoxconnMainActivity.this, getResources().getString(R.string.deleted_successfully_1242), Toast.LENGTH_SHORT).show();
                                            String smartTo = mac + "@" + CommonMap.XMPPSERVERADDRESS;
                                            new Smart2Thread(body, smartTo, FoxconnMainActivity.this, phoneMac, handler, dm, null, minaHandler).start();
                                            // The local shortcut, plugin and node records are
                                            // removed at once, without waiting for the gateway's
                                            // reply; sqlText quotes both values for the raw where
                                            // clause.
                                            ShortcutDao.deleteShortcutByWhere(FoxconnMainActivity.this, "deviceMac=" + sqlText(mac) + " and pluginMac=" + sqlText(nodeLongAddress));
                                            DevicePluginDao.deletePluginByMacAndPluginName(FoxconnMainActivity.this, mac, nodeType);
                                            DeviceNodeDao.deleteDeviceNodeByNodeLongAdress(FoxconnMainActivity.this, nodeLongAddress);
                                        }
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface arg0, int arg1) {

                                    }
                                });
                        // String concatenation never yields null, so once the addresses have
                        // passed the earlier check the press is consumed here.
                        HashMap<String, Object> itemAtPosition2 = (HashMap<String, Object>) parent.getItemAtPosition(position);
                        String nodeLongAddress2 = itemAtPosition2.get("fox_nodeLongAddress") + "";
                        String nodeShortAddress2 = itemAtPosition2.get("fox_nodeShortAddress") + "";
                        String nodeType2 = itemAtPosition2.get("fox_nodeType") + "";

                        if (nodeShortAddress2 != null && nodeLongAddress2 != null) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        // A tap opens the screen for the row's node type. mc, rt, ir and rf rows open their
        // screens at once; minik, curtain, scene switch, wall switch and socket rows first query
        // the node's status and open their screen only when handleMessage receives the reply;
        // smart lock and tp rows also wait for their replies.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, Object> itemAtPosition = (HashMap<String, Object>) parent.getItemAtPosition(position);
                String nodeType = itemAtPosition.get("fox_nodeType") + "";
                String nodeLongAddress = itemAtPosition.get("fox_nodeLongAddress") + "";
                String nodeShortAddress = itemAtPosition.get("fox_nodeShortAddress") + "";
                // Placeholder rows have neither a state nor a type key, so both read as "null":
                // they pass the offline test and match no branch below, and tapping them does
                // nothing.
                String nodeState = itemAtPosition.get("fox_node_state") + "";
                //如果节点离线
                if (nodeState != null && "offline".equals(nodeState)) {
                    ToastUtils.showShort(FoxconnMainActivity.this, getResources().getString(R.string.kit_node_offline));
                    return;
                }
                //mc节点
                if (nodeType != null && "mc_zigbee".equals(nodeType)) {
                    // A missing address, whether empty or the text "null", means the node has no
                    // usable record, so the user is offered the add node screen instead.
                    if (nodeLongAddress != null && !"".equals(nodeLongAddress) && !nodeLongAddress.equals("null")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("mac", dm.getMac());
                        bundle.putString("nodeLongAddress", nodeLongAddress);
                        bundle.putString("nodeShortAddress", nodeShortAddress);
                        bundle.putBoolean("flag", true);
                        Intent intent = new Intent(FoxconnMainActivity.this, McHistoryActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        new AlertDialog.Builder(new ContextThemeWrapper(FoxconnMainActivity.this, R.style.MaterialDesign))
                                .setTitle(getResources().getString(R.string.prompt))
                                .setMessage(getResources().getString(R.string.kit_dialog_mc))
                                .setPositiveButton(getResources().getString(R.string.kit_dialog_positive), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        Intent intent = new Intent(FoxconnMainActivity.this, FoxconnAddNodeActivity.class);
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.kit_dialog_negative), null)
                                .show();
                    }
                }

                //rt节点
                else if (nodeType != null && "rt_zigbee".equals(nodeType)) {

                    if (nodeLongAddress != null && !"".equals(nodeLongAddress) && !nodeLongAddress.equals("null")) {

                        Bundle bundle = new Bundle();
                        bundle.putString("mac", mac);
                        bundle.putString("pwd", pwd);
                        bundle.putString("nodeLongAddress", nodeLongAddress);
                        bundle.putString("nodeShortAddress", nodeShortAddress);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        intent.setClass(FoxconnMainActivity.this, BodyInductionActivity.class);
                        startActivity(intent);
                    } else {
                        new AlertDialog.Builder(new ContextThemeWrapper(FoxconnMainActivity.this, R.style.MaterialDesign))
                                .setTitle(getResources().getString(R.string.prompt))
                                .setMessage(getResources().getString(R.string.kit_dialog_rt))
                                .setPositiveButton(getResources().getString(R.string.kit_dialog_positive), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(FoxconnMainActivity.this, FoxconnAddNodeActivity.class);
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.kit_dialog_negative), null)
                                .show();
                    }

                }

                // 进入到mini插接口的activity
                else if (nodeType != null && "minik_zigbee".equals(nodeType)) {
                    if (nodeLongAddress != null && !"".equals(nodeLongAddress) && !nodeLongAddress.equals("null")) {
                        // The screen opens later, when doBack routes the status reply as
                        // MSG_CHECK_MINI_K.
                        checkState(nodeLongAddress, nodeType);
                    }
                }
                // 进入智能门锁的activity
                else if (nodeType != null && "smartlock_zigbee".equals(nodeType)) {
                    if (nodeLongAddress != null && !"".equals(nodeLongAddress) && !nodeLongAddress.equals("null")) {
                        // Starts the state, battery and records chain; FoxSmartLockActivity opens
                        // only after all three replies have arrived.
                        checkSmartLockState(nodeLongAddress);
                    }
                }
                // 智能窗帘activity
                else if (nodeType != null && "curtain_zigbee".equals(nodeType)) {
                    if (nodeLongAddress != null && !"".equals(nodeLongAddress) && !nodeLongAddress.equals("null")) {
                        checkState(nodeLongAddress, nodeType);
                    }
                }
                // 情景开关
                else if (nodeType != null && "sceneswitch_zigbee".equals(nodeType)) {
                    if (nodeLongAddress != null && !"".equals(nodeLongAddress) && !nodeLongAddress.equals("null")) {
                        checkState(nodeLongAddress, nodeType);
                    }
                }
                // 墙壁开关
                else if (nodeType != null && "wallswitch1_zigbee".equals(nodeType)
                        || nodeType != null && "wallswitch2_zigbee".equals(nodeType)
                        || nodeType != null && "wallswitch3_zigbee".equals(nodeType)
                        || nodeType != null && "singlefire1_zigbee".equals(nodeType)
                        || nodeType != null && "singlefire2_zigbee".equals(nodeType)
                        || nodeType != null && "singlefire3_zigbee".equals(nodeType)) {
                    // All six wall and single fire types share MSG_CHECK_WALL_SWITCH and
                    // FoxWallSwitchActivity once the status reply arrives.
                    checkState(nodeLongAddress, nodeType);
                }
                // 温湿度 进入温湿度的activity
                else if (nodeType != null && "tp_zigbee".equals(nodeType)) {
                    // Tapping a non-primary tp node requests a fresh reading; isOnTpNodeClick lets
                    // the reply, routed as MSG_CHECK_TP_DATA, close this dialog and open the
                    // humidity screen.
                    pDialog = ShowDialogUtil.showLoadingDialog(FoxconnMainActivity.this, 5000);
                    DeviceNodeModel findDeviceNodeByLongAddress = DeviceNodeDao.findDeviceNodeByLongAddress(FoxconnMainActivity.this, mac, nodeLongAddress);
                    checkTpNodeData(findDeviceNodeByLongAddress);
                    isOnTpNodeClick = true;
                }
                //ir插件
                else if (nodeType != null && "ir_module".equals(nodeType)) {
                    // With no IR remote stored for this gateway the IR panel opens so one can be
                    // created; otherwise the list of stored remotes opens, told by "flag" which
                    // plugin to show.
                    List<RemoteControlModel> list = RemoteControlDao.getListByMacAndFlag(FoxconnMainActivity.this, mac,
                            "ir_module");
                    if (list == null || list.size() == 0) {
                        Intent intent = new Intent(FoxconnMainActivity.this, RemoteControlPanelIRActivity.class);
                        intent.putExtra("mac", mac);
                        intent.putExtra("node_type", nodeType);
                        startActivity(intent);
                    } else {
                        Intent intent2 = new Intent(FoxconnMainActivity.this, RemoteControlListActivity.class);
                        intent2.putExtra("pwd", dm.getPassword());
                        intent2.putExtra("isDirect", dm.getIsDirect());
                        intent2.putExtra("mac", dm.getMac());
                        intent2.putExtra("flag", "ir_module");
                        startActivity(intent2);
                    }
                }
                //rf插件
                else if (nodeType != null && "rf_module".equals(nodeType)) {
                    // Same split as the IR branch, but decided by isExistRfRemoteControl.
                    if (!RemoteControlDao.isExistRfRemoteControl(
                            FoxconnMainActivity.this, dm.getMac(), "rf_module")) {
                        Intent intent = new Intent(FoxconnMainActivity.this, RemoteControlPanelRFActivity.class);
                        intent.putExtra("mac", dm.getMac());
                        intent.putExtra("node_type", nodeType);
                        startActivity(intent);
                    } else {
                        Intent intent2 = new Intent(FoxconnMainActivity.this, RemoteControlListActivity.class);
                        intent2.putExtra("pwd", dm.getPassword());
                        intent2.putExtra("isDirect", dm.getIsDirect());
                        intent2.putExtra("mac", dm.getMac());
                        intent2.putExtra("flag", "rf_module");
                        startActivity(intent2);
                    }

                }
                // 智能插座
                else if (nodeType != null && "socket10a_zigbee".equals(nodeType)
                        || nodeType != null && "socket16a_zigbee".equals(nodeType)) {
                    if (nodeLongAddress != null && !"".equals(nodeLongAddress) && !nodeLongAddress.equals("null")) {
                        checkState(nodeLongAddress, nodeType);
                    }
                }
            }
        });
    }

    /**
     * Shows a progress dialog with the given timeout, 5000 at every call here; on timeout it
     * closes itself and shows the timeout toast, and the reply handlers close it sooner through
     * closeSuperProgressDialog.
     */
    private void showSuperProgressDialog(int time){
        pDialog = ShowDialogUtil.showSuperProgressDiaglog(this, getResources().getString(R.string.waiting), getResources().getString(R.string.loading), time, new SuperProgressDialog.OnTimeOutListener() {
            @Override
            public void onTimeOut(SuperProgressDialog superProgressDialog) {
                closeSuperProgressDialog();
                ToastUtils.showShort(FoxconnMainActivity.this, getResources().getString(R.string.timeout));
            }
        });
    }

    private void closeSuperProgressDialog(){
        // The null and showing checks cover replies that arrive when no dialog is open, for
        // example after the timeout has already closed it.
        if(pDialog != null && pDialog.isShowing()){
            pDialog.dismiss();
        }
    }

    /**
     * 查询zigbee节点的状态
     */
    private void checkState(String longAddress, String nodeType) {
        // The progress dialog appears even without a network; then no request is sent and the
        // dialog stays until its timeout. Example: a curtain with long address A sends
        // "wan_phone%A%<pwd>%curtain_zigbee%zigbee_node_status_req" to
        // "xx@queryZigbeeNodeStatus.<server>"; a reply ending "%zigbee_node_status_ack" that
        // contains "%curtain_zigbee" becomes MSG_CHECK_SMART_CURTAIN and opens
        // FoxSmartCurtainActivity.
        showSuperProgressDialog(5000);
        if (NetUtil.isNetConnect()) {
            String body = "wan_phone" + "%" + longAddress
                    + "%" + pwd + "%" + nodeType
                    + "%" + "zigbee_node_status_req";
            String smartTo = "xx" + "@" + "queryZigbeeNodeStatus" + "."
                    + CommonMap.XMPPSERVERADDRESS;
            Smart2Thread smart2Thread = new Smart2Thread(body, smartTo,
                    FoxconnMainActivity.this, phoneMac, handler, dm,
                    "queryZigbeeNodeStatus", minaHandler);
            smart2Thread.start();
        }
    }

    /**
     * First step of the smart lock chain. A reply ending "%smartlock_status_ack" becomes
     * MSG_CHECK_MS_STATE, whose handler stores the state and calls checkSmartLockBattery with the
     * address taken from the reply's second field.
     */
    private void checkSmartLockState(String longAddress) {
        showSuperProgressDialog(5000);
        if (NetUtil.isNetConnect()) {
            String body = "wan_phone" + "%" + longAddress
                    + "%" + pwd + "%" + "smartlock_status_req";
            String smartTo = "xx" + "@" + "querySmartLockStatus" + "."
                    + CommonMap.XMPPSERVERADDRESS;
            Smart2Thread smart2Thread = new Smart2Thread(body, smartTo, FoxconnMainActivity.this, phoneMac, handler, dm, "querySmartLockStatus", new MinaHandler(FoxconnMainActivity.this, FoxconnMainActivity.this));
            smart2Thread.start();
        }
    }

    /**
     * Second step; no new dialog is shown, so the one from checkSmartLockState stays up. A reply
     * ending "%battery_ack" becomes MSG_CHECK_MS_BATTERY, which converts the hexadecimal level
     * with DataUtil.HexToDec and calls checkSmartLockRecords.
     */
    private void checkSmartLockBattery(String longAddress) {
        if (NetUtil.isNetConnect()) {
            String body = "wan_phone" + "%" + longAddress
                    + "%" + pwd + "%" + "battery_req";
            String smartTo = "xx" + "@" + "getZigbeeNodeBattery" + "."
                    + CommonMap.XMPPSERVERADDRESS;
            Smart2Thread smart2Thread = new Smart2Thread(body, smartTo, FoxconnMainActivity.this, phoneMac, handler, dm, "getZigbeeNodeBattery", new MinaHandler(FoxconnMainActivity.this, FoxconnMainActivity.this));
            smart2Thread.start();
        }
    }

    private void checkSmartLockRecords(final String longAddress) {
        // Last step. This request bypasses Smart2Thread and doBack: the body, with "0" in its
        // fourth field, is Base64-encoded behind the "querySmartLockRecords:" prefix and sent
        // through a dedicated MinaHandler whose listener handles the reply itself.
        if (NetUtil.isNetConnect()) {
            String body = "wan_phone" + "%" + longAddress
                    + "%" + pwd + "%" + "0"
                    + "%" + "smartlock_records_req";
            String signature = "querySmartLockRecords:" + Base64Util.encode(body);
            try {
                MinaHandler minaHandler = new MinaHandler(new MinaListener() {
                    @Override
                    public void receiveMsg(Object o) {
                        try {
                            // Replies are Base64 text decoded as UTF-8; only a reply ending
                            // "%smartlock_records_ack" is forwarded as MSG_CHECK_MS_RECORDS, and
                            // anything else is dropped, leaving the progress dialog to time out.
                            String msg = new String(Base64Util.decode(o.toString()), "utf-8");
                            if (msg.endsWith("%smartlock_records_ack")) {
                                Message message = handler.obtainMessage();
                                message.what = MSG_CHECK_MS_RECORDS;
                                message.obj = "" + msg;
                                handler.sendMessage(message);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }, FoxconnMainActivity.this, false);
                MinaUtil.sendMsg(minaHandler, signature, 2L, 2400L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭网关配置
     */
    //停止配网
    public void StopAddingNodeEvent(StopAddingNodeEvent event) {
        // Invoked by EventBus through the name registered in onCreate. Sends "operate#joinOff" to
        // the gateway; the "joinOff%zigbeeack" reply becomes message 2, which handleMessage
        // accepts without any visible action.
        String body = "wan_phone" + "%" + phoneMac + "%" + pwd + "%" + "operate#joinOff" + "%" + "zigbee";
        String smartTo = mac + "@" + CommonMap.XMPPSERVERADDRESS;
        Smart2Thread smart2Thread = new Smart2Thread(body, smartTo, FoxconnMainActivity.this, phoneMac, handler, dm, null, minaHandler);
        smart2Thread.start();
    }

    //开始配网
    public void StartAddingNodeEvent(StartAddingNodeEvent event) {
        // Sends "operate#joinOn" to the gateway when the add node flow starts; the
        // "joinOn%zigbeeack" reply becomes message 1, which handleMessage also accepts without any
        // visible action.
        String body = "wan_phone" + "%" + phoneMac
                + "%" + pwd + "%"
                + "operate#joinOn" + "%" + "zigbee";
        String smartTo = mac + "@" + CommonMap.XMPPSERVERADDRESS;
        Smart2Thread smart2Thread = new Smart2Thread(body, smartTo,
                FoxconnMainActivity.this, phoneMac, handler, dm, null, minaHandler);
        smart2Thread.start();
    }

    /**
     * Must run before initData, since initState writes to the tile found here; the menu is built
     * by initPop before the right button can ever be clicked.
     */
    private void initView() {
        initCommonHeader();
        commonheaderleftbtn
                .setBackgroundResource(R.drawable.titlebar_return_drawable);
        // The left header button only finishes the screen; nothing is sent to the gateway on
        // leaving.
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (pop.isShowing()) {
                    pop.dismiss();
                } else {
                    // The menu is shifted right by the screen width less half the submenu width,
                    // relative to the menu button: a 1080 px wide screen with a 200 px submenu
                    // gives an x offset of 980, and the y offset comes from
                    // scene_control_submenu_y.
                    DisplayMetrics metric = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metric);
                    int width = metric.widthPixels;  // 屏幕宽度（像素）
                    width = width
                            - ((int) getResources().getDimension(R.dimen.scene_control_submenu_width)) / 2;

                    pop.showAsDropDown(
                            scene_control_menu,
                            width,
                            (int) getResources().getDimension(
                                    R.dimen.scene_control_submenu_y));

                }
            }
        });
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        scene_control_menu = (ImageButton) findViewById(R.id.scene_control_menu);
        initPop();

        fox_hum_layout = (RelativeLayout) findViewById(R.id.fox_hum_layout);
        fox_hum_layout_none = (RelativeLayout) findViewById(R.id.fox_hum_layout_none);

        fox_hum_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkReadings is true here, so a panel still showing "--" or "— —", or the
                // no-sensor layout, leads to the add node prompt instead of the humidity screen.
                startTemperatureActivity(longAddress, tempStrText, fox_hum.getText().toString(), true);
            }
        });

        gridview = (LineGridView) findViewById(R.id.gridview);

        fox_fast_usb = (TextView) findViewById(R.id.fox_fast_usb);

        fox_temp = (TextView) findViewById(R.id.fox_temp);
        fox_hum = (TextView) findViewById(R.id.fox_hum);
        fox_out_humi = (TextView) findViewById(R.id.fox_out_humi);

        fox_swt = (SwitchButton) findViewById(R.id.fox_swt);

        fox_swt.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(SwitchButton sw, boolean newSwitchOn) {
                // Sends the opposite of the last reported state, not newSwitchOn: with
                // currentCheckSts true the body is "wan_phone%<mac>%<pwd>%close%defence". The
                // reply ends in defence_ack and becomes message 9, which sets the switch from the
                // gateway's answer.
                String sfence = currentCheckSts ? "close" : "open";
                String signature = "onekeyDefence:";
                String body = "wan_phone" + "%" + mac
                        + "%" + pwd + "%" + sfence + "%" + "defence";
                try {
                    // If encoding or sending throws, the exception is only printed and no request
                    // goes out.
                    signature += EncryptUtil.minaEncode(body);
                    MinaUtil.sendMsg(minaHandler, signature);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        oneRl = (RelativeLayout) findViewById(R.id.one_layout);
        oneRl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opens the arming screen with the gateway MAC and password, without expecting a
                // result.
                Intent intent = new Intent(FoxconnMainActivity.this, FoxconnArmingActivity.class);
                intent.putExtra("mac", mac);
                intent.putExtra("pwd", pwd);
                startActivity(intent);
            }
        });
    }

    /**
     * 进入到测温页面
     *
     * @param tempStrText 最新的温度值
     * @param nowHum      最新的湿度值
     * @param checkReadings 用于判断是否需要弹框
     */
    private void startTemperatureActivity(final String longAddress, final String tempStrText, final String nowHum, boolean checkReadings) {
        // Opens the humidity screen when both readings are real values ("--" and "— —" mean no
        // data) and the no-sensor layout is hidden, or always when checkReadings is false.
        if (tempStrText != null && !tempStrText.equals("--") && !tempStrText.equals("— —") && !nowHum.equals("— —") && !nowHum.equals("--") && fox_hum_layout_none.getVisibility() != View.VISIBLE ||
                !checkReadings) {
            // Strips the units before passing the readings on: "23.5°" becomes "23.5" and "45.2%"
            // becomes "45.2". Request code 1 lets onActivityResult take result code 3 carrying the
            // outdoor readings back.
            Bundle bundle = new Bundle();
            bundle.putString("mac", mac);
            bundle.putString("pwd", pwd);
            bundle.putString("nowTemp", tempStrText.split("°")[0]);
            bundle.putString("nowHum", nowHum.split("%")[0]);
            bundle.putInt("foxOutpm2_5", pm2_5);
            bundle.putString("foxOutHum", foxOutHum == null ? "" : foxOutHum);
            bundle.putString("foxOutTemp", foxOutTemp == null ? "" : foxOutTemp);
            bundle.putString("city", city == null || "".equals(city) ? getResources().getString(R.string.location_failure_1246) : city);
            bundle.putString("longAddress", longAddress);
            if (DataUtil.isDirect(this, mac)) {
                bundle.putBoolean("isDirect", true);
            } else {
                bundle.putBoolean("isDirect", false);
            }

            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(this, FoxHumitureActivity.class);
            startActivityForResult(intent, 1);
        } else {
            // The prompt waits 100 ms and tests again; the two readings are captured arguments, so
            // only the no-sensor layout's visibility can have changed by then. The dialog offers
            // the add node screen.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if ((tempStrText == null || tempStrText.equals("--") || tempStrText.equals("— —")) || (nowHum.equals("— —") || nowHum.equals("--") || fox_hum_layout_none.getVisibility() == View.VISIBLE)) {
                        new AlertDialog.Builder(new ContextThemeWrapper(FoxconnMainActivity.this, R.style.MaterialDesign))
                                .setTitle(getResources().getString(R.string.prompt))
                                .setMessage(getResources().getString(R.string.kit_dialog_context))
                                .setPositiveButton(getResources().getString(R.string.kit_dialog_positive), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        Intent intent = new Intent(FoxconnMainActivity.this, FoxconnAddNodeActivity.class);
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.kit_dialog_negative), null)
                                .show();
                    }
                }
            }, 100);
        }
    }

    /**
     * Requires a launching intent with a "mac" extra. After loading dm and pwd it sets up the
     * light or USB tile and asks the gateway for its arming state, so the switch matches the
     * gateway on first display; that reply becomes message 9.
     */
    private void initData() {

        Bundle b = getIntent().getExtras();
        mac = b.getString("mac");

        dm = DeviceDao.getDeviceByMac(this, mac);

        pwd = DataUtil.getDevicePWD(FoxconnMainActivity.this, mac);

        initState();

        String signature = "onekeyDefence:";
        String body = "wan_phone" + "%" + mac
                + "%" + pwd + "%" + "check" + "%" + "defence";
        try {
            signature += EncryptUtil.minaEncode(body);
            MinaUtil.sendMsg(minaHandler, signature);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 初始化usb的状态和 灯的状态
     */
    private void initState() {
        // The tile is a light control only when a fox_nl_module shortcut exists for this gateway
        // and is online; otherwise, including when no shortcut exists, it is a USB control. Either
        // screen opens with request code 1, and onActivityResult updates the tile from result code
        // 1 for the light or 2 for USB.
        List<ShortCutModel> listShort = ShortcutDao.getShortcutByWhere(this, "deviceMac=" + sqlText(mac) + " and shortcutType='fox_nl_module'");
        if (listShort == null || listShort.size() <= 0) {
            fox_fast_usb.setText(getResources().getString(R.string.usb_port_close_1248));
            setImage(fox_fast_usb, R.drawable.kit_high_usboff);
            fox_fast_usb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("mac", mac);
                    bundle.putString("intoType", "mainUSB");
                    Intent intent_2 = new Intent(FoxconnMainActivity.this, FoxUSBMainActivity.class);
                    intent_2.putExtras(bundle);
                    startActivityForResult(intent_2, 1);
                }
            });
        } else {
            ShortCutModel shortCutModel = listShort.get(0);
            if (shortCutModel.getIsOnline() == CommonMap.DEVICEISONLINE_ONLINE) {
                fox_fast_usb.setText(getResources().getString(R.string.colored_light_close_1260));
                setImage(fox_fast_usb, R.drawable.kit_color_lightoff);
                fox_fast_usb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("mac", mac);
                        bundle.putString("intoType", "mainLIGHT");
                        Intent intent_2 = new Intent(FoxconnMainActivity.this, FoxLampActivity.class);
                        intent_2.putExtras(bundle);
                        startActivityForResult(intent_2, 1);
                    }
                });
            } else {
                fox_fast_usb.setText(getResources().getString(R.string.usb_port_close_1248));
                setImage(fox_fast_usb, R.drawable.kit_high_usboff);
                fox_fast_usb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("mac", mac);
                        bundle.putString("intoType", "mainUSB");
                        Intent intent_2 = new Intent(FoxconnMainActivity.this, FoxUSBMainActivity.class);
                        intent_2.putExtras(bundle);
                        startActivityForResult(intent_2, 1);
                    }
                });
            }

        }
    }

    /**
     * Builds the menu view once. The join-off, endpoint list and factory reset items get listeners
     * but stay GONE, along with the restart_line, after_auto and after_qr views, so only the info,
     * add child, share, shortcut and rename items can be tapped.
     */
    private void initPop() {
        View pop_view = getLayoutInflater().inflate(R.layout.scene_control_menu,
                null);

        restart_line = pop_view.findViewById(R.id.restart_line);

        restart_line.setVisibility(View.GONE);

        after_auto = pop_view.findViewById(R.id.after_auto);
        after_auto.setVisibility(View.GONE);

        after_qr = pop_view.findViewById(R.id.after_qr);
        after_qr.setVisibility(View.GONE);

        scene_control_menu_edit = (TextView) pop_view
                .findViewById(R.id.scene_control_menu_edit);
        scene_control_menu_edit.setText(getResources().getString(R.string.add_child_device_233));

        scene_control_menu_info = (TextView) pop_view
                .findViewById(R.id.scene_control_menu_update);

        scene_control_menu_info.setText(getResources().getString(R.string.refuse_to_join_1249));
        scene_control_menu_info.setVisibility(View.GONE);

        device_share = (TextView) pop_view.findViewById(R.id.device_share);
        device_auto = (TextView) pop_view.findViewById(R.id.device_auto);
        device_auto.setText(getResources().getString(R.string.acquisition_list_1250));
        device_auto.setVisibility(View.GONE);

        device_qrcode = (TextView) pop_view.findViewById(R.id.device_qrcode);
        device_qrcode.setText(getResources().getString(R.string.restore_factory_1251));
        device_qrcode.setVisibility(View.GONE);

        pop_six = (TextView) pop_view.findViewById(R.id.pop_six);
        pop_six.setVisibility(View.VISIBLE);

        pop_six.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (pop.isShowing()) {
                    pop.dismiss();
                }

                // Until the zigbee version reply has been parsed the item starts a version check
                // and asks the user to wait; afterwards it opens the detail screen with the stored
                // version values and the gateway's title and direct flag.
                if (!isGetVersionOk) {
                    checkDeviceVersion();
                    AlertUtil.nomalAlert(getResources().getString(R.string.title_alert),
                            getResources().getString(R.string.ddinfo_get_wait), FoxconnMainActivity.this);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("hardV", hardV);
                    bundle.putString("softV", softV);
                    bundle.putString("new_hardV", newHardV);
                    bundle.putString("new_softV", newSoftV);
                    bundle.putString("zcb_softV", zcbSoftV);

                    bundle.putString("softNew", mDeviceSoftVersionNew);
                    bundle.putString("softInfo", mDeviceSoftInfo);

                    bundle.putString("zgbNewVersion", zgbNewVersion);
                    bundle.putBoolean("isUpdate", isUpdate);
                    bundle.putBoolean("isShow", isShow);

                    bundle.putString("mac", mac);
                    bundle.putString("pwd", pwd);
                    bundle.putString("ddinfo_name", MulDeviceUtil.getMulDeviceTitle(dm, ""));
                    bundle.putBoolean("isDirect", dm.getIsDirect() == CommonMap.DEVICEISDIRECT_YES);
                    Intent intent = new Intent();
                    intent.setClass(FoxconnMainActivity.this, DeviceDetailInfoFoxActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });

        scene_control_menu_edit.setClickable(true);
        scene_control_menu_edit.setFocusable(true);
        scene_control_menu_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                Intent intent = new Intent(FoxconnMainActivity.this, FoxconnAddNodeActivity.class);
                startActivity(intent);
            }
        });
        scene_control_menu_info.setClickable(true);
        scene_control_menu_info.setFocusable(true);
        scene_control_menu_info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                // Hidden join-off item; it sends the same request as StopAddingNodeEvent.
                String body = "wan_phone" + "%" + phoneMac
                        + "%" + pwd + "%"
                        + "operate#joinOff" + "%" + "zigbee";
                String smartTo = mac + "@" + CommonMap.XMPPSERVERADDRESS;
                Smart2Thread smart2Thread = new Smart2Thread(body, smartTo,
                        FoxconnMainActivity.this, phoneMac, handler, dm, null, minaHandler);
                smart2Thread.start();
            }
        });

        device_share.setVisibility(View.VISIBLE);
        device_share.setClickable(true);
        device_share.setFocusable(true);
        device_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                // The share screen receives the gateway version as text under "flag".
                Bundle bundle = new Bundle();
                bundle.putString("devicemac", mac);
                bundle.putString("flag", dm.getVersion() + "");
                Intent intent = new Intent();
                intent.setClass(FoxconnMainActivity.this,
                        AuthDeviceListActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        device_auto.setClickable(true);
        device_auto.setFocusable(true);
        device_auto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                // Hidden item asking the gateway for its endpoint list; its acknowledgement shows
                // the device list toast in handleMessage.
                String body = "wan_phone" + "%" + phoneMac
                        + "%" + pwd + "%"
                        + "operate#getEndPointList" + "%" + "zigbee";
                String smartTo = mac + "@" + CommonMap.XMPPSERVERADDRESS;
                Smart2Thread smart2Thread = new Smart2Thread(body, smartTo,
                        FoxconnMainActivity.this, phoneMac, handler, dm, null, minaHandler);
                smart2Thread.start();

            }
        });

        device_qrcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (pop.isShowing()) {
                    pop.dismiss();
                }
                // Hidden item sending operate#factoryNew; its acknowledgement is recognised in
                // handleMessage but shows nothing.
                String body = "wan_phone" + "%" + phoneMac
                        + "%" + pwd + "%"
                        + "operate#factoryNew" + "%" + "zigbee";
                String smartTo = mac + "@" + CommonMap.XMPPSERVERADDRESS;
                Smart2Thread smart2Thread = new Smart2Thread(body, smartTo,
                        FoxconnMainActivity.this, phoneMac, handler, dm, null, minaHandler);
                smart2Thread.start();
            }
        });

        pop_view.findViewById(R.id.after_ddinfo).setVisibility(View.VISIBLE);
        pop_view.findViewById(R.id.after_share).setVisibility(View.VISIBLE);
        addShortCut = (TextView) pop_view.findViewById(R.id.pop_addshortcut);
        addShortCut.setVisibility(View.VISIBLE);
        addShortCut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                // Confirming the dialog runs addToShortCut; cancelling does nothing.
                AlertUtil.showDialog(FoxconnMainActivity.this, getResources().getString(R.string.desktop_shortcut_502),
                        getResources().getString(R.string.kit_dialog_shortcut),
                        getResources().getString(R.string.confirm), getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addToShortCut();
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        });

            }
        });

        pop_updatename = (TextView) pop_view
                .findViewById(R.id.pop_updatename);
        pop_updatename.setVisibility(View.VISIBLE);

        pop_updatename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (pop.isShowing()) {
                    pop.dismiss();
                }
                Bundle bundle = new Bundle();

                // The rename dialog gets the gateway MAC under "title" and "deviceInfo" as its
                // type.
                bundle.putString("title", mac);
                bundle.putString("type", "deviceInfo");
                bundle.putBoolean("isConfig", false);
                bundle.putString("updatetitle",
                        getResources().getString(R.string.enter_a_name_1252));
                RenameDialog dialog = new RenameDialog(FoxconnMainActivity.this);
                // Dismissing the rename dialog calls onResume directly, which repeats the status
                // query and runs doResume, so the header title picks up the new name from the
                // reloaded dm.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onResume();
                    }
                });
                dialog.setBundle(bundle);
                dialog.show();
            }
        });

        // setCompoundDrawables draws nothing without bounds, so each drawable is given its minimum
        // size first; setImage does the same for the tile.
        Drawable drawable_1 = getResources().getDrawable(
                R.drawable.zigbee_node_info);
        drawable_1.setBounds(0, 0, drawable_1.getMinimumWidth(),
                drawable_1.getMinimumHeight());
        pop_six.setCompoundDrawables(drawable_1, null, null, null);

        Drawable drawable_2 = getResources().getDrawable(R.drawable.add_button);
        drawable_2.setBounds(0, 0, drawable_2.getMinimumWidth(),
                drawable_2.getMinimumHeight());
        scene_control_menu_edit.setCompoundDrawables(drawable_2, null, null,
                null);

        // Focusable and given a background drawable so touches outside the popup dismiss it; older
        // Android releases ignore setOutsideTouchable when no background is set.
        pop = new PopupWindow(pop_view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);

    }

    /**
     * 得到设备插件信息
     */
    public List<Map<String, Object>> getData() {
        // Rebuilds data_list in place, since sa holds that very list. The first two cells are
        // always present: the rf slot, then the ir slot, each shown as a plugin only when a node
        // record and a shortcut both exist and the shortcut is not marked offline, otherwise as a
        // USB placeholder. Node rows follow in database order; primary tp nodes are left out
        // because they feed the panel above, and unknown types get no row.
        if (data_list != null) {
            data_list.clear();
        }
        List<DevicePluginModel> list = new ArrayList<DevicePluginModel>();
        List<DevicePluginModel> rfModel = DevicePluginDao.getDeviceByMacAndPlugName(this, mac, "rf_module");
        List<DevicePluginModel> irModel = DevicePluginDao.getDeviceByMacAndPlugName(this, mac, "ir_module");
        if (rfModel != null && rfModel.size() > 0) {
            list.add(rfModel.get(0));
        }
        if (irModel != null && irModel.size() > 0) {
            list.add(irModel.get(0));
        }

        // Child nodes are loaded by gateway MAC, while the rf and ir nodes are looked up
        // separately by type, together with their shortcuts.
        List<DeviceNodeModel> listNode = DeviceNodeDao.findDeviceNodeBySearchWhere(this, "mac=" + sqlText(mac));

        Map<String, Object> map = new HashMap<String, Object>();
        DeviceNodeModel rf = DeviceNodeDao.findDeviceNodeByMacAndNodeType(this, mac,
                "rf_module");
        DeviceNodeModel ir = DeviceNodeDao.findDeviceNodeByMacAndNodeType(this, mac,
                "ir_module");

        // 获取shortcutmodel
        ShortCutModel rfShort = ShortcutDao.getShortcutModelByMacAndPluginType(this,
                mac, "rf_module");
        ShortCutModel irShort = ShortcutDao.getShortcutModelByMacAndPluginType(this,
                mac, "ir_module");
        // rf遥控器
        if (rf != null && rfShort != null
                && rfShort.getIsOnline() != CommonMap.DEVICEISONLINE_OFFLINE) {

            map = new HashMap<String, Object>();
            map.put("fox_img", R.drawable.kit_rf_icon);
            ShortCutModel model = ShortcutDao.getShortcutModelByMacAndPluginType(
                    this, mac, "rf_module");
            // A shortcut title, when present, names the rf cell; otherwise the default rf label is
            // used.
            if (model != null) {
                map.put("fox_type", model.getTitle());
            } else {
                map.put("fox_type", getResources().getString(R.string.rf_remote_control_159));
            }
            List<RemoteControlModel> list2 = RemoteControlDao.getListByMacAndFlag(
                    this, dm.getMac(), "rf_module");
            // The value puts the number of stored remotes before the label: 3 remotes give "3"
            // followed by the remote_control_1254 text.
            if (list2.size() > 0) {
                map.put("fox_value", list2.size() + getResources().getString(R.string.remote_control_1254));
            } else {
                map.put("fox_value", getResources().getString(R.string.no_remote_control_508));
            }
            map.put("fox_nodeType", "rf_module");
            data_list.add(map);
        } else {

            // Placeholder USB cell: it carries no type or address keys, so taps, long presses and
            // reply updates all pass over it.
            map = new HashMap<String, Object>();
            map.put("fox_img", R.drawable.kit_usb_black);
            map.put("fox_type", "USB");
            map.put("fox_value", getResources().getString(R.string.no_plugin_1253));
            data_list.add(map);
        }

        // ir遥控器
        if (ir != null && irShort != null
                && irShort.getIsOnline() != CommonMap.DEVICEISONLINE_OFFLINE) {
            map = new HashMap<String, Object>();
            map.put("fox_img", R.drawable.kit_ir_icon);
            ShortCutModel model = ShortcutDao.getShortcutModelByMacAndPluginType(
                    this, mac, "ir_module");
            if (model != null) {
                map.put("fox_type", model.getTitle());
            } else {
                map.put("fox_type", getResources().getString(R.string.ir_module));
            }
            List<RemoteControlModel> list2 = RemoteControlDao.getListByMacAndFlag(
                    this, mac, "ir_module");
            if (list2.size() > 0) {
                map.put("fox_value", list2.size() + getResources().getString(R.string.remote_control_1254));

            } else {
                map.put("fox_value", getResources().getString(R.string.no_remote_control_508));
            }
            map.put("fox_nodeType", "ir_module");
            data_list.add(map);
        } else {
            map = new HashMap<String, Object>();
            map.put("fox_img", R.drawable.kit_usb_black);
            map.put("fox_type", "USB");
            map.put("fox_value", getResources().getString(R.string.no_plugin_1253));
            data_list.add(map);
        }

        if (listNode != null) {
            for (int i = 0; i < listNode.size(); i++) {
                String nodeType = listNode.get(i).getNodeType();

                if (nodeType != null && "rt_zigbee".equals(nodeType)) {
                    map = new HashMap<String, Object>();
                    // Any state other than "online", null included, selects the off icon and the
                    // offline label; the raw state is kept under fox_node_state for the click
                    // handler's offline test.
                    if ("online".equals(listNode.get(i).getState())) {
                        map.put("fox_img", R.drawable.kit_bd_icon);
                        map.put("fox_value", getResources().getString(R.string.no_one_goes_through_1255));
                    } else {
                        map.put("fox_img", R.drawable.kit_bd_iconoff);
                        map.put("fox_value", getResources().getString(R.string.offline));
                    }
                    map.put("fox_type", listNode.get(i).getNodeName());
                    map.put("fox_nodeType", "rt_zigbee");
                    map.put("fox_nodeLongAddress", listNode.get(i).getNodeLongAdress());
                    map.put("fox_nodeShortAddress", listNode.get(i).getNodeShortAdress());
                    map.put("fox_node_state", listNode.get(i).getState());
                    data_list.add(map);
                } else if (nodeType != null && "mc_zigbee".equals(nodeType)) {
                    map = new HashMap<String, Object>();
                    if ("online".equals(listNode.get(i).getState())) {
                        map.put("fox_img", R.drawable.kit_door_icon);
                        map.put("fox_value", getResources().getString(R.string.no_log_510));
                    } else {
                        map.put("fox_img", R.drawable.kit_door_iconoff);
                        map.put("fox_value", getResources().getString(R.string.offline));
                    }
                    map.put("fox_type", listNode.get(i).getNodeName());
                    map.put("fox_nodeType", "mc_zigbee");
                    map.put("fox_nodeLongAddress", listNode.get(i).getNodeLongAdress());
                    map.put("fox_nodeShortAddress", listNode.get(i).getNodeShortAdress());
                    map.put("fox_node_state", listNode.get(i).getState());
                    data_list.add(map);
                } else if (nodeType != null && "minik_zigbee".equals(nodeType)) {
                    map = new HashMap<String, Object>();
                    if ("online".equals(listNode.get(i).getState())) {
                        map.put("fox_img", R.drawable.kit_minik_icon);
                        map.put("fox_value", "");
                    } else {
                        map.put("fox_img", R.drawable.kit_minik_iconoff);
                        map.put("fox_value", getResources().getString(R.string.offline));
                    }
                    map.put("fox_type", listNode.get(i).getNodeName());
                    map.put("fox_nodeType", "minik_zigbee");
                    map.put("fox_nodeLongAddress", listNode.get(i).getNodeLongAdress());
                    map.put("fox_nodeShortAddress", listNode.get(i).getNodeShortAdress());
                    map.put("fox_node_state", listNode.get(i).getState());
                    data_list.add(map);
                }
                //墙壁开关1
                else if (nodeType != null && "wallswitch1_zigbee".equals(nodeType) ||
                        nodeType != null && "singlefire1_zigbee".equals(nodeType)) {
                    map = new HashMap<String, Object>();
                    if ("online".equals(listNode.get(i).getState())) {
                        map.put("fox_img", R.drawable.kit_wall_switch1_icon);
                        map.put("fox_value", "");
                    } else {
                        map.put("fox_img", R.drawable.kit_wall_switch1_iconoff);
                        map.put("fox_value", getResources().getString(R.string.offline));
                    }
                    map.put("fox_type", listNode.get(i).getNodeName());
                    // Wall and single fire nodes keep their own type in the row, so the click
                    // handler and the status query can tell them apart though they share icons.
                    map.put("fox_nodeType", nodeType);
                    map.put("fox_nodeLongAddress", listNode.get(i).getNodeLongAdress());
                    map.put("fox_nodeShortAddress", listNode.get(i).getNodeShortAdress());
                    map.put("fox_node_state", listNode.get(i).getState());
                    data_list.add(map);
                }
                //墙壁开关2
                else if (nodeType != null && "wallswitch2_zigbee".equals(nodeType) ||
                        nodeType != null && "singlefire2_zigbee".equals(nodeType)) {
                    map = new HashMap<String, Object>();
                    if ("online".equals(listNode.get(i).getState())) {
                        map.put("fox_img", R.drawable.kit_wall_switch2_icon);
                        map.put("fox_value", "");
                    } else {
                        map.put("fox_img", R.drawable.kit_wall_switch2_iconoff);
                        map.put("fox_value", getResources().getString(R.string.offline));
                    }
                    map.put("fox_type", listNode.get(i).getNodeName());
                    map.put("fox_nodeType", nodeType);
                    map.put("fox_nodeLongAddress", listNode.get(i).getNodeLongAdress());
                    map.put("fox_nodeShortAddress", listNode.get(i).getNodeShortAdress());
                    map.put("fox_node_state", listNode.get(i).getState());
                    data_list.add(map);
                }
                //墙壁开关3
                else if (nodeType != null && "wallswitch3_zigbee".equals(nodeType) ||
                        nodeType != null && "singlefire3_zigbee".equals(nodeType)) {
                    map = new HashMap<String, Object>();
                    if ("online".equals(listNode.get(i).getState())) {
                        map.put("fox_img", R.drawable.kit_wall_switch3_icon);
                        map.put("fox_value", "");
                    } else {
                        map.put("fox_img", R.drawable.kit_wall_switch3_iconoff);
                        map.put("fox_value", getResources().getString(R.string.offline));
                    }
                    map.put("fox_type", listNode.get(i).getNodeName());
                    map.put("fox_nodeType", nodeType);
                    map.put("fox_nodeLongAddress", listNode.get(i).getNodeLongAdress());
                    map.put("fox_nodeShortAddress", listNode.get(i).getNodeShortAdress());
                    map.put("fox_node_state", listNode.get(i).getState());
                    data_list.add(map);
                }
                //智能门锁
                else if (nodeType != null && "smartlock_zigbee".equals(nodeType)) {
                    map = new HashMap<String, Object>();
                    if ("online".equals(listNode.get(i).getState())) {
                        map.put("fox_img", R.drawable.kit_smartlock_icon);
                        map.put("fox_value", "");
                    } else {
                        map.put("fox_img", R.drawable.kit_smartlock_iconoff);
                        map.put("fox_value", getResources().getString(R.string.offline));
                    }
                    map.put("fox_type", listNode.get(i).getNodeName());
                    map.put("fox_nodeType", nodeType);
                    map.put("fox_nodeLongAddress", listNode.get(i).getNodeLongAdress());
                    map.put("fox_nodeShortAddress", listNode.get(i).getNodeShortAdress());
                    map.put("fox_node_state", listNode.get(i).getState());
                    data_list.add(map);
                }
                //智能窗帘
                else if (nodeType != null && "curtain_zigbee".equals(nodeType)) {
                    map = new HashMap<String, Object>();
                    if ("online".equals(listNode.get(i).getState())) {
                        map.put("fox_img", R.drawable.kit_smartcurtain_icon);
                        map.put("fox_value", "");
                    } else {
                        map.put("fox_img", R.drawable.kit_smartcurtain_iconoff);
                        map.put("fox_value", getResources().getString(R.string.offline));
                    }
                    map.put("fox_type", listNode.get(i).getNodeName());
                    map.put("fox_nodeType", nodeType);
                    map.put("fox_nodeLongAddress", listNode.get(i).getNodeLongAdress());
                    map.put("fox_nodeShortAddress", listNode.get(i).getNodeShortAdress());
                    map.put("fox_node_state", listNode.get(i).getState());
                    data_list.add(map);
                }
                //情景开关
                else if (nodeType != null && "sceneswitch_zigbee".equals(nodeType)) {
                    map = new HashMap<String, Object>();
                    if ("online".equals(listNode.get(i).getState())) {
                        map.put("fox_img", R.drawable.kit_scene_switch_icon);
                        map.put("fox_value", "");
                    } else {
                        map.put("fox_img", R.drawable.kit_scene_switch_iconoff);
                        map.put("fox_value", getResources().getString(R.string.offline));
                    }
                    map.put("fox_type", listNode.get(i).getNodeName());
                    map.put("fox_nodeType", nodeType);
                    map.put("fox_nodeLongAddress", listNode.get(i).getNodeLongAdress());
                    map.put("fox_nodeShortAddress", listNode.get(i).getNodeShortAdress());
                    map.put("fox_node_state", listNode.get(i).getState());
                    data_list.add(map);
                }
                //智能插座16A
                else if (nodeType != null && "socket16a_zigbee".equals(nodeType)) {
                    map = new HashMap<String, Object>();
                    if ("online".equals(listNode.get(i).getState())) {
                        map.put("fox_img", R.drawable.kit_socket16a_icon);
                        map.put("fox_value", "");
                    } else {
                        map.put("fox_img", R.drawable.kit_socket16a_iconoff);
                        map.put("fox_value", getResources().getString(R.string.offline));
                    }
                    map.put("fox_type", listNode.get(i).getNodeName());
                    map.put("fox_nodeType", nodeType);
                    map.put("fox_nodeLongAddress", listNode.get(i).getNodeLongAdress());
                    map.put("fox_nodeShortAddress", listNode.get(i).getNodeShortAdress());
                    map.put("fox_node_state", listNode.get(i).getState());
                    data_list.add(map);
                }
                //智能插座10A
                else if (nodeType != null && "socket10a_zigbee".equals(nodeType)) {
                    map = new HashMap<String, Object>();
                    if ("online".equals(listNode.get(i).getState())) {
                        map.put("fox_img", R.drawable.kit_socket10a_icon);
                        map.put("fox_value", "");
                    } else {
                        map.put("fox_img", R.drawable.kit_socket10a_iconoff);
                        map.put("fox_value", getResources().getString(R.string.offline));
                    }
                    map.put("fox_type", listNode.get(i).getNodeName());
                    map.put("fox_nodeType", nodeType);
                    map.put("fox_nodeLongAddress", listNode.get(i).getNodeLongAdress());
                    map.put("fox_nodeShortAddress", listNode.get(i).getNodeShortAdress());
                    map.put("fox_node_state", listNode.get(i).getState());
                    data_list.add(map);
                } else if (nodeType != null && "tp_zigbee".equals(nodeType)) {
                    // Only non-primary tp nodes get a cell; the primary one is shown in the panel.
                    if (!listNode.get(i).isPrimary()) {
                        map = new HashMap<String, Object>();
                        if ("online".equals(listNode.get(i).getState())) {
                            map.put("fox_img", R.drawable.kit_temp_icon);
                            map.put("fox_value", "");
                        } else {
                            map.put("fox_img", R.drawable.kit_temp_iconoff);
                            map.put("fox_value", getResources().getString(R.string.offline));
                        }
                        map.put("fox_type", listNode.get(i).getNodeName());
                        map.put("fox_nodeType", "tp_zigbee");
                        map.put("fox_nodeLongAddress", listNode.get(i).getNodeLongAdress());
                        map.put("fox_nodeShortAddress", listNode.get(i).getNodeShortAdress());
                        map.put("fox_node_state", listNode.get(i).getState());
                        data_list.add(map);
                    }
                }
            }
        }
        return data_list;
    }

    /**
     * Turns a door record "<date-time>&<status>" into a display line. The date-time is split on
     * "-" and its fourth to sixth parts form the clock time: "yyyy-MM-dd-08-15-30&door_on" gives
     * "08:15:30 " plus the body_open text, and a status not ending in "on" gives body_close. Fewer
     * than six parts or no "&" throws, which handleMessage's catch absorbs.
     */
    private String parseMcStr(String result) {

        String[] split = result.split("&");
        String dateTime = split[0];
        String deviceStatus = split[1];
        String[] split2 = dateTime.split("-");
        String time = split2[3] + ":" + split2[4] + ":" + split2[5];
        String state = "";
        if (deviceStatus.endsWith("on")) {
            state = time + " " + getResources().getString(R.string.body_open);
        } else {
            state = time + " " + getResources().getString(R.string.body_close);
        }

        return state;
    }

    /**
     * Same time extraction as parseMcStr, for a motion record; whatever the status, the line ends
     * with the linkage_body text.
     */
    private String parseRtStr(String result) {
        String[] split = result.split("&");
        String dateTime = split[0];
        String deviceStatus = split[1];
        String[] split2 = dateTime.split("-");
        String time = split2[3] + ":" + split2[4] + ":" + split2[5];

        String state = "";
        if (deviceStatus.endsWith("yes")) {
            state = time + " " + getResources().getString(R.string.linkage_body);
        } else {
            state = time + " " + getResources().getString(R.string.linkage_body);
        }

        return state;
    }

    /**
     * All three child screens use request code 1. Results 1 and 2 set foxklight so the onResume
     * that follows keeps the returned light or USB state; result 3 brings outdoor readings back
     * from the humidity screen and posts message 133 to redraw the weather line. data is read
     * without a null check, so these results must carry extras.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == 1) {
                foxklight = true;
                Bundle extras = data.getExtras();
                backState = extras.getString("backMsg");
                if ("open".equals(backState)) {
                    fox_fast_usb.setText(getResources().getString(R.string.colored_light_open_1247));
                    setImage(fox_fast_usb, R.drawable.kit_color_lighton);
                } else {
                    fox_fast_usb.setText(getResources().getString(R.string.colored_light_close_1260));
                    setImage(fox_fast_usb, R.drawable.kit_color_lightoff);
                }
            } else if (resultCode == 2) {
                foxklight = true;
                Bundle extras = data.getExtras();
                backState = extras.getString("backMsg");
                if ("open".equals(backState)) {
                    setImage(fox_fast_usb, R.drawable.kit_high_usbon);
                    fox_fast_usb.setText(getResources().getString(R.string.usb_port_open_1261));
                } else {
                    setImage(fox_fast_usb, R.drawable.kit_high_usboff);
                    fox_fast_usb.setText(getResources().getString(R.string.usb_port_close_1248));
                }

            } else if (resultCode == 3) {
                Bundle bundle = data.getExtras();
                foxOutHum = bundle.getString("foxOutHum");
                foxOutTemp = bundle.getString("foxOutTemp");
                pm2_5 = bundle.getInt("foxOutpm2_5");
                Message message = Message.obtain();
                message.what = 133;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Runs on the main thread. Messages 123 and 133 carry no reply and are tested first. For the
     * rest, result is msg.obj as text, "null" when obj is empty, and branches test a message code
     * or a reply suffix, so the first match wins: a removeNode zigbeeack reply rebuilds the grid
     * whatever its code, and a "%timeout%zigbeeack" reply only shows the offline toast.
     */
    @Override
    public boolean handleMessage(Message msg) {

        try {
            // 123 comes from the location listener once longitude and latitude are set; the
            // weather request then runs on its own thread.
            if (msg != null && msg.what == 123) {
                String weatherUrl = null;
                weatherUrl = WebWeatherUtil.buildUrlByCoordinate(longitude, latitude);

                GetWeatherThead getWeatherThead = new GetWeatherThead(weatherUrl);
                getWeatherThead.start();

                return false;
            }

            // 133 redraws the outdoor line after GetWeatherThead or result code 3 has filled the
            // fields, converting the temperature with DataUtil.shiftTemperature.
            if (msg != null && msg.what == 133) {
                fox_out_humi.setText(DataUtil.shiftTemperature(FoxconnMainActivity.this, foxOutTemp) + " " + foxOutHum);

                return false;
            }

            String result = msg.obj + "";
            if (result.contains("removeNode") && result.endsWith("zigbeeack")) {
                doResume();
                return false;
            }
            if (result.endsWith("%timeout%zigbeeack")) {
                Toast.makeText(FoxconnMainActivity.this, getResources().getString(R.string.device_is_offline_322), Toast.LENGTH_SHORT).show();
                return false;
            }

            // Join on, join off and factory reset acknowledgements are matched here only so that
            // they go no further; the restart acknowledgement shows a toast.
            if ((msg.what == 1 || result.endsWith("joinOn%zigbeeack"))) {

            } else if ((msg.what == 2 || result.endsWith("joinOff%zigbeeack"))) {

            } else if ((msg.what == 3 || result.endsWith("zigbeeReset%zigbeeack"))) {
                Toast.makeText(FoxconnMainActivity.this, getResources().getString(R.string.kit_toast_restart), Toast.LENGTH_SHORT).show();
            } else if ((msg.what == 4 || result.endsWith("factoryNew%zigbeeack"))) {

            } else if (msg.what == 5 || result.endsWith("operate#getEndPointList%zigbeeack")) {
                Toast.makeText(FoxconnMainActivity.this, getResources().getString(R.string.acquire_device_list_1259), Toast.LENGTH_SHORT).show();
            } else if (msg.what == 6 || msg.what == MSG_CHECK_TP_DATA || msg.what != 11 && result.endsWith("%zigbeeack")) {
                String[] temp = result.split("%");
                String msgContent = temp[3];
                // Example: field 3 "check#tp_zigbee#23.46#45.2#S" gives a temperature of 23.46
                // shown as "23.5°", humidity "45.2%" and short address S, which together with the
                // gateway MAC from field 1 finds the node's long address.
                if (msgContent.startsWith("check#tp_zigbee#")) {
                    double temperature = Double.parseDouble(msgContent.split("#")[2]);
                    double humidness = Double.parseDouble(msgContent.split("#")[3]);
                    String nodeMac = temp[1];
                    String nodeAddress = msgContent.split("#")[4];
                    DecimalFormat decimalFormat = new DecimalFormat("######0.0");
                    String temperatureText = decimalFormat.format(temperature) + "°";
                    String humidnessText = decimalFormat.format(humidness) + "%";
                    String lAddress = DeviceNodeDao.findDeviceLongAddress(FoxconnMainActivity.this, nodeMac, nodeAddress);
                    // Message 6 is the primary node: its reading fills the panel and replaces the
                    // no-sensor layout. A non-primary reading opens the humidity screen, with
                    // checkReadings false, only while a grid tap is waiting.
                    if (msg.what == 6) {
                        longAddress = lAddress;
                        tempStrText = temperatureText;
                        fox_temp.setText(DataUtil.shiftTemperature(FoxconnMainActivity.this, temperatureText));
                        fox_hum.setText(humidnessText);
                        fox_temp.setVisibility(View.VISIBLE);
                        fox_hum.setVisibility(View.VISIBLE);

                        fox_hum_layout.setVisibility(View.VISIBLE);
                        fox_hum_layout_none.setVisibility(View.GONE);
                    } else if (msg.what == MSG_CHECK_TP_DATA && isOnTpNodeClick) {
                        ShowDialogUtil.closeSuperProgressDialog(pDialog);
                        startTemperatureActivity(lAddress, temperatureText, humidnessText, false);
                        isOnTpNodeClick = false;
                    }
                }
            } else if (msg.what == 7) {
                // Field 1 is read as "<gatewayMac>#<longAddress>", the shape doResume sends, and
                // field 3 up to its first "#" is the record; every mc row with that address gets
                // the parsed line, and no row changes when none matches.
                String[] temp = result.split("%");
                String nodeLongAddress = temp[1].split("#")[1];
                String content = temp[3].split("#")[0];
                for (int i = 0; i < data_list.size(); i++) {
                    String itemLongAddress = "" + data_list.get(i).get("fox_nodeLongAddress");
                    String itemNodeType = "" + data_list.get(i).get("fox_nodeType");
                    if (itemLongAddress.equals(nodeLongAddress) && itemNodeType.equals("mc_zigbee")) {
                        data_list.get(i).put("fox_value", parseMcStr(content));
                        sa.notifyDataSetChanged();
                    }
                }
            } else if (msg.what == 8) {
                String[] temp = result.split("%");
                String nodeLongAddress = temp[1].split("#")[1];
                String content = temp[3].split("#")[0];
                for (int i = 0; i < data_list.size(); i++) {
                    String itemLongAddress = "" + data_list.get(i).get("fox_nodeLongAddress");
                    String itemNodeType = "" + data_list.get(i).get("fox_nodeType");
                    if (itemLongAddress.equals(nodeLongAddress) && itemNodeType.equals("rt_zigbee")) {
                        data_list.get(i).put("fox_value", parseRtStr(content));
                        sa.notifyDataSetChanged();
                    }
                }
            } else if (msg.what == 9) {
                // Field 3 of the defence_ack reply is the gateway's arming state; only "open"
                // turns the switch on.
                String backMsg = result.split("%")[3];
                currentCheckSts = backMsg.equals("open");
                fox_swt.setChecked(currentCheckSts);
            } else if (msg.what == 10) {
                Toast.makeText(FoxconnMainActivity.this, getResources().getString(R.string.deleted_successfully_1242), Toast.LENGTH_SHORT).show();
            } else if (msg.what == 11) {
                // Message 11 tells other screens, through a sticky event, that this gateway's
                // nodes changed; doBack sends it after generic zigbee acknowledgements and after
                // every report.
                EventBus.getDefault().postSticky(new AddFoxNodeEvent(mac, "foxconn"));
            } else if (msg.what == 12) {
                // Message 12 comes from RefreshFoxconnEvent.
                doResume();
            } else if (msg.what == 21 || result.endsWith("uack") || result.endsWith("lack")) {
                String[] temp = result.split("%");
                String[] temp2 = temp[3].split(",");
                // The reply is read as onResume chose. For light, field 3 is split on ","; a
                // "lack" reply with six fields or a "uack" reply with one field carries the state
                // in its first field, which also marks the light shortcut online with that state.
                // Any other shape just shows the light as on.
                if (isFoxklight) {
                    if (temp2.length == 6 && result.endsWith("lack") || temp2.length == 1 && result.endsWith("uack")) {
                        lightState = temp2[0];
                        if ("open".equals(lightState)) {
                            fox_fast_usb.setText(getResources().getString(R.string.colored_light_open_1247));
                            setImage(fox_fast_usb, R.drawable.kit_color_lighton);

                        } else {
                            fox_fast_usb.setText(getResources().getString(R.string.colored_light_close_1260));
                            setImage(fox_fast_usb, R.drawable.kit_color_lightoff);

                        }
                        // The light shortcut is found by plugin type fox_nl_module, the same type
                        // initState and onResume test.
                        ShortCutModel model = ShortcutDao.getShortcutModelByMacAndPluginType(FoxconnMainActivity.this, mac, "fox_nl_module");
                        if (model != null) {
                            model.setIsOn(lightState);
                            model.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                            ShortcutDao.updateShortcut(FoxconnMainActivity.this, model);
                        }
                    } else {
                        fox_fast_usb.setText(getResources().getString(R.string.colored_light_open_1247));
                        setImage(fox_fast_usb, R.drawable.kit_color_lighton);

                    }
                } else {
                    // For USB, field 3 split on "#" must be a single token: "open" shows the port
                    // as on, anything else as off, and the light shortcut, if one exists, is
                    // marked offline.
                    temp2 = result.split("%")[3].split("#");
                    if (temp2.length == 1) {
                        String usbState = result.split("%")[3];
                        if ("open".equals(usbState)) {
                            fox_fast_usb.setText(getResources().getString(R.string.usb_port_open_1261));
                            setImage(fox_fast_usb, R.drawable.kit_high_usbon);
                        } else {
                            fox_fast_usb.setText(getResources().getString(R.string.usb_port_close_1248));
                            setImage(fox_fast_usb, R.drawable.kit_high_usboff);
                        }
                        ShortCutModel model = ShortcutDao.getShortcutModelByMacAndPluginType(FoxconnMainActivity.this, mac, "fox_nl_module");
                        if (model != null) {
                            model.setIsOn("offline");
                            model.setIsOnline(CommonMap.DEVICEISONLINE_OFFLINE);
                            ShortcutDao.updateShortcut(FoxconnMainActivity.this, model);
                        }
                    }

                }
            } else if (msg.what == MSG_CHECK_MINI_K) {

                // Each status reply closes the progress dialog from checkState and opens the
                // matching node screen.
                closeSuperProgressDialog();
                startNodeActivity(result, FoxMiniKActivity.class);

            } else if (msg.what == MSG_CHECK_WALL_SWITCH) {

                closeSuperProgressDialog();
                startNodeActivity(result, FoxWallSwitchActivity.class);

            } else if (msg.what == MSG_CHECK_SMART_CURTAIN) {

                closeSuperProgressDialog();
                startNodeActivity(result, FoxSmartCurtainActivity.class);
            } else if (msg.what == MSG_CHECK_SCENE_SWITCH) {
                closeSuperProgressDialog();
                startNodeActivity(result, FoxSceneSwitchActivity.class);
            } else if (msg.what == MSG_CHECK_SMART_SOCKET) {
                closeSuperProgressDialog();
                startNodeActivity(result, FoxSocketActivity.class);
            } else if (msg.what == MSG_CHECK_MS_STATE) {
                // Field 2 of the state reply is split on "&" and its second part is the lock
                // state; field 1 holds the long address used for the next request.
                String[] temp = result.split("%");
                String[] split = temp[2].split("&");
                smartLockState = split[1];
                checkSmartLockBattery(temp[1]);
            } else if (msg.what == MSG_CHECK_MS_BATTERY) {
                String[] temp = result.split("%");
                // Field 2 is a hexadecimal battery value, stored as its decimal text.
                smartLockBattery = DataUtil.HexToDec(temp[2]) + "";
                checkSmartLockRecords(temp[1]);
            } else if (msg.what == MSG_CHECK_MS_RECORDS) {
                // Field 2 holds records separated by "#", each "<time>&...". One part gives "--";
                // two parts give the close or password error label, or "--" for other values;
                // three parts give the third part followed by the open label; more parts leave the
                // action unset. Example: "t1&off#t2&x&u1" gives close for t1 and "u1" with the
                // open label for t2.
                String[] temp = result.split("%");
                String[] split = temp[2].split("#");
                if (split != null) {
                    smartLockRecordsList = new ArrayList<>();
                    for (int i = 0; i < split.length; i++) {
                        FoxSmartLockRecordModel smartLockRecord = new FoxSmartLockRecordModel();
                        smartLockRecord.setTime(split[i].split("&")[0]);
                        String[] split_ms = split[i].split("&");
                        switch (split_ms.length) {
                            case 1:
                                smartLockRecord.setAction("--");
                                break;
                            case 2:
                                if ("off".equals(split_ms[1])) {
                                    smartLockRecord.setAction(getResources().getString(R.string.close));
                                } else if ("password_error".equals(split_ms[1])) {
                                    smartLockRecord.setAction(getResources().getString(R.string.password_error_781));
                                } else {
                                    smartLockRecord.setAction("--");
                                }

                                break;
                            case 3:
                                smartLockRecord.setAction(split_ms[2] + "\b" + getResources().getString(R.string.open));
                                break;
                        }
                        smartLockRecordsList.add(smartLockRecord);
                    }
                }

                jumpToSmartLockActivity(temp[1]);
            }

        } catch (Exception e) {
            // Malformed replies, such as missing fields or unparseable numbers, end up here and
            // are only printed, so a bad reply does not crash the screen but may leave a progress
            // dialog up until it times out.
            e.printStackTrace();
        }

        // The version map is handled outside the try, so it runs even if an earlier branch threw
        // on its text. Example: softwareolde "2.1.0-beta" stores "2.1.0", and softwarenew
        // "2.2.0,notes" stores "2.2.0". Afterwards the zigbee version is requested, and its
        // version_ack reply completes newSoftV and newHardV.
        if (msg.what == 10006) {
            Map<String, Object> map = (Map<String, Object>) msg.obj;
            softV = map.get("softwareolde").toString().split("-")[0];
            hardV = map.get("hardware").toString();
            zgbNewVersion = map.get("zgbNewVersion").toString();
            mDeviceSoftVersionNew = map.get("softwarenew").toString().split(",")[0];
            mDeviceSoftInfo = map.get("versioncontent").toString();
            isUpdate = (Boolean) map.get("isUpdate");
            isShow = (Boolean) map.get("isShow");
            // isShow switches the info item and the header button to their red variants; otherwise
            // the plain ones are restored.
            if (isShow) {
                Drawable drawable_1 = getResources().getDrawable(
                        R.drawable.zigbee_node_info_red);
                drawable_1.setBounds(0, 0, drawable_1.getMinimumWidth(),
                        drawable_1.getMinimumHeight());
                pop_six.setCompoundDrawables(drawable_1, null, null, null);
                commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_dotsred_drawable);
            } else {
                Drawable drawable_1 = getResources().getDrawable(
                        R.drawable.zigbee_node_info);
                drawable_1.setBounds(0, 0, drawable_1.getMinimumWidth(),
                        drawable_1.getMinimumHeight());
                pop_six.setCompoundDrawables(drawable_1, null, null, null);
                commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_dots_drawable);
            }

            checkZGBVersion();
        }

        return false;
    }

    /**
     * Passes field 1 of the status reply as the node's long address and field 3 under "result";
     * the address comes from the reply, not from the tapped row.
     */
    private void startNodeActivity(String result, Class<?> cla) {
        String[] splitResult = result.split("%");
        String longAddress = splitResult[1];
        String state = splitResult[3];

        Intent intent = new Intent(FoxconnMainActivity.this, cla);
        Bundle bundle1 = new Bundle();
        bundle1.putString("mac", mac);
        bundle1.putString("nodeLongAddress", longAddress);
        bundle1.putString("result", state);
        intent.putExtras(bundle1);
        startActivity(intent);
    }

    /**
     * Closes the dialog opened by checkSmartLockState and hands over the three collected values,
     * the records list as a Serializable ArrayList.
     */
    private void jumpToSmartLockActivity(String longAddress) {
        closeSuperProgressDialog();
        Intent intent = new Intent(FoxconnMainActivity.this, FoxSmartLockActivity.class);
        Bundle bundle1 = new Bundle();
        bundle1.putString("mac", mac);
        bundle1.putString("nodeLongAddress", longAddress);
        bundle1.putSerializable("records", smartLockRecordsList);
        bundle1.putString("state", smartLockState);
        bundle1.putString("battery", smartLockBattery);
        intent.putExtras(bundle1);
        startActivity(intent);
    }

    public void RefreshFoxconnEvent(RefreshFoxconnEvent event) {
        // EventBus may call this off the main thread, so the refresh is posted as message 12 and
        // doResume runs on the UI thread.
        Message message = Message.obtain();
        message.what = 12;
        handler.sendMessage(message);
    }

    /**
     * Classifies every reply by suffix and hands UI work to handler. Test order matters: the
     * specific joinOn, status, battery, joinOff, zigbeeReset and factoryNew tests must precede the
     * generic "%zigbeeack" test, which would otherwise catch them, and the removeNode test is
     * reached only by replies no earlier suffix matched. The version and report branches act on
     * fields and the database directly instead of posting.
     */
    private void doBack(String msg) {
        String result = msg;

        LogUtil.logMsg(FoxconnMainActivity.this, "=============FoxconnMainActivity==backMsg==" + result);

        // Codes 1 to 5 carry the whole reply as obj, so handleMessage can also match it by suffix.
        if (result.endsWith("joinOn%zigbeeack")) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = "" + result;
            handler.sendMessage(message);
        } else if (result.endsWith("%zigbee_node_status_ack")) {
            // Status replies are told apart by the node type text inside them; a type not listed
            // here posts nothing, and its progress dialog runs to its timeout.
            if (result.contains("%minik_zigbee")) {
                Message message = handler.obtainMessage();
                message.what = MSG_CHECK_MINI_K;
                message.obj = "" + result;
                handler.sendMessage(message);
            } else if (result.contains("%wallswitch1_zigbee")
                    || result.contains("%wallswitch2_zigbee") || result.contains("%wallswitch3_zigbee")
                    || result.contains("%singlefire1_zigbee") || result.contains("%singlefire2_zigbee")
                    || result.contains("%singlefire3_zigbee")) {
                Message message = handler.obtainMessage();
                message.what = MSG_CHECK_WALL_SWITCH;
                message.obj = "" + result;
                handler.sendMessage(message);
            } else if (result.contains("%curtain_zigbee")) {
                Message message = handler.obtainMessage();
                message.what = MSG_CHECK_SMART_CURTAIN;
                message.obj = "" + result;
                handler.sendMessage(message);
            } else if (result.contains("%sceneswitch_zigbee")) {
                Message message = handler.obtainMessage();
                message.what = MSG_CHECK_SCENE_SWITCH;
                message.obj = "" + result;
                handler.sendMessage(message);
            } else if (result.contains("%socket10a_zigbee") || result.contains("%socket16a_zigbee")) {
                Message message = handler.obtainMessage();
                message.what = MSG_CHECK_SMART_SOCKET;
                message.obj = "" + result;
                handler.sendMessage(message);
            }
        } else if (result.endsWith("%smartlock_status_ack")) {
            Message message = handler.obtainMessage();
            message.what = MSG_CHECK_MS_STATE;
            message.obj = "" + result;
            handler.sendMessage(message);
        } else if (result.endsWith("%battery_ack")) {
            Message message = handler.obtainMessage();
            message.what = MSG_CHECK_MS_BATTERY;
            message.obj = "" + result;
            handler.sendMessage(message);
        } else if (result.endsWith("joinOff%zigbeeack")) {
            Message message = Message.obtain();
            message.what = 2;
            message.obj = "" + result;
            handler.sendMessage(message);
        } else if (result.endsWith("zigbeeReset%zigbeeack")) {
            Message message = Message.obtain();
            message.what = 3;
            message.obj = "" + result;
            handler.sendMessage(message);
        } else if (result.endsWith("factoryNew%zigbeeack")) {
            Message message = Message.obtain();
            message.what = 4;
            message.obj = "" + result;
            handler.sendMessage(message);
        } else if (result.endsWith("getEndPointList%zigbee")) {
            Message message = Message.obtain();
            message.what = 5;
            message.obj = "" + result;
            handler.sendMessage(message);
        } else if (result.endsWith("%zigbeeack")) {
            String[] temp = result.split("%");
            // A tp reading is looked up by its short address: a primary node's reading always
            // updates the panel as message 6, a non-primary one is forwarded only while a grid tap
            // is waiting for it, and any other reading is dropped.
            if (temp[3].startsWith("check#tp_zigbee#")) {
                String nodeAddress = temp[3].split("#")[4];
                DeviceNodeModel deviceNode = DeviceNodeDao.findDeviceByShortAddress(FoxconnMainActivity.this, mac, nodeAddress);

                if (deviceNode != null && deviceNode.isPrimary()) {
                    Message message = Message.obtain();
                    message.what = 6;
                    message.obj = "" + result;
                    handler.sendMessage(message);
                } else if (deviceNode != null && isOnTpNodeClick) {
                    Message message = Message.obtain();
                    message.what = MSG_CHECK_TP_DATA;
                    message.obj = "" + result;
                    handler.sendMessage(message);
                }
            } else {
                // Any other zigbee acknowledgement, a removeNode one included, becomes message 11;
                // handleMessage's early removeNode check then rebuilds the grid before the code 11
                // branch is reached.
                Message message = Message.obtain();
                message.what = 11;
                message.obj = "" + result;
                handler.sendMessage(message);
            }

        } else if (result.endsWith("mc_ack")) {
            String[] temp = result.split("%");
            String content = temp[3];
            temp = content.split("#");
            content = temp[0];
            String nodeAddress = content;
            Message message = Message.obtain();
            message.what = 7;
            message.obj = "" + result;
            handler.sendMessage(message);
        } else if (result.endsWith("rt_zigbee_rsp")) {
            String[] temp = result.split("%");
            String content = temp[3];
            temp = content.split("#");
            content = temp[0];
            String nodeAddress = content;
            Message message = Message.obtain();
            message.what = 8;
            message.obj = "" + result;
            handler.sendMessage(message);
        } else if (result.endsWith("version_ack")) {
            // Example: with softV "3.2", hardV "V1" and field 3 "ZCB_SW1.0.5#ZCB_HW2.1", zcbSoftV
            // is "ZCB_SW1.0.5", newSoftV "3.2.105" and newHardV "V1.21", since dots are removed
            // from the zigbee parts. Setting isGetVersionOk lets the info item open the detail
            // screen.
            if (result.contains("ZCB_SW") && result.contains("ZCB_HW") && !(softV == null) && !(hardV == null)) {
                zcbSoftV = result.split("%")[3].split(
                        "#")[0];


                newSoftV = softV + "." + zcbSoftV.split("ZCB_SW")[1].replace(".", "");

                String hver = result.split("%")[3]
                        .split("#")[1].split("ZCB_HW")[1].replace(".", "");

                newHardV = hardV + "." + hver;

                isGetVersionOk = true;
            }
        } else if (result.endsWith("defence_ack")) {
            Message message = new Message();
            message.obj = result;
            message.what = 9;
            handler.sendMessage(message);
        } else if (result.contains("removeNode")) {
            Message message = Message.obtain();
            message.what = 10;
            message.obj = "" + result;
            handler.sendMessage(message);
        } else if (result.endsWith("report")) {
            // A report first signals all five add node finish events, each in its own try so that
            // one failure does not stop the rest.
            handler.sendEmptyMessage(22);
            try {
                EventBus.getDefault().postSticky(new FinishFoxconnAddTPEvent());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                EventBus.getDefault().postSticky(new FinishFoxconnAddMCEvent());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                EventBus.getDefault().postSticky(new FinishFoxconnAddRTEvent());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                EventBus.getDefault().postSticky(new FinishFoxconnAddMiniEvent());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                EventBus.getDefault().postSticky(new FinishFoxconnAddMSEvent());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An rf or ir "on" report carries the module's long address as the third "#" part of
            // field 3 and stores a node under the MAC from field 1; the plugin record is deleted
            // and saved again in both branches, so exactly one record per plugin name remains for
            // this gateway. An "off" report deletes the node and the plugin record.
            if (result.contains("rf_module#on")) {
                String[] temp = result.split("%");
                // This local phoneMac hides the field of the same name and holds the reply's field
                // 1.
                String phoneMac = temp[1];
                temp = temp[3].split("#");
                String nodeLongAddress = temp[2];
                DeviceNodeModel rf = new DeviceNodeModel();
                rf.setMac(phoneMac);
                rf.setIsShowInShortcut(false);
                rf.setNodeName(getResources().getString(R.string.rf_module));
                rf.setNodeLongAdress(nodeLongAddress);
                rf.setNodeShortAdress("");
                rf.setNodeType("rf_zigbee");
                DeviceNodeDao.saveDeviceNode(this, rf);

                List<DevicePluginModel> list3 = DevicePluginDao.getDeviceByMacAndPlugName(this, mac, "rf_module");
                if (list3.size() == 0) {
                    DevicePluginDao.deletePluginByMacAndPluginName(this, mac, "rf_module");
                    DevicePluginModel devicePluginModel2 = new DevicePluginModel();
                    devicePluginModel2.setMac(mac);
                    devicePluginModel2.setPluginName("rf_module");
                    DevicePluginDao.saveDevicePlug(this, devicePluginModel2);
                } else {
                    DevicePluginDao.deletePluginByMacAndPluginName(this, mac, "rf_module");
                    DevicePluginModel devicePluginModel2 = new DevicePluginModel();
                    devicePluginModel2.setMac(mac);
                    devicePluginModel2.setPluginName("rf_module");
                    DevicePluginDao.saveDevicePlug(this, devicePluginModel2);
                }
            }
            if (result.contains("rf_module#off")) {
                String[] temp = result.split("%");
                temp = temp[3].split("#");
                String nodeLongAddress = temp[2];
                DeviceNodeDao.deleteDeviceNodeByNodeLongAdress(this, nodeLongAddress);
                DevicePluginDao.deletePluginByMacAndPluginName(this, mac, "rf_module");
            }
            if (result.contains("ir_module#on")) {
                String[] temp = result.split("%");
                String phoneMac = temp[1];
                temp = temp[3].split("#");
                String nodeLongAddress = temp[2];
                DeviceNodeModel ir = new DeviceNodeModel();
                ir.setMac(phoneMac);
                ir.setIsShowInShortcut(false);
                ir.setNodeName(getResources().getString(R.string.ir_module));
                ir.setNodeLongAdress(nodeLongAddress);
                ir.setNodeShortAdress("");
                ir.setNodeType("ir_zigbee");
                DeviceNodeDao.saveDeviceNode(this, ir);

                List<DevicePluginModel> list3 = DevicePluginDao.getDeviceByMacAndPlugName(this, mac, "ir_module");
                if (list3.size() == 0) {
                    DevicePluginDao.deletePluginByMacAndPluginName(this, mac, "ir_module");
                    DevicePluginModel devicePluginModel2 = new DevicePluginModel();
                    devicePluginModel2.setMac(mac);
                    devicePluginModel2.setPluginName("ir_module");
                    DevicePluginDao.saveDevicePlug(this, devicePluginModel2);
                } else {
                    DevicePluginDao.deletePluginByMacAndPluginName(this, mac, "ir_module");
                    DevicePluginModel devicePluginModel2 = new DevicePluginModel();
                    devicePluginModel2.setMac(mac);
                    devicePluginModel2.setPluginName("ir_module");
                    DevicePluginDao.saveDevicePlug(this, devicePluginModel2);
                }
            }
            if (result.contains("ir_module#off")) {
                String[] temp = result.split("%");
                temp = temp[3].split("#");
                String nodeLongAddress = temp[2];
                DeviceNodeDao.deleteDeviceNodeByNodeLongAdress(this, nodeLongAddress);
                DevicePluginDao.deletePluginByMacAndPluginName(this, mac, "ir_module");
            }
            // Every report, whatever it carried, ends with message 11.
            Message message = Message.obtain();
            message.what = 11;
            message.obj = "" + result;
            handler.sendMessage(message);
        } else if (result.endsWith("uack") || result.endsWith("lack")) {

            // uack and lack replies answer onResume's USB or light query.
            Message message = Message.obtain();
            message.what = 21;
            message.obj = "" + result;
            handler.sendMessage(message);
        }

    }

    private void checkDeviceVersion() {
        // Skipped once the version is known, without a network, or before firewareService exists.
        if (!isGetVersionOk && NetUtil.isNetConnect() && firewareService != null) {
            firewareService.checkDeviceVersion();
        }
    }

    private void checkZGBVersion() {
        // Skipped once the version is known. Body "wan_phone%<mac>%<pwd>%check#version%request"
        // goes to "<mac>@getZigbeeInfo.<server>", and its reply ends in version_ack.
        if (isGetVersionOk) {
            return;
        }
        if (NetUtil.isNetConnect()) {
            String body = "wan_phone" + "%" + mac + "%" + pwd
                    + "%" + "check" + "#" + "version" + "%" + "request";
            String smartTo = mac + "@" + "getZigbeeInfo" + "."
                    + CommonMap.XMPPSERVERADDRESS;
            Smart2Thread smart2Thread = new Smart2Thread(body, smartTo, FoxconnMainActivity.this, phoneMac, handler, dm, "getZigbeeInfo", minaHandler);
            smart2Thread.start();
        }
    }

    // 得到插件信息
    private void doResume() {
        //温湿度默认状态
        fox_hum_layout_none = (RelativeLayout) findViewById(R.id.fox_hum_layout_none);
        // Resets the panel to its no-sensor state, reloads dm so the header shows the current
        // name, forgets the version so it is checked again, and rebuilds the grid. Then each node
        // gets its refresh: a primary tp node shows the panel and requests a reading, an mc node
        // asks for its latest record or, lacking an address, prompts to add one on every run, and
        // an rt node asks for its latest record.
        fox_hum_layout_none.setVisibility(View.VISIBLE);
        fox_hum.setVisibility(View.GONE);
        fox_temp.setVisibility(View.GONE);
        dm = DeviceDao.getDeviceByMac(this, mac);
        commonheadertitle.setText(dm.getName());
        isGetVersionOk = false;
        getData();
        sa.notifyDataSetChanged();
        checkDeviceVersion();

        List<DeviceNodeModel> listNode = DeviceNodeDao.findDeviceNodeBySearchWhere(this, "mac=" + sqlText(mac));
        for (int i = 0; i < listNode.size(); i++) {
            DeviceNodeModel model = listNode.get(i);
            if (model != null) {
                String nodeType = model.getNodeType();
                if (nodeType != null && "tp_zigbee".equals(nodeType) && model.isPrimary()) {
                    //如果有温湿度的节点，则显示温湿度页面，隐藏默认态
                    fox_hum_layout_none.setVisibility(View.GONE);
                    fox_hum.setVisibility(View.VISIBLE);
                    fox_temp.setVisibility(View.VISIBLE);

                    // Each primary tp node found sends its own request, and the last message 6 to
                    // arrive fills the panel.
                    checkTpNodeData(model);
                } else if (nodeType != null && "mc_zigbee".equals(nodeType)) {
                    model.getNodeLongAdress();
                    if (model.getNodeLongAdress() != null && !"".equals(model.getNodeLongAdress())) {
                        // Example: "wan_phone%<mac>#<long>%<pwd>%get_mc_data#0%mc_requst", sent
                        // under the "queryMc:" signature; the mc_ack reply becomes message 7 and
                        // updates the matching row.
                        String body = "wan_phone" + "%" + model.getMac() + "#" + model.getNodeLongAdress() + "%"
                                + pwd + "%" + "get_mc_data#0" + "%" + "mc_requst";
                        String signature = "";
                        try {
                            signature = "queryMc:" + EncryptUtil.minaEncode(body);
                            MinaUtil.sendMsg(minaHandler, signature);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        new AlertDialog.Builder(new ContextThemeWrapper(FoxconnMainActivity.this, R.style.MaterialDesign))
                                .setTitle(getResources().getString(R.string.prompt))
                                .setMessage(getResources().getString(R.string.kit_dialog_mc))
                                .setPositiveButton(getResources().getString(R.string.kit_dialog_positive), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        Intent intent = new Intent(FoxconnMainActivity.this, FoxconnAddNodeActivity.class);
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.kit_dialog_negative), null)
                                .show();
                    }
                } else if (nodeType != null && "rt_zigbee".equals(nodeType)) {
                    String body = "wan_phone" + "%" + mac
                            + "%" + pwd + "%" + "get_rt_data#0"
                            + "%" + "rt_new_requst";
                    // A gateway whose version is 9 gets the node's long address in field 1 and the
                    // rt_zigbee_req command; other gateways get the gateway MAC only. The
                    // rt_zigbee_rsp reply becomes message 8.
                    if (dm != null && dm.getVersion() == 9) {
                        body = "wan_phone" + "%" + mac +  "#" + model.getNodeLongAdress() + "%"
                                + pwd + "%" + "get_rt_data#0" + "%" + "rt_zigbee_req";
                    }
                    String signature = "";
                    try {

                        signature = "queryRtNew" + ":" + EncryptUtil.minaEncode(body);
                        MinaUtil.sendMsg(minaHandler, signature);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    private void checkTpNodeData(DeviceNodeModel nodeModel) {
        // A null node sends nothing. Example: short address S gives
        // "wan_phone%<phoneMac>%<pwd>%check#tp_zigbee#S%zigbee"; doBack reads the short address
        // back from the reply to choose between the panel and the humidity screen.
        if (nodeModel != null) {
            String body = "wan_phone" + "%" + phoneMac + "%" + pwd
                    + "%" + "check" + "#" + "tp_zigbee" + "#" + nodeModel.getNodeShortAdress() + "%" + "zigbee";
            String smartTo = mac + "@" + CommonMap.XMPPSERVERADDRESS;
            Smart2Thread smart2Thread = new Smart2Thread(body, smartTo, FoxconnMainActivity.this, phoneMac, handler, dm, "", minaHandler);
            smart2Thread.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped while foxklight holds a state just returned by a child screen. Otherwise a light
        // query goes out when the fox_nl_module shortcut is online and a USB query in every other
        // case, with isFoxklight set first so message 21 reads the reply the same way. doResume
        // runs in all cases.
        if (!foxklight) {
            if (NetUtil.isNetConnect()) {
                List<ShortCutModel> listShort = ShortcutDao.getShortcutByWhere(this, "deviceMac=" + sqlText(mac) + " and shortcutType='fox_nl_module'");
                if (listShort == null || listShort.size() <= 0 || listShort.get(0).getIsOnline() != CommonMap.DEVICEISONLINE_ONLINE) {
                    isFoxklight = false;

                    String body = "wan_phone" + "%" + mac
                            + "%" + pwd + "%" + "check" + "%" + "usb";
                    String smartTo = mac + "@" + "getDeviceStatus" + "."
                            + CommonMap.XMPPSERVERADDRESS;
                    Smart2Thread smart2Thread = new Smart2Thread(body, smartTo, FoxconnMainActivity.this, phoneMac, handler, dm, "getDeviceStatus", minaHandler);
                    smart2Thread.start();
                } else {
                    isFoxklight = true;

                    String body = "wan_phone" + "%" + mac
                            + "%" + pwd + "%" + "check" + "%" + "light";
                    String smartTo = mac + "@" + "getDeviceStatus" + "."
                            + CommonMap.XMPPSERVERADDRESS;
                    Smart2Thread smart2Thread = new Smart2Thread(body, smartTo, FoxconnMainActivity.this, phoneMac,
                            handler, dm, "getDeviceStatus", minaHandler);
                    smart2Thread.start();
                }

            }
        }
        doResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so the next onResume queries again unless a child result arrives first.
        foxklight = false;
    }

    /**
     * 把网关下的子设备添加到首页快捷方式
     */
    private void addToShortCut() {
        // Marks every child node as shown in shortcuts and creates a shortcut per supported type,
        // skipping nodes whose long address already has one; continue also passes over
        // updateDeviceNode, so a skipped node is not saved again. An empty node list shows the not
        // found toast and stops; otherwise the success toast follows.
        LocalInfoUtil.saveValue(this, "foxShortcut", mac, true);
        List<DeviceNodeModel> findDeviceNodeByMac = DeviceNodeDao.findDeviceNodeByMac(this, mac);
        if (findDeviceNodeByMac == null || findDeviceNodeByMac.size() <= 0) {
            Toast.makeText(this, getResources().getString(R.string.node_not_found_1265), Toast.LENGTH_LONG).show();
            return;
        }
        for (int i = 0; i < findDeviceNodeByMac.size(); i++) {
            DeviceNodeModel model = findDeviceNodeByMac.get(i);

            model.setIsShowInShortcut(true);

            // 已有快捷方式的节点直接跳过
            if ("rt_zigbee".equals(model.getNodeType())) {
                List<ShortCutModel> listShort = ShortcutDao.getShortcutByWhere(this, "pluginMac=" + sqlText(model.getNodeLongAdress()));
                if (listShort != null && listShort.size() > 0) {
                    continue;
                }
                saveShortcut(model, R.drawable.home_human_icon, "fox_rt_", "fox_rt_module");
            } else if ("tp_zigbee".equals(model.getNodeType())) {
                List<ShortCutModel> listShort = ShortcutDao.getShortcutByWhere(this, "pluginMac=" + sqlText(model.getNodeLongAdress()));
                if (listShort != null && listShort.size() > 0) {
                    continue;
                }
                saveShortcut(model, R.drawable.home_env_icon, "fox_tp_", "fox_tp_module");
            } else if ("mc_zigbee".equals(model.getNodeType())) {
                List<ShortCutModel> listShort = ShortcutDao.getShortcutByWhere(this, "pluginMac=" + sqlText(model.getNodeLongAdress()));
                if (listShort != null && listShort.size() > 0) {
                    continue;
                }
                saveShortcut(model, R.drawable.home_menci, "fox_mc_", "fox_mc_module");
            } else if ("minik_zigbee".equals(model.getNodeType())) {
                List<ShortCutModel> listShort = ShortcutDao.getShortcutByWhere(this, "pluginMac=" + sqlText(model.getNodeLongAdress()));
                if (listShort != null && listShort.size() > 0) {
                    continue;
                }
                saveShortcut(model, R.drawable.home_plug_generation3_icon, "fox_mink_", "fox_minik_module");
            } else if ("smartlock_zigbee".equals(model.getNodeType())) {
                List<ShortCutModel> listShort = ShortcutDao.getShortcutByWhere(this, "pluginMac=" + sqlText(model.getNodeLongAdress()));
                if (listShort != null && listShort.size() > 0) {
                    continue;
                }
                saveShortcut(model, R.drawable.home_smart_lock, "fox_smartlock_", "fox_smartlock_module");
            } else if ("wallswitch1_zigbee".equals(model.getNodeType())) {
                List<ShortCutModel> listShort = ShortcutDao.getShortcutByWhere(this, "pluginMac=" + sqlText(model.getNodeLongAdress()));
                if (listShort != null && listShort.size() > 0) {
                    continue;
                }
                saveShortcut(model, R.drawable.home_wallswitch1_zigbee, "fox_wallswitch1_", "fox_wallswitch1_module");
            } else if ("wallswitch2_zigbee".equals(model.getNodeType())) {
                List<ShortCutModel> listShort = ShortcutDao.getShortcutByWhere(this, "pluginMac=" + sqlText(model.getNodeLongAdress()));
                if (listShort != null && listShort.size() > 0) {
                    continue;
                }
                saveShortcut(model, R.drawable.home_wallswitch2_zigbee, "fox_wallswitch2_", "fox_wallswitch2_module");
            } else if ("wallswitch3_zigbee".equals(model.getNodeType())) {
                List<ShortCutModel> listShort = ShortcutDao.getShortcutByWhere(this, "pluginMac=" + sqlText(model.getNodeLongAdress()));
                if (listShort != null && listShort.size() > 0) {
                    continue;
                }
                saveShortcut(model, R.drawable.home_wallswitch3_zigbee, "fox_wallswitch3_", "fox_wallswitch3_module");
            } else if ("singlefire1_zigbee".equals(model.getNodeType())) {
                List<ShortCutModel> listShort = ShortcutDao.getShortcutByWhere(this, "pluginMac=" + sqlText(model.getNodeLongAdress()));
                if (listShort != null && listShort.size() > 0) {
                    continue;
                }
                saveShortcut(model, R.drawable.home_wallswitch1_zigbee, "fox_singlefire1_", "fox_singlefire1_module");
            } else if ("singlefire2_zigbee".equals(model.getNodeType())) {
                List<ShortCutModel> listShort = ShortcutDao.getShortcutByWhere(this, "pluginMac=" + sqlText(model.getNodeLongAdress()));
                if (listShort != null && listShort.size() > 0) {
                    continue;
                }
                saveShortcut(model, R.drawable.home_wallswitch2_zigbee, "fox_singlefire2_", "fox_singlefire2_module");
            } else if ("singlefire3_zigbee".equals(model.getNodeType())) {
                List<ShortCutModel> listShort = ShortcutDao.getShortcutByWhere(this, "pluginMac=" + sqlText(model.getNodeLongAdress()));
                if (listShort != null && listShort.size() > 0) {
                    continue;
                }
                saveShortcut(model, R.drawable.home_wallswitch3_zigbee, "fox_singlefire3_", "fox_singlefire3_module");
            } else if ("curtain_zigbee".equals(model.getNodeType())) {
                List<ShortCutModel> listShort = ShortcutDao.getShortcutByWhere(this, "pluginMac=" + sqlText(model.getNodeLongAdress()));
                if (listShort != null && listShort.size() > 0) {
                    continue;
                }
                saveShortcut(model, R.drawable.home_curtain_zigbee, "fox_curtain_", "fox_curtain_module");
            } else if ("sceneswitch_zigbee".equals(model.getNodeType())) {
                List<ShortCutModel> listShort = ShortcutDao.getShortcutByWhere(this, "pluginMac=" + sqlText(model.getNodeLongAdress()));
                if (listShort != null && listShort.size() > 0) {
                    continue;
                }
                saveShortcut(model, R.drawable.home_scene_switch, "fox_sceneswitch_", "fox_sceneswitch_module");
            } else if ("socket10a_zigbee".equals(model.getNodeType())) {
                List<ShortCutModel> listShort = ShortcutDao.getShortcutByWhere(this, "pluginMac=" + sqlText(model.getNodeLongAdress()));
                if (listShort != null && listShort.size() > 0) {
                    continue;
                }
                saveShortcut(model, R.drawable.home_socket10a_zigbee, "fox_socket10a_", "fox_socket10a_module");
            } else if ("socket16a_zigbee".equals(model.getNodeType())) {
                List<ShortCutModel> listShort = ShortcutDao.getShortcutByWhere(this, "pluginMac=" + sqlText(model.getNodeLongAdress()));
                if (listShort != null && listShort.size() > 0) {
                    continue;
                }
                saveShortcut(model, R.drawable.home_socket16a_zigbee, "fox_socket16a_", "fox_socket16a_module");
            }
            // Saves the node with its shortcut flag set, for unlisted types too, which get no
            // shortcut.
            DeviceNodeDao.updateDeviceNode(this, model);
        }
        Toast.makeText(this, getResources().getString(R.string.created_successfuly_505), Toast.LENGTH_LONG).show();
    }

    private void saveShortcut(DeviceNodeModel model, int iconResId, String shortCutTypeName, String shortCutTypeFox_Xx) {
        // The shortcut takes the gateway's status, online flag, name and id, and the node's long
        // address and name. orderNo is the current shortcut count, so with 4 shortcuts already
        // saved the new one gets 4.
        ShortCutModel shortCutModel = new ShortCutModel();
        shortCutModel.setDeviceMac(mac);
        shortCutModel.setIcon(iconResId);
        shortCutModel.setIsOn(dm.getStatus());
        shortCutModel.setIsOnline(dm.getIsOnline());
        shortCutModel.setOrderNo(ShortcutDao.getShortcutCount(this));
        shortCutModel.setPluginMac(model.getNodeLongAdress());
        shortCutModel.setPluginType(shortCutTypeName);
        shortCutModel.setShortcutType(shortCutTypeFox_Xx);
        shortCutModel.setDeviceTitle(dm.getName());
        shortCutModel.setTitle(model.getNodeName());
        shortCutModel.setRelatedid(dm.getId());
        ShortcutDao.saveShortcutForFox(this, shortCutModel);
        LocalInfoUtil.saveValue(this, "user_date_update", "user_date_update", false);
        // A saved label time that is neither empty nor "0" also adds the new shortcut to that
        // label.
        String labelTime = LocalInfoUtil.getValueFromSP(this, "HomeDeviceLabelActivity", "save_labelTime");
        if (labelTime != null && !"".equals(labelTime) && !"0".equals(labelTime)) {
            DataUtil.saveAddShortCutlabel(this, labelTime, shortCutModel);
        }
    }

    private static String sqlText(Object value) {
        // Quotes a value for the hand-built where clauses: DatabaseUtils.sqlEscapeString wraps it
        // in single quotes and doubles inner quotes, so AB'C becomes 'AB''C', and a null value
        // becomes the quoted text 'null'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    private void setImage(TextView tv, int id) {
        // Puts the drawable above the text; explicit bounds are needed because
        // setCompoundDrawables draws nothing without them.
        Drawable drawable_1 = getResources().getDrawable(id);
        drawable_1.setBounds(0, 0, drawable_1.getMinimumWidth(),
                drawable_1.getMinimumHeight());
        tv.setCompoundDrawables(null, drawable_1, null, null);
    }

    @Override
    public void doReceive(Intent intent) {
        // Replies delivered by intent carry their text in "msgBody".
        doBack(intent.getStringExtra("msgBody"));
    }

    @Override
    public void initHongMiHeader() {

    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {
        // Null messages are ignored; any other text goes through doBack like a MINA reply.
        String msg = event.msg;
        if (msg != null) {
            doBack(msg);
        }
    }

    /**
     * Location client and its listener; the first location result feeds the coordinate weather
     * query.
     */
    private LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();

    private double longitude;
    private double latitude;

    /**
     * Uses GPS with "bd09ll" coordinates and a 5000 ms scan span. A city saved in preferences
     * skips positioning and fetches weather by area at once; otherwise the client starts, and the
     * listener's first result posts message 123.
     */
    private void location() {
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(5000);
        mLocClient.setLocOption(option);

        String savedCity = LocalInfoUtil.getValueFromSP(this, "weather", "weatherLocal");

        if (savedCity != null && !"".equals(savedCity)) {
            city = savedCity;
            String weatherURL = null;
            try {
                weatherURL = WebWeatherUtil.buildUrlByArea(savedCity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            GetWeatherThead getWeatherThead = new GetWeatherThead(weatherURL);
            getWeatherThead.start();
        } else {
            mLocClient.start();
        }


    }

    /**
     * Fetches and parses the weather off the main thread. On result code 0 it stores humidity from
     * "sd", the temperature with "℃" appended, pm2_5 from aqiDetail and the city from cityInfo,
     * then posts message 133 to show them; any other code sets the city to the location failure
     * text.
     */
    private class GetWeatherThead extends Thread {

        private String weatherURL;

        GetWeatherThead(String weatherURL) {
            this.weatherURL = weatherURL;
        }

        @Override
        public void run() {
            // A reply that is not valid JSON, or lacks one of the keys, throws and is only
            // printed, so the earlier values stay in place.
            String result_weather = HttpUtil.getRequest(weatherURL);
            try {
                JSONObject obj_weather = new JSONObject(result_weather);
                int res_code_weather = obj_weather.getInt("showapi_res_code");
                if (res_code_weather == 0) {
                    JSONObject obj_body_weather = obj_weather.getJSONObject("showapi_res_body");
                    JSONObject obj_cityinfo_weather = obj_body_weather.getJSONObject("cityInfo");
                    JSONObject obj_now_weather = obj_body_weather.getJSONObject("now");

                    String sd = obj_now_weather.getString("sd");
                    String temperature = obj_now_weather.getString("temperature");
                    JSONObject aqiDetail = obj_now_weather.getJSONObject("aqiDetail");
                    // These fields are written on this background thread and read on the main
                    // thread once message 133 arrives.
                    pm2_5 = aqiDetail.getInt("pm2_5");
                    foxOutTemp = temperature + "℃";
                    foxOutHum = sd;
                    city = obj_cityinfo_weather.getString("c3");

                    Message message = Message.obtain();
                    message.what = 133;
                    handler.sendMessage(message);
                } else {
                    city = getResources().getString(R.string.location_failure_1246);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void receiveMsg(Object o) {
        // Replies through minaHandler arrive here; a null object becomes the text "null", which no
        // doBack branch matches.
        doBack(o + "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the three named EventBus handlers and stops the location client if it is
        // still waiting for a result.
        EventBus.getDefault().unregister(this);
        if (mLocClient != null && mLocClient.isStarted()) {
            mLocClient.stop();
        }
    }

    /**
     * Stores the coordinates of the first result, posts message 123 so handleMessage builds the
     * coordinate weather query, and then stops the client, so only one result is used.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100)
                    .latitude(
                            location.getLatitude())
                    .longitude(location.getLongitude()).build();

            System.out.println(location.getLongitude() + "-!-!-" + location.getLatitude());
            longitude = location.getLongitude();
            latitude = location.getLatitude();

            Message message = Message.obtain();
            message.what = 123;
            handler.sendMessage(message);

            mLocClient.stop();
        }

        @Override
        public void onReceivePoi(BDLocation arg0) {

        }

    }

    @Override
    public void doWhenTimeOut(IoSession arg0) {

    }

}
