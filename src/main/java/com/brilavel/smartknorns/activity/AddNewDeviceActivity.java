/*
 * Shows a grid of device kinds the user can add and starts the matching setup screen for the
 * tapped tile, or reads a scanned QR code to choose that screen. Each tile's grid position is one
 * of the add_* constants, so the order in which getData appends tiles and the switch in
 * gridviewClick must stay in step. Scanning goes through openQRcode, which opens the capture
 * screen with request code 1. onActivityResult then parses the scanned text, and a door-lock code
 * starts a lock login whose outcome comes back as Handler messages to handleMessage. handleMessage
 * also shows the error popups posted by openQRcode and drives the loading-dialog helpers, and a
 * FinishConfigureEvent on the EventBus closes the screen.
 */
package com.brilavel.smartknorns.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elrovia.core.BLEConfig;
import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.config.model.devices.MiniKDevice;
import com.brilavel.smartknorns.activity.config.ui.activity.ConfigSelectActivity;
import com.brilavel.smartknorns.activity.kcamera.KCameraConfigureStep1Activity;
import com.brilavel.smartknorns.activity.kit.FoxconnAddMSNodeActivity;
import com.brilavel.smartknorns.activity.smartdoorlock.SmartDoorLockConfigActivity;
import com.brilavel.smartknorns.activity.smartdoorlock.biz.DSMControl;
import com.brilavel.smartknorns.activity.smartdoorlock.utils.PromptNotBluetooth;
import com.brilavel.smartknorns.adapter.AddNewDeviceAdapter;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.DialogUtil;
import com.brilavel.smartknorns.commonutil.DoorUtils;
import com.brilavel.smartknorns.commonutil.HttpUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.MulDeviceUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.PermissionsChecker;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.component.LineGridView;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.dao.UserDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DevicePluginModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.event.FinishConfigureEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.zxing.activity.CaptureActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AddNewDeviceActivity extends RootActivity implements Handler.Callback{

    /**
     * Location permission that checkPermissions tests for, and only on Android 9 and later.
     */
    static final String[] PERMISSIONS = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    private PermissionsChecker mPermissionsChecker;
    private final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1;

    /**
     * Each add_* value is the grid position of one tile, matching the order in which getData
     * appends maps. Inserting or removing a tile in getData shifts every later position, so these
     * constants and the switch cases must change together. For example, map13 is the thirteenth
     * entry, index 12, which is add_doorbell.
     */
    private final int add_kcamera = 0;
    private final int add_kbulb = 1;
    private final int add_klight = 2;
    private final int add_mini = 3;
    private final int add_k2pro = 4;
    private final int add_k2 = 5;
    private final int add_smartlock2 = 6;
    private final int add_mul = 7;
    private final int add_micMul = 8;
    private final int add_povos = 9;
    private final int add_bottle = 10;
    private final int add_yogurt = 11;
    private final int add_doorbell = 12;
    private final int add_kit = 13;
    private final int add_ykq = 14;
    private final int add_mc = 15;
    private final int add_smartlock = 16;//智能门禁模组
    private final int add_k1 = 17;
    private final int add_plc = 18;

    public String username;
    /**
     * Loaded from preferences in onCreate, then recomputed from username on every openQRcode call.
     * onActivityResult reads it to decide whether the door-lock flow may start.
     */
    private boolean isTelephone = false;
    /**
     * Set to true by the door-lock tile and to false by the scan button before each scan.
     */
    private boolean isdooricon=false;
    private LineGridView gridview;
    /**
     * Backing list for the grid adapter, filled once by getData in onCreate. Each entry is a map
     * keyed fox_img, fox_type and fox_value.
     */
    private List<Map<String, Object>> data_list;

    /**
     * Anchor view: every popup built in handleMessage is shown centred relative to this view.
     */
    private ImageView pop_img;
    private TextView add_qr;
    /**
     * Most recent popup built in handleMessage. The shared listener dismisses whatever popup is
     * stored here.
     */
    private PopupWindow dialogPop;

    private DSMControl mDSMControl;
    /**
     * Mode of the last openQRcode call: 1 for the generic scan button and 2 for the door-lock
     * tile.
     */
    private int qrCode=0;
    private Handler handler;
    /**
     * Loading dialog, created lazily by londingDailog and reused afterwards.
     */
    public ProgressDialog pDialog;

    /**
     * Both values are filled from a door-lock QR code before the lock login starts, and read when
     * message 100000 arrives.
     */
    private String deviceVersion;
    private String deviceMac;
    /**
     * Builds the header, the device grid and the scan button, then subscribes to
     * FinishConfigureEvent. The Handler is created here on the main thread, so messages posted
     * from worker threads run handleMessage on the UI thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_main);
        // 77 is the status-bar alpha that StatusBarUtil applies over the green colour.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        username = LocalInfoUtil.getValueFromSP(this,"userinfo","username");
        isTelephone=LocalInfoUtil.getBooleanValueFromSP(this,"userinfo","isTelephone");
        handler = new Handler(this);
        // DSMControl is handed the same handler, so anything it posts arrives in handleMessage
        // alongside this class's own message codes.
        mDSMControl = new DSMControl(this,handler);
        //初始化标题栏
        initCommonHeader();
        commonheadertitle.setText(getResources().getString(R.string.add_device_533));
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back button only closes this screen; it starts no other screen.
                finish();
            }
        });

        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_search_drawable);
        commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The search button opens AddShortcutActivity and finishes this screen, so
                // pressing back from there does not return here.
                Intent intent = new Intent(AddNewDeviceActivity.this,AddShortcutActivity.class);
                startActivity(intent);
                finish();
            }
        });
        pop_img = (ImageView)findViewById(R.id.pop_img);
        gridview = (LineGridView) findViewById(R.id.gridview);
        data_list = new ArrayList<Map<String, Object>>();
        // getData must run before the adapter is built, because the adapter receives data_list
        // itself. getData only appends, so a second call would duplicate every tile.
        getData();
        AddNewDeviceAdapter adapter = new AddNewDeviceAdapter(this, data_list);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(gridviewClick);
        // A transparent selector keeps the grid from drawing its default highlight when a tile is
        // pressed.
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        add_qr = (TextView)findViewById(R.id.add_qr);
        add_qr.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The scan button clears the door-lock flag and scans in mode 1, which skips the
                // phone-number and network checks that mode 2 performs.
                isdooricon=false;
                openQRcode(1);
            }
        });
        // This EventBus overload names the handler method by string. The method
        // FinishConfigureEvent below must keep that exact name and parameter type, and onDestroy
        // unregisters it.
        EventBus.getDefault().register(this,"FinishConfigureEvent",FinishConfigureEvent.class);
    }
    /**
     * Appends one map per tile in display order and returns the same list. fox_img holds a
     * drawable id, fox_type a localised label and fox_value is "old" on every tile. Nothing is
     * cleared first, so repeated calls stack duplicates.
     */
    public List<Map<String, Object>> getData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("fox_img", R.drawable.kcamera_add_icon); // 设置图片
        map.put("fox_type", getResources().getString(R.string.kcamera_new));
        map.put("fox_value", "old");
        data_list.add(map);

        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("fox_img", R.drawable.add_new_kbulb); // 设置图片
        map2.put("fox_type", getResources().getString(R.string.k2_light));
        map2.put("fox_value", "old");
        data_list.add(map2);


        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("fox_img", R.drawable.add_new_kl); // 设置图片
        map3.put("fox_type", getResources().getString(R.string.light_new_187));
        map3.put("fox_value", "old");
        data_list.add(map3);


        Map<String, Object> map4 = new HashMap<String, Object>();
        map4.put("fox_img", R.drawable.add_new_mini); // 设置图片
        map4.put("fox_type", getResources().getString(R.string.mini_new_name));
        map4.put("fox_value", "old");
        data_list.add(map4);


        Map<String, Object> map5 = new HashMap<String, Object>();
        map5.put("fox_img", R.drawable.add_new_k2pro); // 设置图片
        map5.put("fox_type", getResources().getString(R.string.k_two_pro_name));
        map5.put("fox_value", "old");
        data_list.add(map5);


        Map<String, Object> map6 = new HashMap<String, Object>();
        map6.put("fox_img", R.drawable.add_new_k2); // 设置图片
        map6.put("fox_type", getResources().getString(R.string.k_two_name));
        map6.put("fox_value", "old");
        data_list.add(map6);


        Map<String, Object> map7 = new HashMap<String, Object>();
        map7.put("fox_img", R.drawable.add_new_smartlock2); // 设置图片
        map7.put("fox_type", getResources().getString(R.string.doorlock_name));
        map7.put("fox_value", "old");
        data_list.add(map7);


        Map<String, Object> map8 = new HashMap<String, Object>();
        map8.put("fox_img", R.drawable.add_new_mul); // 设置图片
        map8.put("fox_type", getResources().getString(R.string.smart_extension_socket_181));
        map8.put("fox_value", "old");
        data_list.add(map8);


        Map<String, Object> map9 = new HashMap<String, Object>();
        map9.put("fox_img", R.drawable.add_new_mic_mul); // 设置图片
        map9.put("fox_type", getResources().getString(R.string.micro_extension_socket_956));
        map9.put("fox_value", "old");
        data_list.add(map9);


        Map<String, Object> map10 = new HashMap<String, Object>();
        map10.put("fox_img", R.drawable.add_device_povos); // 设置图片
        map10.put("fox_type", getResources().getString(R.string.humidifier_186));
        map10.put("fox_value", "old");
        data_list.add(map10);

        Map<String, Object> map11 = new HashMap<String, Object>();
        map11.put("fox_img", R.drawable.add_new_bottle); // 设置图片
        map11.put("fox_type", getResources().getString(R.string.healthpot_configuration_name));
        map11.put("fox_value", "old");
        data_list.add(map11);



        Map<String, Object> map12 = new HashMap<String, Object>();
        map12.put("fox_img", R.drawable.add_new_yogurt); // 设置图片
        map12.put("fox_type", getResources().getString(R.string.snj_configuration_name));
        map12.put("fox_value", "old");
        data_list.add(map12);


        Map<String, Object> map13 = new HashMap<String, Object>();
        map13.put("fox_img", R.drawable.add_new_doorbell); // 设置图片
        map13.put("fox_type", getResources().getString(R.string.doorbell_name));
        map13.put("fox_value", "old");
        data_list.add(map13);

        Map<String, Object> map14 = new HashMap<String, Object>();
        map14.put("fox_img", R.drawable.add_fox); // 设置图片
        map14.put("fox_type", getResources().getString(R.string.kit_name));
        map14.put("fox_value", "old");
        data_list.add(map14);

        // The map numbering skips 15, but this is still the fifteenth entry, index 14, which is
        // add_ykq.
        Map<String, Object> map16 = new HashMap<String, Object>();
        map16.put("fox_img", R.drawable.add_new_yk); // 设置图片
        map16.put("fox_type", getResources().getString(R.string.remote_control_955));
        map16.put("fox_value", "old");
        data_list.add(map16);

        Map<String, Object> map17 = new HashMap<String, Object>();
        map17.put("fox_img", R.drawable.add_new_mc); // 设置图片
        map17.put("fox_type", getResources().getString(R.string.magnetometer));
        map17.put("fox_value", "old");
        data_list.add(map17);

        Map<String, Object> map18 = new HashMap<String, Object>();
        map18.put("fox_img", R.drawable.add_new_smartlock); // 设置图片
        map18.put("fox_type", getResources().getString(R.string.smartlock_module));
        map18.put("fox_value", "old");
        data_list.add(map18);

        Map<String, Object> map19 = new HashMap<String, Object>();
        map19.put("fox_img", R.drawable.add_new_k1); // 设置图片
        map19.put("fox_type", getResources().getString(R.string.k_plug_name));
        map19.put("fox_value", "old");
        data_list.add(map19);

        Map<String, Object> map20 = new HashMap<String, Object>();
        // Last tile, index 18, which is add_plc. A new tile added after it would need add_* value
        // 19 and a matching case.
        map20.put("fox_img", R.drawable.add_new_plc); // 设置图片
        map20.put("fox_type", getResources().getString(R.string.homeplug_1334));
        map20.put("fox_value", "old");
        data_list.add(map20);

        return data_list;
    }

    /**
     * Dispatches on position, which equals the add_* constants. Most tiles open ConfigHelpActivity
     * with a devicetype string. The door-lock tile starts a scan, and the remote-control and
     * magnetometer tiles choose a panel from local data. FinalDb is opened on every click, but
     * only those two module cases query it.
     */
    AdapterView.OnItemClickListener gridviewClick=new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            FinalDb db = FinalDb.create(AddNewDeviceActivity.this);
            // Icons for the candidate lists built below: ir_module entries get img_plug and all
            // others get img_rfid.
            Integer img_plug = R.drawable.home_remotecontrol_icon;
            Integer img_rfid = R.drawable.home_rfid_icon;
            switch (position) {
                case add_kcamera:// k Camera摄像头
                    Bundle bundleKcamera = new Bundle();
                    bundleKcamera.putString("devicetype","camera");
                    Intent intentKcamera = new Intent(AddNewDeviceActivity.this, KCameraConfigureStep1Activity.class);
                    intentKcamera.putExtras(bundleKcamera);
                    startActivity(intentKcamera);
                    break;
                case add_kbulb://K Bulb 灯泡
                    Bundle bundleBulb = new Bundle();
                    bundleBulb.putString("devicetype","kbulb");
                    Intent intentBulb = new Intent(AddNewDeviceActivity.this, ConfigHelpActivity.class);
                    intentBulb.putExtras(bundleBulb);
                    startActivity(intentBulb);
                    break;
                case add_klight://k灯
                    Bundle bundleKlight = new Bundle();
                    bundleKlight.putString("devicetype","klight");
                    Intent intentKlight = new Intent(AddNewDeviceActivity.this, ConfigHelpActivity.class);
                    intentKlight.putExtras(bundleKlight);
                    startActivity(intentKlight);
                    break;
                case add_mini://Mini插座
                    Intent intentMini = new Intent(AddNewDeviceActivity.this, ConfigSelectActivity.class);
                    // The Mini tile passes a MiniKDevice object as the "device" extra to
                    // ConfigSelectActivity instead of a devicetype string.
                    intentMini.putExtra("device", new MiniKDevice());
                    startActivity(intentMini);
                    break;
                case add_k2pro:
                    Bundle bundleK2pro = new Bundle();
                    bundleK2pro.putString("devicetype","k2pro");
                    Intent intentK2pro = new Intent(AddNewDeviceActivity.this, ConfigHelpActivity.class);
                    intentK2pro.putExtras(bundleK2pro);
                    startActivity(intentK2pro);
                    break;
                case add_k2:
                    Bundle bundleK2 = new Bundle();
                    bundleK2.putString("devicetype","k2");
                    Intent intentK2 = new Intent(AddNewDeviceActivity.this, ConfigHelpActivity.class);
                    intentK2.putExtras(bundleK2);
                    startActivity(intentK2);
                    break;
                case add_smartlock2://智能门锁
                    // The door-lock tile scans in mode 2, so openQRcode first checks that the
                    // username is a phone number and that the network is up.
                    isdooricon=true;
                    openQRcode(2);
                    break;
                case add_mul://多口插座（智能排插）
                    Bundle bundleMul= new Bundle();
                    bundleMul.putString("devicetype","mul_device");
                    Intent intentMul = new Intent(AddNewDeviceActivity.this, ConfigHelpActivity.class);
                    intentMul.putExtras(bundleMul);
                    startActivity(intentMul);
                    break;
                case add_micMul://微型多口插座（微型排插）
                    Bundle bundleMicMul = new Bundle();
                    bundleMicMul.putString("devicetype","mic_mul_device");
                    Intent intentMicMul = new Intent(AddNewDeviceActivity.this, ConfigHelpActivity.class);
                    intentMicMul.putExtras(bundleMicMul);
                    startActivity(intentMicMul);
                    break;
                case add_povos://加湿器
                    Bundle bundlePovos  = new Bundle();
                    bundlePovos.putString("devicetype","povos_1");
                    Intent intentPovos  = new Intent(AddNewDeviceActivity.this, ConfigHelpActivity.class);
                    intentPovos .putExtras(bundlePovos );
                    startActivity(intentPovos );
                    break;
                case add_bottle://养生壶
                    Bundle bundleBottle= new Bundle();
                    bundleBottle.putString("devicetype","bottle");
                    Intent intentBottle = new Intent(AddNewDeviceActivity.this, ConfigHelpActivity.class);
                    intentBottle.putExtras(bundleBottle);
                    startActivity(intentBottle);
                    break;
                case add_yogurt://智能酸奶机
                    Bundle bundleYogurt= new Bundle();
                    bundleYogurt.putString("devicetype","snj");
                    Intent intentYogurt = new Intent(AddNewDeviceActivity.this, ConfigHelpActivity.class);
                    intentYogurt.putExtras(bundleYogurt);
                    startActivity(intentYogurt);
                    break;
                case add_doorbell://视频可视门铃
                    Bundle bundleDoorbell= new Bundle();
                    bundleDoorbell.putString("devicetype","doorbell");
                    Intent intentDoorbell = new Intent(AddNewDeviceActivity.this, ConfigHelpActivity.class);
                    intentDoorbell.putExtras(bundleDoorbell);
                    startActivity(intentDoorbell);
                    break;
                case add_kit:
                    Bundle bundleKit= new Bundle();
                    bundleKit.putString("devicetype","fox");
                    Intent intentKit= new Intent(AddNewDeviceActivity.this, ConfigHelpActivity.class);
                    intentKit.putExtras(bundleKit);
                    startActivity(intentKit);
                    break;
                case add_ykq://遥控器模组
                    // Collects plugins that have a shortcut with the same MAC and a stored
                    // DeviceModel. For example, an ir_module plugin on MAC A, with a shortcut on A
                    // and a device row for A, becomes one entry. The same plugin without a
                    // shortcut on A is skipped.
                    List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();;
                    List<ShortCutModel> listShortCut = ShortcutDao.getDeviceAll(AddNewDeviceActivity.this);
                    List<DevicePluginModel> listDevicePlugin = db.findAll(DevicePluginModel.class);
                    for (DevicePluginModel plugin : listDevicePlugin)
                    {
                        String plugMac = plugin.getMac();
                        String plugPluginName = plugin.getPluginName();
                        boolean isFind = false;
                        // A null shortcut list leaves isFind false, so no plugin is collected and
                        // the toast below appears.
                        if(listShortCut != null)
                        {
                            for (ShortCutModel shortcut : listShortCut)
                            {
                                // Shortcuts without a MAC are skipped, so they never match any
                                // plugin.
                                if(shortcut.getDeviceMac()!=null)
                                {
                                    if(shortcut.getDeviceMac().equals(plugMac))
                                    {
                                        isFind = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if(isFind)
                        {
                            // A plugin whose MAC has no stored device is dropped even when a
                            // shortcut matches, because the title comes from that device.
                            DeviceModel device = DeviceDao.getDeviceByMac(AddNewDeviceActivity.this, plugMac);
                            if(device!=null)
                            {
                                // Only plugins named ir_module or rf_module pass this test.
                                if(!plugPluginName.equals("rt_module") &&
                                        !plugPluginName.equals("tp_module") &&
                                        (plugPluginName.equals("ir_module") ||
                                                plugPluginName.equals("rf_module")))
                                {
                                    Map<String, Object> item = new HashMap<String, Object>();
                                    item.put("text", MulDeviceUtil.getMulDeviceTitle(device,""));
                                    item.put("mac", plugMac);
                                    item.put("pluginName", plugPluginName);
                                    if("ir_module".equals(plugPluginName))
                                    {
                                        item.put("image", img_plug);
                                    }
                                    else
                                    {
                                        item.put("image", img_rfid);
                                    }

                                    data.add(item);
                                }
                            }
                        }
                    }

                    // Zero candidates shows a toast. Exactly one candidate opens its panel
                    // directly. More than one opens SelectPlugActivity, which is started without
                    // this list.
                    if(data.size() ==0)
                    {
                        Toast.makeText(AddNewDeviceActivity.this,getResources().getString(R.string.no_plug_957),Toast.LENGTH_SHORT).show();
                    }
                    else if(data.size()==1)
                    {
                        Map<String, Object> item = data.get(0);
                        String mac = item.get("mac").toString();
                        String plugPluginName = item.get("pluginName").toString();
                        // The plugin name chosen while filtering picks the panel: ir_module opens
                        // the IR panel and anything else opens the RF panel, each given the MAC.
                        if(plugPluginName.equals("ir_module"))
                        {
                            Intent intent = new Intent(AddNewDeviceActivity.this,RemoteControlPanelIRActivity.class);
                            intent.putExtra("mac", mac);
                            startActivity(intent);
                        }
                        else
                        {
                            Intent intent = new Intent(AddNewDeviceActivity.this,RemoteControlPanelRFActivity.class);
                            intent.putExtra("mac", mac);
                            startActivity(intent);
                        }
                    }
                    else
                    {
                        Intent intent = new Intent(AddNewDeviceActivity.this,SelectPlugActivity.class);
                        startActivity(intent);
                    }
                    break;
                case add_mc://磁力计模组
                    // Same collection as the remote-control case, but with a narrower filter
                    // below.
                    List<Map<String, Object>> dataMc = new ArrayList<Map<String, Object>>();;
                    List<ShortCutModel> listShortCutMc = ShortcutDao.getDeviceAll(AddNewDeviceActivity.this);
                    List<DevicePluginModel> listDevicePluginMc = db.findAll(DevicePluginModel.class);
                    for (DevicePluginModel plugin : listDevicePluginMc)
                    {
                        String plugMac = plugin.getMac();
                        String plugPluginName = plugin.getPluginName();
                        boolean isFind = false;
                        if(listShortCutMc != null)
                        {
                            for (ShortCutModel shortcut : listShortCutMc)
                            {
                                if(shortcut.getDeviceMac()!=null)
                                {
                                    if(shortcut.getDeviceMac().equals(plugMac))
                                    {
                                        isFind = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if(isFind)
                        {
                            DeviceModel device = DeviceDao.getDeviceByMac(AddNewDeviceActivity.this, plugMac);
                            if(device!=null)
                            {
                                // Admits only rf_module plugins whose device version is not 9. For
                                // example, an rf_module plugin on a version-9 device is skipped
                                // here, although the remote-control tile would list it.
                                if(!plugPluginName.equals("rt_module")&&
                                        !plugPluginName.equals("tp_module") &&
                                        device.getVersion()!=9 &&
                                        plugPluginName.equals("rf_module")
                                ){
                                    Map<String, Object> item = new HashMap<String, Object>();
                                    item.put("text", MulDeviceUtil.getMulDeviceTitle(device,""));
                                    item.put("mac", plugMac);
                                    item.put("pluginName", plugPluginName);
                                    if("ir_module".equals(plugPluginName))
                                    {
                                        item.put("image", img_plug);
                                    }
                                    else
                                    {
                                        item.put("image", img_rfid);
                                    }
                                    dataMc.add(item);
                                }
                            }
                        }
                    }

                    // Uses the same size rule as the remote-control case. Both the RF panel and
                    // the selector also receive flag "mc".
                    if(dataMc.size() ==0)
                    {
                        Toast.makeText(AddNewDeviceActivity.this,getResources().getString(R.string.no_plug_957),Toast.LENGTH_SHORT).show();
                    }
                    else if(dataMc.size()==1)
                    {
                        Map<String, Object> item = dataMc.get(0);
                        String mac = item.get("mac").toString();
                        String plugPluginName = item.get("pluginName").toString();
                        if(plugPluginName.equals("ir_module"))
                        {
                            Intent intent = new Intent(AddNewDeviceActivity.this,RemoteControlPanelIRActivity.class);
                            intent.putExtra("mac", mac);
                            startActivity(intent);
                        }
                        else
                        {
                            Intent intent = new Intent(AddNewDeviceActivity.this,RemoteControlPanelRFActivity.class);
                            intent.putExtra("flag","mc");//标识是磁力计
                            intent.putExtra("mac", mac);
                            startActivity(intent);
                        }
                    }
                    else
                    {
                        Intent intent = new Intent(AddNewDeviceActivity.this,SelectPlugActivity.class);
                        intent.putExtra("flag","mc");//标识是磁力计
                        startActivity(intent);
                    }
                    break;
                case add_smartlock://智能门禁模组
                    // The access-control module tile opens its own node-adding screen with no
                    // extras.
                    Intent intentAmi = new Intent(AddNewDeviceActivity.this,FoxconnAddMSNodeActivity.class);
                    startActivity(intentAmi);
                    break;
                case add_k1:
                    Bundle bundleK1 = new Bundle();
                    bundleK1.putString("devicetype", "k1");
                    Intent intentK1 = new Intent(AddNewDeviceActivity.this, ConfigHelpActivity.class);
                    intentK1.putExtras(bundleK1);
                    startActivity(intentK1);
                    break;
                case add_plc:
                    Bundle bundlePlc = new Bundle();
                    bundlePlc.putString("devicetype", "plc");
                    // The PLC tile opens AddPlcMainActivity rather than ConfigHelpActivity, but
                    // still passes devicetype "plc".
                    Intent intentPlc = new Intent(AddNewDeviceActivity.this, AddPlcMainActivity.class);
                    intentPlc.putExtras(bundlePlc);
                    startActivity(intentPlc);
                    break;
            }
        }
    };

    /**
     * EventBus calls this through the method name registered in onCreate. It closes this screen
     * once a configuration flow reports that it has finished.
     */
    public void FinishConfigureEvent(FinishConfigureEvent event)
    {
        finish();
    }

    /**
     * Overrides the RootActivity hook with no action on this screen.
     */
    @Override
    public void doReceive(Intent intent) {

    }

    /**
     * Handles only request code 1, the capture screen started by openQRcode, and only RESULT_OK. A
     * cancelled scan leaves the screen unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1){
            if(resultCode==RESULT_OK){
                String qrScanResult=data.getExtras().getString("qr_scan_result");
                // Appending "" turns a null extra into the text "null", so the contains checks
                // below do not throw. Such a result ends at the parse-error toast.
                qrScanResult+="";
                LogUtil.logMsg(this,"========二维码返回值："+qrScanResult);
                // Door-lock codes are split on "|". Field 0 is "key=version" and field 2 is the
                // MAC. For example, "v=3|lock|AABBCC" gives deviceVersion "3" and deviceMac
                // "AABBCC". A code with fewer fields, or no "=" in field 0, is rejected with an
                // error toast before the lock login starts.
                if(qrScanResult.contains("|lock|"))
                {
                    // isTelephone holds the value set by the latest openQRcode call. A lock code
                    // scanned through the generic button is therefore still gated on the username
                    // being a phone number.
                    if(isTelephone)
                    {
                        String[] qrScanResults=qrScanResult.split("\\|");
                        String[] versionParts=qrScanResults[0].split("=");
                        if(qrScanResults.length<3||versionParts.length<2)
                        {
                            Toast.makeText(this,getResources().getString(R.string.qr_code_analysis_error_1152),Toast.LENGTH_LONG).show();
                            return;
                        }
                        deviceVersion=versionParts[1];
                        deviceMac=qrScanResults[2];
                        // The loading dialog is shown before the lock login starts. Message 100000
                        // or 100100 closes it.
                        londingDailog();
                        mDSMControl.initDoorLock(username);
                        // Sets the shared static BLE whole-task timeout to 15000. Being static,
                        // the value stays set for later BLE tasks in the process.
                        BLEConfig.WHOLE_TASK_TIMEOUT_INTERVAL=15000;
                    }
                    else
                    {
                        // A user whose name is not a phone number gets the same popup as
                        // openQRcode's mode-2 check, through message 12.
                        Message msg = Message.obtain();
                        msg.what = 12;
                        msg.obj = getResources().getString(R.string.username_no_tel);
                        handler.sendMessage(msg);
                    }
                    // Lock codes always return here, so the screen stays open for the login result
                    // and never reaches finish below.
                    return;
                }
                else
                {
                    // Codes without the vendor domain fall to the parse-error toast and return,
                    // keeping this screen open.
                    if(qrScanResult.contains("vendor.example"))
                    {
                        // Only the bare address, compared exactly with nothing after it, means the
                        // humidifier. This branch returns early, so the screen is not finished.
                        if("http://device.vendor.example".equals(qrScanResult))
                        {
                            Bundle bundlePovos=new Bundle();
                            bundlePovos.putString("devicetype","povos_1");
                            Intent intentPovos=new Intent(AddNewDeviceActivity.this,ConfigHelpActivity.class);
                            intentPovos.putExtras(bundlePovos);
                            startActivity(intentPovos);
                            return;
                        }
                        // The text after "id=" is the device code. For example, "x?id=kkbulb"
                        // splits into ["x?", "kkbulb"], length 2, which selects kbulb. Text with
                        // no "id=", or ending in "id=", gives length 1 because String.split drops
                        // trailing empty strings, and that defaults to k2. Two or more "id=" give
                        // length 3 or more and the not-found toast.
                        String [] scanResult = qrScanResult.split("id=");
                        int length = scanResult.length;
                        if(length==1)
                        {
                            Bundle bundleK2=new Bundle();
                            bundleK2.putString("devicetype", "k2");
                            Intent intentK2=new Intent(AddNewDeviceActivity.this, ConfigHelpActivity.class);
                            intentK2.putExtras(bundleK2);
                            startActivity(intentK2);
                        }
                        else if(length == 2)
                        {
                            // The code is compared exactly, so any trailing parameter, as in
                            // "kkmini&x=1", lands in the unknown-code toast.
                            String deviceType = scanResult[1];
                            if("kkmini".equals(deviceType))
                            {
                                Bundle bundleMini=new Bundle();
                                bundleMini.putString("devicetype","mini");
                                Intent intentMini=new Intent(AddNewDeviceActivity.this,ConfigHelpActivity.class);
                                intentMini.putExtras(bundleMini);
                                startActivity(intentMini);
                            }
                            else if("kkk2pro".equals(deviceType))
                            {
                                Bundle bundleK2pro=new Bundle();
                                bundleK2pro.putString("devicetype", "k2pro");
                                Intent intentK2pro=new Intent(AddNewDeviceActivity.this, ConfigHelpActivity.class);
                                intentK2pro.putExtras(bundleK2pro);
                                startActivity(intentK2pro);
                            }
                            else if("kkhomeplug".equals(deviceType))
                            {
                            }
                            else if("kkplug".equals(deviceType))
                            {
                                Bundle bundleMul=new Bundle();
                                bundleMul.putString("devicetype","mul_device");
                                Intent intentMul=new Intent(AddNewDeviceActivity.this,ConfigHelpActivity.class);
                                intentMul.putExtras(bundleMul);
                                startActivity(intentMul);
                            }else if("kkmicroplug".equals(deviceType))
                            {
                                Bundle bundleMicMul=new Bundle();
                                bundleMicMul.putString("devicetype","mic_mul_device");
                                Intent intentMicMul=new Intent(AddNewDeviceActivity.this,ConfigHelpActivity.class);
                                intentMicMul.putExtras(bundleMicMul);
                                startActivity(intentMicMul);
                            }
                            else if("kkkit".equals(deviceType))
                            {
                                Bundle bundleKit= new Bundle();
                                bundleKit.putString("devicetype","fox");
                                Intent intentKit= new Intent(AddNewDeviceActivity.this, ConfigHelpActivity.class);
                                intentKit.putExtras(bundleKit);
                                startActivity(intentKit);
                            }
                            else if("kkuskit".equals(deviceType))
                            {
                                Bundle bundleKit= new Bundle();
                                bundleKit.putString("devicetype","fox");
                                Intent intentKit= new Intent(AddNewDeviceActivity.this, ConfigHelpActivity.class);
                                intentKit.putExtras(bundleKit);
                                startActivity(intentKit);
                            }
                            else if("kkpovos".equals(deviceType))
                            {
                                Bundle bundlePovos=new Bundle();
                                bundlePovos.putString("devicetype","povos_1");
                                Intent intentPovos=new Intent(AddNewDeviceActivity.this,ConfigHelpActivity.class);
                                intentPovos.putExtras(bundlePovos);
                                startActivity(intentPovos);
                            }
                            else if("kklight".equals(deviceType))
                            {
                                Bundle bundleKlight=new Bundle();
                                bundleKlight.putString("devicetype","klight");
                                Intent intentKlight=new Intent(AddNewDeviceActivity.this,ConfigHelpActivity.class);
                                intentKlight.putExtras(bundleKlight);
                                startActivity(intentKlight);
                            }
                            else if("kkdoorbell2".equals(deviceType))
                            {
                                Bundle bundleDoorbell = new Bundle();
                                bundleDoorbell.putString("devicetype", "doorbell");
                                Intent intentDoorbell = new Intent(AddNewDeviceActivity.this,ConfigHelpActivity.class);
                                intentDoorbell.putExtras(bundleDoorbell);
                                startActivity(intentDoorbell);
                            }
                            else if("kkkettle".equals(deviceType))
                            {
                                Bundle bundleBottle = new Bundle();
                                bundleBottle.putString("devicetype", "bottle");
                                Intent intentBottle = new Intent(AddNewDeviceActivity.this,ConfigHelpActivity.class);
                                intentBottle.putExtras(bundleBottle);
                                startActivity(intentBottle);
                            }
                            else if("kkyogurt".equals(deviceType))
                            {
                                Bundle bundleYogurt = new Bundle();
                                bundleYogurt.putString("devicetype", "snj");
                                Intent intentYogurt = new Intent(AddNewDeviceActivity.this,ConfigHelpActivity.class);
                                intentYogurt.putExtras(bundleYogurt);
                                startActivity(intentYogurt);
                            }
                            else if("kkcamera".equals(deviceType))
                            {
                                // The camera code opens step 1 without a devicetype extra, whereas
                                // the grid tile passes "camera".
                                Intent intentCamera = new Intent(AddNewDeviceActivity.this,KCameraConfigureStep1Activity.class);
                                startActivity(intentCamera);
                            }
                            else if("kkbulb".equals(deviceType))
                            {
                                Bundle bundleBulb = new Bundle();
                                bundleBulb.putString("devicetype", "kbulb");
                                Intent intentBulb = new Intent(AddNewDeviceActivity.this,ConfigHelpActivity.class);
                                intentBulb.putExtras(bundleBulb);
                                startActivity(intentBulb);
                            }
                            else
                            {
                                // An unknown code shows a toast with the scanned text appended. It
                                // still reaches finish below, and the toast outlives the screen.
                                Toast.makeText(this, getResources().getString(R.string.address_error_1153) + qrScanResult, Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, getResources().getString(R.string.device_address_not_found_1154) + qrScanResult, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this,getResources().getString(R.string.qr_code_analysis_error_1152),Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Reached by every domain-code branch except the bare-address case, including both
                // error toasts. The screen therefore closes after launching a setup screen or
                // showing a toast.
                finish();
            }
        }
    }

    /**
     * Overrides the RootActivity XMPP callback with no action here.
     */
    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {

    }

    /**
     * Runs on the main thread for messages from loadYS, openQRcode, the lock branch of
     * onActivityResult and whatever DSMControl posts. Returning false lets Handler also call its
     * own handleMessage, which does nothing for a plain Handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            // Code 1 carries the raw server reply from loadYS. The reply is toasted as-is, then
            // parsed: result.code "10011" is passed over, and "200" reads data.accessToken. Any
            // parse error is only printed.
            case 1:
                Toast.makeText(AddNewDeviceActivity.this,""+msg.obj,Toast.LENGTH_SHORT).show();
                String reply = ""+msg.obj;
                JSONObject result = null;
                try {
                    result = new JSONObject(reply).getJSONObject("result");
                    String errorcode = result.getString("code");
                    if(!errorcode.equals("10011")){
                        if (errorcode.equals("200")) {
                            final JSONObject data_object = result.getJSONObject("data");
                            String accessToken = data_object.getString("accessToken");

                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
            case 12:
                // The popup shape depends on the text. The specific network-error text posted by
                // openQRcode gets a login-failure title, with the text as the body. Any other
                // text, such as username_no_tel, becomes the title with no body.
                String content_erro=msg.obj+"";
                String title=content_erro;
                if("网络连接异常，请检查网络".equals(content_erro)){
                    title="用户登录失败";
                }else{
                    content_erro=null;
                }
                dialogPop = DialogUtil.initPop2(AddNewDeviceActivity.this,title,content_erro,listener,-1);
                dialogPop.showAtLocation(pop_img, Gravity.CENTER, 0, 0);
                break;
            // Code 100100 closes the loading dialog and shows a popup saying the name and password
            // do not match.
            case 100100:
                closeLoadingDialog();
                dialogPop = DialogUtil.initPop2(AddNewDeviceActivity.this,"登录失败","您输入的用户名和密码不匹配",listener,-1);
                dialogPop.showAtLocation(pop_img, Gravity.CENTER, 0, 0);
                break;
            // Code 100000 closes the loading dialog and opens the lock configuration screen with
            // the MAC and version parsed from the scanned code. This screen stays open underneath
            // it.
            case 100000:
                closeLoadingDialog();
                Bundle bundle = new Bundle();
                bundle.putString("mac",deviceMac);
                bundle.putString("deviceType",deviceVersion);
                Intent intent = new Intent(AddNewDeviceActivity.this,SmartDoorLockConfigActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

        }
        return false;
    }

    @Override
    public void initHongMiHeader() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate. Without it, the bus would keep a reference to
        // the destroyed activity and keep delivering events to it.
        EventBus.getDefault().unregister(this);
    }
    /**
     * Shared close action for every popup built in handleMessage. The null check covers a click
     * arriving before any popup was stored.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (dialogPop!=null) {
                dialogPop.dismiss();
            }
        }
    };
    /**
     * Stores the mode, recomputes isTelephone from the username and prompts to turn on Bluetooth,
     * in both modes. Mode 2 also saves isTelephone to preferences. It then stops with a message-12
     * popup if the username is not a phone number, or failing that if there is no network.
     * Otherwise it opens CaptureActivity with request code 1, the code onActivityResult expects.
     */
    public void openQRcode(int qrCode){
        this.qrCode=qrCode;
        isTelephone=DoorUtils.isTelephone(username);
        PromptNotBluetooth.openPhoneBluetooth(this);
        if(qrCode==2){
            // The flag is saved before it is checked, so preferences match the current username
            // even when the scan is refused.
            LocalInfoUtil.saveValue(this,"userinfo","isTelephone",isTelephone);
            if(!isTelephone){
                Message msg = Message.obtain();
                msg.what = 12;
                msg.obj = getResources().getString(R.string.username_no_tel);
                handler.sendMessage(msg);
                return;
            }
            if(!NetUtil.isNetworkConnected(this)){
                Message msg = Message.obtain();
                msg.what = 12;
                msg.obj = "网络连接异常，请检查网络";
                handler.sendMessage(msg);
                return;
            }
        }
        Intent intent= new Intent();
        intent.setClass(this, CaptureActivity.class);
        // CLEAR_TOP removes any activities stacked above an existing CaptureActivity instead of
        // opening a second copy of it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 1);
    }

    /**
     * The first call creates the dialog through ShowDialogUtil, with 40000 as its timeout and an
     * empty timeout callback. Later calls reuse that dialog and show it again.
     */
    public void londingDailog(){
        if(pDialog==null){
            pDialog = ShowDialogUtil.showSuperProgressDiaglog(this, getResources().getString(R.string.waiting), getResources().getString(R.string.loading),40000,new SuperProgressDialog.OnTimeOutListener() {
                @Override
                public void onTimeOut(SuperProgressDialog superProgressDialog) {

                }
            });
        }else{
            pDialog.show();
        }

    }
    /**
     * Does nothing before the first londingDailog call or when the dialog is already hidden.
     */
    public void closeLoadingDialog(){
        if (pDialog!= null) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
    }


    /**
     * On a worker thread, because network calls may not run on the main thread, this reads the
     * stored user id, looks up that user's mobile number and posts action=getAccessToken with that
     * number as a form. The reply text returns to handleMessage as message 1.
     */
    private void loadYS()
    {
        new Thread()
        {
            @Override
            public void run() {
                super.run();
                String id = LocalInfoUtil.getValueFromSP(AddNewDeviceActivity.this,"userinfo","userid");
                String phone = UserDao.getUserByUserId(AddNewDeviceActivity.this, id).getMobilenum();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("action", "getAccessToken"));
                params.add(new BasicNameValuePair("phone", phone));
                String url = "http://token.vendor.example/ys/get_token.php";
                String content = HttpUtil.post(url, params);
                Message message = new Message();
                message.obj = content;
                message.what = 1;
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Shows the permission dialog only on Android 9 and later, and only when location permission
     * is missing. Otherwise it does nothing.
     */
    private void checkPermissions()
    {
        mPermissionsChecker = new PermissionsChecker(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
           showMissingPermissionDialog();
        }
    }

    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {
        // The confirm button dismisses the dialog and opens this app's system settings page.
        // Cancel finishes this activity, leaving the grid without the permission.
        AlertUtil.showDialog(this, getString(R.string.dialog_request_permission_title),
                getString(R.string.dialog_request_permission_message, getResources().getString(com.base.R.string.app_name),
                        getString(com.velvatec.xiaodi.biz.sdk.R.string.permission_location)), getString(R.string.go_to_setting),
                getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 跳转到应用设置界面
                        startActivity(getAppDetailSettingIntent(AddNewDeviceActivity.this));
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
    }

    /**
     * 跳转到小米权限设置页
     */
    private void gotoMiuiPermission(Activity activity) {
        // Tries a vendor permission-editor screen under one class name, then an alternate class in
        // the same package. If both starts throw, for example on devices without that app, it
        // opens the app-details settings page.
        try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", activity.getPackageName());
            activity.startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.putExtra("extra_pkgname", activity.getPackageName());
                activity.startActivity(intent);
            } catch (Exception e1) {
                // 否则跳转到应用详情
                activity.startActivity(getAppDetailSettingIntent(activity));
            }

        }
    }

    /**
     * 构造魅族权限设置的意图
     */
    private void gotoMeizuPermission(Activity activity) {
        // Builds a vendor security-app intent carrying a fixed package name rather than
        // activity.getPackageName(). An exception while building it opens the app-details settings
        // page instead.
        try {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", "com.brilavel.smartplugcronus");
        } catch (Exception e) {
            e.printStackTrace();
            // 否则跳转到应用详情
            activity.startActivity(getAppDetailSettingIntent(activity));
        }
    }

    /**
     * 跳转到华为权限管理
     */
    private void gotoHuaweiPermission(Activity activity) {
        // Targets a vendor permission-manager component directly, with NEW_TASK. If starting it
        // throws, the app-details settings page opens instead.
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");//华为权限管理
            intent.setComponent(comp);
            activity.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            activity.startActivity(getAppDetailSettingIntent(activity));
        }

    }

    /**
     * 得到软件的详情的意图
     */
    private Intent getAppDetailSettingIntent(Activity activity) {

        // NEW_TASK lets this intent start from any Activity passed in. The "package" URI selects
        // this app's own details page: for example, Uri.fromParts("package", "a.b", null) gives
        // "package:a.b".
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));

        return intent;
    }
}
