/*
 * Hosts the device network-configuration screen, placing a wireless fragment or a direct fragment
 * in the fragment_content container. onCreate reads the device type from the intent, sets up the
 * header and the help popup, and adds the wireless fragment. On Android P and later it asks for
 * fine location before working out the target Wi-Fi name. currentConfig records which fragment is
 * showing (1 wireless, 2 direct), and the back paths use it to clear that fragment's
 * isStartedConfigure flag before finishing. The activity broadcasts startScan on each resume and
 * stopScan when the user leaves.
 */
package com.brilavel.smartknorns.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.commonutil.BitmapUtil;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.Util_Rotate3DAnimation;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartknorns.fragment.DirectConfigureNewFragment;
import com.brilavel.smartknorns.fragment.WirelessConfigureNewFragment;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

public class DeviceConfigureNewActivity extends SuperBaseActivity {

    /**
     * Root background layout, looked up in onCreate after initPop has run.
     */
    public View mainLayout;

    /**
     * Help menu popup built in initPop; both header right buttons open it below
     * scene_control_menu.
     */
    public PopupWindow pop;

    private ImageButton scene_control_menu;

    private TextView scene_control_menu_edit;

    private TextView scene_control_menu_info;

    /**
     * 1 means the wireless fragment is in the container, 2 the direct one; changeNetConfigure and
     * changeDirectConfigure keep it in step with the fragment they install.
     */
    private int currentConfig = 1;

    /**
     * Taken from the "devicetype" intent extra, so it can be null; every comparison calls equals
     * on a literal, so null simply matches nothing.
     */
    public String devicetype = "";
    /**
     * Keeps the type as launched, because onActivityResult can overwrite devicetype with "ap".
     */
    public String devicetypeCopy = "";

    /**
     * Network name used for AP configuration; getAPWifi replaces this default whenever permission
     * allows.
     */
    public String wifi = "0K_SP3";

    private FrameLayout framelayout;

    private FragmentManager manager;

    private DirectConfigureNewFragment directConfigureFragment;

    private WirelessConfigureNewFragment wirelessConfigureFragment;

    /**
     * Picks the bitmap by API level; only the branch for HONEYCOMB and below applies it, decoding
     * the half-size image and setting it as the layout background.
     */
    public void initBg() {
        LinearLayout mainbglinear = (LinearLayout) findViewById(R.id.deviceconfigure_mainbg);
        Bitmap mBitmap = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            mBitmap = BitmapUtil.makeBitMap(getResources(),
                    R.drawable.mainbg);
        } else {
            mBitmap = BitmapUtil.makeBitMap(getResources(),
                    R.drawable.half_mainbg);
            mainbglinear.setBackgroundDrawable(new BitmapDrawable(getResources(), mBitmap));
        }
    }

    /**
     * 置换Fragment的方法
     *
     * @param fragment 要添加的Fragment
     * @param layout   要添加的Layout
     */
    public void replaceFragment(Fragment fragment, int layout) {
        // manager is only assigned in initFragment, so this works only after onCreate has
        // finished; commit runs the swap asynchronously.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(layout, fragment);
        transaction.commit();
    }

    public void initView() {
        initBg();
    }

    @Override
    protected void onResume() {
        // Sent before super.onResume so scanning restarts each time the screen comes back to the
        // foreground; onUserLeaveHint sends the matching stopScan.
        Intent intentdDoWifi = new Intent();
        intentdDoWifi.putExtra("msgBody", "startScan");
        intentdDoWifi.setAction("norvoro.udpbroadcast");
        sendBroadcast(intentdDoWifi);
        super.onResume();
        // Analytics failures are caught and printed so they cannot break the resume.
        try {
            MobclickAgent.onResume(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onUserLeaveHint() {

        // Same action as in onResume but with "stopScan", so scanning stops when the user sends
        // the activity to the background.
        Intent intentdDoWifi = new Intent();
        intentdDoWifi.putExtra("msgBody", "stopScan");
        intentdDoWifi.setAction("norvoro.udpbroadcast");
        sendBroadcast(intentdDoWifi);
        super.onUserLeaveHint();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deviceconfigure_new);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        super.initCommonHeader();

        Intent intent = getIntent();
        devicetype = intent.getStringExtra("devicetype");
        devicetypeCopy = devicetype;
        initTopBar();
        // The SSID read in getConnectWifiSSID needs fine location on these versions. In the
        // listener both arguments null means granted; a non-null toastMsg shows the denial dialog,
        // whose button closes the screen; any other refusal closes it at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            requestPermissionOnlyOne(Manifest.permission.ACCESS_FINE_LOCATION, new RootActivity.PermissionListener() {
                @Override
                public void onPermissionResult(String permission, String toastMsg) {
                    if (permission == null && toastMsg == null) {
                        getAPWifi();
                    } else {
                        if (toastMsg != null) {
                            showPermissionDeniedDialog(Manifest.permission.ACCESS_FINE_LOCATION, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                        } else {
                            finish();
                        }
                    }
                }
            });
        } else {
            getAPWifi();
        }
        // Both the popup and the fragment are created after initTopBar, which is safe because its
        // listeners only read pop and the fragments when clicked.
        initPop();
        mainLayout = findViewById(R.id.deviceconfigure_mainbg);
        // Must run before any replaceFragment call, since it assigns manager.
        initFragment();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Repeats the permission check and SSID lookup when the activity comes back from being
        // stopped, so the Wi-Fi name reflects the network joined in the meantime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            requestPermissionOnlyOne(Manifest.permission.ACCESS_FINE_LOCATION, new RootActivity.PermissionListener() {
                @Override
                public void onPermissionResult(String permission, String toastMsg) {
                    // 从配置跳回重启走这个方法
                    if (permission == null && toastMsg == null) {
                        getAPWifi();
                    } else {
                        if (toastMsg != null) {
                            showPermissionDeniedDialog(Manifest.permission.ACCESS_FINE_LOCATION, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                        } else {
                            finish();
                        }
                    }
                }
            });
        } else {
            getAPWifi();
        }
    }

    private void initFragment() {
        // add rather than replace is used because the container is empty on first creation;
        // framelayout is kept for the rotation helpers.
        manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        framelayout = (FrameLayout) findViewById(R.id.fragment_content);
        wirelessConfigureFragment = new WirelessConfigureNewFragment();
        transaction.add(R.id.fragment_content, wirelessConfigureFragment);
        transaction.commit();
    }

    private void getAPWifi() {
        // For "klight_ap" the "wifi" extra wins and the connected SSID is the fallback; any other
        // type, for example "ap", gets the fixed default.
        if ("klight_ap".equals(devicetype)) {
            wifi = getIntent().getStringExtra("wifi");
            if (wifi == null) {
                wifi = getConnectWifiSSID();
            }
        } else {
            wifi = "0K_SP3";
        }
    }

    private String getConnectWifiSSID() {
        String strSSID = "";
        try {
            Context mContext = getApplicationContext();
            WifiManager mWifiManager = (WifiManager) mContext
                    .getSystemService(Context.WIFI_SERVICE);
            // getSSID returns UTF-8 names wrapped in quotes, so "\"Home\"" becomes "Home" after
            // the replace; any exception along the way yields "".
            WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
            strSSID = mWifiInfo.getSSID();
            strSSID = strSSID.replace("\"", "");
        } catch (Exception e) {
            e.printStackTrace();
            strSSID = "";
        }
        return strSSID;
    }

    private void initTopBar() {
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the running fragment's flag before closing; directConfigureFragment is
                // only non-null once currentConfig is 2, which changeDirectConfigure sets
                // alongside it.
                if (currentConfig == 1) {
                    wirelessConfigureFragment.isStartedConfigure = false;
                } else {
                    directConfigureFragment.isStartedConfigure = false;
                }
                finish();
            }
        });
        commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_dots_drawable);
        commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // While the wireless fragment reports a started configuration the menu does
                // nothing, even in direct mode, since only the wireless flag is checked.
                if (wirelessConfigureFragment.isStartedConfigure) {
                    return;
                }

                if (pop.isShowing()) {
                    pop.dismiss();
                } else {

                    // 获取控件显示的X坐标
                    DisplayMetrics dplMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dplMetrics);
                    int screenWidth = dplMetrics.widthPixels;
                    // The cast and division bind before the subtraction, so x is screenWidth minus
                    // half the menu width, e.g. 1080 - 300 / 2 = 930 pixels; it is an offset from
                    // the anchor's left edge.
                    int x = screenWidth - (int) getResources().getDimension(R.dimen.scene_control_submenu_width) / 2;

                    pop.showAsDropDown(scene_control_menu, x, (int) getResources().getDimension(R.dimen.scene_control_submenu_y));
                }

            }
        });
        // The right menu button is hidden for both klight device types.
        if ("klight_ap".equals(devicetype) || "klight".equals(devicetype)) {
            commonheaderrightbtn.setVisibility(View.GONE);
        }

        // "ap" and "klight_ap" get the AP title, every other value, null included, the smart
        // configuration title; hongmi_header_title is null unless initHongMiHeader has run.
        if ("ap".equals(devicetype) || "klight_ap".equals(devicetype)) {
            commonheadertitle.setText(getResources().getString(R.string.ap_configuration_257));
            if (hongmi_header_title != null) {
                hongmi_header_title.setText(getResources().getString(R.string.ap_configuration_257));
            }
        } else {
            commonheadertitle.setText(getResources().getString(R.string.smart_configuration_256));
        }

    }

    private void initPop() {
        // 获取点击按钮
        scene_control_menu = (ImageButton) findViewById(R.id.scene_control_menu);

        View popview = getLayoutInflater().inflate(
                R.layout.configure_help_menu, null);
        // 获取控件
        scene_control_menu_edit = (TextView) popview.findViewById(R.id.scene_control_menu_edit);
        scene_control_menu_edit.setText(getResources().getString(R.string.configuration_assistance_260));
        scene_control_menu_edit.setClickable(true);
        scene_control_menu_edit.setFocusable(true);
        scene_control_menu_info = (TextView) popview.findViewById(R.id.scene_control_menu_update);
        scene_control_menu_info.setText(getResources().getString(R.string.configuration_video_tutorial_261));
        scene_control_menu_info.setClickable(true);
        scene_control_menu_info.setFocusable(true);

        // The final true makes the popup focusable; setting a background drawable lets a touch
        // outside close it.
        pop = new PopupWindow(popview, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        // 给控件添加事件
        scene_control_menu_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                // Request code 1; onActivityResult checks only resultCode, so any OK result from
                // here is read.
                Intent sIntent = new Intent(DeviceConfigureNewActivity.this, HelpActivity.class);
                sIntent.putExtra("devicetype", devicetype);
                startActivityForResult(sIntent, 1);
            }
        });
        scene_control_menu_info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                DataUtil.openWeb(DeviceConfigureNewActivity.this, getString(R.string.config_help));
            }
        });
    }

    /**
     * Attached to the first half-turn in applyRotation; its end posts SwapViews to the container's
     * queue, so the fragment swap runs after the animation callback has returned.
     */
    private final class DisplayNextView implements Animation.AnimationListener {

        private final boolean mPosition;
        private final Fragment mfragment;

        private DisplayNextView(boolean position, Fragment fragment) {
            mPosition = position;
            mfragment = fragment;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            framelayout.post(new SwapViews(mPosition, mfragment));
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Installs the new fragment and plays the second half-turn, from -90 degrees to 0 when
     * mPosition is true and from 90 to 0 otherwise, slowing down at the end.
     */
    private final class SwapViews implements Runnable {
        private final boolean mPosition;
        private final Fragment mfragment;

        public SwapViews(boolean position, Fragment fragment) {
            mPosition = position;
            mfragment = fragment;

        }

        public void run() {
            // Centers are read when this runs, so they use the container's laid-out size.
            final float centerX = framelayout.getWidth() / 2.0f;
            final float centerY = framelayout.getHeight() / 2.0f;
            Util_Rotate3DAnimation rotation;
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_content, mfragment);

            if (mPosition) {
                rotation = new Util_Rotate3DAnimation(-90, 0, centerX, centerY, 310.0f, false);
            } else {
                rotation = new Util_Rotate3DAnimation(90, 0, centerX, centerY, 310.0f, false);
            }

            transaction.commit();

            rotation.setDuration(500);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());

            framelayout.startAnimation(rotation);
        }
    }

    /**
     * Plays the first half-turn from start to end around the container center with depth 310,
     * speeding up, and hands off to DisplayNextView; with SwapViews' second half the flip lasts
     * 1000 ms. For a smooth flip, end should match the starting angle that position picks in
     * SwapViews.
     */
    public void applyRotation(boolean position, Fragment fragment, float start,
                              float end) {
        // Find the center of the container
        final float centerX = framelayout.getWidth() / 2.0f;
        final float centerY = framelayout.getHeight() / 2.0f;
        Util_Rotate3DAnimation rotation = new Util_Rotate3DAnimation(start, end,
                centerX, centerY, 310.0f, true);
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView(position, fragment));
        framelayout.startAnimation(rotation);
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent xmppConnectionEvent) {

    }

    @Override
    public void doReceive(Intent intent) {

        if (intent != null) {
            // 操作返回结果
            intent.getStringExtra("isFinishedConfig");

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Clears the active fragment's flag and finishes, yet still hands the key to super and
        // returns its result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentConfig == 1) {
                wirelessConfigureFragment.isStartedConfigure = false;
            } else {
                directConfigureFragment.isStartedConfigure = false;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Assigned only in initHongMiHeader, so they stay null otherwise and callers null-check them.
     */
    private TextView hongmi_header_title;
    private ImageButton hongmi_header_rightbtn;

    @Override
    public void initHongMiHeader() {
        hongmi_header_title = (TextView) findViewById(R.id.hongmi_header_title);
        hongmi_header_title.setText(getResources().getString(R.string.wificonfiguretxt));
        hongmi_header_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageButton headerbackbtn = (ImageButton) findViewById(R.id.hongmi_header_back);
        // Finishes on the first touch event of any kind and consumes it, so no click is ever
        // delivered.
        headerbackbtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                finish();
                return true;
            }
        });
        hongmi_header_rightbtn = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
        hongmi_header_rightbtn.setImageResource(R.drawable.device_detail_more);
        hongmi_header_rightbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the popup only in wireless mode and only while configuration has not
                // started; unlike the common header button it does not toggle an open popup
                // closed.
                if (currentConfig == 1) {
                    if (wirelessConfigureFragment.isStartedConfigure) {
                        return;
                    }

                    // 获取控件显示的X坐标
                    DisplayMetrics dplMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dplMetrics);
                    int screenWidth = dplMetrics.widthPixels;
                    int x = screenWidth - (int) getResources().getDimension(R.dimen.scene_control_submenu_width) / 2;

                    pop.showAsDropDown(scene_control_menu, x, (int) getResources().getDimension(R.dimen.scene_control_submenu_y));
                }


            }
        });
    }

    /**
     * Switches back to wireless mode with a fresh fragment each call. Here "ap" or an empty type,
     * unlike "klight_ap", gets the AP title.
     */
    public void changeNetConfigure() {
        if (hongmi_header_title != null) {
            hongmi_header_title.setText(getResources().getString(R.string.wificonfiguretxt));
        }
        commonheadertitle.setText(getResources().getString(R.string.smart_configuration_256));
        if ("ap".equals(devicetype) || "".equals(devicetype)) {
            commonheadertitle.setText(getResources().getString(R.string.ap_configuration_257));
            if (hongmi_header_title != null) {
                hongmi_header_title.setText(getResources().getString(R.string.ap_configuration_257));
            }
        }
        currentConfig = 1;
        LinearLayout mainbglinear = (LinearLayout) findViewById(R.id.deviceconfigure_mainbg);
        mainbglinear.setBackgroundResource(R.drawable.mainbg);
        wirelessConfigureFragment = new WirelessConfigureNewFragment();
        replaceFragment(wirelessConfigureFragment, R.id.fragment_content);
    }

    public void changeDirectConfigure() {
        commonheadertitle.setText(getResources().getString(R.string.directconfiguretxt));
        if (hongmi_header_title != null) {
            hongmi_header_title.setText(getResources().getString(R.string.directconfiguretxt));
        }
        LinearLayout mainbglinear = (LinearLayout) findViewById(R.id.deviceconfigure_mainbg);
        mainbglinear.setBackgroundResource(R.drawable.configre_direct_bg);
        // Set before the replace so back handling targets the new direct fragment.
        currentConfig = 2;
        directConfigureFragment = new DirectConfigureNewFragment();
        replaceFragment(directConfigureFragment, R.id.fragment_content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            // With RESULT_OK the "flag" extra has to be present; "ap" switches the titles and
            // devicetype to AP, while devicetypeCopy keeps the launch value.
            if (intent.getStringExtra("flag").equals("ap")) {
                commonheadertitle.setText(getResources().getString(R.string.ap_configuration_257));
                if (hongmi_header_title != null) {
                    hongmi_header_title.setText(getResources().getString(R.string.ap_configuration_257));
                }
                this.devicetype = "ap";
            }
        }
    }
}
