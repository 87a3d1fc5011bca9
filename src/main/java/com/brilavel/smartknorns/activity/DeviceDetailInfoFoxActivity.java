/*
 * Shows the details of a gateway device or one of its child nodes (name, icon, hardware and
 * software version, address), all taken from the launching intent's extras. It also drives
 * maintenance commands for that device: reboot, factory reset of zigbee nodes, and firmware
 * upgrades. Each command is a '%'-separated string sent on a Smart2Thread to
 * mac@XMPPSERVERADDRESS. Replies arrive through receiveMsg or XmppConnectionEvent into doBack,
 * which matches each reply by its ending and posts a what code to handler, so handleMessage does
 * the UI work on the main thread. Upgrade progress is polled: an accepting ack schedules a
 * repeating TimerTask on checkStatusTimer, each check reply is parsed for a percentage, and "ok",
 * "fail" or too many "0" replies end polling through isCheckStop. checkStatusTimer must exist and
 * isCheckStop must be false before the ack arrives, and isOpen stops timer tasks from posting
 * while the screen is stopped.
 */
package com.brilavel.smartknorns.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.biz.MinaService;
import com.brilavel.smartknorns.biz.OpenfireService;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.commonutil.localUpdateServer.WebService;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.session.IoSession;

public class DeviceDetailInfoFoxActivity extends RootActivity implements Handler.Callback, MinaListener, MinaResponseTimeOutListener, View.OnClickListener {

    /**
     * What codes for the node, IR and RF upgrade flows, posted to handler by doBack or by timer
     * tasks; they are kept apart from the gateway codes 1 to 9 declared further down.
     */
    private static final int NEED_UPDATE_ZGB_MINI_K = 10;
    private static final int NEED_CHECK_ZGB_NODE = 11;
    private static final int GET_ZGB_NODE_NUM = 12;
    private static final int NEED_UPDATE_IR = 13;
    private static final int NEED_UPDATE_RF = 14;
    private static final int NEED_CHECK_IR = 15;
    private static final int NEED_CHECK_RF = 16;
    private static final int GET_PLUG_NUM = 17;
    private static final int NO_NEED_UPGRADE = 111;

    private TextView ddinfo_img, ddinfo_hardV, ddinfo_softV, ddinfo_mac, soft_version;
    private RelativeLayout ddinfo_update_text,ddinfo_restart_layout, ddinfo_restore_layout, ddinfo_delete_layout,ddinfo_set_layout;
    private TextView ddinfo_restart, ddinfo_restart_txt;
    private TextView ddinfo_restore_txt, ddinfo_delete_btn_txt;
    private LinearLayout update_yc;
    private ImageView soft_image;
    private DeviceModel dm;
    /**
     * Fields copied from the intent extras in initData and reused when building command strings,
     * bundles and version comparisons; softV keeps only the text before the first '-'.
     */
    private String mac, pwd, nodeLongAddress, nodeType, nodeShortAddress, ddinfo_name, softV, hardV, mDeviceSoftVersionNew, mDeviceSoftInfo, newHardV, newSoftV, zcbSoftV, zgbNewVersion, phoneMac;
    private String wifiNewVersion;
    private DeviceNodeModel deviceNodeModel;
    /**
     * The one progress dialog shared by every flow; each flow replaces it, and many handlers test
     * it for null before dismissing or updating it.
     */
    private SuperProgressDialog dialgo;
    private Handler handler;
    /**
     * The WebService intent, created only by the hidden multi-tap upgrade; getImage starts it when
     * both downloads finish, and timeouts or completion stop it.
     */
    private Intent intent;
    /**
     * Counts taps on the device image; the sixth tap onward opens the hidden upgrade prompt, and
     * confirming or cancelling sets it back to 0.
     */
    private int clickIndex;
    private MinaHandler minaHandler;
    /**
     * Set to true when polling ends (success, failure or timeout), so a late ack cannot schedule
     * new tasks on checkStatusTimer; each upgrade start sets it to false.
     */
    private boolean isCheckStop;
    /**
     * Runs the repeating check tasks; a new Timer is made for each flow because a cancelled
     * java.util.Timer cannot schedule again.
     */
    private Timer checkStatusTimer;
    /**
     * One-shot timer that posts 555 thirty seconds after an "ok" reply, giving the device time to
     * restart before the completion toast appears.
     */
    private Timer finishDelayTimer;
    /**
     * Counts "0" progress replies. Zigbee, node and plug checks give up after more than 20 of
     * them, WIFI checks after more than 4, and the count goes back to 0 on timeout.
     */
    private int index_0;
    /**
     * Make sure each "ok" completion step runs only once, even though the polling timer can
     * deliver more replies after "ok".
     */
    private boolean isWIFIUpdateBackOK;
    private boolean isZGBUpdateBackOK;
    private OpenfireService openFireService;
    private MinaService minaService;
    private boolean isUpdate;
    private View ddinfo_macline, ddinfo_set_line, ddinfo_mul_lock_line, ddinfo_reset_line;
    private AlertDialog deleteDialog;
    private boolean isDeleteAllNodes;
    private boolean isShow;
    /**
     * True between onStart and onStop; every timer task checks it before posting to handler.
     */
    private boolean isOpen;
    /**
     * Download completion flags set by getImage; the WebService starts only when both are true.
     */
    private boolean isOneDown1 = false;
    private boolean isOneDown2 = false;
    private int port = 51383;

    /**
     * Overridden with an empty body, so this activity adds nothing at this hook.
     */
    @Override
    public void initHongMiHeader(){}

    /**
     * Binds the views and sets their default visibility; it must run before initData, which hides
     * or relabels these rows depending on the device type.
     */
    private void initView() {
        initCommonHeader();
        commonheadertitle.setText(getResources().getString(R.string.ddinfo_name_title));
        commonheaderrightbtn.setVisibility(View.INVISIBLE);
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        // The header's left button closes the screen.
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ddinfo_img = (TextView) findViewById(R.id.ddinfo_img);
        ddinfo_hardV = (TextView) findViewById(R.id.ddinfo_hardV);
        ddinfo_softV = (TextView) findViewById(R.id.ddinfo_softV);
        ddinfo_mac = (TextView) findViewById(R.id.ddinfo_mac);
        update_yc = (LinearLayout) findViewById(R.id.update_yc);
        soft_image = (ImageView) findViewById(R.id.soft_image);
        soft_version = (TextView) findViewById(R.id.soft_version);
        ddinfo_restart = (TextView) findViewById(R.id.ddinfo_restart);
        ddinfo_update_text = (RelativeLayout) findViewById(R.id.ddinfo_update_text);
        ddinfo_macline = findViewById(R.id.ddinfo_macline);
        ddinfo_set_line = findViewById(R.id.ddinfo_set_line);
        ddinfo_mul_lock_line = findViewById(R.id.ddinfo_mul_lock_line);
        ddinfo_reset_line = findViewById(R.id.ddinfo_reset_line);


        update_yc.setOnClickListener(this);

        ddinfo_set_layout = (RelativeLayout) findViewById(R.id.ddinfo_set_layout);
        // The settings row is hidden on every device shown here.
        ddinfo_set_layout.setVisibility(View.GONE);

        ddinfo_restart_layout = (RelativeLayout) findViewById(R.id.ddinfo_restart_layout);
        ddinfo_restart_layout.setVisibility(View.VISIBLE);

        ddinfo_restore_layout = (RelativeLayout) findViewById(R.id.ddinfo_restore_layout);
        ddinfo_restore_layout.setVisibility(View.VISIBLE);
        ddinfo_restore_layout.setOnClickListener(this);

        ddinfo_restore_txt = (TextView) findViewById(R.id.ddinfo_restore_txt);
        ddinfo_restore_txt.setOnClickListener(this);

        ddinfo_restart_txt = (TextView) findViewById(R.id.ddinfo_restart_txt);
        ddinfo_restart_txt.setOnClickListener(this);

        ddinfo_delete_layout = (RelativeLayout) findViewById(R.id.ddinfo_delete_layout);
        ddinfo_delete_layout.setVisibility(View.VISIBLE);

        ddinfo_delete_btn_txt = (TextView) findViewById(R.id.ddinfo_delete_btn_txt);
        ddinfo_delete_btn_txt.setOnClickListener(this);
    }

    /**
     * Reads the extras and picks the layout variant: a non-null nodeLongAddress means a child
     * node, and a null nodeType means the gateway itself.
     */
    private void initData() {
        // Normalises the phone's MAC for use as the sender id in every command, for example
        // "AA:BB:CC:DD:EE:FF" becomes "aa-bb-cc-dd-ee-ff".
        phoneMac = NetUtil.getMacAddress(DeviceDetailInfoFoxActivity.this).replaceAll(":", "-").toLowerCase();
        Bundle bundle = new Bundle();
        bundle = this.getIntent().getExtras();
        mac = bundle.getString("mac");
        pwd = bundle.getString("pwd");
        nodeType = bundle.getString("nodeType");
        nodeLongAddress = bundle.getString("nodeLongAddress");//插线SE长地址
        nodeShortAddress = bundle.getString("nodeShortAddress");//插线SE短地址
        ddinfo_name = bundle.getString("ddinfo_name");
        isUpdate = bundle.getBoolean("isUpdate");
        isShow = bundle.getBoolean("isShow");
        // The "softV" extra must be present; only the part before the first '-' is kept, so
        // "1.2.3-beta" becomes "1.2.3" for later hasNewVersion comparisons.
        softV = bundle.getString("softV").split("-")[0];
        hardV = bundle.getString("hardV");
        mDeviceSoftVersionNew = bundle.getString("softNew");
        mDeviceSoftInfo = bundle.getString("mDeviceSoftInfo");
        zgbNewVersion = bundle.getString("zgbNewVersion");//ZCB固件新版本号

        Drawable icon = null;
        // The gateway record is looked up by mac; later code reads its password, version and
        // direct flag, so it is expected to exist.
        dm = DeviceDao.getDeviceByMac(DeviceDetailInfoFoxActivity.this, mac);
        // Node branch: delete-all is hidden, the plain version extras are shown, and the node
        // model plus both service objects are built. These service objects are created only here,
        // and checkBatteryInfo and checkPlugUpgrade depend on them.
        if (nodeLongAddress != null) {//是插线SE
            ddinfo_delete_layout.setVisibility(View.GONE);
            ddinfo_hardV.setText(hardV);
            ddinfo_softV.setText(softV);
            deviceNodeModel = DeviceNodeDao.findDeviceNodeByLongAddress(DeviceDetailInfoFoxActivity.this, mac, nodeLongAddress);
            // handler is already set because onCreate creates it before calling initData.
            minaService = new MinaService(DeviceDetailInfoFoxActivity.this, handler, dm, deviceNodeModel);
            openFireService = new OpenfireService(DeviceDetailInfoFoxActivity.this, phoneMac, dm, deviceNodeModel);
        } else {//Wifi kit的新硬件版本号、固件版本号和ZCB固件版本号
            // Gateway branch: the new_* extras replace the plain ones; "new_softV" must be present
            // and is shown up to its first '-'.
            newHardV = bundle.getString("new_hardV");
            newSoftV = bundle.getString("new_softV");
            zcbSoftV = bundle.getString("zcb_softV");
            ddinfo_hardV.setText(newHardV);
            ddinfo_softV.setText(newSoftV.split("-")[0]);
        }

        // A null nodeType shows the gateway's mac and the gateway icon. Any node type shows its
        // long address instead and hides the factory-restore row.
        if (nodeType == null) {//不是插线SE和信号模块(是狐狸)
            ddinfo_mac.setText(mac);
            icon = getResources().getDrawable(R.drawable.home_fox);
        } else {//是插线SE和信号模块
            ddinfo_mac.setText(nodeLongAddress);
            boolean hasBattery = bundle.getBoolean("hasBattery");
            ddinfo_restore_layout.setVisibility(View.INVISIBLE);
            // Battery-powered nodes turn the restart row into a read-only info row with the
            // placeholder "__/__". They also hide the update and separator rows, then request the
            // value through checkBatteryInfo.
            if (hasBattery) {//是电池供电设备
                ddinfo_restart.setText(getResources().getString(R.string.ddinfo_other));
                ddinfo_restart_txt.setText("__/__");
                ddinfo_restart_txt.setClickable(false);
                ddinfo_update_text.setVisibility(View.GONE);
                ddinfo_macline.setVisibility(View.GONE);
                ddinfo_set_line.setVisibility(View.GONE);
                ddinfo_mul_lock_line.setVisibility(View.GONE);
                ddinfo_reset_line.setVisibility(View.GONE);
                checkBatteryInfo();
            } else {
                // Mains-powered nodes have no restart row at all.
                ddinfo_restart_layout.setVisibility(View.INVISIBLE);
            }
            // The single-fire switch types hide the update row, but their icons are shared with
            // the matching wall switches below.
            if ("singlefire1_zigbee".equals(nodeType) || "singlefire2_zigbee".equals(nodeType) || "singlefire3_zigbee".equals(nodeType)) {
                ddinfo_update_text.setVisibility(View.GONE);
            }
            if ("minik_zigbee".equals(nodeType)) {//如果是minik
                icon = getResources().getDrawable(R.drawable.home_plug_generation3_icon);
            } else if ("rt_zigbee".equals(nodeType)) {//如果是rt
                icon = getResources().getDrawable(R.drawable.home_human_icon);
            } else if ("mc_zigbee".equals(nodeType)) {//如果是mc
                icon = getResources().getDrawable(R.drawable.home_menci);
            } else if ("wallswitch1_zigbee".equals(nodeType) || "singlefire1_zigbee".equals(nodeType)) {
                icon = getResources().getDrawable(R.drawable.home_wallswitch1_zigbee);
            } else if ("wallswitch2_zigbee".equals(nodeType) || "singlefire2_zigbee".equals(nodeType)) {
                icon = getResources().getDrawable(R.drawable.home_wallswitch2_zigbee);
            } else if ("wallswitch3_zigbee".equals(nodeType) || "singlefire3_zigbee".equals(nodeType)) {
                icon = getResources().getDrawable(R.drawable.home_wallswitch3_zigbee);
            } else if ("curtain_zigbee".equals(nodeType)) {
                icon = getResources().getDrawable(R.drawable.home_curtain_zigbee);
            } else if ("sceneswitch_zigbee".equals(nodeType)) {
                icon = getResources().getDrawable(R.drawable.home_scene_switch);
            } else if ("socket10a_zigbee".equals(nodeType)) {
                icon = getResources().getDrawable(R.drawable.home_socket10a_zigbee);
            } else if ("socket16a_zigbee".equals(nodeType)) {
                icon = getResources().getDrawable(R.drawable.home_socket16a_zigbee);
            } else if ("smartlock_zigbee".equals(nodeType)) {
                icon = getResources().getDrawable(R.drawable.home_smart_lock);
            } else if ("ir_module".equals(nodeType)) {
                icon = getResources().getDrawable(R.drawable.home_remotecontrol_icon);
                ddinfo_mac.setText(mac);
            } else if ("rf_module".equals(nodeType)) {
                icon = getResources().getDrawable(R.drawable.home_rfid_icon);
                ddinfo_mac.setText(mac);
            } else if ("tp_zigbee".equals(nodeType)) {//如果是温湿度节点
                icon = getResources().getDrawable(R.drawable.home_env_icon);
                ddinfo_mac.setText(mac);
            } else {
                icon = getResources().getDrawable(R.drawable.home_plug_generation3_icon);
            }
        }


        ddinfo_img.setText(ddinfo_name);
        // setCompoundDrawables does not size the drawable itself, so its bounds are set to its
        // minimum size first, or nothing would be drawn.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        ddinfo_img.setCompoundDrawables(null, icon, null, null);
    }

    //检查电池信息
    private void checkBatteryInfo() {
        // Sends request code 5 through MinaService; minaService exists only on node screens, and
        // initData calls this only for battery nodes. The restart row text changes only when
        // handleMessage later receives what 105.
        minaService.requestMina(5);
    }

    /**
     * minaHandler and handler are created before initView and initData because initData passes
     * handler to MinaService.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_detail_info);
        // Tints the status bar bamboo green with alpha 77.
        StatusBarUtil.setColor(DeviceDetailInfoFoxActivity.this, getResources().getColor(R.color.bamboo_green), 77);
        minaHandler = new MinaHandler(DeviceDetailInfoFoxActivity.this, this);
        handler = new Handler(this);
        initView();
        initData();

        // Hidden local-upgrade trigger: after more than five taps, a confirmation appears.
        // Confirming downloads the firmware file and its .MD5 to the phone, and getImage then
        // starts WebService and posts 122 so the device fetches the file from the phone.
        ddinfo_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                clickIndex++;
                if (clickIndex > 5) {
                    intent = new Intent(DeviceDetailInfoFoxActivity.this, WebService.class);
                    AlertUtil.showDialog(DeviceDetailInfoFoxActivity.this, DeviceDetailInfoFoxActivity.this.getResources().getString(R.string.title_alert), DeviceDetailInfoFoxActivity.this.getResources().getString(R.string.confirm_to_upgrade_1213), DeviceDetailInfoFoxActivity.this.getResources().getString(R.string.confirm), DeviceDetailInfoFoxActivity.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog times out after 10 * 60 * 1000 = 600000 ms, which
                                    // is ten minutes, and then stops the WebService if it was
                                    // started.
                                    dialgo = ShowDialogUtil.showSuperProgressDiaglog(DeviceDetailInfoFoxActivity.this, DeviceDetailInfoFoxActivity.this.getResources().getString(R.string.title_alert), DeviceDetailInfoFoxActivity.this.getResources().getString(R.string.please_wait_372), 10 * 60 * 1000, new SuperProgressDialog.OnTimeOutListener() {

                                        @Override
                                        public void onTimeOut(SuperProgressDialog smallkDialog) {
                                            if (intent != null) {
                                                stopService(intent);
                                            }
                                        }
                                    });
                                    // The download flags are cleared and a fresh timer is made
                                    // before any download starts, so that message 122 can schedule
                                    // polling.
                                    isOneDown1 = false;
                                    isOneDown2 = false;
                                    isCheckStop = false;
                                    checkStatusTimer = new Timer();
                                    // getBinURL returns a URL only when dm's version is 9. The
                                    // last path segment becomes the local file name, for example
                                    // ".../kit/kit.bin" gives "kit.bin", and the MD5 copy is saved
                                    // as "kit.bin.MD5".
                                    String url = getBinURL(false);
                                    String[] fileName = url.split("/");
                                    getImage(url, fileName[fileName.length - 1]);
                                    getImage(url + ".MD5", fileName[fileName.length - 1] + ".MD5");
                                    clickIndex = 0;
                                    // The dialog cannot be cancelled by touch; the back key only
                                    // dismisses it on node screens, and returning false leaves the
                                    // key to the default handling.
                                    dialgo.setCancelable(false);
                                    dialgo.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                                                if (nodeType != null) {
                                                    if (dialgo != null && dialgo.isShowing()) {
                                                        dialgo.dismiss();
                                                    }
                                                }
                                            }
                                            return false;
                                        }
                                    });
                                }
                            }, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clickIndex = 0;
                                }
                            }
                    );
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isUpdate) {
            soft_version.setText(R.string.have_new_fireware_text);
            soft_image.setVisibility(View.VISIBLE);
        } else {
            soft_image.setVisibility(View.GONE);
            soft_version.setText(R.string.version_newest);
        }
    }

    /**
     * Routes clicks for the update, delete-all, restore and restart rows.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the firmware detail screen with request code 2020; node screens pass their
            // address and type, and the gateway passes its two current versions and the newest
            // zigbee version.
            case R.id.update_yc:
                Bundle bundle = new Bundle();
                if (nodeType != null) {
                    bundle.putString("nodeLongAddress", nodeLongAddress);
                    bundle.putString("nodeType", nodeType);
                } else {
                    bundle.putString("new_softV", newSoftV);
                    bundle.putString("zcb_softV", zcbSoftV);
                    bundle.putString("zgbNewVersion", zgbNewVersion);
                }

                bundle.putString("softV",  softV);
                bundle.putString("softNew", mDeviceSoftVersionNew);
                bundle.putString("softInfo", mDeviceSoftInfo);
                bundle.putString("mac", mac);
                bundle.putString("pwd", pwd);
                bundle.putString("ddinfo_name", ddinfo_name);
                // The direct flag is read from dm, so this row needs the gateway record found in
                // initData.
                bundle.putBoolean("isDirect", dm.getIsDirect() == CommonMap.DEVICEISDIRECT_YES);
                bundle.putBoolean("isShowIgnore", true);
                Intent intent = new Intent();
                intent.setClass(DeviceDetailInfoFoxActivity.this, UpdateKitFirewareDetailActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 2020);
                break;
            // Delete-all asks first; deleteDialog is kept so that the timeout and the reset reply
            // can dismiss it.
            case R.id.ddinfo_delete_btn_txt://删除所有节点
                deleteDialog = new AlertDialog.Builder(new ContextThemeWrapper(DeviceDetailInfoFoxActivity.this, R.style.MaterialDesign))
                        .setTitle(getResources().getString(R.string.kit_delete_all_nodes))
                        .setMessage(getResources().getString(R.string.kit_delete_notice))
                        .setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteAllNodes();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
            case R.id.ddinfo_restore_layout:
            case R.id.ddinfo_restore_txt://恢复出厂设置
                Intent intentRestore=new Intent(DeviceDetailInfoFoxActivity.this,KitRestoreActivity.class);
                startActivity(intentRestore);
                break;
            // Restart asks for confirmation, shows a 20 * 600 = 12000 ms progress dialog and sends
            // the reboot command. The reply ending "%operation%reack" becomes DEVICE_RESTARTBACK,
            // which dismisses the dialog.
            case R.id.ddinfo_restart_txt:
                DialogInterface.OnClickListener doRestart = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialgo = ShowDialogUtil.showSuperProgressDiaglog(DeviceDetailInfoFoxActivity.this, DeviceDetailInfoFoxActivity.this.getResources().getString(R.string.title_alert), DeviceDetailInfoFoxActivity.this.getResources().getString(R.string.please_wait_372), 20 * 600, new SuperProgressDialog.OnTimeOutListener() {
                            @Override
                            public void onTimeOut(SuperProgressDialog smallkDialog) {
                            }
                        });
                        // Command strings take the form "wan_phone%<phoneMac>%<pwd>%<payload>",
                        // and the target is the gateway's XMPP address.
                        String data = "wan_phone%" + phoneMac + "%" + pwd + "%operation%reboot";
                        String to = mac + "@" + CommonMap.XMPPSERVERADDRESS;
                        new Smart2Thread(data, to, DeviceDetailInfoFoxActivity.this, phoneMac, handler, dm,null,minaHandler).start();
                        ToastUtils.showLong(DeviceDetailInfoFoxActivity.this, getResources().getString(R.string.kit_restart));
                    }
                };
                AlertUtil.showDialog(DeviceDetailInfoFoxActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.sure_to_restart_factory_settings_1221), doRestart);
                break;
        }
    }

    /**
     * Sends the zigbee factoryNew command only when the network is up; otherwise nothing happens
     * and no message is shown. The dialog waits 5000 ms, and a reply ending
     * "operate#factoryNew%zigbeeack" leads to DEVICE_RESTOREBACK, which clears the local node
     * data.
     */
    private void deleteAllNodes(){
        if(NetUtil.isNetConnect()){
            dialgo = ShowDialogUtil.showSuperProgressDiaglog(DeviceDetailInfoFoxActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.please_wait_372), 5000, new SuperProgressDialog.OnTimeOutListener() {
                @Override
                public void onTimeOut(SuperProgressDialog SmallkDialog) {
                    if(deleteDialog != null && deleteDialog.isShowing()){
                        deleteDialog.dismiss();
                    }
                    if(dialgo != null && dialgo.isShowing()){
                        dialgo.dismiss();
                    }
                    ToastUtils.showShort(DeviceDetailInfoFoxActivity.this, getResources().getString(R.string.timeout));
                }
            });
            String data = "wan_phone%" + phoneMac + "%" + pwd + "%operate#factoryNew%zigbee";
            String to = mac + "@" + CommonMap.XMPPSERVERADDRESS;
            new Smart2Thread(data, to,DeviceDetailInfoFoxActivity.this, phoneMac, null, dm,null,null).start();
        }
    }

    /**
     * What codes 1 to 9 used by the gateway's own WIFI and zigbee upgrade flows and by the restart
     * and reset replies.
     */
    private final int NEED_UPDATE_ZGB = 1;
    private final int NEED_UPDATE_WIFI = 2;
    private final int NEED_CHECK_ZGB = 3;
    private final int NEED_CHECK_WIFI = 4;
    private final int GET_ZGB_NUM = 5;
    private final int GET_WIFI_NUM = 6;
    private final int SEND_WIFI_UPDATE = 7;
    private final int DEVICE_RESTOREBACK = 8;
    private final int DEVICE_RESTARTBACK = 9;

    /**
     * Runs on the main thread for every posted code and always returns false. data and fromData
     * both hold msg.obj as text, which is "null" when obj is null.
     */
    @Override
    public boolean handleMessage(Message msg) {

        String to = mac + "@" + CommonMap.XMPPSERVERADDRESS;//目标地址__xmpp地址
        String data = String.valueOf(msg.obj);
        String fromData = "";
        fromData = fromData + msg.obj;
        switch (msg.what) {
            // Shows the third '%' field as the restart row text, for example "a%b%85" shows "85";
            // the reply needs at least three fields.
            case 105:
                String restartInfo = ((String) msg.obj).split("%")[2];
                ddinfo_restart_txt.setText(restartInfo);
                break;
            // A newer zigbee firmware was reported; confirming runs doZGBUpdate.
            case NEED_UPDATE_ZGB://需要升级ZGB固件
                if (dialgo != null) {
                    dialgo.dismiss();
                }
                AlertUtil.showDialog(DeviceDetailInfoFoxActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.detect_new_firmware_1222) + getResources().getString(R.string.update_ts_isok), doZGBUpdate);
                break;
            case NEED_UPDATE_WIFI://需要升级WIFI固件
                AlertUtil.showDialog(DeviceDetailInfoFoxActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.detect_new_firmware_1222) + getResources().getString(R.string.update_ts_isok), doWIFIUpdate);
                break;
            // Posted repeatedly by the polling timer; the reply containing "%check#" and ending
            // "ZCB_firmwareack" comes back as GET_ZGB_NUM.
            case NEED_CHECK_ZGB://查询ZGB升级状态
                String zgbCheck = "wan_phone%" + phoneMac + "%" + pwd + "%check%ZCB_firmware";
                new Smart2Thread(zgbCheck, to, DeviceDetailInfoFoxActivity.this, "", null, null, "", minaHandler).start();
                break;
            // The same polling for WIFI; its reply, ending in "fack", comes back as GET_WIFI_NUM.
            case NEED_CHECK_WIFI://查询WIFI升级状态
                String wifiCheck = "wan_phone%" + phoneMac + "%" + pwd + "%check%firmware";
                new Smart2Thread(wifiCheck, to, DeviceDetailInfoFoxActivity.this, "", null, null, "", minaHandler).start();
                break;
            case NEED_UPDATE_ZGB_MINI_K://需要升级ZGB_MINI
                if (dialgo != null) {
                    dialgo.dismiss();
                }
                AlertUtil.showDialog(DeviceDetailInfoFoxActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.detect_new_firmware_1222) + getResources().getString(R.string.update_ts_isok), doZGBNodeUpdate);
                break;
            case NEED_CHECK_ZGB_NODE://需要检测minik升级状态
                checkNodeUpgrade();
                break;
            // IR and RF both run doPlugUpdate, and getPlugOperateId chooses the module id from the
            // node type.
            case NEED_UPDATE_IR:
                if (dialgo != null) {
                    dialgo.dismiss();
                }
                AlertUtil.showDialog(DeviceDetailInfoFoxActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.detect_new_firmware_1222) + getResources().getString(R.string.update_ts_isok), doPlugUpdate);
                break;
            case NEED_UPDATE_RF:  //需要更新RF模块
                if (dialgo != null) {
                    dialgo.dismiss();
                }
                AlertUtil.showDialog(DeviceDetailInfoFoxActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.detect_new_firmware_1222) + getResources().getString(R.string.update_ts_isok), doPlugUpdate);
                break;
            case NEED_CHECK_IR: //监测IR模块是否已经开始升级
                checkPlugUpgrade();
                break;
            case NEED_CHECK_RF: //监测RF模块是否已经开始升级
                checkPlugUpgrade();
                break;
            // Node progress is the fifth '#' field of the fourth '%' field. For example,
            // "w%p%k%operate#check_progress#t#a#45.5%zigbeeack" gives "45.5". "none" is ignored,
            // "fail" ends with a toast, "0.0" counts toward the timeout, and "ok" finishes.
            case GET_ZGB_NODE_NUM: //获取节点升级状态
                if (fromData.split("%").length > 3) {
                    if (fromData.split("%")[3].split("#").length > 4) {
                        String nodeNum = fromData.split("%")[3].split("#")[4];
                        if ("none".equals(nodeNum))//尚未升级
                        {
                            return false;
                        } else if ("fail".equals(nodeNum)) {
                            if (dialgo != null && dialgo.isShowing()) {
                                dialgo.dismiss();
                            }
                            ToastUtils.showShort(DeviceDetailInfoFoxActivity.this, getResources().getString(R.string.updating_fail_307));
                            return false;
                        } else if (nodeNum.equals("0.0")) {
                            if (dialgo == null || (dialgo != null && !dialgo.isShowing())) {
                                dialgo = ShowDialogUtil.showSuperProgressDiaglog(DeviceDetailInfoFoxActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.waiting), 2000000, new SuperProgressDialog.OnTimeOutListener() {

                                    @Override
                                    public void onTimeOut(SuperProgressDialog smallkDialog) {
                                    }
                                });
                            }
                            // Only "0.0" replies raise index_0. With checks every 2000 ms after a
                            // 3000 ms delay, the 21st such reply, roughly 43 s in, trips the
                            // timeout below.
                            index_0++;
                        }
                        // The timeout dismisses the dialog, stops the WebService intent if any,
                        // cancels polling and resets the count so the next attempt starts at zero.
                        if (index_0 > 20) {
                            if (dialgo != null) {
                                dialgo.dismiss();
                            }
                            if (intent != null) {
                                stopService(intent);
                            }
                            isCheckStop = true;
                            if (checkStatusTimer != null)
                                checkStatusTimer.cancel();
                            index_0 = 0;
                            Toast.makeText(DeviceDetailInfoFoxActivity.this, getResources().getString(R.string.request_timed_out_1166), Toast.LENGTH_LONG).show();
                            return false;
                        }
                        // Any other value is shown as a percentage; a dialog is created here only
                        // if none exists yet.
                        if (!"ok".equals(nodeNum)) {
                            String message = getResources().getString(R.string.kit_node_upgrade) +
                                    getResources().getString(R.string.completed_1214) + nodeNum + "%";
                            if (dialgo == null) {
                                dialgo = ShowDialogUtil.showSuperProgressDiaglog(DeviceDetailInfoFoxActivity.this, null, message, 2000000, new SuperProgressDialog.OnTimeOutListener() {

                                    @Override
                                    public void onTimeOut(SuperProgressDialog smallkDialog) {

                                        ToastUtils.showShort(DeviceDetailInfoFoxActivity.this, getResources().getString(R.string.request_timed_out_1166));
                                    }
                                });
                            }
                            dialgo.setMessage(message);
                        } else {
                            //升级结束，提示设备正在重启
                            if ("ok".equals(nodeNum)) {
                                if (intent != null) {
                                    stopService(intent);
                                }
                                isCheckStop = true;
                                dialgo.setMessage(getResources().getString(R.string.device_is_on_restarting_342));
                                if (checkStatusTimer != null)
                                    checkStatusTimer.cancel();
                                //30秒后提示升级完成
                                finishDelayTimer = new Timer();
                                TimerTask task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        if (isOpen) {
                                            Message message = new Message();
                                            message.what = 555;
                                            handler.sendMessage(message);
                                        }
                                    }
                                };
                                finishDelayTimer.schedule(task, 30000);
                            }
                        }
                    }
                }
                break;

            // Plug progress is the fourth '#' field of the fourth '%' field, for example
            // "x#y#z#60" gives "60". Only the '#' count is checked here, and here "0" (not "0.0")
            // counts toward the timeout.
            case GET_PLUG_NUM: ///插线SE需要的
                if (fromData.split("%")[3].split("#").length > 3) {
                    String nodeNum = fromData.split("%")[3].split("#")[3];
                    if ("none".equals(nodeNum))//尚未升级
                    {
                        return false;
                    } else if ("fail".equals(nodeNum)) {
                        if (dialgo != null && dialgo.isShowing()) {
                            dialgo.dismiss();
                        }
                        ToastUtils.showShort(DeviceDetailInfoFoxActivity.this, getResources().getString(R.string.updating_fail_307));
                        return false;
                    } else if (nodeNum.equals("0")) {
                        if (dialgo == null || (dialgo != null && !dialgo.isShowing())) {
                            dialgo = ShowDialogUtil.showSuperProgressDiaglog(DeviceDetailInfoFoxActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.waiting), 2000000, new SuperProgressDialog.OnTimeOutListener() {

                                @Override
                                public void onTimeOut(SuperProgressDialog smallkDialog) {
                                }
                            });

                        }
                        index_0++;
                    }
                    if (index_0 > 20) {
                        if (dialgo != null) {
                            dialgo.dismiss();
                        }
                        if (intent != null) {
                            stopService(intent);
                        }
                        isCheckStop = true;
                        if (checkStatusTimer != null)
                            checkStatusTimer.cancel();
                        index_0 = 0;
                        Toast.makeText(DeviceDetailInfoFoxActivity.this, getResources().getString(R.string.request_timed_out_1166), Toast.LENGTH_LONG).show();
                        return false;
                    }
                    // Unlike the node flow, "ok" dismisses the dialog and toasts completion at
                    // once, with no 30 s restart delay.
                    if (!"ok".equals(nodeNum)) {
                        String message = getResources().getString(R.string.completed_1214) + nodeNum + "%";
                        if (dialgo != null) {
                            dialgo.setMessage(message);
                        }
                    } else {
                        //升级结束，显示升级成功
                        if ("ok".equals(nodeNum)) {
                            if (intent != null) {
                                stopService(intent);
                            }
                            isCheckStop = true;
                            dialgo.setMessage(getResources().getString(R.string.upgrade_completed_1217));
                            if (checkStatusTimer != null)
                                checkStatusTimer.cancel();
                            dialgo.dismiss();
                            Toast.makeText(DeviceDetailInfoFoxActivity.this, getResources().getString(R.string.upgrade_completed_1217), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 122:
                try {
                    String url = getBinURL(false);
                    String[] fileName = url.split("/");
                    String url1 = "http://" + DataUtil.getIp(DeviceDetailInfoFoxActivity.this) + "/" + fileName[fileName.length - 1] + "#51383%firmware";
                    String data2 = "wan_phone%" + phoneMac + "%" + dm.getPassword() + "%" + url1;
                    String to2 = mac + "@" + CommonMap.XMPPSERVERADDRESS;
                    new Smart2Thread(data2, to2, DeviceDetailInfoFoxActivity.this, "", null, null, "", minaHandler).start();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            if (isOpen) {
                                Message message = new Message();
                                message.what = NEED_CHECK_WIFI;
                                handler.sendMessage(message);
                            }
                        }
                    };
                    // Scheduling needs the timer made at the tap confirmation and polling not yet
                    // stopped; a cancelled timer would throw, which the catch below logs.
                    if (checkStatusTimer != null && !isCheckStop) {
                        checkStatusTimer.schedule(task, 3000, 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case NO_NEED_UPGRADE:
                Toast.makeText(DeviceDetailInfoFoxActivity.this, getResources().getString(R.string.update_nonew_version), Toast.LENGTH_LONG).show();
                break;
            // Completion step posted by the 30 s timers: cancels the finish timer, then dismisses
            // and toasts only if a dialog exists.
            case 555:
                if (finishDelayTimer != null) {
                    finishDelayTimer.cancel();
                }
                if (dialgo != null) {
                    dialgo.dismiss();
                    Toast.makeText(DeviceDetailInfoFoxActivity.this, getResources().getString(R.string.upgrade_completed_1217), Toast.LENGTH_LONG).show();
                }
                break;

            // Zigbee progress is the second '#' field of the fourth '%' field, for example
            // "w%p%k%check#37" gives "37". "0" counts toward the more-than-20 timeout, and replies
            // are ignored while no dialog exists.
            case GET_ZGB_NUM://获取ZGB升级状态
                String ddinfo_zgbNum = data.split("%")[3].split("#")[1];
                if (ddinfo_zgbNum.equals("0")) {
                    index_0++;
                }

                if (index_0 > 20) {
                    if (dialgo != null) {
                        dialgo.dismiss();
                    }
                    if (intent != null) {
                        stopService(intent);
                    }
                    isCheckStop = true;
                    if (checkStatusTimer != null)
                        checkStatusTimer.cancel();
                    index_0 = 0;
                    Toast.makeText(DeviceDetailInfoFoxActivity.this, getResources().getString(R.string.request_timed_out_1166), Toast.LENGTH_LONG).show();
                } else {
                    if (dialgo == null) {//dialgo尚未显示，不需要更新
                        return false;
                    }
                    LogUtil.logMsg(DeviceDetailInfoFoxActivity.this, "sssssssssssssss=== " + ddinfo_zgbNum + " ====" + dialgo);
                    if (!"ok".equals(ddinfo_zgbNum)) {
                        // When a newer WIFI version is also pending, the progress shows "1/2"
                        // because the WIFI upgrade follows this one.
                        if (DataUtil.hasNewVersion(softV, wifiNewVersion, false)) {
                            dialgo.setMessage(getResources().getString(R.string.completed_1214) + "1/2  " + ddinfo_zgbNum + "%");
                        } else {
                            dialgo.setMessage(getResources().getString(R.string.completed_1214) + ddinfo_zgbNum + "%");
                        }
                    }
                    // The first "ok" ends zigbee polling. If WIFI also needs updating, a fresh
                    // timer and count are prepared and SEND_WIFI_UPDATE starts the second stage;
                    // otherwise the device restarts and 555 follows after 30 s.
                    if (ddinfo_zgbNum.equals("ok") && dialgo != null && !isZGBUpdateBackOK) {

                        if (intent != null) {
                            stopService(intent);
                        }
                        isZGBUpdateBackOK = true;
                        isCheckStop = true;
                        if (checkStatusTimer != null)
                            checkStatusTimer.cancel();

                        if (DataUtil.hasNewVersion(softV, wifiNewVersion, false)) {
                            isCheckStop = true;
                            index_0 = 0;
                            // A new Timer is needed because the previous one was cancelled just
                            // above; SEND_WIFI_UPDATE then clears isCheckStop so the WIFI ack can
                            // schedule on it.
                            checkStatusTimer = new Timer();
                            Message message = Message.obtain();
                            message.what = SEND_WIFI_UPDATE;
                            handler.sendMessage(message);
                        } else {//WIFI已经是最新版本就直接重启了


                            isCheckStop = true;
                            dialgo.setMessage(getResources().getString(R.string.device_is_on_restarting_342));
                            if (checkStatusTimer != null)
                                checkStatusTimer.cancel();


                            //30秒后提示升级完成
                            finishDelayTimer = new Timer();
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    if (isOpen) {
                                        Message message = new Message();
                                        message.what = 555;
                                        handler.sendMessage(message);
                                    }
                                }
                            };
                            finishDelayTimer.schedule(task, 30000);
                        }
                    }
                }
                break;
            // WIFI progress uses the same field as zigbee, but more than 4 "0" replies end it,
            // which at 1000 ms checks is about 8 s of no progress.
            case GET_WIFI_NUM://获取WIFI升级状态
                String ddinfo_wifiNum = data.split("%")[3].split("#")[1];
                if (ddinfo_wifiNum.equals("0")) {
                    index_0++;
                }
                if (index_0 > 4) {
                    if (dialgo != null) {
                        dialgo.dismiss();
                    }
                    if (intent != null) {
                        stopService(intent);
                    }
                    isCheckStop = true;
                    if (checkStatusTimer != null)
                        checkStatusTimer.cancel();
                    index_0 = 0;
                    Toast.makeText(DeviceDetailInfoFoxActivity.this, getResources().getString(R.string.request_timed_out_1166), Toast.LENGTH_LONG).show();
                } else {
                    if (dialgo == null) {//dialgo尚未显示，不需要更新
                        return false;
                    }
                    LogUtil.logMsg(DeviceDetailInfoFoxActivity.this, "wwwwwwwwwwwwwww=== " + ddinfo_wifiNum + " ====" + dialgo);
                    if (!"ok".equals(ddinfo_wifiNum)) {
                        // "2/2" is shown when a newer zigbee version is known, marking this as the
                        // second stage.
                        if (DataUtil.hasNewVersion(zcbSoftV, zgbNewVersion, false)) {
                            dialgo.setMessage(getResources().getString(R.string.completed_1214) + "2/2  " + ddinfo_wifiNum + "%");
                        } else {
                            dialgo.setMessage(getResources().getString(R.string.completed_1214) + ddinfo_wifiNum + "%");
                        }
                    }

                    // The first "ok" stops polling, shows the restarting text and posts 555 after
                    // 30000 ms; isWIFIUpdateBackOK keeps later "ok" replies from repeating this.
                    if (ddinfo_wifiNum.equals("ok") && dialgo != null && !isWIFIUpdateBackOK) {
                        if (intent != null) {
                            stopService(intent);
                        }
                        isWIFIUpdateBackOK = true;
                        isCheckStop = true;
                        dialgo.setMessage(getResources().getString(R.string.device_is_on_restarting_342));
                        if (checkStatusTimer != null)
                            checkStatusTimer.cancel();
                        //30秒后提示升级完成
                        finishDelayTimer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                if (isOpen) {
                                    Message message = new Message();
                                    message.what = 555;
                                    handler.sendMessage(message);
                                }
                            }
                        };
                        finishDelayTimer.schedule(task, 30000);
                    }
                }
                break;
            // Second stage after zigbee: clears isCheckStop so the WIFI ack can schedule checks,
            // reopens a waiting dialog if the old one is no longer shown, and sends the WIFI
            // firmware command.
            case SEND_WIFI_UPDATE://发送WIFI升级信令
                isCheckStop = false;
                if (dialgo != null && !dialgo.isShowing()) {
                    String btnMsg1 = getResources().getString(R.string.title_alert);
                    String msg1 = getResources().getString(R.string.waiting);
                    dialgo = ShowDialogUtil.showSuperProgressDiaglog(DeviceDetailInfoFoxActivity.this, btnMsg1,
                            msg1, 2000000, new SuperProgressDialog.OnTimeOutListener() {

                                @Override
                                public void onTimeOut(SuperProgressDialog smallkDialog) {
                                }
                            });
                }
                // "/mirror" is inserted into the path only when both XMPPSERVERADDRESS and
                // MINAHOST equal the mirror host; getBinURL, doZGBUpdate and doWIFIUpdate use the
                // same rule.
                String url = "http://www.update-host.example" + (CommonMap.XMPPSERVERADDRESS.equals("mirror-server.example") && CommonMap.MINAHOST.equals("mirror-server.example") ? "/mirror" : "") + "/kit/kit.bin%firmware";
                String data2 = "wan_phone%" + phoneMac + "%" + dm.getPassword() + "%" + url;
                new Smart2Thread(data2, to, DeviceDetailInfoFoxActivity.this, "", null, null, "", minaHandler).start();
                break;
            // Reset reply: the node list is read before the nodes are deleted, so the shortcuts of
            // each "_zigbee" node can still be removed by gateway mac and node long address.
            case DEVICE_RESTOREBACK://设备恢复出厂设置返回
                if (dialgo != null) {
                    dialgo.dismiss();
                }
                if (deleteDialog!=null){
                    deleteDialog.dismiss();
                }
                List<DeviceNodeModel> listnodes = DeviceNodeDao.findDeviceNodeByMac(DeviceDetailInfoFoxActivity.this, mac);//删除zigbee节点的快捷方式
                for (int i = 0; i < listnodes.size(); i++) {
                    if (listnodes.get(i).getNodeType().endsWith("_zigbee")) {
                        ShortcutDao.deleteShortcutByWhere(DeviceDetailInfoFoxActivity.this, "deviceMac='" + mac + "' and pluginMac='" + listnodes.get(i).getNodeLongAdress() + "'");
                    }
                }
                // Removes the node rows using the pattern "%_zigbee" passed to DeviceNodeDao.
                DeviceNodeDao.deleteDeviceNodeByDeviceMac(DeviceDetailInfoFoxActivity.this, mac, "%_zigbee");
                Toast.makeText(DeviceDetailInfoFoxActivity.this, getResources().getString(R.string.deleted_successfully_1242), Toast.LENGTH_SHORT).show();
                break;
            case DEVICE_RESTARTBACK://设备重启返回
                if (dialgo != null) {
                    dialgo.dismiss();
                }
                break;
        }
        return false;
    }

    /**
     * Sends request code 5 with the module's operate id; openFireService exists only if initData
     * took the node branch or startUpgradePlug created it.
     */
    private void checkPlugUpgrade() {
        openFireService.requestOpenfire(5, getPlugOperateId());
    }

    /**
     * Asks the gateway for node upgrade progress by type and short address; doBack recognises the
     * reply by "%operate#check_progress" and the ending "%zigbeeack".
     */
    private void checkNodeUpgrade() {
        //minik升级进度查询
        String upgradeCheck = "wan_phone%" + phoneMac + "%" + pwd + "%operate#check_progress#" + nodeType + "#" + nodeShortAddress + "%zigbee";
        String to1 = mac + "@" + CommonMap.XMPPSERVERADDRESS;//目标地址__xmpp地址
        Smart2Thread smart2Handler = new Smart2Thread(upgradeCheck, to1, DeviceDetailInfoFoxActivity.this, "", null, null, "", null);
        smart2Handler.start();
    }

    /**
     * Starts an IR or RF upgrade with request code 4, building openFireService on demand. This
     * method does not create checkStatusTimer, so the "%uack" ack schedules checks only if a timer
     * already exists.
     */
    private void startUpgradePlug() {
        isCheckStop = false;
        if (openFireService == null) {
            openFireService = new OpenfireService(DeviceDetailInfoFoxActivity.this, phoneMac, dm, deviceNodeModel);
        }
        openFireService.requestOpenfire(4, getPlugOperateId());
    }

    /**
     * Maps the node type to the operate id that doBack matches on "%uack" replies: rf_module gives
     * "3035", ir_module gives "3031", and anything else or a null model gives an empty string.
     */
    private String getPlugOperateId() {
        if (deviceNodeModel != null) {
            if ("rf_module".equals(deviceNodeModel.getNodeType())) {
                return "3035";
            } else if ("ir_module".equals(deviceNodeModel.getNodeType())) {
                return "3031";
            }
        }
        return "";
    }

    //开始minik升级
    private void startUpgrade() {
        isCheckStop = false;
        String upgrade = "wan_phone%" + phoneMac + "%" + dm.getPassword() + "%operate#firmware#" + nodeType + "#" + nodeShortAddress + "#http://www.update-host.example/kit/zigbee/router/minik_zigbee/minik.ota%zigbee";
        String to1 = mac + "@" + CommonMap.XMPPSERVERADDRESS;//目标地址__xmpp地址
        Smart2Thread smart2Handler = new Smart2Thread(upgrade, to1,DeviceDetailInfoFoxActivity.this, "", null, null, "", null);
        smart2Handler.start();
    }

    /**
     * Sorts every incoming reply by its ending or content; the first branch that matches wins, and
     * all UI work after the firmware branch goes through handler.
     */
    private void doBack(String msg) {
        LogUtil.logMsg(DeviceDetailInfoFoxActivity.this, "=========DeviceInfoBackMsg====" + msg);
        if (msg.endsWith("%operation%reack")) {
            Message message = Message.obtain();
            message.what = DEVICE_RESTARTBACK;
            handler.sendMessage(message);
        } else if (msg.endsWith("operate#factoryNew%zigbeeack")) {
            Message message = Message.obtain();
            message.what = DEVICE_RESTOREBACK;
            handler.sendMessage(message);
        } else if (msg.endsWith("firmware_ack")) {
            if (dialgo != null) {
                dialgo.dismiss();
            }
            // The fourth '%' field is a comma-separated list of newest versions. Nodes read index
            // 2 for ir_module, 3 for rf_module and 4 for minik_zigbee, and need more than four
            // entries or nothing is posted.
            String[] softInfo = msg.split("%")[3].split(",");
            if (nodeType != null) {
                if (softInfo.length > 4) {
                    String irSore = softInfo[2];
                    String rfSore = softInfo[3];
                    String zgbSore = softInfo[4];
                    if ("minik_zigbee".equals(nodeType)) { //minik 升级
                        if (DataUtil.hasNewVersion(softV, zgbSore, false)) {
                            Message message = Message.obtain();
                            message.what = NEED_UPDATE_ZGB_MINI_K;
                            handler.sendMessage(message);
                        } else {
                            Message message = Message.obtain();
                            message.what = NO_NEED_UPGRADE;
                            handler.sendMessage(message);
                        }
                    } else if ("ir_module".equals(nodeType)) {//IR模块
                        if (!DataUtil.hasNewVersion(softV, irSore, false)) {
                            Message message = Message.obtain();
                            message.what = NO_NEED_UPGRADE;
                            handler.sendMessage(message);
                        } else {
                            Message message = Message.obtain();
                            message.what = NEED_UPDATE_IR;
                            handler.sendMessage(message);
                        }
                    } else if ("rf_module".equals(nodeType)) {//RF模块
                        if (!DataUtil.hasNewVersion(softV, rfSore, false)) {
                            Message message = Message.obtain();
                            message.what = NO_NEED_UPGRADE;
                            handler.sendMessage(message);
                        } else {
                            Message message = Message.obtain();
                            message.what = NEED_UPDATE_RF;
                            handler.sendMessage(message);
                        }
                    }
                }
            } else {//本机
                // The gateway stores index 0 as the newest WIFI version and index 1 as the newest
                // zigbee version. WIFI is compared first, so when both are newer only the WIFI
                // prompt appears.
                if (softInfo.length > 1) {
                    wifiNewVersion = softInfo[0];//获取WIFI新版本号
                    zgbNewVersion = softInfo[1];//获取ZGB新版本号
                    if (DataUtil.hasNewVersion(softV, wifiNewVersion, false)) {//有新版本
                        Message message = Message.obtain();
                        message.what = NEED_UPDATE_WIFI;
                        handler.sendMessage(message);
                    } else if (DataUtil.hasNewVersion(zcbSoftV, zgbNewVersion, false)) {//监测zgb版本
                        Message message = Message.obtain();
                        message.what = NEED_UPDATE_ZGB;
                        handler.sendMessage(message);
                    } else {
                        Message message = Message.obtain();
                        message.what = NO_NEED_UPGRADE;
                        handler.sendMessage(message);
                    }
                }
            }

        } else if (msg.endsWith("ZCB_firmwareack")) {
            if (msg.contains("%check#")) {//ZGB固件升级检查
                Message message = new Message();
                message.what = GET_ZGB_NUM;
                message.obj = msg;
                handler.sendMessage(message);
            } else {
                TimerTask taskForFF = new TimerTask() {
                    @Override
                    public void run() {
                        if (isOpen) {
                            LogUtil.logMsg(DeviceDetailInfoFoxActivity.this, "============checked==");
                            Message message = new Message();
                            message.what = NEED_CHECK_ZGB;
                            handler.sendMessage(message);
                        }
                    }
                };
                if (checkStatusTimer != null && !isCheckStop) {
                    checkStatusTimer.schedule(taskForFF, 3000, 2000);
                }
            }
        } else if (msg.endsWith("fack")) {
            if (msg.contains("%check#")) {//WiFi固件升级检查
                Message message = new Message();
                message.what = GET_WIFI_NUM;
                message.obj = msg;
                handler.sendMessage(message);
            } else {
                TimerTask taskForFF = new TimerTask() {
                    @Override
                    public void run() {
                        if (isOpen) {
                            LogUtil.logMsg(DeviceDetailInfoFoxActivity.this, "============checked==");
                            Message message = new Message();
                            message.what = NEED_CHECK_WIFI;
                            handler.sendMessage(message);
                        }
                    }
                };
                if (checkStatusTimer != null && !isCheckStop) {
                    checkStatusTimer.schedule(taskForFF, 3000, 1000);
                }
            }
        } else if (nodeType != null && msg.endsWith("%zigbeeack") && msg.contains("%operate#firmware")) {//插线SE远程升级
            TimerTask taskForFF = new TimerTask() {
                @Override
                public void run() {
                    if (isOpen) {
                        handler.sendEmptyMessage(NEED_CHECK_ZGB_NODE);
                    }
                }
            };
            if (checkStatusTimer != null && !isCheckStop) {
                checkStatusTimer.schedule(taskForFF, 3000, 2000);
            }
        } else if (nodeType != null && msg.endsWith("%zigbeeack") && msg.contains("%operate#check_progress")) { //Minik返回
            Message message = new Message();
            message.what = GET_ZGB_NODE_NUM;
            message.obj = msg;
            handler.sendMessage(message);
        } else if (nodeType != null && msg.endsWith("%uack") && msg.contains("#update#")) {

            if (msg.contains("%operate#")) {
                String operateId = msg.split("%")[3].split("#")[1];
                if ("3031".equals(operateId)) {//开始红外固件升级
                    TimerTask taskForFF = new TimerTask() {
                        @Override
                        public void run() {
                            if (isOpen) {
                                LogUtil.logMsg(DeviceDetailInfoFoxActivity.this, "============checked==");
                                Message message = new Message();
                                message.what = NEED_CHECK_IR;
                                handler.sendMessage(message);
                            }
                        }
                    };
                    if (checkStatusTimer != null && !isCheckStop) {
                        checkStatusTimer.schedule(taskForFF, 3000, 2000);
                    }
                } else if ("3035".equals(operateId)) {//开始射频固件升级
                    TimerTask taskForFF = new TimerTask() {
                        @Override
                        public void run() {
                            if (isOpen) {
                                LogUtil.logMsg(DeviceDetailInfoFoxActivity.this, "============checked==");
                                Message message = new Message();
                                message.what = NEED_CHECK_RF;
                                handler.sendMessage(message);
                            }
                        }
                    };
                    if (checkStatusTimer != null && !isCheckStop) {
                        checkStatusTimer.schedule(taskForFF, 3000, 2000);
                    }
                }
            } else if (msg.contains("%check#")) {
                Message message = new Message();
                message.what = GET_PLUG_NUM;
                message.obj = msg;
                handler.sendMessage(message);
            }

        }
    }

    /**
     * Mina replies are turned into text (a null becomes "null") and handled like XMPP replies.
     */
    @Override
    public void receiveMsg(Object str) {
        doBack(str + "");
    }

    /**
     * XMPP events without a message are skipped.
     */
    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {
        if (event.msg != null) {
            doBack(event.msg);
        }
    }

    /**
     * Timers keep running while the activity is stopped; isOpen only stops their tasks from
     * posting.
     */
    @Override
    protected void onStart() {
        isOpen = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        isOpen = false;
        super.onStop();
    }

    /**
     * If the file already exists, it is deleted and the method calls itself, which then downloads.
     * The download runs on a new thread and holds lock, so the .bin and .MD5 fetches run one after
     * the other.
     */
    private void getImage(final String url1, final String fileName) {
        LogUtil.logMsg(DeviceDetailInfoFoxActivity.this, "!!!!!!!!!!!!start");
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/norvoro/bin/" + fileName);
        if (file.exists()) {
            LogUtil.logMsg(DeviceDetailInfoFoxActivity.this, "!!!!!!!!!!!!exists");
            try {
                Toast.makeText(DeviceDetailInfoFoxActivity.this, getResources().getString(R.string.downloading_1219), Toast.LENGTH_LONG).show();
                file.delete();
                getImage(url1, fileName);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(DeviceDetailInfoFoxActivity.this, getResources().getString(R.string.file_is_not_found_1220), Toast.LENGTH_SHORT).show();
            }
        } else {
            LogUtil.logMsg(DeviceDetailInfoFoxActivity.this, "!!!!!!!!!!!! not exists");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        URL url = null;
                        try {
                            // The URL is passed through HttpUtil.local before use; a malformed
                            // result ends this download without setting any flag.
                            url = new URL(com.brilavel.smartknorns.commonutil.HttpUtil.local(url1));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            return;
                        }
                        try {
                            HttpURLConnection conn;
                            conn = (HttpURLConnection) url.openConnection();
                            conn.connect();
                            conn.getInputStream();
                            File file_temp = new File(Environment.getExternalStorageDirectory().getPath() + "/norvoro/bin/" + fileName);
                            if (!file_temp.getParentFile().exists()) {
                                file_temp.getParentFile().mkdirs();
                            }
                            if (!file_temp.exists()) {
                                try {
                                    file_temp.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            FileOutputStream fos = null;
                            InputStream is = null;
                            try {
                                fos = new FileOutputStream(file_temp);
                                is = conn.getInputStream();
                                byte[] temp = new byte[1024];
                                int i;
                                // Copies in 1024-byte chunks until read returns 0 or -1.
                                while ((i = is.read(temp)) > 0) {
                                    fos.write(temp, 0, i);
                                }
                                LogUtil.logMsg(DeviceDetailInfoFoxActivity.this, "!!!!!!!!!!!! finish");
                                // "user1.bin", "zcb.bin" and "kit.bin" set the first flag;
                                // "user2.bin" and any other name set the second. So the "kit.bin"
                                // and "kit.bin.MD5" pair completes both flags, and the WebService
                                // starts and 122 is posted 2000 ms later.
                                if (fileName.equals("user1.bin")) {
                                    isOneDown1 = true;
                                } else if (fileName.equals("user2.bin")) {
                                    isOneDown2 = true;
                                } else if (fileName.equals("zcb.bin")) {
                                    isOneDown1 = true;
                                } else if (fileName.equals("kit.bin")) {
                                    isOneDown1 = true;
                                } else {
                                    isOneDown2 = true;
                                }
                                if (isOneDown1 && isOneDown2) {
                                    startService(intent);
                                    Message message = Message.obtain();
                                    message.what = 122;
                                    handler.sendMessageDelayed(message, 2000);
                                }
                                fos.flush();
                                fos.close();
                                is.close();
                                conn.disconnect();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                                if (file_temp.exists()) {
                                    file_temp.delete();
                                }
                            } finally {
                                closeQuietly(fos);
                                closeQuietly(is);
                                conn.disconnect();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }).start();
        }
    }

    /**
     * Shared monitor that keeps the download threads from writing at the same time.
     */
    private Object lock = new Object();

    /**
     * Closes c if it is not null and logs any IOException instead of throwing it.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the firmware URL, inserting "/mirror" when both hosts equal the mirror host. Only
     * dm's version 9 yields a URL: zcb.bin when isZcb is true, kit.bin otherwise. Any other
     * version returns "", which gives callers an empty file name.
     */
    public String getBinURL(boolean isZcb) {
        String bin = "";
        String dns = CommonMap.XMPPSERVERADDRESS;
        String mipDNS = CommonMap.MINAHOST;
        if(dns.equals("mirror-server.example") && mipDNS.equals("mirror-server.example")){
            dns = "/mirror";
        } else {
            dns = "";
        }

        if (dm.getVersion() == 9) {
            if (isZcb) {
                bin = "http://www.update-host.example" + dns + "/kit/zigbee/zcb.bin";
            } else {
                bin = "http://www.update-host.example" + dns + "/kit/kit.bin";
            }
        }
        return bin;
    }

    /**
     * Confirming the node prompt shows a cancelable waiting dialog and sends the node firmware
     * command.
     */
    private DialogInterface.OnClickListener doZGBNodeUpdate = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            dialgo = ShowDialogUtil.showSuperProgressDiaglog(DeviceDetailInfoFoxActivity.this, DeviceDetailInfoFoxActivity.this.getResources().getString(R.string.title_alert), DeviceDetailInfoFoxActivity.this.getResources().getString(R.string.waiting), 2000000, new SuperProgressDialog.OnTimeOutListener() {

                @Override
                public void onTimeOut(SuperProgressDialog smallkDialog) {

                }
            });
            dialgo.setCancelable(true);
            startUpgrade();
        }
    };

    /**
     * Confirming the IR or RF prompt shows a cancelable waiting dialog and starts the plug
     * upgrade.
     */
    private DialogInterface.OnClickListener doPlugUpdate = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            dialgo = ShowDialogUtil.showSuperProgressDiaglog(DeviceDetailInfoFoxActivity.this, DeviceDetailInfoFoxActivity.this.getResources().getString(R.string.title_alert), DeviceDetailInfoFoxActivity.this.getResources().getString(R.string.waiting), 2000000, new SuperProgressDialog.OnTimeOutListener() {

                @Override
                public void onTimeOut(SuperProgressDialog smallkDialog) {

                }
            });
            dialgo.setCancelable(true);
            startUpgradePlug();
        }
    };


    /**
     * The dialog cannot be cancelled, and the fresh timer plus cleared isCheckStop must be in
     * place before sending, so the "ZCB_firmwareack" reply can schedule checks.
     */
    private DialogInterface.OnClickListener doZGBUpdate = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            LogUtil.logMsg(DeviceDetailInfoFoxActivity.this, "=======dialgo374");
            dialgo = ShowDialogUtil.showSuperProgressDiaglog(DeviceDetailInfoFoxActivity.this, DeviceDetailInfoFoxActivity.this.getResources().getString(R.string.title_alert), DeviceDetailInfoFoxActivity.this.getResources().getString(R.string.waiting), 2000000, new SuperProgressDialog.OnTimeOutListener() {

                @Override
                public void onTimeOut(SuperProgressDialog smallkDialog) {

                }
            });
            dialgo.setCancelable(false);
            isCheckStop = false;
            checkStatusTimer = new Timer();
            String url = "http://www.update-host.example" + (CommonMap.XMPPSERVERADDRESS.equals("mirror-server.example") && CommonMap.MINAHOST.equals("mirror-server.example") ? "/mirror" : "") + "/kit/zigbee/zcb.bin%ZCB_firmware";
            String data = "wan_phone%" + phoneMac + "%" + dm.getPassword() + "%" + url;
            String to1 = mac + "@" + CommonMap.XMPPSERVERADDRESS;//目标地址__xmpp地址
            new Smart2Thread(data, to1, DeviceDetailInfoFoxActivity.this, "", null, null, "", minaHandler).start();
        }
    };

    /**
     * Reuses a dialog that is still showing. A new dialog is made non-cancelable only on the
     * gateway screen, and the timer and stop flag are reset before the command goes out, as in
     * doZGBUpdate.
     */
    private DialogInterface.OnClickListener doWIFIUpdate = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            if (dialgo == null || !dialgo.isShowing()) {
                LogUtil.logMsg(DeviceDetailInfoFoxActivity.this, "=======dialgo395");
                dialgo = ShowDialogUtil.showSuperProgressDiaglog(DeviceDetailInfoFoxActivity.this, DeviceDetailInfoFoxActivity.this.getResources().getString(R.string.title_alert), DeviceDetailInfoFoxActivity.this.getResources().getString(R.string.waiting), 2000000, new SuperProgressDialog.OnTimeOutListener() {

                    @Override
                    public void onTimeOut(SuperProgressDialog smallkDialog) {

                    }
                });
                if (nodeType == null) {
                    dialgo.setCancelable(false);
                }
            }
            isCheckStop = false;
            checkStatusTimer = new Timer();
            String url = "http://www.update-host.example" + (CommonMap.XMPPSERVERADDRESS.equals("mirror-server.example") && CommonMap.MINAHOST.equals("mirror-server.example") ? "/mirror" : "") + "/kit/kit.bin%firmware";
            String data = "wan_phone%" + phoneMac + "%" + dm.getPassword() + "%" + url;
            String to1 = mac + "@" + CommonMap.XMPPSERVERADDRESS;//目标地址__xmpp地址
            new Smart2Thread(data, to1, DeviceDetailInfoFoxActivity.this, "", null, null, "", minaHandler).start();
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Handles the firmware detail screen's result when requestCode is 2020 and resultCode is 10.
     * "ok" marks the firmware as newest and updates the version text; "ignore" and "no" keep the
     * update badge.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==2020){//更新kit固件
            if(resultCode==10){
                String undate=data.getStringExtra("back");
                if("ok".equals(undate)){
                    isUpdate=false;
                    isShow=false;
                    if(nodeType!=null){
                        ddinfo_softV.setText(mDeviceSoftVersionNew.split("-")[0]);
                    }else {
                        ddinfo_softV.setText(mDeviceSoftVersionNew.split("-")[0]+"."+zcbSoftV.split("ZCB_SW")[1].replace(".", ""));
                    }
                }else if("ignore".equals(undate)){
                    isUpdate=true;
                    isShow=true;
                }else if("no". equals(undate)){
                    isUpdate=true;
                    isShow=true;
                }
                if (isUpdate) {
                    soft_version.setText(R.string.have_new_fireware_text);
                    soft_image.setVisibility(View.VISIBLE);
                } else {
                    soft_version.setText(R.string.version_newest);
                    soft_image.setVisibility(View.GONE);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Left empty; this screen takes no action on this callback.
     */
    @Override
    public void doReceive(Intent intent) {

    }

    /**
     * Mina session timeouts cause no change on this screen.
     */
    @Override
    public void doWhenTimeOut(IoSession session) {

    }
}
