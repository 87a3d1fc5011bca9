/*
 * Drives a device setup and service screen: it provisions a device onto Wi-Fi, pushes a firmware
 * upgrade, and replaces the device's MAC address with the next one in a fixed range. Button clicks
 * build text commands of the form "wan_phone%…%…%…" and send them over XMPP (Smart2Thread) or
 * straight to the device's LAN address (Smart1Thread). Replies come back through
 * XmppConnectionEvent, ConfigEvent or the helper threads, and are all funnelled as Message codes
 * into handleMessage on the UI thread. The device MAC, password and IP learnt during setup are
 * kept in fields and in shared preferences, and every later command is built from them. Two Timers
 * drive firmware progress polling and the final wait for the device to reboot.
 */
package com.garrevik;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrevik.change.util.APConfigUtil;
import com.garrevik.change.util.ReceiveThread;
import com.garrevik.change.util.UdpBroadcast;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.MiniConfigUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart1Thread;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.WifiAdmin;
import com.brilavel.smartknorns.commonutil.localUpdateServer.WebService;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.ConfigEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartknorns.fragment.WirelessConfigureNewFragment;
import com.brilavel.smartknorns.service.BaseUdpBroadcastService;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own Handler.Callback, so every status code and reply from the worker
 * threads, timers and event callbacks is handled in handleMessage.
 */
public class MainActivity extends RootActivity implements Handler.Callback {
    /**
     * Created in onCreate on the UI thread, so messages sent from background threads and timers
     * are handled on the UI thread.
     */
    private Handler handler;
    private String phoneMac;
    /**
     * The target device's MAC, password and IP are loaded from preferences in onCreate and
     * replaced after a successful setup (codes 1 and 54). Every upgrade, status and MAC command
     * uses them.
     */
    private String deviceMac;
    private String devicePwd;
    private String device_ip;
    private String ssid;
    private String pwd;

    private Button ok_btn;
    private Button one_ok_btn;
    private  Button bssid_btn;
    private Button update_btn;
    private Button lan_garrevik_btn;
    private Button garrevik_btn;

    private EditText ssid_edt;
    private EditText pwd_edt;
    private EditText mac_edt;
    private EditText device_type_edt;

    private TextView get_mac_txt;
    private TextView new_mac_txt;

    private WifiAdmin wifiAdmin;
    private int deviceType;
    private SuperProgressDialog dialgo;
    /**
     * Set in onCreate and onStart and cleared in onStop. Timer tasks, event callbacks and
     * handleMessage check it so nothing is posted or handled while the screen is stopped.
     */
    private boolean isActivityOpen;
    /**
     * One-shot timer that waits for the device to reboot after the upgrade reports "ok" and then
     * posts code 555. It is separate from the polling timer.
     */
    private Timer timer;
    /**
     * Repeating timer that posts code 333 every second to ask the device for its upgrade progress.
     * A cancelled Timer cannot be rescheduled, so the upgrade button always creates a new one.
     */
    private Timer checkStatusTimer;
    /**
     * Counts progress replies whose value is "0" during one upgrade. The two setup buttons reset
     * it.
     */
    private int index_0=0;
    /**
     * Set when polling is given up after too many "0" replies, so later ack replies do not restart
     * the polling. The upgrade button clears it.
     */
    private boolean isCheckStop;
    /**
     * Keeps the intent for the local update server started in onStart, so onStop can stop the same
     * service.
     */
    private Intent intent;
    /**
     * One socket is shared by the broadcast sender and the receive thread. It is closed in
     * onDestroy.
     */
    private DatagramSocket udpSocket;

    /**
     * Starts as the built-in default. The MAC buttons replace it with the incremented address, and
     * the mack reply check compares the device's answer against it.
     */
    private String newMac="28-d9-8a-90-2a-4d";
    /**
     * The current MAC with its dashes removed, as a hex string ready for increment.
     */
    private String newMacNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes this activity to ConfigEvent events on the shared bus. The ConfigEvent method
        // below turns each one into code 54.
        EventBus.getDefault().register(this,"ConfigEvent", ConfigEvent.class);
        isActivityOpen=true;
        setContentView(R.layout.update_mac_onstep);
        handler=new Handler(this);
        phoneMac=NetUtil.getMacAddress(this);
        ssid_edt=(EditText)findViewById(R.id.ssid_edt);
        pwd_edt=(EditText)findViewById(R.id.pwd_edt);
        mac_edt=(EditText)findViewById(R.id.mac_edt);
        device_type_edt=(EditText)findViewById(R.id.device_type_edt);


        new_mac_txt=(TextView)findViewById(R.id.new_mac_txt);
        get_mac_txt=(TextView)findViewById(R.id.get_mac_txt);

        ok_btn=(Button)findViewById(R.id.ok_btn);
        one_ok_btn=(Button)findViewById(R.id.one_ok_btn);
        bssid_btn=(Button)findViewById(R.id.bssid_btn);
        update_btn=(Button)findViewById(R.id.update_btn);
        garrevik_btn=(Button)findViewById(R.id.garrevik_btn);
        lan_garrevik_btn=(Button)findViewById(R.id.lan_garrevik_btn);
        // Restores the last configured device, so upgrade and MAC commands work without repeating
        // the setup.
        deviceType= LocalInfoUtil.getIntValueFromSP(this,"garreVik","deviceType");
        deviceMac=LocalInfoUtil.getValueFromSP(this,"garreVik","deviceMac");
        devicePwd= LocalInfoUtil.getValueFromSP(this,"garreVik","devicePwd");
        device_ip=LocalInfoUtil.getValueFromSP(this,"garreVik","device_ip");
        // A stored type of 0 is shown as 7. For example, a fresh install shows "7" in the type
        // box.
        device_type_edt.setText(""+(deviceType==0?7:deviceType));
        new_mac_txt.setText(newMac);


        // If the socket cannot be created, the field stays null and the null is passed on to both
        // threads.
        udpSocket=null;
        try {
            udpSocket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        UdpBroadcast udpBroadcast = new UdpBroadcast(udpSocket);
        udpBroadcast.start();
        // A boolean is passed by value, so the receive thread gets the value true as it was at
        // construction.
        ReceiveThread receiveThread=new ReceiveThread(udpSocket,handler,isActivityOpen);
        receiveThread.start();
        // Setup in "mini" mode: validates the type, saves the inputs, asks the UDP broadcast
        // service to scan, and starts MiniConfigUtil, which reports back through the handler.
        one_ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type box must hold an integer. Both an empty box and a non-number show the
                // same toast and stop before any state is changed.
                if((device_type_edt.getText()+"").equals("")){
                    Toast.makeText(MainActivity.this,"输入设备类型",Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    Integer.parseInt(device_type_edt.getText()+"");
                } catch (NumberFormatException e) {
                    Toast.makeText(MainActivity.this,"输入设备类型",Toast.LENGTH_LONG).show();
                    return;
                }
                // The dialog times out after 50 s, and a timeout only shows a toast.
                dialgo= ShowDialogUtil.showSuperProgressDiaglog(MainActivity.this, getResources().getString(R.string.title_alert),
                        "配置中...", 50000, new SuperProgressDialog.OnTimeOutListener() {
                            @Override
                            public void onTimeOut(SuperProgressDialog dg) {
                                Toast.makeText(MainActivity.this, "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                            }
                        });
                index_0=0;
                // Clearing the shared MAC before a new setup run keeps the result of an earlier
                // run from being reused.
                APConfigUtil.deviceMac = "";
                // Stores the SSID read from the current Wi-Fi connection in onResume, not the text
                // typed in the SSID box.
                LocalInfoUtil.saveValue(MainActivity.this,"garreVik","ssid",ssid);
                LocalInfoUtil.saveValue(MainActivity.this,"garreVik","pwd",pwd_edt.getText()+"");
                // The type text was checked as a number above, so this parse succeeds.
                LocalInfoUtil.saveValue(MainActivity.this,"garreVik","deviceType", Integer.parseInt(device_type_edt.getText()+""));
                // Sends an app-wide broadcast telling the UDP broadcast service to start scanning
                // for the new device.
                Intent scanIntent = new Intent();
                scanIntent.putExtra("msgBody","startScan");
                scanIntent.setAction("norvoro.udpbroadcast");
                sendBroadcast(scanIntent);
                // These static flags are shared with the broadcast service. They are set back to
                // "finished" and 5000 ms when code 54 or a "_finish" message arrives.
                WirelessConfigureNewFragment.isConfigFinish=false;
                BaseUdpBroadcastService.configSleepTime=1000;
                BaseUdpBroadcastService.tempMac="";
                // An empty password is sent as the literal word "none". For example, an empty box
                // gives "none" and "abc" gives "abc".
                new MiniConfigUtil(MainActivity.this,handler,(pwd_edt.getText()+"").equals("")?"none":pwd_edt.getText()+"","mini");
            }
        });

        // Setup in AP mode: same checks and saved values as the mini button, then APConfigUtil
        // runs with the typed SSID and password.
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if((device_type_edt.getText()+"").equals("")){
                    Toast.makeText(MainActivity.this,"输入设备类型",Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    Integer.parseInt(device_type_edt.getText()+"");
                } catch (NumberFormatException e) {
                    Toast.makeText(MainActivity.this,"输入设备类型",Toast.LENGTH_LONG).show();
                    return;
                }
                dialgo= ShowDialogUtil.showSuperProgressDiaglog(MainActivity.this, getResources().getString(R.string.title_alert),
                        "配置中...", 50000, new SuperProgressDialog.OnTimeOutListener() {
                            @Override
                            public void onTimeOut(SuperProgressDialog dg) {
                                Toast.makeText(MainActivity.this, "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                            }
                        });
                index_0=0;
                APConfigUtil.deviceMac="";
                LocalInfoUtil.saveValue(MainActivity.this,"garreVik","ssid",ssid);
                LocalInfoUtil.saveValue(MainActivity.this,"garreVik","pwd",pwd_edt.getText()+"");
                LocalInfoUtil.saveValue(MainActivity.this,"garreVik","deviceType", Integer.parseInt(device_type_edt.getText()+""));
                // Runs on a worker thread because the AP setup does blocking network work. It
                // reports back only through the handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        APConfigUtil.startConfig(MainActivity.this,ssid_edt.getText()+"",pwd_edt.getText()+"",handler);
                    }
                }).start();
            }
        });

        // Firmware upgrade: the device is told to download the bin file from the phone's own local
        // server, then its progress is polled every second.
        update_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Reuses a dialog that is already on screen and only changes its text.
                    // Otherwise a new one is shown with a 120 s timeout.
                    if (dialgo == null) {
                        dialgo = ShowDialogUtil.showSuperProgressDiaglog(MainActivity.this, getResources().getString(R.string.title_alert),
                                "固件升级...", 120000, new SuperProgressDialog.OnTimeOutListener() {
                                    @Override
                                    public void onTimeOut(SuperProgressDialog dg) {
                                        Toast.makeText(MainActivity.this, "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                                    }
                                });
                    } else if (!dialgo.isShowing()) {
                        dialgo = ShowDialogUtil.showSuperProgressDiaglog(MainActivity.this, getResources().getString(R.string.title_alert),
                                "固件升级...", 120000, new SuperProgressDialog.OnTimeOutListener() {
                                    @Override
                                    public void onTimeOut(SuperProgressDialog dg) {
                                        Toast.makeText(MainActivity.this, "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                                    }
                                });
                    } else {
                        dialgo.setMessage("固件升级...");
                    }
                    // An unknown type gives an empty URL and stops here. A non-numeric type throws
                    // and is caught below.
                    String binUrl = getBinURL(Integer.parseInt(device_type_edt.getText()+""));
                    if (binUrl.equals("")) {
                        dialgo.dismiss();
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.unknown_device_type_1421), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only the file name after the last "/" is kept. The device fetches that name
                    // from the phone's local server, not from the remote address.
                    String[] strs = binUrl.split("/");
                    String binFile = strs[strs.length - 1];
                    //本机本地服务地址+bin文件
                    String bin_url=  "http://" + DataUtil.getIp(MainActivity.this) + "/" + binFile;
                    String uapdateUrl = bin_url+ "#51383%firmware";
                    final String updateCmd = "wan_phone%" + phoneMac + "%" + devicePwd + "%" + uapdateUrl;
                    final String xmppNumber = deviceMac + "@" + CommonMap.XMPPSERVERADDRESS;
                    new Smart2Thread(updateCmd, xmppNumber, MainActivity.this, "", null, null, "", null).start();
                    //定时查询升级状态
                    if (checkStatusTimer != null) {
                        // Stops any earlier polling before a new timer replaces it, so two pollers
                        // never run at once.
                        checkStatusTimer.cancel();
                    }
                    isCheckStop = false;
                    checkStatusTimer = new Timer();
                    TimerTask timerTask=new TimerTask() {
                        @Override
                        public void run() {
                            if (isActivityOpen) {
                                Message message = new Message();
                                message.what = 333;
                                handler.sendMessage(message);
                            }
                        }
                    };
                    // The first poll runs after 1 s and then every 1 s. Each tick posts code 333.
                    if (checkStatusTimer != null && !isCheckStop) {
                        checkStatusTimer.schedule(timerTask, 1000, 1000);

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // MAC replacement over XMPP: takes the last confirmed MAC, adds one, checks the result,
        // and sends it to the device.
        garrevik_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the last MAC the device confirmed (saved at code 1214). The default is
                // used when nothing is stored yet.
                newMac= LocalInfoUtil.getValueFromSP(MainActivity.this,"newMac","newMac");
                if(newMac==null || "".equals(newMac)) {
                    newMac="28-d9-8a-90-2a-4d";
                }


                if (dialgo == null) {
                    dialgo = ShowDialogUtil.showSuperProgressDiaglog(MainActivity.this, getResources().getString(R.string.title_alert),
                            "替换mac中...", 12000, new SuperProgressDialog.OnTimeOutListener() {
                                @Override
                                public void onTimeOut(SuperProgressDialog dg) {
                                    Toast.makeText(MainActivity.this, "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                                }
                            });
                } else if (!dialgo.isShowing()) {
                    dialgo = ShowDialogUtil.showSuperProgressDiaglog(MainActivity.this, getResources().getString(R.string.title_alert),
                            "替换mac中...", 12000, new SuperProgressDialog.OnTimeOutListener() {
                                @Override
                                public void onTimeOut(SuperProgressDialog dg) {
                                    Toast.makeText(MainActivity.this, "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                                }
                            });
                } else {
                    dialgo.setMessage("替换mac中...");
                }

                // Worked example: "28-d9-8a-90-2a-4d" becomes "28d98a902a4d", and adding one gives
                // "28d98a902a4e".
                newMacNum=newMac.replace("-","");
                String hexMac=getToHexString(newMacNum);

                // Stops when the incremented value reaches this fixed end value. A toast is posted
                // and no command is sent.
                if(hexMac.equals("28d98a902e35")){
                    Message message_1 = Message.obtain();
                    message_1.what = 1235;
                    message_1.obj = "mac用忘了";
                    handler.sendMessage(message_1);
                    return;
                }

                // Puts a dash after every second hex digit, which gives "28-d9-8a-90-2a-4e-". The
                // trailing dash is cut off below.
                String  temp="";
                for(int i=0;i<hexMac.length();i++){
                    if((i + 1) % 2 == 0) {
                        temp=temp+hexMac.charAt(i)+"-";
                    }else{
                        temp=temp+hexMac.charAt(i);
                    }
                }
                if(temp.endsWith("-")){
                    temp=temp.substring(0,temp.length()-1);
                }
                newMac=temp;
                LogUtil.logMsg(MainActivity.this,"================获取到的newMac:"+newMac);

                // A result without the expected fixed prefix closes the dialog and shows a retry
                // toast instead of sending.
                if(newMac==null || !newMac.startsWith("28-d9-8a-")){
                    if (dialgo != null) {
                        dialgo.dismiss();
                    }
                    Message message_1 = Message.obtain();
                    message_1.what = 1235;
                    message_1.obj = "未能获取到有效的mac，请重试";
                    handler.sendMessage(message_1);
                    return ;
                }

                ///////改mac
                final String updateCmd = "wan_phone%" + phoneMac + "%" + devicePwd + "%" + newMac+"%macaddr";
                // The device answers with a message ending in "%mack". XmppConnectionEvent
                // forwards it as code 1214, and handleMessage compares the MAC it returns with
                // newMac.
                final String xmppNumber = deviceMac + "@" + CommonMap.XMPPSERVERADDRESS;
                new Smart2Thread(updateCmd, xmppNumber, MainActivity.this, "", null, null, "", null).start();
            }
        });

        // The same MAC replacement as above, but on a worker thread and sent straight to the
        // device's saved LAN IP instead of over XMPP.
        lan_garrevik_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialgo == null) {
                    dialgo = ShowDialogUtil.showSuperProgressDiaglog(MainActivity.this, getResources().getString(R.string.title_alert),
                            "替换mac中...", 12000, new SuperProgressDialog.OnTimeOutListener() {
                                @Override
                                public void onTimeOut(SuperProgressDialog dg) {
                                    Toast.makeText(MainActivity.this, "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                                }
                            });
                } else if (!dialgo.isShowing()) {
                    dialgo = ShowDialogUtil.showSuperProgressDiaglog(MainActivity.this, getResources().getString(R.string.title_alert),
                            "替换mac中...", 12000, new SuperProgressDialog.OnTimeOutListener() {
                                @Override
                                public void onTimeOut(SuperProgressDialog dg) {
                                    Toast.makeText(MainActivity.this, "" + getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                                }
                            });
                } else {
                    dialgo.setMessage("替换mac中...");
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // If the type is empty, non-numeric or unknown, only a toast is posted and
                        // no command is sent.
                        int typeValue;
                        try {
                            typeValue = Integer.parseInt(device_type_edt.getText()+"");
                        } catch (NumberFormatException e) {
                            typeValue = -1;
                        }
                        // Only types 2, 3, 4, 7 and 50 are accepted here. This list is narrower
                        // than the types getBinURL knows.
                        if(typeValue!=2 && typeValue!=3 && typeValue!=4
                                && typeValue!=50 && typeValue!=7){
                            Message message_1 = Message.obtain();
                            message_1.what = 1235;
                            message_1.obj = MainActivity.this.getResources().getString(R.string.unknown_device_type_1421);
                            handler.sendMessage(message_1);
                            return;
                        }

                        // Reads and writes the newMac field from a background thread, while the UI
                        // thread may change it at the same time. It starts from the last MAC the
                        // device confirmed, or the built-in default if none is stored.
                        newMac= LocalInfoUtil.getValueFromSP(MainActivity.this,"newMac","newMac");
                        if(newMac==null || "".equals(newMac)) {
                            newMac="28-d9-8a-90-2a-4d";
                        }
                        newMacNum=newMac.replace("-","");
                        String hexMac=getToHexString(newMacNum);

                        if(hexMac.equals("28d98a902e35")){
                            Message message_1 = Message.obtain();
                            message_1.what = 1235;
                            message_1.obj = "mac用忘了";
                            handler.sendMessage(message_1);
                            return;
                        }

                        String  temp="";
                        for(int i=0;i<hexMac.length();i++){
                            if((i + 1) % 2 == 0) {
                                temp=temp+hexMac.charAt(i)+"-";
                            }else{
                                temp=temp+hexMac.charAt(i);
                            }
                        }
                        if(temp.endsWith("-")){
                            temp=temp.substring(0,temp.length()-1);
                        }
                        newMac=temp;

                        if(newMac==null || !newMac.startsWith("28-d9-8a-")){
                            if (dialgo != null) {
                                dialgo.dismiss();
                            }
                            Message message_1 = Message.obtain();
                            message_1.what = 1235;
                            message_1.obj = "未能获取到有效的mac，请重试";
                            handler.sendMessage(message_1);
                            return;

                        }


                        // Unlike the XMPP variant, the second field here is the device's own MAC,
                        // not the phone's.
                        final String updateCmd = "wan_phone%" + deviceMac + "%" + devicePwd + "%" + newMac+"%macaddr";

                        // Sends to device_ip on a fixed port, with the handler passed in so
                        // replies reach handleMessage.
                        new Smart1Thread(updateCmd,"","",handler, 45398,false,MainActivity.this,device_ip,true).start();

                    }
                }).start();
            }
        });



        // Shows and toasts the BSSID of the current Wi-Fi connection. wifiAdmin is only set
        // between onResume and onPause.
        bssid_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                get_mac_txt.setText("获取的mac:"+wifiAdmin.getBSSID());
                Toast.makeText(MainActivity.this,wifiAdmin.getBSSID(),Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * The local server must run while the screen is visible, because the upgrade command points
     * the device at this phone's IP.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isActivityOpen = true;
        intent = new Intent(this, WebService.class);
        if (intent != null) {
            startService(intent);// 启动Service,本地服务|本地升级服务器
        }
        LogUtil.logMsg(this, "startstartstartstartstart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the flag makes pending timer ticks and incoming replies become no-ops.
        isActivityOpen = false;
        if (intent != null) {
            stopService(intent);
        }
        LogUtil.logMsg(this, "stopstopstopstopstop");
    }

    /**
     * Stops progress polling and closes the shared UDP socket, which also ends the threads' use of
     * it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (checkStatusTimer != null) {
            checkStatusTimer.cancel();
        }
        if (udpSocket != null) {
            udpSocket.close();
        }
    }

    /**
     * Sorts XMPP replies: MAC-change results go to code 1214, upgrade progress goes to code 444,
     * and any other ack (re)starts progress polling.
     */
    @Override
    public void XmppConnectionEvent(XmppConnectionEvent evt) {
        String msg=evt.msg;
        LogUtil.logMsg(this, "==========msg=======evt-backMsg:" + msg);
        // MAC-change replies are forwarded before the "ack" and screen-open checks, so they reach
        // the handler even while stopped. The handler then drops them if the screen is closed.
        if (msg.endsWith("%mack")) {
            Message message2 = Message.obtain();
            message2.what = 1214;
            message2.obj = msg;
            handler.sendMessage(message2);
            return;
        }

        if(!msg.endsWith("ack")){
            return;
        }

        if (!isActivityOpen) {
            return;
        }

        // A progress reply carries "%check#" followed by a value. For example, a field "check#35"
        // means 35 percent.
        if(msg.contains("%check#")){
            Message message1 = new Message();
            message1.what = 444;
            message1.obj = msg;
            handler.sendMessage(message1);
        }else {
            LogUtil.logMsg(this, "==========msg=======evt-isActivityOpen:" + isActivityOpen);
            // An ack to the upgrade command starts the 1 s polling on the current timer, unless
            // polling was given up.
            TimerTask timerTask = new TimerTask() {
                public void run() {
                    if (isActivityOpen) {
                        Message message = new Message();
                        message.what = 333;
                        handler.sendMessage(message);
                    }
                }
            };
            // Timer.schedule throws IllegalStateException if this timer was already cancelled
            // after a 444 timeout or an "ok"; the reply is then ignored.
            if (checkStatusTimer != null && !isCheckStop) {
                try {
                    checkStatusTimer.schedule(timerTask, 1000, 1000);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void initHongMiHeader() {

    }

    /**
     * Reads the current SSID and the saved password on every resume, so the boxes follow Wi-Fi
     * changes made outside the app.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.logMsg(this,"RRRRRRRRRRRRRRRRRRRRRRRRRRRRRR");
        wifiAdmin=new WifiAdmin(this);
        ssid=wifiAdmin.getSSID();
        pwd= LocalInfoUtil.getValueFromSP(this,"garreVik","pwd");
        ssid_edt.setText(ssid);
        pwd_edt.setText(pwd);
    }


    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.logMsg(this,"PPPPPPPPPPPPPPPPPPPPPPPPPPPPPP");
        // Dropped here and rebuilt in onResume. Code that uses wifiAdmin only works while the
        // screen is resumed.
        wifiAdmin=null;
        ssid=null;
        pwd=null;
    }

    @Override
    public void doReceive(Intent intent) {

    }

    /**
     * The string checks "changeWifi" and "changeWifi11" come first, then a chain on message.what.
     * After the chain, a separate MAC-reply check runs, unless a branch already returned.
     */
    @Override
    public boolean handleMessage(Message message) {
        // A null obj becomes the text "null", so the string comparisons below never throw.
        String msg = message.obj + "";
        LogUtil.logMsg(MainActivity.this, "==========msg=======backMsg:" + msg);
        if (!isActivityOpen) {
            return false;
        }
        // Both requests switch the phone to the fixed setup SSID. On Android 6 and later this uses
        // switchWifiForAndroid6. The two requests differ only in the last CreateWifiInfo argument.
        if (msg.equals("changeWifi")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                switchWifiForAndroid6();//针对android6对网络切换的改进
            } else {
                wifiAdmin.addNetwork(
                        wifiAdmin.CreateWifiInfo("0K_SP3","", 1,
                                0));
            }
        } else if (msg.equals("changeWifi11")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                switchWifiForAndroid6();//针对android6对网络切换的改进
            } else {
                wifiAdmin.addNetwork(
                        wifiAdmin.CreateWifiInfo("0K_SP3","", 1,
                                1));
            }
        } else if (message.what == 1) {
            // The payload is "mac _ pwd _ ip". For example, "A _ B _ C" gives the MAC A, the
            // password B and the IP C, which are then saved.
            deviceMac=(message.obj+"").split(" _ ")[0];
            devicePwd=(message.obj+"").split(" _ ")[1];
            device_ip=(message.obj+"").split(" _ ")[2];
            LocalInfoUtil.saveValue(this,"garreVik","deviceMac",deviceMac);
            LocalInfoUtil.saveValue(this, "garreVik", "devicePwd", devicePwd);
            LocalInfoUtil.saveValue(this, "garreVik", "device_ip", device_ip);
            new_mac_txt.setText("配置后的mac："+deviceMac);
            if(dialgo!=null){
                dialgo.dismiss();
            }
        } else if (message.what == 2) {//切换完wifi后通知
            Toast.makeText(MainActivity.this,"切到了0K_SP3",Toast.LENGTH_LONG).show();
        } else if (message.what == 3) {
            Toast.makeText(MainActivity.this,"当前连接socket超时次数："+message.obj,Toast.LENGTH_LONG).show();
        } else if(message.what==4){
            Toast.makeText(MainActivity.this,"配置完成，重连回wifi",Toast.LENGTH_LONG).show();
        } else if (message.what == 333) {
            // Sent on each polling tick. The device answers with a progress reply that comes back
            // as code 444.
            final String updateCmd = "wan_phone%" + phoneMac + "%" + devicePwd + "%check%firmware";
            final String xmppNumber = deviceMac + "@" + CommonMap.XMPPSERVERADDRESS;
            new Smart2Thread(updateCmd, xmppNumber, MainActivity.this, "", null, null, "", null).start();
        } else if (message.what == 54 || msg.contains("_finish")) {
            if(dialgo!=null) {
                dialgo.dismiss();
            }
            WirelessConfigureNewFragment.isConfigFinish=true;
            BaseUdpBroadcastService.configSleepTime=5000;
            if(msg.contains("_finish")) {
                // For "AABBCC_finish" the MAC is "AABBCC". The device is taken from the local
                // database only if a record for that MAC exists.
                String strs[]=msg.split("_finish");
                String mac=strs[0];
                LogUtil.logMsg(this,"配置完毕"+mac);
                DeviceModel deviceModel= DeviceDao.getDeviceByMac(MainActivity.this, mac);
                if(deviceModel!=null){
                    deviceMac=mac;
                    devicePwd= deviceModel.getPassword();
                    device_ip=deviceModel.getIp();
                    LocalInfoUtil.saveValue(this,"garreVik","deviceMac",mac);
                    LocalInfoUtil.saveValue(this, "garreVik", "devicePwd", devicePwd);
                    LocalInfoUtil.saveValue(this, "garreVik", "device_ip", device_ip);
                    new_mac_txt.setText("配置后的mac："+mac);
                    if(dialgo!=null){
                        dialgo.dismiss();
                    }
                }
            }
        }else if (message.what == 444) {
            // The fourth "%"-separated field is split on "#". For example, "x%y%z%check#40%ack"
            // gives "40".
            String backInfo=message.obj+"";
            backInfo=backInfo.split("%")[3];
            String temp=backInfo.split("#")[1];
            if(temp.equals("0")){
                index_0++;
            }
            // Each "0" progress reply adds one. On the seventh one the polling stops and a timeout
            // is reported. isCheckStop stays true until the next upgrade starts, so schedules are skipped until then.
            if(index_0>6){
                if(dialgo!=null){
                    dialgo.dismiss();
                }
                isCheckStop=true;
                checkStatusTimer.cancel();
                index_0=0;
                Toast.makeText(this,getResources().getString(R.string.request_timed_out_1166),Toast.LENGTH_LONG).show();
                return false;
            }
            // Without a dialog, the progress is ignored and the reboot wait is never started.
            if(dialgo==null){
                return false;
            }
            dialgo.setMessage(getResources().getString(R.string.completed_1214) + temp + "%");
            // Anything but "ok" only updates the percentage. On "ok" polling stops and the reboot
            // wait begins.
            if(!temp.equals("ok")){
                return false;
            }
            if (dialgo == null) {
                return false;
            } else {
                // The reboot wait depends on the typed device type: 50 s for types 2 and 5, 80 s
                // with a cancellable dialog for type 6, and 12 s for all others. Each wait ends
                // with code 555.
                if((device_type_edt.getText()+"").equals(2+"")||(device_type_edt.getText()+"").equals(5+"")) {
                    dialgo.setMessage(getResources().getString(R.string.upgrading_firmware_1215));
                    checkStatusTimer.cancel();//关掉定时器
                    timer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        public void run() {
                            if (isActivityOpen) {
                                Message message = new Message();
                                message.what = 555;
                                handler.sendMessage(message);
                            }
                        }
                    };
                    timer.schedule(timerTask, 50000);
                }else if((device_type_edt.getText()+"").equals(6+"")){
                    dialgo.setMessage(getResources().getString(R.string.wait_2minutes_for_reboot_1216));
                    dialgo.setCancelable(true);
                    checkStatusTimer.cancel();//关掉定时器
                    timer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        public void run() {
                            if (isActivityOpen) {
                                Message message = new Message();
                                message.what = 555;
                                handler.sendMessage(message);
                            }
                        }
                    };
                    timer.schedule(timerTask, 80000);
                }else{
                    dialgo.setMessage(getResources().getString(R.string.device_is_on_restarting_342));
                    checkStatusTimer.cancel();//关掉定时器
                    timer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        public void run() {
                            if (isActivityOpen) {
                                Message message = new Message();
                                message.what = 555;
                                handler.sendMessage(message);
                            }
                        }
                    };
                    timer.schedule(timerTask, 12000);
                }
            }
        } else if(message.what==555){
            // End of the reboot wait: the one-shot timer is released and completion is reported if
            // a dialog exists.
            if (timer != null) {
                timer.cancel();
            }
            if (dialgo != null) {
                dialgo.dismiss();
                    Toast.makeText(this, getResources().getString(R.string.upgrade_completed_1217), Toast.LENGTH_LONG).show();
                }
        }else if(message.what==1235){
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            return false;
        }

        // Java groups this as (arg1 == 111 and the text ends in "%mack") or (what == 1214).
        if(message.arg1==111 && msg.endsWith("%mack") || message.what==1214 ){
            if(dialgo!=null) {
                dialgo.dismiss();
            }
            // The fourth "%"-separated field holds the MAC the device now reports.
            String backmac=msg.split("%")[3];

            if(newMac==null || "".equals(newMac)){
                Toast.makeText(this, "newMac错误", Toast.LENGTH_LONG).show();
                return false;
            }
            LogUtil.logMsg(MainActivity.this, "==========msg=======newMac:" + newMac);
            LogUtil.logMsg(MainActivity.this, "==========msg=======backNewMac:" + backmac);
            // Only an exact match is saved, so the next increment starts from an address the
            // device has confirmed.
            if(!backmac.equals(newMac)){
                Toast.makeText(this, "获取的mac和设备返回的mac不一致", Toast.LENGTH_LONG).show();
                return false;
            }
            // Saved under its own preference file. Both MAC buttons read it as the starting point
            // next time.
            LocalInfoUtil.saveValue(MainActivity.this,"newMac","newMac",newMac);

            Message message_1 = Message.obtain();
            message_1.what = 1235;
            message_1.obj =getResources().getString(R.string.replace_success_1425)+newMac;
            handler.sendMessage(message_1);
        }




        return false;
    }



    /**
     * Event-bus callback registered in onCreate. Any non-null message becomes code 54 for the UI
     * thread.
     */
    public void ConfigEvent(ConfigEvent evt) {
        LogUtil.logMsg(this,"----配置over---"+evt.msg);
        if (evt.msg != null) {
            Message message = Message.obtain();
            message.what = 54;
            message.obj = evt.msg+"";
            handler.sendMessage(message);
        }
    }

    /**
     * 针对android6对网络切换的改进
     */
    private void switchWifiForAndroid6() {
        //目标wifi
        WifiConfiguration wifiConfig = new WifiConfiguration();
        // Saved network names are stored with surrounding quotes, so both the new entry and the
        // lookup use the quoted name.
        wifiConfig.SSID = "\""+"0K_SP3"+"\"";
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wifiManager.addNetwork(wifiConfig);
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        // Uses the first saved entry with that name: it disconnects, enables it alone (true
        // disables the others), and reconnects.
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (existingConfig.SSID != null && existingConfig.SSID.equals("\""+"0K_SP3"+"\"")) {
                wifiManager.disconnect();
                wifiManager.enableNetwork(existingConfig.networkId, true);
                wifiManager.reconnect();
                break;
            }
        }
    }
    /**
     * Maps the device type to a firmware address. Types 2 to 8, 50 and 51 have one. Any other type
     * gives an empty string, which the upgrade button treats as unknown.
     */
    public String getBinURL(int deviceType){
        String binAddress="";
        if(deviceType==2){
            binAddress= "http://update.example/k2/dep.bin";
             }else if( deviceType==3){//K2Mini
            binAddress="http://www.update.example/k2/minidebug/user2.bin";
        }else if(deviceType==4){//K2Pro
            binAddress="http://www.update.example/k2/prodebug/user2.bin";
        }else if(deviceType==5){
            binAddress="http://www.update.example/k2/pro.bin";
        }else if(deviceType==6){
            binAddress= "http://www.update.example/plc/debug/plc.bin";
        }else if(deviceType==7){//KkStrip
            binAddress= "http://www.update.example/k2/kk-strip/user2.bin";
        }else if(deviceType==8){//StripW
            binAddress= "http://www.update.example/k2/w-strip/debug/user2.bin";
        }else if(deviceType==50){//加湿器
            binAddress= "http://www.update.example/k2/humidifier/debug/user2.bin";
        }else if(deviceType==51){//加湿器8002
            binAddress= "http://www.update.example/k2/humidifier/humi8002/user1.bin";
        }
        return binAddress;
    }

    /**
     * Takes a hex string and returns it plus one, in lowercase hex without leading zeros. For
     * example, "28d98a902a4d" gives "28d98a902a4e". Input that is not hex makes parseLong throw
     * NumberFormatException.
     */
    private String  getToHexString(String number){
        long numLong=Long.parseLong(number,16);
        long tempLong=Long.parseLong("1",16);
        long result=numLong+tempLong;
        return Long.toHexString(result);
    }

}
