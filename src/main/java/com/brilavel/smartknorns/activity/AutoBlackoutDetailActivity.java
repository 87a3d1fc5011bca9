/*
 * Shows the stored automatic cut-off rule for one device and switches it on or off. initData runs
 * on every onResume, so values changed in AutoBlackOutActivity, which opens when the white panel
 * is tapped, appear on return. Flipping the switch sends a set or unset command for the rule. A
 * reply ending in linkage_ack writes the new state to the database, and initData then redraws the
 * screen. If no record exists yet, the switch sends nothing.
 */
package com.brilavel.smartknorns.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.dao.AutoBlackoutDao;
import com.brilavel.smartknorns.database.model.AutoBlackoutModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import org.apache.mina.core.session.IoSession;

public class AutoBlackoutDetailActivity extends RootActivity implements SwitchButton.OnChangedListener, View.OnClickListener, Handler.Callback, MinaListener, MinaResponseTimeOutListener {
    private Handler handler;//线程传递消息
    private MinaHandler minaHandler;//mina传递消息
    private SwitchButton auto_switch;
    private TextView auto_txt, auto_power, auto_timer_txt, auto_timer;
    private ImageView auto_power_next, auto_timer_next;
    private RelativeLayout auto_white_bg;
    private AutoBlackoutModel abm;
    /**
     * Copied from the stored record by initData and reused unchanged in every toggle command.
     */
    private String deviceMac, devicePwd, linkageNum, delayID, lowPower, delayTime;
    /**
     * Holds the state being requested; OnChanged flips it before sending, and handleMessage stores
     * it on acknowledgement.
     */
    private String isAuto = "";

    @Override
    public void initHongMiHeader() {

    }

    private SuperProgressDialog myDialog;
    private boolean isActivityOpen;

    @Override
    public void onResume() {
        initData();
        super.onResume();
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
    protected void onStart() {
        isActivityOpen = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        isActivityOpen = false;
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_blackout_detail);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        // Requires deviceMac and devicePwd in the extras, as the caller's intent supplies them.
        Bundle b = getIntent().getExtras();
        deviceMac = b.getString("deviceMac");
        devicePwd = b.getString("devicePwd");
        handler = new Handler(this);
        minaHandler = new MinaHandler(this, this);
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commonheaderleftbtn:
                finish();
                break;
            case R.id.auto_white_bg:
                Bundle b = new Bundle();
                b.putString("deviceMac", deviceMac);
                b.putString("devicePwd", devicePwd);
                Intent it = new Intent();
                it.setClass(this, AutoBlackOutActivity.class);
                it.putExtras(b);
                startActivity(it);
                break;
            default:
                break;
        }
    }

    @Override
    public void OnChanged(SwitchButton view, boolean check) {
        if (abm == null) {
            return;
        }
        myDialog = ShowDialogUtil.showSuperProgressDiaglog(this, getResources().getString(R.string.title_alert), "waiting", 12000, new SuperProgressDialog.OnTimeOutListener() {
            @Override
            public void onTimeOut(SuperProgressDialog dialog) {
                // On timeout, initData reloads the record so the switch and colours return to the
                // stored state.
                initData();
                Toast.makeText(AutoBlackoutDetailActivity.this, "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
            }
        });
        String smart2cmd = "";
        String setOrUnset = "";
        isAuto = abm.getIsAuto();
        if (isAuto != null && "y".equals(isAuto)) {
            isAuto = "n";
            setOrUnset = "unset";
        } else {
            isAuto = "y";
            setOrUnset = "set";
        }
        // Unlike a save, a delay of 0 minutes is sent as delay0 here; 5 minutes becomes delay300.
        smart2cmd = "wan_phone%%" + linkageNum + "%%" + deviceMac + "#" + devicePwd + "#13#" + lowPower + "#none#none#" +
                setOrUnset + "%%" + deviceMac + "%" + devicePwd + "%close%relay%delay" + (Integer.parseInt(delayTime) * 60) + "%delay" + delayID + "%delay%%linkage";
        Log.e("=========", "========智能断电====cmd=====" + smart2cmd);
        // Both set and unset go to the deletelinkage sub-address.
        String toAddr = deviceMac + "@deletelinkage." + CommonMap.XMPPSERVERADDRESS;
        Smart2Thread st = new Smart2Thread(smart2cmd, toAddr, this, null, null, null, "deletelinkage", minaHandler);
        st.start();
    }

    @Override
    public void receiveMsg(Object msg) {
        String msgTemp = msg + "";
        doBack(msgTemp);
    }

    @Override
    public void doReceive(Intent it) {
        String msgBody = it.getStringExtra("msgBody");
        doBack(msgBody);
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {
        String msgBody = event.msg;
        doBack(msgBody);
    }

    /**
     * Power reports are not used on this screen; only acknowledgements are forwarded, and only
     * while the screen is started.
     */
    private void doBack(String dataBack) {
        Log.e("=========", "=========智能断电=========" + dataBack);
        if (dataBack.endsWith("linkage_ack") && isActivityOpen) {
            Message msg = Message.obtain();
            msg.what = 1213;
            handler.sendMessage(msg);
        }
    }

    @SuppressLint("HandlerLeak")
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1213) {
            if (myDialog != null) {
                myDialog.dismiss();
            }
            if (abm == null) {
                abm = new AutoBlackoutModel();
                abm.setLinkageNum(linkageNum);
                abm.setDelayId(delayID);
                abm.setDelayTime(delayTime);
                abm.setDeviceMac(deviceMac);
                abm.setIsAuto(isAuto);
                abm.setLowPower(lowPower);
                AutoBlackoutDao.saveBlackoutModel(this, abm);
            } else {
                abm.setLinkageNum(linkageNum);
                abm.setDelayId(delayID);
                abm.setDelayTime(delayTime);
                abm.setDeviceMac(deviceMac);
                abm.setIsAuto(isAuto);
                abm.setLowPower(lowPower);
                AutoBlackoutDao.updateBlackoutModel(this, abm);
            }
            initData();
        }
        return false;
    }

    private void initView() {
        initCommonHeader();
        commonheadertitle.setText(getResources().getString(R.string.smart_outage_336));
        commonheaderrightbtn.setVisibility(View.INVISIBLE);
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(this);
        auto_switch = (SwitchButton) findViewById(R.id.auto_switch);
        auto_switch.setOnChangedListener(this);
        auto_txt = (TextView) findViewById(R.id.auto_txt);
        auto_power = (TextView) findViewById(R.id.auto_power);
        auto_timer_txt = (TextView) findViewById(R.id.auto_timer_txt);
        auto_timer = (TextView) findViewById(R.id.auto_timer);
        auto_power_next = (ImageView) findViewById(R.id.auto_power_next);
        auto_timer_next = (ImageView) findViewById(R.id.auto_timer_next);
        auto_white_bg = (RelativeLayout) findViewById(R.id.auto_white_bg);
        auto_white_bg.setOnClickListener(this);
    }

    /**
     * If there is no record, the views keep their layout defaults. Otherwise, for example, a low
     * power of "100" and a delay of "5" display as "100w" and "5" followed by the minute string.
     */
    private void initData() {
        abm = AutoBlackoutDao.getAutoBalckoutByMac(this, deviceMac);
        if (abm != null) {
            linkageNum = abm.getLinkageNum();
            lowPower = abm.getLowPower();
            delayTime = abm.getDelayTime();
            delayID = abm.getDelayId();
            auto_power.setText(lowPower + "w");
            auto_timer.setText(delayTime + getResources().getString(xm.com.xmuilibrary.R.string.minute));
            isAuto = abm.getIsAuto();
            // An enabled rule shows white text and delay_time_next arrows; any other value shows
            // netconfigure_tabselected_color text and auto_next_closed arrows.
            if (isAuto != null && "y".equals(isAuto)) {
                auto_switch.setChecked(true);
                auto_txt.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
                auto_power.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
                auto_timer_txt.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
                auto_timer.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
                auto_power_next.setBackgroundResource(R.drawable.delay_time_next);
                auto_timer_next.setBackgroundResource(R.drawable.delay_time_next);
            } else {
                auto_switch.setChecked(false);
                auto_txt.setTextColor(getResources().getColor(R.color.netconfigure_tabselected_color));
                auto_power.setTextColor(getResources().getColor(R.color.netconfigure_tabselected_color));
                auto_timer_txt.setTextColor(getResources().getColor(R.color.netconfigure_tabselected_color));
                auto_timer.setTextColor(getResources().getColor(R.color.netconfigure_tabselected_color));
                auto_power_next.setBackgroundResource(R.drawable.auto_next_closed);
                auto_timer_next.setBackgroundResource(R.drawable.auto_next_closed);
            }
        }
    }

    @Override
    public void doWhenTimeOut(IoSession session) {

    }
}
