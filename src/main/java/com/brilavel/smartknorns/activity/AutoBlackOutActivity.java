/*
 * Lets the user set a power threshold and a delay for a device's automatic cut-off, and sends them
 * to the device as a linkage rule. On create it reads the device MAC and password from the intent
 * extras and pre-fills the fields from any stored AutoBlackoutModel. It then sends a power query.
 * Replies arrive through receiveMsg, doReceive or XmppConnectionEvent and all go to doBack, which
 * posts Messages to the Handler so handleMessage runs on the main thread. A power report fills
 * nowPower and animates the ring. A reply ending in linkage_ack writes the sent values to the
 * database and closes the screen.
 */
package com.brilavel.smartknorns.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.AlertUtil;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LinkageUtil;
import com.brilavel.smartknorns.commonutil.PhoneInfoUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.RoundProgressView;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.AutoBlackoutDao;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.AutoBlackoutModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import org.apache.mina.core.session.IoSession;

/**
 * Acts as its own Handler.Callback, its own MinaListener and its own click listener, so device
 * replies, Handler messages and header clicks all come back to this one instance.
 */
public class AutoBlackOutActivity extends RootActivity implements View.OnClickListener, Handler.Callback, MinaListener, MinaResponseTimeOutListener {
    private Handler handler;//线程传递消息
    private MinaHandler minaHandler; //mina传递消息

    private RoundProgressView auto_now_power;

    private EditText low_power;
    private EditText delay_time;


    private String deviceMac;
    private String devicePwd;
    private AutoBlackoutModel abm;
    /**
     * linkageNum and delayID are reused from the stored record so an update targets the same rule;
     * when absent, doSave generates them on the first save. nowPower stays null until a power
     * report has been parsed.
     */
    private String linkageNum, delayID, lowPower, delayTime, nowPower;
    /**
     * Stays empty until doSave sets it to "y" just before sending; handleMessage copies it into
     * the record on acknowledgement.
     */
    private String isAuto = "";
    private TextView auto_about;
    private SuperProgressDialog myDialog;
    /**
     * Becomes true once the threshold warning has been shown, so the next save skips it; the
     * dialog's cancel button resets it so a later save warns again.
     */
    private boolean hasShowOutageTipsDialog;

    @Override
    public void initHongMiHeader() {
        TextView title = (TextView) findViewById(R.id.hongmi_header_title);
        title.setText(getResources().getString(R.string.auto_blackout_title));
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageButton back = (ImageButton) findViewById(R.id.hongmi_header_back);
        back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return true;
            }
        });
        ImageButton rightBtn = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
        rightBtn.setImageResource(R.drawable.complete_button);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });
    }

    /**
     * True only between onStart and onStop; doBack drops every reply while it is false, so
     * acknowledgements that arrive while the screen is stopped are ignored.
     */
    private boolean isActivityOpen;

    @Override
    public void onResume() {
        super.onResume();
        // Exceptions from the analytics call are printed and swallowed so they cannot interrupt
        // resuming.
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
    public boolean onTouchEvent(MotionEvent event) {// 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(delay_time.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(low_power.getWindowToken(), 0);
        return super.onTouchEvent(event);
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
        setContentView(R.layout.auto_blackout);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        // Both handlers are created before the views and data are set up, because the power query
        // below passes both to Smart2Thread.
        minaHandler = new MinaHandler(this, this);
        handler = new Handler(this);
        // initVew must run before initData, which writes into the EditTexts that initVew looks up.
        initVew();
        initData();
        // The progress dialog covers the pending power query; when its timeout fires, only a toast
        // is shown and the screen stays open.
        myDialog = ShowDialogUtil.showSuperProgressDiaglog(this, getResources().getString(R.string.title_alert), "waiting", 12000, new SuperProgressDialog.OnTimeOutListener() {
            @Override
            public void onTimeOut(SuperProgressDialog dialog) {
                Toast.makeText(AutoBlackOutActivity.this, "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
            }
        });
        //进入界面时先向设备查询当前功率
        String phoneMac = PhoneInfoUtil.getPhoneMac(this);
        DeviceModel dm = DeviceDao.getDeviceByMac(this, deviceMac);
        // The query uses the form wan_phone%<phoneMac>%<password>%check%power and is addressed to
        // deviceMac@XMPPSERVERADDRESS. doBack recognises the answer because it ends with "pack"
        // and contains "#power#".
        String smart2cmd = "wan_phone%" + phoneMac + "%" + devicePwd + "%check%power";
        String toAddr = deviceMac + "@" + CommonMap.XMPPSERVERADDRESS;
        Smart2Thread st = new Smart2Thread(smart2cmd, toAddr, AutoBlackOutActivity.this, phoneMac, handler, dm, "queryElectricity", minaHandler);
        st.start();
    }

    /**
     * 初始化控件
     */
    @SuppressLint("ResourceAsColor")
    private void initVew() {
        initCommonHeader();
        commonheadertitle.setText(getResources().getString(R.string.auto_blackout_title));
        commonheaderrightbtn.setBackgroundResource(0);
        commonheaderrightbtn.setText(getResources().getString(R.string.save));
        commonheaderrightbtn.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
        commonheaderrightbtn.setOnClickListener(this);
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(this);
        auto_now_power = (RoundProgressView) findViewById(R.id.auto_now_power);
        low_power = (EditText) findViewById(R.id.low_power);
        delay_time = (EditText) findViewById(R.id.delay_time);
        auto_about = (TextView) findViewById(R.id.auto_about);
        auto_about.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Bundle b = getIntent().getExtras();
        deviceMac = b.getString("deviceMac");
        devicePwd = b.getString("devicePwd");
        abm = AutoBlackoutDao.getAutoBalckoutByMac(this, deviceMac);
        if (abm != null) {
            linkageNum = abm.getLinkageNum();
            lowPower = abm.getLowPower();
            delayTime = abm.getDelayTime();
            delayID = abm.getDelayId();
            low_power.setText(lowPower);
            delay_time.setText(delayTime);
        }
    }

    @Override
    public void receiveMsg(Object msg) {
        String msgTemp = msg + "";
        doBack(msgTemp);
    }

    @SuppressLint("HandlerLeak")
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1213) {
            if (myDialog != null) {
                myDialog.dismiss();
            }
            // The first successful save inserts a new record; later saves update the loaded one.
            // Either way, the database ends up holding exactly the values that were sent.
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
            Toast.makeText(AutoBlackOutActivity.this, getResources().getString(R.string.set_success_1051), Toast.LENGTH_LONG).show();
            finish();
        }
        if (msg.arg1 == 111) {
            if (myDialog != null) {
                myDialog.dismiss();
            }
            /********************解析设备上报的功率命令*********************/
            String tempRecvFromCronusThread = msg.obj + "";
            // Worked example for a report "ab#power#35.5%pack": cutting at "%pack" leaves
            // "ab#power#35.5", and field 2 after splitting on "#" is "35.5".
            tempRecvFromCronusThread = tempRecvFromCronusThread.split("%pack")[0];
            tempRecvFromCronusThread = tempRecvFromCronusThread.split("#")[2];
            tempRecvFromCronusThread = tempRecvFromCronusThread + "";
            nowPower = tempRecvFromCronusThread + "";
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The cast truncates, so 35.5 becomes 35. The ring then steps through 0..35
                    // with a 1 ms pause per step to animate.
                    int now = (int) Float.parseFloat(nowPower);
                    for (int i = 0; i <= now; i++) {
                        auto_now_power.setProgress(i);
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();

        }
        return false;
    }

    /**
     * Shown when the threshold exceeds the last reported power. The setting button calls doSave
     * again, which now goes through because the flag is already true.
     */
    private void showWarningDialog() {
        AlertUtil.showDialog(this, getResources().getString(R.string.prompt), getResources().getString(R.string.k_two_smart_outage_tips), getResources().getString(R.string.k_two_smart_outage_cancel), getResources().getString(R.string.k_two_smart_outage_setting),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hasShowOutageTipsDialog = false;
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doSave();
                    }
                }
        );
    }

    /**
     * Empty low power stops the save with a toast, and empty delay is treated as "0". A missing
     * linkageNum is generated before anything else so both the warning path and the send path
     * share it.
     */
    private void doSave() {
        if (linkageNum == null || "".equals(linkageNum)) {
            linkageNum = LinkageUtil.getRandom();
        }
        lowPower = low_power.getText() + "";
        delayTime = delay_time.getText() + "";
        // This is the delay sent when the user enters 0.
        int realStuff = 1;
        if (lowPower != null && !"".equals(lowPower)) {
            if (delayTime == null || "".equals(delayTime)) {
                delayTime = "0";
            }
            // nowPower is set only once a power report has arrived, so saving before that reply
            // skips the comparison. A threshold above the current power shows the warning once, and
            // the next save goes through because hasShowOutageTipsDialog is now true.
            if (nowPower != null && Double.parseDouble(lowPower) > Double.parseDouble(nowPower) && !hasShowOutageTipsDialog) {
                showWarningDialog();
                hasShowOutageTipsDialog = true;
            } else {
                if (delayID == null || "".equals(delayID)) {
                    // The delay id is drawn using the bounds 2001 and 9998 only when no stored id
                    // exists, so updates keep the same id.
                    delayID = LinkageUtil.getDelayIdRandom(2001, 9998);
                }
                myDialog = ShowDialogUtil.showSuperProgressDiaglog(this, getResources().getString(R.string.title_alert), "waiting", 12000, new SuperProgressDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(SuperProgressDialog dialog) {
                        Toast.makeText(AutoBlackOutActivity.this, "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                    }
                });
                // Set before sending so the acknowledgement handler stores the rule as enabled.
                isAuto = "y";
                String smart2cmd = "";
                // 延时为0时按1秒下发,否则按分钟换算成秒
                if (abm == null) {
                    smart2cmd = "wan_phone%%" + linkageNum + "#save%%" + deviceMac + "#" + devicePwd + "#13#" + lowPower + "#none#none#" +
                            "set%%" + deviceMac + "%" + devicePwd + "%close%relay%delay" + (Integer.parseInt(delayTime) == 0 ? realStuff : (Integer.parseInt(delayTime) * 60)) +
                            "%delay" + delayID + "%delay%%linkage";
                } else {
                    smart2cmd = "wan_phone%%" + linkageNum + "#update%%" + deviceMac + "#" + devicePwd + "#13#" + lowPower + "#none#none#" +
                            "set%%" + deviceMac + "%" + devicePwd + "%close%relay%delay" + (Integer.parseInt(delayTime) == 0 ? realStuff : (Integer.parseInt(delayTime) * 60)) +
                            "%delay" + delayID + "%delay%%linkage";
                }
                Log.e("=========", "=========设置智能断电====cmd=====" + smart2cmd);
                // Saves go to the addlinkage sub-address, unlike the power query, which goes to
                // the plain server address.
                String toAddr = deviceMac + "@addlinkage." + CommonMap.XMPPSERVERADDRESS;
                // Unlike the query in onCreate, no phone MAC, Handler or device model is passed
                // here; only minaHandler is given.
                Smart2Thread st = new Smart2Thread(smart2cmd, toAddr, AutoBlackOutActivity.this, null, null, null, "addlinkage", minaHandler);
                st.start();
            }
        } else {
            Toast.makeText(AutoBlackOutActivity.this, getResources().getString(R.string.please_input_the_lowest_power_1185), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commonheaderleftbtn:
                finish();
                break;
            case R.id.commonheaderrightbtn:
                doSave();
                break;
            case R.id.auto_about:
                DataUtil.openWeb(this, getResources().getString(R.string.k2_smart_outage_help));
                break;
            default:
                break;
        }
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
     * Only two reply kinds are acted on: an ending of "linkage_ack", or a "pack" ending that also
     * contains "#power#". Anything else is only logged.
     */
    private void doBack(String dataBack) {
        Log.e("=========", "=========设置智能断电=========" + dataBack);
        if (dataBack.endsWith("linkage_ack") && isActivityOpen) {
            Message msg = Message.obtain();
            msg.what = 1213;
            handler.sendMessage(msg);
        } else if (dataBack.endsWith("pack") && dataBack.contains("#power#") && isActivityOpen) {
            Message msg = Message.obtain();
            msg.arg1 = 111;
            msg.obj = dataBack;//这里获取的是设备上报的功率数据
            handler.sendMessage(msg);
        }
    }

    @Override
    public void doWhenTimeOut(IoSession session) {

    }
}
