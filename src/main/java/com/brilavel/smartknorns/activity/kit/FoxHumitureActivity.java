/*
 * Shows indoor temperature and humidity read from one sensor node of a device, alongside outdoor
 * temperature, humidity and PM2.5 fetched over HTTP for a saved city or for the phone's current
 * position. onCreate wires the views and popup menu, then initData loads the device and node from
 * the local database and starts the outdoor lookup. A one-shot timer then sends a check command to
 * the device. Replies arrive through receiveMsg or XmppConnectionEvent and are turned into Handler
 * messages. handleMessage runs every screen update on the thread that built the Handler and
 * dispatches on the message code. Background threads (weather fetch, location callback, progress
 * animation) write shared fields such as foxOutTemp, nowTemp and nowHum and hand off to the
 * Handler instead of touching most views directly.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationData;
import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.DeviceDetailInfoFoxActivity;
import com.brilavel.smartknorns.activity.HumitureHumActivity;
import com.brilavel.smartknorns.activity.HumitureTempActivity;
import com.brilavel.smartknorns.activity.view.RenameDialog;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.biz.MinaService;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.HttpUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.PhoneInfoUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.commonutil.WebWeatherUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.RoundProgressFoxView;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.event.AddFoxNodeEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.mina.core.session.IoSession;
import org.json.JSONObject;

/**
 * FOXCONN 空气传感
 */
public class FoxHumitureActivity extends RootActivity implements Handler.Callback, MinaListener, MinaResponseTimeOutListener {

    /**
     * Device row looked up by mac in initData; supplies the password, the isDirect flag and the
     * device passed to each command thread.
     */
    private DeviceModel dm;
    /**
     * Node row for this sensor, found by mac plus longAddress; it is reloaded in onResume so a
     * rename is picked up.
     */
    private DeviceNodeModel dnm;
    private String phoneMac;
    /**
     * Device MAC from the launching intent; used as the XMPP user part of the command target
     * (mac@server) and as the database key.
     */
    private String mac;
    private String pwd;
    private String city;

    /**
     * Latest indoor readings, kept as text with one decimal. They are set only when a
     * check#tp_zigbee reply is parsed, so they stay null until the first reply arrives.
     */
    private String nowTemp;
    private String nowHum;
    private String longAddress;

    private Handler handler;

    private TextView fox_out_temp; //户外温度
    private TextView pm_china_txt; //中国标准
    private TextView fox_out_pm25; //pm2.5
    private TextView fox_out_hum; //湿度
    private TextView now_temp; //现在温度
    private RoundProgressFoxView now_hum; //现在湿度
    private LinearLayout fox_temp_more;
    private LinearLayout fox_hum_more;

    private PopupWindow pop;
    private ImageButton scene_control_menu;
    private TextView scene_control_menu_switch;
    private TextView scene_control_menu_main;
    private TextView scene_control_menu_edit;
    private TextView scene_control_menu_info;
    private TextView scene_control_menu_delete;

    private RelativeLayout fox_local_layout;
    private TextView fox_local_txt;

    /**
     * Outdoor values, taken from intent extras or written by GetWeatherThead on a background
     * thread, then shown by message 133 and returned to the caller by doFinish.
     */
    private int foxOutpm2_5;
    private String foxOutTemp;
    private String foxOutHum;
    private String softV;
    private String hardV;
    /**
     * Becomes true only when a message 104 (version reply) is handled. Until then, showDeviceInfo
     * re-requests the version instead of opening the info screen.
     */
    private boolean isGetVersionOk;


    /**
     * Gates the humidity ring animation in message 1; it starts as true.
     */
    private boolean isDrawOK = true;

    //--------------------------定位---------------------------------
    private double latitude;
    /**
     * Coordinates from the last location fix; read by message 123 to build the coordinate-based
     * weather URL.
     */
    private double longitude;
    /**
     * Created only in location() when no city is saved, so it may stay null; onDestroy checks for
     * that before stopping it.
     */
    private LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    //--------------------------定位---------------------------------

    private String nodeShortAddress;

    /**
     * Binds the views and click handlers. It must run before initData, because the Handler
     * messages that initData queues write into these views.
     */
    private void initView() {
        fox_out_temp = (TextView) findViewById(R.id.fox_out_temp);
        pm_china_txt = (TextView) findViewById(R.id.pm_china_txt);
        fox_out_pm25 = (TextView) findViewById(R.id.fox_out_pm25);
        fox_out_hum = (TextView) findViewById(R.id.fox_out_hum);
        now_temp = (TextView) findViewById(R.id.now_temp);
        now_hum = (RoundProgressFoxView) findViewById(R.id.now_hum);
        fox_temp_more = (LinearLayout) findViewById(R.id.fox_temp_more);
        fox_temp_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extras for the temperature detail screen: device credentials, current reading,
                // node long address and whether the device is direct.
                Bundle bundle = new Bundle();
                bundle.putString("mac", mac);
                bundle.putString("pwd", pwd);
                // Nothing opens until the first check reply has set nowTemp.
                if (nowTemp == null) {
                    return;
                }
                // The pattern keeps one decimal and at least one integer digit, e.g. 23.46 becomes
                // "23.5" and 0.04 becomes "0.0".
                DecimalFormat df = new DecimalFormat("######0.0");
                String result = df.format((Double.parseDouble(nowTemp)));
                bundle.putString("nowTemp", result);
                bundle.putString("longAddress", longAddress);
                // isDirect is true only when the device row's flag equals DEVICEISDIRECT_YES; any
                // other value is sent as false.
                if (dm.getIsDirect() == CommonMap.DEVICEISDIRECT_YES) {
                    bundle.putBoolean("isDirect", true);
                } else {
                    bundle.putBoolean("isDirect", false);
                }
                Intent intent = new Intent();
                intent.setClass(FoxHumitureActivity.this, HumitureTempActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        fox_hum_more = (LinearLayout) findViewById(R.id.fox_hum_more);
        fox_hum_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Bundle bundle = new Bundle();
                bundle.putString("mac", mac);
                bundle.putString("pwd", pwd);
                DecimalFormat df = new DecimalFormat("######0.0");
                // nowHum may come from the launching extras or from a parsed reply; it is
                // reformatted to one decimal before being passed on.
                String result = df.format((Double.parseDouble(nowHum)));
                bundle.putString("nowHum", result);
                bundle.putString("longAddress", longAddress);
                if (dm.getIsDirect() == CommonMap.DEVICEISDIRECT_YES) {
                    bundle.putBoolean("isDirect", true);
                } else {
                    bundle.putBoolean("isDirect", false);
                }
                Intent intent = new Intent();
                intent.setClass(FoxHumitureActivity.this, HumitureHumActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // The header's right button toggles the popup menu: a second tap closes it.
        commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop.isShowing()) {
                    pop.dismiss();
                } else {
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int widthXy = dm.widthPixels;
                    int width = (int) getResources().getDimension(R.dimen.scene_control_submenu_width);
                    // Horizontal offset for the dropdown relative to scene_control_menu. For
                    // example, a 1080 px wide screen and a 300 px submenu give 1080 - 150 = 930.
                    int xOffSet = widthXy - width / 2;
                    pop.showAsDropDown(scene_control_menu, xOffSet, (int) getResources().getDimension(R.dimen.scene_control_submenu_y));
                }
            }
        });


        fox_local_txt = (TextView) findViewById(R.id.fox_local_txt);
        // Shows the saved weather city name at once, if any, so the label is filled before the
        // weather reply arrives.
        String local = LocalInfoUtil.getValueFromSP(this,"weather","weatherLocal");
        if(local!=null && !"".equals(local)){
            fox_local_txt.setText(local);
        }
        fox_local_layout = (RelativeLayout) findViewById(R.id.fox_local_layout);
        fox_local_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //城市列表
                Intent intent = new Intent(FoxHumitureActivity.this,FoxHumiCityListActivity.class);
                // Request code 1 opens the city picker; onActivityResult reacts only to result
                // code 1.
                startActivityForResult(intent,1);
            }
        });

        scene_control_menu = (ImageButton) findViewById(R.id.scene_control_menu);

        initPop();
    }

    /**
     * @Description 初始化Pop菜单
     */
    private void initPop() {
        // Builds the popup menu from a shared layout and repurposes its rows: rename, °C/°F
        // switch, set as main, node info and remove node. Each handler closes the popup first.
        View contentView = getLayoutInflater().inflate(
                R.layout.scene_control_menu, null);


        contentView.findViewById(R.id.klight_time_title).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.klight_delay_title).setVisibility(View.VISIBLE);

        scene_control_menu_edit = (TextView) contentView
                .findViewById(R.id.scene_control_menu_edit);

        String text = getResources().getString(R.string.ddinfo_menu_update);
        scene_control_menu_edit.setText(text);
        scene_control_menu_edit.setVisibility(View.VISIBLE);
        scene_control_menu_edit.setClickable(true);
        scene_control_menu_edit.setFocusable(true);
        scene_control_menu_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pop != null) {
                    pop.dismiss();
                }
                Bundle bundle = new Bundle();
                // The rename dialog gets the device mac as title together with the node long
                // address and a fixed type tag.
                bundle.putString("title", mac);
                bundle.putString("longAddress", longAddress);
                bundle.putString("type", "tp_plugs");

                RenameDialog detialCertainDialog = new RenameDialog(FoxHumitureActivity.this);
                detialCertainDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Calling onResume here re-reads the node from the database so the header
                        // title shows the new name after the dialog closes.
                        onResume();
                    }
                });

                detialCertainDialog.setBundle(bundle);
                detialCertainDialog.show();
            }
        });


        scene_control_menu_switch = (TextView) contentView
                .findViewById(R.id.klight_time);
//        摄氏度与华氏度转化

        scene_control_menu_switch.setText(getResources()
                .getString(R.string.kit_temperature_switch));

        // Compound drawables appear only once bounds are set, so each icon is sized to its
        // intrinsic minimum size before being attached on the left.
        Drawable drawable = getResources().getDrawable(R.drawable.mune_kit_temperature_switch);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        scene_control_menu_switch.setCompoundDrawables(drawable, null, null, null); //设置左图标


        scene_control_menu_switch.setVisibility(View.VISIBLE);
        scene_control_menu_switch.setClickable(true);
        scene_control_menu_switch.setFocusable(true);
        scene_control_menu_switch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
                // Toggles the displayed unit and persists the choice (see doConversion).
                FoxHumitureActivity.this.doConversion();


            }
        });

        scene_control_menu_main = (TextView) contentView
                .findViewById(R.id.klight_delay);
        scene_control_menu_main.setText(getResources().getString(
                R.string.kit_temperature_set_main));

        Drawable drawable1 = getResources().getDrawable(R.drawable.pop_add_main);
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
        scene_control_menu_main.setCompoundDrawables(drawable1, null, null, null); //设置左图标

        scene_control_menu_main.setVisibility(View.VISIBLE);
        scene_control_menu_main.setClickable(true);
        scene_control_menu_main.setFocusable(true);
        scene_control_menu_main.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
                // Sends MinaService request 2 for this node.
                FoxHumitureActivity.this.setTempNodeMain();

            }
        });



        scene_control_menu_info = (TextView) contentView
                .findViewById(R.id.scene_control_menu_update);

        scene_control_menu_info.setText(getResources().getString(R.string.ddinfo_name_title));
        scene_control_menu_info.setVisibility(View.VISIBLE);

        Drawable infoDrawable = getResources().getDrawable(R.drawable.zigbee_node_info);
        infoDrawable.setBounds(0, 0, infoDrawable.getMinimumWidth(), infoDrawable.getMinimumHeight());
        scene_control_menu_info.setCompoundDrawables(infoDrawable, null, null, null); //设置左图标


        scene_control_menu_info.setClickable(true);
        scene_control_menu_info.setFocusable(true);
        scene_control_menu_info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pop != null && pop.isShowing()) {
                    pop.dismiss();
                }
                FoxHumitureActivity.this.showDeviceInfo();

            }
        });

        // The row with id device_share is reused as the remove-node item.
        scene_control_menu_delete = (TextView) contentView.findViewById(R.id.device_share);
        Drawable deleteDrawable = getResources().getDrawable(R.drawable.zigbee_node_delete);
        deleteDrawable.setBounds(0, 0, deleteDrawable.getMinimumWidth(), deleteDrawable.getMinimumHeight());
        scene_control_menu_delete.setCompoundDrawables(deleteDrawable, null, null, null); //设置左图标
        scene_control_menu_delete.setText(getResources().getString(R.string.remove_child_device_117));
        scene_control_menu_delete.setClickable(true);
        scene_control_menu_delete.setFocusable(true);

        scene_control_menu_delete.setVisibility(View.VISIBLE);
        scene_control_menu_delete.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View arg0) {

                if (pop != null) {
                    pop.dismiss();
                }
                // dDialog is kept in a field so the removeNode reply handler can dismiss it; if no
                // reply arrives within 5 s, a timeout toast is shown.
                dDialog = ShowDialogUtil.showSuperProgressDiaglog(FoxHumitureActivity.this,
                        getResources().getString(R.string.title_alert),
                        getResources().getString(R.string.loading), 5000, new SuperProgressDialog.OnTimeOutListener() {
                            @Override
                            public void onTimeOut(SuperProgressDialog superProgressDialog) {
                                Toast.makeText(FoxHumitureActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                            }
                        });

                // Command layout: wan_phone%phoneMac%pwd%operate#removeNode#short#long%zigbee. The
                // reply must echo the same short and long addresses for the removal to be applied
                // locally.
                String command = "wan_phone%" + phoneMac + "%" + pwd
                        + "%operate#removeNode#" + dnm.getNodeShortAdress() + "#" + dnm.getNodeLongAdress() + "%zigbee";
                String xmp = mac + "@" + CommonMap.XMPPSERVERADDRESS;
                Smart2Thread smart2Thread = new Smart2Thread(command, xmp,
                        FoxHumitureActivity.this, phoneMac, handler, dm, "",minaHandler);
                smart2Thread.start();

            }
        });


        // The last argument makes the popup focusable. Together with the background drawable and
        // outside-touchable flag, this lets a tap outside or the back key close it.
        pop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);

    }

    private void setTempNodeMain() {

        // This MinaService is separate from the minaService field; it is built with userid,
        // phoneMac and the node long address.
        MinaService minaService = new MinaService(this,handler,dm,userid,phoneMac,longAddress);
        minaService.requestMina(2);

    }

    /**
     * @Description 显示节点信息
     * @Function FoxHumitureActivity.java
     * @return void
     */
    private void showDeviceInfo() {

        // The first tap only requests the version and asks the user to wait. The info screen opens
        // on a later tap after message 104 has set softV and hardV.
        if (!isGetVersionOk) {
            // 获取节点版本信息
            checkDeviceVersion();
            AlertUtil.nomalAlert(getResources().getString(R.string.title_alert),
                    getResources().getString(R.string.ddinfo_get_wait), FoxHumitureActivity.this);
        } else {

            // The password is taken from the database row, not from the pwd extra. isDirect is
            // always false here, unlike the temperature and humidity screens.
            Bundle bundle = new Bundle();
            bundle.putString("mac", mac);
            bundle.putString("nodeLongAddress", longAddress);
            bundle.putString("nodeShortAddress", nodeShortAddress);
            bundle.putString("pwd", dm.getPassword()); //控制密码
            bundle.putBoolean("hasBattery", true);// 是否有电池电量
            bundle.putString("ddinfo_name", dnm.getNodeName());// 设备名称
            bundle.putString("nodeType", dnm.getNodeType());// 节点类型

            bundle.putString("softV", softV);
            bundle.putString("hardV", hardV);
            bundle.putBoolean("isDirect", false);

            Intent intent = new Intent(this, DeviceDetailInfoFoxActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);

        }

    }

    /**
     * @Description 检查设备版本
     * @return void
     */
    private void checkDeviceVersion() {
        // No-op once the version is known, or when initData found no device or node and so never
        // created minaService.
        if (!isGetVersionOk) {
            if (minaService != null) {
                minaService.requestMina(4);
            }
        }
    }


    /**
     * @Description: 转换度量 f——c|c——f
     * @return: void
     */
    private void doConversion() {
        // The unit preference is stored under kit_nodes/temperature_standard. Only the two visible
        // labels are converted, in place, from their current text.
        String stander = LocalInfoUtil.getValueFromSP(this, "kit_nodes", "temperature_standard");
        if (stander == null || "".equals(stander)) {
            // An empty or missing setting is treated as Celsius, so the first toggle switches to
            // Fahrenheit.
            LocalInfoUtil.saveValue(this, "kit_nodes", "temperature_standard", "f");
            now_temp.setText(DataUtil.cToF(now_temp.getText().toString()));
            fox_out_temp.setText(DataUtil.cToF(fox_out_temp.getText().toString()));
        } else {
            // A stored value other than "f" or "c" leaves both the preference and the labels
            // unchanged.
            if ("f".equals(stander)) {
                LocalInfoUtil.saveValue(this, "kit_nodes", "temperature_standard", "c");
                now_temp.setText(DataUtil.fToC(now_temp.getText().toString()));
                fox_out_temp.setText(DataUtil.fToC(fox_out_temp.getText().toString()));
            } else if ("c".equals(stander)) {
                LocalInfoUtil.saveValue(this, "kit_nodes", "temperature_standard", "f");
                now_temp.setText(DataUtil.cToF(now_temp.getText().toString()));
                fox_out_temp.setText(DataUtil.cToF(fox_out_temp.getText().toString()));
            }
        }
    }

    private void initData() {
        // Reads the launch extras. A missing extras Bundle would fail at the first getString,
        // because nothing here checks for null.
        Bundle bundle = getIntent().getExtras();
        mac = bundle.getString("mac");

        pwd = bundle.getString("pwd");
        nowHum = bundle.getString("nowHum");

        foxOutpm2_5 = bundle.getInt("foxOutpm2_5");
        foxOutHum = bundle.getString("foxOutHum");
        foxOutTemp = bundle.getString("foxOutTemp");
        city = bundle.getString("city");
        LogUtil.logMsg(this, "city======" + city);
        // Appending "" makes longAddress non-null; a missing extra becomes the text "null".
        longAddress = bundle.getString("longAddress") + "";

        // Both rows must exist before the short address and the minaService field are set;
        // otherwise both stay null.
        dm = DeviceDao.getDeviceByMac(this, mac);


        dnm = DeviceNodeDao.findDeviceNodeByLongAddress(this, mac, longAddress);
        // 赋值短地址
        if (dm != null && dnm != null) {
            nodeShortAddress = dnm.getNodeShortAdress();
            minaService = new MinaService(this,handler,dm,dnm);
        }

        // Queues a redraw of the indoor values. It is handled only after onCreate returns.
        Message msg1 = Message.obtain();
        msg1.what = 1;
        handler.sendMessage(msg1);

        // Outdoor values passed in by the caller are shown directly (message 133); otherwise they
        // are fetched via location().
        if(foxOutTemp!=null && !"".equals(foxOutTemp)){
            Message msg = Message.obtain();
            msg.what = 133;
            handler.sendMessage(msg);
        }else{
            location();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Handler must exist before initView and initData, because initData posts to it and
        // the click handlers rely on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fox_humiture);
        StatusBarUtil.setColor(FoxHumitureActivity.this, getResources().getColor(R.color.bamboo_green), 77);
        phoneMac = PhoneInfoUtil.getPhoneMac(this);


        // Built on the main thread with this as callback, so every message runs handleMessage on
        // the UI thread.
        handler = new Handler(this);

        // Passed to each Smart2Thread command. It registers this activity as both reply listener
        // and timeout listener.
        this.minaHandler = new MinaHandler(this,this);
        initCommonHeader();
        this.commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                doFinish();
                finish();
            }
        });

        this.commen_top_bar.setBackgroundResource(R.color.bamboo_green);

        initView();
        initData();


        // At this point nowTemp is still null, because it is set only by a parsed reply. The
        // loading dialog is therefore shown on each creation and is closed by the first zigbee
        // reply or by its 6 s timeout.
        if (nowTemp == null || "".equals(nowTemp)) {
            // 进度条提示
            myDialog = ShowDialogUtil.showSuperProgressDiaglog(FoxHumitureActivity.this,
                    getResources().getString(R.string.title_alert),
                    getResources().getString(R.string.loading), 6000, new SuperProgressDialog.OnTimeOutListener() {
                        @Override
                        public void onTimeOut(SuperProgressDialog superProgressDialog) {
                            Toast.makeText(FoxHumitureActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                        }
                    });
        }

        // A one-shot task fires after 1 ms and only posts message 323. The check command is then
        // built and sent from the Handler, not from the timer thread.
        checkValTimer = new Timer();
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                Message msg1 = Message.obtain();
                msg1.what = 323;
                handler.sendMessage(msg1);
            }
        };
        checkValTimer.schedule(timerTask, 1);

    }

    /**
     * Cancelled in onDestroy so a pending task cannot post to the Handler after the activity is
     * gone.
     */
    private Timer checkValTimer;

    @Override
    public void doReceive(Intent intent) {


    }

    @Override
    public void doWhenTimeOut(IoSession session) {


    }

    @Override
    public void initHongMiHeader() {

    }

    //============================接收生命周期处理======================================

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {
        // Connection events share the reply path of receiveMsg; only texts ending in %zigbeeack go
        // further.
        doBack("" + event.msg);
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            // Concatenation turns a null obj into the text "null", so the endsWith test below
            // never sees null.
            String back = "" + msg.obj;
            LogUtil.logMsg(this, "+===========FOXHumBack=======" + back);
            if (msg != null && msg.what == 123) {
                //处理网络数据
                String weatherURL = WebWeatherUtil.buildUrlByCoordinate(longitude, latitude);
                LogUtil.logMsg(this, "=============weatherURL===" + weatherURL);
                new GetWeatherThead(weatherURL).start();
                return false;
            } else if (msg.what == 133) {
                // Message 133 shows the outdoor fields. They are filled either from the intent or
                // by GetWeatherThead.
                fox_out_temp.setText(DataUtil.shiftTemperature(this, this.foxOutTemp));
                fox_out_hum.setText(this.foxOutHum);
                fox_out_pm25.setText(this.foxOutpm2_5 + "");
                setPM25China(this.foxOutpm2_5);

                // The saved city name wins over the city string from the intent or the weather
                // reply.
                String local = LocalInfoUtil.getValueFromSP(this, "weather", "weatherLocal");
                if(local!=null && !"".equals(local)){
                    fox_local_txt.setText(local);
                }else{
                    fox_local_txt.setText(city);
                }
                return false;
            }

            // Handles device replies, either posted as code 2 by doBack or any message whose text
            // ends in %zigbeeack. The fourth %-separated field is the payload.
            if (msg.what == 2 || back.endsWith("%zigbeeack")) {
                //关闭进度条
                if (myDialog != null) {
                    myDialog.dismiss();
                }
                // E.g. "a%MAC%b%check#tp_zigbee#25.34#60.5#ADDR%zigbeeack" gives backs[1]="MAC"
                // and the payload "check#tp_zigbee#25.34#60.5#ADDR". Split on #, that yields
                // temperature 25.34, humidity 60.5 and address ADDR.
                String[] backs = back.split("%");
                back = backs[3];
                // A check reply also replaces longAddress with the long address that the database
                // maps to the reported address under the replying MAC.
                if (back.startsWith("check#tp_zigbee#")) { //回执
                    String temp = back.split("#")[2];  //温度
                    String hum = back.split("#")[3];   //湿度
                    String lightAddress = back.split("#")[4];   //长地址

                    float temper = Float.parseFloat(temp);
                    float humi = Float.parseFloat(hum);

                    // 更新长地址
                    longAddress = DeviceNodeDao.findDeviceLongAddress(this, backs[1], lightAddress);

                    // Values pass through float, then double, then text: 25.34 and 60.5 become
                    // "25.3" and "60.5".
                    DecimalFormat df = new DecimalFormat("######0.0");
                    nowTemp = df.format((Double.parseDouble(temper + "")));
                    nowHum = df.format(Double.parseDouble(humi + ""));
                    //进行绘制

                    Message msg1 = Message.obtain();
                    msg1.what = 1;
                    handler.sendMessage(msg1);
                } else if (back.startsWith("operate#removeNode")) { //操作成功的返回包
                    // Only a reply echoing this node's own short and long addresses counts as
                    // success; any other removeNode reply shows the failure toast.
                    if (back.startsWith("operate#removeNode#" + dnm.getNodeShortAdress() + "#" + dnm.getNodeLongAdress())) {
                        // After a 3 s delay, the local records are removed and the screen closes.
                        // This runs on the Handler's thread.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Deletes the node row and any shortcuts bound to it, both keyed
                                // by device mac and node long address. The shortcut filter escapes
                                // both values as SQL literals.
                                DeviceNodeDao.deleteDeviceNodeByMacAndNodeLongAdress(FoxHumitureActivity.this, mac, longAddress);
                                String zigbeeDelWhereName = "deviceMac=" + DatabaseUtils.sqlEscapeString(String.valueOf(mac))
                                        + " and pluginMac=" + DatabaseUtils.sqlEscapeString(String.valueOf(longAddress));
                                ShortcutDao.deleteShortcutByWhere(FoxHumitureActivity.this, zigbeeDelWhereName);
                                EventBus.getDefault().postSticky(new AddFoxNodeEvent(mac,"foxconn"));
                                if (dDialog != null) {
                                    dDialog.dismiss();
                                }
                                finish();
                            }
                        }, 3000);
                    } else {
                        // The delete progress dialog is left running here and ends through its own
                        // timeout.
                        Toast.makeText(this, getResources().getString(R.string.deletion_fails_1266), Toast.LENGTH_LONG).show();
                    }
                }
                return false;
            }


            // Codes below: 104 version reply, 323 send check, 1 redraw indoor values, 102 success.
            // Any exception in these branches, including parse errors, is caught and printed at
            // the end.
            switch (msg.what) {
                case 104:
                    // The fourth %-field holds "soft#hard"; with fewer than two #-parts both
                    // versions are set to empty, yet the lookup still counts as done.
                    String[] commandArray = ((String) msg.obj).split("%")[3].split("#");
                    if (commandArray.length > 1) {
                        softV = commandArray[0];
                        hardV = commandArray[1];
                    } else {
                        softV = "";
                        hardV = "";
                    }

                    isGetVersionOk = true;
                    break;

                case 323:  //查询当前属性指令
                    // Query layout: wan_phone%phoneMac%pwd%check#tp_zigbee#short%zigbee, sent to
                    // mac@XMPP server. The answer comes back as a %zigbeeack text.
                    String command = "wan_phone%" + phoneMac + "%" + pwd
                            + "%check#tp_zigbee#" + dnm.getNodeShortAdress() + "%zigbee";
                    String xmp = mac + "@" + CommonMap.XMPPSERVERADDRESS;
                    Smart2Thread smart2Thread = new Smart2Thread(command, xmp, FoxHumitureActivity.this, phoneMac, handler, dm, "",minaHandler);
                    smart2Thread.start();

                    break;
                case 1: //刷新温湿度显示
                    // Formats the temperature to one decimal with a degree sign, then applies
                    // DataUtil.shiftTemperature to the label text.
                    DecimalFormat df = new DecimalFormat("######0.0");
                    String temp = df.format(Double.parseDouble(nowTemp)) + "°";
                    now_temp.setText(DataUtil.shiftTemperature(FoxHumitureActivity.this, temp));
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // The humidity ring is animated on a separate thread, one step per 10
                            // ms sleep.
                            int roatTimes = 10;
                            float progress = 0;
                            float temp = Float.parseFloat(FoxHumitureActivity.this.nowHum);
                            float coTemp = 1;
                            if (isDrawOK) {
                                // Progress rises in steps of 1 and then takes the remaining
                                // fraction in one step. For 60.5: 1, 2, …, 60, then 60.5, where
                                // the loop breaks. A humidity of 0 stops after one setProgress(0).
                                while (progress <= temp) {
                                    if (temp - progress < 1) {
                                        progress += temp - progress;
                                    } else {
                                        progress += coTemp;
                                    }
                                    now_hum.setProgress(progress);
                                    if (progress >= temp) {
                                        break;
                                    }
                                    try {
                                        Thread.sleep(roatTimes);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                isDrawOK = false;
                            }

                        }
                    }).start();
                    break;
                // Message 102 posts a sticky AddFoxNodeEvent for this device and shows a success
                // toast.
                case 102:
                    EventBus.getDefault().postSticky(new AddFoxNodeEvent(mac,"foxconn"));
                    ToastUtils.showShort(this, getResources().getString(R.string.setSuccess));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void receiveMsg(Object message) {
        // Every incoming reply goes through doBack, so only zigbee acknowledgements reach the
        // Handler.
        doBack("" + message);
    }

    private void doBack(String back) {
        // Other texts are dropped. Matching texts are sent as code 2 so they are parsed on the
        // Handler's thread.
        if (back.endsWith("%zigbeeack")) {
            Message msg1 = Message.obtain();
            msg1.what = 2;
            msg1.obj = back;
            handler.sendMessage(msg1);
        }
    }

    //页面回调返回的onActivityResult()
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from the city picker: the chosen name is shown at once, and location()
        // repeats the weather lookup.
        if(resultCode == 1){
            Bundle extras = data.getExtras();
            String cityName = extras.getString("cityName");
            fox_local_txt.setText(cityName);
            // location() uses the saved weatherLocal value when one exists, and starts device
            // location only when none is stored.
            location();
        }
    }

    /**
     * 数据返回
     */
    private void doFinish(){
        // Returns the outdoor values to the caller with result code 3, replacing a missing
        // temperature or humidity with a fixed placeholder string.
        Bundle bundle = new Bundle();
        bundle.putString("foxOutTemp",(foxOutTemp!=null && !"".equals(foxOutTemp))?foxOutTemp:"\u2014 \u2014");
        bundle.putString("foxOutHum",(foxOutHum!=null && !"".equals(foxOutHum))?foxOutHum:"\u2014 \u2014");
        // PM2.5 is returned only when humidity is known; otherwise 0 is sent.
        bundle.putInt("foxOutpm2_5",(foxOutHum!=null && !"".equals(foxOutHum))?foxOutpm2_5:0);

        Intent i = new Intent();
        i.putExtras(bundle);
        // Must run before finish(), because the result is delivered when the activity finishes.
        setResult(3,i);
    }
    @Override

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back sets the result and finishes, then still passes the key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) // 按下的如果是BACK
        {
            doFinish();
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the node so the title reflects a rename done in RenameDialog or elsewhere.
        dnm = DeviceNodeDao.findDeviceNodeByLongAddress(FoxHumitureActivity.this, mac, longAddress);

        //看是否需要重新获取版本
        checkDeviceVersion();

        // Without a node row, a generic title string is shown instead.
        if (dnm != null) {
            commonheadertitle.setText("" + dnm.getNodeName());
        } else {
            commonheadertitle.setText(getResources().getString(R.string.huni_node_163));
        }


    }

    private SuperProgressDialog dDialog;
    private SuperProgressDialog myDialog;

    /**
     * @Description: 进行定位
     * @return: void
     */
    private void location() {
        // A saved city name means no location fix is needed; the weather URL is built from the
        // name, and a build failure leaves the URL null.
        String local = LocalInfoUtil.getValueFromSP(this, "weather", "weatherLocal");
        if(local!=null && !"".equals(local)){
            String weatherURL = null;
            try {
                weatherURL = WebWeatherUtil.buildUrlByArea(local);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.logMsg(this, "=============weatherURL===" + weatherURL);
            new GetWeatherThead(weatherURL).start();
        }else{
            // 定位SDK
            mLocClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
            // The listener stops the client after its first callback, so only one fix is used,
            // even though the scan span asks for updates every 5000 ms.
            mLocClient.registerLocationListener(myListener); // 注册监听函数

            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);// 打开gps
            option.setCoorType("bd09ll"); // 设置坐标类型
            // Coordinates are requested as bd09ll, and buildUrlByCoordinate receives them as
            // longitude, latitude.
            option.setScanSpan(5000);
            mLocClient.setLocOption(option);
            mLocClient.start();
        }
    }

    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {

            // locData is built but not used further; only the raw longitude and latitude are kept.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();

            System.out.println(location.getLongitude() + "-!-!-"+location.getLatitude());
            // The coordinates are written on the callback's thread and read later by message 123
            // on the Handler.
            longitude = location.getLongitude();
            latitude = location.getLatitude();
            Message msg = Message.obtain();
            msg.what = 123;
            handler.sendMessage(msg);
            // Stopping here keeps the lookup to a single fix per location() call.
            mLocClient.stop();
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mLocClient exists only if location() took the device-location branch.
        if (mLocClient != null && mLocClient.isStarted())
            mLocClient.stop();
        // Prevents a late 323 message after the activity is destroyed.
        if(checkValTimer!=null){
            checkValTimer.cancel();
        }

    }


    //查询获取天气数据
    private class GetWeatherThead extends Thread{
        /**
         * URL to fetch; it may be null when buildUrlByArea threw.
         */
        private String weatherURL;
        GetWeatherThead(String weatherURL){
            this.weatherURL = weatherURL;
        }

        @Override
        public void run() {
            // Blocking HTTP GET, so this class must run on its own thread and not on the UI
            // thread.
            String weatherResult = HttpUtil.getRequest(weatherURL);
            LogUtil.logMsg(FoxHumitureActivity.this, "=============weatherResult===" + weatherResult);
            try {
                JSONObject jsonObject = new JSONObject(weatherResult);
                // Only result code 0 is parsed. A null or non-JSON result throws, and the catch
                // below only prints it, leaving the outdoor fields unchanged.
                int showapiResCode = jsonObject.getInt("showapi_res_code");
                if (showapiResCode == 0) {
                    // The fields read are body.cityInfo.c3 for the city, body.now.sd for humidity,
                    // body.now.temperature and body.now.aqiDetail.pm2_5.
                    JSONObject showapi_res_body = jsonObject.getJSONObject("showapi_res_body");
                    //根据查询到的城市信息
                    JSONObject cityInfo = showapi_res_body.getJSONObject("cityInfo");
                    JSONObject now = showapi_res_body.getJSONObject("now");
                    String sd = now.getString("sd");
                    String temperature = now.getString("temperature");
                    String city2 = cityInfo.getString("c3");
                    city = city2;
                    String temperatureTime = now.getString("temperature_time");

                    JSONObject aqiDetail = now.getJSONObject("aqiDetail");
                    int pm2_5 = aqiDetail.getInt("pm2_5");

                    foxOutpm2_5 = pm2_5;
                    // The Celsius sign is appended here; message 133 then passes the text through
                    // shiftTemperature for display.
                    foxOutTemp = (temperature+"℃");
                    foxOutHum = sd;

                    // The UI update is handed to the Handler because this code runs on a
                    // background thread.
                    Message msg = Message.obtain();
                    msg.what = 133;
                    handler.sendMessage(msg);

                } else {
                    // On a non-zero code, the city becomes the localized failure text and no
                    // message is sent, so the outdoor labels keep their old values.
                    city = FoxHumitureActivity.this.getResources().getString(R.string.location_failure_1246);
                    LogUtil.logMsg(FoxHumitureActivity.this, "获取天气失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created in initData only when both device and node rows exist; used for version requests
     * (type 4).
     */
    private MinaService minaService;
    private MinaHandler minaHandler;


    private void setPM25China(int pmVal) {

        // Maps PM2.5 to a rating: below 50, 50–99, 100–149, 150–199, 200–299, and 300 or more. For
        // example, 120 selects the slight-pollution text and a negative value selects the first
        // band.
        if (pmVal < 50) {
            pm_china_txt.setText(getResources().getString(R.string.fine_pollution));
        } else if (pmVal >= 50 && pmVal < 100) {
            pm_china_txt.setText(getResources().getString(R.string.good_pollution));
        }
        else if (pmVal >= 		100 && pmVal < 150) {
            pm_china_txt.setText(getResources().getString(R.string.slight_pollution_196));
        }

        else if (pmVal >= 		150 && pmVal < 200) {
            pm_china_txt.setText(getResources().getString(R.string.moderate_pollution_197));
        }
        else if (pmVal >= 		200 && pmVal < 300) {
            pm_china_txt.setText(getResources().getString(R.string.heavy_pollution_198));
        }

        else {
            pm_china_txt.setText(getResources().getString(R.string.serious_pollution));
        }

    }

}
