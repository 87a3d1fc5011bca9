/*
 * Runs the LAN discovery loop for local devices as an Android service. One thread sends a
 * heartbeat datagram every configSleepTime ms while Wi-Fi is connected. A second thread listens on
 * the same socket for device replies, splits each decoded reply on '%', and updates the device,
 * plugin and shortcut tables, the cached MAC lists in local storage, and configuration-finished
 * events and broadcasts. Threads start through startUDPThread, which is called from the
 * Wi-Fi-connected receiver, the switch broadcast's "startScan" or an APConfigReceiveMacEvent. They
 * stop on Wi-Fi loss, "stopScan" or onDestroy. The shared fields ip, currentConfigureMac, isdirect
 * and the three MAC sets are written from both receivers and the threads; the sets are guarded by
 * the service's monitor.
 */
package com.brilavel.smartknorns.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.DateUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.MulDeviceUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.WifiAdmin;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DevicePluginDao;
import com.brilavel.smartknorns.database.dao.RemoteControlDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DevicePluginModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.event.APConfigReceiveMacEvent;
import com.brilavel.smartknorns.event.AddToShortcutEvent;
import com.brilavel.smartknorns.event.ConfigEvent;
import com.brilavel.smartknorns.fragment.WirelessConfigureNewFragment;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalDb;

import smartplug.JniC;

/**
 * 活跃设备列表更新
 */
public class BaseUdpBroadcastService extends Service implements Handler.Callback {
    /**
     * Rewritten by the heartbeat thread on every round while Wi-Fi is connected. A value set from
     * the switch broadcast therefore lasts only until the next send.
     */
    private String ip;// 发射包的目的ip地址
    /**
     * Heartbeat sender. It is replaced only when null or finished, and set to null by
     * stopUDPThread.
     */
    private UdpBroadcast udpBroadcast;
    /**
     * Reply listener. It is replaced only when null or finished, and set to null by stopUDPThread.
     */
    private ReceiveThread receiveThread;
    /**
     * Pause in milliseconds between heartbeats, 5 * 1000 = 5000 by default. It is public static,
     * so other code can change the rate; the new value takes effect at the next sleep.
     */
    public static int configSleepTime = 5 * 1000;
    /**
     * One socket shared by both threads. Replies addressed to the heartbeat's source port
     * therefore arrive where ReceiveThread is listening.
     */
    private DatagramSocket udpSocket;
    /**
     * Native helper. It packs each outgoing heartbeat string and turns each received buffer back
     * into a '%'-separated string.
     */
    private JniC sj = new JniC();
    /**
     * Created in onCreate with this service as the callback, so any message posted to it is shown
     * by handleMessage as a long toast.
     */
    private Handler handler;
    private FinalDb db;
    /**
     * Set false on every onStartCommand and true at the start of teardown in onDestroy. It is
     * static so it can be read without a reference to the service.
     */
    public static boolean isUdpBroadcastServiceDestroy;
    /**
     * While true, "plc#config" replies post no add_plc event.
     */
    public static boolean hasPLC;
    /**
     * Taken from the switch broadcast's "isUDPOn" extra; it keeps its previous value when the
     * extra is absent.
     */
    private boolean isUDPOn = false;
    /**
     * MAC of the last device that triggered the generic config-finished broadcast. A repeat reply
     * from the same MAC is ignored until a different MAC has triggered it.
     */
    public static String tempMac = "";
    /**
     * A "plc#config" reply whose MAC equals this value posts no add_plc event.
     */
    public static String tempPlcMac = "";

    /**
     * 网络变化的广播
     */
    private NetStatReceiver netStatReceiver;
    /**
     * Connectivity-change action that NetStatReceiver is registered for and checks again in
     * onReceive.
     */
    public static final String netACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    public WifiAdmin wifiAdmin;
    private SwitchReceiver switchReceiver;
    /**
     * Set by APConfigReceiveMacEvent or the switch broadcast. It is reset to "" once that MAC's
     * reply has been handled while a user id is stored, so the success event fires once per
     * configuration.
     */
    private String currentConfigureMac = "";// 当前配置设备的mac地址
    /**
     * "" means not specified, "0" means not direct, and any other non-empty value means direct. It
     * decides isDirect for both known and new devices.
     */
    private String isdirect = "";// 每个设备直连与否
    /**
     * Monitor used only around the PLC shortcut check-then-save in ReceiveThread.
     */
    private Object lock = new Object();

    /**
     * 过滤相同mac的灯
     */
    private HashSet machashSet = new HashSet();

    /**
     * MACs from "kbulb" replies since the last clear. Its toString() is saved under "kbulbmacs"
     * after each addition.
     */
    private HashSet macKbulbhashSet = new HashSet();

    /**
     * Its toString() is saved under "allmacs" after each addition and blanked whenever the set is
     * cleared.
     */
    private HashSet macAllHashSet = new HashSet();// 所有设备集合

    /**
     * Synchronized on the service, the same monitor the receivers and the set updates use. A new
     * thread is created only when none exists or the old one has ended, so repeated start requests
     * never run two senders or two listeners at once.
     */
    private synchronized void startUDPThread() {
        if (udpBroadcast == null || !udpBroadcast.isAlive()) {
            udpBroadcast = new UdpBroadcast(udpSocket);
            udpBroadcast.start();
        }
        if (receiveThread == null || !receiveThread.isAlive()) {
            receiveThread = new ReceiveThread(udpSocket);
            receiveThread.start();
        }
    }

    /**
     * Sets each thread's stop flag and interrupts it. The interrupt cuts the sender's sleep short.
     * A listener blocked in receive() sees the flag only after its next datagram, or when
     * onDestroy closes the socket. The MAC sets are then cleared and their stored strings blanked,
     * so no cached lists remain after a scan stops.
     */
    private synchronized void stopUDPThread() {
        if (receiveThread != null) {
            receiveThread.stopThread();
            receiveThread.interrupt();
            receiveThread = null;
        }
        if (udpBroadcast != null) {
            udpBroadcast.stopThread();
            udpBroadcast.interrupt();
            udpBroadcast = null;
        }
        // Storage is written only when the set had entries, so stopping with empty sets costs no
        // writes.
        if (machashSet.size() > 0 && machashSet != null) {
            machashSet.clear();
            LocalInfoUtil.saveValue(BaseUdpBroadcastService.this, "lightmacs", "lightmacs", "");
        }

        if (macKbulbhashSet.size() > 0 && macKbulbhashSet != null) {
            macKbulbhashSet.clear();
            LocalInfoUtil.saveValue(BaseUdpBroadcastService.this, "kbulbmacs", "kbulbmacs", "");
        }
        if (macAllHashSet.size() > 0 && macAllHashSet != null) {
            macAllHashSet.clear();
            LocalInfoUtil.saveValue(BaseUdpBroadcastService.this, "allmacs", "allmacs", "");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers with the named-method form of this EventBus, so events of that type are
        // delivered to the method called APConfigReceiveMacEvent below.
        EventBus.getDefault().register(this, "APConfigReceiveMacEvent", APConfigReceiveMacEvent.class);
        handler = new Handler(this);
        db = FinalDb.create(this);
        // 初始化UDP的相关资源
        wifiAdmin = new WifiAdmin(this);
        try {
            // No port is given, so the system binds an ephemeral port. If this throws, udpSocket
            // stays null.
            udpSocket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // 注册网络变化广播接收
        netStatReceiver = new NetStatReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(netACTION);
        // Threads are not started here. The first start comes from a Wi-Fi CONNECTED broadcast, a
        // "startScan" switch broadcast or an AP-config event.
        registerReceiver(netStatReceiver, filter);
        // 注册控制UDP扫描用的广播
        switchReceiver = new SwitchReceiver();
        IntentFilter switchFilter = new IntentFilter();
        // Custom action handled by SwitchReceiver, which carries the scan start/stop command and
        // overrides for ip, currentConfigureMac and isdirect.
        switchFilter.addAction("norvoro.udpbroadcast");
        registerReceiver(switchReceiver, switchFilter);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reset on every start command, so a service restarted after onDestroy reports itself
        // alive again.
        isUdpBroadcastServiceDestroy = false;
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Handles the MAC obtained during AP-mode configuration. Storing it lets that device's later
     * LAN reply complete the configuration in ReceiveThread. Setting isdirect to "0" makes every
     * later update mark devices as not direct, and starting the threads makes sure the reply can
     * be heard.
     */
    public void APConfigReceiveMacEvent(APConfigReceiveMacEvent event) {
        Log.d("config", "APConfigReceiveMacEvent mac = " + event.mac);
        currentConfigureMac = event.mac;
        isdirect = "0";
        startUDPThread();
    }

    @Override
    public void onDestroy() {
        // Unsubscribing and unregistering come first so that no event or broadcast can restart the
        // threads after they are stopped below.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(switchReceiver);
        if (netStatReceiver != null) {
            unregisterReceiver(netStatReceiver);
        }
        isUdpBroadcastServiceDestroy = true;
        stopUDPThread();
        if (udpSocket != null) {
            // Closing the socket makes a pending receive() throw. ReceiveThread's catch then
            // pauses 1 s, sees its stop flag and exits.
            udpSocket.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.obj is concatenated with "", so a null obj is shown as the text "null".
        Toast.makeText(BaseUdpBroadcastService.this, msg.obj + "", Toast.LENGTH_LONG).show();
        return true;
    }

    /**
     * Heartbeat sender. Every configSleepTime ms it sends one packed datagram to the chosen
     * address, but only while Wi-Fi is connected.
     */
    private class UdpBroadcast extends Thread {
        private DatagramSocket udpSocket;
        /**
         * Volatile, so the flag set by stopThread from another thread is seen at the next loop
         * check.
         */
        private volatile boolean isStop = false;

        UdpBroadcast(DatagramSocket ds) {
            this.udpSocket = ds;
        }

        public void stopThread() {
            isStop = true;
        }

        @Override
        public void run() {

            // An IOException from resolving or sending only skips this round. The loop still
            // sleeps and tries again.
            while (!isStop) {
                try {
                    // 无限在子线程中
                    if (NetUtil.isWifiConnected(getApplicationContext())) {
                        // The default target is the broadcast address, passed through
                        // CommonMap.address. In mini-direct mode the fixed address on the next
                        // line replaces it.
                        ip = com.brilavel.smartknorns.commonutil.CommonMap.address("255.255.255.255");
                        if (DataUtil.isMiniDirect(BaseUdpBroadcastService.this)) {
                            ip = com.brilavel.smartknorns.commonutil.CommonMap.address("192.168.145.253");
                        }

                        // 目的地址
                        InetAddress udpIp = InetAddress.getByName(ip);
                        // Locale.ENGLISH keeps the digits and separators of the timestamp in
                        // ASCII, whatever the device language.
                        String date = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.ENGLISH)
                                .format(new Date(System.currentTimeMillis()));
                        // Five '%'-separated fields: "lan_phone", "mac", "nopassword", the
                        // timestamp and "heart".
                        String str = "lan_phone%mac%nopassword%" + date + "%heart";
                        // The string length is passed in chars. This is also the byte count
                        // because every character of the payload is ASCII.
                        byte[] bytes = sj.PackageSendData(str, str.length());

                        // Every heartbeat goes to UDP port 27431 on the chosen address.
                        DatagramPacket udpPacket = new DatagramPacket(bytes, bytes.length, udpIp, 27431);
                        udpSocket.send(udpPacket);

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    // An interrupt from stopUDPThread ends this sleep early. The exception is
                    // printed, and the loop then exits on the already-set stop flag.
                    Thread.sleep(configSleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                System.gc();
            }

        }
    }

    /**
     * 接收数据, 并处理.
     */
    private class ReceiveThread extends Thread {

        /**
         * Same socket as the sender, so replies to the heartbeat's source port are read here.
         */
        private DatagramSocket udpSocket;
        /**
         * The four plugin names a reply may report. iscorrect accepts only these.
         */
        List<String> plugStringList = new ArrayList();
        /**
         * Volatile, so stopThread from another thread is seen at the next loop check.
         */
        volatile boolean isStop = false;

        ReceiveThread(DatagramSocket ds) {
            this.udpSocket = ds;

            plugStringList.add("ir_module");
            plugStringList.add("rt_module");

            plugStringList.add("rf_module");
            plugStringList.add("tp_module");
        }

        /**
         * Returns the plugins reported as present. A slot whose name starts with "usb" or "uart"
         * is a placeholder for an empty slot and adds nothing. Example: ("rf_module",
         * "uart_module") gives [rf_module].
         */
        public List<String> getOnList(String usm, String um) {
            List<String> onlist = new ArrayList<String>();
            if (!usm.startsWith("usb"))
                onlist.add(usm);
            if (!um.startsWith("uart"))
                onlist.add(um);
            return onlist;
        }

        /**
         * Returns the plugins to mark offline. For usm in {usb…, rf_module, tp_module} it lists
         * the other of rf/tp, or both if usb; for um in {uart…, ir_module, rt_module} it does the
         * same with ir/rt. Example: ("rf_module", "uart_module") gives [tp_module, ir_module,
         * rt_module].
         */
        public List<String> getOffList(String usm, String um) {
            List<String> offlist = new ArrayList<String>();
            if (usm.startsWith("usb")) {
                offlist.add("rf_module");
                offlist.add("tp_module");
            } else if (usm.equals("rf_module")) {
                offlist.add("tp_module");
            } else if (usm.equals("tp_module")) {
                offlist.add("rf_module");
            }
            if (um.startsWith("uart")) {
                offlist.add("ir_module");
                offlist.add("rt_module");
            } else if (um.equals("ir_module")) {
                offlist.add("rt_module");
            } else if (um.equals("rt_module")) {
                offlist.add("ir_module");
            }
            return offlist;
        }

        /**
         * Compares the lists as sets, ignoring order and duplicates. Example: [ir_module] against
         * [ir_module, ir_module] gives false; [ir_module] against [rt_module] gives true.
         */
        public boolean isChange(List<String> sl, List<String> dl) {
            for (String s : sl) {
                if (!dl.contains(s))
                    return true;
            }
            for (String s : dl) {
                if (!sl.contains(s))
                    return true;
            }
            return false;
        }

        public boolean iscorrect(String s) {
            return plugStringList.contains(s);
        }

        public void stopThread() {
            isStop = true;
        }

        @Override
        public void run() {
            // While Wi-Fi is down, the receive is skipped and the loop only sleeps 1 s at the
            // bottom. Listening resumes within about a second of reconnecting.
            while (!isStop) {
                try {
                    if (NetUtil.isWifiConnected(getApplicationContext())) {
                        // A fresh zeroed buffer on each pass. Bytes beyond the datagram stay zero,
                        // and a datagram longer than 1024 bytes is cut to 1024.
                        byte[] buf = new byte[1024];
                        DatagramPacket mReceivePacket = new DatagramPacket(buf, buf.length);
                        udpSocket.receive(mReceivePacket);

                        int length = mReceivePacket.getLength();

                        // Skips all-zero buffers. Arrays.toString gives "[0, 0, …]"; removing ", "
                        // and every '0' leaves "[]". Any non-zero byte keeps a non-zero digit or a
                        // '-', so "[16, 0]" becomes "[16" + "]" minus zeros = "[16]", not "[]".
                        if (length > 0 && !Arrays.toString(buf).replace(", ", "").replace("0", "").equals("[]")) {
                            String str = "";
                            try {
                                // Parsing failures are logged and the datagram is dropped. Either
                                // an exception or a null result skips to the next receive.
                                str = sj.AnalyzeRecvData(buf, length);
                            } catch (Exception e) {
                                LogUtil.logMsg(BaseUdpBroadcastService.this, "===============接收解码异常:" + e.getMessage());
                                continue;
                            }
                            if (str == null) {
                                LogUtil.logMsg(BaseUdpBroadcastService.this, "===============接收异常:" + Arrays.toString(buf));
                                continue;
                            }
                            // Light replies record the current SSID under "klight_lan#<mac>", with
                            // field 1 as the MAC, and add the MAC to the light set. A reply with
                            // no '%' throws on [1] here and is handled by the outer catch with a 1
                            // s pause.
                            if (str.contains("klight")) {
                                LocalInfoUtil.saveValue(BaseUdpBroadcastService.this,
                                        "klight_lan#" + str.split("%")[1], "klight_lan#" + str.split("%")[1], wifiAdmin.getSSID());
                                synchronized (BaseUdpBroadcastService.this) {
                                    machashSet.add(str.split("%")[1]);
                                    LocalInfoUtil.saveValue(BaseUdpBroadcastService.this, "lightmacs", "lightmacs",
                                            machashSet.toString());
                                }
                            } else if (str.contains("kbulb")) {
                                // Bulb replies record the BSSID, not the SSID, under
                                // "kbulb_lan#<mac>" and add the MAC to the bulb set.
                                LocalInfoUtil.saveValue(BaseUdpBroadcastService.this,
                                        "kbulb_lan#" + str.split("%")[1], "kbulb_lan#" + str.split("%")[1], wifiAdmin.getBSSID());

                                synchronized (BaseUdpBroadcastService.this) {
                                    macKbulbhashSet.add(str.split("%")[1]);

                                    LocalInfoUtil.saveValue(BaseUdpBroadcastService.this, "kbulbmacs", "kbulbmacs",
                                            macKbulbhashSet.toString());
                                }

                                // A known bulb also gets its stored configuration BSSID refreshed
                                // to the network it was just heard on.
                                DeviceModel deviceModel = DeviceDao.getDeviceByMac(BaseUdpBroadcastService.this, str.split("%")[1]);
                                if (deviceModel != null) {
                                    deviceModel.setConfigWiFiBssid(wifiAdmin.getBSSID());
                                    DeviceDao.updateDevice(BaseUdpBroadcastService.this, deviceModel);
                                }

                            }
                            // Every parsed reply stores the current BSSID under
                            // "device_lan#<mac>". This happens whatever the device type.
                            LocalInfoUtil.saveValue(BaseUdpBroadcastService.this, "device_lan#" + str.split("%")[1],
                                    "device_lan#" + str.split("%")[1], "" + wifiAdmin.getBSSID());

                            if (str.split("%").length > 1) {
                                String mac = str.split("%")[1];
                                synchronized (BaseUdpBroadcastService.this) {
                                    macAllHashSet.add(mac);
                                    LocalInfoUtil.saveValue(BaseUdpBroadcastService.this, "allmacs", "allmacs",
                                            macAllHashSet.toString());
                                }
                            }

                            // Fields used below: [1] MAC, [2] a value stored through setPassword,
                            // [3] a status with '#'-separated subfields, and [4] compared with
                            // "hack".
                            String[] states = str.split("%");
                            String address = mReceivePacket.getAddress().toString();
                            String ip = address.substring(1, address.length());
                            String port = Integer.toString(mReceivePacket.getPort());
                            if (states.length <= 1) {
                                continue;
                            }
                            String mac = states[1];
                            String digitalversion = states[2];
                            String status = states[3];
                            String[] sstab = status.split("#");

                            DeviceModel dModel = DeviceDao.getDeviceByMac(BaseUdpBroadcastService.this, mac);
                            // Plugin sync runs only when all of these hold: the status has '#'
                            // subfields, contains no "hv" in any letter case, field 4 equals
                            // "hack", and NetUtil.isNetConnect() is false. Fewer than four
                            // subfields abandons the whole datagram, including the device update
                            // below.
                            if (sstab.length > 1
                                    && !status.toLowerCase().contains("hv")
                                    && states[4].equals("hack") && !NetUtil.isNetConnect()) {
                                // 添加插件更新和快捷方式的替换
                                if (sstab.length < 4) {
                                    continue;
                                }
                                // Runs only for a stored device whose version is not 9, the value
                                // getTypeFromBackString gives for "#bridge". Unrecognised names in
                                // subfields 1 and 3 become the empty-slot placeholders
                                // "usb_module" and "uart_module".
                                if (dModel != null && dModel.getVersion() != 9) {
                                    String one = sstab[1];
                                    String three = sstab[3];
                                    if (!iscorrect(one)) {
                                        one = "usb_module";
                                    }
                                    if (!iscorrect(three)) {
                                        three = "uart_module";
                                    }
                                    List<String> onlist = getOnList(one, three);
                                    List<String> offlist = getOffList(one, three);

                                    // dlist holds the plugins stored for this MAC and slist the
                                    // shortcut types that already exist for it. Both are read
                                    // before anything below changes them.
                                    List<String> dlist = DevicePluginDao.getPlugList(BaseUdpBroadcastService.this, mac);
                                    List<String> slist = ShortcutDao.getShortList(BaseUdpBroadcastService.this, mac);
                                    // 插件变化了
                                    if (isChange(onlist, dlist)) {
                                        // The stored plugin rows for this MAC are deleted and
                                        // replaced with onlist, so afterwards they match the
                                        // latest report exactly.
                                        DevicePluginDao.deleteAllByMac(BaseUdpBroadcastService.this, mac);
                                        for (String s : onlist) {
                                            DevicePluginModel dpmodel = new DevicePluginModel();
                                            dpmodel.setMac(mac);
                                            dpmodel.setPluginName(s);
                                            DevicePluginDao.saveDevicePlug(BaseUdpBroadcastService.this, dpmodel);
                                        }
                                    }

                                    // Plugin shortcuts are maintained only when the device itself
                                    // already has a shortcut. That shortcut's title is reused as
                                    // the device title of any new one.
                                    ShortCutModel existshortcut = ShortcutDao.getDevicesShortcut(
                                            BaseUdpBroadcastService.this, mac);

                                    if (existshortcut != null) {
                                        boolean isUpdate = false;
                                        // For each reported plugin, a missing shortcut is created
                                        // and an existing one that is not online is switched to
                                        // online. Either change sets isUpdate.
                                        for (String s : onlist) {
                                            if (!slist.contains(s)) {
                                                ShortCutModel shortcut = new ShortCutModel();
                                                // The current total shortcut count becomes the new
                                                // shortcut's order number.
                                                shortcut.setOrderNo(ShortcutDao
                                                        .getShortcutCount(BaseUdpBroadcastService.this));
                                                shortcut.setIsOn("closed");
                                                shortcut.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                                                shortcut.setRelatedid(0);
                                                shortcut.setShortcutType(s);
                                                shortcut.setPluginMac("");
                                                // 直接控制将这个字段作为设备的标示
                                                shortcut.setDeviceMac(mac);
                                                if (s.startsWith("rt_")) {
                                                    shortcut.setTitle(getResources().getString(
                                                            R.string.rt_module));
                                                    shortcut.setIcon(R.drawable.home_human_icon);
                                                    shortcut.setPluginType("rt_");
                                                } else if (s.startsWith("ir_")) {
                                                    shortcut.setTitle(getResources().getString(
                                                            R.string.ir_module));
                                                    shortcut.setIcon(R.drawable.home_remotecontrol_icon);
                                                    shortcut.setPluginType("ir_");
                                                } else if (s.startsWith("rf_")) {
                                                    shortcut.setTitle(getResources().getString(
                                                            R.string.rf_module));
                                                    shortcut.setIcon(R.drawable.home_rfid_icon);
                                                    shortcut.setPluginType("rf_");
                                                } else if (s.startsWith("tp_")) {
                                                    shortcut.setTitle(getResources().getString(
                                                            R.string.tp_module));
                                                    shortcut.setIcon(R.drawable.home_env_icon);
                                                    shortcut.setPluginType("tp_");
                                                } else if (s.startsWith("vd_")) {
                                                    shortcut.setTitle(getResources().getString(
                                                            R.string.vd_module));
                                                    shortcut.setIcon(R.drawable.vd_module);
                                                    shortcut.setPluginType("vd_");
                                                } else if (s.startsWith("yg_")) {
                                                    shortcut.setTitle(getResources().getString(
                                                            R.string.yg_module));
                                                    shortcut.setIcon(R.drawable.home_yangan_icon);
                                                    shortcut.setPluginType("yg_");
                                                }
                                                shortcut.setDeviceTitle(existshortcut.getTitle());
                                                ShortcutDao.saveShortcut(BaseUdpBroadcastService.this, shortcut);
                                                isUpdate = true;
                                            } else {
                                                ShortCutModel model = ShortcutDao
                                                        .getShortcutModelByMacAndPluginType(
                                                                BaseUdpBroadcastService.this,
                                                                existshortcut.getDeviceMac(), s);
                                                if (model != null && model.getIsOnline() != CommonMap.DEVICEISONLINE_ONLINE) {
                                                    model.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                                                    ShortcutDao.updateShortcut(BaseUdpBroadcastService.this,
                                                            model);
                                                    isUpdate = true;
                                                }
                                            }
                                        }

                                        // Plugins reported absent are switched offline, but only
                                        // those that already have a shortcut.
                                        for (String s : offlist) {
                                            if (slist.contains(s)) {
                                                ShortCutModel model = ShortcutDao
                                                        .getShortcutModelByMacAndPluginType(
                                                                BaseUdpBroadcastService.this,
                                                                existshortcut.getDeviceMac(), s);

                                                if (model != null && model.getIsOnline() != CommonMap.DEVICEISONLINE_OFFLINE) {
                                                    model.setIsOnline(CommonMap.DEVICEISONLINE_OFFLINE);
                                                    ShortcutDao.updateShortcut(BaseUdpBroadcastService.this,
                                                            model);
                                                    isUpdate = true;
                                                }
                                            }
                                        }
                                        // One sticky event is posted for the whole batch, and only
                                        // if some shortcut was created or changed.
                                        if (isUpdate)
                                            EventBus.getDefault().postSticky(new AddToShortcutEvent());
                                    }
                                }
                            }

                            // Known device: refresh its shortcut if needed, then write its network
                            // details only when something changed.
                            if (dModel != null) {
                                // In mini-direct mode a missing device shortcut is created and an
                                // existing one has its icon, online flag and title refreshed.
                                if (DataUtil.isMiniDirect(BaseUdpBroadcastService.this)) {
                                    // 更新快捷方式
                                    ShortCutModel existMulShortcut = ShortcutDao.getDeviceShortcut(
                                            BaseUdpBroadcastService.this, mac);
                                    if (existMulShortcut == null) {
                                        ShortCutModel miniShortcut = new ShortCutModel();
                                        miniShortcut.setDeviceMac(mac);
                                        miniShortcut.setIcon(DataUtil.getIcon(dModel.getVersion()));
                                        // Versions 2 to 5 start with isOn "closed"; other versions
                                        // leave isOn unset.
                                        if (dModel.getVersion() == 2 || dModel.getVersion() == 3
                                                || dModel.getVersion() == 4 || dModel.getVersion() == 5) {
                                            miniShortcut.setIsOn("closed");
                                        }
                                        miniShortcut.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                                        miniShortcut.setOrderNo(ShortcutDao
                                                .getShortcutCount(BaseUdpBroadcastService.this));
                                        miniShortcut.setRelatedid(dModel.getId());
                                        miniShortcut.setShortcutType("device");
                                        miniShortcut.setTitle(MulDeviceUtil.getMulDeviceTitle(dModel, ""));
                                        // The shortcut is looked up again just before saving, so
                                        // it is stored only if still absent. The sticky event
                                        // below is posted either way.
                                        if (ShortcutDao.getDeviceShortcut(BaseUdpBroadcastService.this,
                                                mac) == null) {
                                            db.save(miniShortcut);
                                        }
                                        EventBus.getDefault().postSticky(new AddToShortcutEvent());
                                    } else {
                                        existMulShortcut.setIcon(DataUtil.getIcon(dModel.getVersion()));
                                        existMulShortcut.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                                        existMulShortcut.setTitle(MulDeviceUtil.getMulDeviceTitle(dModel,
                                                ""));
                                        db.update(existMulShortcut);
                                    }
                                }
                                // A status containing "plc" gets the same create-or-refresh as the
                                // mini-direct branch, but the title is the device's own name. The
                                // step runs under lock.
                                if (status.toLowerCase().contains("plc")) {
                                    synchronized (lock) {
                                        // 更新快捷方式
                                        ShortCutModel existMulShortcut = ShortcutDao.getDeviceShortcut(
                                                BaseUdpBroadcastService.this, mac);
                                        if (existMulShortcut == null) {
                                            ShortCutModel miniShortcut = new ShortCutModel();
                                            miniShortcut.setDeviceMac(mac);
                                            miniShortcut.setIcon(DataUtil.getIcon(dModel.getVersion()));
                                            miniShortcut.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                                            miniShortcut.setOrderNo(ShortcutDao
                                                    .getShortcutCount(BaseUdpBroadcastService.this));
                                            miniShortcut.setRelatedid(dModel.getId());
                                            miniShortcut.setShortcutType("device");
                                            miniShortcut.setTitle(dModel.getName());
                                            if (ShortcutDao.getDeviceShortcut(BaseUdpBroadcastService.this,
                                                    mac) == null) {
                                                db.save(miniShortcut);
                                            }
                                            EventBus.getDefault().postSticky(new AddToShortcutEvent());
                                        } else {
                                            existMulShortcut.setIcon(DataUtil.getIcon(dModel.getVersion()));
                                            existMulShortcut.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                                            existMulShortcut.setTitle(dModel.getName());
                                            db.update(existMulShortcut);
                                        }
                                    }
                                }

                                // isUpdate becomes true when the IP, the port or field 2 differs
                                // from what is stored.
                                boolean isUpdate = false;
                                if (!(ip.equals(dModel.getIp()) && port.equals(dModel.getPort()) && digitalversion
                                        .equals(dModel.getPassword()))) {
                                    isUpdate = true;
                                }
                                // These fields are always set on the in-memory model, but they are
                                // written only when isUpdate is true. A changed timestamp alone
                                // never causes a write.
                                dModel.setIp(ip);
                                dModel.setPort(port);
                                dModel.setPassword(digitalversion);
                                dModel.setTime(DateUtil.getTimestamp());
                                // With isdirect "0": if nothing else changed and the stored value
                                // is already not direct, no write happens; otherwise a write is
                                // forced and the device is marked not direct. The other non-empty
                                // values do the same for direct. An empty isdirect leaves the
                                // stored value as it is.
                                if (!isdirect.equals("")) {
                                    if (isdirect.equals("0")) {
                                        if (!isUpdate && dModel.getIsDirect() == CommonMap.DEVICEISDIRECT_NO) {
                                            isUpdate = false;
                                        } else
                                            isUpdate = true;
                                        dModel.setIsDirect(CommonMap.DEVICEISDIRECT_NO);
                                    } else {
                                        if (!isUpdate && 1 == dModel.getIsDirect()) {
                                            isUpdate = false;
                                        } else
                                            isUpdate = true;
                                        dModel.setIsDirect(CommonMap.DEVICEISDIRECT_YES);
                                    }
                                }
                                // A recognised type that differs from the stored version
                                // overwrites it and forces a write. An unknown type, 0, keeps the
                                // stored version.
                                int deviceType = getTypeFromBackString(str);
                                // 0为未知类型
                                if (deviceType != 0 && deviceType != dModel.getVersion()) {
                                    Log.e("BaseUdpBroadcastService", dModel.getMac()
                                            + " deviceType from broadcast is " + deviceType
                                            + " but in deivceMode is " + dModel.getVersion());
                                    dModel.setVersion(deviceType);
                                    isUpdate = true;
                                }
                                if (isUpdate) {
                                    DeviceDao.updateDevice(BaseUdpBroadcastService.this, dModel);
                                }
                            } else {
                                // Unknown MAC: build a new device model from the reply.
                                DeviceModel deviceModel = new DeviceModel();
                                deviceModel.setFlag("new");
                                deviceModel.setIp(ip);
                                deviceModel.setMac(mac);
                                deviceModel.setPort(port);
                                deviceModel.setStatus(status);
                                deviceModel.setTime(DateUtil.getTimestamp());
                                deviceModel.setPassword(digitalversion);
                                deviceModel.setShortCutExists("off");// 默认快捷方式不存在

                                if (DataUtil.isDirect(BaseUdpBroadcastService.this, mac)) {
                                    deviceModel.setIsDirect(CommonMap.DEVICEISDIRECT_YES);
                                } else {
                                    deviceModel.setIsDirect(CommonMap.DEVICEISDIRECT_NO);
                                }
                                int userVersion = getTypeFromBackString(str);
                                // A reply whose type cannot be recognised is dropped here before
                                // anything is saved. The config-finished checks below are then
                                // skipped as well.
                                if (userVersion == 0) {
                                    continue;
                                }
                                deviceModel.setVersion(userVersion);
                                deviceModel.setDefaultName(BaseUdpBroadcastService.this);
                                deviceModel.setFlag("new");
                                deviceModel.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                                if (!isdirect.equals("")) {
                                    if (isdirect.equals("0")) {
                                        deviceModel.setIsDirect(CommonMap.DEVICEISDIRECT_NO);
                                    } else {
                                        deviceModel.setIsDirect(CommonMap.DEVICEISDIRECT_YES);
                                    }
                                } else {
                                    deviceModel.setIsDirect(CommonMap.DEVICEISDIRECT_NO);
                                }
                                // The MAC is checked again before saving, so a row that appeared
                                // since the earlier lookup is not duplicated.
                                if (DeviceDao.getDeviceByMac(BaseUdpBroadcastService.this, mac) == null) {
                                    DeviceDao.saveDevice(BaseUdpBroadcastService.this, deviceModel);
                                }
                                // 更新快捷方式
                                if (DataUtil.isMiniDirect(BaseUdpBroadcastService.this)) {
                                    // The device is re-read after saving so that the shortcut's
                                    // related id comes from the stored row. Unlike the
                                    // known-device branch, no existing shortcut is checked before
                                    // db.save.
                                    DeviceModel existMulDevice = DeviceDao.getDeviceByMac(
                                            BaseUdpBroadcastService.this, mac);
                                    ShortCutModel miniShortcut = new ShortCutModel();
                                    miniShortcut.setDeviceMac(mac);
                                    miniShortcut.setIcon(DataUtil.getIcon(existMulDevice.getVersion()));
                                    if (existMulDevice.getVersion() == 2 || existMulDevice.getVersion() == 3
                                            || existMulDevice.getVersion() == 4
                                            || existMulDevice.getVersion() == 5) {
                                        miniShortcut.setIsOn("closed");
                                    }
                                    miniShortcut.setIsOnline(CommonMap.DEVICEISONLINE_ONLINE);
                                    miniShortcut.setOrderNo(ShortcutDao
                                            .getShortcutCount(BaseUdpBroadcastService.this));
                                    miniShortcut.setRelatedid(existMulDevice.getId());
                                    miniShortcut.setShortcutType("device");
                                    miniShortcut.setTitle(MulDeviceUtil.getMulDeviceTitle(existMulDevice, ""));
                                    db.save(miniShortcut);
                                    EventBus.getDefault().postSticky(new AddToShortcutEvent());
                                }
                            }

                            // The config-finished notifications below fire only when a non-empty
                            // user id is stored under "userinfo".
                            String userId = LocalInfoUtil.getValueFromSP(BaseUdpBroadcastService.this, "userinfo",
                                    "userid");
                            if (userId != null && !userId.equals("")) {
                                // The device being configured has replied. A sticky success
                                // ConfigEvent and a finished broadcast are sent, the learned
                                // remote-control data for the MAC is deleted, and
                                // currentConfigureMac is reset so later replies from it do not
                                // repeat this.
                                if (mac.equals(currentConfigureMac)) {
                                    EventBus.getDefault().postSticky(new ConfigEvent("success", mac));
                                    Intent broadcast = new Intent();
                                    broadcast.putExtra("isFinishedConfig", "true");
                                    broadcast.putExtra("mac", mac);
                                    broadcast.setAction("norvoro.basebroadcast");
                                    sendBroadcast(broadcast);
                                    // 单设备 配置完成,清空数据库中已有的学习数据
                                    RemoteControlDao.deleteAllByMac(BaseUdpBroadcastService.this,
                                            currentConfigureMac);
                                    currentConfigureMac = "";
                                }
                            }

                            // Generic config finish. It fires for any reply containing "config"
                            // but not "plc#config", with a stored user id, a MAC different from
                            // tempMac, and WirelessConfigureNewFragment.isConfigFinish false.
                            // tempMac is set first, so repeated replies from one device trigger it
                            // once.
                            if (!str.contains("plc#config")
                                    && userId != null
                                    && !userId.equals("") && str.contains("config")
                                    && !tempMac.equals(mac) && !WirelessConfigureNewFragment.isConfigFinish) {
                                tempMac = mac;
                                Intent broadcast2 = new Intent();
                                broadcast2.putExtra("isFinishedConfig", "true");
                                broadcast2.putExtra("mac", mac);
                                broadcast2.setAction("norvoro.basebroadcast");
                                sendBroadcast(broadcast2);
                                RemoteControlDao.deleteAllByMac(BaseUdpBroadcastService.this, mac);

                                // Event text is the MAC followed by "_finish", for example
                                // "<mac>_finish".
                                EventBus.getDefault().postSticky(new ConfigEvent(mac + "_finish"));
                            }

                            // A PLC device in config state posts a sticky add_plc event carrying
                            // its MAC and field 2, unless hasPLC is true or the MAC equals
                            // tempPlcMac.
                            if (str.contains("plc#config") && !hasPLC) {
                                if (!tempPlcMac.equals(mac)) {
                                    EventBus.getDefault().postSticky(
                                            new AddToShortcutEvent("add_plc", mac, digitalversion));
                                }
                            }
                            System.gc();
                            // Skips the 1 s sleep at the bottom, so while Wi-Fi is connected the
                            // loop goes straight back to receive().
                            continue;
                        } else {
                            // Only the all-zero case reaches here; it is logged and the datagram
                            // is dropped.
                            LogUtil.logMsg(BaseUdpBroadcastService.this, "===============接收异常:全0");
                            continue;
                        }
                    }
                } catch (Exception e) {
                    // Any failure in one pass, such as a closed socket, a reply with too few
                    // fields or a database error, is printed. The loop pauses 1 s and retries, and
                    // it ends only through the stop flag.
                    e.printStackTrace();
                    System.gc();
                    try {
                        Thread.sleep(1000);
                    } catch (Exception ex) {
                    }
                    continue;
                }
                // 仅在WiFi未连接时休眠
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Reacts to connectivity changes. Wi-Fi CONNECTED refreshes wifiAdmin, clears the MAC caches
     * and starts the threads. When no Wi-Fi network info is available, it clears the caches and
     * stops the threads. Any other Wi-Fi state does neither, and the running threads just idle
     * because NetUtil.isWifiConnected is false.
     */
    public class NetStatReceiver extends BroadcastReceiver {

        private int flag = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            try {
                String action = intent.getAction();
                // getAction() is dereferenced directly. An intent without an action throws here,
                // and the catch below prints it.
                if (action.equals(netACTION)) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    NetworkInfo.State state = null;
                    if (wifiNetworkInfo != null) {
                        state = wifiNetworkInfo.getState();
                    }
                    if (NetworkInfo.State.CONNECTED == state) {
                        wifiAdmin.updateWifi();
                        // Same monitor as the synchronized start/stop methods and the receive
                        // thread's set updates. Monitors are reentrant, so calling startUDPThread
                        // inside this block cannot deadlock.
                        synchronized (BaseUdpBroadcastService.this) {
                            if (machashSet.size() > 0) {
                                machashSet.clear();
                                LocalInfoUtil.saveValue(BaseUdpBroadcastService.this, "lightmacs", "lightmacs", "");
                            }

                            if (macKbulbhashSet.size() > 0) {
                                macKbulbhashSet.clear();
                                LocalInfoUtil.saveValue(BaseUdpBroadcastService.this, "kbulbmacs", "kbulbmacs", "");
                            }
                            if (macAllHashSet.size() > 0) {
                                macAllHashSet.clear();
                                LocalInfoUtil.saveValue(BaseUdpBroadcastService.this, "allmacs", "allmacs", "");
                            }
                            startUDPThread();
                        }
                    } else if (state == null) {
                        synchronized (BaseUdpBroadcastService.this) {
                            if (machashSet.size() > 0) {
                                machashSet.clear();
                                LocalInfoUtil.saveValue(BaseUdpBroadcastService.this, "lightmacs", "lightmacs", "");
                            }

                            if (macKbulbhashSet.size() > 0) {
                                macKbulbhashSet.clear();
                                LocalInfoUtil.saveValue(BaseUdpBroadcastService.this, "kbulbmacs", "kbulbmacs", "");
                            }

                            if (macAllHashSet.size() > 0) {
                                macAllHashSet.clear();
                                LocalInfoUtil.saveValue(BaseUdpBroadcastService.this, "allmacs", "allmacs", "");
                            }

                            stopUDPThread();
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Maps a reply to a device type number, with 0 meaning unknown. The reply needs more than four
     * '%' fields. Status field 3 is lower-cased and matched in a fixed order, and the first match
     * wins. Example: a status containing both "#hv1" and "#plc" gives 3, not 6.
     */
    private int getTypeFromBackString(String str) {

        String[] sstab = str.split("%");
        if (sstab.length <= 4) {
            return 0;
        }
        String mac = sstab[1];
        String status = sstab[3];

        if (status.toLowerCase().contains("#klight_hv")) {
            return 60;
        } else if (status.toLowerCase().contains("#xxsn_hv")) {
            // 窗帘设备
            return 70;
        } else if (status.toLowerCase().contains("#doorbell_hv")) {
            // 智能门铃设备
            return 61;
        } else if (status.toLowerCase().contains("#sgebell_hv")) {
            // 门铃设备
            return 62;
        } else if (status.toLowerCase().contains("#xxysh_hv")) {
            // 窗帘设备
            return 71;
        } else if (status.toLowerCase().contains("#humi_hv")) {
            // 加湿器设备
            return 50;
        } else if (status.toLowerCase().contains("#h8002_hv")) {
            // 加湿器设备
            return 51;
        } else if (status.toLowerCase().contains("#w-strip")) {
            // 灯带
            return 8;
        } else if (status.toLowerCase().contains("#kk-strip")) {
            // 单灯滤镜灯带
            return 7;
        } else if (status.toLowerCase().contains("#hv1")) {
            // 扩展型
            return 3;
        } else if (status.toLowerCase().contains("#hv2")) {
            // 迷你型
            return 4;
        } else if (status.toLowerCase().contains("#pro")) {
            // pro
            return 5;
        } else if (status.toLowerCase().contains("#plc")) {
            // plc
            return 6;
        } else if (status.toLowerCase().contains("#bridge")) {
            // bridge
            return 9;
        } else if (status.toLowerCase().contains("#kbulb")) {
            // Bulb replies map to 65. It is the last named check, so any earlier match in the same
            // status takes precedence.
            return 65;
        } else {
            // Fallback when no tag matches: a MAC starting "00:15" gives 1. Otherwise a status
            // without "hv" that has "_module#" after position 0 gives 2; for example
            // "a#rf_module#b" gives 2. Anything else gives 0.
            if (mac != null && mac.startsWith("00:15")) {
                // 音箱
                return 1;
            } else if (!status.toLowerCase().contains("hv")) {
                if (status.toLowerCase().indexOf("_module#") > 0) {
                    return 2;
                }
            }
            return 0;
        }
    }

    /**
     * Applies the control broadcast. Each extra overrides its field only when present, and msgBody
     * "stopScan" or "startScan" stops or starts the threads.
     */
    public class SwitchReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The current value is the default, so a broadcast without this extra leaves isUDPOn
            // unchanged.
            isUDPOn = intent.getBooleanExtra("isUDPOn", isUDPOn);
            String temp = intent.getStringExtra("ip");
            if (temp != null) {
                ip = temp;
            }
            temp = intent.getStringExtra("currentConfigureMac");
            if (temp != null) {
                currentConfigureMac = temp;
            }
            temp = intent.getStringExtra("isdirect");
            if (temp != null) {
                isdirect = temp;
            }
            String msgBody = intent.getStringExtra("msgBody");
            if (msgBody != null) {
                if (msgBody.equals("stopScan")) {
                    // Stopping through this path also clears the MAC sets and blanks their stored
                    // strings.
                    stopUDPThread();
                }
                if (msgBody.equals("startScan")) {
                    startUDPThread();
                }
            }
        }
    }

}
