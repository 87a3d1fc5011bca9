/*
 * Drives the first step of pairing a device: it shows a per-type picture and title, then sends the
 * user on to the next configuration screen. The "devicetype" extra picks the images, the texts,
 * which of two button panels is shown, and the product code used in the shop link. While the
 * screen is in the foreground, a background thread swaps the two images in list once per second.
 * Each swap is posted through handler, so the view is only touched on the main thread. Before any
 * step that reads the connected Wi-Fi, isGetWiFiSSIDSuccess makes sure location is on. The
 * onResume and onPause pair starts and stops the thread and dismisses the location dialog.
 */
package com.brilavel.smartknorns.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.config.model.APConfig;
import com.brilavel.smartknorns.activity.config.model.devices.ColorLightDevice;
import com.brilavel.smartknorns.activity.config.model.devices.K2Device;
import com.brilavel.smartknorns.activity.config.model.devices.KLightDevice;
import com.brilavel.smartknorns.activity.config.ui.activity.ConfigChooseWiFiActivity;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.component.CommonHeaderView;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A RootActivity that handles every button click itself through the shared onClick switch; only
 * the klight/kbulb header buttons and the dynamically shown buttons get their own listeners.
 */
public class ConfigHelpActivity extends RootActivity implements View.OnClickListener {
    /**
     * Set from the "devicetype" extra in onCreate; every layout branch, the image frames and the
     * shop product code are chosen by exact string match on it.
     */
    String deviceType = "";
    private TextView mini_title;
    private ImageView mini_config_help;
    private ImageButton config_help2;
    private TextView how_buy_txt;
    private TextView help;
    private TextView doorbell_config_question;
    private TextView light_txt;
    private TextView mini_config_title11;
    private TextView mini_config_title12;
    private ImageView mini_config_cancel;
    private ImageView mini_config_next;
    private ImageView mini_config_next2;
    private ImageView mini_config_light1;
    private ImageView mini_config_k2;
    private TextView klight_blue_txt;
    private TextView klight_white_txt;
    private LinearLayout config_klight;
    private RelativeLayout config;
    private RelativeLayout wifi_rl;
    private ImageButton back;
    private ImageView img;
    private CommonHeaderView commonheaderview;
    private ImageView lightView;
    /**
     * Read from shared preferences in onCreate and put unchanged into the shop URL as the userId
     * parameter.
     */
    private String userid = "";
    /**
     * True while the Wi-Fi instruction panel (wifi_rl) replaces the config panel; the header back
     * button reads it to decide between going back to the config panel and finishing.
     */
    private Boolean flag = false;
    /**
     * Created on the main thread, so flashLight's messages are handled on the UI thread, where
     * views may be changed.
     */
    private Handler handler;
    /**
     * Volatile so the flashLight thread sees the stop request made by onPause on the main thread.
     */
    private volatile boolean isStop;
    /**
     * Holds the two drawable ids that flashLight alternates; index 0 matches the image onCreate
     * shows first, and the list is left empty for types initData does not list.
     */
    private List<Integer> list = new ArrayList<Integer>();
    /**
     * At most one running thread; onPause clears it so the next onResume starts a fresh one.
     */
    private flashLight flashLight;
    /**
     * Kept so onPause can dismiss the location prompt and it does not outlive the visible screen.
     */
    private AlertDialog gpsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Handler() constructor binds to the calling thread's looper, here the main thread,
        // before any view is looked up; messages only arrive once flashLight starts in onResume,
        // after all views below are assigned.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // arg2 == 1 marks a frame-change message, and arg1 carries the drawable id to
                // show.
                if (msg.arg2 == 1) {
                    // kbulb draws its frames in img, inside the klight panel; every other type
                    // uses the background of lightView in the config panel.
                    if ("kbulb".equals(deviceType)) {
                        img.setImageResource(msg.arg1);//更换图标
                    } else {
                        lightView.setBackgroundResource(msg.arg1);//更换图标
                    }

                }
            }
        };
        userid = LocalInfoUtil.getValueFromSP(this, "userinfo", "userid");
        setContentView(R.layout.config_firstpage);
        StatusBarUtil.setColor(this, getResources().getColor(xm.com.xmuilibrary.R.color.white), 77);
        // Every branch below calls equals on this value, and it is also used as the key for
        // initData and getDeviceType.
        deviceType = getIntent().getStringExtra("devicetype");
        mini_title = (TextView) this.findViewById(R.id.mini_config_title);
        mini_config_help = (ImageView) this.findViewById(R.id.mini_config_help);
        how_buy_txt = (TextView) this.findViewById(R.id.how_buy_txt);
        light_txt = (TextView) this.findViewById(R.id.light_txt);
        mini_config_title11 = (TextView) this.findViewById(R.id.mini_config_title11);
        mini_config_title12 = (TextView) this.findViewById(R.id.mini_config_title12);
        mini_config_cancel = (ImageView) this.findViewById(R.id.mini_config_cancel);
        mini_config_next = (ImageView) this.findViewById(R.id.mini_config_next);
        mini_config_next2 = (ImageView) this.findViewById(R.id.mini_config_next2);
        mini_config_light1 = (ImageView) this.findViewById(R.id.mini_config_light1);
        mini_config_k2 = (ImageView) this.findViewById(R.id.mini_config_k2);
        img = (ImageView) this.findViewById(R.id.img);
        config = (RelativeLayout) this.findViewById(R.id.config);
        config_klight = (LinearLayout) this.findViewById(R.id.config_klight);
        back = (ImageButton) this.findViewById(R.id.back);
        config_help2 = (ImageButton) this.findViewById(R.id.config_help2);
        help = (TextView) this.findViewById(R.id.help);
        commonheaderview = (CommonHeaderView) this.findViewById(R.id.commonheaderview);
        doorbell_config_question = (TextView) this.findViewById(R.id.doorbell_config_question);

        wifi_rl = (RelativeLayout) this.findViewById(R.id.wifi_rl);
        klight_blue_txt = (TextView) this.findViewById(R.id.klight_blue_txt);
        klight_white_txt = (TextView) this.findViewById(R.id.klight_white_txt);
        // initData must run after deviceType is set, because it chooses the frame pair from it.
        initData();
        mini_config_help.setOnClickListener(this);
        how_buy_txt.setOnClickListener(this);
        mini_config_cancel.setOnClickListener(this);
        mini_config_next.setOnClickListener(this);
        mini_config_next2.setOnClickListener(this);
        klight_blue_txt.setOnClickListener(this);
        klight_white_txt.setOnClickListener(this);
        help.setOnClickListener(this);
        doorbell_config_question.setOnClickListener(this);
        // lightView is looked up here, after initData and the listeners, but before the type
        // branches that set its first image.
        lightView = (ImageView) this.findViewById(R.id.mini_config_light);
        // Each branch sets the title, the intro text and the first image, which matches list index
        // 0 from initData, and most of them hide the second next button. Types not listed keep the
        // layout defaults.
        if (deviceType.equals("mini")) {
            how_buy_txt.setVisibility(View.VISIBLE);
            lightView.setBackgroundResource(R.drawable.mini_config_light);
            mini_config_next2.setVisibility(View.GONE);
        } else if (deviceType.equals("k2")) {
            mini_title.setText(getResources().getString(R.string.confirm_k2_powered_1187));
            lightView.setBackgroundResource(R.drawable.configure_k2);
            how_buy_txt.setVisibility(View.VISIBLE);
            mini_config_next2.setVisibility(View.GONE);
        } else if (deviceType.equals("k2pro")) {
            mini_title.setText(getResources().getString(R.string.confirm_k2_pro_powered_1188));
            lightView.setBackgroundResource(R.drawable.k2pro_config_light);
            how_buy_txt.setVisibility(View.VISIBLE);
            mini_config_next2.setVisibility(View.GONE);
        } else if (deviceType.equals("mul_device")) {
            mini_title.setText(getResources().getString(R.string.confirm_k_extension_powered_1189));
            lightView.setBackgroundResource(R.drawable.config_mul_light);
            how_buy_txt.setVisibility(View.VISIBLE);
            mini_config_next2.setVisibility(View.GONE);
        } else if (deviceType.equals("mic_mul_device")) {
            mini_title.setText(getResources().getString(R.string.confirm_k_micro_extension_powered_1190));
            light_txt.setText(getResources().getString(R.string.configuration_intro));
            lightView.setBackgroundResource(R.drawable.config_mic_mul_light);
            how_buy_txt.setVisibility(View.VISIBLE);
            mini_config_next2.setVisibility(View.GONE);
        } else if (deviceType.equals("k1")) {
            mini_title.setText(getResources().getString(R.string.confirm_k1_powered_1191));
            lightView.setBackgroundResource(R.drawable.k1_config_light);
            how_buy_txt.setVisibility(View.VISIBLE);
            mini_config_next2.setVisibility(View.GONE);
        } else if (deviceType.equals("fox")) {
            mini_title.setText(getResources().getString(R.string.confirm_k_gateway_powered_1192));
            lightView.setBackgroundResource(R.drawable.config_fox_light);
            how_buy_txt.setVisibility(View.VISIBLE);
            mini_config_next2.setVisibility(View.GONE);
        } else if (deviceType.equals("povos_1")) {
            mini_title.setText(getResources().getString(R.string.humidifier_configuration_text));
            light_txt.setText(getResources().getString(R.string.configuration_intro));
            lightView.setBackgroundResource(R.drawable.humidifier);
            how_buy_txt.setVisibility(View.VISIBLE);
            mini_config_next2.setVisibility(View.GONE);
        } else if (deviceType.equals("povos_2")) {
            mini_title.setText(getResources().getString(R.string.humidifier_configuration_text));
            light_txt.setText(getResources().getString(R.string.configuration_intro));
            lightView.setBackgroundResource(R.drawable.humidifier);
            how_buy_txt.setVisibility(View.VISIBLE);
            mini_config_next2.setVisibility(View.GONE);
        } else if (deviceType.equals("povos_3")) {
            mini_title.setText(getResources().getString(R.string.humidifier_configuration_text));
            light_txt.setText(getResources().getString(R.string.configuration_intro));
            lightView.setBackgroundResource(R.drawable.humidifier);
            how_buy_txt.setVisibility(View.VISIBLE);
            mini_config_next2.setVisibility(View.GONE);
        } else if (deviceType.equals("snj")) {
            mini_title.setText(getResources().getString(R.string.snj_configuration_text));
            light_txt.setText(getResources().getString(R.string.configuration_intro2));
            how_buy_txt.setVisibility(View.VISIBLE);
            mini_config_next2.setVisibility(View.GONE);
        } else if (deviceType.equals("doorbell")) {
            mini_title.setText(getResources().getString(R.string.doorbell_config));
            light_txt.setText(getResources().getString(R.string.doorbell_config_intro));
            lightView.setBackgroundResource(R.drawable.doorbell_config);
            doorbell_config_question.setVisibility(View.GONE);
            how_buy_txt.setVisibility(View.VISIBLE);
        } else if (deviceType.equals("bottle")) {
            mini_title.setText(getResources().getString(R.string.bottle_config));
            light_txt.setText(getResources().getString(R.string.doorbell_config_intro));
            mini_config_next2.setVisibility(View.GONE);
            lightView.setBackgroundResource(R.drawable.bottle_config);
            how_buy_txt.setVisibility(View.VISIBLE);
        }

        // klight and kbulb use the separate config_klight panel with its own back and help
        // buttons, and the shared header is hidden. Every other type shows the config panel.
        if (deviceType.equals("klight") || deviceType.equals("kbulb")) {
            config.setVisibility(View.GONE);
            wifi_rl.setVisibility(View.GONE);
            config_klight.setVisibility(View.VISIBLE);
            how_buy_txt.setVisibility(View.VISIBLE);
            commonheaderview.setVisibility(View.GONE);

            config_help2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DataUtil.openWeb(ConfigHelpActivity.this, getResources().getString(R.string.url_config_klight));
                }
            });
            back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            //KBulb配网按钮文案修改
            if (deviceType.equals("kbulb")) {
                // For kbulb the two panel buttons only get new labels; their click routing still
                // goes through klight_blue_txt and klight_white_txt in onClick.
                klight_blue_txt.setText(R.string.k2_light_configuration_button1);
                klight_white_txt.setText(R.string.k2_light_configuration_button2);
            }

        } else {
            // The Wi-Fi panel and header start hidden; the mini_config_next2 path in onClick shows
            // them later.
            config.setVisibility(View.VISIBLE);
            config_klight.setVisibility(View.GONE);
            wifi_rl.setVisibility(View.GONE);
            commonheaderview.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the internal device type to the productId sent to the shop page; for example
     * "mul_device" gives "strip" and all three povos types give "humi".
     */
    private String getDeviceType(String deviceType) {
        if ("mini".equals(deviceType)) {
            return "mini";
        } else if ("k2".equals(deviceType)) {
            return "k2";
        } else if ("k2pro".equals(deviceType)) {
            return "k2pro";
        } else if ("mul_device".equals(deviceType)) {
            return "strip";
        } else if ("mic_mul_device".equals(deviceType)) {
            return "mstrip";
        } else if ("k1".equals(deviceType)) {
            return "k1";
        } else if ("fox".equals(deviceType)) {
            return "foxconn";
        } else if ("povos_1".equals(deviceType)) {
            return "humi";
        } else if ("povos_2".equals(deviceType)) {
            return "humi";
        } else if ("povos_3".equals(deviceType)) {
            return "humi";
        } else if ("doorbell".equals(deviceType)) {
            return "doorbell";
        } else if ("bottle".equals(deviceType)) {
            return "xxysh";
        } else if ("klight".equals(deviceType)) {
            return "klight";
        } else if ("snj".equals(deviceType)) {
            return "xxsn";
        } else if ("plc".equals(deviceType)) {
            return "plc";
        } else if ("kbulb".equals(deviceType)) {
            return "kbulb";
        }
        // Any type not listed, null included, yields an empty productId, so the URL ends in
        // "productId=".
        return "";
    }

    /**
     * Asks LocationManager only about the GPS provider; network-based location being on does not
     * count as enabled here.
     */
    public boolean checkGPSEnable(Activity activity) {
        LocationManager locationManager =
                (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gpsEnable) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gate called before each Wi-Fi step and on every resume. On Android 8.0 (API 26) and later it
     * returns false and shows a prompt while GPS is off; on older versions it always returns true.
     */
    private boolean isGetWiFiSSIDSuccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!checkGPSEnable(this)) {
                // The dialog's positive button opens the system location settings. The negative
                // listener is null, so that button just closes the dialog and the caller has
                // already returned.
                gpsDialog = AlertUtil.showDialog(this, getResources().getString(R.string.config_access_to_location_title),
                        getResources().getString(R.string.config_access_to_location_content),
                        getResources().getString(R.string.config_access_to_location_positive),
                        getResources().getString(R.string.config_access_to_location_negative),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // When the user comes back from settings, onResume runs the gate
                                // again, and the prompt reappears if GPS is still off.
                                startActivityForResult(intent, 0);
                            }
                        },
                        null);
                // Callers return without navigating when this is false, so the user must tap the
                // button again after enabling location.
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Every branch that leaves this screen calls finish, so the back stack does not keep this
        // help page.
        switch (v.getId()) {
            case R.id.how_buy_txt:
            case R.id.help:
                // For example, userid "42" and deviceType "fox" give url_buy_mall followed by
                // "userId=42&productId=foxconn"; the string resource has to end where a query
                // parameter can follow.
                String url = getResources().getString(R.string.url_buy_mall) + "userId="
                        + userid + "&" + "productId=" + getDeviceType(deviceType);
                Log.d("how_buy_txt", "how_buy_txt = " + url);
                DataUtil.openWeb(this, url);
                break;
            case R.id.mini_config_help:
                DataUtil.openWeb(this, this.getString(R.string.config_help));
                break;
            case R.id.mini_config_cancel:
                this.finish();
                break;
            // The blue klight button shares this path, so klight and kbulb go to
            // DeviceConfigureNewActivity when Wi-Fi is connected.
            case R.id.mini_config_next:
            case R.id.klight_blue_txt:
                // If location is off, nothing happens beyond the prompt, and this screen stays
                // open.
                if (!isGetWiFiSSIDSuccess()) {
                    return;
                }
                // A phone not on Wi-Fi is sent to ConfigHelp2Activity with the same device type,
                // not to configuration.
                if (NetUtil.isWifiConnected(this)) {
                    // Only k2 uses the device-object flow: a K2Device set to AP configuration is
                    // passed as the "device" extra to the Wi-Fi chooser.
                    if ("k2".equals(deviceType)) {
                        Intent i = new Intent(ConfigHelpActivity.this, ConfigChooseWiFiActivity.class);
                        K2Device device = new K2Device();
                        APConfig apConfig = new APConfig();
                        device.setConfigMethod(apConfig);
                        i.putExtra("device", device);
                        ConfigHelpActivity.this.startActivity(i);
                    } else {
                        // Every other type passes just its type string under "devicetype".
                        Bundle bundle3 = new Bundle();
                        bundle3.putString("devicetype", deviceType);
                        Intent i = new Intent(ConfigHelpActivity.this, DeviceConfigureNewActivity.class);
                        i.putExtras(bundle3);
                        ConfigHelpActivity.this.startActivity(i);
                    }
                    finish();
                } else {
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("devicetype", deviceType);
                    Intent b = new Intent(ConfigHelpActivity.this, ConfigHelp2Activity.class);
                    b.putExtras(bundle2);
                    startActivity(b);
                    finish();
                }
                break;

            // This button stays visible for doorbell and for types no onCreate branch hides it
            // for; klight and kbulb show a different panel.
            case R.id.mini_config_next2:
                if (!isGetWiFiSSIDSuccess()) {
                    return;
                }
                if (NetUtil.isWifiConnected(this)) {
                    // flag is set before the panel swap so that the header back button returns to
                    // the config panel instead of closing the screen.
                    flag = true;
                    System.out.println("connection==" + NetUtil.isWifiConnected(this));
                    config.setVisibility(View.GONE);
                    wifi_rl.setVisibility(View.VISIBLE);
                    commonheaderview.setVisibility(View.VISIBLE);

                    commonheaderview.setVisibility(View.VISIBLE);
                    // initCommonHeader runs before the inherited header fields below are used.
                    initCommonHeader();
                    commonheadertitle.setText(getResources().getString(R.string.k2_configuration));
                    commen_top_bar.setBackgroundResource(R.color.bamboo_green);
                    commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // The first back press restores the config panel and clears flag; a
                            // second one finishes the activity.
                            if (flag) {
                                config.setVisibility(View.VISIBLE);
                                wifi_rl.setVisibility(View.GONE);
                                commonheaderview.setVisibility(View.VISIBLE);
                                flag = false;
                            } else {
                                finish();
                            }
                        }
                    });
                    commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
                    commonheaderrightbtn.setVisibility(View.GONE);

                    mini_config_k2.setVisibility(View.VISIBLE);
                    mini_config_light1.setVisibility(View.INVISIBLE);
                    mini_config_title11.setVisibility(View.GONE);
                    mini_config_title12.setVisibility(View.VISIBLE);
                    // The listener is set each time this path runs. The next screen gets the fixed
                    // type "klight_ap" and not this screen's device type.
                    Button mSelectWifi = (Button) findViewById(R.id.alreadyConenction);
                    mSelectWifi.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("devicetype", "klight_ap");
                            Intent intent = new Intent(ConfigHelpActivity.this, FengWifiListActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                        }
                    });

                } else {
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("devicetype", deviceType);
                    Intent b = new Intent(ConfigHelpActivity.this, ConfigHelp2Activity.class);
                    b.putExtras(bundle2);
                    startActivity(b);
                    finish();
                }
                break;
            // The same Wi-Fi connection check as the blue button is not made here; only the
            // location gate applies.
            case R.id.klight_white_txt:

                if (!isGetWiFiSSIDSuccess()) {
                    return;
                }
                // kbulb sends a KLightDevice and klight sends a ColorLightDevice, both set to AP
                // configuration, to the Wi-Fi chooser.
                if ("kbulb".equals(deviceType)) {
                    Intent i = new Intent(ConfigHelpActivity.this, ConfigChooseWiFiActivity.class);
                    KLightDevice device = new KLightDevice();
                    APConfig apConfig = new APConfig();
                    device.setConfigMethod(apConfig);
                    i.putExtra("device", device);
                    ConfigHelpActivity.this.startActivity(i);
                    finish();
                } else {
                    // break leaves the switch at once, so the SSID check below runs only for types
                    // other than klight and kbulb.
                    if ("klight".equals(deviceType)) {
                        Intent i = new Intent(ConfigHelpActivity.this, ConfigChooseWiFiActivity.class);
                        ColorLightDevice device = new ColorLightDevice();
                        APConfig apConfig = new APConfig();
                        device.setConfigMethod(apConfig);
                        i.putExtra("device", device);
                        ConfigHelpActivity.this.startActivity(i);
                        finish();
                        break;
                    }

                    flag = true;
                    String ssid = null;
                    // WifiInfo.getSSID wraps a readable network name in double quotes, which is
                    // why the prefixes below start with a quote character.
                    WifiInfo wifiinfo = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).getConnectionInfo();
                    if (wifiinfo != null) ssid = wifiinfo.getSSID();
                    // If the phone is already joined to a KK-LIGHT_ or KK-BULB_ network, the
                    // instruction panel is skipped and configuration starts directly with that
                    // SSID.
                    if (ssid != null && (ssid.startsWith("\"KK-LIGHT_") || ssid.startsWith("\"KK-BULB_"))) {
                        Bundle bundle = new Bundle();
                        bundle.putString("devicetype", "klight_ap");
                        bundle.putString("wifi", ssid);
                        // The quoted SSID is passed on unchanged under the "wifi" key.
                        Intent intent = new Intent(ConfigHelpActivity.this, DeviceConfigureNewActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();

                        break;
                    }
                    // Otherwise both setup panels are hidden and the Wi-Fi instructions are shown;
                    // the header stays as onCreate left it.
                    config.setVisibility(View.GONE);
                    config_klight.setVisibility(View.GONE);
                    wifi_rl.setVisibility(View.VISIBLE);
                    if ("kbulb".equals(deviceType)) {
                        mini_config_title11.setText(getResources().getString(R.string.connect_to_kk_bulb));
                        mini_config_light1.setBackgroundResource(R.drawable.k2_light_ap);
                    }

                    // Same routing as in the mini_config_next2 path: the FengWifiListActivity list
                    // opens with type "klight_ap".
                    Button mSelectWifi = (Button) findViewById(R.id.alreadyConenction);
                    mSelectWifi.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("devicetype", "klight_ap");
                            Intent intent = new Intent(ConfigHelpActivity.this, FengWifiListActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Fills list with exactly two frames, or none: for example "k1" gives k1_config_light then
     * k1_config_unlight. klight and unlisted types stay empty, so onResume starts no flash thread
     * for them.
     */
    private void initData() {
        // Replaces the list built at field initialisation, so a second call cannot add frames
        // twice.
        list = new ArrayList<Integer>();
        if (deviceType.equals("mini")) {
            list.add(R.drawable.mini_config_light);
            list.add(R.drawable.mini_config_unlight);
        } else if (deviceType.equals("k2")) {
            list.add(R.drawable.configure_k2);
            list.add(R.drawable.configure_k22);
        } else if (deviceType.equals("k1")) {
            list.add(R.drawable.k1_config_light);
            list.add(R.drawable.k1_config_unlight);
        } else if (deviceType.equals("k2pro")) {
            list.add(R.drawable.k2pro_config_light);
            list.add(R.drawable.k2pro_config_unlight);
        } else if (deviceType.equals("mul_device")) {
            list.add(R.drawable.config_mul_light);
            list.add(R.drawable.config_mul);
        } else if (deviceType.equals("mic_mul_device")) {
            list.add(R.drawable.config_mic_mul_light);
            list.add(R.drawable.config_mic_mul);
        } else if (deviceType.equals("fox")) {
            list.add(R.drawable.config_fox_light);
            list.add(R.drawable.config_fox_unlight);
        } else if (deviceType.equals("povos_1")) {
            list.add(R.drawable.humidifier);
            list.add(R.drawable.humidifier_light);
        } else if (deviceType.equals("povos_2")) {
            list.add(R.drawable.humidifier);
            list.add(R.drawable.humidifier_light);
        } else if (deviceType.equals("povos_3")) {
            list.add(R.drawable.humidifier);
            list.add(R.drawable.humidifier_light);
        } else if (deviceType.equals("snj")) {
            list.add(R.drawable.config_snj);
            list.add(R.drawable.config_snj1);
        } else if (deviceType.equals("doorbell")) {
            list.add(R.drawable.doorbell_config);
            list.add(R.drawable.doorbell_config2);
        } else if (deviceType.equals("bottle")) {
            list.add(R.drawable.bottle_config);
            list.add(R.drawable.bottle_config2);
        } else if (deviceType.equals("kbulb")) {
            // kbulb gets the same drawable twice, so its thread runs but the image does not
            // visibly change.
            list.add(R.drawable.k2_light_config2);
            list.add(R.drawable.k2_light_config2);
        }
    }

    /**
     * Runs after onCreate and on every return to the screen, including coming back from location
     * settings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The return value is ignored; the call only raises the location prompt again while GPS is
        // off.
        isGetWiFiSSIDSuccess();
        // isStop must be cleared before the thread starts, or its loop condition would end it at
        // once.
        isStop = false;
        // Types with no frames in list, such as klight, get no flash thread.
        if (!"klight".equals(deviceType) && !list.isEmpty()) {
            // The null check keeps a second resume without a pause from starting a second thread.
            if (flashLight == null) {
                flashLight = new flashLight();
                flashLight.start();
            }
        }


    }

    /**
     * Stops the flashing and removes the prompt whenever the screen leaves the foreground,
     * including when another activity is started.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing a dialog that is already closed does nothing, so this also holds after the
        // user has chosen a button.
        if (gpsDialog != null) {
            gpsDialog.dismiss();
        }

        // The flag is set first, so a thread that is not asleep stops at its next loop check.
        isStop = true;
        if (flashLight != null) {
            // Wakes the thread from its one-second sleep, so it ends now instead of after the rest
            // of that second.
            flashLight.interrupt();
            // Dropping the reference lets onResume create a new thread, since a finished Thread
            // cannot be started again.
            flashLight = null;
        }
    }

    /**
     * Left empty: this screen takes no action on XMPP connection changes.
     */
    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {

    }


    // Alternates the two images in list once per second until stopped
    class flashLight extends Thread {
        /**
         * This field shadows the activity's flag and only tracks which of the two frames comes
         * next.
         */
        private boolean flag = true;

        @Override
        public void run() {
            // The loop reads the volatile isStop on every pass, so it stops within one cycle of
            // onPause.
            while (!isStop) {
                if (flag) {
                    Message msg = new Message();
                    // The first frame posted is index 1, since onCreate already shows index 0;
                    // after that the frames alternate 1, 0, 1 at one-second steps.
                    msg.arg1 = list.get(1);
                    msg.arg2 = 1;
                    // The thread never touches views; the handler applies the frame on the main
                    // thread.
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.arg1 = list.get(0);
                    msg.arg2 = 1;

                    handler.sendMessage(msg);
                }
                // An interrupt during the sleep ends up in this catch, and the thread then ends.
                try {
                    // One second between frames, so a full light/unlit cycle takes two seconds.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    break;
                }
                // Toggled only after a full sleep; an interrupted thread leaves before toggling.
                flag = !flag;
            }

        }


    }

    /**
     * Left empty: this screen sets up its header through initCommonHeader, and only on the
     * mini_config_next2 path.
     */
    @Override
    public void initHongMiHeader() {

    }

    /**
     * Left empty: this screen does nothing with intents delivered through the base activity's
     * receiver.
     */
    @Override
    public void doReceive(Intent intent) {

    }
}
