/*
 * Runs the screen for one Zigbee scene-switch node with three scene slots, named by the gateway
 * mac and node long address in the launching intent. onCreate reads those extras and loads the
 * device and node rows. It builds an OpenfireService for on/off and removal commands and a
 * MinaService for the version query, then sets up the title bar and a popup menu for rename, info
 * and delete. Replies arrive through XmppConnectionEvent, are filtered in receiveMsg and posted to
 * the activity's own Handler, where handleMessage updates the shared result string, stores
 * versions or removes the node. The switchScene methods read result to pick on or off for their
 * slot, so they rely on a state string from the intent or a reply.
 */
package com.brilavel.smartknorns.activity.kit;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.DeviceDetailInfoFoxActivity;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.biz.MinaService;
import com.brilavel.smartknorns.biz.OpenfireService;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

/**
 * Acts as its own Handler.Callback, so every posted reply is handled on the thread that created
 * mHandler in onCreate.
 */
public class FoxSceneSwitchActivity extends RootActivity implements Handler.Callback {
    /**
     * Handler codes for scene acks and node removal; they differ from 103 and 104, which
     * handleMessage also handles.
     */
    private static final int MSG_OPERATE_SCENE_SWITCH = 4444;
    private static final int MSG_DELETE_NODE = 4555;
    ImageButton fox_scene_switch_top_btn;
    ImageButton fox_scene_switch_left_btn;
    ImageButton fox_scene_switch_right_btn;

    /**
     * Toggles the first slot: with result "off,none,on", slot 0 is off, so "on#none#none" is sent;
     * "on" sends "off#none#none". The other slots go out as none so only this one changes. Any
     * other slot value, or a split count other than three, sends nothing.
     */
    public void switchSceneHome() {
        mLoadingDialog = ShowDialogUtil.showLoadingDialog(this, 5*1000);
        if(result == null)
            return;
        String[] strs = result.split(",");
        if(strs.length == 3) {//on or off
            if("none".equals(strs[0]) || "off".equals(strs[0])) {//需要打开
                service.requestOpenfire(1,"on" + "#" + "none" + "#" + "none");
            } else if("on".equals(strs[0])) {
                service.requestOpenfire(1,"off" + "#" + "none" + "#" + "none");
            }
        }
    }

    /**
     * Same toggle for the second slot; e.g. result "on,on,none" sends "none#off#none".
     */
    public void switchSceneOut() {
        mLoadingDialog = ShowDialogUtil.showLoadingDialog(this, 5*1000);
        if(result == null)
            return;
        String[] strs = result.split(",");
        if(strs.length == 3) {//on or off
            if("none".equals(strs[1]) || "off".equals(strs[1])) {//需要打开
                service.requestOpenfire(1,"none" + "#" + "on" + "#" + "none");
            } else if("on".equals(strs[1])) {
                service.requestOpenfire(1,"none" + "#" + "off" + "#" + "none");
            }
        }
    }

    /**
     * Same toggle for the third slot; e.g. result "none,none,none" sends "none#none#on".
     */
    public void switchSceneRest() {
        mLoadingDialog = ShowDialogUtil.showLoadingDialog(this, 5*1000);
        if(result == null)
            return;
        String[] strs = result.split(",");
        if(strs.length == 3) {//on or off
            if("none".equals(strs[2]) || "off".equals(strs[2])) {//需要打开
                service.requestOpenfire(1,"none" + "#" + "none" + "#" + "on");//最后一位是on,表示打开
            } else if("on".equals(strs[2])) {
                service.requestOpenfire(1,"none" + "#" + "none" + "#" + "off");
            }
        }
    }

    /**
     * Scene state as three comma-separated slots compared against "on", "off" and "none"; set from
     * the intent extras, then replaced by replies in handleMessage.
     */
    private String result;
    private OpenfireService service;
    private String nodeLongAddress;
    private String nodeShortAddress;
    private DeviceNodeModel deviceNode;
    private SuperProgressDialog mLoadingDialog;
    private Handler mHandler;
    private String nodeType;
    private String hardV;
    private String softV;
    /**
     * Menu popup built in initPop and toggled by the title bar's right button.
     */
    private PopupWindow pop;
    private ImageButton scene_control_menu;
    private TextView scene_control_menu_delete;
    private TextView scene_control_menu_edit;
    private TextView scene_control_menu_info;
    private String mac;
    private   MinaService minaService;
    /**
     * Set once a version reply is handled; until then showDeviceInfo queries again instead of
     * opening the info page.
     */
    private boolean isGetVersionOk;
    private DeviceModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_switch);
        StatusBarUtil.setColor(FoxSceneSwitchActivity.this, getResources().getColor(R.color.bamboo_green), 77);
        ButterKnife.inject(this);
        // Created before getDeviceDate, because MinaService is given mHandler there; a null
        // handler would reach it otherwise.
        mHandler = new Handler(this);
        getDeviceDate();
        // initTopBar's listener uses pop, which initView creates right after; both run before any
        // click can arrive.
        initCommonHeader();
        initTopBar();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the node on every resume so a name changed through the rename dialog shows in
        // the title; a missing or empty name keeps the current title.
        deviceNode = DeviceNodeDao.findDeviceNodeByLongAddress(this, mac, nodeLongAddress);
        if(deviceNode != null && deviceNode.getNodeName() != null) {
            if(!"".equals(deviceNode.getNodeName())) {
                commonheadertitle.setText(deviceNode.getNodeName());
            }
        }
    }

    /**
     * get info from last page with empty check
     */
    private void getDeviceDate() {
        // Without a matching node row, nodeShortAddress, service and minaService stay null.
        Bundle bundle = getIntent().getExtras();
        this.mac = bundle.getString("mac");
        this.result = bundle.getString("result");
        this.nodeLongAddress = bundle.getString("nodeLongAddress");
        if(mac != null)
            model = DeviceDao.getDeviceByMac(this,mac);
        if(nodeLongAddress != null) {
            deviceNode = DeviceNodeDao.findDeviceNodeByLongAddress(this, mac, nodeLongAddress);
            if (deviceNode != null) {
                this.nodeShortAddress = deviceNode.getNodeShortAdress();
                this.nodeType = deviceNode.getNodeType();
                service = new OpenfireService(this, phoneMac, model, deviceNode);
                minaService=new MinaService(this,mHandler,model,deviceNode);

            }
        }
    }

    /**
     * customize top bar
     */
    private void initTopBar() {
        scene_control_menu = (ImageButton) findViewById(R.id.scene_control_menu);
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheadertitle.setText(getResources().getString(R.string.wallswitch_sigle_module));
        // This second setText replaces the first, so the title starts as the scene-switch text
        // until onResume puts in the node name.
        commonheadertitle.setText(getResources().getString(R.string.sceneswitch_module));
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FoxSceneSwitchActivity.this.finish();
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
                    // The cast applies before the division; e.g. 1080 px wide and a 300 px submenu
                    // give 1080 - 150 = 930, used as the x offset from scene_control_menu.
                    int xPos = dm.widthPixels
                            - (int) getResources().getDimension(R.dimen.scene_control_submenu_width) / 2;
                    pop.showAsDropDown(scene_control_menu, xPos,
                            (int) getResources().getDimension(R.dimen.scene_control_submenu_y));
                }
            }
        });
    }

    private void initView() {
        initPop();
    }

    /**
     * customize menu pop
     */
    private void initPop() {
        // Each of the three menu items closes the popup and runs one action: rename, device info
        // or delete.
        View menuView = getLayoutInflater().inflate(R.layout.scene_control_menu, null);
        // 修改名称
        scene_control_menu_edit = (TextView) menuView.findViewById(R.id.scene_control_menu_edit);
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
        scene_control_menu_info = (TextView) menuView.findViewById(R.id.scene_control_menu_update);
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
        // 删除
        scene_control_menu_delete = (TextView) menuView.findViewById(R.id.device_histroy);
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

        Drawable info_drawable = getResources().getDrawable(R.drawable.zigbee_node_info);
        // setCompoundDrawables draws nothing without bounds, so each icon gets its minimum size
        // first.
        info_drawable.setBounds(0, 0, info_drawable.getMinimumWidth(), info_drawable.getMinimumHeight());
        scene_control_menu_info.setCompoundDrawables(info_drawable, null, null, null);

        Drawable update_drawable = getResources().getDrawable(R.drawable.zigbee_node_edit);
        update_drawable.setBounds(0, 0, update_drawable.getMinimumWidth(), update_drawable.getMinimumHeight());
        scene_control_menu_edit.setCompoundDrawables(update_drawable, null, null, null);

        Drawable remove_drawable = getResources().getDrawable(R.drawable.zigbee_node_delete);
        remove_drawable.setBounds(0, 0, remove_drawable.getMinimumWidth(), remove_drawable.getMinimumHeight());
        scene_control_menu_delete.setCompoundDrawables(remove_drawable, null, null, null);
        // -2 is WRAP_CONTENT for both sizes; true makes the window focusable so it takes touches
        // and the back key.
        pop = new PopupWindow(menuView, -2, -2, true);
        // A background drawable is needed for setOutsideTouchable to dismiss the popup on an
        // outside tap on older Android versions.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
    }

    private void cancelPopWindow() {
        if (pop != null)
            if (pop.isShowing())
                pop.dismiss();
    }
    /**
     * modify dialog
     */
    private void modifyName() {
        Bundle b = new Bundle();
        b.putString("name", deviceNode.getNodeName());
        b.putString("title", mac);
        b.putString("longAddress", nodeLongAddress);
        b.putString("type", "fox_zigbee_node");
        RenameDialog d = new RenameDialog(FoxSceneSwitchActivity.this);
        // Rerunning onResume after the dialog closes reloads the node and shows the new name.
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                onResume();
            }
        });
        d.setBundle(b);
        d.show();
    }
    /**
     * go to device info page once the version is known
     */
    private void showDeviceInfo() {
        // The first tap sends the version query and shows a wait alert; a later tap, after case
        // 104 has set isGetVersionOk, opens the info page.
        if (!isGetVersionOk) {
            checkDeviceVersion();
            AlertUtil.nomalAlert(getResources().getString(R.string.title_alert), getResources().getString(R.string.ddinfo_get_wait), this);
        } else {
            Bundle b = new Bundle();
            b.putString("mac", mac);
            b.putString("nodeLongAddress", nodeLongAddress);
            b.putString("nodeShortAddress", nodeShortAddress);
            // model and deviceNode are used without checks here, so getDeviceDate must have loaded
            // both.
            b.putString("pwd", model.getPassword());
            b.putString("ddinfo_name", deviceNode.getNodeName());
            b.putString("nodeType", deviceNode.getNodeType());
            b.putString("softV", softV);
            b.putString("hardV", hardV);
            b.putBoolean("hasBattery", false);
            b.putBoolean("isDirect", false);
            Intent i = new Intent(this, DeviceDetailInfoFoxActivity.class);
            i.putExtras(b);
            startActivity(i);
        }
    }

    /**
     * delete node
     */
    private void deleteDevice() {
        // Only the confirm button leads to doDelete; the cancel listener is empty.
        AlertUtil.showDialog(this, getResources().getString(R.string.prompt), getResources().getString(R.string.sure_to_delete_1241),
                getResources().getString(R.string.timerset_set_ok), getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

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
     * check version
     */
    private void checkDeviceVersion() {
        // Sends MINA request 4 only while the version is unknown; with no node row minaService is
        // null and nothing is sent.
        if (!isGetVersionOk && minaService != null) {
            minaService.requestMina(4);
        }
    }
    /**
     * do delete
     */
    private void doDelete() {
        // Request 2 with no payload asks for removal; the MSG_DELETE_NODE case closes the loading
        // dialog when a reply comes.
        mLoadingDialog = ShowDialogUtil.showLoadingDialog(this, 5 * 1000);
        service.requestOpenfire(2, null);
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent ce) {
        // Forwards the text carried by each XMPP event; receiveMsg drops a null.
        receiveMsg(ce.msg);
    }

    private void receiveMsg(String message) {
        if (message == null)
            return;
        // A scene ack must both end with "%zigbeeack" and contain the sceneswitch operate tag;
        // otherwise text containing "operate#removeNode" is a removal reply, and anything else is
        // dropped. Posting to mHandler moves the work onto the handler's thread.
        if (message.endsWith("%zigbeeack") && message.contains("%operate#sceneswitch_zigbee")) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_OPERATE_SCENE_SWITCH;
            msg.obj = message;
            mHandler.sendMessage(msg);
        } else if (message.contains("operate#removeNode")) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_DELETE_NODE;
            msg.obj = message;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_OPERATE_SCENE_SWITCH:
                String message = (String) msg.obj;
                if (message != null) {
                    String[] split1 = message.split("%");
                    // The fourth "%" field holds "...<shortAddress>#a#b#c". The part after this
                    // node's short address becomes "a,b,c". A reply for another node is ignored.
                    if (split1.length > 3) {
                        String[] parts = split1[3].split(nodeShortAddress+"#");
                        if (parts.length > 1) {
                            result = parts[1].replace("#", ",");
                            // Only this node's ack closes the dialog; acks for other nodes leave
                            // it open.
                            ShowDialogUtil.closeSuperProgressDialog(mLoadingDialog);
                        }
                    }
                }
                break;
            case MSG_DELETE_NODE:
                String operate = (String) msg.obj;
                String[] split = operate.split("%");
                if (split.length > 3) {
                    // Closes the dialog for any removal reply with four or more "%" fields, before
                    // checking which node it names.
                    ShowDialogUtil.closeSuperProgressDialog(mLoadingDialog);
                    String[] split1 = split[3].split("#");
                    if (split1.length > 3) {
                        // Items 2 and 3 of the "#"-split field must equal this node's short and
                        // long address; e.g. "a#b#ABCD#LONG" matches short ABCD and long LONG. A
                        // reply naming another node falls through to the failure toast.
                        if (nodeShortAddress.equals(split1[2]) && nodeLongAddress.equals(split1[3])) {
                            Toast.makeText(FoxSceneSwitchActivity.this, getResources().getString(R.string.deleted_successfully_1242), Toast.LENGTH_SHORT).show();
                            // Removes this node's shortcuts by gateway mac and long address, each
                            // quoted by sqlEscapeString; String.valueOf turns a null into the text
                            // "null".
                            ShortcutDao.deleteShortcutByWhere(this, "deviceMac=" + DatabaseUtils.sqlEscapeString(String.valueOf(mac))
                                    + " and pluginMac=" + DatabaseUtils.sqlEscapeString(String.valueOf(nodeLongAddress)));
                            DeviceNodeDao.deleteDeviceNodeByNodeLongAdress(FoxSceneSwitchActivity.this, nodeLongAddress);
                            FoxSceneSwitchActivity.this.finish();
                            // Returns right after finish so the failure toast below is skipped.
                            return false;
                        }
                        Toast.makeText(FoxSceneSwitchActivity.this, getResources().getString(R.string.deletion_fails_1266), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Version reply: field 3 holds "soft#hard"; with fewer than two parts both become
            // empty, and the flag is set either way so showDeviceInfo stops querying.
            case 104:
                String message1 = (String) msg.obj;
                String[] split2 = message1.split("%");
                String nodeVersions = split2[3];
                String[] split3 = nodeVersions.split("#");
                if (split3.length > 1) {
                    softV = split3[0];
                    hardV = split3[1];
                } else {
                    softV = "";
                    hardV = "";
                }
                isGetVersionOk = true;
                break;
            // State reply: field 3 is stored unchanged, so it must already be comma-separated for
            // the switchScene methods to find three slots; the local named result shadows the
            // field, hence this.result.
            case 103:
                String result = (String) msg.obj;
                String[] ss = result.split("%");
                if (ss.length > 3) {
                    this.result = ss[3];
                }
                break;
            default:
                break;
        }
        // Returning false lets Handler run its own handleMessage too, which does nothing for a
        // Handler built only with this callback.
        return false;
    }

    /**
     * Empty override of the base-class receive hook.
     */
    @Override
    public void doReceive(Intent intent) {

    }

    /**
     * Also left empty.
     */
    @Override
    public void initHongMiHeader() {

    }
}
