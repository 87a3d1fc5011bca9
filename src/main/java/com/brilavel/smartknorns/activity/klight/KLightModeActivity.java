/*
 * Hosts the K light mode screen, where two tab buttons swap a music fragment and a shake fragment
 * inside container. A RECORD_AUDIO request runs on create and on restart, and its result decides
 * whether the music tab is shown or the activity finishes. The device MAC, the password and Kmodel
 * come from the launching intent, and the fragments read them through getters. Login validation
 * events are also handled here. A "fail" event while resumed queues message 1000 to mHandler, and
 * the resulting dialog clears the saved login, opens LoginActivity and posts "finsh", which
 * finishes this activity.
 */
package com.brilavel.smartknorns.activity.klight;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.activity.LoginActivity;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.event.UserLoginValidateEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

public class KLightModeActivity extends RootActivity {
    Button musictab;
    Button shaketab;

    FrameLayout container;

    /**
     * Both fragments are created once with the activity and then reused. Each tab switch therefore
     * puts the same instance back into container instead of a new one.
     */
    KLightMusicFragment musicFragment = new KLightMusicFragment();
    KLightShakeFragment shakeFragment = new KLightShakeFragment();
    LinearLayout tabbg;

    /**
     * Kmodel holds the launching intent's "Kmodel" extra.
     */
    public String getKmodel() {
        return Kmodel;
    }

    public void setKmodel(String kmodel) {
        Kmodel = kmodel;
    }

    public String Kmodel;

    /**
     * Marks the left half of the tab background, turns the selected tab's text gray and the
     * other's white, then replaces the contents of container with the music fragment.
     */
    public void ClickMusicTab() {
        tabbg.setBackgroundResource(R.drawable.klight_left);
        musictab.setTextColor(getResources().getColor(R.color.gray));
        shaketab.setTextColor(getResources().getColor(R.color.white));
        // If the commit throws, the exception is swallowed. By then the tab styling above has
        // already been applied.
        try {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, musicFragment).commit();
        }
        catch (Exception e) {
        }
    }
    /**
     * Mirrors ClickMusicTab for the right half and the shake fragment.
     */
    public void ClickShakeTab() {
        tabbg.setBackgroundResource(R.drawable.klight_right);
        shaketab.setTextColor(getResources().getColor(R.color.gray));
        musictab.setTextColor(getResources().getColor(R.color.white));
        getSupportFragmentManager().beginTransaction().replace(R.id.container, shakeFragment).commit();
    }

    /**
     * Asks for RECORD_AUDIO again each time the activity returns from being stopped, and handles
     * the outcome the same way onCreate does.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        requestPermissionOnlyOne(Manifest.permission.RECORD_AUDIO, new PermissionListener() {
            @Override
            public void onPermissionResult(String grantedPermission, String deniedPermission) {
                // If both arguments are null, the music tab is shown. A denied permission shows a
                // dialog whose button finishes the activity. A granted value alone finishes the
                // activity at once.
                if (grantedPermission == null && deniedPermission == null) {
                    ClickMusicTab();
                }
                else if (deniedPermission != null) {
                    showPermissionDeniedDialog(deniedPermission, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }
                else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.klight_mode_pannel);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.bamboo_green),77);
        // Injection must come after setContentView, because the injector finds views in that
        // layout. It must also come before the header calls below, which use the injected buttons.
        ButterKnife.inject(this);
        try {
            // A failed registration is only printed, and the activity then runs without receiving
            // login validation events.
            EventBus.getDefault().register(this, "UserLoginValidateEvent", UserLoginValidateEvent.class);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        commonheaderrightbtn.setVisibility(View.GONE);
        commonheaderleftbtn.setVisibility(View.GONE);
        requestPermissionOnlyOne(Manifest.permission.RECORD_AUDIO, new PermissionListener() {
            @Override
            public void onPermissionResult(String grantedPermission, String deniedPermission) {
                if (grantedPermission == null && deniedPermission == null) {
                    ClickMusicTab();
                }
                else if (deniedPermission != null) {
                    showPermissionDeniedDialog(deniedPermission, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }
                else {
                    finish();
                }
            }
        });
        // getStringExtra leaves a field null when its extra is absent from the intent.
        deviceMac = this.getIntent().getStringExtra("deviceMac");
        devicePwd = this.getIntent().getStringExtra("devicePwd");
        Kmodel = this.getIntent().getStringExtra("Kmodel");
        // UserLoginValidateEvent posts to this handler. Because it is created here in onCreate, it
        // runs its messages on the main thread.
        mHandler = new Handler() {
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                    case 1000:
                        // Case 1000 is the login-failure message. The dialog is not cancelable, so
                        // its only button is the way out: it clears "KSmartLoginInfo", starts
                        // LoginActivity and posts "finsh".
                        new AlertDialog.Builder(new ContextThemeWrapper(KLightModeActivity.this, R.style.MaterialDesign)).setTitle(R.string.user_login_pwd_erre_title).setMessage(R.string.user_login_pwd_erre_info).setNegativeButton(getResources().getString(R.string.timerset_set_ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LocalInfoUtil.clearValues(KLightModeActivity.this, "KSmartLoginInfo");
                                Intent intent = new Intent(KLightModeActivity.this, LoginActivity.class);
                                KLightModeActivity.this.startActivity(intent);
                                // Posted as sticky, so EventBus keeps it as the latest event of
                                // its type after delivery.
                                EventBus.getDefault().postSticky(new UserLoginValidateEvent("finsh"));
                            }
                        }).setCancelable(false).show();

                }
            }
        };

    }

    @Override
    public void doReceive(Intent intent) {
    }

    /**
     * KLightMusicFragment reads the device MAC and password through these getters.
     */
    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getDevicePwd() {
        return devicePwd;
    }

    public void setDevicePwd(String devicePwd) {
        this.devicePwd = devicePwd;
    }

    @Override
    public void initHongMiHeader() {
    }

    /**
     * Called by EventBus. A "fail" event shows the dialog only when the activity is not paused and
     * only once, until onResume clears isFail. A "finsh" event finishes this activity.
     */
    @Override
    public void UserLoginValidateEvent(UserLoginValidateEvent event) {
        if ("fail".equals(event.msg)) {
            if (!isPause) {
                if (!isFail) {
                    Message msg = Message.obtain();
                    msg.what = 1000;
                    msg.obj = event.msg;
                    mHandler.sendMessage(msg);
                    isFail = true;
                }

            }
        }
        else if ("finsh".equals(event.msg)) {
            finish();
        }
    }

    /**
     * Set once a failure dialog has been queued, and cleared in onResume.
     */
    private boolean isFail;

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
        isFail = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {

    }

    private Handler mHandler;
    public String deviceMac;
    public String devicePwd;
    /**
     * True from onPause until the next onResume. A "fail" event that arrives in that window is
     * dropped.
     */
    private boolean isPause;
    TextView commonheadertitle;
    Button commonheaderrightbtn;
    Button commonheaderleftbtn;
    RelativeLayout commenTopBar;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so events stop reaching this destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
