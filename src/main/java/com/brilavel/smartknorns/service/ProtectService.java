/*
 * Runs charge protection for a plug that powers the phone. Once started with the plug's mac,
 * password and relay type, it listens to battery broadcasts and acts on the charge percentage.
 * While the phone charges below 99 percent it sends the plug one timer command sized from the
 * missing percentage. At 100 percent it sends a close command; if charging stops early it shows a
 * dialog and cancels the timer. Replies from EventBus, Mina and the worker threads all become
 * Messages on mHandler, which clears the protect flag, resets the icons, cancels the timer and
 * stops the service.
 */
package com.brilavel.smartknorns.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.brilavel.smartknorns.activity.DeviceDetailActivity;
import com.brilavel.smartknorns.activity.kit.FoxUSBMainActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.GetMobieIpUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.OldConnectUtil;
import com.brilavel.smartknorns.commonutil.Smart1Thread;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.ProtectElctrictEvent;
import com.brilavel.smartknorns.event.ShowDialogEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.mina.core.session.IoSession;

/**
 * 过充保护
 */
public class ProtectService extends Service implements MinaListener,MinaResponseTimeOutListener {


    /**
     * Public constant naming this service, in the same package style the rest of the app uses for
     * its service actions.
     */
    public static final String ACTION = "com.brilavel.smartplugcronus.service.ProtectService";
    /**
     * Battery charge as a whole percentage, recomputed on every battery broadcast and read by
     * isCharge to size the timer.
     */
    public int electrictLV = 0;
    private static final String TAG = "ServiceDemo";
    private String cmd;
    private String confirmBeforeCmd;
    private String confirmAfterCmd;
    private int port;
    private String userIp;
    private boolean isDirect;
    public String dev_mac;
    /**
     * Fixed 100 percent target; the receiver compares against it and against one less, 99.
     */
    private final int fullElectrict = 100;
    /**
     * Static, so other classes can read whether protection is active; set true in isCharge and
     * false on full charge, on stop of charging, or on a handler reply.
     */
    public static boolean isProtect;
    /**
     * Gates the timer setup in isCharge so it runs once; being static, it is shared by every
     * instance of this service.
     */
    public static boolean isFirst = true;
    /**
     * Gates the full-charge and stopped-charging dialogs so each battery broadcast after the first
     * of them does not repeat them.
     */
    public static boolean isFirstShow = true;
    /**
     * When another caller sets this before the service is destroyed, onDestroy cancels the plug
     * timer and clears the flag again.
     */
    public static boolean isStopByReplace = false;
    private int index;//失败次数
    private String pwd;
    private DeviceModel deviceModel;
    private Handler mHandler = null;
    private BroadcastReceiver mbatteryReceiver;
    private String relayType;
    public static String compareMac;
    private String nodeShortAddress;
    /**
     * Created in onStart with this service as both message listener and timeout listener, then
     * passed to every Smart2Thread.
     */
    private MinaHandler minaHandler;
    boolean cmdLock = false;
    boolean isDirectThread = false;


    /**
     * EventBus callback, registered by method name in onCreate. Only a non-null message ending in
     * "rack" or "uack" is forwarded, as the arg1 33 / what 12121 reply that ends protection;
     * anything else is dropped.
     */
    public void ProtectElctrictEvent(ProtectElctrictEvent event) {
        if (event.msg != null) {
            String result = event.msg;
            Message msg = Message.obtain();
            if (result.endsWith("rack") || result.endsWith("uack")) {
                msg.arg1 = 33;
                msg.what = 12121;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        }

    }

    @Override
    public void onCreate() {
        // The second argument names the subscriber method, so renaming ProtectElctrictEvent or
        // XmppConnectionEvent would stop delivery.
        EventBus.getDefault().register(this, "ProtectElctrictEvent", ProtectElctrictEvent.class);
        EventBus.getDefault().register(this, "XmppConnectionEvent", XmppConnectionEvent.class);
        super.onCreate();
    }

    /** The protected plug's replies over XMPP (XMPPUtil), handed to ProtectElctrictEvent. */
    public void XmppConnectionEvent(XmppConnectionEvent event) {
        // Appending "" turns a null message into the text "null", which cannot match a mac. For
        // example, "x%AA:BB%...rack" splits so info[1] is "AA:BB", and it is forwarded only when
        // that equals dev_mac.
        String[] info = (event.msg + "").split("%");
        if (info.length >= 2 && info[1].equals(dev_mac)) {
            ProtectElctrictEvent(new ProtectElctrictEvent(event.msg));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // A null intent gives no device to protect, so the service stops at once instead of
        // running with empty fields.
        if (intent == null) {
            stopSelf();
            return;
        }
        minaHandler = new MinaHandler(this,this);
        // The single place where replies take effect, run on the thread that created it. index
        // blocks a second stop: once a message with arg1 111 has raised it to 1, later replies of
        // either kind return early.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.arg1 == 33 && msg.what == 12121) {
                    if (index == 1) {
                        return;
                    }
                    ProtectService.isProtect = false;
                    setImage();
                    stopElectrictDelay();
                    stopSelf();
                } else if (msg.arg1 == 111) {
                    String result = msg.obj + "";
                    // A 111 reply ending in "tack" is ignored and does not end protection.
                    if (result.endsWith("tack")) {
                        return;
                    }
                    if (index == 1) {
                        return;
                    }
                    index += 1;
                    ProtectService.isProtect = false;
                    setImage();
                    stopElectrictDelay();
                    stopSelf();
                }
            }
        };
        // These extras must be present for the commands below; dev_mac is also what
        // XmppConnectionEvent compares incoming messages against.
        dev_mac = intent.getStringExtra("mac");
        pwd = intent.getStringExtra("pwd");
        userIp = intent.getStringExtra("userIp");
        isDirect = intent.getBooleanExtra("direct", false);
        relayType = intent.getStringExtra("relayType");
        nodeShortAddress = intent.getStringExtra("nodeShortAddress");
        // Joins mac and relay type, for example "AA:BB" + "relay2" gives "AA:BBrelay2", published
        // statically so other code can tell which outlet is protected.
        compareMac = dev_mac+relayType;

        deviceModel = DeviceDao.getDeviceByMac(this, dev_mac);
        // cmd, confirmBeforeCmd and confirmAfterCmd feed SmartThread's two-step exchange: the
        // request, then a confirm built around a token taken from the reply.
        cmd = "wan_phone%" + dev_mac + "%" + pwd + "%close%request";
        confirmBeforeCmd = "wan_phone%" + dev_mac + "%" + pwd + "%confirm#";
        confirmAfterCmd = "%request";
        index = 0;
        super.onStart(intent, startId);
        // Must run after the fields above are set, because the battery receiver can fire right
        // away with the sticky battery broadcast and use them.
        protect_device();
    }
    /**
     * Picks the timer id from relayType, for example "relay2" gives 1125 and "usb1" gives 1029;
     * null or any unlisted type, such as "fox_usb", falls back to 1025.
     */
    private int getDelayID(){
        if("relay1".equals(relayType)){
            return 1025;
        }else if("relay2".equals(relayType)){
            return 1125;
        }else if("relay3".equals(relayType)){
            return 1225;
        }else if("relay4".equals(relayType)){
            return 1325;
        }else if("usb1".equals(relayType)){
            return 1029;
        }else if("usb2".equals(relayType)){
            return 1129;
        }
        return 1025;
    }

    public void protect_device() {
        try {
            // The receiver is built only once, so a repeated protect_device call reuses the same
            // object.
            if (mbatteryReceiver == null) {
                mbatteryReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        int level = intent.getIntExtra("level", 0);
                        int scale = intent.getIntExtra("scale", 100);
                        // Scales the raw level to a percentage with integer division, for example
                        // level 50 of scale 200 gives 25.
                        electrictLV = (level * 100 / scale);
                        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                                BatteryManager.BATTERY_STATUS_UNKNOWN);
                        if (electrictLV == fullElectrict && isFirstShow) {
                            isChargeOK();
                        }
                        // Below 99 percent with status charging or unknown the phone still counts
                        // as charging. At exactly 99 percent while charging, none of the three
                        // branches fires, so nothing is sent until 100 is reached.
                        if (electrictLV < fullElectrict - 1 && (status == BatteryManager.BATTERY_STATUS_UNKNOWN
                                || status == BatteryManager.BATTERY_STATUS_CHARGING)) {
                            isCharge();
                        }
                        // Any level other than 100 with a known status that is not charging (for
                        // example discharging or full) counts as the charger being removed.
                        if (electrictLV != fullElectrict && status != BatteryManager.BATTERY_STATUS_UNKNOWN
                                && status != BatteryManager.BATTERY_STATUS_CHARGING && isFirstShow) {
                            notCharge();
                        }
                    }
                };
            }
            registerReceiver(mbatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 充电已经满
    private void isChargeOK() {
        isProtect = false;
        isFirstShow = false;
        setImage();

        Bundle data = new Bundle();
        data.putString("img", getResources().getString(R.string.fullelectrict));
        data.putString("type", "notShowMore");
        ShowDialogEvent event = new ShowDialogEvent(data);
        EventBus.getDefault().post(event);


        // Macs starting with "00:15" get the UDP request/confirm exchange on a worker thread,
        // since SmartThread blocks on sockets. All other plugs get a relay-specific close command
        // through Smart2Thread.
        if (dev_mac.startsWith("00:15")) {
            new Thread() {
                @Override
                public void run() {
                    SmartThread(cmd, confirmBeforeCmd, confirmAfterCmd, port);
                }
            }.start();
        } else {

            // The phone's own mac goes in the command, with colons turned to hyphens and
            // lowercased, for example "AA:BB:CC" becomes "aa-bb-cc".
            String local_mac = NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase();
            String relay_type="";
            // Maps the outlet to its close verb: relay1 or usb1 give "close1", relay2 or usb2 give
            // "close2", relay3 and relay4 their own, and anything else a plain "close".
            if("relay1".equals(relayType)||"usb1".equals(relayType)){
                relay_type = "close1";
            }else if("relay2".equals(relayType)||"usb2".equals(relayType)){
                relay_type = "close2";
            }else if("relay3".equals(relayType)){
                relay_type = "close3";
            }else if("relay4".equals(relayType)){
                relay_type = "close4";
            }else{
                relay_type = "close";
            }
            String closeCmd = "wan_phone%" + local_mac + "%" + pwd + "%"+relay_type+"%relay";
            // USB outlets keep the close verb but end in "%usb", so "fox_usb" sends "close" with
            // that suffix; zigbee nodes get an operate…#off command addressed by nodeShortAddress.
            if("usb1".equals(relayType)||"usb2".equals(relayType)||"fox_usb".equals(relayType)){
                closeCmd = "wan_phone%" + local_mac + "%" + pwd + "%" + relay_type +"%usb";
            }else if("minik_zigbee".equals(relayType)){
                closeCmd = "wan_phone%" + local_mac + "%" + pwd + "%" + "operate#"+relayType+"#"+nodeShortAddress+"#off%zigbee";
            }
            String serverAddress = dev_mac + "@" + CommonMap.XMPPSERVERADDRESS;
            // The same close command is started on five separate Smart2Thread instances at once.
            for (int i = 0; i < 5; i++) {
                Thread thread2 = new Smart2Thread(closeCmd, serverAddress, this, local_mac, mHandler, deviceModel, "", minaHandler);
                thread2.start();
            }
        }
        Toast.makeText(ProtectService.this, getResources().getString(R.string.fullelectrict), Toast.LENGTH_LONG).show();
    }

    private void isCharge() {
        isProtect = true;
        if (isFirst) {
            Bundle data = new Bundle();
            data.putString("img", getResources().getString(R.string.openprotect_ok));
            data.putString("type", "notShowMore");
            ShowDialogEvent event = new ShowDialogEvent(data);
            EventBus.getDefault().post(event);

            // Timer length grows with the missing charge, for example 40 percent gives (100 - 40)
            // * 4 = 240.
            int delayTime = (fullElectrict - electrictLV) * 4;
            String format = "yyyy-MM-dd-HH:mm:ss";
            String time = new SimpleDateFormat(format).format(new Date(System.currentTimeMillis()));
            // The end time is now plus delayTime, added by TimerUtil.addDate using the array {0,
            // 0, delayTime} in the same format pattern.
            time = TimerUtil.addDate(time, format, new int[]{0, 0, delayTime});
            // When DataUtil.checkMac returns 1, the timer goes to the plug's own mac with a
            // confirm step through Smart1Thread on port 45398. Otherwise it is sent as the phone's
            // mac to dev_mac at the XMPP server address.
            if(DataUtil.checkMac(dev_mac) == 1){
                String cmd = "wan_phone%" + dev_mac + "%" + pwd + "%" + "alarm#"+getDelayID()+"#y#" + delayTime + "#n#" + time +
                        "#y#0#set%timer";
                String cmdafter = "wan_phone%" + dev_mac + "%" + pwd + "%confirm#";
                String postfix = "%timer";
                Smart1Thread smart1Thread = new Smart1Thread(cmd,cmdafter,postfix,mHandler,45398,isDirect,this);
                smart1Thread.start();
                LogUtil.logMsg(this,"~~~````"+maskPwd(cmd));
            }else{
                String serverAddress = dev_mac + "@" + CommonMap.XMPPSERVERADDRESS;
                String local_mac = NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase();
                String cmd = "wan_phone%" + local_mac + "%" + pwd + "%" + "alarm#"+getDelayID()+"#y#"+ delayTime + "#n#" + time +
                        "#y#0#set#relay%timer";
                if("fox_usb".equals(relayType)){
                    // For "fox_usb" every "relay" in the text becomes "usb", turning the
                    // "#set#relay%timer" tail into "#set#usb%timer".
                    cmd = cmd.replace("relay","usb");
                }else if("minik_zigbee".equals(relayType)){
                    cmd = "wan_phone%" + local_mac + "%" + pwd + "%" + "operate#"+relayType+"#"+nodeShortAddress+"#alarm#1025#y#" + delayTime + "#n#" + time +
                            "#y#0#set%zigbee";
                }
                Thread thread2 = new Smart2Thread(cmd, serverAddress, this, local_mac, mHandler, deviceModel,"",minaHandler);
                thread2.start();
                LogUtil.logMsg(this,"~~~````"+maskPwd(cmd));
            }
        }
        // Cleared even when isFirst was already false, so later charging broadcasts only keep
        // isProtect true without resending the timer.
        isFirst = false;
    }

    /**
     * Runs when the charger is removed before 100 percent: it shows the dialog with a help link,
     * cancels the plug timer and ends the service.
     */
    private void notCharge() {
        isProtect = false;
        isFirstShow = false;
        setImage();

        Bundle data = new Bundle();
        data.putString("img", getResources().getString(R.string.chargeProtectionMessage));
        data.putString("type", "showMore");
        data.putString("url", "http://help.plugvendor.example/charge/");
        ShowDialogEvent event = new ShowDialogEvent(data);
        EventBus.getDefault().post(event);

        stopElectrictDelay();
        stopSelf();
    }

    /**
     * Resets the protect icon in whichever detail screen holds a live static view. setBounds is
     * needed because setCompoundDrawables draws using the drawable's own bounds.
     */
    private void setImage() {
        if (DeviceDetailActivity.device_protect != null) {
            Drawable drawable = getResources().getDrawable(R.drawable.device_protect);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            DeviceDetailActivity.device_protect.setCompoundDrawables(null, drawable, null, null);
        }
        if (FoxUSBMainActivity.device_protect != null) {
            Drawable drawable = getResources().getDrawable(R.drawable.kit_charge_protectionoff);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            FoxUSBMainActivity.device_protect.setCompoundDrawables(null, drawable, null, null);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        // Only a stop flagged as a replacement cancels the plug timer here; the other stop paths
        // in this class have already called stopElectrictDelay themselves.
        if (isStopByReplace) {
            stopElectrictDelay();
            isStopByReplace = false;
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Registration happens in protect_device, so the null check covers a service stopped in
        // onStart before any receiver was made.
        if (mbatteryReceiver != null) {
            this.unregisterReceiver(mbatteryReceiver);
        }
    }

    /**
     * Mirrors isCharge's two paths with an "unset" alarm command, so whichever path set the timer
     * cancels it. With no mac there is no plug to address, so it returns early.
     */
    private void stopElectrictDelay() {
        if (dev_mac == null || "".equals(dev_mac)) {
            return;
        }
        // On this path the alarm id stays 1025 instead of coming from getDelayID.
        if(DataUtil.checkMac(dev_mac) == 1){
            String cmd = "wan_phone%" + dev_mac + "%" + pwd + "%" + "alarm#1025#y#1#n#2015-1-1-10:10:00#y#0#unset%timer";
            String cmdafter = "wan_phone%" + dev_mac + "%" + pwd + "%confirm#";
            String postfix = "%timer";
            Smart1Thread smart1Thread = new Smart1Thread(cmd,cmdafter,postfix,mHandler,45398,isDirect,this);
            smart1Thread.start();
            LogUtil.logMsg(this,"~~~````"+maskPwd(cmd));
        }else{
            String serverAddress = dev_mac + "@" + CommonMap.XMPPSERVERADDRESS;
            String local_mac = NetUtil.getMacAddress(this).replaceAll(":", "-").toLowerCase();
            String cmd = "wan_phone%" + local_mac + "%" + pwd + "%" + "alarm#"+getDelayID()+"#y#1#n#2015-1-1-10:10:10#y#0#unset#relay%timer";
            if("fox_usb".equals(relayType)){
                cmd = cmd.replace("relay","usb");
            }else if("minik_zigbee".equals(relayType)){
                cmd = "wan_phone%" + local_mac + "%" + pwd + "%" + "operate#"+relayType+"#"+nodeShortAddress+"#alarm#1025#y#1#n#2015-1-1-10:10:10#y#0#unset%zigbee";
            }
            Thread thread2 = new Smart2Thread(cmd, serverAddress, this, local_mac, mHandler, deviceModel,"",minaHandler);
            thread2.start();
            LogUtil.logMsg(this,"~~~````"+maskPwd(cmd));
        }
    }

    // Hides the device password before a command is written to the log
    private String maskPwd(String text) {
        // With no password there is nothing to hide, and skipping the replace avoids matching an
        // empty string.
        if (pwd == null || pwd.isEmpty()) {
            return text;
        }
        return text.replace(pwd, "***");
    }


    /**
     * Tries up to five times. Whatever port is passed in is overwritten on each attempt.
     */
    public void SmartThread(String cmd, String confirmBeforeCmd, String confirmAfterCmd, int port) {

        int count = 0;
        while (count < 5) {
            count += 1;
            String IP = null;
            try {
                // The first two attempts go through the resolved server at port 45398 when not
                // direct and online. Later attempts, or any direct run, go to a local IP on port
                // 27431 with "wan_phone" changed to "lan_phone".
                if (!isDirect && count <= 2 && NetUtil.isNetConnect()) {
                    InetAddress host = InetAddress.getByName(CommonMap.address("udp.plugvendor.example"));
                    IP = host.getHostAddress();
                    port = 45398;
                } else {
                    if (!NetUtil.isNetConnect()) {
                        // Offline, the IP passed in the start intent is used; online, the address
                        // comes from GetMobieIpUtil.
                        IP = userIp;
                    } else {
                        IP = GetMobieIpUtil.getIP(ProtectService.this);
                    }
                    // Reassigning cmd keeps the lan prefix for every later attempt too.
                    cmd = cmd.replace("wan_phone", "lan_phone");
                    confirmBeforeCmd = confirmBeforeCmd.replace("wan_phone", "lan_phone");
                    port = 27431;
                }
                DatagramSocket client = new DatagramSocket();
                String result;
                try {
                    // Each socket waits at most 5 seconds for a reply and is closed in finally
                    // even when the exchange throws.
                    client.setSoTimeout(5000);
                    result = OldConnectUtil.socketConnect(cmd, IP, client, port);
                } finally {
                    client.close();
                }

                if (!"".equals(confirmBeforeCmd)) {
                    // Takes the token between "confirm#" and the next "%", for example a reply
                    // "…confirm#ab12%x" gives "ab12", and sends confirmBeforeCmd + "ab12" +
                    // "%request". A reply without "confirm#" throws and counts as a failed
                    // attempt.
                    String realConfirmCmd = confirmBeforeCmd + result.split("confirm#")[1].split("%")[0] + confirmAfterCmd;
                    DatagramSocket confirmClient = new DatagramSocket();
                    try {
                        confirmClient.setSoTimeout(5000);
                        OldConnectUtil.socketConnect(realConfirmCmd, IP, confirmClient, port);
                    } finally {
                        confirmClient.close();
                    }
                }
                Message msg = new Message();
                msg.arg1 = 33;
                msg.what = 12121;
                msg.obj="ok";
                mHandler.sendMessage(msg);
                // Setting count to 10 ends the while loop after the first success.
                count = 10;
                LogUtil.logMsg(this,"~`~`323333333333333");
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.logMsg(this,"~`~`ttttttttttttttttttttt");
                // Only the fifth failure reports back, with arg1 112.
                if (count > 4) {
                    Message msg = new Message();
                    msg.arg1 = 112;
                    msg.obj="tiem";
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    @Override
    public void receiveMsg(Object message) {
        // Mina callback; the message is turned into text, so a null arrives as "null" and is
        // ignored.
        doReceviMsg(message+"");
    }

    /**
     * Applies the same "rack"/"uack" filter as ProtectElctrictEvent and posts the same arg1 33 /
     * what 12121 message to mHandler.
     */
    private void doReceviMsg(String result) {
        Message msg = Message.obtain();
        if (result.endsWith("rack") || result.endsWith("uack")) {
            msg.arg1 = 33;
            msg.obj = result;
            msg.what = 12121;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void doWhenTimeOut(IoSession session) {

    }
}
