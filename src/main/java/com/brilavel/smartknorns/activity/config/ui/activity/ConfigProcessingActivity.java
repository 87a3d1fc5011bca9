/*
 * Runs the on-screen phase of device configuration. A 100-second donut animation starts the
 * presenter's configuration from its start callback and also serves as the timeout: if it runs to
 * its end without being cancelled, it posts a "failed" ConfigEvent. Results arrive through
 * EventBus at the ConfigEvent method, which sends success, failure or an unregistered MAC to the
 * presenter and then unregisters, so only one result is handled per registration. The presenter
 * calls back through IConfigProcessingView to open the failure screen or show the unregistered-MAC
 * dialog. onDestroy clears the bus registration, the animation and any queued Handler work.
 */
package com.brilavel.smartknorns.activity.config.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.activity.AddNewDeviceActivity;
import com.brilavel.smartknorns.activity.config.interfaces.IDeviceConfig;
import com.brilavel.smartknorns.activity.config.interfaces.view.IConfigProcessingView;
import com.brilavel.smartknorns.activity.config.presenter.ConfigProcessingPresenter;
import com.brilavel.smartknorns.base.BaseApplication;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.ScreenUtil;
import com.brilavel.smartknorns.component.DonutProgress;
import com.brilavel.smartknorns.event.ConfigEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartknorns.service.BaseUdpBroadcastService;
import com.brilavel.smartplugcronus.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import de.greenrobot.event.EventBus;

public class ConfigProcessingActivity extends RootActivity implements IConfigProcessingView
{
    private static final String TAG = "ConfigProcessing";
    private ObjectAnimator anim;
    /**
     * onAnimationStart sets this false and onAnimationCancel sets it true. onAnimationEnd reads it
     * to tell a deliberate stop from a timeout.
     */
    private boolean isAnimationCancel;
    /**
     * Created on the UI thread in init. It delays the success step, is handed to the presenter,
     * and onDestroy removes everything still queued on it.
     */
    private Handler handler;
    private ConfigProcessingPresenter presenter;
    DonutProgress donut_progress;

    /**
     * Bus subscriber named in initEvent. An event whose msg matches none of the three strings is
     * dropped, but it still ends the registration at the bottom.
     */
    public void ConfigEvent(final ConfigEvent event) {
        if ("success".equals(event.msg)) {
            Log.d(TAG, "ConfigEvent receive success");
            // Success waits 5000 ms before it reaches the presenter. If the activity is destroyed
            // first, onDestroy removes this pending runnable and the success step never runs.
            handler.postDelayed(new Runnable()
            {
                public void run() {
                    // The handler runs on the UI thread, so this executes at once, before
                    // stopConfigAnim below.
                    runOnUiThread(new Runnable()
                    {
                        public void run() {
                            presenter.onConfigSuccess(event.mac, new Handler());
                        }
                    });
                    // Cancelling the animator fires onAnimationCancel and then onAnimationEnd. The
                    // presenter is therefore cancelled, but no timeout "failed" event is posted.
                    stopConfigAnim();
                }
            }, 5000L);
        } else if ("failed".equals(event.msg)) {
            Log.e(TAG, "ConfigEvent receive failed：msg -> " + event.msg + " mac -> " + event.mac);
            // Reached both from a real failure report and from the timeout event that
            // onAnimationEnd posts.
            runOnUiThread(new Runnable()
            {
                public void run() {
                    presenter.onConfigFail(event.mac);
                }
            });
        } else if ("mac_not_register".equals(event.msg)) {
            Log.e(TAG, "ConfigEvent receive failed: mac not register");
            runOnUiThread(new Runnable()
            {
                public void run() {
                    presenter.onConfigMacNotRegister(event.mac);
                }
            });
        }
        // Removes only the ConfigEvent subscription, so later events are no longer delivered here,
        // including a timeout posted after a result.
        EventBus.getDefault().unregister(this, ConfigEvent.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the UDP broadcast service again when its static flag says it was destroyed,
        // before configuration begins.
        if(BaseUdpBroadcastService.isUdpBroadcastServiceDestroy) {
            Intent intent = new Intent(ConfigProcessingActivity.this,
                    BaseUdpBroadcastService.class);
            startService(intent);
        }

        setContentView(R.layout.activity_config_processing);
        // Must come before init, because initAnim builds the animator on donut_progress.
        ButterKnife.inject(this);
        BaseApplication.getInstance().addActivity(this);
        initCommonHeader(-1);
        initTopBar();
        // init must come before start: it registers on the bus and creates the presenter and
        // animator that prepare and startConfigAnim use.
        init();
        start();
    }

    private void start() {
        prepare();
        startConfigAnim();
    }

    /**
     * Passes the "ap_ssid" extra to the presenter. ConfigSwitch2APActivity sets it to the SSID of
     * the access point the phone joined; it is null if the launching intent has no such extra.
     */
    private void prepare() {
        String apSSID = this.getIntent().getStringExtra("ap_ssid");
        presenter.prepare(apSSID);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        stopConfigAnim();
        // A null token removes all callbacks and messages, including a delayed success runnable.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void init() {
        // Registering before the presenter is built and the animation starts means no result event
        // can arrive before there is a subscriber.
        initEvent();
        handler = new Handler();
        IDeviceConfig config = (IDeviceConfig)getIntent().getSerializableExtra("device");
        presenter = new ConfigProcessingPresenter(this, this, config);
        initAnim();
    }

    private void initAnim() {
        // Linear from 0 to 100 over 100000 ms, so progress rises one unit per second; after 42 s
        // the view shows 42.
        anim = ObjectAnimator.ofInt(donut_progress, "progress", new int[] { 0, 100 });
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(100000L);
        anim.setRepeatCount(0);
        anim.addListener(new Animator.AnimatorListener()
        {
            public void onAnimationStart(Animator animator) {
                Log.e(TAG, "onAnimationStart");
                isAnimationCancel = false;
                // The configuration begins when the animation does, so startConfigAnim is what
                // triggers it.
                presenter.startConfig(handler);
            }

            public void onAnimationEnd(Animator animator) {
                Log.d(TAG, "onAnimationEnd isAnimationCancel = " + isAnimationCancel);
                // Runs both on natural end and after a cancel, so the presenter is cancelled
                // either way.
                presenter.cancel();
                // Reaching the end without a cancel means the configuration timed out
                if (!isAnimationCancel) {
                    EventBus.getDefault().post(new ConfigEvent("failed", presenter.getDeviceMac()));
                }
            }

            public void onAnimationCancel(Animator animator) {
                Log.e(TAG, "onAnimationCancel");
                isAnimationCancel = true;
            }

            public void onAnimationRepeat(Animator animator) {
                Log.d(TAG, "onAnimationRepeat");
            }
        });
    }

    private void initEvent() {
        // Registration by method name: events of type ConfigEvent are delivered to the method
        // called "ConfigEvent".
        EventBus.getDefault().register(this, "ConfigEvent", ConfigEvent.class);
    }

    private void initTopBar() {
        this.commonheadertitle.setText(getResources().getText(R.string.connecting));
        // Removing the background leaves the left button as plain green "cancel" text. Its 20 dp
        // left margin is converted to pixels for the screen density.
        this.commonheaderleftbtn.setBackgroundResource(0);
        this.commonheaderrightbtn.setVisibility(View.INVISIBLE);
        this.commonheaderleftbtn.setText(this.getResources().getText(R.string.common_cancel));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.commonheaderleftbtn.getLayoutParams();
        lp.leftMargin = ScreenUtil.dip2px(this, 20.0F);
        this.commonheaderleftbtn.setLayoutParams(lp);
        this.commonheaderleftbtn.setTextColor(getResources().getColor(R.color.green_3fb9b7));
        this.commonheaderleftbtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                // One listener and null are passed for the two buttons. The listener returns to
                // AddNewDeviceActivity and finishes this screen, and onDestroy then stops the
                // animation and pending callbacks.
                AlertUtil.showDialog(ConfigProcessingActivity.this, ConfigProcessingActivity.this.getString(R.string.dialog_title_config_device_cancel), ConfigProcessingActivity.this.getResources().getString(R.string.config_quit), ConfigProcessingActivity.this.getResources().getString(R.string.common_exit), ConfigProcessingActivity.this.getResources().getString(R.string.common_cancel), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ConfigProcessingActivity.this, AddNewDeviceActivity.class);
                        ConfigProcessingActivity.this.startActivity(intent);
                        ConfigProcessingActivity.this.finish();
                    }
                }, null);
            }
        });
    }

    public void startConfigAnim() {
        if (this.anim != null) {
            this.anim.start();
        }
    }

    public void stopConfigAnim() {
        if (this.anim != null) {
            this.anim.cancel();
            // Static call, so it clears the state of every animator tracked on this thread, not
            // only this one.
            ObjectAnimator.clearAllAnimations();
            this.donut_progress.setVisibility(View.INVISIBLE);
        }
    }

	@Override
	public void skipToConfigFailActivity(IDeviceConfig config, String deviceMac) {
		Intent intent = new Intent(ConfigProcessingActivity.this, ConfigFailActivity.class);
		intent.putExtra("device", config);
		intent.putExtra("deviceMac", deviceMac);
        startActivity(intent);
        finish();
	}

	@Override
    public void showMacNotRegisterDialog(final String mac) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_mac_not_register, null);
        TextView device_mac = (TextView) dialogView.findViewById(R.id.device_mac);
        device_mac.setText(this.getResources().getString(R.string.offline_detection_device_mac) + mac);
        Button btn_copy_mac = (Button) dialogView.findViewById(R.id.btn_copy_mac);
        Button btn_got_it = (Button) dialogView.findViewById(R.id.btn_got_it);
        btn_got_it.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v) {
                    // Closes every activity added through BaseApplication.addActivity, this one
                    // included, before opening AddNewDeviceActivity.
                    BaseApplication.getInstance().removeAllActivity();
                    Intent intent = new Intent(ConfigProcessingActivity.this, AddNewDeviceActivity.class);
                    ConfigProcessingActivity.this.startActivity(intent);
                    ConfigProcessingActivity.this.finish();
                }
            });
        btn_copy_mac.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard =
				        (ClipboardManager) ConfigProcessingActivity.this.getSystemService(CLIPBOARD_SERVICE);
				// Puts the raw MAC on the clipboard under the label "mac"; the toast confirms the
				// copy.
				clipboard.setPrimaryClip(ClipData.newPlainText("mac", mac));
				Toast.makeText(getApplicationContext(), ConfigProcessingActivity.this.getResources().getString(R.string.offline_detection_copy_to_clip), Toast.LENGTH_SHORT).show();
			}
		});
        AlertUtil.showCustomDialog(ConfigProcessingActivity.this, this.getResources().getString(R.string.camera_conf_fail_title), dialogView);
    }

    @Override
    public void doReceive(Intent intent) {
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {
    	
    }

    @Override
    public void initHongMiHeader() {
    }
}
