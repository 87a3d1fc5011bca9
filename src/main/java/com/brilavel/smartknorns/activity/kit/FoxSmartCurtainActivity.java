/*
 * Controls one ZigBee curtain node. The up, stop and down buttons send commands through
 * OpenfireService, while a self-reposting task asks MinaService for status every
 * CHECK_TIME_INTERVAL while the screen is resumed. Gateway mac, initial status and node long
 * address come from the intent extras, and the stored node record supplies the short address used
 * to match replies. MinaService posts its replies straight to mHandler, and XMPP events are sorted
 * by receiveMsg and posted there too, so handleMessage is the single place where status, version
 * and removal results update state. A top-bar popup menu offers rename, device details and node
 * removal.
 */
package com.brilavel.smartknorns.activity.kit;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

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

public class FoxSmartCurtainActivity extends RootActivity implements Handler.Callback{
    /**
     * Milliseconds between status polls, and between each command and the next poll.
     */
    private final static long CHECK_TIME_INTERVAL = 3000;
    /**
     * Codes for messages posted by receiveMsg; they differ from the 103 and 104 codes used for
     * MinaService replies.
     */
    private final static int MSG_OPERATE_SMART_CURTAIN = 5741;
    private final static int  MSG_DELETE_NODE =  5710;
    private Handler timerHandler;
    private Handler mHandler;
    private OpenfireService service;
    private MinaService minaService;
    private PopupWindow pop;
    private ImageButton scene_control_menu;
    private TextView scene_control_menu_edit, scene_control_menu_info, scene_control_menu_delete;
    private SuperProgressDialog mLoadingDialog;
    private DeviceModel model;
    private DeviceNodeModel deviceNode;
    /**
     * result holds the latest status as comma-separated fields, such as "on,off,none". It starts
     * from the intent extra and is replaced by each status reply or operate ack.
     */
    private String mac, nodeLongAddress, nodeShortAddress, nodeType,result;
    private String softV, hardV;
    /**
     * Set once a version reply (code 104) arrives. Until then checkDeviceVersion keeps asking, and
     * showDeviceInfo shows a wait alert instead of opening.
     */
    private boolean isGetVersionOk;
    @InjectView(R.id.smart_curtain_up)
    ImageButton smart_curtain_up;
    @InjectView(R.id.smart_curtain_stop)
    ImageButton smart_curtain_stop;
    @InjectView(R.id.smart_curtain_down)
    ImageButton smart_curtain_down;
    /**
     * Restarts the poll timer before sending, so a queued status poll does not run right after
     * the command. The timer is restarted again when the operate ack arrives in handleMessage.
     */
    @OnClick(R.id.smart_curtain_up)
    public void operateCutainUp(){
        stopCheckStatus();
        startCheckStatus(CHECK_TIME_INTERVAL);
        service.requestOpenfire(1, "none#on#none");
    }
    /**
     * Sends stop only if some comma field of result equals "on". With "on,off,none" it restarts
     * the poll and sends "off#off#none"; with "none,none,none" nothing is sent. The break makes
     * sure the command goes out once.
     */
    @OnClick(R.id.smart_curtain_stop)
    public void operateCutainStop(){
        String[] s = result.split(",");
        for(int i = 0;i<s.length;i++) {
            if("on".equals(s[i])){
                stopCheckStatus();
                startCheckStatus(CHECK_TIME_INTERVAL);
                service.requestOpenfire(1, "off#off#none");
                break;
            }
        }

    }
    @OnClick(R.id.smart_curtain_down)
    public void operateCutainDown(){
        stopCheckStatus();
        startCheckStatus(CHECK_TIME_INTERVAL);
        service.requestOpenfire(1, "on#none#none");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fox_curtain);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.bamboo_green),77);

        // Injection must come before initView, because updateButtonStatus touches the injected
        // buttons.
        ButterKnife.inject(this);
        // mHandler must exist before getDeviceDate, which hands it to MinaService for its replies.
        mHandler = new Handler(this);
        getDeviceDate();

        initCommonHeader();
        // initTopBar wires the menu button to pop, which initPop creates inside initView. Both run
        // here, before any click can arrive.
        initTopBar();
        initView();
        setListeners();

    }

    /**
     * The timerHandler is created once, and any queued poll is removed before polling restarts,
     * so the manual call from the rename dialog's dismiss listener does not start a second poll.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the node so that a name changed in the rename dialog shows in the title. A
        // missing or empty name leaves the current title.
        if (nodeLongAddress != null) {
            deviceNode = DeviceNodeDao.findDeviceNodeByLongAddress(this, mac, nodeLongAddress);
            if (deviceNode != null && deviceNode.getNodeName() != null && !"".equals(deviceNode.getNodeName())) {
                commonheadertitle.setText(deviceNode.getNodeName());
            }
        }

        if (timerHandler == null) {
            timerHandler = new Handler();
        }
        stopCheckStatus();
        startCheckStatus(CHECK_TIME_INTERVAL);
        // Asks for the version again on every resume until one has arrived.
        checkDeviceVersion();
    }

    @Override
    protected void onPause() {
        // Polling stops while the screen is not in the foreground and restarts in onResume.
        stopCheckStatus();
        super.onPause();
    }
    /**
     * Each run asks for status (request 3) and then reposts itself, giving a poll every
     * CHECK_TIME_INTERVAL until stopCheckStatus removes it. The repost happens even when
     * minaService is null.
     */
    private Runnable checkStatusTask = new Runnable() {
        @Override
        public void run() {
            if(minaService != null){
                minaService.requestMina(3);
            }
            startCheckStatus(CHECK_TIME_INTERVAL);
        }
    };
    /**
     * Needs timerHandler, which onResume creates, so the command buttons depend on the screen
     * having resumed once.
     */
    private void startCheckStatus(long delay){
        timerHandler.postDelayed(checkStatusTask,delay);
    }
    private void stopCheckStatus(){
        // removeCallbacks drops every pending post of checkStatusTask, so a stop followed by a
        // start leaves exactly one queued poll.
        timerHandler.removeCallbacks(checkStatusTask);
    }
    private void getDeviceDate() {
        // Expects extras to be present; mac, result and nodeLongAddress may each be absent.
        Bundle b = this.getIntent().getExtras();
        mac = b.getString("mac");
        result = b.getString("result");
        nodeLongAddress = b.getString("nodeLongAddress");
        if (mac != null) {
            model = DeviceDao.getDeviceByMac(this, mac);
        }
        if (nodeLongAddress != null) {
            deviceNode = DeviceNodeDao.findDeviceNodeByLongAddress(this, mac, nodeLongAddress);
            // Both services are built only when the node record exists. Otherwise they stay null,
            // and the poll task and checkDeviceVersion then skip their requests.
            if (deviceNode != null) {
                nodeShortAddress = deviceNode.getNodeShortAdress();
                nodeType = deviceNode.getNodeType();

                service = new OpenfireService(this, phoneMac, model, deviceNode);
                minaService = new MinaService(this,mHandler,model,deviceNode);
            }
        }
    }
    private void showDeviceInfo(){
        // 检查网关固件版本
        if (!isGetVersionOk) {
            // When no version has arrived yet, it asks again and shows a wait alert instead of
            // opening the details.
            checkDeviceVersion();
            AlertUtil.nomalAlert(getResources().getString(R.string.title_alert),
                    getResources().getString(R.string.ddinfo_get_wait), this);
            return;
        }
        // Passes the node's identity, the gateway password and the received versions to the
        // details screen, and marks the node as having no battery and not direct.
        Bundle b = new Bundle();
        b.putString("mac", mac);
        b.putString("nodeLongAddress", nodeLongAddress);
        b.putString("nodeShortAddress", nodeShortAddress);
        b.putString("pwd", model.getPassword());
        b.putString("ddinfo_name", deviceNode.getNodeName());
        b.putString("nodeType", deviceNode.getNodeType());
        b.putString("softV", softV);
        b.putString("hardV", hardV);
        b.putBoolean("hasBattery", false);
        b.putBoolean("isDirect", false);
        Intent _intent = new Intent();
        _intent.setClass(this, DeviceDetailInfoFoxActivity.class);
        _intent.putExtras(b);
        startActivity(_intent);
    }
    private void checkDeviceVersion() {
        // 检查网关固件版本
        if (!isGetVersionOk) {
            // The reply comes back as code 104 in handleMessage, which sets isGetVersionOk and so
            // ends further requests.
            if (minaService!=null) {
                minaService.requestMina(4);
            }
        }
    }
    private void initTopBar() {
        scene_control_menu = (ImageButton) this.findViewById(R.id.scene_control_menu);
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheadertitle.setText(getResources().getString(R.string.smartcurtain_module));
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FoxSmartCurtainActivity.this.finish();
            }

        });

        commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the menu is open closes it; otherwise the tap opens it below
                // scene_control_menu.
                if (pop.isShowing()) {
                    pop.dismiss();
                } else {
                    DisplayMetrics metrics = new DisplayMetrics();
                    FoxSmartCurtainActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // The cast binds to getDimension before the division, so xOff is the screen
                    // width minus half the submenu width. With a 1080 px screen and a 300 px
                    // submenu, xOff is 1080 - 150 = 930.
                    int xOff = metrics.widthPixels
                            - (int) getResources().getDimension(R.dimen.scene_control_submenu_width) / 2;
                    pop.showAsDropDown(scene_control_menu,
                            xOff,
                            (int) getResources().getDimension(R.dimen.scene_control_submenu_y));
                }
            }

        });

    }

    private void initView(){
        updateButtonStatus(result);
        initPop();
    }
    private void updateButtonStatus(String result){
        if(result!= null) {
            // Any "on" field next to a comma locks up and down. "on,off,none" shows both pressed
            // and not clickable, while "off,off,none" or "none,none,none" frees them. The stop
            // button is not touched here, and a null status leaves all buttons as they are.
            if (result.contains("on,") || result.contains(",on")) {
                smart_curtain_up.setPressed(true);
                smart_curtain_up.setClickable(false);
                smart_curtain_down.setPressed(true);
                smart_curtain_down.setClickable(false);
            } else {
                smart_curtain_up.setPressed(false);
                smart_curtain_up.setClickable(true);
                smart_curtain_down.setPressed(false);
                smart_curtain_down.setClickable(true);
            }
        }
    }
    private void initPop() {
        // Each of the three entries closes the popup before running its action, so the rename
        // dialog, the details screen or the delete prompt never opens on top of it.
        View v = getLayoutInflater().inflate(R.layout.scene_control_menu, null);
        scene_control_menu_edit = (TextView) v.findViewById(R.id.scene_control_menu_edit);
        scene_control_menu_edit.setText(getResources().getString(R.string.ddinfo_menu_update));
        scene_control_menu_edit.setClickable(true);
        scene_control_menu_edit.setFocusable(true);
        scene_control_menu_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                FoxSmartCurtainActivity.this.cancelPopWindow();
                FoxSmartCurtainActivity.this.modifyName();
            }
        });
        // 设备详情
        scene_control_menu_info = (TextView) v.findViewById(R.id.scene_control_menu_update);
        scene_control_menu_info.setVisibility(View.VISIBLE);
        scene_control_menu_info.setText(getResources().getString(R.string.ddinfo_name_title));
        scene_control_menu_info.setClickable(true);
        scene_control_menu_info.setFocusable(true);
        scene_control_menu_info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                FoxSmartCurtainActivity.this.cancelPopWindow();
                FoxSmartCurtainActivity.this.showDeviceInfo();
            }
        });

        // 删除节点
        scene_control_menu_delete = (TextView) v.findViewById(R.id.device_histroy);
        scene_control_menu_delete.setVisibility(View.VISIBLE);
        scene_control_menu_delete
                .setText(getResources()
                        .getString(R.string.remove_child_device_117));
        scene_control_menu_delete.setClickable(true);
        scene_control_menu_delete.setFocusable(true);
        scene_control_menu_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                FoxSmartCurtainActivity.this.cancelPopWindow();
                FoxSmartCurtainActivity.this.deleteDevice();
            }
        });

        // setCompoundDrawables uses each drawable's own bounds, so every icon first gets its
        // minimum size. Without setBounds an icon would have empty bounds and not be drawn.
        Drawable drawable = getResources().getDrawable(R.drawable.zigbee_node_info);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        scene_control_menu_info.setCompoundDrawables(drawable, null, null, null);
        Drawable drawable2 = getResources().getDrawable(R.drawable.zigbee_node_edit);
        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
        scene_control_menu_edit.setCompoundDrawables(drawable2, null, null, null);
        Drawable drawable3 = getResources().getDrawable(R.drawable.zigbee_node_delete);
        drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
        scene_control_menu_delete.setCompoundDrawables(drawable3, null, null, null);

        // Focusable, so the popup takes touches and the back key. The background drawable lets a
        // touch outside the popup dismiss it.
        pop = new PopupWindow(v, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
    }

    private void cancelPopWindow() {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
    }

    private void modifyName() {
        Bundle b = new Bundle();
        // The bundle for RenameDialog carries the current name, the gateway mac as title, the node
        // long address and a fixed node type.
        b.putString("name", deviceNode.getNodeName());
        b.putString("title", mac);
        b.putString("longAddress", nodeLongAddress);
        b.putString("type", "fox_zigbee_node");
        RenameDialog dialog = new RenameDialog(FoxSmartCurtainActivity.this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                FoxSmartCurtainActivity.this.onResume();
            }
        });
        dialog.setBundle(b);
        dialog.show();
    }
    private void deleteDevice() {
        // Asks for confirmation. Only the positive button goes on to doDelete; the negative one
        // just closes the dialog.
        AlertUtil.showDialog(this, this.getResources().getString(R.string.prompt),
                getResources().getString(R.string.sure_to_delete_1241),
                getResources().getString(R.string.timerset_set_ok),
                getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doDelete();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }
        );
    }

    private void doDelete() {
        // Shows a loading dialog and sends request 2. The outcome returns as an XMPP event that
        // receiveMsg turns into MSG_DELETE_NODE, where the dialog is closed.
        mLoadingDialog = ShowDialogUtil.showLoadingDialog(this, 5000);
        service.requestOpenfire(2, null);
    }
    private void receiveMsg(String msg) {
        if (msg != null){
            // An operate ack must both end with "%zigbeeack" and contain
            // "%operate#curtain_zigbee". Messages matching neither check are dropped. Posting
            // through mHandler moves the handling onto the looper mHandler was created on in
            // onCreate.
            if(msg.endsWith("%zigbeeack") && msg.contains("%operate#curtain_zigbee")){
                Message m = mHandler.obtainMessage();
                m.what = MSG_OPERATE_SMART_CURTAIN;
                m.obj = msg;
                mHandler.sendMessage(m);
            }else if(msg.contains("operate#removeNode")){
                Message m = mHandler.obtainMessage();
                m.what = MSG_DELETE_NODE;
                m.obj = msg;
                mHandler.sendMessage(m);
            }
        }
    }

    /**
     * Left empty; this screen receives messages through XmppConnectionEvent.
     */
    @Override
    public void doReceive(Intent intent) {

    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent message) {
        receiveMsg(message.msg);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_OPERATE_SMART_CURTAIN:
                String str = (String) msg.obj;
                if (str != null) {
                    // The fourth '%' field holds "<shortAddr>#a#b#c". The part after this node's
                    // short address becomes the status, with '#' turned into ','. For example
                    // "1234#on#off#none" becomes "on,off,none". Fewer than four fields throws;
                    // an ack without this node's address is ignored.
                    String[] s = str.split("%");
                    String r = s[3];
                    String[] parts = r.split(nodeShortAddress+"#");
                    if (parts.length < 2) {
                        break;
                    }
                    r = parts[1];
                    result = r.replace("#", ",");
                    // Also closes the loading dialog. The poll timer is restarted here.
                    ShowDialogUtil.closeSuperProgressDialog(mLoadingDialog);
                    updateButtonStatus(result);
                    stopCheckStatus();
                    startCheckStatus(CHECK_TIME_INTERVAL);
                }
                break;
            case MSG_DELETE_NODE:
                String m = (String)msg.obj;
                // The message needs more than three '%' fields, and its fourth field, split on
                // '#', needs more than three parts. The third and fourth parts are the short and
                // long address of the removed node. Only a match with this node counts as success:
                // shortcuts for this gateway and node are deleted, then the node row, and the
                // screen closes. Any other node shows the failure toast.
                if (m.split("%").length > 3){
                    ShowDialogUtil.closeSuperProgressDialog(mLoadingDialog);
                    String[] ss = m.split("%")[3].split("#");
                    if(ss.length > 3) {
                        if (nodeShortAddress.equals(ss[2])&&nodeLongAddress.equals(ss[3])){
                            Toast.makeText(this, getResources().getString(R.string.deleted_successfully_1242),
                                    Toast.LENGTH_SHORT).show();
                            ShortcutDao.deleteShortcutByWhere(this, "deviceMac='" + mac
                                    + "' and pluginMac='" + nodeLongAddress + "'");
                            DeviceNodeDao.deleteDeviceNodeByNodeLongAdress(this, nodeLongAddress);
                            this.finish();
                        }else {
                            Toast.makeText(this, getResources().getString(R.string.deletion_fails_1266),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            // version reply from MinaService
            case 104: {
                String[] s = ((String) msg.obj).split("%");
                // This local result shadows the field, so a version reply leaves the curtain
                // status untouched. With "a#b", softV becomes a and hardV becomes b. Fewer than
                // two parts gives empty strings, and in both cases the version counts as received.
                String result = s[3];
                String[] vv = result.split("#");
                if (vv.length > 1) {
                    softV = vv[0];
                    hardV = vv[1];
                } else {
                    softV = "";
                    hardV = "";
                }
                isGetVersionOk = true;
                break;
            }
            // curtain status reply from MinaService
            case 103:
                String[] s = ((String) msg.obj).split("%");
                if(s.length >3) {
                    // Stored as received, without the '#' to ',' conversion the operate ack gets.
                    // Replies with three or fewer fields are ignored.
                    result = s[3];
                    updateButtonStatus(result);
                }
                break;
        }
        // Returning false lets the Handler run its own handleMessage as well. mHandler is a plain
        // Handler, so that adds nothing.
        return false;
    }
    /**
     * Left empty; the three buttons get their listeners from the view injector.
     */
    private void setListeners() {

    }

    /**
     * Left empty; the header is set up in initTopBar.
     */
    @Override
    public void initHongMiHeader() {

    }

}
