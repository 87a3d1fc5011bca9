/*
 * Shows an existing delay task as days, hours and minutes, and lets the user edit or delete it.
 * The task values arrive as intent extras in onCreate. Edit hands them to AddDelayTaskActivity
 * with an update flag, while delete sends an unset command to the device and waits for a reply.
 * The command goes through Smart1Thread or Smart2Thread depending on the MAC check, network state
 * and direct mode. Replies arrive through the Mina, intent or connection-event callbacks and all
 * pass through doReceviMsg, which posts a matching one to the handler so the dialog is dismissed
 * and the screen closed there.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart1Thread;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import org.apache.mina.core.session.IoSession;

public class DelaySettingActivity extends RootActivity implements Handler.Callback, MinaListener, MinaResponseTimeOutListener {
    private TextView daynum;
    private TextView hournum;
    private TextView minnum;

    @InjectView(R.id.edit)
    ImageButton edit;
    @InjectView(R.id.delete)
    ImageButton delete;

    private String relayType;
    /**
     * Passed to both sender threads; when true the delete goes out as a lan_phone command to the
     * device's IP even if the network is up.
     */
    private boolean isDirect;
    private String fastFlag;
    private boolean isOpen;
    /**
     * Delay length in milliseconds, split into the three text views by initDate and passed back
     * unchanged on edit.
     */
    private long delayTime;
    private String mac;
    private String pwd;

    private Handler handler;
    private MinaHandler minaHandler;
    /**
     * Progress dialog created by doDelete; it is null until the first delete, so every dismiss
     * checks it first.
     */
    private SuperProgressDialog myDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delay_setting_pannel);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        ButterKnife.inject(this);
        initCommonHeader();
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheadertitle.setText(getResources().getString(R.string.device_delay));
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commonheaderrightbtn.setBackgroundResource(0);
        // Created here on the UI thread, so messages posted from the sender threads and callbacks
        // reach handleMessage on that thread.
        handler = new Handler(this);
        minaHandler = new MinaHandler(this, this);
        initView();
        Bundle bundle = new Bundle();
        bundle = this.getIntent().getExtras();
        delayTime = bundle.getLong("delayTime");
        mac = bundle.getString("mac");
        pwd = bundle.getString("pwd");
        fastFlag = bundle.getString("fastFlag");
        relayType = bundle.getString("relayType");
        isDirect = bundle.getBoolean("isDirect");
        isOpen = bundle.getBoolean("isOpen");
        // Runs after initView and after delayTime is read, since it writes that value into the
        // views.
        initDate();
    }

    private void initView() {
        daynum = (TextView) findViewById(R.id.daynum);
        hournum = (TextView) findViewById(R.id.hournum);
        minnum = (TextView) findViewById(R.id.minnum);
    }

    private void initDate() {
        long millisecond = delayTime;
        // For delayTime 90,000,000 this gives day = 1; the remainder 3,600,000 gives hour = 1;
        // 90,000,000 % 3,600,000 = 0 gives minutes = 0. Seconds are dropped.
        long day = millisecond / (1000 * 60 * 60 * 24);
        long hour = (millisecond % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (millisecond % (1000 * 60 * 60)) / (1000 * 60);
        // Values under 10 get a leading zero, so 1 day shows as "01".
        daynum.setText((Integer.parseInt(day + "") < 10 ? "0" + day : "" + day));
        hournum.setText((Integer.parseInt(hour + "") < 10 ? "0" + hour : "" + hour));
        minnum.setText((Integer.parseInt(minutes + "") < 10 ? "0" + minutes : "" + minutes));
    }

    @OnClick(R.id.edit)
    public void doEdit() {
        updateDelay();
    }

    @OnClick(R.id.delete)
    public void doDelete() {
        // The dialog is shown before the command is sent, so it is in place when a reply comes
        // back; 12000 is passed as its timeout, which only shows a toast.
        myDialog = ShowDialogUtil.showSuperProgressDiaglog(this, getResources().getString(R.string.waiting), getResources().getString(R.string.deleting), 12000, new SuperProgressDialog.OnTimeOutListener() {
            @Override
            public void onTimeOut(SuperProgressDialog superProgressDialog) {
                Toast.makeText(DelaySettingActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
            }
        });
        deleteDelay();
    }

    @Override
    public void onResume() {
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


    /**
     * 更新延时任务
     */
    private void updateDelay() {
        // Sends every current value to AddDelayTaskActivity with updateFlag true, so that screen
        // edits this task instead of adding one.
        Bundle bundle = new Bundle();
        bundle.putString("fastFlag", fastFlag);
        bundle.putLong("delayTime", delayTime);
        bundle.putBoolean("isOpen", isOpen);
        bundle.putString("mac", mac);
        bundle.putString("pwd", pwd);
        bundle.putString("relayType", relayType);
        bundle.putLong("delayTime", delayTime);
        bundle.putBoolean("updateFlag", true);
        bundle.putBoolean("isDirect", isDirect);
        Intent intent = new Intent();
        intent.setClass(DelaySettingActivity.this, AddDelayTaskActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 删除延时任务
     */
    private void deleteDelay() {
        String cmd = "wan_phone%" + mac + "%" + pwd + "%alarm#1023#y#2013#y#2013#y#0#unset" + "%" + "timer";
        String path = "wan_phone%" + mac + "%" + pwd + "%confirm#";
        // When checkMac returns 1, the wan command built with the plug's MAC goes to Smart1Thread
        // together with the confirm path. Any other result takes the relay-based command below.
        if (DataUtil.checkMac(mac) == 1) {
            new Smart1Thread(cmd, path, "%timer", handler, 45398, isDirect, this).start();
        } else {
            DeviceModel deviceModel = DeviceDao.getDeviceByMac(DelaySettingActivity.this, mac);
            String devicemac = NetUtil.getMacAddress(DelaySettingActivity.this);
            String jid = mac + "@" + CommonMap.XMPPSERVERADDRESS;
            // In this branch the phone's own MAC goes into the wan command, with colons turned
            // into dashes and lower-cased, e.g. "AA:BB:CC" becomes "aa-bb-cc".
            devicemac = devicemac.replaceAll(":", "-").toLowerCase();

            String to = "";

            cmd = "wan_phone%" + devicemac + "%" + pwd + "%alarm#1023#y#2013#y#2013#y#0#unset#relay" + "%" + "timer";
            // 狐狸灯
            if ("fox_light".equals(relayType)) {
                cmd = cmd.replace("relay", "foxlight");
            } else if ("fox_usb".equals(relayType)) {
                cmd = cmd.replace("relay", "usb");
            }

            // With no network, or in direct mode, the lan variant addressed by the plug MAC goes
            // to the stored device IP. Otherwise Smart2Thread sends the wan variant to the jid,
            // with minaHandler for replies.
            if (!NetUtil.isNetConnect() || isDirect) {
                String cmdDire = "lan_phone%" + mac + "%" + pwd + "%alarm#1023#y#2013#y#2013#y#0#unset#relay" + "%" + "timer";
                if ("fox_light".equals(relayType)) {
                    cmdDire = cmdDire.replace("relay", "foxlight");
                } else if ("fox_usb".equals(relayType)) {
                    cmdDire = cmdDire.replace("relay", "usb");
                }
                new Smart1Thread(cmdDire, "", "", handler, 45398, isDirect, this, deviceModel.getIp()).start();
            } else {
                new Smart2Thread(cmd, jid, this, devicemac, handler, deviceModel, to, minaHandler).start();
            }
        }
    }
    /**
     * 处理删除结果消息
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Code 111 is posted by doReceviMsg for an unset acknowledgement, and 112 only dismisses
        // the dialog. Returning false lets the Handler process the message as well.
        switch (msg.arg1) {
            case 111:
                if (myDialog != null) {
                    myDialog.dismiss();
                }
                String receive = msg.obj + "";
                if (receive.endsWith("tack")) {
                    finish();
                }
                break;
            case 112:
                if (myDialog != null) {
                    myDialog.dismiss();
                }
                break;
            default:
                break;
        }
        return false;
    }

    protected void onStop() {
        // Finishing on stop keeps this screen out of the back stack, including after doEdit opens
        // the edit screen.
        finish();
        super.onStop();
    }

    @Override
    public void doReceive(Intent intent) {
        String msg = intent.getStringExtra("msgBody");
        doReceviMsg(msg);
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {
        String msg = event.msg;
        doReceviMsg(msg);
    }

    @Override
    public void doWhenTimeOut(IoSession session) {
        if(myDialog!=null){
            myDialog.dismiss();
        }
        Toast.makeText(this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
    }

    @Override
    public void receiveMsg(Object message) {
        String msg = "" + message;
        doReceviMsg(msg);
    }

    private void doReceviMsg(String msg) {
        Message msgobj = Message.obtain();
        // Only a reply that ends in "tack" and contains "unset" is forwarded; it is posted rather
        // than handled here so the dialog and finish run on the handler's thread.
        if (msg.endsWith("tack") && (msg.contains("unset"))) {
            msgobj.arg1 = 111;
            msgobj.obj = msg;
            handler.sendMessage(msgobj);
            return;
        }
    }

    @Override
    public void initHongMiHeader() {
        TextView title = (TextView) findViewById(R.id.hongmi_header_title);
        title.setText(getResources().getString(R.string.device_delay));
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageButton back = (ImageButton) findViewById(R.id.hongmi_header_back);
        // The back button finishes on the first touch event of any kind and consumes it, rather
        // than waiting for a click.
        back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return true;
            }
        });
        ImageButton rightbtn = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
        rightbtn.setVisibility(View.GONE);
    }
}
