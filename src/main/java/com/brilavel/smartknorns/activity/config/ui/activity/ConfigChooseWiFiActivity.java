/*
 * Collects the Wi‑Fi network name and password that a device should be configured with, then lets
 * ConfigChooseWiFiPresenter choose the next screen. On Android P and later it first requires
 * location to be on, then asks for fine location permission, and may finish the screen depending
 * on the result. Each time it resumes, it reads the current SSID from the presenter and clears or
 * fills in the password from the locally saved network list. A drop-down popup offers the saved
 * networks, plus a first entry that opens the system Wi‑Fi picker. The navigation callbacks pass
 * on a device object that the presenter builds from the shown SSID and password.
 */
package com.brilavel.smartknorns.activity.config.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.activity.ConfigHelp2Activity;
import com.brilavel.smartknorns.activity.config.interfaces.IDeviceConfig;
import com.brilavel.smartknorns.activity.config.interfaces.view.IConfigChooseWiFiView;
import com.brilavel.smartknorns.activity.config.model.WiFiInfo;
import com.brilavel.smartknorns.activity.config.presenter.ConfigChooseWiFiPresenter;
import com.brilavel.smartknorns.activity.config.ui.adapter.WiFiListAdapter;
import com.brilavel.smartknorns.activity.config.utils.LocalUtil;
import com.brilavel.smartknorns.activity.config.utils.StringUtils;
import com.brilavel.smartknorns.base.BaseApplication;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ConfigChooseWiFiActivity extends RootActivity implements IConfigChooseWiFiView {
    TextView text_ssid;
    ImageButton btn_more_ssid;
    EditText edit_key;
    Button btn_next;
    ImageButton btn_eye;

    /**
     * Built once in initMoreSSIDPop, and stays null if reading the saved list throws
     * JSONException; showMoreSSIDPop checks for that.
     */
    private PopupWindow moreSSIDPop;
    /**
     * True while the password is shown as plain text; it also turns off the clear-on-delete
     * behaviour set in initView.
     */
    private boolean isShowPassword;
    private ConfigChooseWiFiPresenter presenter;
    /**
     * Request code for ConfigSwitch2APActivity; its result only sets updateWiFiFlag.
     */
    private static final int REQ_SWITCH_2_AP = 233;
    /**
     * Saved networks from LocalUtil, used both for the popup rows and for filling in the password
     * in onResume.
     */
    private List<WiFiInfo> wifiList;
    private AlertDialog gpsDialog;
    /**
     * Set when returning from the AP switch screen, so that the next onResume skips its SSID and
     * password refresh once.
     */
    private boolean updateWiFiFlag;
    /**
     * SSID shown at the last onPause; onResume compares it with the current one to tell whether
     * the network changed.
     */
    private String ssid;

    /**
     * Does nothing while the popup is already showing, so repeated taps don't re-anchor it.
     */
    public void moreChooses() {
        if (moreSSIDPop == null || !moreSSIDPop.isShowing()) {
            showMoreSSIDPop();
        }
    }

    public void showOrHideKey() {

        if (isShowPassword) {
            isShowPassword = false;
            edit_key.setTransformationMethod(PasswordTransformationMethod.getInstance());
            btn_eye.setImageResource(R.drawable.hide_password_icon);
        } else {
            isShowPassword = true;
            edit_key.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            btn_eye.setImageResource(R.drawable.show_password_icon);
        }

        // Puts the cursor back at the end of the text once the display mode has changed.
        edit_key.setSelection(edit_key.getText().length());
    }

    /**
     * Each guard returns early: the first fails when location is off on Android O and later, and
     * shows the GPS dialog as a side effect; doNext runs only when the presenter also reports
     * Wi‑Fi connected.
     */
    public void startConfig() {
        if (!isGetWiFiSSIDSuccess()) {
            return;
        }
        if (!presenter.checkWiFiConnected(this)) {
            return;
        }
        presenter.doNext();
    }

    @Override
    public void initHongMiHeader() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_choose_wi_fi);
        ButterKnife.inject(this);
        BaseApplication.getInstance().addActivity(this);
        initCommonHeader(-1);
        initTopBar();
        init();
        // isGetWiFiSSIDSuccess is checked first, so the permission request is made only when
        // location is already on; otherwise the GPS dialog shows instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && isGetWiFiSSIDSuccess()) {
            requestPermissionOnlyOne(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionListener() {
                @Override
                public void onPermissionResult(String permission, String deniedReason) {
                    // With a denial reason, the dialog's button closes the screen; a non-null
                    // permission with no reason also finishes it.
                    if (deniedReason != null) {
                        showPermissionDeniedDialog(Manifest.permission.ACCESS_FINE_LOCATION, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                    } else if (permission != null) {
                        finish();
                    }
                }
            });
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Same check as in onCreate, so coming back from the location settings screen re-runs the
        // location and permission steps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && isGetWiFiSSIDSuccess()) {
            requestPermissionOnlyOne(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionListener() {
                @Override
                public void onPermissionResult(String permission, String deniedReason) {
                    if (deniedReason != null) {
                        showPermissionDeniedDialog(Manifest.permission.ACCESS_FINE_LOCATION, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                    } else if (permission != null) {
                        finish();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_SWITCH_2_AP) {
            updateWiFiFlag = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag here means only the first resume after the AP switch screen is
        // skipped.
        if (updateWiFiFlag) {
            updateWiFiFlag = false;
            return;
        }
        text_ssid.setText(presenter.getCurrentWiFiSSID());
        // ssid is null on the first resume, so the password is only cleared after a pause on one
        // network and a resume on another.
        if (ssid != null && !ssid.equals(text_ssid.getText().toString())) {
            edit_key.setText("");
        }
        // Every matching saved entry overwrites the field, so if two entries share an SSID, the
        // later one's password wins.
        if (wifiList != null && wifiList.size() > 0) {
            for (WiFiInfo w : wifiList) {
                if (w.getSsid().equals(text_ssid.getText().toString())) {
                    edit_key.setText(w.getKey());
                    edit_key.setSelection(w.getKey().length());
                }
            }
        }
        enableNextButton();
    }

    private void enableNextButton() {
        // Next is disabled while the current SSID matches StringUtils.containAPSSID; choosing from
        // the popup re-enables it without this check.
        if (StringUtils.containAPSSID(text_ssid.getText().toString())) {
            btn_next.setEnabled(false);
        } else {
            btn_next.setEnabled(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ssid = text_ssid.getText().toString();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the window goes away, so the dialog does not outlive the activity's
        // window.
        if (gpsDialog != null) {
            gpsDialog.dismiss();
        }
        super.onDestroy();
    }

    private void init() {
        // The activity is passed both as context and as view; the "device" extra is cast to
        // IDeviceConfig, so an extra of another type throws here.
        presenter = new ConfigChooseWiFiPresenter(this, this, (IDeviceConfig) this.getIntent().getSerializableExtra("device"));
        initView();
    }

    private void initTopBar() {

        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // INVISIBLE rather than GONE keeps the button's space, so the header title does not shift.
        commonheaderrightbtn.setVisibility(View.INVISIBLE);

    }

    /**
     * Below Android O this always returns true without checking GPS. The dialog is created once
     * and shown again on later calls; its positive button opens location settings with request
     * code 0, which onActivityResult ignores.
     */
    private boolean isGetWiFiSSIDSuccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !presenter.checkGPSEnable(this)) {
            if (gpsDialog == null) {
                gpsDialog = AlertUtil.showDialog(this,
                        getResources().getString(R.string.config_access_to_location_title),
                        getResources().getString(R.string.config_access_to_location_content),
                        getResources().getString(R.string.config_access_to_location_positive),
                        getResources().getString(R.string.config_access_to_location_negative),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, 0);
                            }
                        }
                        , null);
            } else if (!gpsDialog.isShowing()) {
                gpsDialog.show();
            }
            return false;
        } else {
            return true;
        }
    }

    public void initView() {
        commonheadertitle.setText(presenter.getTitle());
        edit_key.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // With the password hidden, one delete key press wipes the whole field; returning
                // false still lets the normal delete run afterwards.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && !isShowPassword) {
                    edit_key.setText("");
                }
                return false;
            }

        });
        initMoreSSIDPop();
    }

    private void initMoreSSIDPop() {
        try {
            wifiList = LocalUtil.getWiFiInfoList(this);
            List<WiFiInfo> tempList = new ArrayList<>();

            // Saved networks are listed only when presenter.isWiFiConfig() is false; otherwise the
            // popup holds just the picker entry.
            if (wifiList != null && !presenter.isWiFiConfig()) {
                tempList.addAll(wifiList);
            } else {
                tempList = new ArrayList<>();
            }

            // A row with only an SSID set is placed at index 0; the click handler treats position
            // 0 as "open system Wi‑Fi picker", so saved networks start at position 1.
            WiFiInfo t = new WiFiInfo();
            t.setSsid(getResources().getString(R.string.switch_wifi));
            tempList.add(0, t);

            View contentView = LayoutInflater.from(this).inflate(R.layout.pop_list, null);
            ListView list = (ListView) contentView.findViewById(R.id.list);
            list.setAdapter(new WiFiListAdapter(this, tempList));
            // A final copy is needed because the anonymous listener captures it, and tempList is
            // reassigned above.
            final List finalTempList = tempList;
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    hideMoreSSIDPop();
                    if (position == 0) {
                        //通过隐式启动的方式启动系统的WiFi选择界面
                        Intent intent = new Intent();
                        intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                        startActivity(intent);
                        return;
                    }
                    // Positions map straight to tempList, so position 1 is the first saved
                    // network.
                    text_ssid.setText(((WiFiInfo) finalTempList.get(position)).getSsid());
                    edit_key.setText(((WiFiInfo) finalTempList.get(position)).getKey());
                    edit_key.setSelection(((WiFiInfo) finalTempList.get(position)).getKey().length());
                    btn_next.setEnabled(true);
                }

            });
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            moreSSIDPop = new PopupWindow(contentView, -1, -2);
            // A transparent background is set so that, with outside-touchable on, a tap outside
            // closes the popup without any visible backdrop.
            ShapeDrawable bgdraw = new ShapeDrawable(new OvalShape());
            bgdraw.getPaint().setColor(getResources().getColor(android.R.color.transparent));
            moreSSIDPop.setBackgroundDrawable(bgdraw);
            moreSSIDPop.setFocusable(true);
            moreSSIDPop.setOutsideTouchable(true); //下拉菜单点击这上方空白部分才可以关闭掉

            //添加pop窗口关闭事件
            moreSSIDPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Restores the arrow that showMoreSSIDPop turned downward, whichever way the
                    // popup was closed.
                    btn_more_ssid.setImageResource(R.drawable.ic_arr_right);
                }
            });

        } catch (JSONException e) {
            // On failure moreSSIDPop stays null and the drop-down button has no effect.
            e.printStackTrace();
        }

    }

    private void showMoreSSIDPop() {
        if (moreSSIDPop == null) {
            return;
        }
        btn_more_ssid.setImageResource(R.drawable.ic_arr_down);
        moreSSIDPop.showAsDropDown(text_ssid);
    }

    private void hideMoreSSIDPop() {
        if (moreSSIDPop != null) {
            moreSSIDPop.dismiss();
        }
    }


    @Override
    public void skip2ScanQRActivity() {

    }

    @Override
    public void skip2ConfigNoWiFiActivity(IDeviceConfig device) {
        // The isFromChooseWiFi flag tells ConfigHelp2Activity that it was opened from this screen.
        Intent intent = new Intent(this, ConfigHelp2Activity.class);
        intent.putExtra("device", device);
        intent.putExtra("isFromChooseWiFi", true);
        startActivity(intent);
    }

    @Override
    public void doReceive(Intent intent) {

    }

    @Override
    public void skip2ConfigSwitch2APActivity() {
        Intent intent = new Intent(this, ConfigSwitch2APActivity.class);
        // The device is built from whatever SSID and password are shown when the callback runs;
        // returning from this screen sets updateWiFiFlag.
        intent.putExtra("device", presenter.setConfigDevice(text_ssid.getText().toString(), edit_key.getText().toString()));
        startActivityForResult(intent, REQ_SWITCH_2_AP);
    }

    @Override
    public void skip2ConfigProcessingActivity() {
        // Same device building as the AP path, but no result is expected, so the next onResume
        // refreshes normally.
        Intent intent = new Intent(this, ConfigProcessingActivity.class);
        intent.putExtra("device", presenter.setConfigDevice(text_ssid.getText().toString(), edit_key.getText().toString()));
        startActivity(intent);
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent e) {

    }
}
