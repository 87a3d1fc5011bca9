/*
 * Shows the result of a failed device configuration and sends the user to the next step. onCreate
 * inflates the layout, binds views, styles the header and builds a ConfigFailPresenter from the
 * intent's "device" extra. initView then sets visibility, indicator animation and texts from
 * presenter queries, so init has to run before it. tryAgain, tryOther and the header's cancel
 * button each clear every registered activity through BaseApplication, start a new screen and
 * finish this one. detectNetWork instead opens the network check on top of this screen.
 */
package com.brilavel.smartknorns.activity.config.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.activity.AddNewDeviceActivity;
import com.brilavel.smartknorns.activity.ConfigHelpActivity;
import com.brilavel.smartknorns.activity.config.interfaces.IDeviceConfig;
import com.brilavel.smartknorns.activity.config.interfaces.view.IConfigFailView;
import com.brilavel.smartknorns.activity.config.presenter.ConfigFailPresenter;
import com.brilavel.smartknorns.base.BaseApplication;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.ScreenUtil;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

/**
 *
 * 配置失败页面
 */
public class ConfigFailActivity extends RootActivity implements IConfigFailView {

    /**
     * Fields are package-private so the view injector can assign them directly.
     */
    TextView text_other_reasons;

    Button btn_other;

    Button btn_net_detection;
    ImageView img_indicator;
    TextView text_indicator;
    TableRow text_try_other;
    TextView text_config_fail_option_1;
    /**
     * Read from the "deviceMac" extra and may be null.
     */
    private String deviceMac;
    private ConfigFailPresenter presenter;

    public void otherReasons() {
        DataUtil.openWeb(this, presenter.getConfigHelpUrl(this));
    }

    /**
     * Clears the activity stack first, then starts the WiFi chooser with the same device; when the
     * presenter refuses another attempt, the same intent is retargeted to ConfigHelpActivity.
     */
    public void tryAgain() {
        BaseApplication.getInstance().removeAllActivity();
        Intent it = new Intent(ConfigFailActivity.this, ConfigChooseWiFiActivity.class);
        if (!presenter.canTryAgain()) {
            // setClass changes only the target component, so the "device" extra added below still
            // reaches the help screen.
            it.setClass(this, ConfigHelpActivity.class);
        }
        it.putExtra("device", presenter.getConfigDevice());
        startActivity(it);
        finish();
    }

    public void detectNetWork() {
        Intent it = new Intent(this, NetworkDetectionActivity.class);
        // A missing MAC is sent as an empty string, so the receiving screen gets a non-null "mac"
        // extra.
        it.putExtra("mac", deviceMac == null ? "" : deviceMac);
        it.putExtra("type", presenter.getDeviceType(this));
        startActivity(it);
    }

    public void tryOther(){
        // Switches the presenter to AP configuration before getConfigDevice is read for the extra
        // below.
        presenter.switchToAPConfig();
        BaseApplication.getInstance().removeAllActivity();
        Intent it = new Intent(ConfigFailActivity.this, APConfigHelpActivity.class);
        it.putExtra("device", presenter.getConfigDevice());
        startActivity(it);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_fail);
        // Views must be bound here, before initView touches any field.
        ButterKnife.inject(this);
        initCommonHeader(-1);
        // initTopBar styles the header buttons that initCommonHeader prepares, so it runs after
        // it.
        initTopBar();
        init();
        initView();
    }

    private void init() {
        deviceMac = getIntent().getStringExtra("deviceMac");
        // The extra is cast to IDeviceConfig; an extra of another type throws ClassCastException,
        // and a missing extra passes null.
        presenter = new ConfigFailPresenter(this, this,
                (IDeviceConfig)getIntent().getSerializableExtra("device"));
    }

    private void initView() {
        //文字添加下划线
        text_other_reasons.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // On an AP failure the header button is hidden and the in-page button shown; otherwise the
        // reverse, so just one of the two routes to detectNetWork is visible. INVISIBLE keeps the
        // header button's space, GONE removes the in-page one from the layout.
        if (presenter.isAPConfigFail()) {
            commonheaderrightbtn.setVisibility(View.INVISIBLE);
            btn_net_detection.setVisibility(View.VISIBLE);
        } else {
            commonheaderrightbtn.setVisibility(View.VISIBLE);
            btn_net_detection.setVisibility(View.GONE);
        }

        if (presenter.isNeedShowOtherConfigMethod()) {
            btn_other.setVisibility(View.VISIBLE);
        } else {
            // The explanatory row is removed from the layout while the button only turns
            // invisible, so it still takes up space.
            text_try_other.setVisibility(View.GONE);
            btn_other.setVisibility(View.INVISIBLE);
        }

        if (presenter.isNeedShowIndicatorImg()) {
            img_indicator.setVisibility(View.VISIBLE);
        } else {
            img_indicator.setVisibility(View.GONE);
        }

        if (presenter.isNeedShowIndicatorText()) {
            text_indicator.setVisibility(View.VISIBLE);
        } else {
            text_indicator.setVisibility(View.GONE);
        }

        // The animation and the indicator text follow the AP/smart choice even when the image or
        // text was hidden above.
        if (presenter.isAPConfigFail()) {
            presenter.startAPIndicatorAnim(new Handler(), img_indicator);
            text_indicator.setText(presenter.getIndicatorTextAPMode());
        } else {
            presenter.startSmartIndicatorAnim(new Handler(), img_indicator);
            text_indicator.setText(presenter.getIndicatorTextSmartMode());
        }
        text_config_fail_option_1.setText(presenter.getConfigFailOption1());
    }

    private void initTopBar() {
        commonheadertitle.setText(getResources().getText(R.string.camera_conf_fail_title));
        // A background of 0 removes the drawable, so the button shows as a plain green text label.
        commonheaderleftbtn.setBackgroundResource(0);
        commonheaderleftbtn.setText(getResources().getText(R.string.common_cancel));
        // Width capped at 50 dp and one line, so a long cancel label is cut with an ellipsis.
        commonheaderleftbtn.setMaxWidth(ScreenUtil.dip2px(this, 50));
        commonheaderleftbtn.setMaxLines(1);
        commonheaderleftbtn.setEllipsize(TextUtils.TruncateAt.END);

        // Assumes the header button sits in a RelativeLayout; the params object is changed and set
        // back so the new margin is applied.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) commonheaderleftbtn.
                getLayoutParams();
        params.leftMargin = ScreenUtil.dip2px(this, 20);
        commonheaderleftbtn.setLayoutParams(params);
        commonheaderleftbtn.setTextColor(getResources().getColor(R.color.green_3fb9b7));
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel leaves the whole configuration flow and returns to AddNewDeviceActivity.
                BaseApplication.getInstance().removeAllActivity();
                Intent it = new Intent(ConfigFailActivity.this, AddNewDeviceActivity.class);
                startActivity(it);
                finish();
            }
        });

        RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) commonheaderrightbtn.getLayoutParams();
        rightParams.rightMargin = ScreenUtil.dip2px(this, 20);
        commonheaderrightbtn.setBackgroundResource(0);
        commonheaderrightbtn.setLayoutParams(rightParams);
        commonheaderrightbtn.setText(R.string.devices_offline_network_detection);
        commonheaderrightbtn.setTextColor(getResources().getColor(R.color.green_3fb9b7));
        commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                detectNetWork();
            }
        });
    }

    /**
     * Left empty; this screen ignores these events.
     */
    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {

    }

    @Override
    public void doReceive(Intent intent) {

    }

    @Override
    public void initHongMiHeader() {

    }

}
